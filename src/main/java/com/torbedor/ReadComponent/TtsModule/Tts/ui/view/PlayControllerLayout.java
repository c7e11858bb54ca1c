/*
 * Builds a text-to-speech playback panel entirely in code, with a progress row (elapsed time, seek
 * bar, total time), a row of rewind, previous, play, next and forward buttons, and a menu row for
 * speed, timer, download and buy. The constructor runs initViews, which creates every child and
 * stores it in a field, and then bindClickListeners, which sends all taps to onClick. onClick
 * passes each tap to the single PlayControlClickListener set by the host. The host feeds state in
 * through setters such as bindPlayStatus, setProgress and setTotalDuration, and a finished seek
 * drag goes out through StopTrackingThumbListener. The seek bar callbacks and setProgress share
 * totalDuration and isTracking.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.ui.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.torbedor.iReader.common.R;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.LogUtil;

public class PlayControllerLayout extends FrameLayout implements View.OnClickListener {
    /**
     * Alpha for dimmed buttons on ImageView's 0–255 scale, set to 90 at the end of initViews, so a
     * disabled button is drawn at roughly 35% opacity.
     */
    private int disabledAlpha;
    /**
     * Spinner that sits on top of the play button while mode 1 is shown, and is rotated by
     * rotateAnimator.
     */
    private ImageView loadingView;

    private LinearLayout buyContainer;
   private TextView   buyText;
    private TextView timingText;
    private TextView speedText;
    private TextView downloadText;
    private PlayControlClickListener playControlListener;
    private ImageView rewindButton;
    private ImageView prevButton;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView forwardButton;
    private NoRequestLayoutTextView currentTimeView;
    private NoRequestLayoutTextView totalTimeView;
    private NoRequestLayoutSeekBar seekBar;
    private FrameLayout seekBarContainer;
    private ValueAnimator rotateAnimator;
    private ThumbDrawable thumbDrawable;
    /**
     * Total length of the track, in the unit the host passes to setTotalDuration. The seek
     * callbacks multiply it by the 0–100 progress percentage to get a time.
     */
    private int totalDuration;

    /**
     * True while the user's finger is on the seek bar, so setProgress skips host updates and the
     * thumb does not jump away from the drag.
     */
    private boolean isTracking;

    private StopTrackingThumbListener stopTrackingThumbListener;

    /**
     * Floating time bubble owned by the host and passed in through setSeekBarIndicator. The drag
     * callbacks use it without a null check, so it must be set before the user can touch the seek
     * bar.
     */
    private TextView seekBarIndicator;

    /**
     * These offsets are worked out once, when the class loads, from the application context held
     * by PluginBridge, so that context has to exist before the first PlayControllerLayout is
     * created.
     */
    private final static int indicatorVerticalOffset = Util.dipToPixel(PluginBridge.getAppContext(), 20);
    private final static int indicatorHorizontalOffset = Util.dipToPixel(PluginBridge.getAppContext(), 8);

    public PlayControllerLayout(Context context) {
        this(context, null);
    }

    public PlayControllerLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews must run before bindClickListeners, because the buttons it wires up are only
     * created there.
     */
    public PlayControllerLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        bindClickListeners();

    }

    @SuppressLint("DrawAllocation")
    private Drawable getThumbDrawable() {
        thumbDrawable = new ThumbDrawable();
        thumbDrawable.setThumbColor(getResources().getColor(R.color.theme_color_font));
        thumbDrawable.setThumbRadius(Util.dipToPixel(getContext(), 5),
                Util.dipToPixel(getContext(), 7));
        // Each time the thumb's bounds move, the visible indicator is placed above the thumb. X is
        // the container's X, plus the thumb's centre, minus half the indicator's width, plus 8dp.
        // For example, bounds 100..114 give a centre of 107, and a 40px-wide indicator then starts
        // at containerX + 87 + offset.
        thumbDrawable.setOnBoundChangedListener(new ThumbDrawable.OnBoundChangedListener() {
            @Override
            public void onBoundChanged(int left, int top, int right, int bottom) {
                if (seekBarIndicator != null && seekBarIndicator.getVisibility() == View.VISIBLE) {
                    seekBarIndicator.setY(getY() -
                            indicatorVerticalOffset);
                    seekBarIndicator.setX(seekBarContainer.getX() + (left + (right - left) * (0.5f) - seekBarIndicator.getWidth() * 0.5f) + indicatorHorizontalOffset);
                }
            }
        });
        return thumbDrawable;
    }

    /**
     * 创建菜单列表文案
     */
    private TextView createMenuText(Context context, int color, String text) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(color);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(text);
        textView.setIncludeFontPadding(false);
        textView.setGravity(Gravity.CENTER);
        textView.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

      /**
       * Returns an equal-weight cell holding the two-line bold buy label. The label is kept in
       * buyText so updateBuyButton can reset it.
       */
      private LinearLayout createBuyLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.setClipChildren(false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        int fontColor = getResources().getColor(R.color.theme_color_font);
        buyText = new TextView(context);
        buyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        buyText.setTextColor(fontColor);
        buyText.setMaxLines(2);
        buyText.setEllipsize(TextUtils.TruncateAt.END);
        buyText.setGravity(Gravity.CENTER);
        buyText.setTypeface(Typeface.DEFAULT_BOLD);
        buyText.setIncludeFontPadding(false);
        LinearLayout.LayoutParams buyTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buyText.setLayoutParams(buyTextParams);
        buyText.setText("购买");
        layout.addView(buyText);
        return layout;
    }


    /**
     * Wraps the icon in a weighted cell so the four side buttons split whatever width the
     * fixed-size play button leaves. The icon itself stays imageSize square and centred.
     */
    private View wrapControlButton(Context context, int imageRes, int imageSize, ImageView imageView) {
        FrameLayout frameLayout = new FrameLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        frameLayout.setLayoutParams(layoutParams);
        FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(imageSize, imageSize);
        imageLayoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(imageLayoutParams);
        imageView.setBackgroundResource(R.drawable.icon_play_background);
        imageView.setImageResource(imageRes);
        frameLayout.addView(imageView);
        return frameLayout;
    }

    /**
     * Stacks the play icon and the loading spinner at the same size in the centre of one
     * RelativeLayout. The spinner is added second, so it draws over the play icon when shown.
     */
    private RelativeLayout createPlayButtonLayout(Context context, int imageSize) {
        RelativeLayout layout = new RelativeLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
        layout.setLayoutParams(layoutParams);
        playButton = new ImageView(context);
        RelativeLayout.LayoutParams playButtonParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
        playButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        playButton.setLayoutParams(playButtonParams);
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_player_play));
        layout.addView(playButton);
        loadingView = new ImageView(context);
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(loadingParams);
        int padding = Util.dipToPixel(context, 14);
        loadingView.setPadding(padding, padding, padding, padding);
        loadingView.setImageResource(R.drawable.tts_player_control_loading);
        // mutate() gives this view its own drawable state, so clearing the color filter here does
        // not change other users of the same resource.
        loadingView.getDrawable().mutate().setColorFilter(null);
        loadingView.setVisibility(GONE);
        layout.addView(loadingView);
        return layout;
    }


    private NoRequestLayoutTextView createTimeText(Context context, int color) {
        NoRequestLayoutTextView textView = new NoRequestLayoutTextView(context);
        textView.setTextColor(color);
        textView.setTextSize(10);
        textView.setIncludeFontPadding(false);
        textView.setMaxLines(1);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return textView;
    }

    /**
     * Builds the tree top to bottom as a vertical root: progress row, control row, divider, then
     * menu row.
     */
    @SuppressLint({"DrawAllocation", "ClickableViewAccessibility"})
    private void initViews(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundColor(getResources().getColor(R.color.color_fff5f5f5));
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        addView(rootLayout);
        int maxHorizontalPadding = Util.dipToPixel(context, 10);
        int timeMinWidth = Util.dipToPixel(context, 30);
        LinearLayout progressRootLayout = new LinearLayout(context);
        progressRootLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams progressLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel(context, 20));
        progressLayoutParams.topMargin = Util.dipToPixel(context, 10);
        progressRootLayout.setLayoutParams(progressLayoutParams);
        int progressPadding = Util.dipToPixel(context, 20);
        progressRootLayout.setPadding(progressPadding, 0, progressPadding, 0);
        progressRootLayout.setGravity(Gravity.CENTER_VERTICAL);
        rootLayout.addView(progressRootLayout);
        //进度条
        int fontColor = getResources().getColor(R.color.item_h2_text_color);
        int secondaryFontColor = getResources().getColor(R.color.item_h3_text_color);
        currentTimeView = createTimeText(context, secondaryFontColor);
        currentTimeView.setNoRequestText("00:00");
        currentTimeView.setMinWidth(timeMinWidth);
        progressRootLayout.addView(currentTimeView);
        int seekPadding = Util.dipToPixel(context, 5);
        seekBarContainer = new FrameLayout(context);
        LinearLayout.LayoutParams barLayoutParam = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        barLayoutParam.leftMargin = seekPadding;
        barLayoutParam.rightMargin = seekPadding;
        barLayoutParam.weight = 1;

        seekBarContainer.setLayoutParams(barLayoutParam);
        progressRootLayout.addView(seekBarContainer);

        // Background strip added to the container before the seek bar, so it draws underneath the
        // bar, with the same side margins.
        View loadingBar = new View(context);
        FrameLayout.LayoutParams loadingBarParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        loadingBarParams.gravity = Gravity.CENTER;
        loadingBarParams.leftMargin = seekPadding;
        loadingBarParams.rightMargin = seekPadding;
        loadingBar.setLayoutParams(loadingBarParams);
        loadingBar.setBackgroundResource(R.drawable.voice_seek_bar_second_loading);
        seekBarContainer.addView(loadingBar);
        seekBar = new NoRequestLayoutSeekBar(context);
        seekBar.setThumb(getThumbDrawable());
        // SeekBar's default max is 100, so progress in this class is a percentage. Secondary
        // progress is set to 100 so that layer fills the whole track.
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(100);
        seekBar.setThumbOffset(0);
        // The seek bar takes its pressed and enabled state from seekBarContainer.
        seekBar.setDuplicateParentStateEnabled(true);
        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.voice_play_control_seek_style));
        seekBar.setPadding(seekPadding, seekPadding, seekPadding, seekPadding);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        seekBar.setLayoutParams(frameLayoutParams);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    String time = Util.timeToMediaString((long) (totalDuration * (progress / 100.0)));
                    currentTimeView.setNoRequestText(time);
                    seekBarIndicator.setText(time);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTracking = true;
                PluginBridge.enableGesture(false);
                //更改滑块前景
                thumbDrawable.setPressed(true);
                if (seekBarIndicator.getVisibility() != View.VISIBLE) {
                    seekBarIndicator.setVisibility(VISIBLE);
                }
                seekBarIndicator.setText(currentTimeView.getText().toString());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTracking = false;
                PluginBridge.enableGesture(true);
                thumbDrawable.setPressed(false);
                seekBarIndicator.setVisibility(GONE);
                if (stopTrackingThumbListener != null) {
                    float percent = seekBar.getProgress() * 0.01f;
                    int progress = (int) (totalDuration * percent);
                    stopTrackingThumbListener.onStopTrackingThumb(percent, progress);
                }
            }
        });
        // Tints layer 1 of the progress drawable with the h1 text color and layer 2 with the theme
        // red, each only if that layer is present.
        if (seekBar.getProgressDrawable() instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) seekBar.getProgressDrawable();
            if (layerDrawable.getDrawable(1) != null)
                layerDrawable.getDrawable(1).setColorFilter(new PorterDuffColorFilter(PluginBridge.getColor(R.color.item_h1_text_color), PorterDuff.Mode.SRC_ATOP));
            if (layerDrawable.getDrawable(2) != null)
                layerDrawable.getDrawable(2).setColorFilter(new PorterDuffColorFilter(PluginBridge.getColor(R.color.theme_red_font_color), PorterDuff.Mode.SRC_ATOP));
        }
        seekBarContainer.addView(seekBar);

        totalTimeView = createTimeText(context, secondaryFontColor);
        totalTimeView.setNoRequestText("00:00");
        totalTimeView.setMinWidth(timeMinWidth);
        progressRootLayout.addView(totalTimeView);
        //按钮区域
        LinearLayout controlRootLayout = new LinearLayout(context);
        controlRootLayout.setOrientation(LinearLayout.HORIZONTAL);
        controlRootLayout.setGravity(Gravity.CENTER_VERTICAL);
        controlRootLayout.setPadding(maxHorizontalPadding, 0, maxHorizontalPadding, 0);
        // The control row is 76dp high, and the play button is made that same size, so it fills
        // the row's height.
        int rootHeight = Util.dipToPixel(context, 76);
        controlRootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rootHeight));
        rootLayout.addView(controlRootLayout);
        //按钮
        int minControlPadding = Util.dipToPixel(context, 9);
        int maxControlPadding = Util.dipToPixel(context, 9);
        int controlWidth = Util.dipToPixel(context, 41);
        int rewindResId = R.drawable.icon_player_rewind;
        rewindButton = new ImageView(context);
        rewindButton.setPadding(minControlPadding, minControlPadding, minControlPadding, minControlPadding);
        controlRootLayout.addView(wrapControlButton(context, rewindResId, controlWidth, rewindButton));
        int preResId = R.drawable.icon_player_pre;
        prevButton = new ImageView(context);
        prevButton.setPadding(maxControlPadding, maxControlPadding, maxControlPadding, maxControlPadding);
        controlRootLayout.addView(wrapControlButton(context, preResId, controlWidth, prevButton));
        controlRootLayout.addView(createPlayButtonLayout(context, rootHeight));
        int nextResId = R.drawable.icon_player_next;
        nextButton = new ImageView(context);
        nextButton.setPadding(maxControlPadding, maxControlPadding, maxControlPadding, maxControlPadding);
        controlRootLayout.addView(wrapControlButton(context, nextResId, controlWidth, nextButton));
        int forwardResId = R.drawable.icon_player_forward;
        forwardButton = new ImageView(context);
        forwardButton.setPadding(minControlPadding, minControlPadding, minControlPadding, minControlPadding);
        controlRootLayout.addView(wrapControlButton(context, forwardResId, controlWidth, forwardButton));

        //分割线
        View divideLine = new View(context);
        divideLine.setBackgroundColor(getResources().getColor(R.color.click_press_bg));
        // A 0.33dp hairline can round to zero pixels on low-density screens, so the height is
        // raised to at least 1px to keep the divider visible.
        int h = (int) (Util.dipToPixel(context, 0.33f) + 0.5f);
        if (h == 0) {
            h = 1;
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
        divideLine.setLayoutParams(layoutParams);
        rootLayout.addView(divideLine);
        //菜单
        LinearLayout menuRootLayout = new LinearLayout(context);
        menuRootLayout.setClipChildren(false);
        menuRootLayout.setOrientation(LinearLayout.HORIZONTAL);
        menuRootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel(context, 40)));
        rootLayout.addView(menuRootLayout);
        speedText = createMenuText(context, fontColor, "倍速");
        menuRootLayout.addView(speedText);
        timingText = createMenuText(context, fontColor, "定时");
        menuRootLayout.addView(timingText);
        downloadText = createMenuText(context, fontColor, "下载");
        // Download and buy start hidden. notifyDownloadVisible and updateBuyButton show them
        // later.
        downloadText.setVisibility(GONE);
        menuRootLayout.addView(downloadText);
        buyContainer = createBuyLayout(context);
        buyContainer.setVisibility(GONE);
        menuRootLayout.addView(buyContainer);
        disabledAlpha = 90;

    }

    /**
     * speedText is null-checked, while the other views are used directly. All nine views end up
     * routed to onClick.
     */
    private void bindClickListeners() {
        rewindButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        if (speedText != null)
            speedText.setOnClickListener(this);
        timingText.setOnClickListener(this);
        downloadText.setOnClickListener(this);
        buyContainer.setOnClickListener(this);
    }

    /**
     * Creates the animator once and reuses it after that. Each 800ms cycle takes the spinner from
     * 0 to 360 degrees (fraction 0.25 gives 90 degrees) and repeats forever. The isRunning check
     * keeps repeated calls from restarting the spin.
     */
    private void startLoadingAnimation() {
        if (rotateAnimator == null) {
            rotateAnimator = ValueAnimator.ofFloat(0, 1);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setDuration(800);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    loadingView.setRotation(animation.getAnimatedFraction() * 360);
                }
            });
        }
        if (!rotateAnimator.isRunning()) {
            loadingView.setVisibility(VISIBLE);
            rotateAnimator.start();
        }
    }

    /**
     * Cancels the spin, which leaves the spinner's rotation wherever it stopped, and hides the
     * spinner. Safe to call when the animator has never been created.
     */
    private void stopLoadingAnimation() {
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
        if (loadingView.getVisibility() == VISIBLE) {
            loadingView.setVisibility(GONE);
        }
    }

    /**
     * The mode is stored as the play button's tag before the switch, so a listener reading the
     * view passed to onPlayClick sees it. Modes 0 and 4 show the play icon, 3 shows pause, and 1
     * shows pause with the spinner. Any other value only updates the tag.
     */
    public void bindPlayStatus(int mode) {
        LogUtil.D("TTS-MSG-STATUS", "bindPlayStatus:" + mode);
        playButton.setTag(mode);
        switch (mode) {
            case 0:
            case 4:
                stopLoadingAnimation();
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_player_play));
                break;
            case 3:
                stopLoadingAnimation();
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_player_pause));
                break;
            case 1:
                startLoadingAnimation();
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_player_pause));
                break;
        }
    }

    /**
     * Dims whichever of previous or next has nothing to move to. The buttons stay clickable, and
     * only their alpha changes.
     */
    public void bindPreNextButtonStatus(boolean hasPre, boolean hasNext) {
        if (hasPre) {
            prevButton.setAlpha(0xff);
        } else {
            prevButton.setAlpha(disabledAlpha);
        }
        if (hasNext) {
            nextButton.setAlpha(0xff);
        } else {
            nextButton.setAlpha(disabledAlpha);
        }
    }

    public void clearAnim() {
        stopLoadingAnimation();
    }

    /**
     * Changes only the alpha of the five transport buttons. Clicks still reach onClick, and the
     * seek bar is handled separately by setSeekEnable.
     */
    public void enableControl(boolean enable) {
        if (!enable) {
            prevButton.setAlpha(disabledAlpha);
            playButton.setAlpha(disabledAlpha);
            nextButton.setAlpha(disabledAlpha);
            rewindButton.setAlpha(disabledAlpha);
            forwardButton.setAlpha(disabledAlpha);
        } else {
            prevButton.setAlpha(0xff);
            playButton.setAlpha(0xff);
            nextButton.setAlpha(0xff);
            rewindButton.setAlpha(0xff);
            forwardButton.setAlpha(0xff);
        }
    }

    /**
     * Returns the seek bar's 0–100 percentage, or 0 if there is no seek bar.
     */
    public int getSeekProgress() {
        if (seekBar == null) {
            return 0;
        }
        return seekBar.getProgress();
    }

    /**
     * Text containing "%" (for example "45%") is shown in the theme color as in-progress status.
     * Empty text or text without a percent sign uses the plain h2 color.
     */
    public void invalidateDownloadStatus(String text) {
        if (TextUtils.isEmpty(text) || !text.contains("%")) {
            downloadText.setTextColor(getResources().getColor(R.color.item_h2_text_color));
        } else {
            downloadText.setTextColor(getResources().getColor(R.color.theme_color_font));
        }
        downloadText.setText(text);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void notifyDownloadVisible(int visible) {
        downloadText.setVisibility(visible);
    }

    /**
     * Taps are ignored entirely until setOnPlayControlClickListener has supplied a listener.
     */
    @Override
    public void onClick(View view) {
        if (playControlListener == null) {
            return;
        }
        // Rapid repeat clicks on download and buy are dropped here; the other buttons' handlers in
        // TTSPlayerFragment run the same Util guard, which would drop every tap after this one.
        if ((view == downloadText || view == buyContainer) && Util.inQuickClick()) {
            // The only views that reach this check are downloadText and buyContainer, so a quick
            // repeat tap on either of them returns here.
            if (view != rewindButton && view != forwardButton) {
                return;
            }
        }
        // Each view is matched by identity against the fields created in initViews, and each maps
        // to exactly one listener method.
        if (view == rewindButton) {
            playControlListener.onRewindClick();
        } else if (view == prevButton) {
            playControlListener.onPlayPreClick();
        } else if (view == playButton) {
            playControlListener.onPlayClick(view);
        } else if (view == nextButton) {
            playControlListener.onPlayNextClick();
        } else if (view == forwardButton) {
            playControlListener.onFastForwardClick();
        } else if (view == speedText) {
            playControlListener.onSpeedClick();
        } else if (view == timingText) {
            playControlListener.onTimingClick();
        } else if (view == downloadText) {
            playControlListener.onDownloadClick();
        } else if (view == buyContainer) {
            playControlListener.onBuyClick();
        }

    }

    /**
     * The spinner animator repeats forever, so it is cancelled when the view leaves its window to
     * stop further rotation updates. The spinner's visibility is left as it was.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
    }

    public void setOnPlayControlClickListener(PlayControlClickListener clickListener) {
        this.playControlListener = clickListener;
    }

    public void setOnStopTrackingThumbListener(StopTrackingThumbListener listener) {
        this.stopTrackingThumbListener = listener;
    }

    /**
     * Skipped while the user is dragging. Otherwise the elapsed label and the thumb follow
     * playback, with the position turned into a percentage: duration 30000 of total 120000 gives
     * progress 25.
     */
    public void setProgress(int duration, int total) {
        if (isTracking) {
            return;
        }
        currentTimeView.setNoRequestText( Util.timeToMediaString(duration));
        seekBar.setProgress((int) (duration * 1.0 / total * 100));
    }

    public void setSeekBarIndicator(TextView indicatorView) {
        this.seekBarIndicator = indicatorView;
    }

    public void setSeekEnable(boolean enable) {
        if (seekBar == null) {
            return;
        }
        seekBar.setEnabled(enable);
    }

    public void setSpeed(String speed) {
        speedText.setText(speed);
    }

    public void setTiming(String timing) {
        timingText.setText(timing);
    }

    /**
     * Stores the total used by the seek callbacks to turn a percentage into a time, and always
     * refreshes the total-time label, even when the value has not changed.
     */
    public void setTotalDuration(int total) {
        if (totalDuration != total) {
            totalDuration = total;
        }
        totalTimeView.setNoRequestText(Util.timeToMediaString(total));
    }



    /**
     * When shown, the label is reset to its default purchase text each time, and hiding returns
     * before the text is touched.
     */
    public void updateBuyButton(boolean isPurchaseEnabled) {
        if (!isPurchaseEnabled) {
            buyContainer.setVisibility(GONE);
            return;
        }
        buyText.setText("购买");
        buyContainer.setVisibility(VISIBLE);

    }

    /**
     * Implemented by the host. onClick calls exactly one of these methods for each tap on its
     * matching view.
     */
    public interface PlayControlClickListener {
        void onRewindClick();

        void onPlayPreClick();

        void onPlayClick(View v);

        void onPlayNextClick();

        void onFastForwardClick();

        void onSpeedClick();

        void onTimingClick();

        void onDownloadClick();

        void onBuyClick();
     
    }

    /**
     * Called once per finished drag with the fraction 0..1 and that fraction of totalDuration.
     */
    public interface StopTrackingThumbListener {
        void onStopTrackingThumb(float percent, int duration);
    }
}
