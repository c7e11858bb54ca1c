/*
 * Downloads one serialized-EPUB file for a book to a given path and reports success or failure
 * through the read-order task callbacks. execute reuses a download already known to the shared
 * SerializedEpubDownloadManager by file path, or else builds a new BookDownload. It then attaches
 * a listener that turns download events into task results and progress messages. Finally it either
 * schedules the download against the manager's concurrency limit or hands it to the manager as a
 * common task. pause, resume and cancel forward to that same download object.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task;

import android.os.Bundle;
import android.os.Message;

import com.torbedor.ReadComponent.CommonLayer.Download.download.BookDownload;
import com.torbedor.ReadComponent.CommonLayer.Download.download.DOWNLOAD_INFO;
import com.torbedor.ReadComponent.CommonLayer.Download.download.Download;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.SerializedEpubDownloadManager;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.SerializedEpubUtils;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.utils.ZYPlatformUtil;

public final class DownloadTask extends ReadOrderTask {

    private int mBookId;
    private String mDownloadUrl;
    private String mFilePathName;
    private Download mDownload;
    private SerializedEpubDownloadManager mDownloadManager;
    private boolean mEnableSwithCdn;
    private String mFileType;
    private Download.DownloadListener mDownloadListener;

    protected int getBookId() {
        return mBookId;
    }

    protected String getKey() {
        // The URL in the key already carries the parameters appended in the constructor, so two
        // tasks match only if the book, the path and the final URL are all equal.
        return "DownloadTask_" + mBookId + "_" + mFilePathName + "_" + mDownloadUrl;
    }

    public DownloadTask(int bookId, String downloadUrl, String filePathName) throws Exception {
        this(bookId, downloadUrl, filePathName, false, null);
    }

    public DownloadTask(int bookId, String downloadUrl, String filePathName, boolean enableSwithCdn, String fileType) throws Exception {
        // Rejects a non-positive book id and empty or null strings before any state is set, so a
        // constructed task always has usable values.
        if (bookId <= 0 || StringUtil.isEmptyNull(downloadUrl) || StringUtil.isEmptyNull(filePathName)) {
            throw new Exception("bookId or downloadUrl or filePathName can not be null");
        }
        mEnableSwithCdn = enableSwithCdn;
        mFileType = fileType;
        mBookId = bookId;
        mDownloadUrl = UrlBuilder.appendURLParam(downloadUrl);
        mFilePathName = filePathName;
        mDownloadManager = ReadOrderTaskManager.getInstance().getDownloadManager();
        // The book's content and resource folders are created up front, before any download writes
        // into them.
        FileUtil.createDir(AppPaths.getSerializedEpubBookDir(mBookId));
        FileUtil.createDir(AppPaths.getSerializedEpubBookResDir(mBookId));
    }

    public void execute() {
        super.execute();
        // A second execute on the same task would otherwise leave the earlier download running
        // next to the new one.
        if (mDownload != null) {//如果存在之前的下载则停止
            mDownload.cancel();
        }
        if (AppConfig.getNetType() == -1) {
            notifyTaskFail("HTTP.NET_TYPE_INVALID");
            return;
        }
        // Lookup order: a download registered with the manager, then a common task under the same
        // path, and only then a new one, so concurrent requests for one file share a single
        // download.
        mDownload = mDownloadManager.get(mFilePathName);
        if (mDownload == null) {
            mDownload = mDownloadManager.getCommonTask(mFilePathName);
            if (mDownload == null) {
                BookDownload bookDownload = new BookDownload();
                // The same URL and path also identify this download in the manager lookups above.
                bookDownload.init(mDownloadUrl, mFilePathName, 0, true, false);
                bookDownload.setRequestProperty("X-AppId", ZYPlatformUtil.getAPPId());
                bookDownload.enableSwitchCdn(mEnableSwithCdn);
                bookDownload.setFileType(mFileType);
                mDownload = bookDownload;
            }
        }
        mDownloadListener = new Download.DownloadListener() {
            public void onError(String url) {
                // The error, finish and cancel callbacks unregister the common task and detach
                // this listener before reporting, so a later execute starts with a fresh lookup.
                mDownloadManager.removeCommonTask(mFilePathName);
                mDownload.removeDownloadListener(mDownloadListener);
                notifyTaskFail("DownloadListener.onError," + url);
                LogUtil.E("SERIALIZEDEPUB", "SerializedEpubDownloadManager onError ::" + mFilePathName);
            }

            public void onFinish() {
                mDownloadManager.removeCommonTask(mFilePathName);
                mDownload.removeDownloadListener(mDownloadListener);
                notifyTaskFinish();
                LogUtil.D("SERIALIZEDEPUB", "SerializedEpubDownloadManager onFinish ::" + mFilePathName);
            }

            public void onPause() {
                // A pause counts as failure only while the manager still holds this file and a
                // fast pack download for the same book is queued; any other pause is only logged
                // and leaves the task pending.
                if (mDownloadManager.isHaveTask(mFilePathName) && ReadOrderTaskManager.getInstance().hasTask(SerializedEpubUtils.getPackDownloadFastTaskKey(String.valueOf(mBookId)))) {
                    notifyTaskFail("DownloadListener.onPause");
                }
                LogUtil.E("SERIALIZEDEPUB", "SerializedEpubDownloadManager onPause ::" + mFilePathName);
            }

            public void onCancel() {
                mDownloadManager.removeCommonTask(mFilePathName);
                mDownload.removeDownloadListener(mDownloadListener);
                notifyTaskFail("DownloadListener.onCancel");
                LogUtil.E("SERIALIZEDEPUB", "SerializedEpubDownloadManager onCancel ::" + mFilePathName);
            }

            public void onRecv(DOWNLOAD_INFO downloadInfo) {
                // Progress is forwarded app-wide as message 121, with the book id in arg1 and the
                // DOWNLOAD_INFO in the bundle.
                Message msg = new Message();
                msg.what = 121;
                msg.arg1 = mBookId;
                Bundle bundle = new Bundle();
                bundle.putSerializable("downloadInfo", downloadInfo);
                msg.setData(bundle);
                AppState.sendMessage(msg);
            }

        };
        mDownload.addDownloadListener(mDownloadListener);
        // 已登记在管理器中的任务按并发上限等待或启动
        if (mDownloadManager.isHaveTask(mFilePathName)) {
            // At the limit the download waits, unless it is the one the manager is already
            // running, which is left untouched.
            if (mDownloadManager.getRunTaskCount() >= mDownloadManager.getMAXExecNum()) {
                if (mDownloadManager.getRunTask() != mDownload) {
                    mDownload.waiting();
                }
            } else {
                mDownload.start();
            }
        } else {
            // Downloads the manager does not track are started through its common-task path, which
            // registers them under the file path that the callbacks later remove.
            mDownloadManager.startCommonTask(mFilePathName, mDownload);
        }
    }

    public void pause() {
        super.pause();
        if (mDownload != null) {
            mDownload.pause();
        }
    }

    public void resume() {
        super.resume();
        if (mDownload != null) {
            mDownload.reStart();//开启regist中的下载
        }
    }

    public void cancel() {
        super.cancel();
        if (mDownload != null) {
            mDownload.cancel();
        }
    }
}
