/*
 * Downloads a range of serialized-book chapters as a pack. A FeeTask asks the server for a batch
 * of chapter URLs starting at mNextStartChapId. The reply either starts a single first-chapter
 * ChapDownloadTask or fills a SerialTaskChain with per-chapter downloads followed by DRM token
 * requests. When a batch chain finishes without the server's end flag, execute runs again from the
 * chapter after the batch, so one task object loops until the end flag or the configured end
 * chapter stops it. mPackAction picks the behaviour, and pause and cancel stop both the pending
 * request and the running chain, while resume simply calls execute again.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.ReadComponent.CommonLayer.Download.download.Download;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.SerializedEpubDownload;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.SerializedEpubUtils;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.BookCatalog;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ChapPackDownloadInfo;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.DownloadInfo;
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.AppStrings;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.bookshelf.manager.BookImageUrls;
import com.torbedor.iReader.crashcollect.CrashCollector;
import com.torbedor.iReader.fileDownload.DownloadPaths;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.task.serial.Observable2;
import com.torbedor.iReader.task.serial.Observer2;
import com.torbedor.iReader.task.serial.SerialTaskChain;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节包下载
 */
public final class ChapPackDownloadTask extends ReadOrderTask {

    /**
     * Receives progress after the first chapter and after each successful batch chapter; while it
     * is null no progress is reported.
     */
    private ChapPackDownloadProgressListener mChapPackDownloadProgressListener;
    private final ChapPackFeeInfo mChapPackFeeInfo;
    private final BookCatalog mBookCatalog;
    /**
     * Current server request for a batch; execute cancels the previous one and replaces it every
     * time it runs.
     */
    private FeeTask mFeeTask;
    /**
     * Created on the first batch and reused for later ones, so cancel and pause stop whichever
     * batch is running.
     */
    private SerialTaskChain mSerialTaskExecutor;
    /**
     * Server end flag from the latest reply; once true, the batch finish handler stops instead of
     * requesting another batch.
     */
    private boolean isEnd = false;
    // 标记 next章节从哪里开始请求
    private int mNextStartChapId;
    /**
     * Chapter id of the last entry in the current batch; the finish handler derives the next
     * request start as this plus one.
     */
    private int mEndChapId;
    // 包下载采取的动作
    private final int mPackAction;
    /**
     * Set once the single first-chapter download completes, success or not; afterwards execute
     * skips both the first-chapter branch and the shelf save.
     */
    private boolean isExcutedFirstDownloadTask = false;
    /**
     * Recomputed on every execute from mPackAction, true for 4 or 5.
     */
    private boolean isOnlyDownloadHead = false;
    /**
     * Built once for actions 1 and 2 and kept across re-executions; for other actions it stays
     * null and progress callbacks are skipped.
     */
    private ProgressInfo mProgressInfo;

    public final static int DOWNLOAD_FROM_SAVETOSHELF_RECOMMENT = 6;

    /**
     * end carries the server end flag when known; per-chapter callbacks in a batch always pass
     * false.
     */
    public interface ChapPackDownloadProgressListener {
        void onEventProgress(ProgressInfo progressInfo, boolean end);
    }

