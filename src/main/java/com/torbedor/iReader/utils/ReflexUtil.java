/*
 * Gives the rest of the app static access to six feature providers that are looked up from the
 * Router by path string. Each public method forwards its arguments unchanged to one provider and
 * returns that provider's result, so all behaviour lives in the providers. Providers are resolved
 * lazily on first use and cached in static fields. The account, main, login and bookshelf getters
 * install a no-op stub when the router has nothing registered; the read-component and plugin
 * getters do not. A cached provider or stub is kept for the life of the process.
 */
package com.torbedor.iReader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;

import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.BookCatalog;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.ReadComponent.CommonLayer.Download.download.logic.DownloadProcessor;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSSaveBean;
import com.torbedor.ReadComponent.TtsModule.Tts.download.EngineDownload;
import com.torbedor.iReader.JNI.runtime.ReturnCodeMapper;
import com.torbedor.iReader.account.AccountBindListener;
import com.torbedor.iReader.account.AccountChangeCallback;
import com.torbedor.iReader.app.AppStateListener;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cloud3.vo.BookFile;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.IBookDownloadStatusCallback;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.FragmentClassCache;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.fee.FeeRequest;
import com.torbedor.router.api.Router;
import com.torbedor.router.provider.AccountProvider;
import com.torbedor.router.provider.AppLifecycleProvider;
import com.torbedor.router.provider.BookShelfProvider;
import com.torbedor.router.provider.LoginProvider;
import com.torbedor.router.provider.NavigationProvider;
import com.torbedor.router.provider.ReaderServiceProvider;

import java.util.HashMap;
import java.util.Stack;

import org.json.JSONObject;

public class ReflexUtil {

    /**
     * Cached main provider, either the router's instance or a MainProviderFallback. It is never
     * cleared, so a provider registered after the stub was installed is not picked up.
     */
    private static AppLifecycleProvider mainProvider;
    /**
     * Cached account provider or its anonymous no-op stub; set on the first account call and kept
     * from then on.
     */
    private static AccountProvider accountProvider;
    /**
     * Cached read-component provider with no stub. While the router returns null this stays null,
     * every call repeats the lookup, and the forwarding method then dereferences null.
     */
    private static ReaderServiceProvider readComponentProvider;
    /**
     * Cached login provider or its stub, which reports no activity as a login activity.
     */
    private static LoginProvider loginProvider;
    /**
     * Cached bookshelf provider or its stub; BookshelfStateUtil looks up the same path on its own
     * and does not read this field.
     */
    private static BookShelfProvider bookshelfProvider;
    /**
     * Navigation provider resolved from the plugin path; like the read-component field it has no
     * stub, so it stays null until the router supplies one.
     */
    private static NavigationProvider pluginProvider;
    /**
     * Passes the context and act id to the read-component provider; getActId asks that same
     * provider rather than keeping a copy here.
     */
    public static void init(Context context, String actId) {
        getReadComponentProvider().init(context, actId);
    }


    /**
     * Single-argument command form; the overload taking isShelf passes the extra flag to the
     * provider's two-argument form.
     */
    public static void do_command(String cmd) {
        getReadComponentProvider().do_command(cmd);
    }


    /**
     * Hands the JSON download description and its three flags to the read-component provider
     * unchanged; this class neither parses the object nor checks the flags.
     */
    public static void download2(JSONObject jsonObject, boolean isImmediately, boolean isStart, boolean isNeedSendToast) {
        getReadComponentProvider().download2(jsonObject, isImmediately, isStart, isNeedSendToast);
    }


    public static String getCurBookInfoIfOpen() {
        return getReadComponentProvider().getCurBookInfoIfOpen();
    }


    /**
     * Registers the download status callback on the read-component provider; no reference is kept
     * in this class.
     */
    public static void setIBookDownloadStatusCallback(IBookDownloadStatusCallback callback) {
        getReadComponentProvider().setIBookDownloadStatusCallback(callback);
    }


    public static void clearData() {
        getReadComponentProvider().clearData();
    }


