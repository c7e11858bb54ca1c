/*
 * Inflates its layout into itself and keeps handles to the child views. The seek bar, play button
 * and full-screen switch are public so the video's owner attaches their listeners and drives them,
 * while the two time labels are set only through setters that take text already formatted. isFull
 * is only a flag mirrored in the switch icon; nothing here resizes the video.
 */
package com.torbedor.ReadComponent.ReadModule.Tools.ext;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.iReader.common.R;

/**
 * The control bar under an in-book video: play/pause, played and total time, a seek bar and the
 * full-screen switch.
 */
public class IreaderVideoControler extends FrameLayout {
    public SeekBar videoSeekbar;
    public ImageView videoPlayButton;
    public ImageView videoFixButton;
    private TextView durationTime;
    private TextView playedTime;
    private boolean isFull;

    public IreaderVideoControler(Context context) {
        super(context);
        // Attaching to this view makes the layout's views its children, which is why findViewById
        // works right after.
        LayoutInflater.from(context).inflate(R.layout.book_video_controler_layout, this, true);
        videoSeekbar = findViewById(R.id.book_video_controler_seekbar);
        videoPlayButton = findViewById(R.id.book_video_controler_play);
        videoFixButton = findViewById(R.id.book_video_controler_full);
        durationTime = findViewById(R.id.book_video_controler_duration_time);
        playedTime = findViewById(R.id.book_video_controler_played_time);
    }

    public void setDurationTime(String time) {
        // The text is shown as given, so the caller formats the time.
        durationTime.setText(time);
    }

    public void setPlayedTime(String time) {
        playedTime.setText(time);
    }

    public void setProgress(int progress) {
        videoSeekbar.setProgress(progress);
    }

    public boolean getIsFull() {
        return isFull;
    }

    /**
     * The switch shows what a tap does: shrink when full, enlarge otherwise.
     */
    public void setIsFull(boolean full) {
        isFull = full;
        videoFixButton.setImageResource(full ? R.drawable.book_video_controler_min : R.drawable.book_video_controler_max);
    }
}
