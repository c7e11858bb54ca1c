/*
 * Connects a native reader core (ReturnCodeMapper) to text-to-speech playback. It opens a book
 * file, fetches speakable content around a cursor position, and reacts to core messages that say a
 * chapter file, DRM token, timestamp or serialized EPUB resource must be fetched first. Core
 * messages arrive on engineHandler on the main looper, which dispatches them to download and token
 * routines; each of those ends in onEngineEvent on success or onRequestFail on failure. Two
 * waiters are shared state: openBookLiveData, resolved by onBookOpened or onRequestFail, and
 * ttsCallbackData, retried by onEngineEvent. Downloads only work after a successful openBook,
 * because that is where downloader and chapterTts are created.
 */
package com.torbedor.ReadComponent.CommonLayer.JniEngine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.torbedor.ReadComponent.CommonLayer.Download.drm.DrmCallback;
import com.torbedor.ReadComponent.CommonLayer.Download.drm.DrmPaths;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.SerializedEpubUtils;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.DownloadTask;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.DrmTokenTask;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ReadOrderTaskManager;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.TtsModule.Tts.ChapterDownloadListener;
import com.torbedor.ReadComponent.TtsModule.Tts.ChapterListLoader;
import com.torbedor.ReadComponent.TtsModule.Tts.TtsManager;
import com.torbedor.ReadComponent.TtsModule.Tts.TtsReadState;
import com.torbedor.ReadComponent.TtsModule.Tts.download.EngineDownload;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.MsgLiveData;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.UtilTools;
import com.torbedor.iReader.JNI.JNIHandler;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.BookProperty;
import com.torbedor.iReader.JNI.runtime.ReaderController;
import com.torbedor.iReader.JNI.runtime.ReturnCodeMapper;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.core.drm.DRMHelperPlugin;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.task.serial.Observable2;
import com.torbedor.iReader.task.serial.Observer2;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.utils.ReflexUtil;
import com.torbedor.iReader.voice.media.PlayController;
import com.torbedor.report.collector.OpenBookSilentUploader;

import java.util.List;

/**
 * Registers itself with the core as token loader, so the native side can pull DRM token bytes
 * synchronously through loadToken.
 */
public class TtsJniEngine implements JNITokenLoader {
    //Core class
    public ReturnCodeMapper jniCore = null;
    private TtsReadState ttsSession;
    protected String filePath;
    protected String startPosition;
    protected BookProperty bookProperty;
    private EngineDownload downloader;
    private ChapterListLoader chapterTts;
    private BaseBook book;
    /**
     * Set true only after openPosition succeeds in onBookOpened, and cleared by message 90004;
     * while it is false, onEngineEvent retries opening instead of serving content.
     */
    private boolean opened;


    /**
     * Waiter for the open result: it gets 1 on success, 2 while the chapter list is still loading,
     * and 3 on failure. It is nulled after a final post, so a final result reaches it once.
     */
    private MsgLiveData<Object> openBookLiveData = null;
    /**
     * Pending content request stored by getTTSContent when the core first needs a resource;
     * onEngineEvent retries it and onRequestFail fails it.
     */
    private ContentRequest<JNIPositionContent[], ChapterDownloadListener> ttsCallbackData = null;
    /**
     * Filled on the UI thread with the diagnostic text that DrmTokenTask wrote during loadToken.
     */
    private String loadTokenMessage;

    /**
     * Returns a path only for book type 5 and only if the token file already exists on disk;
     * otherwise it returns null, and openBook opens with no token.
     */
    private String getDrmTokenPath() {
        if (null == bookProperty) {
            return null;
        }
        if (bookProperty.getBookType() != 5) {
            return null;
        }
        String tokenPath = DrmPaths.getDRMTokenDownloadPath(bookProperty.getBookId());
        if (FileUtil.isExist(tokenPath))
            return tokenPath;
        return null;
    }

