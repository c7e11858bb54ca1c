/*
 * Shows a centred tip with two stacked lines of fixed text and a close icon on its right, on a
 * background drawable picked by the night-mode setting. closeContainer is public, so callers can
 * reach the close area.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.Util;

public class TTSDoubleClickTipsView extends NightShadowLinearLayout {

    private TextView firstTipText;
    private TextView secondTipText;

    public TTSDoubleClickTipsView(Context context) {
        this(context, null);
    }

    public TTSDoubleClickTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TTSDoubleClickTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    /**
     * A 20dp-wide, full-height box with a 3dp left margin that holds the close icon centred.
     */
    public LinearLayout closeContainer;

    private void initViews(Context context) {
        setGravity(Gravity.CENTER);

        LinearLayout llContainer = new LinearLayout(getContext());
        llContainer.setOrientation(LinearLayout.VERTICAL);

        // Both tip lines use the same wrap-content params and stack vertically in llContainer.
        firstTipText = new TextView(context);
        firstTipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
        LayoutParams firstTipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        firstTipText.setText("上下滑动黄色文字 或 双击任意文字");
        llContainer.addView(firstTipText, firstTipParams);

        secondTipText = new TextView(context);
        secondTipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
        secondTipText.setText("即可切换当前播放进度");
        llContainer.addView(secondTipText, firstTipParams);

        addView(llContainer);

        closeContainer = new LinearLayout(context);
        closeContainer.setGravity(Gravity.CENTER);
        LayoutParams closeContainerParams = new LayoutParams(Util.dipToPixel(20), LayoutParams.MATCH_PARENT);
        closeContainerParams.leftMargin = Util.dipToPixel(3);
        closeContainerParams.gravity = Gravity.CENTER;
        ImageView closeIcon = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        closeIcon.setImageResource(R.drawable.ic_tts_doubleclick_tip_close);
        closeContainer.addView(closeIcon, iconParams);
        addView(closeContainer, closeContainerParams);

        // Called after the children exist so that the null guard in refreshNightDay passes.
        refreshNightDay();
    }

    /**
     * Returns early if the text views are not built yet; the text colour is the same in both
     * modes, and only the background reads the night flag, checked at call time, so this must be
     * called again after a mode switch.
     */
    public void refreshNightDay() {
        if (firstTipText == null)
            return;
        firstTipText.setTextColor(getResources().getColor(R.color.color_A6222222));
        secondTipText.setTextColor(getResources().getColor(R.color.color_A6222222));
        setBackgroundResource(ReadSettingsManager.getInstance().getGeneralConfig().enableNight ? R.drawable.tts_changeprogress_night : R.drawable.tts_changeprogress_day);
    }

}
