/*
 * Draws a translucent black veil over this frame layout's children while night mode is on in the
 * reader's general config, and can fade that veil in or out. startNightAnim runs a ValueAnimator
 * that writes shadowAlpha and posts redraws. dispatchDraw paints after the children, so the veil
 * covers them, using shadowAlpha during a fade and the config flag otherwise. onAnimating stops
 * child invalidations from travelling upward while it is set, then forces a redraw when it is
 * cleared. Each draw also compares the night flag with the last one seen and asks SystemBarHelper
 * to recolor the navigation bar when it changes.
 */
package com.torbedor.iReader.View.box;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.torbedor.iReader.View.box.listener.OnNightAnimListener;
import com.torbedor.iReader.app.SystemBarHelper;
import com.torbedor.iReader.read.Config.ReadSettingsManager;

public class NightShadowFrameLayout extends FrameLayout implements OnNightAnimListener
{

    private Paint                paint;
    /**
     * Veil strength from 0 to 1, read only while nightAnimRunning is true; dispatchDraw multiplies
     * it by 0.6 of full opacity.
     */
    private float                shadowAlpha;
    /**
     * Direction of the current fade: true ramps shadowAlpha from 0 to 1 (towards night), false
     * ramps it from 1 to 0.
     */
    private boolean              animForward    = true;
    private boolean              nightAnimRunning = false;
    /**
     * Incremented by each startNightAnim call; every animator keeps its own token, so once a newer
     * fade starts, an older animator's updates and end callback do nothing.
     */
    private int                  animCounter;

    /**
     * Null until the first draw, so the first dispatchDraw always adjusts the navigation bar.
     * Assignment autoboxes through Boolean.valueOf, and its cached instances let the != reference
     * comparison act as a value comparison.
     */
    private Boolean              lastNightMode  = null;

    /**
     * When false, dispatchDraw skips the veil entirely, but the navigation bar check still runs.
     */
    private boolean              switchOn;           // 控制

    /**
     * Set through onAnimating; while true, invalidateChildInParent stops dirty regions from
     * children from reaching this layout's parents.
     */
    private boolean              animating      = false;

    public NightShadowFrameLayout(Context context)
    {
        super(context);
        init();
    }

    public NightShadowFrameLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();

    }

    public NightShadowFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        lastNightMode = null;
        switchOn = true;
        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // round(255 * 0.6) = 153 alpha black; dispatchDraw recomputes the color on every draw
        // anyway.
        paint.setColor(Color.argb(Math.round(255 * 0.6f), 0, 0, 0));
        shadowAlpha = 1;
        animForward = true;
        nightAnimRunning = false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        if(switchOn)
        {
            // A running fade draws even when night mode is already off, so a fade-out can reach
            // zero instead of vanishing at once.
            if(nightAnimRunning || ReadSettingsManager.getInstance().getGeneralConfig().enableNight)
            {
                float alpha = 0;
                if(nightAnimRunning)
                {
                    alpha = shadowAlpha;
                }
                else
                {
                    alpha = ReadSettingsManager.getInstance().getGeneralConfig().enableNight ? 1 : 0;
                }
                // Example: shadowAlpha 0.5 gives round(0.6 * 255 * 0.5) = round(76.5) = 77 alpha;
                // outside a fade the alpha is 153 or 0.
                paint.setColor(Color.argb(Math.round(0.6f * 255 * alpha), 0, 0, 0));
                canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            }
        }

        if(lastNightMode != Boolean.valueOf(ReadSettingsManager.getInstance().getGeneralConfig().enableNight))
        {
            SystemBarHelper.adjustNavigationBarColorForDayOrNightMode(this);
            lastNightMode = ReadSettingsManager.getInstance().getGeneralConfig().enableNight;
        }
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty)
    {
        // Returning null ends the upward walk, so invalidations from children are dropped while
        // the animating flag is set.
        if(animating)
            return null;
        else
            return super.invalidateChildInParent(location, dirty);
    }

    public void onAnimating(boolean animating)
    {
        this.animating = animating;
        if(!animating)
        {
            // Child invalidations were dropped during the animation, so the first child and this
            // layout are each asked to redraw once it ends.
            if(getChildCount() > 0)
                ViewCompat.postInvalidateOnAnimation(getChildAt(0));

            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void setSwitch(boolean isSwitchOn)
    {
        this.switchOn = isSwitchOn;
    }

    @Override
    public void startNightAnim(final boolean isToNight)
    {
        final int token = ++animCounter;
        nightAnimRunning = true;
        // Shared with the update listener; each call overwrites it, but older listeners have
        // already bailed out on their stale token.
        animForward = isToNight;

        clearAnimation();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        // 200 ms fade; the animated value always runs from 0 to 1, and the update listener applies
        // the direction.
        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter()
        {

            public void onAnimationEnd(Animator animator)
            {
                // Only the newest animation clears the flag, so an older animator ending does not
                // cut a newer fade short.
                if(token == animCounter)
                    nightAnimRunning = false;
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {

            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                if(token != animCounter)
                    return;
                if(animForward)
                    shadowAlpha = (Float) animation.getAnimatedValue();
                else
                    shadowAlpha = 1 - (Float) animation.getAnimatedValue();
                // postInvalidate schedules a redraw that picks up the new shadowAlpha in
                // dispatchDraw.
                postInvalidate();

            }
        });
        animator.start();
    }

}
