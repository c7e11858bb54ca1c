/*
 * Turns the non-wifi warning dialog's button events into actions. Event 12 pauses every queued
 * download. Event 11 marks both this dialog and the whole manager as confirmed, then runs the
 * deferred action unless the net type is -1.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download.logic;

import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.ui.view.widget.dialog.DialogEventListener;

class WifiWarnResultListener implements DialogEventListener {
    final WifiWarnTask warnTask;

    WifiWarnResultListener(WifiWarnTask wifiWarnTask) {
        this.warnTask = wifiWarnTask;
    }

    @Override // com.torbedor.iReader.ui.view.widget.dialog.DialogEventListener
    public void onEvent(int i, Object obj) {
        if (i == 12) {
            warnTask.manager.stopAllDownloads();
        } else if (i == 11) {
            warnTask.confirmed[0] = true;
            BatchDownloaderManager.wifiConfirmed = true;
            // The net type is checked again at confirm time; with no network the confirmation
            // still holds, but the deferred action is dropped.
            if (AppConfig.getNetType() == -1) {
                AppState.showToast(R.string.reminder_update_fail);
                return;
            }
            if (warnTask.action != null) {
                warnTask.action.run();
            }
        }
    }
}
