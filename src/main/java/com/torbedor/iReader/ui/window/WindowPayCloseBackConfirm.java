/*
 * Shows a confirmation dialog over a full-window mask, with a tappable picture and an exit button
 * whose taps go to a PayCloseViewClickListener. build adds the mask first, then adds the inflated
 * dialog layout centered on top, wires both buttons and consumes every touch on the window. A
 * picture can be loaded only after build, because the picture view is looked up there. Enter and
 * close animations run on the dialog container alone, and both return early while the shared
 * animating flag is set.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.CoverImageUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.MultiShapeView;

public class WindowPayCloseBackConfirm extends AbsWindow implements View.OnClickListener {


    /**
     * Kept for inflating the dialog layout in build.
     */
    private Context context;
    private PayCloseViewClickListener listener;
    private MultiShapeView picView;
    private boolean animating;
    private RelativeLayout container;

    public WindowPayCloseBackConfirm(Context context) {
        super(context);
        this.context = context;

    }

    public WindowPayCloseBackConfirm(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public WindowPayCloseBackConfirm(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void initViews() {
        picView = container.findViewById(R.id.id_pay_close_confirm_with_default);
        ImageView exitBtn = container.findViewById(R.id.dialog_pay_close_btn);

        picView.setOnClickListener(this);
        exitBtn.setOnClickListener(this);
    }


    @Override
    public void build(int windowType) {
        super.build(windowType);
        // Added before the container, so it lies beneath the dialog and covers the whole window.
        View mask = new View(getContext());
        mask.setBackgroundColor(0x80000000);
        mask.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        addRoot(mask);

        container = (RelativeLayout) View.inflate(context, R.layout.dialog_pay_close_confirm, null);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(p);
        addRoot(container);

        initViews();

        // Returning true consumes every touch on the window, so touches do not pass through to
        // views below the dialog.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 防止点击穿透
                return true;
            }
        });
    }

    @Override
    protected boolean isTouchInside(float x, float y) {
        // Bounds are exclusive on all four sides: with left 0 and width 100, x values of 0 and 100
        // are outside and 50 is inside.
        int left = container.getLeft();
        int top = container.getTop();
        int height = container.getHeight();
        if (x > left && x < left + container.getWidth()) {
            if (y > top && y < top + height) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (listener == null)
            return;
        // Drops taps that Util.inQuickClick reports as coming too soon after the last one.
        if (Util.inQuickClick()) {
            return;
        }
        if (v.getId() == R.id.dialog_pay_close_btn) {
            listener.onExitClick();
        } else if (v.getId() == R.id.id_pay_close_confirm_with_default) {
            listener.onPicClick();
        }
    }


    @Override
    public void onCloseAnimation() {
        // Skips while a previous enter or close animation is still flagged as running.
        if (animating) {
            return;
        }
        Animation close = AnimationUtils.loadAnimation(getContext(),
                R.anim.options_panel_exit);
        // If loading yields null, the flag stays unset, so later animations are not blocked.
        if (close != null) {
            animating = true;
            close.setDuration(200);
            close.setAnimationListener(animationListener);
            container.startAnimation(close);
        }
    }


    @Override
    public void onEnterAnimation() {
        if (animating) {
            return;
        }
        Animation open = AnimationUtils.loadAnimation(getContext(), R.anim.options_panel_enter);
        if (open != null) {
            animating = true;
            open.setDuration(200);
            // Clearing the flag on end lets a close animation start once the dialog has finished
            // appearing.
            open.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            container.startAnimation(open);
        }
    }

    /**
     * Does nothing before build, when picView is still unset, or for a null or empty source.
     */
    public void setImageResource(String pic) {
        if (picView == null)
            return;

        if (TextUtils.isEmpty(pic)) {
            return;
        }

        CoverImageUtil.loadImageQuick(picView, pic, null);
    }

    public interface PayCloseViewClickListener {
        void onPicClick();

        void onExitClick();
    }

    public void setOnPayCloseViewClickListener(PayCloseViewClickListener listener) {
        this.listener = listener;
    }
}
