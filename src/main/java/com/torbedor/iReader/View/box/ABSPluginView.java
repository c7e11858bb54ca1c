package com.torbedor.iReader.View.box;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base of the read-menu controls: a LinearLayout that builds its content in initViews and takes a
 * subject (title) colour and a value colour.
 */
public abstract class ABSPluginView extends LinearLayout {
    protected int subjectColor;
    protected int subjectValueColor;

    public ABSPluginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    protected void initViews(Context context, AttributeSet attrs, int defStyle) {
    }

    public void setSubjectColor(int color) {
        subjectColor = color;
    }
}
