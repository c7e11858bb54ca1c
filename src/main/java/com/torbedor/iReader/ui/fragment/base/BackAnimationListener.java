/*
 * Listens to the back-press animation on a container's top child and, when it ends, queues a
 * RemoveViewRunnable for that view.
 */
package com.torbedor.iReader.ui.fragment.base;

import android.view.View;
import android.view.animation.Animation;

import com.torbedor.iReader.app.AppState;

class BackAnimationListener implements Animation.AnimationListener {

    final FragmentViewContainer container;
    final View view;

    BackAnimationListener(FragmentViewContainer container,
                          final View view) {
        this.container = container;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The removal runs on AppState's handler 80 ms after the animation ends, not inside this
        // callback.
        AppState.getHandler().postDelayed(new RemoveViewRunnable(this) ,
                80L);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
