/*
 * draw picks one of three states. With no usable cover it draws the default bitmap. When the fade
 * is done, or no fade was started, it draws the cover alone. Otherwise it cross-fades the two and
 * keeps invalidating itself and the animated view until FADE_MS has passed. Every bitmap is
 * stretched to the bounds, and its alpha is scaled by the alpha set through setAlpha.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

/**
 * A book cover: the default bitmap until the cover bitmap arrives, which can fade in over it.
 * coverPath/coverKey name the cover the drawable currently waits for, so a late answer for an
 * older request can be told apart.
 */
public class CoverDrawable extends Drawable {
    private static final int FADE_MS = 300;

    public String coverPath;
    public String coverKey;

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Rect mSrc = new Rect();
    private Bitmap mDefault;
    private Bitmap mCover;
    /**
     * 0 means no fade is running, so the cover is drawn fully opaque.
     */
    private long mFadeStart;
    private View mAnimView;
    private final int mBgColor;
    /**
     * Overall alpha set through setAlpha, multiplied into every bitmap's alpha.
     */
    private int mAlpha = 255;

    public CoverDrawable(Context context, String name, Bitmap defaultBitmap, Bitmap cover, int bgColor) {
        mDefault = defaultBitmap;
        mCover = cover;
        mBgColor = bgColor;
    }

    public void resetDefaultBitmap(Bitmap defaultBitmap) {
        mDefault = defaultBitmap;
        // The cover is dropped too, so the new default shows at once.
        mCover = null;
        invalidateSelf();
    }

    /** Clears the cover, so the default shows until the next one fades in over view v. */
    public void resetAnim(View v) {
        mCover = null;
        mFadeStart = 0;
        mAnimView = v;
        invalidateSelf();
    }

    public void setCover(Bitmap cover) {
        mCover = cover;
        // Without a fade start, the cover appears fully opaque on the next draw.
        mFadeStart = 0;
        invalidateSelf();
    }

    public void setCoverAnim(Bitmap cover, View v) {
        mCover = cover;
        mAnimView = v;
        // The fade is timed from now on the uptime clock, which does not jump when the wall clock
        // is changed.
        mFadeStart = SystemClock.uptimeMillis();
        invalidateSelf();
        if (v != null) {
            v.invalidate();
        }
    }

    private void drawBitmap(Canvas canvas, Bitmap bitmap, int alpha) {
        // Drawing a recycled bitmap throws, so such a bitmap is skipped and only the background
        // stays.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        mSrc.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Combines both alphas; for example 128 with an overall alpha of 128 gives 64.
        mPaint.setAlpha(alpha * mAlpha / 255);
        canvas.drawBitmap(bitmap, mSrc, getBounds(), mPaint);
    }

    @Override
    public void draw(Canvas canvas) {
        // Both -1 and 0 mean no background fill.
        if (mBgColor != -1 && mBgColor != 0) {
            canvas.drawColor(mBgColor);
        }
        if (mCover == null || mCover.isRecycled()) {
            drawBitmap(canvas, mDefault, 255);
            return;
        }
        long passed = mFadeStart == 0 ? FADE_MS : SystemClock.uptimeMillis() - mFadeStart;
        if (passed >= FADE_MS) {
            drawBitmap(canvas, mCover, 255);
            return;
        }
        // For example, 150 ms into the 300 ms fade gives 255 * 150 / 300 = 127 in integer
        // division, so the default is drawn at 128 and the cover at 127.
        int alpha = (int) (255 * passed / FADE_MS);
        drawBitmap(canvas, mDefault, 255 - alpha);
        drawBitmap(canvas, mCover, alpha);
        // Requests the next frame from the drawable's callback and from the animated view, so the
        // fade advances until it is complete.
        invalidateSelf();
        if (mAnimView != null) {
            mAnimView.invalidate();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        Bitmap b = mCover != null ? mCover : mDefault;
        // Size comes from the cover when there is one, otherwise from the default; -1 means there
        // is no intrinsic size.
        return b == null ? -1 : b.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        Bitmap b = mCover != null ? mCover : mDefault;
        return b == null ? -1 : b.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, because the bitmaps are drawn with partial alpha during a fade and when
        // setAlpha lowers it.
        return PixelFormat.TRANSLUCENT;
    }
}
