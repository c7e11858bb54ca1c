/*
 * Downloads chapters one at a time for books whose chapters are appended to the native core after
 * they are fetched as files. downloadChapter reuses a chapter file already on disk or starts a
 * ChapDownloadManager task, and it reports through the stored callback only after the file has
 * been appended. downloadChapterByCache prefetches the chapters after the current one, splitting
 * them between ChapCacheManager and ChapDownloadManager. The latest request is remembered in
 * pendingRetry, and onFeeSuc replays it after a successful fee.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.download;

import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.ChapCacheManager;
import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.ChapDownload;
import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.ChapDownloadManager;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class Ebk3Download extends EngineDownload {

    /**
     * Null until downloadChapter has run, so onFeeSuc does nothing before then.
     */
    Runnable pendingRetry = null;

    public Ebk3Download(BaseBook book) {
        super(book);
    }

    /**
     * 追加epub/ env章节
     * @param chapPathName 章节路径
     * @param bookType 书类型
     * @param error 错误
     */
    public boolean appendChap(String chapPathName, int bookType, ZLError error) {
        // Book type 5 goes through appendEpub, which takes no ZLError, so error is filled only for
        // other types.
        if (bookType == 5) {
            return book.getCore().appendEpub(chapPathName);
        } else {
            return book.getCore().appendChap(chapPathName, error);
        }
    }

    /**
     * 追加已下载的章节
     * @param bookID bookId
     * @param chapterIndex 章节索引
     */
    public boolean appendDownChapter(int bookID, int chapterIndex) {
        String path = AppPaths.getChapPathName(bookID, chapterIndex);
        ZLError error = new ZLError();
        return appendChap(path, book.getBookItem().mType, error);
    }

    @Override
    void showFeeOrder() {
        if (callback != null) {
            callback.onDownloadFail(0, AppState.getString(R.string.tts_need_fee), null);
        }
    }

    @Override
    public void onFeeSuc() {
        if (pendingRetry != null) {
            pendingRetry.run();
        }
    }

    /**
     * 按章节下载
     */
    @Override
    public void downloadChapter(final int bookId, final int chapterIndex, boolean isOrderChap, final Callback callback) {

        this.callback = callback;

        String chapName = AppPaths.getChapPathName(bookId, chapterIndex);

        // A chapter file already on disk is appended and reported at once, without starting a
        // task; if the append fails, the method still returns and no callback is made.
        if (FileUtil.isExist(chapName)) {
            if (appendDownChapter(bookId, chapterIndex)) {
                LogUtil.D("tts-download", String.format("Ebk3Download::downloadChapter:%d", chapterIndex));
                if (callback != null) {
                    callback.onDownloadFinish(bookId, chapterIndex);
                } else if (this.callback != null) {
                    this.callback.onDownloadFail(0, "", null);
                }
            }
            return;
        }

        // The listener reads the callback field when it fires, so if a later downloadChapter call
        // replaces the field, results of the earlier task go to the newer callback.
        ChapDownload.ChapDownloadListener listener = new ChapDownload.ChapDownloadListener() {

            @Override
            public void onError(int bookId, int chapId) {
                if (Ebk3Download.this.callback != null) {
                    Ebk3Download.this.callback.onDownloadFail(0, "", null);
                }
            }

            @Override
            public void onFinish(int cbookId, int chapId) {
                LogUtil.D("tts-download", String.format("Ebk3Download::onFinish:%d", chapId));
                // Success is reported only after the downloaded file has been appended to the
                // core; a failed append is reported as a download error.
                if (appendDownChapter(cbookId, chapId)) {
                    LogUtil.D("tts-download", String.format("Ebk3Download::onDownloadFinish:%d", chapId));
                    if (Ebk3Download.this.callback != null) {
                        Ebk3Download.this.callback.onDownloadFinish(cbookId, chapId);
                    } else {
                        onError(cbookId, chapId);
                    }
                } else {
                    onError(cbookId, chapId);
                }
            }
        };

        LogUtil.D("tts-download", String.format("Ebk3Download::onJNIEventDownChap:%d", chapterIndex, isOrderChap ? "back" : "font"));

        // Waiting tasks for this book (flag 1) and any task keyed by this chapter path are
        // cancelled before the new task starts.
        ChapDownloadManager.getInstance().clearWaitingTasks(bookId, 1);
        ChapDownloadManager.getInstance().cancelTask(chapName);

        if (isOrderChap) {
            ChapDownloadManager.getInstance().startTask(bookId, chapterIndex, 1, listener);
        } else {
            ChapDownloadManager.getInstance().startTask(bookId, chapterIndex, 0, listener);
        }

        // Set after the task has started; the retry always passes 0, whatever isOrderChap was, and
        // reuses the same listener.
        pendingRetry = new Runnable() {
            @Override
            public void run() {
                ChapDownloadManager.getInstance().startTask(bookId, chapterIndex, 0, listener);
            }
        };
    }

    @Override
    public void downloadChapterByCache(final int bookID, int chapterIndex) {
        if (bookProperty == null) {
            return;
        }

        LogUtil.E("LOG", "try cache:" + chapterIndex);

        //先为当前的播放缓存后面的一些章节，其它缓存暂停
        int startChapterIndex = chapterIndex + 1;
        // Window of ebk3CacheChapLen chapters after the current one; for example, chapter 10 with
        // a length of 5 gives indexes 11 to 15, and the end 16 is exclusive.
        int endChapterIndex = startChapterIndex + ReadSettingsManager.getInstance().getReadConfig().ebk3CacheChapLen;
        ChapDownloadManager.getInstance().clearWaitingTasks(bookProperty.getBookId(), 1);
        ChapCacheManager.getInstance().clearCacheWaitingTasks();

        List<Integer> downList = new ArrayList<Integer>();
        int maxCacheNum = ChapCacheManager.getInstance().nextCacheChapMaxNum;
        int i = startChapterIndex;
        // Up to nextCacheChapMaxNum missing, uncached chapters go to ChapCacheManager, but only
        // while getBookAutoOrder is true; when it is false the loop stops at once and i stays at
        // the window start.
        for (; i < startChapterIndex + maxCacheNum && i < endChapterIndex && ChapCacheManager.getInstance().getBookAutoOrder(); i++) {
            if (isChapMissing(i) && !isChapCached(bookID, i))
                ChapCacheManager.getInstance().startTask(bookProperty.getBookId(), i);
        }

        // Continues from where i stopped; for example, with window 11 to 15, a maximum of 2 and
        // auto order on, 11 and 12 go to the cache manager and 13 to 15 are checked here.
        for (; i < endChapterIndex; i++) {
            if (isChapMissing(i) && !isChapCached(bookID, i))
                downList.add(i);
        }

        // Only appends finished chapters and ignores errors; with no stored callback it does
        // nothing at all.
        ChapDownload.ChapDownloadListener listener = new ChapDownload.ChapDownloadListener() {
            @Override
            public void onFinish(int bookId, int chapId) {
                if (Ebk3Download.this.callback != null) {
                    LogUtil.D("tts-download", String.format("Ebk3Download::downloadChapterByCache::onFinish:%d", chapId));
                    if (appendDownChapter(bookId, chapId)) {
                        LogUtil.D("tts-download", String.format("Ebk3Download::downloadChapterByCache::onDownloadFinish:%d", chapId));
                        return;
                    }
                    onError(bookId, chapId);
                }
            }

            @Override
            public void onError(int bookId, int chapId) {
            }
        };

        for (i = 0; i < downList.size(); i++) {
            LogUtil.E("LOG", "cache" + downList.get(i));
            ChapDownloadManager.getInstance().startTask(bookProperty.getBookId(), downList.get(i), 1, listener);
        }

    }
}
