package com.torbedor.iReader.local.item;

import java.io.File;
import java.io.IOException;

/**
 * A file or folder of the local file list.
 */
public class Item {

    /**
     * Deletes the folder with everything in it (or the file). Throws when something could not be
     * deleted.
     */
    public static void deleteDir(File dir) throws IOException {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        if (!dir.delete()) {
            throw new IOException("can't delete " + dir.getAbsolutePath());
        }
    }
}
