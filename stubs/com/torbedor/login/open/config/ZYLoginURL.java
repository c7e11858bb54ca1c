package com.torbedor.login.open.config;

import com.torbedor.iReader.app.UrlBuilder;

/**
 * Stand-in for the login SDK's host setting: its server is the reader's own (UrlBuilder's base
 * address, which points at this machine).
 */
public class ZYLoginURL {
    public static String getHost() {
        return UrlBuilder.URL_BASE;
    }
}
