/*
 * Themed linear layout that draws a half-opacity black veil over its children while night mode is
 * on. The veil has rounded corners once setRxRy has set a radius. Each draw also remembers the
 * last night flag it saw and asks SystemBarHelper to recolor the navigation bar when the flag
 * changes.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.torbedor.iReader.app.SystemBarHelper;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.ui.extension.view.ThemeLinearLayout;

/**
  * @Description 圆角 夜间模式 阴影View
  */
public class NightShadowLinearLayout extends ThemeLinearLayout
{
    private Paint paint;
    /**
     * Corner radii of the veil; when both are zero (the default), a plain rectangle is drawn.
     */
    private float radiusX, radiusY;
    /**
     * Reused on each draw so that dispatchDraw allocates nothing.
     */
    private RectF rect;
    /**
     * Null until the first draw, so the navigation bar is adjusted on the first dispatchDraw;
     * cached Boolean instances make the reference comparison behave as a value comparison.
     */
    private Boolean lastNightMode = null;
    public NightShadowLinearLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public NightShadowLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public NightShadowLinearLayout(Context context)
    {
        super(context);
        init();
    }

    private void init()
    {
        lastNightMode = null;
        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // round(255 * 0.5) = round(127.5) = 128 alpha, lighter than the 153 alpha of the sibling
        // night views.
        paint.setColor(Color.argb(Math.round(255 * 0.5f), 0, 0, 0));
        rect = new RectF();
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        if(ReadSettingsManager.getInstance().getGeneralConfig().enableNight)
        {
            rect.set(0, 0, getWidth(), getHeight());
            if(radiusX == 0 && radiusY == 0)
                canvas.drawRect(rect, paint);
            else
                canvas.drawRoundRect(rect, radiusX, radiusY, paint);
        }

        if (lastNightMode != Boolean.valueOf(ReadSettingsManager.getInstance().getGeneralConfig().enableNight)) {
            SystemBarHelper.adjustNavigationBarColorForDayOrNightMode(this);
            lastNightMode = ReadSettingsManager.getInstance().getGeneralConfig().enableNight;
        }
    }

    public void setRxRy(float rx, float ry)
    {
        this.radiusX = rx;
        this.radiusY = ry;
        // paint is null only before init has run; anti-aliasing and bitmap filtering smooth the
        // rounded corners.
        if(paint != null)
        {
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
        }
    }
}
