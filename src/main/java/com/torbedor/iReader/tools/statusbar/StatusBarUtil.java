package com.torbedor.iReader.tools.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.torbedor.iReader.common.R;
import com.torbedor.iReader.theme.loader.ThemeManager;

/**
 * Status bar colour and icon mode. statusBarMode: 0 not checked yet, 1 the icons cannot be
 * switched (a cover is drawn instead), 2 the system switches them (Android 6.0 and later).
 */
public class StatusBarUtil {

    public static int statusBarMode;

    public static boolean supportSetStatusBarMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean needDrawStatusBarCover() {
        return !supportSetStatusBarMode();
    }

    /**
     * Dark status bar icons when dark is true, light ones otherwise; sets statusBarMode.
     */
    public static void setStatusBarMode(Activity activity, boolean dark) {
        statusBarMode = supportSetStatusBarMode() ? 2 : 1;
        if (activity == null || statusBarMode < 2) {
            return;
        }
        setStatusBarLightMode(activity.getWindow(), dark);
    }

    /**
     * With light true the status bar is treated as light and gets dark icons.
     */
    public static void setStatusBarLightMode(Window window, boolean light) {
        if (window == null || !supportSetStatusBarMode()) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Lets the content draw under a transparent status bar, gives the content view paddingTop
     * and the window the background colour.
     */
    public static void initBaseStatusBar(Activity activity, int paddingTop, int color) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        decor.setBackgroundColor(color);
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null) {
            content.setPadding(content.getPaddingLeft(), paddingTop, content.getPaddingRight(), content.getPaddingBottom());
        }
    }

    /**
     * The theme's cover colour behind the status bar.
     */
    public static int getStatusBarCoverColor() {
        try {
            return ThemeManager.getInstance().getColor(R.color.theme_statusbar_cover_color);
        } catch (Exception e) {
            return Color.TRANSPARENT;
        }
    }

    /**
     * The given colour where the status bar icons can be switched; otherwise the theme's cover,
     * so light icons stay readable.
     */
    public static int getStatusBarCoverColor(int color) {
        return needDrawStatusBarCover() ? getStatusBarCoverColor() : color;
    }
}
