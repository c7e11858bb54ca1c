/*
 * Queues paid-content fee requests for playback and download, runs them one at a time, and routes
 * their outcomes back to callers. Callers go through feeAsync, which files a request in an
 * insertion-ordered map under its key, makes it the most recent key and calls processQueue.
 * processQueue sorts the pending requests and posts the first startable one as a RequestTask to a
 * single worker thread. Outcomes arrive through onSuccess, onFail, onCancel, jumpOrder and
 * jumpLogin, which post to the main thread, remove the request, advance the queue and notify the
 * request's callback and the registered listeners. Player state from onResume and onPause decides
 * whether a login or payment page is shown now or deferred in resumeBundle until the player
 * resumes.
 */
package com.torbedor.iReader.voice.fee;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.torbedor.ReadComponent.CommonLayer.Download.download.logic.DownloadManager;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.DialogEventListener;
import com.torbedor.iReader.utils.ReflexUtil;
import com.torbedor.iReader.voice.VoiceStats;
import com.torbedor.iReader.voice.base.FeeCallback;
import com.torbedor.iReader.voice.entity.OrderInfo;
import com.torbedor.iReader.voice.media.PlayController;
import com.torbedor.router.api.Router;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * this class description 管理获取余额的一些系列操作<br>
 * 1.由FeeRequest来管理请求数据<br>
 * 2.一个线程来执行请求更新，注意为一个线程的队列<br>
 * 3.每个请求有key<br>
 * 4.每个请求回调到客户端，客户端设置回调<br>
 */
public class ClubFeeHelper {

    /**
     * Eagerly created single instance, so the constructor starts the worker thread as soon as the
     * class loads.
     */
    private static ClubFeeHelper instance = new ClubFeeHelper();

    /**
     * Guards only the key comparisons in matchesChapterKey and isRecentKey.
     */
    private final Object lock = new Object();
    /**
     * Global listeners, notified after a request's own callback; the copy-on-write set lets the
     * notify loops iterate while callbacks are added or removed.
     */
    private CopyOnWriteArraySet<FeeCallback<FeeResult>> callbacks = new CopyOnWriteArraySet<>();

    /**
     * Pending requests keyed by request key, in insertion order; processQueue sorts a copy with
     * the stable Collections.sort, so this order only breaks ties.
     */
    private Map<String, FeeRequest> pendingRequests = new LinkedHashMap<>();

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single HandlerThread, so the RequestTasks posted to workHandler run one after another.
     */
    private HandlerThread workThread;
    private Handler workHandler;
    private RequestTask currentTask;
    /**
     * Key of the request the user asked for most recently; isValidRequest compares against it so
     * results for superseded requests are dropped. It is written by callers and read inside posted
     * runnables, hence volatile.
     */
    private volatile String recentKey;

    //播放器状态
    private boolean resumed;
    /**
     * Set by onResume and cleared by onPause; canSkipFee and isValidRequest use them to tell
     * whether the player is in front and on the request's book and file.
     */
    private boolean playing;
    /**
     * When false, jumpOrder saves a skippable payment page into resumeBundle instead of just
     * skipping it.
     */
    private boolean showOrder;
    /**
     * playingChapter holds the chapterFileID passed to onResume and is compared with a request's
     * fileType.
     */
    private int playingId, playingChapter;
    /**
     * 用于登录和支付余额的暂时状态保留
     * jumpOrder or jumpLogin
     * key
     * orderURL
     * feeInfo
     */
    public Bundle resumeBundle;

