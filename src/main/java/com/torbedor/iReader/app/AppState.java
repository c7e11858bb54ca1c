/*
 * Holds process-wide static state for the reader app and routes UI work through Android Handler
 * messages. Start-up calls onApplicationAttachBaseContext and then onApplicationCreated, which
 * stores the application context that getPackageName, getString, initSignature and getTheme depend
 * on. The init methods each prepare one subsystem, and several of them guard against running
 * twice. setCurrActivity tracks the foreground activity. The toast, dialog and progress helpers
 * post numbered messages to that activity's handler when it is an ActivityBase, and otherwise to
 * the global handler set by setmHandler; the sendMessage helpers skip the send when neither
 * handler exists.
 */
package com.torbedor.iReader.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.JNI.Jni;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.local.item.LocalItemHelper;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.theme.SkinTheme;
import com.torbedor.iReader.theme.ThemeBase;
import com.torbedor.iReader.theme.ThemeConstants;
import com.torbedor.iReader.theme.base.ThemeFragmentActivity;
import com.torbedor.iReader.thirdplatform.ThirdPlatformSdk;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.widget.dialog.DialogEventListener;
import com.torbedor.iReader.utils.ReflexUtil;
import com.torbedor.utils.ProcessUtil;
import com.torbedor.utils.ToastUtil;
import com.torbedor.utils.dao.BookItem;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class AppState {

    /**
     * Registered on an ActivityBase by the showProgressDialog overloads together with a tag, which
     * is null in the overloads that take none.
     */
    public interface DialogCancelListener {
        void onCancel(Object tag);
    }

    public static volatile boolean isExiting;
    public static volatile boolean isRestarting;

    /**
     * 是否允许向左、向右滑动
     */
    private static boolean enableScrollToLeft = true;
    private static boolean enableScrollToRight = true;


    public static int launchCount;
    public static boolean isColdStart;


    public static Application application;

    public static ArrayList<String> notifiedNames;

    /**
     * The app context
     */
    public static Context appContext;
    public static Handler handler;

    private static boolean switchingUser;
    @SuppressLint("StaticFieldLeak")
    private static Activity currActivity;


    /** 主线程 */
    public static Thread mainThread;
    public static boolean isMainProcess;

    public static volatile ClassLoader classLoader;
    public static int versionCode;

    public static volatile Resources appResources;
    private static volatile Resources nowResources; // 当前使用的res

    public static boolean inited;
    private static Object initLock = new Object();
    private static int initFlags;

    private static boolean pluginInitialized;

    public static String bookName;
    public static String bookTitle;
    public static String bookPath;
    public static String bookId;
    public static String bookUid;
    public static String chapterId;

    public static boolean isShowComment;
    @SuppressLint("StaticFieldLeak")
    private static WebView win;
    private static boolean webViewTimersPaused;
    public static boolean onWindowFocusChanged = false;

    public static boolean needScroll = false;
    public static boolean isFromNotification;
    public static boolean isFromShortcut;
    public static boolean isFromPush;
    public static boolean isFromThirdApp;
    public static boolean isFromDeepLink;

    public static boolean isInMultiWindow;
    public static boolean isInMultiWindowBottom;
    public static boolean isScreenPortrait = true;
    public static boolean multiWindowChecked;
    public static boolean netProxyTipShown;
    public static boolean isShowingAd;

    /**
     * Despite the name this returns nothing and only maintains the "SLIDE_TIME_LIMIT" timestamp in
     * SocketPreferences, passing the current time as getLong's fallback.
     */
    public static void isInSevenDay() {
        long store_time = System.currentTimeMillis();
        long limitTime = SocketPreferences.getInstance().getLong("SLIDE_TIME_LIMIT", store_time);
        // 604800000 ms is 7 × 24 × 3600 × 1000, so once the stored time is more than seven days
        // old the method leaves it untouched.
        if ((store_time - limitTime) > 604800000L) {// 7天
            return;
        }
        // The write happens only when the value read equals the current time, as when getLong
        // hands back its fallback argument; an earlier stored time is kept, so it records when the
        // window began rather than the latest call.
        if (store_time >= limitTime && limitTime == store_time) {
            SocketPreferences.getInstance().setLong("SLIDE_TIME_LIMIT", store_time);
        }
    }

    /**
     * The handler
     */

    public static void setmHandler(Handler handler) {
        AppState.handler = handler;
    }

    public static Handler getHandler() {
        return handler;
    }

    /**
     * 设置当前的activity
     *
     * @param activity
     */

    public static synchronized void setCurrActivity(Activity activity) {

        // Activities that ReflexUtil classifies as event activities never replace the tracked
        // activity.
        if (ReflexUtil.checkIsEventActivity(activity)) {
            return;
        }

        // On API 29 and above an activity is recorded only if the task list shows it on top or it
        // is the welcome activity. A null argument therefore leaves the old value in place there,
        // while below API 29 it clears currActivity.
        if (Build.VERSION.SDK_INT >= 29) {
            if (isTopActivity(activity) || (activity != null && ReflexUtil.checkIsWelcomeActivity(activity))) {
                AppState.currActivity = activity;
            }
        } else {
            AppState.currActivity = activity;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static boolean isTopActivity(Activity activity) {
        // Returning false for null is what keeps setCurrActivity(null) from clearing the field on
        // API 29+.
        if (activity == null) return false;

        boolean isTop = false;
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = null;

        try {
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                // Asking for one task returns only the front task, whose topActivity is compared
                // below.
                runningTaskInfos = activityManager.getRunningTasks(1);
            }

            if (runningTaskInfos != null) {
                int sizeList = runningTaskInfos.size();
                if (sizeList > 0) {
                    ComponentName componentName = runningTaskInfos.get(0).topActivity;
                    if (componentName != null) {
                        String className = componentName.getClassName();
                        // Matches by substring of the simple name: "ReadActivity" matches
                        // "com.torbedor.iReader.ReadActivity", but also any top class whose name
                        // merely contains that text.
                        isTop = className.contains(activity.getClass().getSimpleName());
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.E("ActivityManager", "isTopActivity error " + e.getMessage());
            // Any failure counts as being on top, so setCurrActivity still records the activity
            // instead of keeping a stale one.
            isTop = true;
        }
        return isTop;
    }

    /**
     * 初始化SharedPreferences并初始化插件
     */
    public static void onApplicationAttachBaseContext(Application app) {
        // Preferences are loaded on a separate thread at priority 8, which is above the normal 5.
        // PluginManager.init runs right away on the caller's thread without waiting for it.
        Thread t = new Thread("thread_init.sp") {
            @Override
            public void run() {
                super.run();
                SocketPreferences.getInstance().init();
                SocketPreferences.getInstance().init();
            }
        };
        t.setPriority(8);
        t.start();
        PluginManager.init(app);
    }

    /***
     * 从application的onCreate走到的
     *
     * @param application
     */
    public static void onApplicationCreated(Application application) {
        // The context must be stored first because isMainProcess, ThirdPlatformSdk and later
        // getAppContext callers can rely on it.
        setmAppContext(application);
        isMainProcess = isMainProcess();

        if (isMainProcess) {
            //只有主进程才初始化三方sdk
            ThirdPlatformSdk.initSdk(application);
        }
        // These two keys are reset on every process start, in every process, not just the main
        // one.
        SocketPreferences.getInstance().setLong("sp_key_timestamp_show_audio_cover", -1L);
        SocketPreferences.getInstance().setBoolean("user_agree_privacy_dialog_by_login", false);
        ReflexUtil.initApplicationLifeManager();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setmAppContext(Context context) {
        AppState.appContext = context;
    }

    public static LayoutInflater getLayoutInflater(Context context) {
        // A ThemeFragmentActivity supplies its own inflater; any other non-null context gets a
        // plain one, and null falls back to the application.
        if (context instanceof ThemeFragmentActivity) {
            return ((ThemeFragmentActivity) context).getLayoutInflater();
        } else if (context != null) {
            return LayoutInflater.from(context);
        }
        return LayoutInflater.from(application);
    }

    /**
     * 获取CPU个数
     */
    public static int getNumCores() {
        // Counts entries under the kernel CPU directory; any exception, including listFiles
        // returning null when the directory is unreadable, reports a single core.
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    // Only "cpu" plus exactly one digit matches, so cpu0 to cpu7 on an eight-core
                    // device give 8, while cpufreq and cpuidle are skipped.
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            });
            return files.length;
        } catch (Exception e) {
            return 1;
        }
    }

    public static synchronized Handler getCurrHandler() {

        // Prefers the current ActivityBase's own handler so messages reach the visible screen;
        // other activities or none fall back to the global handler.
        if (currActivity != null && currActivity instanceof ActivityBase) {
            return ((ActivityBase) currActivity).getHandler();
        } else {
            return getHandler();
        }

    }

    /**
     * Same choice as the no-argument version, but for an explicitly given activity instead of the
     * tracked one.
     */
    public static Handler getCurrHandler(Activity activity) {
        if (activity != null && activity instanceof ActivityBase) {
            return ((ActivityBase) activity).getHandler();
        } else {
            return getHandler();
        }
    }

    public static void sendMessage(int type, Object data) {
        // Plain sends go through the delayed variant with a zero delay.
        sendMessage(type, data, 0L);
    }

    public static void sendMessage(int type, int data1, int data2) {
        // getCurrHandler is called again for each step, so each call re-reads currActivity under
        // the class lock.
        if (getCurrHandler() != null) {
            Message msg = getCurrHandler().obtainMessage();
            msg.what = type;
            msg.arg1 = data1;
            msg.arg2 = data2;
            getCurrHandler().sendMessage(msg);
        }
    }

    public static void sendMessage(int type, Object data, Bundle extraData) {
        if (getCurrHandler() != null) {
            Message msg = getCurrHandler().obtainMessage();
            msg.what = type;
            msg.obj = data;
            // extraData becomes the message's Bundle, read by the receiver through getData.
            msg.setData(extraData);
            getCurrHandler().sendMessage(msg);
        }
    }

    public static void sendMessage(int type, Object data, long delay) {
        if (getCurrHandler() != null) {
            Message msg = getCurrHandler().obtainMessage();
            msg.what = type;
            msg.obj = data;
            getCurrHandler().sendMessageDelayed(msg, delay);
        }
    }

    public static void sendMessageDelay(int type, Object data, long delay) {
        if (getCurrHandler() != null) {
            Message msg = getCurrHandler().obtainMessage();
            msg.what = type;
            msg.obj = data;
            getCurrHandler().sendMessageDelayed(msg, delay);
        }
    }

    /**
     * The caller supplies the whole Message; it is not sent at all when no handler is available.
     */
    public static void sendMessage(Message msg) {
        if (getCurrHandler() != null) {
            getCurrHandler().sendMessage(msg);
        }
    }

    public static void sendMessage(Activity activity, int type, Object data) {
        if (getCurrHandler(activity) != null) {
            Message msg = getCurrHandler(activity).obtainMessage();
            msg.what = type;
            msg.obj = data;
            getCurrHandler(activity).sendMessage(msg);
        }
    }

    public static void sendEmptyMessage(int type) {
        if (getCurrHandler() != null) {
            getCurrHandler().sendEmptyMessage(type);
        }
    }

    public static void sendEmptyMessage(int type, long delay) {
        if (getCurrHandler() != null) {
            getCurrHandler().sendEmptyMessageDelayed(type, delay);
        }
    }

    /**
     * Always posts, even when already on the main thread, and drops the runnable if no handler has
     * been set.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (getHandler() != null) {
            getHandler().post(runnable);
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        // Runs inline only on the thread stored in mainThread; if that field is unset every call
        // posts through handler, which setmHandler must have set before.
        if (Thread.currentThread() != mainThread) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * 设置当前的书
     *
     * @param name
     * @param chapIndex
     */
    public static void setCurrBook(String name, int chapIndex) {
        // Remembers the book and chapter index that canBookAppend compares against.
        currBookName = name;
        currBookIndex = chapIndex;
    }

    public static void clearBookStatus() {
        currBookName = "";
        currBookIndex = 0;
    }

    /**
     * Null until setCurrBook or clearBookStatus runs; clearBookStatus sets it to the empty string.
     */
    private static String currBookName;

    private static int currBookIndex;

    public static boolean canBookAppend(String newBookName) {
        // newBookName must be non-null. A different name, including when nothing has been set yet,
        // always allows appending.
        if (!newBookName.equals(currBookName)) {
            return true;
        }
        // For the same book, only chapter index 0 allows it: setCurrBook("a", 0) then
        // canBookAppend("a") gives true, but after setCurrBook("a", 3) it gives false.
        if (currBookIndex == 0) {
            return true;
        }

        return false;
    }


    public static ClassLoader getClassLoader() {
        // A class loader assigned to the volatile field takes priority; otherwise the
        // application's own loader is used.
        if (classLoader != null) {
            return classLoader;
        } else {
            return application.getClassLoader();
        }
    }

    public static Activity getCurrActivity() {
        return currActivity;
    }

    public static void startActivity(Intent intent) {
        // Copying the field into a local means a concurrent setCurrActivity between the null check
        // and the call cannot change which activity is used.
        Activity activity = currActivity;
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    public static void startActivityForResult(Intent intent, int requestCode) {
        Activity activity = currActivity;
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            // Exceptions, such as Android's IllegalArgumentException for a receiver that was never
            // registered, are printed and swallowed.
            appContext.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always the application's resources, as opposed to getNowResources, which returns whatever
     * setNowResources last stored and may be null.
     */
    public static Resources getResources() {
        return application.getResources();
    }

    public synchronized static Resources getNowResources() {
        return nowResources;
    }

    public synchronized static void setNowResources(Resources resources) {
        nowResources = resources;
    }

    public static String getString(int id) {
        return getResources().getString(id);
    }

    public static String getString(String name, String defName) {
        // Only names with the "@string/" prefix are looked up; anything else, or null, returns
        // defName directly.
        if (name != null && name.startsWith("@string/")) {
            Resources res = getResources();
            int id = res.getIdentifier(name, "string", getAppContext().getPackageName());
            // getIdentifier returns 0 when no string resource matches, which also yields defName.
            if (id != 0) {
                try {
                    return res.getString(id);
                } catch (IndexOutOfBoundsException e) {
                    return defName;
                }
            }
        }
        return defName;
    }

    public static void showToast(int id) {
        showToast(getString(id));
    }

    public static void showToast(int id, long timeout) {
        showToast(getString(id), timeout);
    }

    public static void showToast(String msg) {
        ToastUtil.centerShow(msg);
    }

    public static void showToast(String msg, long timeout) {
        // The timeout is passed on as the message delay, so the type-2 message is posted that many
        // milliseconds later.
        sendMessage(2, msg, timeout);
    }

    public static void showToast(Spanned spanned) {
        // Spanned text goes out as message type 20 instead of the plain ToastUtil path.
        sendMessage(20, spanned);
    }

    public static void showDialog(String content, DialogEventListener l, Object tag) {
        showDialog("", content, l, tag);
    }

    public static void showDialog(String title, String content, DialogEventListener l, Object tag) {
        // The listener and tag are attached to the current ActivityBase before the message is
        // sent, so the handler finds them when it builds the dialog.
        if (currActivity != null && currActivity instanceof ActivityBase) {
            ((ActivityBase) currActivity).setDialogEventListener(l, tag);
        }

        // Message 3100 carries title and content as a two-element array; the overloads without a
        // title pass an empty title.
        String[] s = new String[]{title, content};
        sendMessage(3100, s);
    }

    public static void showDialog(String content, int positiveId, DialogEventListener l, Object tag) {
        showDialog("", content, positiveId, l, tag);
    }

    public static void showDialog(String title, String content, int positiveId, DialogEventListener l, Object tag) {
        if (currActivity != null && currActivity instanceof ActivityBase) {
            ((ActivityBase) currActivity).setDialogEventListener(l, tag);
        }

        String[] s = new String[]{title, content};
        Message msg;
        // Without a handler a bare Message is created, but sendMessage(Message) then drops it
        // because there is still no handler to send it through.
        if (getCurrHandler() != null) {
            msg = getCurrHandler().obtainMessage();
        } else {
            msg = new Message();
        }
        // Message 3103 adds the positive button resource id in arg1.
        msg.what = 3103;
        msg.arg1 = positiveId;
        msg.obj = s;
        AppState.sendMessage(msg);
    }

    public static void showDialog_custom(String title, String content, int positiveId, DialogEventListener l, boolean sina, Object tag) {
        if (currActivity != null && currActivity instanceof ActivityBase) {
            ((ActivityBase) currActivity).setDialogEventListener(l, tag);
        }

        String[] s = new String[]{title, content};
        Message msg;
        // The flag only selects arg2: true sends 0 and false sends 1, with everything else the
        // same as in showDialog.
        if (sina) {
            msg = getCurrHandler().obtainMessage();
            msg.what = 3103;
            msg.arg1 = positiveId;
            msg.arg2 = 0;
            msg.obj = s;
            AppState.sendMessage(msg);
        } else {
            msg = getCurrHandler().obtainMessage();
            msg.what = 3103;
            msg.arg1 = positiveId;
            msg.arg2 = 1;
            msg.obj = s;
            AppState.sendMessage(msg);
        }
    }

    public static void showProgressDialog(String content) {
        // Nothing is shown unless an activity is tracked, even if the global handler exists.
        if (currActivity != null) {
            sendMessage(3, content);
        }
    }

    public static void showProgressDialog(String content, DialogCancelListener l) {
        if (currActivity != null) {
            if (currActivity instanceof ActivityBase) {
                ((ActivityBase) currActivity).setDialogListener(l, null);
            }
            sendMessage(3, content);
        }
    }

    public static void showProgressDialog(String content, DialogCancelListener l, Object tag) {
        if (currActivity != null) {
            if (currActivity instanceof ActivityBase) {
                ((ActivityBase) currActivity).setDialogListener(l, tag);
            }
            sendMessage(3, content);
        }
    }

    /**
     * These overloads target the given activity's handler rather than the tracked one, so they
     * work whether or not that activity is current.
     */
    public static void showProgressDialog(Activity activity, String content, DialogCancelListener l) {
        if (activity != null) {
            if (activity instanceof ActivityBase) {
                ((ActivityBase) activity).setDialogListener(l, null);
            }
            sendMessage(activity, 3, content);
        }
    }

    public static void showProgressDialog(Activity activity, String content, DialogCancelListener l, Object tag) {
        if (activity != null) {
            if (activity instanceof ActivityBase) {
                ((ActivityBase) activity).setDialogListener(l, tag);
            }
            sendMessage(activity, 3, content);
        }
    }

    /**
     * Called directly on the activity rather than through a message, so it runs on the caller's
     * thread.
     */
    public static void cancelProgressDialog(int pid) {
        if (currActivity != null) {
            if (currActivity instanceof ActivityBase) {
                ((ActivityBase) currActivity).cancelProgressDialog(pid);
            }
        }
    }

    public static void hideProgressDialog() {
        hideProgressDialog(0);
    }

    public static void hideProgressDialog(int id) {
        if (currActivity != null) {
            // The id travels boxed in msg.obj of message type 4 with no delay; the no-argument
            // version sends 0.
            sendMessage(4, id);
        }
    }

    public static int getPreferenceMode() {
        // -100 marks "not yet resolved"; the first call caches the result so reflection runs at
        // most once per successful lookup.
        if (preferenceMode != -100) {
            return preferenceMode;
        }
        try {
            // Reads Context.MODE_MULTI_PROCESS by reflection so the value is taken from the
            // running platform.
            Field field = Context.class.getField("MODE_MULTI_PROCESS");
            preferenceMode = field.getInt(null);
            return preferenceMode;
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (NoSuchFieldException e) {
        }

        // If the constant cannot be read, mode 0 is cached and returned.
        preferenceMode = 0;
        return preferenceMode;
    }

    /**
     * Assigned in static initialization, before any call to getPreferenceMode can run.
     */
    private static int preferenceMode = -100;

    public static String getPackageName() {
        return getAppContext().getPackageName();
    }

    /**
     * 判断是否在主进程
     *
     * @return
     */
    public static boolean isMainProcess() {
        return ProcessUtil.isMainProcess();
    }

    public static boolean isInited() {
        return inited;
    }

    public static void setIsInit(boolean isInit) {
        inited = isInit;
    }

    public static boolean isSwitchUser() {
        return switchingUser;
    }

    public static void setSwitchUser(boolean switchUser) {
        switchingUser = switchUser;
    }

    public static boolean getEnableScrollToLeft() {
        return enableScrollToLeft;
    }

    public static boolean getEnableScrollToRigh() {
        return enableScrollToRight;
    }

    public static void setEnableScrollToLeft(boolean enable) {
        enableScrollToLeft = enable;
    }

    public static void setEnableScrollToRight(boolean enable) {
        enableScrollToRight = enable;
    }

    /**
     * 浏览器中打开URL
     *
     * @param url
     * @return
     */
    public static boolean openURLByBrowser(String url) {
        try {
            if (url.startsWith("HTTPS://")) {
                url = url.replaceFirst("HTTPS://", "https://");
            } else if (url.startsWith("HTTP://")) {
                url = url.replaceFirst("HTTP://", "http://");
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // With no tracked activity no browser is opened, yet the method still returns true;
            // only an exception, such as a null url, returns false.
            if (currActivity != null) {
                currActivity.startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
            return false;
        }
    }

    public static void initWebViewThread() {
        try {
            String processName = ProcessUtil.getProcessName();
            // 非主进程使用独立的WebView数据目录
            if (!mainProcessName.equals(processName) && Build.VERSION.SDK_INT >= 28) {
                WebView.setDataDirectorySuffix(processName);
            }
            // Only the main process keeps a single WebView, created once, which the timer pause
            // and resume methods act on.
            if (mainProcessName.equals(processName) && win == null) {
                win = new WebView(getAppContext());
            }
        } catch (Throwable e) {
        }
    }

    public static void pauseWebViewTimers() {
        WebView view = win;
        // pauseTimers pauses timers for all WebViews in the process; the flag keeps repeated pause
        // or resume calls from being issued twice in a row.
        if (view != null && !webViewTimersPaused) {
            view.pauseTimers();
            webViewTimersPaused = true;
        }
    }

    public static void resumeWebViewTimers() {
        WebView view = win;
        if (view != null && webViewTimersPaused) {
            view.resumeTimers();
            webViewTimersPaused = false;
        }
    }


    public static void initFont() {
        synchronized (initLock) {
            // 字体已初始化
            if ((initFlags & 1) == 1) {
                return;
            }

            // 初始化字体管理
            FontManager.getInstance().initFonts();
            // 刷新字体
            com.torbedor.iReader.JNI.reflect.FontManager.getInstance().refreshFonts(new File(AppPaths.getFontDir()));

            // The bit is set only after both font steps finish, so an exception in either leaves
            // it clear and a later call tries again.
            initFlags |= 1;
        }
    }


    /**
     * 设置签名
     */
    public static void initSignature() {
        PackageManager pm = appContext.getPackageManager();
        try {
            // Reads the package's signatures from the PackageManager and keeps only the first one,
            // storing it in Jni.ac.
            PackageInfo signPi = pm.getPackageInfo(appContext.getApplicationInfo().packageName, PackageManager.GET_SIGNATURES);
            Signature sign = signPi.signatures[0];

            Jni.ac = sign;
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
        }
    }

    public static void initBookParser() {
        try {
            SocketPreferences p = SocketPreferences.getInstance();
            int tempDirVersion = 1;
            // The cache directory is cleared whenever the stored "dir_temp_version" differs from
            // tempDirVersion. A fresh install reads 0, clears once and stores 1; raising
            // tempDirVersion to 2 would clear it once more on the next run.
            boolean clearDir = p.getInt("dir_temp_version", 0) != tempDirVersion;
            if (clearDir) {
                new LocalItemHelper().deleteDir(AppPaths.getCacheDir(), false);
                p.setInt("dir_temp_version", tempDirVersion);
            }
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    /**
     * Resolves the shared-preferences and database directories into AppPaths.
     * initSharedPrefsMethod must succeed before initSharedPrefsDir, which otherwise returns
     * without doing anything.
     */
    static class PathInitializer {

        private static Method sharedPrefsMethod;

        //===========================================================

        /**
         * 初始化获取ContextWrapper.getSharedPrefsFile的方法
         *
         * @return
         */
        static boolean initSharedPrefsMethod() {
            // The reflected method is cached, so later calls return true without another lookup.
            if (sharedPrefsMethod != null) {
                return true;
            }
            try {
                Class<?> contextWrapperCls = Class.forName("android.content.ContextWrapper");
                Class[] prefs = {String.class};
                // ContextWrapper.getSharedPrefsFile is looked up by reflection with a single
                // String parameter; failures are logged and reported as false.
                sharedPrefsMethod = contextWrapperCls.getMethod("getSharedPrefsFile", prefs);
                return true;
            } catch (SecurityException e) {
                LogUtil.E("log", e.getMessage());
            } catch (NoSuchMethodException e) {
                LogUtil.E("log", e.getMessage());
            } catch (ClassNotFoundException e) {
                LogUtil.E("log", e.getMessage());
            }
            return false;
        }

        static void initSharedPrefsDir(Context context) {
            if (sharedPrefsMethod == null) {
                return;
            }

            File prefFile = null;
            try {
                // Any preferences name works here, because only the parent directory of the
                // returned file is used.
                Object[] args = {"A"};
                prefFile = (File) sharedPrefsMethod.invoke(context, args);
            } catch (Exception e) {
                LogUtil.E("log", e.getMessage());
            }

            if (prefFile == null) {
                return;
            }

            File parent = prefFile.getParentFile();
            // The directory is adopted only if it exists and is writable, and it is stored with a
            // trailing slash so callers can append file names directly.
            if (parent != null && parent.isDirectory() && parent.canWrite()) {
                AppPaths.sharedPrefsDir = parent.getAbsolutePath();
                if (!AppPaths.sharedPrefsDir.endsWith("/")) {
                    AppPaths.sharedPrefsDir += "/";
                }
            }
        }

        //===========================================================

        static void initDatabaseDir(Context context) {
            // getDatabasePath only builds the path, so the file need not exist; its parent
            // directory must exist and be writable to be stored.
            File databaseFile = context.getDatabasePath("shortstory.db");
            if (databaseFile == null) {
                return;
            }

            File parent = databaseFile.getParentFile();
            if (parent != null && parent.isDirectory() && parent.canWrite()) {
                AppPaths.databaseDir = parent.getAbsolutePath();
                if (!AppPaths.databaseDir.endsWith("/")) {
                    AppPaths.databaseDir += "/";
                }
            }
        }
    }

    public static void showDebugToast(String message) {
        // Sent as message type 2 with a "DEBUG:" prefix and no delay, only while debugToastEnabled
        // is true.
        if (debugToastEnabled) {
            sendMessage(2, "DEBUG:" + message);
        }
    }

    /**
     * 是否调试模式
     */
    public static boolean debugToastEnabled;

    public static boolean ttsFirstStarted;

    @SuppressLint("StaticFieldLeak")
    public static ThemeBase theme;
    public static boolean isOpenRemoveAdv = false;
    public static boolean isSplashShown;
    public static boolean isFirstResume = true;

    public static ThemeConstants getTheme() {
        // A null appContext means onApplicationCreated has not run in this process, and the
        // process is killed instead of returning a theme.
        if (appContext == null) {
            // 杀死进程
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        return theme;
    }

    public static void initTheme() {
        try {
            // 皮肤目录不存在时切回默认皮肤
            String themeStr = ReadSettingsManager.getInstance().getGeneralConfig().readerTheme;
            // A configured skin whose directory is missing is switched back to the default skin,
            // unless it already is the default.
            if (!FileUtil.isDirExist(AppPaths.getSkinDir() + themeStr)) {
                if (!themeStr.equals(ThemeConstants.defaultSkinName)) {
                    ReadSettingsManager.getInstance().getGeneralConfig().changeReaderSkinTo(ThemeConstants.defaultSkinName);
                }
            }

            SocketPreferences p = SocketPreferences.getInstance();
            String version = p.getString("iReader_version", "0");
            // An empty stored version is recovered from backup slot 2 if that backup exists, and
            // is written back to preferences.
            if (StringUtil.isEmptyNull(version)) {
                if (BackUpFiles.isBackUpFileExist(2)) {
                    version = BackUpFiles.readBackUpFromFile(2);
                    if (!StringUtil.isEmptyNull(version)) {
                        p.setString("iReader_version", version);
                    }
                }
            }
            try {
                int iVersion = Integer.parseInt(version);
                // Versions below 6800 force the default skin: "6700" resets it and "6800" keeps
                // it. A non-numeric or empty version skips this check.
                if (iVersion < 6800) {
                    ReadSettingsManager.getInstance().getGeneralConfig().changeReaderSkinTo(ThemeConstants.defaultSkinName);
                }
            } catch (Exception e) {

            }
            // The theme is always built with the default skin name, and then initVersion receives
            // the skin the configuration ends up with.
            theme = new SkinTheme(ThemeConstants.defaultSkinName, appContext);
            theme.initVersion(ReadSettingsManager.getInstance().getGeneralConfig().readerTheme);
        } catch (Throwable e) {
            LogUtil.E("log", e.getMessage());
        }
    }

    public static void setReDownloadBookItem(BookItem item) {
    }

    public static boolean isHotStart;

    public static String mainProcessName;

    /** Build information the host hands to ReaderProviderImpl.initBuildInfo. */
    public static String applicationId;
    public static boolean DEBUG;
    public static String versionName;
    public static boolean beta;
    /** Name of the app's folder in storage ("FOLDER_NAME"); AppPaths builds every path on it. */
    public static String bookTitleW;
    public static boolean dalbeRix;
    public static boolean logDebug;
    public static int pluginApiVersion;
    public static String csjAppId;
    public static String gdtAppId;
    public static String flavor;
    public static String buildType;
    public static int pluginVersion;
    public static boolean loggerAble;

    /** Start-up progress, see AppInitializer. */
    public static volatile boolean initingAppData;
    public static volatile boolean initOnThreadStarted;
    public static volatile boolean initOnThreadReady;
    public static volatile boolean appInited;
    public static boolean mVerticalSlide;
    public static boolean isUiReady;

    public static boolean statusBarHidden;
    public static boolean useNewNavigationBar;
    public static boolean fullScreenTopAdjust;
    public static boolean fullScreenTopAdjustDisabled;
    public static boolean adaptDialogWidth;
    public static boolean dismissDialogOnConfigChange;
    public static boolean selectBookActivityExit;
    public static boolean appLockActive;
    public static boolean appLockPending;
    public static boolean ttsInited;
    public static boolean needRestart;
    public static boolean requireNewTtsPlugin;
    public static boolean pluginInstallWatched;
    public static boolean pluginInstalledWhileWatched;
    public static volatile boolean volatileFlagG;
    public static boolean flagQ;
    public static boolean flagX2;
    public static String emptyStringZ;

    public static String volumeId;
    public static boolean isFirstStart = true;
    public static boolean isInBackground;
    public static boolean isFromWidget;
    public static boolean isLoginChecked;
    public static boolean isUpdateChecked;

    public static boolean isForeground = true;
    public static String URL_TAG = "";
    public static String shortStoryPluginName = "pluginwebdiff_reader_shortstory";

    public static List<String> deviceNames = new ArrayList<String>();
    public static int defaultSeed = 7890200;

    public static void initDeviceNames() {
        try {
            Field field = null;
            // The list is read through reflection from a static field of a class loaded by the
            // application's class loader.
            ClassLoader classLoader = application.getClassLoader();
            Class<?> clazz = classLoader
                    .loadClass("com.torbedor.bookstore.util.DeviceInfo");
            field = clazz.getDeclaredField("deviceNames");
            field.setAccessible(true);
            Object object = field.get(null);
            String[] names = null;
            // deviceNames is replaced only when the field holds a String array; otherwise, or on
            // any failure, the existing list is kept.
            if (object instanceof String[]) {
                names = (String[]) object;
                deviceNames = new ArrayList<String>(names.length);
                Collections.addAll(deviceNames, names);
            }

        } catch (Throwable e) {
            LogUtil.E("log", e.getMessage());
        }
    }

    public static void initPlugin() {
        // The flag is set only after installInitPlugins returns, so if the install throws, the
        // next call tries again.
        if (pluginInitialized) {
            return;
        }
        PluginManager.installInitPlugins();
        pluginInitialized = true;
    }

}
