package com.torbedor.iReader.JNI.ui;

/**
 * What the info bar shows for a page: names, page numbers, read percent, battery and idea count.
 */
public class JNIInformation {
    public String mBookName;
    public String mChapName;
    public int mPageColor;
    public int mPageIndex;
    public int mPageCount;
    public double mReadPercent;
    public float mPowerPercent;
    public String mIdeaCount;
}
