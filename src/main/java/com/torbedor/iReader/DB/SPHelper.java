package com.torbedor.iReader.DB;

/**
 * The settings store under the name the TTS player uses: it reads keys (e.g. "tts_plug_version")
 * that other code writes through SettingsStore, so it is the same store.
 */
public class SPHelper extends SettingsStore {
    private static final SPHelper instance = new SPHelper();

    private SPHelper() {
        super();
    }

    public static SPHelper getInstance() {
        return instance;
    }
}
