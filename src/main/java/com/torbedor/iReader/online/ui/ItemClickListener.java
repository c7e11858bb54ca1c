/*
 * Dialog item listener that passes the clicked position to its owner's itemListView.
 */
package com.torbedor.iReader.online.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.torbedor.iReader.ui.view.widget.dialog.CustomDialogBuilder;
import com.torbedor.iReader.ui.view.widget.dialog.DialogItemClickListener;

class ItemClickListener implements DialogItemClickListener {
	/**
	 * Activity whose itemListView receives each clicked position.
	 */
	final ActivityOnlineBase owner;

	ItemClickListener(ActivityOnlineBase owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(CustomDialogBuilder dialog, AdapterView<?> parent, View view, int position, long id) {
		owner.itemListView.updateView(position);
		if ((int) id == 3) {
			new Bundle();
		}
	}
}
