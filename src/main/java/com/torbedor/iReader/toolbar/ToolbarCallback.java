package com.torbedor.iReader.toolbar;

import android.view.MenuItem;
import android.view.View;

/**
 * The page that owns a ZYToolbar: it fills the toolbar and gets its clicks.
 */
public interface ToolbarCallback {
    void assembleToolbar();

    boolean onToolMenuItemClick(MenuItem menuItem);

    void onNavigationClick(View v);
}
