/*
 * Returns true only for an existing, non-empty file whose extension is ebk3, ebk2, epub or zyepub;
 * a null path gives false.
 */
package com.torbedor.report.collector;

import com.torbedor.iReader.tools.FileUtil;

public class CollectChecker {

    public static boolean shouldCollect(String path) {
        boolean fileCondition = false;
        if (path != null && FileUtil.isExist(path) && FileUtil.getSize(path) > 0) {
            String ext = FileUtil.getExt(path);
            if ("ebk3".equals(ext)
                    || "ebk2".equals(ext)
                    || "epub".equals(ext)
                    || "zyepub".equals(ext)) {
                fileCondition = true;
            }
        }
        return fileCondition;
    }
}
