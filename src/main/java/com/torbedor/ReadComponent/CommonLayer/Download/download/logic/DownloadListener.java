/*
 * Callbacks through which a download reports progress, total size, completion, and errors with a
 * retry count.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download.logic;

public interface DownloadListener {

    void onDownloadPositionChanged(DownloadTask downloadTask);

    void onFileTotalSize(DownloadTask downloadTask);

    void onDownloadFinish(DownloadTask downloadTask);

    void onError(int bookId, int chapterId, int retrycount, Exception e);

}
