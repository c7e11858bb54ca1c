/*
 * Two no-argument callbacks, one for success and one for failure.
 */
package com.torbedor.ReadComponent.ReadModule.ui;

public interface RenewDialogListener {
    void onSuccess();
    void onFail();
}
