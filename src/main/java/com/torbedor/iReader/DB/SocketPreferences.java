/*
 * Eager singleton over NamedSharedPreferences named com.torbedor.iReader.SharedPreferences, opened
 * in the constructor with AppState's preference mode. Besides generic typed getters and setters,
 * it keeps four fixed keys: the idea switch, heartbeat period, message-id history and socket
 * token. Writes go through one shared editor and use apply, so they reach memory at once and disk
 * in the background. None of the methods are synchronized.
 */
package com.torbedor.iReader.DB;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.AppState;

public class SocketPreferences {
    private static final String idea_switch = "key_idea_switch";
    private static final String key_nocket_heart_beat_period = "key_nocket_heart_beat_period";
    private static final String key_nocket_messid_history = "key_nocket_messid_history";
    private static final String key_nocket_socket_token = "key_nocket_socket_token";
    /**
     * Built when the class loads, and the constructor opens prefs and the editor. clear,
     * saveMessageIdHistoryData, setHeartBeatPeriod and setSocketToken use the editor without
     * calling initPrefs and rely on this.
     */
    private static final SocketPreferences instance = new SocketPreferences();
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    private SocketPreferences() {
        init();
    }

    @SuppressLint({"CommitPrefEdits"})
    private void initPrefs() {
        if (prefs == null) {
            prefs = new com.torbedor.iReader.utils.SPUtil.NamedSharedPreferences("com.torbedor.iReader.SharedPreferences", AppState.getPreferenceMode());
            editor = prefs.edit();
        }
    }

    @SuppressLint({"CommitPrefEdits"})
    private void initPrefsWithContext(Context context) {
        if (prefs == null) {
            prefs = new com.torbedor.iReader.utils.SPUtil.NamedSharedPreferences("com.torbedor.iReader.SharedPreferences", AppState.getPreferenceMode());
            editor = prefs.edit();
        }
    }

    public static SocketPreferences getInstance() {
        return instance;
    }

    /**
     * Clears every key in this file, the four fixed keys included.
     */
    public void clear() {
        editor.clear().apply();
    }

    public boolean getBoolean(String key, boolean defaultBoolean) {
        initPrefs();
        return prefs.getBoolean(key, defaultBoolean);
    }

    public float getFloat(String key, float defaultValue) {
        initPrefs();
        return prefs.getFloat(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        initPrefs();
        return prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        initPrefs();
        return prefs.getLong(key, defaultValue);
    }

    /**
     * Returns an empty string when no history has been saved; getSocketToken below does the same
     * for the token.
     */
    public String getMessageIdHistoryData() {
        return getString(key_nocket_messid_history, "");
    }

    public String getSocketToken() {
        return getString(key_nocket_socket_token, "");
    }

    public String getString(String key, String defaultString) {
        initPrefs();
        return prefs.getString(key, defaultString);
    }

    public void init() {
        initPrefs();
    }

    /**
     * Reads as on when the switch has never been set.
     */
    public boolean isIdeaSwitchOn() {
        return getBoolean(idea_switch, true);
    }

    public void saveMessageIdHistoryData(String value) {
        // Puts the value on the shared editor and applies it at once. setHeartBeatPeriod and
        // setSocketToken behave the same way.
        editor.putString(key_nocket_messid_history, value);
        editor.apply();
    }

    public void seFloat(String key, float value) {
        initPrefs();
        editor.putFloat(key, value);
        editor.apply();
    }

    public void setBoolean(String key, boolean value) {
        initPrefs();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void setHeartBeatPeriod(long heartBeatPeriod) {
        editor.putLong(key_nocket_heart_beat_period, heartBeatPeriod);
        editor.apply();
    }

    /**
     * Goes through setBoolean, so it opens prefs if needed and applies at once.
     */
    public void setIdeaSwitch(boolean isIdeaSwitchOn) {
        setBoolean(idea_switch, isIdeaSwitchOn);
    }

    public void setInt(String key, int value) {
        initPrefs();
        editor.putInt(key, value);
        editor.apply();
    }

    public void setLong(String key, long value) {
        initPrefs();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Removes the keys and writes at once, like the setters.
     */
    public void remove(String... keys) {
        initPrefs();
        // With no keys, apply runs with no changes; keys that are not stored have no effect.
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public void setSocketToken(String socketToken) {
        editor.putString(key_nocket_socket_token, socketToken);
        editor.apply();
    }

    public void setString(String key, String value) {
        initPrefs();
        editor.putString(key, value);
        editor.apply();
    }

    public void init(Context context) {
        initPrefsWithContext(context);
    }
}
