/*
 * Runs app startup in two phases. initAPPData checks its guards, then calls initAPP to set up
 * storage paths, preferences, databases, the account, download managers, theme and book parser. It
 * then calls initOnThread for DNS, plugins, fonts, cleanup of old idea tables and deferred DRM and
 * statistics work. Progress is kept in AppState flags, which the guards read, so each phase
 * normally runs once per process when entered through these methods. stopAllServiceAndPush is the
 * teardown side and stops the app's services through the application context.
 */
package com.torbedor.iReader.app;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.ViewConfiguration;

import com.vellelor.iReader.ui.activity.PrivacyDialogUtil;
import com.torbedor.ReadComponent.CommonLayer.Download.download.logic.BatchDownloaderManager;
import com.torbedor.ReadComponent.CommonLayer.Download.drm.DrmCallback;
import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.ChapDownloadManager;
import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.Ebk3BookDownloadManager;
import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.PackageDownloadManager;
import com.torbedor.ReadComponent.TtsModule.Tts.NewTTSService;
import com.torbedor.iReader.DB.ReadTimeDbAdapter;
import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.Slide.SlideManager;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.bookshelf.manager.AppLaunchStatistics;
import com.torbedor.iReader.bookshelf.manager.InternalBookManager;
import com.torbedor.iReader.bookshelf.manager.LimitFreeManager;
import com.torbedor.iReader.cache.BitmapCache;
import com.torbedor.iReader.core.drm.DRMHelperPlugin;
import com.torbedor.iReader.dns.DnsManager;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.ServiceDownloadNC;
import com.torbedor.iReader.idea.db.IdeaDatabase;
import com.torbedor.iReader.idea.db.ServerIdeaDao;
import com.torbedor.iReader.idea.db.ServerIdeaNumDao;
import com.torbedor.iReader.online.ReadRecordStore;
import com.torbedor.iReader.online.WebViewCache;
import com.torbedor.iReader.plugin.PluginInstance;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.service.BytedanceServiceProxy;
import com.torbedor.iReader.plugin.service.BytedanceServiceProxy2;
import com.torbedor.iReader.plugin.service.GdtServiceProxy;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.service.ScreenFilterService;
import com.torbedor.iReader.service.ServicePlaceholder;
import com.torbedor.iReader.service.SubscribeService;
import com.torbedor.iReader.thirdplatform.ThirdPlatformManager;
import com.torbedor.iReader.threadpool.ThreadPool;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.HTTP;
import com.torbedor.utils.dao.DBAdapter;

import org.json.JSONObject;

/**
 * 应用启动初始化流程相关方法。
 */
public class AppInitializer {

    /**
     * One listener is shared by every DRM timestamp request. A successful reply goes to
     * core.setMemTime. On error, the device clock in whole seconds goes to core.setPhoneCurtTime
     * instead; for example 5123 ms becomes 5.
     */
    private static final DrmCallback drmTimeStampListener = new DrmCallback() {

        @Override
        public void onComplete(String result) {
            core.setMemTime(result);
        }

        @Override
        public void onError(String result) {
            core.setPhoneCurtTime(System.currentTimeMillis() / 1000);
        }
    };

    /**
     * DRM 时间同步与启动统计等非关键启动任务。
     */
    private static void runDeferredStartup() {
        // DRM 时间同步
        if (PrivacyDialogUtil.isAllowNetConnect()) {
            // Without network consent this block is skipped, so the listener never fires and
            // neither core time setter is called from here.
            DRMHelperPlugin drmHelper = new DRMHelperPlugin();
            drmHelper.setDRMTimeStampListener(drmTimeStampListener);
            drmHelper.getTimeStamp();
        }
        // 启动统计
        AppLaunchStatistics.tryStatisticsAppStart(UrlBuilder.appStartParam);
        PluginUtil.movePluginDir("plugin_tts");
    }

    /**
     * Step order matters: the shared-prefs and database directories are set up before
     * SocketPreferences and the DB adapters initialise. An exception from any step
     * propagates and leaves appInited false.
     */
    public static void initAPP() {
        // 初始化 ViewConfiguration
        try {
            // A failure here is logged and ignored so the remaining startup steps still run.
            ViewConfiguration.get(AppState.application);
        } catch (Throwable e) {
            LogUtil.e(e);
        }
        StorageUtil.hasSdcard(false);
        LogUtil.I("LOG", "-------initAPPData---------" + Process.myPid());
        BitmapCache.getInstance().init(AppPaths.getCacheDir(), "lru");
        AppConfig.init();
        AppPaths.init();
        // The shared-prefs directory is redirected only when initSharedPrefsMethod reports true.
        // The database directory is set up on every run.
        if (AppState.PathInitializer.initSharedPrefsMethod())
            AppState.PathInitializer.initSharedPrefsDir(AppState.appContext);
        AppState.PathInitializer.initDatabaseDir(AppState.appContext);
        AppState.initSignature();
        SocketPreferences.getInstance().init();
        SocketPreferences.getInstance().init();
        AppState.isInSevenDay();
        ReadTimeDbAdapter.getInstance().init();
        IdeaDatabase.getInstance().init();
        AccountManager.getInstance().loadAccount(AppState.getAppContext(), null);
        Ebk3BookDownloadManager.getInstance().init();
        ChapDownloadManager.getInstance().init();
        PackageDownloadManager.getInstance().init();
        com.torbedor.iReader.core.fee.FeeManager.getInstance().init();
        AppState.initTheme();
        AppState.initBookParser();
        InternalBookManager.getInstance().initResTheme();
        InternalBookManager.getInstance().initInsertTemplate();
        ReadRecordStore.getInstance().init();
        ReadTimeDbAdapter.getInstance().upgradeReadTime();
        // Read only after SocketPreferences.init(); when no value is stored, the default is 0.
        HTTP.mRespServerDateLen = SocketPreferences.getInstance().getLong("ServerDateLen", 0);
        AppState.mVerticalSlide = ReadSettingsManager.getInstance().getGeneralConfig().verticalSlide;
        AppState.appInited = true;

    }


