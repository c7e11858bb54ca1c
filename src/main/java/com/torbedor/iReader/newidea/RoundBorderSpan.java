/*
 * Draws a span's text inside a rounded outline box, in textColor at a fixed 10sp size, and
 * reserves the text width plus both corner radii plus 5 px of width in the line.
 */
package com.torbedor.iReader.newidea;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;

import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.Util;

public class RoundBorderSpan extends ReplacementSpan {
    private int borderColor;
    private int textColor;
    private int cornerRadius;
    private int measuredWidth;

    public RoundBorderSpan(int borderColor, int textColor, int cornerRadius) {
        this.borderColor = borderColor;
        this.textColor = textColor;
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // Only the colour is restored at the end; style, stroke width, anti-aliasing and text size
        // stay changed on the caller's Paint.
        int originColor = paint.getColor();
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Util.dipToPixel(1));
        paint.setAntiAlias(true);

        // Inset by 2.5 px on the left and top. The right edge spans the text width plus the corner radius on both sides.
        RectF rect = new RectF(x+2.5f, y + 2.5f + paint.ascent(), x + 2.5f + paint.measureText(text, start, end) + 2 * cornerRadius, y + paint.descent());
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        paint.setTextSize(Util.sp2px(PluginBridge.getAppContext(), 10.0f));
        float strokeWidth = paint.getStrokeWidth();
        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth);
        // The text starts one corner radius inside the box, and its baseline is raised 2.5 px.
        canvas.drawText(text, start, end, x + cornerRadius + 2.5f, y - 2.5f, paint);
        paint.setColor(originColor);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fmi) {
        // With text 40 px wide and a radius of 6, this gives 52 and returns 57; the extra 5 px
        // leave room for the 2.5 px inset. fmi is left unchanged, so the line height does not
        // change.
        measuredWidth = (int) (paint.measureText(text, start, end) + 2 * cornerRadius);
        return measuredWidth + 5;
    }

}
