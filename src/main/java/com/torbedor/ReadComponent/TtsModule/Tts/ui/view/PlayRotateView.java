/*
 * Draws a circular, center-cropped cover inside a progress ring, and lets the cover spin slowly
 * and fade in. updateCoverShader turns the current bitmap into a BitmapShader scaled to the
 * content rectangle; it runs on layout, size change, a new bitmap or the default cover.
 * bindPlayState starts or pauses an 11 s rotation that continues from the saved angle, and
 * setProgress sets the ring's sweep. onDraw paints the ring first, then the placeholder when there
 * is no usable bitmap, then the rotated cover.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.torbedor.iReader.batch.ui.view.CoverView;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.Util;

/**
 * 带旋转动画和播放进度环的封面View
 */
public class PlayRotateView extends CoverView {

    /**
     * Ring thickness, also used for the half-stroke inset in updateRects and getCoverRadius.
     */
    private static final int strokeWidth = Util.dipToPixel(4);

    /**
     * Shared template; getPaint copies it so every paint built here is separate.
     */
    private static final Paint basePaint = new Paint();

    private Rect viewBounds;
    private RectF contentRect;
    private RectF strokeRect;

    protected Paint placeholderPaint;
    protected Paint coverPaint;
    private Matrix shaderMatrix;

    protected Paint progressPaint;
    protected Paint trackPaint;
    /**
     * Ring sweep in degrees, 0..360, derived from the percent passed to setProgress.
     */
    private int progressSweep;

    public Paint getPaint(int antialias) {
        Paint paint = new Paint(basePaint);
        // setFlags replaces all flags, leaving only the requested ones plus dithering.
        paint.setFlags(antialias | Paint.DITHER_FLAG);
        return paint;
    }

    private ValueAnimator fadeAnimator;
    private ValueAnimator rotateAnimator;

    private Bitmap coverBitmap;

    /**
     * Angle applied in drawCover; baseAngle holds where the current rotation run began.
     */
    private float rotationAngle;
    private float baseAngle;

    public PlayRotateView(Context context) {
        this(context, null);
        init();
    }

