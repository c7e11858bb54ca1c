package com.torbedor.ttsplugin;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.Plug.IPlatform;
import com.torbedor.iReader.Plug.IPlug;
import com.torbedor.iReader.Plug.Tts.ErrorCode;
import com.torbedor.iReader.Plug.Tts.ITtsPlay;
import com.torbedor.iReader.Plug.Tts.ITtsPlayListener;
import com.torbedor.iReader.Plug.Tts.ITtsPlayProgressListener;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.Plug.Tts.TTSContent;
import com.torbedor.iReader.Plug.Tts.TTSStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * STAND-IN for the main class of the downloaded speech plugin "plugin_tts" (a speech engine that
 * cannot be had here). The plugin manifest names this class as mainClass; the plugin's class
 * loader finds it on the app's class path (its parent), and TtsController creates it as it would the
 * real one. It makes no sound: it "speaks" the pushed sentences one after the other on the main
 * looper, each for a time set by its length and the speed, reporting the sentence start, its
 * progress every 100 ms and its end, and asks for more text when it starts the last one it holds
 * (or when it is told to play with nothing queued). Pause, resume, stop, cancel, next/previous
 * sentence, speed, mode, voice and volume act on that schedule.
 */
public class TtsPlayer implements ITtsPlay, IPlug {

    /** Volume (1), voice (2), speed (4) and online mode (8); no supplier (0x10). */
    public static final int FLAG_SUPPORT = 0x0F;

    /** Speaking time of one character at normal speed (speed value 50). */
    static final long CHAR_MILLIS = 200;
    static final long TICK_MILLIS = 100;

    // Voice lists, read by TtsController.initVoice by these names before init.
    public String[] VOICES_ID_L = {"local_female", "local_male"};
    public String[] mVoicesNameL = {"Local female", "Local male"};
    public String[] VOICES_ID_O = {"online_female", "online_male", "online_child"};
    public String[] mVoicesNameO = {"Online female", "Online male", "Online child"};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IPlatform platform;
    private ITtsPlayListener listener;
    private ITtsPlayProgressListener progressListener;

    private TTSStatus status;
    private final List<TTSContent> sentences = new ArrayList<>();
    /** Index in sentences of the one being spoken (or last spoken), -1 before the first. */
    private int current = -1;
    private boolean speaking;
    private long spokenMillis;
    private boolean waitingForContent;

