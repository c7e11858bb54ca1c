package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * A checkable button of a button group, with its background given by resource id.
 */
public class CompoundButton_EX extends CompoundButton {

    public CompoundButton_EX(Context context) {
        super(context);
    }

    public CompoundButton_EX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundResourceId(int resId) {
        setBackgroundResource(resId);
    }
}
