/*
 * Draws the fixed label "下载中" at the left edge, vertically centred, and, when a count text is set,
 * a filled red circle with that text centred on it, placed over the middle of the label's last
 * character in the upper half of the view. setBubbleCount turns an int into that text, picks its
 * font size and triggers a redraw. onMeasure fixes the width at 62dp and takes the height straight
 * from the parent. Pressing the view halves its alpha as feedback.
 */
package com.torbedor.iReader.batch.ui.view;

import com.torbedor.iReader.common.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

import com.torbedor.iReader.theme.listener.ThemeChangeListener;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBarItem;

/**
 * 绘制“下载中”文字及其右上方数量小气泡的View
 */
public class BubbleView extends View implements TitleBarItem, ThemeChangeListener {
    private Context context;
    private TextPaint labelPaint;
    private TextPaint countPaint;
    private Paint circlePaint;

    /**
     * An empty string means no bubble is drawn, and setBubbleCount is the only method that changes
     * it.
     */
    private String text = "";


    public BubbleView(Context context) {
        this(context, null);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        labelPaint = new TextPaint();
        labelPaint.setTextSize(Util.dipToPixel(context, 14));
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(Color.parseColor("#FF222222"));

        countPaint = new TextPaint();
        countPaint.setTextSize(Util.dipToPixel(context, 10));
        countPaint.setAntiAlias(true);
        countPaint.setStyle(Paint.Style.FILL);
        countPaint.setColor(Color.parseColor("#FFFCFCFC"));

        circlePaint = new Paint();
        circlePaint.setColor(Color.parseColor("#FFE8554D"));
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;

        Paint.FontMetricsInt fm = labelPaint.getFontMetricsInt();
        // Centres the text's top-to-bottom box on centerY: with fm.top = -20 and fm.bottom = 5,
        // (25 / 2 - 5) = 7, so the baseline sits 7px below the centre.
        int baseline = centerY + ((fm.bottom - fm.top) / 2 - fm.bottom);
        canvas.drawText("下载中", 0, baseline, labelPaint);

        // 将气泡的绘制原点移到最后一个字的中间
        int moveWidth = (int) labelPaint.measureText("下载中") - (int) labelPaint.measureText("中") / 2;
        // Every later x coordinate is relative to this point, so the bubble follows the measured
        // label width whatever the font size is.
        canvas.translate(moveWidth, 0);

        if (!StringUtil.isEmptyNull(text)) {
            // The same dimension is used for the centre x and the radius, so the circle's left
            // edge touches the translated origin; its centre is at a quarter of the view height.
            canvas.drawCircle(getResources().getDimension(R.dimen.item_book_horizontal_iv_rank_right_margin),
                    centerY / 2,
                    getResources().getDimension(R.dimen.item_book_horizontal_iv_rank_right_margin),
                    circlePaint);

            fm = countPaint.getFontMetricsInt();
            float textWidth = countPaint.measureText(text);
            // The same centring formula as the label, applied around the bubble's centre y instead
            // of centerY.
            baseline = centerY / 2 + ((fm.bottom - fm.top) / 2 - fm.bottom);
            // Subtracting half the measured width centres the count horizontally on the circle's
            // centre x.
            canvas.drawText(text, (int) (getResources().getDimension(R.dimen.item_book_horizontal_iv_rank_right_margin) - textWidth / 2), baseline, countPaint);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is ignored, and the height size is used whatever its mode.
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int measuredWidth = Util.dipToPixel(context, 62);
        setMeasuredDimension(measuredWidth, heightSize);
    }

    public void setBubbleCount(int count) {
        // A negative count clears the text and requests a redraw before returning.
        if (count < 0) {
            text = "";
            invalidate();
            return;
        } else if (count > 99) {
            text = "99+";
            countPaint.setTextSize(Util.dipToPixel(getContext(), 7));
        } else if (count > 0) {
            text = String.valueOf(count);
            countPaint.setTextSize(Util.dipToPixel(getContext(), 10));
        } else {
            text = "";
        }
        invalidate();
    }

    @Override
    public void setColorFilter(@ColorInt int color) {
        // The colour argument is not stored or applied; the call only schedules a redraw.
        postInvalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            setAlpha(0.5f);
        } else {
            setAlpha(1f);
        }
    }

    @Override
    public void onThemeChanged(boolean defaultTheme) {
    }
}
