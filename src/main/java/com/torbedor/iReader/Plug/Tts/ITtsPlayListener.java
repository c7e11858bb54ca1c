package com.torbedor.iReader.Plug.Tts;

/**
 * Player events a TTS plugin reports to the app: the end of init (with the feature flags and the
 * local and online voice lists), status changes and errors.
 */
public interface ITtsPlayListener {
    void onInitComplete(boolean success, int flags, String[] localIds, String[] localNames,
                        String[] onlineIds, String[] onlineNames);

    void onStatusChange(TTSStatus status);

    void onError(ErrorCode err);
}
