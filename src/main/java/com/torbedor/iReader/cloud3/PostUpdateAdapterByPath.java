/*
 * Runnable that refreshes the cloud list entry for the book's current id with the corrected .epub
 * file path.
 */
package com.torbedor.iReader.cloud3;

class PostUpdateAdapterByPath implements Runnable {
    final BookInfoHttpListener mTraget;
    final String filePath;

    PostUpdateAdapterByPath(BookInfoHttpListener target, String filePath) {
        this.mTraget = target;
        this.filePath = filePath;
    }

    public void run() {
        mTraget.mCloudBookCallback.updateCloudAdapter(mTraget.mCloudBook.mBookId, filePath);
    }
}
