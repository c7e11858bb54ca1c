package com.torbedor.iReader.ui.view.widget.titlebar;

/**
 * A view placed in a title bar; it takes the bar's icon colour.
 */
public interface TitleBarItem {
    void setColorFilter(int color);
}
