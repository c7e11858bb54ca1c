/*
 * Derives every server address from one base string. readServer picks the system property, or else
 * the server ServerConfig selects, and trims trailing slashes; build then writes each static field
 * as base plus a fixed path and hands the same base to UrlConstants. The static block runs build
 * once when the class loads, and setBaseUrl repeats it, so a caller must read a field after any
 * base change rather than keep an old copy. appendURLParamNoSign and appendURLParam add the
 * account, device and signature parameters to any of these addresses.
 */
package com.torbedor.iReader.app;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.dns.DnsManager;

import java.security.MessageDigest;

/**
 * Every server address of the reader. All of them are built on one base address, the setting
 * {@link #SERVER_KEY}: the system property "reader.server" (for example
 * "http://127.0.0.1:8810"); without it, the server that ServerConfig.serverIndex selects.
 * {@link #setBaseUrl(String)} changes the setting and rebuilds every address.
 * <p>
 * A constant that callers extend with "&name=value" already holds a query, and one that callers
 * extend with an id ends with "name=".
 */
public class UrlBuilder {

    public static final String SERVER_KEY = "reader.server";

    /**
     * baseUrl, BASE_URL and URL_BASE all hold the trimmed base with no trailing slash;
     * isIreaderHost and the voice getters read baseUrl.
     */
    public static String baseUrl;
    public static String BASE_URL;
    public static String URL_BASE;

    // pages
    public static String URL_ONLINE_DEFAULT;
    public static String x;
    public static String URL_BOOK_JUMP;
    public static String URL_BOOK_DETAIL;
    public static String URL_BOOK_SHARE;
    public static String URL_ACCOUNT_AUTH;
    public static String FEE_URL_BASE;
    public static String RELOAD_URL;
    public static String URL_OWN_IDEA;
    public static String URL_OTHERS_IDEA;
    public static String USER_AGREEMENT_URL;
    public static String USER_AGREEMENT_URL_LIKAN;
    public static String PRIVACY_SUMMARY_URL;
    public static String PRIVACY_SUMMARY_URL_LIKAN;
    public static String URL_USER_AGREEMENT;
    public static String URL_PRIVACY_POLICY;

    // fees, orders, DRM
    public static String URL_CHAP_FEE;
    public static String URL_BOOK_FEE;
    public static String URL_CHAP_PACK_ORDER;
    public static String URL_CHAP_ASSETS;
    public static String URL_CHAP_ASSET;
    public static String URL_DRM_TOKEN;
    public static String URL_SERIALIZED_EPUB_DRM;
    public static String URL_DRM_PACK_TOKEN;
    public static String URL_TIME_STAMP;

    // downloads
    public static String URL_BOOK_DOWNLOAD;
    public static String BOOK_DOWNLOAD_URL;
    public static String URL_BOOK_HEADER;
    public static String URL_EBK3_KEY_DOWNLOAD;
    public static String URL_DOWNLOAD_CHAP_PACK;
    public static String URL_CHAPTER_LIST;
    public static String URL_CHAP_LIST;
    public static String CHAP_LIST_URL;
    public static String BOOK_URL;
    public static String RES_URL;
    public static String PRE_ZIP_URL;
    public static String URL_SERIALIZED_EPUB_RES;
    public static String URL_SERIALIZED_EPUB_PUBLIC_RES;
    public static String URL_COVER_DOWNLOAD;
    public static String URL_BOOK_COVER;
    public static String URL_BOOK_IMAGE;
    public static String URL_THEME_IMAGE;

    // reader
    public static String BOOK_RECOMMEND_UPDATE_URL;
    public static String URL_REPORT_ERROR;
    public static String CIRCLE_RECENT_INFO;

    // ideas
    public static String wonderfulNotesUrl;
    public static String URL_IDEA_LIST;
    public static String URL_IDEA_NUM;
    public static String URL_IDEA_NEW_LIST;
    public static String URL_IDEA_UPLOAD;
    public static String URL_IDEA_DELETE;
    public static String URL_IDEA_LIKE;
    public static String URL_LIKE_IDEA;
    public static String URL_PERCENT_IDEA_PATH;
    public static String URL_PERCENT_IDEA_BASE;

    // cloud, account, app
    public static String L;
    public static String URL_CLOUD_BOOK;
    public static String NOTE_DOWNLOAD_BASE_URL;
    public static String URL_VERIFY_LOGIN_STATE;
    public static String URL_FIX_ACCOUNT;
    public static String URL_NEW_USER;
    public static String URL_TASK_UPLOAD;
    public static String CHECK_MSG_URL;
    public static String URL_WEBVIEW_CACHE_CONFIG;
    public static String appStartParam;
    public static String URL_LAUNCH_REPORT;

