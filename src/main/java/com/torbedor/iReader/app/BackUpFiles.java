/*
 * Saves, reads, checks and deletes small text backups in the app's internal files directory, with
 * the file chosen by an int type: 1 maps to token.db and 2 to guide.db. Every public method first
 * resolves the path through getBackUpFilePath and returns false or null for any other type.
 */
package com.torbedor.iReader.app;

import android.util.Log;

import androidx.annotation.Nullable;

import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import java.io.File;

/*******
 *
 * 临时备份文件夹下文件
 */
public class BackUpFiles {
    /***
     *
     * @param fileType
     * 1 为 token，2 为 guide，其余为非法type
     * @return
     * 非法type 返回空
     */
    @Nullable
    private static String getBackUpFilePath(int fileType){
        String fileName = null;
        // A type such as 3 leaves fileName null, so null comes back and each public method stops
        // there.
        switch (fileType){
            case 1:
                fileName = "token.db";
                break;
            case 2:
                fileName = "guide.db";
                break;
        }
        if(fileName == null){
            return null;
        }
        return AppState.getAppContext().getFilesDir() + File.separator + fileName;
    }
    /****
     *
     * @param content 要备份的内容
     * @return
     * 成功返回 true
     */
    public static boolean backUpToFile(int fileType,String content){
        if (StringUtil.isEmptyNull(content)) {
            return false;
        }
        // Both writing and reading refuse to run when Util.hasSdcard() returns false.
        if (!Util.hasSdcard()){
            return false;
        }
        String backUpFilePath = getBackUpFilePath(fileType);
        if(backUpFilePath == null){
            return false;
        }
        try {
            // Content is stored as UTF-8 bytes; an exception while encoding or writing is logged
            // and reported as false.
            byte[] contentData = content.getBytes("utf-8");
            return FileUtil.writeFile(contentData,backUpFilePath);
        } catch (Exception ex) {
            Log.d("backUpToFile","getBytes error");
        }
        return false;
    }


    /****
     *
     * @param fileType
     * 1 为 token，2 为 guide
     * @return
     * 成功返回 true
     */
    public static boolean deleteBackUpFile(int fileType){
        String backUpFilePath = getBackUpFilePath(fileType);
        // Short-circuit: an unknown type returns false without touching the file system.
        return backUpFilePath != null && FileUtil.delete(backUpFilePath);
    }
    public static boolean isBackUpFileExist(int fileType){
        String backUpFilePath = getBackUpFilePath(fileType);
        return backUpFilePath != null && FileUtil.isExist(backUpFilePath);
    }
    /***
     *
     * @return
     * 返回备份文件内容
     */
    public static String readBackUpFromFile(int fileType){
        if (!Util.hasSdcard()){
            return null;
        }
        String backUpToken = getBackUpFilePath(fileType);
        if(backUpToken == null){
            return null;
        }
        return FileUtil.read(backUpToken);
    }
}
