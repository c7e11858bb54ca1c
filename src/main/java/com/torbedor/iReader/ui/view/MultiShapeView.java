package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.torbedor.iReader.batch.ui.view.CoverView;

/**
 * The picture of a pay-close confirmation, loaded like a book cover.
 */
public class MultiShapeView extends CoverView {

    public MultiShapeView(Context context) {
        super(context);
    }

    public MultiShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm, boolean bDelayDraw) {
        // CoverView draws nothing itself: the picture is shown as the ImageView's drawable.
        setImageDrawable(new BitmapDrawable(getResources(), bm));
    }
}
