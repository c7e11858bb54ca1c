/*
 * Maps each received broadcast to a short suffix and sends a new broadcast named PREFIX plus that
 * suffix. Anything that matches no case leaves action null and sends nothing.
 */
package com.torbedor.ReadComponent.ReadModule.Tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * Receives the headset's media buttons and the headset being unplugged, and passes them on as the
 * app's own "com.torbedor.iReader.mediabutton.*" broadcasts, which the audio and read-aloud
 * players listen to.
 */
public class MediaButtonReceiver extends BroadcastReceiver {
    private static final String PREFIX = "com.torbedor.iReader.mediabutton.";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = null;
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            action = "unpluged";
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only the key release counts, so one press, made of a down and an up event, sends one
            // broadcast. A missing key event is ignored.
            if (event == null || event.getAction() != KeyEvent.ACTION_UP) {
                return;
            }
            switch (event.getKeyCode()) {
                // All four keys send the same "playmedia" broadcast.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    action = "playmedia";
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    action = "nextmedia";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    action = "prevmedia";
                    break;
                // Any other key leaves action null, so nothing is sent.
                default:
                    break;
            }
        }
        if (action != null) {
            // For example, the next-track key sends PREFIX + "nextmedia".
            context.sendBroadcast(new Intent(PREFIX + action));
        }
    }
}
