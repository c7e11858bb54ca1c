package com.torbedor.iReader.tools;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;

import java.io.File;

/**
 * The storage root of the app's files: the app's external files directory when external storage
 * is mounted, else its internal files directory. Paths end with "/".
 */
public class StorageUtil {

    /** Below this many free bytes the storage counts as full. */
    private static final long MIN_FREE_SPACE = 5L * 1024 * 1024;

    private static String storageDir;

    public static synchronized String getStorageDir() {
        if (storageDir != null) {
            return storageDir;
        }
        Context context = AppState.getAppContext();
        if (context == null) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        }
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        storageDir = dir.getAbsolutePath() + "/";
        return storageDir;
    }

    public static String getCacheSDCardDir() {
        Context context = AppState.getAppContext();
        File dir = null;
        if (context != null) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                dir = context.getExternalCacheDir();
            }
            if (dir == null) {
                dir = context.getCacheDir();
            }
        }
        return dir == null ? getStorageDir() : dir.getAbsolutePath() + "/";
    }

    public static boolean hasSdcard() {
        return hasSdcard(false);
    }

    /**
     * True when the storage root exists or can be created and is writable. With showTip the
     * user is told when it is not.
     */
    public static boolean hasSdcard(boolean showTip) {
        File dir = new File(getStorageDir());
        boolean ok = (dir.exists() || dir.mkdirs()) && dir.canWrite();
        if (!ok && showTip) {
            AppState.showToast(AppState.getString(R.string.tip_sdcard_error));
        }
        return ok;
    }

    /**
     * Free bytes available at the path; 0 when it cannot be measured.
     */
    public static long calcFreeCapacity(String path) {
        try {
            File file = new File(path);
            while (file != null && !file.exists()) {
                file = file.getParentFile();
            }
            if (file == null) {
                return 0;
            }
            StatFs stat = new StatFs(file.getAbsolutePath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            LogUtil.e(e);
            return 0;
        }
    }

    public static boolean hasFreeSpace() {
        return calcFreeCapacity(getStorageDir()) > MIN_FREE_SPACE;
    }
}
