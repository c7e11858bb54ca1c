/*
 * Stacks a book cover above a title of up to two lines, ended with an ellipsis. Both views are
 * public fields that callers fill in.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.batch.ui.view.BookCoverView;
import com.torbedor.iReader.common.R;

public class TTSHorizontalBookLayout extends LinearLayout {

    /**
     * Exposed so callers can set the cover and title directly.
     */
    public BookCoverView coverView;
    public TextView titleView;

    public TTSHorizontalBookLayout(Context context) {
        this(context, null);
    }

    public TTSHorizontalBookLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TTSHorizontalBookLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        coverView = new BookCoverView(context);
        LayoutParams coverViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(coverView, coverViewParams);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        titleView.setTextColor(getResources().getColor(R.color.item_h1_text_color));
        // Drops the font's extra top and bottom spacing, so the title sits closer to the cover.
        titleView.setIncludeFontPadding(false);
        // Titles longer than two lines are cut with an ellipsis at the end.
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams titleViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(titleView, titleViewParams);
    }
}
