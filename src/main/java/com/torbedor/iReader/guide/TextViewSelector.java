/*
 * A TextView that darkens its text while pressed. It puts the same colour matrix as
 * ImageViewSelector on the text paint. Touch down and up toggle the pressed state after normal
 * dispatch. Because only the text paint is filtered, anything drawn without that paint, such as
 * the background, keeps its colours.
 */
package com.torbedor.iReader.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class TextViewSelector extends TextView {
    private ColorMatrixColorFilter colorFilter;
    
    public TextViewSelector(Context context) {
        super(context);
        initColorFilter();
    }
    
    public TextViewSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColorFilter();
    }
    
    private final void initColorFilter() {
        ColorMatrix cMatrix = new ColorMatrix();
        // Scales each colour channel by 0.8 plus a small offset and leaves alpha alone, e.g. a
        // channel value of 200 becomes about 160.7.
        cMatrix.set(new float[]{0.8f, 0, 0, 0, 0.7f, 0,
                0.8f, 0, 0, 0.7f, 0, 0, 0.8f, 0,
                0.7f, 0, 0, 0, 1, 0});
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
        
        return touch;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        
    }
    
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if(pressed){
        	// The filter is set on the shared text paint, so every glyph drawn afterwards is
        	// tinted until the filter is cleared.
        	getPaint().setColorFilter(colorFilter);
        }else{
        	getPaint().setColorFilter(null);
        }
        // Changing the paint does not redraw by itself, so the view asks for a redraw.
        invalidate();
    }
}
