/*
 * Shows a single bold line of text on a rounded, padded background as a small notice; setShowText
 * replaces the text and ignores null or empty input.
 */
package com.torbedor.ReadComponent.ReadModule.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.Util;

/**
 * VIP toast
 */
public class VIPToastView extends LinearLayout
{
    private TextView textView;

    public VIPToastView(Context context)
    {
        super(context);
        init(context);
    }

    public VIPToastView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public VIPToastView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context)
    {
        // The background and 16dp by 8dp padding belong to the layout itself, so the rounded box
        // wraps the single TextView child.
        setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel(8), getResources().getColor(R.color.color_FAD8B0)));
        setPadding(Util.dipToPixel(16), Util.dipToPixel(8), Util.dipToPixel(16), Util.dipToPixel(8));

        textView = new TextView(context);
        // This reuses the same id as the book-name view in the top menu bar.
        textView.setId(R.id.id_book_name_rec);
        textView.setTextColor(getResources().getColor(R.color.color_894A05));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setMaxLines(1);
        textView.getPaint().setFakeBoldText(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        addView(textView);
    }

    /**
     * Null or empty text leaves the previous text showing, so the notice cannot be blanked through
     * this method.
     */
    public void setShowText(String text)
    {
        if (TextUtils.isEmpty(text))
            return;
        textView.setText(text);
    }
}
