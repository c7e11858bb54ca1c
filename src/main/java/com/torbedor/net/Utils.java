/*
 * Rewrites an http address to https when DnsManager's backup config has HTTPS switched on and
 * lists the address's host. Empty input gives null. A "javascript" address, both debug switches
 * on, no config, an empty domain list or an address that java.net.URL cannot parse all return the
 * input unchanged.
 */
package com.torbedor.net;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.ServerConfig;
import com.torbedor.iReader.dns.DnsManager;
import com.torbedor.iReader.dns.bean.DnsBackupBean;
import com.torbedor.iReader.tools.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public final class Utils {
    private Utils() {
        // Throws even when called through reflection, so no instance can exist.
        throw new AssertionError();
    }

    public static String transformUrl(String oriUrl) {
        if (StringUtil.isEmptyNull(oriUrl)) {
            return null;
        }
        if (oriUrl.startsWith("javascript")) {
            return oriUrl;
        }
        // 两个调试开关都打开时不做 https 替换
        if(AppState.debugToastEnabled && ServerConfig.enabled) {
            return oriUrl;
        }

        DnsBackupBean bean = DnsManager.getInstance().getBackupBean();
        if (bean != null
                && bean.httpsConf != null
                && bean.httpsConf.enabled) {
            List<String> domains = bean.httpsConf.domains;
            if (domains == null || domains.isEmpty()) {
                return oriUrl;
            }
            URL url = null;
            try {
                url = new URL(oriUrl);
            } catch (MalformedURLException e) {
            }
            if (url == null) {
                return oriUrl;
            }

            if (domains.contains(url.getHost())) {
                String httpSrc = null;
                String httpsSrc = null;
                // The lowercase test also matches "https", which the check below leaves alone;
                // mixed case such as "Http" sets neither pair, so the address is returned
                // unchanged.
                if (oriUrl.startsWith("http")) {
                    httpsSrc = "https";
                    httpSrc = "http";
                }

                if (oriUrl.startsWith("HTTP")) {
                    httpsSrc = "HTTPS";
                    httpSrc = "HTTP";
                }

                if (httpSrc != null && !oriUrl.startsWith(httpsSrc)) {
                    return oriUrl.replaceFirst(httpSrc, "https");
                }
            }
        }
        return oriUrl;
    }
}
