/*
 * Serves as the bridge object a WebView page calls into: each @JavascriptInterface method is a
 * call that page scripts can make with strings, numbers or JSON, and do_command is the main entry,
 * taking one JSON command whose "Action" field picks a private handler. The handlers read the
 * command's "Data" object, then update shared key-value stores (ServerPreferences,
 * SocketPreferences), post messages through AppState, start activities, or reply to the page.
 * Replies always go back the same way, by loading "javascript:callback(data)" into webView.
 * Android runs bridge calls on a background thread, so most view work is posted to an AppState
 * handler or to runOnUiThread. The webView and customWebView fields come from the constructors and
 * stay null when the no-argument or boolean constructor is used.
 */
package com.torbedor.iReader.online;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.torbedor.ReadComponent.CommonLayer.Download.download.BackupRestoreManager;
import com.torbedor.ReadComponent.CommonLayer.Download.download.DOWNLOAD_INFO;
import com.torbedor.ReadComponent.CommonLayer.Download.download.logic.BatchDownloaderManager;
import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.Ebk3BookDownloadManager;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ReadOrderTaskDispatcher;
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.DB.ServerPreferences;
import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.Entrance.UrlLauncher;
import com.torbedor.iReader.Permission.PermissionHelper;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.PreferenceSettings;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.protocol.ProtocolParser;
import com.torbedor.iReader.protocol.ProtocolState;
import com.torbedor.iReader.task.TaskManager;
import com.torbedor.iReader.thirdAuthor.ThirdPartyAuth;
import com.torbedor.iReader.tools.ApkUtils;
import com.torbedor.iReader.tools.CalendarUtil;
import com.torbedor.iReader.tools.RsaUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;
import com.torbedor.iReader.utils.ReflexUtil;
import com.torbedor.report.ReportManager;
import com.torbedor.router.api.Router;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements Serializable; the view fields it holds are what most handlers use to read page state
 * and to call back into the page.
 */
public class JavascriptAction implements Serializable {

    public static final String ACTION_DELETE_IDEA = "deleteIdea";
    public static final String JSON_IDEA_BOOKID = "bookid";
    /**
     * Key of the nested payload object. do_command reads it with getJSONObject for every action
     * not finished in its first chain, so a command without a "Data" object there throws and is
     * abandoned.
     */
    public static final String JSON_IDEA_DATA = "Data";
    public static final String JSON_IDEA_TYPE = "type";
    public static final String JSON_IDEA_UNIQUE = "uniquechek";
    public static final String TAG = "JavascriptAction";
    /**
     * Set only by the one- and two-argument constructors; some handlers check it for null first
     * and others dereference it directly.
     */
    AbsDownloadWebView webView = null;
    /**
     * Set only by the two-argument constructor; resize is the one method that writes through it,
     * and it skips the update when this is null.
     */
    CustomWebView customWebView;
    public boolean isFromTouFang = false;

    public Bundle currentPageInfo;

    /**
     * The two views may be different objects: webView receives page calls and script replies,
     * customWebView only receives content height updates from resize.
     */
    public JavascriptAction(AbsDownloadWebView iWebView, CustomWebView iCustomWebView) {
        this.webView = iWebView;
        this.customWebView = iCustomWebView;
    }

    /**
     * Leaves both views null and only records the flag.
     */
    public JavascriptAction(boolean isFromTouFang) {
        this.isFromTouFang = isFromTouFang;
    }

    public JavascriptAction(AbsDownloadWebView iWebView) {
        this.webView = iWebView;
    }

    public JavascriptAction() {
    }

    /**
     * Empties every key in ServerPreferences, including all values the page stored through
     * SetData.
     */
    @JavascriptInterface
    public void ClearData() {
        ServerPreferences.getInstance().clearALL();

    }

    /**
     * Reads from the same store SetData writes, passing an empty string as the default for a key
     * that was never set.
     */
    @JavascriptInterface
    public String GetData(String key) {
        return ServerPreferences.getInstance().getString(key, "");

    }

    /**
     * Passes the store's success flag straight back to the page script.
     */
    @JavascriptInterface
    public boolean SetData(String key, String value) {
        return ServerPreferences.getInstance().setString(key, value);

    }

    /**
     * Downloads are stopped before logout so no batch download keeps running after the account is
     * gone; regenerateI is passed through to AccountManager unchanged.
     */
    public void accountLogout(final boolean regenerateI) {
        // 退出后,终止下载
        BatchDownloaderManager.instance().stopAllDownloads();
        AccountManager.getInstance().logout(regenerateI);

        AppState.getHandler().postDelayed(new Runnable() {
            public void run() {
                Activity activity = AppState.getCurrActivity();
            }
        }, 500);
    }

    /**
     * Returns 1 when ApkUtils reports that this package at this versionCode is not installed, and
     * 0 when it is, so the page gets a plain number instead of a boolean.
     */
    @JavascriptInterface
    public int canInstallApkWithVersion(String packageName, int versionCode) {
        return !ApkUtils.isInstalledVersion(AppState.getAppContext(), packageName, versionCode) ? 1 : 0;
    }

    /**
     * Result code 4100 is the same request code the "Pay" action uses to start ActivityReFee, so
     * the callback name and extra reach the activity that opened it. With no current activity the
     * call does nothing.
     */
    @JavascriptInterface
    public void closeCurrActivity(final String callBackMethod, final String callBackExtra) {
        Activity activity = AppState.getCurrActivity();
        Intent intent;
        if (activity != null) {
            intent = new Intent();
            intent.putExtra("CallBackMethod", callBackMethod);
            intent.putExtra("CallBackExtra", callBackExtra);
            activity.setResult(4100, intent);
            activity.finish();
        }
    }

    /**
     * The checks run in order, so a fee activity always takes the first branch even if it is also
     * not full screen. Only that branch opens the given url; the other two just send their own
     * empty message code. If none matches, including when there is no current activity, nothing
     * happens.
     */
    @JavascriptInterface
    public void closeOrder(String url, boolean isSuccess) {
        if (AppState.getCurrActivity() != null
                && (AppState.getCurrActivity() instanceof ActivityFee || AppState.getCurrActivity() instanceof ActivityReFee)) {
            AppState.sendEmptyMessage(603);
            if (!StringUtil.isEmpty(url))
                UrlLauncher.startOnlineURL(AppState.getCurrActivity(), url, false);
        } else if (AppState.getCurrActivity() != null && ReflexUtil.checkIsActivityNotFullScreen(AppState.getCurrActivity())) {
            AppState.sendEmptyMessage(920009);
        } else if (AppState.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
            AppState.sendEmptyMessage(920041);
        }
    }

    @JavascriptInterface
    public void do_alert(String msg) {
        AppState.showToast(msg);
    }

    /**
     * getString throws JSONException when "Url" is missing, and the exception leaves this method;
     * when reached from do_command it lands in that method's catch. An empty url does nothing.
     */
    @JavascriptInterface
    public void do_backup(JSONObject jsonObject) throws JSONException {
        String url = jsonObject.getString("Url");
        if (!TextUtils.isEmpty(url)) {
            BackupRestoreManager.getInstance().backUpTo(url);

        }
    }

