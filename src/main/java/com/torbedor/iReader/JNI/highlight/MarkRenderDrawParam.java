package com.torbedor.iReader.JNI.highlight;

import android.graphics.RectF;

/**
 * One mark being drawn: its type, id, rect and the rect of its line.
 */
public class MarkRenderDrawParam {
    public int markType;
    public long markId;
    public RectF markRect = new RectF();
    public RectF lineRect = new RectF();
}
