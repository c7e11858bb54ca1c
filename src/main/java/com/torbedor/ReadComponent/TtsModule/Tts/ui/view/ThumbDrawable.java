/*
 * Draws a circle centred in its bounds, using the normal radius or the pressed radius depending on
 * the pressed flag. Each setter invalidates so the next draw picks up the change. The intrinsic
 * size uses the pressed radius, so a host that sizes the thumb from it gets room for the larger
 * circle and bounds that stay the same on press. onBoundsChange passes each new bounds to the
 * listener.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.ui.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Round seek bar thumb: a filled circle of the normal radius, grown to the pressed radius while
 * the thumb is dragged. Reports every bounds change, so a label can follow the thumb.
 */
public class ThumbDrawable extends Drawable {

    public interface OnBoundChangedListener {
        void onBoundChanged(int left, int top, int right, int bottom);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int radius;
    private int pressedRadius;
    private boolean pressed;
    private OnBoundChangedListener boundChangedListener;

    public void setThumbColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setThumbRadius(int radius, int pressedRadius) {
        this.radius = radius;
        this.pressedRadius = pressedRadius;
        invalidateSelf();
    }

    /**
     * Only this call changes the drawn radius; nothing in this class reads the drawable state.
     */
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
        invalidateSelf();
    }

    public void setOnBoundChangedListener(OnBoundChangedListener listener) {
        boundChangedListener = listener;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (boundChangedListener != null) {
            boundChangedListener.onBoundChanged(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), pressed ? pressedRadius : radius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // Example: radius 8 and pressed radius 12 give 24 x 24, with the normal circle leaving 4
        // px free on each side.
        return pressedRadius * 2;
    }

    @Override
    public int getIntrinsicHeight() {
        return pressedRadius * 2;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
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
