/*
 * Auto-scroll settings panel shown in the window's bottom bar. Speed changes come from the seek
 * bar, single taps on the slower and faster buttons, or holding those buttons. Each change is
 * clamped to the range given to init and is announced to the AutoScrollListener through a Handler
 * message sent 100 ms later. init and setAutoScrollListener must be called before build, since
 * build reads the speed range and the page-mode click listener, and setAotoScrollText needs the
 * views that build creates.
 */
package com.torbedor.iReader.ui.window;

import com.torbedor.iReader.common.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.ReadComponent.ReadModule.util.ReadColorSupportUtil;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.OnSeekListener;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.DisplayConfig;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ImageStyleView;

public class WindowAutoScroll extends WindowBase {
    /**
     * A tap changes the speed by one step and, only if that step stayed within range, queues a
     * direction message; the run-state row asks the listener to change the scroll status.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == closeButton) {
                close();
            } else if (v == runScrollStateView) // 自动滚屏
            {
                if (scrollListener != null) {
                    scrollListener.changeScrollStatus(true);
                }
            } else if (v == decelerateView) {
                // Example with minSpeed 1 at speed 1: the new value 0 is clamped back to 1,
                // adjustSpeed returns true and no message is sent.
                if (!adjustSpeed(-1)) {
                    sendScrollDirection(false);
                }
            } else if (v == accelerateView) {
                if (!adjustSpeed(1)) {
                    sendScrollDirection(true);
                }
            }
        }
    };
    private View.OnClickListener autoScrollListener;
    private int maxSpeed;
    private int minSpeed;
    private int currentSpeed;

    private Line_SeekBar speedSeekBar;
    private View decelerateView;
    private View accelerateView;
    private ImageView closeButton;
    private TextView titleText;
    private TextView speedText;
    private View runScrollStateView;
    private TextView pageTypeText;// 翻页方式
    private AutoScrollListener scrollListener;
    private ImageView runStateIcon;
    private TextView runStateText;

    private ImageStyleView scrollModeView;
    private ImageStyleView fullModeView;

    public WindowAutoScroll(Context context) {
        super(context);
    }

    public WindowAutoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowAutoScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (v == decelerateView) {
                startRepeatChange(v, -1);
            } else if (v == accelerateView) {
                startRepeatChange(v, 1);
            }
            return true;
        }

    };

    /**
     * Handles only message code 2, posted by sendScrollDirection; other codes are ignored.
     */
    private Handler speedHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                if (scrollListener != null) {
                    // currentSpeed is read when the message is delivered, so it carries the speed
                    // after any changes made during the 100 ms delay, while arg1 holds the
                    // direction (1 or -1).
                    scrollListener.changeSpeed(currentSpeed, msg.arg1);
                }
            }
        }

    };

    /**
     * 进度条改变时的监听回调
     */
    private OnSeekListener seekListener = new OnSeekListener() {

        // Seek values are clamped to [minSpeed, maxSpeed]. arg1 is 1 when the speed rises and -1
        // when it falls; an unchanged speed, as on release after a drag, sends nothing.
        @Override
        public void adjust(View view, int value, int max) {
            if (value > maxSpeed) {
                value = maxSpeed;
            } else if (value < minSpeed) {
                value = minSpeed;
            }
            if (value != currentSpeed) {
                sendScrollDirection(value > currentSpeed);
            }
            currentSpeed = value;
        }

        @Override
        public void onSeek(View view, int value, int max) {
            if (value > maxSpeed) {
                value = maxSpeed;
            } else if (value < minSpeed) {
                value = minSpeed;
            }
            if (value != currentSpeed) {
                sendScrollDirection(value > currentSpeed);
            }
            currentSpeed = value;
        }
    };

    @Override
    public void build(int id) {
        // Must come before super.build: WindowBase.build skips the default bottom background and
        // addButtom adds the top shadow only when this flag is set.
        setNeedBottomShow(true);
        super.build(id);
        enableAnimation();

        // Inflated with the themed inflater and a null parent; the panel is attached to the bottom
        // bar later by addButtom.
        ViewGroup body = (ViewGroup) layoutInflater.inflate(R.layout.pop_auto_scroll, null);
        // Entries 0 and 2 of the display padding array are used as left and right padding; top and
        // bottom stay 0.
        body.setPadding(DisplayConfig.getPaddingArray()[0], 0, DisplayConfig.getPaddingArray()[2], 0);
        speedSeekBar = body.findViewById(R.id.auto_speed);

        TextView speedNumberText = body.findViewById(R.id.tv_speed_standard);

        decelerateView = body.findViewById(R.id.tv_decelerate);
        accelerateView = body.findViewById(R.id.tv_accelerate);
        closeButton = body.findViewById(R.id.iv_close);
        titleText = body.findViewById(R.id.tv_title);

        closeButton.setOnClickListener(clickListener);
        decelerateView.setOnClickListener(clickListener);
        accelerateView.setOnClickListener(clickListener);
        decelerateView.setOnLongClickListener(longClickListener);
        accelerateView.setOnLongClickListener(longClickListener);

        // 底栏
        runScrollStateView = body.findViewById(R.id.run_scroll_state);
        runScrollStateView.setOnClickListener(clickListener);

        speedText = body.findViewById(R.id.run_scroll_size);// 速度
        // Shows the speed passed to init, so init must run before build.
        speedText.setText(AppState.getString(R.string.tip_scroll_speed) + " " + currentSpeed);
        pageTypeText = body.findViewById(R.id.menu_auto_scroll_page_type_id);// 翻页方式
        pageTypeText.setText( Html.fromHtml(AppState.getString(R.string.menu_auto_scroll_page_type1)) );


        runStateIcon = body.findViewById(R.id.iv_run_scroll_state);
        runStateText = body.findViewById(R.id.tv_run_scroll_state);

        scrollModeView = body.findViewById(R.id.tv_scroll);
        fullModeView = body.findViewById(R.id.tv_full);

        body.findViewById(R.id.fl_full_layout);
        body.findViewById(R.id.fl_scroll_layout);

        // Whatever listener was set through setAutoScrollListener at this moment is used; setting
        // it after build has no effect on these views.
        scrollModeView.setOnClickListener(autoScrollListener);
        fullModeView.setOnClickListener(autoScrollListener);
        pageTypeText.setOnClickListener(autoScrollListener);


        // Must run after init, since the seek bar is built from maxSpeed, minSpeed and
        // currentSpeed.
        setupSeekBar();
        setupStyleView(scrollModeView, "滚屏翻页");
        setupStyleView(fullModeView, "覆盖翻页");
        // Appends the panel and, because needBottomShow is true, inserts a shadow strip above it.
        addButtom(body);

        ReadColorSupportUtil.setTextColor(speedNumberText,0.35F);
        ReadColorSupportUtil.setTextColor(runStateText);
        ReadColorSupportUtil.setTextColor(titleText);
        ReadColorSupportUtil.setImageDrawable(runStateIcon);
        ReadColorSupportUtil.setImageDrawable(closeButton);
        ReadColorSupportUtil.setBackground(body);
        body.findViewById(R.id.line).setBackgroundColor(ReadColorSupportUtil.getThemeColor(0.1f));
        body.findViewById(R.id.line1).setBackgroundColor(ReadColorSupportUtil.getThemeColor(0.1f));
    }

    /**
     * Stores the speed range and start value used by build and every later clamp; nothing here
     * checks that minSpeed is at most maxSpeed.
     */
    public void init(int maxSpeed, int minSpeed, int currentSpeed) {
        this.maxSpeed = maxSpeed;
        this.minSpeed = minSpeed;
        this.currentSpeed = currentSpeed;
    }

    public void setAotoScrollText(int status) {

        // Status 1 and 0 each pick a page-type label; any other value leaves the label unchanged.
        if (status == 1) {
            pageTypeText.setText(Html.fromHtml(AppState.getString(R.string.menu_auto_scroll_page_type1)));
        } else if (status == 0) {
            pageTypeText.setText(Html.fromHtml(AppState.getString(R.string.menu_auto_scroll_page_type2)));
        }

        // Exactly one of the two mode views is marked selected, and any status other than 1
        // selects the second one.
        scrollModeView.setIsSelect(status == 1);
        fullModeView.setIsSelect(status != 1);
    }

    public void setAutoScrollListener(View.OnClickListener listener) {
        autoScrollListener = listener;
    }

    public void setListenerAutoScroll(AutoScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * 按住按钮时持续调节速度，松开后发送调节方向。
     *
     * @param v
     * @param direction 方向。
     */
    private void startRepeatChange(final View v, final int direction) {
        // Every call, including the one that finds the button released, moves the speed by one
        // step before deciding what to do next.
        adjustSpeed(direction);
        // While the button stays pressed the same step repeats every 100 ms through speedHandler;
        // held for 1 s from speed 5 going up, that is about ten steps, clamped at maxSpeed.
        if (v.isPressed()) {
            speedHandler.postDelayed(new Runnable() {
                public void run() {
                    startRepeatChange(v, direction);
                }
            }, 100);
        } else {
            // Only one direction message is sent per hold, after release, instead of one per step.
            sendScrollDirection(direction > 0);
        }
    }

    private void sendScrollDirection(boolean speedUp) {
        Message msg = speedHandler.obtainMessage();
        msg.what = 2;
        msg.arg1 = speedUp ? 1 : -1;
        // Delivered 100 ms later as message code 2, where the handler forwards currentSpeed and
        // this direction.
        speedHandler.sendMessageDelayed(msg, 100);
    }

    /**
     * 调节速度值
     *
     * @param direction
     * @return 是否超出速度范围
     */
    protected boolean adjustSpeed(int direction) {
        // Example with range 1 to 10: speed 10 plus 1 gives 11, which is clamped to 10 and returns
        // true; speed 9 plus 1 gives 10, which is in range and returns false.
        int newSpeed = currentSpeed + direction;
        boolean isOutRange = true;
        if (newSpeed > maxSpeed) {
            newSpeed = maxSpeed;
        } else if (newSpeed < minSpeed) {
            newSpeed = minSpeed;
        } else {
            isOutRange = false;
        }
        // The label is refreshed even when the value was clamped and did not change.
        currentSpeed = newSpeed;
        speedText.setText(AppState.getString(R.string.tip_scroll_speed) + " " + currentSpeed);
        return isOutRange;
    }

    private void setupSeekBar(){

        Aliquot leftAliquot = new Aliquot("", 0, 1,
                14, getResources().getColor(R.color.color_A5FCFCFC));
        Aliquot rightAliquot = new Aliquot("", 0, 0, 14,
                getResources().getColor(R.color.color_A5FCFCFC));
        // The two end marks carry -1 and 1, matching the step directions used by the buttons.
        leftAliquot.mAliquotValue = -1;
        rightAliquot.mAliquotValue = 1;
        // The seek bar starts at the speed given to init; its changes come back through
        // seekListener, which clamps them to the same range.
        speedSeekBar.build(maxSpeed, minSpeed, currentSpeed, leftAliquot, rightAliquot, false);
        Drawable drawable = getResources().getDrawable(R.drawable.read_seek_bar_progress_drawable);
        speedSeekBar.setProgressDrawable(drawable);
        speedSeekBar.setThumb(ReadColorSupportUtil.getSwitchThumb(speedSeekBar.getContext(), false, Util.dipToPixel(24)));
        speedSeekBar.setSplitTrack(false);
        speedSeekBar.setNeedDrawBG(true);
        speedSeekBar.setMaxHeight(Util.dipToPixel(24));
        speedSeekBar.setLeftText("慢");
        speedSeekBar.setRightText("快");
        speedSeekBar.needPosition(true);
        speedSeekBar.setNeedShowThumbNum(true);

        speedSeekBar.setListenerSeek(seekListener);

    }

    /**
     * Each page-mode option is given its label text, the button background color (at half alpha in
     * night mode), a 2 dp border padding and the theme text color.
     */
    private void setupStyleView(ImageStyleView view, String text){
        view.setText(text);
        view.setType(4);
        boolean isNightMode = ReadSettingsManager.getInstance().getReadConfig().isNightMode();
        view.setColor(ReadColorSupportUtil.getAlphaColor(ReadColorSupportUtil.getThemeBtnBgColor(),isNightMode?0.5f:1));
        view.setBorderPadding(Util.dipToPixel(2));
        ReadColorSupportUtil.setTextColor(view,1F);
    }
}
