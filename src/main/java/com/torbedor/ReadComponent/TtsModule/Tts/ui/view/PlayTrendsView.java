/*
 * Draws a small animated equalizer of up to four bars that rise and fall while playback is active.
 * Each bar is a filled rectangle whose bottom is fixed at maxHeight and whose top moves one pixel
 * per animation frame, turning back at the top and bottom limits. The first three bars each keep
 * their own top and direction, and the fourth reuses the second bar's top. startAnim and endAnim
 * share the animating flag with the animation listener, cancel and detach handling, so that the
 * animation is only started once.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.torbedor.iReader.common.R;

public class PlayTrendsView extends View {

	/**
	 * Horizontal gap in pixels between bars; bar n starts at x = (n - 1) * (itemWidth +
	 * barPadding).
	 */
	private float barPadding;

	/**
	 * True while the animation runs; startAnim checks it so a second call does not restart the
	 * animation mid-cycle.
	 */
	private boolean animating;

	private float itemWidth;

	/**
	 * Bottom edge shared by all bars, so a bar's visible height is maxHeight minus its top.
	 */
	private int maxHeight;

	private Paint paint;

	private int itemCount;

    /**
     * Shortest bar height; tops bounce between 0 and maxHeight - shortTrendSize, so every bar
     * keeps at least this height.
     */
    private int shortTrendSize;

    private int bar1Top;
    private int bar2Top;
    private int bar3Top;

    /**
     * Per-frame step for each top: +1 moves the top down (shorter bar), -1 moves it up (taller
     * bar).
     */
    private int bar1Direction;
    private int bar2Direction;
    private int bar3Direction;

    TrendAnimation trendAnimation;

    public PlayTrendsView(Context context) {
        super(context);
        initPaintAndSizes(context);
    }

    public PlayTrendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaintAndSizes(context);
    }

    public PlayTrendsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaintAndSizes(context);
    }

    private void drawBar1(Canvas canvas) {
        canvas.drawRect(0, bar1Top, itemWidth, maxHeight, paint);
    }

    private void drawBar2(Canvas canvas) {
        canvas.drawRect(itemWidth + barPadding, bar2Top, itemWidth * 2 + barPadding, maxHeight, paint);
    }

    private void drawBar3(Canvas canvas) {
        canvas.drawRect(itemWidth * 2 + barPadding * 2, bar3Top, itemWidth * 3 + barPadding * 2, maxHeight, paint);
    }

    /**
     * The fourth bar uses bar2Top, so it always has the same height as the second bar.
     */
    private void drawBar4(Canvas canvas) {
        canvas.drawRect(itemWidth * 3 + barPadding * 3, bar2Top, itemWidth * 4 + barPadding * 3, maxHeight, paint);
    }

    private void initPaintAndSizes(Context context) {
        paint = new Paint();
        paint.setTextSize(20);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#E8554D"));
        shortTrendSize = context.getResources().getDimensionPixelSize(R.dimen.detail_play_list_trend_short);
        maxHeight = context.getResources().getDimensionPixelSize(R.dimen.detail_play_list_trend_height);
        barPadding = context.getResources().getDimensionPixelSize(R.dimen.detail_play_list_trend_pad);
        itemWidth = context.getResources().getDimensionPixelSize(R.dimen.detail_play_list_trend_item_width);
        bar1Direction = 1;
        bar2Direction = -1;
        bar3Direction = 1;
        // Staggered starting tops put the bars out of phase; endAnim resets to the same values, so
        // keep both places in sync.
        bar1Top = shortTrendSize/2;
        bar2Top = 0;
        bar3Top = shortTrendSize;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animating = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(getVisibility() != View.VISIBLE) return;
        drawBar1(canvas);
        // Only counts 1, 2 and 3 stop early; any other value, including the default 0, draws all
        // four bars.
        if(itemCount == 1) return;
        drawBar2(canvas);
        if(itemCount == 2) return;
        drawBar3(canvas);
        if(itemCount == 3) return;
        drawBar4(canvas);
    }


    /**
     * Moves each top by exactly one pixel per frame and ignores interpolatedTime, so the speed
     * depends on the frame rate. Example with shortTrendSize 10 and maxHeight 30: bar1 starts at
     * 5, goes down to 20, then climbs back to 0, and repeats.
     */
    private class TrendAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            // The >= check also catches a top that starts beyond the limit, so the direction is
            // turned back before the step is added.
            if(bar1Top >= maxHeight - shortTrendSize) {
                bar1Direction = -1;
            } else if(bar1Top <= 0) {
                bar1Direction = 1;
            }

            if(bar2Top >= maxHeight - shortTrendSize) {
                bar2Direction = -1;
            } else if(bar2Top <= 0) {
                bar2Direction = 1;
            }

            if(bar3Top >= maxHeight - shortTrendSize) {
                bar3Direction = -1;
            } else if(bar3Top <= 0) {
                bar3Direction = 1;
            }

            bar1Top += bar1Direction ;
            bar2Top += bar2Direction;
            bar3Top += bar3Direction;

            // Each frame changes only fields read in onDraw, so the view has to be redrawn here.
            invalidate();
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                               int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public void cancel() {
            super.cancel();
            // Clears the flag so a later startAnim can start the animation again.
            animating = false;
        }

    }

    /**
     * Like the two setters below, this only stores the value; it takes effect on the next draw.
     */
    public void setItemCount(int count) {
        this.itemCount = count;
    }

    public void setItemWidth(int width) {
        this.itemWidth = width;
    }

    public void setMaxHeight(int height) {
        this.maxHeight = height;
    }

    public void setAnimColor(int color) {
        this.paint.setColor(color);
        // postInvalidate queues the redraw, so this may be called from a thread other than the UI
        // thread.
        postInvalidate();
    }

    public void endAnim() {
        // Clears the animation first and then resets the fields, so no frame after this point
        // moves the bars away from their start positions.
        clearAnimation();
        if(trendAnimation != null){
            trendAnimation.reset();
        }
        animating = false;
        bar1Direction = 1;
        bar2Direction = -1;
        bar3Direction = 1;
        bar1Top = shortTrendSize/2;
        bar2Top = 0;
        bar3Top = shortTrendSize;
        invalidate();
    }

    public void startAnim() {
        // Created once and reused; repeats forever until endAnim, cancel or detach.
        if(trendAnimation == null){
            trendAnimation = new TrendAnimation();
            trendAnimation.setRepeatMode(Animation.RESTART);
            trendAnimation.setRepeatCount(Animation.INFINITE);
            trendAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        if(!animating) {
            animating = true;
            startAnimation(trendAnimation);
        }
    }
}
