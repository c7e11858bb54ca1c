/*
 * Wraps an AacPlayer behind the Player interface, replacing it with a freshly configured instance
 * for every play request and forwarding its prepare, progress, download, completion and error
 * callbacks to one PlaybackCallback. play posts its work to the main looper, decides whether the
 * URL is local or remote, stops or parks the current player, then creates, seeds and starts a new
 * one. When a pause delay is set, the current player is parked in lastPlayers until a later
 * prepare clears it; non-guide parked players are also dropped on each later play. Play mode 2
 * (guide audio) is special-cased: it plays at speed 1, reports state 0 and sends no position
 * updates.
 */
package com.torbedor.iReader.voice.media;

import android.accounts.NetworkErrorException;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.aac.player.AacError;
import com.torbedor.aac.player.AacPlayer;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.Base64Util;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.exception.DrmException;
import com.torbedor.iReader.voice.exception.MediaException;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class TingMediaPlayer implements Player {
    /**
     * Players parked by play while a pause delay is set, newest last, so searches and removals
     * walk backward.
     */
    private ArrayList<AacPlayer> lastPlayers;//上次的播放器
    private AacPlayer aacPlayer;
    private AudioFocusManager focusHelper;
    /**
     * Last state reported to the listener, or set to 0 directly by the error and completion
     * callbacks without notifying.
     */
    private int playerState;
    private float speed;
    private int pauseDelay;
    private PlaybackCallback listener;
    /**
     * Mode of the most recent play request; it is set before the posted work runs, so even a null
     * URL changes it.
     */
    private int playType;
    private String remoteUrl;
    private String localPath;
    private Handler handler;
    private boolean completed;
    /**
     * 当前播放的百分比
     */
    private float playPercent;

    public TingMediaPlayer(PlaybackCallback listener) {
        this.playerState = 0;
        this.speed = 1.0F;
        this.pauseDelay = 0;
        this.lastPlayers = new ArrayList<>();
        this.listener = listener;
        this.handler = new Handler(Looper.getMainLooper());
        this.focusHelper = new AudioFocusManager(this);
        // playType is still 0 here, so the first player uses the default mode.
        createPlayer(playType);
    }

    /**
     * 倒序查找播放模式为 2 的旧播放器
     */
    private AacPlayer findCachedPlayer() {
        // Walks from the newest entry so the most recently parked guide player is returned.
        for (int i = lastPlayers.size() - 1; i >= 0; i--) {
            AacPlayer lastPlayer = lastPlayers.get(i);
            if (lastPlayer.getPlayMode() == 2) {
                return lastPlayer;
            }
        }
        return null;
    }

    /**
     * Builds a new player with its listeners attached and the stored speed and pause delay, so
     * settings made on earlier players carry over. The old player only loses its guide completion
     * runnable here; its listeners stay until releasePlayer.
     */
    private void createPlayer(int playType) {
        if (aacPlayer != null) {
            aacPlayer.removeGuideCompleRunnable();
        }
        aacPlayer = new AacPlayer();
        aacPlayer.setContext(AppState.application);
        aacPlayer.setOnPreparedListener(preparedListener);
        aacPlayer.setNetWorkListener(networkListener);
        aacPlayer.setOnCompletionListener(completionListener);
        aacPlayer.setOnProgressListener(progressListener);
        aacPlayer.setOnErrorListener(errorListener);
        aacPlayer.setPlayMode(playType);
        // Guide audio plays at normal speed: with speed 1.5 stored, a guide clip is still set to
        // 1.
        aacPlayer.setSpeed(this.playType != 2 ? this.speed : 1);
        aacPlayer.setPauseDelay(pauseDelay);
        aacPlayer.setOnLoadingListener(loadingListener);
    }

    private void notifyStateChanged(int state) {
        // Guide playback is hidden from the listener: any state, such as 3, is reported as 0.
        if (aacPlayer.getPlayMode() == 2) {
            state = 0;
        }
        playerState = state;
        if (listener != null) {
            listener.onPlayerStateChanged(state);
        }
    }

    private void logTiming(String content, long time) {
        // Only debug builds record timings, and only calls taking 50 ms or more, appended as
        // "content:time" lines to zy.time in the storage directory.
        if (!AppState.DEBUG || time < 50) {
            return;
        }
        try {
            FileWriter writer = new FileWriter(StorageUtil.getStorageDir() + "/zy.time", true);
            writer.write(content + ":" + time);
            writer.write("\r\n");
            writer.flush();
            writer.close();

        } catch (FileNotFoundException e) {
            LogUtil.e(e);

        } catch (IOException e) {
            LogUtil.e(e);
        }
    }

    public int getDataSourceType() {
        return aacPlayer.getDataSourceType();
    }

    public int getPlayMode() {
        return aacPlayer.getPlayMode();
    }

    public float getPlayPercent() {
        return playPercent;
    }

    public int getPlayerState() {
        return playerState;
    }

    public boolean isAacPlayerStopped() {
        // Treats a missing player, or AacPlayer play state 4, as stopped.
        return aacPlayer == null || 4 == aacPlayer.getPlayState();
    }

    @Override
    public boolean isPlaying() {
        return getPlayerState() == 3;
    }

    @Override
    public void pause() {
        aacPlayer.pauseDelay();
        // The listener sees 4 before the check below may report 0 through stop.
        notifyStateChanged(4);
        // If the player is in neither play state 3 nor 7 after the delayed pause, the pause
        // becomes a full stop.
        if (aacPlayer.getPlayState() != 3 && aacPlayer.getPlayState() != 7) {
            stop();
        }
    }

    public void play(String remote, String localKey, float startTime) {
        play(remote, localKey, startTime, true);
    }


    public void play(String remote, String localKey, float startTime, boolean stopLast) {
        play(remote, localKey, startTime, 0, stopLast);
    }

    public void play(final String url, final String localKey, final float startTime, final int playMode,
                     final boolean stopLast) {
        playType = playMode;
        // Player swapping runs on the main thread, the same thread the callbacks post their work
        // to.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (url == null) {
                    return;
                }
                // 非网络地址按本地文件处理
                if (!url.contains("http://") && !url.contains("https://")) {
                    remoteUrl = null;
                    localPath = url;
                } else {
                    remoteUrl = url;
                    localPath = null;
                }
                // Without a pause delay the current player is stopped at once and not kept; with
                // one it is parked in lastPlayers, optionally given a delayed stop, and its
                // callbacks are detached so it can no longer report into this class.
                if (pauseDelay == 0) {
                    aacPlayer.setNextPlayMode(playMode);
                    aacPlayer.stop();
                } else {
                    // Non-guide players left from earlier requests are stopped and dropped first,
                    // so only guide players and the one being parked remain.
                    stopLastPlayer(false);
                    lastPlayers.add(aacPlayer);
                    if (stopLast) {
                        aacPlayer.stopDelay();
                    }
                    releasePlayer();
                    createPlayer(playType);
                }
                createPlayer(playType);
                // The local key arrives Base64-encoded and is decoded before it reaches the
                // player; seeking before start sets the resume point.
                aacPlayer.setDataSource(url, Base64Util.decode(localKey));
                aacPlayer.seekTo(startTime);
                start();
            }
        });
    }

    public void playGuide(String url, boolean stopLast) {
        if (url.startsWith("asset://"))// 如果是asset文件则复制到workdir
        {
            String assetName = url.substring("asset://".length());
            Util.copy(AppState.application, assetName, AppPaths.getWorkDir(), assetName);
            url = AppPaths.getWorkDir() + assetName;
        }
        play(url, null, 0, 2, stopLast);
    }

    public void playTryRead(String remote, float startTime) {
        // Mode 1 marks try-read playback, without a key and always stopping the last player.
        play(remote, null, startTime, 1, true);
    }


    /**
     * Detaching listeners keeps a parked player's late events from changing this object's state or
     * reaching the callback.
     */
    public void releasePlayer() {
        aacPlayer.setOnPreparedListener(null);
        aacPlayer.setNetWorkListener(null);
        aacPlayer.setOnProgressListener(null);
        aacPlayer.setOnCompletionListener(null);
        aacPlayer.setOnErrorListener(null);
    }

    public void seekBy(int delta) {
        aacPlayer.seekBy(delta);
    }

    public void setPlayFromCache(boolean useCache) {
        if (useCache && getPlayMode() == 2 && aacPlayer.getPlayState() != 4) {
            aacPlayer.getPlayState();
        }
    }

    public void setPlayerPauseDelay(int pauseDelay) {
        // Stored as well, so players created by later play calls get the same delay.
        this.pauseDelay = pauseDelay;
        aacPlayer.setPauseDelay(pauseDelay);
    }

    public void setSpeed(float speed) {
        (aacPlayer).setSpeed(this.speed = speed);
    }

    @Override
    public void start() {
        LogUtil.D("play_net_fast", "start");
        long nowTime = System.currentTimeMillis();
        aacPlayer.start();
        // Audio focus is requested after start, and the logged time covers both calls.
        focusHelper.requestFocus();
        logTiming("start", System.currentTimeMillis() - nowTime);
        // Prepare state 2 lets it report playing (3) at once; otherwise it reports 1 until the
        // prepared callback moves it to 3.
        if (aacPlayer.getPrepareSate() == 2) {
            notifyStateChanged(3);
        } else {
            notifyStateChanged(1);
        }
    }

    public void start(float startTime) {
        // Remote sources first report loading (1); the state then becomes 3 right after start
        // whatever the prepare state.
        if (remoteUrl != null) {
            notifyStateChanged(1);
        }
        long nowTime = System.currentTimeMillis();
        aacPlayer.seekTo(startTime);
        aacPlayer.start();
        focusHelper.requestFocus();
        logTiming("seekTo", System.currentTimeMillis() - nowTime);
        notifyStateChanged(3);
    }

    @Override
    public void stop() {
        aacPlayer.stopDelay();
        // Unlike stopWithoutCallback, this also reports state 0 to the listener.
        notifyStateChanged(0);
    }


    public void stopLastPlayer(boolean stopAll) {
        // Iterates backward so remove(i) never shifts an entry not yet visited; with stopAll
        // false, guide players (mode 2) survive.
        for (int i = lastPlayers.size() - 1; i >= 0; i--) {
            AacPlayer last = lastPlayers.get(i);

            if (stopAll || last.getPlayMode() != 2) {
                last.stopDelay();
                lastPlayers.remove(i);
            }
        }
    }

    public void stopWithoutCallback() {
        aacPlayer.stopDelay();
    }


    //---------------------------------------------------------
    // -------------------  回调相关 ----------------------------
    //---------------------------------------------------------
    /**
     * prepare监听器
     */
    private AacPlayer.OnPreparedListener preparedListener = new AacPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(AacPlayer player) {
            // 准备完成后移除所有旧播放器
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stopLastPlayer(true);

                }
            });
            // The duration reaches the listener before state 3 is reported (0 in guide mode).
            listener.onParepared(player.getDuration());
            notifyStateChanged(3);
        }
    };

    /**
     * 错误监听器
     *
     */
    private AacPlayer.OnErrorListener errorListener = new AacPlayer.OnErrorListener() {
        @Override
        public void onError(AacPlayer player, AacError error) {
            Exception exception;
            // The state is reset without a state callback; the listener learns of the failure only
            // through onMediaError.
            playerState = 0;
            // File, read and init errors become MediaException, connection and interruption errors
            // become NetworkErrorException, and DRM, bad data and any other type become
            // DrmException.
            switch (error.mErrorType) {
                case FILE_NOT_FOUND:
                    exception = new MediaException(AppState.getString(R.string.online_net_error_tip), error);
                    break;
                case READ_AT_CANCEL:
                    exception = new MediaException(AppState.getString(R.string.online_net_error_tip), error);
                    break;
                case PLAYER_INIT_FAIL:
                    exception = new MediaException("初始化播放器失败", error);
                    break;
                case DRM_INVALID:
                    exception = new DrmException("限时体验时间已结束", error);
                    break;
                case DATA_BAD:
                    exception = new DrmException("音频文件已损坏", error);
                    break;
                case NET_CONNECT_FAIL:
                    exception = new NetworkErrorException(AppState.getString(R.string.online_net_error_tip));
                    break;
                case NET_INTERRUPTION:
                    exception = new NetworkErrorException(AppState.getString(R.string.online_net_error_tip));
                    break;
                default:
                    exception = new DrmException("未知错误", error);
                    break;

            }

            listener.onMediaError(exception);

        }
    };
    /**
     * 播放器播放完毕
     *
     */
    private AacPlayer.OnCompletionListener completionListener = new AacPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(AacPlayer player) {
            // Flag and state are set on the calling thread; the clean-up and the listener call are
            // posted to the main thread.
            completed = true;
            playerState = 0;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 清除缓存播放器
                    AacPlayer cachedPlayer = findCachedPlayer();
                    if (cachedPlayer != null) {
                        cachedPlayer.stopDelay();
                    }
                    listener.onCompletion();
                }
            });
        }
    };

    private AacPlayer.NetworkListener networkListener = new AacPlayer.NetworkListener() {
        @Override
        public void onPlayerStartWaitDownloadData(AacPlayer player) {

        }

        @Override
        public void onPlayerStopWaitDownloadData(AacPlayer player) {

        }

        @Override
        public void onPlayerDownloadingData(AacPlayer player, int downlaoded, int total) {
            // The product is taken in long so large sizes do not overflow int: 30,000,000 times
            // 100 exceeds the int range. With 512 of 2048 the result is 25; a total of 0 gives 0.
            int percent = total == 0 ? 0 : (int) (downlaoded * 100L / total);
            listener.onBufferingProgressChanged(percent);
        }

        @Override
        public void onPlayerDownloadSpeedChange(AacPlayer player, int speed) {
        }
    };

    /**
     * 进度监听器
     */
    private AacPlayer.OnProgressListener progressListener = new AacPlayer.OnProgressListener() {
        @Override
        public void onPlayPositionChange(AacPlayer player, int position) {
            LogUtil.I("TingMediaPlayer", "onPlayPositionChange:+" + position);
            // Uses the requested mode, not the player's, to silence guide progress.
            if (playType != 2) {
                int duration = player.getDuration();
                // playPercent is a 0 to 1 fraction and the listener gets whole percent: position
                // 30000 of 120000 gives 0.25 and 25; a duration of 0 gives 0.
                playPercent = duration == 0 ? 0 : ((position * 1.0f) / duration);
                listener.onPlayPositionChanged((int) (playPercent * 100), position, duration);
            }
        }
    };

    /**
     * 转圈的回调
     */
    private AacPlayer.OnloadingListener loadingListener = new AacPlayer.OnloadingListener() {
        @Override
        public void onloading() {
        }
    };

}
