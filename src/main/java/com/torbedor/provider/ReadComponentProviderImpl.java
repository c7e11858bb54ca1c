/*
 * Implements the router's ReaderServiceProvider for the "readcomponent" module, so that other
 * modules reach reader features through this interface instead of the concrete classes. Most
 * methods forward to static helpers or singletons such as DeepLinkHandler, PluginBridge,
 * FeeManager, ReadOrderTaskDispatcher and BookshelfJumpHelper. Several methods look up the
 * foreground activity through AppState.getCurrActivity and act only when it is the reader activity
 * or an ActivityBase. Download progress reaches outside listeners through broadcasts that
 * DownloadReceiver, registered in setIBookDownloadStatusCallback, turns back into callbacks. Many
 * interface methods here are empty or return false, null or an empty string.
 */
package com.torbedor.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.torbedor.ReadComponent.CommonLayer.Download.download.Download;
import com.torbedor.ReadComponent.CommonLayer.Download.download.logic.AlbumDownloadLogic;
import com.torbedor.ReadComponent.CommonLayer.Download.download.logic.DownloadProcessor;
import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.ChapCacheManager;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.BookCatalog;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ReadOrderTaskDispatcher;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.MagazineBook;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.DocBook;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.Ebk3Book;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.SerializedEpubBook;
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment;
import com.torbedor.ReadComponent.TtsModule.Tts.TTSPlayerPresenter;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSSaveBean;
import com.torbedor.ReadComponent.TtsModule.Tts.download.EngineDownload;
import com.torbedor.ReadComponent.TtsModule.Tts.download.Ebk3Download;
import com.torbedor.ReadComponent.TtsModule.Tts.download.SerializedEpubDownload;
import com.torbedor.ReadComponent.TtsModule.Tts.download.Ebk3FeeDownload;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.Entrance.DeepLinkHandler;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.ReturnCodeMapper;
import com.torbedor.iReader.View.box.NightShadowView;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.fileDownload.DownloadReceiver;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.IBookDownloadStatusCallback;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.WebPayHandler;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.module.proxy.BusinessProxy;
import com.torbedor.iReader.module.proxy.ProxyManager;
import com.torbedor.iReader.bookshelf.ui.BookshelfJumpHelper;
import com.torbedor.iReader.cloud3.vo.BookFile;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.task.serial.Observable2;
import com.torbedor.iReader.task.serial.Observer2;
import com.torbedor.iReader.thirdAuthor.ThirdPartyAuth;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.router.api.ActivityContainer;
import com.torbedor.iReader.ui.fragment.base.FragmentClassCache;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.fee.FeeRequest;
import com.torbedor.iReader.voice.fetcher.VoiceChapterFetcher;
import com.torbedor.router.annotation.Module;
import com.torbedor.router.annotation.Provider;
import com.torbedor.router.provider.ReaderServiceProvider;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@Module("readcomponent")
@Provider(path = "/readcomponent/ReadComponentProviderImpl")
public class ReadComponentProviderImpl implements ReaderServiceProvider {
    @Override
    public void clearData() {

    }

    @Override
    public void init(Context context, String sign) {
        // A BusinessProxy is created through ProxyManager for this call, and the context and sign
        // are handed to its init.
        BusinessProxy businessProxy = ProxyManager.createProxy(BusinessProxy.class);
        businessProxy.init(context, sign);
    }

    /** DeepLinkHandler start***/
    @Override
    public void onNewHandler(Intent intent) {
        // The first argument to DeepLinkHandler is always null here; only the intent is passed
        // through.
        DeepLinkHandler.onNewHandler(null, intent);
    }

    @Override
    public String getPayResultJson(int payEvent) {
        return WebPayHandler.getPayResultJson(payEvent);
    }

    @Override
    public void onHandler(Intent intent) {
        DeepLinkHandler.onHandler(intent);
    }

    @Override
    public String getShareURL(int event) {
        return DeepLinkHandler.getShareURL(event);
    }

    @Override
    public void eventClipData(int mDataSource, String shareData) {
        DeepLinkHandler.eventClipData(mDataSource, shareData);
    }

    @Override
    public void setBookId(int bookId) {
        // Only stores the id in DeepLinkHandler's static field; nothing is started by this call.
        DeepLinkHandler.pendingBookId = bookId;
    }

    /** DeepLinkHandler end***/

    @Override
    public void addToBookShelf(int id) {
        PluginBridge.addToBookShelf(id);
    }