    private ClubFeeHelper() {
        // 启动工作线程
        workThread = new HandlerThread("请求订单线程");
        // The thread must be started first: getLooper returns null for a thread that was never
        // started.
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    public static ClubFeeHelper getInstance() {
        return instance;
    }

    /**
     * 移除动作为4的请求
     */
    final void removeFailedRequests() {
        // Removes through the iterator so the map is not changed under the loop; action 4 entries
        // are the placeholders that putCache adds.
        Iterator<FeeRequest> ripper = pendingRequests.values().iterator();
        while (ripper.hasNext()) {
            FeeRequest request = ripper.next();
            if (request.action == 4) {
                ripper.remove();
            }
        }
    }

    /**
     * A null or empty key returns null without touching the map; otherwise the result is the
     * removed request, or null if the key was absent.
     */
    final FeeRequest removeRequest(String key) {
        return StringUtil.isEmpty(key) ? null : pendingRequests.remove(key);
    }

    /**
     * Compares the part of key before the first underscore with the given number as text; for key
     * "12_3_play" and 12 it returns true. A null key throws inside the try and yields false.
     */
    private boolean matchesChapterKey(String key, int firstChapter) {
        synchronized (lock) {
            try {
                String relaxedChapterId = key.split("_")[0];
                String strFirstChapterId = "" + firstChapter;
                return relaxedChapterId.equals(strFirstChapterId);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        return false;
    }

    /**
     * Exact match against the latest key set by feeAsync, updateRecentKey or onResume.
     */
    private boolean isRecentKey(String key) {
        synchronized (lock) {
            return key.equals(recentKey);
        }
    }

    /**
     * Decides whether a request's outcome may still reach its callback. Null is never valid;
     * action 5, or a recent key containing "_down" or "batch", is always valid; action 8 needs the
     * player playing the same book and file; action 4 is never valid; anything else must still be
     * the recent key. Example: with recentKey "12_3_play", an action 1 request keyed "12_4_play"
     * is rejected.
     */
    final boolean isValidRequest(FeeRequest request) {
        if (request == null) return false;
        if (request.action == 5 || recentKey.contains("_down")
                || recentKey.contains("batch")) {
            return true;
        } else if (request.action == 8) {
            return request.bookId == playingId && request.fileType == playingChapter &&
                    playing;
        } else if (request.action == 4) {
            return false;
        }
        return isRecentKey(request.key);
    }

    /**
     * True means callers do not show the page now. It is false only when the player is resumed on
     * the request's book with playingChapter equal to its fileType and either the action is not 1,
     * 7 or 8 or the player is playing. Example: resumed on book 12 and paused with action 1 gives
     * true; the same while playing gives false; a player that is not resumed always gives true.
     */
    final boolean canSkipFee(FeeRequest request) {
        boolean b = true;
        if (resumed && request.bookId == playingId && request.fileType == playingChapter) {
            int action = request.action;
            // && binds tighter than ||, so this reads (action is not 1, 7 or 8) or playing.
            if (action != 1 && action != 8 && action != 7 || playing) {
                b = false;
            }
        }
        return b;
    }

    /**
     * Reaches only the global listeners; callers invoke the request's own callback before this.
     */
    private synchronized void notifyCancel(FeeResult result) {
        for (FeeCallback<FeeResult> callback : callbacks) {
            callback.onActionCancel(result);
        }
    }

    private synchronized void notifyFailed(final FeeResult result) {
        for (FeeCallback<FeeResult> callback : callbacks) {
            callback.onActionFailed(result);
        }
    }

    /**
     * 需要登录,这里需要拿到request
     */
    final void postNeedLogin(final String key) {
        // Used for action 10: the request and the others with its action are dropped and the queue
        // advances, and only then is the key handed to a PluginBridge.FeeLoginListener callback so
        // it can show its own login UI. The callback is read from the removed request object, so
        // removing it first does not lose the callback.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FeeRequest request = removeRequest(key);
                try {
                    cancelRequest(request);
                } catch (Exception e) {
                }
                processQueue();
                if (request != null) {
                    FeeCallback<FeeResult> callback = request.callback;
                    if (callback instanceof PluginBridge.FeeLoginListener) {
                        ((PluginBridge.FeeLoginListener) callback).onNeedShowLogin(key);
                    }
                }
            }
        });
    }

