package com.torbedor.iReader.ui.view.widget.dialog;

/**
 * Result of a dialog: the event type (for example the button pressed) and the parameter object
 * that was given with the dialog.
 */
public interface DialogEventListener {
    void onEvent(int type, Object obj);
}
