/*
 * Lazily created singleton over iReaderServer.xml, opened through AppState.application with
 * AppState's preference mode on first use, so AppState.application must be set before any call.
 * setString refuses writes once the backing file is over 2048 bytes. clearALL deletes that file
 * and clears the stored values.
 */
package com.torbedor.iReader.DB;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.tools.FileUtil;

public final class ServerPreferences {
    private static ServerPreferences instance;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    @SuppressLint({"CommitPrefEdits"})
    private void initPrefs() {
        if (prefs == null) {
            prefs = AppState.application.getSharedPreferences("iReaderServer.xml", AppState.getPreferenceMode());
            editor = prefs.edit();
        }
    }

    /**
     * Creation and lookup run under the class lock, so only one instance is made even with
     * concurrent first calls.
     */
    public static ServerPreferences getInstance() {
        ServerPreferences serverPreferences;
        synchronized (ServerPreferences.class) {
            if (instance == null) {
                instance = new ServerPreferences();
            }
            serverPreferences = instance;
        }
        return serverPreferences;
    }

    @SuppressLint({"ApplySharedPref"})
    public void clearALL() {
        try {
            initPrefs();
            // The backing file is deleted before the in-memory values are cleared and committed.
            // Any exception from either step is caught and dropped.
            FileUtil.delete(AppPaths.getSharePrefsDir() + "iReaderServer.xml");
            prefs.edit().clear().commit();
        } catch (Exception e) {
        }
    }

    public synchronized String getString(String key, String defaultString) {
        initPrefs();
        return prefs.getString(key, defaultString);
    }

    public void init() {
        initPrefs();
    }

    public synchronized boolean setString(String key, String value) {
        initPrefs();
        // Measures the file as it is before this write. At 2100 bytes it returns false and stores
        // nothing; at 2000 bytes it writes and returns true, even if that write takes the file
        // past 2048.
        if (FileUtil.getSize(AppPaths.getSharePrefsDir() + "iReaderServer.xml") > 2048) {
            return false;
        }
        editor.putString(key, value);
        editor.commit();
        return true;
    }
}
