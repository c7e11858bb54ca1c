/*
 * Shifts an overlay view as the soft keyboard appears or hides, by setting its top margin to 30%
 * of the window height left visible. assistActivity builds an instance whose global layout
 * listener, held by the view tree observer, recomputes that height on each layout pass and updates
 * the margin only when it has changed.
 */
package com.torbedor.iReader.app.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.torbedor.iReader.common.R;

public class KeyboardAssist {

    View anchorView;
    int anchorHeight;

    private View layoutView;
    private int lastVisibleHeight;

    private KeyboardAssist(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // The overlay is the first of these two views found; with neither present no listener is
        // registered.
        anchorView = activity.findViewById(R.id.online_view);
        if (anchorView == null) {
            anchorView = activity.findViewById(R.id.online_fee_frame);
        }
        if (anchorView != null) {
            layoutView = anchorView;
            View rootView = layoutView;

            ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    anchorHeight = layoutView.getHeight();
                    adjustLayoutForKeyboard();
                }
            });

            layoutView.getLayoutParams();
        }
    }

    public static void assistActivity(Activity activity) {
        new KeyboardAssist(activity);
    }

    private void setLayoutTopMargin(int height) {
        if (layoutView != null) {
            ViewGroup.LayoutParams lp = layoutView.getLayoutParams();

            // Only RelativeLayout params are changed; any other parent layout keeps its margin.
            if (lp instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;
                rlp.topMargin = (int) (height * 0.3f);

            }
        }
    }

    private int getVisibleFrameHeight() {

        if (layoutView == null) return 0;
        final Rect r = new Rect();
        layoutView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    private void adjustLayoutForKeyboard() {
        int visibleHeight = getVisibleFrameHeight();
        // lastVisibleHeight starts at 0, so the first layout pass with a nonzero visible height
        // always sets a margin.
        if (visibleHeight == lastVisibleHeight) {
            return;
        }

        if (layoutView != null) {
            View rootView = layoutView.getRootView();
            int rootHeight = rootView.getHeight();
            int heightDiff = rootHeight - visibleHeight;
            // a height difference above a quarter of the root view means the soft keyboard is shown
            if (heightDiff > rootHeight / 4) {
                // Example: root 2000 and visible 1200 give a difference of 800, above 500, so the
                // margin is 360; with visible 1900 the difference is 100 and the margin becomes
                // 600.
                setLayoutTopMargin(rootHeight - heightDiff);
            } else {
                setLayoutTopMargin(rootHeight);
            }

            layoutView.requestLayout();

            lastVisibleHeight = visibleHeight;
        }
    }
}