    @Override
    public void do_command(String id) {
        // Uses the default JavascriptAction, unlike the two-argument overload, which passes its
        // flag into the constructor.
        JavascriptAction action = new JavascriptAction();
        action.do_command(id);
    }

    @Override
    public void do_command(String id, boolean isFromTouFang) {
        new JavascriptAction(isFromTouFang).do_command(id);
    }

    @Override
    public void addToBookShelf(int id, boolean isShowToast) {
        PluginBridge.addToBookShelf(id, isShowToast);
    }

    @Override
    public void startActivityOrFragment(Activity context, String className, Bundle bundle) {
        // The fourth argument of the PluginBridge call is always null.
        PluginBridge.startActivityOrFragment(context, className, bundle, null);
    }

    @Override
    public void setEnableTTSPageTurn(Activity mActivity) {
        // The cast requires the caller to pass the reader activity; page turning is enabled only
        // once both the fragment and its presenter exist.
        Activity_BookBrowser_TXT act = (Activity_BookBrowser_TXT) mActivity;
        if (act.getBookBrowserFragment() != null && act.getBookBrowserFragment().getBrowserPresenter() != null) {
            act.getBookBrowserFragment().getBrowserPresenter().setEnableTTSPageTurn(true);
        }
    }

    @Override
    public BaseBook createBookByPath(String filePath, String fileName) {
        // A null path or a file that does not exist yields null, so callers must check the result.
        if (filePath == null) {
            return null;
        }
        if (!FileUtil.isExist(filePath)) {
            return null;
        }
        // The extension picks the book class: txt gives DocBook, epub MagazineBook, zyepub
        // SerializedEpubBook and ebk3 Ebk3Book; any other extension, e.g. "pdf", falls back to
        // DocBook.
        String lower = FileUtil.getExt(filePath);
        if ("txt".equals(lower)) {// 打开txt 或 普通lei
            return new DocBook(filePath, fileName);
        } else if ("epub".equals(lower)) {
            return new MagazineBook(filePath, fileName);
        } else if ("zyepub".equals(lower)) {
            return new SerializedEpubBook(filePath, fileName);
        } else if ("ebk3".equals(lower)) {
            return new Ebk3Book(filePath, fileName);
        } else {
            return new DocBook(filePath, fileName);
        }
    }

    @Override
    public EngineDownload createEngineDownload(com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook baseBook) {
        EngineDownload mEngineDownload = null;
        // Types 9 and 10 share Ebk3Download. Any type not listed here, or a book without a
        // property, yields null, so callers must handle null.
        if (baseBook != null && baseBook.getBookProperty() != null) {
            if (baseBook.getBookProperty().getBookType() == 10
                    || baseBook.getBookProperty().getBookType() == 9) {
                mEngineDownload = new Ebk3Download(baseBook);
            } else if (baseBook.getBookProperty().getBookType() == 24) {
                mEngineDownload = new SerializedEpubDownload(baseBook);
            } else if (baseBook.getBookProperty().getBookType() == 5) {
                mEngineDownload = new Ebk3FeeDownload(baseBook);
            }
        }
        return mEngineDownload;
    }

    @Override
    public int getNextCacheChapMaxNum() {
        return ChapCacheManager.getInstance().getNextCacheChapMaxNum();
    }

    @Override
    public void setBookOverStatus(BaseBook baseBook, ReturnCodeMapper core) {
        // Only serialized EPUB books are handled; the mapper must be a core instance for the cast
        // to work, and other book types are left untouched.
        if (baseBook instanceof SerializedEpubBook) {
            ((core) core).setCatalogStatus(((SerializedEpubBook) baseBook).getIsCompleted());
            if (baseBook.getBookItem() != null) {
                // The book item stores completion as 1 for finished and 0 for ongoing, matching
                // the flag sent to the engine.
                baseBook.getBookItem().mBookOverStatus = ((SerializedEpubBook) baseBook).getIsCompleted() ? 1 : 0;
            }
        }
    }

