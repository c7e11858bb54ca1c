package com.torbedor.iReader.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

import com.torbedor.iReader.common.R;
import com.torbedor.iReader.theme.listener.ThemeChangeListener;
import com.torbedor.iReader.theme.loader.ThemeManager;

/**
 * The toolbar of a page (id toolbar_layout_id in its layout); its title takes the theme's font
 * colour when the theme changes.
 */
public class ZYToolbar extends Toolbar implements ThemeChangeListener {

    public ZYToolbar(Context context) {
        super(context);
    }

    public ZYToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZYToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onThemeChanged(boolean forceRefresh) {
        setTitleTextColor(ThemeManager.getInstance().getColor(R.color.theme_color_font));
    }
}
