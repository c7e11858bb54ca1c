/*
 * Builds the reader's brightness panel: a stepped seek bar plus switches for system brightness and
 * eye protection, inflated from one layout and themed either with the reader's current colour or
 * with default resources. Callers must run init before build, because buildView copies the range,
 * current value, step and system-switch state into the widgets, and setTheme reads the theme flag
 * during build. Seek-bar adjustments update currentBright, report it through the
 * BrightChangeListener and clear the system-brightness switch. The eye-protection switch writes
 * straight to the shared read config held by ReadSettingsManager rather than going through the
 * listener.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.ReadComponent.ReadModule.util.ReadColorSupportUtil;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.Line_SwitchCompat;
import com.torbedor.iReader.View.box.listener.OnCheckListener;
import com.torbedor.iReader.View.box.listener.OnSeekListener;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.Util;

public class WindowReadBrightNew extends WindowBase
{
    /**
     * Inflated layout root; null until build, and setTheme paints its background.
     */
    private ViewGroup rootView;
    private View lineFirst;
    private View lineSecond;
    private Line_SeekBar seekBar;
    private Line_SwitchCompat sysLightSwitch;
    private Line_SwitchCompat eyeProtectSwitch;
    private BrightChangeListener brightListener;
    /**
     * Starting state of the system-brightness switch from init, then kept in step with the user's
     * toggles.
     */
    private boolean sysLightEnabled;
    /**
     * Amount one tap on either end icon moves the seek bar; the left icon uses its negation.
     */
    protected int brightStep = 1;
    //最大亮度
    protected int maxBright;
    //最小亮度
    protected int minBright;
    //当前亮度
    protected int currentBright = -1;
    /**
     * Only when true, and a reader colour is set, does setTheme tint the views with that colour.
     */
    private boolean useThemeColor;

    public WindowReadBrightNew(Context context)
    {
        super(context);
    }

    public WindowReadBrightNew(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public WindowReadBrightNew(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void build(int width)
    {
        super.build(width);
        enableAnimation();
        // Inflated without a parent; addButtom attaches it. The lookups in buildView must run
        // before setTheme and the content descriptions, which dereference those widgets.
        rootView = (ViewGroup) layoutInflater.inflate(R.layout.pop_adjust_bright_new, null);
        buildView(rootView);
        addButtom(rootView);
        setTheme();

        //--- 辅助功能描述 ---
        Util.setContentDesc(seekBar.getLeftView(), "reduce_lightness_button");
        Util.setContentDesc(seekBar.getRightView(), "enhance_lightness_button");
    }

    public void buildView(ViewGroup root)
    {
        seekBar = root.findViewById(R.id.read_bright_adjust_group_id);
        lineFirst = root.findViewById(R.id.linefirst);
        lineSecond = root.findViewById(R.id.linesecond);
        sysLightSwitch = root.findViewById(R.id.read_bright_syslight);
        eyeProtectSwitch = root.findViewById(R.id.read_bright_proeye);

        Aliquot left_aliquot = new Aliquot(0, R.drawable.icon_adjust_bright_small, 1);
        Aliquot right_aliquot = new Aliquot(0, R.drawable.icon_adjust_bright_large, 0);
        // With a step of 5, the small-brightness icon moves the value by -5 and the large one by
        // +5.
        left_aliquot.mAliquotValue = -brightStep;
        right_aliquot.mAliquotValue = brightStep;
        // Uses whatever init stored; if init was skipped the range is 0 to 0 and the start value
        // is -1.
        seekBar.build(minBright, maxBright, currentBright, left_aliquot, right_aliquot, false);
        seekBar.setListenerSeek(seekListener);

        sysLightSwitch.build(AppState.getString(R.string.setting_read_bright));
        eyeProtectSwitch.build(AppState.getString(R.string.setting_protect_eyes_model_text));
        sysLightSwitch.setChecked(sysLightEnabled);
        // Eye-protection state comes from the shared read config, not from init.
        eyeProtectSwitch.setChecked(ReadSettingsManager.getInstance().getReadConfig().protectEyesMode);
        sysLightSwitch.setListenerCheck(checkListener);
        eyeProtectSwitch.setListenerCheck(checkListener);
    }

    public void init(int min_bright, int max_bright, int current_bright, int bright_step, boolean sysLight_enabled, boolean useColor)
    {
        minBright = min_bright;
        currentBright = current_bright;
        brightStep = bright_step;
        maxBright = max_bright;
        sysLightEnabled = sysLight_enabled;
        useThemeColor = useColor;
    }

    public void setListenerBright(BrightChangeListener listener)
    {
        brightListener = listener;
    }

    private OnCheckListener checkListener = new OnCheckListener()
    {
        @Override
        public void onCheck(View host, boolean newCheck)
        {
            if (host == sysLightSwitch)
            {
                sysLightEnabled = newCheck;
                // Expects a listener from setListenerBright; the new state is only reported here,
                // not applied.
                brightListener.onSwitchSys(sysLightEnabled);
            }
            else if (host == eyeProtectSwitch)
            {
                // The config is read before and after the change so that a request the config did
                // not take can be detected.
                boolean backEnabled = ReadSettingsManager.getInstance().getReadConfig().protectEyesMode;
                ReadSettingsManager.getInstance().getReadConfig().changeProtectEyes(newCheck);
                boolean protect = ReadSettingsManager.getInstance().getReadConfig().protectEyesMode;
                // Both false means eye protection did not turn on, for example newCheck true while
                // changeProtectEyes left the mode false; the switch is then reset to unchecked to
                // match the config.
                if (!backEnabled && !protect)
                {
                    eyeProtectSwitch.setChecked(backEnabled);
                }
            }
        }
    };

    public void setSeekProgress(int progess)
    {
        // seekBar exists only after build, so earlier calls are ignored.
        if (seekBar != null)
        {
            seekBar.setSeekProgress(progess);
        }
    }

    private OnSeekListener seekListener = new OnSeekListener()
    {

        @Override
        public void onSeek(View host, int progress, int value)
        {
        }

        @Override
        public void adjust(View host, int progress, int value)
        {
            // Repeated reports of the same position are dropped, so the listener fires once per
            // real change.
            if (currentBright != progress)
            {
                currentBright = progress;
                if (brightListener != null)
                {
                    brightListener.onChangeBright(currentBright);
                }
                // Picking a brightness by hand turns off the follow-system switch.
                if (sysLightSwitch.isChecked())
                {
                    sysLightSwitch.setChecked(false);
                }
            }
        }
    };

    public void setTheme()
    {
        // Tinting needs both a non-zero current reader colour and the useColor flag from init;
        // otherwise the default menu colour, icons and switch colour are restored.
        if (ReadColorSupportUtil.mCurrColor != 0 && useThemeColor)
        {
            ReadColorSupportUtil.setBackground(rootView);
            ReadColorSupportUtil.setBackground(lineFirst, 0.1f);
            ReadColorSupportUtil.setBackground(lineSecond, 0.1f);
            ReadColorSupportUtil.setColorDrawable(seekBar.getLeftView().getBackground());
            ReadColorSupportUtil.setColorDrawable(seekBar.getRightView().getBackground());
            sysLightSwitch.setSubjectColor(ReadColorSupportUtil.mCurrColor);
            eyeProtectSwitch.setSubjectColor(ReadColorSupportUtil.mCurrColor);
        }
        else
        {
            rootView.setBackgroundColor(getResources().getColor(R.color.read_menu_bg));
            seekBar.getLeftView().setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_adjust_bright_small));
            seekBar.getRightView().setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_adjust_bright_large));
            // The mask yields 0x26FFFFFF, white at alpha 0x26 (about 15%), for the divider lines.
            lineFirst.setBackgroundColor(0xFFFFFFFF & 0x26FFFFFF);
            lineSecond.setBackgroundColor(0xFFFFFFFF & 0x26FFFFFF);
            sysLightSwitch.setSubjectColor(getResources().getColor(R.color.color_b2ffffff));
            eyeProtectSwitch.setSubjectColor(getResources().getColor(R.color.color_b2ffffff));
        }
    }
}
