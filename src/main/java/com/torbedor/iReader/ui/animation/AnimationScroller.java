/*
 * Advances only when its view draws, so the view's drawing must call onCallDraw. The start time is
 * taken on the first draw after start(), not in start() itself. Each frame maps elapsed time to a
 * fraction of the duration and passes that fraction through the interpolator. The listener hears
 * start, end or cancel.
 */
package com.torbedor.iReader.ui.animation;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * An animation driven by the drawing of a view: each onCallDraw(view) advances it by the time
 * passed since start() and hands the interpolated factor (0 to 1) to applyInterpolation, then asks
 * the view for another frame until the duration is over.
 */
public abstract class AnimationScroller {

    private Interpolator mInterpolator = new LinearInterpolator();
    private AnimationListener mListener;
    private long mDuration;
    private long mStartTime;
    private boolean mStarted;
    /**
     * Starts true, so onCallDraw and cancel do nothing until start() is called.
     */
    private boolean mFinished = true;

    public interface AnimationListener {
        void onAnimationStart(AnimationScroller animation);

        void onAnimationEnd(AnimationScroller animation);

        void onAnimationCancel(AnimationScroller animation);

        void onAnimationRepeat(AnimationScroller animation);
    }

    public static class AnimationListenerAdapter implements AnimationListener {
        @Override
        public void onAnimationStart(AnimationScroller animation) {
        }

        @Override
        public void onAnimationEnd(AnimationScroller animation) {
        }

        @Override
        public void onAnimationCancel(AnimationScroller animation) {
        }

        @Override
        public void onAnimationRepeat(AnimationScroller animation) {
        }
    }

    protected abstract void applyInterpolation(float factor);

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setAnimationListener(AnimationListener listener) {
        mListener = listener;
    }

    public void start() {
        mFinished = false;
        // Clearing mStarted defers the start time and the start callback to the next onCallDraw,
        // so a delay before the first draw does not eat into the duration.
        mStarted = false;
    }

    public boolean isFinished() {
        return mFinished;
    }

    public void cancel() {
        // Cancelling a finished or never-started animation fires no callback.
        if (mFinished) {
            return;
        }
        mFinished = true;
        if (mListener != null) {
            mListener.onAnimationCancel(this);
        }
    }

    public void onCallDraw(View view) {
        if (mFinished) {
            return;
        }
        long now = AnimationUtils.currentAnimationTimeMillis();
        if (!mStarted) {
            mStarted = true;
            mStartTime = now;
            if (mListener != null) {
                mListener.onAnimationStart(this);
            }
        }
        // A zero or negative duration jumps straight to 1. Example: duration 300 with 150 ms
        // elapsed gives 0.5; 400 ms elapsed is capped at 1.
        float input = mDuration <= 0 ? 1f : Math.min(1f, (now - mStartTime) / (float) mDuration);
        applyInterpolation(mInterpolator.getInterpolation(input));
        // The end is reported only after the final factor has been applied, and no further frame
        // is requested.
        if (input >= 1f) {
            mFinished = true;
            if (mListener != null) {
                mListener.onAnimationEnd(this);
            }
        } else {
            view.invalidate();
        }
    }
}