    @Override
    public int fixGetNavBarHeight(Activity activity) {
        // A null activity gives 0; otherwise the default is the portrait navigation bar height
        // from DeviceInforPlugin.
        if (activity == null) {
            return 0;
        }
        int mFixNbH = DeviceInforPlugin.getNavigationBarHeight(activity);// 底部navigationbar竖屏时高度
        // screenDirection 0 is taken to mean the navigation bar sits at the bottom, which chooses
        // between the vertical and horizontal gap below.
        boolean navigationBarAtBottmom = (ReadSettingsManager.getInstance().getReadConfig().screenDirection == 0);
        if (activity instanceof Activity_BookBrowser_TXT) {
            BookBrowserFragment mFragment = ((Activity_BookBrowser_TXT) activity).getBookBrowserFragment();
            if (mFragment != null) {
                ArrayList<View> bottomViews = mFragment.getBottomViews();
                // The measured gap replaces the default only when the reader fragment has at least
                // one bottom view and the window exists.
                if (bottomViews != null && !bottomViews.isEmpty()) {
                    View mBottomView = bottomViews.get(0);
                    if (mBottomView != null) {
                        if (activity.getWindow() != null) {
                            if (navigationBarAtBottmom) {
                                // The gap between the window's decor edge and the first bottom
                                // view is used as the bar size; e.g. a decor bottom of 2340 and a
                                // view bottom of 2214 give 126.
                                mFixNbH = activity.getWindow().getDecorView().getBottom() - mBottomView.getBottom();
                            } else {
                                mFixNbH = activity.getWindow().getDecorView().getRight() - mBottomView.getRight();
                            }
                        }
                    }
                }
            }
        }
        return mFixNbH;
    }


    @Override
    public String getCurBookInfoIfOpen() {
        // Stays empty unless the foreground activity is the reader and it has a fragment.
        String info = "";
        Activity act = AppState.getCurrActivity();
        if (act instanceof Activity_BookBrowser_TXT) {
            BookBrowserFragment mFragment = ((Activity_BookBrowser_TXT) act).getBookBrowserFragment();
            if (mFragment != null) {
                // Produces text such as "bookId=123, bookName=Title" from the open fragment.
                info = "bookId=" + mFragment.getBookID() + ", bookName=" + mFragment.getBookName();
            }
        }
        return info;
    }

    @Override
    public void tryOfficePlugin() {
        BookshelfJumpHelper.tryOfficePlugin();
    }

    @Override
    public boolean isCanOpenPDF() {
        return BookshelfJumpHelper.isCanOpenPDF();
    }

    @Override
    public void onJumpScan(Fragment fragment) {
        BookshelfJumpHelper.onJumpScan(fragment);
    }

    @Override
    public void onJumpScan(Activity act) {
        BookshelfJumpHelper.onJumpScan(act);
    }

    @Override
    public void insertBook(int albumId, HashMap<String, String> arg) {
        VoiceChapterFetcher.insertBook(albumId, arg);
    }

    @Override
    public void dispatchChapPackDownload(BookFile bookFile, ChapPackFeeInfo chapPackFeeInfo) {
        // Uses the catalog held in the BookFile and a fixed source value of 4; the observer only
        // shows a toast when the dispatch reports failure, and the last argument is null.
        ReadOrderTaskDispatcher.getInstance().dispatchChapPackDownload(bookFile.catalog, 4,
                chapPackFeeInfo, new Observer2() {
                    @Override
                    public void update(Observable2 observable, boolean data, Object arg) {
                        if (!data) {
                            AppState.showToast(AppState.getString(R.string.pack_accept_fail));
                        }
                    }
                }, null);
    }

    @Override
    public void dispatchChapPackDownload(BookCatalog bookCatalog, int from, ChapPackFeeInfo chapPackFeeInfo) {
        // Unlike the overload above, the caller supplies the source value and no result observer
        // is attached.
        ReadOrderTaskDispatcher.getInstance().dispatchChapPackDownload(bookCatalog, from, chapPackFeeInfo);
    }

    @Override
    public void setCurrFeeSuccess(String bookId) {
        ReadOrderTaskDispatcher.getInstance().setCurrFeeSuccess(String.valueOf(bookId));
    }

    @Override
    public void openOrderBook() {
        ReadOrderTaskDispatcher.getInstance().openOrderBook();
    }

    @Override
    public boolean isAutoOrder(int bookId) {
        return FeeManager.getInstance().isAutoOrderByBookId(bookId);
    }

    @Override
    public void startFee(String key, String privateKey, int pageId) {
        FeeManager.getInstance().startFee(key, privateKey, pageId);
    }

    @Override
    public void cancelFee(String id) {
        FeeManager.getInstance().cancelFee(id);
    }

    @Override
    public void startCurrDownloadTask() {
        FeeManager.getInstance().startCurrDownloadTask();
    }

    @Override
    public void cancelCurrDownloadTask() {
        FeeManager.getInstance().cancelCurrDownloadTask();
    }

