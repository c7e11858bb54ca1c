package com.torbedor.iReader.ui.window;

/**
 * Told when the brightness window switches to the system brightness or changes the brightness.
 */
public interface BrightChangeListener {
    void onSwitchSys(boolean sysBrightEnabled);

    void onChangeBright(int bright);
}