    /**
     * 需要购买,这里需要拿到request
     */
    private void postNeedOrder(final String key) {
        // Same sequence as postNeedLogin, ending in onNeedShowOrder instead.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FeeRequest request = removeRequest(key);
                try {
                    cancelRequest(request);
                } catch (Exception e) {
                }
                processQueue();
                if (request != null) {
                    FeeCallback<FeeResult> callback = request.callback;
                    if (callback instanceof PluginBridge.FeeLoginListener) {
                        ((PluginBridge.FeeLoginListener) callback).onNeedShowOrder(key);
                    }
                }
            }
        });
    }

    /**
     * 移除播放器请求：只有新动作是播放动作时，才移除队列中已有的播放动作请求
     */
    private void removePlayRequests(int action) {
        // Queued play-action requests are removed only when the new action is also a play action,
        // so a new playback request replaces older ones while non-play requests stay queued.
        if (FeeRequest.isPlayAction(action)) {
            Iterator<String> iterator = pendingRequests.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                FeeRequest request = pendingRequests.get(key);
                if (FeeRequest.isPlayAction(request.action))
                    iterator.remove();
            }
        }
    }

    /**
     * 执行前，动作列表按优先级排列, 取第一个
     */
    final void processQueue() {
        // Iterates a sorted copy because cancelRequest removes map entries during the loop; the
        // identity check below skips entries that were removed or replaced meanwhile. At most one
        // new RequestTask is started per call.
        List<FeeRequest> requests = new ArrayList<>(pendingRequests.values());
        Collections.sort(requests, new RequestOrderComparator());
        for (FeeRequest child : requests) {
            if (child == null) return;
            if (pendingRequests.get(child.key) != child) continue;
            int state = child.status;
            // A running, cancelable request is cancelled: the fee activity is closed if it is in
            // front, the request and its same-action siblings leave the map, and if still valid
            // its callback and the listeners get a cancel result before the scan continues.
            if (state == 1 && child.cancelable) {
                Activity activity = AppState.getCurrActivity();
                if (ReflexUtil.checkIsActivityFee(activity)) {
                    activity.finish();
                }
                try {
                    cancelRequest(child);
                } catch (Exception e) {
                }
                // Returning ends the whole scan, so no later request starts in this call.
                if (!isValidRequest(child)) return;
                if (child.callback != null) {
                    FeeResult result = new FeeResult();
                    try {
                        String key = child.key;
                        String[] array = key.split("_");
                        result.bookId = child.bookId;
                        result.fileType = child.fileType;
                        result.chapterIds = child.chapterIds;
                        // The key's third underscore segment "down" marks a download; a key with
                        // fewer than three segments throws here, and the catch leaves isDown false
                        // with the other fields already set.
                        result.isDown = array != null && "down".equals(array[2]);
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                    child.callback.onActionCancel(result);
                    notifyCancel(result);
                }
            } else if (state == 1 && !child.canFee) {
                return;
            } else {
                LogUtil.D("ClubFeeHelper", "start:" + child.key);
                // This branch covers requests not yet running and running ones with canFee set;
                // break ends the scan after the first one posted.
                child.status = 1;
                currentTask = new RequestTask(child);
                workHandler.post(currentTask);
                break;
            }
        }
    }

    public synchronized void addClubFeeCallback(FeeCallback<FeeResult> callback) {
        callbacks.add(callback);
    }

    /**
     * LoginJumpCallback reissues a request after login only when this is true, that is when the
     * original had canFee unset.
     */
    public boolean canFeeFromLoginSuccess(FeeRequest request) {
        return !request.canFee;
    }

    /**
     * 取消请求，并移除队列中动作相同的请求
     */
    public void cancelRequest(FeeRequest request) {
        // Null is ignored. Besides the request itself, every other pending request with the same
        // action is removed, and for action 5 only those on the same book. Only removed action 5
        // requests get onActionCancel; others are dropped silently. Example: cancelling an action
        // 1 request for book 12 also removes an action 1 request for book 30.
        if (request == null) return;
        pendingRequests.remove(request.key);
        {
            Iterator<FeeRequest> ripper = pendingRequests.values().iterator();
            while (ripper.hasNext()) {
                FeeRequest child = ripper.next();
                if (request.action == child.action && (request.action != 5
                        || request.bookId == child.bookId)) {
                    ripper.remove();
                    if (child.callback != null) {
                        FeeResult result = new FeeResult();
                        result.bookId = child.bookId;
                        result.chapterIds = child.chapterIds;
                        if (child.action == 5) {
                            child.callback.onActionCancel(result);
                        }
                    }
                }
            }
        }
    }

    public void feeAsync(int fileType, int bookId, int chapterId, String feeInfo, int action, final int cacheChapterId
            , String recentKeyExtras, FeeCallback<FeeResult> callback, boolean fromLogin) {
        ArrayList<Integer> array = new ArrayList<>();
        array.add(chapterId);
        // Wraps the single chapter in a list and passes popularRantFee false and priceType -1.
        feeAsync(fileType, bookId, array, feeInfo, action, false, -1, cacheChapterId, recentKeyExtras, callback, fromLogin);
    }

    public boolean isPlayerResume(int bookId) {
        // True only while the player is resumed, playing, and on this book.
        return resumed && playing && bookId == playingId;
    }

    /**
     * 弹出购买确认框，确认后跳到支付界面
     */
    public void jumpConfirm(final FeeRequest request, final String feeUrl, final String feeInfo) {
        // Shown by jumpOrder for action 3. Event 11 opens the fee page for request.key; event 1
        // and every other event cancel the request through onCancel.
        AppState.showDialog("", "本期内容需要购买才可以查看哦", R.array.alert_drm_fail_btn, new
                DialogEventListener() {
                    @Override
                    public void onEvent(int event, Object tag) {
                        if (event == 1) {
                            onCancel(request.key);
                            return;
                        }
                        Boolean openFeePage = event == 11;
                        if (!openFeePage) {
                            onCancel(request.key);
                        } else {
                            Activity activity = AppState.getCurrActivity();
                            Bundle bundle = new Bundle();
                            bundle.putString("feeKey", request.key);
                            bundle.putString("feeInfo", feeInfo);
                            bundle.putString("feeUrl", feeUrl);
                            Router.getInstance().build("/readcomponent/ActivityFee").with(bundle).navigation(activity);
                            Util.overridePendingTransition(activity, R.anim.slide_in_bottom_500, 0);
                        }
                    }
                }, null);

    }

    public void jumpLogin(FeeRequest request) {
        jumpLogin(request, false);
    }

    /**
     * 需要购买
     *
     * @param feeInfo 支付信息
     * @param feeUrl  需要购买的地址链接
     */
    public void jumpOrder(FeeRequest request, String feeUrl, String feeInfo) {
        jumpOrder(request, feeUrl, feeInfo, false);
    }

    public synchronized void notifySuccess(final FeeResult result) {
        for (FeeCallback<FeeResult> callback : callbacks) {
            callback.onActionSuccess(result);
        }
    }

    /**
     * 取消请求
     */
    public void onCancel(final String key) {
        // The work is posted, so it runs after the current main-thread task. The request and its
        // same-action siblings are removed and the queue advances before validity is checked, so a
        // new request may already be running when the cancel result arrives. isValidRequest(null)
        // is false, so an unknown key only advances the queue.
        LogUtil.D("ClubFeeHelper", "onCancel:" + key);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FeeRequest request = removeRequest(key);
                try {
                    cancelRequest(request);
                } catch (Exception e) {
                }
                processQueue();
                if (!isValidRequest(request)) return;
                if (request != null) {
                    if (request.callback != null) {
                        FeeResult result = new FeeResult();
                        try {
                            String[] array = key.split("_");
                            result.bookId = request.bookId;
                            result.fileType = request.fileType;
                            result.chapterIds = request.chapterIds;
                            // Same key rule as in processQueue: isDown is true only when the third
                            // underscore segment is "down".
                            result.isDown = array != null && "down".equals(array[2]);
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                        request.callback.onActionCancel(result);
                        notifyCancel(result);
                    }
                }
            }
        });
    }

    /**
     * 购买失败
     */
    public void onFail(final String key, final Exception exception) {
        // Unlike onCancel, only the request under this key is removed; others with the same action
        // stay queued. The exception is passed to the callbacks on the result.
        LogUtil.D("ClubFeeHelper", "onFail:" + key);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FeeRequest request = removeRequest(key);
                processQueue();
                if (!isValidRequest(request)) return;
                if (request != null) {
                    if (request.callback != null) {
                        FeeResult result = new FeeResult();
                        result.bookId = request.bookId;
                        result.chapterIds = request.chapterIds;
                        result.fileType = request.fileType;
                        result.exception = exception;
                        FeeCallback<FeeResult> callback = request.callback;
                        if (callback != null) {
                            callback.onActionFailed(result);
                            notifyFailed(result);
                        }
                    }
                }
            }
        });
    }

    /**
     * Leaves the pending request in place and does not advance the queue; it only reads that
     * request's fileType, or 0 when none is pending, and hands a result with an empty chapter list
     * to PluginBridge.feeSuccessCallback on the UI thread.
     */
    public synchronized void onFeeSuccess(int bookId, String key, String orderUrl, String feeInfo,
                                          String feeUrl, boolean autoFee, Runnable runnable) {
        final FeeResult result = new FeeResult();
        result.bookId = bookId;
        result.chapterIds = new ArrayList<>();
        FeeRequest request = null;
        if (!StringUtil.isEmpty(key) && pendingRequests.containsKey(key)) {
            request = pendingRequests.get(key);
        }
        result.fileType = request == null ? 0 : request.fileType;
        result.orderUrl = orderUrl;
        result.feeInfo = feeInfo;
        result.autoFee = true;
        result.feeUrl = feeUrl;
        result.fromLogin = false;
        AppState.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PluginBridge.feeSuccessCallback.onActionSuccess(result);
            }
        });
    }

    /**
     * 播放器内，activity.pause()时被调
     */
    public void onPause() {
        // With resumed false, canSkipFee returns true for every request until the next onResume.
        resumed = false;
        playing = false;
    }

    /**
     * 播放器内，activity.resume()时被调
     *
     * @param bookId
     * @param chapterId 切换后会修改
     */
    public void onResume(int bookId, int chapterId, int chapterFileID, boolean playing) {
        // Records player state, then replays a login or payment page that jumpOrder or
        // LoginJumpTask deferred. The saved bundle is used only if the key's first segment equals
        // bookId, the player is playing when the saved request was action 8, and chapterId equals
        // the saved first chapter; otherwise it waits for a later resume. Example: saved key
        // "12_3_play" with chapter 3, resumed on book 12 at chapter 3, replays.
        resumed = true;
        this.playingId = bookId;
        this.playingChapter = chapterFileID;
        this.playing = playing;
        if (resumeBundle == null) return;
        String function = resumeBundle.getString("function");
        String key = resumeBundle.getString("key");
        boolean needPlayerReusme = resumeBundle.getBoolean("needPlayerReusme");
        int firstChapterId = resumeBundle.getInt("chapterId");
        if (matchesChapterKey(key, bookId) &&
                ((!needPlayerReusme) || (needPlayerReusme && playing)) && chapterId == firstChapterId) {
            // Restoring the key lets the replayed request pass isValidRequest's recent-key check.
            recentKey = key;
            FeeRequest request = pendingRequests.get(key);
            if (request != null) {
                String orderURL = resumeBundle.getString("orderURL");
                String feeInfo = resumeBundle.getString("feeInfo");
                if ("jumpOrder".equals(function)) {
                    // Passing true opens the replayed page with no transition animation.
                    jumpOrder(request, orderURL, feeInfo, true);
                } else if ("jumpLogin".equals(function)) {
                    jumpLogin(request, true);
                }
            }
            // Cleared even when the request is no longer pending, so a saved bundle is replayed at
            // most once.
            resumeBundle = null;
        }
    }

    public void onSuccess(String successKey, String orderURL, String feeInfo, String feeUrl, boolean autoFee,
                          Runnable runnable, int from) {
        // Delegates with isFromLogin false and buyType 0.
        onSuccess(successKey, orderURL, feeInfo, feeUrl, autoFee, runnable, false, 0, from);
    }

    /**
     * 章节没有有效订单信息时，放入一个动作为4的请求
     */
    public void putCache(int fileType, int bookId, int chapterId, String feeInfo) {
        //过滤FAILED
        removeFailedRequests();
        // Only positive chapter ids are checked. When the file manager has no order info, or
        // invalid order info, for the chapter, an action 4 request with no callback is queued
        // unless its key is already present; isValidRequest rejects action 4, so these never reach
        // a callback.
        if (chapterId > 0) {
            OrderInfo orderInfo = DownloadManager.instance().createFileManager(fileType).getOrderInfo(bookId, chapterId);
            if (orderInfo == null || !orderInfo.isValid()) {
                ArrayList<Integer> array = new ArrayList<>();
                array.add(chapterId);
                FeeRequest request = new FeeRequest(fileType, false, bookId, array, feeInfo,
                        4, null);
                if (!pendingRequests.containsKey(request.key))
                    pendingRequests.put(request.key, request);
            }
        }
    }

    public synchronized void removeClubFeeCallback(FeeCallback<FeeResult> callback) {
        callbacks.remove(callback);
    }

    public void resetResume() {
        // Sets only resumed; playing, playingId and playingChapter keep their last values.
        this.resumed = true;
    }

    public void resetWaiting() {
        // Drops a deferred page so onResume will not replay it.
        resumeBundle = null;
    }

    public void setShowOrder(boolean showOrder) {
        this.showOrder = showOrder;
    }

    /**
     * 更新为播放请求的key
     */
    public void updateRecentKey(int bookId, int chapterId) {
        // Example: book 12 and chapter 3 give "12_3_play".
        recentKey = bookId + "_" + chapterId + "_" + "play";
    }

    public void jumpLogin(FeeRequest request, boolean abo) {
        // The login flow runs on the main thread in LoginJumpTask, with abo as its transparent
        // flag.
        mainHandler.post(new LoginJumpTask(this, request, abo));
    }

    public void jumpOrder(FeeRequest feeRequest, String orderURL, String feeInfo, boolean abo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Action 10 does not open the payment page here; postNeedOrder hands the key to
                // the callback instead.
                if (feeRequest.action == 10) {
                    getInstance().postNeedOrder(feeRequest.key);
                    return;
                }
                // A request that is no longer valid is dropped and the queue moves on, except
                // while the login screen is in front; for action 4 all placeholders are dropped
                // with it.
                if (!isValidRequest(feeRequest) && !ReflexUtil.checkIsLoginActivity(AppState.getCurrActivity())) {
                    removeRequest(feeRequest.key);
                    if (feeRequest.action == 4)
                        removeFailedRequests();
                    processQueue();
                    AppState.hideProgressDialog();
                    return;
                }
                boolean skipFee = canSkipFee(feeRequest);
                boolean restore = true;
                // While the login screen is in front the page is never skipped.
                if (skipFee && ReflexUtil.checkIsLoginActivity(AppState.getCurrActivity())) {
                    skipFee = false;
                }
                VoiceStats.consumptionTime("jumpOrder");
                // The page is saved for onResume only when the fee activity is in front or
                // showOrder is off; otherwise restore stays true and the page is simply skipped.
                // Action 7 is cancelled in both cases.
                if (skipFee) {
                    if (ReflexUtil.checkIsActivityFee(AppState.getCurrActivity()) || !showOrder) {
                        resumeBundle = new Bundle();
                        resumeBundle.putString("function", "jumpOrder");
                        resumeBundle.putString("key", feeRequest.key);
                        resumeBundle.putString("orderURL", orderURL);
                        resumeBundle.putString("feeInfo", feeInfo);
                        resumeBundle.putBoolean("needPlayerReusme", feeRequest.action == 8);
                        resumeBundle.putInt("chapterId", feeRequest.getFirstChapterId());
                        restore = false;
                    }
                    if (feeRequest.action == 7) {
                        //取消并移除请求
                        getInstance().onCancel(feeRequest.key);
                    }
                }

                if (feeRequest != null) {
                    FeeCallback<FeeResult> callback = feeRequest.callback;
                    // Action 7 requests with a FeeJumpListener are told of the jump, with
                    // resumeAfterOrder false when the page was saved for later.
                    if (callback instanceof FeeJumpListener && feeRequest.action == 7) {
                        feeRequest.resumeAfterOrder = restore;
                        ((FeeJumpListener) callback).onJumpOrder(feeRequest);
                    }
                }
                if (skipFee) return;
                // Action 3 asks for confirmation first; other actions open the fee page directly,
                // or are cancelled when no activity is in front.
                if (feeRequest.action == 3) {
                    jumpConfirm(feeRequest, orderURL, feeInfo);
                } else {
                    final Activity activity = AppState.getCurrActivity();
                    if (activity == null) {
                        getInstance().onCancel(feeRequest.key);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("feeKey", feeRequest.key);
                        bundle.putString("feeInfo", feeInfo);
                        bundle.putString("feeUrl", orderURL);
                        bundle.putInt("start_from", 3);

                        // Passes the class name of the top cover fragment as parent_page when the
                        // current activity has one.
                        if (activity instanceof ActivityBase){
                            ActivityBase base = (ActivityBase)activity;
                            if(base.getCoverFragmentManager() != null
                                    && base.getCoverFragmentManager().getTopFragment() != null){
                                bundle.putString("parent_page",base.getCoverFragmentManager().getTopFragment().getClass().getName());
                            }
                        }

                        Router.getInstance().build("/readcomponent/ActivityFee").with(bundle).navigation(activity, 12291);
                        // abo true, as in a replay from onResume, opens the page without
                        // animation.
                        if (abo) {
                            Util.overridePendingTransition(activity, 0, 0);
                        } else {
                            Util.overridePendingTransition(activity, R.anim.slide_in_bottom_500, 0);
                        }
                    }
                }
            }
        });
    }

    public void onSuccess(final String successKey, final String orderURL, final String feeInfo, final String feeUrl,
                          final boolean autoFee, final Runnable runnable, final boolean isFromLogin, final int buyType, final int from) {
        LogUtil.D("ClubFeeHelper", "onSuccess:" + successKey);
        VoiceStats.consumptionTime("onFeeSuccess");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The request leaves the map and the queue advances before validity is checked, so
                // the next request can start even when this result is dropped. Order of delivery:
                // the request callback, then the player unless the callback is a FeeJumpListener,
                // then the listeners and the runnable, and last a synchronous commit storing true
                // under the book id, e.g. "12".
                FeeRequest request = removeRequest(successKey);
                processQueue();
                if (!isValidRequest(request)) return;
                if (request != null) {
                    if (request.callback != null) {
                        FeeResult result = new FeeResult();
                        result.bookId = request.bookId;
                        result.chapterIds = request.chapterIds;
                        result.fileType = request.fileType;
                        result.orderUrl = orderURL;
                        result.feeInfo = feeInfo;
                        result.autoFee = autoFee;
                        result.feeUrl = feeUrl;
                        result.fromLogin = isFromLogin;
                        result.source = buyType;
                        result.position = from;
                        request.callback.onActionSuccess(result);
                        boolean temp = request.callback instanceof FeeJumpListener;
                        if (!temp) PlayController.getInstance().onFeeSuccess(result.bookId);
                        notifySuccess(result);
                        if (runnable != null) runnable.run();
                        SharedPreferences.Editor edit = AppState.application.getSharedPreferences("com.torbedor.iReader.bookstore.SP", Context.MODE_PRIVATE).edit();
                        edit.putBoolean(String.valueOf(result.bookId), true);
                        edit.commit();
                    }
                }
            }
        });
    }

    public void feeAsync(int fileType, int bookId, int chapterId, String feeInfo, int action, int cacheChapterId,
                         FeeCallback<FeeResult> callback) {
        ArrayList<Integer> array = new ArrayList<>();
        array.add(chapterId);
        // Wraps the single chapter in a list with popularRantFee false.
        feeAsync(fileType, bookId, array, feeInfo, action, false, cacheChapterId, callback);
    }

    /**
     * 下载和播放都作这里的处理，区分action
     */
    public void feeAsync(final int fileType, final int bookId, ArrayList<Integer> array, final String feeInfo,
                         final int action, final boolean popularRantFee, final int cacheChapterId, final FeeCallback<FeeResult> feeCallback) {
        // Fills in priceType -1, no extras, and not from login.
        feeAsync(fileType, bookId, array, feeInfo, action, popularRantFee, -1, cacheChapterId, null, feeCallback, false);
    }

    /**
     * @param cacheChapterId   动作为1且大于0时，检查该章节的订单信息
     * @param recentKeyExtras  附加到请求上的额外信息
     */
    public void feeAsync(final int fileType, final int bookId, final ArrayList<Integer> array, final String feeInfo,
                         int action, final boolean popularRantFee, int priceType, final int cacheChapterId, final String recentKeyExtras,
                         final FeeCallback<FeeResult> feeCallback, boolean isfromloglogin) {
        //将bookId + key的请求放入列表
        final FeeRequest feeRequest = new FeeRequest(fileType, popularRantFee, bookId, array, feeInfo, action, feeCallback);
        feeRequest.extra = recentKeyExtras;
        // Old play requests are cleared before the new one is inserted, so the new request itself
        // survives.
        removePlayRequests(action);
        // processQueue and canFeeFromLoginSuccess both read canFee, which here mirrors
        // popularRantFee.
        feeRequest.canFee = popularRantFee;
        feeRequest.priceType = priceType;
        // Becoming the recent key makes isValidRequest reject results for earlier key-matched
        // requests.
        recentKey = feeRequest.key;
        // Removing before put moves a repeated key to the end of the LinkedHashMap instead of
        // keeping its old slot.
        pendingRequests.remove(recentKey);
        pendingRequests.put(feeRequest.key, feeRequest);
        // For action 1 with a positive cacheChapterId, that chapter's order info is checked and a
        // placeholder is queued if it is missing.
        if (action == 1 && cacheChapterId > 0) {
            putCache(fileType, bookId, cacheChapterId, feeInfo);
        }
        processQueue();
    }

    /**
     * Entry point for a prebuilt request, used by LoginJumpCallback for the retry after login; the
     * request's own canFee, priceType and extra are kept.
     */
    public void feeAsync(final FeeRequest feeRequest, final int cacheChapterId) {
        int action = feeRequest.action;
        removePlayRequests(action);
        recentKey = feeRequest.key;
        pendingRequests.remove(recentKey);
        pendingRequests.put(feeRequest.key, feeRequest);
        if (action == 1 && cacheChapterId > 0) {
            putCache(feeRequest.fileType, feeRequest.bookId, cacheChapterId, feeRequest.feeInfo);
        }
        processQueue();
    }

}
