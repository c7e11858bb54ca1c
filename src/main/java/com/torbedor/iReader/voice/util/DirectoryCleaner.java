package com.torbedor.iReader.voice.util;

import java.io.File;

/**
 * Same limit as {@link FileCountLimiter}, under the name these callers use.
 */
public class DirectoryCleaner extends FileCountLimiter {

    public DirectoryCleaner(File dir, String suffix, int maxCount, int removeCount) {
        super(dir, suffix, maxCount, removeCount);
    }
}
