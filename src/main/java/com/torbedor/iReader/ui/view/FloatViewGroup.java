/*
 * Pins a single floating child to the bottom-right corner, above the bottom of the activity
 * content, and shrinks it and slides it partly off the right edge while scrolling. setScrolling
 * drives one shared ValueAnimator: starting to scroll animates progress toward 1, and stopping
 * schedules hideRunnable after 700 ms to animate it back toward 0. Each run lasts only the share
 * of 250 ms still left. fixOffset, run from onLayout, places the child, records its width for the
 * animation and records the outside offset that setTranslationY then subtracts. All of this
 * applies only while exactly one child is present.
 */
package com.torbedor.iReader.ui.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

public class FloatViewGroup extends FrameLayout {
    // 底部偏移值
    private int bottomOffset = AppState.getResources().getDimensionPixelOffset(R.dimen.float_view_bottome_offset);
    // 子view宽度
    private int childWidth=0;
    // 是否处于滚动状态
    private boolean scrolling = false;
    // 伸展进度比例
    private float progress = 0f;
    // 偏移配置
    private int outsideOffset = 0;
    // 已应用的偏移
    private int appliedOffset = 0;
    // 动画器
    private ValueAnimator animator = null;
    // 依附的Fragment
    private BaseFragment fragment;

    // 构造函数
    public FloatViewGroup(@NonNull Context context) {
        super(context);
    }

    public FloatViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 获取视图相对底部的高度差
    private int getOffsetByContentView() {
        // Returns how far this view's bottom reaches below the bottom of the activity content
        // view. For example, view top 100, height 1000, content top 50 and content height 1000
        // give 100+1000-50-1000 = 50. Without a content view only this view's screen top is used,
        // and with no activity the base is 0.
        Activity activity = getContext() instanceof Activity ? (Activity) getContext() : AppState.getCurrActivity();
        float offset = 0;
        if (activity != null) {
            View childAt = activity.findViewById(android.R.id.content);
            int[] loc = new int[2];
            getLocationOnScreen(loc);
            offset = loc[1];
            if (childAt != null) {
                childAt.getLocationOnScreen(loc);
                offset = offset + getHeight() - loc[1] - childAt.getHeight();
            }
        }
        // Removes the current translation, which getLocationOnScreen includes, so an already moved
        // view does not push the child further at each layout.
        return (int)(offset - getTranslationY());
    }

    // 修复偏移
    public void fixOffset() {
        if (getChildCount() == 1) {
            // bottomOffset from resources plus the overlap, so the child sits that far above the
            // bottom of the content.
            int offset = bottomOffset + getOffsetByContentView();
            View child = getChildAt(0);
            // Cached for the scroll animation, which scales its movement by this width.
            childWidth=child.getMeasuredWidth();
            child.layout(getWidth() - child.getMeasuredWidth(), getHeight() - child.getMeasuredHeight() - offset,
                    getWidth(), getHeight() - offset);
            // Takes effect on the next setTranslationY call, which subtracts it.
            appliedOffset = outsideOffset;
        }
    }

    // 获取依附的Fragment
    public BaseFragment getFragment() {
        return fragment;
    }

    // 获取动画的剩余时间
    public long getLeftTime() {
        // Time left of a full 250 ms expand; progress 0.4 gives 150 ms.
        return (long) ((1 - progress) * 250);
    }

    // 仅有一个子view时按偏移摆放
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With zero or several children the normal FrameLayout layout is used.
        if (getChildCount() == 1) {
            fixOffset();
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    // 设置依附的Fragment
    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    // 设置外部偏移
    public void setOutsideOffset(int outsideOffset) {
        this.outsideOffset = outsideOffset;
    }

    // 设置视图是否滚动中
    public void setScrolling(boolean scrolling) {
        if (getChildCount() == 1) {
            // 从滚动中恢复，需要回收视图
            if(!scrolling&&this.scrolling){
                this.scrolling = false;
                removeCallbacks(hideRunnable);
                // Collapse waits 700 ms; starting to scroll again within that time cancels it.
                postDelayed(hideRunnable,700);
            }else if (scrolling && !this.scrolling) {
                this.scrolling = true;
                removeCallbacks(hideRunnable);
                if (animator != null && animator.isRunning()) {
                    animator.cancel();
                }
                if (animator == null) {
                    animator = ValueAnimator.ofFloat(0f, 1f);
                } else {
                    // Already fully shrunk, so there is nothing to animate; the flag stays set.
                    if (progress == 1f) {
                        return;
                    } else {
                        animator.setFloatValues(progress, 1f);
                    }
                }
                // Duration scales with the distance left, so progress 0.5 gives 125 ms, the same
                // speed as a full run.
                animator.setDuration((long) ((1 - progress) * 250));
                // The animator is shared with hideRunnable, so the previous listener is dropped
                // before this one is added.
                animator.removeAllUpdateListeners();
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        progress = (float) animation.getAnimatedValue();
                        if (getChildCount() == 1) {
                            // At progress 1 with childWidth 200: scale is about 0.8, translationX
                            // is 20+80 = 100 (half the width to the right) and translationY is 20.
                            getChildAt(0).setTranslationX(childWidth * progress * 0.19999999f / 2 + progress * (childWidth * 0.8f / 2));
                            getChildAt(0).setScaleX(1 - progress * 0.19999999f);
                            getChildAt(0).setScaleY(1 - progress * 0.19999999f);
                            getChildAt(0).setTranslationY(childWidth * progress * 0.19999999f / 2);
                        }
                    }
                });
                animator.start();
            }
        }
    }

    @Override
    public void setTranslationY(float translationY) {
        // Every translation set from outside is shifted up by the outside offset recorded in the
        // last fixOffset.
        super.setTranslationY(translationY - appliedOffset);
    }

    /**
     * Reverses the expand, animating progress from its current value to 0 over progress*250 ms
     * (0.6 gives 150 ms). It uses the same transform, so progress 0 restores scale 1 and no
     * translation.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            if (animator == null) {
                animator = ValueAnimator.ofFloat(1f, 0f);
            } else {
                animator.setFloatValues(progress, 0f);
            }
            animator.setDuration((long) (progress * 250));
            animator.removeAllUpdateListeners();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (float) animation.getAnimatedValue();
                    if (getChildCount() == 1) {
                        getChildAt(0).setTranslationX(childWidth * progress * 0.19999999f / 2 + progress * (childWidth * 0.8f / 2));
                        getChildAt(0).setScaleX(1 - progress * 0.19999999f);
                        getChildAt(0).setScaleY(1 - progress * 0.19999999f);
                        getChildAt(0).setTranslationY(childWidth * progress * 0.19999999f / 2);
                    }
                }
            });
            animator.start();
        }
    };
}
