package com.torbedor.iReader.ui.window;

/**
 * Told by WindowControl when a window it shows has opened and when it has closed.
 */
public abstract class WindowStatusListener {
    public void onOpened(int windowId) {
    }

    public void onClosed(int windowId) {
    }
}
