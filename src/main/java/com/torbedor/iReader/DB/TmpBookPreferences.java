/*
 * Singleton wrapper around the SharedPreferences file named tmpBook, opened through
 * AppState.application in AppState's preference mode the first time an accessor runs. getInstance
 * creates the instance lazily without a lock, and the constructor does not open the file, so prefs
 * stays null until a getter, setter or init is called. Typed accessors are synchronized on the
 * instance, and each setter or removal commits synchronously through one shared editor.
 */
package com.torbedor.iReader.DB;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.AppState;

public class TmpBookPreferences {
    private static TmpBookPreferences instance;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    @SuppressLint({"CommitPrefEdits"})
    private void initPrefs() {
        // Runs only while prefs is null, so this or initPrefsWithContext, whichever runs first,
        // decides which object backs the instance from then on.
        if (prefs == null) {
            prefs = AppState.application.getSharedPreferences("com.torbedor.iReader.SharedPreferences.tmpBook", AppState.getPreferenceMode());
            editor = prefs.edit();
        }
    }

    @SuppressLint({"CommitPrefEdits"})
    private void initPrefsWithContext(Context context) {
        if (prefs == null) {
            prefs = new com.torbedor.iReader.utils.SPUtil.NamedSharedPreferences("com.torbedor.iReader.SharedPreferences.tmpBook", AppState.getPreferenceMode());
            editor = prefs.edit();
        }
    }

    /**
     * Unlike ServerPreferences, it takes no lock while creating the instance.
     */
    public static TmpBookPreferences getInstance() {
        if (instance == null) {
            instance = new TmpBookPreferences();
        }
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
     * Does not call initPrefs, so it returns null until some accessor or init has run.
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

    /**
     * Removing a key that is not stored leaves the file as it was; the commit still runs.
     */
    public synchronized void removeKey(String key) {
        initPrefs();
        editor.remove(key);
        editor.commit();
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

    public synchronized void setString(String key, String value) {
        initPrefs();
        editor.putString(key, value);
        editor.commit();
    }

    public void init(Context context) {
        initPrefsWithContext(context);
    }
}