    private int speed = 50;
    private boolean online;
    private String voice;
    private int volume = 100;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            speakStep();
        }
    };

    @Override
    public boolean setPlatform(IPlatform platform) {
        this.platform = platform;
        return true;
    }

    /**
     * Read by TtsController through reflection: this engine has offline voices too.
     */
    public boolean isOnlineMode() {
        return false;
    }

    @Override
    public void init(ITtsPlayListener l) {
        listener = l;
        handler.post(new Runnable() {
            @Override
            public void run() {
                setStatus(TTSStatus.Inited);
                if (listener != null) {
                    listener.onInitComplete(true, FLAG_SUPPORT, VOICES_ID_L, mVoicesNameL, VOICES_ID_O, mVoicesNameO);
                }
            }
        });
    }

    @Override
    public void setPlayProgressListener(ITtsPlayProgressListener l) {
        progressListener = l;
    }

    @Override
    public void pushContent(List<TTSContent> contents) {
        if (contents == null || contents.isEmpty()) {
            return;
        }
        sentences.addAll(contents);
        waitingForContent = false;
        if (status == TTSStatus.Play && !speaking) {
            startNext();
        }
    }

    @Override
    public void play() {
        setStatus(TTSStatus.Play);
        handler.removeCallbacks(tick);
        if (speaking) {
            handler.postDelayed(tick, TICK_MILLIS);
        } else {
            startNext();
        }
    }

    @Override
    public void pause() {
        if (status == TTSStatus.Play) {
            handler.removeCallbacks(tick);
            setStatus(TTSStatus.Pause);
        }
    }

    @Override
    public void resume() {
        if (status == TTSStatus.Pause) {
            play();
        }
    }

    /**
     * Drops the text not yet spoken; with stop, the sentence being spoken too. The status stays.
     */
    @Override
    public void cancel(boolean stop) {
        if (stop) {
            handler.removeCallbacks(tick);
            sentences.clear();
            current = -1;
            speaking = false;
        } else {
            sentences.subList(current + 1, sentences.size()).clear();
        }
        waitingForContent = false;
    }

    @Override
    public void stop() {
        cancel(true);
        setStatus(TTSStatus.Stop);
    }

    @Override
    public void nextSentence() {
        if (speaking && current + 1 < sentences.size()) {
            handler.removeCallbacks(tick);
            startSentence(current + 1);
        }
    }

    @Override
    public void preSentence() {
        if (speaking) {
            handler.removeCallbacks(tick);
            startSentence(Math.max(0, current - 1));
        }
    }

    @Override
    public TTSStatus getStatus() {
        return status;
    }

    @Override
    public void setTTSMode(boolean online) {
        this.online = online;
        voice = (online ? VOICES_ID_O : VOICES_ID_L)[0];
    }

    /**
     * 0..100, 50 being normal speed: the speaking rate is 0.5 + speed / 100.
     */
    @Override
    public void setSpeed(int speed) {
        this.speed = Math.max(0, Math.min(100, speed));
    }

    /**
     * Takes a voice of the current mode's list; any other id is reported as an error and the
     * voice stays.
     */
    @Override
    public void setVoice(String voiceId) {
        if (Arrays.asList(online ? VOICES_ID_O : VOICES_ID_L).contains(voiceId)) {
            voice = voiceId;
        } else if (listener != null) {
            listener.onError(ErrorCode.VOICE_NOT_FOUND);
        }
    }

    @Override
    public void setVolume(int volume) {
        this.volume = volume;
    }

    @Override
    public int getSupplier() {
        return 0;
    }

    private void setStatus(TTSStatus s) {
        if (status == s) {
            return;
        }
        status = s;
        if (listener != null) {
            listener.onStatusChange(s);
        }
    }

    private long sentenceMillis(TTSContent content) {
        int length = content.mContent == null ? 0 : content.mContent.length();
        return Math.max(TICK_MILLIS, Math.round(length * CHAR_MILLIS / (0.5 + speed / 100.0)));
    }

    private void startNext() {
        if (current + 1 < sentences.size()) {
            startSentence(current + 1);
        } else {
            speaking = false;
            requestMore(sentences.isEmpty() ? null : sentences.get(sentences.size() - 1));
        }
    }

    private void startSentence(int index) {
        current = index;
        speaking = true;
        spokenMillis = 0;
        TTSContent content = sentences.get(index);
        if (progressListener != null) {
            progressListener.onContentChange(content);
        }
        if (index == sentences.size() - 1) {
            requestMore(content);
        }
        handler.postDelayed(tick, TICK_MILLIS);
    }

    private void requestMore(TTSContent from) {
        if (waitingForContent || progressListener == null) {
            return;
        }
        waitingForContent = true;
        progressListener.onNeedMoreContent(from == null ? LoadDirction.next_here : LoadDirction.next, from);
    }

    private void speakStep() {
        if (status != TTSStatus.Play || !speaking) {
            return;
        }
        TTSContent content = sentences.get(current);
        long total = sentenceMillis(content);
        spokenMillis += TICK_MILLIS;
        if (spokenMillis < total) {
            if (progressListener != null) {
                progressListener.onSpeakProgress(content, (float) spokenMillis / total);
            }
            handler.postDelayed(tick, TICK_MILLIS);
            return;
        }
        if (progressListener != null) {
            progressListener.onSpeakProgress(content, 1f);
            progressListener.onContentComplete(content);
        }
        startNext();
    }
}
