package com.torbedor.iReader.JNI.controler;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.JNI.UICore;

/**
 * Stand-in for the native engine's reading view: it holds one PageView, which draws the current
 * page of the stand-in engine (UICore).
 */
public class MainView extends FrameLayout {
    private final PageView pageView;

    public MainView(Context context, UICore core) {
        super(context);
        pageView = new PageView(context, core);
        addView(pageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public PageView getPageView() {
        return pageView;
    }
}
