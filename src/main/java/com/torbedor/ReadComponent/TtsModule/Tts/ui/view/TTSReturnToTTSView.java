/*
 * Shows a small pill with a return tip text and a return icon to its right. Text and background
 * colours switch to dark variants when night mode is on or the reading theme file is theme_bg3,
 * and refreshNightDay reapplies them.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.Util;

public class TTSReturnToTTSView extends NightShadowLinearLayout {

    private TextView textView;

    public TTSReturnToTTSView(Context context) {
        this(context, null);
    }

    public TTSReturnToTTSView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TTSReturnToTTSView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        // Only horizontal padding is set; the text and icon are centred vertically by gravity.
        setPadding(Util.dipToPixel(10), 0, Util.dipToPixel(10), 0);
        setGravity(Gravity.CENTER);

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setText(getResources().getString(R.string.str_tts_return_tips));
        addView(textView, textParams);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.ic_return_tts);
        // A 12dp-wide, full-height slot with a 3dp left margin, in which the icon is centred.
        LayoutParams imageViewParams = new LayoutParams(Util.dipToPixel(12), LayoutParams.MATCH_PARENT);
        imageViewParams.leftMargin = Util.dipToPixel(3);
        imageViewParams.gravity = Gravity.CENTER;
        addView(imageView, imageViewParams);

        // Called after textView is set, so the first colours apply at construction.
        refreshNightDay();
    }

    // night mode or the dark reading background counts as dark
    private boolean isNightMode() {
        return ReadSettingsManager.getInstance().getGeneralConfig().enableNight || "theme_bg3".equals(ReadSettingsManager.getInstance().getReadConfig().useThemeFile);
    }

    /**
     * Reads the settings on each call, so it must run again after a night-mode or theme change; it
     * builds a new rounded background from an 18dp value each time.
     */
    public void refreshNightDay() {
        if (textView == null)
            return;
        textView.setTextColor(getResources().getColor(isNightMode() ? R.color.color_dark_text_tertiary : R.color.white));
        setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel(18), getResources().getColor(isNightMode() ? R.color.color_E6262626 : R.color.color_FF8A8987)));
    }

}
