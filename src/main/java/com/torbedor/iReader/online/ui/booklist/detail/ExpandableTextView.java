/*
 * TextView that switches between a collapsed and an expanded maximum line count, and reports where
 * extra content such as a tag can be drawn after the text. changeExpandStatus and setMaxLine
 * change the maxLines field and then call setMaxLines, whose override derives the expanded flag
 * from that field. canExpand and getCanContainWord read the current Layout, so they depend on the
 * view having been laid out.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.Util;

public class ExpandableTextView extends TextView {

    /**
     * Both limits are static and shared by every instance; maxLines copies collapsedLines when a
     * view is built, while later toggles compare against the current static values.
     */
    public static int collapsedLines = 3;
    public static int expandedLines = 20;
    private boolean fromDetail = true;

    private int maxLines = collapsedLines;
    private int textSize;
    private boolean expanded = false;
    private Paint accentPaint;
    private Paint tertiaryPaint;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);

    }

    private void initView(Context context, AttributeSet attrs) {
        Util.dipToPixel(context, 5);
        textSize = Util.dipToPixel(context, 13);
        this.setMaxLines(maxLines);

        tertiaryPaint = new Paint();
        tertiaryPaint.setAntiAlias(true);
        tertiaryPaint.setTextSize(textSize);
        tertiaryPaint.setColor(AppState.getResources().getColor(
                R.color.color_common_text_tertiary));

        accentPaint = new Paint();
        accentPaint.setAntiAlias(true);
        accentPaint.setTextSize(textSize);
        accentPaint.setColor(AppState.getResources().getColor(
                R.color.color_common_text_accent));

        String expandText = AppState.getString(R.string.booklist_detail_deploy);
        String collapseText = AppState.getString(R.string.booklist_detail_up);
    }

    /**
     * True when the last line the layout reports ends before the end of the text, e.g. 200
     * characters whose last laid-out line ends at offset 150 give true.
     */
    public boolean canExpand() {
        int number = getLineCount();
        int lastCharShown = getLayout().getLineEnd(number - 1);
        int totalCharacters = getText().toString().length();
        return lastCharShown < totalCharacters;
    }

    /**
     * Any value other than collapsedLines, including one set through setMaxLine, collapses on the
     * next toggle.
     */
    public void changeExpandStatus() {
        if (maxLines == collapsedLines) {
            this.setMaxLines(maxLines = expandedLines);
        } else {
            maxLines = collapsedLines;
            this.setMaxLines(maxLines);
        }
    }

    /**
     * Returns {x, y} for drawing content hasAdded pixels wide after the last visible line; it
     * stays {0, 0} when there is no layout yet.
     */
    public float[] getCanContainWord(int hasAdded) {
        int lines = getLineCount();
        if (!expanded && lines > collapsedLines) {
            lines = collapsedLines;// adujust for the case that the real lines
            // could be more than their max lines
        }
        float[] pos = new float[2];
        Layout layout = getLayout();
        if (layout != null) {
            int line = lines - 1;
            float lineRight = layout.getLineRight(line);
            // Fits only if the free width right of the line exceeds hasAdded, e.g. width 600, line
            // ending at 450, tag 100: 150 > 100, so it goes at x 450, raised 1.5 dp above the line
            // top.
            if (getMeasuredWidth() - lineRight > hasAdded) {
                pos[0] = lineRight;
                pos[1] = layout.getLineTop(line) - Util.dipToPixelFloat(getContext(), 1.5f);
            } else {
                pos[0] = 0; // tag标签不够放的时候，换到下一行
                // The top of the line after the last visible one, which is the bottom of that
                // visible line.
                pos[1] = layout.getLineTop(lines);
            }
        }

        return pos;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setIsExpanded(boolean isexpanded) {
        this.expanded = isexpanded;
    }

    public boolean isFromDeail() {
        return fromDetail;
    }

    public void setFromDeail(boolean visible) {
        this.fromDetail = visible;
    }

    public void setMaxLine(int maxLines) {
        this.maxLines = maxLines;
        this.setMaxLines(maxLines);
    }

    /**
     * Uses the field maxLines, not the argument, to set expanded, so the field has to be updated
     * before this call, as changeExpandStatus and setMaxLine do.
     */
    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        expanded = maxLines == expandedLines;
    }
}
