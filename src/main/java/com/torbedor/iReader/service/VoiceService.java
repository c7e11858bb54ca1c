/*
 * Runs voice playback on top of AudioNotificationServiceBase. It supplies service flag 2, the
 * player activity found in the router map, and its own action strings for foreground control and
 * notification buttons. onStartCommand maps incoming voice actions to play, pause, stop, seek,
 * speed and wake-lock release. Each of these except the last goes to the PlayController singleton.
 * Every start intent, including null ones and unknown actions, is then handed to the base class.
 */
package com.torbedor.iReader.service;

import android.content.Intent;

import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.PlayController;
import com.torbedor.router.api.Router;

public class VoiceService extends AudioNotificationServiceBase {
    @Override
    public int getServiceFlag() {
        return 2;
    }

    @Override
    public Class getIntentComponentClass() {
        return (Class) Router.getInstance().getMap().get("/readcomponent/ClubPlayerActivity");
    }

    @Override
    public String actionStartForground() {
        return "com.torbedor.ireader.voice.startforground";
    }

    @Override
    public String actionStopForground() {
        return "com.torbedor.ireader.voice.stopforground";
    }

    @Override
    public String getNotificationPlay() {
        return "com.torbedor.iReader.voice.media.play";
    }

    @Override
    public String getNotificationNext() {
        return "com.torbedor.iReader.voice.media.next";
    }

    @Override
    public String getNotificationPre() {
        return "com.torbedor.iReader.voice.media.pre";
    }

    @Override
    public String getNotificationExit() {
        return "com.torbedor.iReader.voice.media.exit";
    }

    @Override
    public String getActionShowNotification() {
        return "com.torbedor.ireader.voice.shownotification";
    }

    @Override
    public String getActionUpdateNotification() {
        return "com.torbedor.ireader.voice.updatenotification";
    }

    @Override
    public String getActionClearNotification() {
        return "com.torbedor.ireader.voice.clearnotification";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or action skips dispatch but still reaches the base class below.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "com.torbedor.ireader.voice.play":
                    playVoice(intent);
                    break;
                case "com.torbedor.ireader.voice.pause":
                    pauseVoice(intent);
                    break;
                case "com.torbedor.ireader.voice.stop":
                    stopVoice(intent);
                    break;
                case "com.torbedor.ireader.voice.seekby":
                    seekVoice(intent);
                    break;
                case "com.torbedor.ireader.voice.speed":
                    setVoiceSpeed(intent);
                    break;
                case "com.torbedor.ireader.voice.releaselock":
                    releasePlayerWakeLocker();
                    break;
                default:
                    break;
            }
        }
        // Runs after dispatch for every intent, so the base class also sees the voice actions
        // handled above.
        super.onStartCommand(intent, flags, startId);
        // After the system kills the service, it is not recreated just to receive a null intent.
        return START_NOT_STICKY;
    }

    private void playVoice(Intent intent) {
        // The "task" extra is read as a ChapterBean and passed on unchecked. A missing extra gives
        // null.
        ChapterBean chapterBean = (ChapterBean) intent.getSerializableExtra("task");
        // Defaults to true when the extra is missing. It is set before play, so this play call
        // sees the new value.
        PlayController.getInstance().showWifiDialog = intent.getBooleanExtra("showDialog", true);
        PlayController.getInstance().play(chapterBean);

    }

    private void pauseVoice(Intent intent) {
        PlayController.getInstance().pause();

    }

    private void stopVoice(Intent intent) {
        PlayController.getInstance().stop();

    }

    private void seekVoice(Intent intent) {
        ChapterBean chapterBean = (ChapterBean) intent.getSerializableExtra("task");
        // The seek target is carried inside the ChapterBean from the "task" extra.
        PlayController.getInstance().seekBy(chapterBean);
    }

    private void setVoiceSpeed(Intent intent) {
        // Defaults to 1 when the extra is missing. Exceptions from setSpeed are only logged, so
        // onStartCommand still reaches the base class.
        float speed = intent.getFloatExtra("speed", 1);
        try {
            PlayController.getInstance().setSpeed(speed);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
