/*
 * A ViewPager whose paging can be switched off through a shared flag in AppState, and which moves
 * itself vertically by a translation. While the flag is off, touches are consumed without paging,
 * and the first event that is not a move turns the flag back on. The vertical position comes from
 * topOffset while spread (canSpread) or from scrollOffset otherwise. setScrollTo clamps
 * scrollOffset and switches to spread mode on reaching maxScrollOffset.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.LogUtil;

public class InterceptScrollViewPager extends ViewPager {

    /**
     * True means translation follows topOffset; false means it follows scrollOffset.
     */
    private boolean canSpread = true;

    private float scrollOffset = 0;

    private float topOffset = 0;

    public int maxScrollOffset;

    public InterceptScrollViewPager(Context context) {
        super(context);
        initOffset(context);
    }

    public InterceptScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOffset(context);
    }

    private void initOffset(Context context) {
        // One pixel less than the resource dimension; 200 px gives 199.
        maxScrollOffset = getResources().getDimensionPixelOffset(R.dimen.book_library_offset) - 1;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (AppState.getEnableScrollToRigh()) {
            try {
                // Errors thrown by ViewPager are logged, and the event is treated as not
                // intercepted.
                return super.onInterceptTouchEvent(ev);
            } catch (Throwable e) {
                LogUtil.e(e);
            }
            return false;
        } else {
            // Any event other than a move re-enables paging for the next gesture.
            if (ev.getAction() != MotionEvent.ACTION_MOVE) {
                AppState.setEnableScrollToRight(true);
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (AppState.getEnableScrollToRigh()) {
            try {
                return super.onTouchEvent(ev);
            } catch (Throwable e) {
                LogUtil.e(e);
            }
            return false;
        } else {
            if (ev.getAction() != MotionEvent.ACTION_MOVE) {
                AppState.setEnableScrollToRight(true);
                if (ev.getAction()==MotionEvent.ACTION_UP){
                    // Only the UP reaches ViewPager while paging is off, and its result is
                    // returned.
                    return super.onTouchEvent(ev);
                }
            }
        }
        // Events are reported as handled while paging is off.
        return true;
    }


    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Children are never asked whether they scroll horizontally, so a drag pages even over a
        // horizontally scrollable child.
        return false;
    }

    public boolean isCanSpread() {
        return this.canSpread;
    }

    public void setIsCanSpread(boolean bool) {
        this.canSpread = bool;
        // Spreading discards any partial scroll.
        if (bool) {
            this.scrollOffset = 0;
        }
        applyTranslation();
    }

    public boolean isScrollTop() {
        // True only while not spread and still short of the maximum.
        return (!canSpread)&&!(scrollOffset >= maxScrollOffset);
    }

    public void setOffset(float offset) {
        topOffset = offset;
        applyTranslation();
    }

    public void setScrollTo(float scrollOffset) {
        this.scrollOffset = scrollOffset;
        // Clamped to 0..maxScrollOffset; with a maximum of 199, a value of 250 gives 199, sets
        // topOffset to 199 and spreads.
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }
        if (this.scrollOffset >= maxScrollOffset) {
            this.scrollOffset = maxScrollOffset;
            topOffset = maxScrollOffset;
            canSpread = true;
        }
        applyTranslation();
    }

    public float getScrollOffset() {
        // Reports 0 while spread, whatever scrollOffset holds.
        return canSpread ? 0 : this.scrollOffset;
    }

    private void applyTranslation() {
        // Offsets that are not positive leave the pager untranslated.
        if (topOffset > 0 && canSpread) {
            setTranslationY(topOffset);
        } else if (scrollOffset > 0 && !canSpread) {
            setTranslationY(scrollOffset);
        } else {
            setTranslationY(0);
        }
    }

    public float getOffset() {
        // Mirrors applyTranslation, so it returns the translation that method applies.
        if (topOffset > 0 && canSpread) {
            return topOffset;
        } else if (scrollOffset > 0 && !canSpread) {
            return scrollOffset;
        } else {
            return 0;
        }
    }

    @Override
    public boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    @Override
    public void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        super.attachViewToParent(child, index, params);
    }

    @Override
    public void detachViewFromParent(View child) {
        super.detachViewFromParent(child);
    }
}
