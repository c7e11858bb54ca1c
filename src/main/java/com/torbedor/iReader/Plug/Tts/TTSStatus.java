package com.torbedor.iReader.Plug.Tts;

/**
 * State of a TTS plugin's player, reported through ITtsPlayListener.onStatusChange and read with
 * ITtsPlay.getStatus.
 */
public enum TTSStatus {
    Inited, Play, Pause, Stop
}
