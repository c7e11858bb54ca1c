package com.torbedor.iReader.ui.view.widget.dialog;

import android.content.DialogInterface;

/**
 * Told when a dialog is dismissed, with the parameter object that was given with it.
 */
public interface DialogDismissListener {
    void onDismiss(DialogInterface dialog, Object param);
}