    /**
     * The navigation bar height comes entirely from the read-component provider, with no caching
     * or adjustment here.
     */
    public static int fixGetNavBarHeight(Activity activity) {
        return getReadComponentProvider().fixGetNavBarHeight(activity);
    }


    public static DownloadProcessor createProcessorVoice(int downloadOp, int downEngineType) {
        return getReadComponentProvider().createProcessorVoice(downloadOp, downEngineType);
    }


    public static void downloadApkStatus(FileDownloadInfor infor, int ret) {
        getReadComponentProvider().downloadApkStatus(infor, ret);
    }


    /**
     * Reports a book's download result code and progress to the read-component provider, which
     * decides what the values mean.
     */
    public static void downloadBookStatus(int bookId, int ret, float progress) {
        getReadComponentProvider().downloadBookStatus(bookId, ret, progress);
    }


    /**
     * Exposure and click URLs are reported to the read-component provider; the URL is not filtered
     * here.
     */
    public static void onExpose(String url) {
        getReadComponentProvider().onExpose(url);
    }


    public static void do_command(String command, boolean isShelf) {
        getReadComponentProvider().do_command(command,isShelf);
    }


    public static void onClick(String url) {
        getReadComponentProvider().onClick(url);
    }


    /**
     * onHandler and onNewHandler both hand the intent over unchanged and differ only in which
     * provider method receives it.
     */
    public static void onHandler(Intent intent) {
        getReadComponentProvider().onHandler(intent);
    }


    public static void onNewHandler(Intent intent) {
        getReadComponentProvider().onNewHandler(intent);
    }


    public static void setBookOverStatus(BaseBook book, ReturnCodeMapper mapper) {
        getReadComponentProvider().setBookOverStatus(book, mapper);
    }


    /**
     * Builds a fragment from a book string; the Bundle overload below calls the same-named
     * provider method with a bundle instead.
     */
    public static BaseFragment newInstance(String bookString) {
        return getReadComponentProvider().newInstance(bookString);
    }


    public static BaseFragment newInstance(Bundle bookStoreBundle) {
        return getReadComponentProvider().newInstance(bookStoreBundle);
    }


    public static void setBookId(int newBookId) {
        getReadComponentProvider().setBookId(newBookId);
    }


    public static void sendAddToShelfMsg(int bid, boolean isOpenAfterAdd) {
        getReadComponentProvider().sendAddToShelfMsg(bid, isOpenAfterAdd);
    }


    public static void setNeedRefresh(boolean isNeedRefresh) {
        getReadComponentProvider().setNeedRefresh(isNeedRefresh);
    }


    /**
     * The three-argument form goes to the read-component provider and returns nothing. The
     * four-argument overload with isShowError goes to the plugin provider and returns a boolean.
     */
    public static void startActivityOrFragment(Activity activity, String bookStoreActivityName, Bundle bookStoreBundle) {
        getReadComponentProvider().startActivityOrFragment(activity, bookStoreActivityName, bookStoreBundle);
    }


    /**
     * Two-argument add with isSync. The one-argument overload calls the provider's single-argument
     * method instead of supplying a default flag here.
     */
    public static void addToBookShelf(int bookId, boolean isSync) {
        getReadComponentProvider().addToBookShelf(bookId, isSync);
    }


    /**
     * Parameter-map form of adding to the shelf; it is the only one of the three that returns the
     * provider's boolean result.
     */
    public static boolean add2Bookshelf(HashMap<String, String> params) {
        return getReadComponentProvider().add2Bookshelf(params);
    }


    public static void addToBookShelf(int bookId) {
        getReadComponentProvider().addToBookShelf(bookId);
    }


    public static String getShareURL(int bookId) {
        return getReadComponentProvider().getShareURL(bookId);
    }


    public static void onJumpScan(Activity activity) {
        getReadComponentProvider().onJumpScan(activity);
    }


    /**
     * Fragment overload of onJumpScan; both overloads go to the read-component provider.
     */
    public static void onJumpScan(Fragment fragment) {
        getReadComponentProvider().onJumpScan(fragment);
    }


