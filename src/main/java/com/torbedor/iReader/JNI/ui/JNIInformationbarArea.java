package com.torbedor.iReader.JNI.ui;

/**
 * Where the top and bottom info bars sit on the page, and which of them are shown (bit flags).
 */
public class JNIInformationbarArea {
    public int mShowBarFlag;
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;
    public int mWidth;
    public int mBarHeightT;
    public int mBarHeightB;
}
