/*
 * An ImageView that creates, in every constructor, an image-loading target which forwards each
 * bitmap it receives to setImageBitmap(bitmap, bDelayDraw), with the delay flag set when the
 * bitmap was not local. The single-argument setImageBitmap goes to the same overload with the flag
 * false. A press-effect flag, true by default, is kept for callers through its getter and setter.
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.torbedor.iReader.cache.glide.request.target.ZyImageTargetView;

public class CoverView extends ImageView {
    protected boolean pressEffect = true;

    public CoverView(Context context) {
        super(context);
        init(context);
    }

    public CoverView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // isLocal is inverted here, so a local bitmap arrives with bDelayDraw false and any other
        // bitmap with true.
        targetView = new ZyImageTargetView(context) {
            @Override
            public void setImageBitmap(Bitmap bitmap, String url, boolean isLocal) {
                CoverView.this.setImageBitmap(bitmap, !isLocal);
            }
        };
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Returned as Object, so callers must cast it to the target type before use.
     */
    public Object getZyTargetView() {
        return targetView;
    }

    /**
     * Public and set by init from each constructor, so it is non-null once a CoverView exists
     * unless it is reassigned.
     */
    public Object targetView;

    public boolean isPressEffect() {
        return pressEffect;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        setImageBitmap(bm, false);
    }

    public void setImageBitmap(Bitmap bm, boolean bDelayDraw) {

    }

    public void setPressEffect(boolean pressEffect) {
        this.pressEffect = pressEffect;
    }

    public void resetCover(){

    }

    public void setCoverDefault(){

    }

    public void setImageDefault(BitmapDrawable bitmapDrawable){

    }

    public void setImageDefault(Bitmap bitmap){

    }

}
