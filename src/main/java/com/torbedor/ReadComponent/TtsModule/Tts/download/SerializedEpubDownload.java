/*
 * Downloads chapters of serialized epub books through ReadOrderTaskDispatcher.ttsChapFee, which
 * handles fee ordering as part of the same request. fetchChapter serves both direct requests,
 * which report through a Callback, and prefetches of the next three chapters, which report
 * nothing. When an order page is shown, the chapter index is kept in pendingChapId so that
 * onFeeSuc can fetch it again, without prefetch, after the fee succeeds.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.download;

import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ReadOrderTaskDispatcher;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.TtsModule.Tws.listener.OrderPageListener;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.task.serial.Observable2;
import com.torbedor.iReader.task.serial.Observer2;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.report.collector.OpenBookSilentUploader;

import org.json.JSONObject;

public class SerializedEpubDownload extends EngineDownload {
    /**
     * Chapter waiting on an order page; it stays 0 until showOrderPage runs.
     */
    private int pendingChapId = 0;

    public SerializedEpubDownload(BaseBook book) {
        super(book);
    }

    private void fetchChapter(final int bookId, final int chapterIndex, final boolean prefetch, OrderPageListener orderPageListener, final Callback callback) {
        // Prefetches past the last chapter are skipped; for example, with 20 chapters, index 20 or
        // above returns here.
        if (prefetch && orderPageListener == null && book != null && chapterIndex >= book.getChapterCount()) {
                return;
        }

        String path = AppPaths.getSerializedEpubChapPathName(bookId, chapterIndex);
        // Prefetch skips chapters already on disk, while a direct request still goes to the
        // dispatcher.
        if (FileUtil.isExist(path) && prefetch) {
            return;
        }

        OpenBookSilentUploader.getInstance().clearErrorRecord();
        // The record holds a 1-based chapter number, so index 4 is logged as chapter=5.
        OpenBookSilentUploader.getInstance().addErrorRecord("chapFee,onSerializedEpubJNITurnChap,bookId=" + bookId + ",chapter=" + (chapterIndex + 1));

        ReadOrderTaskDispatcher.getInstance().ttsChapFee(bookId, chapterIndex, prefetch, new Observer2() {
            @Override
            public void update(Observable2 observable, boolean isSuc, Object obj) {

                // A prefetch result only opens the order page, and only when both a callback and a
                // listener were given, which is the case for downloadChapter with isOrderChap
                // true.
                if (prefetch) {
                    if (callback != null && orderPageListener != null) {
                        orderPageListener.showOrderPage();
                    }
                    return;
                }

                int errorCode = -1;
                String msg = "";
                if (obj != null) {
                    JSONObject jsonErrorMsg = (JSONObject) obj;
                    errorCode = jsonErrorMsg.optInt("errorCode");
                    msg = jsonErrorMsg.optString("errorMessage");
                }

                // A failure without an error message is not reported at all.
                if (!isSuc && msg.isEmpty()) {
                    return;
                }

                String path = AppPaths.getSerializedEpubChapPathName(bookId, chapterIndex);
                // Success counts only if the chapter file exists; otherwise failure is reported
                // with the parsed code and message.
                if (isSuc && FileUtil.isExist(path)) {
                    if (callback != null) {
                        callback.onDownloadFinish(bookId, chapterIndex);
                    }
                } else {
                    if (callback != null) {
                        callback.onDownloadFail(errorCode, msg, obj);
                    }
                }
            }
        }, orderPageListener);
    }

    @Override
    public void onFeeSuc() {
        fetchChapter(bookProperty.getBookId(), pendingChapId, false, null, callback);
    }

    @Override
    public void downloadChapter(int bookId, int chapterIndex, boolean isOrderChap, final Callback callback) {
        LogUtil.D("tts-download", String.format("EpubDownload::onJNIEventDownChap:%d", chapterIndex, isOrderChap ? "back" : "font"));
        this.callback = callback;

        fetchChapter(bookId, chapterIndex, isOrderChap, new OrderPageListener() {
            @Override
            public void showOrderPage() {
                pendingChapId = chapterIndex;
                callback.onShowOrderPage();
            }
        }, callback);
    }

    @Override
    public void downloadChapterByCache(int bookId, int chapterIndex) {
        LogUtil.E("TTS-MSG-D", "downloadChapterByCache:" + chapterIndex);
        if (bookProperty == null) {
            return;
        }
        // Prefetches the next three chapters, for example 7, 8 and 9 after chapter 6, with no
        // callback or listener.
        fetchChapter(bookProperty.getBookId(), chapterIndex + 1, true, null, null);
        fetchChapter(bookProperty.getBookId(), chapterIndex + 2, true, null, null);
        fetchChapter(bookProperty.getBookId(), chapterIndex + 3, true, null, null);
    }
}
