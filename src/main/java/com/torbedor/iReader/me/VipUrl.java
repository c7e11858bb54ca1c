package com.torbedor.iReader.me;

import com.torbedor.iReader.app.UrlBuilder;

/**
 * The membership pages, on the reader's server (UrlBuilder's base address).
 */
public class VipUrl {
    public static String URL_VIP = UrlBuilder.URL_BASE + "/vip/index";
    public static String URL_SVIP = UrlBuilder.URL_BASE + "/vip/super";
}
