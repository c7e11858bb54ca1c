/*
 * Declares a broad IProvider contract for the reader: adding books to the shelf, fee and payment
 * callbacks, and chapter, book and APK download control. It also covers TTS entry, command
 * dispatch and a set of Activity and Fragment type checks. Several operations come in overloads
 * that differ only in argument types, such as newInstance, dispatchChapPackDownload, onJumpScan,
 * do_command and addToBookShelf. Fee and download results travel as JSON strings, JSONObject tasks
 * or int status codes, so callers and implementations must agree on those formats.
 */
package com.torbedor.router.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.torbedor.ReadComponent.CommonLayer.Download.download.logic.DownloadProcessor;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.BookCatalog;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSSaveBean;
import com.torbedor.ReadComponent.TtsModule.Tts.download.EngineDownload;
import com.torbedor.iReader.JNI.runtime.ReturnCodeMapper;
import com.torbedor.iReader.cloud3.vo.BookFile;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.IBookDownloadStatusCallback;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.FragmentClassCache;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.fee.FeeRequest;
import com.torbedor.router.api.IProvider;

import java.util.HashMap;

import org.json.JSONObject;

public interface ReaderServiceProvider extends IProvider {

    /**
     * Takes book data as a string-to-string map along with an int position.
     */
    void insertBook(int position, HashMap<String, String> info);

    /**
     * Same map type as insertBook, but returns a boolean result instead of void.
     */
    boolean add2Bookshelf(HashMap<String, String> info);

    String getCallServerURL(String key);

    boolean checkIsActivityContainer(Activity activity);

    boolean checkIsMainTabFragment(Fragment fragment);

    /**
     * Overloaded with newInstance(String); a null literal argument is ambiguous between the two
     * and must be cast.
     */
    BaseFragment newInstance(Bundle bundle);

    BaseFragment newInstance(String tag);

    void clearScrollContainersListener(FragmentClassCache cls);

    boolean isOldUserReturn();

    boolean checkIsActivityReFee(Activity activity);

    String getOldUserUrl();

    void openOrderBook();

    void loadOldUserData();

    boolean checkIsNightShadowView(View childAt);

    void init(Context applicationContext, String appVersion);

    void onNewHandler(Intent intent);

    void onClick(String via);

    void onExpose(String via);

    void onHandler(Intent intent);

    String getActId();

    String getPk();

    boolean isCanOpenPDF();

    /**
     * Returns an int height for the given Activity.
     */
    int fixGetNavBarHeight(Activity activity);

    void setBookId(int bookId);

    boolean checkIsActivityFee(Activity activity);

    void setEnableTTSPageTurn(Activity activity);

    /**
     * Maps an int argument to a boolean; this contract does not fix the meaning of each int value.
     */
    boolean isAutoOrder(int isAutoOrder);

    void setCurrFeeSuccess(String json);

    void setNeedRefresh(boolean isNeedRefresh);

    void cancelFee(String json);

    void startFee(String src, String alias, int status);

    void onCancel(PluginBridge.FeeResultCallback readDialog, int status, int cid);

    void onLoginFinish(PluginBridge.FeeResultCallback callback, FeeRequest request, ChapterBean mNextBean);

    /**
     * The task is a JSONObject and three boolean flags control the call; isNoToast takes the same
     * task type.
     */
    void download2(JSONObject task, boolean isImmediately, boolean isStart, boolean isNeedSendToast);

    boolean isNoToast(JSONObject task);

    void doAutopaySignResult();

    void setIBookDownloadStatusCallback(IBookDownloadStatusCallback callback);

    BaseFragment createTeenagersModeFragment();

    void tryOfficePlugin();

    boolean checkIsActivityBookBrowserTXT(Activity activity);

    void eventClipData(int url, String path);

    String getPayResultJson(int status);

    boolean checkIsWebFragment(BaseFragment fragment);

    String getShareURL(int status);

    /**
     * Both arguments are ints despite the name url.
     */
    DownloadProcessor createProcessorVoice(int url, int status);

    void dispatchChapPackDownload(BookFile bookFile, ChapPackFeeInfo chapPackFeeInfo);

    /**
     * Overload of the BookFile variant, keyed by a catalog plus an int position instead.
     */
    void dispatchChapPackDownload(BookCatalog bookCatalog, int position, ChapPackFeeInfo baseObserver);

    void downloadApkStatus(FileDownloadInfor info, int status);

    /**
     * Reports status as an int code plus a float extra value for a book id.
     */
    void downloadBookStatus(int bookId, int status, float extra);

    void cancelCurrDownloadTask();

    int getNextCacheChapMaxNum();

    void startCurrDownloadTask();

    /**
     * Builds a BaseBook from two string identifiers.
     */
    BaseBook createBookByPath(String epubBookId, String bookfileid);

    void setBookOverStatus(BaseBook book, ReturnCodeMapper mapper);

    String getCurBookInfoIfOpen();

    void onJumpScan(Fragment fragment);

    /**
     * Activity overload of onJumpScan(Fragment); the caller picks by the host type it holds.
     */
    void onJumpScan(Activity activity);

    void clearData();

    boolean checkIsTTSPlayerFragment(BaseFragment fragment);

    /**
     * Two-argument overload adds a boolean flag; do_command(String) takes only the command.
     */
    void do_command(String url, boolean ad);

    void do_command(String command);

    void entryTTSPlayScreen(TTSSaveBean init, boolean isRead, boolean restore);

    /**
     * A single int parameter, unlike the (int, boolean) overload below; a call with one int always
     * binds here.
     */
    void addToBookShelf(int showToast);

    void addToBookShelf(int bookId, boolean auto);

    void sendAddToShelfMsg(int bookId, boolean show);

    /**
     * Takes no finish flag and returns void, unlike the NavigationProvider methods of the same
     * name.
     */
    void startActivityOrFragment(Activity activity, String businessName, Bundle bundle);

    EngineDownload createEngineDownload(BaseBook book);

    /**
     * Returns a raw Class, so callers get no compile-time type for it.
     */
    Class getActivityBookBrowserTXTClass();

    boolean checkStartFrom();
}
