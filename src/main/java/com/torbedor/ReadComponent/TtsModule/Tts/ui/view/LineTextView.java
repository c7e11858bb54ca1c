/*
 * Removes from the measured height the extra line spacing that TextView adds below the last line.
 * It uses only the last line's geometry and spans, so text with a spacing multiplier or extra does
 * not end with a gap.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.ui.view;

import android.content.Context;
import android.text.SpannedString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class LineTextView extends TextView {

    public LineTextView(Context context) {
        super(context);
    }

    public LineTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LineTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns 0 when the gap below the last baseline is under half the font height, or when
     * spacing is default. Otherwise it returns the spacing to trim.
     */
    private int getLastLineSpace() {
        int lineCount = getLineCount();
        int extraHeight = 0;

        if (lineCount > 0) {
            int lastLineBottom = getLayout().getLineBottom(getLineCount() - 1);
            int baseLine = getLayout().getLineBaseline(getLineCount() - 1);

            boolean hasImg = false;
            // Image spans are looked for only when the text is a SpannedString. Other text types
            // count as plain text.
            if (getText() instanceof SpannedString) {
                int start = getLayout().getLineStart(getLineCount() - 1);
                int end = getLayout().getLineEnd(getLineCount() - 1);
                SpannedString spanned = (SpannedString) getText();
                Object[] spans = spanned.getSpans(start, end, Object.class);
                if (spans != null && spans.length > 0) {
                    for (Object obj : spans) {
                        if (obj instanceof ImageSpan) {
                            hasImg = true;
                            break;
                        }
                    }
                }
            }

            float lineHeight = getPaint().getFontMetrics().descent - getPaint().getFontMetrics().ascent;

            // A gap this small means no spacing was applied to the last line.
            if (lastLineBottom - baseLine < (int) (lineHeight / 2)) {
                return extraHeight;
            }

            if (getLineSpacingMultiplier() == 1.0f && getLineSpacingExtra() == 0) {
                return extraHeight;        // 行距为0，TextView没有填充行间距
            }

            // 行间距不为0，但如果存在特殊字符，如图片emoji
            if (hasImg) {
                if (lastLineBottom - baseLine < (int) lineHeight) {
                    return extraHeight;
                }

                // Example: lineHeight 40, multiplier 1.5 and extra 0 give 40 × 0.5 = 20.
                extraHeight = (int) (lineHeight * (getLineSpacingMultiplier() - 1f) + getLineSpacingExtra());
            } else {
                // 行间距不为0，普通文字
                extraHeight = (int) (lineHeight * (getLineSpacingMultiplier() - 1.1f) + getLineSpacingExtra());
            }
        }

        return extraHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int lastLineSpacingExtra = getLastLineSpace();

        // Zero or negative results leave the measured height unchanged.
        if (lastLineSpacingExtra > 0) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() - lastLineSpacingExtra);
        }
    }
}
