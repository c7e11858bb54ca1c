package com.torbedor.iReader.Plug.Tts;

import java.util.List;

/**
 * The speech player a TTS plugin's main class implements. The app creates it, calls init, pushes
 * sentences with pushContent and drives it with play, pause, resume, cancel and stop.
 * setTTSMode(true) selects the online voices.
 */
public interface ITtsPlay {
    void init(ITtsPlayListener listener);

    void setPlayProgressListener(ITtsPlayProgressListener listener);

    void pushContent(List<TTSContent> contents);

    void play();

    void pause();

    void resume();

    void cancel(boolean stop);

    void stop();

    void nextSentence();

    void preSentence();

    TTSStatus getStatus();

    void setTTSMode(boolean online);

    void setSpeed(int speed);

    void setVoice(String voiceId);

    void setVolume(int volume);

    int getSupplier();
}
