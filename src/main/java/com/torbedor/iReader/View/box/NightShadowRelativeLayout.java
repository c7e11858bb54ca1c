/*
 * Themed relative layout that draws a 60 percent black veil over its children while night mode is
 * on and the switch is enabled. It also recolors the navigation bar through SystemBarHelper when
 * the night flag differs from the one seen on the previous draw. Child drawing is wrapped, so a
 * throwable from super.dispatchDraw is logged and the veil and bar check still run.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.torbedor.iReader.app.SystemBarHelper;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.ui.extension.view.ThemeRelativeLayout;

/**
 * 夜间模式阴影view
 */
public class NightShadowRelativeLayout extends ThemeRelativeLayout
{
    private Paint paint;
    private RectF rect;
    private Paint maskPaint;
    /**
     * Set by setSwitch and true after init; false hides the veil but leaves the navigation bar
     * check running.
     */
    private boolean enabled;
    /**
     * Null until the first draw, which therefore always adjusts the navigation bar; the cached
     * Boolean instances make != compare values.
     */
    private Boolean lastNightMode = null;

    public NightShadowRelativeLayout(Context context)
    {
        super(context);
        init();
    }

    public NightShadowRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    public NightShadowRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        lastNightMode = null;
        enabled = true;
        paint = new Paint();
        paint.setAntiAlias(true);
        // round(255 * 0.6) = 153 alpha black.
        paint.setColor(Color.argb(Math.round(255 * 0.6f), 0, 0, 0));
        Path path1 = new Path();
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rect=new RectF();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        
        Util.dipToPixel(15);
        Util.dipToPixel(15);
        Util.dipToPixel(15);
        Util.dipToPixel(15);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
    	 // Catching Throwable keeps a failure while drawing the children from ending this draw
    	 // pass, so the veil and the bar update still happen.
    	 try
         {
			super.dispatchDraw(canvas);
		} catch (Throwable e) {
			LogUtil.e(e);
		} 
        if(enabled&&ReadSettingsManager.getInstance().getGeneralConfig().enableNight)
        {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }

        if(lastNightMode != Boolean.valueOf(ReadSettingsManager.getInstance().getGeneralConfig().enableNight))
        {
            SystemBarHelper.adjustNavigationBarColorForDayOrNightMode(this);
            lastNightMode = ReadSettingsManager.getInstance().getGeneralConfig().enableNight;
        }
    
    }
    
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps rect equal to the view's current bounds after every resize.
		rect.set(0,0,w,h);
	}

    /** 控制阴影打开关闭；默认打开  */
    public void setSwitch(boolean switchOn)
    {
        enabled = switchOn;
    }

}
