/*
 * Text view that, just before each draw, cuts its own text down to what fits in the maximum number
 * of lines. onDraw reads the current layout and finds where the last allowed line ends. It
 * rebuilds the reused ellipsizedText builder from the text up to that offset and sets the result
 * back as the view's text, then lets the normal drawing run.
 */
package com.torbedor.iReader.newidea;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class EllipsizeTextView extends AppCompatTextView {

    /**
     * Read on every draw; when false, onDraw leaves the text as it is.
     */
    private volatile boolean ellipsisEnabled = true;

    /**
     * Kept between draws and cleared before reuse, so a cut does not allocate a new builder each
     * time.
     */
    private SpannableStringBuilder ellipsizedText;

    /**
     * Three characters of visible text are given up to make room for the dots.
     */
    private static final int ellipsisLength = "...".length();

    public EllipsizeTextView(Context context) {
        super(context);
    }

    public EllipsizeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Cuts the text at the end of the last visible line and appends "..." unless that part holds a line break
    @Override
    protected void onDraw(Canvas canvas) {
        // getMaxLines is only available from API 16, so older devices skip the cut.
        if(ellipsisEnabled && Build.VERSION.SDK_INT >= 16) {
            Layout layout = getLayout();
            if(layout != null) {
                if (layout.getLineCount() >= getMaxLines()) {
                    CharSequence text = getText();
                    int end = layout.getLineVisibleEnd(getMaxLines() - 1);
                    // end of at least 3 keeps end - 3 from going negative. In both branches the
                    // new text is exactly end characters long, so the next draw fails
                    // text.length() > end and stops rewriting.
                    if (end >= ellipsisLength && text.length() > end) {
                        if (null == this.ellipsizedText) {
                            this.ellipsizedText = new SpannableStringBuilder();
                        } else {
                            this.ellipsizedText.clear();
                        }
                        String subString = text instanceof String ? ((String) text).substring(0, end) : text.toString().substring(0, end);
                        if(subString.contains("\n")){
                            this.ellipsizedText.append(text.subSequence(0, end));
                        }else {
                            this.ellipsizedText.append(text.subSequence(0, end - ellipsisLength)).append("...");
                        }
                        // setText from inside onDraw starts another layout and draw pass, which
                        // now finds nothing hidden.
                        this.setText(this.ellipsizedText);
                    }
                }
            }
        }
        super.onDraw(canvas);
    }

}