    public static void tryOfficePlugin() {
        getReadComponentProvider().tryOfficePlugin();
    }


    public static boolean checkIsActivityBookBrowserTXT(Activity activity) {
        return getReadComponentProvider().checkIsActivityBookBrowserTXT(activity);
    }


    public static boolean checkIsNightShadowView(View v) {
        return getReadComponentProvider().checkIsNightShadowView(v);
    }


    public static boolean checkIsWebFragment(BaseFragment baseFragment) {
        return getReadComponentProvider().checkIsWebFragment(baseFragment);
    }


    /**
     * Pay flows are identified to the provider by the payMode string; cancelFee passes only that
     * string.
     */
    public static void startFee(String payMode, String chapIds, int bookId) {
        getReadComponentProvider().startFee(payMode, chapIds, bookId);
    }


    public static void cancelFee(String payMode) {
        getReadComponentProvider().cancelFee(payMode);
    }


    public static boolean checkIsMainTabFragment(Fragment fragment) {
        return getReadComponentProvider().checkIsMainTabFragment(fragment);
    }


    public static Class getActivityBookBrowserTXTClass() {
        return getReadComponentProvider().getActivityBookBrowserTXTClass();
    }


    public static void loadOldUserData() {
        getReadComponentProvider().loadOldUserData();
    }


    public static String getOldUserUrl() {
        return getReadComponentProvider().getOldUserUrl();
    }


    public static String getActId() {
        return getReadComponentProvider().getActId();
    }


    public static BaseFragment createTeenagersModeFragment() {
        return getReadComponentProvider().createTeenagersModeFragment();
    }


    public static void openOrderBook() {
        getReadComponentProvider().openOrderBook();
    }


    public static boolean isNoToast(JSONObject jsonObject) {
        return getReadComponentProvider().isNoToast(jsonObject);
    }


    public static boolean isAutoOrder(int bId) {
        return getReadComponentProvider().isAutoOrder(bId);
    }


    public static void setEnableTTSPageTurn(Activity activity) {
        getReadComponentProvider().setEnableTTSPageTurn(activity);
    }


    /**
     * The book object for this path and extension is built by the read-component provider; a
     * missing provider ends in a NullPointerException here.
     */
    public static BaseBook createBookByPath(String path, String ext) {
        return getReadComponentProvider().createBookByPath(path, ext);
    }


    public static boolean isCanOpenPDF() {
        return getReadComponentProvider().isCanOpenPDF();
    }


    public static boolean checkStartFrom() {
        return getReadComponentProvider().checkStartFrom();
    }


    public static EngineDownload createEngineDownload(BaseBook book) {
        return getReadComponentProvider().createEngineDownload(book);
    }


    public static boolean checkIsTTSPlayerFragment(BaseFragment baseFragment) {
        return getReadComponentProvider().checkIsTTSPlayerFragment(baseFragment);
    }


    public static void entryTTSPlayScreen(TTSSaveBean saveBean, boolean isBookStore, boolean isFromNoti) {
        getReadComponentProvider().entryTTSPlayScreen(saveBean, isBookStore, isFromNoti);
    }


    public static void eventClipData(int type, String url) {
        getReadComponentProvider().eventClipData(type, url);
    }


    public static String getPayResultJson(int lastPaySuccIndex) {
        return getReadComponentProvider().getPayResultJson(lastPaySuccIndex);
    }


    public static boolean isOldUserReturn() {
        return getReadComponentProvider().isOldUserReturn();
    }


    public static void doAutopaySignResult() {
        getReadComponentProvider().doAutopaySignResult();
    }


    public static int getNextCacheChapMaxNum() {
        return getReadComponentProvider().getNextCacheChapMaxNum();
    }


    public static String getPk() {
        return getReadComponentProvider().getPk();
    }


    /**
     * The fee callback for login finish is passed straight to the read-component provider together
     * with the request and end chapter; onCancel passes ids instead.
     */
    public static void onLoginFinish(PluginBridge.FeeResultCallback successCallback, FeeRequest request, ChapterBean endChapter) {
        getReadComponentProvider().onLoginFinish(successCallback, request, endChapter);
    }


