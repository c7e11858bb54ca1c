/*
 * Drives text-to-speech reading of a book through an ITtsPlay player that is loaded from the
 * "plugin_tts" plugin at runtime. startTTSPlayer loads the plugin class. initPlugin creates the
 * player and wires the inner TtsPlayCallbacks to it. onInitComplete then applies mode, speed,
 * voice and volume from the read config, starts playback, takes audio focus and shows the
 * notification. While the player speaks, TtsPlayCallbacks pulls more text from the engine, moves
 * the reading position, highlights sentences and reports time-based progress to registered
 * listeners, and broadcasts, media buttons and audio focus changes are mapped onto pause, resume,
 * chapter or sentence moves and stop.
 */
package com.torbedor.ReadComponent.TtsModule.Tts;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Pair;

import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.TtsJniEngine;
import com.torbedor.ReadComponent.ReadModule.Tools.MediaButtonReceiver;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSSaveBean;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TtsPlayInfo;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TtsPosition;
import com.torbedor.ReadComponent.TtsModule.Tts.listener.PluginInstallListener;
import com.torbedor.ReadComponent.TtsModule.Tts.listener.TtsStateListener;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.MediaSessionHelper;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.TTSSilentDownloadManager;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.TtsFloatController;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.TtsStayTimeTracker;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.UtilTools;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.UtilTools.TTSStopBy;
import com.torbedor.ReadComponent.TtsModule.Tws.TwsPlaybackController;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.ReturnCodeMapper;
import com.torbedor.iReader.Plug.IPlug;
import com.torbedor.iReader.Plug.Tts.ErrorCode;
import com.torbedor.iReader.Plug.Tts.ITtsPlay;
import com.torbedor.iReader.Plug.Tts.ITtsPlayListener;
import com.torbedor.iReader.Plug.Tts.ITtsPlayProgressListener;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.Plug.Tts.TTSContent;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.account.AccountChangeCallback;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.AppStateListener;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.Entrance.ActivityNavigator;
import com.torbedor.iReader.fileDownload.DownloadPaths;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.plugin.BasePlugin;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.plugin.PluginCallback;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginPlatform;
import com.torbedor.iReader.plugin.ZipPlugin2;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.utils.ReflexUtil;
import com.torbedor.iReader.utils.ReflexUtil.ExitCode;
import com.torbedor.iReader.voice.AudioPlayEntry;
import com.torbedor.iReader.voice.media.PlayController;
import com.torbedor.iReader.voice.media.VoiceMediaController;
import com.torbedor.utils.dao.BookItem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TtsController implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Last status reported by the player, set in onStatusChange and cleared by release. It is
     * static, so every controller instance shares it. onSpeakProgress drops highlight updates
     * unless it is Play, and updateMediaSession returns early while it is null.
     */
    private static TTSStatus sPlayStatus;

    /**
     * One object is given to the player as both its play listener and its progress listener.
     * goToPosition and refreshCurtPosition also route through it, so jumps and player callbacks
     * share the same session handling.
     */
    private TtsPlayCallbacks playCallbacks = null;
    private BookItem bookItem;
    private BroadcastReceiver headsetReceiver;
    /**
     * Set only when a transient focus loss paused playback, so that regaining focus resumes
     * playback the controller paused itself and not playback the user paused.
     */
    private boolean resumeAfterFocus = false;
    private Context context;
    private AudioManager audioManager;
    /**
     * Assigned inside a UI-thread runnable posted from the constructor, so it can still be null if
     * the media button receiver is registered before that runnable has run.
     */
    private ComponentName mediaButtonComponent;
    private ReturnCodeMapper engine;
    /**
     * Keyed by any object the caller chooses. release clears the map and sets it to null; after
     * that, setPlayProgressListener and getTTSManagerListener ignore calls and progress loops skip
     * the listeners.
     */
    private Map<Object, TtsProgressListener> progressListeners = new HashMap<Object, TtsProgressListener>(2);
    private String[] onlineVoiceIds; // 在线音色id 全部
    private String[] localVoiceIds; // 本地音色id 全部
    /**
     * Names pair with ids by index: onInitComplete takes localVoiceNames[i] or onlineVoiceNames[i]
     * for the id found at the same index i, so the id and name arrays must stay the same length
     * and order.
     */
    private String[] onlineVoiceNames;
    private String[] localVoiceNames;
    /**
     * Mirrors the plugin's optional isOnlineMode method, read through reflection. When it is true
     * and there is no network, onInitComplete stops the player instead of playing.
     */
    private boolean onlineOnly;
    /**
     * Set once initPlugin has created and initialized a player; nothing in this class clears it.
     * goToPositionWithCheck does nothing while it is false.
     */
    private boolean installed = false;
    /**
     * These public voice fields are reset to null and -1 by clearPlugInVoiceInfo at each player
     * start, mode change, voice change and stop.
     */
    public String voiceId = null;
    public String voiceName = null;
    public String voiceType = null;
    public int voiceIndex = -1;

    /**
     * Bits tested by the setters: 1 volume, 2 voice, 4 speed, 8 mode and 0x10 supplier. A setter
     * whose bit is clear silently does nothing.
     */
    private int supportFlags; // flag表示Plugin支持的TTS功能
    /**
     * When true, resume first reapplies the local voice id from the read config and clears the
     * flag.
     */
    private boolean voiceChangePending;
    /**
     * Set when focus is lost permanently while paused or without a player. requestAudioFocus asks
     * the system again only while this is true, and clears it first.
     */
    private boolean focusPending;
    private ITtsPlay player;
    private TtsManager ttsManager = null;
    private PluginPlatform pluginInfo;
    private TtsStayTimeTracker ttsDurationStat;
    /**
     * Set when a Play status arms the duration check, so that only the first Pause after it
     * cancels the check and posts the empty runnable.
     */
    private boolean progressTimerRunning;
    private TtsStateListener ttsListener;
    /**
     * Sentence last reported by onContentChange. It is compared by reference, so a new TTSContent
     * object with equal text still counts as a new sentence.
     */
    private TTSContent curTtsContent;
    private final MediaSessionHelper mediaSessionHelper = new MediaSessionHelper();

    /**
     * Does nothing when run. handleStatusChange and release only post it to the handler and remove
     * it again.
     */
    private final Runnable emptyRunnable = new Runnable() {

        @Override
        public void run() {
        }
    };
    /**
     * Posted three minutes after Play. If the tracker has recorded more than 600000 ms (10
     * minutes) of listening, it sends the event again with the tracker's current page type.
     */
    private final Runnable durationTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (ttsDurationStat != null && ttsDurationStat.getFinalReadDuration() > 10 * 60 * 1000) {
                ttsDurationStat.setPageTypeAndEvent(ttsDurationStat.pageType);
            }
        }
    };
    /**
     * Feeds foreground and background changes to the duration tracker with the same page types
     * that initDurationStat uses: "none" for foreground and "back_process" for background.
     */
    private final AppStateListener appLifeCallback = new AppStateListener() {
        @Override
        public void onApplicationForground() {
            if (ttsDurationStat != null) {
                ttsDurationStat.setPageTypeAndEvent("none");
            }
        }

        @Override
        public void onApplicationBackgroud() {
            if (ttsDurationStat != null) {
                ttsDurationStat.setPageTypeAndEvent("back_process");
            }
        }
    };
    /**
     * Only the after-change hook acts; both hooks return false.
     */
    private final AccountChangeCallback accountListener = new AccountChangeCallback() {
        public boolean onBeforeAccountChange(String oldId, String newId) {
            return false;
        }

        @Override
        public boolean onAfterAccountChange(String oldId, String newId) {
            onAccountChange(oldId, newId);
            return false;
        }
    };
    private MediaSessionHelper.PlaybackListener mediaSessionCallback;

    /**
     * engine must be a core instance, because many methods cast it, and controlManager must be
     * non-null, because TtsPlayCallbacks copies its session and engine references while this
     * constructor runs.
     */
    public TtsController(Context context, ReturnCodeMapper engine, BookItem item, TtsManager controlManager) {
        this.engine = engine;
        this.bookItem = item;
        this.context = context;
        this.ttsManager = controlManager;
        this.playCallbacks = new TtsPlayCallbacks();

        // With a null context, no audio manager, media button component or headset receiver is set
        // up. Later focus, notification and receiver calls then work on null fields.
        if (context != null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            PluginBridge.runOnUiThread(new Runnable() {
                public void run() {
                    mediaButtonComponent = new ComponentName(context.getPackageName(),
                            MediaButtonReceiver.class.getName());
                }
            });
            registerHeadsetReceiver(context);
        }

        // Both global callbacks are removed only in release, so every controller must be released
        // to drop them.
        AccountManager.getInstance().addGlobalAccountChangeCallback(accountListener);
        ReflexUtil.addOnApplicationLifeCallback(appLifeCallback);
    }

    /**
     * 解析音色id
     *
     * @param voiceId
     * @return
     */
    private String resolveVoice(String voiceId) {
        // "##_##_##" is the marker that validateVoiceSelection stores when the saved id is not
        // offered by the plugin. It is replaced by the first id of the list for the current mode
        // (ttsMode 1 online, 0 local). Any other id, an empty list or another mode value passes
        // the id through unchanged.
        if (voiceId != null && voiceId.equals("##_##_##")) {
            int ttsmode = ReadSettingsManager.getInstance().getReadConfig().ttsMode;
            if (ttsmode == 1) {
                if (onlineVoiceIds != null && onlineVoiceIds.length > 0)
                    voiceId = onlineVoiceIds[0];
            } else if (ttsmode == 0) {
                if (localVoiceIds != null && localVoiceIds.length > 0)
                    voiceId = localVoiceIds[0];
            }
        }
        return voiceId;
    }

    private String getChapterName() {
        // Falls back to a fixed label when the engine reports no name for the current chapter.
        String chapterName = ((core) engine).getChapterNameCur();
        return (TextUtils.isEmpty(chapterName)) ? "版权信息" : chapterName;
    }

    private int getNotificationStatus() {
        // Yields 3 while playing and 4 in every other case, including pause, stop and no player;
        // the Pause branch gives the same value as the default.
        int status = 4;
        if (isTTSStatus(TTSStatus.Play)) {
            status = 3;
        } else if (isTTSStatus(TTSStatus.Pause)) {
            status = 4;
        }
        return status;
    }

    private int getMediaSessionStatus() {
        // Same scheme as getNotificationStatus but with 2 as the default: 3 while playing, 2
        // otherwise.
        int status = 2;
        if (isTTSStatus(TTSStatus.Play)) {
            status = 3;
        } else if (isTTSStatus(TTSStatus.Pause)) {
            status = 2;
        }
        return status;
    }

    private String getResString(int resID) {
        return AppState.getString(resID);
    }

    /**
     * 更新状态栏信息
     */
    private void updateMediaSession() {
        try {
            // Returns quietly until the player, the static status, the engine and the whole
            // session chain down to the book item and book property exist.
            if (player == null || sPlayStatus == null || engine == null || ttsManager == null || ttsManager.ttsSession == null || ttsManager.ttsSession.positionCache == null
                    || ttsManager.ttsSession.book == null
                    || ttsManager.ttsSession.book.getBookItem() == null || ttsManager.ttsSession.book.getBookProperty() == null) {
                return;
            }

            TtsPlayInfo ttsPlayInfo = new TtsPlayInfo();
            ttsPlayInfo.setBookName(ttsManager.ttsSession.book.getBookProperty().getBookName());
            ttsPlayInfo.setChapterName(getChapterName());
            ttsPlayInfo.setAuthor(ttsManager.ttsSession.book.getBookProperty().getBookAuthor());
            // Both times come from the position cache that onSpeakProgressNotify builds, so they
            // are in the units UtilTools.getWordsPlayTimes returns.
            ttsPlayInfo.setCurPosition(ttsManager.ttsSession.positionCache.playedTime);
            ttsPlayInfo.setDuration(ttsManager.ttsSession.positionCache.totalTime);
            ttsPlayInfo.setCoverUrl(ttsManager.ttsSession.book.getBookItem().mCoverPath);
            ttsPlayInfo.setPlayStatus(getMediaSessionStatus());

            // The listener is created once and reused on later updates. Play and pause both send
            // the same play broadcast, and the headset receiver treats that broadcast as a toggle.
            if (mediaSessionCallback == null) {
                mediaSessionCallback = new MediaSessionHelper.PlaybackListener() {
                    @Override
                    public void onPause() {
                        Intent intentTTS = new Intent(
                                AppState.getPackageName()
                                        + "com.torbedor.iReader.tts.play");
                        AppState.application.sendBroadcast(intentTTS);
                    }

                    @Override
                    public void onPlay() {
                        Intent intentTTS = new Intent(
                                AppState.getPackageName()
                                        + "com.torbedor.iReader.tts.play");
                        AppState.application.sendBroadcast(intentTTS);
                    }

                    @Override
                    public void onNextChapter() {
                        goToNextChapter();
                    }

                    @Override
                    public void onPreChapter() {
                        goToPreviousChapter();
                    }
                };
            }

            mediaSessionHelper.initOrUpdateMediaSession(ttsPlayInfo, mediaSessionCallback, MediaSessionHelper.ttsTag);

        } catch (Exception e) {
            LogUtil.e(e);
        }

    }

    private void registerHeadsetReceiver(Context context) {
        // Any earlier receiver is dropped first, so repeated calls do not leave several receivers
        // acting on the same broadcast.
        unregisterHeadsetReceiver();
        headsetReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // While TWS mode is active, every action, including screen-on, is ignored here.
                if (TwsPlaybackController.isTwsMode())
                    return;
                String action = intent.getAction();
                // A play broadcast with no player restores the start position saved in preferences
                // and starts the player, so a media button can begin reading from the last saved
                // point.
                if (player == null
                        && ((AppState.getPackageName() + "com.torbedor.iReader.tts.play")
                        .equals(action) || "com.torbedor.iReader.mediabutton.playmedia"
                        .equals(action))) {
                    if (TtsManager.getInstance() != null) {
                        TTSSaveBean bean = UtilTools.getTTSBeanFromSp();
                        if (bean != null)
                            TtsManager.getInstance().ttsSession.setStartPos(bean.getCurPositon());

                        startTTSPlayer(null);

                    }
                } else if (player != null
                        && ((AppState.getPackageName() + "com.torbedor.iReader.tts.play")
                        .equals(action) || "com.torbedor.iReader.mediabutton.playmedia"
                        .equals(action))) {
                    // Toggles: Play pauses, and Pause resumes through resume() so that pending
                    // focus and voice changes are applied. Any other status is ignored.
                    TTSStatus st = player.getStatus();
                    if (st == TTSStatus.Play) {
                        player.pause();
                    } else if (st == TTSStatus.Pause) {
                        resume();
                    }
                } else if (player != null
                        && (AppState.getPackageName() + "com.torbedor.iReader.tts.exit")
                        .equals(action)) {
                    // Stopping with the statusbar cause also makes the Stop broadcast ask to close
                    // the floating view, unless the player fragment is showing.
                    stop(TTSStopBy.statusbar, true, ExitCode.NORMAL);
                } else if (player != null
                        && (AppState.getPackageName() + "com.torbedor.iReader.tts.pre")
                        .equals(action)) {
                    goToPreviousChapter();
                } else if (player != null
                        && (AppState.getPackageName() + "com.torbedor.iReader.tts.next")
                        .equals(action)) {
                    goToNextChapter();
                } else if (player != null
                        && "com.torbedor.iReader.mediabutton.unpluged".equals(action)) {
                    // Unplugging headphones pauses only active playback.
                    if (player.getStatus() == TTSStatus.Play)
                        player.pause();
                } else if (player != null
                        && "com.torbedor.iReader.mediabutton.nextmedia"
                        .equals(action)) {
                    // 切换下一句
                    player.nextSentence();
                } else if (player != null
                        && "com.torbedor.iReader.mediabutton.prevmedia"
                        .equals(action)) {
                    player.preSentence();
                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    // Screen-on refreshes the notification even when no player exists.
                    showNotification();
                }

            }

        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppState.getPackageName() + "com.torbedor.iReader.tts.play");
        filter.addAction(AppState.getPackageName() + "com.torbedor.iReader.tts.exit");
        filter.addAction(AppState.getPackageName() + "com.torbedor.iReader.tts.pre");
        filter.addAction(AppState.getPackageName() + "com.torbedor.iReader.tts.next");
        filter.addAction("com.torbedor.iReader.mediabutton.unpluged");
        filter.addAction("com.torbedor.iReader.mediabutton.nextmedia");
        filter.addAction("com.torbedor.iReader.mediabutton.prevmedia");
        filter.addAction("com.torbedor.iReader.mediabutton.playmedia");
        filter.addAction(Intent.ACTION_SCREEN_ON);

        // A failed registration is only logged, and headsetReceiver still holds the receiver that
        // was never registered.
        try {
            context.registerReceiver(headsetReceiver, filter);
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    private void initDurationStat() {
        // The tracker is created once per controller. Later calls, including the one after an
        // account switch, keep the existing tracker. It starts with page type "back_process" when
        // the app is in the background.
        if (ttsDurationStat == null) {
            ttsDurationStat = TtsStayTimeTracker.create()
                    .setBookId(String.valueOf(bookItem.mBookID))
                    .setBookName(bookItem.mName)
                    .setPage("none")
                    .setPageType(!AppState.isForeground ? "back_process" : "none");
        }
    }

    private boolean initPlugin(PluginPlatform info, Class<?> desClass) {
        // The loaded class must implement both ITtsPlay and IPlug, since it is cast to each. False
        // is returned for a null class, for instantiation errors and when the platform has no app
        // context.
        if (desClass == null) return false; // 加载失败
        try {
            LogUtil.E("tts_plug", "initTTSPlugin");
            this.player = (ITtsPlay) desClass.newInstance();
            // The check runs after instantiation, so a platform without an app context throws away
            // the new instance and leaves player null.
            if (info.getAPPContext() == null) {
                this.player = null;
                return false;
            }
            ((IPlug) player).setPlatform(info);

            if (ttsListener != null) {
                ttsListener.setTtsSource(desClass.getName());
            }
        } catch (InstantiationException e) {
            LogUtil.e(e);
            return false;
        } catch (IllegalAccessException e) {
            LogUtil.e(e);
            return false;
        }
        // The progress listener is set before init, so callbacks fired during init already reach
        // playCallbacks. installed becomes true once init has been called; the result of
        // initialization arrives later in onInitComplete.
        player.setPlayProgressListener(playCallbacks);
        player.init(playCallbacks);
        installed = true;
        return true;
    }

    private void requestAudioFocus() {
        // Asks again only after a permanent loss left focusPending set; ordinary starts request
        // focus directly in onInitComplete.
        if (this.focusPending) {
            this.focusPending = false;
            this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private void goToNextChapter() {
        // Ignores rapid repeated clicks, missing session data, and the last chapter. With 10
        // chapters, catalog index 9 is not below 10 - 1, so it returns. Otherwise the engine's
        // next catalog position is replayed through goToPosition.
        if (PluginBridge.inQuickClick())
            return;

        if (ttsManager == null || ttsManager.engine == null
                || ttsManager.ttsSession == null
                || ttsManager.ttsSession.book == null || ttsManager.ttsSession.book.getBookItem() == null)
            return;
        if (ttsManager.ttsSession.getCurtCatalogIndex() >= ttsManager.ttsSession.book.getChapterCount() - 1)
            return;

        String startPos = ttsManager.engine.getNextCatalogPosition();
        if (startPos == null)
            return;
        goToPosition(startPos);
    }

    private void goToPreviousChapter() {
        if (PluginBridge.inQuickClick())
            return;

        if (ttsManager == null || ttsManager.engine == null
                || ttsManager.ttsSession == null
                || ttsManager.ttsSession.book == null || ttsManager.ttsSession.book.getBookItem() == null)
            return;

        // Index 0 is the first chapter, so there is nothing before it.
        if (ttsManager.ttsSession.getCurtCatalogIndex() <= 0)
            return;
        String startPos = ttsManager.engine.getPrevCatalogPosition();
        if (startPos == null)
            return;
        goToPosition(startPos);
    }

    private void sendPlayStatusBroadcast(TTSStatus status, boolean closeTTS) {
        // Sent with LocalBroadcastManager, so only receivers inside this process see it. The
        // status is converted by UtilTools.transferPlayState before being put in the extra.
        Intent intent = new Intent();
        intent.setAction("broadcast_play_status");
        int ttsStatus = UtilTools.transferPlayState(status);
        intent.putExtra("broadcast_cur_play_status", ttsStatus);
        intent.putExtra("broadcast_tts_close_float", closeTTS);
        LocalBroadcastManager.getInstance(AppState.getAppContext()).sendBroadcast(intent);
    }

    // 更新通知栏
    private void showNotification() {
        String content = ((core) engine).getChapterNameCur();
        String name = bookItem.mName;
        String coverpath = bookItem.mCoverPath;
        String coverUrl = "";
        // A cover URL is built only for books with a nonzero id; other books send an empty URL
        // next to the local cover path.
        if (bookItem.mBookID != 0) {
            coverUrl = UrlBuilder.URL_BOOK_COVER + bookItem.mBookID;
            coverUrl = UrlBuilder.appendURLParam(coverUrl);
        }

        Intent intentTTS = new Intent(context, NewTTSService.class);
        intentTTS.setAction("com.torbedor.ireader.tts.shownotification");
        intentTTS.putExtra("title", name);
        intentTTS.putExtra("message", content);
        intentTTS.putExtra("coverpath", coverpath);
        intentTTS.putExtra("coverurl", coverUrl);

        // add pre / next
        if (ttsManager != null && ttsManager.ttsSession != null && ttsManager.ttsSession.book != null) {
            intentTTS.putExtra("hasPre", ttsManager.ttsSession.getCurtCatalogIndex() > 0);
            intentTTS.putExtra("hasNext", ttsManager.ttsSession.getCurtCatalogIndex() < ttsManager.ttsSession.book.getChapterCount() - 1);
        }
        intentTTS.putExtra("status", getNotificationStatus());
        context.startService(intentTTS);

        updateMediaSession();
    }

    /**
     * Returns the stored test config, or "" when none has been saved.
     */
    public static String getTestConfig() {
        String config;
        SocketPreferences sp = SocketPreferences.getInstance();
        config = sp.getString("sp_key_tts_config", "");
        return config;
    }

    public static String getTtsPluginVersion() {
        // The version is cached in preferences. On the first call it reads the installed plugin's
        // meta version and caches it, or caches "uninstall" and returns "". Once "uninstall" is
        // cached, later calls return "" without querying the plugin again until
        // setTtsPluginVersion writes a new value.
        SocketPreferences sp = SocketPreferences.getInstance();
        String value = sp.getString("sp_key_tts_version", "");
        if (StringUtil.isEmptyNull(value)) {
            BasePlugin plugin = PluginFactory.createPlugin("plugin_tts");
            if (plugin instanceof ZipPlugin2 && plugin.isInstall(0.0, false)) {
                ZipPlugin2 zipPlugin = (ZipPlugin2) plugin;
                value = String.valueOf(zipPlugin.getPluginMetaWithCacheMeta().getVersion());
                setTtsPluginVersion(value);
            } else {
                setTtsPluginVersion("uninstall");
                value = "";
            }
        } else if ("uninstall".equals(value)) {
            value = "";
        }
        return value;
    }

    public static String getTtsType() {
        int ttsType = 0;
        String supplierName = "";

        SocketPreferences sp = SocketPreferences.getInstance();
        // Uses the same cache scheme as getTtsPluginVersion. KEY_TTS_ENGINE is read from the
        // plugin's otherInfo JSON; optInt gives 0 when the key is missing, which maps to "", and
        // since "" is cached, the next call reads the plugin again. A JSON parse failure falls
        // back to supplier 1.
        supplierName = sp.getString("sp_key_tts_type", "");
        if (StringUtil.isEmptyNull(supplierName)) {
            BasePlugin plugin = PluginFactory.createPlugin("plugin_tts");
            if (plugin instanceof ZipPlugin2 && plugin.isInstall(0.0, false)) {
                ZipPlugin2 zipPlugin = (ZipPlugin2) plugin;
                try {
                    String otherInfo = zipPlugin.getPluginMetaWithCacheMeta().otherInfo;
                    JSONObject json = new JSONObject(otherInfo);
                    ttsType = json.optInt("KEY_TTS_ENGINE");
                    supplierName = getSupplierEventDesc(ttsType);
                    setTtsType(supplierName);
                } catch (Exception e) {
                    supplierName = getSupplierEventDesc(1);
                    setTtsType(supplierName);
                }

            } else {
                setTtsType("uninstall");
                supplierName = "";
            }
        } else if ("uninstall".equals(supplierName)) {
            supplierName = "";
        }

        return supplierName;
    }

    public static String getSupplierEventDesc(int supplier) {
        // Only codes 1 and 3 have names; every other code, 0 included, gives "".
        String supplierName = "";
        switch (supplier) {
            case 1:
                supplierName = "baidu";
                break;
            case 3:
                supplierName = "bytedance";
                break;
        }
        return supplierName;
    }

    private void onLoginStateChanged(boolean isSwitchUser) {
    }

    private void onPluginUnavailable(PluginInstallListener listener) {

        if (AppState.DEBUG)
            LogUtil.E("字节tts", (Util.getStackTraceString("tts")));

        // The progress dialog is hidden first. Without a listener, the plugin download page is
        // opened for the plugin's download path; with one, the listener decides what to show.
        AppState.hideProgressDialog();
        new ArrayMap<String, String>();
        if (listener == null) {
            String pluginFilename = DownloadPaths
                    .getDownloadFullPath("plugin_tts");
            String[] names = new String[]{pluginFilename};
            ActivityNavigator.startPlugin(AppState
                    .getCurrActivity(), names);
        } else {
            listener.onPluginNotInstall();
        }
    }

    private void stopInternal(TTSStopBy by, ExitCode code) {
        // Voice info is cleared even without a player, but everything else runs only when a player
        // exists.
        clearPlugInVoiceInfo();
        if (player != null) {
            player.stop();
            // player is nulled under the object lock after the plugin has been told to stop.
            synchronized (this) {
                player = null;
            }
            if (ttsListener != null) {
                ttsListener.onExitTTS(code);
            }
            // Audio-focus stops keep the notification, and so does the case where
            // AudioPlayEntry.instance exists.
            if (by != TTSStopBy.audioFoucs &&
                    AudioPlayEntry.instance == null) {
                clearNotification();
            }
            sendPlayStatusBroadcast(TTSStatus.Stop, by == TTSStopBy.statusbar && !TtsManager.isTTSPlayerFragment());
            // The media button receiver is unregistered and focus abandoned in one try block, so
            // an error in the first call also skips abandoning focus.
            if (this.audioManager != null) {
                try {
                    audioManager.unregisterMediaButtonEventReceiver(this.mediaButtonComponent);
                    audioManager.abandonAudioFocus(this);
                } catch (Throwable e) {
                    LogUtil.e(e);
                }

            }
        }
    }

    private void unregisterHeadsetReceiver() {
        // Errors, such as unregistering a receiver that was never registered, are logged, and
        // headsetReceiver then keeps its old value.
        try {
            context.unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private void clearNotification() {
        // The notification service is asked to clear it rather than being stopped.
        Intent intentTTS = new Intent(context, NewTTSService.class);
        intentTTS.setAction("com.torbedor.ireader.tts.clearnotification");
        context.startService(intentTTS);
    }

    // 更新通知
    private void updateNotification() {
        // A lighter update than showNotification: no cover path or cover URL is sent. Failures in
        // starting the service or in updateMediaSession are logged.
        String content = ((core) engine).getChapterNameCur();
        String name = bookItem.mName;
        Intent intentTTS = new Intent(context, NewTTSService.class);
        intentTTS.setAction("com.torbedor.ireader.tts.updatenotification");
        intentTTS.putExtra("title", name);
        intentTTS.putExtra("message", content);
        intentTTS.putExtra("status", getNotificationStatus());

        // add pre / next
        if (ttsManager != null && ttsManager.ttsSession != null && ttsManager.ttsSession.book != null) {
            intentTTS.putExtra("hasPre", ttsManager.ttsSession.getCurtCatalogIndex() > 0);
            intentTTS.putExtra("hasNext", ttsManager.ttsSession.getCurtCatalogIndex() < ttsManager.ttsSession.book.getChapterCount() - 1);
        }

        try {
            context.startService(intentTTS);
            updateMediaSession();
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    public static void setTestConfig(String config) {
        SocketPreferences sp = SocketPreferences.getInstance();
        sp.setString("sp_key_tts_config", config);
    }

    public static void setTtsPluginVersion(String pluginVersion) {
        SocketPreferences sp = SocketPreferences.getInstance();
        sp.setString("sp_key_tts_version", pluginVersion);
        if (AppState.DEBUG)
            LogUtil.D("字节tts", "setTtsPluginVersion::" + pluginVersion);
    }

    public static void setTtsType(String supplier) {
        SocketPreferences sp = SocketPreferences.getInstance();
        sp.setString("sp_key_tts_type", supplier);
    }

    public void cancel(boolean stop) {
        // Passes the stop flag straight to the player; without a player it does nothing.
        if (player != null) {
            player.cancel(stop);
        }
    }

    public void changeTTSToOfflineMode() {
        // Changes only the stored config mode to 0 (local); the player is switched separately
        // through setTTSMode.
        Config_Read cR = ReadSettingsManager.getInstance().getReadConfig();
        cR.changeTTSModeTo(0);
    }

    /**
     * Refreshes onlineOnly from the plugin's optional isOnlineMode method. If the method is
     * missing or throws, onlineOnly keeps its previous value and the exception is swallowed.
     */
    public void checkSupportOnLine() {
        // 是否是仅支持在线的
        try {
            if (player == null)
                return;
            Method m = Util.getMethod(player.getClass(), "isOnlineMode");
            if (m == null)
                return;
            m.setAccessible(true);
            onlineOnly = (Boolean) m.invoke(player);
        } catch (Exception e) {
        }
    }

    public void clearPlugInVoiceInfo() {
        voiceIndex = -1;
        voiceId = null;
        voiceName = null;
        voiceType = null;
    }

    public int getChapterVersionId(int curChapterIndex) {
        // Returns -1 when there is no engine.
        if (engine != null)
            return ((core) engine).getChapterVersionId(curChapterIndex);
        return -1;
    }

    public int getCurChapterItemId() {
        // Returns 0 without an engine and -1 when the current catalog item is not a ChapterItem;
        // otherwise it returns the item id plus one, so id 4 gives 5.
        if (engine == null)
            return 0;
        Object obj = ((core) engine).getCatalogItemCur();

        if (obj instanceof ChapterItem) {
            ChapterItem item = (ChapterItem) obj;
            return item.getId() + 1;
        }
        return -1;
    }

    public TTSContent getCurTTSContent() {
        return curTtsContent;
    }

    public String[] getLocalVoiceIds() {
        return localVoiceIds;
    }

    public String[] getLocalVoiceNames() {
        return localVoiceNames;
    }

    /***
     * 获取下一章第一段position
     *
     * @param offset
     * @return
     */

    public String getNextChapterPosition(int offset) {
        // Asks the engine for the start of the next chapter, then loads content from there and
        // returns the start of the first returned entry. It returns "" with no engine or no
        // content.
        String nextChapterPosition = null;
        if (engine != null) {
            nextChapterPosition = ((core) engine).getNextChapterPosition(offset, false);
            JNIPositionContent[] contents = ((core) engine).getTTSContent(
                    nextChapterPosition, LoadDirction.next_here.ordinal(), 1,
                    2, false, null);
            if (contents != null && contents.length > 0) {
                return contents[0].posStart;
            }
        }
        return "";
    }

    public String[] getOnlineVoiceIds() {
        return onlineVoiceIds;
    }

    public String[] getOnlineVoiceNames() {
        return onlineVoiceNames;
    }

    public int getSupplier() {
        // The supplier is asked only when the plugin's flags have bit 0x10; otherwise the result
        // is 0.
        if (player != null && (supportFlags & 0x10) == 0x10) {
            return player.getSupplier();
        }
        return 0;
    }

    public TtsStayTimeTracker getTTSDuration() {
        return ttsDurationStat;
    }

    public TtsProgressListener getTTSManagerListener(Object listenerKey) {
        // Returns null for a null key, and also after release has nulled the map.
        if (listenerKey == null) return null;
        if (progressListeners == null) return null;
        return progressListeners.get(listenerKey);
    }

    public TTSStatus getTTSStatus() {
        // null means no player, as distinct from a player that reports Stop.
        if (player == null)
            return null;
        return player.getStatus();
    }

    public String getVoiceForEvent() {
        // Maps the configured voice name of the current mode to an event code. Online names get
        // index + 2, and local names get index + online count + 2. With online [A, B, C] and local
        // [D, E], "B" gives "3", "E" gives "6", and an unknown name "X" is returned as "X". Both
        // name arrays must be non-null.
        String voiceName = "";
        String voiceNameRet = "";
        int offset = -1;
        if (ReadSettingsManager.getInstance().getReadConfig().ttsMode == 0) {
            voiceName = ReadSettingsManager.getInstance().getReadConfig().ttsVoiceNameLocal;
        } else {
            voiceName = ReadSettingsManager.getInstance().getReadConfig().ttsVoiceNameOnline;
        }

        for (int index = 0; index < onlineVoiceNames.length; index++) {
            if (StringUtil.isEmptyNull(voiceName))
                continue;
            if (voiceName.equals(onlineVoiceNames[index])) {
                offset = index;
                break;
            }
        }

        // A match in the online list wins, so a name present in both lists is reported as online.
        if (offset >= 0) {
            offset = offset + 2;
            return String.valueOf(offset);
        }

        for (int index = 0; index < localVoiceNames.length; index++) {
            if (localVoiceNames[index].equals(voiceName)) {
                offset = index;
                break;
            }
        }

        if (offset >= 0)
            offset = offset + onlineVoiceNames.length + 2;
        else
            voiceNameRet = voiceName;

        return offset >= 0 ? String.valueOf(offset) : voiceNameRet;
    }

    public void goToPosition(String postion) {
        // Jumps without snapping to the start of a sentence.
        playCallbacks.goToPosition(postion);
    }

    public void goToPositionFromSentenceStart(String postion) {
        // Snaps the position to the start of its sentence before jumping.
        playCallbacks.goToPositionFromSentenceStart(postion);
    }

    public void initVoice() {
        // Returns early once all four arrays are known, refreshing only onlineOnly. Otherwise, if
        // the plugin is installed, it builds a separate plugin instance only to read its voice
        // fields and flags through reflection. createPlugin's result is cast to ZipPlugin2
        // unchecked.
        if (localVoiceIds != null && onlineVoiceIds != null
                && localVoiceNames != null && onlineVoiceNames != null) {
            checkSupportOnLine();
            return;
        }

        String name = "plugin_tts";
        ZipPlugin2 plugin = (ZipPlugin2) PluginFactory.createPlugin(name);
        if (plugin.isInstall(0.0, false)) {
            PluginPlatform pf = new PluginPlatform(name);
            Context ctx = pf.getAPPContext();
            try {
                ClassLoader loader = ctx.getClassLoader();

                String className = plugin.getPluginMeta().mainClass;
                Class<?> cls = null;
                cls = loader.loadClass(className);
                IPlug plug = (IPlug) cls.newInstance();
                plug.setPlatform(pf);

                localVoiceNames = (String[]) Util.getField(plug, "mVoicesNameL");
                onlineVoiceNames = (String[]) Util.getField(plug, "mVoicesNameO");
                onlineVoiceIds = (String[]) Util.getField(plug, "VOICES_ID_O");
                localVoiceIds = (String[]) Util.getField(plug, "VOICES_ID_L");
                supportFlags = (Integer) Util.getField(plug, "FLAG_SUPPORT");

                // 是否是仅支持在线的
                Method m = Util.getMethod(cls, "isOnlineMode");
                if (m != null) {
                    m.setAccessible(true);
                    onlineOnly = (Boolean) m.invoke(plug);
                }

            } catch (Exception e) {
                // On any failure the arrays come from app resources instead, but only after the
                // handler runs this runnable, so they can still be null right after initVoice
                // returns. Fields already read from the plugin before the failure are overwritten.
                AppState.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        localVoiceNames = AppState.getResources().getStringArray(R.array.voice_local_name);
                        onlineVoiceNames = AppState.getResources().getStringArray(R.array.voice_online_name);
                        onlineVoiceIds = AppState.getResources().getStringArray(R.array.voice_online_id);
                        localVoiceIds = AppState.getResources().getStringArray(R.array.voice_local_id);
                        // 0x1E sets the supplier, mode, speed and voice bits (16 + 8 + 4 + 2) but
                        // not bit 1, so setTTSVolume does nothing with these fallback flags.
                        supportFlags = 0x1E;
                    }


                });
            }

        }
    }

    public boolean isDownloadTtsVoice() {
        // Builds a fresh plugin object each call and only checks whether it is installed.
        BasePlugin basePlugin = new ZipPlugin2("plugin_tts");
        return basePlugin.isInstall(0.0, false);
    }

    public boolean isHaveNewVoice() {
        // Any online voice id that starts with "v_" counts as a new voice; with no online ids, the
        // result is false.
        if (onlineVoiceIds != null && onlineVoiceIds.length > 0) {
            for (String voiceId : onlineVoiceIds) {
                if (voiceId.startsWith("v_")) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isInstalled() {
        return installed;
    }

    public boolean isOnlySupportOnline() {
        return onlineOnly;
    }

    public boolean isTTSReady() {
        // Same test as isTTSVaild: a player exists, whatever its status.
        return player != null;
    }

    public boolean isTTSStatus(TTSStatus status) {
        return player != null && status == player.getStatus();
    }

    public boolean isTTSVaild() {
        return player != null;
    }

    List<TTSContent> toTtsContents(JNIPositionContent[] ttsContent) {
        // Null entries and empty sentences are skipped, so the result can be shorter than the
        // input or empty. Null or empty input returns Collections.emptyList(), which callers must
        // not modify.
        if (ttsContent != null && ttsContent.length > 0) {
            List<TTSContent> contents = new ArrayList();
            for (JNIPositionContent content : ttsContent) {
                if (content == null || TextUtils.isEmpty(content.content)) continue;
                TtsPosition pos = new TtsPosition(content.posStart, content.posEnd);
                contents.add(new TTSContent(pos, content.content));
            }
            return contents;
        }
        return Collections.emptyList();
    }

    public void nextSentence() {
        if (player != null)
            player.nextSentence();
    }

    public void onAccountChange(String oldId, String newId) {
        // Acts only after a successful login and only for a real switch: oldId must be non-null
        // and differ from newId, so a first login from a null id does nothing.
        if (PluginBridge.isLoginSuccess()) {
            boolean isSwitchUser = oldId != null && !oldId.equals(newId);
            if (isSwitchUser) {
                onLoginStateChanged(isSwitchUser);
                initDurationStat();
            }
        }
    }

    @Override
    public void onAudioFocusChange(final int focusChange) {
        // The focus change is handled on the UI thread, so it runs in order with the other player
        // calls made there.
        AppState.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        // Resumes only playback that a transient loss paused; a user pause leaves
                        // resumeAfterFocus false.
                        if (isTTSStatus(TTSStatus.Pause) && resumeAfterFocus) {
                            resumeAfterFocus = false;
                            resume();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        // A permanent loss stops active playback. When paused or without a player,
                        // it only marks focusPending, so the next resume or content push asks for
                        // focus again.
                        if (player != null && !isTTSStatus(TTSStatus.Pause)) {
                            stop(TTSStopBy.audioFoucs, true, ExitCode.NORMAL);
                        } else {
                            focusPending = true;
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        // Transient losses, including those that allow ducking, pause only
                        // playback that is running.
                        if (isTTSStatus(TTSStatus.Play)) {
                            resumeAfterFocus = true;
                            player.pause();
                        }
                        break;
                }
            }
        });
    }

    public void pause() {
        // Without a player, nothing happens.
        if (player != null)
            player.pause();
    }

    public void prevSentence() {
        if (player != null)
            player.preSentence();
    }

    public void refreshCurtPosition() {
        // Prefers the real-time start position and progress that onSpeakProgress stores; otherwise
        // it reports the current position with progress 0. With neither, nothing is sent.
        if (ttsManager == null || ttsManager.ttsSession == null) return;
        if (!TextUtils.isEmpty(ttsManager.ttsSession.getStartPositionRealTime())) {
            playCallbacks.onSpeakProgressNotify(ttsManager.ttsSession.getStartPositionRealTime(), ttsManager.ttsSession.getProgressRealTime());
        } else if (!TextUtils.isEmpty(ttsManager.ttsSession.getCurtPos())) {
            playCallbacks.onSpeakProgressNotify(ttsManager.ttsSession.getCurtPos(), 0);
        }
    }

    /**
     * ttsManager and its session must be set. The static status is cleared before stop, and
     * progressListeners becomes null, so later listener calls are ignored.
     */
    public void release() {
        // The view listener is told about the exit before stopping, and ttsManager.ttsSession must
        // be non-null here.
        TtsViewListener listener = ttsManager.ttsSession.listener;
        if (listener != null) listener.onExitTTS();
        sPlayStatus = null;
        // Stopping with the menu cause clears the notification, unless AudioPlayEntry.instance
        // exists, and abandons focus.
        TtsController.this.stop(TTSStopBy.menu, true, ExitCode.NORMAL);
        AccountManager.getInstance().removeGlobalAccountChangeCallback(accountListener);
        AppState.getHandler().removeCallbacks(durationTimeoutRunnable);
        AppState.getHandler().removeCallbacks(emptyRunnable);
        ReflexUtil.removeOnApplicationLifeCallback(appLifeCallback);
        unregisterHeadsetReceiver();
        clearNotification();
        setTTSListener(null);
        if (mediaSessionHelper != null) {
            mediaSessionHelper.releaseResource(MediaSessionHelper.ttsTag);
        }
        if (progressListeners != null) {
            progressListeners.clear();
            progressListeners = null;
        }

    }

    public void resume() {
        try {
            if (player != null) {
                // The pending voice change always uses the local voice id from the config,
                // whatever the current mode.
                if (voiceChangePending) {
                    voiceChangePending = false;
                    String voiceId = ReadSettingsManager.getInstance().getReadConfig().ttsVoiceLocal;
                    setTTSVoice(voiceId);
                }
                // Focus is requested before the player resumes.
                requestAudioFocus();
                player.resume();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public void setCore(ReturnCodeMapper engine) {
        // Only the controller's engine changes; TtsPlayCallbacks keeps using the jniEngine it
        // copied at construction for loading more content.
        this.engine = engine;
    }

    public void setPlayProgressListener(Object listenerKey, TtsProgressListener listener) {
        // A null key is ignored, a null listener removes the entry for its key, and after release
        // every call is ignored.
        if (listenerKey == null) return;
        if (progressListeners == null) return;
        if (listener != null) {
            progressListeners.put(listenerKey, listener);
        } else {
            progressListeners.remove(listenerKey);
        }
    }

    public void setTTSListener(TtsStateListener l) {
        this.ttsListener = l;
    }

    public void setTTSMode(int ttsMode) {
        // Needs mode support (bit 8). Any nonzero mode is passed to the player as true, so ttsMode
        // 1 means online, as in resolveVoice.
        if (player != null
                && (this.supportFlags & 8) == 8) {
            clearPlugInVoiceInfo();
            player.setTTSMode(ttsMode != 0);
            if (ttsListener != null) {
                ttsListener.setTtsMode(ttsMode);
            }
        }
    }

    public void setTTSSpeed(int speed) {
        // Needs speed support (bit 4).
        if (player != null
                && (this.supportFlags & 4) == 4) {
            player.setSpeed(speed);
        }
    }

    public void setTTSVoice(String voiceId) {
        // Needs voice support (bit 2). The id goes through resolveVoice, so the "##_##_##" marker
        // becomes the first id of the current mode. Errors thrown by the plugin are logged.
        if (player != null
                && (this.supportFlags & 2) == 2) {
            try {
                clearPlugInVoiceInfo();
                player.setVoice(resolveVoice(voiceId));
            } catch (Throwable e) {
                LogUtil.e(e);
            }
        }
    }

    public void setTTSVolume(int volume) {
        // Needs volume support (bit 1), which the resource fallback in initVoice does not set.
        if (player != null
                && (this.supportFlags & 1) == 1) {
            player.setVolume(volume);
        }
    }

    /**
     * 1.完全安装，允许 2.下载中，无静默准备,不让使用
     */
    public boolean startTTSPlayer(final PluginInstallListener listener) {
        //先判断是否在下载
        if (TTSSilentDownloadManager.Companion.getInstance().isDatDownloading()) {
            return false;
        }
        //如果未安装插件
        if (TTSSilentDownloadManager.Companion.getInstance().isTTSPluginNeedDownload()
                && TTSSilentDownloadManager.Companion.getInstance().isCanGoSlientDownload()) {
            TTSSilentDownloadManager.Companion.getInstance().triggerTTSDownloadSlient(false);
            return false;
        }
        //如果插件安装完毕 无dat  有静默下载 执行静默准备
        if (!TTSSilentDownloadManager.Companion.getInstance().isTTSPluginNeedDownload() &&
                TTSSilentDownloadManager.Companion.getInstance().isTTSDatNeedDownload()
                && TTSSilentDownloadManager.Companion.getInstance().isCanGoSlientDownload()) {
            //执行静默准备
            TTSSilentDownloadManager.Companion.getInstance().triggerDatDownloadSlient();
            return false;
        }
        // Stored audio data and voice info are cleared on every accepted start, even when a player
        // already exists.
        UtilTools.clearAudioData();
        clearPlugInVoiceInfo();
        if (player == null) {
            PlayController.getInstance().resetMediaButtonReceiver();
            ZipPlugin2 zipPlugin = new ZipPlugin2("plugin_tts");
            // The same platform object is reused across starts and is later passed to initPlugin.
            if (pluginInfo == null) {
                pluginInfo = new PluginPlatform("plugin_tts");
            }
            zipPlugin.loadMainClass(pluginInfo, new PluginCallback() {
                @Override
                public void onPluginIsLoading() {
                    AppState.showProgressDialog(getResString(R.string.tts_plg_init_progress));
                }

                @Override
                public void onPluginFailed() {
                    LogUtil.E("tts_plug", "onPluginFailed");
                    onPluginUnavailable(listener);
                }

                @Override
                public void onPluginLoadFinish() {
                }

                @Override
                public void onSuccess(Class<?> desClass) {
                    final String versionValue = getTtsPluginVersion();
                    double pluginVersion = 0;
                    try {
                        pluginVersion = Double.parseDouble(versionValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Unparseable versions count as 0, so an empty cached version also blocks when
                    // a new plugin is required. The app is then flagged for restart and no player
                    // is created.
                    if (AppState.requireNewTtsPlugin && pluginVersion < 33) {
                        AppState.needRestart = true;
                        AppState.showToast(R.string.tts_tip_init_tts_fail);
                        AppState.showToast("请重新启动应用后再次尝试");
                        AppState.hideProgressDialog();
                        return;
                    }

                    LogUtil.E("tts_plug", "startTTSPlayer");
                    boolean success = initPlugin(pluginInfo, desClass);
                    // On failure the toast is shown here; on success the rest of the start happens
                    // in onInitComplete.
                    if (!success) {
                        AppState.showToast(R.string.tts_tip_init_tts_fail);
                        AppState.hideProgressDialog();
                    }
                }

                @Override
                public void onPlugingNotInstalled() {
                    LogUtil.E("tts_plug", "onPlugingNotInstalled");
                    String pluginFilename = DownloadPaths.getDownloadFullPath("plugin_tts");
                    // 失败打开下载对话框
                    if (FileDownloadManager.getInstance().getTask(pluginFilename) != null) {
                        onPluginUnavailable(listener);
                    } else {
                        onPluginUnavailable(listener);
                    }
                }

                @Override
                public void onNotAllowTraffic() {
                    //流量下载提示的时候，先取消加载框
                    AppState.hideProgressDialog();
                }

                @Override
                public void onPluginNotSupport() {
                    onPluginUnavailable(listener);
                }
            });

        }
        return true;

    }

    // 停止播放
    public void stop(TTSStopBy by, boolean deepStop, ExitCode code) {
        // Without a player, nothing happens. On low-version devices, active playback is paused
        // before stopping.
        if (this.player != null) {
            if (isTTSStatus(TTSStatus.Play) && UtilTools.isLowVersion()) {
                // 低版本先暂停再停止
                pause();
            }
            stopInternal(by, code);

        }
    }

    public boolean isTTSStatus() {
        // True while playing or paused; Inited, Stop and no player give false.
        return (player != null) && (player.getStatus() == TTSStatus.Play || player.getStatus() == TTSStatus.Pause);
    }

    /**
     * Receives playback and progress callbacks from the plugin. The session and engine are read
     * from ttsManager once, at construction.
     */
    class TtsPlayCallbacks implements ITtsPlayListener,
            ITtsPlayProgressListener {
        /**
         * Session captured when the controller is built. onSpeakProgressNotify reads
         * ttsManager.ttsSession afresh instead of using this field.
         */
        TtsReadState book = null;
        TtsJniEngine jniEngine = null;
        TtsFloatController ttsUtils = TtsFloatController.instance();
        /**
         * Catalog id at which the blacklist check last ran, so it runs at most once per catalog
         * when the cached text has been fully played. It starts at -1.
         */
        int lastCatalogId = -1;

        /**
         * ttsManager must already hold a session and engine, because this constructor runs
         * inside the TtsController constructor.
         */
        public TtsPlayCallbacks() {
            book = ttsManager.ttsSession;
            jniEngine = ttsManager.engine;
        }

        public ChapterDownloadListener createTTSCallbackByContent() {
            // Used when the player asks for more content. Loading cancels the current queue,
            // failure stops and saves the position, and success replaces the queue and plays.
            return new ChapterDownloadListener() {
                @Override
                public void onLoading() {
                    TtsController.this.cancel(true);
                }

                @Override
                public void onFail(final int mode, final String message, final Object obj) {
                    LogUtil.E("TTS-MSG", "onFail:" + mode + ":" + message);
                    // Failures in the default mode stop without any toast.
                    if (mode != ChapterDownloadListener.DEFAULT_MODE) {
                        if (message != null && message.length() > 0) {
                            AppState.showToast(message);
                        } else {
                            PluginBridge.showToast(R.string.str_tts_failed);
                        }
                    }

                    TtsController.this.stop(UtilTools.TTSStopBy.notRecord, true, ExitCode.NORMAL);
                    TtsManager.saveCurtInstanceBean();

                }

                @Override
                public void onChapDownloadFinish(JNIPositionContent[] ttsContent) {
                    // Null or empty content is ignored here, unlike in the UI listener, which
                    // treats it as a failure.
                    if (ttsContent == null) {
                        return;
                    }
                    List<TTSContent> contents = toTtsContents(ttsContent);
                    if (contents.isEmpty()) {
                        return;
                    }

                    AppState.hideProgressDialog();
                    if (player != null) {
                        // cancel(true) drops what the player had queued, so the pushed content
                        // starts playing at once.
                        TtsController.this.cancel(true);
                        player.pushContent(contents);
                        requestAudioFocus(); // focusPending防御
                        player.play();
                    }
                }

                @Override
                public void onChapNeedFee(final int moneyType, final int needPayChapterCount) {
                    LogUtil.E("TTS-MSG", "onChapNeedFee");
                    // A chapter that needs payment pauses reading and plays a guide voice.
                    TtsController.this.pause();
                    PlayController.getInstance().playGuideVoice(4, true);
                }
            };
        }

        public ChapterDownloadListener createTTSCallbackByUI() {
            // Used for jumps the user starts. It reports state 1 to the state listener while
            // loading and state 3 after playback starts.
            return new ChapterDownloadListener() {
                @Override
                public void onLoading() {
                    TtsController.this.pause();
                    if (ttsListener != null) {
                        ttsListener.onTingPlayStateChange(1);
                    }

                }

                @Override
                public void onFail(final int mode, final String message, final Object obj) {
                    if (mode != ChapterDownloadListener.DEFAULT_MODE) {
                        if (message != null && message.length() > 0) {
                            AppState.showToast(message);
                        } else {
                            PluginBridge.showToast(R.string.str_tts_failed);
                        }
                    }
                    LogUtil.E("TTS-MSG", "onFail:" + mode + ":" + message);
                    TtsController.this.stop(UtilTools.TTSStopBy.notRecord, true, ExitCode.NORMAL);

                }

                @Override
                public void onChapDownloadFinish(JNIPositionContent[] ttsContent) {
                    // A missing player or empty content is turned into a failure with mode 0 and
                    // an empty message, which stops reading.
                    if (ttsContent == null || player == null) {
                        onFail(0, "", null);
                        return;
                    }

                    List<TTSContent> contents = toTtsContents(ttsContent);

                    if (contents.isEmpty()) {
                        onFail(0, "", null);
                        return;
                    }

                    AppState.hideProgressDialog();
                    if (player != null) {
                        TtsController.this.cancel(true);
                        player.pushContent(contents);
                        requestAudioFocus(); // focusPending防御
                        player.play();
                    }
                    if (ttsListener != null) {
                        ttsListener.onTingPlayStateChange(3);
                    }
                }

                @Override
                public void onChapNeedFee(final int moneyType, final int needPayChapterCount) {
                    LogUtil.E("TTS-MSG", "onChapNeedFee");
                    TtsController.this.pause();
                    PlayController.getInstance().playGuideVoice(4, true);
                }
            };
        }

        /**
         * 从指定的position开始播放
         *
         * @param position
         */

        public void goToPosition(String position) {
            goToPositionWithCheck(position, false);
        }

        public void goToPositionFromSentenceStart(String position) {
            goToPositionWithCheck(position, true);
        }

        public void goToPositionWithCheck(String position, boolean gotoSentenceStart) {
            // Nothing happens until a player has been installed and an engine is set.
            if (!isInstalled() || engine == null)
                return;

            if (ttsListener != null) {
                ttsListener.onTingPlayStateChange(1);
            }

            // Without a player, the target becomes the session start position. onNeedMoreContent
            // reads it when the new player first asks for content without a start sentence.
            if (player == null) {
                book.setStartPos(position);
                startTTSPlayer(null);
                return;
            }

            ChapterDownloadListener listener = createTTSCallbackByUI();
            // The position is first moved to the start of the sentence that contains it, using the
            // engine's single-position lookup; with no result, the original position is kept.
            if (gotoSentenceStart) {
                ZLError err = new ZLError();
                JNIPositionContent[] cc = ((core) engine).getTTSContent(
                        position, err);
                if (cc != null && cc.length > 0) {
                    position = cc[0].posStart;
                }
            }
            // Content is loaded forward from the position with the UI listener attached. A
            // non-null result is pushed through that same listener's finish handler, which cancels
            // the old queue and plays.
            JNIPositionContent[] ttsContent = ttsManager.engine.getTTSContent(
                    position, LoadDirction.next_here,
                    2, listener);
            if (ttsContent == null)
                return;
            for (JNIPositionContent content : ttsContent) {
                LogUtil.E("tts_plug", String.format("goToPosition::%s", content.content));
            }
            listener.onChapDownloadFinish(ttsContent);
        }

        public void onContentChange(final TTSContent content) {
            if (content == null || engine == null) return;
            if (AppState.DEBUG)
                LogUtil.E("tts_plug", String.format("onContentChange:%s", content.mContent));
            // Identity comparison: only a different TTSContent object saves the bookmark and
            // redraws the highlight.
            if (content != curTtsContent) {
                TtsPosition info = (TtsPosition) content.mPos;
                // 保存书签 此时保存进度是开始播放的位置
                if (AppState.DEBUG)
                    LogUtil.E("tts_plug::pos", String.format("saveCurtInstanceBean:%s %s", content.mContent, info.startPos));
                // The bookmark is the start of the sentence now being spoken.
                TtsManager.saveCurtInstanceBean(info.startPos);
                // tts改变含读句子高亮
                onSpeakProgress(content, 0);
                AppState.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TtsPosition info = (TtsPosition) content.mPos;
                        TtsViewListener listener = book.listener;
                        if (listener != null) {
                            // A return value of 2 marks that the page must flip for this sentence;
                            // onSpeakProgress then keeps calling addTTSMarkFlipPage until it
                            // returns 3.
                            info.hasDrawMark = listener.addTTSMarkFlipPage(info.startPos, info.endPos, info.startPos) == 2;
                        }
                        listener = book.listener;
                        if (listener != null) {
                            listener.addTTSMark(info.startPos, info.endPos, true);
                            LogUtil.E("addTTSMark", String.format("onContentChange:%s %s %s", content.mContent, info.startPos, info.endPos));
                        }
                        // These are plain session fields, set on the UI thread after the mark is
                        // drawn.
                        book.startPos = info.startPos;
                        book.curtPos = info.endPos;
                    }
                });
            }
            curTtsContent = content;
        }

        public void onContentComplete(final TTSContent content) {
        }

        public void onError(final ErrorCode err) {
            // Shows the error code's enum name; playback is not stopped here.
            AppState.showToast("error:" + err.name());
        }

        public void onInitComplete(boolean success, int flags,
                                   String[] localIds, String[] localNames,
                                   String[] onlineIds, String[] onlineNames) {
            // On success, flags and voice lists are stored at once, before the rest is posted, so
            // the setters called later test the plugin's real flags.
            if (success) {
                LogUtil.E("tts_plug", "onInitComplete");
                AppState.ttsInited = true;
                supportFlags = flags;
                localVoiceIds = localIds;
                onlineVoiceIds = onlineIds;
                localVoiceNames = localNames;
                onlineVoiceNames = onlineNames;
                checkSupportOnLine();

                AppState.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The player is checked again because it can be stopped between init and
                        // this runnable.
                        if (player == null) {
                            AppState.showToast(R.string.tts_tip_init_tts_fail);
                            AppState.hideProgressDialog();
                            return;
                        }

                        int netType = AppConfig.getNetType();
                        // A network type of -1 is treated as no network.
                        if (onlineOnly && netType == -1) {
                            AppState.showToast("离线语音升级中，请联网使用在线语音");
                            stopInternal(TTSStopBy.notRecord, ExitCode.NORMAL);
                            return;
                        }

                        Config_Read cR = ReadSettingsManager.getInstance().getReadConfig();

                        String voiceId;
                        String voiceName;

                        // Saved voice ids that the plugin does not offer are replaced by the
                        // "##_##_##" marker before any voice is applied.
                        validateVoiceSelection(localIds, onlineIds, cR);
                        initDurationStat();

                        if (ttsListener != null) {
                            ttsListener.onEnterTTS();
                        }
                        if (ttsManager.ttsSession.listener != null) {
                            ttsManager.ttsSession.listener.onEnterTTS();
                        }

                        // Other voice playback is cancelled, and the subscription notification is
                        // cleared, before TTS starts.
                        VoiceMediaController.getInstance().cancel();
                        PluginBridge.startService(1, context, null, "com.torbedor.ireader.subscribe.clearnotification");

                        // 无网络时切换到离线模式
                        if (cR.ttsMode == 1 && netType == -1) {
                            TtsController.this.changeTTSToOfflineMode();
                            if (ttsListener != null) {
                                ttsListener.onChangeTTSMode(0);
                            }
                            setTTSMode(0);
                            setTTSSpeed(cR.ttsSpeed);
                            setTTSVoice(cR.ttsVoiceLocal);
                            setTTSVolume(100);
                            LogUtil.E("tts_plug", "onInitComplete::play");
                            player.play();
                            try {
                                audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
                            } catch (Exception e) {
                            }
                            // Focus is requested directly here; focusPending only covers
                            // re-requests after a permanent loss.
                            audioManager.requestAudioFocus(TtsController.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                            showNotification();
                            // A missing local voice name is filled in from the name at the
                            // matching id index. If the saved id was replaced by "##_##_##", no id
                            // matches and the name stays empty.
                            if (TextUtils.isEmpty(cR.ttsVoiceNameLocal)) {
                                for (int i = 0; i < localVoiceIds.length; ++i) {
                                    if (localVoiceIds[i].equals(cR.ttsVoiceLocal)) {
                                        cR.changeTTSVoiceNameLocalTo(cR.ttsVoiceNameLocal = localVoiceNames[i]);
                                        break;
                                    }
                                }
                            }

                            return;
                        }

                        // The mode-specific id and name are taken from the config; the name is
                        // filled in below only when it is empty.
                        if (cR.ttsMode == 0) {
                            voiceId = cR.ttsVoiceLocal;
                        } else {
                            voiceId = cR.ttsVoiceOnline;
                        }
                        if (cR.ttsMode == 0) {
                            voiceName = cR.ttsVoiceNameLocal;
                        } else {
                            voiceName = cR.ttsVoiceNameOnline;
                        }

                        setTTSMode(cR.ttsMode);
                        setTTSSpeed(cR.ttsSpeed);
                        setTTSVoice(voiceId);
                        setTTSVolume(100);
                        player.play();
                        try {
                            audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                        audioManager.requestAudioFocus(TtsController.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        showNotification();
                        // Like the offline branch, a missing name is filled in from the index of
                        // the matching id, and both the config field and its stored value are
                        // updated.
                        if (TextUtils.isEmpty(voiceName)) {
                            String[] voiceIds = (cR.ttsMode == 0) ? localVoiceIds : onlineVoiceIds;
                            for (int i = 0; i < voiceIds.length; ++i) {
                                if (voiceIds[i].equals(voiceId)) {
                                    new ArrayMap<String, String>();
                                    if (cR.ttsMode == 0) {
                                        cR.changeTTSVoiceNameLocalTo(cR.ttsVoiceNameLocal = localVoiceNames[i]);
                                    } else {
                                        cR.changeTTSVoiceNameOnlineTo(cR.ttsVoiceNameOnline = onlineVoiceNames[i]);
                                    }

                                    break;
                                }
                            }
                        }
                    }
                });
            } else {
                // On failure, an existing player is stopped without recording, and a toast is
                // shown.
                if (player != null) {
                    stopInternal(TTSStopBy.notRecord, ExitCode.NORMAL);
                    AppState.showToast(R.string.tts_tip_init_tts_fail);
                }
            }
            // Runs at once on both paths; for success it does not wait for the posted runnable.
            AppState.hideProgressDialog();
        }

        public void onNeedMoreContent(final LoadDirction direction,
                                      final TTSContent startContent) {
            // Runs on the handler, and it re-checks the engine and player because either can be
            // gone by then.
            AppState.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (engine == null)
                        return;
                    if (player == null)
                        return;

                    // With no start sentence, loading runs forward from the session start
                    // position. For pre, it runs backward from the sentence start. Any other
                    // direction loads forward (next) from the sentence end.
                    LoadDirction dir = (startContent == null) ? LoadDirction.next_here : direction;
                    String pos = null;
                    if (startContent == null) {
                        pos = book.getStartPos();
                    } else if (dir == LoadDirction.pre) {
                        pos = ((TtsPosition) startContent.mPos).startPos;
                    } else {
                        pos = ((TtsPosition) startContent.mPos).endPos;
                        dir = LoadDirction.next;
                    }
                    // IGNORE_TTS_CANCEL TTSCancel=false
                    boolean TTSCancel = (startContent == null) ? true : !"IGNORE_TTS_CANCEL"
                            .equals(startContent.mId);
                    // With nowhere to load from, the player is paused.
                    if (pos == null || pos.isEmpty()) {
                        player.pause();
                        return;
                    }
                    LogUtil.E("tts_plug", String.format("onNeedMoreContent::%s::%s %s",
                            TTSCancel ? "false" : "true",
                            (direction == null) ? "" : direction.toString(),
                            (startContent == null) ? "" : startContent.mContent));
                    JNIPositionContent[] ttsContent = jniEngine
                            .getTTSContent(pos, dir,
                                    2,
                                    TTSCancel ? createTTSCallbackByContent()
                                            : null);
                    if (ttsContent != null) {
                        List<TTSContent> contents = toTtsContents(ttsContent);

                        if (!contents.isEmpty()) {
                            // New content is appended without cancelling, and the position cache
                            // is dropped so the next progress report rebuilds it.
                            player.pushContent(contents);
                            book.positionCache = null;
                        }
                    }
                }
            });
        }

        public void onSpeakProgress(final TTSContent content,
                                    final float progress) {
            if (content == null || content.mContent == null)
                return;

            // offset is clamped to the text: 40 characters at progress 0.5 give 20, and at
            // progress 1.0 the 40 is clamped to 39.
            final int offset = Math.min(Math.max(0, Math.round(content.mContent.length() * progress)), content.mContent
                    .length() - 1);
            if (AppState.DEBUG)
                LogUtil.E("tts_plug", String.format("onSpeakProgress:%d %s ", offset, content.mContent));
            // The status is checked here and again on the UI thread, since it can change before
            // the runnable runs.
            if (sPlayStatus != TTSStatus.Play)
                return;

            AppState.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (content == null)
                        return;
                    if (sPlayStatus != TTSStatus.Play)
                        return;

                    int num = Math.round(progress * content.mContent.length());
                    int offset = Math.min(Math.max(0, num), content.mContent.length() - 1);
                    TtsPosition info = (TtsPosition) content.mPos;
                    String curtPosStr = ((core) engine).convertPosition(info.startPos, offset);
                    // An empty converted position stops this update before any session state
                    // changes.
                    if (curtPosStr == null || curtPosStr.isEmpty()) return;
                    int chapterNo = ((core) engine).getPositionChapterIndex(curtPosStr);
                    int catalogNo = ((core) engine).getPositionCatalogIndex(curtPosStr);
                    // Both flags compare against the session before setCurtPos overwrites it.
                    boolean needFlipCatalog = catalogNo != book.getCurtCatalogIndex();
                    boolean needFlipChapter = chapterNo != book.getCurtChapterIndex();
                    book.setCurtPos(curtPosStr, chapterNo, catalogNo);
                    // The real-time start and progress are stored for refreshCurtPosition.
                    book.setStartPositionRealTime(info.startPos, progress);
                    if (AppState.DEBUG)
                        LogUtil.E("tts_plug", String.format("onSpeakProgress11:%s %s %s",
                                needFlipCatalog ? "true" : "false",
                                needFlipChapter ? "true" : "false", curtPosStr));
                    // A new catalog moves the engine, notifies listeners, records catalogNo + 1 in
                    // the tracker, refreshes the notification and asks the engine to cache more
                    // chapters. A chapter change within the same catalog only moves the engine.
                    if (needFlipCatalog) {
                        ((core) engine).onGotoPosition(curtPosStr);
                        if (progressListeners != null) {
                            for (TtsProgressListener l : progressListeners.values()) {
                                l.onCatalogIndexChange(catalogNo);
                            }
                        }
                        if (ttsDurationStat != null)
                            ttsDurationStat.appendChapter(String.valueOf(catalogNo + 1));

                        showNotification();
                        ttsManager.engine.cacheMoreChapter(catalogNo);
                    } else if (needFlipChapter) {
                        ((core) engine).onGotoPosition(curtPosStr);
                    }
                    // UI界面更新

                    TtsPosition pos = (TtsPosition) content.mPos;

                    // 调用设置tts进度条
                    onSpeakProgressNotify(pos.startPos, progress);
                    TtsViewListener listener = book.listener;
                    if (listener != null) {
                        // Once addTTSMarkFlipPage returns 3, drawn is set and this sentence stops
                        // retrying the page flip.
                        if (pos.hasDrawMark && !pos.drawn) {
                            pos.drawn = listener.addTTSMarkFlipPage(pos.startPos,
                                    pos.endPos, curtPosStr) == 3;
                        }
                    }
                }
            });
        }

        /**
         * Maps the spoken position to chapter-level progress. The cache keys are
         * posStart.hashCode(), and each value pairs a sentence with its character offset from the
         * start of the cache. Example: sentences of 20, 30 and 50 chars get offsets 0, 20 and 50,
         * and charCount ends at 100.
         */
        public void onSpeakProgressNotify(String startPos, float progress) {
            if (startPos == null)
                return;
            int pos = startPos.hashCode();
            boolean loadPosition = false;
            boolean reloaded = true;
            TtsReadState book = ttsManager.ttsSession;
            // The cache is rebuilt when it is missing or does not hold this sentence. Content
            // before startPos (pre) comes first, then content from startPos (next_here), so
            // offsets grow in reading order.
            if (book.positionCache == null || !book.positionCache.positions.containsKey(pos)) {
                book.positionCache = null;
                JNIPositionContent[] positions = ttsManager.engine.getTTSContent(startPos, LoadDirction.next_here, 1, null);
                JNIPositionContent[] prePos = ttsManager.engine.getTTSContent(startPos, LoadDirction.pre, 1, null);
                JNIPositionContent[] allPositions = UtilTools.concat(prePos, positions);
                // If both loads return nothing, the cache stays null and nothing is reported.
                if (allPositions == null) return;
                book.positionCache = book.new PositionCache();
                book.positionCache.positions = new LinkedHashMap(allPositions.length);
                book.positionCache.charCount = 0;
                for (JNIPositionContent position : allPositions) {
                    book.positionCache.positions.put(position.posStart.hashCode(), Pair.create(position, book.positionCache.charCount));
                    book.positionCache.charCount += position.content.length();
                }
                // totalTime is the play time of all cached characters. playedTime below is the
                // play time up to the spoken character. Both go through
                // UtilTools.getWordsPlayTimes, so progress is measured in time, not characters.
                book.positionCache.totalTime = UtilTools.getWordsPlayTimes(book.positionCache.charCount);
                // With no forward content, loadPosition makes the code below report the tail entry
                // at progress 1. Otherwise lookups use the key of the first forward entry, which
                // may differ from startPos's hash.
                if (positions == null) {
                    loadPosition = true;
                } else {
                    pos = positions[0].posStart.hashCode();
                }
            } else {
                reloaded = false;
            }

            // The tail is the last entry inserted, which is the end of the cached text.
            if (loadPosition && book.positionCache.positions.size() > 0) {
                Map.Entry entry = UtilTools.getTail(book.positionCache.positions);
                if (entry != null) {
                    pos = (Integer) entry.getKey();
                    progress = 1;
                }
            }
            // The totalTime == 0 check guards the division further down.
            if (book.positionCache == null || !book.positionCache.positions.containsKey(pos) || book.positionCache.totalTime == 0)
                return;
            // Continuing the example above, progress 0.5 in the 30-character sentence gives
            // spokenChars 15 and curCharIndex 35. playedTime is getWordsPlayTimes(35), and prog is
            // playedTime * 100 / totalTime.
            int spokenChars = Math.min(Math.max(0, Math.round(progress
                            * (book.positionCache.positions.get(pos).first.content.length()))),
                    book.positionCache.positions.get(pos).first.content.length());
            book.positionCache.curCharIndex = spokenChars + book.positionCache.positions.get(pos).second;
            book.positionCache.playedTime = UtilTools.getWordsPlayTimes(book.positionCache.curCharIndex);
            // The media session is refreshed before listeners are told, so it shows the new times.
            updateMediaSession();
            float prog = book.positionCache.playedTime * 100f / book.positionCache.totalTime;
            if (progressListeners != null) {
                for (TtsProgressListener l : progressListeners.values()) {
                    l.onSpeakProgress(prog, book.positionCache.playedTime, book.positionCache.totalTime, reloaded);
                }
                // The times are equal, for example, when the last cached entry is reported at
                // progress 1, because curCharIndex then equals charCount.
                if (book.positionCache.playedTime == book.positionCache.totalTime) {
                    if (lastCatalogId != TtsManager.getInstance().getCatalogId() && ttsUtils.getCurFragmentName() != null) {
                        ttsUtils.checkIsInBlackListByName(ttsUtils.getCurFragmentName());
                        lastCatalogId = TtsManager.getInstance().getCatalogId();
                    }
                }
            }
        }

        public void onStatusChange(final TTSStatus status) {
            // Stop is not broadcast here, since stopInternal sends its own Stop broadcast with the
            // close flag.
            LogUtil.D("tts_log", String.format("onStatusChange::%s", status.toString()));
            sPlayStatus = status;
            if (AppState.getAppContext() != null && status != TTSStatus.Stop)
                sendPlayStatusBroadcast(status, false);

            // Inited hides the audio play entry view.
            if (status == TTSStatus.Inited) {
                AudioPlayEntry.hideView();
            }

            handleStatusChange(status);

            if (ttsListener != null) {
                ttsListener.onStateChange(status);
            }
            TtsViewListener listener = book.listener;
            if (listener != null) {
                listener.onStateChange(status);
            }

            // The notification update is debounced rather than run for each status.
            postNotificationUpdate();

        }

        private void handleStatusChange(TTSStatus status) {
            try {
                // Play starts the tracker and arms the 180000 ms (3 minute) duration check. Pause
                // stops the tracker, and only the first Pause after a Play cancels that check.
                // Stop sends the tracker's final event.
                switch (status) {
                    case Play:
                        if (ttsDurationStat != null)
                            ttsDurationStat.start();
                        AppState.getHandler().removeCallbacks(emptyRunnable);
                        AppState.getHandler().postDelayed(durationTimeoutRunnable, 3 * 60 * 1000); // 3分钟后检查收听时长
                        progressTimerRunning = true;

                        break;
                    case Pause:
                        if (ttsDurationStat != null)
                            ttsDurationStat.pause();
                        if (progressTimerRunning) {
                            progressTimerRunning = false;
                            AppState.getHandler().removeCallbacks(durationTimeoutRunnable);
                            AppState.getHandler().removeCallbacks(emptyRunnable);
                            AppState.getHandler().postDelayed(emptyRunnable, 3 * 60 * 1000);
                        }
                        break;
                    case Stop:
                        if (ttsDurationStat != null)
                            ttsDurationStat.event(false);
                        break;
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        private void postNotificationUpdate() {
            // Status changes less than 100 ms apart produce a single notification update.
            AppState.getHandler().removeCallbacks(updateRunnable);
            AppState.getHandler().postDelayed(updateRunnable, 100);
        }

        Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                updateNotification();
            }
        };

        private void validateVoiceSelection(String[] localIds,
                                            String[] onlineIds, Config_Read cR) {
            // A null or non-matching id list replaces the saved id with "##_##_##": saved local
            // "x" with local ids ["a", "b"] becomes the marker. Only the config fields are
            // assigned; no changeTTS...To method is called here.
            boolean hasCurtLocalId = false;
            boolean hasCurtOnlineId = false;
            String curtLocalId = cR.ttsVoiceLocal;
            String curtOnlineId = cR.ttsVoiceOnline;
            if (localIds != null) {
                for (String localId : localIds) {
                    if (localId.equals(curtLocalId)) {
                        hasCurtLocalId = true;
                        break;
                    }
                }
            }
            if (!hasCurtLocalId) {
                cR.ttsVoiceLocal = "##_##_##";
            }
            if (onlineIds != null) {
                for (String onlineId : onlineIds) {
                    if (onlineId.equals(curtOnlineId)) {
                        hasCurtOnlineId = true;
                        break;
                    }
                }
            }
            if (!hasCurtOnlineId) {
                cR.ttsVoiceOnline = "##_##_##";
            }
        }
    }
}