    /**
     * The token loader is set before any open, so tokens can be requested during openBook. The
     * engineHandler field initializer has already run, so the JNIHandler never returns null.
     */
    public TtsJniEngine(TtsReadState readState) {
        this.ttsSession = readState;
        jniCore = new ReturnCodeMapper(new JNIHandler() {
            @Override
            public Handler getHandler() {
                return engineHandler;
            }
        });
        //Load token
        jniCore.setTokenLoader(this);
        filePath = readState.saveBean.getFilePath();
        // Book properties are read from the saved file path; getDrmTokenPath, isSerialEpub and
        // cacheMoreChapter depend on them.
        bookProperty = ReaderController.getFileBookProperty(filePath);
        startPosition = ttsSession.getCurtPos();
        ttsSession.book.setCore(jniCore);
        book = ttsSession.book;
    }

    /**
     * requestDrmToken compares these to skip duplicate requests: chapterIndex against the chapter
     * for serialized EPUB, and drmRequesting for other books.
     */
    int chapterIndex = -1;
    boolean drmRequesting = false;

    public Handler getEngineHandler() {
        return engineHandler;
    }

    //Engine message processing
    public Handler engineHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.D(TAG_MSG, String.format("handleMessage:%s", msg.toString()));
            switch (msg.what) {
                // These codes go unchanged to the downloader; they are dropped until openBook has
                // created one.
                case 111:
                case 112:
                case 600:
                case 90071:
                case 90072: {
                    LogUtil.D(TAG_MSG, String.format("handleMessage:%s", msg.toString()));
                    if (downloader != null) {
                        downloader.handleMessage(msg);
                    }
                }
                break;
                // arg1 is the book id and arg2 the chapter. Book types 10 and 9 use arg2 as is,
                // while other types add one; for example, arg2 = 3 on a type 24 book downloads
                // chapter 4.
                case 90009:
                case 90010:
                case 90050: {
                    if (null != book
                            && null != book.getBookProperty()
                            && (book.getBookProperty().getBookType()
                            == 10 || book.getBookProperty().getBookType() == 9)) {
                        //Download chapter
                        downloadChapter(msg.arg1, msg.arg2);
                    } else {
                        //Download chapter
                        downloadChapter(msg.arg1, msg.arg2 + 1);
                    }
                }
                break;
                case 90063: {
                    if (downloader == null) {
                        return;
                    }
                    // Inside the TTS player fragment, types 10 and 5 report the fee-needed message
                    // instead of starting a whole-book download.
                    if (TtsManager.isTTSPlayerFragment()
                            && null != book
                            && null != book.getBookProperty()
                            && (book.getBookProperty().getBookType() == 10 || book.getBookProperty().getBookType() == 5)) {
                        onRequestFail(90009, -1, AppState.getString(R.string.tts_need_fee), null);
                        return;
                    }
                    if (book != null && book.getBookItem() != null) {
                        downloader.downloadBook((int) book.getBookItem().mBookID
                                , book.getBookItem().mName);
                    }
                }
                break;
                case 90056: {
                    //Permission token - free data
                    requestDrmToken(msg.arg1, isSerialEpub() ? (msg.arg2 + 1) : -9527, false);
                }
                break;
                case 90057: {
                    //Download DRM timestamp
                    downloadDrmTimeStamp();
                }
                break;
                case 90058: {
                    //Permission token - charge data
                    requestDrmToken(msg.arg1, isSerialEpub() ? (msg.arg2 + 1) : -9527, true);
                }
                break;
                // The book is opened again from the start, including a chapter list reload
                // (isReUpdate true).
                case 90004: {
                    opened = false;
                    onBookOpened(true);
                }
                break;
                case 90067: {
                    //Resource download
                    downloadSerialEpubRes();
                }
                break;
                case 410: {
                    // Reopens with no waiter, so failures reach the user through onRequestFail's
                    // toast path.
                    openBook(null);
                }
                break;

            }
        }
    };

    //Request the DRM token of a chapter
    private final void requestDrmToken(final int bookId, final int chapter, final boolean chapFee) {
        if (AppConfig.getNetType() == -1) {
            onRequestFail(90009, -1, AppState.getString(R.string.online_net_error_tip), null);
            return;
        }
        // Serialized EPUB books dedupe by chapter number, other books by the drmRequesting flag.
        if (isSerialEpub() ? chapterIndex == chapter : drmRequesting) {
            return;
        }
        OpenBookSilentUploader.getInstance().addErrorRecord("chapFee,onJNIEventDRMTokenInner," + "bookId=" + bookId + ",chapter=" + chapter);
        DrmTokenTask tokenTask = new DrmTokenTask(bookId, chapter, chapFee);
        ReadOrderTaskManager.getInstance().startFrontTask(tokenTask, new Observer2() {

            @Override
            public void update(Observable2 observable, boolean isSuccess, Object ext) {
                if (isSuccess) {
                    if (chapFee) {
                        onEngineEvent(90058);
                    } else {
                        onEngineEvent(90056);
                    }
                } else {
                    if (isSerialEpub()) {
                        // The stale chapter file is removed first so the fresh download does not
                        // find an old copy.
                        String path = AppPaths.getSerializedEpubChapPathName(bookId, chapter);
                        if (FileUtil.isExist(path)) {
                            FileUtil.delete(path);
                        }
                        downloadChapter(bookId, chapter);
                    } else {
                        onRequestFail(90056, -1, "获取token失败", null);
                    }
                }
            }
        });
    }

    private boolean isSerialEpub() {
        return (bookProperty != null && bookProperty.getBookType() == 24);
    }

    /**
     * Guards run in order: inside the player fragment, type 5 fails with the fee message; no
     * network fails; no downloader returns silently. Outside the fragment, types 10 and 9 pause
     * TTS and play guide voice 4 instead of downloading. Only then does the downloader fetch the
     * chapter.
     */
    private final void downloadChapter(int bookId, int chapter) {
        if (TtsManager.isTTSPlayerFragment()) {
            if (null != book && null != book.getBookProperty() && book.getBookProperty().getBookType() == 5) {
                //Charge chapters
                onRequestFail(90009, -1, AppState.getString(R.string.tts_need_fee), null);
                return;
            }
        }
        if (AppConfig.getNetType() == -1) {
            onRequestFail(90009, -1, AppState.getString(R.string.online_net_error_tip), null);
            return;
        }
        if (downloader == null) {
            return;
        }
        if (!TtsManager.isTTSPlayerFragment() && null != book && null != book.getBookProperty() &&
                (book.getBookProperty().getBookType() == 10 || book.getBookProperty().getBookType() == 9)) {
            TtsManager.pauseTTS();
            //Play the guide voice
            PlayController.getInstance().playGuideVoice(4, false);
            return;
        }
        // The third argument is true when the request comes from outside the TTS player fragment.
        downloader.downloadChapter(bookId, chapter, !TtsManager.isTTSPlayerFragment(), new EngineDownload.Callback() {
            @Override
            public void onDownloadFinish(int resultCode, int chapterIndex) {
                // The result code is ignored; any finish is reported as event 90009, which retries
                // the pending request.
                onEngineEvent(90009);
            }

            @Override
            public void onShowOrderPage() {
                //Pay
                if (!TtsManager.isTTSPlayerFragment()) {
                    TtsManager.pauseTTS();
                    PlayController.getInstance().playGuideVoice(4, false);
                } else {
                    // Inside the fragment, the fee prompt is left to the waiting content callback;
                    // with no callback it is dropped.
                    if (ttsCallbackData != null) {
                        (ttsCallbackData.getCallback()).onChapNeedFee(bookId, chapter);
                    }
                }
            }

            @Override
            public void onDownloadFail(int resultCode, String message, Object extraData) {
                onRequestFail(90009, resultCode, message, extraData);
            }
        });
    }

    /**
     * With no network it goes straight to setTimeStamp(null), which falls back to the device
     * clock. DRM callbacks are moved to the UI thread so setTimeStamp runs there, like the
     * handler.
     */
    private final void downloadDrmTimeStamp() {
        LogUtil.E("LOG", "down DRM TimeStamp");
        int netType = DeviceInforPlugin.getNetTypeImmediately(AppState.getAppContext());
        if (netType == -1) {
            setTimeStamp(null, "NET_TYPE_INVALID=true");
            return;
        }
        DRMHelperPlugin drm = new DRMHelperPlugin();
        drm.setDRMTimeStampListener(new DrmCallback() {
            @Override
            public void onComplete(final String timeStamp) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        setTimeStamp(timeStamp, "onComplete");
                    }
                };
                AppState.runOnUiThread(runnable);
            }

            @Override
            public void onError(final String msg) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        String message = msg;
                        // An empty error message is passed on with an empty reason. Longer
                        // messages are cut to 500 characters.
                        if (!TextUtils.isEmpty(message)) {
                            setTimeStamp(null, ("onError=" + (message.length() > 500 ? message.substring(0, 500) : message)));
                        } else {
                            setTimeStamp(null, "onError=");
                        }
                    }
                };
                AppState.runOnUiThread(runnable);
            }
        });
        drm.getTimeStamp();
    }

    /**
     * Needs book and its property to be set. The resource is downloaded to the version-0 path,
     * then renamed to a path built from the version the core reads from the file. Exceptions while
     * creating the task are only logged, and no failure is reported.
     */
    void downloadSerialEpubRes() {
        final int bookId = book.getBookProperty().getBookId();
        String url = UrlBuilder.URL_SERIALIZED_EPUB_RES + "&bookId=" + bookId;
        final String resPath = AppPaths.getSerializedEpubResPathName(bookId, 0);
        try {
            DownloadTask task = new DownloadTask(bookId, url, resPath);
            ReadOrderTaskManager.getInstance().startFrontTask(task, new Observer2() {
                @Override
                public void update(Observable2 observable, boolean success, Object ext) {
                    // The progress dialog is hidden whatever the outcome.
                    AppState.hideProgressDialog();
                    if (success) {
                        // Before the book is open, if no file is at resPath but
                        // SerializedEpubUtils already reports the resource, the open is retried
                        // directly.
                        if (!opened && !FileUtil.isExist(resPath) && SerializedEpubUtils.havePubRes(bookId)) {
                            onBookOpened(false);
                            return;
                        }

                        // For example, if the file reports version 3, it is moved to the version-3
                        // path, and event 90067 retries the waiting work.
                        int version = core.getSerialEpubPubResVersion(resPath);
                        String destPathName = AppPaths.getSerializedEpubResPathName(bookId, version);
                        success = FileUtil.rename(resPath, destPathName);
                        if (!success) {  //rename reported failure, check whether the target exists
                            success = FileUtil.isExist(destPathName);
                        }
                        if (success) {
                            onEngineEvent(90067);
                        }
                    }
                    if (!success) {
                        onRequestFail(90067, 0, "", null);
                    }
                }
            });
        } catch (final Exception e) {
            LogUtil.E("Exception:", e.getMessage());
        }
    }

    /**
     * A non-empty server timestamp is tried first with setMemTime. If it is missing or the call
     * returns nonzero, the device clock in seconds is used (12345678 ms becomes 12345). Success
     * raises 90057 and failure reports 90057 through onRequestFail. Returns true only when one of
     * the two calls returned 0.
     */
    private boolean setTimeStamp(String timeStamp, String message) {
        int code = -1;
        if (!StringUtil.isEmptyNull(timeStamp)) {
            code = core.setMemTime(timeStamp);
        }
        if (code != 0) {
            code = core.setPhoneCurtTime(System.currentTimeMillis() / 1000);
        }
        if (code == 0) {
            onEngineEvent(90057);
        } else {
            onRequestFail(90057, 0, "", null);
        }
        return code == 0;
    }

    private final static String TAG_MSG = "tts-msg";

    //Event open success
    private final void onBookOpened(boolean isReUpdate) {
        LogUtil.D(TAG_MSG, String.format("onJNIEventTTSBookOpenSuccess:%s", isReUpdate ? "true" : "false"));
        if (isReUpdate
                && chapterTts != null
                //Load the chapter list into the engine
                && !chapterTts.loadChapListToEngine(new ChapterListLoader.ChapterListCallback() {
            @Override
            public void onSuccess(List<ChapterItem> listChapter) {
                //To open the book
                onBookOpened(false);
                LogUtil.D(TAG_MSG, String.format("onJNIEventTTSBookOpenSuccess:%s", "onSuccess00"));
            }

            @Override
            public void onFail(int code, String msg) {
                if (openBookLiveData != null) {
                    openBookLiveData.postValue(3, msg);
                    openBookLiveData = null;
                    LogUtil.D(TAG_MSG, String.format("onJNIEventTTSBookOpenSuccess:%s", "onFail00"));
                }
            }

            @Override
            public void onUpdata(List<ChapterItem> listChapter) {

            }
        })) {
            if (openBookLiveData != null) {
                openBookLiveData.postValue(2);
            }
            return;
        }
        if (book == null) {
            return;
        }
        //Set book status
        ReflexUtil.setBookOverStatus(book, jniCore);
        // When mBookOverStatus is 1, the core's catalog status is set to true before the catalog
        // is marked updated.
        if (book.getBookItem() != null && book.getBookItem().mBookOverStatus == 1) {
            jniCore.setCatalogStatus(true);
        }
        jniCore.setCatalogUpdated();
        book.setOpenBookPosition(startPosition);
        if (!book.openPosition()) {
            // The native error is mapped to the same Java codes the handler switches on, so the
            // resource codes match the messages that will later complete them.
            int errorCode = ReturnCodeMapper.mapCodeInJava(jniCore.getOpenError().code);
            switch (errorCode) {
                case 90009:
                case 90056:
                case 90057:
                case 90058:
                case 90063:
                case 90067: {
                    LogUtil.D(TAG_MSG, String.format("onJNIEventTTSBookOpenSuccess:%d", errorCode));
                }
                break;
                default:
                    if (openBookLiveData != null) {
                        openBookLiveData.postValue(3);
                        openBookLiveData = null;
                        LogUtil.D(TAG_MSG, String.format("onJNIEventTTSBookOpenSuccess:%s", "onFail"));
                    }
            }
            return;
        }
        opened = true;
        //Open the success callback
        if (openBookLiveData != null) {
            openBookLiveData.postValue(1);
            openBookLiveData = null;
            LogUtil.D(TAG_MSG, String.format("onJNIEventTTSBookOpenSuccess:%s", "onSuccess"));
        }
    }

    /**
     * Wraps a callback. reGetContent returns true when the request is finished and should be
     * dropped; the default finishes at once.
     */
    public static abstract class ContentRequest<T, C> {
        C callback = null;

        ContentRequest(C callback) {
            this.callback = callback;
        }

        public boolean reGetContent(int errorCode) {
            return true;
        }

        public C getCallback() {
            return callback;
        }
    }


    /**
     * Completion point for downloads and tokens. Before the book is open it retries opening.
     * Afterwards it retries the pending content request and keeps it only when the retry returns
     * false.
     */
    void onEngineEvent(int what) {
        if (!opened) {
            onBookOpened(false);
            return;
        }
        if (ttsCallbackData != null) {
            if (ttsCallbackData.reGetContent(what)) {
                ttsCallbackData = null;
            }
        }
    }

    /**
     * chapIndex 5 uses appendEpub with no error output; any other value uses appendChap, which
     * fills error.
     */
    public boolean appendChap(String nextChapPath, int chapIndex, ZLError error) {
        if (chapIndex == 5) {
            return jniCore.appendEpub(nextChapPath);
        }
        return jniCore.appendChap(nextChapPath, error);
    }

    public ReturnCodeMapper baseCore() {
        return jniCore;
    }

    public void setFilePath(String path) {
        filePath = path;
    }

    /**
     * Returns null at the first catalog entry, because index 0 gives -1.
     */
    public String getPrevCatalogPosition() {
        int curIndex = getCurtCatalogIndex() - 1;
        return curIndex >= 0 ? createPositionByCatalog(curIndex) : null;
    }

    public int getCurtCatalogIndex() {
        // A session index of 0 or more wins; a negative one falls back to the core's current
        // catalog index.
        return ttsSession.getCurtCatalogIndex() >= 0 ? ttsSession.getCurtCatalogIndex() : jniCore.getCatalogIndexCur();
    }

    public String getNextCatalogPosition() {
        // Returns null at the last entry; with 10 entries and current index 9, index 10 fails the
        // bound.
        int curIndex = getCurtCatalogIndex() + 1;
        return curIndex < jniCore.getCatalogCount() ? createPositionByCatalog(curIndex) : null;
    }

    /**
     * Out-of-range indexes give null. A null position on a ZY EPUB trial also posts 90063, which
     * starts the whole-book download path, but null is still returned.
     */
    public String createPositionByCatalog(int index) {
        if (index < jniCore.getCatalogCount() && index >= 0) {
            String chapterId = jniCore.createPositionByCatalog(index, false);
            if (chapterId == null && book.getBookProperty().isZYEpubTrail()) {
                engineHandler.sendEmptyMessage(90063);
            }
            return chapterId;
        }
        return null;
    }

    /**
     * Returns null without a callback. Each retry asks the core for up to 10000 units around the
     * cursor. Content, even an empty array, is delivered and ends the request. If the core still
     * reports the same code as the event that triggered the retry, the resource is still missing,
     * so it fails. Any other code keeps waiting; for example, a retry after 90056 that now reports
     * 90009 waits for the chapter download.
     */
    public ContentRequest<JNIPositionContent[], ChapterDownloadListener> createTTSData(final String cursorPosition, final LoadDirction loadDirction, final int chapterIndex, final ChapterDownloadListener _callback) {
        return _callback == null ? null : new ContentRequest<JNIPositionContent[], ChapterDownloadListener>(_callback) {

            @Override
            public boolean reGetContent(int what) {
                ZLError error = new ZLError();
                JNIPositionContent[] items = jniCore.getTTSContent(cursorPosition, loadDirction.ordinal(), 10000, chapterIndex, true, error);
                if (items != null) {
                    callback.onChapDownloadFinish(items);
                    return true;
                } else if (ReturnCodeMapper.mapCodeInJava(error.code) == what) {
                    callback.onFail(0, "获取章节内容失败！", null);
                    return true;
                }
                return false;
            }
        };
    }


    public JNIPositionContent[] getTTSContent(String cursorPosition, LoadDirction loadDirction, int chapterIndex, ChapterDownloadListener callback) {
        // A previous pending request is dropped first, so only the latest cursor is retried.
        ttsCallbackData = null;
        LogUtil.D(TAG_MSG, String.format("getTTSContent::%s::%s", cursorPosition, loadDirction));
        if (cursorPosition == null) return null;
        ZLError error = new ZLError();
        // The core is told whether a callback exists, and that matches whether waiting is
        // possible.
        JNIPositionContent[] items = jniCore.getTTSContent(cursorPosition, loadDirction.ordinal(), 10000, chapterIndex, callback != null, error);
        if ((items == null || items.length == 0) && callback != null) { //No content: wait for the engine callback or report the error
            int errorCode = ReturnCodeMapper.mapCodeInJava(error.code);
            LogUtil.D(TAG_MSG, String.format("getTTSContent::error::%d-%d", error.code, errorCode));
            // Resource codes store a retry request and call onLoading; 510 reports last chapter;
            // -1 reports a blank failure; any other code gives no callback. In each case the
            // caller gets null.
            switch (errorCode) {
                //Enter the waiting callback state
                case 90009:
                case 90063:
                case 90067:
                case 90056:
                case 90057:
                case 90058: {
                    ttsCallbackData = createTTSData(cursorPosition, loadDirction, chapterIndex, callback);
                    callback.onLoading();
                }
                break;
                case 510:
                    callback.onFail(0, AppState.getString(R.string.tts_already_is_last_chapter), null);
                    break;
                case -1:
                    callback.onFail(0, "", null);
                    break;

            }
            items = null;
        } else if (items != null && items.length > 0) {
            LogUtil.D(TAG_MSG, String.format("getTTSContent::%s", items.toString()));
        }
        return items;
    }


    /**
     * A nonzero result from the core posts 3 at once. On success, downloader and chapter loader
     * are created only the first time chapterTts is null. The waiter is stored in both cases, so
     * onBookOpened or onRequestFail can resolve it.
     */
    public void openBook(MsgLiveData<Object> msgLive) {
        if (jniCore.openBook(filePath, getDrmTokenPath()) != 0) {
            if (msgLive != null) {
                msgLive.postValue(3);
            }
        } else {
            if (chapterTts == null) {
                downloader = EngineDownload.create(ttsSession.book);
                chapterTts = ChapterListLoader.create(ttsSession.book);
            }
        }
        this.openBookLiveData = msgLive;
    }

    /**
     * Called by the core to get token bytes synchronously. The builder's diagnostic text is copied
     * to loadTokenMessage on the UI thread.
     */
    public byte[] loadToken(int bookID, int chapterID) {
        StringBuilder builder = new StringBuilder();
        byte[] token = DrmTokenTask.getDrmToken(bookID, chapterID, builder);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                loadTokenMessage = builder.toString();
            }
        };
        AppState.runOnUiThread(runnable);
        return token;
    }

    /**
     * Closes the core and drops book and session, clearing the session listener so it gets no
     * further updates.
     */
    public void release() {
        if (baseCore() != null) {
            baseCore().close();
        }

        book = null;
        if (ttsSession != null) {
            ttsSession.listener = null;
            ttsSession = null;
        }
    }

    /**
     * Prefetches the chapter after chapterIndex into cache; it does nothing before openBook has
     * created the downloader.
     */
    public void cacheMoreChapter(int chapterIndex) {
        if (downloader != null)
            downloader.downloadChapterByCache(bookProperty.getBookId(), (chapterIndex + 1));
    }

    /**
     * With no waiter, TTS is stopped and the message, or a default text when it is empty, is shown
     * as a toast. Each waiter then gets the failure once and is cleared: the open waiter with 3,
     * the content request through onFail.
     */
    void onRequestFail(int what, int code, String msg, Object ext) {

        //Nobody waits for the result: stop TTS and show the error
        if (openBookLiveData == null
                && ttsCallbackData == null) {
            if (TtsManager.getInstance() != null && TtsManager.getInstance().ttsController != null) {
                TtsManager.getInstance().ttsController.stop(UtilTools.TTSStopBy.notRecord, true, ReflexUtil.ExitCode.NORMAL);
            }
            if (msg != null && msg.length() > 0)
                AppState.showToast(msg);
            else
                PluginBridge.showToast(R.string.str_tts_play_failed);
        }

        if (openBookLiveData != null) {
            openBookLiveData.postValue(3, msg);
            LogUtil.D(TAG_MSG, String.format("onRequestFail::mMsgLiveOpenBook::%d", what));
            openBookLiveData = null;
        }
        if (ttsCallbackData != null && ttsCallbackData.getCallback() != null) {
            ttsCallbackData.getCallback().onFail(code, msg, ext);
            ttsCallbackData = null;
            LogUtil.D(TAG_MSG, String.format("onRequestFail::mGetTTSCallbackData::%d", what));
        }
    }

}
