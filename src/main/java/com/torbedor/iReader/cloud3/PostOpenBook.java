/*
 * Runnable that asks the callback to open the shared CloudBook, with the listener's animation
 * view.
 */
package com.torbedor.iReader.cloud3;

class PostOpenBook implements Runnable {
    final BookInfoHttpListener mTraget;

    PostOpenBook(BookInfoHttpListener target) {
        this.mTraget = target;
    }

    public void run() {
        mTraget.mCloudBookCallback.openBook(mTraget.mCloudBook, mTraget.animationView);
    }
}
