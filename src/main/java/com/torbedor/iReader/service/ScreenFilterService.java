/*
 * Keeps an eye-protection overlay drawn over the screen using the color, intensity and dim values
 * from the reading config. The static helpers start, update or stop the service with explicit
 * intents and log any failure. A start without the "update" extra creates the overlay or refreshes
 * it from config. With the extra, true shows it and false hides it, and hiding happens only when
 * the app is in the background or the keyguard is locked.
 */
package com.torbedor.iReader.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.torbedor.iReader.View.box.ScreenFilterView;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.Permission.PermissionHelper;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.LogUtil;

public class ScreenFilterService extends Service {

    private ScreenFilterView filterView;
    private KeyguardManager keyguardManager;

    /**
     * Acts only on an overlay that is showing, hiding it when the app leaves the foreground or
     * input is restricted by the keyguard.
     */
    private void hideFilterIfNeeded() {
        if (filterView != null && (filterView.isShow())) {
            if (!isInFontground() || keyguardManager.inKeyguardRestrictedInputMode()) {
                filterView.updateHide();
            }
        }
    }

    /**
     * Does nothing while the keyguard is locked. A new overlay is created and shown from config,
     * while an existing hidden one is reshown only when protect-eyes mode is on.
     */
    private void showFilterIfNeeded() {
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            return;
        }
        if (filterView == null) {
            filterView = new ScreenFilterView(getApplicationContext(), ReadSettingsManager.getInstance().getReadConfig().protectEyesColor, ReadSettingsManager.getInstance().getReadConfig().protectEyesIntensity,

                    ReadSettingsManager.getInstance().getReadConfig().protectEyesDim);
            filterView.show();
        } else {
            if (filterView != null && !(filterView.isShow())) {
                if (ReadSettingsManager.getInstance().getReadConfig().protectEyesMode) {
                    filterView.updateShow();
                }
            }
        }
    }

    public static void startService(Context context) {
        try {
            context.startService(new Intent(context, ScreenFilterService.class));
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    /**
     * Does nothing when protect-eyes mode is off. A show request without overlay permission is
     * turned into a hide request.
     */
    public static void startServiceUpdate(Context context, boolean show) {
        if (ReadSettingsManager.getInstance().getReadConfig().protectEyesMode) {
            if (show && !PermissionHelper.canDrawOverLay()) {
                show = false;
            }
            Intent intent = new Intent(context, ScreenFilterService.class);
            intent.putExtra("update", show);
            try {
                context.startService(intent);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    public static void stopService(Context context) {
        try {
            context.stopService(new Intent(context, ScreenFilterService.class));
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    public boolean isInFontground() {
        return AppState.isForeground;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Stops right away when there is no current activity; keyguardManager is obtained only
        // after this check.
        if (AppState.getCurrActivity() == null) {
            stopSelf();
            return;
        }
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The overlay is destroyed only when it reports itself as shown.
        if (filterView != null) {
            if (filterView.isShown()) {
                filterView.destroy();
                filterView = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        try {
            // The update path returns early, so it never applies new config values to the overlay.
            if (intent != null && intent.hasExtra("update")) {
                boolean update = intent.getBooleanExtra("update", false);
                if (update) {
                    showFilterIfNeeded();
                } else {
                    hideFilterIfNeeded();
                }
                return;
            }

            // Without the extra, config values are re-read on each start, so settings changes
            // reach the overlay through startService.
            if (filterView == null) {
                filterView = new ScreenFilterView(getApplicationContext(), ReadSettingsManager.getInstance().getReadConfig().protectEyesColor, ReadSettingsManager.getInstance().getReadConfig().protectEyesIntensity,

                        ReadSettingsManager.getInstance().getReadConfig().protectEyesDim);
                filterView.show();
            } else {
                filterView.update(ReadSettingsManager.getInstance().getReadConfig().protectEyesColor, ReadSettingsManager.getInstance().getReadConfig().protectEyesIntensity,

                        ReadSettingsManager.getInstance().getReadConfig().protectEyesDim);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } catch (Error e) {
            LogUtil.e(e);
        }

    }

}
