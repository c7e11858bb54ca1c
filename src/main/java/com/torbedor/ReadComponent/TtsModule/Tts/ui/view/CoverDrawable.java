/*
 * Paints a background colour and a centre-cropped cover bitmap, cross-fading when the cover
 * changes. setBpCover moves the current bitmap to oldCover and stores the new one. When animated,
 * a 300 ms animator drives fraction from 0 to 1 and invalidates this drawable and the host view
 * each frame. draw paints the old bitmap only while fraction is below 1, and the new one at alpha
 * 255 times fraction.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.ui.view;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Background of the TTS player areas: a plain colour until a (blurred) cover is set with
 * setBpCover, which is then drawn centre-cropped over the whole bounds, fading in when animated.
 * With enableOut the previous cover fades out under the new one instead of staying behind it.
 */
public class CoverDrawable extends Drawable {
    private final View host;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final int bgColor;
    private Bitmap cover;
    private Bitmap oldCover;
    /**
     * 1 means the new cover is fully shown; below 1 a fade is running and oldCover is still drawn.
     */
    private float fraction = 1f;
    private boolean fadeOut;
    private ValueAnimator animator;

    public CoverDrawable(View host, int bgColor) {
        this.host = host;
        this.bgColor = bgColor;
    }

    public void enableOut(boolean enable) {
        fadeOut = enable;
    }

    public void setBpCover(BitmapDrawable drawable, boolean isAnim) {
        // Stops a running fade so its listener no longer writes fraction; the half-shown cover
        // then becomes oldCover and the earlier old one is dropped.
        if (animator != null) {
            animator.cancel();
        }
        oldCover = cover;
        cover = drawable == null ? null : drawable.getBitmap();
        if (!isAnim) {
            fraction = 1f;
            invalidateSelf();
            return;
        }
        fraction = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidateSelf();
                if (host != null) {
                    host.invalidate();
                }
            }
        });
        animator.start();
    }

    private void drawCropped(Canvas canvas, Bitmap bitmap, int alpha) {
        // Null or recycled bitmaps and zero alpha draw nothing, so after setBpCover(null) only the
        // colour remains once any fade ends.
        if (bitmap == null || bitmap.isRecycled() || alpha <= 0) {
            return;
        }
        Rect bounds = getBounds();
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        if (bw <= 0 || bh <= 0 || bounds.isEmpty()) {
            return;
        }
        // Centre crop: the part of the bitmap with the bounds' aspect ratio.
        Rect src;
        // Products in long avoid int overflow. Example: a 200x100 bitmap in 100x100 bounds is
        // wider (20000 > 10000), so w = 100 and src = (50, 0, 150, 100).
        if ((long) bw * bounds.height() > (long) bh * bounds.width()) {
            int w = (int) ((long) bh * bounds.width() / bounds.height());
            src = new Rect((bw - w) / 2, 0, (bw + w) / 2, bh);
        } else {
            int h = (int) ((long) bw * bounds.height() / bounds.width());
            src = new Rect(0, (bh - h) / 2, bw, (bh + h) / 2);
        }
        paint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, src, bounds, paint);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bgColor != 0) {
            canvas.drawColor(bgColor);
        }
        if (fraction < 1f) {
            // Without fadeOut the old cover stays at full alpha under the fading-in one; with it,
            // at fraction 0.4 the old one draws at 153 and the new at 102.
            drawCropped(canvas, oldCover, fadeOut ? Math.round(255 * (1f - fraction)) : 255);
        }
        drawCropped(canvas, cover, Math.round(255 * fraction));
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
