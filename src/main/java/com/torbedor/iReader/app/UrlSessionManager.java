/*
 * Rewrites URLs on the app's own host so their account query parameters match the logged-in
 * session. It remembers, per returned URL, which session id it was built with. get() rebuilds a
 * URL through toConversion when the cached id differs from the current one, when AppState reports
 * a user switch, or when the URL's zysid parameter no longer matches. The result is then cached
 * under the possibly rewritten URL. The map is a plain static HashMap shared by all callers.
 */
package com.torbedor.iReader.app;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.dns.DnsManager;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 自动拼接网址sessionid 统一管理网址sessionid
 */
public class UrlSessionManager {

    /**
     * Maps a returned URL to the session id it carried, or to "" when there was no id or no login
     * token.
     */
    private static Map<String, String> urlSsidMap = new HashMap<String, String>();

    private static boolean hasCachedUrl(String url) {
        return !TextUtils.isEmpty(url) && urlSsidMap.containsKey(url);
    }

    private static String getCurrentSsid() {
        return getNoneNullString(AccountManager.getInstance().getUserSSID());
    }

    private static void cacheSsidForUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String ssid;
        ssid = getCurrentSsid();
        if (StringUtil.isEmptyNull(ssid) || !AccountManager.getInstance().hasToken()) {
            ssid = "";
        }
        urlSsidMap.put(url, ssid);
    }

    /**
     * A URL that fails to parse counts as matching, so get() leaves it unchanged.
     */
    private static boolean isSsidMismatch(String url) {
        boolean equal;
        try {
            equal = TextUtils.equals(Uri.parse(url).getQueryParameter("zysid"), AccountManager.getInstance().getUserSSID());
        } catch (Throwable e) {
            LogUtil.e(e);
            return false;
        }
        return !equal;
    }

    /**
     * Returns true when there is a current session id that differs from the cached one, or when
     * the URL lacks "zysid". With no current id, it returns true only if the URL contains
     * "zysid="; for example, an empty id and "...?zysid=abc" give true.
     */
    public static boolean isUpdateUsr(String url) {
        // 网址为空
        if (StringUtil.isEmptyNull(url)) {
            return false;
        }
        String sid = urlSsidMap.get(url);
        String localSid = getCurrentSsid();

        if (StringUtil.isEmptyNull(sid)) {
            sid = "";
        }
        if (!StringUtil.isEmptyNull(localSid) || !url.contains("zysid=")) {
            return !TextUtils.isEmpty(localSid) && (!localSid.equals(sid) || !url.contains("zysid"));
        } else {
            // 如果当前sessionid为空，但是地址中带zysid=，则重置地址
            return true;
        }
    }

    public static String getNoneNullString(String str) {
        return str == null ? "" : str;
    }

    public final static String get(String url) {
        try {
            if (StringUtil.isEmptyNull(url)) {
                return "";
            }
            if (!UrlBuilder.isIreaderHost(url)) {
                return url;
            }
            // Cached and backup URLs are checked against the id they were cached with, not against
            // their query string.
            if (hasCachedUrl(url) || DnsManager.getInstance().isBackupUrl(url)) {
                String ssid = urlSsidMap.get(url);
                if (TextUtils.isEmpty(ssid)) {
                    ssid = "";
                }
                if (!ssid.equals(getCurrentSsid())) {
                    AppState.setSwitchUser(false);
                    remove(url);
                    url = toConversion(url);
                }
            } else {
                // For an uncached URL, a pending user switch forces one rebuild and clears the
                // flag; otherwise the zysid parameter is compared with the current id.
                if (AppState.isSwitchUser()) {
                    AppState.setSwitchUser(false);
                    remove(url);
                    url = toConversion(url);
                } else if (isSsidMismatch(url)) {
                    remove(url);
                    url = toConversion(url);
                }
            }
            // Caching under the rewritten URL means the next get() with that exact string takes
            // the cached branch.
            cacheSsidForUrl(url);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return url;
    }

    public final static void remove(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (urlSsidMap != null) {
            urlSsidMap.remove(url);
        }
    }

    public final static void clear() {
        if (urlSsidMap != null) {
            urlSsidMap.clear();
        }
    }

    /**
     * Keeps everything before "?", appends the account's URL parameters, then re-appends the old
     * query pairs. Pairs whose key starts with usr, rgt, zysid, zyeid or p1= are dropped, matched
     * by prefix. For example, "h/p?a=1&zysid=x" becomes "h/p?" plus the account parameters plus
     * "&a=1". A URL with no "?" makes substring throw, and the catch returns the URL unchanged.
     */
    public static String toConversion(String lastUrl) {
        String tempStr;
        StringBuilder sb = new StringBuilder();
        try {
            int index = lastUrl.indexOf("?");
            int length = lastUrl.length();
            tempStr = lastUrl.substring(0, index);
            sb.append(tempStr);
            sb.append("?");
            sb.append(AccountManager.getInstance().getUrlParam());
            if (index > 0) {
                tempStr = lastUrl.substring(index + 1, length);
                String[] array = tempStr.split("&");
                for (String str : array) {
                    if (!str.startsWith("usr") && !str.startsWith("rgt") && !str.startsWith("zysid") && !str.startsWith("zyeid") && !str.startsWith("p1=")) {
                        sb.append("&");
                        sb.append(str);
                    }
                }
            }
        } catch (Exception e) {
            sb.setLength(0);
            sb.append(lastUrl);
        }
        return sb.toString();
    }
}
