package com.torbedor.ReadComponent.ReadModule.Config;

/**
 * The user's own reading store held by ReadSettingsManager; it is created by load() the first
 * time the manager is asked for it.
 */
public class Config_UserStore {

    private Config_UserStore() {
    }

    public static final Config_UserStore load() {
        return new Config_UserStore();
    }
}
