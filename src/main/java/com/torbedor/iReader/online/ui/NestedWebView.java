package com.torbedor.iReader.online.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.torbedor.iReader.ui.view.AbsDownloadWebView;

/**
 * A download-aware web view that takes part in nested scrolling, so a page scrolls together
 * with the layout around it.
 */
public class NestedWebView extends AbsDownloadWebView {
    public NestedWebView(Context context) {
        super(context);
        setNestedScrollingEnabled(true);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }
}
