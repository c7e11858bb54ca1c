/*
 * Shows a full-screen overlay made of a half-transparent mask and a light panel pinned to the
 * bottom, into which callers place one content view. setContainView supplies the content and the
 * slide distance. show and hide then drive one shared ValueAnimator from 0 to 1, and the isShowing
 * flag chooses whether each frame slides the panel in and fades the mask up, or the reverse.
 * Tapping the mask strip above the panel, or the optional arrow, calls hide. When a hide animation
 * finishes, the view becomes GONE and the dismiss listener runs. showArrow must come before
 * setContainView, because the arrow's height is added to the offset only if the arrow is visible
 * at that moment.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbedor.iReader.common.R;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.Util;

public class BottomDialogView extends FrameLayout {

    public interface DismissListener {
        void onDismiss();
    }

    private Drawable maskDrawable;
    private View maskView;
    private RelativeLayout bottomPanel;
    private FrameLayout arrowContainer;
    private FrameLayout contentContainer;
    private ValueAnimator slideAnimator;
    // 动画时长
    private int animDuration = 300;
    // 关闭回调
    private DismissListener dismissListener;
    private boolean isShowing;
    /**
     * Distance in pixels that the panel travels. It is the start translation for show, the end
     * translation for hide, and stays 0 until setContainView sets it.
     */
    private int panelOffset;

    public BottomDialogView(@NonNull Context context) {
        this(context, null);
    }

    public BottomDialogView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomDialogView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        buildLayout(context);
    }

    /**
     * Builds the animator lazily on the first show or hide and reuses it for both directions.
     */
    private void initAnimator() {
        if (slideAnimator == null) {
            slideAnimator = ValueAnimator.ofFloat(0, 1f);
            slideAnimator.setInterpolator(new DecelerateInterpolator());

            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // This is the interpolated fraction, so the motion decelerates. Example:
                    // offset 600 and fraction 0.5 while showing give mask alpha 127 and
                    // translationY 300.
                    float value = animator.getAnimatedFraction();

                    if (isShowing) {
                        // 显示
                        maskDrawable.setAlpha((int) (255 * value));
                        bottomPanel.setTranslationY(panelOffset * (1 - value));
                    } else {
                        // 隐藏
                        maskDrawable.setAlpha((int) (255 * (1 - value)));
                        bottomPanel.setTranslationY(panelOffset * value);
                    }
                }
            });

            slideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Makes a view left GONE by an earlier hide visible again before the first
                    // frame.
                    setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (isShowing) {
                        // Snaps to the exact final state, because the last frame's rounding can
                        // leave a small gap.
                        bottomPanel.setTranslationY(0);
                        maskDrawable.setAlpha(255);
                    } else {
                        setVisibility(GONE);

                        if (dismissListener != null) {
                            dismissListener.onDismiss();
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    if (isShowing) {
                        bottomPanel.setTranslationY(0);
                        maskDrawable.setAlpha(255);
                    } else {
                        setVisibility(GONE);

                        if (dismissListener != null) {
                            dismissListener.onDismiss();
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    // 搭建布局
    private void buildLayout(Context context) {
        // 半透明蒙层
        maskDrawable = new ColorDrawable(0x80222222);
        setBackgroundDrawable(maskDrawable);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        maskView = new View(context);
        // Starts with a height of 0, so it catches no taps until setContainView sizes it to the
        // strip above the panel.
        maskView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
        addView(maskView);

        // 底部面板
        bottomPanel = new RelativeLayout(context);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        bottomPanel.setBackgroundColor(0xFFF5F5F5);
        bottomPanel.setLayoutParams(layoutParams);
        addView(bottomPanel);
        // A clickable panel consumes its own taps, so they do not fall through to views behind the
        // overlay.
        bottomPanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // 箭头
        arrowContainer = new FrameLayout(context);
        // The id is needed for the RelativeLayout.BELOW rule that places the content under the
        // arrow.
        arrowContainer.setId(R.id.id_close_bottom_dialog);
        ImageView bottomCloseImg = new ImageView(context);
        bottomCloseImg.setImageResource(R.drawable.icon_close_bottom_dialog);
        arrowContainer.setPadding(0, Util.dipToPixel(8), 0, Util.dipToPixel(8));
        arrowContainer.addView(bottomCloseImg);
        arrowContainer.setVisibility(GONE);           // 默认不显示
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bottomPanel.addView(arrowContainer, rlParams);

        // 面板内容层
        contentContainer = new FrameLayout(context);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.BELOW, arrowContainer.getId());
        contentContainer.setLayoutParams(containerParams);
        bottomPanel.addView(contentContainer);
    }

    public void hide() {
        initAnimator();

        // Taps made while a slide is running are ignored, so a hide cannot reverse a show halfway.
        if (slideAnimator.isRunning() || !isShowing) {
            return;
        }

        isShowing = false;
        slideAnimator.setDuration(animDuration);
        slideAnimator.start();
    }

    public void setContainView(View containView, int panelOffset) {
        // 背景蒙层的高度 = 显示高度 - 底部UI主窗口的间隔
        maskView.getLayoutParams().height = PluginBridge.getDisplayHeight() - panelOffset;

        this.panelOffset = panelOffset;
        // 箭头显示时：底部UI主窗口的间隔 = 传递过来的panelOffset + 箭头 的高度
        if (arrowContainer.getVisibility() == VISIBLE) {
            // Example: an offset of 600 at density 3 becomes 600 + 72 = 672. The mask height above
            // still uses the unadjusted 600.
            this.panelOffset = panelOffset + Util.dipToPixel(getContext(), 24);
        }

        // Offsets are refreshed even when the same view is passed again. Only the re-adding is
        // skipped.
        if (contentContainer.getChildAt(0) == containView) {
            // 已经显示，重复初始化，跳过
            return;
        }

        // 先移除其它内容View，避免重复添加父容器
        contentContainer.removeAllViews();
        // 添加内容View
        contentContainer.addView(containView);
    }

    // 设置关闭监听
    public void setOnDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;

    }

    public void show() {
        initAnimator();

        if (slideAnimator.isRunning() || isShowing) {
            return;
        }

        isShowing = true;
        // Placing the panel at its slid-out position before start keeps it from flashing at its
        // resting place on the first frame.
        bottomPanel.setTranslationY(panelOffset);
        slideAnimator.setDuration(animDuration);
        slideAnimator.start();
    }

    // 显示箭头
    public void showArrow(boolean show) {
        arrowContainer.setVisibility(show ? VISIBLE : GONE);

        // The click listener is attached only when the arrow is shown. Hiding the arrow leaves any
        // earlier listener on a GONE view.
        if ((show)) {
            arrowContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
        }
    }
}
