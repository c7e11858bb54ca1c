/*
 * Holds at most one MediaPlayer and one bar view at a time. playAudioAsync releases any earlier
 * player, shows the bar and prepares a new player in the background; the prepared callback starts
 * playback and updates the button icon. stopAudio is the teardown used by the stop button, Back,
 * completion, errors and a failed data source: it releases the player, removes the bar and tells
 * the listener. mPrepared gates the play button, so taps made before preparation finishes do
 * nothing.
 */
package com.torbedor.ReadComponent.ReadModule.Tools.ext;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.httpserver.HttpServer;

/**
 * The player bar of an audio clip in a book page: play/pause and stop over the reading view. A
 * clip inside the book is served to the player from the book's media stream through the local
 * HttpServer, the same way in-book videos are; a clip with a host is played from its address.
 */
public class AudioViewInBook {
    public interface onAudioViewStateChangeListener {
        void onAudioViewShow();

        void onAudioViewDismiss();
    }

    private final Activity mActivity;
    private final ViewGroup mBaseView;
    private final BaseBook mBook;
    private View mBarView;
    private ImageView mPlayButton;
    private MediaPlayer mPlayer;
    /**
     * True only between onPrepared and the next stopPlayer; while false, the play button ignores
     * taps.
     */
    private boolean mPrepared;
    private onAudioViewStateChangeListener mListener;

    public AudioViewInBook(Activity activity, ViewGroup baseView, BaseBook book) {
        mActivity = activity;
        mBaseView = baseView;
        mBook = book;
    }

    public void setonAudioViewStateChangeListener(onAudioViewStateChangeListener listener) {
        mListener = listener;
    }

    public boolean isPlaying() {
        try {
            // isPlaying throws IllegalStateException in some player states; that case is reported
            // as not playing.
            return mPlayer != null && mPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Back closes the player; other keys are left to the reader.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true tells the caller the key was used here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopAudio();
            return true;
        }
        return false;
    }

    /**
     * Shows the bar and starts preparing the clip; playback starts once it is prepared.
     */
    public void playAudioAsync(String path) {
        // A null or empty path does nothing, and any clip already playing keeps playing.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The earlier player is released first, so two clips never play at once.
        stopPlayer();
        Uri uri = Uri.parse(path);
        // A path with no host, such as a path inside the book, becomes a local HTTP address that
        // carries the URL-encoded path as a query; a path with a host is used as given.
        if (TextUtils.isEmpty(uri.getHost())) {
            HttpServer server = HttpServer.getInstance();
            server.start(mBook.getMediaStream(), 0);
            uri = Uri.parse(server.getHttpAddr() + "/?path=" + Util.urlEncode(path));
        }
        // The bar is shown before preparation so the user can stop a clip while it loads. showBar
        // keeps an existing bar, so switching clips reuses it.
        showBar();
        mPrepared = false;
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                // Playback starts here because prepareAsync returns before the player is ready.
                mp.start();
                updatePlayButton();
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion removes the bar as well, not only the player.
                stopAudio();
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopAudio();
                // Returning true marks the error as handled, so MediaPlayer does not call the
                // completion listener afterwards.
                return true;
            }
        });
        try {
            mPlayer.setDataSource(mActivity, uri);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // Any failure to set the source or start preparing removes the bar again.
            LogUtil.e(e);
            stopAudio();
        }
    }

    /**
     * Stops the clip and removes the bar.
     */
    public void stopAudio() {
        stopPlayer();
        // The listener is told only when a bar existed, so a second stopAudio call sends no second
        // dismiss.
        if (mBarView != null) {
            if (mBarView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mBarView.getParent()).removeView(mBarView);
            }
            mBarView = null;
            if (mListener != null) {
                mListener.onAudioViewDismiss();
            }
        }
    }

    private void stopPlayer() {
        if (mPlayer != null) {
            try {
                // stop throws in states such as idle or preparing; that is ignored because release
                // follows either way.
                mPlayer.stop();
            } catch (IllegalStateException e) {
            }
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }

    private void showBar() {
        // With no base view there is no bar, but the clip still plays.
        if (mBarView != null || mBaseView == null) {
            return;
        }
        // Inflated without attaching so the bar can be added below with bottom-aligned FrameLayout
        // params.
        mBarView = LayoutInflater.from(mActivity).inflate(R.layout.book_view_audio_layout, mBaseView, false);
        mPlayButton = mBarView.findViewById(R.id.book_view_audio_play);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null || !mPrepared) {
                    return;
                }
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
                updatePlayButton();
            }
        });
        mBarView.findViewById(R.id.book_view_audio_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAudio();
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        mBaseView.addView(mBarView, params);
        // The clip is not prepared yet, so this shows the play icon.
        updatePlayButton();
        if (mListener != null) {
            mListener.onAudioViewShow();
        }
    }

    private void updatePlayButton() {
        if (mPlayButton != null) {
            mPlayButton.setImageResource(isPlaying() ? R.drawable.book_view_audio_pause : R.drawable.book_view_audio_play);
        }
    }
}
