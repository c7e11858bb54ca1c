/*
 * Downloads a serialized EPUB book file and reports progress, completion and errors as app
 * messages keyed by its file path and its book row in the database. Every pause, including cancel
 * and errors, posts a request on the UI thread for the read-order manager to start its waiting
 * tasks. Finishing does the same, unless the download belongs to a sync book whose EBK3 task still
 * exists. Progress is pushed once at start and again after each receive.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub;

import android.os.Bundle;
import android.os.Message;

import com.torbedor.ReadComponent.CommonLayer.Download.download.Download;
import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.Ebk3BookDownloadManager;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ReadOrderTaskManager;
import com.torbedor.iReader.app.AppState;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;

import java.util.List;

public final class SerializedEpubDownload extends Download {

    private boolean mShowToast = false;

    public SerializedEpubDownload(boolean showToast) {
        super();
        mShowToast = showToast;
        this.setRecvBufSize(4 * 1024);
    }

    private void recvSize() {
        // Progress is sent only for a book recorded in the database. Message 121 carries the
        // book's id, the whole download info and a fromSerializedEpub marker of 1.
        BookItem item = DBAdapter.getInstance().queryBookByPath(mDownloadInfo.filePathName);
        if (item == null) {
            return;
        }
        Message msg = new Message();
        msg.what = 121;
        msg.arg1 = (int) item.mBookID;
        Bundle data = new Bundle();
        data.putSerializable("downloadInfo", mDownloadInfo);
        data.putInt("fromSerializedEpub", 1);
        msg.setData(data);
        AppState.sendMessage(msg);
    }

    @Override
    public void cancel() {
        // Cancel only pauses: the task stays with its manager, and the waiting queue is still
        // advanced.
        pause();
    }

    @Override
    protected void onError() {
        // Pausing first queues the start of waiting tasks. Message 124 follows, and 120 when
        // toasts are on, all before the base error handling.
        pause();

        AppState.sendMessage(124, mDownloadInfo.filePathName);
        if (mShowToast) {
            AppState.sendMessage(120, mDownloadInfo
                    .filePathName);
        }

        super.onError();
    }

    /**
     * 文件总大小回调
     */
    @Override
    protected void onFileTotalSize() {
        // 保存电子书大小
        BookItem item = DBAdapter.getInstance().queryBookByPath(mDownloadInfo.filePathName);
        if (item == null) {
            return;
        }
        // The total size is stored only when the book row exists; otherwise the callback does
        // nothing.
        item.mDownTotalSize = mDownloadInfo.fileTotalSize;
        DBAdapter.getInstance().updateBook(item);
    }

    /**
     * 下载完成
     */
    @Override
    protected void onFinish() {

        // Status 4 and removal from the read-order manager happen before the database lookup. For
        // an unknown book message 120 follows and the waiting tasks start; listeners are skipped.
        mDownloadInfo.downloadStatus = Download.STATUS_FINISH;
        ReadOrderTaskManager.getInstance().getDownloadManager().removeTask(mDownloadInfo.filePathName);
        BookItem item = DBAdapter.getInstance().queryBookByPath(mDownloadInfo.filePathName);
        if (item == null) {
            AppState.sendMessage(120, mDownloadInfo.filePathName);
            AppState.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReadOrderTaskManager.getInstance().getDownloadManager().startWaitingTask();
                }
            });
            return;
        }

        // On finish the row's download status is set back to 0 and saved before listeners are
        // told.
        item.mDownStatus = 0;
        DBAdapter.getInstance().updateBook(item);
        List<Download.DownloadListener> listeners = mDownloadListenerList;
        if (listeners != null) {
            for (Download.DownloadListener o : listeners) {
                o.onFinish();
            }
        }
        AppState.sendMessage(122, mDownloadInfo.filePathName);
        if (mShowToast) {
            AppState.sendMessage(
                    123, mDownloadInfo.filePathName);
        }

        // For a sync book whose EBK3 task under the cloud path still exists, that task is finished
        // instead of the waiting tasks being started here.
        if (mIsDownloadSyncBook && Ebk3BookDownloadManager.getInstance().get(mCloudTmpPath) != null) {
            Ebk3BookDownloadManager.getInstance().get(mCloudTmpPath).finish();
        } else {
            // 启动等待中的下载任务
            AppState.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReadOrderTaskManager.getInstance().getDownloadManager().startWaitingTask();
                }
            });
        }
    }

    @Override
    protected void onRecv() {
        super.onRecv();
        recvSize();
    }

    @Override
    public void pause() {
        super.pause();
        AppState.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReadOrderTaskManager.getInstance().getDownloadManager().startWaitingTask();
            }
        });
    }

    @Override
    public void start() {
        super.start();
        // Pushes a progress message once, right after the base start.
        onRecv();
    }
}
