/*
 * Turns ireader-scheme URIs into in-app navigation. onJumpScheme picks a handler by URI path:
 * /openurl opens the decoded url parameter, /showdetail opens the detail page for bookid, and
 * /downloadbook adds bookid to the shelf. The traceid, from and pageid query values are copied
 * onto target URLs as traceid, appkey and pageid. The closeback and backfrom flags are passed on
 * to UrlLauncher. Helper methods test whether a scheme or URI is one this code serves, and read
 * integer meta-data from installed packages.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.Entrance.UrlLauncher;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.utils.ReflexUtil;

import java.util.List;

public class SchemeJumpHandler {
    /**
     * The schemes accepted by isMatchScheme; matching is exact and case-sensitive.
     */
    public static final String[] SCHEMES = new String[]{"ireader"};

    public SchemeJumpHandler() {
        super();
    }

    /**
     * Appends each non-empty value with '&', so url must already hold a query. For example,
     * from=app and traceid=t1 with no pageid turn ".../d?id=1" into
     * ".../d?id=1&appkey=app&traceid=t1".
     */
    private static String appendTraceParams(String traceId, String from,
            String pageId, String url) {
        String result = url;
        if (!TextUtils.isEmpty(from)) {
            result += "&appkey=" + from;
        }
        if (!TextUtils.isEmpty(traceId)) {
            result += "&traceid=" + traceId;
        }

        if (!TextUtils.isEmpty(pageId)) {
            result += "&pageid=" + pageId;
        }
        return result;
    }
    /**
     * Does nothing without a bookid; otherwise it opens URL_BOOK_DETAIL plus the id through
     * UrlLauncher.startUrl with both back flags.
     */
    private static void jumpToBook(Uri uri, boolean isFromOutInner) {
        String bookId = uri.getQueryParameter("bookid");
        String traceId = uri.getQueryParameter("traceid");
        String from = uri.getQueryParameter("from");
        String pageId = uri.getQueryParameter("pageid");

        boolean isback = uri.getBooleanQueryParameter("closeback", false);
        boolean isBackFrom = uri.getBooleanQueryParameter("backfrom", false);

        if (!TextUtils.isEmpty(bookId)) {

            String startUrl = UrlBuilder.URL_BOOK_DETAIL + bookId;
            startUrl = appendTraceParams(traceId, from, pageId, startUrl);

            UrlLauncher.startUrl(startUrl, isback, isBackFrom, from, false, isFromOutInner);
        }
    }

    private static void openUrl(Uri uri, boolean isOutInner) {

        // Uri.decode turns percent escapes in the url parameter back into characters before the
        // trace parameters are added.
        String url = Uri.decode(uri.getQueryParameter("url"));
        String traceId = uri.getQueryParameter("traceid");
        String from = uri.getQueryParameter("from");
        String pageId = uri.getQueryParameter("pageid");

        url = appendTraceParams(traceId, from, pageId, url);

        boolean isback = uri.getBooleanQueryParameter("closeback", false);
        boolean isBackFrom = uri.getBooleanQueryParameter("backfrom", false);

        // A non-empty url with neither back flag opens online in the current activity. Any back
        // flag, or an empty url, goes through startUrl so that the flags reach UrlLauncher.
        if (!TextUtils.isEmpty(url) && !isback && !isBackFrom) {
            UrlLauncher.startOnlineURLWith(AppState.getCurrActivity(), url,isOutInner);
        } else {
            UrlLauncher.startUrl(url, isback, isBackFrom,from, false,isOutInner);
        }
    }

    private static void openReader(Uri uri, boolean isFromOutInner) {
    }

    private static void addBookToShelf(Uri uri) {
        // Shows a network-error toast and stops when getNetType returns -1.
        if (AppConfig.getNetType() == -1) {
            AppState.showToast(R.string.tip_net_error);
            return;
        }
        String bookId = uri.getQueryParameter("bookid");
        uri.getQueryParameter("traceid");
        uri.getQueryParameter("from");
        uri.getQueryParameter("pageid");

        if (!TextUtils.isEmpty(bookId)) {
            try {
                // A non-numeric bookid throws NumberFormatException, which is logged and ignored.
                ReflexUtil.addToBookShelf(Integer.parseInt(bookId));
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

    }

    /**
     * Returns -1 when the package is not installed or lacks the key, so callers cannot tell a
     * stored -1 from a missing value.
     */
    public static int getAppMetaIntData(String packageName, String metaName) {
        int result = -1;
        try {
            ApplicationInfo appInfo = (AppState.getAppContext()).getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle data = appInfo.metaData;
            if (data != null && data.containsKey(metaName)) {
                result = data.getInt(metaName);
            }

        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.E("getMetaDataBundle", e.getMessage(), e);
        }
        return result;
    }

    public static boolean isMatchScheme(String scheme) {
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        int index = 0;
        boolean result = false;

        boolean hasFoundMatchedScheme = false;
        // Stops at the first exact match.
        while (!hasFoundMatchedScheme && index < SCHEMES.length) {
            if (SCHEMES[index].equals(scheme)) {
                result = true;
                hasFoundMatchedScheme = true;
            }
            index++;
        }

        return result;
    }

    /**
     * True only for a matching scheme with path /openurl, /showdetail or /ch_vip. A null URI, or
     * an empty scheme or path, gives false.
     */
    public static boolean isSchemeTargetAvailableForColdStartSpeedup(Uri uri) {
        if (uri == null
                || TextUtils.isEmpty(uri.getScheme())
                || TextUtils.isEmpty(uri.getPath())) {
            return false;
        }
        return (isMatchScheme(uri.getScheme())
                && ("/openurl".equals(uri.getPath()) || "/showdetail".equals(uri.getPath()) || "/ch_vip".equals(uri.getPath())));
    }


    public static boolean isSupportScheme(String scheme) {
        PackageManager pManager = AppState.getAppContext().getPackageManager();
        Intent intent = new Intent("");
        List<ResolveInfo> schemeResolve = pManager.queryIntentActivities(
                intent, 0);
        if (schemeResolve != null && schemeResolve.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Dispatches on the path. /readbook matches in any letter case, while the other paths must
     * match exactly; unknown or empty paths do nothing.
     */
    public static void onJumpScheme(Uri uri,boolean isOut) {
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (path.equals("/openurl")) {
            openUrl(uri, isOut);
        } else if (path.equals("/showdetail")) {
            jumpToBook(uri, isOut);
        } else if (path.equals("/downloadbook")) {
            addBookToShelf(uri);
        } else if (path.equalsIgnoreCase("/readbook")) {
            openReader(uri,isOut);
        }
    }

}
