/*
 * Runnable that refreshes the cloud list item keyed by whichItem, the book's old id, with the
 * updated CloudBook.
 */
package com.torbedor.iReader.cloud3;

class PostUpdateAdapter implements Runnable {
    final BookInfoHttpListener mTraget;
    final int whichItem;

    PostUpdateAdapter(BookInfoHttpListener target, int whichItem) {
        this.mTraget = target;
        this.whichItem = whichItem;
    }

    public void run() {
        mTraget.mCloudBookCallback.updateCloudAdapter(whichItem, mTraget.mCloudBook);
    }
}