    /**
     * Normalizes the fee info in place: a non-positive endIndex becomes -1, meaning no upper
     * bound, and startChapID or endChapID query parameters in downloadURL override startIndex and
     * endIndex when they are at least 1.
     */
    public ChapPackDownloadTask(BookCatalog backCatalog,
                                ChapPackFeeInfo chapPackFeeInfo, int packAction) {
        if (null == chapPackFeeInfo) {
            throw new IllegalArgumentException("chapPackInfo can not be null");
        }
        mBookCatalog = backCatalog;
        mPackAction = packAction;
        mChapPackFeeInfo = chapPackFeeInfo;
        if (chapPackFeeInfo.endIndex <= 0) {
            chapPackFeeInfo.endIndex = -1;
        }
        try {
            // Parse failures, such as a non-numeric id, are reported and logged, and the fee info
            // keeps whatever values were set before the failure.
            Uri uri = Uri.parse(chapPackFeeInfo.downloadURL);
            String startChapIdStr = uri.getQueryParameter("startChapID");
            String endChapIdStr = uri.getQueryParameter("endChapID");
            if (!StringUtil.isEmptyNull(startChapIdStr)) {
                int startIndex = Integer.parseInt(startChapIdStr);
                if (startIndex >= 1) {
                    // startChapID is stripped from the URL because execute appends its own for
                    // each batch. Example: '?startChapID=5&x=1' matches the '?' form followed by
                    // '&', so 'startChapID=5&' is removed, leaving '?x=1', and startIndex becomes
                    // 5.
                    String removed = null;
                    if (chapPackFeeInfo.downloadURL.contains("&startChapID=")) {
                        removed = "&startChapID=" + startIndex;
                    } else if (chapPackFeeInfo.downloadURL.contains("?startChapID=")) {
                        removed = "?startChapID=" + startIndex;
                        if (chapPackFeeInfo.downloadURL.contains(removed + "&")) {
                            removed = "startChapID=" + startIndex + "&";
                        }
                    }
                    // If neither pattern matched, the URL and startIndex stay unchanged.
                    if (!StringUtil.isEmptyNull(removed)) {
                        chapPackFeeInfo.downloadURL = chapPackFeeInfo.downloadURL.replace(removed, "");
                        chapPackFeeInfo.startIndex = startIndex;
                    }
                }
            }
            if (!StringUtil.isEmptyNull(endChapIdStr)) {
                // endChapID is only read; it stays in the URL.
                int endIndex = Integer.parseInt(endChapIdStr);
                if (endIndex >= 1) {
                    chapPackFeeInfo.endIndex = endIndex;
                }
            }
        } catch (Exception e) {
            CrashCollector.throwCustomCrash(e);
            LogUtil.e(e);
        }
        // The first request starts at startIndex; later requests move this forward.
        mNextStartChapId = mChapPackFeeInfo.startIndex;
    }

    @Override
    public String getKey() {
        // Tasks for the same book and pack action share a key.
        return "ChapPackDownloadTask_" + mChapPackFeeInfo.bookId + "_" + mPackAction;
    }

    /**
     * 立即下载相关
     */
    private void handleChapFeeErrorForFastDownload() {
        // Acts only for head-only downloads: if a whole-book download for this book is registered,
        // it is paused and two messages carrying its path are sent.
        if (isOnlyDownloadHead && mChapPackFeeInfo != null) {
            String filePathName = AppPaths.getSerializedEpubBookPathName(mChapPackFeeInfo.bookId);
            if (ReadOrderTaskManager.getInstance().getDownloadManager().isHaveTask(filePathName)) {
                ReadOrderTaskManager.getInstance().getDownloadManager().pauseTask(filePathName);
                AppState.sendMessage(124, filePathName);
                AppState.sendMessage(120, filePathName);
            }
        }
    }

