/*
 * Builds the reading brightness panel in the window's bottom area: a seek bar with step buttons, a
 * switch for following the system brightness in two visual styles, and an eye-protection entry.
 * init supplies the range, current value, step and system flag. The click and long-click listeners
 * must also be set before build, because buildView reads them once to configure the inflated
 * views. Seek-bar adjustments update brightValue and go to the BrightChangeListener, as do toggles
 * of the system switch. The panel keeps its own copy of the system flag and redraws the switch
 * from it after each change.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.OnSeekListener;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.Util;

public class WindowReadBright extends WindowBase {

    private View.OnLongClickListener longClickListener;
    private Line_SeekBar seekBar;
    private LinearLayout sysLightLayout;
    private TextView sysLightText;
    private ImageView sysLightIcon;
    private TextView sysSwitchText;//PDF系统亮度
    private LinearLayout eyesProtectLayout;

    private BrightChangeListener brightListener;

    /**
     * Defaults apply when init is not called before build: a step of 1 and a current value of -1.
     */
    protected int brightStep = 1;// 亮度调节控制
    protected int brightValue = -1;
    protected boolean sysBrightEnabled;
    protected int minBright;
    protected int maxBright;
    /**
     * Given to the eye-protection row during buildView; setting it later does not reach that row.
     */
    private OnClickListener clickListener;// 护眼模式点击事务
    private View nightEyesView;

    public WindowReadBright(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WindowReadBright(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowReadBright(Context context) {
        super(context);
    }

    @Override
    public void build(int windowType) {
        super.build(windowType);
        enableAnimation();
        ViewGroup view = (ViewGroup) layoutInflater.inflate(R.layout.pop_adjust_bright, null);
        buildView(view);
        addButtom(view);
        Util.setContentDesc(seekBar.getLeftView(), "reduce_lightness_button");
        Util.setContentDesc(seekBar.getRightView(), "enhance_lightness_button");
    }

    public void buildView(ViewGroup view) {
        nightEyesView = view.findViewById(R.id.night_eyes_ll);
        seekBar = view.findViewById(R.id.read_bright_adjust_group_id);
        sysLightLayout = view.findViewById(R.id.read_style_light_ll);
        sysLightText = sysLightLayout.findViewById(R.id.read_style_light_tv);
        sysLightIcon = sysLightLayout.findViewById(R.id.read_style_light_iv);
        eyesProtectLayout = view.findViewById(R.id.eyes_protect_ll);
        // Tag 5 lets the shared click listener tell the eye-protection row apart from other views.
        eyesProtectLayout.setTag(5);
        eyesProtectLayout.setOnClickListener(clickListener);
        eyesProtectLayout.setOnLongClickListener(longClickListener);

        Aliquot start = new Aliquot(0, R.drawable.icon_adjust_bright_small,
                1);
        Aliquot end = new Aliquot(0, R.drawable.icon_adjust_bright_large,
                0);
        // The start button carries minus the step and the end button plus it, so a step of 5 gives
        // -5 and 5.
        start.mAliquotValue = -brightStep;
        end.mAliquotValue = brightStep;
        // Range and starting value come from init, passed with the maximum before the minimum.
        seekBar.build(maxBright, minBright, brightValue, start, end, false);
        seekBar.setListenerSeek(seekListener);

        sysSwitchText = view.findViewById(R.id.system_tv);
        // Both the icon-and-label switch and the PDF-style text toggle the same sysBrightEnabled
        // flag, but each click handler repaints only its own view.
        onChangeSysSwitch(sysBrightEnabled);
        sysLightLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 修改系统亮度
                sysBrightEnabled = !sysBrightEnabled;
                brightListener.onSwitchSys(sysBrightEnabled);
                onChangeSysSwitch(sysBrightEnabled);
            }
        });

        onChangeSysSwitchPDF(sysBrightEnabled);
        sysSwitchText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 修改系统亮度
                sysBrightEnabled = !sysBrightEnabled;
                brightListener.onSwitchSys(sysBrightEnabled);
                onChangeSysSwitchPDF(sysBrightEnabled);
            }
        });
    }

    /**
     * Does nothing before build, when nightEyesView is still null.
     */
    public void goneNight() {
        if (nightEyesView == null) {
            return;
        }
        nightEyesView.setVisibility(View.GONE);
    }

    public void init(int maxBright, int minBright, int brightValue,
                     int brightStep, boolean isSysBright) {
        this.maxBright = maxBright;
        this.brightValue = brightValue;
        this.brightStep = brightStep;
        this.minBright = minBright;
        sysBrightEnabled = isSysBright;
    }

    public void onChangeSysSwitch(boolean sysBrightEnabled) {
        //修改系统亮度 底纹
        if (sysBrightEnabled) {
            sysLightIcon.setImageResource(R.drawable.menu_light_icon2);
            // #e8554d marks the enabled state here and in onChangeSysSwitchPDF; the off colours
            // differ, #666666 here and #999999 there.
            sysLightText.setTextColor(Color.parseColor("#e8554d"));
        } else {
            sysLightIcon.setImageResource(R.drawable.menu_light_icon1);
            sysLightText.setTextColor(Color.parseColor("#666666"));
        }
    }

    public void onChangeSysSwitchPDF(boolean sysBrightEnabled) {
        if (sysBrightEnabled) {
            sysSwitchText.setSelected(true);
            sysSwitchText.setTextColor(Color.parseColor("#e8554d"));
            Util.setContentDesc(sysSwitchText, "sys_lightness/on");
        } else {
            sysSwitchText.setSelected(false);
            sysSwitchText.setTextColor(Color.parseColor("#999999"));
            Util.setContentDesc(sysSwitchText, "sys_lightness/off");
        }
    }

    /**
     * Repaints only the PDF-style text, not the icon-and-label switch.
     */
    public void setEnableSysBright(boolean enable) {
        sysBrightEnabled = enable;
        onChangeSysSwitchPDF(sysBrightEnabled);
    }

    public void setListenerBright(BrightChangeListener listener) {
        brightListener = listener;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        longClickListener = listener;
    }

    private OnSeekListener seekListener = new OnSeekListener() {
        @Override
        public void onSeek(View v, int progress, int value) {
        }

        @Override
        public void adjust(View v, int progress, int value) {
            // onSeek above does nothing, so only adjust callbacks change brightValue; the progress
            // is stored as the new brightness and reported if a listener is set.
            brightValue = progress;
            if (brightListener != null)
                brightListener.onChangeBright(brightValue);
        }
    };

    /**
     * Does nothing before build, when the seek bar has not been looked up.
     */
    public void setSeekProgress(int progress){
        if(seekBar != null){
            seekBar.setSeekProgress(progress);
        }
    }

    /**
     * Does nothing before build; afterwards it makes the PDF-style system switch text visible.
     */
    public void showPDFSystemLight() {
        if(sysSwitchText!=null)
            sysSwitchText.setVisibility(View.VISIBLE);
    }
}
