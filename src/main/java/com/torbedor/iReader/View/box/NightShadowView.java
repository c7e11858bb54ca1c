/*
 * Plain view whose only content is a 60 percent black rectangle across its bounds, drawn only
 * while night mode is enabled; with night mode off it draws nothing of its own.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.read.Config.ReadSettingsManager;

public class NightShadowView extends View
{

    private Paint paint;

    public NightShadowView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    public NightShadowView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public NightShadowView(Context context)
    {
        super(context);
        init();
    }

    private void init()
    {
        paint = new Paint();
        paint.setAntiAlias(true);
        // Alpha round(255 * 0.6) = 153.
        paint.setColor(Color.argb(Math.round(255 * 0.6f), 0, 0, 0));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The flag is read at draw time, so a change shows on this view's next redraw.
        if(ReadSettingsManager.getInstance().getGeneralConfig().enableNight)
        {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }
}
