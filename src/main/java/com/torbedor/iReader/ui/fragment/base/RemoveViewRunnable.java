/*
 * Marks the back animation finished, so onBackPress accepts presses again, then removes the
 * animated view through the container's removeViewInLayout.
 */
package com.torbedor.iReader.ui.fragment.base;

class RemoveViewRunnable implements Runnable {

    final BackAnimationListener listener;

    RemoveViewRunnable(BackAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.container.mIsAnimEnd = true;
        listener.container.removeViewInLayout(listener.view);
    }

}
