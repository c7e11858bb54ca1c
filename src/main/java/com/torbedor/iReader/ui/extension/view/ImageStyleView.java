/*
 * Every setter, including setTextColor, stores its value and then rebuilds a fresh
 * GradientDrawable background. Because of that, the look always reflects the latest type, colour,
 * border padding, selection and text colour, whatever order they are set in.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A text button drawn on a rounded colour block; when selected the block gets a border of the
 * text colour, set off from the block by the border padding.
 */
public class ImageStyleView extends TextView {
    private int mType;
    private int mColor;
    private int mBorderPadding;
    private boolean mIsSelect;

    public ImageStyleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public ImageStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setType(int type) {
        mType = type;
        updateBackground();
    }

    public void setColor(int color) {
        mColor = color;
        updateBackground();
    }

    public void setBorderPadding(int padding) {
        mBorderPadding = padding;
        updateBackground();
    }

    public void setIsSelect(boolean isSelect) {
        mIsSelect = isSelect;
        // Also sets the view's own selected state, so state-based resources on it follow the same
        // flag.
        setSelected(isSelect);
        updateBackground();
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        updateBackground();
    }

    private void updateBackground() {
        GradientDrawable block = new GradientDrawable();
        block.setColor(mColor);
        // mType is used as the corner radius in dp and turned into pixels; for example type 4 at
        // density 2 gives an 8 px radius.
        block.setCornerRadius(mType * getResources().getDisplayMetrics().density);
        if (mIsSelect) {
            // The stroke width is the border padding in pixels, at least 1, drawn in the current
            // text colour; that is why setTextColor also rebuilds the background.
            block.setStroke(Math.max(1, mBorderPadding), getCurrentTextColor());
        }
        setBackground(block);
    }
}
