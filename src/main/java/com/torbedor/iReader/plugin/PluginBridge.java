/*
 * Static bridge that gives plug-in code one entry point to host services: HTTP requests, local
 * broadcasts, preferences, fragment and activity navigation, cover and image loading, audio
 * playback, downloads, fee ordering, account data and dialogs. Many methods forward straight to a
 * host singleton or utility. The others wrap host listeners so plug-ins receive Bundles and this
 * class's own callback interfaces instead of host types. Playback, fee and clock events each reach
 * one host-side listener (playStateListener, clubFeeResultListener and the clock listener
 * registered in the static initializer), which fans them out to static callback collections that
 * plug-ins fill through the add and remove methods. Playback commands are sent as action Intents
 * to VoiceService, while add-to-shelf and fee flows parse server JSON or FeeResult objects and
 * report back through plug-in callbacks.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vellelor.iReader.ui.activity.PrivacyDialogUtil;
import com.torbedor.ReadComponent.CommonLayer.Download.download.DOWNLOAD_INFO;
import com.torbedor.ReadComponent.CommonLayer.Download.download.logic.BatchDownloaderManager;
import com.torbedor.ReadComponent.CommonLayer.Download.download.logic.DownloadManager;
import com.torbedor.ReadComponent.CommonLayer.Download.download.logic.DownloadTask;
import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.Ebk3BookDownloadManager;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ReadOrderTaskManager;
import com.torbedor.ReadComponent.ReadModule.Coin.HalfDialogManager;
import com.torbedor.ReadComponent.TtsModule.Tts.TtsManager;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.TtsFloatController;
import com.torbedor.iReader.DB.ServerPreferences;
import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.Entrance.UrlLauncher;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.Permission.PermissionHelper;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.account.AccountTask;
import com.torbedor.iReader.account.LoginHelper;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.app.PreferenceSettings;
import com.torbedor.iReader.app.ServerConfig;
import com.torbedor.iReader.app.UrlConstants;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.item.MatchInfo;
import com.torbedor.iReader.bookshelf.manager.BookImageUrls;
import com.torbedor.iReader.bookshelf.search.BookSearchManager;
import com.torbedor.iReader.bookshelf.ui.BookshelfJumpHelper;
import com.torbedor.iReader.cache.BitmapCache;
import com.torbedor.iReader.cache.ImageCacheListener;
import com.torbedor.iReader.cache.ImageCacheResult;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cache.glide.GlideLoadListener;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.cache.glide.request.target.BitmapCustomViewTarget7400;
import com.torbedor.iReader.cache.glide.request.target.ZyImageTargetView;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.crashcollect.CrashCollector;
import com.torbedor.iReader.dict.TranslateListener;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.fileDownload.DownloadPaths;
import com.torbedor.iReader.fileDownload.IBookDownloadStatusCallback;
import com.torbedor.iReader.online.ui.CloseOrderDialogHelper;
import com.torbedor.iReader.plugin.modules.ModuleProvider;
import com.torbedor.iReader.plugin.modules.driftbottle.DriftBottleConnection;
import com.torbedor.iReader.plugin.search.SearchCallback;
import com.torbedor.iReader.plugin.search.SearchResult;
import com.torbedor.iReader.protocol.ProtocolState;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.service.SubscribeService;
import com.torbedor.iReader.service.VoiceService;
import com.torbedor.iReader.sign.ShelfNewUserRepository;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.threadpool.ThreadPool;
import com.torbedor.iReader.tools.ApkUtils;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.CryptoUtil;
import com.torbedor.iReader.tools.DisplayConfig;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.JsonUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Md5Util;
import com.torbedor.iReader.tools.StatusBarHelper;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.statusbar.StatusBarUtil;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.CoverDrawable;
import com.torbedor.iReader.ui.view.olduserreturn.NewUserManager;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogManager;
import com.torbedor.iReader.ui.view.widget.dialog.DialogEventListener;
import com.torbedor.iReader.utils.ReflexUtil;
import com.torbedor.iReader.voice.AudioPlayEntry;
import com.torbedor.iReader.voice.down.DownloadStatus;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.entity.FeeInfo;
import com.torbedor.iReader.voice.fee.ClubFeeHelper;
import com.torbedor.iReader.voice.fee.FeeJumpListener;
import com.torbedor.iReader.voice.fee.FeeRequest;
import com.torbedor.iReader.voice.fee.FeeResult;
import com.torbedor.iReader.voice.fetcher.VoiceChapterFetcher;
import com.torbedor.iReader.voice.media.ClockManager;
import com.torbedor.iReader.voice.media.PlayController;
import com.torbedor.iReader.voice.media.MediaListenerAdapter;
import com.torbedor.iReader.voice.media.VoiceMediaController;
import com.torbedor.iReader.widget.ImageBlur;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpCacheAvailableListener;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.httpCache.HttpCacheManager;
import com.torbedor.net.httpCache.HttpCacheResponseType;
import com.torbedor.net.httpCache.UIHttpCacheEventListener;
import com.torbedor.router.api.Postcard;
import com.torbedor.router.api.Router;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginBridge {
    /**
     * Exposes UrlConstants.PLUGIN_PREFIX under this class, so plug-ins can read the prefix without
     * depending on UrlConstants themselves.
     */
    public final static String pluginPrefix = UrlConstants.PLUGIN_PREFIX;
    public static boolean debugFlag = false;
    /** Set when a DRM fee for a non-serialized book has succeeded (BookEnginePresenter). */
    public static boolean drmFeeSucceeded;
    /** Told of a fee success that ClubFeeHelper.onFeeSuccess reports; set by the host. */
    public static com.torbedor.iReader.voice.base.FeeCallback<FeeResult> feeSuccessCallback;
    /**
     * Single listener slot: setOnAddBookShelf replaces whatever listener was there before, and
     * setOnAddBookShelfSuccess drops the event while the slot is null.
     */
    private static OnAddBookShelfListener onAddBookShelfListener;
    /**
     * Read by playStateListener on every playback event. Copy-on-write iteration works on a
     * snapshot, so a callback may add or remove callbacks from inside an event without a
     * ConcurrentModificationException. Being a list, it accepts duplicates: adding the same
     * callback twice makes it receive each event twice until both copies are removed.
     */
    private static final CopyOnWriteArrayList<PlayStateCallback> playStateCallbacks = new CopyOnWriteArrayList<PlayStateCallback>();
    /**
     * Filled by addClockTimerCallback and read by the clock listener from the static initializer.
     * The copy-on-write snapshot lets a callback remove itself during clockTimer.
     * getAlarmClockCallbacks hands out this same live list rather than a copy.
     */
    private static final CopyOnWriteArrayList<ClockTimerCallback> clockTimerCallbacks = new CopyOnWriteArrayList<>();
    /**
     * A HashSet, so adding the same ClubFeeCallback twice stores it once and it is called once per
     * fee event. Unlike the two lists above it is not a copy-on-write collection.
     */
    private static final Set<ClubFeeCallback> clubFeeCallbacks = new HashSet<ClubFeeCallback>();
    /**
     * Time in milliseconds of the last play request that isDoubleClick accepted. It is shared by
     * play(int, int, boolean, float, int, boolean), playByListenType and play(int, String, int,
     * String, int), so a tap on one of them can block a tap on another. It starts at 0, so the
     * first call is not treated as a repeat.
     */
    private static long lastClickTime;
    /**
     * The one host-side playback listener. addPlayStateCallback registers it with PlayController.
     * Each override turns the host ChapterBean into a Bundle with bean2Bundle and forwards it to
     * the registered PlayStateCallbacks, so plug-ins never handle ChapterBean directly. No
     * try/catch wraps the loops, so a callback that throws stops delivery to the callbacks after
     * it.
     */
    private static final MediaListenerAdapter playStateListener = new MediaListenerAdapter() {

        // Not marked @Override. It forwards exactly as the two-argument variant below does, so
        // plug-ins cannot tell the two apart.
        public void loadPlayTaskerFinish(ChapterBean task) {
            Iterator<PlayStateCallback> iterator = playStateCallbacks.iterator();
            while (iterator.hasNext()) {
                PlayStateCallback callback = iterator.next();
                // bean2Bundle runs inside the loop, once for each registered callback, rather than
                // once per event.
                callback.loadPlayTaskerFinish(task.bean2Bundle());
            }
        }

        // The string argument is dropped. Plug-ins receive only the Bundle, the same call the
        // one-argument variant makes.
        @Override
        public void loadPlayTaskerFinish(ChapterBean task, String string) {
            Iterator<PlayStateCallback> iterator = playStateCallbacks.iterator();
            while (iterator.hasNext()) {
                PlayStateCallback callback = iterator.next();
                callback.loadPlayTaskerFinish(task.bean2Bundle());
            }
        }

        // Book and chapter ids are passed through as plain ints; no Bundle is built for this
        // event.
        @Override
        public void loadPlayTasker(int bookId, int chapterId) {
            Iterator<PlayStateCallback> iterator = playStateCallbacks.iterator();
            while (iterator.hasNext()) {
                PlayStateCallback callback = iterator.next();
                callback.loadPlayTasker(bookId, chapterId);
            }
        }

        // Hands the chapter to plug-ins as a Bundle when the player raises the fee event for it.
        @Override
        public void loadFeeTasker(ChapterBean task) {
            Iterator<PlayStateCallback> iterator = playStateCallbacks.iterator();
            while (iterator.hasNext()) {
                PlayStateCallback callback = iterator.next();
                callback.loadFeeTasker(task.bean2Bundle());
            }
        }

        // The string argument is not forwarded. Plug-ins get the same two-value call (Bundle and
        // state code) as from the unannotated two-argument onPlayerStateChanged further down.
        @Override
        public void onPlayerStateChanged(ChapterBean task, String string, int state) {
            Iterator<PlayStateCallback> iterator = playStateCallbacks.iterator();
            while (iterator.hasNext()) {
                PlayStateCallback callback = iterator.next();
                callback.onPlayerStateChanged(task.bean2Bundle(), state);
            }
        }

        // Position is forwarded unchanged with the chapter Bundle. No throttling happens here, so
        // plug-ins get every update the player reports.
        @Override
        public void onPlayPositionChanged(ChapterBean task, int position) {
            Iterator<PlayStateCallback> iterator = playStateCallbacks.iterator();
            while (iterator.hasNext()) {
                PlayStateCallback callback = iterator.next();
                callback.onPlayPositionChanged(task.bean2Bundle(), position);
            }
        }

        // Cancellation arrives with ids only, matching loadPlayTasker and onMediaError.
        @Override
        public void cancel(int bookId, int chapterId) {
            Iterator<PlayStateCallback> iterator = playStateCallbacks.iterator();
            while (iterator.hasNext()) {
                PlayStateCallback callback = iterator.next();
                callback.cancel(bookId, chapterId);
            }
        }

        // Forwards the buffering percentage unchanged together with the chapter Bundle.
        @Override
        public void onBufferingProgressChanged(ChapterBean task, int percent) {
            Iterator<PlayStateCallback> iterator = playStateCallbacks.iterator();
            while (iterator.hasNext()) {
                PlayStateCallback callback = iterator.next();
                callback.onBufferingProgressChanged(task.bean2Bundle(), percent);
            }
        }

        // Called when media is ready. The duration value is passed through as the player reported
        // it.
        @Override
        public void onMediaParepared(ChapterBean task, int duration) {
            Iterator<PlayStateCallback> iterator = playStateCallbacks.iterator();
            while (iterator.hasNext()) {
                PlayStateCallback callback = iterator.next();
                callback.onMediaParepared(task.bean2Bundle(), duration);
            }
        }

        // Same forwarding as the three-argument onPlayerStateChanged above, for callers that have
        // no string to pass.
        public void onPlayerStateChanged(ChapterBean task, int state) {
            Iterator<PlayStateCallback> iterator = playStateCallbacks.iterator();
            while (iterator.hasNext()) {
                PlayStateCallback callback = iterator.next();
                callback.onPlayerStateChanged(task.bean2Bundle(), state);
            }
        }

        // Ids and the exception object are forwarded as they are, without wrapping.
        @Override
        public void onMediaError(int bookId, int chapterId, Exception e) {
            Iterator<PlayStateCallback> iterator = playStateCallbacks.iterator();
            while (iterator.hasNext()) {
                PlayStateCallback callback = iterator.next();
                callback.onMediaError(bookId, chapterId, e);
            }
        }

    };
    /**
     * Host FeeCallback that addClubFeeCallback registers with ClubFeeHelper. It fans each fee
     * outcome out to clubFeeCallbacks as a Bundle made by FeeResult.bean2Bundle. The field is
     * public and not final, so host code can read it or replace it.
     */
    public static com.torbedor.iReader.voice.base.FeeCallback<FeeResult> clubFeeResultListener = new com.torbedor.iReader.voice.base.FeeCallback<FeeResult>() {
        @Override
        public void onActionSuccess(FeeResult feeResult) {
            // Each dispatch walks a copy of the set, so a callback may add or remove through
            // addClubFeeCallback or removeClubFeeCallback while being called.
            Iterator<ClubFeeCallback> iterator = new ArrayList<ClubFeeCallback>(clubFeeCallbacks).iterator();
            while (iterator.hasNext()) {
                ClubFeeCallback callback = iterator.next();
                // FeeResult.bean2Bundle runs once for each callback inside the loop.
                callback.onActionSuccess(FeeResult.bean2Bundle(feeResult));
            }
        }

        @Override
        public void onActionFailed(FeeResult feeResult) {
            // Same copy-then-iterate pattern as onActionSuccess, applied to failures.
            Iterator<ClubFeeCallback> iterator = new ArrayList<ClubFeeCallback>(clubFeeCallbacks).iterator();
            while (iterator.hasNext()) {
                ClubFeeCallback callback = iterator.next();
                callback.onActionFailed(FeeResult.bean2Bundle(feeResult));
            }
        }

        @Override
        public void onActionCancel(FeeResult feeResult) {
            // Cancellations are reported as their own event here. The order overloads, by
            // contrast, turn a cancel into onFail.
            Iterator<ClubFeeCallback> iterator = new ArrayList<ClubFeeCallback>(clubFeeCallbacks).iterator();
            while (iterator.hasNext()) {
                ClubFeeCallback callback = iterator.next();
                callback.onActionCancel(FeeResult.bean2Bundle(feeResult));
            }
        }
    };

    static {
        String ucStatPath = UrlConstants.UC_STAT_PATH;
        String ucReportPath = UrlConstants.UC_REPORT_PATH;
        String netStatPath = UrlConstants.NET_STAT_PATH;
        String testNetStatPath = UrlConstants.TEST_NET_STAT_PATH;
        String bookHost = UrlConstants.BOOK_HOST;
        String shareHost = UrlConstants.SHARE_HOST;
        String searchHost = UrlConstants.SEARCH_HOST;
        String webviewHost = UrlConstants.WEBVIEW_HOST;
        new LinkedHashSet<>();
        // Runs once when the class is first loaded, so clock ticks are relayed to
        // clockTimerCallbacks even before any plug-in has added a callback. If
        // ClockManager.getInstance() throws at this point, class initialisation fails and every
        // later use of PluginBridge fails with it.
        ClockManager.getInstance().addClockTimerCallback(new ClockManager.ClockListener() {
            @Override
            public void clockTimer(long time) {
                if (clockTimerCallbacks != null && clockTimerCallbacks.size() > 0) {
                    for (ClockTimerCallback callback : clockTimerCallbacks) {
                        // Null entries are skipped. CopyOnWriteArrayList accepts null, so
                        // addClockTimerCallback(null) leaves a null in the list that this check
                        // steps over.
                        if (callback != null) {
                            callback.clockTimer(time);
                        }
                    }
                }
            }

            @Override
            public void clockTimerFinish() {
                if (clockTimerCallbacks != null && clockTimerCallbacks.size() > 0) {
                    for (ClockTimerCallback callback : clockTimerCallbacks) {
                        // Finish is relayed with the same null filtering as the tick, so a
                        // callback added between a tick and the finish still receives the finish.
                        if (callback != null) {
                            callback.clockTimerFinish();
                        }
                    }
                }
            }
        });
    }

    public static void openBookJumpToPosition(String bookID, String bmarkid, String chapterId, String offset,
            String href) {
        // All position values stay strings and go to BookOpener without any parsing or validation
        // here.
        BookOpener.openBookJumpToPosition(bookID, bmarkid, chapterId, offset, href);
    }

    /**
     * Notified through setOnAddBookShelfSuccess with the book id as a string. Implementations must
     * use the capitalised method name exactly as declared.
     */
    public interface OnAddBookShelfListener {
        void OnAddBookShelfSuccess(String mBookId);
    }

    public static void setOnAddBookShelf(OnAddBookShelfListener listener) {
        onAddBookShelfListener = listener;
    }

    public static void setOnAddBookShelfSuccess(String mBookId) {
        // With no listener set, the success notice is silently dropped rather than queued for a
        // later listener.
        if (onAddBookShelfListener != null) {
            onAddBookShelfListener.OnAddBookShelfSuccess(mBookId);
        }
    }

    public static HttpRequestHandle getUrlByteArray(final boolean cache, String url, final HttpEventHandler handler,
            final CacheAvailableCheck cacheCheck, final Object... args) {
        // Each call builds its own gzip-enabled HttpChannel and returns null without sending
        // anything when handler is null. The handler receives every channel event together with
        // the caller's varargs, so a caller can tell responses apart without keeping its own
        // state. The returned handle is the only way to cancel the request.
        if (handler == null)
            return null;
        HttpChannel channel = new HttpChannel();
        channel.enableGZip();
        channel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event_type, Object event_msg) {
                handler.onHttpEvent(event_type, event_msg, args);
            }
        });

        channel.setOnHttpCacheAvailableListener(new OnHttpCacheAvailableListener() {

            @Override
            public boolean isCacheAvailable(String md5) {
                // The checker is consulted only when the caller asked for caching. With cache
                // false, or no checker, the channel is told that no cached copy is usable.
                if (cacheCheck != null && cache) {
                    return cacheCheck.isCacheAvailable(md5, args);
                }
                return false;
            }
        });
        // The cache flag picks request type 11 instead of 10. The URL gets host parameters through
        // appendURLParamNoSign before it is sent.
        if (cache) {
            channel.getUrlByteArray(UrlConstants.appendURLParamNoSign(url), 11, 1);
        } else {
            channel.getUrlByteArray(UrlConstants.appendURLParamNoSign(url), 10, 1);
        }
        return new HttpRequestHandle(channel);
    }

    public static HttpRequestHandle postUrlString(final boolean cache, String url, final HttpEventHandler handler,
            final CacheAvailableCheck cacheCheck, String dataStr, final Object... args) throws UnsupportedEncodingException {
        // Same wiring as getUrlByteArray, but dataStr is sent as the request body in UTF-8.
        // dataStr must not be null because getBytes is called on it. UTF-8 is a charset every Java
        // platform must support, so the declared UnsupportedEncodingException is not raised for
        // it.
        if (handler == null)
            return null;
        HttpChannel channel = new HttpChannel();
        channel.enableGZip();
        channel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event_type, Object event_msg) {
                handler.onHttpEvent(event_type, event_msg, args);
            }
        });

        channel.setOnHttpCacheAvailableListener(new OnHttpCacheAvailableListener() {

            @Override
            public boolean isCacheAvailable(String md5) {
                if (cacheCheck != null && cache) {
                    return cacheCheck.isCacheAvailable(md5, args);
                }
                return false;
            }
        });
        // With caching the body goes out as type 11. Without it the type is 2, not the 10 that the
        // GET helpers use.
        if (cache) {
            channel.getUrlString(UrlConstants.appendURLParamNoSign(url), dataStr.getBytes("UTF-8"), 11, 1);

        } else {
            channel.getUrlString(UrlConstants.appendURLParamNoSign(url), dataStr.getBytes("UTF-8"), 2, 1);

        }
        return new HttpRequestHandle(channel);
    }

    public static HttpRequestHandle getUrlString(final boolean cache, String tags, final HttpEventHandler handler,
            final CacheAvailableCheck cacheCheck, final Object... args) {
        // GET variant that returns the body as a String. The parameter named tags is the address
        // that gets the parameters appended and is requested.
        if (handler == null)
            return null;
        HttpChannel channel = new HttpChannel();
        channel.enableGZip();
        channel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event_type, Object event_msg) {
                handler.onHttpEvent(event_type, event_msg, args);
            }
        });
        channel.setOnHttpCacheAvailableListener(new OnHttpCacheAvailableListener() {

            @Override
            public boolean isCacheAvailable(String md5) {
                if (cacheCheck != null && cache) {
                    return cacheCheck.isCacheAvailable(md5, args);
                }
                return false;
            }
        });
        if (cache) {
            channel.getUrlString(UrlConstants.appendURLParamNoSign(tags), 11, 1);
        } else {
            channel.getUrlString(UrlConstants.appendURLParamNoSign(tags), 10, 1);
        }
        return new HttpRequestHandle(channel);
    }

    public static boolean installPackage(String local_plugin) {
        // Returns true as soon as ApkUtils.install has been called, so the result says nothing
        // about whether installation succeeded.
        ApkUtils.install(AppState.getAppContext(), local_plugin);
        return true;
    }

    public static void downloadEbk3(int bookId, String bookName, int chapter, String extName, boolean bottom,
            HashMap<String, Object> map) {
        // Hands the whole task, including the extra map, to the Ebk3 download manager singleton
        // without inspecting it.
        Ebk3BookDownloadManager.getInstance().startTask(bookId, bookName, chapter, extName, bottom, map);
    }

    public static void registerReceiverLocalBroadCast(BroadcastReceiver receiver, IntentFilter filter) {
        // Always uses the application context, so the receiver lives in the app-wide
        // LocalBroadcastManager. It stays registered until unregisterReceiverLocalBroadCast is
        // called and is not tied to any activity's lifecycle.
        LocalBroadcastManager.getInstance(AppState.getAppContext()).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiverLocalBroadCast(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(AppState.getAppContext()).unregisterReceiver(receiver);
    }

    public static boolean sendLocalBroadCast(Intent intent) {
        // Returns LocalBroadcastManager's answer: true when at least one registered receiver
        // matched, in which case delivery happens later on the main thread.
        return LocalBroadcastManager.getInstance(AppState.getAppContext()).sendBroadcast(intent);
    }

    public static void sendLocalBroadCastSync(Intent intent) {
        // Blocks while matching receivers run, so their onReceive has finished before this method
        // returns.
        LocalBroadcastManager.getInstance(AppState.getAppContext()).sendBroadcastSync(intent);
    }

    public static boolean getSPBoolean(String key,boolean defValue){
        // Reads from SocketPreferences. The setters below take the stored value in a parameter
        // named defValue.
        return SocketPreferences.getInstance().getBoolean(key,defValue);
    }
    public static void setSPBoolean(String key,boolean defValue){
        SocketPreferences.getInstance().setBoolean(key,defValue);
    }
    public static String getSPString(String key,String defValue){
        return SocketPreferences.getInstance().getString(key,defValue);
    }
    public static void setSPString(String key,String defValue){
        SocketPreferences.getInstance().setString(key,defValue);
    }
    public static String getSPHelpServerString(String key,String defValue){
        // This pair reads and writes ServerPreferences instead of SocketPreferences.
        return ServerPreferences.getInstance().getString(key,defValue);
    }
    public static void setSPHelpServerString(String key,String defValue){
        ServerPreferences.getInstance().setString(key,defValue);
    }
    public static boolean hasVoteAction() {
        // Reads the global ProtocolState.enabled flag. resetVoteAction clears it, and no method
        // here sets it back to true.
        return ProtocolState.enabled;
    }

    public static void resetVoteAction() {
        ProtocolState.enabled = false;
    }

    public static String getMD5(String name) {
        return Md5Util.getMD5(name);
    }

    public static boolean isExist(String path) {
        return FileUtil.isExist(path);
    }

    public static String read(@NonNull File file) {
        return FileUtil.read(file);
    }

    /**
     * bid为空而url存在时，使用url中的bid
     *
     * @param bid 书籍id
     * @param url 页面URL
     */
    public static String getBookId(String bid, String url) {
        if (TextUtils.isEmpty(bid) && !TextUtils.isEmpty(url) && url.startsWith("http")) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                bid = uri.getQueryParameter("bid");
            }
            if (TextUtils.isEmpty(bid)) {
                bid = uri.getQueryParameter("bookId");
            }
            if (TextUtils.isEmpty(bid)) {
                bid = uri.getQueryParameter("bookid");
            }
        }
        return bid;
    }

    /**
     * @return 获取书城数据存放路径
     */
    public static String getBookstoreConfigPath() {
        // No separator is inserted between the two parts, so the result points inside the
        // pluginwebdiff_config directory only if getPlugDir returns a path that ends with one.
        return PluginFactory.getPlugDir("pluginwebdiff_config") + "BookstoreConfig";
    }

    public static boolean rename(String oldpath, String newpath) {
        return FileUtil.rename(oldpath, newpath);
    }

    public static void startWebFragment(BaseFragment fragment, String url) {
        // A null fragment is ignored. Otherwise the start runs from the fragment's activity, with
        // url passed on as the class name and no options. getActivity() can be null for a detached
        // fragment and is passed on as it is.
        if (fragment == null) {
            return;
        }
        startActivityOrFragment(fragment.getActivity(), url, null);
    }

    public static void startActivityOrFragment(Activity act, String className, Bundle options) {
        // ReflexUtil resolves className to either an activity or a fragment. The boxed isAnimOut
        // in the overload below is passed through as given, so a null reaches ReflexUtil.
        ReflexUtil.startActivityOrFragment(act, className, options);
    }

    public static void startActivityOrFragment(Activity act, String className, Bundle options, Boolean isAnimOut) {
        ReflexUtil.startActivityOrFragment(act, className, options, isAnimOut);
    }

    public static boolean startActivityOrFragmentForResult(Activity activity, String url, Bundle bundle,
            int resultCode, boolean isFinish) {
        // The boolean result comes straight from ReflexUtil. resultCode is handed over as the
        // request code for the started page.
        return ReflexUtil.startActivityOrFragmentForResult(activity, url, bundle, resultCode, isFinish);
    }

    public static boolean startActivityOrFragmentForResult(Activity activity, String url, Bundle bundle,
            int resultCode, boolean isFinish, Boolean isAnimOut) {
        return ReflexUtil.startActivityOrFragmentForResult(activity, url, bundle, resultCode, isFinish, isAnimOut);
    }

    public static void replaceWebFragment(BaseFragment fragment, String url) {
        if (fragment == null) {
            return;
        }
        // Swaps the given fragment in its own cover fragment manager for a new one that ReflexUtil
        // builds from url.
        fragment.getCoverFragmentManager().replaceFragment(fragment, ReflexUtil.newInstance(url));
    }

    public static BaseFragment getWebFragment(String url) {
        return ReflexUtil.newInstance(url);
    }

    public static BaseFragment getWebFragment(Bundle bundle) {
        return ReflexUtil.newInstance(bundle);
    }

    public static void startFragment(BaseFragment from, BaseFragment fragment) {
        // Both fragments must be non-null; otherwise the call does nothing. The new fragment is
        // pushed through the manager of the fragment it is started from.
        if (from == null || fragment == null) {
            return;
        }
        from.getCoverFragmentManager().startFragment(fragment);
    }

    public static void startFragmentForResult(BaseFragment from, BaseFragment fragment, int requestCode) {
        if (from == null || fragment == null) {
            return;
        }
        from.getCoverFragmentManager().startFragmentForResult(fragment, requestCode);
    }

    public static void setFragment(ActivityBase act, BaseFragment fragment) {
        // Has no null check, so act must be non-null.
        act.getCoverFragmentManager().setFragment(fragment);
    }

    public static BaseFragment getTopFragment(BaseFragment from) {
        // Null for a null fragment; otherwise the top of that fragment's own cover fragment stack.
        if (from == null) {
            return null;
        }
        return from.getCoverFragmentManager().getTopFragment();
    }

    public static int indexOfFragment(BaseFragment f) {
        // -1 marks a null fragment. Otherwise the index comes from the fragment's own cover
        // fragment manager.
        if (f == null) {
            return -1;
        }
        return f.getCoverFragmentManager().indexOfFragment(f);
    }

    public static void setGuestureEnable(BaseFragment from, boolean enable) {
        if (from == null) {
            return;
        }

        // Gestures are switched at two levels, the hosting activity and the fragment manager, so
        // they stay in step. The cast requires the fragment to be attached to an ActivityBase:
        // another activity type throws ClassCastException, and a detached fragment leads to a
        // NullPointerException.
        ActivityBase act = (ActivityBase) from.getActivity();
        act.setGuestureEnable(enable);
        from.getCoverFragmentManager().setGuestEnable(enable);
    }

    public static String getCoverDir() {
        return AppPaths.getCoverDir();
    }

    public static Drawable getCoverDrawable(Context context, int res, String defRealUrl, String url,
            String defCoverName, Drawable bg, View v) {
        // Returns a CoverDrawable at once and fills in the real cover later if it is not in the
        // cache. With an empty url the path is derived as coverDir + md5(defCoverName) + ".jpg";
        // for defCoverName "abc" that is the cover directory, the MD5 hex of "abc", then ".jpg".
        // The default bitmap is loaded from res under the key "pluginweb_search".
        if (TextUtils.isEmpty(url)) {
            String md5 = getMD5(defCoverName);
            url = AppPaths.getCoverDir() + md5 + ".jpg";
        }
        Bitmap def = BitmapCache.getInstance().get(context, res, "pluginweb_search");
        Bitmap drawable = BitmapCache.getInstance().getCachedBitmap(url);
        CoverDrawable coverDrawable = null;
        // A bg that is already a CoverDrawable is reused with its default bitmap reset, so a
        // recycled list row keeps the same drawable instance instead of allocating a new one.
        if (bg != null && (bg instanceof CoverDrawable)) {
            coverDrawable = (CoverDrawable) bg;
            coverDrawable.resetDefaultBitmap(def);
        } else {
            coverDrawable = new CoverDrawable(context, null, def, null, -1);
        }
        // coverPath is set before the asynchronous request starts so the response can be matched
        // against it. If a recycled drawable gets a new path before an older request returns, the
        // older bitmap fails the key check and is ignored.
        coverDrawable.coverPath = url;
        if (!BitmapUtil.isRecycle(drawable)) {
            coverDrawable.setCover(drawable);
        } else {
            // resetAnim prepares the drawable on v for the fade-in that setCoverAnim runs once the
            // bitmap arrives.
            coverDrawable.resetAnim(v);
            final CoverDrawable temp = coverDrawable;
            final View fv = v;
            BitmapCache.getInstance().get(defCoverName, coverDrawable.coverPath, new ImageCacheListener() {

                // On error the default bitmap simply stays in place.
                @Override
                public void onErrorResponse(ErrorVolley error) {

                }

                @Override
                public void onResponse(ImageCacheResult ds, boolean isImmediately) {
                    // Recycled bitmaps are rejected so a bitmap that has already been freed is
                    // never drawn.
                    if (BitmapUtil.isRecycle(ds.bitmap)) {
                        return;
                    }
                    if (ds.cacheKey.equals(temp.coverPath)) {
                        // The choice of animation reads ds.immediate, not the isImmediately
                        // parameter. A result delivered right away is set without animation, and a
                        // later one fades in on fv.
                        if (!ds.immediate) {
                            temp.setCoverAnim(ds.bitmap, fv);
                        } else {
                            temp.setCover(ds.bitmap);
                        }
                    }

                }
            });
        }
        return coverDrawable;
    }

    public static Drawable getCoverDrawable(Context context, int res, String defRealUrl, String url,
            String defCoverName) {
        // The cover request is sized to the default bitmap's width and height, so def must not be
        // null. Unlike the overload above, this one creates a new CoverDrawable on every call and
        // sets the late cover without animation.
        if (TextUtils.isEmpty(url)) {
            String md5 = Md5Util.getMD5(defCoverName);
            url = AppPaths.getCoverDir() + md5 + ".jpg";
        }
        final String coverPath = url;
        Bitmap def = BitmapCache.getInstance().get(context, res, "pluginweb_search");
        int width = def.getWidth();
        int height = def.getHeight();
        Bitmap cover = BitmapCache.getInstance().getCachedBitmap(coverPath, width, height);
        final CoverDrawable coverDrawable = new CoverDrawable(context, null, def, cover, -1);
        if (BitmapUtil.isRecycle(cover)) {
            BitmapCache.getInstance().get(defCoverName, coverPath, new ImageCacheListener() {
                @Override
                public void onResponse(ImageCacheResult ds, boolean isImmediately) {
                    // A late bitmap is applied only if it is still live and its cache key equals
                    // this drawable's cover path.
                    if (!BitmapUtil.isRecycle(ds.bitmap) && ds.cacheKey.equals(coverPath)) {
                        coverDrawable.setCover(ds.bitmap);
                    }
                }

                @Override
                public void onErrorResponse(ErrorVolley error) {
                }
            }, width, height);
        }
        return coverDrawable;
    }

    public static String getSDCardDir() {
        return StorageUtil.getStorageDir();
    }

    /**
     * onSuccess carries a tip resource id and onError takes nothing.
     */
    public interface SuccessCallback {
        void onSuccess(int showTipId);

        void onError();
    }

    public interface RequestPermissionCallback {
        void onRequested(boolean hasPermission);
    }

    public interface CompoundChangeListener {
        void onCompoundChangeListener(View v, CharSequence title, int mBookID, Object object, Object... args);
    }

    public interface ShelfLongClickListener {
        void onLongClickStart(int position);

        void onLongClick(int position);
    }

    /**
     * Delivered by showAlertDialog with the dialog's event code. What obj holds depends on which
     * show method was used.
     */
    public interface AlertEventListener {
        void onEvent(int code, Object obj);
    }

    public static String getPlugDir(String type) {
        return PluginFactory.getPlugDir(type);
    }

    public static String getPlugDir() {
        return PluginFactory.getPlugDir("");
    }

    public static String getPlugLibsDir(String type) {
        // Returns AppPaths.getInsidePluginPath() whatever type is given.
        return AppPaths.getInsidePluginPath();
    }

    public static BaseFragment getFragment(String fragmentName, Bundle bundle) {
        return ReflexUtil.getFragment(fragmentName, bundle);
    }

    public static void finishFeeAndPlay(final int bookid, final int chapterid) {
        // Moves to the UI thread because it finishes an activity. Only when ReflexUtil identifies
        // the current activity as the fee activity is it finished and
        // ACTION_UNLOCK_AUDIO_REWARD_VIDEO broadcast locally; otherwise nothing happens. bookid
        // and chapterid are not put into the broadcast.
        AppState.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //关闭 ActivityFee,并发送本地广播
                Activity activity = AppState.getCurrActivity();
                if (ReflexUtil.checkIsActivityFee(activity)) {
                    activity.finish();
                    Intent intent = new Intent("ACTION_UNLOCK_AUDIO_REWARD_VIDEO");
                    LocalBroadcastManager.getInstance(AppState.getAppContext()).sendBroadcast(intent);
                }
            }
        });
    }

    public static int isShowPolyEyes() {
        return ReflexUtil.isShowPolyEyes();
    }

    public static void hasShowPolyEyes(int hasShow) {
        ReflexUtil.hasShowPolyEyes(hasShow);
    }

    public static boolean isOldReturn() {
        return ReflexUtil.isOldUserReturn();
    }

    public static String getOldUserReturnActId() {
        return ReflexUtil.getActId();
    }

    public static String getOldUserReturnUrl() {
        return ReflexUtil.getOldUserUrl();
    }

    public static View[] getNightShadowView(Activity activity) {
        View view = null;
        if (activity != null) {
            // Only the direct children of the decor view are scanned, and the first one ReflexUtil
            // accepts is taken. The result is a two-element array whose second slot is null in
            // every case; the first slot is null when activity is null or no child matches. The
            // cast relies on the window's decor view being a ViewGroup.
            View decorView = activity.getWindow().getDecorView();
            ViewGroup contentView = (ViewGroup) decorView;
            int count = contentView.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = contentView.getChildAt(i);
                if (ReflexUtil.checkIsNightShadowView(child)) {
                    view = child;
                    break;
                }
            }
        }
        return new View[]{view, null};
    }

    /**
     * 获取当前渠道id
     */
    public static String getChannelId() {
        // getChannelId and getPluginId both return AppConfig.p2.
        return AppConfig.p2;
    }

    public static String getPluginId() {
        return AppConfig.p2;
    }

    public static String getAppId() {
        // The value handed out as the app id is AppConfig.appSecret.
        return AppConfig.appSecret;
    }

    public static String getHostVersion() {
        // Host version string from AppConfig.getP3(), the same value getP3() returns.
        return AppConfig.getP3();
    }

    public static String getNewUserActId() {
        return NewUserManager.getInstance().getNewUserActId();
    }

    public static String getNewUserUrl() {
        return NewUserManager.getInstance().getNewUserUrl();
    }

    public static boolean isNewUser() {
        return NewUserManager.getInstance().isNewUser();
    }

    public static void showRemindDialog(final CompoundChangeListener listener, String title, View v, Context context,
            final Object... args) {
    }

    public static void showAlertDialog(final AlertEventListener listener, String title, String content,
            Context context, final Object... args) {
        // Each call uses its own AlertDialogManager. The listener receives the event code, but
        // instead of the dialog's obj it gets the varargs array given here, so callers read their
        // own context back out of obj as an Object[].
        AlertDialogManager alertDialogManager = new AlertDialogManager();
        alertDialogManager.setListenerResult(new DialogEventListener() {
            @Override
            public void onEvent(int code, Object obj) {
                if (listener != null) {
                    listener.onEvent(code, args);
                }
            }
        });
        alertDialogManager.showDialog(context, title, content);
    }

    public static void showAlertDialog(final AlertEventListener listener, View v, String title, Context context,
            final Object... args) {
        // Same as the overload above, but the dialog shows the custom view v together with the
        // title.
        AlertDialogManager alertDialogManager = new AlertDialogManager();
        alertDialogManager.setListenerResult(new DialogEventListener() {
            @Override
            public void onEvent(int code, Object obj) {
                if (listener != null) {
                    listener.onEvent(code, args);
                }
            }
        });
        alertDialogManager.showDialog(context, v, title);
    }

    public static void showAlertDialogCancleable(final AlertEventListener listener, String title, String content,
            Context context, String textNegative, String textPositive, boolean needsDefaultDismiss,
            boolean cancelable) {
        // Unlike the two showAlertDialog variants, this forwards the dialog's own obj, not caller
        // data. The button texts and the dismiss and cancel flags are passed to AlertDialogManager
        // unchanged.
        AlertDialogManager alertDialogManager = new AlertDialogManager();
        alertDialogManager.setListenerResult(new DialogEventListener() {
            @Override
            public void onEvent(int code, Object obj) {
                if (listener != null) {
                    listener.onEvent(code, obj);
                }
            }
        });
        alertDialogManager.showDialog(context, title, content, textNegative, textPositive, needsDefaultDismiss,
                cancelable);
    }

    public static String decryptCbc(String transfromation, String sKey)
            throws Exception {
        // Passes transfromation and sKey to CryptoUtil.decrypt in that order. Any exception from
        // CryptoUtil propagates to the caller.
        return CryptoUtil.decrypt(transfromation, sKey);
    }

    public static String encryptCbc(String transfromation, String sKey) throws Exception {
        return CryptoUtil.encrypt(transfromation, sKey);
    }

    public static int getBottomInAnim() {
        // Returns a style resource id meant for window animations, not an animation resource.
        return R.style.pushBottomInAnimation;
    }

    public static long getLocalAllReadingTime() {
        return Util.getLocalAllReadingTime();
    }

    public static long getLocalAllListenTime() {
        return Util.getLocalAllListenTime();
    }

    public static long getTodayReadingTime() {
        return Util.getTodayReadingTime();
    }

    public static long getServerTimeOrPhoneTime() {
        return Util.getServerTimeOrPhoneTime();
    }

    public static float getNightPercentDim() {
        // A constant 0.6, not read from any setting.
        return 0.6F;
    }

    /**
     * For getUrlByteArray, postUrlString and the boolean getUrlString, args is the caller's
     * varargs. For the int-typed getUrlString overload, args is a single element holding the final
     * URL.
     */
    public interface HttpEventHandler {
        <T> void onHttpEvent(int event_type, Object event_msg, Object... args);
    }

    /**
     * Asked with the md5 the channel supplies and the caller's args. The boolean goes back to
     * HttpChannel through OnHttpCacheAvailableListener.
     */
    public interface CacheAvailableCheck {
        <T> boolean isCacheAvailable(String md5, Object... args);
    }

    /**
     * Adds login, order, cancel and failure events to FeeResultCallback. justGetFeeResult reports
     * only to callbacks of this type.
     */
    public interface FeeCallback extends FeeResultCallback {

        void onNeedShowLogin(int bookId, int chapterid);

        void onNeedShowOrder(int bookId, int chapterid);

        void onCancel(int bookId, int chapterid);

        void onFailed(int bookId, int chapterid, Exception e);
    }

    public interface CancelListener {
        void onCancel(Object object);
    }

    /**
     * Basic outcome callback used by the order overloads, which report a cancel through onFail as
     * well.
     */
    public interface FeeResultCallback {

        void onSuccess(int bookId, int chapterid);

        void onFail(int bookId, int chapterid);
    }

    /**
     * When a callback implements this interface, the order paths call the Bundle overloads with
     * the full FeeResult instead of the chapter-id overloads.
     */
    public interface FeeResultCallbackExt extends FeeResultCallback {

        @Override
        void onFail(int bookId, int chapterid);

        void onFail(int bookId, Bundle feeResult);

        @Override
        void onSuccess(int bookId, int chapterid);

        void onSuccess(int bookId, Bundle feeResult);
    }

    /**
     * Host fee callback extended with login and order prompts carrying a json string.
     * justGetFeeResult implements it to turn host events into FeeCallback calls.
     */
    public interface FeeLoginListener extends com.torbedor.iReader.voice.base.FeeCallback<FeeResult> {
        @Override
        void onActionCancel(FeeResult feeResult);

        @Override
        void onActionFailed(FeeResult feeResult);

        @Override
        void onActionSuccess(FeeResult feeResult);

        void onNeedShowLogin(String json);

        void onNeedShowOrder(String json);
    }

    /**
     * Plug-in view of playback events. Chapter data arrives as the Bundle that playStateListener
     * builds with bean2Bundle.
     */
    public interface PlayStateCallback {

        /**
         * 播放器状态改变
         *
         * @param state 状态码
         */
        void onPlayerStateChanged(Bundle chapterBean, int state);

        /**
         * 播放进度改变
         *
         * @param progress 播放进度
         */
        void onPlayPositionChanged(Bundle chapterBean, int progress);

        /**
         * 缓冲进度改变
         *
         * @param percent 缓冲进度
         */
        void onBufferingProgressChanged(Bundle chapterBean, int percent);

        /**
         * 音频就绪可以播放
         */
        void onMediaParepared(Bundle chapterBean, int duration);

        /**
         * 播放出错
         */
        void onMediaError(int bookid, int chapterid, Exception e);

        /**
         * Receives only ids, like loadPlayTasker and onMediaError.
         */
        void cancel(int bookid, int chapterid);

        void loadFeeTasker(Bundle chapterBean);

        void loadPlayTasker(int bookid, int chapterid);

        void loadPlayTaskerFinish(Bundle chapterBean);
    }

    /**
     * Handed straight to PlayController, so unlike PlayStateCallback it receives the host
     * ChapterBean itself.
     */
    public interface ChangeAutoListener {

        void changeAuto(ChapterBean chapterBean);
    }

    /**
     * Wraps the channel of a single request. The constructor is private, so only the request
     * helpers in this class create handles.
     */
    public static class HttpRequestHandle {

        private HttpChannel channel;

        private HttpRequestHandle(HttpChannel channel) {
            this.channel = channel;
        }

        public void cancel() {
            // Repeat calls are harmless: the reference is cleared after the first cancel, so later
            // calls find null and do nothing.
            if (channel != null) {
                channel.cancel();
                channel = null;
            }
        }

    }

    public static void addToBookShelf(int bookID) {
        // The stored book id is reset to 0 before the request goes out. The server reply's command
        // object is then flagged jsonClientAddToBookshelfOnly and handed to ReflexUtil.download2.
        // Event type 0 and any exception while handling the reply report failure through
        // sendAddToShelfMsg, and event type 5 is parsed as a JSON string.
        ReflexUtil.setBookId(0);
        HttpChannel chanel = new HttpChannel();
        final String url = UrlConstants.URL_ADD_TO_BOOKSHELF
                + String.valueOf(bookID);
        chanel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventType, Object message) {
                switch (eventType) {
                    case 0:
                        ReflexUtil.sendAddToShelfMsg(bookID, false);
                        break;

                    case 5:
                        // A null message on event 5 ends the handler without reporting either
                        // success or failure.
                        if (message == null) {
                            return;
                        }
                        try {
                            String newsInfo = (String) message;

                            JSONObject json = new JSONObject(newsInfo);
                            // A status of 937264 shows R.string.book_out_of_stock and stops. No
                            // failure message is sent in that case, and nothing is downloaded.
                            if (json.getInt("status") == 937264) {
                                AppState.showToast(R.string.book_out_of_stock);
                                return;
                            }
                            // getJSONObject throws when "command" is missing, and the catch below
                            // reports that as failure.
                            JSONObject jobj = json.getJSONObject("command");
                            jobj.put("jsonClientAddToBookshelfOnly", true);
                            ReflexUtil.download2(jobj, false, false, false);
                        } catch (Exception e) {
                            ReflexUtil.sendAddToShelfMsg(bookID, false);
                        }
                        break;
                }
            }
        });
        // Uses appendURLParam, not the appendURLParamNoSign that the generic request helpers above
        // use.
        chanel.getUrlString(UrlConstants.appendURLParam(url));
    }

    public static void addToBookShelf(int bookID, boolean hideToast) {
        // Same flow as the one-argument version, but without the out-of-stock status check. With
        // hideToast set, the DownloadInfo inside command.Data gets NoToast = 1 before download2.
        ReflexUtil.setBookId(0);
        HttpChannel chanel = new HttpChannel();
        final String url = UrlConstants.URL_ADD_TO_BOOKSHELF
                + String.valueOf(bookID);
        chanel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventType, Object message) {
                switch (eventType) {
                    case 0:
                        ReflexUtil.sendAddToShelfMsg(bookID, false);
                        break;

                    case 5:
                        if (message == null) {
                            return;
                        }
                        try {
                            String newsInfo = (String) message;

                            JSONObject json = new JSONObject(newsInfo);
                            JSONObject jobj = json.getJSONObject("command");
                            if (hideToast) {
                                // A missing Data object makes getJSONObject throw, which is
                                // reported as failure. A missing DownloadInfo is tolerated through
                                // optJSONObject.
                                JSONObject jsonData = jobj.getJSONObject("Data");
                                if (jsonData != null) {
                                    JSONObject downloadInfo = jsonData.optJSONObject("DownloadInfo");
                                    if (downloadInfo != null) {
                                        downloadInfo.put("NoToast", 1);
                                    }
                                }
                            }
                            jobj.put("jsonClientAddToBookshelfOnly", true);
                            ReflexUtil.download2(jobj, false, false, false);
                        } catch (Exception e) {
                            ReflexUtil.sendAddToShelfMsg(bookID, false);
                        }
                        break;
                }
            }
        });
        chanel.getUrlString(UrlConstants.appendURLParam(url));
    }

    /**
     * @param bookID
     * @param obj    服务端带来的加入书架json数据
     */
    public static void addToBookShelf(int bookID, String obj) {
        // Uses the server JSON in obj when it is given instead of asking the server first; an
        // empty or null obj falls back to the network version. The isEpub case is re-sent through
        // addToBookShelf, replacing a bookID of -1 with DownloadInfo.FileId. Example: Type 5, no
        // bookCatalog, bookID -1, FileId 88 gives addToBookShelf(88), or addToBookShelf(88, true)
        // when NoToast is set.
        ReflexUtil.setBookId(0);
        try {
            if (StringUtil.isEmptyNull(obj)) {
                PluginBridge.addToBookShelf(bookID);
                return;
            }
            JSONObject newsInfo = new JSONObject(obj);
            JSONObject data = newsInfo.getJSONObject("Data");
            JSONObject downloadInfo = data.getJSONObject("DownloadInfo");
            //不toast
            boolean hideToast = ReflexUtil.isNoToast(downloadInfo);
            JSONObject catalogInfo = data.optJSONObject("bookCatalog");
            boolean isEpub = false;

            int type = downloadInfo.getInt("Type");
            // Type 2 or 5 qualifies only when bookCatalog is absent or its bookType is 1. For
            // example, Type 2 with bookCatalog {bookType: 3} goes to download2, while Type 2
            // without a catalog is sent to addToBookShelf.
            isEpub = (type == 2 || type == 5) && (
                    catalogInfo == null || (catalogInfo != null && catalogInfo.optInt("bookType") == 1));
            if (isEpub) {
                if (-1 == bookID) {
                    bookID = downloadInfo.optInt("FileId");
                }
                if (!hideToast) {
                    PluginBridge.addToBookShelf(bookID);
                } else {
                    PluginBridge.addToBookShelf(bookID, true);
                }
            } else {
                // Here the whole response object is flagged and passed on, whereas the network
                // path flags and passes only its command object.
                newsInfo.put("jsonClientAddToBookshelfOnly", true);
                ReflexUtil.download2(newsInfo, false, false, false);
            }
        } catch (JSONException e) {
            // Only JSONException is caught. It is logged and answered with the network request for
            // the given bookID.
            LogUtil.E("log", e.getMessage());
            PluginBridge.addToBookShelf(bookID);
        }
    }

    public static String[] getUserPrefs() {
        // Returns the PreferenceSettings.preferences array itself, so any change the caller makes
        // to its elements is seen by everyone else who reads it.
        return PreferenceSettings.preferences;
    }

    public static String getCurOnlineVoice() {
        // Reads from the current read config without a null check, unlike
        // getReadConfigBookEffectMode.
        Config_Read config_read = ReadSettingsManager.getInstance().getReadConfig();
        return config_read.ttsVoiceOnline;
    }

    public static String getCurOfflineVoice() {
        Config_Read config_read = ReadSettingsManager.getInstance().getReadConfig();
        return config_read.ttsVoiceLocal;
    }

    public static String getWorkDir() {
        return AppPaths.getWorkDir();
    }

    public static String getCacheDir() {
        return AppPaths.getCacheDir();
    }

    public static int getDgValue() {
        // Returns ServerConfig.serverIndex, the same value isDebug compares with 1.
        return ServerConfig.serverIndex;
    }

    public static boolean isDebug() {
        // True only when all three hold: AppState.DEBUG, debug toasts enabled, and serverIndex
        // equal to 1. isDebugPackage drops the server check.
        return AppState.DEBUG && AppState.debugToastEnabled && ServerConfig.serverIndex == 1;
    }

    public static boolean isDebugPackage() {
        return AppState.DEBUG && AppState.debugToastEnabled;
    }

    public static void throwCustomCrash(Throwable ex) {
        CrashCollector.throwCustomCrash(ex);
    }

    public static void startCurrDownloadTask() {
        ReflexUtil.startCurrDownloadTask();
        return;
    }

    public static float getSpeed() {
        float speed = PlayController.getInstance().getSpeed();
        return speed;
    }

    public static void play(int bookId, int chapterId, boolean checkNet, float percent, int ttsType, boolean isfree) {

        // Drops the call when it comes within 500 ms of the last accepted play request. Otherwise
        // it sends a ChapterBean to VoiceService with the play action, so playback starts inside
        // the service rather than through PlayController, and showDialog is set to false. After
        // sending, TtsFloatController checks whether its float needs refreshing for this book and
        // type.
        if (isDoubleClick()) {
            return;
        }
        ChapterBean task = new ChapterBean();
        task.mBookId = bookId;
        task.mChapterId = chapterId;
        task.checkNet = checkNet;
        task.percent = percent;
        task.mType = ttsType;
        task.playFree = isfree;

        Context context = AppState.application;
        Intent intent = new Intent(context, VoiceService.class);
        intent.putExtra("task", task);
        intent.putExtra("showDialog", false);
        intent.setAction("com.torbedor.ireader.voice.play");
        context.startService(intent);
        TtsFloatController.instance().checkIsToRefresh(bookId,ttsType);
        return;
    }


    // 两次调用间隔在500ms以内视为重复点击
    private static boolean isDoubleClick() {
        // Example: last accepted at 10000 ms; a call at 10300 differs by 300, counts as a repeat
        // and leaves lastClickTime at 10000; a call at 10600 differs by 600, is accepted and moves
        // lastClickTime to 10600. Because a rejected call does not move the timestamp, taps every
        // 300 ms get every other one through.
        long currentTime = System.currentTimeMillis();
        // A difference of zero or less, from the same millisecond or a clock that moved backwards,
        // does not count as a repeat and resets lastClickTime.
        boolean isRepeatClick = currentTime - lastClickTime > 0
                && currentTime - lastClickTime < 500;
        if (!isRepeatClick) {
            lastClickTime = currentTime;
        }
        return isRepeatClick;
    }

    public static void playCanQuickClick(int bookId, int chapterId,
                                          boolean checkNet, float percent, int ttsType, boolean isfree, int listenType) {
        // Same as play but without the 500 ms repeat check and without the TtsFloatController
        // refresh. This overload also sets listenType.
        ChapterBean task = new ChapterBean();
        task.mBookId = bookId;
        task.mChapterId = chapterId;
        task.checkNet = checkNet;
        task.percent = percent;
        task.mType = ttsType;
        task.playFree = isfree;
        task.listenType = listenType;

        Context context = AppState.application;
        Intent intent = new Intent(context, VoiceService.class);
        intent.putExtra("task", task);
        intent.putExtra("showDialog", false);
        intent.setAction("com.torbedor.ireader.voice.play");
        context.startService(intent);
        return;
    }

    public static void playCanQuickClick(int bookId, int chapterId,
                                          boolean checkNet, float percent, int ttsType, boolean isfree) {
        // Same as the overload above, minus listenType.
        ChapterBean task = new ChapterBean();
        task.mBookId = bookId;
        task.mChapterId = chapterId;
        task.checkNet = checkNet;
        task.percent = percent;
        task.mType = ttsType;
        task.playFree = isfree;

        Context context = AppState.application;
        Intent intent = new Intent(context, VoiceService.class);
        intent.putExtra("task", task);
        intent.putExtra("showDialog", false);
        intent.setAction("com.torbedor.ireader.voice.play");
        context.startService(intent);
    }

    /**
     * 播放试听
     */
    public static void playFree(int bookId, int chapterId, boolean checkNet,
            float percent) {
        // Passes type 27 and isfree false, which makes it identical to play(bookId, chapterId,
        // checkNet, percent).
        play(bookId, chapterId, checkNet, percent, 27, false);
    }

    public static void play(int bookId, int chapterId, boolean checkNet, float percent) {
        // Fills in type 27 and isfree false, and is therefore subject to the same 500 ms repeat
        // check.
        play(bookId, chapterId, checkNet, percent, 27, false);
    }

    public static int getTTSMode() {
        Config_Read config_read = ReadSettingsManager.getInstance().getReadConfig();
        // Reads ttsMode from the current read config, the value that setCertainOnlineVoice sets to
        // 1 and setCertainOfflineVoice sets to 0.
        return config_read.ttsMode;
    }

    /**
     * 根据bookid chapterid 获取当前播放状态
     */
    public static int getPlayState(int bookId, int chapterId) {
        return PlayController.getInstance().getPlayState(bookId, chapterId);
    }

    public static int getPlayState(int bookId) {
        return PlayController.getInstance().getPlayState(bookId);
    }

    public static void playAudioLocal(String uri, boolean play_if) {
        PlayController.getInstance().playAudioLocal(uri, play_if);
    }

    public static void playByListenType(int bookId, String bookName,
            int chapterId, String chapterName, int ttsType, int listenType) {

        // Goes through the 500 ms repeat check but, unlike play, does not refresh
        // TtsFloatController. percent is set to -1, and checkNet and playFree keep their
        // ChapterBean defaults.
        if (isDoubleClick()) {
            return;
        }

        ChapterBean task = new ChapterBean();
        task.mBookId = bookId;
        task.mBookName = bookName;
        task.mChapterId = chapterId;
        task.mChapterName = chapterName;
        task.mType = ttsType;
        task.percent = -1;
        task.listenType = listenType;

        Context context = AppState.application;
        Intent intent = new Intent(context, VoiceService.class);
        intent.putExtra("task", task);
        intent.putExtra("showDialog", false);
        intent.setAction("com.torbedor.ireader.voice.play");
        context.startService(intent);

        return;
    }

    /**
     * 播放听书
     */
    public static void play(int bookId, String bookName, int chapterId,
            String chapterName, int ttsType) {

        // Same as playByListenType without listenType, plus the TtsFloatController refresh after
        // sending.
        if (isDoubleClick()) {
            return;
        }

        ChapterBean task = new ChapterBean();
        task.mBookId = bookId;
        task.mBookName = bookName;
        task.mChapterId = chapterId;
        task.mChapterName = chapterName;
        task.mType = ttsType;
        task.percent = -1;

        Context context = AppState.application;
        Intent intent = new Intent(context, VoiceService.class);
        intent.putExtra("task", task);
        intent.putExtra("showDialog", false);
        intent.setAction("com.torbedor.ireader.voice.play");
        context.startService(intent);
        TtsFloatController.instance().checkIsToRefresh(bookId, ttsType);

        return;
    }

    public static int playNext() {
        return PlayController.getInstance().playNext();
    }

    public static int playPre() {
        return PlayController.getInstance().playPre();
    }

    public static void addPlayStateCallback(PlayStateCallback callback) {
        // Registers playStateListener with PlayController on every call; how a repeated
        // registration is handled is up to PlayController. removePlayStateCallback drops only the
        // plug-in callback, so the host listener stays registered.
        PlayController.getInstance().addPlayStateCallback(playStateListener);
        playStateCallbacks.add(callback);
    }

    public static void removePlayStateCallback(PlayStateCallback callback) {
        playStateCallbacks.remove(callback);
    }

    public static void addChangeChapterAutoListener(ChangeAutoListener listener) {
        PlayController.getInstance().addChangeChapterAutoListener(listener);
    }

    public static void removeChangeChapterAutoListener(ChangeAutoListener listener) {
        PlayController.getInstance().removeChangeChapterAutoListener(listener);
    }

    public static void addClubFeeCallback(ClubFeeCallback callback) {
        // Registers clubFeeResultListener with ClubFeeHelper on every add. removeClubFeeCallback
        // removes only the plug-in callback from the set.
        ClubFeeHelper.getInstance().addClubFeeCallback(clubFeeResultListener);
        clubFeeCallbacks.add(callback);
    }

    public static void removeClubFeeCallback(ClubFeeCallback callback) {
        clubFeeCallbacks.remove(callback);
    }

    public static List<ChapterBean> getPlayList() {
        // Returns the list PlayController gives back, holding host ChapterBean objects rather than
        // Bundles.
        return PlayController.getInstance().getPlaylist();
    }

    public static void stopAudioLocal() {
        PlayController.getInstance().stopAudioLocal();
        return;
    }

    public static Bundle getCurPlayTaskerClub() {
        // Null when nothing is current; otherwise the Bundle form of the current ChapterBean.
        ChapterBean task = PlayController.getInstance().getCurPlayTasker();
        if (task != null) {
            return task.bean2Bundle();
        }
        return null;
    }

    public static void seekBy(int bookId, int chapterId, int type, int progress) {
        // Sends a seek through VoiceService with the seekby action. The amount goes in seekBy and
        // percent is set to -1. There is no repeat check, so rapid seeks are all sent.
        ChapterBean task = new ChapterBean();
        task.mBookId = bookId;
        task.mChapterId = chapterId;
        task.mType = type;
        task.seekBy = progress;
        task.percent = -1;

        Context context = AppState.application;
        Intent intent = new Intent(context, VoiceService.class);
        intent.putExtra("task", task);
        intent.setAction("com.torbedor.ireader.voice.seekby");
        context.startService(intent);
        return;
    }

    public static void setPlaylist(List datas, String name) {

        // VoiceService is started with the setplaylist action first, but the list itself is not
        // put into the intent. It is stored on PlayController directly afterwards, and if starting
        // the service fails, the failure is logged and the list is still set.
        try {
            Context context = AppState.application;
            Intent intent = new Intent(context, VoiceService.class);
            intent.setAction("com.torbedor.ireader.voice.setplaylist");
            context.startService(intent);
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
        }

        PlayController.getInstance().setPlaylist(datas, name);
    }

    public static void setSpeed(float speed) {
        // The speed travels as an intent extra, so it takes effect in the service, not through
        // PlayController directly.
        Context context = AppState.application;
        Intent intent = new Intent(context, VoiceService.class);
        intent.putExtra("speed", speed);
        intent.setAction("com.torbedor.ireader.voice.speed");
        context.startService(intent);
        return;
    }

    public static void setCertainOnlineVoice(String voiceId, String voiceName) {
        // An empty voiceId changes nothing. Otherwise TTS mode is switched to 1 and each value is
        // both assigned to its field and passed to its change method.
        if (TextUtils.isEmpty(voiceId)) {
            return;
        }
        Config_Read readConfig = ReadSettingsManager.getInstance().getReadConfig();
        readConfig.changeTTSModeTo(1);
        readConfig.ttsVoiceOnline = voiceId;
        readConfig.changeTTSVoiceOnlineTo(voiceId);
        readConfig.ttsVoiceNameOnline = voiceName;
        readConfig.changeTTSVoiceNameOnlineTo(voiceName);
    }

    public static void setCertainOfflineVoice(String voiceId, String voiceName) {
        // Mirror of setCertainOnlineVoice for local voices, switching the mode to 0.
        if (TextUtils.isEmpty(voiceId)) {
            return;
        }
        Config_Read readConfig = ReadSettingsManager.getInstance().getReadConfig();
        readConfig.changeTTSModeTo(0);
        readConfig.ttsVoiceLocal = voiceId;
        readConfig.changeTTSVoiceLocalTo(voiceId);
        readConfig.ttsVoiceNameLocal = voiceName;
        readConfig.changeTTSVoiceNameLocalTo(voiceName);
    }

    public static void startService(int type, Context context, Bundle extras, String action) {
        try {
            // With a null context it falls back to the current activity and returns if that is
            // null too. Type 1 starts SubscribeService and type 2 starts VoiceService; any other
            // type does nothing. Any Throwable is logged, not rethrown, so callers cannot tell
            // whether the service started.
            if (context == null) {
                context = AppState.getCurrActivity();
                if (context == null) {
                    return;
                }
            }
            switch (type) {
                case 1:
                    Intent intent = new Intent(context, SubscribeService.class);
                    intent.setAction(action);
                    if (extras != null) {
                        intent.putExtras(extras);
                    }
                    context.startService(intent);
                    break;
                case 2:
                    intent = new Intent(context, VoiceService.class);
                    intent.setAction(action);
                    if (extras != null) {
                        intent.putExtras(extras);
                    }
                    context.startService(intent);
                    break;
            }
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    @Deprecated
    public static void trackDiagnosisLog(String dm, String d1, boolean m) {
    }

    public static void setBookDownloadStatusChangedListener(
            IBookDownloadStatusCallback interfaceObj) {
        ReflexUtil.setIBookDownloadStatusCallback(interfaceObj);
    }

    public static Map<String, String> getSyncRefreshData(String token) {
        // Reads the shared static map on ActivityBase, keyed by token. Returns null when that map
        // is absent or the token is unknown.
        Map<String, Map<String, String>> temp = ActivityBase.mSyncRefreshData;
        if (temp == null) {
            return null;
        }
        return temp.get(token);
    }

    public static void putSyncRefreshData(String token, Map<String, String> params) {
        Map<String, Map<String, String>> temp = ActivityBase.mSyncRefreshData;
        if (temp == null) {
            return;
        }
        // An existing entry is merged with putAll. Otherwise params itself becomes the stored
        // entry, so later merges for the same token write into the map the first caller passed in.
        if (temp.containsKey(token)) {
            Map<String, String> params_temp = temp.get(token);
            params_temp.putAll(params);
        } else {
            temp.put(token, params);
        }
    }

    public static void putSyncRefreshData(String token, String key, String value) {
        Map<String, Map<String, String>> temp = ActivityBase.mSyncRefreshData;
        if (temp == null) {
            return;
        }
        // A new token gets a fresh HashMap. For example, put("t", "a", "1") followed by put("t",
        // "b", "2") leaves t mapped to {a=1, b=2}.
        if (temp.containsKey(token)) {
            Map<String, String> params_temp = temp.get(token);
            params_temp.put(key, value);
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put(key, value);
            temp.put(token, map);
        }
    }

    public static String getUserName() {
        return AccountManager.getInstance().getUserName();
    }

    public static String getNickName() {
        return AccountManager.getInstance().getNickName();
    }

    public static String getUserSSID() {
        return AccountManager.getInstance().getUserSSID();
    }

    public static String getUserAvatar() {
        return AccountManager.getInstance().getUserAvatar();
    }

    public static String getUserType() {
        return AccountManager.getInstance().getUserType();
    }

    public static String getUserPhone() {
        return AccountManager.getInstance().getUserPhone();
    }

    public static boolean hasAccount() {
        return AccountManager.getInstance().hasAccount();
    }

    public static boolean hasAccountFirstLoad() {
        return AccountManager.getInstance().hasAccountFirstLoad();
    }

    public static boolean checkAccountBindPhone() {
        // Returns the result of AccountManager.checkRealName.
        return AccountManager.getInstance().checkRealName();
    }

    public static Boolean isLoginSuccess() {
        // Requires both an account and a token. The boxed Boolean comes from a primitive
        // expression, so it is never null.
        return ((AccountManager.getInstance().hasAccount()) && (AccountManager.getInstance().hasToken()));
    }

    public static int getPlayStateClub() {
        return PlayController.getInstance().getPlayState();
    }

    public static int[] getCurrentPlayBookClub() {
        PlayController pc = PlayController.getInstance();
        // In state 3 with a live player it returns {bookId, chapterId, type} of the current
        // chapter, and {0, 0, 0} when the player is missing. Any other state gives the two-element
        // {0, 0}, so callers must check the length before reading index 2.
        int state = pc.getPlayState();
        if (state == 3) {
            if (pc.player != null) {
                return new int[]{pc.currentChapter.mBookId, pc.currentChapter.mChapterId, pc.currentChapter.mType};
            } else {
                return new int[]{0, 0, 0};
            }
        }
        return new int[]{0, 0};
    }

    public static void event(String key) {
    }

    public static void event(String key, String value) {
    }

    public static void event(String key, HashMap<String, String> params) {
    }

    public static void event(String key, HashMap<String, String> params, boolean extraReporter) {
    }

    public static void event(String key, int count) {
    }

    @Deprecated
    public static void netEvent(String key, ArrayMap<String, Object> params) {
    }

    public static void netEvent(HashMap<String, Object> params, boolean needCancel) {
    }

    public static void oldEvent(String key, HashMap<String, String> params, boolean extraReporter) {
    }

    public static void eventUc(ArrayMap<String, String> map) {
    }

    public static void sendMessageToTTS(int what, String obj) {
        // Passes the message code and string straight to the TtsManager singleton.
        TtsManager.getInstance().sendMessageToTTS(what, obj);
    }

    public static boolean isAppOnForeground() {
        return Util.isAppOnForeground();
    }

    /**
     * 获取某本书的下载状态
     *
     * @param bookid
     * @param chapterid
     */
    public static DownloadStatus getDownloadStatus(int bookid, int chapterid) {
        // Fills in type 27 for callers that do not pass a type.
        return getDownloadStatus(bookid, chapterid, 27);
    }

    public static DownloadStatus getDownloadStatus(int bookid, int chapterid, int type) {
        // The status object comes from BatchDownloaderManager for the given book, chapter and
        // type.
        return BatchDownloaderManager.instance().getDownloadStatus(bookid, chapterid, type);
    }

    /**
     * 开始下载，该方法内置网络检查
     *
     * @param bookid
     * @param chapterid
     */
    public static void startDownload(int bookid, String bookname, int chapterid, String chaptername, int type) {
        BatchDownloaderManager.instance().startDownloadWithCheckNetwork(bookid, bookname, chapterid, chaptername, type);
    }

    public static float getDownloadPercent(int bookid, int chapterid) {
        // Unlike getDownloadStatus, this takes no type and relies on BatchDownloaderManager's own
        // lookup by book and chapter.
        return BatchDownloaderManager.instance().getDownloadPercent(bookid, chapterid);
    }

    public static void overridePendingTransition(int in, int out) {
        // Applies the transition to whatever activity is current, which may be null.
        Util.overridePendingTransition(AppState.getCurrActivity(), in, out);
    }

    public static Boolean isBooklistAdded(String bookid) {
        return PluginFactory.isBooklistAdded(bookid);
    }

    public static Activity getCurrActivity() {
        return AppState.getCurrActivity();
    }

    public static void setClockingTime(long timer) {
        ClockManager.getInstance().setClockingTime(timer);
    }

    /**
     * 退出定时
     */
    public static void cancelAlarmClock() {
        ClockManager.getInstance().cancelClock();
    }

    /**
     * 开启定时
     *
     * @param time
     */
    public static void startAlarmClock(long time) {
        ClockManager.getInstance().startClock(time);
    }

    public static void addClockTimerCallback(ClockTimerCallback clockTimerCallback) {
        // Null is accepted and stored; the clock listener skips null entries.
        clockTimerCallbacks.add(clockTimerCallback);
    }

    public static void removeClockTimerCallback(ClockTimerCallback clockTimerCallback) {
        clockTimerCallbacks.remove(clockTimerCallback);
    }

    public static List<ClockTimerCallback> getAlarmClockCallbacks() {
        // Returns the live copy-on-write list, so callers can also add or remove through it.
        return clockTimerCallbacks;
    }

    public static boolean isAlarmContinue() {
        return ClockManager.getInstance().isContinue();
    }

    public static boolean inQuickClick(long time) {
        return Util.inQuickClick(time);
    }

    public static boolean checkCameraPermissionIfNotRequest(Runnable runnable) {
        return PermissionHelper.checkCameraPermissionIfNotRequest(runnable);
    }

    public static boolean checkPermission(String permission) {
        return PermissionHelper.checkPermission(permission);
    }

    public static String[] checkPermission(String[] permissions) {
        return PermissionHelper.checkPermission(permissions);
    }

    public static boolean checkSDCardPermission() {
        // Returns false when no activity is current, without requesting the permission.
        if (AppState.getCurrActivity() != null) {
            return PermissionHelper.checkSDCardPermission(AppState.getCurrActivity());
        } else {
            return false;
        }
    }

    /**
     * Checks the read-order download manager first, then the Ebk3 manager. A known task that is
     * paused gets changeTaskStatus; in both cases msg is shown as a toast and true is returned. An
     * empty URL, or one neither manager knows, returns false with no toast.
     */
    public static boolean isBookItemDownloading(String downloadUrl, String msg) {
        //下载任务存在
        if (!StringUtil.isEmptyNull(downloadUrl)) {
            //epub
            if (ReadOrderTaskManager.getInstance().getDownloadManager().isHaveTask(downloadUrl)) {
                //暂停
                if (ReadOrderTaskManager.getInstance().getDownloadManager().isTaskPause(downloadUrl)) {
                    //开始
                    ReadOrderTaskManager.getInstance().getDownloadManager().changeTaskStatus(downloadUrl);
                }
            } else if (Ebk3BookDownloadManager.getInstance().isHaveTask(downloadUrl)) {
                // Only a paused task is switched, so a task that is already running is left alone
                // and only the toast appears.
                if (Ebk3BookDownloadManager.getInstance().isTaskPause(downloadUrl)) {
                    //开始
                    Ebk3BookDownloadManager.getInstance().changeTaskStatus(downloadUrl);
                }
            } else {
                return false;
            }
            AppState.showToast(msg);
            return true;
        }
        return false;
    }

    public static void hideProgressDialog() {
        AppState.hideProgressDialog();
    }

    public static void showProgressDialog(String msg) {
        AppState.showProgressDialog(msg);
    }

    public static void showProgressDialog(String msg, final CancelListener cancelListener) {
        // A null cancel listener falls back to the dialog without cancel handling. Otherwise
        // AppState's cancel event is relayed to it.
        if (cancelListener == null) {
            showProgressDialog(msg);
        } else {
            AppState.showProgressDialog(msg, new AppState.DialogCancelListener() {
                @Override
                public void onCancel(Object object) {
                    cancelListener.onCancel(object);
                }
            });
        }
    }

    public static void hideProgressDialog(Activity activity) {
        // Uses the activity's own dialog when it is an ActivityBase, and the app-wide one
        // otherwise, including for a null activity.
        if (activity instanceof ActivityBase) {
            ((ActivityBase) activity).hideProgressDialog();
        } else {
            AppState.hideProgressDialog();
        }
    }

    public static void showProgressDialog(Activity activity, String msg) {
        if (activity instanceof ActivityBase) {
            ((ActivityBase) activity).showProgressDialog(msg);
        } else {
            AppState.showProgressDialog(msg);
        }
    }

    public static int getProgramCounts(int ttsType, int groupId) {
        // Returns VoiceChapterFetcher's chapter count for the given type and group id.
        return VoiceChapterFetcher.getChapterCount(ttsType, groupId);
    }

    public static void clearRewardVideoParams(int podcastid) {
    }

    public static void deleteAlbum(int bookid) {
        // Fills in type 27 for the file manager that deletes the book's files.
        DownloadManager.instance().createFileManager(27).deleteBook(String.valueOf(bookid));
    }

    public static void deleteAlbum(int bookid, int type) {
        DownloadManager.instance().createFileManager(type).deleteBook(String.valueOf(bookid));
    }

    /**
     * Takes the chapter out of the download queue and deletes its file, whether it was queued or
     * already downloaded.
     */
    public static void deleteDownloadClub(int bookid, int obj) {
        // The DownloadTask is built with empty names and type 27, only to identify the entry to
        // clear.
        BatchDownloaderManager.instance().clearRunningTask(new DownloadTask(bookid, "", obj, "", 27));
    }

    public static void stopDownloadClub(int bookid, int chapterId) {
        // Stops the download identified by book, chapter and type 27.
        BatchDownloaderManager.instance().stopDownload(bookid, chapterId, 27);
    }

    /**
     * The plug-in passes no names, so the task has empty book and chapter names.
     */
    public static void startDownloadWithCheckNetworkClub(int bookid, int chapterId) {
        // Calls the network-checking start with type 27, like startDownload does with a
        // caller-given type.
        BatchDownloaderManager.instance().startDownloadWithCheckNetwork(bookid, "", chapterId, "", 27);
    }

    public static void pause() {
        // Sent as a service action with no extras, so no book or chapter is named.
        Context context = AppState.application;
        Intent intent = new Intent(context, VoiceService.class);
        intent.setAction("com.torbedor.ireader.voice.pause");
        context.startService(intent);
        return;
    }

    public static void stop() {
        // Same pattern as pause, with the stop action.
        Context context = AppState.application;
        Intent intent = new Intent(context, VoiceService.class);
        intent.setAction("com.torbedor.ireader.voice.stop");
        context.startService(intent);
        return;
    }

    public static boolean supportSetStatusBarMode() {
        return StatusBarUtil.supportSetStatusBarMode();
    }

    public static boolean needDrawStatusBarCover() {
        return StatusBarUtil.needDrawStatusBarCover();
    }

    public static int getStatusBarCoverColor() {
        return StatusBarUtil.getStatusBarCoverColor();
    }

    public static String getShareClubUrl(String title) {
        // title is concatenated onto URL_SHARE_CLUB with no encoding of its own before the common
        // parameters are appended.
        return UrlConstants.appendURLParam(UrlConstants.URL_SHARE_CLUB + title);
    }

    public static final <T> T jsonToObject(String json, Class<T> clazz)
            throws JSONCodeException, JSONException {
        // Goes through JsonUtil. The deprecated parseObject and parseArray below call fastjson
        // directly.
        return JsonUtil.parseObject(json, clazz);
    }

    public static final <T> List<T> jsonToArray(String json, Class<T> clazz)
            throws JSONCodeException, JSONException {
        return JsonUtil.parseArray(json, clazz);
    }

    @Deprecated
    public static final <T> T parseObject(String json, Class<T> clazz)
            throws JSONCodeException, JSONException {
        // Calls fastjson directly, bypassing JsonUtil.
        return com.alibaba.fastjson.JSON.parseObject(json, clazz);
    }

    @Deprecated
    public static final <T> List<T> parseArray(String json, Class<T> clazz)
            throws JSONCodeException, JSONException {
        return com.alibaba.fastjson.JSON.parseArray(json, clazz);
    }

    public static int getAppVersion() {
        // A fixed number, independent of AppState.versionCode, which getAPIVersion reads.
        return 206;
    }

    public static void launchSearchPlugin(Context context) {
        // This overload fills in the from value 6.
        PluginFactory.launchSearchPlugin(context, 6);
    }

    /**
     * 激活查词插件
     */
    public static void launchSearchPlugin(Context context, String extra, int from) {
        PluginFactory.launchSearchPlugin(context, extra, from);
    }

    public static void setTimingByPlayChapter(int bookId, int chapterId) {
        // Writes two public fields on PlayController directly, without any validation.
        PlayController.getInstance().timingBookId = bookId;
        PlayController.getInstance().timingChapterId = chapterId;
    }

    public static void clearOnlineSearchKeys() {
        // Sets AppState.notifiedNames to null; the check only skips the write when it is already
        // null.
        if (AppState.notifiedNames != null) {
            AppState.notifiedNames = null;
        }
    }

    @Deprecated
    public static void startHttpPost(String url, SearchCallback searchCallback) {
    }

    public static void startHttpGet(String url, boolean useCache, final SearchCallback searchCallback) {
        // Goes through HttpCacheManager with the app cache directory. A response of any type other
        // than Strings is reported as error code 0 with message "error"; otherwise the data object
        // is passed on as it is. searchCallback must be non-null.
        HttpCacheManager.getInstance().get(url, AppPaths.getCacheDir(), useCache, true, HttpCacheResponseType.Strings,
                new UIHttpCacheEventListener() {
                    @Override
                    public void onUIHttpEvent(String requestUrl, String cachePath, HttpCacheResponseType type,
                            Object data, UIHttpCacheEventListener.From from) {
                        if (type != HttpCacheResponseType.Strings) {
                            searchCallback.onHttpEventError(0, "error");
                        } else {
                            searchCallback.onHttpEventSuccess(data);
                        }
                    }
                });
    }

    public static void jumpIdea(ArrayMap<String, String> map) {
        NoteBook noteBook = new NoteBook();

        // Rebuilds a NoteBook from string entries, parsing numbers and booleans only for keys that
        // are present. mUnique is copied even when absent, leaving it null. A non-numeric value,
        // such as mNotenums "x", throws NumberFormatException before anything opens; "12" becomes
        // 12.
        noteBook.mUnique = map.get("mUnique");

        if (map.get("mBookName") != null) {
            noteBook.mBookName = map.get("mBookName");
        }

        if (map.get("mNotenums") != null) {
            noteBook.mNotenums = Integer.parseInt(map.get("mNotenums"));
        }

        if (map.get("mMarknums") != null) {
            noteBook.mMarknums = Integer.parseInt(map.get("mMarknums"));
        }

        if (map.get("mScaleNotenums") != null) {
            noteBook.mScaleNotenums = Integer.parseInt(map.get("mScaleNotenums"));
        }

        if (map.get("mTotalNoteNum") != null) {
            noteBook.mTotalNoteNum = Integer.parseInt(map.get("mTotalNoteNum"));
        }

        if (map.get("mLastUpdateTime") != null) {
            noteBook.mLastUpdateTime = Long.parseLong(map.get("mLastUpdateTime"));
        }

        if (map.get("mBookType") != null) {
            noteBook.mBookType = Integer.parseInt(map.get("mBookType"));
        }

        if (map.get("mReadpostion") != null) {
            noteBook.mReadpostion = map.get("mReadpostion");
        }

        if (map.get("mReadpercent") != null) {
            noteBook.mReadpercent = Float.parseFloat(map.get("mReadpercent"));
        }

        if (map.get("mEdit") != null) {
            // Boolean.parseBoolean yields true only for "true" in any letter case; every other
            // string gives false.
            noteBook.mEdit = Boolean.parseBoolean(map.get("mEdit"));
        }

        if (map.get("mAuthorName") != null) {
            noteBook.mAuthorName = map.get("mAuthorName");
        }

        if (map.get("mTopicId") != null) {
            // The map key mTopicId fills the field named topicId.
            noteBook.topicId = map.get("mTopicId");
        }

        Bundle bundle = new Bundle();
        // The NoteBook travels as a Serializable under the key "NoteBook".
        bundle.putSerializable("NoteBook", noteBook);

        Activity activity = AppState.getCurrActivity();
        String className = ReflexUtil.makePageUrl("BookNoteListFragment");
        int requestCode = 5;
        // Opens BookNoteListFragment for a result with request code 5 and does not finish the
        // current page.
        startActivityOrFragmentForResult(activity, className, bundle, requestCode, false);
        // The transition is applied to the current activity fetched again, not to the activity
        // variable above.
        Util.overridePendingTransition(AppState.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void downloadImage(final String url, final String filePath, final int maxWidth, final int maxHeight, final Bitmap.Config decodeConfig) {
        // Forwards to ZyImageLoader without a listener, so the caller is not told when the
        // download finishes.
        ZyImageLoader.getInstance().downloadImage(url, filePath, maxWidth, maxHeight, decodeConfig);
    }

    public static void setStartClockStatus(boolean status) {
        // Writes the public clockEnabled field on ClockManager directly.
        ClockManager.getInstance().clockEnabled = status;
    }

    public static void overridePendingTransition() {
        // Uses push_bottom_in for the incoming page and options_panel_out for the outgoing one.
        Util.overridePendingTransition(AppState.getCurrActivity(), R.anim.push_bottom_in, R.anim.options_panel_out);
    }

    public static void setDisplayCutoutShortEdges(Window window) {
        DisplayConfig.setDisplayCutoutShortEdges(window);
    }

    public static int getDiffShapeScreenLeftPadding() {
        return DisplayConfig.getLeftPadding();
    }

    public static int getDiffShapeScreenTopPadding() {
        return DisplayConfig.getTopPadding();
    }

    public static boolean isDiffScreen() {
        return DisplayConfig.isDiffScreen();
    }

    public static void showPayCloseDialog(Activity activity, String bid, String authorName, boolean needActivateCard,
            String channelId, String pluginId, String providerChannelId) {
        CloseOrderDialogHelper.showPayCloseDialog(activity, bid, authorName, needActivateCard, channelId, pluginId, providerChannelId);
    }

    public static void startCaptureActivity(Activity act) {
        BookshelfJumpHelper.onJumpScan(act);
    }

    public static void startCaptureActivity(Fragment fragment) {
        BookshelfJumpHelper.onJumpScan(fragment);
    }

    public static boolean isInMultiWindowMode() {
        // Reads AppState's stored multi-window flag rather than asking the activity.
        return AppState.isInMultiWindow;
    }

    public static void addSignParam(Map<String, String> map) {
        AccountTask.addSignParam(map);
    }

    public static void tryFixAccount() {
        AccountTask.tryFixAccount();
    }

    public static boolean getEnableScrollToLeft() {
        return AppState.getEnableScrollToLeft();
    }

    public static void setEnableScrollToLeft(boolean val) {
        // Each scroll flag is set separately. enableGesture below sets both directions at once.
        AppState.setEnableScrollToLeft(val);
    }

    public static boolean getEnableScrollToRigh() {
        return AppState.getEnableScrollToRigh();
    }

    public static void setEnableScrollToRight(boolean val) {
        AppState.setEnableScrollToRight(val);
    }

    public static boolean getEnableNight() {
        return ReadSettingsManager.getInstance().getGeneralConfig().enableNight;
    }

    public static int getReadConfigBookEffectMode() {
        Config_Read config_read = ReadSettingsManager.getInstance().getReadConfig();
        // Returns -1 when no read config is loaded.
        if (config_read != null) {
            return config_read.bookEffectMode;
        }
        return -1;
    }

    public static int getReadConfigScreenDirection() {
        Config_Read config_read = ReadSettingsManager.getInstance().getReadConfig();
        if (config_read != null) {
            return config_read.screenDirection;
        }
        return -1;
    }

    public static RenderConfig getRenderConfig() {
        // Has no null check, so a missing read config throws a NullPointerException here.
        return ReadSettingsManager.getInstance().getReadConfig().buildRenderConfig();
    }

    public static void doAfterLogin(Activity activity, Runnable runnable) {
        LoginHelper.doAfterLogin(activity, runnable);
    }

    public static void login(Activity activity) {
        LoginHelper.login(activity);
    }

    public static void login(Activity activity, Runnable runnable) {
        LoginHelper.login(activity, runnable);
    }

    public static int getStatusBarColor() {
        return StatusBarUtil.getStatusBarCoverColor();
    }

    public static Drawable getStatusBarBackground() {
        return StatusBarHelper.getStatusBarBackground();
    }

    public static void setPlayerPauseDelay(int delay) {
        PlayController.getInstance().setPlayerPauseDelay(delay);
    }

    public static int getStatusBarHeight() {
        return Util.getStatusBarHeight();
    }

    public static void setBottomInWindowAnim(Window window) {
        PluginFactory.setBottomInWindowAnim(window);
    }

    public static void setBookDetailWindowAnim(Window window) {
        PluginFactory.setBookDetailWindowAnim(window);
    }

    public static synchronized void requestPermissionAsync(String[] permissions, int requestCode, final RequestPermissionCallback callback) {
        // Synchronized on the PluginBridge class, but the lock is held only for the duration of
        // this call. The null check means a missing callback simply drops the result.
        PermissionHelper.requestPermissionAsync(permissions, requestCode, new PermissionHelper.PermissionCallback() {
            @Override
            public void onRequested(boolean hasPermission) {
                if (callback != null) {
                    callback.onRequested(hasPermission);
                }
            }
        });
    }

    public static int getStatusBarColor(int col) {
        return StatusBarUtil.getStatusBarCoverColor(col);
    }

    public static void overridePendingTransitionNoAnim(Activity activity) {
        Util.overridePendingTransition(activity, 0, 0);
    }

    public static void overridePendingTransitionWithAnim(Activity activity) {
        Util.overridePendingTransition(activity, R.anim.left_out_none, R.anim.push_right_out);
    }

    public static int getDisplayWidth() {
        return DeviceInforPlugin.DisplayWidth();
    }

    public static int getDisplayHeight() {
        return DeviceInforPlugin.DisplayHeight();
    }

    public static void openWebView2Url(String url, int type, String titie) {
        // Only url and titie reach UrlLauncher; the url has the common parameters appended first.
        url = UrlConstants.appendURLParam(url);
        UrlLauncher.startURL(url, titie);
    }

    public static void openWebView2UrlInNewWeb(String url, int type, final String titie) {
        // Parameters are appended on the calling thread. Then, on the UI thread, book status is
        // cleared and ActivityWeb is opened for a result with code 4099, with type as naviIndex
        // and titie as rightStr. Nothing happens when no activity is current.
        final String urlFinal = appendURLParam(url);
        Activity activity = AppState.getCurrActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppState.clearBookStatus();
                Postcard postcard = Router.getInstance().build("/readcomponent/ActivityWeb");
                postcard.withString("url", urlFinal);
                postcard.withInt("naviIndex", type);
                postcard.withString("rightStr", titie);
                postcard.navigation(activity, 4099);
                Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    public static void pauseBookClub() {
        ClubFeeHelper.getInstance().onPause();
    }

    public static void resumeBookClub(int bookId) {
        // Fills in chapter -1, type 27 and a network check for the full resume call.
        resumeBookClub(bookId, -1, 27, true);
    }

    public static void resumeBookClub(int bookId, int chapterid, int ttsType, boolean checkNet) {
        ClubFeeHelper.getInstance().onResume(bookId, chapterid, ttsType, checkNet);
    }

    /**
     * Queues the chapter's fee as order() does (action 0) and answers callback with the result as
     * a Bundle, as clubFeeResultListener does.
     */
    public static void feeAsync(int bookid, int chapterid, int ttsType, ClubFeeCallback callback) {
        // Passes an empty from_page and zeros for action and source. callback is called without a
        // null check, so it must be non-null.
        ClubFeeHelper.getInstance().feeAsync(ttsType, bookid, chapterid, "", 0, 0, new com.torbedor.iReader.voice.base.FeeCallback<FeeResult>() {
            @Override
            public void onActionSuccess(FeeResult feeResult) {
                callback.onActionSuccess(FeeResult.bean2Bundle(feeResult));
            }

            @Override
            public void onActionFailed(FeeResult feeResult) {
                callback.onActionFailed(FeeResult.bean2Bundle(feeResult));
            }

            @Override
            public void onActionCancel(FeeResult feeResult) {
                callback.onActionCancel(FeeResult.bean2Bundle(feeResult));
            }
        });
    }

    public static void feeAsync(int type, int bookid, ArrayList<Integer> ids, String from_page, int feeAction,
            boolean order, int source, com.torbedor.iReader.voice.base.FeeCallback<FeeResult> callback) {
        // Passes every argument to ClubFeeHelper unchanged and gives callback the raw FeeResult,
        // not a Bundle.
        ClubFeeHelper.getInstance().feeAsync(type, bookid, ids, from_page, feeAction, order, source, callback);
    }

    public static void order(int type, int bookid, String from_page, ArrayList<Integer> ids, boolean order,
            boolean feeListener, FeeResultCallback callback) {
        // Only types 26 and 27 are handled; any other type returns without calling back. Cancel
        // and failure both become onFail. A failure whose exception message contains "网络" also
        // shows a network toast. Callbacks implementing FeeResultCallbackExt receive the full
        // Bundle, and plain ones receive the first chapter id. Action and source are fixed at 0.
        if (type == 26 || type == 27) {
            com.torbedor.iReader.voice.base.FeeCallback<FeeResult> resultListener = new com.torbedor.iReader.voice.base.FeeCallback<FeeResult>() {
                @Override
                public void onActionCancel(FeeResult feeResult) {
                    if (callback instanceof FeeResultCallbackExt) {
                        FeeResultCallbackExt temp = (FeeResultCallbackExt) callback;
                        temp.onFail(bookid, FeeResult.bean2Bundle(feeResult));
                    } else if (callback instanceof FeeResultCallback) {
                        callback.onFail(bookid, feeResult.getFirstChapterId());
                    }
                }

                @Override
                public void onActionFailed(FeeResult feeResult) {
                    if (feeResult != null) {
                        Exception throwable = feeResult.exception;
                        if (throwable != null) {
                            String errorMsg = throwable.getLocalizedMessage();
                            if (errorMsg != null && errorMsg.contains("网络")) {
                                PluginBridge.showToast("请检查网络连接是否正常");
                            }
                        }
                    }
                    if (callback instanceof FeeResultCallbackExt) {
                        FeeResultCallbackExt temp = (FeeResultCallbackExt) callback;
                        temp.onFail(bookid, FeeResult.bean2Bundle(feeResult));
                    } else if (callback instanceof FeeResultCallback) {
                        callback.onFail(bookid, feeResult.getFirstChapterId());
                    }
                }

                @Override
                public void onActionSuccess(FeeResult feeResult) {
                    if (callback instanceof FeeResultCallbackExt) {
                        FeeResultCallbackExt temp = (FeeResultCallbackExt) callback;
                        temp.onSuccess(bookid, FeeResult.bean2Bundle(feeResult));
                    } else if (callback instanceof FeeResultCallback) {
                        callback.onSuccess(bookid, feeResult.getFirstChapterId());
                    }
                }
            };
            // The feeListener argument is not part of this call; only order and the fixed zeros
            // shape the request.
            ClubFeeHelper.getInstance().feeAsync(type, bookid, ids, from_page, 0, order, 0, resultListener);
        }
    }

    public static void order(int type, int bookid, String from_page, ArrayList<Integer> ids, boolean order,
            int nextChapterid, boolean feeListener, FeeResultCallback callback) {
        // Same callback mapping as the overload above. It also passes nextChapterid, a null
        // argument and false to the longer ClubFeeHelper.feeAsync.
        if (type == 26 || type == 27) {
            com.torbedor.iReader.voice.base.FeeCallback<FeeResult> resultListener = new com.torbedor.iReader.voice.base.FeeCallback<FeeResult>() {
                @Override
                public void onActionCancel(FeeResult feeResult) {
                    if (callback instanceof FeeResultCallbackExt) {
                        FeeResultCallbackExt temp = (FeeResultCallbackExt) callback;
                        temp.onFail(bookid, FeeResult.bean2Bundle(feeResult));
                    } else if (callback instanceof FeeResultCallback) {
                        callback.onFail(bookid, feeResult.getFirstChapterId());
                    }
                }

                @Override
                public void onActionFailed(FeeResult feeResult) {
                    if (feeResult != null) {
                        Exception throwable = feeResult.exception;
                        if (throwable != null) {
                            String errorMsg = throwable.getLocalizedMessage();
                            if (errorMsg != null && errorMsg.contains("网络")) {
                                PluginBridge.showToast("请检查网络连接是否正常");
                            }
                        }
                    }
                    if (callback instanceof FeeResultCallbackExt) {
                        FeeResultCallbackExt temp = (FeeResultCallbackExt) callback;
                        temp.onFail(bookid, FeeResult.bean2Bundle(feeResult));
                    } else if (callback instanceof FeeResultCallback) {
                        callback.onFail(bookid, feeResult.getFirstChapterId());
                    }
                }

                @Override
                public void onActionSuccess(FeeResult feeResult) {
                    if (callback instanceof FeeResultCallbackExt) {
                        FeeResultCallbackExt temp = (FeeResultCallbackExt) callback;
                        temp.onSuccess(bookid, FeeResult.bean2Bundle(feeResult));
                    } else if (callback instanceof FeeResultCallback) {
                        callback.onSuccess(bookid, feeResult.getFirstChapterId());
                    }
                }
            };

            ClubFeeHelper.getInstance().feeAsync(type, bookid, ids, from_page, 0, order,
                    nextChapterid, 0, null, resultListener, false);
        }
    }

    public static void order(int type, int bookid, int chapterid, boolean feeListener, FeeResultCallback callback) {
        // Single-chapter shortcut: wraps chapterid in a list and uses from_page "detail" with
        // order false.
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(chapterid);
        order(type, bookid, "detail", ids, false, feeListener, callback);
    }

    public static void order(FeeRequest request, int nextChapterid, final FeeResultCallback callback) {
        int ttsType = request.fileType;
        // A FeeJumpListener is installed only when the request carries no callback of its own. A
        // request that already has one, as built by justGetFeeResult, keeps it, and then the
        // callback parameter here is not called. Types other than 26 and 27 are dropped.
        if (ttsType == 26 || ttsType == 27) {
            if (request.callback == null) {
                FeeJumpListener resultListener = new FeeJumpListener() {

                    @Override
                    public void onLoginFinish(FeeRequest req) {
                        // Defers to FeeJumpListener's own handling of a finished login.
                        super.onLoginFinish(req);
                    }

                    @Override
                    public void onActionCancel(FeeResult feeResult) {
                        if (callback instanceof FeeResultCallbackExt) {
                            FeeResultCallbackExt temp = (FeeResultCallbackExt) callback;
                            temp.onFail(request.bookId, FeeResult.bean2Bundle(feeResult));
                        } else if (callback instanceof FeeResultCallback) {
                            callback.onFail(request.bookId, feeResult.getFirstChapterId());
                        }
                    }

                    @Override
                    public void onActionFailed(FeeResult feeResult) {
                        if (feeResult != null) {
                            Exception throwable = feeResult.exception;
                            if (throwable != null) {
                                String errorMsg = throwable.getLocalizedMessage();
                                if (errorMsg != null && errorMsg.contains("网络")) {
                                    PluginBridge.showToast("请检查网络连接是否正常");
                                }
                            }
                        }
                        if (callback instanceof FeeResultCallbackExt) {
                            FeeResultCallbackExt temp = (FeeResultCallbackExt) callback;
                            temp.onFail(request.bookId, FeeResult.bean2Bundle(feeResult));
                        } else if (callback instanceof FeeResultCallback) {
                            callback.onFail(request.bookId, feeResult.getFirstChapterId());
                        }
                    }

                    @Override
                    public void onActionSuccess(FeeResult feeResult) {
                        if (callback instanceof FeeResultCallbackExt) {
                            FeeResultCallbackExt temp = (FeeResultCallbackExt) callback;
                            temp.onSuccess(request.bookId, FeeResult.bean2Bundle(feeResult));
                        } else if (callback instanceof FeeResultCallback) {
                            callback.onSuccess(request.bookId, feeResult.getFirstChapterId());
                        }
                    }

                    @Override
                    public boolean processResult(FeeInfo feeInfo) {
                        return false;
                    }
                };
                request.callback = resultListener;
            }

            // The request is handed over with whichever callback it now carries.
            ClubFeeHelper.getInstance().feeAsync(request, nextChapterid);
        }
    }

    public static void justGetFeeResult(final Bundle bundle, final FeeResultCallback callback) {
        // A null bundle is ignored. Otherwise a FeeRequest is rebuilt from the bundle keys type,
        // isBatch, bookId, chapterIds, fromPage, action and nextChapterId; absent int keys read as
        // 0 and absent booleans as false. speed is set to -1 before the order is sent.
        if (bundle == null) {
            return;
        }
        FeeRequest request = new FeeRequest(bundle.getInt("type"), bundle.getBoolean("isBatch"), bundle.getInt("bookId"),
                bundle.getIntegerArrayList("chapterIds"), bundle.getString("fromPage"),
                bundle.getInt("action"), null);
        request.speed = -1;
        final int nextChapterid = bundle.getInt("nextChapterId");
        // Reports only to callbacks that implement FeeCallback, always with
        // request.getFirstChapterId() rather than ids from the result. A plain FeeResultCallback
        // receives nothing.
        FeeLoginListener feeLoginListener = new FeeLoginListener() {
            @Override
            public void onNeedShowLogin(String json) {
                if (callback instanceof FeeCallback) {
                    FeeCallback temp = (FeeCallback) callback;
                    temp.onNeedShowLogin(request.bookId, request.getFirstChapterId());
                }
            }

            @Override
            public void onNeedShowOrder(String json) {
                if (callback instanceof FeeCallback) {
                    FeeCallback temp = (FeeCallback) callback;
                    temp.onNeedShowOrder(request.bookId, request.getFirstChapterId());
                }
            }

            @Override
            public void onActionCancel(FeeResult feeResult) {
                if (callback instanceof FeeCallback) {
                    FeeCallback temp = (FeeCallback) callback;
                    temp.onCancel(request.bookId, request.getFirstChapterId());
                }
            }

            @Override
            public void onActionFailed(FeeResult feeResult) {
                if (callback instanceof FeeCallback) {
                    FeeCallback temp = (FeeCallback) callback;
                    temp.onFailed(request.bookId, request.getFirstChapterId(), feeResult.exception);
                }
            }

            @Override
            public void onActionSuccess(FeeResult feeResult) {
                if (callback instanceof FeeCallback) {
                    FeeCallback temp = (FeeCallback) callback;
                    temp.onSuccess(request.bookId, request.getFirstChapterId());
                }
            }

        };
        // Setting the callback first makes order keep this listener instead of installing its own
        // FeeJumpListener.
        request.callback = feeLoginListener;
        order(request, nextChapterid, callback);
    }

    public static HttpRequestHandle getUrlString(final int requestType, String tags,
            final HttpEventHandler handler, final CacheAvailableCheck cacheCheck, final Object... args) {
        // The caller picks the request type directly. The handler gets the final URL as its only
        // arg instead of the caller's varargs, while the cache check still receives args and runs
        // whenever a checker is set. The URL is logged before sending.
        if (handler == null) {
            return null;
        }
        final String url = UrlConstants.appendURLParamNoSign(tags);
        LogUtil.I("REQUEST_URL", url);
        HttpChannel channel = new HttpChannel();
        channel.enableGZip();
        channel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event_type, Object event_msg) {
                handler.onHttpEvent(event_type, event_msg, url);
            }
        });
        channel.setOnHttpCacheAvailableListener(new OnHttpCacheAvailableListener() {

            @Override
            public boolean isCacheAvailable(String md5) {
                if (cacheCheck != null) {
                    return cacheCheck.isCacheAvailable(md5, args);
                }
                return false;
            }
        });
        channel.getUrlString(url, requestType, 1);
        return new HttpRequestHandle(channel);
    }

    public static Stack<Activity> getActivityStack() {
        // Returns ReflexUtil's stack of live activities.
        return ReflexUtil.getAliveActivityStack();
    }

    public static BaseFragment getPluginFragment(String url, Bundle bundle) {
        return ReflexUtil.getPluginFragment(url, bundle);
    }

    public static void saveRewardVideoParams(int bookId, String bookName, String authorName, int isCaibai,
            int needReceiveAward, int needReceiveAwardSuccessDialog, int pluginId, int channelId,
            int providerChannelId) {
    }

    public static void saveRewardVideoParams(int bookId, String bookName, String authorName, int isCaibai,
            int needReceiveAward, int needReceiveAwardSuccessDialog, int pluginId, int channelId,
            int providerChannelId, int userAdvId) {
    }

    public static void loadBookStoreWindow(BaseFragment Fragment, String currentTabUrl) {
    }

    public static void fixVideoViewAnim(boolean isFix) {
        AudioPlayEntry.fixViewAnim(isFix);
    }

    public static void showAdd2BookListDialog(String str, String[] booklistId, SuccessCallback callback) {
    }

    public static void onScrollStateChanged(View view, int dy) {
        // dy 0 sends message 920011 and any other value sends 920012. The view argument is not
        // read.
        if (dy == 0) {
            AppState.sendEmptyMessage(920011);
        } else {
            AppState.sendEmptyMessage(920012);
        }
    }

    public static void showPopupView() {
        Util.showPopupView();
    }

    public static void showDialog(String key, String tips, int layout, DialogEventListener listener, Object bundle) {
        AppState.showDialog(key, tips, layout, listener, bundle);
    }

    public static void showDialog(String key, String tips, DialogEventListener listener, Object bundle) {
        AppState.showDialog(key, tips, listener, bundle);
    }

    public static void dismissPopupView() {
        Util.dismissPopupView();
    }

    public static int getCurPopupViewCount() {
        return Util.getCurPopupViewCount();
    }

    public static void openHardwareAccelerated(View view) {
        Util.OpenHardwareAccelerated(view);
    }

    public static void showToast(String msg) {
        AppState.showToast(msg);
    }

    public static void showToast(int resid) {
        AppState.showToast(resid);
    }

    public static void sendMessage(int type, String dataJson) {
        AppState.sendMessage(type, dataJson);
    }

    public static boolean isSupportAbi64() {
        // Compares PluginFactory's architecture code with 4.
        return PluginFactory.getCpuArchitecture() == 4;
    }

    public static void startActivity(Context c, String name) {
        try {
            // setClassName(Context, String) takes the package from c. Failures such as
            // ActivityNotFoundException are logged and swallowed.
            Intent intent = new Intent();
            intent.setClassName(c, name);
            c.startActivity(intent);
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    public static void openListenBook(Activity activity, int bookid, int type) {
        // Opens ClubPlayerFragment inside the pluginwebdiff_bookstore plug-in with albumId,
        // reqType, isPlay true and plugin_version 0, then applies the centre push animation.
        Bundle bundle = new Bundle();
        bundle.putInt("albumId", bookid);
        bundle.putInt("reqType", type);
        bundle.putBoolean("isPlay", true);
        bundle.putInt("plugin_version", 0);
        String className = ReflexUtil.makePluginUrl("pluginwebdiff_bookstore") + "/" + "ClubPlayerFragment";
        startActivityOrFragment(activity, className, bundle);
        Util.overridePendingTransition(activity, R.anim.push_center_in, R.anim.push_center_out);
    }

    public static DriftBottleConnection getDriftBottleConn() {
        return ModuleProvider.provideDriftBottle();
    }

    public static Drawable getDrawable(int id) {
        return ThemeManager.getInstance().getDrawable(id);
    }

    public static void addDownloadStateCallback(DownloadStateCallback callback) {
        // The plug-in callback itself is registered as an observer, with no wrapping.
        BatchDownloaderManager.instance().addDownloadObserver(callback);
    }

    public static void removeDownloadStateCallback(DownloadStateCallback callback) {
        // Removes the same callback object that was passed to addDownloadStateCallback.
        BatchDownloaderManager.instance().removeDownloadObserver(callback);
    }

    public static void addShelfLongClickListener(ShelfLongClickListener listener) {
        ReflexUtil.addShelfLongClickListener(listener);
    }

    public static void addUserSignParam(Map<String, String> map) {
        AccountTask.addUserSignParam(map);
    }

    public static void addViewAudioPlayEntry(PlayTrendsView view) {
        AudioPlayEntry.addView(view);
    }

    public static void removeViewAudioPlayEntry(PlayTrendsView view) {
        AudioPlayEntry.removeView(view);
    }

    public static String appendURLParam(String url) {
        return UrlConstants.appendURLParam(url);
    }

    public static void cancelNotificationClub() {
        VoiceMediaController.getInstance().cancel();
    }

    public static boolean checkIsDownloaded(int bookId, int chapterId, int type) {
        // Any exception is logged and reported as not downloaded.
        try {
            return DownloadManager.instance().createFileManager(type).isDownloaded(bookId, chapterId);
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
            return false;
        }
    }

    public static List<Integer> checkListDownloaded(int bookId, List<Integer> chapterIds, int type) {
        // Unlike checkIsDownloaded, exceptions here are not caught.
        return DownloadManager.instance().createFileManager(type).checkListDownloaded(bookId, chapterIds);
    }

    public static boolean checkPermissionIfNotRequest(String permission, String tip, Runnable runnable) {
        return PermissionHelper.checkPermissionIfNotRequest(permission, tip, runnable);
    }

    public static boolean checkTaskExist(int bookId, int chapterId, int type) {
        return BatchDownloaderManager.instance().isTaskExist(bookId, chapterId, type);
    }

    public static void enableGesture(boolean enable) {
        // Sets both scroll directions to the same value.
        AppState.setEnableScrollToLeft(enable);
        AppState.setEnableScrollToRight(enable);
    }

    public static void executeNewUserGiftRepositoryAction(@NonNull Bundle bundle, @Nullable Observer observer) {
        ShelfNewUserRepository.getInstance().executeAction(bundle, observer);
    }

    public static int getAPIVersion() {
        int versionCode = AppState.versionCode;
        // Throws RuntimeException while versionCode is 0 or negative, so callers must not use it
        // before AppState has set the code.
        if (versionCode <= 0) {
            throw new RuntimeException("mVersionCode is null");
        }
        return versionCode;
    }

    public static Context getAppContext() {
        return AppState.getAppContext();
    }

    public static int getAudioCount(int bookId) {
        // Fixes type 27 and passes bookId as the group id.
        return VoiceChapterFetcher.getChapterCount(27, bookId);
    }

    public static Bitmap getBlurBitmap(Bitmap bitmap, int radius, int scale) {
        return ImageBlur.doBlur(bitmap, radius, scale);
    }

    public static Bitmap getCachedBitmap(String key) {
        return BitmapCache.getInstance().getCachedBitmap(key);
    }

    public static Bitmap getCachedBitmap(String key, int width, int height) {
        return BitmapCache.getInstance().getCachedBitmap(key, width, height);
    }

    public static int getChapterVersionId(int chapterId) {
        // Returns -1 when TtsManager has no instance.
        if (TtsManager.getInstance() == null) {
            return -1;
        }
        return TtsManager.getInstance().getChapterVersionId(chapterId);
    }

    public static long getClockingTime() {
        return ClockManager.getInstance().getClockingTime();
    }

    public static int getColor(int id) {
        return ThemeManager.getInstance().getColor(id);
    }

    public static long getCoreTimeStamp() {
        return core.getTimeStamp();
    }

    public static int getDimen(int id) {
        return ThemeManager.getInstance().getDimensionPixelSize(id);
    }

    public static String getDownloadFullIconPathHashCode(String url) {
        return DownloadPaths.getDownloadFullIconPathHashCode(url);
    }

    public static Object[] getDownloadInfo(Serializable serializable) {
        // For a DOWNLOAD_INFO it returns {filePathName, isStopped, mPercentage}; for anything
        // else, including null, it returns null. isStopped is true for status -1, 4 or 0, so
        // status 1 gives false.
        if (DOWNLOAD_INFO.class.isInstance(serializable)) {
            DOWNLOAD_INFO info = (DOWNLOAD_INFO) serializable;
            int downloadStatus = info.downloadStatus;
            boolean isStopped = downloadStatus == -1 || downloadStatus == 4 || downloadStatus == 0;
            return new Object[]{info.filePathName, isStopped, info.mPercentage};
        }
        return null;
    }

    public static Bundle getLastPlayTasker(int bookId) {
        ChapterBean task = PlayController.getInstance().getLastPlayTasker(bookId);
        if (task != null) {
            return task.bean2Bundle();
        }
        return null;
    }

    public static int getNetType() {
        return AppConfig.getNetType();
    }

    public static int getNetTypeImmediately() {
        return DeviceInforPlugin.getNetTypeImmediately(AppState.getAppContext());
    }

    public static String getNextChapterPosition(int chapterId) {
        // Returns null when TtsManager has no instance.
        if (TtsManager.getInstance() == null) {
            return null;
        }
        return TtsManager.getInstance().getNextChapterPosition(chapterId);
    }

    public static String getP3() {
        return AppConfig.getP3();
    }

    public static String getPackageName() {
        return AppState.getPackageName();
    }

    public static boolean getSelectBookActivityExit() {
        return AppState.selectBookActivityExit;
    }

    public static String getTTSListenBookId() {
        return TtsManager.getBookId();
    }

    public static Drawable getThemeBackground() {
        return StatusBarHelper.getThemeBackground();
    }

    public static long getUnsavedListenTime() {
        return PlayController.getInstance().getUnsavedListenTime();
    }

    public static void saveListenTime() {
        PlayController.getInstance().saveListenTime();
    }

    public static boolean inQuickClick() {
        return Util.inQuickClick();
    }

    public static void invokeJavascriptActionDoCommend(String command) {
        // Defaults isFinish to false.
        invokeJavascriptActionDoCommend(command, false);
    }

    public static void invokeJavascriptActionDoCommend(String command, boolean isFinish) {
        ReflexUtil.do_command(command, isFinish);
    }

    public static boolean isExistInBookshelf(String bookName, String bookAuthor) {
        // Matches the book by name and author together, not by id.
        return DBAdapter.getInstance().queryBook(bookName, bookAuthor) != null;
    }

    public static boolean isPackageInstalled(String packageName) {
        return ApkUtils.isInstalled(AppState.getAppContext(), packageName);
    }

    public static boolean isTransparentStatusBarAble(Activity activity) {
        // Returns false for any activity that is not an ActivityBase, including null.
        if (activity instanceof ActivityBase) {
            return ((ActivityBase) activity).isTransparentStatusBarAble();
        }
        return false;
    }

    public static void jumpToBookStore(Activity activity, int navPosition, String tabKey) {
        // Routes to the bookshelf activity with the navigation position and store tab key as
        // extras.
        Router.getInstance().build("/bookshelf/ActivityBookShelf").withInt("navPosition", navPosition)
                .withString("navBookStoreTabKey", tabKey).navigation(activity);
    }

    public static void jumpToBookStore(Activity activity, int navPosition, boolean needUpdateChannel,
            int selectedPosition) {
        // This variant sends an update flag and a selected position instead of a tab key.
        Router.getInstance().build("/bookshelf/ActivityBookShelf").withInt("navPosition", navPosition)
                .withBoolean("bookStoreNeedUpdateChannel", needUpdateChannel)
                .withInt("bookStoreSelectedPosition", selectedPosition).navigation(activity);
    }

    public static void jumpToBookStore(Activity activity, int navPosition, String tabKey, boolean scrollToTop) {
        Router.getInstance().build("/bookshelf/ActivityBookShelf").withInt("navPosition", navPosition)
                .withString("navBookStoreTabKey", tabKey).withBoolean("isScrollToTop", scrollToTop)
                .navigation(activity);
    }

    public static void jumpToMine(Activity activity, Bundle bundle) {
    }

    public static void loadBookInfo(int type, int bookId, int from, BookInfoCallback callback) {
        VoiceChapterFetcher.loadBookInfo(type, bookId, from, callback);
    }

    public static void loadChapterList(int type, int bookId, int startIndex, int count, ChapterListCallback callback,
            int from) {
        // Only types 26 and 27 are loaded; for other types the callback is never called.
        if (type == 26 || type == 27) {
            VoiceChapterFetcher.loadChapterList(type, bookId, startIndex, count, callback, from);
        }
    }

    public static void loadImage(ZyImageTargetView view, String url, int width, int height, Bitmap.Config config) {
        // Null targets are ignored. The listener-based loadImage below has no such check.
        if (view == null) {
            return;
        }
        ZyImageLoader.getInstance().get(view, url, width, height, config);
    }

    public static void loadImage(ZyImageTargetView view, String url, int width, int height, int style,
            Drawable drawable, Bitmap.Config config) {
        if (view == null) {
            return;
        }
        ZyImageLoader.getInstance().get(view, url, width, height, style, drawable, config);
    }

    public static <T extends View> void loadImage(BitmapCustomViewTarget7400<T> target, String url, int width,
            int height, Bitmap.Config config) {
        if (target == null) {
            return;
        }
        ZyImageLoader.getInstance().get(target, url, width, height, config);
    }

    public static <T extends View> void loadImage(BitmapCustomViewTarget7400<T> target, String url, int width,
            int height, int style, Drawable drawable, Bitmap.Config config) {
        if (target == null) {
            return;
        }
        ZyImageLoader.getInstance().get(target, url, width, height, style, drawable, config);
    }

    public static void loadImage(ImageView view, String url, int width, int height, int style, Drawable drawable,
            Bitmap.Config config) {
        if (view == null) {
            return;
        }
        ZyImageLoader.getInstance().get(view, url, width, height, style, drawable, config);
    }

    public static void loadImage(ImageView view, String url, int width, int height, Bitmap.Config config) {
        if (view == null) {
            return;
        }
        ZyImageLoader.getInstance().get(view, url, width, height, config);
    }

    public static void loadImage(String url, ZyImageLoaderListener listener, int width, int height,
            Bitmap.Config config) {
        // Passes the listener straight to ZyImageLoader, which reports the result to it.
        ZyImageLoader.getInstance().get(url, listener, width, height, config);
    }

    public static void downloadImage(String url, String filePath, ZyImageLoaderListener listener, int maxWidth,
            int maxHeight, Bitmap.Config decodeConfig) {
        ZyImageLoader.getInstance().downloadImage(url, filePath, listener, maxWidth, maxHeight, decodeConfig);
    }

    public static void downloadImage(String url, String filePath, GlideLoadListener<File> listener, int maxWidth,
            int maxHeight, Bitmap.Config decodeConfig) {
        ZyImageLoader.getInstance().downloadImage(url, filePath, listener, maxWidth, maxHeight, decodeConfig);
    }

    public static void downloadImage(String url, String filePath, ZyImageLoaderListener listener, int maxWidth,
            int maxHeight, Bitmap.Config decodeConfig, boolean flag) {
        ZyImageLoader.getInstance().downloadImage(url, filePath, listener, maxWidth, maxHeight, decodeConfig, flag);
    }

    public static String getMD5(byte[] bytes) {
        return Md5Util.getMD5(bytes);
    }

    public static void onBackPress(BaseFragment fragment) {
        // A null fragment is ignored; otherwise the fragment finishes itself.
        if (fragment != null) {
            fragment.finish();
        }
    }

    public static Map<String, Float> queryAllBooks() {
        // Maps the book id as a string to its read percent for books whose percent is above 0. It
        // returns null when the table is empty or null, but an empty map when no book has
        // progress. For example, book 5 at 0.3 and book 6 at 0 give {"5"=0.3}.
        List list = DBAdapter.getInstance().queryALLBook();
        if (list != null && !list.isEmpty()) {
            Map<String, Float> map = new HashMap<>();
            for (BookItem item : (List<BookItem>) list) {
                if (item.mReadPercent > 0.0F) {
                    map.put(String.valueOf(item.mBookID), item.mReadPercent);
                }
            }
            return map;
        }
        return null;
    }

    public static void runOnUiThread(Runnable runnable) {
        AppState.runOnUiThread(runnable);
    }

    public static SearchResult[] searchLocalBook(String keyword) {
        // doTextWatch updates the search manager's state for the keyword before the ordered
        // holders are read. The array has one slot per holder; slots for null holders stay null,
        // and every other slot gets a new SearchResult. Returns null when there are no holders.
        BookSearchManager.getInstance().doTextWatch(keyword);
        ArrayList<BookShelfItem> holders = BookSearchManager.getInstance().getBooksHoderAndOrderByKeyIndex(keyword);
        if (holders != null && holders.size() > 0) {
            SearchResult[] results = new SearchResult[holders.size()];
            for (int i = 0; i < holders.size(); i++) {
                BookShelfItem holder = holders.get(i);
                if (holder != null) {
                    SearchResult result = new SearchResult();
                    MatchInfo matchInfo = holder.matchInfo;
                    int index = matchInfo.index;
                    float score = matchInfo.score;
                    results[i] = result;
                }
            }
            return results;
        }
        return null;
    }

    public static void setCover(final ImageView view, final BookShelfItem holder) {
        // When holder has no cover path, one is derived from the book's image URL and written back
        // into holder, so later calls reuse it. holder must be non-null.
        if (TextUtils.isEmpty(holder.coverPath)) {
            holder.coverPath = DownloadPaths.getDownloadFullIconPathHashCode(
                    BookImageUrls.getBookImageUrl(holder.bookType, holder.bookId));
        }
        Bitmap cachedBitmap = BitmapCache.getInstance().getCachedBitmap(holder.coverPath);
        // A cached, unrecycled bitmap is shown immediately. Otherwise the image loads
        // asynchronously.
        if (!BitmapUtil.isRecycle(cachedBitmap)) {
            view.setImageBitmap(cachedBitmap);
            ViewCompat.postInvalidateOnAnimation(view);
        } else {
            BitmapCache.getInstance().get(view, BookImageUrls.getBookImageUrl(holder.bookType, holder.bookId),
                    holder.coverPath, new ImageCacheListener() {
                        @Override
                        public void onResponse(ImageCacheResult result, boolean isImmediately) {
                            if (BitmapUtil.isRecycle(result.bitmap)) {
                                return;
                            }
                            String key = result.cacheKey;
                            if (key != null) {
                                // The key comparison keeps a recycled view that now shows another
                                // book from receiving this book's late bitmap.
                                if (holder != null && key.equals(holder.coverPath)
                                        && !BitmapUtil.isRecycle(result.bitmap)) {
                                    view.setImageBitmap(result.bitmap);
                                    ViewCompat.postInvalidateOnAnimation(view);
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(ErrorVolley error) {
                        }
                    });
        }
    }

    public static void showHalfH5Dialog(Context context, View view, DialogInterface.OnDismissListener listener) {
        HalfDialogManager.openHalfH5(context, view, listener);
    }

    public static void showOrHideFloat(boolean close) {
        // The flag travels as the extra broadcast_tts_close_float on a local broadcast, so only
        // receivers registered through LocalBroadcastManager see it.
        Intent intent = new Intent();
        intent.setAction("broadcast_play_show_or_hide");
        intent.putExtra("broadcast_tts_close_float", close);
        LocalBroadcastManager.getInstance(AppState.getAppContext()).sendBroadcast(intent);
    }

    public static void showPrivacyDialog() {
        // Posted to the UI thread, so it can be called from a worker thread.
        AppState.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PrivacyDialogUtil.showPrivacyDialog();
            }
        });
    }

    public static void startActivityFee(Activity activity, String feeUrl, int startFrom) {
        // The route is navigated from the current activity with request code 4096, while the
        // slide-in transition is applied to the activity argument.
        Postcard postcard = Router.getInstance().build("/readcomponent/ActivityFee");
        postcard.withString("feeUrl", feeUrl);
        postcard.withInt("start_from", startFrom);
        postcard.navigation(AppState.getCurrActivity(), 4096);
        Util.overridePendingTransition(activity, R.anim.slide_in_bottom_500, 0);
    }

    public static void submitTaskOnWorkThread(Runnable runnable) {
        // Runs the task on the shared ThreadPool, off the calling thread.
        ThreadPool.submit(runnable);
    }

    public static void updateAudioPlayEntry(int bookId, int chapterId) {
        AudioPlayEntry.updateAudioPlayEntry(bookId, chapterId);
    }

    public static void updateAudioPlayEntry() {
        AudioPlayEntry.updateAudioPlayEntry();
    }

    public static void updateAudioPlayEntry(boolean show, Bundle bundle) {
        AudioPlayEntry.updateSubscribeAudioPlayEntry(show, bundle);
    }

    public static void volleyGet(ImageLoadCallback callback, String url, String cacheKey, Object... args) {
        // Requests the image at width and height 0.
        volleyGetWh(callback, url, cacheKey, 0, 0, args);
    }

    public static Bitmap volleyGet(Context context, int resId) {
        return BitmapCache.getInstance().get(context, resId);
    }

    public static void volleyGetWh(final ImageLoadCallback callback, String url, final String cacheKey, int width,
            int height, final Object... args) {
        // A null callback is ignored. Both results are filtered by cacheKey, so a response or
        // error for another key never reaches the caller, and args are echoed back with the
        // result.
        if (callback == null) {
            return;
        }
        BitmapCache.getInstance().get(url, cacheKey, new ImageCacheListener() {
            @Override
            public void onErrorResponse(ErrorVolley error) {
                if (error != null && error.mCacheKey.equals(cacheKey)) {
                    callback.onFail(args);
                }
            }

            @Override
            public void onResponse(ImageCacheResult result, boolean isImmediately) {
                Bitmap bitmap = result.bitmap;
                // A null or recycled bitmap is not reported at all, neither as success nor as
                // failure.
                if (bitmap != null && !bitmap.isRecycled() && result.cacheKey.equals(cacheKey)) {
                    callback.onSuccess(result.bitmap, args);
                }
            }
        }, width, height);
    }

    public static void volleyGetWh(ImageCacheListener listener, String url, String cacheKey, int width, int height) {
        // Defaults the bitmap config to ARGB_8888.
        volleyGetWh(listener, url, cacheKey, width, height, Bitmap.Config.ARGB_8888);
    }

    public static void volleyGetWh(ImageCacheListener listener, String url, String cacheKey, int width, int height,
            Bitmap.Config config) {
        if (listener == null) {
            return;
        }
        BitmapCache.getInstance().get(url, cacheKey, listener, width, height, config);
    }

    public static void volleyGetWh(ImageCacheListener listener, String url, String cacheKey) {
        // Requests the image at size 0 with the ARGB_8888 default.
        volleyGetWh(listener, url, cacheKey, 0, 0);
    }

    /**
     * Returns false in every case.
     */
    @Deprecated
    public static boolean showAdInWarmLaunch() {
        return false;
    }

    /**
     * Passed straight to VoiceChapterFetcher.loadBookInfo, which delivers the book data as a
     * string.
     */
    public interface BookInfoCallback {
        void onError(Exception e);

        void onFinish(int type, int bookId, String data);
    }

    /**
     * Used by loadChapterList, which calls VoiceChapterFetcher only for types 26 and 27.
     */
    public interface ChapterListCallback {
        void onError(Exception e);

        void onFinish(int type, int bookId, String data, List chapters);
    }

    public interface DictProvider {
        String generateBaikeSearchUrl(String word);

        void initDict(Context context, String path);

        String translateSupportBy();

        void translateWord(String word, TranslateListener listener);
    }

    /**
     * Receives fee results as Bundles built with FeeResult.bean2Bundle, from clubFeeResultListener
     * or from feeAsync.
     */
    public interface ClubFeeCallback {
        void onActionCancel(Bundle feeResult);

        void onActionFailed(Bundle feeResult);

        void onActionSuccess(Bundle feeResult);
    }

    /**
     * Called from the clock listener registered in the static initializer, for each registered
     * callback that is not null.
     */
    public interface ClockTimerCallback {
        void clockTimer(long time);

        void clockTimerFinish();
    }

    /**
     * Registered directly as an observer with BatchDownloaderManager, with no wrapping.
     */
    public interface DownloadStateCallback {
        void onCancelFee(int bookId, int chapterId);

        void onCompleted(int bookId, int chapterId);

        void onError(int bookId, int chapterId, Exception e);

        void onLoadTasker(int bookId, int chapterId);

        void onProgressChanged(int bookId, int chapterId, int progress);

        void onStart(int bookId, int chapterId);

        void onStop(int bookId, int chapterId);

        void onWait(int bookId, int chapterId);
    }

    /**
     * args echoes the varargs given to volleyGet or volleyGetWh.
     */
    public interface ImageLoadCallback {
        void onFail(Object... args);

        void onSuccess(Bitmap bitmap, Object... args);
    }
}
