/*
 * Sets up the status bar, navigation bar and navigation bar colour of activities. Status bar
 * colouring goes through a SystemBarTint built after the translucent-status window flag is set.
 * Navigation bar hiding and showing picks between full immersive flags and a plain stable layout,
 * based on the reader's showImmersive setting and what DeviceInforPlugin reports for the device.
 * The navigation bar colour for night-shadow containers derives from a static default that
 * setDefaultNavigationBarColor stores, so that setter should run before
 * adjustNavigationBarColorForDayOrNightMode.
 */
package com.torbedor.iReader.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.graphics.ColorUtils;

import com.torbedor.ReadComponent.ReadModule.util.ReadColorSupportUtil;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.View.box.NightShadowRelativeLayout;
import com.torbedor.iReader.app.ui.SystemBarTint;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.utils.ReflexUtil;

public class SystemBarHelper {
    /**
     * Until a colour is set this stays -1, which as ARGB is opaque white 0xFFFFFFFF.
     */
    private static int defaultNavigationBarColor = -1;

    /**
     * Returns null below API 19 or if any step throws. The tint colour is the current reading
     * background only when whiteEnable is true and that background is non-zero; otherwise it is
     * the read_menu_bg resource.
     */
    public static SystemBarTint getSystemBar(Activity activity, boolean whiteEnable) {
        try {
            if (Build.VERSION.SDK_INT >= 19) {
                setTranslucentStatusFlag(true, activity);
                SystemBarTint tint = new SystemBarTint(activity);
                tint.setStatusBarTintEnabled(true);
                tint.setNavigationBarTintEnabled(true);
                if (!whiteEnable || ReadColorSupportUtil.mCurrBg == 0) {
                    tint.setStatusBarTintResource(R.color.read_menu_bg);
                } else {
                    tint.setStatusBarTintColor(ReadColorSupportUtil.mCurrBg);
                }
                // The tint is handed back with its status-bar tint switched off;
                // setSystemBarEnabled can turn it back on.
                tint.setStatusBarTintEnabled(false);
                return tint;
            }
        } catch (Throwable e) {
            return null;
        }
        return null;
    }

