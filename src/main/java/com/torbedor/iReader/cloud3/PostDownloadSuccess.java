/*
 * Runnable that reports a queued or resumed download as a success, using the book's path at the
 * time it runs.
 */
package com.torbedor.iReader.cloud3;

class PostDownloadSuccess implements Runnable {
    final BookInfoHttpListener mTraget;

    PostDownloadSuccess(BookInfoHttpListener target) {
        this.mTraget = target;
    }

    public void run() {
        mTraget.mCloudBookCallback.onDownloadSuccess(mTraget.mCloudBook.getFilePath(), false);
    }
}
