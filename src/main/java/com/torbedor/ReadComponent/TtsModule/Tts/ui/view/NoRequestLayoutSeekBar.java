/*
 * Builds a SeekBar whose own requestLayout calls do nothing. Progress or drawable changes
 * therefore do not re-measure the surrounding hierarchy, and the bar is laid out only when its
 * parent runs a layout pass.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.torbedor.iReader.tools.Util;

public class NoRequestLayoutSeekBar extends SeekBar {

    public NoRequestLayoutSeekBar(Context context) {
        super(context);

        Util.dipToPixel(getContext(), 8);
    }

    public NoRequestLayoutSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        Util.dipToPixel(getContext(), 8);

    }

    public NoRequestLayoutSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Util.dipToPixel(getContext(), 8);

    }

    @Override
    public void requestLayout() {
    }
}
