/*
 * Both methods list the directory once and act only on entries whose isFile is true.
 */
package com.torbedor.iReader.JNI.util;

import java.io.File;

/**
 * Counts and clears the plain files of one directory (sub-directories are left alone).
 */
public class ScanTool {

    public static int getFileCountInDir(String dir) {
        // listFiles gives null for a path that is not a directory or cannot be read, so those and
        // a null dir count as 0.
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return 0;
        }
        int count = 0;
        for (File f : files) {
            if (f.isFile()) {
                count++;
            }
        }
        return count;
    }

    public static void delFilesInDir(String dir) {
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isFile()) {
                f.delete();
            }
        }
    }
}
