/*
 * A LinearLayout that paints its own dark rounded "bubble" behind its children, with an optional
 * triangular arrow on the top or bottom edge. The arrow's x position is the midpoint of the two
 * points given to setTwoPointF, shifted left by the offset from setParamsLeft. dispatchDraw paints
 * the bubble first and then the children. In night mode it paints the same shape again over them
 * in translucent black. setTwoPointF must be called before the first draw, because drawBubble
 * reads both points without a null check.
 */
package com.torbedor.iReader.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.read.Core.Class.TwoPoints;
import com.torbedor.iReader.tools.Util;

public class DictHighlightLinearLayout extends LinearLayout {
    private int cornerRadius;
    private int bottomPadding;
    private Paint paint;
    /**
     * 0 puts the arrow on the bottom edge pointing down, 1 (the default) puts it on the top edge
     * pointing up, and 2 draws no arrow; any other value draws nothing at all.
     */
    private int arrowPosition = 1;
    private int arrowHalfWidth;
    private int arrowBottomPadding;
    private Path path;
    private TwoPoints points;
    /**
     * Subtracted from the points' x values, so points measured in another view's coordinates land
     * in this view's coordinates.
     */
    private int leftOffset;
    
    public DictHighlightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
        
    }
    
    public DictHighlightLinearLayout(Context context) {
        super(context);
        initResources(context);
    }
    
    private void drawBubble(Canvas canvas) {
        // arrow tip sits under the middle of the two points, kept clear of the edges and rounded corners
        float c = points.first.x + (points.second.x - points.first.x)/2 - leftOffset;
        // Worked example: with first.x 100, second.x 300 and leftOffset 40, c is 160. Each clamp
        // then moves c so the arrow's base stays at least bottomPadding from each side edge. The
        // corner checks run last, so they win: the base is kept at least cornerRadius from each
        // side, which keeps it on the straight part of the rectangle's edge.
        if (c - arrowHalfWidth < bottomPadding)
            c = bottomPadding + arrowHalfWidth;
        else if (c + arrowHalfWidth > getWidth() - bottomPadding)
            c = getWidth() - bottomPadding - arrowHalfWidth;
        
        if (c - arrowHalfWidth < cornerRadius)
            c = cornerRadius + arrowHalfWidth;
        
        if (getWidth() - c - arrowHalfWidth < cornerRadius)
            c = getWidth() - cornerRadius - arrowHalfWidth;
        
        switch (arrowPosition) {
            case 0:
                // The padding follows the arrow side, so the children sit inside the rectangle and
                // not under the arrow.
                setPadding(0, 0, 0, arrowBottomPadding);
                path.reset();
                // The tip touches the bottom edge and the base is arrowHalfWidth above it. The
                // rectangle ends exactly at the base, so the two shapes join.
                path.moveTo(c, getHeight());
                path.lineTo(c - arrowHalfWidth, getHeight() - arrowHalfWidth);
                path.lineTo(c + arrowHalfWidth, getHeight() - arrowHalfWidth);
                path.close();
                canvas.drawPath(path, paint);
                canvas.drawRoundRect(new RectF(0, 0, getWidth(),
                        getHeight() - arrowHalfWidth), cornerRadius, cornerRadius, paint);
                break;
            case 1:
                // The top padding equals the arrow height, so the children start below the arrow
                // strip.
                setPadding(0, arrowHalfWidth, 0, bottomPadding);
                path.reset();
                path.moveTo(c, 0);
                path.lineTo(c - arrowHalfWidth, arrowHalfWidth);
                path.lineTo(c + arrowHalfWidth, arrowHalfWidth);
                path.close();
                canvas.drawPath(path, paint);
                canvas.drawRoundRect(new RectF(0, arrowHalfWidth, getWidth(),
                        getHeight()), cornerRadius, cornerRadius, paint);
                break;
            
            case 2:
                // With no arrow, the rectangle still leaves an arrowHalfWidth strip empty at the
                // bottom.
                setPadding(0, 0, 0, bottomPadding);
                canvas.drawRoundRect(new RectF(0, 0, getWidth(),
                        getHeight() - arrowHalfWidth), cornerRadius, cornerRadius, paint);
                break;
        }
    }
    
    private void initResources(Context context) {
        Util.dipToPixel(context, 4);
        bottomPadding = Util.dipToPixel(context, 5);
        arrowHalfWidth = Util.dipToPixel(context, 10);
        arrowBottomPadding = Util.dipToPixel(context, 15);
        cornerRadius = Util.dipToPixel(context, 16);
        paint = new Paint();
        paint.setAntiAlias(true);
        path = new Path();
        setWillNotDraw(false);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Set on every draw because the night overlay below recolours the same paint object.
        paint.setColor(0xff222222);
        drawBubble(canvas);
        
        super.dispatchDraw(canvas);
        // in night mode the bubble and its content are covered by a translucent black layer
        if (ReadSettingsManager.getInstance().getGeneralConfig().enableNight) {
            // An alpha of 153 out of 255, i.e. 60% black over the bubble and everything drawn on
            // it.
            int round = Math.round(255 * 0.6f);
            paint.setColor(Color.argb(round, 0, 0, 0));
            drawBubble(canvas);
        }
    }
    
    public void setParamsLeft(int left) {
        this.leftOffset = left;
    }
    
    public void setPosition(int p) {
        arrowPosition = p;
    }
    
    public void setTwoPointF(TwoPoints pointF) {
        this.points = pointF;
    }
}
