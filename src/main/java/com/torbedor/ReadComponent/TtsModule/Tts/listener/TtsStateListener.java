/*
 * Callback interface for reporting TTS state: setting the mode and source, entering and leaving
 * TTS, and status and play-state changes. The int mode and state values are not defined in this
 * interface.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.listener;

import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.utils.ReflexUtil;

public interface TtsStateListener {

    void onChangeTTSMode(int mode);

    void setTtsMode(int mode);

    void setTtsSource(String tts);

    void onExitTTS(ReflexUtil.ExitCode code);

    void onEnterTTS();

    void onStateChange(TTSStatus status);

    void onTingPlayStateChange(int state);
}
