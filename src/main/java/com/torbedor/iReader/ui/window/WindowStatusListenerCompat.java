package com.torbedor.iReader.ui.window;

/**
 * Same callbacks as WindowStatusListener, set on a window through setListenerWindowStatusCompat.
 */
public abstract class WindowStatusListenerCompat {
    public void onOpened(int windowId) {
    }

    public void onClosed(int windowId) {
    }
}
