/*
 * Builds a vertical column of a text label and a 0..100 SeekBar, then shows the stored ttsSpeed
 * from ReadSettingsManager. While the user drags, every change goes to the listener, and the final
 * progress is sent once more when the touch ends. setShowSpeed updates the label and the bar from
 * code without reaching the listener.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.ReadComponent.TtsModule.Tts.utils.UtilTools;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.Util;

/**
 * Speech speed picker of the TTS player: the speed as text above a slider over the stored speed
 * value 0..100 (50 is normal speed). Reports every move and the value on release.
 */
public class TTSSpeedSelectView extends LinearLayout {

    public interface OnSpeedProgressListener {
        void onSpeedProgressChanged(int progress);

        void onSpeedProgressChangedWhenTouchUp(int progress);
    }

    private final TextView speedText;
    private final SeekBar seekBar;
    private OnSpeedProgressListener listener;

    public TTSSpeedSelectView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        speedText = new TextView(context);
        speedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        speedText.setTextColor(getResources().getColor(R.color.item_h2_text_color));
        addView(speedText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(context);
        // Fixes the bar's range at 0..100; SeekBar clamps setProgress to it, though setShowSpeed
        // still writes the unclamped value into the label.
        seekBar.setMax(100);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = Util.dipToPixel(context, 12);
        lp.leftMargin = lp.rightMargin = Util.dipToPixel(context, 20);
        addView(seekBar, lp);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser filters out changes made through setShowSpeed, so a value set from code
                // is not echoed back to the listener.
                if (fromUser && listener != null) {
                    listener.onSpeedProgressChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Sent on every release, even when the value did not change, using the bar's
                // current progress.
                if (listener != null) {
                    listener.onSpeedProgressChangedWhenTouchUp(bar.getProgress());
                }
            }
        });
        // Runs before any listener can be set, so the initial value is never reported.
        setShowSpeed(ReadSettingsManager.getInstance().getReadConfig().ttsSpeed);
    }

    public void setOnSpeedProgressChangedListener(OnSpeedProgressListener listener) {
        this.listener = listener;
    }

    public void setShowSpeed(int progress) {
        speedText.setText(UtilTools.toRealSpeed(progress) + "X");
        // Skips setProgress when the bar already holds this value; the label is updated either
        // way.
        if (seekBar.getProgress() != progress) {
            seekBar.setProgress(progress);
        }
    }
}
