/*
 * Keeps one platform MediaSession for TTS or audio playback, so system media controls and hardware
 * media buttons can drive the player. initOrUpdateMediaSession builds the session and its callback
 * on first use, and on every call replaces the playback state and metadata. releaseResource tears
 * all of it down, so the next call starts fresh. Button presses reach the callback, which checks
 * the stored PlaybackState's action mask through dispatchMediaKey and forwards play, pause and
 * chapter skips to a PlaybackListener. The session, state and callback fields are shared by all
 * these paths.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.torbedor.ReadComponent.TtsModule.Tts.bean.TtsPlayInfo;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.cache.BitmapCache;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.plugin.PluginBridge;

public class MediaSessionHelper {

    /**
     * Created lazily by initOrUpdateMediaSession and set back to null by releaseResource; null
     * means no session is live.
     */
    private MediaSession mediaSession;
    /**
     * Latest state pushed to the session; dispatchMediaKey reads its action mask to decide which
     * keys to honour.
     */
    private PlaybackState playbackState;
    /**
     * Built once per session from the first listener passed in, so listeners passed on later calls
     * are ignored until releaseResource clears it.
     */
    private MediaSession.Callback callback;

    /**
     * The two public methods compare their tag against these values only to pick a debug log line;
     * the tag given on the first init also names the session.
     */
    public static String audioTag = "audio";
    public static String ttsTag = "tts";

    public interface PlaybackListener {
        void onPlay();

        void onPause();

        void onPreChapter();

        void onNextChapter();
    }

    /**
     * Each transport method runs the super implementation first. It then drops the event when
     * PluginBridge.inQuickClick() is true, and otherwise forwards it to the listener, doing
     * nothing for a null listener. Skip next and skip previous become chapter changes.
     */
    private MediaSession.Callback createCallback(final PlaybackListener listener) {
        return new MediaSession.Callback() {

            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                // Only key-down events of a media-button intent are dispatched here; key-up
                // events, other intents and keys that dispatchMediaKey declines fall through to
                // the framework's default handling.
                if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonIntent.getAction())) {
                    final KeyEvent keyEvent = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        //通过键码得到命令分发
                        if (dispatchMediaKey(playbackState, keyEvent, callback)) {
                            return true;
                        }
                    }
                }
                return super.onMediaButtonEvent(mediaButtonIntent);
            }

            @Override
            public void onPause() {
                super.onPause();
                if (PluginBridge.inQuickClick()) {
                    return;
                }
                if (listener != null) {
                    listener.onPause();
                }
            }

            @Override
            public void onPlay() {
                super.onPlay();
                if (PluginBridge.inQuickClick()) {
                    return;
                }
                if (listener != null) {
                    listener.onPlay();
                }
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                if (PluginBridge.inQuickClick()) {
                    return;
                }
                if (listener != null) {
                    listener.onNextChapter();
                }
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                if (PluginBridge.inQuickClick()) {
                    return;
                }
                if (listener != null) {
                    listener.onPreChapter();
                }
            }
        };
    }


    /**
     * Calls the callback method matching the key code only when that action's bit is set in the
     * given state; with a null state the mask is 0 and every key returns false. Example: the mask
     * built in initOrUpdateMediaSession lacks ACTION_FAST_FORWARD and ACTION_REWIND, so those keys
     * return false, and KEYCODE_MEDIA_PLAY_PAUSE has no case here at all.
     */
    private boolean dispatchMediaKey(PlaybackState playbackState, KeyEvent keyEvent, MediaSession.Callback callback) {
        if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        final long validActions = playbackState == null ? 0 : playbackState.getActions();
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if ((validActions & PlaybackState.ACTION_PLAY) != 0) {
                    callback.onPlay();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if ((validActions & PlaybackState.ACTION_PAUSE) != 0) {
                    callback.onPause();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                if ((validActions & PlaybackState.ACTION_SKIP_TO_NEXT) != 0) {
                    callback.onSkipToNext();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                if ((validActions & PlaybackState.ACTION_SKIP_TO_PREVIOUS) != 0) {
                    callback.onSkipToPrevious();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                if ((validActions & PlaybackState.ACTION_STOP) != 0) {
                    callback.onStop();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                if ((validActions & PlaybackState.ACTION_FAST_FORWARD) != 0) {
                    callback.onFastForward();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if ((validActions & PlaybackState.ACTION_REWIND) != 0) {
                    callback.onRewind();
                    return true;
                }
                break;
        }
        return false;
    }

    // 创建或更新 MediaSession 的播放状态和元数据
    public void initOrUpdateMediaSession(TtsPlayInfo playInfo, PlaybackListener listener, String mediaTag) {
        try {
            // Without play info or an application context there is nothing to publish, so the call
            // does nothing.
            if (playInfo == null || AppState.application == null) {
                return;
            }

            if (AppState.debugToastEnabled) {
                if (audioTag.equals(mediaTag)) {
                    Log.d("MediaSessionUtils", "有声信息：" + mediaSession + ";;" + playInfo.getBookName() + ";;" + playInfo.getChapterName() + ";;" + playInfo.getAuthor() + ";;" + playInfo.getCurPosition() + ";;" + playInfo.getDuration() + ";;" + playInfo.getPlayStatus() + "；；" + listener);
                } else if (ttsTag.equals(mediaTag)) {
                    Log.d("MediaSessionUtils", "tts信息：" + mediaSession + ";;" + playInfo.getBookName() + ";;" + playInfo.getChapterName() + ";;" + playInfo.getAuthor() + ";;" + playInfo.getCurPosition() + ";;" + playInfo.getDuration() + ";;" + playInfo.getPlayStatus() + "；；" + listener);
                }
            }

            // The session is created only once; its callback runs on AppState.getHandler(), and a
            // callback kept from earlier is reused.
            if (mediaSession == null) {
                mediaSession = new MediaSession(AppState.application, mediaTag);

                if (callback == null) {
                    callback = createCallback(listener);
                }

                mediaSession.setCallback(callback, AppState.getHandler());
            }
            // A fresh state on every call advertises stop, pause, play, play-pause and both skips,
            // with the given status and position at playback speed 1; dispatchMediaKey depends on
            // this mask.
            playbackState = new PlaybackState.Builder()
                    .setActions(PlaybackState.ACTION_STOP | PlaybackState.ACTION_PAUSE
                            | PlaybackState.ACTION_PLAY | PlaybackState.ACTION_SKIP_TO_PREVIOUS
                            | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_PLAY_PAUSE)
                    .setState(playInfo.getPlayStatus(), playInfo.getCurPosition(), 1)
                    .build();
            mediaSession.setPlaybackState(playbackState);

            // Activation follows setting the state and happens once, since later updates find the
            // session already active.
            if (!mediaSession.isActive()) {
                mediaSession.setActive(true);
            }

            // The book name fills the title and display title, the chapter name fills the album,
            // and the author fills the artist, album artist and author keys.
            MediaMetadata.Builder builder = new MediaMetadata.Builder();
            builder.putString(MediaMetadata.METADATA_KEY_TITLE, playInfo.getBookName());
            builder.putString(MediaMetadata.METADATA_KEY_ARTIST, playInfo.getAuthor());
            builder.putString(MediaMetadata.METADATA_KEY_ALBUM, playInfo.getChapterName());
            builder.putString(MediaMetadata.METADATA_KEY_ALBUM_ARTIST, playInfo.getAuthor());
            builder.putString(MediaMetadata.METADATA_KEY_AUTHOR, playInfo.getAuthor());
            builder.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, playInfo.getBookName());
            builder.putLong(MediaMetadata.METADATA_KEY_DURATION, playInfo.getDuration());

            // The cover comes from the bitmap cache by URL when a URL is given; an empty URL or a
            // cache miss falls back to the bundled notification_cover drawable, and the same
            // bitmap goes into all three art keys.
            Bitmap cover = null;
            if (!TextUtils.isEmpty(playInfo.getCoverUrl())) {
                cover = BitmapCache.getInstance().get(AppState.application, playInfo.getCoverUrl());
            }
            if (cover == null) {
                cover = BitmapCache.getInstance().get(AppState.application, R.drawable.notification_cover);
            }
            builder.putBitmap(MediaMetadata.METADATA_KEY_ART, cover);
            builder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, cover);
            builder.putBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON, cover);

            mediaSession.setMetadata(builder.build());
        } catch (Throwable throwable) {
            Log.d("MediaSessionUtils", Log.getStackTraceString(throwable));
        }
    }

    public void releaseResource(String mediaTag) {

        if (AppState.debugToastEnabled) {
            if (audioTag.equals(mediaTag)) {
                Log.d("MediaSessionUtils", "资源释放 有声：" + mediaSession + ";;" + callback);
            } else if (ttsTag.equals(mediaTag)) {
                Log.d("MediaSessionUtils", "资源释放 tts：" + mediaSession + ";;" + callback);
            }
        }

        // The callback is detached before release; afterwards all three fields are null, so the
        // next initOrUpdateMediaSession builds a new session and a new callback from its listener.
        if (mediaSession != null) {
            mediaSession.setCallback(null);
            mediaSession.release();
        }
        mediaSession = null;
        playbackState = null;
        callback = null;
    }
}