    @Override
    public DownloadProcessor createProcessorVoice(int albumId, int downloadSrc) {
        // Each call builds a new AlbumDownloadLogic for the given album and download source.
        return new AlbumDownloadLogic(albumId, downloadSrc);
    }

    @Override
    public void entryTTSPlayScreen(TTSSaveBean bean, boolean fromReadTTS, boolean autoPlay) {
        // The bundle carries the saved TTS state only when a bean is given, so the player can also
        // open without one.
        Bundle mBundle = new Bundle();
        if (bean != null) {
            mBundle.putSerializable(TTSPlayerPresenter.BEAN_DATA_KEY, bean);
        }

        if (AppState.getCurrActivity() != null) {
            // The simple class name of the foreground activity is recorded as the screen the
            // player was opened from.
            mBundle.putString(TTSPlayerPresenter.SCREEN_KEY, AppState.getCurrActivity().getClass().getSimpleName());
        }

        // The book path is added only when the player is opened from the reader activity and its
        // fragment exists.
        if (AppState.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
            Activity_BookBrowser_TXT act = (Activity_BookBrowser_TXT) AppState.getCurrActivity();
            if (act.getBookBrowserFragment() != null) {
                mBundle.putString(TTSPlayerPresenter.BOOK_PATH_KEY, act.getBookBrowserFragment().getBookPath());
            }
        }

        mBundle.putInt("inAnim", R.anim.push_bottom_in);
        mBundle.putInt("outAnim", R.anim.push_bottom_out);
        // The player is started only when the foreground activity is an ActivityBase; otherwise
        // the prepared bundle is discarded and nothing opens.
        if (AppState.getCurrActivity() instanceof ActivityBase) {
            TTSPlayerFragment fragment = new TTSPlayerFragment();
            fragment.setArguments(mBundle);
            ((ActivityBase) AppState.getCurrActivity()).getCoverFragmentManager().startFragmentForResult(fragment, 12294);
        }
    }

    @Override
    public Class getActivityBookBrowserTXTClass() {
        return Activity_BookBrowser_TXT.class;
    }

    @Override
    public boolean checkIsActivityBookBrowserTXT(Activity activity) {
        return activity instanceof Activity_BookBrowser_TXT;
    }

    @Override
    public boolean checkIsWebFragment(BaseFragment mCurrFragment) {
        // This provider never reports a web fragment.
        return false;
    }

    @Override
    public boolean checkIsTTSPlayerFragment(BaseFragment mCurrFragment) {
        return mCurrFragment instanceof TTSPlayerFragment;
    }

    @Override
    public boolean checkIsActivityReFee(Activity mActy) {
        return mActy instanceof ActivityReFee;
    }

    @Override
    public boolean checkIsActivityFee(Activity mActy) {
        return mActy instanceof ActivityFee;
    }

    @Override
    public boolean checkStartFrom() {
        return AppState.getCurrActivity() instanceof ActivityFee && ((ActivityFee) AppState.getCurrActivity()).getStartFrom() == 1;
    }

    @Override
    public boolean checkIsNightShadowView(View mShadowView) {
        return mShadowView instanceof NightShadowView;
    }

    @Override
    public boolean checkIsActivityContainer(Activity mActy) {
        return mActy instanceof ActivityContainer;
    }

    /**
     * Both newInstance overloads and createTeenagersModeFragment return null here, so callers must
     * handle a missing fragment.
     */
    @Override
    public BaseFragment newInstance(String ccf) {
        return null;
    }

    @Override
    public BaseFragment newInstance(Bundle bundle) {
        return null;
    }

    @Override
    public BaseFragment createTeenagersModeFragment() {
        return null;
    }

    @Override
    public boolean checkIsMainTabFragment(Fragment fragment) {
        // This provider never reports a main tab fragment.
        return false;
    }

    @Override
    public void clearScrollContainersListener(FragmentClassCache cache) {

    }

    @Override
    public void setNeedRefresh(boolean isNeed) {

    }

    @Override
    public boolean add2Bookshelf(HashMap<String, String> paramsMap) {
        // Always reports that nothing was added; the parameters are not read.
        return false;
    }

    @Override
    public void sendAddToShelfMsg(int bookId, boolean isAddSuc) {
        // Only a successful add is forwarded to PluginBridge; a failure sends nothing.
        if (isAddSuc) {
            PluginBridge.setOnAddBookShelfSuccess(String.valueOf(bookId));
        }
    }

