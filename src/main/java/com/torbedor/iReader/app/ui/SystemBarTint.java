/*
 * Keeps the tint settings for one activity and rewrites its window's status-bar colour each time
 * the status-bar switch or colour changes.
 */
package com.torbedor.iReader.app.ui;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours an activity's status bar (and lets the navigation bar take the window colour). A
 * disabled status-bar tint leaves the bar transparent.
 */
public class SystemBarTint {
    private final Activity mActivity;
    private boolean mStatusBarTintEnabled;
    private boolean mNavigationBarTintEnabled;
    private int mStatusBarColor;

    public SystemBarTint(Activity activity) {
        mActivity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintEnabled = enabled;
        apply();
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        mNavigationBarTintEnabled = enabled;
    }

    /**
     * A colour set while the tint is disabled is stored and the bar stays transparent; enabling
     * later shows the stored colour.
     */
    public void setStatusBarTintColor(int color) {
        mStatusBarColor = color;
        apply();
    }

    public void setStatusBarTintResource(int resId) {
        setStatusBarTintColor(mActivity.getResources().getColor(resId));
    }

    private void apply() {
        Window window = mActivity.getWindow();
        if (window == null) {
            return;
        }
        // The window must draw the system bar backgrounds itself for setStatusBarColor to take
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // A colour never set is 0, so enabling the tint before giving a colour leaves the bar
        // transparent until setStatusBarTintColor is called.
        window.setStatusBarColor(mStatusBarTintEnabled ? mStatusBarColor : 0);
    }
}