    /**
     * Posted to the main handler because WebView methods must run on the UI thread, while this
     * call arrives on the bridge thread; it needs webView to be set.
     */
    @JavascriptInterface
    public void do_clear_cache() {
        AppState.getHandler().post(new Runnable() {
            @Override
            public void run() {
                webView.clearCache(true);
            }
        });
    }

    /**
     * Posted to the UI thread for the same reason as do_clear_cache.
     */
    @JavascriptInterface
    public void do_clear_history() {
        AppState.getHandler().post(new Runnable() {
            @Override
            public void run() {
                webView.clearHistory();
            }
        });
    }

    /**
     * Dispatches in two chains. Actions in the first chain mostly return before "Data" is read;
     * setCalendarStatus, getCalendarStatus and scanCode do not return, so they fall through to the
     * Data read and the second chain. Every later action, including webSideLog, needs a "Data"
     * object or the parse fails. Any exception is only logged, and the page gets no error back.
     */
    @JavascriptInterface
    public void do_command(String cmd) {
        LogUtil.E("jdoeTest", "------------d---------------do_command--------------------------");

        Activity activity;
        // Prefers the activity that owns webView, and falls back to the app's current activity
        // when there is no web view or its context is not an Activity.
        if (webView != null && webView.getContext() instanceof Activity) {
            activity = (Activity) webView.getContext();
        } else {
            activity = AppState.getCurrActivity();
        }
        // A child activity embedded in another one has a parent, and later handlers work on that
        // outer activity.
        if (activity != null && activity.getParent() != null) {
            activity = activity.getParent();
        }


        String actionName;
        JSONObject jsonObject;
        JSONObject data = null;
        try {
            // A cmd that parses to a JSON array or another non-object value throws
            // ClassCastException here, and an empty or malformed string throws JSONException; the
            // outer catch takes both.
            jsonObject = (JSONObject) new JSONTokener(cmd).nextValue();
            // 获取Action key
            actionName = jsonObject.getString("Action");
            LogUtil.I("js", "actionName:" + actionName);
            // Most action names are compared ignoring case, but setCalendarStatus,
            // getCalendarStatus and several later actions use equals and must match exactly.
            if (actionName.equalsIgnoreCase("Backtonewsign")) {
                finishTopFragment(activity);
                return;
            } else if (actionName.equalsIgnoreCase("DoTask")) {   // 完成任务
                doTask(jsonObject);
                return;
            } else if (actionName.equalsIgnoreCase("setpushnoticestate")) {//开启推送服务
                setPushNotice(jsonObject);
                return;
            } else if (actionName.equalsIgnoreCase("getpushstate")) {// 获取推送状态 开启或关闭状态
                callbackPushState(jsonObject);
                return;
            } else if ("setCalendarStatus".equals(actionName)) {
                setCalendarReminder(jsonObject);
            } else if ("getCalendarStatus".equals(actionName)) {
                getCalendarStatus(jsonObject);
            } else if (actionName.equalsIgnoreCase("downloadSource")) {
                do_downAndInstallApk(jsonObject);
                return;
            } else if (actionName.equalsIgnoreCase("backup")) {
                do_backup(jsonObject);
                return;
            } else if (actionName.equalsIgnoreCase("restore")) {
                do_restore(jsonObject);
                return;
            } else if (actionName.equalsIgnoreCase("lbsShowBook")) {
                return;
            } else if (actionName.equalsIgnoreCase("setisEnableThreeScreen")) {
                guestureLayoutScreen(jsonObject);
                return;
            } else if (actionName.equalsIgnoreCase("setEnableGesture")) {
                setEnableGesture(jsonObject);
                return;
            } else if (actionName.equalsIgnoreCase("OpenGameCenter2Url")) {
                return;
            } else if (actionName.equalsIgnoreCase("OpenFullScreenWeb")) {
                return;
            } else if (actionName.equalsIgnoreCase("addOnlineShopProductsCount")) {// 添加
                // 购买的产品个数
                addShopProductsCount(jsonObject);
                return;
            } else if (actionName.equalsIgnoreCase("minusOnlineShopProductsCount")) {// 减少
                // 购买的产品个数
                minusShopProductsCount(jsonObject);
                return;
            } else if (actionName.equalsIgnoreCase("setOnlineShopProductsCount")) {// 设置
                // 购买的产品个数
                setShopProductsCount(jsonObject);
                return;
            } else if (actionName.equalsIgnoreCase("setOnlineUrlLoadType")) {
                setUrlLoadOptions(jsonObject);
                return;
            } else if (actionName.equalsIgnoreCase("setOnlineTitlebarIconVisiable")) {
                setTitleBarIconVisible(jsonObject);
                return;
            } else if (actionName.equalsIgnoreCase("liveRoom")) {

                openLiveRoom(jsonObject);
                return;

            } else if (actionName.equalsIgnoreCase("addOnlineTagOnCurrentPage")) {
                addOnlineTag(jsonObject);
                return;
            } else if (actionName.equalsIgnoreCase("doOnlineCommandForTag")) {
                doOnlineTagCommand(jsonObject);
                return;
            } else if (actionName.equalsIgnoreCase("scanCode")) {
            } else if ("jumpBookShelf".equalsIgnoreCase(actionName)) {
                jumpBookShelf();
                return;
            } else if (actionName.equalsIgnoreCase("topicLike")) {
                toggleTopicLike(jsonObject);
                return;
            }
            // Past this point every command needs a "Data" object. For example, {"Action":"Pay"}
            // without Data throws here and Pay never runs.
            data = jsonObject.getJSONObject(JSON_IDEA_DATA);

            // Only posts message 3004 to the app handler; the Data object is not read.
            if (actionName.equalsIgnoreCase("sendBook")) {
                Message msg = new Message();
                msg.what = 3004;
                AppState.sendMessage(msg);
            } else if (actionName.equalsIgnoreCase("download")) {
                // The four reading and download actions, plus chapPackDownload below, all pass the
                // whole command, not just Data, to the read-order dispatcher.
                openDownloadPage(jsonObject);
            } else if (actionName.equalsIgnoreCase("batchDownload")) {
                openDownloadPage(jsonObject);
            } else if (actionName.equalsIgnoreCase("onlineReader")) {
                openDownloadPage(jsonObject);
            } else if (actionName.equalsIgnoreCase("readNow")) {
                openDownloadPage(jsonObject);
            } else if (actionName.equalsIgnoreCase("recharge")) {
            } else if (actionName.equalsIgnoreCase("signToPay")) {
                ThirdPartyAuth.signToPay(data);
            } else if (actionName.equals("netWorkCheck")) {
            } else if (actionName.equalsIgnoreCase("chapPackDownload")) {
                openDownloadPage(jsonObject);

            } else if (actionName.equalsIgnoreCase("addSoft") || actionName.equalsIgnoreCase("UseApp") || actionName
                    .equalsIgnoreCase("Client")) {

            } else if (actionName.equalsIgnoreCase("bdGeofence")) {
            } else if (actionName.equalsIgnoreCase("Pay")) {
                // Reads the current activity again instead of using the parent resolved above. The
                // activity is started for result 4100, which is what closeCurrActivity later
                // returns.
                String url = data.optString("Url", "");
                activity = AppState.getCurrActivity();
                Intent intent = new Intent(activity, ActivityReFee.class);
                intent.putExtra("url", url);
                activity.startActivityForResult(intent, 4100);

                Util.overridePendingTransition(activity, R.anim.slide_in_bottom_500, 0);
            } else if (actionName.equalsIgnoreCase("buyMovieTicket")) {
                // Any failure here, including a missing plugin class, is caught as Throwable and
                // only logged.
                try {
                    //加载电影模块
                    PluginManager.loadDiffPlugin("pluginwebdiff_movie");
                    Class clazz = AppState.getClassLoader().loadClass("com.torbedor.iReader.movie.ui.activity.MovieActivity");

                    // A missing movieId becomes 0 and is still sent.
                    int movie_id = data.optInt("movieId");
                    Intent intent = new Intent();
                    intent.putExtra("movie_id", movie_id);
                    intent.putExtra("page_type", 1);

                    intent.setClass(AppState.getCurrActivity(), clazz);
                    AppState.getCurrActivity().startActivity(intent);
                    Util.overridePendingTransition(AppState.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
                } catch (Throwable ex) {
                    LogUtil.E("log", ex.getMessage());
                }

            } else if (actionName.equalsIgnoreCase("backFun")) {
                // Saves the callback function name under the "backFun" key, but only when it is
                // neither empty nor null.
                String callback = data.optString("callback");
                if (!StringUtil.isEmptyNull(callback)) {
                    SocketPreferences.getInstance().setString("backFun", callback);
                }
            } else if (actionName.equalsIgnoreCase("batchSimilarDownload")) {
                //自动下载全部同类=》关闭当前activity
                if (data.optBoolean("isClose")) {
                    if (activity instanceof ActivityBase) {
                        final CoverFragmentManager fragmentManager = ((ActivityBase) activity).getCoverFragmentManager();
                        AppState.getCurrHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment returned by getFragmentByLastIndex(1) gets message
                                // 910027 before the top fragment is finished, so it is notified
                                // while the top one still exists.
                                if (fragmentManager != null) {
                                    if (fragmentManager.getFragmentByLastIndex(1) != null && fragmentManager.getFragmentByLastIndex(1).getHandler() != null) {
                                        fragmentManager.getFragmentByLastIndex(1).getHandler().sendEmptyMessage(910027);
                                    }
                                    if (fragmentManager.getTopFragment() != null)
                                        fragmentManager.finishFragmentWithAnimation(fragmentManager.getTopFragment());
                                }
                            }
                        });
                    }
                }
            } else if ("startVoicePlayer".equals(actionName)) {
                // Reads the same Data object already fetched above.
                data = jsonObject.getJSONObject(JSON_IDEA_DATA);
                // A missing BookId becomes 0, while a missing ChapterId becomes -1, and both go
                // into the player bundle as albumId and audioId.
                final int bookId = data.optInt("BookId");
                final int chapterId = data.optInt("ChapterId", -1);
                AppState.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("albumId", bookId);
                        bundle.putInt("audioId", chapterId);
                        bundle.putInt("reqType", 26);
                        bundle.putBoolean("isPlay", true);
                        Router.getInstance().build("/readcomponent/ClubPlayerActivity").with(bundle).navigation(AppState.getCurrActivity());
                        Util.overridePendingTransition(AppState.getCurrActivity(), R.anim.push_bottom_in, 0);
                    }
                });
            } else if ("openUserSpace".equalsIgnoreCase(actionName)) {
                // optJSONObject cannot return null here, because the getJSONObject call above has
                // already shown that Data exists.
                final String userName = jsonObject.optJSONObject("Data").optString("name");
                AppState.getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putString("userName", userName);
                    }

                });


            } else if ("setUserPreference".equalsIgnoreCase(actionName)) {
                // Hands the whole Data object to PreferenceSettings to parse.
                PreferenceSettings.parseJson(jsonObject.getJSONObject("Data"));
            } else if ("readingGroupAlbumDetail".equals(actionName) || "startAlbumDetail".equals(actionName)) {
                data = jsonObject.optJSONObject("Data");
                final int albumId = data.optInt("albumId");
                final String title = data.optString("title");
                AppState.getCurrHandler().post(new Runnable() {
                    public void run() {

                        Bundle bundle = new Bundle();
                        // The "extra" bundle value is a JSON string such as {"style":4}; put only
                        // fails for non-finite numbers, so the catch is not reached for this
                        // integer.
                        JSONObject json = new JSONObject();
                        try {
                            json.put("style", 4);
                        } catch (JSONException e) {
                            LogUtil.E("log", e.getMessage());
                        }
                        bundle.putString("extra", json.toString());
                        bundle.putInt("id", albumId);
                        bundle.putBoolean("isShowBackground", false);
                        bundle.putBoolean("isShowTitlebar", true);
                        bundle.putString("title", title);
                        Activity act;
                        // The same activity lookup as at the top of do_command, but without
                        // climbing to a parent.
                        if (webView != null && webView.getContext() instanceof Activity) {
                            act = (Activity) webView.getContext();
                        } else {
                            act = AppState.getCurrActivity();
                        }
                    }
                });

            } else if ("startAlbumPlayerList".equals(actionName)) {
                data = jsonObject.optJSONObject("Data");
                final int albumId = data.optInt("albumId");
                AppState.getCurrHandler().post(new Runnable() {
                    public void run() {

                        Bundle bundle = new Bundle();
                        bundle.putInt("albumId", albumId);
                    }
                });

            } else if ("commonJump".equals(actionName) || "commonJump710".equals(actionName)) {
                try {
                    data = jsonObject.optJSONObject("Data");
                    data.optString("url");
                    // newActivity defaults to false when absent.
                    final boolean newActivity = data.optBoolean("newActivity");
                    AppState.getHandler().post(new Runnable() {
                        public void run() {
                            if (newActivity) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("newActivity", newActivity);
                            }
                        }
                    });
                } catch (Throwable ex) {
                    LogUtil.E("log", ex.getMessage());
                }
            } else if ("isBackChannel".equals(actionName)) {
                // Sets a static flag read by other code; isEnable defaults to false, so a Data
                // object without the field turns it off.
                ProtocolState.enabled = jsonObject.optJSONObject("Data").optBoolean("isEnable", false);

            } else if ("addToBookShelf".equals(actionName)) {
                // Passes -1 and the raw command text instead of a book id, leaving PluginBridge to
                // parse the command.
                PluginBridge.addToBookShelf(-1, cmd);
            } else if ("addToBookShelf722".equals(actionName)) {
                data = jsonObject.optJSONObject("Data");
                if (data != null) {
                    // Only a positive BookId is added; a missing or non-numeric id defaults to -1
                    // and is skipped.
                    int bookID = data.optInt("BookId", -1);
                    boolean showToast = data.optBoolean("showToast", true);
                    if (bookID > 0) {
                        // The flag is inverted: showToast defaults to true, and for example
                        // {"showToast":false} passes true here.
                        PluginBridge.addToBookShelf(bookID, !showToast);
                    }
                }
            } else if ("downloadImage".equals(actionName)) {
                downloadImage(jsonObject);
            } else if ("readyCapture".equals(actionName)) {
                startReadyCapture(jsonObject);
            } else if ("downloadWholeBook".equals(actionName)) {
                // Posts empty message 920019 without reading Data.
                AppState.sendEmptyMessage(920019);
            } else if (actionName.equalsIgnoreCase("accountLogout")) {
                // data is never null at this point, because it was read with getJSONObject;
                // regenerateI defaults to false when absent.
                if (data != null)
                    try {
                        accountLogout(data.optBoolean("regenerateI"));
                    } catch (Throwable e) {
                        LogUtil.E("js", "accountLogout error: " + e.getMessage());
                    }
            } else if ("goToTingVipIndex".equals(actionName)) {
                // Only an ActivityFee with a handler is finished, 1500 ms later, through that
                // activity's own handler.
                Activity curr = PluginBridge.getCurrActivity();
                if (curr instanceof ActivityFee && ((ActivityFee) curr).getHandler() != null) {
                    ((ActivityFee) curr).getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (curr != null) curr.finish();
                        }

                    }, 1500);
                }
            } else if ("ListenGoBack".equals(actionName)) {
                // isEnable defaults to false. The three values are applied only when webView is a
                // CustomWebView.
                boolean needListenGoBack = data.optBoolean("isEnable");
                String jsFunc = data.optString("callBack");
                String url = data.optString("pageUrl");

                if (webView instanceof CustomWebView) {
                    ((CustomWebView) webView).setNeedListenGoBack(needListenGoBack);
                    ((CustomWebView) webView).setListenUrl(url);
                    ((CustomWebView) webView).setJsFuncNameWhenListen(jsFunc);
                }
            } else if ("clockIn".equals(actionName)) {
                // Sends the ACTION_REFRESH_COIN_DATA intent as a local broadcast; Data is not
                // read.
                PluginBridge.sendLocalBroadCast(new Intent("ACTION_REFRESH_COIN_DATA"));

            } else if ("readBook".equals(actionName)) {
                // Every field is read as a string, so a missing one arrives at BookOpener as an
                // empty string.
                String bookId = jsonObject.optJSONObject("Data").optString("BookId");
                String chapterStart = jsonObject.optJSONObject("Data").optString("ChapterStart");
                String chapterEnd = jsonObject.optJSONObject("Data").optString("ChapterEnd");
                String chapterId = jsonObject.optJSONObject("Data").optString("ChapterId");
                //记录点击书籍的来源
                String logOrderOrigin = jsonObject.optJSONObject("Data").optString("logOrderOrigin");

                BookOpener.openBookJumpToPosition(bookId, chapterId, chapterStart, chapterEnd, logOrderOrigin);
            }
        } catch (Exception e) {
            // The webSideLog step below is skipped whenever the first block failed.
            LogUtil.E("js", "do_command error");
            return;
        }
        try {

            // Runs after the main dispatch in a separate try, so its own failure is also only
            // logged.
            if ("webSideLog".equals(actionName)) {
                logWebSide(jsonObject);
            }

        } catch (Exception e) {
            LogUtil.E("js", "do_command error");
        }
    }

    /**
     * Returns without action when Data is absent.
     */
    private void logWebSide(JSONObject jsonObject) {
        if (jsonObject == null) return;
        JSONObject param = null;
        try {
            param = jsonObject.optJSONObject("Data");

        } catch (Throwable ex) {
            LogUtil.E("log", ex.getMessage());
        }
        if (param == null) return;

    }

    /**
     * Value defaults to 1 and is added without a bound. For example, a stored 3 plus a command
     * with no Value stores 4.
     */
    private void addShopProductsCount(final JSONObject jsonObject) {
        int value = jsonObject.optInt("Value", 1);
        int cachecount = SocketPreferences.getInstance().getInt("online_shop_products_count", 0);
        SocketPreferences.getInstance().setInt("online_shop_products_count", cachecount + value);
    }


    private void addOnlineTag(JSONObject jsonObject) {
        if (webView == null) return;
        Context context = webView.getContext();

    }

    private void doOnlineTagCommand(JSONObject jsonObject) {
        if (webView == null) return;
        Context context = webView.getContext();

    }

    private void downloadImage(JSONObject jsonObject) {
        jsonObject.optJSONObject("Data");
    }

    /**
     * Runs only when webView is set. The fragment is finished on the UI thread because do_command
     * arrives on the bridge thread.
     */
    private void finishTopFragment(final Activity activity) {
        if (webView != null) {

            AppState.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //H5返回处理
                    if (activity instanceof ActivityBase) {
                        ((ActivityBase) activity).getCoverFragmentManager().getTopFragment().finish();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void jumpToVipChannel(final String url) {
        AppState.getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Activity curr = AppState.getCurrActivity();
            }
        }, 500);
    }

    /**
     * Toggles one stored string. For example, when the store is empty and Data is
     * {"topicId":"7","status":1}, it stores "topicId,7,status,1"; the next call clears it,
     * whatever Data holds.
     */
    private void toggleTopicLike(JSONObject jsonObject) {
        SocketPreferences store = SocketPreferences.getInstance();
        JSONObject data = jsonObject.optJSONObject("Data");
        if (null != data) {
            if (store.getString("topicLike", "").equals("")) {
                // A missing status is written as 0 and a missing topicId as an empty string.
                store.setString("topicLike", "topicId," + data.optString("topicId") + ",status," + data.optInt("status"));
            } else {
                store.setString("topicLike", "");
            }
        }
    }

    @JavascriptInterface
    public void jumpBookShelf() {
        AppState.getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Activity curr = AppState.getCurrActivity();
            }
        }, 500);
    }

    /**
     * Passes the whole command, including Action and Data, to the dispatcher.
     */
    private void openDownloadPage(JSONObject command) {
        ReadOrderTaskDispatcher.getInstance().dispatchReadOrder(command);
    }

    private void openLiveRoom(JSONObject jsonObject) {
        // A network type of -1 shows a network error toast and stops before Data is read.
        if (PluginBridge.getNetType() == -1) {
            PluginBridge.showToast("网络异常，请检查网络");
            return;
        }
        // Data must exist, or optJSONObject returns null and this line throws into do_command's
        // catch.
        String roomId = jsonObject.optJSONObject("Data").optString("room_id");
        String anchorNum = jsonObject.optJSONObject("Data").optString("anchor_num");
        String url = jsonObject.optJSONObject("Data").optString("url");
        // 没有指定地址时打开默认的直播间页面
        String target = TextUtils.isEmpty(url) ? "plugin://pluginwebdiff_live/AudienceLiveRoomFragment" : url;
        Bundle bundle = new Bundle();
        bundle.putString("room_id", roomId);
        bundle.putString("page_source", "pre_live");
        bundle.putString("anchor_num", anchorNum);
        PluginBridge.startActivityOrFragment(PluginBridge.getCurrActivity(), target, bundle);
    }

    /**
     * Replies on the UI thread because both loadUrl and the web view's context are used there. For
     * example, callback "onPush" with notifications enabled loads "javascript:onPush(1)".
     */
    private void callbackPushState(final JSONObject jsonObject) {
        JSONObject data = jsonObject.optJSONObject("Data");
        if (data == null) return;
        boolean State = data.optBoolean("State");
        final String callback = data.optString("Callback");
        AppState.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final int pushState = getPushState();
                webView.loadUrl("javascript:" + callback + "(" + pushState + ")");
            }
        });


    }

    /**
     * With State true and notifications off, or with State false, it opens the system notification
     * settings. With State true and notifications already on, it calls the page callback with no
     * arguments.
     */
    private void setPushNotice(final JSONObject jsonObject) {
        JSONObject data = jsonObject.optJSONObject("Data");
        if (data == null) return;
        boolean State = data.optBoolean("State");
        final String callback = data.optString("Callback");
        boolean needReload = data.optBoolean("needReload", true);//webview顶部是否需要刷新，暂时没用上
        if (State) {
            if (!Util.isNotificationEnabled(AppState.getAppContext())) {
                Util.toNotificSettingAct(AppState.getAppContext());
            } else {
                AppState.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + callback + "()");
                    }
                });
            }
        } else {
            Util.toNotificSettingAct(AppState.getAppContext());
        }

    }

    /**
     * Reads the reminder settings from Data, then either adds a daily calendar event after a
     * permission request ("on") or deletes it ("off"). Each branch replies to the page callback on
     * the UI thread.
     */
    private void setCalendarReminder(final JSONObject jsonObject) {
        JSONObject data = null;
        String callback = null;
        String status = null;
        String title = null;
        int hour = 0;
        int minute = 0;
        String description = null;
        int duration = 0;
        int count = 0;
        try {
            data = jsonObject.getJSONObject("Data");
            if (data == null) {
                return;
            }
            // Fields are read in this order, and the first missing required one (Callback, status,
            // title, minute) throws. For example, if "minute" is missing, hour is kept but minute,
            // duration, count and description stay at 0, 0, 0 and null.
            callback = data.getString("Callback");
            status = data.getString("status");
            title = data.getString("title");
            hour = data.optInt("hour", 9);
            minute = data.getInt("minute");
            duration = data.optInt("duration", 5);
            count = data.optInt("count");
            // The default description is the app name from resources followed by a fixed suffix,
            // with a fixed literal used when there is no app context.
            description = data.optString("description", new StringBuilder().append((PluginBridge.getAppContext() != null) ? PluginBridge.getAppContext().getResources
                    ().getString(R.string.app_name) : "书香").append("签到提醒").toString());
        } catch (JSONException e) {
            // 已读到的字段继续生效，未读到的保持默认值
            LogUtil.e(e.getMessage());
        }
        // Stops before any permission request or reply when there is no web view to answer
        // through.
        if (webView == null) return;

        // Only the exact lowercase strings "on" and "off" are acted on, and both need a non-empty
        // title.
        if (!TextUtils.isEmpty(title) && "on".equals(status)) {
            final String reminderTitle = title;
            // Copied into final locals so the anonymous callback can capture them.
            final int reminderHour = hour, reminderMinute = minute, reminderDuration = duration, reminderCount = count;
            final String reminderDescription = description;
            final String reminderCallback = callback;
            PermissionHelper.requestPermissionAsync(new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"}, 1, new PermissionHelper.PermissionCallback() {
                @Override
                public void onRequested(boolean isGranted) {
                    if (isGranted) {
                        SocketPreferences.getInstance().setString("REMINDER_TITLE", reminderTitle);
                        SocketPreferences.getInstance().setBoolean("REMINDER_PERMISSION", true);
                        // 今天的提醒时间已过则从明天开始
                        Date date = Calendar.getInstance().getTime();
                        // Starts tomorrow if today's time has passed. For example, at 10:30 with
                        // reminder 9:00 the date moves a day ahead, then is set to 9:00:00. At
                        // 9:00 with minute 0 the minutes are equal, so today's 9:00 is used.
                        if (date.getHours() > reminderHour || (date.getHours() == reminderHour && date.getMinutes() > reminderMinute)) {
                            // Adds 24 hours before the hour and minute are set, so only the day
                            // changes; the fields use the device's local time zone.
                            date = new Date(date.getTime() + 24 * 60 * 60 * 1000);
                        }
                        date.setHours(reminderHour);
                        date.setMinutes(reminderMinute);
                        date.setSeconds(0);
                        // The event repeats "DAILY", using the page's duration and count.
                        CalendarUtil.addCalendarEvent(PluginBridge.getCurrActivity(), reminderTitle, reminderDescription, date.getTime(), "DAILY", reminderDuration, 0, reminderCount);
                        try {
                            JSONObject callBackData = new JSONObject();
                            callBackData.put("title", reminderTitle);
                            callBackData.put("status", "on");
                            // Replies {"title":...,"status":"on"} on the UI thread, because
                            // loadUrl must run there.
                            AppState.runOnUiThread(() -> {
                                sendJsData(reminderCallback, callBackData);
                            });
                        } catch (JSONException e) {
                            LogUtil.e(e.getMessage());
                        }
                    } else {
                        // On denial, a dialog is shown, and the chosen button index goes to
                        // onPermissionResult.
                        PermissionHelper.alertNormalPermisson(AppState.getString(R.string.title_ask_permission_overlay), AppState
                                .getString(R.string.zz_tip_msg_permission_request_calendar), R.array.alert_btn_setting_permission, (which, args) -> {
                            onPermissionResult(reminderTitle, isGranted, reminderCallback, which, args);
                        });
                    }
                }
                private void sendJsData(String callback, JSONObject data) {
                    webView.loadUrl("javascript:" + callback + "(" + data + ")");
                }
                private void sendJsResult(String callback, JSONObject data) {
                    webView.loadUrl("javascript:" + callback + "(" + data + ")");
                }

                private void onPermissionResult(String title, boolean status, String callback, int which , Object args){
                    // Index 11 opens the calendar settings. Index 12 replies to the page, and
                    // since this path runs only after a denial, status arrives false and the reply
                    // is "noPermission". Other indexes do nothing.
                    switch (which) {
                        case 11:
                            Util.toCalendarSettingAct(AppState.getAppContext());
                            break;
                        case 12:
                            try {
                                JSONObject callBackData = new JSONObject();
                                callBackData.put("title", title);
                                callBackData.put("status", status ? "on" : "noPermission");
                                AppState.runOnUiThread(()->{
                                    sendJsResult(callback, callBackData);
                                });
                            } catch (JSONException e) {
                                LogUtil.e(e.getMessage());
                            }
                            break;
                    }
                }
            });

        } else if (!TextUtils.isEmpty(title) && "off".equals(status)) {
            // An empty array means both calendar permissions are held, so the event matching the
            // title is deleted and "off" is reported.
            String[] permissions = PermissionHelper.checkPermission(new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"});
            if (permissions != null && permissions.length == 0) {
                CalendarUtil.deleteCalendarEvent(webView.getContext(), title);
            } else if (permissions != null && permissions.length > 0) {
                final String reminderTitle = title;
                final String reminderCallback = callback;
                PermissionHelper.alertNormalPermisson(AppState.getString(R.string.title_ask_permission_overlay), AppState
                        .getString(R.string.zz_tip_msg_permission_request_calendar), R.array.alert_btn_setting_permission, (which, args) ->{
                    onCalendarPermissionResult(reminderTitle, reminderCallback, which, args);
                });
                return;
            }

            try {
                final JSONObject callBackData = new JSONObject();
                callBackData.put("title", title);
                callBackData.put("status", "off");

                final String finalCallback = callback;
                AppState.runOnUiThread(()->{
                    callJsWithData(finalCallback, callBackData);
                });

            } catch (JSONException e) {
                LogUtil.e(e.getMessage());
            }
        }

    }

    /**
     * Index 11 opens the calendar settings; index 12 reports "off" to the page without touching
     * the calendar.
     */
    private void onCalendarPermissionResult(String title, String callback, int which, Object args){
        switch (which) {
            case 11:
                Util.toCalendarSettingAct(AppState.getAppContext());
                break;
            case 12:
                try {
                    JSONObject callBackData = new JSONObject();
                    callBackData.put("title", title);
                    callBackData.put("status", "off");
                    AppState.runOnUiThread(()->{
                        callJsWithResult(callback, callBackData);
                    });
                } catch (JSONException e) {
                    LogUtil.e(e.getMessage());
                }
                break;
        }
    }

    /**
     * These helpers build the same script text. For example, callback "onCal" with
     * {"status":"off"} loads "javascript:onCal({"status":"off"})". Callers run them on the UI
     * thread.
     */
    private void callJsWithObject(String callback, JSONObject data) {
        webView.loadUrl("javascript:" + callback + "(" + data + ")");
    }

    private void callJsWithData(String callback, JSONObject data) {
        webView.loadUrl("javascript:" + callback + "(" + data + ")");
    }

    private void callJsWithResult(String callback, JSONObject data) {
        webView.loadUrl("javascript:" + callback + "(" + data + ")");
    }

    /**
     * Takes already-formatted text instead of a JSONObject, so the caller must pass valid script
     * arguments.
     */
    private void callJsFunction(String callback, String data){
        webView.loadUrl("javascript:" + callback + "(" + data + ")");
    }


    /**
     * Reports "on", "off" or "noPermission" for a titled reminder to the page callback.
     */
    public void getCalendarStatus(final JSONObject jsonObject) {
        String title = null;
        String callback = null;
        try {
            if (jsonObject != null) {
                JSONObject data = jsonObject.getJSONObject("Data");
                if (data != null) {
                    title = data.optString("title");
                    callback = data.optString("Callback");
                }
            }
        } catch (Exception e) {
            title = SocketPreferences.getInstance().getString("REMINDER_TITLE", "");
            LogUtil.e(e.getMessage());
        }
        String[] permissions = PermissionHelper.checkPermission(new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"});
        JSONObject data = new JSONObject();

        try {
            // With both permissions held, status reflects whether a calendar event with this title
            // exists; otherwise the saved permission flag is cleared and "noPermission" is
            // reported.
            if (permissions != null && permissions.length == 0) {
                data.put("status", CalendarUtil.hasCalendarEvent(AppState.getAppContext(), title) ? "on" :
                        "off");
                data.put("title", title);
            } else {
                SocketPreferences.getInstance().setBoolean("REMINDER_PERMISSION", false);
                data.put("status", "noPermission");
                data.put("title", title);
            }
        } catch (JSONException e) {
            LogUtil.e(e);
            // 组装JSON失败时，手动拼接结果字符串
            final String finalCallback = callback;
            // The fallback text reports "on" or "off" from the saved permission flag, not from the
            // calendar.
            final String status = "{\"title\" : \"" + title + "\", \"status\" : \"" + (!SocketPreferences.getInstance().getBoolean
                    ("REMINDER_PERMISSION", false) ? "off" : "on") + "\"}";
            AppState.runOnUiThread(() -> {
                callJsFunction(finalCallback, status);
            });
            return;
        }

        final JSONObject finalData = data;
        final String finalCallback = callback;
        AppState.runOnUiThread(() -> {
            callJsWithObject(finalCallback, finalData);

        });
    }


    /**
     * Returns 1 when notifications are enabled for the app and 2 when they are not; it reads
     * webView's context, so webView must be set.
     */
    @JavascriptInterface
    public int getPushState() {
        return Util.isNotificationEnabled(webView.getContext()) ? 1 : 2;
    }

    /**
     * Returns when Data is absent; otherwise HtmlImageCapturer is built from Data and webView, and
     * readyCapture is called with false.
     */
    private void startReadyCapture(final JSONObject jsonObject) {
        JSONObject param = jsonObject.optJSONObject("Data");
        if (param == null) return;
        new HtmlImageCapturer(param, webView).readyCapture(false);
    }

    /**
     * IconId and Visiable are read from the top level of the command, not from Data. If either is
     * missing it stays -1, and nothing happens.
     */
    private void setTitleBarIconVisible(final JSONObject jsonObject) {
        if (webView == null) return;
        Context context = webView.getContext();
        // Only a context that implements WebViewCallback can show or hide title bar icons.
        if (context instanceof WebViewCallback) {
            int IconId = jsonObject.optInt("IconId", -1);
            int Visiable = jsonObject.optInt("Visiable", -1);
            if (IconId == -1 || Visiable == -1) return;
            ((WebViewCallback) context).setTileBarIconVisiable(webView, IconId, Visiable);
        }
    }

    /**
     * 设置CustomWebView的加载类型、返回键行为和是否刷新当前窗口，值为-1时不设置
     */
    private void setUrlLoadOptions(final JSONObject jsonObject) {
        if (webView == null) return;
        Context context = webView.getContext();


        // These keys are also read from the top level of the command.
        int type = jsonObject.optInt("Type", -1);
        int backAction = jsonObject.optInt("BackButtonAction", -1);
        int refreshCurrentWindow = jsonObject.optInt("RefreshCurrentWindow", -1);
        if (type != -1 && webView instanceof CustomWebView) {
            ((CustomWebView) webView).setUrlLoadType(type);
        }
        if (backAction != -1 && webView instanceof CustomWebView) {
            ((CustomWebView) webView).setUrlBackButtonAction(backAction);
        }
        // Any value other than 0 turns refreshing on. For example, 2 sets true and 0 sets false.
        if (refreshCurrentWindow != -1 && webView instanceof CustomWebView) {
            ((CustomWebView) webView).refreshCurrentWindow = refreshCurrentWindow != 0;
        }
    }

    /**
     * -1 means "absent", so a page cannot store -1 this way; other negative values are stored.
     */
    private void setShopProductsCount(final JSONObject jsonObject) {
        int Value = jsonObject.optInt("Value", -1);
        if (Value != -1) {
            SocketPreferences.getInstance().setInt("online_shop_products_count", Value);
        }
    }

    /**
     * Value defaults to 1 and nothing stops the count going negative. For example, a stored 0
     * minus the default stores -1.
     */
    private void minusShopProductsCount(final JSONObject jsonObject) {
        int Value = jsonObject.optInt("Value", 1);
        int cachecount = SocketPreferences.getInstance().getInt("online_shop_products_count", 0);
        SocketPreferences.getInstance().setInt("online_shop_products_count", cachecount - Value);
    }

    /**
     * Parses Data into a download record on the current handler. The record is added before it is
     * started, and start is keyed by its file path; a null parse result does nothing.
     */
    @JavascriptInterface
    public void do_downAndInstallApk(final JSONObject jo) {
        AppState.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                FileDownloadInfor infor = ProtocolParser.onParserApk(jo.optJSONObject(JSON_IDEA_DATA));
                if (infor != null) {
                    FileDownloadManager.getInstance().add(infor);
                    FileDownloadManager.getInstance().start(infor.getFilePath());
                }
            }
        });
    }

    /**
     * Returns whatever network type code AppConfig reports.
     */
    @JavascriptInterface
    public int do_getNetwork() {
        return AppConfig.getNetType();
    }

    /**
     * Mirrors do_backup: a missing "Url" throws, and an empty one does nothing.
     */
    @JavascriptInterface
    public void do_restore(JSONObject jsonObject) throws JSONException {
        String url = jsonObject.getString("Url");
        if (!TextUtils.isEmpty(url)) {
            BackupRestoreManager.getInstance().restoreFrom(url);
        }
    }

    /**
     * Resolves the target activity like do_command. Only the NetworkDiagnose action opens a
     * screen, and the method always returns an empty string.
     */
    @JavascriptInterface
    public String do_debug(String cmd) {
        Activity activity;
        if (webView != null && webView.getContext() instanceof Activity) {
            activity = (Activity) webView.getContext();
        } else {
            activity = AppState.getCurrActivity();
        }
        if (activity.getParent() != null) {
            activity = activity.getParent();
        }
        String actionName;
        JSONObject jsonObject;

        try {
            jsonObject = (JSONObject) new JSONTokener(cmd).nextValue();
            // 获取Action key
            actionName = jsonObject.getString("Action");
            LogUtil.I("js", "actionName:" + actionName);
            if (actionName.equalsIgnoreCase("NetworkDiagnose")) {
                Router.getInstance().build("/main/NetworkDiagnoseActivity").navigation(activity);
                Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
            }
        } catch (Exception e) {
            LogUtil.E("js", "do_debug error");
        }
        return "";
    }

    @JavascriptInterface
    public void do_event(String tagName, String tagExt) {
    }

    @JavascriptInterface
    public void do_event_record(String calssName, String actionName, String idName, int value) {
    }

    /**
     * Returns 1 when ApkUtils finds the app for this url and 0 otherwise.
     */
    @JavascriptInterface
    public int do_checkAppInstalled(String url) {
        return ApkUtils.isInstalled(AppState.getAppContext(), url) ? 1 : 0;
    }

    @JavascriptInterface
    public int do_checkAppStatusWithoutVersion(String url, String version) {
        // Passes the status code from ApkUtils straight back to the page.
        return ApkUtils.checkAppStatusWithoutVersion(AppState.getAppContext(), url, version);
    }

    @JavascriptInterface
    public void do_top() {
        // Runs the page's own scroll function, which scrolls the document to its top-left corner.
        webView.loadUrl("javascript:scroll(0, 0)");
    }

    @JavascriptInterface
    public void resize(float newscale) {
        // Converts the page value to pixels and rounds it, since adding 0.5 before the int cast
        // rounds. For example, density 3 and 100 give 300.5, stored as 300.
        float height = webView.getContext().getResources().getDisplayMetrics().density * newscale + .5f;
        if (customWebView != null) {
            customWebView.setWebViewContentHeight((int) height);
        }
        // The log shows the value received, not the pixel height.
        LogUtil.D("asmith", "webview contentHeight:" + newscale);
    }

    /**
     * The same flag enables or disables both scroll directions at once, and a missing "isenable"
     * disables both.
     */
    @JavascriptInterface
    public void guestureLayoutScreen(JSONObject jsonObject) {
        boolean isenable = jsonObject.optBoolean("isenable", false);
        AppState.setEnableScrollToRight(isenable);
        AppState.setEnableScrollToLeft(isenable);
    }

    /**
     * Behaves exactly like guestureLayoutScreen and reads the same key.
     */
    @JavascriptInterface
    public void setEnableGesture(JSONObject jsonObject) {
        boolean isenable = jsonObject.optBoolean("isenable", false);
        AppState.setEnableScrollToRight(isenable);
        AppState.setEnableScrollToLeft(isenable);
    }

    @JavascriptInterface
    public void notifyDownloadBookStatus() {
        LogUtil.I("LOG", "------------notifyDownloadBookStatus------------");
        // Registers the web view for download book updates.
        webView.registerDownloadBookJS(true);
    }

    @JavascriptInterface
    public int getDownloadBookStatus(String BookId) {
        LogUtil.E("LOG", "GetDownloadBookStatus:" + BookId);
        // The book id is appended directly to the book directory to form the key the download
        // manager uses.
        String bookPath = AppPaths.getBookDir() + BookId;
        DOWNLOAD_INFO info = Ebk3BookDownloadManager.getInstance().getDownloadInfo(bookPath);
        // Returns the stored download status, or -1 when the manager has no record for that path.
        if (info != null) {
            return info.downloadStatus;

        }
        return -1;
    }

    @JavascriptInterface
    public void openAdPage(String url) {
        // Opens the given url with the current activity as the starting point.
        UrlLauncher.startOnlineURLWith(AppState.getCurrActivity(), url, false);
    }

    @JavascriptInterface
    public void setClipboardText(String content) {
        // Any failure, such as a missing service, is ignored and nothing is copied.
        try {
            ClipboardManager cmb = (ClipboardManager) AppState.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(content);
        } catch (Exception e) {
        }

    }

    @JavascriptInterface
    public String getClipboardText() {
        try {
            ClipboardManager cmb = (ClipboardManager) AppState.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // An empty clipboard makes getText return null; the NullPointerException is caught and
            // "" is returned.
            return cmb.getText().toString();
        } catch (Exception e) {
            return "";
        }
    }

    @JavascriptInterface
    public void clearMsg(String name) {
    }

    @JavascriptInterface
    public void uploadTaskList(String url) {
        // Uploads the task list through TaskManager; the url argument is not passed on.
        TaskManager.getInstance().uploadTasks();
    }

    /**
     * 打开更新提示框
     *
     * @param content 更新标题 摘要
     * @param flag    更新标记
     */
    @JavascriptInterface
    public void openUpdateReminder(String content, int flag) {
        // The app handler receives message 173 with the text in obj and the flag in arg1.
        Message msg = new Message();
        msg.what = 173;
        msg.obj = content;// 更新
        msg.arg1 = flag;// 更新标记
        AppState.sendMessage(msg);
    }

    @JavascriptInterface
    public String platform() {
        // Always returns the text of an empty JSON object, "{}".
        return new JSONObject().toString();
    }

    /**
     * 切换用户
     */
    @JavascriptInterface
    public void switchUser(String cmd) {
        try {
            JSONTokener jsonParser = new JSONTokener(cmd);
            // 此时还未读取任何json文本，直接读取就是一个 JsonObject对象。
            // 如果这个对象是集合，则可以转换为JsonArray,否则就是JsonObject
            JSONObject jsonObject = (JSONObject) jsonParser
                    .nextValue();
            // Only a "result" of changeUser, in any case, switches accounts.
            String actionName = jsonObject.getString("result");
            if (actionName.equalsIgnoreCase("changeUser")) {
                JSONObject data = jsonObject.getJSONObject("Data");
                // UserName, Password and Rgt are required, and a missing one throws into the catch
                // before any account change.
                String username = data.getString("UserName");
                String passwordMd5 = data.getString("Password");
                String rgt = data.getString("Rgt");
                String nickName = data.optString("NickName", null);
                // Without a nickname the short update runs; with one, the longer form receives the
                // nickname and fills the remaining slots with null or empty strings.
                if (TextUtils.isEmpty(nickName)) {
                    AccountManager.getInstance().updateAccount(username, rgt);
                } else {
                    AccountManager.getInstance().updateAccount(null, username, rgt, nickName, null, "", "");
                }
            }
        } catch (Exception e) {
            LogUtil.E("json", "switchUser error");
        }
    }

    @JavascriptInterface
    public void openURL(String url) {
        // Hands the url to AppState to open in a browser.
        AppState.openURLByBrowser(url);
    }

    @JavascriptInterface
    public String get_sid(String cmd) {
        // Only a page of the app's own host gets the session id; its address is read on the UI thread.
        FutureTask<String> pageUrl = new FutureTask<String>(() -> webView == null ? null : webView.getUrl());
        // WebView.getUrl must be called on the UI thread, so the task runs there and get() blocks
        // this bridge thread until the address is known.
        AppState.runOnUiThread(pageUrl);
        try {
            // If the lookup fails or the host check fails, the page gets an empty string instead
            // of the session id.
            return UrlBuilder.isIreaderHost(pageUrl.get()) ? AccountManager.getInstance().getUserSSID() : "";
        } catch (Exception e) {
            return "";
        }
    }

    @JavascriptInterface
    public String getUserInfor() {
        // Returns the account's URL parameter string as AccountManager builds it.
        return AccountManager.getInstance().getUrlParam();
    }

    /**
     * 获取今日已经阅读的时间
     */
    @JavascriptInterface
    public int getTodayReadingTime() {
        // Returns the value Util reports for today's reading time.
        return Util.getTodayReadingTime();
    }

    /**
     * 按WindowType跳转：1 当前web加载ActionURL；2 打开ActionURL；3 关闭当前页面并打开ActionURL；
     * 4 关闭当前页面；5 关闭当前页面并打开ActionURL
     */
    @JavascriptInterface
    public void goOnline(String key) {
        try {
            JSONObject obj = new JSONObject(key);

            // A missing WindowType is 0 and reaches the default branch, which does nothing.
            int windowType = obj.optInt("WindowType", 0);
            obj.optBoolean("GoBack", true);

            JSONObject data = obj.optJSONObject("Data");
            // ActionURL comes from Data, and types 1, 2, 3 and 5 return early when it is empty.
            String ActionUrl = data == null ? "" : data.optString("ActionURL", "");
            switch (windowType) {
                case 1://	web页面刷新
                    if (TextUtils.isEmpty(ActionUrl)) return;
                    webView.loadUrl(ActionUrl);
                    break;
                case 2://	打开新的web
                    if (TextUtils.isEmpty(ActionUrl)) return;
                    ActionUrl = data.optString("ActionURL", "");
                    UrlLauncher.startOnlineURL(AppState.getCurrActivity(), ActionUrl, false);
                    break;
                case 3://	当前页面finish后打开新的web
                    if (TextUtils.isEmpty(ActionUrl)) return;
                    // The current activity is finished first, and the new url is then started from
                    // the activity AppState reports as current.
                    AppState.getCurrActivity().finish();
                    UrlLauncher.startOnlineURL(AppState.getCurrActivity(), ActionUrl, false);
                    break;
                case 4:
                    AppState.getCurrActivity().finish();
                    break;
                case 5:
                    if (TextUtils.isEmpty(ActionUrl)) return;
                    int index = data.optInt("ActionIndex", 0);

                    AppState.getCurrActivity().finish();

                    // Type 5 uses the UrlLauncher overload with an empty string as its third
                    // argument.
                    UrlLauncher.startOnlineURL(AppState.getCurrActivity(), ActionUrl, "");
                    break;

                default:

                    break;
            }

        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void registeOnResume(boolean flag) {
        try {
            // A null webView throws NullPointerException here, which is caught and logged.
            webView.setRegistOnResume(flag);
        } catch (Exception e) {
            LogUtil.I("log", e.getMessage());
        }
    }

    /**
     * 注册onResume
     */
    @JavascriptInterface
    public void registOnResumeHasInterval(boolean flag, long fitIntervalTime) {
        try {
            // Same as registeOnResume, with an extra interval passed to the web view.
            webView.setRegistOnResume(flag, fitIntervalTime);
        } catch (Exception e) {
            LogUtil.I("log", e.getMessage());
        }
    }

    /**
     * 完成任务
     *
     * @param jsonObject
     */
    private void doTask(JSONObject jsonObject) {
        // Returns when Data is missing; only Type "readTime", compared ignoring case, is reported.
        JSONObject data = jsonObject.optJSONObject("Data");
        if (data == null) return;
        String type = data.optString("Type");
        if (type.equalsIgnoreCase("readTime")) {
            int Typeid = data.optInt("TypeId");
            int SubId = data.optInt("SubTypeId");
            int PageType = data.optInt("PageType");
            String url = data.optString("Url");
            Bundle bundle = new Bundle();
            bundle.putInt("TypeId", Typeid);
            bundle.putInt("SubTypeId", SubId);
            bundle.putInt("PageType", PageType);
            bundle.putBoolean("newActivity", true);

            // Reports the task finish with the ids read from Data and the fixed value 20000.
            ReportManager.reportTaskFinish(Typeid, SubId, PageType, 20000);
        }
    }

    @JavascriptInterface
    public String recrypt(String encryedStr) {
        final String privateKey = "MIGfMA0GCScPQUb0FUAVFGWKB6CNRMIWuVVGlSJDjBopL3AGLKdIRAlACGt44zN6kGTpUsYbPdedUL2XJaHZemIAAudcQHB33aJUljIrOoEB1wJyXIYaIR4FU1tEUM60fnKrCCknGFeifx1ly3K/1Tcj8iN0QDu9zzNZYSEbxNCGayFn7gBn2Weyx9xOINgS7xtXSyUiAkVOD+IScoAKTFMI";
        // Decrypts the page's string with the key string held in this method, then returns
        // AccountManager's getRecryptString of the result.
        String str = RsaUtil.decryptLongStringByPublicKey(encryedStr, privateKey);
        return AccountManager.getInstance().getRecryptString(str);
    }

    /**
     * Implemented by the web view's context. setTitleBarIconVisible checks for it with instanceof
     * before calling, and that is the only method called here.
     */
    public interface WebViewCallback {
        void onLoadHelpCenter();

        void setIsTimeOut(boolean isTimeOut);

        void setTileBarIconVisiable(AbsDownloadWebView webView, int iconId, int visible);

        void showPhotoDialog(String url, int type);
    }
}
