package com.torbedor.iReader.tools;

import android.graphics.drawable.Drawable;

import com.torbedor.iReader.common.R;
import com.torbedor.iReader.theme.loader.ThemeManager;

/**
 * Status bar choices that come from the current theme.
 */
public class StatusBarHelper {

    /**
     * True when the theme wants dark status bar icons over a light cover.
     */
    public static boolean needAddStatusCover() {
        try {
            return ThemeManager.getInstance().getBoolean(R.bool.theme_need_add_statuscover);
        } catch (Exception e) {
            return true;
        }
    }

    public static Drawable getStatusBarBackground() {
        return ThemeManager.getInstance().getDrawable(R.drawable.theme_statusbar_background);
    }

    public static Drawable getThemeBackground() {
        return ThemeManager.getInstance().getDrawable(R.drawable.theme_content_background);
    }
}
