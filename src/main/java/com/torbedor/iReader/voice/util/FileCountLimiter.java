package com.torbedor.iReader.voice.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Keeps a folder of record files from growing without end: when it holds more than maxCount files
 * with the given suffix, the removeCount least recently modified of them are deleted.
 */
public class FileCountLimiter {

    private final File dir;
    private final String suffix;
    private final int maxCount;
    private final int removeCount;

    public FileCountLimiter(File dir, String suffix, int maxCount, int removeCount) {
        this.dir = dir;
        this.suffix = suffix;
        this.maxCount = maxCount;
        this.removeCount = removeCount;
    }

    public void check() {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && (suffix == null || file.getName().endsWith(suffix));
            }
        });
        if (files == null || files.length <= maxCount) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < removeCount && i < files.length; i++) {
            files[i].delete();
        }
    }
}
