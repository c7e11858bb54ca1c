/*
 * Represents one chapter download on top of the Download base class. The constructor picks a
 * DownloadProcessor from ProcessorFactory by type and book id, takes the token and media file
 * paths from its storage manager, and initialises the base with an empty URL. start(listener)
 * stores the listener and copies mMediaUrl into the download info before starting, so mMediaUrl
 * must be set first. The base callbacks are forwarded to the listener, and progress reports are
 * throttled.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download.logic;

import com.torbedor.ReadComponent.CommonLayer.Download.download.Download;
import com.torbedor.iReader.voice.down.DownloadStatus;

public class DownloadTask extends Download {

    /**
     * 是否是批量下载任务
     */
    public boolean isBatchTask = true;
    /**
     * The byte count sent with the last progress report, used by onRecv to throttle reports.
     */
    private int mLastNotifiedSize = 0;
    private com.torbedor.ReadComponent.CommonLayer.Download.download.logic.DownloadListener mListener;
    private DownloadProcessor mProcessor;

    public String mBookName;
    public int mBookId;
    public int mChapterId;
    public String mChapterName;
    public int type;
    public int mProgress;
    public long mFileSize;

    public String mMediaFilePath;
    public String mMediaUrl;
    public String mMediaToken;
    public String mTokenFilePath;
    public DownloadStatus mStatus;


    public DownloadTask(int bookId, String bookName, int chapterId, String chapterName, int type) {
        mBookId = bookId;
        mBookName = bookName;
        mChapterId = chapterId;
        mChapterName = chapterName;
        this.type = type;
        // The processor depends on the chapter type, so the same book and chapter ids can map to
        // different storage paths for different types.
        mProcessor =  ProcessorFactory.createProcesser(type, bookId);
        mTokenFilePath = mProcessor.getStroageManager().getTokenPath(String.valueOf(mBookId), mChapterId);
        mMediaFilePath = mProcessor.getStroageManager().getResourcePath(String.valueOf(mBookId), mChapterId);
        // The URL is left empty here and filled in from mMediaUrl when start is called.
        super.init("", mMediaFilePath, 0, true, true);
    }


    public DownloadProcessor getProcessor() {
        return mProcessor;
    }

    /**
     * Returns -1 while no download info exists, and DownloadTaskDao stores that value as the
     * status.
     */
    public int getStatus() {
        if (mDownloadInfo != null) {
            return mDownloadInfo.downloadStatus;
        }
        return -1;
    }

    @Override
    protected void onError() {
        super.onError();


        if (mListener == null) {
            return;
        }

        // The listener gets only a generic exception with the ids and type, not the cause of the
        // failure.
        Exception exception = new Exception("文件下载异常");
        mListener.onError(mBookId, mChapterId, type, exception);
    }

    @Override
    protected void onFileTotalSize() {
        super.onFileTotalSize();
        if (mListener == null) {
            return;
        }
        mListener.onFileTotalSize(this);
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        if (mListener == null) {
            return;
        }
        mListener.onDownloadFinish(this);
    }

    @Override
    protected void onRecv() {
        super.onRecv();
        if (mListener == null) {
            return;
        }
        if (mDownloadInfo == null) {
            return;
        }
        int fileCurrSize = mDownloadInfo.fileCurrSize;
        // Reports only after more than 100 * 1024 = 102400 new bytes. With a last report at 0 and
        // 150000 bytes received, it reports and records 150000; the next report needs more than
        // 252400 bytes.
        if (fileCurrSize - mLastNotifiedSize > 100 * 1024) {
            mLastNotifiedSize = fileCurrSize;
            mListener.onDownloadPositionChanged(this);
        }
    }






    /**
     * Writes the numeric code into the download info when present and maps it to the enum. A code
     * not listed leaves mStatus unchanged.
     */
    public void setStatus(int status) {
        if (mDownloadInfo != null) {
            mDownloadInfo.downloadStatus = status;
        }
        switch (status) {
            case 2:
                mStatus = DownloadStatus.STOP;
                break;
            case 3:
                mStatus = DownloadStatus.WAIT;
                break;
            case 4:
                mStatus = DownloadStatus.FINISH;
                break;
            case 1:
                mStatus = DownloadStatus.RUN;
                break;
            case -1:
                mStatus = DownloadStatus.ERROR;
                break;
            case -2:
                mStatus = DownloadStatus.DEFAULT;
                break;
            case 8:
                mStatus = DownloadStatus.LOADING_FEE;
                break;
        }
    }

    public void start(com.torbedor.ReadComponent.CommonLayer.Download.download.logic.DownloadListener listener) {
        mListener = listener;
        // mMediaUrl must be set before this call, since the base download uses the URL copied
        // here.
        this.mDownloadInfo.mDownloadURL = this.mMediaUrl;
        super.start();
    }
}
