package com.torbedor.iReader.voice;

import android.os.Bundle;
import android.view.View;

import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.PlayTrendsView;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.PlayController;

import java.util.ArrayList;
import java.util.List;

/**
 * The "now playing" entries on screen and the audio task they stand for. Their bars move while an
 * audio book plays and stand still otherwise, or while a page animation asks them to hold
 * (fixViewAnim). instance is set while an entry is shown.
 */
public class AudioPlayEntry {
    public static AudioPlayEntry instance;
    public static VoiceTask currentVoiceTask;
    private static final List<PlayTrendsView> views = new ArrayList<>();
    private static boolean fixed;

    public static class VoiceTask {
        public int bookId;
        public int albumType;
        public int type;
        public boolean playing;
    }

    public static void addView(PlayTrendsView view) {
        if (!views.contains(view)) {
            views.add(view);
        }
        view.setVisibility(View.VISIBLE);
        instance = new AudioPlayEntry();
        refresh();
    }

    public static void removeView(PlayTrendsView view) {
        views.remove(view);
        if (views.isEmpty()) {
            instance = null;
        }
    }

    public static void hideView() {
        for (PlayTrendsView view : views) {
            view.endAnim();
            view.setVisibility(View.GONE);
        }
        instance = null;
    }

    public static void fixViewAnim(boolean fix) {
        fixed = fix;
        refresh();
    }

    /** Takes the current audio task from the player. */
    public static void updateAudioPlayEntry() {
        ChapterBean task = PlayController.getInstance().getCurPlayTasker();
        if (task != null) {
            if (currentVoiceTask == null) {
                currentVoiceTask = new VoiceTask();
            }
            currentVoiceTask.bookId = task.mBookId;
            currentVoiceTask.albumType = task.mType;
            currentVoiceTask.type = task.mType;
            currentVoiceTask.playing = PlayController.getInstance().getPlayState() == 3;
        }
        refresh();
    }

    public static void updateAudioPlayEntry(int bookId, int chapterId) {
        updateAudioPlayEntry();
    }

    public static void updateSubscribeAudioPlayEntry(boolean show, Bundle bundle) {
        if (show) {
            updateAudioPlayEntry();
        } else {
            hideView();
        }
    }

    private static void refresh() {
        boolean playing = currentVoiceTask != null && currentVoiceTask.playing;
        for (PlayTrendsView view : views) {
            if (playing && !fixed) {
                view.startAnim();
            } else {
                view.endAnim();
            }
        }
    }
}