    public static void initAPPData() {
        // Returns at once in three cases: startup already finished, a run is in progress, or
        // network connection is not allowed. In the last case a later call made after consent can
        // still initialise.
        if (AppState.inited || AppState.initingAppData || !PrivacyDialogUtil.isAllowNetConnect())
            return;
        // If initAPP or initOnThread throws, this flag stays true and inited stays false. Every
        // later call then returns at the guard above.
        AppState.initingAppData = true;
        initAPP();
        initOnThread();
        AppState.initingAppData = false;
        AppState.inited = true;
    }

    public static void initOnThread() {
        // The flag is set before any work, so a run that fails partway is not repeated.
        if (AppState.initOnThreadStarted)
            return;
        AppState.initOnThreadStarted = true;
        DnsManager.getInstance().startDnsCheck();
        LimitFreeManager.getInstance();
        ThirdPlatformManager.getInstance().init();
        FileDownloadManager.getInstance();
        // Set once the DNS, limit-free, third-party and file-download managers exist. The skin,
        // plugin, font and cleanup steps below run after this point.
        AppState.initOnThreadReady = true;
        BitmapCache.getInstance().switchSkinName(ReadSettingsManager.getInstance().getGeneralConfig().readerTheme);
        BadgeHelper.resetBadgeCount(AppState.getAppContext());
        AppState.initPlugin();
        AppState.initFont();
        SlideManager.getInstance().updateAccountExtInfo();
        // Read here as well as in initAPP, so the value is loaded even when initOnThread is called
        // on its own.
        HTTP.mRespServerDateLen = SocketPreferences.getInstance().getLong("ServerDateLen", 0);

        // Both server idea tables and the dump chapter-footnote database file are removed on every
        // start, so no copy of them persists from an earlier run.
        DBAdapter.getInstance().execSQL("drop table if exists " + ServerIdeaDao.getInstance().getTableName());
        DBAdapter.getInstance().execSQL("drop table if exists " + ServerIdeaNumDao.getInstance().getTableName());
        if (FileUtil.isExist(AppPaths.getDumpChapFootDBPath())) {
            FileUtil.delete(AppPaths.getDumpChapFootDBPath());
        }

        try {
            String crashLog = SocketPreferences.getInstance().getString("key_upload_crashlog", "");
            if (!StringUtil.isEmpty(crashLog)) {
                // A malformed stored value makes the JSONObject constructor throw. The exception
                // is caught and logged below, and startup continues.
                new JSONObject(crashLog);
            }
        } catch (Throwable e) {
            LogUtil.e("onCrashCollection:", e);
        }
        //更新缓存的储存区域
        new WebViewCache().updateCachePre();

        // The cast expects the factory to return a PluginInstance for this name. Any other type
        // throws ClassCastException here.
        PluginInstance plugin = (PluginInstance) PluginFactory.createPlugin("plugin_dict2");
        plugin.getPluginMeta();

        BatchDownloaderManager.instance().init();

        AppState.initBookParser();

        // DRM 时间戳与启动统计：在主线程时交给线程池执行
        if (Looper.getMainLooper() == Looper.myLooper()) {
            ThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    runDeferredStartup();
                }
            });
        } else {
            // 非主线程时直接执行
            runDeferredStartup();
        }
    }

    public static void initApplicationLifeManager() {
    }

    /**
     * Resets the badge count, then stops the screen filter, TTS, placeholder, download and
     * subscribe services and the three plugin service proxies. Each stop goes through the
     * application context, and the push platform is logged at the end.
     */
    public static void stopAllServiceAndPush() {
        BadgeHelper.resetBadgeCount(AppState.appContext);
        ScreenFilterService.stopService(AppState.appContext);
        AppState.getAppContext().stopService(new Intent(AppState.getAppContext(), NewTTSService.class));
        AppState.getAppContext().stopService(new Intent(AppState.getAppContext(), ServicePlaceholder.class));
        AppState.getAppContext().stopService(new Intent(AppState.getAppContext(), ServiceDownloadNC.class));
        AppState.getAppContext().stopService(new Intent(AppState.getAppContext(), SubscribeService.class));

        AppState.getAppContext().stopService(new Intent(AppState.getAppContext(), GdtServiceProxy.class));
        AppState.getAppContext().stopService(new Intent(AppState.getAppContext(), BytedanceServiceProxy.class));
        AppState.getAppContext().stopService(new Intent(AppState.getAppContext(), BytedanceServiceProxy2.class));

        LogUtil.E("killProcessWhenExit", "killProcessWhenExit:" + ThirdPlatformManager.getInstance().getPlatformPush());
    }
}
