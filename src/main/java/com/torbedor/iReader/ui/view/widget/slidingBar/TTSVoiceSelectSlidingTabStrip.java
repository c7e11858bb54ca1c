package com.torbedor.iReader.ui.view.widget.slidingBar;

import android.content.Context;
import android.util.AttributeSet;

import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.SlidingTabStrip;

/**
 * The tab strip of the voice choice window (online and offline voices).
 */
public class TTSVoiceSelectSlidingTabStrip extends SlidingTabStrip {

    public TTSVoiceSelectSlidingTabStrip(Context context) {
        super(context);
    }

    public TTSVoiceSelectSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