    public static void onCancel(PluginBridge.FeeResultCallback successCallback, int bookId, int endId) {
        getReadComponentProvider().onCancel(successCallback, bookId, endId);
    }


    public static void setCurrFeeSuccess(String chapterIdSign) {
        getReadComponentProvider().setCurrFeeSuccess(chapterIdSign);
    }


    /**
     * Cancelling and starting the current download task are separate provider calls, and no task
     * state is kept here.
     */
    public static void cancelCurrDownloadTask() {
        getReadComponentProvider().cancelCurrDownloadTask();
    }


    public static void startCurrDownloadTask() {
        getReadComponentProvider().startCurrDownloadTask();
    }


    public static boolean checkIsActivityReFee(Activity activity) {
        return getReadComponentProvider().checkIsActivityReFee(activity);
    }


    public static boolean checkIsActivityFee(Activity activity) {
        return getReadComponentProvider().checkIsActivityFee(activity);
    }


    public static boolean checkIsActivityContainer(Activity activity) {
        return getReadComponentProvider().checkIsActivityContainer(activity);
    }


    /**
     * Catalog-based form of the chapter pack dispatch; the BookFile overload below sends a file
     * description and no chapter index.
     */
    public static void dispatchChapPackDownload(BookCatalog bookCatalog, int curChapterIndex, ChapPackFeeInfo chapPackFeeInfo) {
        getReadComponentProvider().dispatchChapPackDownload(bookCatalog, curChapterIndex, chapPackFeeInfo);
    }


    public static void dispatchChapPackDownload(BookFile bookFile, ChapPackFeeInfo chapPackFeeInfo) {
        getReadComponentProvider().dispatchChapPackDownload(bookFile, chapPackFeeInfo);
    }


    /**
     * The server URL derived from url is computed by the provider; this method adds nothing to it.
     */
    public static String getCallServerURL(String url) {
        return getReadComponentProvider().getCallServerURL(url);
    }


    /**
     * Start of the methods served by the main provider. Under MainProviderFallback each of them
     * does nothing, returns false or returns null.
     */
    public static void onAppExit(boolean purge) {
        getMainProvider().onAppExit(purge);
    }


    public static boolean checkIsActivityCartoon(Activity activity) {
        return getMainProvider().checkIsActivityCartoon(activity);
    }


    public static boolean checkIsActivityPluginMain(Activity activity) {
        return getMainProvider().checkIsActivityPluginMain(activity);
    }


    public static boolean checkIsWelcomeActivity(Activity activity) {
        return getMainProvider().checkIsWelcomeActivity(activity);
    }


    public static boolean checkIsShowAdActivity(Activity activity) {
        return getMainProvider().checkIsShowAdActivity(activity);
    }


    public static boolean checkIsActivityNotFullScreen(Activity activity) {
        return getMainProvider().checkIsActivityNotFullScreen(activity);
    }


    public static boolean checkIsEventActivity(Activity activity) {
        return getMainProvider().checkIsEventActivity(activity);
    }


    public static String getWelcomeActivityName() {
        return getMainProvider().getWelcomeActivityName();
    }


    /**
     * Listeners added here go to the main provider. With the fallback, add and remove both discard
     * the listener, so it is never called.
     */
    public static void addOnApplicationLifeCallback(AppStateListener listener) {
        getMainProvider().addOnApplicationLifeCallback(listener);
    }


    public static boolean isStoped(Activity activity) {
        return getMainProvider().isStoped(activity);
    }


    /**
     * The stack comes from the main provider and is null, not empty, while the fallback is in use.
     */
    public static Stack<Activity> getAliveActivityStack() {
        return getMainProvider().getAliveActivityStack();
    }


    /**
     * The three init entry points are forwarded separately, and nothing here records which have
     * run, so any required order is up to the caller and the provider.
     */
    public static void initAPPOnWelcome() {
        getMainProvider().initAPPOnWelcome();
    }


