/*
 * Shows a body view at a fixed pixel position and size inside the window and can pop it in with a
 * fade and an overshooting scale. The size and margins come only from the two numeric
 * constructors; the attribute-set constructors leave them at zero. The body view, pivot and click
 * listener are held until build, which lays out the body, attaches the listener and starts the
 * pop-in, so they must be set first. The base enter and close hooks are empty here and base
 * animation is disabled, so the pop-in is the only motion.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

public class WindowIdea extends AbsWindow {

    private View bodyView;

    private int marginLeft;
    private int marginTop;
    private int width;
    private int height;

    /**
     * Fractions of the body's own size because both use RELATIVE_TO_SELF: with a 200 px wide body,
     * pivotX 0.5 scales from x = 100 and 1.0 from the right edge; both default to 0, the top-left
     * corner.
     */
    private float pivotX;
    private float pivotY;
    private OnClickListener clickListener;

    private boolean scaleAnimationEnabled = true;

    public WindowIdea(Context context, int marginLeft, int marginTop, int width, int height) {
        super(context);
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.width = width;
        this.height = height;

    }

    public WindowIdea(Context context, int marginLeft, int marginTop, int width, int height, boolean scaleAnimationEnabled) {
        super(context);
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.width = width;
        this.height = height;
        this.scaleAnimationEnabled = scaleAnimationEnabled;

    }

    public WindowIdea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowIdea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void build(int windowType) {
        super.build(windowType);
        disableAnimation();
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                width,
                height);
        p.leftMargin = marginLeft;
        p.topMargin = marginTop;
        bodyView.setLayoutParams(p);
        addRoot(bodyView);
        if (scaleAnimationEnabled) {
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f,
                    Animation.RELATIVE_TO_SELF, pivotX,
                    Animation.RELATIVE_TO_SELF, pivotY);
            scaleAnimation.setInterpolator(new OvershootInterpolator());
            scaleAnimation.setDuration(300);

            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
            alphaAnimation.setDuration(300);

            // Passing true shares the set's interpolator with both children, and the set's 300 ms
            // duration also applies to them, so the fade and the scale run together.
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(scaleAnimation);
            animationSet.setInterpolator(new OvershootInterpolator());
            animationSet.setDuration(300);
            bodyView.startAnimation(animationSet);
        }
        if (clickListener != null) {
            bodyView.setOnClickListener(clickListener);
        }
    }


    @Override
    public View getBottomView() {
        return bodyView;
    }

    @Override
    public void onCloseAnimation() {

    }

    @Override
    protected boolean isTouchInside(float x, float y) {
        // Uses the body's bounds in its parent's coordinates, so a touch counts as inside only
        // over the body view, not over the rest of the window.
        Rect r = new Rect(bodyView.getLeft(), bodyView.getTop(), bodyView.getRight(), bodyView.getBottom());
        return r.contains((int) x, (int) y);
    }

    @Override
    public void onEnterAnimation() {

    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setWindowPivotY(float pivotX, float pivotY) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }
}
