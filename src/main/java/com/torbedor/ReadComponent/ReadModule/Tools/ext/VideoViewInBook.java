/*
 * Plays a video embedded in a book page, first inside a given page rectangle and optionally
 * stretched to full screen. showVideo decides whether to ask the user before using a network
 * stream. showVideoExt then routes the address through a local HTTP server, builds the view tree
 * under the supplied base view and starts playback. A popup controller with play, full-screen and
 * seek controls is created lazily, shown on taps and auto-hidden through the main-thread handler,
 * which also drives the progress refresh loop. Audio focus loss and headset unplugging pause
 * playback, pinch gestures and the back key switch modes or stop, and device rotation sets the
 * activity orientation while in full screen.
 */
package com.torbedor.ReadComponent.ReadModule.Tools.ext;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.DisplayConfig;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.MaterialProgressBar;
import com.torbedor.iReader.ui.view.widget.dialog.DialogEventListener;
import com.torbedor.net.INetWork;
import com.torbedor.net.httpserver.HttpServer;
import com.torbedor.video.VideoProvider;
import com.torbedor.video.util.Path;

/**
 * 视图在书内video
 */
public class VideoViewInBook {
    /**
     * Handler message that dismisses the controller popup if it is currently showing.
     */
    private final static int MSG_VIDEO_CONTROLER_HIDE = 1;
    /**
     * Handler message that reposts itself every 100 ms while the video view is shown; it refreshes
     * the played time only in full-screen mode.
     */
    private final static int MSG_VIDEO_CONTROLER_PROGRESS_CHANGED = 2;
    /**
     * Delay in milliseconds before the controller popup is hidden automatically.
     */
    private final static int HIDE_TIME = 5000;

    /**
     * Created once in the constructor and reused for every play; most public methods first check
     * that it is shown before acting.
     */
    private MediaView mediaView = null;
    private ViewGroup mBaseView;
    /**
     * Null until initVideoControler runs while the video view is shown; after that it is kept and
     * reused.
     */
    private IreaderVideoControler mVideoControler = null;
    /**
     * Created in the same step as mVideoControler, so the two are either both null or both set.
     */
    private PopupWindow mVideoPopupWindow = null;
    private Activity mActivity;
    private BaseBook mBook;
    /**
     * Last orientation bucket seen by the sensor listener: -1 not yet known, 0 portrait-like, 1
     * landscape-like. Leaving full screen resets it to 0.
     */
    private int mIsLandOrientation = -1;
    /**
     * Black container holding the media view and the loading view; sized to mVideoRect in page
     * mode and to match its parent in full screen.
     */
    private RelativeLayout mVideoParent = null;
    /**
     * Outer layout added to mBaseView while a video is up and removed again by stopVideo.
     */
    private RelativeLayout mParent = null;

    private VideoOnAudioFocusChangeListener mListener;
    private AudioManager mAudioManager;
    /**
     * Music stream volume saved before ducking, or -1 when nothing is saved and no restore is due.
     */
    private int mCurrentVolume;
    private HttpServer mHttpServer;
    private VideoListener mPlayListener;
    private View mLoadingView;
    /**
     * True while the loading view covers the video; a tap does not open the controller during that
     * time.
     */
    private boolean mIsLoading;
    /**
     * Cleared right after the headset receiver is registered so that the first headset broadcast
     * it gets is ignored.
     */
    private boolean mIsFixHeadsetBroadcast = false;
    /**
     * Set when a second finger lands far enough from the first to count as a pinch; cleared on the
     * next up, cancel or pointer-up.
     */
    private boolean mIsCanScale = false;
    private Handler mHandler;
    private Rect mVideoRect;
    /**
     * Finger distance in pixels measured when the second pointer went down, the baseline for pinch
     * detection.
     */
    private float mOldDist;