    public static void initAPP() {
        getMainProvider().initAPP();
    }


    public static void initAPPData() {
        getMainProvider().initAPPData();
    }


    public static void stopAllServiceAndPush() {
        getMainProvider().stopAllServiceAndPush();
    }


    public static Intent getWelcomeActivityIntent(Context context) {
        return getMainProvider().getWelcomeActivityIntent(context);
    }


    public static void removeOnApplicationLifeCallback(AppStateListener listener) {
        getMainProvider().removeOnApplicationLifeCallback(listener);
    }


    /**
     * The head-fail toast flag lives in the provider. With the fallback the setter is ignored, so
     * calling setIsShowToastMsgHeadFail(true) still leaves this returning false.
     */
    public static boolean getIsShowToastMsgHeadFail() {
        return getMainProvider().getIsShowToastMsgHeadFail();
    }


    public static void setIsShowToastMsgHeadFail(boolean isShow) {
        getMainProvider().setIsShowToastMsgHeadFail(isShow);
    }


    public static void initOnThread() {
        getMainProvider().initOnThread();
    }



    public static void delAndInsert(int bookCount, CloudBook cloudBook) {
        getMainProvider().delAndInsert(bookCount, cloudBook);
    }


    public static void initApplicationLifeManager() {
        getMainProvider().initApplicationLifeManager();
    }


    public static BaseFragment createMineFragment() {
        return getMainProvider().createMineFragment();
    }


    /**
     * Unlike the methods around it, this goes to the read-component provider rather than the main
     * or plugin provider.
     */
    public static void clearScrollContainersListener(FragmentClassCache sRetainedClassToContainers) {
        getReadComponentProvider().clearScrollContainersListener(sRetainedClassToContainers);
    }


    /**
     * Four-argument launch served by the plugin provider. It returns that provider's boolean, and
     * throws a NullPointerException when no plugin provider is registered, because
     * getPluginProvider installs no stub.
     */
    public static boolean startActivityOrFragment(Activity activity, String className, Bundle bundle, Boolean isShowError) {
        return getPluginProvider().startActivityOrFragment(activity, className, bundle, isShowError);
    }


    /**
     * The five-argument form is forwarded without a top flag, so the provider's own five-argument
     * method decides that value.
     */
    public static boolean startActivityOrFragmentForResult(Activity context, String className, Bundle extras, int requestCode, boolean isShowError) {
        return getPluginProvider().startActivityOrFragmentForResult(context, className, extras, requestCode, isShowError);
    }


    /**
     * Form with top as the first argument; the two convenience overloads below both funnel into
     * this one.
     */
    public static boolean startActivityOrFragmentForResult(boolean top, Activity context, String className, Bundle extras, int requestCode, boolean isShowError) {
        return getPluginProvider().startActivityOrFragmentForResult(top, context, className, extras, requestCode, isShowError);
    }


    /**
     * Same as the top-first form with top moved to the end; it only reorders the arguments.
     */
    public static boolean startActivityOrFragmentForResult(Activity context, String className, Bundle extras, int requestCode, boolean isShowError, boolean top) {
        return startActivityOrFragmentForResult(top,context, className, extras, requestCode, isShowError);
    }


    /**
     * Defaults top to true and isShowError to false. For example, (activity, "X", extras, 7)
     * becomes (true, activity, "X", extras, 7, false).
     */
    public static boolean startActivityOrFragmentForResult(Activity context, String className, Bundle extras, int requestCode) {
        return startActivityOrFragmentForResult(true,context, className, extras, requestCode,false);
    }


    /**
     * getFragment and getPluginFragment are separate provider calls; the plugin provider decides
     * which class names each one accepts.
     */
    public static BaseFragment getFragment(String className, Bundle extras) {
        return getPluginProvider().getFragment(className, extras);
    }


    public static BaseFragment getPluginFragment(String className, Bundle extras) {
        return getPluginProvider().getPluginFragment(className, extras);
    }