    public PlayRotateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public PlayRotateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateCoverShader(false);
    }

    private void init() {
        coverPaint = getPaint(Paint.ANTI_ALIAS_FLAG);
        placeholderPaint = getPaint(Paint.ANTI_ALIAS_FLAG);
        progressPaint = getPaint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(getResources().getColor(R.color.color_FFCCCCCC));

        trackPaint = getPaint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(getResources().getColor(R.color.color_F2919499));

        viewBounds = new Rect();
        // 进度环与封面共用同一个矩形
        contentRect = new RectF();
        // Because strokeRect is the same object, the second set in updateRects overwrites the
        // first, so the shared rect ends up inset by half a stroke from the padding.
        strokeRect = contentRect;

        placeholderPaint.setColor(Color.parseColor("#cccccc"));
        shaderMatrix = new Matrix();

        rotateAnimator = ValueAnimator.ofFloat(0, 1);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(11000);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = animation.getAnimatedFraction();
                // Each run adds up to 360 degrees to where the last pause left off: paused at 90,
                // the next run goes from 90 to 450.
                rotationAngle = baseAngle + progress * 360;
                invalidate();
            }
        });


    }

    /**
     * 暂停时和cancel一样暂停动画
     * 状态需要记录位置信息
     */
    private void pauseRotation() {
        // Saving the angle before cancel lets the next start continue from here instead of jumping
        // back.
        baseAngle = rotationAngle;
        rotateAnimator.cancel();
        invalidate();
    }

    private void startRotation() {
        // Guarded so a repeated play state doesn't restart the run and jump to baseAngle.
        if (!rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
    }

    @Override
    public void setImageBitmap(@Nullable Bitmap bm, boolean needAnim) {
        coverBitmap = bm;
        updateCoverShader(needAnim);
    }

    private void updateCoverShader(boolean needAnim) {
        updateRects();
        // Without a bitmap the rects are refreshed, the placeholder is made opaque, and onDraw shows it.
        if (coverBitmap == null) {
            resetAnimation();
            return;
        }
        // A new shader is built on every call, including each layout pass.
        Shader coverShader = new BitmapShader(coverBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        coverPaint.setShader(coverShader);
        shaderMatrix.set(null);
        shaderMatrix.reset();
        if (coverBitmap != null) {
            float scale;
            float dx = 0, dy = 0;
            // Center crop, comparing aspect ratios by cross multiplication. A 200x100 bitmap in a
            // 100x100 rect scales by 1 with dx = -50. The offset adds the rect's left and top.
            if (coverBitmap.getWidth() * contentRect.height() > contentRect.width() * coverBitmap.getHeight()) {
                // The bitmap is relatively wider, so its height is fitted and it is centered
                // horizontally.
                scale = contentRect.height() / coverBitmap.getHeight();
                dx = (contentRect.width() - coverBitmap.getWidth() * scale) * 0.5f;
            } else {
                // Otherwise the width is fitted and the bitmap is centered vertically: a 100x200
                // bitmap in a 100x100 rect gives scale 1 and dy = -50.
                scale = contentRect.width() / coverBitmap.getWidth();
                dy = (contentRect.height() - coverBitmap.getHeight() * scale) * 0.5f;
            }
            shaderMatrix.setScale(scale, scale);
            // Offsets are rounded to whole pixels before the rect's origin is added.
            shaderMatrix.postTranslate((int) (dx + .5f) + contentRect.left, (int) (dy + .5f) + contentRect.top);
            coverShader.setLocalMatrix(shaderMatrix);
        }

        if (needAnim && coverBitmap != null) {
            startCoverAnimation();
        } else {
            // Without a fade the cover appears at once and the placeholder alpha drops to 0.
            applyAlpha(1);
        }
    }

    /**
     * 重置所有状态
     */
    private void resetRotation() {
        // Zeroing both angles makes the next run start upright, unlike pauseRotation.
        rotationAngle = 0;
        baseAngle = 0;
        rotateAnimator.cancel();
        invalidate();
    }

    private void applyAlpha(float alpha) {
        // Cross-fade: at 0.25 the placeholder gets (int)(255*0.75) = 191 and the cover 63.
        placeholderPaint.setAlpha((int) (255 * (1 - alpha)));
        coverPaint.setAlpha((int) (255 * alpha));
        invalidate();
    }

    private void updateRects() {
        viewBounds.set(0, 0, getWidth(), getHeight());
        // Recomputed on each update so padding and size changes are picked up.
        contentRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        strokeRect.set(contentRect.left + strokeWidth / 2f, contentRect.top + strokeWidth / 2f, contentRect.right - strokeWidth / 2f,
                contentRect.bottom - strokeWidth / 2f);
    }

    private void startCoverAnimation() {
        // Forces alpha to 0 so every fade starts from the placeholder.
        resetAnimation();
        if (fadeAnimator == null) {
            fadeAnimator = ValueAnimator.ofFloat(0, 1);
            fadeAnimator.setDuration(500);
            fadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = animation.getAnimatedFraction();
                    applyAlpha(progress);
                }
            });
        }
        if (!fadeAnimator.isRunning()) {
            fadeAnimator.start();
        }
    }

    private float getCoverRadius() {
        // Half the shared rect's width less half a stroke: a 132 px rect with a 12 px stroke gives
        // 60.
        return contentRect.width() / 2 - strokeWidth / 2f;
    }

    /**
     * true pauses and keeps the angle; false starts the rotation or lets a running one continue.
     */
    public void bindPlayState(boolean stop) {
        if (stop) {
            pauseRotation();
        } else {
            startRotation();
        }
    }


    public void release() {
        // Leaves the cover upright and stops both animators; the bitmap and progress are kept.
        resetRotation();
        stopAnim();
    }

    public void stopAnim() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, then mapped to degrees: 50 gives 180, and 33 gives (int)118.8 = 118.
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        progressSweep = (int) (progress / 100f * 360);
    }

    @Override
    public void resetCover() {
       setCoverDefault();
    }

    @Override
    public void setCoverDefault() {
        // Decoded from resources on each call and then faded in.
        coverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_tts_cover_default);
        updateCoverShader(true);
    }

    public void resetAnimation() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        // Cancelling leaves alpha wherever the fade stopped, so it is forced back to
        // placeholder-only.
        applyAlpha(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilds the shader for the new size without a fade.
        updateCoverShader(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawProgress(canvas);
        // The placeholder appears only without a usable bitmap, in which case drawCover draws
        // nothing.
        if (coverBitmap == null || coverBitmap.isRecycled()) {
            drawPlaceholder(canvas);
        }
        drawCover(canvas);
    }

    private void drawCover(Canvas canvas) {
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            canvas.save();
            // Rotating about the rect center keeps the circle in place while its shader content
            // turns.
            canvas.rotate(rotationAngle, contentRect.centerX(), contentRect.centerY());
            canvas.drawCircle(contentRect.centerX(), contentRect.centerY(), getCoverRadius(), coverPaint);
            canvas.restore();
        }
    }

    private void drawPlaceholder(Canvas canvas) {
        canvas.drawCircle(contentRect.centerX(), contentRect.centerY(), getCoverRadius(), placeholderPaint);
    }

    private void drawProgress(Canvas canvas) {
        // The progress arc starts at 12 o'clock (-90) and runs clockwise, and the track arc fills
        // the rest. With a 90 degree sweep, progress covers -90..0 and the track runs from 0 for
        // 270.
        canvas.drawArc(strokeRect, -90, progressSweep, false, progressPaint);
        canvas.drawArc(strokeRect, progressSweep - 90, 360 - progressSweep, false, trackPaint);
    }
}
