package com.torbedor.iReader.DB;

/**
 * The app's settings store. It is SocketPreferences under the name most callers use: the same
 * preferences file ("com.torbedor.iReader.SharedPreferences") and the same methods.
 */
public class SettingsStore extends SocketPreferences {
    private static final SettingsStore instance = new SettingsStore();

    protected SettingsStore() {
        super();
    }

    public static SettingsStore getInstance() {
        return instance;
    }
}