    /**
     * Returns the provider's map, keyed by plugin name with Double values.
     */
    public static HashMap<String, Double> getForceUpdatePlugins() {
        return getPluginProvider().getForceUpdatePlugins();
    }


    /**
     * Both URL builders are computed by the plugin provider, and nothing is cached here.
     */
    public static String makePluginUrl(String pluginName) {
        return getPluginProvider().makePluginUrl(pluginName);
    }


    public static String makePageUrl(String url) {
        return getPluginProvider().makePageUrl(url);
    }


    /**
     * Start of the bookshelf-provider methods. Under the stub, void calls do nothing, booleans are
     * false, isShowPolyEyes is 0 and objects are null.
     */
    public static void initStatusBar(Activity activity) {
        getBookshelfProvider().initStatusBar(activity);
    }


    public static void confirmToDownloadPDFPlugin(Activity activity) {
        getBookshelfProvider().confirmToDownloadPDFPlugin(activity);
    }


    /**
     * The drag and select-mode checks take the view parent from the caller; with the stub both
     * report false.
     */
    public static boolean getDragPosition(View v, ViewParent viewParent) {
        return getBookshelfProvider().getDragPosition(v,viewParent);
    }


    public static boolean getEnterSelectMode(ViewParent viewParent) {
        return getBookshelfProvider().getEnterSelectMode(viewParent);
    }


    /**
     * The top activity and fragment lookups both return null under the bookshelf stub.
     */
    public static ActivityBase getTopActivity(Activity activity) {
        return getBookshelfProvider().getTopActivity(activity);
    }


    public static BaseFragment getTopFragment(Activity activity) {
        return getBookshelfProvider().getTopFragment(activity);
    }


    public static boolean checkIsActivityBookShelf(Activity activity) {
        return getBookshelfProvider().checkIsActivityBookShelf(activity);
    }


    public static boolean checkIsAbsViewGridBookShelf(ViewParent viewParent) {
        return getBookshelfProvider().checkIsAbsViewGridBookShelf(viewParent);
    }

    public static BaseFragment createBookShelfFragment() {
        return getBookshelfProvider().createBookShelfFragment();
    }


    public static Intent getActivityBookShelfIntent(Activity activity) {
        return getBookshelfProvider().getActivityBookShelfIntent(activity);
    }


    public static void addShelfLongClickListener(PluginBridge.ShelfLongClickListener mShelfLongClickListener) {
        getBookshelfProvider().addShelfLongClickListener(mShelfLongClickListener);
    }


    public static String getBookShelfFragmentName() {
        return getBookshelfProvider().getBookShelfFragmentName();
    }


    /**
     * Returns an int, not a boolean. The stub returns 0, and its reset and hasShowPolyEyes
     * counterparts do nothing, so the value stays 0.
     */
    public static int isShowPolyEyes() {
        return getBookshelfProvider().isShowPolyEyes();
    }


    public static void resetShowPolyEyes() {
        getBookshelfProvider().resetShowPolyEyes();
    }


    public static void hasShowPolyEyes(int type) {
        getBookshelfProvider().hasShowPolyEyes(type);
    }



    /**
     * The stub ignores this request, so nothing is opened when no bookshelf provider is
     * registered.
     */
    public static void openBookFix(Activity from, int bookId, String inPath, Class<? extends Activity> to) {
        getBookshelfProvider().openBookFix(from, bookId, inPath, to);
    }


    public static void changeAccountStatus(boolean isLogin) {
        getBookshelfProvider().changeAccountStatus(isLogin);
    }


    public static void hideShelfWindows(BaseFragment fragment) {
        getBookshelfProvider().hideShelfWindows(fragment);
    }


    public static void setStatusBarColor(Activity activity, int color) {
        getBookshelfProvider().setStatusBarColor(activity, color);
    }


    /**
     * With the stub, every URI yields false.
     */
    public static boolean isWifiSendBook(Uri myuri) {
        return getBookshelfProvider().isWifiSendBook(myuri);
    }


