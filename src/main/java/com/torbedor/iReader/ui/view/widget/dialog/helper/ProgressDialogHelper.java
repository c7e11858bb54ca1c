/*
 * Shows one reusable loading dialog with a progress bar and a text line. The first show builds it
 * through CustomDialogBuilder, and later shows reuse it, updating text, cancelability and
 * night-mode colours. A cancel-callback listener and its parameter, set through setDialogListener,
 * are called at most once per setting and are guarded by a ReentrantLock that release also takes.
 * The dismiss listener is rewrapped on every show so the most recent one runs. dismissDialog drops
 * the dialog so the next show builds it again; hide and release keep it for reuse.
 */
package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.MaterialProgressBar;
import com.torbedor.iReader.ui.view.widget.dialog.CustomDialogBuilder;

import java.util.concurrent.locks.ReentrantLock;

public class ProgressDialogHelper {

    private TextView textView;
    private Context context;
    private CustomDialogBuilder dialog;
    private AppState.DialogCancelListener dialogListener;
    private Object dialogParam;
    /**
     * Shared by the cancel callback and release so clearing dialogListener and calling it do not
     * interleave.
     */
    private ReentrantLock lock = null;
    /**
     * Night mode in effect when the view's colours were last applied. The reuse path in showDialog
     * repaints only when the current setting differs.
     */
    private boolean lastNightMode = false;
    private DialogInterface.OnDismissListener dismissListener;
    private boolean hideNavigationBar = false;
    /**
     * Read by the key listener at key time, so updating it in showDialog changes Back handling
     * without rebuilding.
     */
    private boolean cancelable = true;

    public ProgressDialogHelper(Context context) {
        this.context = context;
        lock = new ReentrantLock();
    }

    /**
     * The background is chosen from the current night-mode setting, and both colours pass through
     * Util.getNightColor. The TextView is kept in a field so later shows can change the text
     * without rebuilding.
     */
    private ViewGroup createProgressView(String text) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(AppState.getAppContext()).inflate(R.layout.base_text_progress, null);

        if (ReadSettingsManager.getInstance().getGeneralConfig().enableNight) {
            viewGroup.setBackgroundResource(R.drawable.pop_list_shadow_neight);
        } else {
            viewGroup.setBackgroundResource(R.drawable.pop_list_shadow);
        }

        MaterialProgressBar progressBar = viewGroup.findViewById(R.id.alert_progressBar_id);
        progressBar.setProgressColor(Util.getNightColor(ThemeManager.getInstance().getColor(R.color.theme_color_font)));

