package com.torbedor.iReader.read.Core.Class;

import android.graphics.PointF;
import android.util.Pair;

/**
 * Two points, such as the two ends of a selection. a and b are the same objects as first and
 * second, so either name reads and moves the same point.
 */
public class TwoPoints extends Pair<PointF, PointF> {
    public final PointF a;
    public final PointF b;

    public TwoPoints() {
        super(new PointF(), new PointF());
        a = first;
        b = second;
    }
}
