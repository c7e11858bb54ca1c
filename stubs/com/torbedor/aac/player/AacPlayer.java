package com.torbedor.aac.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the AAC audio decoder and player library (a device-level engine that can't be had
 * here). It reads the local file or URL it is given (a URL in the background, reporting download
 * progress), takes the duration from the data's length at 64 kbit/s, and then reports prepared,
 * position once a second (scaled by the speed) and completion through its listeners. It plays no
 * sound. States: 0 idle, 1 preparing, 2 prepared, 3 playing, 4 stopped, 7 paused.
 */
public class AacPlayer {
    public interface OnPreparedListener {
        void onPrepared(AacPlayer player);
    }

    public interface OnCompletionListener {
        void onCompletion(AacPlayer player);
    }

    public interface OnProgressListener {
        void onPlayPositionChange(AacPlayer player, int position);
    }

    public interface OnErrorListener {
        void onError(AacPlayer player, AacError error);
    }

    public interface OnloadingListener {
        void onloading();
    }

    public interface NetworkListener {
        void onPlayerStartWaitDownloadData(AacPlayer player);

        void onPlayerStopWaitDownloadData(AacPlayer player);

        void onPlayerDownloadingData(AacPlayer player, int downloaded, int total);

        void onPlayerDownloadSpeedChange(AacPlayer player, int speed);
    }

    private static final int BYTES_PER_SECOND = 64000 / 8;
    private static final int TICK_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnProgressListener progressListener;
    private OnErrorListener errorListener;
    private OnloadingListener loadingListener;
    private NetworkListener networkListener;
    private int playMode, nextPlayMode, pauseDelay;
    private float speed = 1;
    private volatile int state;
    private int prepareState;
    private int duration, position;
    private float seekPercent;
    private String source;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != 3) {
                return;
            }
            position = Math.min(duration, position + (int) (TICK_MS * speed));
            if (progressListener != null) {
                progressListener.onPlayPositionChange(AacPlayer.this, position);
            }
            if (position >= duration) {
                state = 4;
                if (completionListener != null) {
                    completionListener.onCompletion(AacPlayer.this);
                }
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public void setContext(Context context) {
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnProgressListener(OnProgressListener l) {
        progressListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnLoadingListener(OnloadingListener l) {
        loadingListener = l;
    }

    public void setNetWorkListener(NetworkListener l) {
        networkListener = l;
    }

    public void setPlayMode(int mode) {
        playMode = mode;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setNextPlayMode(int mode) {
        nextPlayMode = mode;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setPauseDelay(int delay) {
        pauseDelay = delay;
    }

    /** 1 for a URL, 0 for a local file. */
    public int getDataSourceType() {
        return source != null && source.startsWith("http") ? 1 : 0;
    }

    public int getPlayState() {
        return state;
    }

    public int getPrepareSate() {
        return prepareState;
    }

    public int getDuration() {
        return duration;
    }

    /** Reads the data: a local file at once, a URL on a background thread. */
    public void setDataSource(final String path, byte[] key) {
        source = path;
        state = 1;
        prepareState = 1;
        if (getDataSourceType() == 0) {
            File file = new File(path);
            if (!file.isFile()) {
                // Reported from the engine's thread, after the caller's start(), as a real open fails.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fail(AacError.ErrorType.FILE_NOT_FOUND);
                    }
                });
                return;
            }
            prepared(file.length());
            return;
        }
        if (loadingListener != null) {
            loadingListener.onloading();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
                    int total = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        final int done = out.size(), all = total > 0 ? total : done;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (networkListener != null) {
                                    networkListener.onPlayerDownloadingData(AacPlayer.this, done, all);
                                }
                            }
                        });
                    }
                    in.close();
                    final long length = out.size();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            prepared(length);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            fail(AacError.ErrorType.NET_CONNECT_FAIL);
                        }
                    });
                }
            }
        }).start();
    }

    private void prepared(long bytes) {
        if (state == 4) {
            return;
        }
        duration = (int) (bytes * 1000 / BYTES_PER_SECOND);
        position = (int) (duration * seekPercent);
        boolean play = state == 3;
        prepareState = 2;
        state = play ? 3 : 2;
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
        if (play) {
            handler.postDelayed(tick, TICK_MS);
        }
    }

    private void fail(AacError.ErrorType type) {
        state = 0;
        prepareState = 0;
        if (errorListener != null) {
            errorListener.onError(this, new AacError(type));
        }
    }

    /** A percent of the duration (0..1). */
    public void seekTo(float percent) {
        seekPercent = percent;
        position = (int) (duration * percent);
    }

    /** Moves the position by delta milliseconds. */
    public void seekBy(int delta) {
        position = Math.max(0, Math.min(duration, position + delta));
    }

    public void start() {
        if (state == 4) {
            return;
        }
        boolean ready = prepareState == 2;
        state = 3;
        if (ready) {
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, TICK_MS);
        }
    }

    public void pauseDelay() {
        if (state == 3 || state == 2) {
            state = 7;
        }
        handler.removeCallbacks(tick);
    }

    public void stop() {
        state = 4;
        handler.removeCallbacks(tick);
    }

    public void stopDelay() {
        stop();
    }

    public void removeGuideCompleRunnable() {
        handler.removeCallbacks(tick);
    }
}
