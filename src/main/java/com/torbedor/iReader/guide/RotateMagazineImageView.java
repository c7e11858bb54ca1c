/*
 * An ImageView that turns its drawing half a turn around its centre over 300 ms at constant speed.
 * The inner animation does not change the view's transformation. It writes its progress into
 * rotation and invalidates the view, and onDraw turns the canvas by that amount. startAnim turns
 * from upright to upside down, and endAnim turns back.
 */
package com.torbedor.iReader.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

public class RotateMagazineImageView extends ImageView {
    private boolean flipped = false;
    private FlipAnimation animation;
    /**
     * A fraction of a half-turn from 0 to 1: 0.5 draws the image rotated by 90 degrees.
     */
    private float rotation;
    
    public RotateMagazineImageView(Context context) {
        super(context);
        initAnimation();
    }
    
    public RotateMagazineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimation();
    }
    
    private void initAnimation() {
        animation = new FlipAnimation();
        animation.setDuration(300);
    }
    
    public void endAnim() {
        flipped = false;
        // Cancels any flip already running. The new run begins from its own starting angle, so
        // reversing in the middle of a flip jumps straight to fully flipped and then turns back.
        clearAnimation();
        startAnimation(animation);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(180 * rotation, (getWidth() / 2), (getHeight() / 2));
        super.onDraw(canvas);
    }
    
    public void startAnim() {
        // Must be set before startAnimation, because applyTransformation reads it on every frame
        // to choose the direction.
        flipped = true;
        clearAnimation();
        startAnimation(animation);
    }
    
    private class FlipAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime,
                Transformation t) {
            if (flipped) {
                rotation = interpolatedTime;
            } else {
                rotation = 1 - interpolatedTime;
            }
            // The Transformation is left untouched, so a redraw is what makes each new angle
            // visible.
            RotateMagazineImageView.this.invalidate();
        }
        
        @Override
        public void initialize(int width, int height, int parentWidth,
                int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            setInterpolator(new LinearInterpolator());
        }
    }
}