    /**
     * Saves the book to the shelf and, if its file is missing, registers a whole-book
     * SerializedEpubDownload; cloudBookId is not read here.
     */
    private void saveToShelfForFastDownload(DownloadInfo info, int cloudBookId, boolean isReadNow) {
        if (isReadNow) {
            AppState.hideProgressDialog();
        }
        if (null == info) {
            return;
        }
        String path = AppPaths.getSerializedEpubBookPathName(info.bookId);
        BookItem book = DBAdapter.getInstance().queryBookByPath(path);
        String name = FileUtil.getNameNoPostfix(path);
        if (!TextUtils.isEmpty(info.displayBookName)) {
            name = info.displayBookName;
        }
        String bookshelfAddSuccess = name + AppStrings.addBookshelfSuccess;
        // An existing shelf entry only gets the success toast, except during cloud sync or when
        // toasts are suppressed, where processing continues below.
        if (book != null && !mBookCatalog.isCloudSync && !mBookCatalog.notToast) {
            AppState.showToast(bookshelfAddSuccess);
            return;
        }
        // Only 3 (file missing) or 0 (file present) is produced, so the later download check fires
        // exactly when the file is absent.
        int downstatus = !FileUtil.isExist(path) ? 3 : 0;
        // A new entry is also built when the stored one has no download URL.
        if (null == book || TextUtils.isEmpty(book.mDownUrl)) {
            book = new BookItem();
            book.mFile = path;
            book.mName = name;
            book.mBookID = info.bookId;
            book.mDownUrl = UrlBuilder.appendURLParam(UrlBuilder.URL_BOOK_DOWNLOAD + info.bookId);
            book.mReadTime = System.currentTimeMillis();
            book.mType = 24;
            book.mDownStatus = downstatus;
            book.mDownTotalSize = 0;
            // Read position is chapterId minus one, clamped at zero: chapterId 5 gives index 4,
            // chapterId 0 or 1 gives 0.
            int startChapIndex = info.chapterId - 1 > 0 ? info.chapterId - 1 : 0;
            book.mReadPosition = core.createPosition(startChapIndex, 0, false);
            book.mClass = ReadSettingsManager.getInstance().getGeneralConfig().bookShelfClassName;
        }
        // -2 marks the book as not yet saved; a book not on the shelf (row id -1) is stored below
        // unless a relation saves it. The rest of the method runs only with a non-negative id.
        long shelfId = book.mID;
        book.mID = -2L;
        if (mBookCatalog != null && mBookCatalog.isCloudSync) {
            // 同步云书架时优先使用已有封面，否则按封面地址取下载路径
            if (FileUtil.isExist(mBookCatalog.curCoverPath)) {
                book.mCoverPath = mBookCatalog.curCoverPath;
            } else {
                String url = BookImageUrls.getBookImageUrl(book.mType, (int) book.mBookID);
                book.mCoverPath = DownloadPaths.getDownloadFullIconPathHashCode(url);
            }
        } else {
            // Outside cloud sync the cover path is derived from the book file path, and
            // trySaveRelEBKToShelf gets the catalog, info and entry.
            book.mCoverPath = AppPaths.getCoverPathName(path);
            SerializedEpubUtils.trySaveRelEBKToShelf(mBookCatalog, info, book);
        }
        // Three outcomes: still -2 with no prior row inserts; still -2 with a prior row restores
        // the old id; any other id was set during the steps above and is kept.
        if (book.mID == -2L && shelfId < 0) {
            DBAdapter.getInstance().insertBook(book);
        } else if (book.mID == -2L) {
            book.mID = shelfId;
        }
        if (book.mID < 0) {
            return;
        }
        if (isReadNow && !mBookCatalog.isCloudSync  && !mBookCatalog.notToast) {
            // Wraps the name in book-title marks only when it carries neither mark, so 'Foo'
            // becomes '《Foo》'.
            if (!name.startsWith("《") && !name.endsWith("》")) {
                name = ("《" + name + "》");
            }
            PluginBridge.setOnAddBookShelfSuccess(String.valueOf(book.mBookID));
            AppState.showToast(name + AppStrings.addBookshelfSuccess);
        }
        if (!mBookCatalog.isCloudSync) {
            AppState.sendEmptyMessage(10110);
        }
        // With downstatus limited to 0 or 3 this runs when the file is missing. Cloud sync adds
        // and starts the whole-book download at once; otherwise it is queued in the paused state.
        if (downstatus != 0 && downstatus != 4) {// 未下载完成，下载
            Download down = new SerializedEpubDownload((isReadNow || mBookCatalog.isCloudSync) && !mBookCatalog.notToast);
            down.mIsDownloadSyncBook = mBookCatalog.isCloudSync;
            down.mCloudTmpPath = mBookCatalog.cloudBookPathTmp;
            down.init(UrlBuilder.appendURLParam(book.mDownUrl), book.mFile, 0, true);
            if (down.mIsDownloadSyncBook) {
                down.mDownloadInfo.downloadStatus = Download.STATUS_RUN;
                ReadOrderTaskManager.getInstance().getDownloadManager().addTask(down);
                ReadOrderTaskManager.getInstance().getDownloadManager().startTask(down.mDownloadInfo.filePathName);
            } else {
                down.mDownloadInfo.downloadStatus = Download.STATUS_PAUSE;
                ReadOrderTaskManager.getInstance().getDownloadManager().addTask(down);
            }
        } else if (mBookCatalog.isCloudSync) {
            Bundle bundle = new Bundle();
            bundle.putString("cloudBookPathTmp", mBookCatalog.cloudBookPathTmp);
            AppState.sendMessage(122, book.mFile, bundle);
            if (!mBookCatalog.notToast) {
                AppState.sendMessage(123, book.mFile);
            }
        }
    }

