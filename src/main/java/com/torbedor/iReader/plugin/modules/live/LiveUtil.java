package com.torbedor.iReader.plugin.modules.live;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Tells links to the live-room pages (paths under /live/) apart from other web pages.
 */
public class LiveUtil {

    public static boolean isGotoLivePage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        return path != null && path.startsWith("/live/");
    }
}
