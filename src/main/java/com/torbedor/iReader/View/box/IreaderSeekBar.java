/*
 * Each setter stores its value and calls invalidate, and onDraw reads that state in order:
 * background rect, the stock bar and thumb, end icons or texts, the position dot, then the thumb
 * label. onTouchEvent can refuse presses that land away from the thumb.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * The read-menu seek bar. Its progress runs from 0; setMin only shifts the number shown on the
 * thumb. It can draw a track background, text or icons at both ends, the value on the thumb and
 * a mark at a fixed position.
 */
public class IreaderSeekBar extends SeekBar {
    private static final int TEXT_COLOR = 0xFF666666;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Only added to the label; with mMin 1 and progress 0 the thumb reads 1.
     */
    private int mMin;
    private boolean justDownThumb;
    private boolean needPosition;
    /**
     * -1 means no mark; onDraw also needs needPosition and a max above 0.
     */
    private int positionCertain = -1;
    private boolean needDrawBG;
    private int bgColor;
    private int drawLeftRightPadding;
    private Drawable leftDrawable;
    private Drawable rightDrawable;
    private String leftText;
    private String rightText;
    private boolean needShowThumbNum;
    private String thumbShow;
    /**
     * Minimum slop in pixels for the touch filter, so a small thumb drawable can still be pressed
     * from this far away.
     */
    private int thumbBgSize;

    public IreaderSeekBar(Context context) {
        super(context);
    }

    public IreaderSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IreaderSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public synchronized void setMin(int min) {
        mMin = min;
        invalidate();
    }

    /**
     * With true, a touch only starts a drag when it lands on the thumb.
     */
    public void setIsJustDownThumb(boolean justDownThumb) {
        this.justDownThumb = justDownThumb;
    }

    public void needPosition(boolean need) {
        needPosition = need;
        invalidate();
    }

    public void setPositionCertain(int position) {
        positionCertain = position;
        invalidate();
    }

    public void setNeedDrawBG(boolean need) {
        needDrawBG = need;
        invalidate();
    }

    public void setBGColor(int color) {
        bgColor = color;
        invalidate();
    }

    public void setmBackgroundDrawable(Drawable drawable) {
        setBackground(drawable);
    }

    public void setDrawLeftRightPadding(int value) {
        drawLeftRightPadding = value;
        invalidate();
    }

    public void setLeftDrawable(Drawable drawable) {
        leftDrawable = drawable;
        invalidate();
    }

    public void setRightDrawable(Drawable drawable) {
        rightDrawable = drawable;
        invalidate();
    }

    public void setLeftText(String text) {
        leftText = text;
        invalidate();
    }

    public void setRightText(String text) {
        rightText = text;
        invalidate();
    }

    public void setNeedShowThumbNum(boolean need) {
        needShowThumbNum = need;
        invalidate();
    }

    /**
     * Text shown on the thumb instead of the number; null shows the number.
     */
    public void setThumbShow(String s) {
        thumbShow = s;
        invalidate();
    }

    public void setThumbBgSize(int size) {
        thumbBgSize = size;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (justDownThumb && event.getAction() == MotionEvent.ACTION_DOWN && getThumb() != null) {
            int slop = Math.max(thumbBgSize, getThumb().getBounds().width());
            // The thumb bounds are taken as relative to the track, so the left padding is added.
            // With padding 20, centre 100 and slop 40, a press at x 150 is 30 away and starts a
            // drag; at x 170 it is 50 away and the gesture is refused.
            float thumbX = getPaddingLeft() + getThumb().getBounds().centerX();
            if (Math.abs(event.getX() - thumbX) > slop) {
                return false;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (needDrawBG) {
            paint.setColor(bgColor);
            // Drawn before super.onDraw so the stock track and thumb paint over it.
            canvas.drawRect(drawLeftRightPadding, 0, w - drawLeftRightPadding, h, paint);
        }
        super.onDraw(canvas);
        paint.setColor(TEXT_COLOR);
        // Text is a third of the height, baseline a third of that below the centre: with h 60,
        // size 20 and baseline about 36.7.
        paint.setTextSize(h / 3f);
        float baseline = h / 2f + paint.getTextSize() / 3f;
        if (leftDrawable != null) {
            // Square icon of its intrinsic height capped at h, or h when that is 0 or less,
            // centred vertically; an icon takes the place of the text on its side.
            int size = Math.min(h, leftDrawable.getIntrinsicHeight() > 0 ? leftDrawable.getIntrinsicHeight() : h);
            leftDrawable.setBounds(drawLeftRightPadding, (h - size) / 2, drawLeftRightPadding + size, (h + size) / 2);
            leftDrawable.draw(canvas);
        } else if (leftText != null) {
            canvas.drawText(leftText, drawLeftRightPadding, baseline, paint);
        }
        if (rightDrawable != null) {
            int size = Math.min(h, rightDrawable.getIntrinsicHeight() > 0 ? rightDrawable.getIntrinsicHeight() : h);
            rightDrawable.setBounds(w - drawLeftRightPadding - size, (h - size) / 2, w - drawLeftRightPadding, (h + size) / 2);
            rightDrawable.draw(canvas);
        } else if (rightText != null) {
            canvas.drawText(rightText, w - drawLeftRightPadding - paint.measureText(rightText), baseline, paint);
        }
        int track = w - getPaddingLeft() - getPaddingRight();
        if (needPosition && positionCertain >= 0 && getMax() > 0) {
            // Maps positionCertain onto the padded track: width 220, paddings 10 and max 100 put
            // position 25 at 10 + 200 × 0.25 = 60.
            float x = getPaddingLeft() + track * (positionCertain / (float) getMax());
            canvas.drawCircle(x, h / 2f, h / 10f, paint);
        }
        if (needShowThumbNum && getThumb() != null) {
            // With mMin 5 and progress 3 the label reads 8; it is centred on the thumb by half its
            // measured width.
            String text = thumbShow != null ? thumbShow : String.valueOf(getProgress() + mMin);
            float x = getPaddingLeft() + getThumb().getBounds().centerX() - paint.measureText(text) / 2;
            canvas.drawText(text, x, baseline, paint);
        }
    }

}
