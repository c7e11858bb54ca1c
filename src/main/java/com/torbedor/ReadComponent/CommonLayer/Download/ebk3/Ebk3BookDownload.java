/*
 * Downloads one book file, records it as a bookshelf row through DBAdapter, and reports each state
 * change through ReflexUtil status codes and AppState messages. Completion is tracked as a bit
 * mask: bit 1 is set when the file transfer finishes, and bit 2 is required only for type-5 books
 * with getDRMAuth and a bookVersion of at least 2, set once the DRM token exists or its fetch
 * ends. The first onRecv triggers the DRM token request and the recommend setup. When every
 * required bit is set, markStepDone clears the row's download status and hands control back to
 * Ebk3BookDownloadManager. init must run before start, since it sets bookId, the params and the
 * mask.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.ebk3;

import android.os.Bundle;
import android.os.Message;

import com.torbedor.ReadComponent.CommonLayer.Download.download.Download;
import com.torbedor.ReadComponent.CommonLayer.Download.drm.DrmPaths;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.SerializedEpubUtils;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.DrmTokenTask;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ReadOrderTaskManager;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.recommend.BookRecommendManager;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.AppStrings;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.manager.BookImageUrls;
import com.torbedor.iReader.fileDownload.DownloadPaths;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.task.serial.Observable2;
import com.torbedor.iReader.task.serial.Observer2;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.utils.ReflexUtil;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;

import java.util.HashMap;

class Ebk3BookDownload extends Download {
    private int bookId;
    /**
     * Bit 1 stands for the file transfer; init ORs in bit 2 when a DRM token is also needed, so
     * the mask is either 1 or 3.
     */
    private int completionMask = 1;
    /**
     * Collects the step bits passed to markStepDone; the download counts as complete once it
     * contains every bit of completionMask.
     */
    private int completedMask = 0;
    /**
     * One-shot trigger consumed by onRecv, while drmPending stays set so requestDrmToken still
     * acts when called.
     */
    private boolean drmAuthRequired;
    /**
     * Cleared only after onRecv finds the book row, so the recommend setup is retried on later
     * onRecv calls until the row exists.
     */
    private boolean recommendPending;
    private boolean drmPending;

    public Ebk3BookDownload() {
    }

    private void reportPending() {
        ReflexUtil.downloadBookStatus(bookId, 0, (float) mDownloadInfo.mPercentage);
    }

    private void reportRunning(float percent) {
        ReflexUtil.downloadBookStatus(bookId, 1, (float) mDownloadInfo.mPercentage);
    }

    private void reportFailed() {
        ReflexUtil.downloadBookStatus(bookId, -1, (float) mDownloadInfo.mPercentage);
    }

    private void reportSaved() {
        ReflexUtil.downloadBookStatus(bookId, 4, (float) mDownloadInfo.mPercentage);
    }

    private void reportPaused() {
        ReflexUtil.downloadBookStatus(bookId, 2, (float) mDownloadInfo.mPercentage);
    }

    private void reportCancelled() {
        ReflexUtil.downloadBookStatus(bookId, -2, (float) mDownloadInfo.mPercentage);
    }

    private void reportWaiting() {
        ReflexUtil.downloadBookStatus(bookId, 3, (float) mDownloadInfo.mPercentage);
    }

    /**
     * If the token file is already on disk, step 2 is marked at once with no network call.
     * Otherwise a front task fetches it, and the observer marks step 2 whether the fetch succeeds
     * or not, so completion is never held back by the token.
     */
    private void requestDrmToken() {
        if (drmPending) {
            if (FileUtil.isExist(DrmPaths.getDRMTokenDownloadPath(bookId))) {
                markStepDone(2);
            } else {
                DrmTokenTask drmTokenTask = new DrmTokenTask(bookId, -9527, false);
                ReadOrderTaskManager.getInstance().startFrontTask(drmTokenTask, new Observer2() {

                    @Override
                    public void update(Observable2 observable, boolean success, Object extra) {
                        if (success) {
                            markStepDone(2);
                        } else {
                            markStepDone(2);
                        }
                    }
                });
            }
        }
    }

    /**
     * True only for a non-null Integer version of at least 2 together with getDRMAuth true; for
     * example, version 1 or a null version gives false.
     */
    private boolean isDrmAuthEnabled(Object object, boolean getDrmAuth) {
        if ((object != null) && ((Integer) object).intValue() >= 2 && getDrmAuth == true) {
            return true;
        }
        return false;
    }

    /**
     * True only when resourceType is an Integer equal to 1; null or any other value gives false.
     */
    private boolean isRecommendType(Object object) {
        if ((object != null) && ((Integer) object).intValue() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Synchronized so that setting a bit and checking for completion happen as one step for both
     * callers. With DRM the mask is 3: onFinish sets 1 (1 & 3 = 1, not complete), then the token
     * sets 2 (3 & 3 = 3, complete). Without DRM, onFinish alone completes it.
     */
    private synchronized void markStepDone(int step) {
        completedMask |= step;
        boolean complete = (completedMask & completionMask) == completionMask;
        if (complete) {

            // Removal happens before the database lookup, so the task leaves the manager even when
            // the row is missing and the method returns early.
            Ebk3BookDownloadManager.getInstance().removeTask(mDownloadInfo.filePathName);
            BookItem book = DBAdapter.getInstance().queryBookByPath(mDownloadInfo.filePathName);

            // When no row exists for the path, failure is reported and message 120 is sent; no
            // waiting task is started on this path.
            if (book == null) {
                reportFailed();
                AppState.sendMessage(120, mDownloadInfo.filePathName);
                return;
            }
            book.mDownStatus = 0;
            DBAdapter.getInstance().updateBook(book);
            reportSaved();
            String bookName = mDownloadInfo.filePathName;
            Object object = getParamByKey("bookName");
            if (object instanceof String) {
                bookName = (String) object;
            }
            AppState.sendMessage(122, bookName);
            object = paramsMap.get("notShowToast");
            boolean notShowToast = false;
            if (object != null && object instanceof Boolean) {
                notShowToast = (Boolean) object;
            }
            if (!notShowToast)
                AppState.sendMessage(123, bookName);
            // A sync-book download hands off by finishing the task registered under mCloudTmpPath;
            // otherwise the manager starts its next waiting task.
            if (mIsDownloadSyncBook && Ebk3BookDownloadManager.getInstance().get(mCloudTmpPath) != null) {
                Ebk3BookDownloadManager.getInstance().get(mCloudTmpPath).finish();
            } else {
                Ebk3BookDownloadManager.getInstance().startWaitingTask();
            }
            // 打开语音
            int speakId = Integer.parseInt(PluginBridge.getSPString("isOpenTTS", "-1"));
            // TTS opens only when the file transfer was the last step to finish and the stored id
            // matches this book; if the DRM step completes last, step is 2 and TTS stays closed.
            if (step == 1 && speakId == book.mBookID) {
                SerializedEpubUtils.openTTS(book.mFile, (int) book.mBookID, 1, false);
            }
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        reportPending();
        // The row is deleted by path after stopping, so a later markStepDone for this path would
        // take the missing-book branch.
        DBAdapter.getInstance().deleteBookByBookPath(mDownloadInfo.filePathName);
    }

    /**
     * Must be called before start. The map must be non-null because it is read directly, and
     * getDRMAuth, when present, must be a Boolean.
     */
    public void init(int bookID, String url, String filePath, int block, HashMap<String, Object> map) {
        super.init(UrlBuilder.appendURLParam(url), filePath, block, true);
        setParamsMap(map);
        bookId = bookID;
        recommendPending = isRecommendType(map.get("resourceType"));
        Object obj = map.get("getDRMAuth");
        // The DRM check applies only when getDRMAuth is present and the file's initial book type
        // is 5; all other books keep completionMask at 1.
        if (obj != null && FileItem.getInitBookType(filePath) == 5) {
            drmAuthRequired = isDrmAuthEnabled(map.get("bookVersion"), (boolean) (Boolean) obj);
            drmPending = drmAuthRequired;
            // For example, bookVersion 2 with getDRMAuth true makes drmPending true and the mask 1
            // | 2 = 3.
            completionMask |= (drmPending) ? 2 : 0;
        }
    }

    @Override
    protected void onError() {
        // pause reports paused and schedules the next waiting task; reportFailed then runs
        // afterwards, so failed is the last status sent. Message 124 carries the cloud temp path
        // in its bundle, and 120 carries the file path.
        pause();
        reportFailed();
        Bundle data = new Bundle();
        data.putString("cloudBookPathTmp", mCloudTmpPath);
        AppState.sendMessage(124, mDownloadInfo.filePathName, data);
        AppState.sendMessage(120, mDownloadInfo.filePathName);
    }

    @Override
    protected void onFileTotalSize() {
        // Stores the total size once it is known, so the shelf row matches it; a missing row is
        // only logged.
        BookItem book = DBAdapter.getInstance().queryBookByPath(mDownloadInfo.filePathName);
        if (book == null) {
            LogUtil.E("ebk3", "onFileTotalSize db error");
            return;
        }
        book.mDownTotalSize = mDownloadInfo.fileTotalSize;
        LogUtil.E("onFileTotalSize:", "onFileTotalSize:" + book.mDownTotalSize);
        DBAdapter.getInstance().updateBook(book);
    }

    @Override
    public void onFinish() {
        markStepDone(1);
    }

    @Override
    protected void onRecv() {
        // Message 121 carries bookId in arg1 and the serialized mDownloadInfo, whatever the
        // current status is; the running status is reported only while the status is STATUS_RUN.
        Message msg = new Message();
        msg.what = 121;
        msg.arg1 = bookId;
        Bundle bundle = new Bundle();
        bundle.putSerializable("downloadInfo", mDownloadInfo);
        msg.setData(bundle);
        if (mDownloadInfo.downloadStatus == Download.STATUS_RUN) {
            reportRunning((float) mDownloadInfo.mPercentage);
        }

        AppState.sendMessage(msg);

        if (drmAuthRequired) {
            // Cleared before the call, so later onRecv calls do not start another token request.
            drmAuthRequired = false;
            requestDrmToken();
        }
        if (recommendPending) {
            // The row must match both the path and the id; if it does not exist yet, the flag
            // stays set and the lookup repeats on the next onRecv.
            BookItem book = DBAdapter.getInstance().queryBook(mDownloadInfo.filePathName, String.valueOf
                    (bookId));
            if (book != null) {
                book.mResourceType = 1;

                BookRecommendManager reommendManager = new BookRecommendManager();
                reommendManager.initBookRecomend(book, null, 0);
                recommendPending = false;
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
        reportPaused();
        // Posted to the app handler rather than called inline, so the next waiting task starts
        // only after this pause has returned.
        AppState.getHandler().post(new Runnable() {

            @Override
            public void run() {
                Ebk3BookDownloadManager.getInstance().startWaitingTask();

            }
        });

    }

    @Override
    public void save() {
        String pathName = mDownloadInfo.filePathName;
        BookItem book = DBAdapter.getInstance().queryBook(mDownloadInfo.filePathName, String.valueOf(bookId));
        // A row whose file lies outside the storage directory is treated as absent, so a fresh row
        // is built for this download.
        if (book != null && book.mFile != null && !book.mFile.startsWith(StorageUtil.getStorageDir())) {
            book = null;
        }
        boolean newAdded = (book == null);
        // An existing row of type 24 is also replaced: its book is deleted first and a new row is
        // built on the same path.
        if (newAdded || book.mType == 24) {
            if (book != null) {
                BaseBook.deleteBookByBookItem(book);
            }
            newAdded = true;
            book = new BookItem();
            book.mFile = mDownloadInfo.filePathName;
        } else {
            newAdded = false;
            if (mIsDownloadSyncBook) { // 覆盖云端文件
                book.mFile = mDownloadInfo.filePathName;
            } else if (!book.mFile.equals(pathName)) {
                Ebk3BookDownloadManager.getInstance().cancelTask(mDownloadInfo.filePathName);
                if (book.mFile.startsWith(StorageUtil.getStorageDir())) {
                    mDownloadInfo.filePathName = book.mFile;
                }
                Ebk3BookDownloadManager.getInstance().addTask(this);
                Ebk3BookDownloadManager.getInstance().startTask(mDownloadInfo.filePathName);
            }
        }

        Object object = getParamByKey("bookName");
        if (object instanceof String) {
            book.mName = (String) object;
        } else {
            book.mName = FileUtil.getNameNoPostfix(mDownloadInfo.filePathName);
        }
        book.mBookID = bookId;
        book.mDownUrl = mDownloadInfo.mDownloadURL;
        book.mReadTime = System.currentTimeMillis();
        // The type is set to 5 for an epub extension and 9 otherwise. The download status is set
        // to 3 and the size to 0 until onFileTotalSize fills it in.
        book.mType = "epub".equalsIgnoreCase(FileUtil.getExt(book.mFile)) ? 5
                : 9;
        book.mDownStatus = 3;
        book.mDownTotalSize = 0;
        if (mIsDownloadSyncBook) {
            book.mCoverPath = DownloadPaths.getDownloadFullIconPathHashCode(BookImageUrls.getBookImageUrl(book.mType, (int) book.mBookID));
        } else {
            book.mCoverPath = AppPaths.getCoverPathName(mDownloadInfo.filePathName);
        }

        // Each optional param falls back to 0 or "" when it is missing or has the wrong type.
        Object obj = paramsMap.get("resourceId");
        book.mResourceId = (obj != null && (obj instanceof Integer)) ? ((Integer) obj).intValue() : 0;
        obj = paramsMap.get("resourceName");
        book.mResourceName = (obj != null && (obj instanceof String)) ? (String) obj : "";
        obj = paramsMap.get("resourceType");
        book.mResourceType = (obj != null && (obj instanceof Integer)) ? ((Integer) obj).intValue() : 0;
        obj = paramsMap.get("resourceVersion");
        book.mResourceVersion = (obj != null && (obj instanceof Integer)) ? ((Integer) obj).intValue() : 0;

        long dbRet = -1;
        // Sync downloads always insert, existing rows are updated, and new rows are inserted with
        // bookSrc and the current shelf class set.
        if (mIsDownloadSyncBook) { // 接续下载的
            dbRet = DBAdapter.getInstance().insertBook(book);
        } else if (!newAdded) {
            dbRet = DBAdapter.getInstance().updateBook(book);
        } else {
            obj = paramsMap.get("bookSrc");
            book.mBookSrc = (obj != null && (obj instanceof Integer)) ? ((Integer) obj).intValue() : 0;
            book.mClass = ReadSettingsManager.getInstance().getGeneralConfig().bookShelfClassName;
            dbRet = DBAdapter.getInstance().insertBook(book);
        }

        // The toast and a true add-to-shelf message need a non-negative database result on a
        // non-sync download; sync downloads always take the else branch.
        if (dbRet >= 0 && !mIsDownloadSyncBook) {
            object = paramsMap.get("notShowToast");
            boolean notShowToast = false;
            if (object != null && object instanceof Boolean) {
                notShowToast = (Boolean) object;
            }
            if (!notShowToast) {
                AppState.showToast(book.mName + AppStrings.tipAddedToShelf);
            }
            ReflexUtil.sendAddToShelfMsg(bookId, true);
        } else {
            ReflexUtil.sendAddToShelfMsg(bookId, false);
        }
    }

    @Override
    public void start() {
        reportCancelled();
        super.start();
        // Calls onRecv straight after starting, so message 121 and the one-shot DRM and recommend
        // steps go out immediately.
        onRecv();
    }

    @Override
    public void waiting() {
        LogUtil.I("ebk3", "waiting");
        super.waiting();
        reportWaiting();
    }
}
