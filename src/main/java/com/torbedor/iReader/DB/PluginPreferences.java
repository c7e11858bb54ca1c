/*
 * Process-wide singleton over a SharedPreferences file named commonPlugin, opened through
 * PluginBridge's app context in mode 0. The instance is created when the class loads and the
 * constructor opens the file at once, so PluginBridge must already have an app context when the
 * class is first touched. Every typed getter and setter calls initPrefs first and is synchronized
 * on the instance. Setters write through one shared editor and commit synchronously.
 */
package com.torbedor.iReader.DB;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.plugin.PluginBridge;

import java.util.Set;

public class PluginPreferences {
    /**
     * Created eagerly, so the file is opened on first use of the class.
     */
    private static PluginPreferences instance = new PluginPreferences();
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    private PluginPreferences() {
        init();
    }

    @SuppressLint({"CommitPrefEdits"})
    private void initPrefs() {
        // Opens the file and its editor only while prefs is null, so later calls reuse the same
        // pair and all edits go through one editor.
        if (prefs == null) {
            prefs = PluginBridge.getAppContext().getSharedPreferences("com.torbedor.iReader.SharedPreferences.commonPlugin", 0);
            editor = prefs.edit();
        }
    }

    @SuppressLint({"CommitPrefEdits"})
    private void initPrefsWithContext(Context context) {
        if (prefs == null) {
            prefs = new com.torbedor.iReader.utils.SPUtil.NamedSharedPreferences("com.torbedor.iReader.SharedPreferences.commonPlugin", 0);
            editor = prefs.edit();
        }
    }

    public static PluginPreferences getInstance() {
        return instance;
    }

    public synchronized boolean getBoolean(String key, boolean defaultBoolean) {
        initPrefs();
        prefs.getBoolean(key, defaultBoolean);
        return prefs.getBoolean(key, defaultBoolean);
    }

    public synchronized float getFloat(String key, float defaultValue) {
        initPrefs();
        return prefs.getFloat(key, defaultValue);
    }

    public synchronized int getInt(String key, int defaultValue) {
        initPrefs();
        return prefs.getInt(key, defaultValue);
    }

    public synchronized long getLong(String key, long defaultValue) {
        initPrefs();
        return prefs.getLong(key, defaultValue);
    }

    /**
     * Returns prefs without calling initPrefs and without taking the lock.
     */
    public SharedPreferences getSharedPreferences() {
        return prefs;
    }

    public synchronized String getString(String key, String defaultString) {
        initPrefs();
        return prefs.getString(key, defaultString);
    }

    public void init() {
        initPrefs();
    }

    public synchronized void seFloat(String key, float value) {
        initPrefs();
        editor.putFloat(key, value);
        editor.commit();
    }

    public synchronized void setBoolean(String key, boolean value) {
        initPrefs();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public synchronized void setInt(String key, int value) {
        initPrefs();
        editor.putInt(key, value);
        editor.commit();
    }

    public synchronized void setLong(String key, long value) {
        initPrefs();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Unlike the other setters, a failing commit here is caught and dropped, so the caller sees no
     * error.
     */
    public synchronized void setString(String key, String value) {
        initPrefs();
        editor.putString(key, value);
        try {
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Stores the given set under the key and commits at once.
     */
    public synchronized void setStringSet(String key, Set<String> value) {
        initPrefs();
        editor.putStringSet(key, value);
        editor.commit();
    }

    public void init(Context context) {
        initPrefsWithContext(context);
    }
}
