/*
 * Wraps Android runtime-permission checks and requests, sending asynchronous requests through
 * PermissionActivity and settling each one through a callback stored under a request code.
 * requestPermissionAsync keeps only the denied permissions, stores the caller's callback under a
 * fresh code and launches PermissionActivity. onRequestPermissionsResult later looks up that code,
 * removes it and reports whether every result was a grant. The checkPermissionIfNotRequest and
 * checkSDCardPermission flows build on this: on a grant they run the caller's action, and on a
 * denial they show an explanatory dialog through one shared AlertDialogManager, which its dismiss
 * listener clears. Further helpers open the system screens for overlays, write-settings and app
 * details, and store the time of the user's refusal in preferences.
 */
package com.torbedor.iReader.Permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellelor.iReader.ui.activity.PrivacyDialogUtil;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.plugin.PluginFlags;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.ui.activity.PermissionActivity;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogManager;
import com.torbedor.iReader.ui.view.widget.dialog.DialogEventListener;
import com.torbedor.iReader.ui.view.widget.dialog.DialogDismissListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The platform calls used below, such as checkSelfPermission and canDrawOverlays, need API 23, so
 * each public check first tests isMNC and treats older devices as granted.
 */
@TargetApi(23)
public class PermissionHelper {
    /**
     * Permission set returned by getNecessaryPermissions once the privacy dialog has been agreed
     * to.
     */
    public static final String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Returned by getNecessaryPermissions before privacy agreement; isEmpty treats it as nothing
     * to request, so the alert and request paths stop early.
     */
    public static final String[] noPermissions = new String[]{

    };
    /**
     * One shared zero-length result returned by checkPermission(String[]) and
     * findDeniedPermissions when there is nothing to check.
     */
    private static final String[] emptyPermissions = new String[]{};

    /**
     * One dialog manager shared by both alert methods; its dismiss listener sets this back to
     * null, so the next alert builds a fresh manager.
     */
    private static AlertDialogManager dialog;

    /**
     * Incremented only inside the synchronized requestPermissionAsync, so each pending callback
     * gets its own key, starting from 0.
     */
    private static int nextRequestCode = 0;
    /**
     * Holds callbacks from requestPermissionAsync until onRequestPermissionsResult takes them out
     * by request code.
     */
    private static final SparseArray<PermissionCallback> pendingCallbacks = new SparseArray<PermissionCallback>();
    private static PopupWindow privacyPopupWindow;

    /**
     * Passes no confirm action, so the dialog's settings button opens the app-details screen.
     */
    public static void alertNecessaryPermisson(String[] permissions) {
        alertNecessaryPermisson(permissions, null);
    }

