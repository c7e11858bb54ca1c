/*
 * Process-wide singleton that drives chapter audio playback. It owns the TingMediaPlayer, the
 * playlist and the current ChapterBean, and passes player events to a weight-ordered set of
 * MediaListeners and to one optional AbstractPlayCallback order listener. A play request resolves
 * the chapter, stops or pauses the player when switching, then plays with a cached token through
 * playWithOrderInfo or runs a fee check through ClubFeeHelper, whose result arrives in
 * FeeOrderListener. DRM errors return through handleMediaError and requestTokenOrReportError,
 * which may fetch a new token with TokenHttpListener or post message 412 to the main-thread
 * handler that shows a dialog. The instance must be built on the main thread, and the helper
 * classes of this package read and write its play ids, fee type, vip code, quality and
 * lastRequestKey.
 */
package com.torbedor.iReader.voice.media;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.torbedor.ReadComponent.CommonLayer.Download.download.logic.DownloadManager;
import com.torbedor.ReadComponent.CommonLayer.Download.drm.DrmCallback;
import com.torbedor.ReadComponent.ReadModule.Tools.MediaButtonReceiver;
import com.torbedor.ReadComponent.TtsModule.Tts.TtsManager;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.TtsFloatController;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.UtilTools;
import com.torbedor.ReadComponent.TtsModule.Tws.TwsPlaybackController;
import com.torbedor.iReader.Entrance.UrlLauncher;
import com.torbedor.iReader.JNI.aac;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.account.AccountChangeCallback;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.core.drm.DRMHelperPlugin;
import com.torbedor.iReader.me.VipUrl;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.service.VoiceService;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.DialogEventListener;
import com.torbedor.iReader.utils.ReflexUtil;
import com.torbedor.iReader.voice.VoiceStats;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.entity.OldPlayTask;
import com.torbedor.iReader.voice.entity.OrderInfo;
import com.torbedor.iReader.voice.exception.DrmException;
import com.torbedor.iReader.voice.fee.ClubFeeHelper;
import com.torbedor.iReader.voice.fee.FeeParamBuilder;
import com.torbedor.iReader.voice.fee.FeeRequest;
import com.torbedor.net.HttpChannel;
import com.torbedor.report.ReportManager;
import com.torbedor.report.report.ReportField;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class PlayController implements IPlayController {

    /**
     * Built eagerly when the class is loaded; because the constructor throws off the main thread,
     * the first use of the class must happen on the main thread.
     */
    private static PlayController INSTANCE = new PlayController();
    /**
     * 全局PlayButton展示还是更新
     */
    private boolean listenBookStatus = false;
    /**
     * 是否弹出非wifi提示
     */
    public boolean showWifiDialog = true;
    /**
     * 播放器
     */
    public TingMediaPlayer player;
    /**
     * 当前章节
     */
    public ChapterBean currentChapter;
    /**
     * 播放列表
     */
    public List<ChapterBean> playlist;
    /**
     * Set only by setPlaylist, true for a non-null, non-empty list; chapters that play later
     * appends to the list do not change it.
     */
    public boolean playlistValid;

    /**
     * Also serves as the book name: play copies a chapter's mBookName into it, or fills an empty
     * mBookName from it.
     */
    public String playlistId;
    /**
     * Set by pause, stop, stopAudioLocal and stopGuidePlay, and cleared at the start of each play;
     * FeeOrderListener.onActionSuccess checks it to drop a fee success that arrives after the user
     * stopped.
     */
    boolean userStopped;
    /**
     * Type of the last requested chapter; it selects download paths and the token file, and
     * resolveQuality varies quality only when it is 26.
     */
    int bookType;
    /**
     * Together with playChapterId, the ids of the chapter last set up by play; fee, token and DRM
     * callbacks compare against or reuse these ids.
     */
    int playBookId;
    /** The chapter a "stop at the end of this chapter" timer was set on. */
    public int timingBookId, timingChapterId;
    int playChapterId;
    /**
     * 订购类型,请求token时的type参数
     */
    String feeType = "3";
    /**
     * Filled from fee results, cached order info and token replies; requestTokenOrReportError adds
     * it to the token URL only when it is not empty.
     */
    String vipCode = "";
    /**
     * Key of the last chapter whose token reply arrived, as bookId_chapterId_play; play resets it
     * to null, and requestTokenOrReportError treats a repeat of the current key as a second
     * failure and reports it instead of retrying.
     */
    String lastRequestKey;
    /**
     * 非wifi提示框是否正在显示
     */
    public boolean feeGuideShown;
    /**
     * Ordered by WeightComparator; being a TreeSet, it cannot hold two listeners that the
     * comparator treats as equal.
     */
    private TreeSet<MediaListener> listeners = new TreeSet<MediaListener>(new WeightComparator());
    /**
     * 切换章节时暂不分发播放状态回调
     */
    private boolean callbacksMuted;
    /**
     * Main-looper handler; DrmMessageCallback handles message 412, and the fee, token and account
     * helpers post their main-thread work here.
     */
    Handler handler;
    private BroadcastReceiver mediaButtonReceiver;
    private ComponentName mediaButtonComponent;
    /**
     * Single optional receiver for the notifyOrder* helpers; each helper reads it into a local and
     * does nothing when it is null.
     */
    private AbstractPlayCallback orderListener;
    /**
     * 播放倍速 默认1f
     */
    private float speed = 1f;
    private boolean guidePlaying;
    /**
     * 已尝试请求token的音质
     */
    private Set<Integer> errorCodes;
    /**
     * 指定播放的章节id
     */
    public int chapterId;
    /**
     * 已记录计费结果的章节
     */
    private CopyOnWriteArrayList<String> recentKeys = new CopyOnWriteArrayList<String>();
    /**
     * 章节自动切换监听
     */
    private Set<PluginBridge.ChangeAutoListener> changeAutoListeners = new HashSet<PluginBridge.ChangeAutoListener>();
    /**
     * 指定播放的书籍id
     */
    public int bookId;
    /**
     * DRM提示框是否为单按钮模式
     */
    private boolean singleButtonMode;
    /**
     * Quality of the current chapter, taken from fee results or cached order info; resolveQuality
     * compares against it and falls back to it.
     */
    int quality;
    /**
     * Controller state reported by getPlayState: 0 after cancel or media error, 4 for
     * cancelAllPlay or play mode 2, 5 while a fee load runs, otherwise the player's own state.
     */
    private int playState;
    /**
     * Also makes isPlayerResumed true, so a failed token reply shows the DRM dialog instead of
     * cancelling the play.
     */
    private boolean needShowDrmDialog;
    /**
     * Receives TingMediaPlayer events and forwards them to the listeners against currentChapter;
     * most handlers return early when there is no current chapter.
     */
    private PlaybackCallback playerCallback = new PlaybackCallback() {
        @Override
        public void onMediaError(Exception e) {
            if (currentChapter == null)
                return;
            handleMediaError(currentChapter.mBookId, currentChapter.mChapterId, e);
        }

        @Override
        public void onPlayerStateChanged(int playerState) {
            handlePlayerStateChanged(playerState);
        }

        @Override
        public void onBufferingProgressChanged(int progress) {
            if (currentChapter == null)
                return;
            currentChapter.mBufferingProgress = progress;
            for (MediaListener cb : listeners) {
                cb.onBufferingProgressChanged(currentChapter, progress);
            }
        }

        @Override
        public void onParepared(int duration) {
            //准备完成
            if (currentChapter == null) return;
            VoiceStats.consumptionTime("onParepared");
            // In normal mode (0) the prepared duration becomes the chapter length; in preview mode
            // (1) the full length set by the fee result is kept, so listeners see the whole
            // chapter rather than the clip.
            if (player.getPlayMode() == 0) {
                currentChapter.mDuration = duration;
            } else if (player.getPlayMode() == 1) {
                duration = currentChapter.mDuration;
            }
            for (MediaListener cb : listeners) {
                cb.onMediaParepared(currentChapter, duration);
            }
        }

        @Override
        public void onCompletion() {
            boolean complete = false;
            // Remaining time under 1 counts as finished, and only then does normal mode move to
            // the next chapter. Example: duration 600 and position 600 give 0 < 1.
            if (currentChapter != null && currentChapter.mDuration - currentChapter.mPosition < 1) {
                //剩余时长不足1时视为播放完成
                complete = true;
            }
            for (MediaListener l : listeners) {
                if (currentChapter != null) {
                    l.onCompletion(currentChapter);
                }
            }
            // The order listener and the state-0 update run before the mode-specific handling
            // below, for every completion.
            notifyOrderComplete();
            // 播放完成后更新状态
            onPlayerStateChanged(0);

            // After a preview clip ends, guide 1 plays once and the position moves to the end of
            // the preview within the full chapter, then a fee check with reason 8 starts. Example:
            // a preview of 60 in a chapter of 600 sets percent 60 / 600.0 = 0.1, reported to
            // listeners as 10.
            if (player.getPlayMode() == 1) {
                playGuideVoice(1, false);
                if (currentChapter != null) {
                    currentChapter.percent = currentChapter.preAudioDuration / (currentChapter.mDuration * 1.0f);
                    feeAndPlay(currentChapter, currentChapter.percent, 8);
                    onPlayPositionChanged((int) (currentChapter.percent * 100), currentChapter.preAudioDuration,
                            currentChapter.mDuration);
                    // cancelAllPlay then sets state 4 and sends every listener a cancel for the
                    // chapter.
                    cancelAllPlay(currentChapter.mBookId, currentChapter.mChapterId);
                }
            } else if (player.getPlayMode() == 0) {
                //播放完毕 播放下一章
                if (currentChapter == null) {
                    return;
                }
                // In normal mode the next playlist entry starts. hasValidPlayIds is passed as
                // isAutoOrder, so when the public bookId and chapterId name the finished chapter,
                // the next chapter is only made current and the player stopped, not played.
                ChapterBean nextTasker = getNextTasker(currentChapter.mChapterId);
                if (null != nextTasker && complete) {
                    play(nextTasker.mBookId, nextTasker.mChapterId, nextTasker.mType, false, hasValidPlayIds());
                    PlayProgressSaver.save(nextTasker);
                    notifyChangeChapterAuto(nextTasker);
                } else {
                    // When there is no next entry and the finished chapter is the last one in the
                    // list, isEnd 1 on that entry plays guide 3 after notifyOrderEndAlert; any
                    // other value plays guide 2 after notifyOrderListEnd.
                    if (nextTasker == null && (playlist != null && !playlist.isEmpty())) {
                        ChapterBean bean = playlist.get(playlist.size() - 1);
                        if (null != bean && bean.mChapterId == currentChapter.mChapterId) {
                            if (bean.isEnd == 1) {
                                notifyOrderEndAlert(bean);
                                playGuideVoice(3, true);
                            } else {
                                notifyOrderListEnd(bean);
                                playGuideVoice(2, true);
                            }
                        }
                    }
                    releasePlayerWakeLocker();
                }
            } else {
                releasePlayerWakeLocker();
            }
        }

        @Override
        public void onPlayPositionChanged(int percent, int currentSecs, int totalSecs) {
            if (null == currentChapter) return;
            // In preview mode the player reports clip seconds; the percent is recomputed against
            // the full chapter with integer division. Example: 30 of a 600 chapter gives 30 * 100
            // / 600 = 5.
            if (player.getPlayMode() == 1 && currentChapter != null) {
                if (currentChapter.mDuration != 0) {
                    totalSecs = currentChapter.mDuration;
                    percent = currentSecs * 100 / totalSecs;
                }
            }
            // The chapter's position, length and fraction are overwritten on every tick, and play
            // and reloadTokenAndPlay later resume from these values.
            currentChapter.mPosition = currentSecs;
            currentChapter.mDuration = totalSecs;
            currentChapter.percent = currentSecs * 1.0f / totalSecs;
            for (MediaListener cb : listeners) {
                cb.onPlayPositionChanged(currentChapter, (int) (percent));
            }
        }
    };
    private PlayProgressSaver listenTimeRecorder;
    private ClockManager.ClockListener clockListener = new ClockManager.ClockListener() {
        @Override
        public void clockTimerFinish() {
            // When the sleep timer finishes, playback is paused only if the player is still
            // playing.
            if (player.isPlaying()) {
                pause();
            }
        }

        @Override
        public void clockTimer(long ms) {

        }
    };

    /**
     * The progress saver is told of every change. Only a real switch of account posts work to the
     * main thread, which calls notifyOrderLogout, stops playback and clears every playlist entry's
     * media URL and token so the next play must fetch them for the new account. Both callbacks
     * return false.
     */
    private final AccountChangeCallback accountListener = new AccountChangeCallback() {
        @Override
        public boolean onAfterAccountChange(String oldAccount, String newAccount) {
            if (listenTimeRecorder != null) {
                listenTimeRecorder.onAfterAccountChange(oldAccount, newAccount);
            }
            if (TextUtils.equals(oldAccount, newAccount))
                return false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyOrderLogout();
                    stop();
                    if (playlist != null) {
                        for (ChapterBean bean : playlist) {
                            bean.mMediaUrl = null;
                            bean.mToken = null;
                        }
                    }
                }
            });
            return false;
        }

        @Override
        public boolean onBeforeAccountChange(String oldAccount, String newAccount) {
            return false;
        }
    };

    private PlayController() {
        // Throws IllegalMonitorStateException off the main thread, because the handler and the
        // player callbacks assume the main looper.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalMonitorStateException("must invoke methods in main thread");
        }
        handler = new Handler(Looper.getMainLooper(), new DrmMessageCallback());
        player = new TingMediaPlayer(playerCallback);
        listenTimeRecorder = new PlayProgressSaver();
        // The progress saver and the notification listener go in first, before any adapter added
        // through addPlayStateCallback.
        listeners.add(listenTimeRecorder);
        listeners.add(new NotificationMediaListener());
        //计时器播放时间形式回调
        ClockManager.getInstance().addClockTimerCallback(clockListener);
        AccountManager.getInstance().addGlobalAccountChangeCallback(accountListener);
        registerMediaButtonReceiver();
    }

    public synchronized void addPlayStateCallback(MediaListenerAdapter cb) {
        // An adapter that still reports weight 1 gets a fresh value from
        // WeightComparator.getNextWeight before it is inserted into the sorted set.
        if (cb.getWeight() == 1) {
            cb.setWeight(WeightComparator.getNextWeight());
        }
        listeners.add(cb);
    }

    public synchronized void removePlayStateCallback(MediaListenerAdapter cb) {
        listeners.remove(cb);
    }

    public void setAudioOrderListener(AbstractPlayCallback listener) {
        orderListener = listener;
    }

    public void removeAudioOrderListener(AbstractPlayCallback listener) {
        // Only the instance currently set is removed; removing any other listener leaves the field
        // unchanged.
        if (orderListener != null && listener == orderListener) {
            orderListener = null;
        }
    }

    public int getmPlayStatus() {
        return playState;
    }

    public void setmPlayStatus(int mPlayStatus) {
        this.playState = mPlayStatus;
    }

    /**
     * Each notifyOrder* helper forwards to the AbstractPlayCallback method called in its own body,
     * which need not share the helper's name, and does nothing when no order listener is set.
     */
    private void notifyOrderStop() {
        AbstractPlayCallback cb = orderListener;
        if (cb == null) return;
        cb.onPause2();
    }

    private void notifyOrderComplete() {
        AbstractPlayCallback cb = orderListener;
        if (cb == null) return;
        cb.onResume2();
    }

    private void notifyOrderLogout() {
        AbstractPlayCallback cb = orderListener;
        if (cb == null) return;
        cb.onStop2();
    }

    private void notifyOrderSeek(ChapterBean bean) {
        AbstractPlayCallback cb = orderListener;
        if (cb == null) return;
        cb.onChapterError(bean);
    }

    private void notifyOrderEndAlert(ChapterBean bean) {
        AbstractPlayCallback cb = orderListener;
        if (cb == null) return;
        cb.onChapterLoad(bean);
    }

    private void notifyOrderListEnd(ChapterBean bean) {
        AbstractPlayCallback cb = orderListener;
        if (cb == null) return;
        cb.onChapterPrepared(bean);
    }

    private void notifyOrderPrev(ChapterBean bean) {
        AbstractPlayCallback cb = orderListener;
        if (cb == null) return;
        cb.onChapterChanged(bean);
    }

    private void notifyOrderNext(ChapterBean bean) {
        AbstractPlayCallback cb = orderListener;
        if (cb == null) return;
        cb.onChapterComplete(bean);
    }

    private void onPlayRequest(int state) {
        AbstractPlayCallback cb = orderListener;
        if (cb == null) return;
        cb.onStateChanged(state);
    }

    private void notifyOrderDialogCancel() {
        AbstractPlayCallback cb = orderListener;
        if (cb == null) return;
        cb.onDialogCancel();
    }

    /**
     * Keys are bookId_chapterId, prefixed with the user name for code 1. Each call appends, so a
     * duplicate key is added again, and once the list exceeds 2000 entries the oldest is dropped.
     */
    final void recordPlayedChapter(int bookId, int chapterId, int resultCode) {
        if (resultCode == 1) {
            recentKeys.add(AccountManager.getInstance().getUserName() + "_" + bookId + "_" + chapterId);
        } else {
            recentKeys.add(bookId + "_" + chapterId);
        }
        if (recentKeys.size() > 2000) {
            recentKeys.remove(0);
        }
    }

    final boolean isPlayerResumed() {
        // True when ClubFeeHelper reports the player resumed for the play book, or when a DRM
        // dialog was requested through setIsNeedShowDRMDialog.
        return ClubFeeHelper.getInstance().isPlayerResume(playBookId) || needShowDrmDialog;
    }

    /**
     * 检查该章节是否尚未记录过计费结果
     *
     * @param bookId
     * @param chapterId
     * @return
     */
    private boolean isChapterNotPlayed(int bookId, int chapterId) {
        // The user-scoped key is checked first, then the account-free key; a hit on either means a
        // fee outcome is already known. play then skips the fee path and uses the cached order
        // path.
        boolean played = recentKeys.contains(AccountManager.getInstance().getUserName() + "_" + bookId + "_" + chapterId);
        if (!played) {
            played = recentKeys.contains(bookId + "_" + chapterId);
        }
        return !played;
    }

    /**
     * 检查是否是当前的播放章节
     */
    private boolean isCurrentChapter(int bookId, int chapterId) {
        // Compares both ids against currentChapter; false when there is no current chapter.
        return currentChapter != null && currentChapter.mBookId == bookId && currentChapter.mChapterId == chapterId;
    }

    private boolean hasValidPlayIds() {
        // True only when the public bookId and chapterId are both positive and name the current
        // chapter.
        return currentChapter != null && bookId > 0 && chapterId > 0 && bookId == currentChapter.mBookId && chapterId == currentChapter.mChapterId;
    }

    /**
     * Unlike cancelPlay it sets state 4, resets guideShown to false and does not call the order
     * listener.
     */
    private synchronized void cancelAllPlay(int bookId, int chapterId) {
        playState = 4;
        Iterator<MediaListener> it = listeners.iterator();
        TtsFloatController.instance().guideShown = false;
        while (it.hasNext()) {
            MediaListener cb = it.next();
            cb.cancel(bookId, chapterId);
            if (currentChapter != null)
                cb.onPlayerStateChanged(currentChapter, playlistId, playState);
        }
    }

    /**
     * With no order listener the result is false, which makes the DRM dialog pass null rather than
     * "read" to the retried fee check.
     */
    private boolean notifyOrderResult(int bookId, int chapterId, int exception) {
        AbstractPlayCallback cb = orderListener;
        if (cb == null) return false;
        return cb.onPlayRequest(bookId, chapterId, exception);
    }

    private void notifyOrderFailed(int bookId, int chapterId) {
        AbstractPlayCallback cb = orderListener;
        if (cb == null) return;
        cb.onProgress(bookId, chapterId);
    }

    public void removeChangeChapterAutoListener(PluginBridge.ChangeAutoListener listener) {
        changeAutoListeners.remove(listener);
    }

    public void addChangeChapterAutoListener(PluginBridge.ChangeAutoListener listener) {
        changeAutoListeners.add(listener);
    }

    public void notifyChangeChapterAuto(ChapterBean bean) {
        // Listeners are kept in a HashSet, so they are called in no fixed order.
        for (PluginBridge.ChangeAutoListener listener : changeAutoListeners) {
            listener.changeAuto(bean);
        }
    }

    public void setIsNeedShowDRMDialog(boolean isNeedShow) {
        this.needShowDrmDialog = isNeedShow;
    }

    /**
     * Returns true when it has taken over recovery, either a DRM time sync or a token request, so
     * handleMediaError does not notify listeners. When lastRequestKey already equals this
     * chapter's key, a token reply has already come for it: the failure is reported, the cached
     * token file is deleted and false is returned.
     */
    public boolean requestTokenOrReportError(ZLError ce) {
        String key = playBookId + "_" + playChapterId + "_play";
        boolean isMultiCall = lastRequestKey != null && lastRequestKey.equals(key);
        if (isMultiCall) {
            ArrayMap<String, String> params = new ArrayMap<String, String>();
            params.put("book_id", String.valueOf(playBookId));
            params.put("chapter_id", String.valueOf(playChapterId));
            params.put("res_type", "bookClub");
            if (null != ce) {
                params.put("scene_reason_code", String.valueOf(ce.code));
                params.put("error_msg", ce.toString());
            }
            params.put("scene_reason", String.valueOf(3));
            ReportManager.report(ReportField.OPEN_BOOK, params);
            FileUtil.delete(DownloadManager.instance().createPath(bookType).getTokenPath(playBookId + "", playChapterId));
        } else {
            // Error 406 fetches a server timestamp. On success the native clocks are set from it
            // and reloadTokenAndPlay is posted to the main thread; on failure only the phone time
            // is set.
            if (null != ce && 406 == ce.code) {
                DRMHelperPlugin drmHelper = new DRMHelperPlugin();
                drmHelper.setDRMTimeStampListener(new DrmCallback() {

                    @Override
                    public void onError(String msg) {
                        aac.setPhoneCurtTime(System.currentTimeMillis() / 1000);
                    }

                    @Override
                    public void onComplete(String timstr) {
                        core.setMemTime(timstr);
                        aac.setMemTime(timstr);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                reloadTokenAndPlay();
                            }
                        });
                    }
                });
                drmHelper.getTimeStamp();
                // Returning true tells handleMediaError the error is being handled, so listeners are
                // not told about it.
                return true;
            } else {
                // A negative quality means no further token retry, so the error falls through to
                // the listeners.
                int quality = resolveQuality(ce);
                if (quality < 0) return false;
                HttpChannel channel = new HttpChannel();
                channel.setOnHttpEventListener(new TokenHttpListener(this, key, quality));

                // An empty fee type falls back to "3", the same default the field starts with.
                if (StringUtil.isEmpty(feeType)) {
                    feeType = "3";
                }
                // The URL asks for a token only (onlyToken=1) for the play ids and chapter type;
                // the reply goes to a TokenHttpListener that carries this key and quality.
                StringBuilder builder = new StringBuilder(UrlBuilder.appendURLParam(UrlBuilder.getVoiceBatchFeeUrl(currentChapter.mType)));
                builder.append("&reqType=").append(currentChapter.mType);
                builder.append("&id=").append(playBookId);
                builder.append("&programId=").append(playChapterId);
                builder.append("&fromType=").append("single");
                builder.append("&onlyToken=").append(1);
                builder.append("&type=").append(feeType);
                if (!StringUtil.isEmptyNull(vipCode)) {
                    builder.append("&vipCode=").append(vipCode);
                }
                builder.append("&plug=" + PluginManager.getBookStoreVersion());
                byte[] params = FeeParamBuilder.createPostParams(currentChapter.mType, playBookId, playChapterId, quality).getBytes();
                channel.getUrlString(builder.toString(), params);
                return true;
            }
        }
        return false;
    }

    /**
     * Books of any type other than 26 always use quality 0. With no error, a retry quality is
     * picked: 1 when the current quality is 0, else 0. Each pick is recorded, and -1 is returned
     * once more than two entries are held. With an error, the quality is read from the downloaded
     * file's embedded info, falling back to the stored quality.
     */
    private int resolveQuality(ZLError ce) {
        int quality = 0;
        if (26 != bookType) {
            return 0;
        }
        if (ce == null) {
            if (errorCodes.size() > 2) {
                return -1;
            }
            if (this.quality == 0) {
                quality = 1;
            }
            errorCodes.add(quality);
            return quality;
        } else {
            if (FileUtil.isExist(currentChapter.mFilePath)) {
                try {
                    // Up to 10 KB of header info is read from the file; the first size bytes are
                    // parsed as JSON and its quality field is used, and any exception falls back
                    // to the stored quality.
                    byte[] bytes = new byte[1024 * 10];
                    int size = aac.getAacInfo(currentChapter.mFilePath, bytes, bytes.length);
                    byte[] buf = new byte[size];
                    System.arraycopy(bytes, 0, buf, 0, size);
                    JSONObject object = new JSONObject(new String(buf));
                    quality = object.optInt("quality");
                    return quality;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            return this.quality;
        }
    }

    public ChapterBean getPreTasker() {
        // Returns the entry just before the current chapter, null when the current chapter is
        // first, and the last entry when the current chapter is not in the list.
        ChapterBean preTasker = null;
        if (playlist == null || currentChapter == null) return preTasker;
        int id = currentChapter.mChapterId;
        for (ChapterBean bean : playlist) {
            if (id == bean.mChapterId) return preTasker;
            preTasker = bean;
        }
        return preTasker;
    }

    public void setPlaylist(List<ChapterBean> list, String playlistId) {
        // The list is kept by reference, so later calls to play append to the caller's list.
        this.playlist = list;
        this.playlistId = playlistId;
        //有效性
        playlistValid = (null != list && list.size() > 0);
    }

    public ChapterBean getNextTasker(int chapterId) {
        // Returns the entry after the first entry with this chapter id; null when the id is
        // missing or last. Only chapter ids are compared, not book ids.
        if (playlist == null) {
            return null;
        }
        boolean matched = false;
        for (ChapterBean bean : playlist) {
            if (matched) return bean;
            if (bean.mChapterId == chapterId) {
                matched = true;
            }
        }
        return null;
    }

    public boolean isHasPre() {
        ChapterBean bean = getPreTasker();
        return null != bean;
    }

    public boolean isHasNext() {
        ChapterBean bean = getNextTasker();
        return null != bean;
    }

    public ChapterBean getNextTasker() {
        // Same walk as getNextTasker(int), using the current chapter's id; null when there is no
        // playlist or no current chapter.
        if (playlist == null || currentChapter == null) {
            return null;
        }
        boolean matched = false;
        for (ChapterBean bean : playlist) {
            if (matched) return bean;
            if (bean.mChapterId == currentChapter.mChapterId) {
                matched = true;
            }
        }
        return null;
    }

    public int getPlayState(int bookId) {
        // The controller state is reported only for the current book; any other book, or no
        // current chapter, gives 0.
        if (currentChapter == null) return 0;
        if (currentChapter.mBookId == bookId) {
            return playState;
        } else {
            return 0;
        }
    }

    public int getPlayState(int bookId, int chapterId) {
        if (currentChapter == null) return 0;
        if (currentChapter.mBookId == bookId && currentChapter.mChapterId == chapterId) {
            return playState;
        } else {
            return 0;
        }
    }

    public boolean isPlaying(int bookId, int chapterId) {
        if (currentChapter == null) return false;
        return currentChapter.mBookId == bookId && currentChapter.mChapterId == chapterId &&
                (getPlayState() == 3);
    }

    public static PlayController getInstance() {
        return INSTANCE;
    }

    @Override
    public int getPlayState() {
        return playState;
    }

    private void feeAndPlay(final ChapterBean task, float percent, int reason) {
        feeAndPlayWithReason(task, percent, reason, null);
    }

    /**
     * 计费请求
     *
     * @param reason
     */
    private void feeAndPlayWithReason(final ChapterBean task, final float percent, int reason, String dialogResult) {
        // Listeners are told a fee load started on the UI thread, while the async fee check starts
        // at once. Its result reaches a new FeeOrderListener bound to this chapter, reason and
        // fraction; dialogResult is "read" or null when coming from the DRM dialog.
        AppState.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onLoadFeeTasker(task);
            }
        });
        FeeOrderListener listener = new FeeOrderListener(this, task, reason, percent);
        ClubFeeHelper.getInstance().feeAsync(task.mType, task.mBookId, task.mChapterId, "play", reason, task.mNextId, dialogResult, listener, task.needPlayFeeGuide);
    }

    private void checkWifiAndPlay(final ChapterBean task, final float percent, final int reason) {
        final int bookId = task.mBookId;
        final int chapterId = task.mChapterId;
        // A metered-network prompt is shown only when the chapter's resource file is missing,
        // showWifiDialog is on and the net type is neither -1 nor 3.
        boolean exist = FileUtil.isExist(DownloadManager.instance().createPath(task.mType).getResourcePath(bookId + "", chapterId));
        if (!exist && showWifiDialog && (AppConfig.getNetType() != -1 && AppConfig.getNetType() != 3)) {
            AppState.showDialog(AppState.getString(R.string.play_tip), AppState.getString(R.string.no_wifi_tip), new DialogEventListener() {
                @Override
                public void onEvent(int msgCode, Object src) {
                    // 1:取消 12:关闭 11:确定
                    if (msgCode == 1 || msgCode == 12) {
                        TtsFloatController.instance().guideShown = false;
                        notifyOrderDialogCancel();
                        cancelPlay(bookId, chapterId);
                    } else if (msgCode == 11) {
                        // Confirming turns showWifiDialog off for the singleton, so later plays
                        // skip this prompt until something sets it back.
                        showWifiDialog = false;
                        playWithOrderInfo(task, percent, reason);
                    } else {
                        TtsFloatController.instance().guideShown = false;
                        cancelPlay(bookId, chapterId);
                    }
                }
            }, null);
        } else {
            playWithOrderInfo(task, percent, reason);
        }
    }

    private void playWithOrderInfo(ChapterBean task, float percent, int reason) {
        // Cached OrderInfo sets fee type, vip code and quality, and fills token and media URL only
        // when the chapter lacks them.
        OrderInfo oi = DownloadManager.instance().createFileManager(task.mType).getOrderInfo(task.mBookId, task.mChapterId);
        onLoadFeeTasker(task);
        if (oi != null) {
            this.feeType = oi.feeType;
            this.vipCode = oi.vipCode;
            this.quality = oi.quality;
            if (StringUtil.isEmptyNull(task.mToken)) {
                task.mToken = oi.token;
            }
            if (StringUtil.isEmpty(task.mMediaUrl)) {
                task.mMediaUrl = oi.mediaUrl;
            }
        }
        // With a token, a downloaded file is chosen over the media URL and the chapter is marked
        // bought; with no token, or a token but no source, a fee check runs with the same reason.
        if (!StringUtil.isEmptyNull(task.mToken)) {
            if (FileUtil.isExist(task.mFilePath)) {
                task.isBuy = 1;
                player.play(task.mFilePath, task.mToken, percent);
                return;
            } else if (!StringUtil.isEmpty(task.mMediaUrl)) {
                task.isBuy = 1;
                player.play(task.mMediaUrl, task.mToken, percent);
                return;
            }
        }
        feeAndPlay(task, percent, reason);
    }

    final void notifyOrderJumpLogin(FeeRequest request, ChapterBean task) {
        AbstractPlayCallback cb = orderListener;
        if (cb == null) return;
        cb.onFeeCheck(request, task);
    }

    final void notifyOrderJumpOrder(FeeRequest request, ChapterBean task) {
        AbstractPlayCallback cb = orderListener;
        if (cb == null) return;
        cb.onFeeFinish(request, task);
    }

    final void notifyOrderLoginFinish(FeeRequest request, ChapterBean task) {
        AbstractPlayCallback cb = orderListener;
        if (cb == null) return;
        cb.onFeeError(request, task);
    }

    public AbstractPlayCallback getOrderListener() {
        return orderListener;
    }

    final synchronized void handleMediaError(int bookId, int chapterId, Exception e) {
        // State drops to 0 first. For a DrmException with error info, requestTokenOrReportError
        // may take over recovery. Only when it returns false are listeners told and the foreground
        // service released.
        playState = 0;
        if (e instanceof DrmException && ((DrmException) e).getError() != null) {
            DrmException exp = (DrmException) e;
            if (requestTokenOrReportError(exp.getError().mZLError)) {
                return;
            }
        }
        Iterator<MediaListener> it = listeners.iterator();
        while (it.hasNext()) {
            MediaListener cb = it.next();
            cb.onMediaError(bookId, chapterId, e);
        }
        releasePlayerWakeLocker();
    }

    private synchronized void onChapterLoaded(ChapterBean task) {
        // When the task equals the current chapter by ChapterBean.equals, its position and length
        // carry over before listeners get loadPlayTaskerFinish.
        ClubFeeHelper.getInstance().updateRecentKey(task.mBookId, task.mChapterId);
        if (currentChapter != null && currentChapter.equals(task)) {
            task.mPosition = currentChapter.mPosition;
            task.mDuration = currentChapter.mDuration;
        }
        Iterator<MediaListener> it = listeners.iterator();
        while (it.hasNext()) {
            MediaListener cb = it.next();
            cb.loadPlayTaskerFinish(task, playlistId);
        }
    }

    private synchronized void handlePlayerStateChanged(int playState) {
        // Play mode 2 stores state 4 whatever the player reports, while listeners below receive
        // the raw value passed in, because the parameter shadows the field.
        if (player.getPlayMode() == 2) {
            this.playState = 4;
        } else {
            this.playState = playState;
        }
        // While play is switching chapters the state still updates but listeners hear nothing, so
        // a stop of the old chapter is not reported against the new one.
        if (callbacksMuted || currentChapter == null)
            return;

        for (MediaListener cb : listeners) {
            cb.onPlayerStateChanged(currentChapter, playlistId, playState);
        }
    }

    @Override
    public void pause() {
        userStopped = true;
        // With no current chapter there is nothing to pause, so the play ids are cancelled; only
        // the wake lock is released, and the foreground service stays.
        if (currentChapter == null) {
            TtsFloatController.instance().guideShown = false;
            cancelPlay(playBookId, playChapterId);
        } else {
            player.pause();
        }
        releasePlayerWakeLockerOnly();
    }

    public void play(ChapterBean task) {
        play(task, false);
    }

    @Override
    public void play(int bookId, int chapterId, int type) {
        play(bookId, chapterId, type, false);
    }

    public void play(int bookId, int chapterId, int type, boolean needPlayFeeGuide) {
        play(bookId, chapterId, type, needPlayFeeGuide, false);
    }

    public void play(int bookId, int chapterId, int type, boolean needPlayFeeGuide, boolean isAutoOrder) {
        ChapterBean bean = new ChapterBean();
        bean.mBookId = bookId;
        bean.mChapterId = chapterId;
        bean.mType = type;
        // A percent of -1 tells play to resume from the saved position instead of a given
        // fraction.
        bean.percent = -1.0f;
        bean.needPlayFeeGuide = needPlayFeeGuide;
        play(bean, isAutoOrder);
    }

    public void play(ChapterBean task, boolean isAutoOrder) {

        // 停止TTS，与听书互斥
        try {
            // TTS and chapter audio may not play together, so TTS is stopped and its instance
            // released first; a failure here is only logged.
            TtsManager.stopTTS(UtilTools.TTSStopBy.menu);
            TtsManager.exitInstance();
        } catch (Exception e) {
            LogUtil.e(e);
        }

        try {
            // The media button component is registered and the voice service is moved to the
            // foreground before any playback work.
            registerMediaButtonComponent();
            aquirePlayerWifiLocker(AppState.getAppContext());
            if (playlist == null) {
                playlist = new ArrayList<>();
            }
            if (errorCodes == null) {
                errorCodes = new HashSet<>();
            }
            // Clearing the tried qualities gives resolveQuality a fresh retry budget for each
            // play.
            errorCodes.clear();
            bookType = task.mType;
            // Resume request: returns at once if this chapter is current and in player state 3.
            // Otherwise it starts at 0, or at the saved position plus seekBy when the last played
            // chapter of the book is this one. Example: position 120 and seekBy 30 over 600 give
            // 150 * 100 / 600 * 0.01 = 0.25. A result of 1 or more becomes 1 when seeking, else 0.
            if (task.percent == -1.0f) {
                if (isCurrentChapter(task.mBookId, task.mChapterId) && player.getPlayerState() == 3) {
                    return;
                }
                task.percent = 0;
                ChapterBean preTasker = getLastPlayTasker(task.mBookId);
                if (null != preTasker && preTasker.mChapterId == task.mChapterId) {
                    task.percent = (preTasker.mPosition + task.seekBy) * 100.0f / (preTasker.mDuration) * 0.01f;
                }
                if (task.percent >= 1) {
                    task.percent = task.seekBy != 0 ? 1 : 0;
                }
            }

            // True when switching to another chapter; it mutes state callbacks until the new
            // chapter's play path is chosen.
            callbacksMuted = !isCurrentChapter(task.mBookId, task.mChapterId);

            //切换章节时停止当前播放
            boolean needStop = ((player.getPlayerState() == 4
                    || player.getPlayerState() == 3
                    || player.getPlayerState() == 1) && callbacksMuted);

            boolean needPause;
            // A switch from player state 4, 3 or 1 stops the old audio and skips the later pause;
            // otherwise the later pause is needed unless the mode is 2.
            if (needStop) {
                notifyOrderStop();
                player.stop();
                needPause = false;
            } else {
                needPause = player.getPlayMode() != 2;
            }
            //查询任务列表
            ChapterBean tasker = findChapterTasker(task.mBookId, task.mChapterId);
            // An unknown chapter is appended to the playlist; a known one takes the request's
            // percent and flags but keeps its token, URLs and lengths.
            if (tasker == null) {
                tasker = task;
                playlist.add(tasker);
            } else {
                tasker.percent = task.percent;
                tasker.checkNet = task.checkNet;
                tasker.playFree = task.playFree;
                tasker.needPlayFeeGuide = task.needPlayFeeGuide;
                tasker.listenType = task.listenType;
            }

            // Moving to another chapter of the same book after a bought chapter turns on the fee
            // guide for the new chapter.
            if (currentChapter != null && currentChapter.mBookId == tasker.mBookId && currentChapter.mChapterId != tasker.mChapterId) {
                if (currentChapter.isBuy == 1) {
                    tasker.needPlayFeeGuide = true;
                }
            }

            // The resource path is recomputed on every play, so later existence checks see the
            // current download state.
            tasker.mFilePath = DownloadManager.instance().createPath(tasker.mType).getResourcePath(tasker.mBookId + "", tasker.mChapterId);

            if (!TextUtils.isEmpty(tasker.mBookName)) {
                playlistId = tasker.mBookName;
            } else if (!TextUtils.isEmpty(playlistId)) {
                tasker.mBookName = playlistId;
            }

            // The new chapter becomes current and its position is derived from the fraction before
            // listeners hear of it. Example: length 600 at 0.25 gives position 150.
            this.userStopped = false;
            this.playBookId = tasker.mBookId;
            this.playChapterId = tasker.mChapterId;
            currentChapter = tasker;
            tasker.mPosition = (int) (tasker.mDuration * tasker.percent);
            onChapterLoaded(tasker);
            // Cleared so the first DRM failure in this play requests a token rather than
            // reporting.
            lastRequestKey = null;
            // Auto-order: the chapter becomes current and is reported, the chapter timer is reset,
            // and the player stops silently; nothing plays.
            if (isAutoOrder) {
                PluginBridge.setTimingByPlayChapter(0, 0);
                //停止不回调
                player.stopWithoutCallback();
                return;
            }
            final int playerState = player.getPlayerState();

            float tempPercent = tasker.percent;
            //试听模式下按试听音频时长换算进度
            if (player.getPlayMode() == 1) {
                // Example: 0.05 of a chapter of 600 with a preview of 60 gives 0.05 * 600 / 60 =
                // 0.5.
                if (tasker.preAudioDuration != 0) {
                    tempPercent = tasker.percent * tasker.mDuration / tasker.preAudioDuration;
                }
            }
            final float percent = tempPercent;

            // Same chapter, fraction within range, player in state 3 or 4 and the aac player not
            // stopped: playback resumes in place without fee or token work.
            boolean localPlayAfterTextPreview = isCurrentChapter(tasker.mBookId, tasker.mChapterId) && percent <= 1
                    && (playerState == 3 || playerState == 4) && !player.isAacPlayerStopped();
            if (localPlayAfterTextPreview) {
                player.start(percent);
                return;
            }
            // Not downloaded and no fee outcome recorded: the fee check runs with reason 7, after
            // a metered-network prompt when needed. Otherwise the cached order path runs with
            // reason 1, or 2 for a free chapter.
            if (!FileUtil.isExist(tasker.mFilePath) && isChapterNotPlayed(tasker.mBookId, tasker.mChapterId)) {
                if (AppConfig.getNetType() != -1) {
                    //进度超出试听范围时停止
                    if (currentChapter.isPreview && currentChapter.preAudioDuration > 0
                            && currentChapter.percent * currentChapter.mDuration >= currentChapter.preAudioDuration
                            && player.getPlayMode() != 2) {
                        notifyOrderStop();
                        player.stop();
                    }
                } else {
                    // Offline, the old audio always stops before the fee check.
                    notifyOrderStop();
                    player.stop();
                }

                // The player is released and callbacks unmuted before any prompt, so the prompt's
                // cancel reaches listeners.
                player.releasePlayer();
                callbacksMuted = false;

                if (showWifiDialog && (AppConfig.getNetType() != -1 && AppConfig.getNetType() != 3)) {
                    // feeGuideShown stops a second prompt while one is open; it is set after
                    // showDialog and cleared on any answer. The answer acts on currentChapter at
                    // that time, not on tasker.
                    if (!feeGuideShown) {

                        AppState.showDialog(AppState.getString(R.string.play_tip), AppState.getString(R.string.no_wifi_tip), new DialogEventListener() {
                            @Override
                            public void onEvent(int msgCode, Object src) {
                                feeGuideShown = false;
                                // 1:取消 12:关闭 11:确定
                                if (msgCode == 1 || msgCode == 12) {
                                    notifyOrderDialogCancel();
                                    TtsFloatController.instance().guideShown = false;
                                    cancelPlay(currentChapter.mBookId, currentChapter.mChapterId);
                                } else if (msgCode == 11) {
                                    showWifiDialog = false;
                                    feeAndPlay(currentChapter, currentChapter.percent, 7);
                                } else {
                                    TtsFloatController.instance().guideShown = false;
                                    cancelPlay(currentChapter.mBookId, currentChapter.mChapterId);
                                }
                            }
                        }, null);

                        feeGuideShown = true;
                    }
                } else {
                    // Without a prompt the fee check starts right away with reason 7 at the
                    // chapter's own fraction.
                    feeAndPlay(tasker, tasker.percent, 7);
                }
            } else {
                // The order listener gets state 1 before the player pauses.
                if (needPause) {
                    onPlayRequest(1);
                    player.pause();
                }
                callbacksMuted = false;
                // The action becomes the fee reason on this path: 1 normally, 2 for a free
                // chapter.
                int action = 1;
                if (tasker.playFree) {
                    action = 2;
                }
                // checkNet routes through the metered-network prompt; without it the cached order
                // info is tried directly.
                if (tasker.checkNet) {
                    checkWifiAndPlay(currentChapter, tasker.percent, action);
                } else {
                    playWithOrderInfo(currentChapter, tasker.percent, action);
                }
            }
        } catch (Throwable e) {
            // Any failure still unmutes callbacks and stops the foreground service, so a failed
            // play does not leave state changes muted.
            LogUtil.e(e);
            callbacksMuted = false;
            releasePlayerWakeLocker();
        }
    }

    public void playGuideVoice(int index, boolean loop) {
        if (player == null) {
            return;
        }
        String url = null;
        // Indexes 1 to 4 map to bundled guide clips; any other index leaves url null and nothing
        // happens.
        switch (index) {
            case 1:
                url = "asset://voice_guide";
                break;
            case 2:
                url = "asset://guide_list_end";
                break;
            case 3:
                url = "asset://guide_club_end";
                break;
            case 4:
                url = "asset://guide_need_fee";
                break;
        }
        guidePlaying = false;
        if (!StringUtil.isEmpty(url)) {
            // The order listener gets state 1 and the chapter audio pauses before the guide plays.
            onPlayRequest(1);
            player.pause();
            player.playGuide(url, loop);
        }
    }

    public void playAudioLocal(String localUrl, boolean loop) {
        try {
            // Any running local audio in state 3 is stopped before the new clip plays over the
            // paused chapter.
            if (!StringUtil.isEmpty(localUrl)) {
                onPlayRequest(1);
                stopAudioLocal();
                player.pause();
                player.playGuide(localUrl, loop);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(e);
        }
    }

    public void stopAudioLocal() {
        userStopped = true;
        try {
            // Stops only when the controller state is 3, but userStopped is set regardless.
            if (getPlayState() != 3) return;
            player.stop();
            releasePlayerWakeLocker();
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(e);
        }
    }

    public void stopGuidePlay() {
        userStopped = true;
        try {
            if (guidePlaying) {
                return;
            }
            player.stop();
            releasePlayerWakeLocker();
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(e);
        }
    }

    public boolean onFeeSuccess(int bookId) {
        if (currentChapter != null && bookId == currentChapter.mBookId) {
            // Outside normal mode (0), for the current book, a fee success reruns the fee check
            // with reason 9 at the current fraction; true tells the caller it was handled.
            if (player.getPlayMode() != 0) {
                feeAndPlay(currentChapter, currentChapter.percent, 9);
                return true;
            }
        }
        return false;
    }

    /**
     * 清理播放列表
     *
     * @param bookType
     * @param bookId
     */
    public void clear(int bookType, int bookId) {
        // Clears only when the current chapter matches both the book and the type; otherwise the
        // list is left alone.
        if (currentChapter != null && currentChapter.mBookId == bookId && currentChapter.mType == bookType) {
            playlist.clear();
        }
    }

    private ChapterBean findChapterTasker(int bookId, int chapterId) {
        if (playlist == null) {
            return null;
        }
        // The current chapter wins without touching its mNextId; other matches get mNextId set
        // from the following entry, which feeAndPlayWithReason passes to feeAsync.
        if (currentChapter != null && bookId == currentChapter.mBookId && chapterId == currentChapter.mChapterId) {
            return currentChapter;
        }
        for (int i = 0; i < playlist.size(); i++) {
            ChapterBean task = playlist.get(i);
            if (bookId == task.mBookId && chapterId == task.mChapterId) {
                if (i + 1 < playlist.size()) {
                    ChapterBean next = playlist.get(i + 1);
                    task.mNextId = next.mChapterId;
                }
                return task;
            }
        }
        return null;
    }

    public synchronized void onLoadFeeTasker(ChapterBean task) {
        VoiceStats.consumptionTime("onLoadFeeTasker");
        // State 5 is set and listeners get the state for currentChapter, which may differ from the
        // task being loaded.
        playState = 5;
        Iterator<MediaListener> it = listeners.iterator();
        while (it.hasNext()) {
            MediaListener cb = it.next();
            cb.loadFeeTasker(task);
            if (player != null) {
                cb.onPlayerStateChanged(currentChapter, playlistId, playState);
            }
        }
    }

    public synchronized void onLoadFeeTaskerFinish(ChapterBean task) {
        VoiceStats.consumptionTime("onLoadFeeTaskerFinish");
        Iterator<MediaListener> it = listeners.iterator();
        while (it.hasNext()) {
            MediaListener cb = it.next();
            cb.loadFeeTaskerFinish(task);
        }
    }

    @Override
    public void stop() {
        userStopped = true;
        // Cancels when nothing is current or the play book's state is 0, else stops the player;
        // the foreground service is released in both cases.
        int state = getPlayState(playBookId);
        if (currentChapter == null || state == 0) {
            TtsFloatController.instance().guideShown = false;
            cancelPlay(playBookId, playChapterId);
        } else {
            player.stop();
        }
        releasePlayerWakeLocker();
    }

    /**
     * 取消当前任务并通知回调
     */
    final synchronized void cancelPlay(int bookId, int chapterId) {
        // The order listener hears onPause2 before the state drops to 0 and listeners get the
        // cancel; the state callback is skipped when there is no current chapter.
        notifyOrderStop();
        playState = 0;
        Iterator<MediaListener> it = listeners.iterator();
        while (it.hasNext()) {
            MediaListener cb = it.next();
            cb.cancel(bookId, chapterId);
            if (currentChapter == null) continue;
            cb.onPlayerStateChanged(currentChapter, playlistId, playState);
        }
    }

    /**
     * 上一章
     */
    public int playPre() {
        // Returns -2 for an empty playlist, -1 without a current chapter, 0 after moving back and
        // 1 when already at the first entry.
        if (playlist == null || playlist.isEmpty()) {
            return -2;
        }
        if (currentChapter == null) {
            return -1;
        }
        /*获取上一章节数据*/
        ChapterBean preTasker = getPreTasker();
        // The saved progress and the order listener are updated only after play has been started
        // for the earlier chapter.
        if (null != preTasker) {
            play(preTasker.mBookId, preTasker.mChapterId, preTasker.mType);
            /*记录章节阅读数据*/
            PlayProgressSaver.save(preTasker);
            notifyOrderPrev(preTasker);
            return 0;
        }
        releasePlayerWakeLocker();
        return 1;
    }

    public int playNext() {
        if (playlist == null || playlist.isEmpty()) {
            return -2;
        }
        if (currentChapter == null) {
            return -1;
        }
        /*获取下一章节数据*/
        ChapterBean nextTasker = getNextTasker(currentChapter.mChapterId);
        if (null != nextTasker) {
            play(nextTasker.mBookId, nextTasker.mChapterId, nextTasker.mType);
            /*记录章节阅读数据*/
            PlayProgressSaver.save(nextTasker);
            notifyOrderNext(nextTasker);
            return 0;
        }
        // At the end of the list the service is released, and 2 is returned when the last entry
        // has isEnd 1, else 1.
        releasePlayerWakeLocker();
        final ChapterBean bean = playlist.get(playlist.size() - 1);
        if (null != bean && bean.isEnd == 1) {
            //已读完了，在当前播放列表的末尾
            return 2;

        } else {
            return 1;
        }
    }

    public ChapterBean getLastPlayTasker(final int bookId) {
        // The current chapter of this book wins; otherwise the saved position is rebuilt from the
        // database or files.
        if (currentChapter != null && currentChapter.mBookId == bookId) {
            return currentChapter;
        }
        BookItem book = DBAdapter.getInstance().queryBookById(bookId);
        ChapterBean chapter = null;
        if (book != null) {
            try {
                if (book.mType == 26) {
                    // Type 26 keeps the position as chapter_position_length in the read position.
                    // Example: "12_300_600" gives chapter 12, position 300, length 600. The
                    // underscores are then rewritten to '#' and saved, so this parse runs only
                    // once per book.
                    if (!StringUtil.isEmpty(book.mReadPosition) && book.mReadPosition.contains("_")) {
                        String[] strs = book.mReadPosition.split("_");
                        chapter = new ChapterBean();
                        chapter.mBookId = (int) book.mBookID;
                        chapter.mBookName = book.mName;
                        chapter.mChapterId = Integer.parseInt(strs[0]);
                        chapter.mPosition = Integer.parseInt(strs[1]);
                        chapter.mDuration = Integer.parseInt(strs[2]);
                        chapter.mType = book.mType;
                        book.mReadPosition = book.mReadPosition.replace("_", "#");
                        DBAdapter.getInstance().updateBook(book);
                    }
                } else {
                    // Other types read a JSON play-task file from an older path; the finally block
                    // deletes that file whether or not parsing worked.
                    String text = FileUtil.read(DownloadManager.instance().createPath(book.mType).getLegacyPlayTaskPath(bookId));
                    OldPlayTask task = JSON.parseObject(text, OldPlayTask.class);
                    if (task != null) {
                        chapter = new ChapterBean();
                        chapter.mBookId = task.bookId;
                        chapter.mChapterId = task.chapterId;
                        chapter.mDuration = task.duration;
                        chapter.mPosition = task.position;
                        chapter.mBookName = task.bookName;
                        chapter.mChapterName = task.chapterName;
                        chapter.mType = book.mType;
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                try {
                    FileUtil.delete(DownloadManager.instance().createPath(book.mType).getLegacyPlayTaskPath(bookId));
                } catch (Throwable t) {
                }
            }
        }
        try {
            // A named chapter is saved through PlayProgressSaver; a chapter without a name, which
            // the type-26 branch always produces, is replaced by the JSON in the current play-task
            // file.
            if (chapter != null && !StringUtil.isEmpty(chapter.mChapterName)) {
                PlayProgressSaver.save(chapter);
            } else if (book != null) {
                String path = DownloadManager.instance().createPath(book.mType).getPlayTaskPath(bookId + "");
                chapter = JSON.parseObject(FileUtil.read(path), ChapterBean.class);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return chapter;
    }

    public boolean isValidPlayList() {
        return playlistValid;
    }

    public synchronized void aquirePlayerWifiLocker(Context ap) {
        // Sends the startforground action to VoiceService through the app context.
        Intent intent = new Intent(AppState.getAppContext(), VoiceService.class);
        intent.setAction("com.torbedor.ireader.voice.startforground");
        AppState.getAppContext().startService(intent);
    }

    public int getDataSourceType() {
        return player.getDataSourceType();
    }

    public List<ChapterBean> getPlaylist() {
        return playlist;
    }

    @Override
    public ChapterBean getCurPlayTasker() {
        return currentChapter;
    }

    public synchronized void releasePlayerWakeLocker() {
        // Sends stopforground to VoiceService; pause uses releasePlayerWakeLockerOnly instead and
        // keeps the service in the foreground.
        Intent intent = new Intent(AppState.getAppContext(), VoiceService.class);
        intent.setAction("com.torbedor.ireader.voice.stopforground");
        AppState.getAppContext().startService(intent);

    }

    public synchronized void releasePlayerWakeLockerOnly() {
        Intent intent = new Intent(AppState.getAppContext(), VoiceService.class);
        intent.setAction("com.torbedor.ireader.voice.releaselock");
        AppState.getAppContext().startService(intent);
    }

    @Override
    public void playPreChapter() {
        // Quick repeated taps are ignored, and nothing happens when there is no earlier chapter.
        if (PluginBridge.inQuickClick()) return;
        ChapterBean preTasker = getPreTasker();
        if (null == preTasker) {
            return;
        }
        playPre();
    }

    @Override
    public void playNextChapter() {
        if (PluginBridge.inQuickClick()) return;
        ChapterBean nextTasker = getNextTasker();
        if (null == nextTasker) {
            return;
        }
        playNext();
    }

    private void registerMediaButtonReceiver() {
        // Registered once for the singleton's lifetime; a second call returns at once.
        if (mediaButtonReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torbedor.iReader.mediabutton.playmedia");
        filter.addAction("com.torbedor.iReader.mediabutton.prevmedia");
        filter.addAction("com.torbedor.iReader.mediabutton.nextmedia");
        filter.addAction("com.torbedor.iReader.mediabutton.unpluged");
        mediaButtonReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) return;
                // While TTS mode is active, media button broadcasts are left to TTS.
                if (TwsPlaybackController.isTtsMode()) return;

                String action = intent.getAction();
                if (TextUtils.equals("com.torbedor.iReader.mediabutton.playmedia", action)) {
                    int playState = getPlayState();
                    // Play toggles: states 1, 3 and 2 pause after sending state -1 to the order
                    // listener; any other state replays the current chapter.
                    if (playState == 1
                            || playState == 3
                            || playState == 2) {
                        PlayController.this.onPlayRequest(-1);
                        pause();
                    } else {
                        ChapterBean bean = getCurPlayTasker();
                        if (null != bean) {
                            play(bean);
                        }
                    }
                } else if (TextUtils.equals("com.torbedor.iReader.mediabutton.prevmedia", action)) {
                    playPre();
                } else if (TextUtils.equals("com.torbedor.iReader.mediabutton.nextmedia", action)) {
                    playNext();
                } else if (TextUtils.equals("com.torbedor.iReader.mediabutton.unpluged", action)) {
                    int playState = getPlayState();
                    if (playState == 1
                            || playState == 3
                            || playState == 2) {
                        pause();
                    }
                }
            }
        };
        AppState.getAppContext().registerReceiver(mediaButtonReceiver, filter);
    }

    public void setPlayerPauseDelay(int delay) {
        player.setPlayerPauseDelay(delay);
    }

    public void resetMediaButtonReceiver() {
        // Clearing the component lets the next play register the media button receiver again.
        if (mediaButtonComponent != null) {
            mediaButtonComponent = null;
        }
    }

    final void reloadTokenAndPlay() {
        // The fraction comes from the stored position. Example: 150 of 600 gives 150 * 100.0 / 600
        // * 0.01 = 0.25. Nothing plays when there is no token or no source.
        float percent = ((currentChapter.mPosition) * 100.0f) / currentChapter.mDuration * 0.01f;
        if (!StringUtil.isEmptyNull(currentChapter.mToken)) {
            if (FileUtil.isExist(currentChapter.mFilePath)) {
                player.play(currentChapter.mFilePath, currentChapter.mToken, percent);
            } else if (!StringUtil.isEmpty(currentChapter.mMediaUrl)) {
                player.play(currentChapter.mMediaUrl, currentChapter.mToken, percent);
            }
        }
    }

    private void registerMediaButtonComponent() {
        // Checked again inside the runnable because it runs later on the UI thread and another
        // call may have registered in between.
        if (mediaButtonComponent != null) return;
        PluginBridge.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mediaButtonComponent != null) {
                    return;
                }
                mediaButtonComponent = new ComponentName(AppState.getAppContext(), MediaButtonReceiver.class.getName());
                try {
                    AudioManager audioManager =
                            (android.media.AudioManager) AppState.getAppContext().getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager != null) {
                        audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
                    }
                } catch (Throwable e) {
                }
            }
        });
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        player.setSpeed(speed);
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Handles message 412 from TokenHttpListener. Auto-order books skip the dialog and rerun the
     * fee check with reason 1. Other books get a dialog whose buttons depend on the DRM status: 1
     * adds a neutral button, 4 changes the message and neutral text, and 3 leaves one button. Any
     * other message returns false.
     */
    private class DrmMessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(final Message msg) {
            if (msg.what == 412) {
                final float percent = ((currentChapter.mPosition) * 100.0f) / currentChapter.mDuration * 0.01f;
                if (!ReflexUtil.isAutoOrder(playBookId)) {
                    Resources res = AppState.getAppContext().getResources();
                    String cancel = null;
                    String neutral = "";
                    String ok = null;
                    String msgInfo = res.getString(R.string.tip_openbook_fail_drm_usr_invalid);
                    // Status is 0 when the message has no bundle; with a bundle the message text
                    // is taken from it.
                    int status = (msg.getData() == null) ? 0 : msg.getData().getInt("KEY_DRM_STATUS");
                    boolean tokenUnLogin = false;
                    if (msg.getData() != null) {
                        msgInfo = msg.getData().getString("KEY_TOKEN_INVALID_MSG");
                        tokenUnLogin = msg.getData().getBoolean("KEY_TOKEN_UN_LOGIN");
                    }
                    final ActivityBase activity = (ActivityBase) AppState.getCurrActivity();
                    // With no current activity the message is consumed without a dialog.
                    if (activity == null) {
                        return true;
                    }

                    cancel = res.getString(R.string.btn_cancel);
                    ok = res.getString(tokenUnLogin ? R.string.btn_login : R.string.drm_error_dialog_positive);
                    singleButtonMode = false;
                    if (1 == status) {
                        neutral = res.getString(R.string.drm_error_dialog_neutral);
                    } else if (4 == status) {
                        msgInfo = res.getString(R.string.drm_error_vip_listen_expired);
                        neutral = res.getString(R.string.drm_error_dialog_neutral1);
                    } else if (2 != status && 3 == status) {
                        ok = res.getString(R.string.drm_error_dialog_single_btn);
                        singleButtonMode = true;
                        cancel = neutral = "";
                    }
                    final int st = status;
                    activity.getAlertDialogController().setListenerResult(new DialogEventListener() {

                        @Override
                        public void onEvent(int msgCode, Object obj) {
                            // Event 13 opens the VIP page, the SVIP variant for status 4, and does
                            // nothing else.
                            if (msgCode == 13) {
                                //跳转会员页
                                if (4 == st) {
                                    String url = UrlBuilder.appendURLParamNoSign(VipUrl.URL_SVIP);
                                    url = Util.pinUrlParam(url, "pk=svip&pca=reading");
                                    UrlLauncher.startOnlineURL(activity, url, false, false);
                                } else {
                                    String url = UrlBuilder.appendURLParamNoSign(VipUrl.URL_VIP);
                                    url = Util.pinUrlParam(url, "pk=CLI_my_vip&pca=reading");
                                    UrlLauncher.startOnlineURL(activity, url, false, false);
                                }
                                return;
                            }
                            // Event 11 with two buttons deletes the cached token and reruns the
                            // fee check with reason 1, passing "read" when the order listener
                            // accepted; every other event cancels the play.
                            boolean intelligenceCheckFeedback = msgCode == 11;
                            boolean result = notifyOrderResult(playBookId, playChapterId, msgCode);
                            if (intelligenceCheckFeedback && !singleButtonMode) {
                                FileUtil.delete(DownloadManager.instance().createPath(bookType).getTokenPath(playBookId + "", playChapterId));
                                feeAndPlayWithReason(currentChapter, percent, 1, result
                                        ? "read" : null);
                            } else {
                                TtsFloatController.instance().guideShown = false;
                                cancelPlay(playBookId, playChapterId);
                            }
                        }
                    });
                    activity.getAlertDialogController().showDialog(AppState.getCurrActivity(), msgInfo,
                            res.getString(R.string.tts_dlg_restmind_title),
                            cancel, neutral, ok, true, false);
                    // The order listener hears of the failure with the ids carried in the message,
                    // after the dialog is shown.
                    notifyOrderFailed(msg.arg1, msg.arg2);
                    return true;
                } else {
                    feeAndPlay(currentChapter, percent, 1);
                }
            }
            return false;
        }
    }

    public void seekBy(ChapterBean task) {
        // With no current chapter the task is played instead of seeking.
        if (currentChapter == null) {
            play(task);
        } else {
            player.seekBy(task.seekBy);
            notifyOrderSeek(task);
        }
    }

    public void setListenBookStatus(boolean isOpenBookFrom) {
        this.listenBookStatus = isOpenBookFrom;
    }

    public boolean isListenBookStatus() {
        return listenBookStatus;
    }

    public long getUnsavedListenTime() {
        // Delegates to the progress saver; 0 when none exists.
        if (listenTimeRecorder != null) {
            return listenTimeRecorder.getUnsavedListenTime();
        }
        return 0;
    }

    public void saveListenTime() {
        if (listenTimeRecorder != null) {
            listenTimeRecorder.saveListenTime();
        }
    }
}