    static {
        // Builds the addresses as soon as the class is first used, so every field is set before
        // any caller reads it.
        build(readServer());
    }

    /**
     * Points every address at the given server ("http://host:port") and keeps it as the setting.
     */
    public static void setBaseUrl(String server) {
        // The property is written before rebuilding because build gets its base through
        // readServer, which reads the property back; the value then also wins over ServerConfig on
        // any later readServer call.
        System.setProperty(SERVER_KEY, server);
        build(readServer());
    }

    private static String readServer() {
        String server = System.getProperty(SERVER_KEY);
        // An unset or empty property falls back to the entry of ServerConfig.serverUrls at
        // serverIndex.
        if (TextUtils.isEmpty(server)) {
            server = ServerConfig.serverUrls.get(ServerConfig.serverIndex);
        }
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server;
    }

    private static void build(String base) {
        // baseUrl is assigned before UrlConstants.build runs, because UrlConstants' static block
        // reads UrlBuilder.baseUrl when that class is first loaded from inside this method.
        baseUrl = base;
        BASE_URL = base;
        URL_BASE = base;

        URL_ONLINE_DEFAULT = base + "/page/store";
        x = base + "/page/app";
        URL_BOOK_JUMP = base + "/page/book/jump?";
        URL_BOOK_DETAIL = base + "/page/book/detail?bid=";
        URL_BOOK_SHARE = base + "/page/book/share?from=client";
        URL_ACCOUNT_AUTH = base + "/page/account/auth?from=client";
        FEE_URL_BASE = base + "/page/fee?from=tts";
        RELOAD_URL = base + "/page/fee/reload";
        URL_OWN_IDEA = base + "/page/idea/own?bid=%s&unique=%s";
        URL_OTHERS_IDEA = base + "/page/idea/other?id=%s&cycleId=%s&bid=%s&unique=%s";
        USER_AGREEMENT_URL = base + "/page/agreement.html";
        USER_AGREEMENT_URL_LIKAN = base + "/page/agreement_likan.html";
        PRIVACY_SUMMARY_URL = base + "/page/privacy_summary.html";
        PRIVACY_SUMMARY_URL_LIKAN = base + "/page/privacy_summary_likan.html";
        // Same address as USER_AGREEMENT_URL, kept under a second name.
        URL_USER_AGREEMENT = USER_AGREEMENT_URL;
        URL_PRIVACY_POLICY = base + "/page/privacy.html";

        URL_CHAP_FEE = base + "/fee/chapter?bid=";
        URL_BOOK_FEE = base + "/fee/book?bid=";
        URL_CHAP_PACK_ORDER = base + "/fee/chappack?bid=";
        URL_CHAP_ASSETS = base + "/fee/assets?";
        URL_CHAP_ASSET = base + "/fee/asset?";
        URL_DRM_TOKEN = base + "/fee/drm/token?kind=ebk3";
        URL_SERIALIZED_EPUB_DRM = base + "/fee/drm/token?kind=epub";
        URL_DRM_PACK_TOKEN = base + "/fee/drm/packtoken";
        URL_TIME_STAMP = base + "/fee/drm/time";

        URL_BOOK_DOWNLOAD = base + "/download/book?bid=";
        BOOK_DOWNLOAD_URL = base + "/download/epub/book?bid=";
        URL_BOOK_HEADER = base + "/download/ebk3/header?bid=";
        URL_EBK3_KEY_DOWNLOAD = base + "/download/ebk3/key?bid=";
        URL_DOWNLOAD_CHAP_PACK = base + "/download/chappack?bid=";
        URL_CHAPTER_LIST = base + "/download/ebk3/chapters?fmt=xml";
        URL_CHAP_LIST = base + "/download/epub/chapters?fmt=xml";
        CHAP_LIST_URL = base + "/download/epub/chapterlist?fmt=file";
        BOOK_URL = base + "/download/epub/file?bid=";
        RES_URL = base + "/download/epub/res?bid=";
        PRE_ZIP_URL = base + "/download/epub/prezip?bid=";
        URL_SERIALIZED_EPUB_RES = base + "/download/epub/pubres?scope=book";
        URL_SERIALIZED_EPUB_PUBLIC_RES = base + "/download/epub/pubres?scope=public";
        URL_COVER_DOWNLOAD = base + "/download/cover?bid=";
        URL_BOOK_COVER = base + "/download/cover?bid=";
        URL_BOOK_IMAGE = base + "/download/cover?bid=";
        URL_THEME_IMAGE = base + "/download/theme/image?id=";

        BOOK_RECOMMEND_UPDATE_URL = base + "/reader/recommend/update";
        URL_REPORT_ERROR = base + "/reader/error/report";
        CIRCLE_RECENT_INFO = base + "/reader/circle/recent?from=client";

        wonderfulNotesUrl = base + "/idea/wonderful?from=client";
        URL_IDEA_LIST = base + "/idea/list";
        URL_IDEA_NUM = base + "/idea/num";
        URL_IDEA_NEW_LIST = base + "/idea/newlist";
        URL_IDEA_UPLOAD = base + "/idea/upload";
        URL_IDEA_DELETE = base + "/idea/delete";
        URL_IDEA_LIKE = base + "/idea/like";
        URL_LIKE_IDEA = base + "/idea/like";
        URL_PERCENT_IDEA_PATH = base + "/idea/percent/list";
        URL_PERCENT_IDEA_BASE = base + "/idea/percent/num";

        L = base + "/cloud/book/open";
        URL_CLOUD_BOOK = base + "/cloud/book/file?bid=";
        NOTE_DOWNLOAD_BASE_URL = base + "/cloud/note/";
        URL_VERIFY_LOGIN_STATE = base + "/account/login/check";
        URL_FIX_ACCOUNT = base + "/account/fix";
        URL_NEW_USER = base + "/account/newuser";
        URL_TASK_UPLOAD = base + "/task/upload";
        CHECK_MSG_URL = base + "/msg/check?from=client";
        URL_WEBVIEW_CACHE_CONFIG = base + "/online/webcache/config";
        appStartParam = base + "/stat/launch?action=start";
        URL_LAUNCH_REPORT = base + "/stat/launch?action=oaid";

        // UrlConstants builds its addresses and hosts from the same base, so both classes move
        // together when setBaseUrl is called.
        UrlConstants.build(base);
    }

