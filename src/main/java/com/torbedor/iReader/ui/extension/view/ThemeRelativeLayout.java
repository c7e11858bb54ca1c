/*
 * As a ThemeChangeListener, every theme change calls setTheme, which is empty here. Subclasses put
 * their re-skinning in an override of setTheme.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.torbedor.iReader.theme.listener.ThemeChangeListener;

/**
 * A RelativeLayout that re-skins itself through setTheme() when the theme changes.
 */
public class ThemeRelativeLayout extends RelativeLayout implements ThemeChangeListener {

    public ThemeRelativeLayout(Context context) {
        super(context);
    }

    public ThemeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Empty hook: without an override, a theme change leaves this layout unchanged.
     */
    public void setTheme() {
    }

    @Override
    public void onThemeChanged(boolean forceRefresh) {
        // forceRefresh is ignored; every notification calls setTheme the same way.
        setTheme();
    }
}
