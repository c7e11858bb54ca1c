package com.torbedor.iReader.ui.window;

import android.view.View;

import com.torbedor.iReader.ui.extension.pop.item.WindowMenuItem;

/**
 * Told which item of a WindowMenu was clicked.
 */
public interface MenuListener {
    void onClickItem(WindowMenuItem item, View view);
}