    /**
     * Appends the account and device parameters: "?" or "&" as the URL needs, then
     * AccountManager's parameters, then AppConfig's.
     */
    public static String appendURLParamNoSign(String url) {
        // Null or empty input comes back unchanged, with no parameters.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        if (url.indexOf('?') < 0) {
            sb.append('?');
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            sb.append('&');
        }
        // AccountManager's parameters come first and AppConfig's follow after an "&"; the order
        // matters to appendURLParam, whose signature covers the whole query as built here.
        sb.append(AccountManager.getInstance().getUrlParam());
        sb.append('&').append(AppConfig.getUrlParam());
        return sb.toString();
    }

    /**
     * As {@link #appendURLParamNoSign(String)}, then "&zysign=" with the MD5 of the query and the
     * app secret.
     */
    public static String appendURLParam(String url) {
        String full = appendURLParamNoSign(url);
        if (TextUtils.isEmpty(full)) {
            return full;
        }
        String query = full.substring(full.indexOf('?') + 1);
        // The zysign parameter goes last and is not itself part of the signed text.
        return full + "&zysign=" + md5(query + AppConfig.appSecret);
    }

    /**
     * True for the base server's host and for the backup hosts DnsManager maps it to.
     */
    public static boolean isIreaderHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // A URL without a host, such as a relative path, is not counted as the reader's.
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        return host.equalsIgnoreCase(Uri.parse(baseUrl).getHost()) || DnsManager.getInstance().isBackupUrl(url);
    }

    public static boolean isHttpHttps(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * The voice addresses are built from baseUrl on each call rather than stored, so they follow
     * setBaseUrl without a rebuild; the int goes in as the reqType value.
     */
    public static String getVoiceAlbumInfoUrl(int albumType) {
        return baseUrl + "/voice/album/info?reqType=" + albumType;
    }

    public static String getVoiceChapterListUrl(int albumType) {
        return baseUrl + "/voice/album/chapters?reqType=" + albumType;
    }

    public static String getVoiceBatchFeeUrl(int type) {
        return baseUrl + "/voice/fee/batch?reqType=" + type;
    }

    public static String getVoiceAssetUrl(int type) {
        return baseUrl + "/voice/assets?reqType=" + type;
    }

    /**
     * Hex MD5 of the UTF-8 bytes, 32 lowercase characters. It returns "" if the digest or the
     * encoding cannot be had, and the signature is then "" as well.
     */
    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x on a byte prints its unsigned value with two digits, so -1 gives "ff" and 5
                // gives "05".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
