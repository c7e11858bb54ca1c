package com.torbedor.iReader.ui.extension.pop.item;

import android.view.View;

/**
 * One item of a menu window: its text, icon and id.
 */
public class WindowMenuItem {
    public String name;
    public int iconRes;
    public int id;
    public int visibility = View.VISIBLE;

    public WindowMenuItem(String name, int iconRes, int id) {
        this.name = name;
        this.iconRes = iconRes;
        this.id = id;
    }
}
