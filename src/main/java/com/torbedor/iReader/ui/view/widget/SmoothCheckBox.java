/*
 * A CheckBox whose checked state can be set with or without the drawable's state animation.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The check mark of the selected row of a list dialog.
 */
public class SmoothCheckBox extends CheckBox {

    public SmoothCheckBox(Context context) {
        super(context);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
        // Without animation the drawables jump straight to the new state's image instead of
        // playing their transition.
        if (!animate) {
            jumpDrawablesToCurrentState();
        }
    }
}
