package com.torbedor.iReader.crashcollect;

import android.content.Context;
import android.util.Log;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.tools.FileUtil;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records crashes in crash.log in the app's log directory. throwCustomCrash records a caught
 * error without ending the process; init installs the record for uncaught errors; a thread
 * passed to wrapIgnoreThread has its uncaught errors recorded and swallowed.
 */
public class CrashCollector {

    private static final String TAG = "CrashCollector";
    private static final CrashCollector INSTANCE = new CrashCollector();

    private boolean inited;

    public static CrashCollector getInstance() {
        return INSTANCE;
    }

    /**
     * Records uncaught errors of every thread, then hands them to the handler that was there
     * before. With collect false nothing is installed.
     */
    public synchronized void init(Context context, boolean collect) {
        if (inited || !collect) {
            return;
        }
        inited = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                record("uncaught in " + t.getName(), e);
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    public void wrapIgnoreThread(Thread thread) {
        if (thread == null) {
            return;
        }
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                record("ignored in " + t.getName(), e);
            }
        });
    }

    public static void throwCustomCrash(Throwable e) {
        record("custom", e);
    }

    private static synchronized void record(String kind, Throwable e) {
        String text = Log.getStackTraceString(e);
        Log.e(TAG, kind + "\n" + text);
        FileWriter writer = null;
        try {
            String dir = AppPaths.getLogDir();
            FileUtil.createDir(dir);
            writer = new FileWriter(dir + "crash.log", true);
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + kind + "\n" + text + "\n");
        } catch (Throwable ex) {
            Log.e(TAG, "", ex);
        } finally {
            FileUtil.close(writer);
        }
    }
}
