/*
 * An ImageView that darkens itself while pressed by applying a colour-matrix filter.
 * dispatchTouchEvent lets normal handling run first, then marks the view pressed on down and
 * unpressed on up. The overridden setPressed applies or clears the filter. setCanPress(false) both
 * disables the view and suppresses the tint.
 */
package com.torbedor.iReader.guide;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImageViewSelector extends ImageView {
    private ColorMatrixColorFilter colorFilter;
    private boolean canPress = true;

    public ImageViewSelector(Context context) {
        // Each constructor chains to the three-argument one, which builds the filter; the later
        // calls rebuild it again.
        this(context, null);
        initColorFilter();
    }

    public ImageViewSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initColorFilter();
    }

    public ImageViewSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColorFilter();
    }

    private final void initColorFilter() {
        ColorMatrix cMatrix = new ColorMatrix();
        // Each colour channel is scaled by 0.8 and gets a 0.7 offset, while alpha is kept. For
        // example, a channel value of 200 becomes about 160.7, so the image turns a little darker.
        cMatrix.set(new float[] { 0.8f, 0, 0, 0, 0.7f, 0,
                0.8f, 0, 0, 0.7f, 0, 0, 0.8f, 0,
                0.7f, 0, 0, 0, 1, 0 });
        colorFilter = new ColorMatrixColorFilter(cMatrix);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        boolean touch = super.dispatchTouchEvent(event);

        int action = event.getAction();
        // Only down and up change the pressed state; other actions leave it as it was.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                break;

            case MotionEvent.ACTION_UP:
                setPressed(false);
                break;
        }

        // The result from normal dispatch is returned unchanged, so the tint has no effect on
        // whether the event counts as consumed.
        return touch;
    }

    public void setCanPress(boolean canPress) {
        setEnabled(canPress);
        this.canPress = canPress;
    }

    /**
     * Only replaces the stored filter; it shows the next time setPressed(true) runs.
     */
    public void setColorMatrix(ColorMatrix cMatrix) {
        colorFilter = new ColorMatrixColorFilter(cMatrix);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // The tint needs both the canPress flag and the pressed state; any other combination
        // removes it.
        if (canPress && pressed) {
            setColorFilter(colorFilter);
        } else {
            clearColorFilter();
        }
    }

}