    public static SystemBarTint getSystemBar(Activity activity) {
        try {
            return getSystemBar(activity, false);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * This variant has no API level check, takes its colour from
     * ReadColorSupportUtil.getStatusBarTintColor and leaves the status-bar tint enabled.
     */
    public static SystemBarTint getReadColorSystemBar(Activity activity) {
        try {
            setTranslucentStatusFlag(true, activity);
            SystemBarTint tint = new SystemBarTint(activity);
            tint.setStatusBarTintEnabled(true);
            tint.setNavigationBarTintEnabled(true);
            tint.setStatusBarTintColor(ReadColorSupportUtil.getStatusBarTintColor());
            return tint;
        } catch (Throwable e) {
            return null;
        }
    }

    public static void setSystemBarEnabled(SystemBarTint tint, boolean enabled) {
        try {
            if (Build.VERSION.SDK_INT >= 19) {
                if (tint != null) {
                    tint.setStatusBarTintEnabled(enabled);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Clears the translucent-status flag so content no longer draws under the status bar.
     */
    public static void setSystemBarNoFull(Activity activity) {
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatusFlag(false, activity);
        }
    }

    /**
     * When immersive mode is configured and supported, both bars are hidden. Otherwise, on devices
     * with a navigation bar, only a stable full-screen layout is applied and the bars stay
     * visible. In any other case nothing changes.
     */
    public static void closeNavigationBar(Activity activity) {
        if (ReadSettingsManager.getInstance().getReadConfig().showImmersive && DeviceInforPlugin.isCanImmersive(activity.getApplicationContext())) {
            setNavVisibility(false, activity, true);
        } else if (DeviceInforPlugin.hasNavigationBar(activity.getApplicationContext())) {
            closeImmersive(activity);
        }
    }

    public static void closeNavigationBar(Activity activity, boolean isOverlayMode) {
        if (ReadSettingsManager.getInstance().getReadConfig().showImmersive && DeviceInforPlugin.isCanImmersive(activity.getApplicationContext())) {
            setNavVisibility(false, activity, true);
        } else if (DeviceInforPlugin.hasNavigationBar(activity.getApplicationContext())) {
            // Low profile only dims the bars. Overlay mode adds FULLSCREEN and IMMERSIVE_STICKY,
            // which also hides the status bar until the user swipes.
            int systemUiVisibilityFlag = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            if (isOverlayMode) {
                systemUiVisibilityFlag = systemUiVisibilityFlag | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibilityFlag);
        }
    }

    public static void closeImmersive(Activity activity) {
        // setSystemUiVisibility replaces the whole flag set, so this also drops any hide,
        // immersive or light-status-bar bits set earlier.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }


    /**
     * The immersive branch calls setNavVisibility with show true, which drops the hide flags but
     * keeps content laid out behind the bars.
     */
    public static void openNavigationBar(Activity activity) {
        if (ReadSettingsManager.getInstance().getReadConfig().showImmersive && DeviceInforPlugin.isCanImmersive(activity.getApplicationContext())) {
            setNavVisibility(true, activity, true);
        } else if (DeviceInforPlugin.hasNavigationBar(activity.getApplicationContext())) {
            closeImmersive(activity);
        }
    }

    public static void openNavigationBarForShowMenu(Activity activity) {
        // Only the non-immersive case is handled here; when immersive mode applies, the bars are
        // left as they are.
        if (!(ReadSettingsManager.getInstance().getReadConfig().showImmersive && DeviceInforPlugin.isCanImmersive(activity.getApplicationContext()))
                && DeviceInforPlugin.hasNavigationBar(activity.getApplicationContext())) {
            closeImmersive(activity);
        }
    }

    public static void setSystemBarTheme(SystemBarTint tint) {
        if (Build.VERSION.SDK_INT >= 19) {
            if (tint != null) {
                if (ReadColorSupportUtil.mCurrBg == 0) {
                    tint.setStatusBarTintResource(R.color.read_menu_bg);
                } else {
                    tint.setStatusBarTintColor(ReadColorSupportUtil.mCurrBg);
                }
            }
        }
    }

    @TargetApi(19)
    private static void setTranslucentStatusFlag(boolean on, Activity activity) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public static void setNavVisibility(boolean show, Activity activity, boolean isClearForA) {
        // With show true only layout flags are set, so the bars are visible but content extends
        // under them. With show false, navigation and status bars are also hidden in sticky
        // immersive mode.
        int systemUiFlag = show ? View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE :
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        if (show) {
            // FLAG_FORCE_NOT_FULLSCREEN is added only when showing, and only if the caller asks
            // for it.
            if (isClearForA) {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }

        if (Build.VERSION.SDK_INT >= 23) { // 保留状态栏的浅色模式
            // The light-status-bar bit is copied from the current flags because the call below
            // overwrites all of them; without it, dark status icons would revert to light.
            systemUiFlag = (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0 ? systemUiFlag | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : systemUiFlag;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(systemUiFlag);
    }

    /**
     * Acts only on API 21+, on an attached container that is one of the three night-shadow
     * layouts, and only when an activity can be found from the container's context or from
     * AppState.
     */
    public static void adjustNavigationBarColorForDayOrNightMode(ViewGroup container) {
        boolean buildAttach = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (!(buildAttach && container != null && container.isAttachedToWindow())) {
            return;
        }

        // 日夜间模式的控件：NightShadowFrameLayout  NightShadowLinearLayout  NightShadowRelativeLayout
        boolean isContainerNightInterface = container instanceof NightShadowFrameLayout || container instanceof NightShadowLinearLayout || container instanceof NightShadowRelativeLayout;
        if (!isContainerNightInterface) {
            return;
        }

        Activity activity;
        if (container.getContext() instanceof Activity) {
            activity = (Activity) container.getContext();
        } else {
            activity = AppState.getCurrActivity();
        }
        if (activity == null) {
            return;
        }

        // rootView 区分window
        View rootView = container.getRootView();
        if (buildAttach && rootView != null && rootView.isAttachedToWindow()) {
            // The window hosting the container is read through reflection from the root view's
            // "mWindow" field. This lets a dialog or popup window be told apart from the
            // activity's own window.
            Object fieldWindow = Util.getField(rootView, "mWindow");
            if (!(fieldWindow instanceof Window)) {
                return;
            }

            Window window = (Window) fieldWindow;
            boolean sameWindow = true;
            if (window != activity.getWindow()) {
                sameWindow = false;
            }

            if (ReflexUtil.checkIsActivityBookBrowserTXT(activity) || ReflexUtil.checkIsActivityCartoon(activity) || activity.getClass().getName().equals("com.torbedor.iReader.PDF2.ui.ActivityPDF2")) {
                if (sameWindow) {
                    // 阅读页（TXT、漫画、PDF）自身的窗口不在这里设置NavigationBar颜色
                    return;
                }
            }

            boolean nightMode = ReadSettingsManager.getInstance().getGeneralConfig().enableNight;
            if (nightMode) {
                // Night mode blends the default colour 60% toward black; for the default -1, each
                // channel becomes 255 × 0.4 = 102, which gives 0xFF666666 with alpha unchanged.
                setNavigationBarColor(window, ColorUtils.blendARGB(defaultNavigationBarColor, Color.BLACK, (float) 0.6));
            } else {
                setNavigationBarColor(window, defaultNavigationBarColor);
            }
        }
    }

    /**
     * Below API 21 the value is not stored and the default remains -1.
     */
    public static void setDefaultNavigationBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            defaultNavigationBarColor = color;
        }
    }

    public static void setNavigationBarColor(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setNavigationBarColor(color);
        }
    }
}
