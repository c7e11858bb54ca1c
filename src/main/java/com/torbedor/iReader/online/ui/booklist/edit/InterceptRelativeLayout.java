/*
 * RelativeLayout that, while its intercept flag is on, turns PluginBridge gestures off when a
 * touch goes down and back on when it ends or is cancelled. It never changes the intercept
 * decision itself; super always decides.
 */
package com.torbedor.iReader.online.ui.booklist.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.torbedor.iReader.plugin.PluginBridge;

public class InterceptRelativeLayout extends RelativeLayout {

    private boolean intercept;

    public InterceptRelativeLayout(Context context) {
        super(context);
    }

    public InterceptRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both calls happen only while the flag is on, so a gesture disabled on DOWN is re-enabled
        // only if UP or CANCEL also arrives with the flag on.
        if (intercept) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    PluginBridge.enableGesture(false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    PluginBridge.enableGesture(true);
                    break;

            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setIntercept(boolean b) {
        intercept = b;
    }

    public boolean isIntercept() {
        return intercept;
    }
}
