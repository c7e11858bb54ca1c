package com.torbedor.iReader.JNI.highlight;

import android.graphics.RectF;

/**
 * The rects of a selection's first and last line and of its two ends.
 */
public class MarkLineInfo {
    public RectF topMarkRect = new RectF();
    public RectF bottomMarkRect = new RectF();
    public RectF topLineRect = new RectF();
    public RectF bottomLineRect = new RectF();
    public boolean isVerticalLayout;
}