    /**
     * The only login method; the stub answers false for every activity.
     */
    public static boolean checkIsLoginActivity(Activity activity) {
        return getLoginProvider().checkIsLoginActivity(activity);
    }


    /**
     * Forwards the bind listener, change callback, context and provider name to the account
     * provider. The stub drops them, so neither callback fires.
     */
    public static void author(AccountBindListener listener, AccountChangeCallback callback, Context context, String provider) {
        getAccountProvider().author(listener, callback, context, provider);
    }


    public static void updateAccountExtInfo() {
        getAccountProvider().updateAccountExtInfo();
    }


    /**
     * Lazily resolves the account provider. If the router has none, it caches an anonymous stub
     * whose two methods do nothing.
     */
    private static AccountProvider getAccountProvider() {
        if (accountProvider == null) {
            accountProvider = (AccountProvider) Router.getInstance().getProvider("/account/AccountProviderImpl");
            if (accountProvider == null) {
                accountProvider = new AccountProvider() {
                    @Override
                    public void author(AccountBindListener listener, AccountChangeCallback callback, Context context, String provider) {

                    }

                    @Override
                    public void updateAccountExtInfo() {

                    }
                };
            }
        }
        return accountProvider;
    }

    /**
     * No fallback here: a null from the router is returned as is, and the lookup is retried on the
     * next call.
     */
    private static ReaderServiceProvider getReadComponentProvider() {
        if (readComponentProvider == null) {
            readComponentProvider = (ReaderServiceProvider) Router.getInstance().getProvider("/readcomponent/ReadComponentProviderImpl");
        }
        return readComponentProvider;
    }

    /**
     * Resolves the main provider once. A null from the router is replaced by MainProviderFallback,
     * which is then cached like a real provider.
     */
    private static AppLifecycleProvider getMainProvider() {
        if (mainProvider == null) {
            mainProvider = (AppLifecycleProvider) Router.getInstance().getProvider("/main/MainProviderImpl");
            if (mainProvider == null) {
                mainProvider = new MainProviderFallback();
            }
        }
        return mainProvider;
    }

    /** The stub that getMainProvider installs when the host has no main provider. */
    public static class MainProviderFallback implements AppLifecycleProvider {
        /**
         * Every boolean check in the fallback returns false, so no activity is classed as plugin
         * main, welcome, ad, event, not-full-screen or cartoon.
         */
        @Override
        public boolean checkIsActivityPluginMain(Activity activity) {
            return false;
        }

        @Override
        public boolean checkIsWelcomeActivity(Activity activity) {
            return false;
        }

        @Override
        public boolean checkIsShowAdActivity(Activity activity) {
            return false;
        }

        @Override
        public boolean checkIsActivityNotFullScreen(Activity activity) {
            return false;
        }

        @Override
        public boolean checkIsEventActivity(Activity activity) {
            return false;
        }

        /**
         * Returns null, not a default name.
         */
        @Override
        public String getWelcomeActivityName() {
            return null;
        }

        @Override
        public void addOnApplicationLifeCallback(AppStateListener listener) {

        }

        @Override
        public boolean isStoped(Activity activity) {
            return false;
        }

        /**
         * Returns null rather than an empty stack.
         */
        @Override
        public Stack<Activity> getAliveActivityStack() {
            return null;
        }

        @Override
        public void initAPPOnWelcome() {

        }

        @Override
        public void initAPP() {

        }

        @Override
        public void initAPPData() {

        }


        @Override
        public Intent getWelcomeActivityIntent(Context context) {
            return null;
        }

        @Override
        public void removeOnApplicationLifeCallback(AppStateListener listener) {

        }

        @Override
        public boolean getIsShowToastMsgHeadFail() {
            return false;
        }

        @Override
        public void setIsShowToastMsgHeadFail(boolean isShowToastMsgHeadFail) {

        }

        @Override
        public void initOnThread() {

        }


        @Override
        public void delAndInsert(int bookCount, CloudBook cloudBook) {

        }

        @Override
        public void initApplicationLifeManager() {

        }

        @Override
        public BaseFragment createMineFragment() {
            return null;
        }

