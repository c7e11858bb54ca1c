/*
 * Holds the plugin version that initBuildInfo copies into AppState.
 */
package com.torbedor.cartoonreader.util;

public class Util {
    public static final int PLUGIN_VERSION = 114;//app插件版本号
}
