/*
 * Supplies the subscription settings that AudioNotificationServiceBase asks for. These are service
 * flag 1, the activity class found in the router map at "/main/SubscribeDetailActivity", and the
 * action strings for play, exit and showing, updating and clearing the notification. The
 * foreground start and stop actions return null, and the next and previous actions return empty
 * strings. No other behaviour is added.
 */
package com.torbedor.iReader.service;

import com.torbedor.router.api.Router;

public class SubscribeService extends AudioNotificationServiceBase {
    @Override
    public int getServiceFlag() {
        return 1;
    }

    @Override
    public Class getIntentComponentClass() {
        return (Class) Router.getInstance().getMap().get("/main/SubscribeDetailActivity");
    }

    @Override
    public String actionStartForground() {
        return null;
    }

    @Override
    public String actionStopForground() {
        return null;
    }

    @Override
    public String getNotificationPlay() {
        return "com.torbedor.iReader.subscribe.media.play";
    }

    @Override
    public String getNotificationNext() {
        return "";
    }

    @Override
    public String getNotificationPre() {
        return "";
    }

    @Override
    public String getNotificationExit() {
        return "com.torbedor.iReader.subscribe.media.exit";
    }

    @Override
    public String getActionShowNotification() {
        return "com.torbedor.ireader.subscribe.shownotification";
    }

    @Override
    public String getActionUpdateNotification() {
        return "com.torbedor.ireader.subscribe.updatenotification";
    }

    @Override
    public String getActionClearNotification() {
        return "com.torbedor.ireader.subscribe.clearnotification";
    }
}
