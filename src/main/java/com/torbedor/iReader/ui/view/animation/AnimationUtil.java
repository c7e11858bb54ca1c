package com.torbedor.iReader.ui.view.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * View animations used by the reader's pull gestures.
 */
public class AnimationUtil {

    /**
     * Moves the view's translationY from fromY to toY over duration ms: the view is put at toY
     * and drawn sliding there from fromY. The listener, if any, gets the animation's events.
     */
    public static void translateViewY(View view, float fromY, float toY, long duration, boolean fillAfter,
                                      Animation.AnimationListener listener) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        view.setTranslationY(toY);
        TranslateAnimation animation = new TranslateAnimation(0, 0, fromY - toY, 0);
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        view.startAnimation(animation);
    }
}
