/*
 * A labelled slider row: a subject line, a value readout, and left and right step buttons placed
 * around a custom seek bar. The public range min..max is mapped onto the bar's own 0..(max - min)
 * scale. build() stores the range, positions the bar, renders the readout and wires the drag,
 * click and long-press listeners, with each step button carrying its Aliquot as its view tag.
 * Every progress change passes through updateProgressText, which refreshes currentText and the
 * readout and calls the seek listener's adjust. The final onSeek is debounced through handler
 * message 2, sent 100 ms after a drag ends or a step press finishes. build and most setters use
 * the child views found in initViews without a null check, so initViews must have run first.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.ReadComponent.ReadModule.util.ReadColorSupportUtil;
import com.torbedor.iReader.View.box.listener.OnClickListener;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.LogUtil;

import java.lang.reflect.Field;
import java.text.NumberFormat;

public class Line_SeekBar extends ABSPluginView
{

    /**
     * Holds progress as an offset from min: the raw value is the public value minus min, within
     * 0..max - min.
     */
    private IreaderSeekBar            seekBar;
    private TextView                  leftView;
    private TextView                  rightView;

    private TextView                  subjectView;
    private TextView                  subjectValueView;
    /**
     * Receives adjust on every readout refresh and onSeek once a debounced change settles.
     */
    private com.torbedor.iReader.View.box.listener.OnSeekListener seekListener;
    /**
     * When set, a single click on a step button no longer moves the bar; this listener gets the
     * raw progress, the step and the limit flags instead.
     */
    private com.torbedor.iReader.View.box.listener.OnClickListener btnSeekListener;
    // 当前显示的进度文字
    public String                     currentText;
    /**
     * Lets a long press keep stepping every 100 ms while the button stays pressed; initViews turns
     * it on.
     */
    private boolean                   repeat;

    private String                    subjectText;

    // 记录Seek的最小值 而不是默认Seekbar的0
    public int                        min;
    /**
     * Upper bound in public units; the bar's own maximum is max - min.
     */
    public int                        max;

    // 记录Seekbar适合应该设置的初始化位置 而不是默认Seekbar的0
    public int                        startProgress;
    /**
     * Tinted thumb, created lazily and shared by setEnabled and setSeekBarTheme.
     */
    private Drawable                  thumbDrawable;
    /**
     * When true, the readout shows raw progress over the bar's max as a percentage instead of the
     * public integer value.
     */
    private boolean                   percentMode;
    /**
     * Kept so that a value set before initViews still reaches the bar once it exists.
     */
    private boolean                   justDownThumb  = false;

    public Line_SeekBar(Context context)
    {
        this(context, null);
    }

    public Line_SeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * 格式化比率数字
     * @param currentProgress
     *            当前的值
     * @param total
     *            总共的值
     * @return
     */
    private static String formatPercent(int currentProgress, int total)
    {
        // With a zero total the division would give NaN, so a fixed zero string is returned
        // instead.
        if (total == 0)
            return "0.00%";
        // Example: 1 of 3 gives 0.3333, shown as 33.33%. Ratios of 0.99999 and above are set to
        // exactly 1 by the next check.
        double progress = (currentProgress / (double) total);
        // 处理极限值
        if (progress >= 0.99999)
            progress = 1;
        NumberFormat nt = NumberFormat.getPercentInstance();
        // 设置百分数精确度
        nt.setMinimumFractionDigits(2);
        // Uses the default locale's percent format, so the symbol and separators vary by locale;
        // the fraction part always has two digits.
        return nt.format(progress);
    }

    /**
     * Moves the raw progress by the aliquot's step and clamps it to 0..bar max. Example: progress
     * 8, max 10, step +5 gives 13, which is clamped to 10. The readout is refreshed directly and
     * the bar is redrawn. No onSeek is sent here; callers schedule it.
     */
    private void adjustByAliquot(Aliquot aliquot)
    {
        int value = seekBar.getProgress() + aliquot.mAliquotValue;
        if (value >= seekBar.getMax())
        {
            value = seekBar.getMax();
        }
        else if (value <= 0)
            value = 0;
        seekBar.setProgress(value);
        updateProgressText();
        seekBar.postInvalidate();
    }

    /**
     * Without btnSeekListener, the click steps the bar itself and schedules the debounced onSeek.
     * With the listener set, the bar is left untouched and only the listener is told.
     */
    private void onAliquotClick(Aliquot aliquot)
    {
        if (btnSeekListener == null)
        {
            adjustByAliquot(aliquot);
            scheduleSeekCallback();
            return;
        }
        // 定制SeekBar限位
        int value = seekBar.getProgress() + aliquot.mAliquotValue;
        // The flags are set only when the step would overshoot. Example: progress 9, max 10, step
        // +2 gives 11, so rightKeyLimit is true. Landing exactly on 0 or on max sets neither flag.
        boolean leftKeyLimit = false;
        boolean rightKeyLimit = false;
        if (value > seekBar.getMax())
        {
            rightKeyLimit = true;
        }
        else if (value < 0)
        {
            leftKeyLimit = true;
        }
        // The listener receives raw bar progress, not progress offset by min.
        btnSeekListener.onClick(seekBar.getProgress(), aliquot.mAliquotValue, rightKeyLimit, leftKeyLimit);
    }

    /**
     * Each call applies one step. While repeat is on and the view is still pressed, it reposts
     * itself after 100 ms, so holding a button steps about ten times a second. When the button is
     * released, or repeat is off, onSeek is scheduled once. Long presses always move the bar
     * directly, even when btnSeekListener is set.
     */
    private void onAliquotLongPress(final View view, final Aliquot aliquot)
    {
        adjustByAliquot(aliquot);
        if (repeat)
        {
            if (view.isPressed())
            {
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onAliquotLongPress(view, aliquot);
                    }
                }, 100);
            }
            else
            {
                scheduleSeekCallback();
            }
        }
        else
        {
            scheduleSeekCallback();
        }
    }

    /**
     * Only leaf views are toggled; ViewGroups are walked but not enabled or disabled themselves.
     * setEnabled passes this view in after super.setEnabled has already handled it.
     */
    private void setEnabledRecursive(View view, boolean enabled)
    {
        if (view == null)
        {
            return;
        }

        if (view instanceof ViewGroup)
        {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0, N = vg.getChildCount(); i < N; i++)
            {
                setEnabledRecursive(vg.getChildAt(i), enabled);
            }
        }
        else
        {
            view.setEnabled(enabled);
        }
    }

    /**
     * Example: min 10 and max 30 give a bar range of 0..20.
     */
    private void updateSeekMax()
    {
        if (seekBar != null)
        {
            seekBar.setMax(max - min);
        }
    }

    /**
     * The bar's minimum is pinned at 0 because the min offset is applied by setSeekProgress and
     * getSeekCurrProgress.
     */
    private void updateSeekMin()
    {
        if (seekBar != null)
        {
            seekBar.setMin(0);
        }
    }

    /**
     * Example with min 10, max 30 and raw progress 5: number mode shows "15", and percent mode
     * shows 5 of 20, that is 25.00%. adjust receives the public value and max.
     */
    private void updateProgressText()
    {
        int currentProgress = getSeekCurrProgress();
        String text = percentMode ? formatPercent(seekBar.getProgress(), seekBar.getMax()) : String.valueOf(currentProgress);
        currentText = text;
        subjectValueView.setText(text);
        if (seekListener != null)
        {
            seekListener.adjust(this, currentProgress, max);
        }
    }

    /**
     * Drives the drag lifecycle. Whether a drag is in progress is recorded in this view's tag
     * under the tracking id.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
                                                                  {
                                                                      @Override
                                                                      public void onStopTrackingTouch(SeekBar seekBar)
                                                                      {
                                                                          // The drag has ended, so the tracking mark is
                                                                          // cleared and the final position is reported once
                                                                          // through the debounced onSeek.
                                                                          setTag(R.id.id_read_menu_seekbar_tracking, false);
                                                                          scheduleSeekCallback();
                                                                      }

                                                                      @Override
                                                                      public void onStartTrackingTouch(SeekBar seekBar)
                                                                      {
                                                                          // While a drag runs, ViewPager swiping and the
                                                                          // app-wide left and right scrolling are switched off
                                                                          // so horizontal moves stay on the bar.
                                                                          setTag(R.id.id_read_menu_seekbar_tracking, true);
                                                                          // 按下后禁止viewpager左右滑动
                                                                          IreaderViewPager.setIsEnable(false);
                                                                          AppState.setEnableScrollToLeft(false);
                                                                          AppState.setEnableScrollToRight(false);
                                                                      }

                                                                      @Override
                                                                      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                                                                      {
                                                                          // fromUser is not checked, so this runs for
                                                                          // programmatic setProgress calls as well as user
                                                                          // drags.
                                                                          updateProgressText();
                                                                      }
                                                                  };
    /**
     * 按钮的长按事件
     */
    private View.OnLongClickListener   longClickListener      = new View.OnLongClickListener()
                                                              {

                                                                  @Override
                                                                  public boolean onLongClick(View v)
                                                                  {
                                                                      // The tag is the Aliquot stored by build. Returning
                                                                      // true consumes the long press, so no click fires
                                                                      // when the button is released.
                                                                      onAliquotLongPress(v, (Aliquot) v.getTag());
                                                                      return true;
                                                                  }
                                                              };
    /**
     * 单击事件
     */
    private View.OnClickListener       clickListener          = new View.OnClickListener()
                                                              {
                                                                  @Override
                                                                  public void onClick(View v)
                                                                  {
                                                                      // The tag is the Aliquot stored by build.
                                                                      onAliquotClick((Aliquot) v.getTag());
                                                                  }
                                                              };

    /**
     * Uses the Looper of the thread that constructs the view. Message 2 is the debounced seek: it
     * refreshes the readout, then reports the public value (raw progress + min) and max to onSeek.
     */
    private Handler                    handler                = new Handler()
                                                              {
                                                                  public void handleMessage(Message msg)
                                                                  {
                                                                      super.handleMessage(msg);
                                                                      if (msg.what == 2)
                                                                      {
                                                                          updateProgressText();
                                                                          if (seekListener != null)
                                                                              seekListener.onSeek(Line_SeekBar.this, seekBar.getProgress() + min, max);
                                                                      }
                                                                  }
                                                              };

    /**
     * Removing any pending message first collapses bursts. Example: three clicks 50 ms apart
     * produce one onSeek, 100 ms after the third click.
     */
    private void scheduleSeekCallback()
    {
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 100);
    }

    @Override
    protected void initViews(Context context, AttributeSet attrs, int defStyle)
    {
        // Inflates the row's children into this view before the parent initialisation runs and
        // before the lookups below.
        LayoutInflater.from(getContext()).inflate(R.layout.plugin_view_seekbar, this, true);
        super.initViews(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.plugin_attr);
        // Each attribute is read only when present; colours left at 0 are treated as unset further
        // down.
        if (a.hasValue(R.styleable.plugin_attr_plugin_color_Subject))
            subjectColor = a.getColor(R.styleable.plugin_attr_plugin_color_Subject, 0);
        if (a.hasValue(R.styleable.plugin_attr_plugin_color_Subject_Value))
            subjectValueColor = a.getColor(R.styleable.plugin_attr_plugin_color_Subject_Value, 0);
        if (a.hasValue(R.styleable.plugin_attr_plugin_Subject))
            subjectText = a.getString(R.styleable.plugin_attr_plugin_Subject);
        leftView = findViewById(R.id.ID__plugin_left);
        rightView = findViewById(R.id.ID__plugin_right);
        subjectView = findViewById(R.id.ID__plugin_subject);
        subjectValueView = findViewById(R.id.ID__plugin_subject_value);
        seekBar = findViewById(R.id.ID__plugin_ctrl_skbProgress);
        // Passes on any justDownThumb value that was set before the bar existed.
        seekBar.setIsJustDownThumb(justDownThumb);
        if (TextUtils.isEmpty(subjectText))
        {
            ((View) subjectView.getParent()).setVisibility(View.GONE);
        }
        else
        {
            subjectView.setText(subjectText);
        }
        // When set, the subject colour applies to both labels; a value colour set below then
        // overrides it on the value label only.
        if (subjectColor != 0)
        {
            subjectView.setTextColor(subjectColor);
            subjectValueView.setTextColor(subjectColor);
        }
        if (subjectValueColor != 0)
        {
            subjectValueView.setTextColor(subjectValueColor);
        }
        // Long-press repeating is on by default; setRepeat can turn it off.
        repeat = true;
        a.recycle();
    }

    /**
     * Returns without doing anything if either aliquot is null, which leaves the buttons and bar
     * unwired. Otherwise it stores the range, positions the bar, styles both buttons, attaches the
     * listeners and tags each button with its Aliquot.
     */
    public void build(int max, int min, int currentProgress, Aliquot leftAliquot, Aliquot rightAliquot, boolean percentMode)
    {
        if (leftAliquot == null || rightAliquot == null)
        {
            return;
        }
        this.percentMode = percentMode;
        this.min = min;
        this.max = max;
        this.startProgress = currentProgress;
        // min and max must be stored before setSeekProgress, which subtracts min. Example:
        // build(30, 10, 15, ...) gives a bar max of 20 and raw progress 5, shown as 15.
        updateSeekMin();
        updateSeekMax();
        setSeekProgress(startProgress);
        updateProgressText();
        // A background id of 0 keeps the layout's background. A failing resource lookup is logged
        // and skipped instead of aborting build.
        if (leftAliquot.mBackgroundId != 0)
        {
            try
            {
                leftView.setBackgroundResource(leftAliquot.mBackgroundId);
            }
            catch (Throwable throwable)
            {
                LogUtil.e(throwable);
            }
        }
        if (rightAliquot.mBackgroundId != 0)
        {
            try
            {
                rightView.setBackgroundResource(rightAliquot.mBackgroundId);
            }
            catch (Throwable throwable)
            {
                LogUtil.e(throwable);
            }
        }
        // Empty or null content keeps the text already in the layout.
        if (!TextUtils.isEmpty(leftAliquot.mContent))
        {
            leftView.setText(leftAliquot.mContent);
        }
        if (!TextUtils.isEmpty(rightAliquot.mContent))
        {
            rightView.setText(rightAliquot.mContent);
        }
        // 监听
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        leftView.setOnClickListener(clickListener);
        rightView.setOnClickListener(clickListener);
        leftView.setOnLongClickListener(longClickListener);
        rightView.setOnLongClickListener(longClickListener);
        // The click and long-press listeners read each button's Aliquot back from these tags.
        leftView.setTag(leftAliquot);
        rightView.setTag(rightAliquot);
    }

    public View getLeftView()
    {
        return leftView;
    }

    public View getRightView()
    {
        return rightView;
    }

    public IreaderSeekBar getSeekBar()
    {
        return seekBar;
    }

    /**
     * Returns the public value as raw progress plus min. Before the bar exists it returns 0, not
     * min.
     */
    public int getSeekCurrProgress()
    {
        if (seekBar != null)
        {
            return seekBar.getProgress() + min;
        }
        return 0;
    }

    public int getThumbOffset()
    {
        return seekBar.getThumbOffset();
    }

    public void needPosition(boolean need)
    {
        seekBar.needPosition(need);
    }

    public void setBGColor(int color)
    {
        seekBar.setBGColor(color);
    }

    public void setDrawLeftRightPadding(int value)
    {
        seekBar.setDrawLeftRightPadding(value);
    }

    /**
     * Returns early when the state is unchanged. Enabling shows the lazily created tinted thumb
     * and disabling removes the thumb; then every leaf child is toggled and the bar is laid out
     * again.
     */
    public void setEnabled(boolean enabled)
    {
        if (enabled == isEnabled())
        {
            return;
        }
        super.setEnabled(enabled);
        if (thumbDrawable == null)
        {
            thumbDrawable = ReadColorSupportUtil.setColorDrawable(getResources().getDrawable(R.drawable.seek_bar_thumb));
        }
        if (enabled && thumbDrawable != null)
        {
            seekBar.setThumb(thumbDrawable);
        }
        else
        {
            seekBar.setThumb(null);
        }
        setEnabledRecursive(this, enabled);
        seekBar.requestLayout();
    }

    /**
     * Safe to call before initViews; the stored value is applied when the bar is found.
     */
    public void setIsJustDownThumb(boolean justDownThumb)
    {
        this.justDownThumb = justDownThumb;
        if (seekBar != null)
            seekBar.setIsJustDownThumb(justDownThumb);
    }

    public void setLeftDrawable(Drawable drawable)
    {
        seekBar.setLeftDrawable(drawable);
    }

    public void setLeftText(String text)
    {
        seekBar.setLeftText(text);
    }

    /**
     * Setting this changes what a single click on a step button does; see onAliquotClick.
     */
    public void setListenerBtnSeek(com.torbedor.iReader.View.box.listener.OnClickListener l)
    {
        btnSeekListener = l;
    }

    public void setListenerSeek(com.torbedor.iReader.View.box.listener.OnSeekListener l)
    {
        seekListener = l;
    }

    /**
     * Walks three superclasses up from the bar's runtime class to reach the class that declares
     * the height fields, so it depends on that exact depth. Any failure, such as a missing field
     * or a different hierarchy, is caught and printed, and the heights stay as they were. Setting
     * both max and min height to the same value fixes the track height.
     */
    public void setMaxHeight(int height)
    {
        // 通过反射修改ProgressBar的最大和最小高度
        try
        {
            Class clazz = seekBar.getClass();
            Class seekBarClass = clazz.getSuperclass();
            Class absSeekBarClass = seekBarClass.getSuperclass();
            Class progressBarClass = absSeekBarClass.getSuperclass();

            Field field = progressBarClass.getDeclaredField("mMaxHeight");
            field.setAccessible(true);
            field.set(seekBar, height);

            field = progressBarClass.getDeclaredField("mMinHeight");
            field.setAccessible(true);
            field.set(seekBar, height);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setNeedDrawBG(boolean need)
    {
        seekBar.setNeedDrawBG(need);
    }

    public void setNeedShowThumbNum(boolean needShowThumbNum)
    {
        seekBar.setNeedShowThumbNum(needShowThumbNum);
    }

    /**
     * @param position
     *            指定固定位置
     */
    public void setPositionCertain(int position)
    {
        seekBar.setPositionCertain(position);
    }

    /**
     * Takes a value in public units and refreshes the readout.
     */
    public void setProgress(int value)
    {
        setSeekProgress(value);
        updateProgressText();
    }

    /**
     * A null drawable is ignored and the current one is kept.
     */
    public void setProgressDrawable(Drawable drawable)
    {
        if (drawable != null)
            seekBar.setProgressDrawable(drawable);
    }

    public void setRepeat(boolean repeat)
    {
        this.repeat = repeat;
    }

    public void setRightDrawable(Drawable drawable)
    {
        seekBar.setRightDrawable(drawable);
    }

    public void setRightText(String text)
    {
        seekBar.setRightText(text);
    }

    public void setSeekBarPadding(int left, int top, int right, int bottom)
    {
        if (seekBar != null)
        {
            seekBar.setPadding(left, top, right, bottom);
        }
    }

    /**
     * Re-tints the background, progress and thumb drawables. The progress drawable is wrapped in a
     * horizontal ClipDrawable anchored on the left.
     */
    public void setSeekBarTheme()
    {
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.seek_bar_second_loading);
        seekBar.setmBackgroundDrawable(ReadColorSupportUtil.setColorDrawable(backgroundDrawable));
        Drawable progressDrawable = getResources().getDrawable(R.drawable.seek_bar_progress_src);
        seekBar.setProgressDrawable(new ClipDrawable(ReadColorSupportUtil.setColorDrawable(progressDrawable), Gravity.LEFT, ClipDrawable.HORIZONTAL));
        // 进度来回改变一次以强制刷新进度条
        if (seekBar.getProgress() == seekBar.getMax())
        {
            seekBar.setProgress(seekBar.getProgress() - 1);
            seekBar.setProgress(seekBar.getProgress() + 1);
        }
        else
        {
            seekBar.setProgress(seekBar.getProgress() + 1);
            seekBar.setProgress(seekBar.getProgress() - 1);
        }
        if (thumbDrawable == null)
        {
            thumbDrawable = ReadColorSupportUtil.setColorDrawable(getResources().getDrawable(R.drawable.seek_bar_thumb));
        }
        seekBar.setThumb(thumbDrawable);
    }

    /**
     * Changes the range and position without refreshing the readout and without touching
     * startProgress. Example: max 100, min 0, current 40 gives a bar max of 100 and raw progress
     * 40.
     */
    public void setSeekParam(int max, int min, int currentProgress)
    {
        this.max = max;
        this.min = min;
        updateSeekMax();
        setSeekProgress(currentProgress);
    }

    /**
     * Converts a public value to raw progress. Example: with min 10, a progress of 15 sets the bar
     * to 5.
     */
    public void setSeekProgress(int progress)
    {
        if (seekBar == null)
        {
            return;
        }
        seekBar.setProgress(progress - min);
    }

    public void setSplitTrack(boolean splitTrack)
    {
        seekBar.setSplitTrack(splitTrack);
    }

    @Override
    public void setSubjectColor(int color)
    {
        super.setSubjectColor(color);
    }

    public void setThumb(Drawable thumb)
    {
        seekBar.setThumb(thumb);
    }

    public void setThumbBgSize(int size)
    {
        seekBar.setThumbBgSize(size);
    }

    public void setThumbOffset(int thumbOffset)
    {
        seekBar.setThumbOffset(thumbOffset);
    }

    public void setThumbShow(String s)
    {
        seekBar.setThumbShow(s);
    }

    /**
     * A null drawable is ignored and the current background is kept.
     */
    public void setmBackgroundDrawable(Drawable backgroundDrawable)
    {
        if (backgroundDrawable != null)
            seekBar.setmBackgroundDrawable(backgroundDrawable);
    }
}
