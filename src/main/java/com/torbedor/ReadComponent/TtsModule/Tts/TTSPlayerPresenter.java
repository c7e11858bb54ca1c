/*
 * Backs the text-to-speech player page: it decides which book and position to read, drives
 * playback through a TtsManager, and publishes page state to the fragment through SafeLiveData
 * fields. onCreate creates those holders, then onViewCreated picks the saved reading bean from the
 * fragment arguments, the running TtsManager singleton, or UtilTools. It then reuses that
 * singleton or builds a new manager whose book opens asynchronously. Once the book is ready,
 * initOnBookSuc loads screen data, attaches the progress and state listeners, and starts, resumes
 * or just reflects playback. Most user actions first check the forbidden flag and plugin readiness
 * before they move the controller. releaseResource must run at teardown to remove the
 * forever-observers and free a manager that never became the shared instance.
 */
package com.torbedor.ReadComponent.TtsModule.Tts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.lifecycle.Observer;

import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.DownloadProgressInfo;
import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.Ebk3DownloadManager;
import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.ProgressListener;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.SerializedEpubUtils;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ChapPackDownloadTask;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ReadOrderTaskDispatcher;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ReadOrderTaskManager;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.Ebk3Book;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.SerializedEpubBook;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSPlayPage;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSSaveBean;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TtsDownloadState;
import com.torbedor.ReadComponent.TtsModule.Tts.fetcher.TtsRecommendFetcher;
import com.torbedor.ReadComponent.TtsModule.Tts.listener.ResultCallback;
import com.torbedor.ReadComponent.TtsModule.Tts.listener.PluginInstallListener;
import com.torbedor.ReadComponent.TtsModule.Tts.listener.TtsStateListener;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.fragment.TTSPlayerFragment;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.SafeLiveData;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.MsgLiveData;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.GuidePopupManager;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.TTSSilentDownloadManager;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.UtilTools;
import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.ReturnCodeMapper;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.fileDownload.DownloadPaths;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.plugin.BasePlugin;
import com.torbedor.iReader.plugin.LocalPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.plugin.PluginInstaller;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.ZipPlugin;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.task.serial.Observable2;
import com.torbedor.iReader.task.serial.Observer2;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.iReader.utils.ReflexUtil;
import com.torbedor.iReader.voice.media.PlayController;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TTSPlayerPresenter extends BasePresenter<TTSPlayerFragment> {
    /**
     * Keys the fragment arguments and result intent use; onViewCreated reads the first three and
     * the close paths write CLOSE_WITH_POSITION_KEY with the current reading position.
     */
    public static String BEAN_DATA_KEY = "tts_open_bean_data";
    public static String SCREEN_KEY = "tts_open_screen";
    public static String BOOK_PATH_KEY = "tts_open_bookpath";
    public static String CLOSE_WITH_POSITION_KEY = "tts_close_with_position";

    /**
     * Book and engine core copied from ttsManager in initOnBookSuc; both stay null until the book
     * has opened, and several checks such as isForbidTTSRead treat null as not ready yet.
     */
    public BaseBook currentBook;
    /**
     * Chapter index last reported by the progress listener, written only on the UI thread inside
     * onCatalogIndexChange.
     */
    public int currentCatalogIndex;
    public int retryCount;
    public TtsManager ttsManager = null;
    public SafeLiveData<Integer> catalogIndexData;
    public SafeLiveData<ArrayList<ChapterItem>> chapterListData;
    public SafeLiveData<Integer> configValueData;
    public SafeLiveData<String> chapterNameData;
    public SafeLiveData<TTSPlayPage.VoicePlay> voicePlayData;
    /**
     * Play state codes posted here follow onStateChange: 1 after init, 3 playing, 4 paused, 0
     * stopped; onTingPlayStateChange posts its raw state into the same field.
     */
    public SafeLiveData<Integer> playStateData;
    public SafeLiveData<TTSPlayPage.OtherInfo> otherInfoData;
    public SafeLiveData<TTSPlayPage.RecommendBean> recommendData;
    public SafeLiveData<Integer> downloadProgressData;
    public ReturnCodeMapper engineRuntime;
    /**
     * Saved reading state for this page, taken from arguments, the running manager or UtilTools in
     * onViewCreated; later calls such as fetchSimilarityBooks and initOnBookSuc dereference it.
     */
    private TTSSaveBean saveBean = null;
    /**
     * Listener and observer are created lazily and then reused, so every chapter-pack dispatch
     * from this presenter reports to the same instances.
     */
    private ChapPackDownloadTask.ChapPackDownloadProgressListener chapPackProgressListener;
    private Observer2 chapPackObserver;

    /**
     * Mirrors the bean's forbid flag from setHeaderData; it forces the default voice name and
     * makes isForbidTTSRead true once the book is loaded.
     */
    private boolean forbidTtsFlag;
    private TtsRecommendFetcher bookFetcher;
    private String sourceActivityName = null;
    private String bookFilePath;

    /**
     * LiveData pairs registered with observeForever; each observer is kept in a field so
     * releaseResource can remove it, otherwise they would keep this presenter reachable.
     */
    MsgLiveData<ArrayList<ChapterItem>> chapterListMessages;
    Observer<MsgLiveData.Msg<ArrayList<ChapterItem>>> chapterListObserver;
    MsgLiveData<Object> messageData;
    Observer<MsgLiveData.Msg<Object>> messageObserver;

    public TTSPlayerPresenter(TTSPlayerFragment mView) {
        super(mView);
    }

    /**
     * Method reference to the static checkTtsPlugin, so calling onPluginNotInstall on this
     * listener runs the plugin download or status check.
     */
    private final PluginInstallListener pluginCheckListener = TTSPlayerPresenter::checkTtsPlugin;


    /**
     * Shows the new-voice guide popup at most once per install: it returns early unless the view
     * is attached, this page is the current activity, and the controller reports a new voice. The
     * preference flag is written before the delayed post, so the guide counts as shown even if the
     * view is gone when the runnable runs.
     */
    private void showVoiceGuide(int delay) {
        if (getView() == null) {
            return;
        }
        final View showView = getView().getVoiceView();
        if (showView == null
                || getView() == null
                || getView().getActivity().isFinishing()) {
            return;
        }
        if (AppState.getHandler() == null) {
            return;
        }
        Activity activity = AppState.getCurrActivity();
        if (activity != null) {
            if (activity != getView().getActivity()) {
                return;
            }
        }
        if (getTtsController() != null) {
            if (!getTtsController().isHaveNewVoice()) {
                return;
            }
        }

        boolean isTTSVoiceShow = SocketPreferences.getInstance().getBoolean("sp_tts_guide_new_voice", false);
        if (isTTSVoiceShow) {
            return;
        }
        SocketPreferences.getInstance().setBoolean("sp_tts_guide_new_voice", true);
        // Positions a popup 156dp wide centred above the voice view. For example, with a 100px
        // view at x=150 and 156dp=468px, offsetX=(468-100)/2=184; 150-184 is negative, so the
        // popup snaps to the view's left edge with offsetX 0 and the arrow at 50px.
        AppState.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int offsetX = 0;
                int arrowLeft = 0;

                // Rechecked at run time because the delay lets the view detach or hide after the
                // post.
                if (showView.getParent() != null && showView.getVisibility() == View.VISIBLE) {
                    int[] loc = new int[2];
                    showView.getLocationOnScreen(loc);

                    offsetX = (Util.dipToPixel(156) - showView.getWidth()) / 2;
                    if (loc[0] - offsetX < 0) {
                        arrowLeft = showView.getWidth() / 2;
                        offsetX = 0;
                    }

                    GuidePopupManager.instance().showTTSNewVoice(getView().getActivity(), getView().getActivity().getWindow().getDecorView(), loc[0] - offsetX, loc[1] - showView.getHeight(), arrowLeft);
                }

            }
        }, delay);
    }

    @Override
    public void onCreate(Bundle mSavedInstance) {
        super.onCreate(mSavedInstance);
        this.configValueData = new SafeLiveData<>();
        downloadProgressData = new SafeLiveData<>();
        downloadProgressData.setValue(0);
        TTSPlayPage.VoicePlay vu = new TTSPlayPage.VoicePlay();
        voicePlayData = new SafeLiveData<>();
        voicePlayData.setValue(vu);
        chapterNameData = new SafeLiveData<>();
        chapterListData = new SafeLiveData<>();
        chapterListData.setValue(new ArrayList<>());
        catalogIndexData = new SafeLiveData<>();
        catalogIndexData.setValue(0);
        playStateData = new SafeLiveData<>();
        bookFetcher = new TtsRecommendFetcher();
        recommendData = new SafeLiveData<>();
        otherInfoData = new SafeLiveData<>();
    }

    @Override
    public void onViewCreated(View view, Bundle saveInstance) {
        super.onViewCreated(view, saveInstance);

        boolean isOpenWithBean = false;
        LogUtil.D("tts-msg", String.format("onViewCreated::"));

        if (getView() != null && getView().getArguments() != null) {
            saveBean = (TTSSaveBean) getView().getArguments().getSerializable(BEAN_DATA_KEY);
            sourceActivityName = getView().getArguments().getString(SCREEN_KEY, null);
            bookFilePath = getView().getArguments().getString(BOOK_PATH_KEY, null);
        }
        // A bean passed in means the page was opened for a specific book: if another book is
        // playing, its manager is released; if it is the same file, playback is stopped with
        // notRecord before being set up again.
        if (saveBean != null) {
            if (TtsManager.getInstance() != null) {
                if (!TtsManager.getInstance().ttsSession.saveBean.getFilePath().equals(saveBean.getFilePath())) {
                    TtsManager.releaseInstance();
                } else {
                    TtsManager.stopTTS(UtilTools.TTSStopBy.notRecord);
                }
            }
            isOpenWithBean = true;
        } else {
            // With no bean in the arguments, the running manager's current bean is preferred over
            // the one from UtilTools; if neither exists there is nothing to read.
            if (TtsManager.getInstance() != null) {
                saveBean = TtsManager.getTTSCurtBean();
            } else {
                saveBean = UtilTools.getTTSBeanFromSp();
            }

            if (saveBean == null) {
                PluginBridge.showToast(R.string.str_tts_failed);
                if (isViewAttached()) getView().finish();
                return;
            }
        }

        // Reusing the singleton means its book is already open, so initOnBookSuc runs immediately;
        // a new manager must first pass init and then open the book.
        if (TtsManager.getInstance() != null) {
            ttsManager = TtsManager.getInstance();
            ttsManager.init(saveBean);
            setHeaderData(ttsManager.ttsSession.book, saveBean);
            initOnBookSuc(isOpenWithBean);
        } else {
            ttsManager = new TtsManager();
            if (!ttsManager.init(saveBean)) {
                PluginBridge.showToast(R.string.str_tts_failed);
                if (isViewAttached()) getView().finish();
                return;
            }
            setHeaderData(ttsManager.ttsSession.book, saveBean);
            messageData = new MsgLiveData<>();
            // Copied into an effectively final local so the anonymous observer can read it later.
            boolean finalIsOpenWithBean = isOpenWithBean;
            messageObserver = new Observer<MsgLiveData.Msg<Object>>() {
                @Override
                public void onChanged(MsgLiveData.Msg<Object> objectMsg) {
                    // Open-book messages: 3 is a failure that closes the page, showing the message
                    // text or the generic failure toast; 2 shows a progress dialog; 1 is success.
                    // Other codes are ignored.
                    switch (objectMsg.what) {
                        case 3:
                            AppState.hideProgressDialog();
                            if (objectMsg.text != null && !objectMsg.text.isEmpty()) {
                                PluginBridge.showToast(objectMsg.text);
                            } else {
                                PluginBridge.showToast(R.string.str_tts_failed);
                            }

                            if (isViewAttached()) {
                                getView().finish();
                            }

                            break;
                        case 2:
                            AppState.showProgressDialog("");
                            break;
                        case 1:
                            AppState.hideProgressDialog();
                            // Fills in the chapter name from the engine only when the bean had
                            // none, because setHeaderData could only use the bean's name.
                            if (getView() != null
                                    && TextUtils.isEmpty(saveBean.getCurChapterName())
                                    && ttsManager != null
                                    && ttsManager.engine != null
                                    && ttsManager.engine.jniCore != null) {
                                getView().notifyChapName(((core) ttsManager.engine.jniCore).getChapterNameCur());
                            }

                            initOnBookSuc(finalIsOpenWithBean);

                            break;

                    }
                }
            };
            // Registered before openBook so a result posted during the call is not missed;
            // releaseResource removes it.
            messageData.observeForever(messageObserver);
            ttsManager.engine.openBook(messageData);
        }
    }

    /**
     * Book type 24 is the one this class casts to SerializedEpubBook in handleChapPackFee and
     * routes to the chapter-pack tasks.
     */
    private boolean isSerializedBook() {
        return currentBook != null && currentBook.getBookItem() != null && currentBook.getBookItem().mType == 24;
    }

    /**
     * Receives engine callbacks about chapter changes and speaking progress, possibly off the UI
     * thread, and turns them into LiveData updates and seek bar positions.
     */
    class CatalogAndProgressListener implements TtsProgressListener {

        @Override
        public void onCatalogIndexChange(int index) {
            // Hops to the UI thread because currentCatalogIndex and the engine core are read
            // together there.
            AppState.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A negative index asks the engine for its own current catalog index; if that
                    // is also negative, nothing is published.
                    if (index < 0) {
                        currentCatalogIndex = ttsManager.engine.getCurtCatalogIndex();
                    } else {
                        currentCatalogIndex = index;
                    }
                    LogUtil.E("TTS-CAT", "onCatalogIndexChange:i:" + index + ", c:" + currentCatalogIndex);
                    if (index < 0 && currentCatalogIndex < 0) {
                        return;
                    }

                    chapterNameData.postValue(((core) ttsManager.engine.jniCore).getChapterNameCur());
                    catalogIndexData.postValue(currentCatalogIndex);
                }
            });
        }

        @Override
        public void onSpeakProgress(float progress, int playedTime, int totalTime, boolean reloaded) {
            // The fragment may already be gone when progress arrives, so the update is dropped in
            // that case.
            TTSPlayerFragment fragment = getView();
            if (fragment == null)
                return;

            fragment.bindPlayPosition(playedTime, totalTime);
        }
    }

    /**
     * Attaches one state listener to the controller; it turns TTS status changes into play state
     * codes and refreshes the voice name on entry or mode change. Several callbacks are
     * deliberately empty.
     */
    private void bindTtsListener() {
        if (ttsManager == null || ttsManager.ttsController == null) return;
        ttsManager.ttsController.setTTSListener(new TtsStateListener() {
            @Override
            public void onExitTTS(ReflexUtil.ExitCode exitCode) {
            }

            @Override
            public void setTtsMode(int mode) {
            }

            @Override
            public void setTtsSource(String source) {
            }

            @Override
            public void onEnterTTS() {
                if (getView() == null) return;
                showVoiceGuide(100);
                // Prefers the voice type the controller already knows; otherwise ttsMode 0 selects
                // the local voice name and any other value the online one.
                if (getTtsController().voiceType != null) {
                    getView().notifyVoiceName(getTtsController().voiceType);
                } else {
                    int type = ReadSettingsManager.getInstance().getReadConfig().ttsMode == 0 ? 0 : 1;//从配置中读取对应的本地和在线的选择
                    getView().notifyVoiceName(getVoiceName(type));
                }
            }

            @Override
            public void onChangeTTSMode(int voiceModeOnline) {
                if (getView() == null) return;
                getView().refreshWindowVoiceStatus(voiceModeOnline, ReadSettingsManager.getInstance().getReadConfig().ttsVoiceLocal, ReadSettingsManager.getInstance().getReadConfig().ttsVoiceOnline);
                int type = ReadSettingsManager.getInstance().getReadConfig().ttsMode == 0 ? 0 : 1;//从配置中读取对应的本地和在线的选择

                String voiceName = getVoiceName(type);

                getView().notifyVoiceName(voiceName);
            }

            @Override
            public void onStateChange(TTSStatus ttsStatus) {
                LogUtil.D("tts-jump", "onStateChange:" + ttsStatus.toString());
                if (getView() == null) {
                    return;
                }
                switch (ttsStatus) {
                    case Inited:
                        AppState.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isViewAttached())
                                    getView().updateSeekBarStatus();
                            }
                        });
                        // Inited is posted as code 1 through the two-argument postValue with
                        // 1000L; Pause, Play and Stop map to 4, 3 and 0.
                        playStateData.postValue(1, 1000L);
                        break;
                    case Pause:
                        playStateData.postValue(4);
                        break;
                    case Play:
                        playStateData.postValue(3);
                        break;
                    case Stop:
                        playStateData.postValue(0);
                        break;
                }
                LogUtil.E("TTS-CAT", "onStateChange:" + catalogIndexData.getValue());
            }

            @Override
            public void onTingPlayStateChange(int state) {
                LogUtil.D("tts-jump", String.format("onTingPlayStateChange【%d】", state));
                playStateData.postValue(state);
            }
        });
    }

    /**
     * True only when the page was opened from the TXT browser activity (name suffix match) and the
     * bookFilePath argument equals the loaded book's file, so returning a position to that reader
     * is meaningful.
     */
    private boolean isFromTxtBrowser() {
        if (!TextUtils.isEmpty(sourceActivityName) && sourceActivityName.endsWith("Activity_BookBrowser_TXT")) {
            return currentBook != null && currentBook.getBookItem() != null && bookFilePath.equals(currentBook.getBookItem().mFile);
        }
        return false;
    }

    /**
     * Type 1 reads the online voice settings, anything else the local ones. When the stored voice
     * id equals the literal "##_##_##" and the controller lists voices, the first listed name
     * wins. An empty result or a forbidden book yields the fixed default name.
     */
    private String getVoiceName(int type) {
        String voiceName;
        if (type == 1) {
            voiceName = ReadSettingsManager.getInstance().getReadConfig().ttsVoiceNameOnline;
            if (getTtsController() != null) {
                if ("##_##_##".equals(ReadSettingsManager.getInstance().getReadConfig().ttsVoiceOnline)) {
                    if (!Util.isEmpty(getTtsController().getOnlineVoiceNames())) {
                        voiceName = getTtsController().getOnlineVoiceNames()[0];
                    }
                }
            }
        } else {
            voiceName = ReadSettingsManager.getInstance().getReadConfig().ttsVoiceNameLocal;
            if (getTtsController() != null) {
                if ("##_##_##".equals(ReadSettingsManager.getInstance().getReadConfig().ttsVoiceLocal)) {
                    if (!Util.isEmpty(getTtsController().getLocalVoiceNames())) {
                        voiceName = getTtsController().getLocalVoiceNames()[0];
                    }
                }
            }
        }
        voiceName = TextUtils.isEmpty(voiceName) ? "机器朗读" : forbidTtsFlag ? "机器朗读" : voiceName;
        return voiceName;
    }

    /**
     * If the TTS plugin is already being installed, it only republishes status 5 to the silent
     * download manager; otherwise it starts the silent plugin download with false.
     */
    private static void checkTtsPlugin() {
        BasePlugin plugin = PluginFactory.createPlugin("plugin_tts");
        if (plugin != null && PluginInstaller.getInstance().isInstalling(plugin)) {
            TtsDownloadState event = new TtsDownloadState();
            event.setStatus(5);
            TTSSilentDownloadManager.Companion.getInstance().invalidateStatus(event);
            return;
        }

        TTSSilentDownloadManager.Companion.getInstance().triggerTTSDownloadSlient(false);
    }

    /**
     * Decides after a chapter-pack fee response whether playback can continue or the pack must be
     * downloaded. It applies only to serialized EPUB books whose message carries a
     * ChapPackFeeInfo.
     */
    private void handleChapPackFee(Message msg) {
        if (isSerializedBook()) {
            if (msg.obj instanceof ChapPackFeeInfo) {
                ChapPackFeeInfo feeInfo = (ChapPackFeeInfo) msg.obj;
                // A start after the end means the purchase failed; the order view is still
                // notified when the start lies within the catalog count.
                if (feeInfo.startIndex > feeInfo.endIndex) {
                    AppState.showToast(AppState.getResources().getString(R.string.chap_download_buy_fail));
                    int catalogCount = ((core) ttsManager.engine.jniCore).getCatalogCount();
                    if (catalogCount > 0 && feeInfo.startIndex <= catalogCount) {
                        if (isViewAttached()) {
                            getView().onPackOrder(0, true);
                        }
                    }
                    return;
                }

                boolean canRead = false;
                if (!StringUtil.isEmptyNull(feeInfo.assetInfo)) {
                    try {
                        // assetInfo holds comma-separated "first-last" chapter ranges with 1-based
                        // ids, hence chapId - 1 below. For start 8 and "1-10,15-20", range 1-10
                        // checks chapters 8 to 10 and the loop stops on the first that still needs
                        // downloading. A parse error leaves canRead false, which falls through to
                        // dispatching a download.
                        String[] assets = feeInfo.assetInfo.split(",");//确定起始章节是否购买过
                        int len = assets.length;
                        boolean needDownload = false;
                        for (int i = 0; i < len; i++) {
                            String[] buyAssets = assets[i].split("-");
                            // Items that are not exactly two numbers are skipped, and so are
                            // ranges that end before the start chapter.
                            if (buyAssets.length != 2) continue;
                            int maxChapId = Integer.parseInt(buyAssets[1].trim());
                            if (maxChapId < feeInfo.startIndex) continue;
                            int chapId = Integer.parseInt(buyAssets[0].trim());
                            if (chapId <= maxChapId) {
                                chapId = Math.max(chapId, feeInfo.startIndex);
                                for (; chapId <= maxChapId; chapId++) {
                                    if (((SerializedEpubBook) currentBook).needDownloadChap(chapId - 1)) {
                                        needDownload = true;
                                        break;
                                    }
                                }
                            }
                            if (needDownload) break;
                        }
                        canRead = !needDownload;
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }

                if (canRead) {
                    if (isViewAttached()) {
                        getView().onPackOrder(0, true);
                    }
                } else {
                    ReadOrderTaskDispatcher.getInstance().dispatchChapPackDownload(1, "", feeInfo, getChapPackDownloadObserver(), getChapPackDownloadListener());
                }
            }
        }
    }

    /**
     * Routes codes this presenter owns and forwards 111, 112 and 600 to the engine handler;
     * forwarded codes are not marked handled, so the base class still sees them.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        if (msg.what == 920018) {
            handled = true;
            handleChapPackFee(msg);
        } else if (msg.what == 90074) {
            handled = true;
            if (getView() != null && getView().assetManager != null) {
                getView().assetManager.refreshItemStatus((Integer) msg.obj);
            }
        } else if (msg.what == 90075) {
            handled = true;
            tryToStartTTS(null);
        } else if (msg.what == 8800000) {
            handled = true;
            refreshVoiceStatus();
        } else if (getEngineHandle() != null && (msg.what == 111 || msg.what == 112 || msg.what == 600)) {
            // The incoming Message belongs to the Looper that is dispatching it and is recycled
            // afterwards, so a copy is sent instead of the original.
            Message engineMsg = new Message();
            engineMsg.copyFrom(msg);
            getEngineHandle().sendMessage(engineMsg);
        }
        if (handled || super.handleMessage(msg)) {
            return true;
        }
        return false;

    }

    @Override
    public void onResume() {
        super.onResume();
        if (isViewAttached() && currentBook != null && voicePlayData.getValue() != null) {
            if (voicePlayData.getValue().isInBookShelf != getIsInBookShelf(currentBook)) {
                getView().notifyPlayInfoChanged("updatePlayerAdd2Shelf");
            }
            if (AppState.getHandler() != null) {
                AppState.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showVoiceGuide(0);
                    }
                }, 100);
            }
            refreshVoiceStatus();
        }
    }

    public void pauseTTS() {
        if (ttsManager != null && ttsManager.ttsController != null) {
            ttsManager.ttsController.pause();
        }
    }

    /**
     * Returns true only when a pause was actually requested; a forbidden book shows a toast and
     * returns false.
     */
    public boolean onTTSPause() {
        if (isForbidTTSRead()) {
            AppState.showToast(R.string.book_forbiden_tts);
            return false;
        }
        if (ttsManager != null
                && ttsManager.ttsController != null) {
            ttsManager.ttsController.pause();
            return true;
        }

        return false;
    }

    /**
     * Returns true only when playback resumes. A missing plugin triggers the install check; a
     * controller that is not ready is sent back to the session's current position and the call
     * returns false, since playback is not resumed here.
     */
    public boolean onTTSPlay() {
        if (isForbidTTSRead()) {
            AppState.showToast(R.string.book_forbiden_tts);
            return false;
        }

        if (!isTTSPlayerReady()) {
            initTtsPlugStatus();
            return false;
        }
        if (ttsManager != null
                && ttsManager.ttsController != null) {
            if (!ttsManager.ttsController.isTTSReady()) {
                //TTS未就绪时重新定位到当前位置
                ttsManager.ttsController.goToPosition(ttsManager.ttsSession.getCurtPos());
            } else {
                // Any guide audio is stopped before resuming so the two do not play together.
                PlayController.getInstance().stopGuidePlay();
                ttsManager.ttsController.resume();
                return true;
            }
        }
        return false;
    }

    /**
     * Engine handler for forwarding messages, or null until both the manager and its engine exist.
     */
    public Handler getEngineHandle() {
        if (ttsManager != null) {
            if (ttsManager.engine != null) {
                return ttsManager.engine.getEngineHandler();
            }
        }
        return null;
    }


    /**
     * Opens the voice menu only when the book may be read aloud and the plugin is installed;
     * otherwise it shows a toast or starts the plugin check.
     */
    public void openVoiceMenu() {
        if (!isViewAttached()) return;
        if (isForbidTTSRead()) {
            AppState.showToast(R.string.book_forbiden_tts);
            return;
        }

        if (!isTTSPlayerReady()) {
            initTtsPlugStatus();
            return;
        }

        getView().openVoiceMenu();

    }

    /**
     * Saves the speed to the read config before applying it, so the next session starts at the
     * same speed.
     */
    public void setTTSSpeed(int speed) {
        ReadSettingsManager.getInstance().getReadConfig().changeTTSSpeedTo(speed);//保存该值
        ttsManager.ttsController.setTTSSpeed(speed);
    }

    public void jumpToUrl(String url) {
        if (!isViewAttached() || TextUtils.isEmpty(url)) return;
        PluginBridge.startActivityOrFragment(getView().getActivity(), url, null);
    }

    /**
     * Only sets the result with the current position for the TXT browser case; it does not finish
     * the page itself.
     */
    public void onBackPress() {
        if (AppState.getCurrActivity() == null) {
            return;
        }
        if (ttsManager != null
                && ttsManager.ttsSession != null
                && isFromTxtBrowser()) {
            Intent intent = new Intent();
            intent.putExtra(CLOSE_WITH_POSITION_KEY, ttsManager.ttsSession.getCurtPos());
            getView().setResult(Activity.RESULT_OK, intent);
        }
    }

    public void onBuyClick() {
        if (!isForbidTTSRead() && !isTTSPlayerReady()) {
            initTtsPlugStatus();
        }
    }

    /**
     * Reads the engine's current catalog item through the singleton and returns its id plus one as
     * text, or "-1" when the item is not a ChapterItem.
     */
    public String getCurChapterItemId() {
        Object chapterObject = ((core) TtsManager.getInstance().engine.jniCore).getCatalogItemCur();
        return String.valueOf(chapterObject instanceof ChapterItem ? ((ChapterItem) chapterObject).getId() + 1 : -1);
    }

    public void voicePoint(String button_type, String button_name, String button_id, String button_seat, String tab, String pointId) {
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("pointId", pointId);
            jobject.put("page", "TTS播放页");
            jobject.put("position", "音色列表");
            jobject.put("page_type", "none");
            jobject.put("page_key", "none");
            JSONArray arrayContent = new JSONArray();

            JSONObject jobjectContent = new JSONObject();
            jobjectContent.put("content", button_name);//按钮名称
            jobjectContent.put("content_id", button_id);
            jobjectContent.put("content_number", button_seat);
            jobjectContent.put("content_type", "button");
            arrayContent.put(jobjectContent);
            jobject.put("contents", arrayContent);
            JSONArray arrayBook = new JSONArray();

            JSONObject jobjectContentBook = new JSONObject();
            jobjectContentBook.put("book_id", currentBook.getBookItem().mBookID);

            arrayBook.put(jobjectContentBook);
            jobject.put("bookInfo", arrayBook);

            jobject.put("tab", tab);

        } catch (Exception e) {
            LogUtil.e(e);
        }


    }

    /**
     * Previous-chapter and next-chapter handlers share the same checks, then ask the engine for
     * the neighbouring catalog position and jump there; a null position leaves playback where it
     * is.
     */
    public void onPlayPrevious() {
        if (isForbidTTSRead()) {
            AppState.showToast(R.string.book_forbiden_tts);
            return;
        }
        if (!isTTSPlayerReady()) {
            initTtsPlugStatus();
            return;
        }
        if (!isViewAttached()) return;
        if (ttsManager == null
                || ttsManager.ttsSession == null
                || ttsManager.engine == null
                || ttsManager.ttsController == null) return;
        TtsReadState ttsSession = this.ttsManager.ttsSession;
        // Index 0 is the first chapter, so there is nothing earlier to move to.
        if (ttsSession.getCurtCatalogIndex() == 0) {
            AppState.showToast(R.string.tts_already_is_first_chapter);
            return;
        }
        String pos = this.ttsManager.engine.getPrevCatalogPosition();
        if (pos == null) return;
        this.ttsManager.ttsController.goToPosition(pos);

    }

    public void onPlayNext() {
        if (isForbidTTSRead()) {
            AppState.showToast(R.string.book_forbiden_tts);
            return;
        }
        if (!isTTSPlayerReady()) {
            initTtsPlugStatus();
            return;
        }
        if (!isViewAttached()) return;
        if (ttsManager == null
                || ttsManager.ttsSession == null
                || ttsManager.engine == null
                || ttsManager.ttsController == null) return;
        int total = currentBook.getChapterCount();
        // The last chapter index is count - 1; with 30 chapters, index 29 shows the last-chapter
        // toast.
        if (ttsManager.ttsSession.getCurtCatalogIndex() == total - 1) {
            AppState.showToast(R.string.tts_already_is_last_chapter);
            return;
        }
        String pos = ttsManager.engine.getNextCatalogPosition();
        if (pos == null) return;
        ttsManager.ttsController.goToPosition(pos);

    }

    /**
     * For the TXT browser it hands back the current position and closes; otherwise it opens the
     * book file at the TTS position, passing whether the book is absent from the shelf, or shows a
     * toast when the file no longer exists.
     */
    public void onOpenBook() {
        if (AppState.getCurrActivity() == null) {
            return;
        }
        if (isViewAttached() && currentBook != null) {

            if (isFromTxtBrowser()) {
                Intent intent = new Intent();
                intent.putExtra(CLOSE_WITH_POSITION_KEY, ttsManager.ttsSession.getCurtPos());
                getView().setResult(Activity.RESULT_OK, intent);
                getView().finish();
            } else {
                if (FileUtil.isExist(currentBook.getBookItem().mFile)) {
                    String filePath = ttsManager.ttsSession.getCurtPos();
                    BookOpener.openBookToPositon(AppState.getCurrActivity(), currentBook.getBookItem().mFile, filePath, !getIsInBookShelf(currentBook));
                } else {
                    AppState.showToast("文件已被删除，请点击下方加入书架后重试");
                }
            }
        }

    }

    /**
     * Moves by the character offset UtilTools returns for -15000 (or +15000 in onPlayForward),
     * relative to the cached character index. Nothing happens until the position cache holds a
     * non-zero character count.
     */
    public void onPlayRewind() {
        if (isForbidTTSRead()) {
            AppState.showToast(R.string.book_forbiden_tts);
            return;
        }
        if (!isTTSPlayerReady()) {
            initTtsPlugStatus();
            return;
        }
        if (!isViewAttached()) return;
        if (ttsManager == null || ttsManager.ttsSession == null) return;
        TtsReadState ttsSession = this.ttsManager.ttsSession;
        TtsReadState.PositionCache positionCache = ttsSession.positionCache;
        if (positionCache != null && positionCache.charCount != 0) {
            seekToCharIndex(ttsSession, ttsSession.positionCache.curCharIndex + UtilTools.getTimesPlayWordsWithSpeed(-15000));
        }
    }

    public void onPlayForward() {
        if (isForbidTTSRead()) {
            AppState.showToast(R.string.book_forbiden_tts);
            return;
        }
        if (!isTTSPlayerReady()) {
            initTtsPlugStatus();
            return;
        }
        if (!isViewAttached()) return;
        if (ttsManager == null || ttsManager.ttsSession == null) return;
        TtsReadState ttsSession = this.ttsManager.ttsSession;
        TtsReadState.PositionCache positionCache = ttsSession.positionCache;
        if (positionCache != null && positionCache.charCount != 0) {
            seekToCharIndex(ttsSession, ttsSession.positionCache.curCharIndex + UtilTools.getTimesPlayWordsWithSpeed(15000));
        }
    }

    /**
     * Maps a seek bar fraction to a character index in the current chapter; for example 0.5 with
     * 800 characters seeks to index 400. The time string is built only for the log.
     */
    public void onStopTrackingTouch(float progress) {
        if (!isViewAttached() || !isTTSPlayerReady()) return;
        if (ttsManager == null || ttsManager.ttsSession == null) return;
        TtsReadState ttsSession = this.ttsManager.ttsSession;
        TtsReadState.PositionCache positionCache = ttsSession.positionCache;
        if (positionCache != null && positionCache.charCount != 0) {
            String time = Util.timeToMediaString((long) (positionCache.totalTime * progress));
            LogUtil.D("tts-jump", String.format("onProgressChanged【%f %s】", progress, time));
            seekToCharIndex(ttsSession, Math.round(progress * ttsSession.positionCache.charCount));
        }
    }

    /**
     * 跳转到当前章节中指定字符位置播放
     *
     * @param session   当前朗读状态
     * @param charIndex 目标字符位置
     */
    private void seekToCharIndex(TtsReadState session, int charIndex) {
        // Clamps the target into [0, charCount], so seeks past either end land on the chapter
        // bounds.
        TtsReadState.PositionCache positionCache = session.positionCache;
        positionCache.curCharIndex = Math.min(Math.max(0, charIndex), positionCache.charCount);
        LogUtil.D("tts_plug", String.format("TTSPlayerPresenter::mCurtCharIndex22【%d】", session.positionCache.curCharIndex));
        Map.Entry<Integer, Pair<JNIPositionContent, Integer>> contentEntry = null;
        // Takes the last block whose starting character offset is not past the target. The early
        // break assumes the blocks are iterated in ascending offset order. With blocks at 0, 120
        // and 260 and target 200, the block at 120 is chosen.
        for (Map.Entry<Integer, Pair<JNIPositionContent, Integer>> entry : session.positionCache.positions.entrySet()) {
            if (entry.getValue().second > session.positionCache.curCharIndex) break;
            contentEntry = entry;
        }
        // If even the first block starts after the target there is no position to convert, and the
        // clamped index is kept without seeking.
        if (contentEntry == null) return;
        core jniCore = ttsManager.engine.baseCore();
        // Offset inside the chosen block, kept between 0 and its last character; in the example
        // above 200 - 120 = 80.
        int shiftIndex = Math.min(Math.max(0, session.positionCache.curCharIndex - contentEntry.getValue().second), contentEntry.getValue().first.content.length() - 1);
        TtsReadState.PositionCache positionCache2 = session.positionCache;
        // Played time is recomputed from the character index so the seek bar jumps immediately,
        // before the engine reports progress.
        positionCache2.playedTime = UtilTools.getWordsPlayTimes(positionCache2.curCharIndex);
        TTSPlayerFragment fragment = getView();
        if (fragment == null) return;
        TtsReadState.PositionCache positionCache3 = session.positionCache;
        fragment.bindPlayPosition(positionCache3.playedTime, positionCache3.totalTime);
        // The engine turns block start plus offset into a position string. Only a non-null result
        // updates the session, moves the controller and saves the bean for the shared instance.
        String startPos = jniCore.convertPosition(contentEntry.getValue().first.posStart, shiftIndex);
        if (startPos != null) {
            session.setCurtPos(startPos);
            ttsManager.ttsController.goToPosition(startPos);
            TtsManager.saveCurtInstanceBean();
        }
        LogUtil.D("tts_plug", String.format("TTSPlayerPresenter::onPlayTTSByCharIndex【%s %s %d %d mCurtCharIndex:%d %d %d】", contentEntry.getValue().first.content, startPos, contentEntry.getValue().first.content.length(), shiftIndex, session.positionCache.curCharIndex, session.positionCache.playedTime / 1000, session.positionCache.totalTime / 1000));
    }

    /**
     * Pushes the controller's voice index, id and name to the view only once all of them are set;
     * failures are logged rather than thrown.
     */
    private void refreshVoiceStatus() {
        try {
            if (isViewAttached() && getTtsController() != null && getTtsController().voiceIndex != -1 && getTtsController().voiceId != null && getTtsController().voiceName != null) {
                getView().refreshWindowVoiceStatus(getTtsController().voiceIndex, getTtsController().voiceId, getTtsController().voiceName);
                getView().notifyVoiceName(getTtsController().voiceType);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Both counts are measured from the first chapter: chapters 10 to 30 with 20 reached give max
     * 20 and current 10, which StringUtil.onProgress turns into the number placed before "%".
     */
    private String formatDownloadPercent(int maxChapId, int startChapId, int nextStartChapId) {
        int max = maxChapId - startChapId;
        int curr = nextStartChapId - startChapId;
        return StringUtil.onProgress(max, curr) + "%";
    }

    public void setBackgroundBlurBg(Bitmap bitmap, boolean isDayModel) {
        if (isViewAttached())
            getView().setBackground(new BitmapDrawable(bitmap), isDayModel);
    }

    /**
     * Fills the page once the book is open: the chapter name fallback, the speed, the chapter
     * list, recommendations and other info, and the download and seek bar state. The chapter list
     * is requested on the view's handler and may arrive directly or later through
     * chapterListMessages.
     */
    public void initScreenData() {
        if (!isViewAttached()) return;
        // Only an empty name is replaced, using the engine's current chapter name or the fixed
        // fallback text when the engine has none.
        if (chapterNameData.getValue() != null && chapterNameData.getValue().isEmpty()) {
            String chapterName = ((core) engineRuntime).getChapterNameCur() == null ? "版权信息" : ((core) engineRuntime).getChapterNameCur();
            chapterNameData.setValue(chapterName);
        }
        configValueData.postValue(ReadSettingsManager.getInstance().getReadConfig().ttsSpeed);
        getView().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The message holder and observer are created once, so repeated calls reuse one
                // forever-observer instead of stacking new ones.
                if (chapterListMessages == null) {
                    chapterListMessages = new MsgLiveData<>();
                    chapterListObserver = new Observer<MsgLiveData.Msg<ArrayList<ChapterItem>>>() {
                        @Override
                        public void onChanged(MsgLiveData.Msg<ArrayList<ChapterItem>> listMsg) {
                            if (listMsg == null) {
                                return;
                            }
                            // Code 1 carries the loaded list; the catalog index is posted with it
                            // so the list can highlight the current chapter.
                            if (listMsg.what == 1) {
                                if (listMsg.data != null) {
                                    chapterListData.postValue(listMsg.data);
                                    catalogIndexData.postValue(currentBook.getChapterCatalogIndex());
                                }

                            }
                        }
                    };
                    chapterListMessages.observeForever(chapterListObserver);
                }
                // A non-null return means the list was already available; otherwise the result
                // comes through the observer above.
                ArrayList<ChapterItem> list = currentBook.requestChapterList(false, chapterListMessages);
                if (list != null) {
                    LogUtil.D("tts_catalog", String.format("initScreenData:%d", list.size()));
                    chapterListData.postValue(list);
                    catalogIndexData.postValue(currentBook.getChapterCatalogIndex());
                }
            }
        });
        fetchSimilarityBooks();
        fetchOtherInfo();
        if (isViewAttached()) {
            getView().initDownloadStatus();
            getView().updateSeekBarStatus();
        }
    }

    /**
     * Builds a fresh VoicePlay for the header from the bean and book and replaces the whole
     * LiveData value. It also sets forbidTtsFlag, which getVoiceName reads, before the voice name
     * is chosen.
     */
    public void setHeaderData(BaseBook book, TTSSaveBean saveBean) {
        if (saveBean == null) return;
        if (book == null) return;
        TTSPlayPage.VoicePlay vu = new TTSPlayPage.VoicePlay();
        vu.bookId = String.valueOf(saveBean.getBookID());
        vu.bookName = book.getBookItem().mName;
        vu.bookCoverUrl = saveBean.getBookCoverPath();
        vu.chapterName = saveBean.getCurChapterName();
        if (vu.chapterName == null) {
            vu.chapterName = "";
        }
        vu.isInBookShelf = getIsInBookShelf(book);
        forbidTtsFlag =
                vu.isForbidTTS = saveBean.isForbid();
        if (getTtsController().voiceType != null) {
            vu.voiceName = getTtsController().voiceType;
        } else {
            int type = ReadSettingsManager.getInstance().getReadConfig().ttsMode == 0 ? 0 : 1;//从配置中读取对应的本地和在线的选择
            vu.voiceName = getVoiceName(type);
        }
        voicePlayData.setValue(vu);
        chapterNameData.setValue(vu.chapterName);

    }

    public TtsController getTtsController() {
        if (ttsManager != null && ttsManager.ttsController != null) {
            return ttsManager.ttsController;
        }
        return null;
    }

    /**
     * False until the book and engine core are set in initOnBookSuc; after that it is true when
     * the bean forbids TTS or the book cannot be read aloud.
     */
    public boolean isForbidTTSRead() {
        return currentBook != null
                && engineRuntime != null
                && (forbidTtsFlag || !currentBook.canTextToSpeach());
    }

    /**
     * Checks the shared instance rather than this presenter's field, so it is false until
     * initOnBookSuc or an earlier page has installed a manager whose plugin is installed.
     */
    public boolean isTTSPlayerReady() {
        return TtsManager.getInstance() != null && TtsManager.getInstance().ttsController != null && TtsManager.getInstance().ttsController.isInstalled();
    }

    /**
     * Runs once the book is open. A missing book or engine core closes the page. Otherwise it
     * loads screen data, attaches the listeners, and settles the play state according to how the
     * page was opened.
     */
    public void initOnBookSuc(boolean isOpenWithBean) {
        currentBook = ttsManager.ttsSession.book;
        engineRuntime = ttsManager.engine.jniCore;
        if (currentBook == null || engineRuntime == null) {
            PluginBridge.showToast(R.string.str_tts_failed);
            if (isViewAttached()) getView().finish();
            return;
        }
        initScreenData();
        ttsManager.ttsController.setPlayProgressListener(this, new CatalogAndProgressListener());
        bindTtsListener();
        if (isOpenWithBean) {
            // Same shared manager with the plugin ready: start if the controller is not ready, or
            // resume if that file's playback is paused. Otherwise this manager becomes the shared
            // one and plugin setup starts unless reading is forbidden.
            if (ttsManager == TtsManager.getInstance() && isTTSPlayerReady()) {
                if (!ttsManager.ttsController.isTTSReady()) {
                    tryToStartTTS(null);
                } else if (TtsManager.isCurrentTTSPause(saveBean.getFilePath())) {
                    ttsManager.ttsController.resume();
                    playStateData.postValue(3);
                }
            } else {
                TtsManager.setInstance(ttsManager);
                if (!isForbidTTSRead())
                    initTtsPlugStatus();
            }
        } else {
            // Opened without a bean means an existing session is being shown, so the page only
            // reflects whether it is playing; when paused, the controller refreshes its current
            // position.
            TtsManager.setInstance(ttsManager);
            if (TtsManager.isTTSPlaying()) {
                playStateData.postValue(3);
            } else {
                playStateData.postValue(4);
                ttsManager.ttsController.refreshCurtPosition();
            }
        }

        // The warnings come after playback setup, so a forbidden book still has its manager
        // installed and only gets a toast.
        if (!currentBook.canTextToSpeach()) {
            AppState.showToast(R.string.book_forbiden_tts);
            return;
        }
        if (((core) engineRuntime).isHtmlFeePageCur()) {
            AppState.showToast(R.string.book_pre_read_tts);
        }
        if (TTSSilentDownloadManager.Companion.getInstance().isNeedToastUpdate()) {
            AppState.showToast("语音朗读插件已完成升级");
            TTSSilentDownloadManager.Companion.getInstance().setNeedToastTips(false);
        }
    }

    /**
     * Starts the player through the controller. startTTSPlayer returns true on first
     * initialization, and then the session listener is told Play directly so the page shows
     * playback.
     */
    public void tryToStartTTS(PluginInstallListener checkListener) {
        if (ttsManager == null || ttsManager.ttsController == null) return;
        LogUtil.E("tts_plug", "tryToStartTTS");
        boolean isFirstInit = ttsManager.ttsController.startTTSPlayer(checkListener);
        if (isFirstInit) {
            if (ttsManager != null
                    && ttsManager.ttsSession != null
                    && ttsManager.ttsSession.listener != null) {
                ttsManager.ttsSession.listener.onStateChange(TTSStatus.Play);
            }
        }
    }

    /**
     * Decides whether the TTS plugin must be installed or updated before playing; either path ends
     * in checkTtsPlugin through pluginCheckListener, or in an attempt to start playback with that
     * listener.
     */
    public void initTtsPlugStatus() {
        LogUtil.E("tts_plug", "initTtsPlugStatus");
        String fullPath = DownloadPaths.getDownloadFullPath("plugin_tts");
        FileDownload task = FileDownloadManager.getInstance().getTask(fullPath);

        float plugVersion = SocketPreferences.getInstance().getFloat("tts_plug_version", 0f);
        LocalPlugin currentPlugin = new ZipPlugin("plugin_tts");
        // An installed plugin below version 28 on a 64-bit CPU is treated as missing.
        if (currentPlugin.isInstall(0.0, false) && currentPlugin.getCurrVersion() < 28.0 && PluginUtil.is64Cpu()) {
            //已安装但版本低于28且为64位CPU时，按未安装处理
            pluginCheckListener.onPluginNotInstall();
            return;
        }
        double newestPlugVersion = PluginUtil.getPluginNewestVersion("plugin_tts");

        // An update is forced only when a download task exists, the recorded plugin version is
        // below the newest one, and the plugin itself reports an update.
        if (task != null
                && plugVersion < newestPlugVersion
                && currentPlugin.hasUpdate(newestPlugVersion)) {
            pluginCheckListener.onPluginNotInstall();
        } else {
            tryToStartTTS(pluginCheckListener);
        }
    }


    /**
     * The result is applied on the UI thread and only while the view is attached; failures are
     * ignored, so the recommendation area keeps its previous value.
     */
    public void fetchSimilarityBooks() {
        bookFetcher.fetchSimilarityBooks(String.valueOf(saveBean.getBookID()), new ResultCallback<TTSPlayPage.RecommendBean>() {
            @Override
            public void onSuccess(TTSPlayPage.RecommendBean bean) {
                PluginBridge.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) {
                            return;
                        }
                        if (bean != null && getView() != null) {
                            recommendData.setValue(bean);
                        }
                    }
                });
            }

            @Override
            public void onFail(int errCode, String errReason) {

            }
        });
    }

    public void fetchOtherInfo() {
        // Uses the session's bean for the book id; without a session nothing is fetched.
        TtsReadState ttsSession = this.ttsManager.ttsSession;
        if (ttsSession == null) return;
        bookFetcher.fetchOhterInfo(String.valueOf(ttsSession.saveBean.getBookID()), new ResultCallback<TTSPlayPage.OtherInfo>() {
            @Override
            public void onSuccess(TTSPlayPage.OtherInfo otherInfo) {
                PluginBridge.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) {
                            return;
                        }
                        if (otherInfo != null && getView() != null) {
                            otherInfoData.setValue(otherInfo);
                        }
                    }
                });
            }

            @Override
            public void onFail(int errCode, String errReason) {

            }
        });
    }

    /**
     * Needs network access. A positive book id goes through the bookshelf bridge; otherwise the
     * book item is inserted into the local database. The stored "<id>-false" tag is then read back
     * by getIsInBookShelf.
     */
    public boolean add2Bookshelf() {
        if (currentBook == null || !isViewAttached()) return false;
        if (NetworkUtil.isNetInvalid()) {

            AppState.showToast(getView().getContext().getResources().getString(R.string.network_invalid));
            return false;
        }
        if (currentBook.getBookItem().mBookID > 0) {
            //网络书并加入书架
            PluginBridge.addToBookShelf((int) currentBook.getBookItem().mBookID);
        } else {
            DBAdapter.getInstance().insertBook(currentBook.getBookItem());
        }
        SocketPreferences.getInstance().setString("sp_tts_isaddshelf", currentBook.getBookItem().mBookID + "-false");
        return true;
    }

    /**
     * Combines the bookshelf lookup with the stored tag. Without a tag, or when the tag names
     * another book, the lookup result is returned. When the tag's id matches, the lookup counts
     * only if the stored flag is false; for example "123-false" for book 123 returns the lookup.
     */
    public boolean getIsInBookShelf(BaseBook bookItem) {
        if (bookItem == null) return false;
        String tag = SocketPreferences.getInstance().getString("sp_tts_isaddshelf", null);
        boolean fromSql = PluginBridge.isExistInBookshelf(bookItem.getBookItem().mFile, String.valueOf(bookItem.getBookItem().mBookID));
        if (TextUtils.isEmpty(tag)) {
            return fromSql;
        }
        String[] split = tag.split("-");
        if (String.valueOf(bookItem.getBookItem().mBookID).equals(split[0])) {
            boolean value = Boolean.parseBoolean(split[1]);
            return !value && fromSql;
        } else {
            return fromSql;
        }
    }

    /**
     * Jumps to a catalog chapter. Tapping the chapter already shown while it plays does nothing,
     * so it does not restart from the chapter start.
     */
    public void onGotoChapter(int catalogIndex) {
        if (isForbidTTSRead()) {
            AppState.showToast(R.string.book_forbiden_tts);
            return;
        }
        if (!isTTSPlayerReady()) {
            initTtsPlugStatus();
            return;
        }
        if (!isViewAttached()) return;
        if (catalogIndexData != null && catalogIndexData.getValue() != null && catalogIndexData.getValue() == catalogIndex) {
            if (TtsManager.getInstance().ttsController.isTTSStatus(TTSStatus.Play)) {
                return;
            }
        }
        if (ttsManager != null
                && ttsManager.engine != null
                && ttsManager.ttsController != null) {
            String pos = ttsManager.engine.createPositionByCatalog(catalogIndex);
            ttsManager.ttsController.goToPosition(pos);
        }
    }

    public void downloadClick() {
        startDownloadChap();
    }

    /**
     * Refuses to start while a download task for this book exists, the pack tasks for type 24 or
     * the EBK3 task for other types. Otherwise it finds the first chapter to fetch and starts the
     * matching download.
     */
    public void startDownloadChap() {
        if (currentBook == null) return;
        BookItem bookItem = currentBook.getBookItem();
        int bookId = (int) bookItem.mBookID;
        boolean taskExist = false;
        if (bookItem.mType == 24) {
            taskExist = ReadOrderTaskManager.getInstance().hasTask(SerializedEpubUtils.getPackDownloadPurchasedTaskKey("" + bookId));
            if (!taskExist) {
                taskExist = ReadOrderTaskManager.getInstance().hasTask(SerializedEpubUtils.getPackDownloadReaderTaskKey("" + bookId));
            }
        } else {
            taskExist = Ebk3DownloadManager.getInstance().hasTask(bookItem.mFile);
        }
        if (taskExist) {
            AppState.showToast(R.string.chap_download_ing);
            return;
        }

        if (currentBook instanceof Ebk3Book || currentBook instanceof SerializedEpubBook) {
            //从当前章节开始查找第一个需要下载的章节
            int startChapterIndex = currentBook.getCurrChapIndex();
            // Scans forward from the current chapter to the first one that still needs
            // downloading; the increment after the loop turns that 0-based index into the 1-based
            // id the downloads use. For example, index 6 becomes 7, and with no missing chapter
            // the result is chapterCount + 1.
            while (startChapterIndex < currentBook.getChapterCount()) {
                boolean needDownload = bookItem.mType == 24 ? ((SerializedEpubBook) currentBook).needDownloadChap(startChapterIndex) : ((Ebk3Book) currentBook).needDownloadChap(startChapterIndex);
                if (needDownload) {
                    break;
                }
                startChapterIndex++;
            }
            startChapterIndex++;
            if (bookItem.mType == 24) {
                ChapPackFeeInfo chapPackFeeInfo = new ChapPackFeeInfo();
                chapPackFeeInfo.bookId = bookId;
                chapPackFeeInfo.bookName = bookItem.mName;
                chapPackFeeInfo.startIndex = startChapterIndex;
                String downloadUrl = UrlBuilder.URL_DOWNLOAD_CHAP_PACK + bookId;
                downloadUrl = UrlBuilder.appendURLParam(downloadUrl);
                ReadOrderTaskDispatcher.getInstance().dispatchChapPackDownload(1, downloadUrl, chapPackFeeInfo, getChapPackDownloadObserver(), getChapPackDownloadListener());
            } else {
                Ebk3DownloadManager.getInstance().start(bookId, startChapterIndex, bookItem.mFile, currentBook.getChapterCount());
            }
        }


    }

    public void invalidateDownloadStatus(String content) {
        if (getView() == null) return;
        getView().invalidateDownloadStatus(content);
    }

    /**
     * Reattaches progress reporting for a download that may already be running: types 9 and 10 go
     * through the EBK3 manager and type 24 through the purchased chapter task.
     */
    public void invalidateChapDownloadProgress() {
        if (currentBook != null) {
            BookItem bookItem = currentBook.getBookItem();
            int bookType = bookItem.mType;
            if (bookType == 9 || bookType == 10) {
                Ebk3DownloadManager.getInstance().setEBK3DownloadProgressListener(new ProgressListener() {
                    @Override
                    public void onEventProgress(DownloadProgressInfo downloadProgressInfo, boolean isFinish) {
                        updateChapDownloadProgress(isFinish, downloadProgressInfo.endIndex, downloadProgressInfo.startIndex, downloadProgressInfo.currentIndex);
                    }
                });
            } else if (bookType == 24) {
                ReadOrderTaskDispatcher.getInstance().attachDownloadPurchasedChapTask(currentBook.getBookItem().mBookID + "", new ChapPackDownloadTask.ChapPackDownloadProgressListener() {
                    @Override
                    public void onEventProgress(ChapPackDownloadTask.ProgressInfo progressInfo, boolean isFinish) {
                        // The next start id minus one is passed as the current chapter, matching
                        // the listener from getChapPackDownloadListener.
                        updateChapDownloadProgress(isFinish, progressInfo.mMaxChapId, progressInfo.mStartChapId, progressInfo.mNextStartChapId - 1);
                    }
                });
            }
        }
    }

    public ChapPackDownloadTask.ChapPackDownloadProgressListener getChapPackDownloadListener() {
        if (chapPackProgressListener == null) {
            chapPackProgressListener = new ChapPackDownloadTask.ChapPackDownloadProgressListener() {
                @Override
                public void onEventProgress(ChapPackDownloadTask.ProgressInfo progressInfo, boolean isFinish) {
                    updateChapDownloadProgress(isFinish, progressInfo.mMaxChapId, progressInfo.mStartChapId, progressInfo.mNextStartChapId - 1);
                }
            };
        }
        return chapPackProgressListener;
    }

    public Observer2 getChapPackDownloadObserver() {
        if (chapPackObserver == null) {
            chapPackObserver = new Observer2() {
                @Override
                public void update(Observable2 observable, boolean isSuccess, Object arg) {
                    // Only failures are handled: the progress dialog is hidden and an error toast
                    // is shown.
                    if (!isSuccess) {
                        AppState.hideProgressDialog();
                        AppState.showToast(AppState.getString(R.string.pack_accept_fail));
                    }
                }
            };
        }
        return chapPackObserver;

    }

    /**
     * Runs on the current activity's UI thread and does nothing when there is none. It shows
     * either the finished label or the formatted percentage, then always posts the current chapter
     * id to downloadProgressData.
     */
    public void updateChapDownloadProgress(boolean isFinish, int maxChapId, int startChapId, int nextStartChapId) {
        if (AppState.getCurrActivity() != null) {
            AppState.getCurrActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinish) {
                        AppState.showToast(R.string.chap_download_success);
                        invalidateDownloadStatus(AppState.getString(R.string.download));
                    } else {
                        String content = AppState.getString(R.string.chap_download_progress);
                        String percent = formatDownloadPercent(maxChapId, startChapId, nextStartChapId);
                        invalidateDownloadStatus(String.format(content, percent));
                    }
                    downloadProgressData.postValue(nextStartChapId);
                }
            });
        }
    }

    /**
     * Must run when the page closes. It removes both forever-observers and detaches the TTS
     * listeners. It releases the controller and engine only for a manager that is not the shared
     * instance, so a session that became the singleton keeps its controller and engine.
     */
    public void releaseResource() {
        if (this.ttsManager == null) return;
        if (chapterListMessages != null && chapterListObserver != null) {
            chapterListMessages.removeObserver(chapterListObserver);
        }
        if (messageData != null && messageObserver != null) {
            messageData.removeObserver(messageObserver);
        }
        if (ttsManager.ttsController != null) {
            ttsManager.ttsController.setTTSListener(null);
            ttsManager.ttsController.setPlayProgressListener(this, null);
        }

        if (this.ttsManager != TtsManager.getInstance()) {
            if (ttsManager != null) {
                if (ttsManager.ttsController != null) {
                    if (ttsManager.engine != null) {
                        ttsManager.ttsController.release();
                        ttsManager.engine.release();
                        ttsManager = null;
                    }
                }
            }
        }
    }
}
