/*
 * Text view that covers its whole canvas with 60 percent black after the text has been drawn,
 * whenever night mode is on.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.torbedor.iReader.read.Config.ReadSettingsManager;

public class NightShadowTextView extends TextView
{
    private int  color;

    public NightShadowTextView(Context context)
    {
        super(context);
        init();
    }

    public NightShadowTextView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public NightShadowTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // Kept as a color int because drawColor needs no Paint; alpha round(255 * 0.6) = 153.
        color = Color.argb(Math.round(255 * 0.6f), 0, 0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(ReadSettingsManager.getInstance().getGeneralConfig().enableNight)
        {
            // drawColor fills the whole clip, so the text and the background drawn earlier in the
            // pass are both dimmed.
            canvas.drawColor(color);
        }
    }
}