        @Override
        public boolean checkIsActivityCartoon(Activity activity) {
            return false;
        }

        @Override
        public void onAppExit(boolean purge) {

        }

        @Override
        public void stopAllServiceAndPush() {

        }
    }

    /**
     * Same lazy pattern as the account getter, with a one-method stub.
     */
    private static LoginProvider getLoginProvider() {
        if (loginProvider == null) {
            loginProvider = (LoginProvider) Router.getInstance().getProvider("/login/LoginProviderImpl");
            if (loginProvider == null) {
                loginProvider = new LoginProvider() {
                    @Override
                    public boolean checkIsLoginActivity(Activity activity) {
                        return false;
                    }
                };
            }
        }
        return loginProvider;
    }

    /**
     * Resolves the same router path as BookshelfStateUtil, but substitutes a stub when nothing is
     * registered and caches the result.
     */
    private static BookShelfProvider getBookshelfProvider() {
        if (bookshelfProvider == null) {
            bookshelfProvider = (BookShelfProvider) Router.getInstance().getProvider("/bookshelf/BookshelfProviderImpl");
            if (bookshelfProvider == null) {
                // Each method of this stub does nothing or returns false, 0 or null.
                bookshelfProvider = new BookShelfProvider() {
                    @Override
                    public void initStatusBar(Activity activity) {

                    }

                    @Override
                    public void confirmToDownloadPDFPlugin(Activity activity) {

                    }

                    @Override
                    public boolean isWifiSendBook(Uri myuri) {
                        return false;
                    }

                    @Override
                    public void setStatusBarColor(Activity activity, int color) {

                    }

                    @Override
                    public void hideShelfWindows(BaseFragment activity) {

                    }

                    @Override
                    public void changeAccountStatus(boolean isLogin) {

                    }

                    @Override
                    public void openBookFix(Activity from, int bookId, String inPath, Class<? extends Activity> cls) {

                    }

                    @Override
                    public void resetShowPolyEyes() {

                    }

                    // Zero is what ReflexUtil.isShowPolyEyes returns whenever this stub is active.
                    @Override
                    public int isShowPolyEyes() {
                        return 0;
                    }

                    // Always false here; BookshelfStateUtil does not go through this stub, so it
                    // never sees this value.
                    @Override
                    public boolean getsIsCreated() {
                        return false;
                    }

                    @Override
                    public void hasShowPolyEyes(int sFlagPolyEyes) {

                    }

                    @Override
                    public String getBookShelfFragmentName() {
                        return null;
                    }

                    @Override
                    public void addShelfLongClickListener(PluginBridge.ShelfLongClickListener mShelfLongClickListener) {
                    }

                    @Override
                    public Intent getActivityBookShelfIntent(Activity activity) {
                        return null;
                    }

                    @Override
                    public BaseFragment createBookShelfFragment() {
                        return null;
                    }

                    @Override
                    public boolean checkIsAbsViewGridBookShelf(ViewParent viewParent) {
                        return false;
                    }

                    @Override
                    public boolean checkIsActivityBookShelf(Activity activity) {
                        return false;
                    }

                    @Override
                    public ActivityBase getTopActivity(Activity activity) {
                        return null;
                    }

                    @Override
                    public BaseFragment getTopFragment(Activity activity) {
                        return null;
                    }

                    @Override
                    public boolean getEnterSelectMode(ViewParent vp) {
                        return false;
                    }

                    @Override
                    public boolean getDragPosition(View v, ViewParent vp) {
                        return false;
                    }

                };
            }
        }
        return bookshelfProvider;
    }
    /**
     * Plugin-path lookup without a stub; like the read-component getter, it retries while the
     * router returns null.
     */
    private static NavigationProvider getPluginProvider() {
        if (pluginProvider == null) {
            pluginProvider = (NavigationProvider) Router.getInstance().getProvider("/plugin/PluginProviderImpl");
        }
        return pluginProvider;
    }

    public enum ExitCode {
        NORMAL,
        ERROR,
        CHANGE_MODE,
    }

}
