/*
 * Single shared instance that keeps the playback notification and the lock-screen MediaSession in
 * step with PlayController and turns their button presses back into player commands. Its
 * constructor registers a receiver for the play, exit, previous and next actions plus screen-on.
 * showNotification records album, request type, cover, texts and status and clears the cancelled
 * flag; updateNotification and initOrUpdateMediaSession then refresh from that state, while cancel
 * sets the flag and album id -1 so both stop until the next showNotification. Notification work is
 * handed to a plugin service through PluginBridge with string commands.
 */
package com.torbedor.iReader.voice.media;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.torbedor.ReadComponent.TtsModule.Tts.bean.TtsPlayInfo;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.MediaSessionHelper;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.service.VoiceService;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.AudioPlayEntry;
import com.torbedor.iReader.voice.down.DownloadStatus;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.router.api.Postcard;
import com.torbedor.router.api.Router;

public class VoiceMediaController {
    @SuppressLint("StaticFieldLeak")
    private static VoiceMediaController INSTANCE = new VoiceMediaController();
    private final MediaSessionHelper mediaSessionHelper;
    /**
     * Volatile so a write by cancel or showNotification is seen by any thread that later runs the
     * update methods or the receiver.
     */
    private volatile boolean cancelled;
    private int albumId;
    private int reqType;
    private String coverUrl;
    private String title;
    private String message;
    /**
     * Last status passed to showNotification or updateNotification; it drives the MediaSession
     * play status and the screen-on re-show.
     */
    private int status;
    private Context context;
    private BroadcastReceiver screenReceiver;


