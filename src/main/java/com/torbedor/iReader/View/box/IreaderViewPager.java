package com.torbedor.iReader.View.box;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The read menu's pager. A control inside a page (a seek bar being dragged) turns swiping off for
 * the rest of the gesture with setIsEnable(false); the next gesture starts with swiping on.
 */
public class IreaderViewPager extends ViewPager {
    private static boolean sEnable = true;

    public IreaderViewPager(Context context) {
        super(context);
    }

    public IreaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setIsEnable(boolean enable) {
        sEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            sEnable = true;
        }
        return sEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return sEnable && super.onTouchEvent(ev);
    }
}
