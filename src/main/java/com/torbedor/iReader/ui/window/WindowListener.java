package com.torbedor.iReader.ui.window;

/**
 * Open and close callbacks of a window. The close callback of an animated window comes twice, at
 * the start and at the end of the close animation; AbsWindow.isAnimationEnd() tells them apart.
 */
public interface WindowListener {
    void onOpen(int id, AbsWindow window);

    void onClose(int id, AbsWindow window);
}