    /**
     * Only builds objects here; nothing is attached to the screen or played until showVideo. The
     * rectangle is copied so later changes to the caller's Rect do not move the video. The handler
     * uses the activity's main looper, so its messages touch views on the UI thread.
     */
    public VideoViewInBook(Activity activity, BaseBook book, ViewGroup baseView, Rect rect) {
        mCurrentVolume = -1;
        mHeadSetInOutReceiver = null;
        mActivity = activity;
        mBook = book;
        mBaseView = baseView;
        mVideoRect = new Rect(rect);
        mAudioManager = (AudioManager) AppState.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        mListener = new VideoOnAudioFocusChangeListener();
        mParent = new RelativeLayout(mActivity);
        mVideoParent = new RelativeLayout(mActivity);
        mVideoParent.setBackgroundColor(Color.BLACK);
        mediaView = new MediaView(mActivity);
        mHandler = new Handler(mActivity.getMainLooper(), new Handler.Callback() {
            @SuppressLint({"DefaultLocale"})
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case VideoViewInBook.MSG_VIDEO_CONTROLER_HIDE:
                        // A hide message that arrives after the popup was already dismissed, or
                        // before it exists, does nothing.
                        if (VideoViewInBook.this.isControlerShow()) {
                            VideoViewInBook.this.mVideoPopupWindow.dismiss();
                            break;
                        }
                        break;
                    case MSG_VIDEO_CONTROLER_PROGRESS_CHANGED:
                        // The loop ends by itself once the video view is no longer shown. In page
                        // mode it keeps ticking without touching the text, so time updates resume
                        // at once after entering full screen.
                        if (isPlay()){
                            if(!isFull()){
                                mHandler.sendEmptyMessageDelayed(MSG_VIDEO_CONTROLER_PROGRESS_CHANGED,100);
                            }else {
                                VideoViewInBook.this.updatePlayedTime();
                                mHandler.sendEmptyMessageDelayed(MSG_VIDEO_CONTROLER_PROGRESS_CHANGED,100);
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private boolean isControlerShow() {
        return mVideoPopupWindow != null && mVideoPopupWindow.isShowing();
    }

    /**
     * Registered with the audio manager by showVideoExt and resumeVideo and abandoned in
     * stopVideo. Each focus change is posted to the UI thread before the player or volume is
     * touched.
     */
    private class VideoOnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(final int focusChange) {
            AppState.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            // Restores the volume saved while ducking: a level of 10 that was
                            // lowered to 5 goes back to 10, and the saved value is cleared so a
                            // second gain does nothing.
                            if (mCurrentVolume != -1) {
                                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
                                mCurrentVolume = -1;
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                            // Ducks only while actually playing; the integer halving turns a level
                            // of 7 into 3.
                            if (mediaView.isPlaying()) {
                                mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume / 2, 0);
                                break;
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            // Any loss of focus pauses and shows the controller through
                            // pauseVideo; no branch resumes playback when focus returns.
                            pauseVideo();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Builds the controller and its popup once, and only while the media view is shown; otherwise
     * both stay null and callers must check. The seek bar range is the duration in milliseconds,
     * the duration text is formatted here, and the play and full-screen buttons are wired to
     * resumeVideo, enterFullVideo and exitFullVideo.
     */
    @SuppressLint({"DefaultLocale"})
    private void initVideoControler() {
        if (mVideoControler == null) {
            if (mediaView != null && mediaView.isShown()) {
                this.mVideoControler = new IreaderVideoControler(mActivity);
                int totalTime = mediaView.getDuration();
                mVideoControler.videoSeekbar.setMax(totalTime);
                mVideoControler.videoSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        mediaView.seekTo(seekBar.getProgress());
                        mHandler.sendEmptyMessageDelayed(MSG_VIDEO_CONTROLER_HIDE, HIDE_TIME);
                        mHandler.sendEmptyMessage(MSG_VIDEO_CONTROLER_PROGRESS_CHANGED);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // While the thumb is dragged, neither the auto-hide nor the progress loop
                        // may run, or the popup could vanish mid-drag and the loop would overwrite
                        // the thumb position.
                        mHandler.removeMessages(MSG_VIDEO_CONTROLER_HIDE);
                        mHandler.removeMessages(MSG_VIDEO_CONTROLER_PROGRESS_CHANGED);
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }
                });

                // Returning false leaves every touch to the seek bar's own handling.
                mVideoControler.videoSeekbar.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });

                // Splits milliseconds into hours, minutes and seconds: 3725000 ms gives 3725 s,
                // second 5, m 62, minute 2, hour 1, shown as "01:02:05"; 95000 ms has hour 0 and
                // shows "01:35". onPrepared repeats this once the real duration is known.
                int ms = totalTime / 1000;
                int second = ms % 60;
                int m = ms / 60;
                int minute = m % 60;
                int hour = m / 60;
                if (hour == 0) {
                    mVideoControler.setDurationTime(String.format("%02d:%02d", minute, second));
                } else {
                    mVideoControler.setDurationTime(String.format("%02d:%02d:%02d", hour, minute, second));
                }
                mVideoControler.setIsFull(false);
                mVideoControler.videoPlayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pausing from this button does not call onPlayPause; resuming goes
                        // through resumeVideo, which asks for audio focus again.
                        if (mediaView.isPlaying()) {
                            mediaView.pause();
                            mVideoControler.videoPlayButton.setImageResource(R.drawable.book_video_controler_play);
                        } else {
                            resumeVideo();
                        }
                        // Any click on the button restarts the auto-hide countdown.
                        hideVideoControler(HIDE_TIME);
                    }
                });

                mVideoControler.videoFixButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mVideoControler.getIsFull()) {
                            exitFullVideo();
                        } else {
                            enterFullVideo();
                        }
                    }
                });

                // Sets the icon to match the current player state at creation time;
                // showVideoControler refreshes it on every show.
                if (mediaView.isPlaying()) {
                    mVideoControler.videoPlayButton.setImageResource(R.drawable.book_video_controler_pause);
                } else {
                    mVideoControler.videoPlayButton.setImageResource(R.drawable.book_video_controler_play);
                }
                // Height wraps the controller view; the width is set again in showVideoControler
                // for page or full-screen mode.
                mVideoPopupWindow = new PopupWindow(mVideoControler, mVideoRect.right - mVideoRect.left, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    private OrientationEventListener mOrientationListener;

    /**
     * The first call creates the orientation listener; a later call while the last bucket was
     * landscape requests landscape right away. Every call enables the sensor and starts the
     * progress loop, which onExitFullListener stops again.
     */
    private final void onEnterFullListener() {
        if (mOrientationListener == null) {
            mOrientationListener = new OrientationEventListener(mActivity) {
                @Override
                public void onOrientationChanged(int orientation) {
                    if (mediaView == null || !mediaView.isShown() || mVideoControler == null) {
                        return;
                    }
                    // The framework reports -1 when the device lies flat; -1 % 360 stays -1, falls
                    // in neither range below, and changes nothing.
                    orientation = orientation % 360;
                    // Portrait-like readings are 0–45, 135–225 and 315–359 degrees. An orientation
                    // is requested only when the bucket changes and only in full screen; moving
                    // from 30 to 90 degrees flips the bucket from 0 to 1 and asks for sensor
                    // landscape.
                    if ((orientation >= 0 && orientation <= 45) || orientation >= 315 || (orientation >= 135 && orientation <= 225)) {
                        if (mIsLandOrientation == 1 || mIsLandOrientation == -1) {
                            mIsLandOrientation = 0;
                            if (mVideoControler.getIsFull()) {
                                // The book browser activity is asked through its own superclass
                                // setter; any other activity gets the plain framework call.
                                if (mActivity instanceof Activity_BookBrowser_TXT) {
                                    ((Activity_BookBrowser_TXT) mActivity).setRequestedOrientationBySuper(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                                } else {
                                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                                }
                            }
                        }
                    } else if ((orientation > 225 && orientation < 315) || (orientation > 45 && orientation < 135)) {
                        if (mIsLandOrientation == 0 || mIsLandOrientation == -1) {
                            mIsLandOrientation = 1;
                            if (mVideoControler.getIsFull()) {
                                if (mActivity instanceof Activity_BookBrowser_TXT) {
                                    ((Activity_BookBrowser_TXT) mActivity).setRequestedOrientationBySuper(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                } else {
                                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                }
                            }
                        }
                    }
                }
            };
        } else if (mIsLandOrientation == 1) {
            // Reached when re-entering full screen after a landscape reading; the same shown and
            // controller checks apply before forcing landscape.
            if (mediaView == null || !mediaView.isShown() || mVideoControler == null) {
                return;
            }
            if (mVideoControler.getIsFull()) {
                if (mActivity instanceof Activity_BookBrowser_TXT) {
                    ((Activity_BookBrowser_TXT) mActivity).setRequestedOrientationBySuper(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        }
        mOrientationListener.enable();
        mHandler.sendEmptyMessage(MSG_VIDEO_CONTROLER_PROGRESS_CHANGED);
    }

    /**
     * Turns off the sensor and stops the progress loop, keeping the listener object for the next
     * full-screen entry.
     */
    private final void onExitFullListener() {
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        // With the bucket at 0, the next full-screen session requests landscape only after a
        // landscape reading arrives.
        mIsLandOrientation = 0;
        mHandler.removeMessages(MSG_VIDEO_CONTROLER_PROGRESS_CHANGED);
    }

    /**
     * Starts playback only when audio focus is granted, otherwise shows a toast and leaves the
     * player paused. It expects the controller to exist, as it is reached from the controller's
     * play button.
     */
    private void resumeVideo() {
        if (mediaView != null && mediaView.isShown()) {
            if (mAudioManager.requestAudioFocus(mListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                AppState.showToast(R.string.book_video_trun_off_other);
            } else {
                mediaView.start();
                mVideoControler.videoPlayButton.setImageResource(R.drawable.book_video_controler_pause);
            }
        }
    }

    /**
     * Installs the pinch, tap and show/hide listeners; showVideoExt calls it on every play, and
     * each call replaces the earlier listeners.
     */
    private void setListener() {
        mVideoParent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch listener only tracks pinches and returns false, so single taps still
                // reach the click listener set below.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_POINTER_UP:
                        if (mIsCanScale) {
                            // A spread of more than 20 px past the starting distance enters full
                            // screen, and an inward pinch of more than 20 px exits. From a start
                            // of 200 px, 230 enters, 170 exits and 190 does nothing.
                            int pointCount = event.getPointerCount();
                            if (pointCount == 2) {
                                if (spacing(event) > mOldDist + 20) {

                                    enterFullVideo();
                                } else if (spacing(event) < mOldDist - 20) {
                                    exitFullVideo();
                                }
                            }
                            mIsCanScale = false;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // The starting gap must exceed 10 px for the gesture to be armed.
                        mOldDist = spacing(event);
                        if (mOldDist > 10) {
                            mIsCanScale = true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                }
                return false;
            }
        });

        mVideoParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap toggles the controller: it is created if needed, dismissed if showing,
                // otherwise shown unless the loading view is still up.
                initVideoControler();
                if (isControlerShow()) {
                    try {
                        if (mVideoPopupWindow != null && mVideoPopupWindow.isShowing()) {
                            mVideoPopupWindow.dismiss();
                        }
                    } catch (Throwable e) {
                    }
                } else {
                    if (!mIsLoading) {
                        showVideoControler();
                    }
                }
            }
        });

        mediaView.setVideoShowHideListener(new MediaView.VideoShowHideListener() {
            @Override
            public void onShow() {
                // The receiver object is built once, registered each time the video view is shown
                // and unregistered in onHide.
                if (mHeadSetInOutReceiver == null) {
                    mHeadSetInOutReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (intent == null)
                                return;
                            String action = intent.getAction();
                            if (TextUtils.isEmpty(action))
                                return;
                            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                                // ACTION_HEADSET_PLUG is a sticky broadcast, so registering
                                // delivers the current headset state at once. That first delivery
                                // is skipped, and only later broadcasts with state 0, which means
                                // unplugged, pause the video.
                                if (!mIsFixHeadsetBroadcast) {
                                    mIsFixHeadsetBroadcast = true;
                                } else {
                                    int state = intent.getIntExtra("state", -1);
                                    if (state == 0) {
                                        pauseVideo();
                                    }
                                }
                            }
                        }
                    };
                }
                IntentFilter headSetInOutFilter = new IntentFilter();
                headSetInOutFilter.addAction(Intent.ACTION_HEADSET_PLUG);
                AppState.getAppContext().registerReceiver(mHeadSetInOutReceiver, headSetInOutFilter);
                mIsFixHeadsetBroadcast = false;
            }

            @Override
            public void onHide() {
                // On hide, full-screen sensing stops, the screen direction from the reading
                // settings is restored and the headset receiver is unregistered.
                onExitFullListener();
                mActivity.setRequestedOrientation(ReadSettingsManager.getInstance().getReadConfig().screenDirection);
                AppState.getAppContext().unregisterReceiver(mHeadSetInOutReceiver);
            }
        });
    }

    private BroadcastReceiver mHeadSetInOutReceiver;

    /**
     * Chooses how the address is served, asks for audio focus, lays out the video views over the
     * page and starts playback. A URL with a host is treated as a network stream; without a host
     * the resource comes from the book's own media stream.
     */
    private void showVideoExt(final String url) {
        Path.init(mActivity);
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (mHttpServer == null) {
            mHttpServer = HttpServer.getInstance();
        }

        if (!TextUtils.isEmpty(host)) {
            int netState = DeviceInforPlugin.getNetType(mActivity);
            // Network type -1 stops here with an error toast, before any view is added.
            if (netState == -1) {
                AppState.showToast(R.string.video_network_error);
                stopVideo();
                return;
            }
            // The provider is created and the server started with it only once per instance. The
            // player address becomes the local server's /app path with the original URL encoded as
            // the path parameter.
            if (mVideoProvider == null) {
                mVideoProvider = new VideoProvider(new VideoNetWork());
                HttpServer.getInstance().start(mVideoProvider, 0);
                String encodeUrl = Util.urlEncode(url);
                uri = Uri.parse(HttpServer.getInstance().getHttpAddr() + "/app?path=" + encodeUrl);
            }
        } else {
            // Book resources are served from the book's media stream, with the encoded URL passed
            // after "/?path=".
            mHttpServer.start(mBook.getMediaStream(), 0);
            String encodeUrl = Util.urlEncode(url);
            uri = Uri.parse(mHttpServer.getHttpAddr() + "/?path=" + encodeUrl);
        }

        mIsLoading = false;
        // Without audio focus the method returns before any view is attached, so nothing appears
        // on the page.
        if (mAudioManager.requestAudioFocus(mListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            AppState.showToast(R.string.book_video_trun_off_other);
            return;
        }

        // Page-mode size and position: the rectangle's width and height, placed at its left and
        // top as margins inside mParent.
        RelativeLayout.LayoutParams videoParentParams = new RelativeLayout.LayoutParams(mVideoRect.right - mVideoRect.left, mVideoRect.bottom - mVideoRect.top);
        videoParentParams.setMargins(mVideoRect.left, mVideoRect.top, 0, 0);

        final RelativeLayout.LayoutParams mediaViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        );
        mediaViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        try {
            FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Places the video surface above the window and makes it translucent, so the picture
            // draws over the page content.
            mediaView.setZOrderOnTop(true);
            mediaView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            mediaView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @SuppressLint({"DefaultLocale"})
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The controller may not exist yet at preparation time; in that case it gets
                    // its duration later in initVideoControler.
                    if (mVideoControler != null) {
                        int totalTime = mediaView.getDuration();
                        mVideoControler.videoSeekbar.setMax(totalTime);
                        int ms = totalTime / 1000;
                        int second = ms % 60;
                        int m = ms / 60;
                        int minute = m % 60;
                        int hour = m / 60;

                        if (hour == 0) {
                            mVideoControler.setDurationTime(String.format("%02d:%02d", minute, second));
                        } else {
                            mVideoControler.setDurationTime(String.format("%02d:%02d:%02d", hour, minute, second));
                        }

                        mVideoControler.videoPlayButton.setImageResource(R.drawable.book_video_controler_pause);
                    }
                    // Preparation ends the loading phase, so taps may now open the controller.
                    mLoadingView.setVisibility(View.GONE);
                    mIsLoading = false;
                    mp.start();
                }
            });
            mediaView.setVideoURI(uri);
            // Both completion and error tear the video down through stopVideo; the error handler
            // also shows a failure toast and returns false.
            mediaView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopVideo();
                }
            });
            mediaView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mIsLoading = false;
                    stopVideo();
                    AppState.showToast(AppState.getString(R.string.book_video_failure));
                    return false;
                }
            });
            setListener();

            // The first play adds the media view and the loading view on top of it; later plays
            // reuse those children and only reset the media view's layout.
            if (mVideoParent.getChildCount() == 0) {
                mVideoParent.addView(mediaView, mediaViewParams);

                RelativeLayout.LayoutParams commonParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
                );
                commonParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                mLoadingView = View.inflate(mActivity, R.layout.base_text_progress, null);
                if (ReadSettingsManager.getInstance().getGeneralConfig().enableNight) {
                    mLoadingView.setBackgroundResource(R.drawable.pop_list_shadow_neight);
                } else {
                    mLoadingView.setBackgroundResource(R.drawable.pop_list_shadow);
                }
                MaterialProgressBar mProgress = mLoadingView.findViewById(R.id.alert_progressBar_id);
                mProgress.setProgressColor(Util.getNightColor(ThemeManager.getInstance().getColor(R.color.theme_color_font)));
                mLoadingView.setBackgroundColor(Color.BLACK);
                TextView txt = mLoadingView.findViewById(R.id.alert_text_show_id);
                txt.setTextColor(Util.getNightColor(AppState.getResources().getColor(R.color.color_common_window_background)));
                txt.setText(AppState.getString(R.string.dealing_tip));

                mVideoParent.addView(mLoadingView, commonParams);
                mLoadingView.setVisibility(View.VISIBLE);
                mIsLoading = true;

                mParent.addView(mVideoParent, videoParentParams);
            } else {
                mediaView.setLayoutParams(mediaViewParams);
            }
            // mParent is attached only when it has no parent, since stopVideo detaches it and the
            // next play has to add it back.
            if (mParent.getParent() == null) {
                mBaseView.addView(mParent, parentParams);
            }
            mediaView.start();
            mediaView.requestFocus();
            // The play listener is told about the start as soon as playback is requested.
            if (mPlayListener != null) {
                mPlayListener.onPlayStart();
            }

        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Euclidean distance between the first two pointers, so the event must carry at least two;
     * fingers at (0,0) and (30,40) are 50 px apart.
     */
    private float spacing(MotionEvent event) { // 手指间的距离
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Pushes the current position in milliseconds to the seek bar and formats it like the
     * duration, 62000 ms giving "01:02". Only the full-screen branch of the progress loop calls
     * it.
     */
    @SuppressLint({"DefaultLocale"})
    private void updatePlayedTime() {
        int currentTime = mediaView.getCurrentPosition();
        mVideoControler.setProgress(currentTime);
        int ms = currentTime / 1000;
        int second = ms % 60;
        int m = ms / 60;
        int minute = m % 60;
        int hour = m / 60;
        if (hour == 0) {
            mVideoControler.setPlayedTime(String.format("%02d:%02d", minute, second));
        } else {
            mVideoControler.setPlayedTime(String.format("%02d:%02d:%02d", hour, minute, second));
        }

    }

    /**
     * Stretches the video container to its parent and fits the video into the display size keeping
     * its aspect ratio. It then marks the controller as full, shows it after a short delay and
     * starts rotation sensing and the progress loop.
     */
    public void enterFullVideo() {
        initVideoControler();
        if (isControlerShow()) {
            mVideoPopupWindow.dismiss();
        }
        RelativeLayout.LayoutParams videoParentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mVideoParent.setLayoutParams(videoParentParams);
        int mVideoWidth = mediaView.getVideoWidth();
        int mVideoHeight = mediaView.getVideoHeight();

        Display mDisplay = mActivity.getWindowManager().getDefaultDisplay();
        if (mDisplay != null) {
            int surfaceWidth = mDisplay.getWidth();
            int surfaceHeight = mDisplay.getHeight();
            if (mVideoWidth > 0 && mVideoHeight > 0) {
                // Compares aspect ratios by cross-multiplying. A 1280×720 video on a 1080×1920
                // display gives 1280·1920 > 1080·720, so the height becomes 1080·720/1280 = 607
                // and the scale is 1080×607. Equal ratios keep the display size, and an unknown
                // video size of 0 keeps the whole display.
                if (mVideoWidth * surfaceHeight > surfaceWidth * mVideoHeight) {
                    surfaceHeight = surfaceWidth * mVideoHeight / mVideoWidth;
                } else if (mVideoWidth * surfaceHeight < surfaceWidth * mVideoHeight) {
                    surfaceWidth = surfaceHeight * mVideoWidth / mVideoHeight;
                }
            }
            mediaView.setVideoScale(surfaceWidth, surfaceHeight);
        }
        mVideoControler.setIsFull(true);
        // The controller is shown 100 ms later, after the new layout params are set, so the sizes
        // it reads come from a later layout pass.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showVideoControler();
            }
        }, 100);
        onEnterFullListener();
    }

    /**
     * Returns the container to the page rectangle, restores the screen direction from the reading
     * settings and reshows the controller 200 ms later. Rotation sensing and the progress loop
     * stop.
     */
    public void exitFullVideo() {
        initVideoControler();
        if (isControlerShow()) {
            mVideoPopupWindow.dismiss();
        }
        RelativeLayout.LayoutParams mediaViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        );
        mediaViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        RelativeLayout.LayoutParams videoParentParams = new RelativeLayout.LayoutParams(mVideoRect.right - mVideoRect.left, mVideoRect.bottom - mVideoRect.top);
        videoParentParams.setMargins(mVideoRect.left, mVideoRect.top, 0, 0);
        mVideoParent.setLayoutParams(videoParentParams);
        mediaView.setLayoutParams(mediaViewParams);

        mVideoControler.setIsFull(false);
        mActivity.setRequestedOrientation(ReadSettingsManager.getInstance().getReadConfig().screenDirection);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showVideoControler();
            }
        }, 200);
        onExitFullListener();
    }

    /**
     * Any pending hide is replaced. A positive delay schedules the hide HIDE_TIME later regardless
     * of its value; zero or a negative value hides at once through the handler.
     */
    public void hideVideoControler(int delayMillis) {
        if (delayMillis > 0) {
            mHandler.removeMessages(MSG_VIDEO_CONTROLER_HIDE);
            mHandler.sendEmptyMessageDelayed(MSG_VIDEO_CONTROLER_HIDE, HIDE_TIME);
        } else {
            mHandler.removeMessages(MSG_VIDEO_CONTROLER_HIDE);
            mHandler.sendEmptyMessage(MSG_VIDEO_CONTROLER_HIDE);
        }
    }

    /**
     * False until the controller exists; after that it reflects the controller's full-screen flag.
     */
    public boolean isFull() {
        if (mVideoControler == null) {
            return false;
        }
        return mVideoControler.getIsFull();
    }

    /**
     * Counts the video as playing while its view is shown on screen, so a paused video still
     * returns true.
     */
    public boolean isPlay() {
        if (mediaView == null) {
            return false;
        }
        return mediaView.isShown();
    }

    /**
     * Positions and shows the controller popup, refreshing the play icon first. It does nothing
     * while the video view is hidden or the controller cannot be created, and any failure while
     * showing is swallowed.
     */
    @SuppressLint("RtlHardcoded")
    public void showVideoControler() {
        try {
            if (mediaView == null || !mediaView.isShown()) {
                return;
            }
            initVideoControler();
            if (mVideoControler == null) {
                return;
            }
            if (mVideoControler.getIsFull()) {
                if (mediaView.isPlaying()) {
                    mVideoControler.videoPlayButton.setImageResource(R.drawable.book_video_controler_pause);
                } else {
                    mVideoControler.videoPlayButton.setImageResource(R.drawable.book_video_controler_play);
                }

                int barHeight = 0;
                // The full-screen popup sits 30 dp above the bottom of mParent: with a bottom of
                // 1080 px and a height of 90 px, top is 990. The status bar height is added when
                // the system bar is shown, and the navigation bar height is subtracted when
                // mParent reaches the bottom of the decor view.
                int top = mParent.getBottom() - mVideoControllerHeight;
                if (ReadSettingsManager.getInstance().getReadConfig().showSysBar && !AppState.statusBarHidden) {
                    barHeight = Util.getStatusBarHeight();
                    top += barHeight;
                }

                try {
                    View v = mActivity.getWindow().getDecorView();
                    int navBarHeight = Util.getNavigationBarHeight(mActivity);
                    if (mParent.getBottom() == v.getBottom() && navBarHeight > 0) {
                        top -= navBarHeight;
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                }

                mVideoPopupWindow.setWidth(mParent.getWidth());
                // Shown at x 0 first, then moved: when DisplayConfig.isFullScreen is set it shifts
                // right by the status bar height and narrows by twice that, so a 1920 px width
                // with a 72 px bar becomes x 72 and width 1776.
                mVideoPopupWindow.showAtLocation(mVideoParent, Gravity.NO_GRAVITY, 0, top);
                barHeight = 0;
                if (DisplayConfig.isFullScreen) {
                    barHeight = Util.getStatusBarHeight();
                }
                mVideoPopupWindow.update(barHeight, top, mVideoParent.getWidth() - barHeight * 2, mVideoPopupWindow.getHeight());
            } else {
                if (mediaView.isPlaying()) {
                    mVideoControler.videoPlayButton.setImageResource(R.drawable.book_video_controler_pause);
                } else {
                    mVideoControler.videoPlayButton.setImageResource(R.drawable.book_video_controler_play);
                }

                // In page mode the popup spans the rectangle's width at its left edge, with its
                // top 30 dp above the rectangle's bottom; a bottom of 800 px with a 90 px height
                // gives 710, plus the status bar height when it is shown.
                int top = mVideoRect.bottom - mVideoControllerHeight;
                if (ReadSettingsManager.getInstance().getReadConfig().showSysBar && !AppState.statusBarHidden) {
                    top += Util.getStatusBarHeight();
                }
                mVideoPopupWindow.setWidth(mVideoRect.right - mVideoRect.left);
                mVideoPopupWindow.showAtLocation(mVideoParent, Gravity.NO_GRAVITY, mVideoRect.left, top);
            }
            // Each show restarts the auto-hide countdown.
            hideVideoControler(HIDE_TIME);

        } catch (Throwable e) {

        }
    }

    /**
     * Tears the video down only if its view is shown: stops playback, gives up audio focus,
     * dismisses the popup, detaches mParent, clears the full flag and stops sensing. The screen
     * direction is not restored here.
     */
    public void stopVideo() {
        if (mediaView != null && mediaView.isShown()) {
            mediaView.stopPlayback();
            mAudioManager.abandonAudioFocus(mListener);
            if (mVideoPopupWindow != null && mVideoPopupWindow.isShowing()) {
                mVideoPopupWindow.dismiss();
            }
            // Removing mParent takes the video view off screen, after which isPlay returns false
            // and the progress loop ends.
            mBaseView.removeView(mParent);
            if (mVideoControler != null) {
                mVideoControler.setIsFull(false);
            }
            onExitFullListener();
            if (mPlayListener != null) {
                mPlayListener.onPlayExit();
            }
        }
    }

    /**
     * Volume keys are consumed only while the video is shown and change the music stream with the
     * system volume UI; otherwise they return false for the caller to handle.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (!isPlay()) {
                    return false;
                }
                AudioManager amDown = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
                amDown.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (!isPlay()) {
                    return false;
                }
                AudioManager amUp = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
                amUp.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            // Volume up has no return of its own, so after raising the volume it runs into the
            // search case and returns true; the search key is always consumed.
            case KeyEvent.KEYCODE_SEARCH:
                return true;
            // Menu toggles the controller: an immediate hide if it is showing, otherwise a show.
            case KeyEvent.KEYCODE_MENU:
                if (isControlerShow()) {
                    hideVideoControler(0);
                } else {
                    showVideoControler();
                }
                return true;
            // Back leaves full screen first and a second back stops the video; with no video shown
            // the key is not consumed.
            case KeyEvent.KEYCODE_BACK:
                if (isFull()) {
                    exitFullVideo();
                    return true;
                } else if (isPlay()) {
                    stopVideo();
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Every key release is reported as consumed.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * Pauses and notifies the listener only when the player is actually running, but shows the
     * controller whenever the view is shown, so a paused video still gets its controls.
     */
    public void pauseVideo() {
        if (mediaView != null && mediaView.isShown()) {
            if (mediaView.isPlaying()) {
                mediaView.pause();
                if (mPlayListener != null) {
                    mPlayListener.onPlayPause();
                }
            }
            showVideoControler();
        }
    }

    /**
     * Gives the video provider the current network type, read with the application context.
     */
    private static class VideoNetWork implements INetWork {
        @Override
        public int getNetWorkType() {
            return DeviceInforPlugin.getNetType(AppState.getAppContext());
        }
    }

    /**
     * A URL with a host checks the network type first; a local URL goes straight to showVideoExt.
     */
    public void showVideo(final String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (!TextUtils.isEmpty(host)) {
            uri = Uri.parse(Util.urlEncode(url));
            int netState = DeviceInforPlugin.getNetType(mActivity);
            // Any network type other than -1 and 3 opens a confirmation dialog; event type 11
            // continues to playback and any other event stops. With -1 it goes on to showVideoExt,
            // which shows the network error.
            if (netState != -1 && netState != 3) {
                AppState.showDialog_custom(AppState.getString(R.string.play_tip), AppState.getString(R.string.video_network_not_wifi), R.array.alert_btn_d, new DialogEventListener() {
                    @Override
                    public void onEvent(int type, final Object data) {
                        if (type == 11) {
                            showVideoExt(url);
                        } else {
                            stopVideo();
                        }
                    }
                }, false, null);
                return;
            }
        }
        showVideoExt(url);
    }

    private VideoProvider mVideoProvider;
    /**
     * Controller height of 30 dp in pixels, used to place the popup just above the bottom edge.
     */
    private int mVideoControllerHeight = Util.dipToPixel(AppState.getAppContext(), 30);

    /**
     * Refits the full-screen video to the display's current size, then dismisses the popup and
     * shows it again at the new position. In page mode, or before the controller exists, it does
     * nothing.
     */
    public void resetViewSize() {
        if (mediaView == null || !mediaView.isShown() || mVideoControler == null) {
            return;
        }
        if (mVideoControler.getIsFull()) {
            RelativeLayout.LayoutParams videoParentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mVideoParent.setLayoutParams(videoParentParams);

            RelativeLayout.LayoutParams mediaViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mediaViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mediaView.setLayoutParams(mediaViewParams);

            int mVideoWidth = mediaView.getVideoWidth();
            int mVideoHeight = mediaView.getVideoHeight();

            int surfaceWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();
            int surfaceHeight = mActivity.getWindowManager().getDefaultDisplay().getHeight();

            if (mVideoWidth > 0 && mVideoHeight > 0) {
                if (mVideoWidth * surfaceHeight > surfaceWidth * mVideoHeight) {
                    surfaceHeight = surfaceWidth * mVideoHeight / mVideoWidth;
                } else if (mVideoWidth * surfaceHeight < surfaceWidth * mVideoHeight) {
                    surfaceWidth = surfaceHeight * mVideoWidth / mVideoHeight;
                }
            }
            mediaView.setVideoScale(surfaceWidth, surfaceHeight);
            // The popup is known to exist here because it is created in the same step as
            // mVideoControler.
            mVideoPopupWindow.dismiss();
            showVideoControler();
        }
    }

    /**
     * The listener gets start, pause and exit callbacks; passing null turns them off.
     */
    public void setVideoPlayListener(VideoListener listener) {
        mPlayListener = listener;
    }
}
