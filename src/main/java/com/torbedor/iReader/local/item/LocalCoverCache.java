package com.torbedor.iReader.local.item;

import android.text.TextUtils;

import java.io.File;

/**
 * Covers of local books, kept as image files under their full path names.
 */
public class LocalCoverCache {

    /**
     * True when the cover file exists and is not empty.
     */
    public static boolean isExist(String coverPathName) {
        if (TextUtils.isEmpty(coverPathName)) {
            return false;
        }
        File file = new File(coverPathName);
        return file.isFile() && file.length() > 0;
    }
}
