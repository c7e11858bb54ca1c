/*
 * Image view that draws a 60 percent black veil over its whole bounds, after its normal content,
 * whenever night mode is enabled in the reader's general config.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torbedor.iReader.read.Config.ReadSettingsManager;

public class NightShadowImageView extends ImageView
{
    private Paint paint;

    public NightShadowImageView(Context context)
    {
        super(context);
        init();
    }

    public NightShadowImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    public NightShadowImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        paint = new Paint();
        paint.setAntiAlias(true);
        // round(255 * 0.6) = 153 alpha black, the same veil strength the frame, relative layout
        // and plain night views use.
        paint.setColor(Color.argb(Math.round(255 * 0.6f), 0, 0, 0));
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        // The flag is read on every draw, so a night mode change appears on this view's next
        // redraw.
        if(ReadSettingsManager.getInstance().getGeneralConfig().enableNight)
        {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }
}
