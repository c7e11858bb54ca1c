/*
 * Both constructors switch the bar to indeterminate mode, and setProgressColor tints that
 * indeterminate drawable with one colour.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A spinning progress bar whose colour follows the theme.
 */
public class MaterialProgressBar extends ProgressBar {

    public MaterialProgressBar(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void setProgressColor(int color) {
        // ColorStateList.valueOf gives the same colour for every view state.
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
