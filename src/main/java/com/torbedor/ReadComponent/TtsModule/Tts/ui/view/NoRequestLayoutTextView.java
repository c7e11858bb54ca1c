/*
 * Builds a TextView for frequently changing text that blocks relayout unless new text grows longer
 * than the previous text. A same-length update only redraws.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class NoRequestLayoutTextView extends TextView {

    /**
     * Stays as set by the last setNoRequestText call, so every requestLayout until the next call
     * follows that decision.
     */
    boolean allowLayout;
    int lastTextLength;

    public NoRequestLayoutTextView(Context context) {
        super(context);
    }

    public NoRequestLayoutTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoRequestLayoutTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void requestLayout() {
        if (allowLayout) {
            super.requestLayout();
        }
    }

    public void setNoRequestText(String text) {
        // Example: "9:59" to "9:58" keeps length 4, so no relayout; "9:59" to "10:00" goes from 4
        // to 5, so layout is allowed. The first call has lastTextLength 0 and blocks it.
        allowLayout = !TextUtils.isEmpty(text) && lastTextLength > 0 && text.length() > lastTextLength;

        setText(text);

        lastTextLength = text.length();
    }
}
