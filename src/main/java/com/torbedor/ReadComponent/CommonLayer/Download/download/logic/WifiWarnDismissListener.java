/*
 * Handles dismissal of the non-wifi warning dialog: unless the shared confirmed flag shows that
 * the user chose to continue, closing the dialog pauses every queued download through the manager.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download.logic;

import android.content.DialogInterface;

import com.torbedor.iReader.ui.view.widget.dialog.DialogDismissListener;

class WifiWarnDismissListener implements DialogDismissListener {
    final WifiWarnTask warnTask;

   WifiWarnDismissListener(WifiWarnTask wifiWarnTask) {
        this.warnTask = wifiWarnTask;
    }

    @Override // com.torbedor.iReader.ui.view.widget.dialog.DialogDismissListener
    public void onDismiss(DialogInterface dialogInterface, Object obj) {
        // The confirm handler sets this flag, so a dismissal that follows a confirm keeps
        // downloads running.
        if (warnTask.confirmed[0]) {
            return;
        }
        warnTask.manager.stopAllDownloads();
    }
}
