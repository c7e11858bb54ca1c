/*
 * Configures the base audio notification service for TTS playback. It supplies the activity class
 * found in the router map under the club player path, and the intent action strings for showing,
 * updating and clearing the notification. It also supplies the actions for the exit, next, play
 * and previous buttons, and a service flag of 3.
 */
package com.torbedor.ReadComponent.TtsModule.Tts;

import com.torbedor.iReader.service.AudioNotificationServiceBase;
import com.torbedor.router.api.Router;

public class NewTTSService extends AudioNotificationServiceBase {
    @Override
    public Class getIntentComponentClass() {
        return (Class) Router.getInstance().getMap().get("/readcomponent/ClubPlayerActivity");
    }

    @Override
    public String actionStartForground() {
        // Both the foreground start action and the stop action are null here.
        return null;
    }

    @Override
    public String actionStopForground() {
        return null;
    }

    @Override
    public String getActionClearNotification() {
        // The show, update and clear actions use lowercase "ireader", while the button actions
        // below use "iReader". Intent actions match exactly, so senders and receivers must use the
        // same casing.
        return "com.torbedor.ireader.tts.clearnotification";
    }

    @Override
    public String getActionShowNotification() {
        return "com.torbedor.ireader.tts.shownotification";
    }

    @Override
    public String getActionUpdateNotification() {
        return "com.torbedor.ireader.tts.updatenotification";
    }

    @Override
    public String getNotificationExit() {
        return "com.torbedor.iReader.tts.exit";
    }

    @Override
    public String getNotificationNext() {
        return "com.torbedor.iReader.tts.next";
    }

    @Override
    public String getNotificationPlay() {
        return "com.torbedor.iReader.tts.play";
    }

    @Override
    public String getNotificationPre() {
        return "com.torbedor.iReader.tts.pre";
    }

    @Override
    public int getServiceFlag() {
        return 3;
    }


}
