package com.torbedor.iReader.ui.window;

/**
 * Told when the auto-scroll window starts scrolling or changes its speed (direction 1 or -1).
 */
public interface AutoScrollListener {
    void changeScrollStatus(boolean run);

    void changeSpeed(int speed, int direction);
}
