/*
 * Holds the plugin-side addresses and the hosts of the base server. UrlBuilder.build rebuilds them
 * whenever its base changes, and the two appendURLParam methods hand off to UrlBuilder's.
 */
package com.torbedor.iReader.app;

import android.net.Uri;

/**
 * Addresses and hosts the plugin side reads. Built by UrlBuilder on the same base address.
 */
public class UrlConstants {

    public static String PLUGIN_PREFIX;
    public static String UC_STAT_PATH;
    public static String UC_REPORT_PATH;
    public static String NET_STAT_PATH;
    public static String TEST_NET_STAT_PATH;
    public static String BOOK_HOST;
    public static String SHARE_HOST;
    public static String SEARCH_HOST;
    public static String WEBVIEW_HOST;
    public static String URL_ADD_TO_BOOKSHELF;
    public static String URL_SHARE_CLUB;

    static {
        // The first load happens from inside UrlBuilder.build after it has set baseUrl, so this
        // block sees the new base; UrlBuilder.build then calls build again with the same value.
        build(UrlBuilder.baseUrl);
    }

    static void build(String base) {
        String host = Uri.parse(base).getHost();
        PLUGIN_PREFIX = base;
        UC_STAT_PATH = base + "/stat/uc";
        UC_REPORT_PATH = base + "/stat/uc/report";
        NET_STAT_PATH = base + "/stat/net";
        TEST_NET_STAT_PATH = base + "/stat/net/test";
        BOOK_HOST = host;
        SHARE_HOST = host;
        SEARCH_HOST = host;
        WEBVIEW_HOST = host;
        URL_ADD_TO_BOOKSHELF = base + "/bookshelf/add?bid=";
        URL_SHARE_CLUB = base + "/page/club/share?title=";
    }

    public static String appendURLParam(String url) {
        return UrlBuilder.appendURLParam(url);
    }

    public static String appendURLParamNoSign(String url) {
        return UrlBuilder.appendURLParamNoSign(url);
    }
}
