/*
 * Slides its second child by animating that child's scroll position over 200 ms. setOffset opens
 * the child to a given offset only from 0, and closes it only from a non-zero position. The closed
 * flag records the direction of the latest animation. A running animation in the same direction is
 * left alone, and one in the other direction is cancelled. tabIsSpread reports true while the
 * child sits at scroll 0.
 */
package com.torbedor.iReader.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class LibraryFrameLayout extends FrameLayout {

    // 最近一次动画是否为滚回0位置
    private boolean closed = true;

    // 动画器
    private ValueAnimator animator;


    // 构造函数
    public LibraryFrameLayout(Context context) {
        super(context);
    }

    public LibraryFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LibraryFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    // 设置偏移
    public void setOffset(int offset) {
        // With fewer than two children there is no child 1 to move.
        if (getChildCount() < 2) {
            return;
        }
        final View tab = getChildAt(1);
        if (tab == null) {
            return;
        }
        if (offset == 0) {
            // Already at 0, so there is nothing to do.
            if (tab.getScrollY() != 0) {
                if (animator != null && animator.isRunning()) {
                    // A closing animation is already running; an opening one is cancelled and
                    // reversed from its current position.
                    if (closed) {
                        return;
                    } else {
                        animator.cancel();
                    }
                }
                closed = true;
                animator = ValueAnimator.ofInt(tab.getScrollY(), 0);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int offset = (int) animation.getAnimatedValue();
                        tab.scrollTo(0, offset);
                    }
                });
                animator.setDuration(200);
                animator.start();
            }
        } else {
            // Opening starts only from 0, so a new non-zero offset while open or part way open is
            // ignored.
            if (tab.getScrollY() == 0) {
                if (animator != null && animator.isRunning()) {
                    if (!closed) {
                        return;
                    } else {
                        animator.cancel();
                    }
                }
                closed = false;
                animator = ValueAnimator.ofInt(tab.getScrollY(), offset);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int offset = (int) animation.getAnimatedValue();
                        tab.scrollTo(0, offset);
                    }
                });
                animator.setDuration(200);
                animator.start();
            }
        }
    }


    public boolean tabIsSpread() {
        if (getChildCount() < 2) {
            return false;
        }
        View tab = getChildAt(1);
        // True at scroll 0, the position that setOffset(0) animates back to.
        return tab.getScrollY() == 0;
    }

}
