/*
 * Plugins get paths, context and app services through these calls. Local-book search hands back
 * LocalSearchBookInfo objects, which the plugin can pass on to getLocalBookCover and
 * openLocalBook; covers can also be loaded by URL with a cache path and a default resource.
 */
package com.torbedor.iReader.Plug;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.torbedor.iReader.Plug.Search.ClearInvalidBookListener;
import com.torbedor.iReader.Plug.Search.LocalSearchBookInfo;
import com.torbedor.iReader.fileDownload.IBookDownloadStatusCallback;

import java.util.HashMap;

/**
 * What the app offers a loaded plugin (PluginPlatform is the app's side): its folders and
 * context, covers, local books, web pages, login, messages and statistics.
 */
public interface IPlatform {
    void clearPluginContext();

    String getPlugDir();

    /**
     * The overloads with a name, here and in getPlugLibsDir, select one plugin's folder.
     */
    String getPlugDir(String name);

    String getPlugLibsDir(String name);

    Context getAPPContext();

    boolean isReadyLoad();

    Drawable getCoverDrawable(Context context, int defaultRes, String imageTag, String cachePath, String url);

    /**
     * Same as the shorter overload, plus a placeholder drawable and the View the cover is for.
     */
    Drawable getCoverDrawable(Context context, int defaultRes, String imageTag, String cachePath, String url, Drawable place, View v);

    void invokeJavascriptActionDoCommend(String name);

    void setBookDownloadStatusChangedListener(IBookDownloadStatusCallback downloadStatusCallback);

    void startCaptureActivity(Fragment fragment);

    /**
     * Two overloads so a capture screen can be started from either a Fragment or an Activity host.
     */
    void startCaptureActivity(Activity activity);

    void openWebView2Url(String url, int naviIndex, String rightStr);

    void openWebView2UrlInNewWeb(String url, int naviIndex, String rightStr);

    String appendURLParam(String url);

    void sendMessage(int what, String value);

    boolean isLoginSuccess();

    void showToast(String msg);

    void login(Fragment fragment, int postId);

    void openLocalBook(LocalSearchBookInfo bookInfo, ClearInvalidBookListener clearInvalidBookListener);

    boolean installPackage(String apkPath);

    boolean isPackageInstalled(String packageName);

    /**
     * The event overloads send an id alone, or with an int value, a label, or a map of string
     * pairs; one map form adds an isFilter flag.
     */
    void event(String eventId, int value);

    void event(String eventId, String label);

    void event(String eventId, HashMap<String, String> map, boolean isFilter);

    void event(String event, HashMap<String, String> map);

    void event(String event);

    void downloadEbk3(int naviIndex, String url, int type, String rightStr, boolean isContent, HashMap<String, Object> folderInfo);

    LocalSearchBookInfo getLocalBook(int bookId, String filePath);

    LocalSearchBookInfo[] searchLocalBook(String key);

    Drawable getLocalBookCover(LocalSearchBookInfo bookInfo);

    String getLocalBookSortInfosByFuzzyKey(String keys);
}
