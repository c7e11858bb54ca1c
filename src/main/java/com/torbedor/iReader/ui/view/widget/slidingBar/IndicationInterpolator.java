package com.torbedor.iReader.ui.view.widget.slidingBar;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * How the two edges of a tab indicator follow the page offset (0 to 1) while paging: type 0 moves
 * both edges linearly; type 1 lets the leading edge run ahead and the trailing one follow, so the
 * indicator stretches mid-swipe.
 */
public abstract class IndicationInterpolator {

    public static final int LINEAR = 0;
    public static final int SMART = 1;

    public abstract float getLeftEdge(float offset);

    public abstract float getRightEdge(float offset);

    public static IndicationInterpolator of(int type) {
        return type == SMART ? new Smart() : new Linear();
    }

    static class Linear extends IndicationInterpolator {
        @Override
        public float getLeftEdge(float offset) {
            return offset;
        }

        @Override
        public float getRightEdge(float offset) {
            return offset;
        }
    }

    static class Smart extends IndicationInterpolator {
        private final Interpolator leftEdge = new AccelerateInterpolator(3f);
        private final Interpolator rightEdge = new DecelerateInterpolator(3f);

        @Override
        public float getLeftEdge(float offset) {
            return leftEdge.getInterpolation(offset);
        }

        @Override
        public float getRightEdge(float offset) {
            return rightEdge.getInterpolation(offset);
        }
    }

    /**
     * Indicator settings of a tab bar; the tab views create one.
     */
    public static class SlidingTabBarBuilder {
    }
}