        textView = viewGroup.findViewById(R.id.alert_text_show_id);
        textView.setTextColor(Util.getNightColor(AppState.getResources().getColor(R.color.color_common_text_tertiary)));
        textView.setText(text);
        return viewGroup;
    }

    /**
     * A missing or hidden dialog goes through the full showDialog path, cancelable and using the
     * stored hideNavigationBar. A showing dialog only gets new text and listener; cancelability
     * stays as it was.
     */
    private void showOrUpdate(String text, final DialogInterface.OnDismissListener listener) {
        if (dialog == null || !dialog.isShowing()) {
            showDialog(text, true, listener, hideNavigationBar);
        } else {
            textView.setText(text);
            dismissListener = listener;
        }
    }

    public CustomDialogBuilder buildDialog(String text, boolean isCancle, final DialogInterface.OnDismissListener listener, boolean hideNavigationBar) {
        // Builds only when no dialog exists; otherwise the existing one is returned and all
        // arguments are ignored. Touch-outside cancelling is always off and the window wraps its
        // content.
        if (dialog == null) {
            cancelable = isCancle;

            dialog = CustomDialogBuilder.newDialog(context)
                    .setTheme(R.style.DialogFullScreen)
                    .setGravity(Gravity.CENTER)
                    .setUseAnimation(false)
                    .setWindowWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setBackgroundResource(R.color.transparent)
                    .setRadius(AppState.getResources().getDimensionPixelSize(R.dimen.dialog_circle_radius))
                    .setCanceledOnTouchOutside(false)
                    .setCancelable(isCancle)
                    .setRootView(createProgressView(text)).setOnDismissListener(listener).setHideNavigationBar(hideNavigationBar).create();
            try {
                // Calls the stored listener with its parameter, then clears it, so each
                // setDialogListener produces at most one cancel callback.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                        try {
                            lock.lock();
                            if (dialogListener != null) {
                                dialogListener.onCancel(dialogParam);
                                dialogListener = null;
                            }
                            lock.unlock();
                        } catch (Exception e) {

                        }
                    }
                });

                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        // Only the key-down of Back cancels a cancelable dialog, and the event is
                        // consumed. This runs the cancel callback even though touch-outside
                        // cancelling is off.
                        if (dialog != null && cancelable && keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent
                                .ACTION_DOWN) {
                            dialog.cancel();
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            } catch (Exception e) {
            }

        }
        return dialog;
    }

    public void cancel() {
        if (dialog == null) {
            return;
        }
        dialog.cancel();
    }

    /**
     * Clearing the field makes the next show build a new dialog and view, picking up the current
     * night mode from the start.
     */
    public void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialog = null;
    }

    public AppState.DialogCancelListener getDialogListener() {
        return dialogListener;

    }

    public Object getDialogParam() {
        return dialogParam;
    }

    /**
     * Unlike dismissDialog, the instance is kept, so the next showDialog reuses it and its view.
     */
    public void hide() {
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
        AppState.sendEmptyMessage(920008);
    }

    public boolean isDialogProgressShown() {

        return dialog != null && dialog.isShowing();
    }

    /**
     * Takes the same lock as the cancel callback, so a pending cancel callback cannot run with a
     * half-cleared listener and parameter.
     */
    public void release() {
        if (dialog == null) {
            return;
        }
        try {
            lock.lock();
            dialog.dismiss();
            dialogListener = null;
            dialogParam = null;
            lock.unlock();
        } catch (Exception e) {
        }
    }

    public void setDialogListener(AppState.DialogCancelListener listener, Object object) {
        dialogListener = listener;
        dialogParam = object;
    }

    /**
     * Only the show(...) path reads this field; the showDialog overloads take their own argument.
     */
    public void setHideNavigationBar(boolean hide){
        hideNavigationBar = hide;
    }

    public void show(String text) {
        show(text, null);
    }

    public void showDialog(String text, boolean isCancle, final DialogInterface.OnDismissListener listener, boolean hideNavigationBar) {
        dismissListener = listener;

        // Reuse path: both the dialog and the field get the new cancelability, because the key
        // listener reads the field.
        if (dialog != null) {
            dialog.setCancelable(isCancle);
            cancelable = isCancle;
            textView.setText(text);

            // Repaints the background, progress colour and text colour only when night mode
            // differs from the last recorded state. For example, a reuse with night mode still off
            // changes nothing here.
            if (lastNightMode != ReadSettingsManager.getInstance().getGeneralConfig().enableNight) {
                lastNightMode = ReadSettingsManager.getInstance().getGeneralConfig().enableNight;
                View contentView = dialog.getRootView();
                if (contentView != null) {
                    if (ReadSettingsManager.getInstance().getGeneralConfig().enableNight) {
                        contentView.setBackgroundResource(R.drawable.pop_list_shadow_neight);
                    } else {
                        contentView.setBackgroundResource(R.drawable.pop_list_shadow);
                    }
                    MaterialProgressBar progressBar = contentView.findViewById(R.id
                            .alert_progressBar_id);
                    progressBar.setProgressColor(Util.getNightColor(ThemeManager.getInstance().getColor(R.color
                            .theme_color_font)));
                    textView.setTextColor(Util.getNightColor(AppState.getResources().getColor(R.color.color_common_text_tertiary)));
                }
            }
            dialog.setHideNavigationBar(hideNavigationBar);
        } else {
            // Recorded before building because createProgressView reads the same setting, which
            // keeps the two in step.
            lastNightMode = ReadSettingsManager.getInstance().getGeneralConfig().enableNight;
            dialog = buildDialog(text, isCancle, dismissListener, hideNavigationBar);
        }
        // This wrapper is installed on every show, so each dismiss clears dialogListener, resets
        // the activity's progress weight and calls the most recent listener.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogListener = null;

                if (context instanceof ActivityBase) {
                    ((ActivityBase) context).setProgressDialogWeight(0);
                }

                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });
        dialog.show();


    }

    public void show(String text, final DialogInterface.OnDismissListener listener) {
        try {
            // A null or empty text falls back to the loading tip string. Any exception from
            // showing is caught and dropped.
            if (text != null && !text.equals("")) {
                showOrUpdate(text, listener);
                return;
            }
            showOrUpdate(AppState.getString(R.string.tip_loading), listener);
        } catch (Exception e) {
        }

    }

    public CustomDialogBuilder buildDialog(String text, boolean isCancle, final DialogInterface.OnDismissListener listener) {
        return buildDialog(text, isCancle, listener, false);
    }

    public void showDialog(String text, boolean isCancle, final DialogInterface.OnDismissListener listener) {
        showDialog(text, isCancle, listener, false);
    }

    /**
     * Defaults to a cancelable dialog with the navigation bar left visible.
     */
    public void showDialog(String text, final DialogInterface.OnDismissListener listener) {
        showDialog(text, true, listener);
    }


}
