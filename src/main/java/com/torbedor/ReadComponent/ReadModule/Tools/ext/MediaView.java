/*
 * Replaces VideoView's prepared callback with its own, which records the clip's width and height
 * and then forwards to the listener the caller set through the overridden setOnPreparedListener.
 * Both sizes read 0 until the first prepare. onMeasure uses the fixed scale when both sides are
 * positive and the normal VideoView measurement otherwise. Attaching and detaching call onShow and
 * onHide.
 */
package com.torbedor.ReadComponent.ReadModule.Tools.ext;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The in-book video surface: a VideoView that reports when it is put on and taken off the screen,
 * knows the clip's size, and can be given an exact display size.
 */
public class MediaView extends VideoView {
    public interface VideoShowHideListener {
        void onShow();

        void onHide();
    }

    private VideoShowHideListener mShowHideListener;
    private MediaPlayer.OnPreparedListener mPreparedListener;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mScaleWidth;
    private int mScaleHeight;

    public MediaView(Context context) {
        this(context, null);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls super directly so VideoView holds this inner listener; calling the overridden
        // method would only store it in mPreparedListener.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                if (mPreparedListener != null) {
                    mPreparedListener.onPrepared(mp);
                }
            }
        });
    }

    public void setVideoShowHideListener(VideoShowHideListener listener) {
        mShowHideListener = listener;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        // Only stored, not passed to super, so the inner size-recording listener stays installed
        // and forwards to this one.
        mPreparedListener = listener;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * Shows the video at width by height pixels; 0 by 0 goes back to the layout's size.
     */
    public void setVideoScale(int width, int height) {
        mScaleWidth = width;
        mScaleHeight = height;
        // Asks for a new layout pass so onMeasure runs with the new size.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sides must be positive: 640 by 0, for example, falls back to the normal
        // measurement.
        if (mScaleWidth > 0 && mScaleHeight > 0) {
            setMeasuredDimension(mScaleWidth, mScaleHeight);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mShowHideListener != null) {
            mShowHideListener.onShow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mShowHideListener != null) {
            mShowHideListener.onHide();
        }
    }
}