    private VoiceMediaController() {
        this.context = AppState.getAppContext();
        this.screenReceiver = new NotificationActionReceiver();
        this.mediaSessionHelper = new MediaSessionHelper();
        IntentFilter mIntentFilterReceivConfig = new IntentFilter();
        // Action strings are prefixed with the package name. Where the platform supports it, the
        // receiver is registered as not exported, so only this app's broadcasts reach it.
        mIntentFilterReceivConfig.addAction(AppState.getPackageName() + "com.torbedor.iReader.voice.media.play");
        mIntentFilterReceivConfig.addAction(AppState.getPackageName() + "com.torbedor.iReader.voice.media.exit");
        mIntentFilterReceivConfig.addAction(AppState.getPackageName() + "com.torbedor.iReader.voice.media.pre");
        mIntentFilterReceivConfig.addAction(AppState.getPackageName() + "com.torbedor.iReader.voice.media.next");
        mIntentFilterReceivConfig.addAction(Intent.ACTION_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(screenReceiver, mIntentFilterReceivConfig, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(screenReceiver, mIntentFilterReceivConfig);
        }
    }

    public static VoiceMediaController getInstance() {
        return INSTANCE;
    }

    // 状态为3时按播放中处理，其余按暂停处理
    private int resolvePlayStatus() {
        return status != 3 ? 2 : 3;
    }

    private void trackNoticeBarEvent(int bookType, String albumId, int playType, int chapterId, String chapterName) {
        DownloadStatus downloadStatus = PluginBridge.getDownloadStatus(Integer.parseInt(albumId), chapterId, bookType);
        String playWay = playType != 0 ? "play" : "stop";
        SimpleArrayMap<String, String> map = new ArrayMap<>();
        map.put("biz_type", bookType == 27 ? "knowledge_pay" : "treader");
        map.put("page_type", "notice_bar");
        map.put("album_id", albumId);
        map.put("cli_res_type", "play");
        map.put("cli_res_id", String.valueOf(chapterId));
        map.put("cli_res_name", chapterName);
        map.put("type", playWay);
        // A chapter counts as local only when its download status equals FINISH; a null status or
        // any other value is online.
        map.put("play_mode", downloadStatus != null && downloadStatus.equals(DownloadStatus.FINISH) ? "local" : "online");

    }

    public void cancel() {
        // Set first so update calls arriving during tear-down return early.
        this.cancelled = true;
        // Any failure while stopping, clearing the notification or releasing the session is
        // swallowed, so the ids below are always reset.
        try {
            PlayController.getInstance().stop();
            PluginBridge.startService(2, context, null, "com.torbedor.ireader.voice.clearnotification");

            if (mediaSessionHelper != null) {
                mediaSessionHelper.releaseResource(MediaSessionHelper.audioTag);
            }

        } catch (Exception ignored) {
        }
        // -1 makes isSame fail for any real album and blocks MediaSession updates and the
        // screen-on re-show.
        this.albumId = -1;
        this.reqType = -1;
    }

    /**
     * 锁屏MediaSession
     */
    private TtsPlayInfo playInfo;

    public void initOrUpdateMediaSession(String albumName, String title, String author, long currentTime, long duration,
                                         String cover) {
        try {

            // 已取消或没有有效专辑时不处理
            if (cancelled || this.albumId < 0) return;

            if (playInfo == null) {
                playInfo = new TtsPlayInfo();
            }
            playInfo.setBookName(albumName);
            playInfo.setChapterName(title);
            playInfo.setAuthor(author);
            playInfo.setCoverUrl(cover);
            // A non-positive duration keeps the previous position and duration, so a call without
            // timing does not reset the lock-screen progress.
            if (duration > 0) {
                playInfo.setCurPosition(currentTime);
                playInfo.setDuration(duration);
            }
            playInfo.setPlayStatus(resolvePlayStatus());

            // The callback is built once and reused for every later update.
            if (sessionCallback == null) {
                sessionCallback = new MediaSessionHelper.PlaybackListener() {
                    @Override
                    public void onPlay() {
                        // Play and pause send the same play broadcast; the receiver decides from
                        // the controller's current state whether that starts, pauses or stops
                        // playback.
                        AppState.application.sendBroadcast(new Intent(AppState.getPackageName() + "com.torbedor.iReader.voice.media.play"));
                    }

                    @Override
                    public void onPause() {
                        AppState.application.sendBroadcast(new Intent(AppState.getPackageName() + "com.torbedor.iReader.voice.media.play"));
                    }

                    @Override
                    public void onNextChapter() {
                        IPlayController playController = PlayController.getInstance();
                        // Chapter skips are ignored when no controller is available.
                        if (playController == null) {
                            return;
                        }
                        playController.playNextChapter();
                    }

                    @Override
                    public void onPreChapter() {
                        IPlayController playController = PlayController.getInstance();
                        if (playController == null) {
                            return;
                        }
                        playController.playPreChapter();
                    }
                };
            }

            if (mediaSessionHelper != null) {
                mediaSessionHelper.initOrUpdateMediaSession(playInfo, sessionCallback, MediaSessionHelper.audioTag);
            }

        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private MediaSessionHelper.PlaybackListener sessionCallback;

    public boolean isSame(int albumId, int reqType) {
        // True only when both values match what showNotification last stored.
        return this.albumId == albumId && this.reqType == reqType;
    }

    public void showNotification(int albumId, String coverUrl, String title, String message, int status, int reqType) {
        // Stored so the screen-on handler can send the same notification again.
        this.albumId = albumId;
        this.reqType = reqType;
        this.coverUrl = coverUrl;
        this.title = title;
        this.message = message;
        this.status = status;
        this.cancelled = false;

        Bundle bundle = new Bundle();
        bundle.putInt("albumId", albumId);
        bundle.putInt("reqType", reqType);
        bundle.putInt("plugin_version", 0);
        bundle.putString("title", title);
        bundle.putString("message", message);
        // The plugin gets both the local cover path derived from the URL and the URL itself.
        bundle.putString("coverpath", AppPaths.getCover(coverUrl));
        bundle.putString("coverurl", coverUrl);
        bundle.putInt("status", status);
        // hasPre and hasNext are read from PlayController at the time of the call.
        bundle.putBoolean("hasPre", PlayController.getInstance().isHasPre());
        bundle.putBoolean("hasNext", PlayController.getInstance().isHasNext());
        PluginBridge.startService(2, context, bundle, "com.torbedor.ireader.voice.shownotification");

    }

    public void updateNotification(int status) {
        //更新AudioPlayEntry 信息
        AudioPlayEntry.updateAudioPlayEntry();

        // The audio entry above is refreshed even after cancel; only the notification and session
        // updates are skipped.
        if (cancelled) {
            return;
        }
        // Stored before the session refresh, because resolvePlayStatus reads this field to set the
        // lock-screen play status.
        this.status = status;
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        bundle.putBoolean("hasPre", PlayController.getInstance().isHasPre());
        bundle.putBoolean("hasNext", PlayController.getInstance().isHasNext());
        PluginBridge.startService(2, context, bundle, "com.torbedor.ireader.voice.updatenotification");

        // No session is refreshed until initOrUpdateMediaSession has run once and created
        // playInfo.
        if (playInfo != null) {
            initOrUpdateMediaSession(playInfo.getBookName(), playInfo.getChapterName(), playInfo.getAuthor(),
                    playInfo.getCurPosition(), playInfo.getDuration(), AppPaths.getCover(coverUrl));
        }

    }

    /**
     * Maps notification buttons and screen-on onto the current PlayController.
     */
    private class NotificationActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            IPlayController controller = PlayController.getInstance();
            ChapterBean curr = controller.getCurPlayTasker();
            // Every action, exit included, is ignored while no chapter is current.
            if (null == curr) {
                return;
            }
            int status = controller.getPlayState();
            String action = intent.getAction();
            if ((AppState.getPackageName() + "com.torbedor.iReader.voice.media.play").equals(action)) {
                // From state 0 or 4 playback restarts through VoiceService with a copy of the
                // current chapter's ids, passing percent -1.
                if (status == 0 || status == 4) {
                    ChapterBean bean = new ChapterBean();
                    bean.mBookId = curr.mBookId;
                    bean.mChapterId = curr.mChapterId;
                    bean.mType = curr.mType;
                    bean.percent = -1;
                    Intent serviceIntent = new Intent(context, VoiceService.class);
                    serviceIntent.putExtra("task", bean);
                    serviceIntent.setAction("com.torbedor.ireader.voice.play");
                    context.startService(serviceIntent);
                    trackNoticeBarEvent(curr.mType, String.valueOf(curr.mBookId), 1, curr.mChapterId, curr.mChapterName);

                } else if (status == 5) {
                    // Status 5 opens the player screen instead of changing playback.
                    startPlayerActivity(curr);

                } else if (status == 3) {
                    controller.pause();
                    trackNoticeBarEvent(curr.mType, String.valueOf(curr.mBookId), 0, curr.mChapterId, curr.mChapterName);

                } else if (status == 5 || status == 1) {
                    controller.stop();
                    trackNoticeBarEvent(curr.mType, String.valueOf(curr.mBookId), 0, curr.mChapterId, curr.mChapterName);
                }
            } else if ((AppState.getPackageName() + "com.torbedor.iReader.voice.media.exit").equals(action)) {
                VoiceMediaController.this.cancel();
            } else if ((AppState.getPackageName() + "com.torbedor.iReader.voice.media.pre").equals(action)) {
                controller.playPreChapter();
            } else if ((AppState.getPackageName() + "com.torbedor.iReader.voice.media.next").equals(action)) {
                controller.playNextChapter();

            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // 屏幕点亮时重新显示通知
                if (!VoiceMediaController.this.cancelled && albumId > 0) {
                    showNotification(albumId, coverUrl, title, message, VoiceMediaController.this.status, reqType);

                }
            }
        }


        private void startPlayerActivity(ChapterBean curr) {
            // Nothing happens without a current activity to navigate from.
            if (AppState.getCurrActivity() != null) {
                // Sends ACTION_CLOSE_SYSTEM_DIALOGS before navigating.
                AppState.getAppContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                Postcard postcard = Router.getInstance().build("/readcomponent/ClubPlayerActivity");
                postcard.withInt("albumId", curr.mBookId);
                postcard.withInt("reqType", curr.mType);
                postcard.withInt("plugin_version", 0);
                postcard.navigation(AppState.getCurrActivity());
                // The animation follows the controller's stored reqType, not the chapter's type: 0
                // slides in from the left, any other value from the bottom.
                com.torbedor.iReader.tools.Util.overridePendingTransition(AppState.getCurrActivity(), reqType == 0 ? R.anim.push_left_in : R.anim.push_bottom_in, R.anim.anim_none);
            }
        }
    }

}
