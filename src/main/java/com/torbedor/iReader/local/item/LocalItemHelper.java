package com.torbedor.iReader.local.item;

import java.io.File;

/**
 * File operations for local items.
 */
public class LocalItemHelper {

    /**
     * Deletes what the folder at path holds, and the folder itself when deleteSelf is true.
     * Entries that can't be deleted are left.
     */
    public void deleteDir(String path, boolean deleteSelf) {
        if (path == null) {
            return;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child.getAbsolutePath(), true);
                } else {
                    child.delete();
                }
            }
        }
        if (deleteSelf) {
            dir.delete();
        }
    }
}
