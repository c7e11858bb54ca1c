/*
 * AppCompat check box that adds no behavior of its own: its three constructors and its
 * setButtonDrawable override all pass their arguments straight to AppCompatCheckBox, so it acts
 * exactly like the parent class.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

public class ZyCheckBox extends AppCompatCheckBox {

    public ZyCheckBox(Context context) {
        super(context);
    }

    @Override
    public void setButtonDrawable(@Nullable Drawable drawable) {
        super.setButtonDrawable(drawable);
    }

    public ZyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZyCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
