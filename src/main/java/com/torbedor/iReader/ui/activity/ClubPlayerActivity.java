/*
 * Shows the chapter PlayController is playing, but only when it belongs to the album in the
 * albumId extra. A listener added in onCreate and removed in onDestroy refreshes the title and
 * button on state changes, and the time label on position changes.
 */
package com.torbedor.iReader.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.MediaListenerAdapter;
import com.torbedor.iReader.voice.media.PlayController;

/**
 * The audio-book player screen ("/readcomponent/ClubPlayerActivity", extras albumId and reqType):
 * the chapter that plays, its position, and a play/pause button, all from PlayController.
 */
public class ClubPlayerActivity extends ActivityBase {
    private TextView titleView;
    private TextView positionView;
    private Button playButton;
    private int albumId;

    private final MediaListenerAdapter playState = new MediaListenerAdapter() {
        @Override
        public void onPlayerStateChanged(ChapterBean task, String defBookName, int state) {
            show();
        }

        @Override
        public void onPlayPositionChanged(ChapterBean task, int percent) {
            // mPosition is in milliseconds: 125000 becomes 125 seconds, shown as 2:05 with the
            // seconds padded to two digits.
            int seconds = task.mPosition / 1000;
            positionView.setText(seconds / 60 + ":" + String.format("%02d", seconds % 60));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, so only a chapter whose mBookId is 0 would then count as this
        // album's.
        albumId = getIntent().getIntExtra("albumId", 0);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        titleView = new TextView(this);
        positionView = new TextView(this);
        playButton = new Button(this);
        layout.addView(titleView);
        layout.addView(positionView);
        layout.addView(playButton);
        setContentView(layout);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayController player = PlayController.getInstance();
                ChapterBean chapter = player.getCurPlayTasker();
                // Clicks do nothing unless the current chapter belongs to this album, so this
                // screen never pauses or restarts another album.
                if (chapter == null || chapter.mBookId != albumId) {
                    return;
                }
                // State 3 is the one for which show() labels the button Pause, so a click then
                // pauses; any other state plays the current chapter.
                if (player.getPlayState() == 3) {
                    player.pause();
                } else {
                    player.play(chapter);
                }
            }
        });
        PlayController.getInstance().addPlayStateCallback(playState);
        // Fills the screen once here, since no callback may have fired yet.
        show();
    }

    private void show() {
        ChapterBean chapter = PlayController.getInstance().getCurPlayTasker();
        // When nothing plays, or another album plays, the title is blanked and the button offers
        // Play.
        boolean ours = chapter != null && chapter.mBookId == albumId;
        titleView.setText(ours ? chapter.mChapterName : "");
        playButton.setText(ours && PlayController.getInstance().getPlayState() == 3 ? "Pause" : "Play");
    }

    @Override
    protected void onDestroy() {
        // Removes the listener added in onCreate so PlayController stops calling back into this
        // screen once it is gone.
        PlayController.getInstance().removePlayStateCallback(playState);
        super.onDestroy();
    }
}
