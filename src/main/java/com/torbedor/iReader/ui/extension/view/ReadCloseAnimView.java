/*
 * The rate is clamped to 0..1 and each change triggers a redraw that sweeps an arc of that
 * fraction of a full circle.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring that fills while the reader is pulled to close: setRate(0..1) sets how much of it is
 * drawn.
 */
public class ReadCloseAnimView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mRate;

    public ReadCloseAnimView(Context context) {
        super(context);
        init();
    }

    public ReadCloseAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 dp, converted to pixels with the screen density.
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mPaint.setColor(0xFF888888);
    }

    public void setRate(float rate) {
        mRate = Math.max(0f, Math.min(1f, rate));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mPaint.getStrokeWidth();
        // The rectangle is inset by the stroke width on every side so the thick ring is not cut
        // off at the view's edges.
        mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The arc starts at the top (-90 degrees) and sweeps clockwise; for example a rate of 0.25
        // draws 90 degrees, one quarter of the ring.
        canvas.drawArc(mRect, -90, 360 * mRate, false, mPaint);
    }
}
