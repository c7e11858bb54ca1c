/*
 * Abstract base for the per-book download strategies used by playback; create builds the concrete
 * subclass through ReflexUtil. The constructor caches the book and its BookProperty, and
 * subclasses override the empty download hooks and store the caller's Callback in the shared
 * field. handleMessage routes fee messages to showFeeOrder, to a failure callback or to onFeeSuc,
 * so a subclass reacts to ordering results by overriding those two methods.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.download;

import android.os.Message;
import android.util.Log;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.TtsModule.Tts.ChapterDownloadListener;
import com.torbedor.iReader.JNI.runtime.BookProperty;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.utils.ReflexUtil;
import com.torbedor.iReader.voice.media.PlayController;
import com.torbedor.router.api.Postcard;
import com.torbedor.router.api.Router;

public abstract class EngineDownload {
    protected BaseBook book;
    protected Callback callback;
    protected BookProperty bookProperty;

    protected EngineDownload(BaseBook book) {
        this.book = book;
        // Taken once here; both subclasses' cache methods return early when it is null.
        bookProperty = book.getBookProperty();
    }

    public static EngineDownload create(BaseBook book) {
        return ReflexUtil.createEngineDownload(book);
    }

    /**
     * True when the file at AppPaths.getChapPathName for this book and index already exists.
     */
    protected static boolean isChapCached(int bookId, int chapterIndex) {
        String path = AppPaths.getChapPathName(bookId, chapterIndex);
        return FileUtil.isExist(path);
    }

    protected boolean isChapMissing(int chapterIndex) {
        return book.getCore().isMissingChap(chapterIndex);
    }

    /**
     * 下载书籍
     */
    public void downloadBook(int bookId, String path) {

    }

    /**
     * 下载章节
     */
    public void downloadChapter(int bookId, int chapterIndex, boolean isOrderChap, Callback callback) {

    }

    /**
     * 缓存章节
     */
    public void downloadChapterByCache(int bookId, int chapterIndex) {

    }

    /**
     * With no fee required or no current activity, the current download task is cancelled;
     * otherwise the fee page opens with request code 4096 and the callback gets onShowOrderPage.
     * The progress dialog is hidden in both cases.
     */
    void showFeeOrder() {
        if (!isFeeRequired() || AppState.getCurrActivity() == null) {
            ReflexUtil.cancelCurrDownloadTask();
        } else {
            Postcard p = Router.getInstance().build("/readcomponent/ActivityFee");
            p.withInt("start_from", 1);
            p.navigation(AppState.getCurrActivity(), 4096);
            Util.overridePendingTransition(AppState.getCurrActivity(), R.anim.slide_in_bottom_500, 0);
            if (callback != null) {
                callback.onShowOrderPage();
            }
        }

        AppState.hideProgressDialog();
    }

    /**
     * The base always requires a fee, so showFeeOrder opens the fee page whenever an activity is
     * present.
     */
    protected boolean isFeeRequired() {
        return true;
    }

    void onFeeSuc() {
    }

    /**
     * 处理订购相关消息
     *
     * @param msg
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 600://联网订阅
                Log.e("TTS-TEST-MSG", "handleMessage::MSG_ONLINE_FEE_SHOW_ORDER");
                showFeeOrder();
                break;
            case 90072:
                Log.e("TTS-TEST-MSG", "MSG_FEE_DATA_ERROR");
                if (callback != null) {
                    callback.onDownloadFail(ChapterDownloadListener.DEFAULT_MODE, "", null);
                }
                break;
            case 90071:
                Log.e("TTS-TEST-MSG", "MSG_FEE_DATA_SUCC");
                PlayController.getInstance().stopGuidePlay();
                onFeeSuc();
                break;
            default:
                break;
        }
    }

    public interface Callback {
        /**
         * 下载结束
         * @param bookId
         * @param chapterIndex chapterIndex索引
         */
        public void onDownloadFinish(int bookId, int chapterIndex);

        /**
         * 下载失败
         * @param errorCode
         * @param errorStr
         * @param exInfo
         */
        public void onDownloadFail(int errorCode, String errorStr, Object exInfo);

        /**
         * 显示订购页面
         */
        public void onShowOrderPage();
    }
}