    /**
     * The old-user return feature is inert in this provider: loading does nothing and the check
     * reports false.
     */
    @Override
    public void loadOldUserData() {

    }

    @Override
    public boolean isOldUserReturn() {
        return false;
    }

    @Override
    public String getOldUserUrl() {
        return "";
    }

    @Override
    public void downloadApkStatus(FileDownloadInfor info, int status) {

    }

    @Override
    public void downloadBookStatus(int bookId, int status, float percent) {
        // The status is a Download.STATUS_* value; DownloadReceiver turns the broadcast into the
        // listener's JSON.
        String action;
        switch (status) {
            case Download.STATUS_START:
                action = "com.torbedor.iReader.download.Start";
                break;
            case Download.STATUS_RUN:
                action = "com.torbedor.iReader.download.Change";
                break;
            case Download.STATUS_PAUSE:
                action = "com.torbedor.iReader.download.Pause";
                break;
            case Download.STATUS_WAIT:
                action = "com.torbedor.iReader.download.Wait";
                break;
            case Download.STATUS_FINISH:
                action = "com.torbedor.iReader.download.Finish";
                break;
            case Download.STATUS_ERROR:
                action = "com.torbedor.iReader.download.Error";
                break;
            case Download.STATUS_STOP:
                action = "com.torbedor.iReader.download.Cancel";
                break;
            // A status value not in the list returns without sending anything.
            default:
                return;
        }
        // Each accepted status goes out as its own action with "bookid" and "percent" extras, e.g.
        // STATUS_RUN at 40% sends the Change action with percent 40.0.
        Intent intent = new Intent(action);
        intent.putExtra("bookid", bookId);
        intent.putExtra("percent", percent);
        // Sent through the application context, so it does not depend on any activity being alive.
        AppState.getAppContext().sendBroadcast(intent);
    }

    @Override
    public void setIBookDownloadStatusCallback(IBookDownloadStatusCallback callback) {
        // The callback is stored on the shared receiver before registration, so events that arrive
        // right after registration already have a target.
        DownloadReceiver receiver = DownloadReceiver.getIntance();
        receiver.setIBookDownloadStatusCallback(callback);
        // Unregistered first, so a listener set again does not register the receiver twice.
        receiver.unregisterDownloadReceiver(AppState.getAppContext());
        receiver.registerDownloadReceiver(AppState.getAppContext());
    }

    @Override
    public void download2(JSONObject json, boolean isRedownloadApk, boolean goneToast, boolean background) {
        // The hide-toast choice goes into the catalog, where ChapPackDownloadTask reads it.
        JSONObject data = json.optJSONObject("Data");
        // A missing "Data" object or missing "bookCatalog" leaves the JSON unchanged before
        // dispatch.
        JSONObject catalog = data == null ? null : data.optJSONObject("bookCatalog");
        // The flag is set when the caller asks to hide toasts or the DownloadInfo object carries
        // NoToast 1; a failed put is only logged and dispatch still goes ahead.
        if (catalog != null && (goneToast || isNoToast(data.optJSONObject("DownloadInfo")))) {
            try {
                catalog.put("notToast", true);
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }
        // The whole JSON, including any flag added above, is dispatched whether or not the catalog
        // was found.
        ReadOrderTaskDispatcher.getInstance().dispatchReadOrder(json);
    }

    @Override
    public boolean isNoToast(JSONObject json) {
        // A null object gives false, and a missing key reads as 0, so only a NoToast of 1 counts.
        return json != null && json.optInt("NoToast") == 1;
    }

    @Override
    public void onClick(String url) {
        // A BusinessProxy is created for each click and each exposure report rather than kept in a
        // field.
        ProxyManager.createProxy(BusinessProxy.class).onClick(url);
    }

    @Override
    public void onExpose(String url) {
        ProxyManager.createProxy(BusinessProxy.class).onExpose(url);
    }

    @Override
    public void onLoginFinish(PluginBridge.FeeResultCallback callback, FeeRequest request, ChapterBean chapter) {

    }

    @Override
    public void doAutopaySignResult() {
        // The result is forwarded to ThirdPartyAuth with a null argument.
        ThirdPartyAuth.doAutopaySignResult(null);
    }

    @Override
    public String getPk() {
        return "";
    }

    @Override
    public String getActId() {
        return "";
    }

    @Override
    public String getCallServerURL(String pk) {
        return "";
    }

    @Override
    public void onCancel(PluginBridge.FeeResultCallback callback, int type, int feeType) {

    }
}
