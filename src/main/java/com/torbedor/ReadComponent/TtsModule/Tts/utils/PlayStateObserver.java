/*
 * Handles the messages posted while the TTS engine opens a book started from the floating player.
 * Message 1 makes the new manager the shared instance, binds the float view's progress listener,
 * and starts playback or opens the player screen. Message 2 switches the float controls, and
 * message 3 shows a failure toast. Messages 1 and 3 clear TtsFloatController.initializing, so
 * togglePlay can begin another attempt.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.utils;

import androidx.lifecycle.Observer;

import com.torbedor.ReadComponent.TtsModule.Tts.TtsManager;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.PlayFloatView;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.plugin.PluginBridge;

class PlayStateObserver implements Observer<MsgLiveData.Msg<Object>> {

    final TtsManager ttsManager;
    final PlayFloatView floatView;

    PlayStateObserver(TtsFloatController outerInstance, TtsManager ttsManager, PlayFloatView floatView) {
        this.ttsManager = ttsManager;
        this.floatView = floatView;
    }

    @Override
    public void onChanged(MsgLiveData.Msg<Object> msg) {
        switch (msg.what) {
            case 1:
                AppState.hideProgressDialog();
                TtsManager.setInstance(ttsManager);
                // The adapter reaches floatView through this observer, so the cover ring follows
                // the speaking progress.
                TtsManager.getInstance().ttsController.setPlayProgressListener(floatView, new ProgressListenerAdapter(PlayStateObserver.this));
                TtsManager.getInstance().ttsController.refreshCurtPosition();
                TtsFloatController.initializing = false;
                // If TTS is not ready and startTTSPlayer(null) returns false, the player screen is
                // opened unless it is already showing.
                if (!TtsManager.getInstance().ttsController.isTTSReady()) {
                    if (!TtsManager.getInstance().ttsController.startTTSPlayer(null)) {
                        if (!TtsManager.isTTSPlayerFragment()) {
                            TtsManager.entryTTSPlayScreen();
                        }
                    }
                }
                break;
            case 2:
                floatView.changeControlToState(1);
                break;
            case 3:
                if (msg.text != null && !msg.text.isEmpty()) {
                    PluginBridge.showToast(msg.text);
                } else {
                    PluginBridge.showToast(R.string.str_tts_failed);
                }
                TtsFloatController.initializing = false;
                break;
        }
    }
}
