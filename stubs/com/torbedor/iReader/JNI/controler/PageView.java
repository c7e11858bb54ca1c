package com.torbedor.iReader.JNI.controler;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

import com.torbedor.iReader.JNI.UICore;

/**
 * Stand-in for the native engine's page view: it draws the current page's text (UICore.drawPage)
 * and holds the views the app places in the page, such as the chapter-end fee panel.
 */
public class PageView extends FrameLayout {
    private final UICore core;

    public PageView(Context context, UICore core) {
        super(context);
        this.core = core;
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        core.drawPage(canvas);
    }
}
