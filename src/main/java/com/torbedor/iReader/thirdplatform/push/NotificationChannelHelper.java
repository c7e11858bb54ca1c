/*
 * Maps a notification kind to its channel id and, on Android 8 and later, registers that channel
 * with the system the first time it is asked for, so a caller can post with the returned id at
 * once.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.torbedor.iReader.app.AppState;

/**
 * The notification channel of each kind of notification (1 messages, 2 audio playing,
 * 3 downloads), created on first use on Android 8 and later.
 */
public class NotificationChannelHelper {

    public static String getChannelId(int type) {
        String id;
        String name;
        int importance;
        // Any type other than 2 or 3, including 1 or an unknown number, falls to the message
        // channel at default importance.
        switch (type) {
            case 2:
                id = "channel_audio";
                name = "Audio";
                importance = NotificationManager.IMPORTANCE_LOW;
                break;
            case 3:
                id = "channel_download";
                name = "Downloads";
                importance = NotificationManager.IMPORTANCE_LOW;
                break;
            default:
                id = "channel_message";
                name = "Messages";
                importance = NotificationManager.IMPORTANCE_DEFAULT;
                break;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) AppState.getAppContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // An existing channel is left untouched, so repeated calls create nothing. A null
            // manager skips creation, but the id is still returned.
            if (manager != null && manager.getNotificationChannel(id) == null) {
                manager.createNotificationChannel(new NotificationChannel(id, name, importance));
            }
        }
        return id;
    }
}
