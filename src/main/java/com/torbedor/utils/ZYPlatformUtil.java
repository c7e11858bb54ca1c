package com.torbedor.utils;

import com.torbedor.iReader.app.AppConfig;

/**
 * The ids the platform's servers know this client by (the same values DeviceInforPlugin puts in
 * the URL parameters).
 */
public class ZYPlatformUtil {

    /** The app id sent as p29 and X-AppId. */
    public static String getAPPId() {
        return AppConfig.appSecret;
    }

    /** The client scheme id sent as fid (the URL's p4). */
    public static String getSchemeId() {
        return AppConfig.p1;
    }
}
