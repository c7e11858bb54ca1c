/*
 * Runnable posted by runAfterNetworkConfirm that shows the non-wifi warning dialog on the current
 * activity, with a cancel button and a continue-download button. It carries the manager, a
 * one-element confirmed flag and the action to run after confirming. It hands itself to both
 * dialog listeners so they share that state.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download.logic;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.common.R;

class WifiWarnTask implements Runnable {
    final BatchDownloaderManager manager;
    /**
     * An array so that the result listener can set the flag on the same object the dismiss
     * listener later reads.
     */
    final boolean[] confirmed;
    final Runnable action;

    WifiWarnTask(BatchDownloaderManager batchDownloaderManager, boolean[] confirmed, Runnable runnable) {
        this.manager = batchDownloaderManager;
        this.confirmed = confirmed;
        this.action = runnable;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Without a current ActivityBase no dialog is shown, so the action never runs and
        // downloads are left as they are.
        if (AppState.getCurrActivity() == null || !(AppState.getCurrActivity() instanceof ActivityBase)) {
            return;
        }
        ((ActivityBase) AppState.getCurrActivity()).getAlertDialogController().setListenerResult(new WifiWarnResultListener(this));
        ((ActivityBase) AppState.getCurrActivity()).getAlertDialogController().setDismissListener(new WifiWarnDismissListener(this));
        ((ActivityBase) AppState.getCurrActivity()).getAlertDialogController().showDialog(AppState.getCurrActivity(), AppState.getString(R.string.warn_network_not_wifi), AppState.getString(R.string.ask_tital), "取消", "继续下载", true, true);
    }
}
