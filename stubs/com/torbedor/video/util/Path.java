/*
 * Stand-in for the maker's video streaming module (com.torbedor.video.util.Path), which is not
 * part of this source tree: the folder the video module keeps its cache in.
 */
package com.torbedor.video.util;

import android.content.Context;

import java.io.File;

public class Path {
    private static File sCacheDir;

    public static void init(Context context) {
        if (sCacheDir == null && context != null) {
            sCacheDir = new File(context.getCacheDir(), "video");
            sCacheDir.mkdirs();
        }
    }
}
