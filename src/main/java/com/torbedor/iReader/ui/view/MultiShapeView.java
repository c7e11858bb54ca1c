package com.torbedor.iReader.ui.view;

import android.content.Context;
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
}
