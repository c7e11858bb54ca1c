/*
 * Loading indicator of three balls centred in the view. A repeating 900 ms animator moves a phase
 * from 0 to 3, and each draw sizes every ball by how close the phase is to its index, so the
 * swelling passes from ball to ball and wraps round.
 */
package com.torbedor.iReader.ui.extension.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three balls in a row that swell and shrink in turn between the minimum and maximum radius
 * while loading.
 */
public class BallProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radii and the gap are in dp; onDraw multiplies them by the screen density.
     */
    private float mMaxRadius = 7;
    private float mMinRadius = 3;
    private int mDistance = 10;
    private float mPhase;
    private ValueAnimator mAnimator;

    public BallProgressBar(Context context) {
        super(context);
        mPaint.setColor(0xFF999999);
    }

    public BallProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF999999);
    }

    public void setMaxRadius(float maxRadius) {
        mMaxRadius = maxRadius;
    }

    public void setMinRadius(float minRadius) {
        mMinRadius = minRadius;
    }

    public void setmDistance(int distance) {
        mDistance = distance;
    }

    public void startBallAnimation() {
        // Cancels any running animator first, so two never drive mPhase at once.
        stopBallAnimation();
        mAnimator = ValueAnimator.ofFloat(0f, 3f);
        mAnimator.setDuration(900);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopBallAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animator when the view leaves the window.
        stopBallAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        // Centre spacing is the gap plus one full maximum ball, so even the largest balls never
        // overlap. With the defaults it is 24 dp, and the middle ball sits at the view centre.
        float step = (mDistance + 2 * mMaxRadius) * density;
        float cx = getWidth() / 2f - step;
        float cy = getHeight() / 2f;
        for (int i = 0; i < 3; i++) {
            float d = Math.abs(mPhase - i);
            // min(d, 3 - d) is the distance round a ring of length 3, so ball 0 also grows as the
            // phase nears 3. Example: phase 0.5 gives balls 0 and 1 k 0.5, radius 5 dp, and ball 2
            // k 0, radius 3 dp.
            float k = Math.max(0f, 1f - Math.min(d, 3 - d));
            float r = (mMinRadius + (mMaxRadius - mMinRadius) * k) * density;
            canvas.drawCircle(cx + i * step, cy, r, mPaint);
        }
    }
}
