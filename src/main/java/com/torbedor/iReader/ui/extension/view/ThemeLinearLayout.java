/*
 * As a ThemeChangeListener, every theme change calls setTheme, which is empty here. Subclasses put
 * their re-skinning in an override of setTheme.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torbedor.iReader.theme.listener.ThemeChangeListener;

/**
 * A LinearLayout that re-skins itself through setTheme() when the theme changes.
 */
public class ThemeLinearLayout extends LinearLayout implements ThemeChangeListener {

    public ThemeLinearLayout(Context context) {
        super(context);
    }

    public ThemeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
