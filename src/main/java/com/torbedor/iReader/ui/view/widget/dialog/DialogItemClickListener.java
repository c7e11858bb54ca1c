package com.torbedor.iReader.ui.view.widget.dialog;

import android.view.View;
import android.widget.AdapterView;

/**
 * Row click in the list of a dialog built by CustomDialogBuilder.
 */
public interface DialogItemClickListener {
    void onItemClick(CustomDialogBuilder dialog, AdapterView<?> parent, View view, int position, long id);
}