    @Override
    public void cancel() {
        // Stops the pending batch request and any running batch chain; neither runs again until
        // execute is called.
        super.cancel();
        if (mFeeTask != null) {
            mFeeTask.cancel();
        }
        if (mSerialTaskExecutor != null) {
            mSerialTaskExecutor.cancel();
        }
    }

    @Override
    public void execute() {
        super.execute();
        // Cancelling the previous request keeps a single fee reply driving downloads.
        if (null != mFeeTask) {
            mFeeTask.cancel();
        }
        // Without a network the task fails before any shelf save or request.
        if (AppConfig.getNetType() == -1) {
            notifyTaskFail();
            return;
        }
        // 初始化下载进度实体
        if ((mPackAction == 1
                || mPackAction == 2)
                && mProgressInfo == null) {
            mProgressInfo = new ProgressInfo();
            mProgressInfo.mMaxChapId = mChapPackFeeInfo.endIndex;
            mProgressInfo.mStartChapId = mChapPackFeeInfo.startIndex;
            mProgressInfo.mNextStartChapId = mNextStartChapId;
        }
        // Head-only actions save the shelf entry before the first chapter is fetched and only on
        // the first pass; action 4 is passed as read-now.
        isOnlyDownloadHead = (mPackAction == 4 || mPackAction == 5);
        if (isOnlyDownloadHead && !isExcutedFirstDownloadTask) {
            DownloadInfo info = new DownloadInfo();
            info.bookId = mChapPackFeeInfo.bookId;
            info.chapterId = mChapPackFeeInfo.startIndex;
            info.bookName = mChapPackFeeInfo.bookName;
            info.displayBookName = mChapPackFeeInfo.displayBookName;
            saveToShelfForFastDownload(info, mBookCatalog.relBookId,
                    mPackAction == 4);
        }
        // The URL's own startChapID was removed in the constructor, so this is the only one sent.
        // Example: after a batch ending at chapter 20, the request asks for startChapID=21.
        String tmp = UrlBuilder.appendURLParam(mChapPackFeeInfo.downloadURL) + "&startChapID=" + mNextStartChapId;
        mFeeTask = new FeeTask(tmp, mChapPackFeeInfo.bookId, mNextStartChapId);
        mFeeTask.addObserver(new Observer2() {

            @Override
            public void update(Observable2 observable, boolean success,
                               Object data) {
                // An empty body, a non-zero code with no chapter list, a failed request, or any
                // exception while parsing or dispatching fails the task, after pausing the
                // head-only whole-book download.
                if (success) {
                    String result = (String) data;
                    if (StringUtil.isEmptyNull(result)) {
                        handleChapFeeErrorForFastDownload();
                        notifyTaskFail();
                        return;
                    }
                    try {
                        ChapPackDownloadInfo downloadInfo = JSON.parseObject(result, ChapPackDownloadInfo.class);
                        if (downloadInfo.code != 0) {
                            if (null == downloadInfo.downloadInfos
                                    || null == downloadInfo.downloadInfos.chapDownInfoList
                                    || downloadInfo.downloadInfos.chapDownInfoList.isEmpty()) {
                                handleChapFeeErrorForFastDownload();
                                notifyTaskFail();
                                return;
                            }
                        }
                        // A non-zero code with chapters still proceeds; isEnd is stored before
                        // dispatch so the handlers below read the current flag.
                        isEnd = downloadInfo.downloadInfos.end;
                        executeDownloadTask(
                                downloadInfo.downloadInfos.chapDownInfoList,
                                downloadInfo.downloadInfos.bookId);
                    } catch (Exception e) {
                        handleChapFeeErrorForFastDownload();
                        LogUtil.e(e);
                        notifyTaskFail();
                    }
                } else {
                    handleChapFeeErrorForFastDownload();
                    notifyTaskFail();
                }

            }
        });
        mFeeTask.execute();
    }

