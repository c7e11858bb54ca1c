package com.torbedor.iReader.JNI.graphics;

import android.graphics.Canvas;

import com.torbedor.iReader.JNI.ui.JNIInformation;
import com.torbedor.iReader.JNI.ui.JNIInformationbarArea;

/**
 * Draws the info bars of a page for the engine.
 */
public interface IJNIPaintInfoBar {
    void drawToCanvas(JNIInformation info, Canvas canvas, JNIInformationbarArea iBar, boolean resetClip);

    void setPaintParam(int fgColor, float alpha);
}