    /**
     * Does nothing when there is no current activity. Otherwise it reuses or creates the shared
     * dialog and replaces its result listener on each call. btnLabelsId picks the array resource
     * used for the button labels.
     */
    public static void alertNormalPermisson(String titleStr, String messageStr, int btnLabelsId, DialogEventListener listener) {
        Activity activity = AppState.getCurrActivity();
        if (activity == null) {
            return;
        }

        if (dialog == null) dialog = new AlertDialogManager();
        dialog.setListenerResult(listener);
        dialog.setDismissListener(new DialogDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog, Object obj) {
                // Clearing the static field makes isDialogShowing return false and lets the next
                // alert create a new manager.
                PermissionHelper.dialog = null;
            }
        });
        dialog.showDialog(activity, messageStr, titleStr, btnLabelsId);
    }

    private static void invokeCallback(PermissionCallback callback, boolean success) {
        if (callback != null) callback.onRequested(success);
    }

    /**
     * Below API 23 overlays need no grant, so the answer is true; with no current activity there
     * is nothing to ask with, so the answer is false.
     */
    public static boolean canDrawOverLay() {
        if (!isMNC()) return true;

        if (AppState.getCurrActivity() == null) return false;

        return Settings.canDrawOverlays(AppState.getCurrActivity());
    }

    /**
     * Same pattern as canDrawOverLay, except that a null context gives false.
     */
    public static boolean canWrite(Context context) {
        if (!isMNC()) return true;

        if (context == null) return false;

        return Settings.System.canWrite(context);
    }

    public static boolean checkCameraPermissionIfNotRequest(Runnable hasCamera) {
        return checkCameraPermissionIfNotRequest("", hasCamera);
    }

    /**
     * The camera tip string becomes the message of the settings dialog shown if the user denies.
     */
    public static boolean checkCameraPermissionIfNotRequest(String permissionName, Runnable hasCamera) {
        return checkPermissionIfNotRequest(permissionName, Manifest.permission.CAMERA, AppState.getString(R.string.zz_tip_msg_permission_request_camera), hasCamera);
    }

    /**
     * Returns true below API 23 and also for a null or empty permission string, so blank entries
     * count as granted; the check runs against the application context.
     */
    public static boolean checkPermission(String permission) {
        if (!isMNC()) return true;

        if (!TextUtils.isEmpty(permission) && AppState.getAppContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
            return false;

        return true;
    }

    /**
     * The arguments move one place: permissionName is forwarded as the permission to check,
     * permission as the description text, and an empty string fills the first slot.
     */
    public static boolean checkPermissionIfNotRequest(String permissionName, String permission, Runnable hasPermission) {
        return checkPermissionIfNotRequest("", permissionName, permission, hasPermission);
    }

    /**
     * Supplies the defaults: the settings button opens this app's details screen for the current
     * activity, cancel does nothing and there is no requestPermission hook.
     */
    public static boolean checkPermissionIfNotRequest(String permissionName, String permission, String permissionDesc, Runnable hasPermission) {
        return checkPermissionIfNotRequest(permissionName, permission, permissionDesc, hasPermission, null, new Runnable() {
            @Override
            public void run() {
                showInstalledAppDetails(AppState.getCurrActivity(), AppState.getPackageName());
            }
        }, new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Returns true only when the permission is already granted, after running hasPermission on the
     * calling thread. Otherwise it returns false and the outcome arrives later through the
     * callback below. On a grant the callback runs hasPermission; on a denial it shows the
     * settings dialog, whose buttons then decide between confirm and cancel.
     */
    public static boolean checkPermissionIfNotRequest(String permissionName, final String permission, final String permissionDesc, final Runnable hasPermission, final Runnable requestPermission, final Runnable confirm, final Runnable cancel) {
        if (!checkPermission(permission)) {
            if (Manifest.permission.CAMERA.equals(permission)) {
                AppState.getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                    }
                }, 200);
            }

            // Flags are 0, and the request code comes from nextRequestCode inside
            // requestPermissionAsync.
            requestPermissionAsync(new String[]{permission}, 0, new PermissionHelper.PermissionCallback() {
                @Override
                public void onRequested(boolean hasRequested) {
                    // The privacy popup is closed whether the permission was granted or not.
                    dismissPrivacyPopupWindow();
                    if (hasRequested) {
                        if (hasPermission != null) {
                            hasPermission.run();
                        }
                    } else {
                        alertNormalPermisson(AppState.getString(R.string.permission_setting), permissionDesc, R.array.alert_btn_setting_permission, new DialogEventListener() {
                            @Override
                            public void onEvent(int msgWhat, Object arg1) {
                                // Result 1 closes the dialog without running confirm or cancel; 11
                                // is the settings button and runs confirm; any other value runs
                                // cancel. With the defaults from the four-argument overload, 11
                                // opens the app-details screen.
                                if (msgWhat == 1) {
                                    return;
                                }

                                boolean isSettingBtn = msgWhat == 11;
                                if (isSettingBtn) {
                                    if (confirm != null) confirm.run();
                                } else if (cancel != null) cancel.run();
                            }
                        });

                        // Runs as soon as the dialog is shown, before the user has picked a
                        // button.
                        if (requestPermission != null) requestPermission.run();
                    }
                }
            });

            return false;
        } else {
            if (hasPermission != null) hasPermission.run();

            return true;
        }
    }

    /**
     * Returns false for a null context, true when overlays are already allowed, and otherwise
     * shows a dialog and returns false. Here result 1 runs cancel, unlike the runtime-permission
     * flow.
     */
    public static boolean checkPermissionOverLay(Context context, final Runnable run, final Runnable cancel) {
        if (context == null) return false;
        if (!canDrawOverLay()) {
            HashMap<String, Object> appManagerLog = new HashMap<String, Object>();
            alertNormalPermisson(com.torbedor.iReader.app.AppState.getString(R.string.title_ask_permission_overlay), com.torbedor.iReader.app.AppState.getString(R.string.zz_tip_msg_permission_request_overlay),
                    R.array.alert_btn_setting_permission, new DialogEventListener() {
                        @Override
                        public void onEvent(int msgWhat, Object arg1) {
                            if (msgWhat == 1) {
                                if (cancel != null) cancel.run();
                                return;
                            }

                            boolean isSettingBtn = msgWhat == 11;
                            if (isSettingBtn) {
                                // run follows straight after the settings screen is launched, so
                                // it does not wait for the user to grant the overlay.
                                manageOverLay();

                                if (run != null) run.run();
                            } else {
                                if (cancel != null) cancel.run();
                            }
                        }
                    });
            return false;
        } else {
            return true;
        }
    }

    /**
     * With no callback, a later grant finishes silently; only a denial shows the storage dialog.
     */
    public static boolean checkSDCardPermission(Activity activity) {
        return checkSDCardPermission(activity, null);
    }

    private static void checkRationaleShown(Activity activity, String[] permissions, int flags) {
        if (flags == 0) return;

        for (String permission : permissions) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                return;
            }
        }
    }

    /**
     * Safe to call when the popup was never created or is already hidden.
     */
    public static void dismissPrivacyPopupWindow() {
        if (privacyPopupWindow != null && privacyPopupWindow.isShowing()) {
            privacyPopupWindow.dismiss();
        }
    }

    /**
     * Keeps a permission only when it is not granted and shouldShowRequestPermissionRationale is
     * true. A permission never asked before, or refused with don't-ask-again, has rationale false
     * and is left out. For example, a CAMERA permission never requested is not returned.
     */
    public static String[] findDeniedPermissions(Activity activity, String[] permissions) {
        if (!isMNC() || isEmpty(permissions) || activity == null) return emptyPermissions;

        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            LogUtil.I("findDeniedPermissions", "findDeniedPermissions permission:" + activity.checkSelfPermission(permission) + " shouldShowRequestPermissionRationale:" + activity.shouldShowRequestPermissionRationale(permission));

            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                if (activity.shouldShowRequestPermissionRationale(permission))
                    denied.add(permission);
            }
        }

        return denied.toArray(new String[denied.size()]);
    }

    /**
     * The result depends on whether the privacy dialog has been accepted, so callers see no
     * permissions until then.
     */
    public static String[] getNecessaryPermissions() {
        if (PrivacyDialogUtil.isAgreePrivacyDialog())
            return storagePermissions;
        else
            return noPermissions;
    }

    public static boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * True for null, zero length, or entries that are all null or "". For example {null, ""} gives
     * true, while {"", CAMERA} gives false.
     */
    public static boolean isEmpty(String[] permissions) {
        if (permissions == null || permissions.length == 0) return true;

        for (String permission : permissions) {
            if (permission != null && !"".equals(permission)) return false;
        }

        return true;
    }

    /**
     * M is API 23, when runtime permissions began.
     */
    public static boolean isMNC() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * True when no time is stored (0 or negative) or at least 86,400,000 ms have passed since it
     * was. A refusal stored one hour ago gives false.
     */
    public static boolean isOut24HourDisagreePermission() {
        long time = SocketPreferences.getInstance().getLong("disagree" + "_permission_time", 0);
        return time <= 0 || System.currentTimeMillis() - time >= 24 * 60 * 60 * 1000l;//24小时
    }

    /**
     * If the settings activity cannot be started, the exception is logged and the call returns
     * normally.
     */
    public static void manageOverLay() {
        try {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + AppState.getPackageName()));
            AppState.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public static void manageWriteSetting() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + AppState.getPackageName()));
            AppState.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Removing the entry means a second result for the same code finds no callback and does
     * nothing. Success requires non-null results that are all grants, so an empty array counts as
     * success.
     */
    public static synchronized void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        boolean hasRequested = verifyPermissions(grantResults);

        PermissionCallback callback = pendingCallbacks.get(requestCode);
        pendingCallbacks.remove(requestCode);
        invokeCallback(callback, hasRequested);
    }

    /**
     * Writes the same preference key that isOut24HourDisagreePermission reads.
     */
    public static void recordDisagreePermission() {
        SocketPreferences.getInstance().setLong("disagree" + "_permission_time", System.currentTimeMillis());
    }

    /**
     * A null callback is replaced by defaultCallback. The callback runs at once with true below
     * API 23, when the input is empty, or when everything is already granted. Otherwise only the
     * denied subset goes to PermissionActivity; for example, {WRITE_EXTERNAL_STORAGE, CAMERA} with
     * storage granted sends only CAMERA.
     */
    public static synchronized void requestPermissionAsync(String[] permissions, int flags, PermissionCallback callback) {
        if (callback == null) callback = defaultCallback;
        if (!isMNC() || isEmpty(permissions)) {
            invokeCallback(callback, true);
            return;
        }

        String[] denied = checkPermission(permissions);
        if (isEmpty(denied)) {
            invokeCallback(callback, true);
            return;
        }

        int requestId = nextRequestCode++;
        pendingCallbacks.put(requestId, callback);
        PermissionActivity.run(requestId, flags, denied);
    }

    /**
     * Asks on the given activity directly, without a pending callback, so the result reaches that
     * activity's own onRequestPermissionsResult under requestCode. Granted permissions are not
     * filtered out first. Returns whether a request was made.
     */
    public static boolean requestPermissionIfNeed(Activity activity, String[] permissions, int requestCode, int flags) {
        if (activity == null) return false;

        boolean hasRequested = !isEmpty(permissions);
        if (hasRequested) {
            checkRationaleShown(activity, permissions, flags);
            activity.requestPermissions(permissions, requestCode);
        }

        return hasRequested;
    }

    /**
     * True as soon as any permission wants a rationale; an empty argument list gives false.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (activity.shouldShowRequestPermissionRationale(permission)) return true;
        }

        return false;
    }

    /**
     * From API 9 on, the standard app-details action is used with a new-task flag, so a
     * non-activity context can start it. Older levels use explicit component and extra names
     * instead.
     */
    public static void showInstalledAppDetails(Context context, String packageName) {
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= 9) {
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", packageName, null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // API 8 uses the "pkg" extra key, and lower levels use the longer key.
            final String appPkgName = (apiLevel == 8 ? "pkg" : "com.android.settings" + "" + ".ApplicationPkgName");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, packageName);
        }
        context.startActivity(intent);
    }

    /**
     * @see Activity#onRequestPermissionsResult(int, String[], int[])
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // A null array counts as failure, and an empty array passes because the loop finds no
        // denial.
        if (grantResults == null) return false;

        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }

        return true;
    }

    public static void alertNecessaryPermisson(String[] permissions, Runnable onConfirm) {
        alertNecessaryPermisson(permissions, onConfirm, -1);
    }

    /**
     * A non-null onConfirm runs at once and returns without showing a dialog. A null or empty
     * array, no current activity, or a dialog already showing also ends the call. While the dialog
     * is up, PluginFlags.enabled is true, and the dismiss listener resets it.
     */
    public static void alertNecessaryPermisson(String[] permissions, final Runnable onConfirm, int flag) {
        if (onConfirm != null) {
            onConfirm.run();
            return;
        }

        if (permissions == null || permissions.length == 0) return;

        Activity activity = AppState.getCurrActivity();
        if (activity == null) return;

        if (dialog == null) dialog = new AlertDialogManager();
        if (dialog.isShowing()) return;
        PluginFlags.enabled = true;
        dialog.setListenerResult(new DialogEventListener() {
            @Override
            public void onEvent(int msgWhat, Object arg1) {
                // Only the settings button (11) acts; any other result is ignored.
                boolean isSettingBtn = msgWhat == 11;
                if (!isSettingBtn) return;
                if (onConfirm != null) {
                    onConfirm.run();
                } else {

                    showInstalledAppDetails(AppState.getCurrActivity(), AppState.getPackageName());

                }
            }
        });
        dialog.setDismissListener(new DialogDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog, Object obj) {
                PermissionHelper.dialog = null;
                PluginFlags.enabled = false;
            }
        });


        // The content is built in code: an intro line, where flag 1 picks the alternative text,
        // followed by a heading and a description for each storage or phone-state permission. Any
        // other permission adds no text.
        String title = AppState.getString(R.string.zz_dialog_permission_title);
        LinearLayout layout = new LinearLayout(AppState.getAppContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        Util.applyAlertDialogCenterMargin(layout);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        TextView textTip = new TextView(AppState.getAppContext());
        if (flag == 1) {
            textTip.setText(AppState.getString(R.string.zz_tip_msg_permission_text1));
        } else {
            textTip.setText(AppState.getString(R.string.zz_tip_msg_permission_text));
        }
        textTip.setTextColor(0xA6222222);
        textTip.setTextSize(16);
        layout.addView(textTip, params);
        for (String permission : permissions) {
            // Both read and write storage produce the same storage block, so a list holding both
            // shows it twice.
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                textTip = new TextView(AppState.getAppContext());
                textTip.setText(AppState.getString(R.string.zz_tip_msg_permission_sdcard));
                textTip.setTextColor(0xFF101010);
                textTip.setTextSize(16);
                params.topMargin = 0;
                layout.addView(textTip, params);

                TextView sdcardDesc = new TextView(AppState.getAppContext());
                // the storage heading is hidden when flag is 1
                if (flag == 1) {
                    textTip.setVisibility(View.GONE);
                } else {
                    textTip.setVisibility(View.VISIBLE);
                }
                sdcardDesc.setText(AppState.getString(R.string.zz_tip_msg_permission_sdcard1));
                sdcardDesc.setTextColor(0xA6222222);
                sdcardDesc.setTextSize(14);
                sdcardDesc.setLineSpacing(0, 1.3f);
                // The heading gets a top margin of 0 and the description gets the dp_3 dimension.
                params.topMargin = AppState.getResources().getDimensionPixelOffset(R.dimen.dp_3);
                layout.addView(sdcardDesc, params);
            } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                textTip = new TextView(AppState.getAppContext());
                textTip.setText(AppState.getString(R.string.zz_tip_msg_permission_phone));
                textTip.setTextColor(0xFF101010);
                textTip.setTextSize(16);
                params.topMargin = 0;
                layout.addView(textTip, params);

                textTip = new TextView(AppState.getAppContext());
                textTip.setText(AppState.getString(R.string.zz_tip_msg_permission_phone1));
                textTip.setTextColor(0xA6222222);
                textTip.setTextSize(14);
                textTip.setLineSpacing(0, 1.3f);
                params.topMargin = AppState.getResources().getDimensionPixelOffset(R.dimen.dp_3);
                layout.addView(textTip, params);
            }
        }
        String cancelText = AppState.getString(R.string.cancel);
        // The confirm label depends on onConfirm, but by this point onConfirm is always null
        // because of the early return above.
        String confirmText = onConfirm != null ? AppState.getString(R.string.dialog_i_know) : AppState.getString(R.string.dialog_forward_start);
        dialog.showDialog(AppState.getCurrActivity(), layout, title, cancelText, confirmText, false, false);
    }

    /**
     * Returns the denied entries in input order, with duplicates kept. Null or blank entries are
     * dropped because the single-permission check counts them as granted. Below API 23, or for
     * empty input, it returns the shared empty array.
     */
    public static String[] checkPermission(String[] permissions) {
        if (!isMNC() || isEmpty(permissions)) return emptyPermissions;

        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (!checkPermission(permission)) denied.add(permission);
        }

        return denied.toArray(new String[denied.size()]);
    }

    /**
     * true means every requested permission was granted, or that nothing needed asking.
     */
    public interface PermissionCallback {
        void onRequested(boolean hasRequested);
    }

    /**
     * On a denial it re-checks the necessary permissions and explains those still missing. Before
     * privacy agreement that set is empty, so nothing is shown; on a grant nothing happens.
     */
    private static PermissionCallback defaultCallback = new PermissionCallback() {
        @Override
        public void onRequested(boolean hasRequested) {
            if (!hasRequested)
                alertNecessaryPermisson(PermissionHelper.checkPermission(PermissionHelper.getNecessaryPermissions()));
        }
    };

    /**
     * Returns true at once when write storage is granted, or below API 23 because nothing is
     * reported as denied, and in that case the callback is not called. Otherwise it requests
     * asynchronously and returns false. A grant calls callback(true); a denial shows the flag-1
     * storage dialog for the permissions still missing and does not call the callback.
     */
    public static boolean checkSDCardPermission(Activity activity, final PermissionCallback callback) {

        final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        final String[] denied = PermissionHelper.checkPermission(permissions);
        if (denied != null && denied.length > 0) {
            AppState.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {

                }
            }, 200);
            PermissionHelper.requestPermissionAsync(denied, 0, new PermissionHelper.PermissionCallback() {

                @Override
                public void onRequested(boolean hasRequested) {
                    dismissPrivacyPopupWindow();
                    if (hasRequested) {
                        if (callback != null) callback.onRequested(true);
                    } else
                        PermissionHelper.alertNecessaryPermisson(PermissionHelper.checkPermission(permissions), null, 1);
                }
            });

            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true without reading or closing the shared dialog.
     */
    public static boolean tryCloseNormalDialog() {
        return true;

    }
}