    @Override
    protected int getBookId() {
        return mChapPackFeeInfo.bookId;
    }

    @Override
    public void pause() {
        super.pause();
        if (mFeeTask != null) {
            mFeeTask.cancel();
        }
        if (mSerialTaskExecutor != null) {
            mSerialTaskExecutor.cancel();
        }
    }

    @Override
    public void resume() {
        super.resume();
        execute();
    }

    public void setChapPackDownloadProgressListener(
            ChapPackDownloadProgressListener listener) {
        mChapPackDownloadProgressListener = listener;
    }

    private void executeDownloadTask(List<ChapPackDownloadInfo.ChapDownloadInfo> backDownloadInfo,
                                     final int bookId) {
        // An empty list throws here, and the reply handler's catch turns that into a task failure.
        final ChapPackDownloadInfo.ChapDownloadInfo firstDownloadInfo = backDownloadInfo.get(0);
        if (null == firstDownloadInfo) {
            notifyTaskFail();
            return;
        }
        // 首次请求且第一个章节就是起始章节时，先单独下载该章节
        if ((mPackAction == 3
                || mPackAction == 2
                || mPackAction == 4
                || mPackAction == 5)
                && mNextStartChapId == mChapPackFeeInfo.startIndex
                && firstDownloadInfo.chapterId == mChapPackFeeInfo.startIndex
                && !isExcutedFirstDownloadTask) {
            // 执行单个章节下载
            final DownloadInfo downloadInfo = new DownloadInfo();
            // Only the first chapter is fetched in this branch; the rest of the batch is left for
            // a later execute starting from mNextStartChapId.
            downloadInfo.bookName = mChapPackFeeInfo.bookName;
            downloadInfo.bookId = bookId;
            downloadInfo.chapterId = firstDownloadInfo.chapterId;
            downloadInfo.downloadUrl = firstDownloadInfo.url;
            ChapDownloadTask downloadTask;
            // Head-only downloads use the ChapDownloadTask constructor that takes a leading true.
            if (isOnlyDownloadHead) {
                downloadTask = new ChapDownloadTask(true, downloadInfo);
            } else {
                downloadTask = new ChapDownloadTask(downloadInfo);
            }
            final ChapDownloadTask task = downloadTask;
            downloadTask.addObserverFirst(new Observer2() {

                @Override
                public void update(Observable2 observable, boolean success,
                                   Object data) {
                    // The progress dialog stays up only when a head-only download completes while
                    // the TXT reader activity is current.
                    if (!isOnlyDownloadHead
                            || AppState.getCurrActivity() == null
                            || !(AppState.getCurrActivity() instanceof Activity_BookBrowser_TXT)) {
                        AppState.hideProgressDialog();
                    }
                    isExcutedFirstDownloadTask = true;
                    if (success) {
                        // After success the next request starts past this chapter; head-only then
                        // resets it to this chapter and pauses, so resuming requests again from
                        // the chapter just fetched.
                        mNextStartChapId = firstDownloadInfo.chapterId + 1;
                        if (mProgressInfo != null) {
                            mProgressInfo.mNextStartChapId = firstDownloadInfo.chapterId + 1;
                            if (mChapPackDownloadProgressListener != null) {
                                mChapPackDownloadProgressListener
                                        .onEventProgress(mProgressInfo, isEnd);
                            }
                        }
                        if (isOnlyDownloadHead) {
                            mNextStartChapId = firstDownloadInfo.chapterId;
                            // 只下载首章时暂停当前任务
                            ChapPackDownloadTask.this.pause();
                            ReadOrderTaskManager.getInstance().tryStartBackgroundTask(ChapPackDownloadTask.this);
                        }
                        // The pack finishes here for head-only, or when the server flagged the end
                        // and this was the only chapter, since && binds tighter than ||.
                        if (isOnlyDownloadHead || isEnd && backDownloadInfo.size() == 1) {
                            notifyTaskFinish();
                        }
                        if (mPackAction == 3) {
                            SerializedEpubUtils.openBook(task.getBookFullPathName(), bookId, firstDownloadInfo.chapterId, true, false);
                        }
                    } else {
                        // A failed first chapter drops the task from the background list before
                        // failing.
                        ReadOrderTaskManager.getInstance().removeBackgroundTask(ChapPackDownloadTask.this);
                        notifyTaskFail();
                    }
                    // Sent on both outcomes, with arg1 1 for success and 0 for failure.
                    Message msg = Message.obtain();
                    msg.what = 920001;
                    msg.obj = AppPaths.getSerializedEpubBookPathName(downloadInfo.bookId);
                    msg.arg1 = (success ? 1 : 0);
                    AppState.sendMessage(msg);
                }
            });
            // Registration mirrors the finish condition in the handler: it is skipped only when
            // the server flagged the end and the batch holds one chapter.
            if (isOnlyDownloadHead || !isEnd
                    || (isEnd && backDownloadInfo.size() > 1)) {
                ReadOrderTaskManager.getInstance().addBackgroundTask(this);
            }
            // Head-only runs the chapter directly; actions 3 and 2 run it as the front task, with
            // 3 showing a dialog whose cancel also cancels the front task.
            if (isOnlyDownloadHead) {
                downloadTask.execute();
            } else if (mPackAction == 3) {
                AppState.showProgressDialog(AppStrings.openingTip,
                        new AppState.DialogCancelListener() {
                            @Override
                            public void onCancel(Object obj) {
                                AppState.hideProgressDialog();
                                // 取消前台任务
                                ReadOrderTaskManager.getInstance()
                                        .cancelFrontTask();
                            }
                        }, null);
                ReadOrderTaskManager.getInstance().startFrontTask(downloadTask);
            } else if (mPackAction == 2) {
                AppState.sendEmptyMessage(920003);
                ReadOrderTaskManager.getInstance().startFrontTask(downloadTask);
            }
            return;
        }
    /*
	 * 获取token
	 */
        StringBuilder tokenChapterIdBuilder = new StringBuilder();
        List<String> tokenList = new ArrayList<String>();
        ChapDownloadTask task = null;
        // The chain is created once and reused by every later batch.
        if (null == mSerialTaskExecutor) {
            mSerialTaskExecutor = new SerialTaskChain();
        }
        for (int i = 0; i < backDownloadInfo.size(); i++) {
            final ChapPackDownloadInfo.ChapDownloadInfo backgroundownloadInfo = backDownloadInfo
                    .get(i);
            // The last entry's id becomes mEndChapId.
            if (i == backDownloadInfo.size() - 1) {
                mEndChapId = backgroundownloadInfo.chapterId;
            }
            // 执行单个章节下载
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.bookName = mChapPackFeeInfo.bookName;
            downloadInfo.bookId = bookId;
            downloadInfo.chapterId = backgroundownloadInfo.chapterId;
            downloadInfo.downloadUrl = backgroundownloadInfo.url;
            // Batch chapters set skipDrm; the DrmPackTokenTasks queued after all chapters receive
            // these chapter ids.
            downloadInfo.skipDrm = true;
            task = new ChapDownloadTask(downloadInfo);
            task.addObserver(new Observer2() {

                @Override
                public void update(Observable2 observable, boolean success,
                                   Object data) {
                    // Progress advances past this chapter even on failure, but the listener hears
                    // only successes, always with end false.
                    if (mProgressInfo != null) {
                        mProgressInfo.mNextStartChapId = backgroundownloadInfo.chapterId + 1;
                        if (mChapPackDownloadProgressListener != null && success) {
                            mChapPackDownloadProgressListener
                                    .onEventProgress(mProgressInfo, false);
                        }
                    }
                }
            });
            mSerialTaskExecutor.addTask(task);
            // Chapter ids are joined by commas in groups of ten, one string per token task.
            // Example with ids 1 to 23: i=10 closes '1,...,10', i=20 closes '11,...,20', and the
            // last index closes '21,22,23', giving three tokens.
            if (i == 0) {
                tokenChapterIdBuilder
                        .append(backgroundownloadInfo.chapterId);
            } else {
                if (i % 10 == 0) { //以10个章节id为单位打包
                    tokenList.add(tokenChapterIdBuilder.toString());
                    tokenChapterIdBuilder = new StringBuilder();
                    tokenChapterIdBuilder.append(backgroundownloadInfo.chapterId);
                } else {
                    tokenChapterIdBuilder.append(",");
                    tokenChapterIdBuilder.append(backgroundownloadInfo.chapterId);
                }
            }
            if (i == backDownloadInfo.size() - 1) {
                tokenList.add(tokenChapterIdBuilder.toString());
            }
        }

        int tokenCount = tokenList.size();
        for (int i = 0; i < tokenCount; i++) {
            // Token tasks run after every chapter download in the chain.
            DrmPackTokenTask tokenTask = new DrmPackTokenTask(bookId, tokenList.get(i));
            mSerialTaskExecutor.addTask(tokenTask);
        }
        // start is called with false, and the finish listener is attached right after starting.
        mSerialTaskExecutor.start(false);
        mSerialTaskExecutor.setTaskExecutorFinishListener(new SerialTaskChain.TaskChainListener() {

            @Override
            public void onFinish() {
                // Without the end flag the next batch starts after mEndChapId unless that passes a
                // set endIndex: with endIndex 30 and a batch ending at 30, the start 31 exceeds it
                // and the pack finishes; otherwise execute requests the next batch.
                if (!isEnd) {
                    mNextStartChapId = mEndChapId + 1;
                    if (mChapPackFeeInfo.endIndex != -1
                            && mNextStartChapId > mChapPackFeeInfo.endIndex) {
                        isEnd = true;
                        notifyTaskFinish();
                    } else {
                        ChapPackDownloadTask.this.execute();
                    }

                } else {
                    // At the server end, the final progress reports everything through mEndChapId
                    // as done, then the task finishes.
                    if (mProgressInfo != null) {
                        mProgressInfo.mNextStartChapId = mEndChapId + 1;
                        if (mChapPackDownloadProgressListener != null) {
                            mChapPackDownloadProgressListener
                                    .onEventProgress(mProgressInfo, isEnd);
                        }
                    }
                    notifyTaskFinish();
                }
            }

            @Override
            public void onCancel() {
            }
        });

    }


    /**
     * 通知任务失败
     */
    @Override
    protected void notifyTaskFail() {
        // Only delegates to the base implementation.
        super.notifyTaskFail();
    }

    /**
     * 下载的进度实体
     */
    public static class ProgressInfo {

        /**
         * startIndex when the progress entity was created.
         */
        public int mStartChapId;
        /**
         * endIndex when created; -1 means no upper bound was given.
         */
        public int mMaxChapId;
        /**
         * Next chapter id to download, updated after the first chapter and after each batch
         * chapter.
         */
        public int mNextStartChapId;
    }
}
