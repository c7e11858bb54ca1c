/*
 * getProcessName caches the name once found: on API 28 and later it asks Application, earlier it
 * reads /proc/self/cmdline. isMainProcess compares that name with AppState's package name and
 * answers true when either is unknown.
 */
package com.torbedor.utils;

import android.app.Application;
import android.os.Build;

import com.torbedor.iReader.app.AppState;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

/**
 * The name of the current process, and whether it is the app's main process (the one named like
 * the package).
 */
public class ProcessUtil {

    private static String processName;

    public static synchronized String getProcessName() {
        if (processName != null) {
            return processName;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            processName = Application.getProcessName();
        } else {
            FileInputStream in = null;
            try {
                in = new FileInputStream("/proc/self/cmdline");
                byte[] buf = new byte[256];
                int len = in.read(buf);
                int end = 0;
                // cmdline separates arguments with zero bytes, so the name ends at the first one
                // within the 256 bytes read; a read of -1 yields an empty name.
                while (end < Math.max(len, 0) && buf[end] != 0) {
                    end++;
                }
                processName = new String(buf, 0, end, StandardCharsets.UTF_8).trim();
            } catch (Exception e) {
                // A failure leaves the name null, so the next call tries again.
                processName = null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }
        }
        return processName;
    }

    public static boolean isMainProcess() {
        String name = getProcessName();
        String pkg = AppState.getPackageName();
        return name == null || pkg == null || name.equals(pkg);
    }
}
