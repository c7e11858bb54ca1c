/*
 * Places one caller-supplied body view in the window at one of five positions chosen by a gravity
 * value, and plays slide animations for the top and bottom positions. Callers set the body view,
 * gravity and optional animations through the setters before build runs, because build reads
 * bodyView and bodyGravity once to decide where the view goes. Left, right and center placements
 * go into the root with relative-layout rules. Top goes through the title-bar slot and bottom
 * through the bottom slot, and only these two are animated by the enter and close hooks.
 */
package com.torbedor.iReader.ui.window;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.torbedor.iReader.common.R;

public class WindowGravity extends WindowBase {
    protected View bodyView;
    /**
     * Compared against whole combined constants, so it must equal one of the five case values
     * exactly; the default 0 matches none, and build then adds no body view.
     */
    private int bodyGravity;
    /**
     * Optional overrides; when null, the animation hooks load the default slide resource on each
     * call.
     */
    private Animation closeAnimation;
    private Animation startAnimation;

    public WindowGravity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowGravity(Context context) {
        super(context);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void build(int windowType) {
        super.build(windowType);
        enableAnimation();
        switch (bodyGravity) {
            // Only vertical centering is added; with no horizontal rule, RelativeLayout keeps the
            // view at the parent's left edge.
            case Gravity.LEFT | Gravity.CENTER_VERTICAL:
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                p.addRule(RelativeLayout.CENTER_VERTICAL);
                bodyView.setLayoutParams(p);
                addRoot(bodyView);
                break;
            case Gravity.RIGHT | Gravity.CENTER_VERTICAL:
                p = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                p.addRule(RelativeLayout.CENTER_VERTICAL);
                // Adding ALIGN_PARENT_RIGHT to vertical centering pins the view to the right edge,
                // halfway down.
                p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                bodyView.setLayoutParams(p);
                addRoot(bodyView);
                break;
            case Gravity.CENTER:
                p = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                p.addRule(RelativeLayout.CENTER_IN_PARENT);
                bodyView.setLayoutParams(p);
                addRoot(bodyView);
                break;
            // Top and bottom bodies use the base window's bar slots instead of the root, and those
            // slots are what onEnterAnimation and onCloseAnimation animate.
            case Gravity.TOP:
                addTitleBar(bodyView);
                break;
            case Gravity.BOTTOM:
                addButtom(bodyView);
                break;
        }
    }

    public View getBodyView() {
        return bodyView;
    }

    @Override
    public void onCloseAnimation() {
        // Left, right and center bodies get no close animation from this override.
        switch (bodyGravity) {
            case Gravity.TOP:
                startTitleBarAnimation(closeAnimation != null ? closeAnimation
                        : AnimationUtils.loadAnimation(getContext(),
                        R.anim.slide_out_top));
                break;
            case Gravity.BOTTOM:
                startBottomExitAnimation(closeAnimation != null ? closeAnimation
                        : AnimationUtils.loadAnimation(getContext(),
                        R.anim.options_panel_exit));
                break;
        }

    }

    @Override
    public void onEnterAnimation() {
        switch (bodyGravity) {
            case Gravity.TOP:
                startTitleAnimation(startAnimation != null ? startAnimation
                        : AnimationUtils.loadAnimation(getContext(),
                        R.anim.slide_in_top));
                break;
            case Gravity.BOTTOM:
                startBottomBarAnimation(startAnimation != null ? startAnimation
                        : AnimationUtils.loadAnimation(getContext(),
                        R.anim.options_panel_enter));
                break;
        }
    }

    public void setBodyGravity(int gravity) {
        bodyGravity = gravity;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setCloseAnimation(Animation anim) {
        closeAnimation = anim;
    }

    public void setStartAnimation(Animation anim) {
        startAnimation = anim;
    }
}
