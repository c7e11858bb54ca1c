package com.torbedor.iReader.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.torbedor.iReader.app.AppState;

/**
 * Screen shape: the insets of a display cutout ("diff screen") as the last window that called
 * setDisplayCutoutShortEdges saw them, and fixed facts about the device's screen.
 */
public class DisplayConfig {

    /** The reader applies the cutout insets as page padding. */
    public static boolean diffScreenPaddingEnabled = true;
    /** The reader moves its top/bottom padding into the cutout space when bars are hidden. */
    public static boolean enablePaddingAdjust;
    /** The open book is laid out by its publisher (fine layout), with fineBookPadding margins. */
    public static boolean fineBook;
    public static int fineBookPadding = Util.dipToPixel(20);
    /** The left edge of the page takes the side inset as a margin. */
    public static boolean leftMarginEnabled;
    /** Padding left in place of a removed top or bottom space. */
    public static int paddingOffset;

    /** Cutout insets: top (portrait), side (landscape). */
    public static int topPadding;
    public static int sideInset;
    public static boolean hasSideInset;

    /** A phone rather than a tablet (smallest width below 600 dp). */
    public static boolean isPhoneModel = computePhoneModel();
    /** A tall screen of 18:9 or longer. */
    public static boolean isFullScreen = computeFullScreen();

    private static boolean diffScreen;

    private static boolean computePhoneModel() {
        Context context = AppState.getAppContext();
        return context == null || context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    private static boolean computeFullScreen() {
        Context context = AppState.getAppContext();
        if (context == null) {
            return false;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return false;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        return shortSide > 0 && longSide * 9 >= shortSide * 18;
    }

    /**
     * Lets the window draw into the cutout on the short edges, and reads the cutout's insets
     * once the window is attached.
     */
    public static void setDisplayCutoutShortEdges(Window window) {
        if (window == null || Build.VERSION.SDK_INT < 28) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
        final View decor = window.getDecorView();
        decor.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                readCutout(insets, v.getResources().getConfiguration().orientation);
                return v.onApplyWindowInsets(insets);
            }
        });
        decor.requestApplyInsets();
    }

    private static void readCutout(WindowInsets insets, int orientation) {
        if (Build.VERSION.SDK_INT < 28) {
            return;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        if (cutout == null) {
            return;
        }
        diffScreen = true;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            topPadding = cutout.getSafeInsetTop();
        } else {
            sideInset = Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight());
            hasSideInset = sideInset > 0;
        }
    }

    public static boolean isDiffScreen() {
        return diffScreen;
    }

    public static boolean isDiffScreenHuaWei() {
        return diffScreen && "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isNeedTopPadding() {
        return diffScreen && topPadding > 0 && AppState.isScreenPortrait;
    }

    public static int getTopPadding() {
        return isNeedTopPadding() ? topPadding : 0;
    }

    /**
     * The top padding the engine lays the page out with: the cutout's when the reader applies it.
     */
    public static int getTopPaddingForEngine() {
        return diffScreenPaddingEnabled ? getTopPadding() : 0;
    }

    public static int getLeftPadding() {
        return getPaddingArray()[0];
    }

    /**
     * {left, top, right, bottom} for portrait: the cutout on top.
     */
    public static int[] getPortraitPadding() {
        return new int[]{0, diffScreen ? topPadding : 0, 0, 0};
    }

    /**
     * {left, top, right, bottom} for landscape: the cutout on the left.
     */
    public static int[] getLandscapePadding() {
        return new int[]{hasSideInset ? sideInset : 0, 0, 0, 0};
    }

    /**
     * The padding for the current orientation; zeros when the reader does not apply it.
     */
    public static int[] getPaddingArray() {
        if (!diffScreenPaddingEnabled || !diffScreen) {
            return new int[]{0, 0, 0, 0};
        }
        return AppState.isScreenPortrait ? getPortraitPadding() : getLandscapePadding();
    }
}
