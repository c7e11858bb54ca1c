/*
 * Runnable posted by BookInfoHttpListener for serialized books. It dispatches the chapter-pack
 * download for the book file and fee info, marks the shared CloudBook as on the shelf, then
 * reports the book's current path as a download success.
 */
package com.torbedor.iReader.cloud3;

import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.cloud3.vo.BookFile;
import com.torbedor.iReader.utils.ReflexUtil;

class PostChapPackDownload implements Runnable {
    final BookInfoHttpListener mTraget;
    final BookFile mBookFile;
    final ChapPackFeeInfo mFeeInfo;

    PostChapPackDownload(BookInfoHttpListener target, BookFile bookFile, ChapPackFeeInfo feeInfo) {
        this.mTraget = target;
        this.mBookFile = bookFile;
        this.mFeeInfo = feeInfo;
    }

    public void run() {
        ReflexUtil.dispatchChapPackDownload(mBookFile, mFeeInfo);
        mTraget.mCloudBook.mIsInBookShelf = true;
        mTraget.mCloudBookCallback.onDownloadSuccess(mTraget.mCloudBook.getFilePath(), false);
    }
}
