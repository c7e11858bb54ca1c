/*
 * Static front over android.util.Log, plus a stopwatch and a file appender. Each message goes
 * through String.valueOf, so a null message is logged as "null" and Log never gets a null text.
 * time and log2File are synchronized because they share lastTime and the log file across threads.
 */
package com.torbedor.iReader.tools;

import android.os.SystemClock;
import android.util.Log;

import com.torbedor.iReader.app.AppPaths;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging through android.util.Log. The upper-case methods take a tag; e(...) without a tag logs
 * under the default tag. time(...) logs the milliseconds since the previous time(...) call.
 */
public class LogUtil {

    private static final String TAG = "iReader";
    /**
     * Elapsed-realtime stamp of the previous time call; 0 means no call yet.
     */
    private static long lastTime;

    public static void D(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void I(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void W(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void E(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void E(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    public static void E(Throwable e) {
        Log.e(TAG, "", e);
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        Log.e(TAG, "", e);
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, "", e);
    }

    public static synchronized void time(String msg) {
        long now = SystemClock.elapsedRealtime();
        // The first call reports 0ms; calls at 1000 and then 1250 ms of uptime log "a : 0ms" and
        // then "b : 250ms".
        Log.d(TAG, msg + " : " + (lastTime == 0 ? 0 : now - lastTime) + "ms");
        lastTime = now;
    }

    /**
     * Appends one time-stamped line to log.txt in the app's log directory.
     */
    public static synchronized void log2File(String msg) {
        FileWriter writer = null;
        try {
            String dir = AppPaths.getLogDir();
            // The directory is created first so that opening the writer does not fail on a missing
            // directory.
            FileUtil.createDir(dir);
            // Append mode keeps earlier lines; the name is joined straight onto dir, so dir must
            // end with a separator.
            writer = new FileWriter(dir + "log.txt", true);
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + msg + "\n");
        } catch (Throwable e) {
            Log.e(TAG, "", e);
        } finally {
            // Runs whether or not the write worked; writer is still null when the failure came
            // before it was opened.
            FileUtil.close(writer);
        }
    }
}
