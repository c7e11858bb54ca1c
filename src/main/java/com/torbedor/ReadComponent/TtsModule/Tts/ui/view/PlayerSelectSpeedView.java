/*
 * Draws a horizontal speed picker: evenly spaced points joined by a track, a label under every
 * point and the selected point's value text above it. The user picks a point by tapping it or by
 * dragging a thumb to it. onSizeChanged lays out every position from the speeds array, the radii
 * and the text size, so setSpeeds, setPointRadius and setTextSize must be called before the view
 * is first sized. dispatchTouchEvent decides whether the finger passed the touch slop.
 * onTouchEvent then either handles a tap (handleTap) or a drag (dragBy), and snaps to a point on
 * release (snapToNearest). A selection moves the thumb with a ValueAnimator and, when notifying,
 * finishSettle reports the choice to the OnSpeedSelectedListener.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.torbedor.iReader.common.R;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.Util;

public class PlayerSelectSpeedView extends View {

    //选点之间线的颜色和选点选则色
    private int normalColor, selectedColor;

    private Paint paint;

    //itemCount:项目总数; itemSpacing:项目间距（已经去掉点半径）
    private int   itemCount;
    private float itemSpacing;

    /**
     * Vertical center of the track and of every point, set in onSizeChanged to textGap plus
     * selectedRadius below the top text baseline.
     */
    private float centerY;
    //选点，普通点的半径
    private float selectedRadius, pointRadius;
    //记录选中项目的点坐标和项目值
    private SpeedItem selectedItem;

    //值的坐标和内容的Y坐标（即baseline）
    private int labelBaseline, valueBaseline, textGap;
    /**
     * textSize is in pixels as passed to setTextSize, and it also offsets the top baseline from
     * the top padding. textColor is used for the labels under the points.
     */
    private int textColor, textSize;

    //记录点击最初和手指移动后x坐标
    private float downX, downY;
    private float lastX;
    //判断touch事件是否是点击还是拖动的阈值
    private int touchSlop;
    /**
     * Index into speeds of the committed choice, 0 until it is set. selectItemInternal updates it
     * at once, before any animation finishes.
     */
    private int selectedIndex;
    private SpeedItem[] speeds;

    private float fraction;


    private OnSpeedSelectedListener listener;

    /**
     * dragging switches drawing to the thumb, hasMoved records that the touch passed touchSlop,
     * and gestureLocked remembers that host gestures were turned off so they can be turned back
     * on.
     */
    private boolean     dragging, hasMoved, gestureLocked;
    private ValueAnimator animator;


    public PlayerSelectSpeedView (Context context) {
        this( context, null );
    }

    public PlayerSelectSpeedView (Context context, AttributeSet attrs) {
        this( context, attrs, 0 );
    }

    public PlayerSelectSpeedView (Context context, AttributeSet attrs, int defStyleAttr) {
        super( context, attrs, defStyleAttr );
        initPaint( context );
    }

    /**
     * While the thumb is within selectedRadius of a point's center, the thumb takes that point's
     * value and re-measures its width. Between points it keeps the last value it matched.
     */
    private void updateLabels() {
        for (int i = 0; i < itemCount; i++) {
            if (selectedItem.centerX >= speeds[i].centerX - selectedRadius && selectedItem.centerX <= speeds[i].centerX + selectedRadius) {
                selectedItem.value = speeds[i].value;
                selectedItem.textWidth = paint.measureText( selectedItem.value );
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // If the view leaves the window in the middle of a touch, no UP event will turn host
        // gestures back on, so it is done here. Cancelling a running animation also runs its
        // cancel listener.
        if (gestureLocked) {
            gestureLocked = false;
            PluginBridge.enableGesture( true );
        }
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    private void handleTap(float x, float y) {
        RectF rect   = new RectF();
        float top    = getPaddingTop();
        float bottom = getHeight();

        int i = 0;
        for (SpeedItem item : speeds) {
            float center = item.centerX;
            // Each point owns a band itemSpacing wide, centered on it and running from the top
            // padding to the bottom. The first band that contains the tap wins, and a tap in the 2
            // × pointRadius gap between two bands selects nothing.
            rect.set( center - itemSpacing * 0.5F, top, center + itemSpacing * 0.5F, bottom );
            if (rect.contains( x, y )) {
                selectItem( i );
                return;
            }
            i++;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw( canvas );

        paint.setAlpha( 255 );
        drawTrack( canvas );
        drawPoints( canvas );

        // While dragging, drawPoints draws every point at normal size, and the thumb is drawn here
        // at its free position instead.
        if (dragging && selectedItem != null) {
            paint.setColor( selectedColor );
            canvas.drawCircle( selectedItem.centerX, centerY, selectedRadius, paint );
        }

        drawSelectedLabel( canvas );
        drawValues( canvas );
    }

    private void drawValues(Canvas canvas) {
        paint.setColor( textColor );
        paint.setTypeface( Typeface.DEFAULT );

        for (SpeedItem item : speeds) {
            canvas.drawText( item.label, item.labelX, valueBaseline, paint );
        }
    }

    private void drawPoints(Canvas canvas) {
        int index = 0;
        for (SpeedItem item : speeds) {
            float radius = pointRadius;
            if (selectedIndex == index && !dragging) {
                paint.setColor( selectedColor );
                radius = selectedRadius;
            } else {
                paint.setColor( normalColor );
            }

            canvas.drawCircle( item.centerX, centerY, radius, paint );
            index++;
        }
    }

    private void drawTrack(Canvas canvas) {
        paint.setColor( normalColor );
        for (int i = 0; i < itemCount - 1; i++) {
            // Each segment starts 1px inside the right edge of point i and, being 2px longer than
            // the gap, ends 1px inside point i + 1, so no seam shows between the line and the
            // circles.
            float startX = speeds[i].centerX + pointRadius - 1;
            float endX   = startX + itemSpacing + 2;
            canvas.drawLine( startX, centerY, endX, centerY, paint );
        }

    }

    private void drawSelectedLabel(Canvas canvas) {
        paint.setColor( selectedColor );
        paint.setTypeface( Typeface.DEFAULT_BOLD );

        // During a drag or a notifying animation the thumb's value follows the thumb; otherwise
        // the committed item's value is drawn at its precomputed valueX.
        if (dragging && selectedItem != null) {
            canvas.drawText( selectedItem.value, selectedItem.valueX, labelBaseline, paint );
        } else {
            SpeedItem item = speeds[selectedIndex];
            canvas.drawText( item.value, item.valueX, labelBaseline, paint );
        }

    }

    /**
     * Bold width of the value text. It is measured only while textWidth is still 0 or less, then
     * kept on the item.
     */
    private float measureLabel(SpeedItem item) {
        if (item.textWidth <= 0) {
            paint.setTypeface( Typeface.DEFAULT_BOLD );
            item.textWidth = paint.measureText( item.value );
        }
        return item.textWidth;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged( w, h, oldw, oldh );
        labelBaseline = getPaddingTop() + textSize;
        valueBaseline = h - getPaddingBottom();

        // The free width is what remains after padding, the inner points' diameters and one
        // selected diameter, divided among itemCount − 1 gaps. The selectedRadius kept at each end
        // lets the enlarged first and last point fit. Example: w 600, no padding, 5 items,
        // pointRadius 5 and selectedRadius 10 give 540 / 4 = 135, with centers at 10, 155, 300,
        // 445 and 590.
        float width = w - getPaddingLeft() - getPaddingRight();
        width -= (itemCount - 1) * pointRadius * 2;
        width -= selectedRadius * 2;
        itemSpacing = width / (itemCount - 1);

        float x = getPaddingLeft() + selectedRadius;
        centerY = labelBaseline + textGap + selectedRadius;
        // Texts are clamped between these bounds, which are the outer edges of the first and last
        // normal points, so the texts at the ends do not spill past the track.
        float left  = getPaddingLeft() + selectedRadius - pointRadius;
        float right = getWidth() - getPaddingRight() - selectedRadius + pointRadius;

        int i = 0;
        for (SpeedItem item : speeds) {
            item.centerX = x + i * pointRadius * 2 + i * itemSpacing;

            float valueWidth = measureLabel( item );
            item.valueX = item.centerX - valueWidth * 0.5F;
            if (item.valueX < left) {
                item.valueX = left;
            } else if (item.valueX > right - valueWidth) {
                item.valueX = right - valueWidth;
            }

            float textWidth = paint.measureText( item.label );
            item.labelX = item.centerX - textWidth * 0.5F;
            if (item.labelX < left) {
                item.labelX = left;
            } else if (item.labelX > right - textWidth) {
                item.labelX = right - textWidth;
            }

            i++;
        }

        // Places the thumb on the current selection, so a drag that starts before any animation
        // begins from the right point.
        if (selectedItem == null) {
            selectedItem = new SpeedItem();
        }
        selectedItem.value = speeds[selectedIndex].value;
        selectedItem.centerX = speeds[selectedIndex].centerX;

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                hasMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                float dx = ev.getX() - downX;
                if (!hasMoved) {
                    double distance = Math.sqrt( dx * dx + dy * dy );
                    if (distance >= touchSlop) {
                        hasMoved = true;
                    }
                }
                break;
        }
        super.dispatchTouchEvent( ev );
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored while the thumb is animating, so a new drag cannot fight the
        // animator.
        if (animator != null && animator.isRunning()) {
            return false;
        }

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = downX = event.getX();
                gestureLocked = true;
                // Turns off the host's gestures for the length of the touch so they do not take a
                // horizontal drag; UP or CANCEL turns them back on.
                PluginBridge.enableGesture( false );
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                // Moves before the slop is passed are not applied, but lastX keeps following the
                // finger, so the drag starts from the current position once the slop is crossed.
                if (hasMoved) {
                    dragBy( x - lastX );
                }
                lastX = x;
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                gestureLocked = false;
                PluginBridge.enableGesture( true );
                dragging = false;
                if (!hasMoved) {
                    performClick();
                    handleTap( event.getX(), event.getY() );
                } else {
                    snapToNearest();
                }
                return true;
        }

        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }


    /**
     * Moves the thumb by the finger delta, clamped between the first and last point centers, then
     * updates its value text and the text's position.
     */
    private void dragBy(float dx) {
        dragging = true;

        if (selectedItem == null) {
            selectedItem = new SpeedItem();
            selectedItem.centerX = speeds[selectedIndex].centerX;
        }

        float x = selectedItem.centerX + dx;

        float left  = speeds[0].centerX;
        float right = speeds[itemCount - 1].centerX;

        if (x < left) {
            x = left;
        } else if (x > right) {
            x = right;
        }

        selectedItem.centerX = x;
        fraction = (x - left) % (pointRadius * 2 + itemSpacing) / (pointRadius * 2 + itemSpacing);

        updateLabels();
        updateSelectedLabelX();
        invalidate();
    }

    private void selectItem(int index) {
        selectItemInternal( index, true );
    }

    private void selectItemInternal(int index, final boolean notify) {
        if (index < 0 || index >= itemCount) {
            return;
        }

        SpeedItem target = speeds[index];
        // With no thumb yet, the thumb is created on the target, so the equal-position branch
        // below notifies at once without animating.
        if (selectedItem == null) {
            selectedItem = new SpeedItem();
            selectedItem.centerX = target.centerX;
            selectedItem.value = target.value;
        }
        if (selectedItem.centerX != target.centerX) {
            float distance = Math.abs( selectedItem.centerX - target.centerX );
            float base     = (getWidth() - getPaddingLeft() - getPaddingRight()) * 0.5F;
            // Duration grows linearly with distance, up to 400ms at half the content width.
            // Example: content 600 gives base 300, and distance 145 gives 400 × 145 / 300 ≈ 193ms.
            int   duration = (int) (distance < base ? 400 * distance / base : 400) ;
            animateTo( selectedItem.centerX, target.centerX, duration, notify );
        } else {
            if (listener != null && notify) {
                listener.onSpeedSelected( index, speeds[index] );
            }
        }
        // Set before the animation ends, so finishSettle and drawing already see the new index.
        selectedIndex = index;
    }

    /**
     * autoClose carries the notify flag. Only then is dragging set, so the moving thumb is drawn
     * and finishSettle reports the result at the end. Without it the new point is drawn as
     * selected at once and the thumb's motion is not shown.
     */
    private void animateTo(final float from, final float to, int duration, final boolean autoClose) {
        if (selectedItem == null) {
            return;
        }

        // One ValueAnimator is reused, and its old listeners are removed each time, so callbacks
        // from an earlier selection cannot fire.
        if (animator == null) {
            animator = ValueAnimator.ofFloat( 0F, 1F );
            animator.setInterpolator( new DecelerateInterpolator() );
        }

        animator.setDuration( duration );
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();

        if (autoClose) {
            dragging = true;
        }

        final float startFraction = fraction;
        animator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (selectedItem == null) {
                    animator.cancel();
                    return;
                }
                float playTime = animation.getAnimatedFraction();
                fraction = startFraction + (1 - startFraction) * playTime;
                // The thumb's x moves linearly between from and to by the animator's decelerated
                // fraction.
                selectedItem.centerX = from + ((to - from) * playTime);
                updateSelectedLabelX();
                invalidate();
            }
        } );

        animator.addListener( new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (autoClose) {
                    finishSettle();
                }
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (autoClose) {
                    finishSettle();
                }
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        } );

        animator.start();

    }

    /**
     * Centers the value text over the thumb, keeping it no further left than the first normal
     * point's left edge and inside the right padding.
     */
    private void updateSelectedLabelX() {
        float left       = getPaddingLeft();
        float right      = getPaddingRight();
        float labelWidth = measureLabel( selectedItem );

        selectedItem.valueX = selectedItem.centerX - labelWidth * 0.5F;
        if (selectedItem.valueX < left + selectedRadius - pointRadius) {
            selectedItem.valueX = left + selectedRadius - pointRadius;
        } else if (selectedItem.valueX > getWidth() - right - measureLabel( selectedItem )) {
            selectedItem.valueX = getWidth() - right - measureLabel( selectedItem );
        }
    }

    /**
     * Snaps the thumb onto the committed point, leaves drag mode and reports speeds[selectedIndex]
     * to the listener.
     */
    private void finishSettle() {
        if (selectedItem == null) {
            selectedItem = new SpeedItem();
        }
        selectedItem.centerX = speeds[selectedIndex].centerX;
        selectedItem.value = speeds[selectedIndex].value;

        dragging = false;
        fraction = 0;
        if (listener != null) {
            listener.onSpeedSelected( selectedIndex, speeds[selectedIndex] );
        }
    }

    private void snapToNearest() {
        if (selectedItem == null) {
            return;
        }
        // Rounds the thumb's offset, measured in steps of one point spacing, to the nearest index.
        // After dragBy's clamp the offset is never negative, so adding 0.5 and truncating rounds
        // half up. Example: step 145 and offset 220 give 1.52 + 0.5, which truncates to 2.
        int index = (int) ((selectedItem.centerX - speeds[0].centerX) / (pointRadius * 2 + itemSpacing) + 0.5F);
        selectItem( index );
    }

    /**
     * None of these setters recompute positions or redraw. Radii and text size take effect at the
     * next onSizeChanged, and colors and stroke width at the next draw.
     */
    public void setColor(int normal, int selected) {
        this.normalColor = normal;
        this.selectedColor = selected;
    }

    public void setLineHeight(int lineHeight) {
        // Stroke width only affects the track lines, since the points are drawn as filled circles.
        paint.setStrokeWidth( lineHeight );
    }

    public void setOnSpeedSelectedListener(OnSpeedSelectedListener listener) {
        this.listener = listener;
    }

    public void setPointRadius(int radius, int selectedRadius) {
        this.pointRadius = radius;
        this.selectedRadius = selectedRadius;
    }

    public void setSelectedItem(int index, boolean notify) {
        selectItemInternal( index, notify );
    }

    public void setSelectedItem(int index) {
        setSelectedItem( index, true );
    }

    public void setSpeeds(SpeedItem[] items) {
        // The array itself is kept, not a copy, and its length sets itemCount for layout and for
        // the selection bounds.
        itemCount = items.length;
        speeds = items;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        paint.setTextSize( textSize );
    }

    private void initPaint(Context context) {
        paint = new Paint( Paint.ANTI_ALIAS_FLAG );
        touchSlop = ViewConfiguration.get( context ).getScaledTouchSlop();

        textColor = getResources().getColor( R.color.item_h2_text_color );
        textGap = Util.dipToPixel( context, 20 );
    }

    public interface OnSpeedSelectedListener {
        public void onSpeedSelected(int index, SpeedItem item);
    }


    /**
     * value is the text shown above a point when it is selected, and label is the text under it.
     * textWidth holds the bold value width, and the three x fields are filled by onSizeChanged.
     */
    public static class SpeedItem {
        public String value;
        String label;
        float  textWidth;

        float centerX;
        float valueX, labelX;

        SpeedItem() {
        }

        public SpeedItem(String value, String label, float textWidth) {
            this.value = value;
            this.label = label;
        }
    }
}
