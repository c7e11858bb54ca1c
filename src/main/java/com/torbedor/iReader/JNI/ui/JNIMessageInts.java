package com.torbedor.iReader.JNI.ui;

/**
 * Two ints an engine message carries in msg.obj (for example the right and bottom of a rect).
 */
public class JNIMessageInts {
    public int x;
    public int y;
}
