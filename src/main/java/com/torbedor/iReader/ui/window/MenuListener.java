package com.torbedor.iReader.ui.window;

import android.view.View;

import com.torbedor.iReader.ui.extension.pop.item.MenuItem2;

/**
 * Told which item of a WindowMenu was clicked.
 */
public interface MenuListener {
    void onClickItem(MenuItem2 item, View view);
}
