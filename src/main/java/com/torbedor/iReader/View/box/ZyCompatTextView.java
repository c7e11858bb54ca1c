/*
 * Pins a text view's color and size to values read from the SettingPreferenceItemTextView styled
 * attributes. When Util.isBrandAndLowerAndroid50 returns true for the hard-coded brand, those
 * values replace whatever later setTextColor and setTextSize calls pass. The three-argument
 * constructor reads the pinned values once, and a value of 0 means nothing is pinned, so the
 * caller's value goes through. setTextColorForce always skips the pin.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.Util;

/**
 * 修复 vivo Android5.0 主题变色报色
 *
 */
public class ZyCompatTextView extends AppCompatTextView {

    /**
     * Pinned color from preferenceTextColor; 0, which is also fully transparent, counts as unset.
     */
    private int textColor = 0;
    /**
     * Pinned size in pixels from preferenceTextSize; 0 means unset.
     */
    private float textSize = 0;

    public ZyCompatTextView(Context context) {
        super(context);
    }

    @Override
    public void setTextColor(@ColorInt int textColor) {
        if (Util.isBrandAndLowerAndroid50("vivo") && this.textColor != 0) {
            textColor = this.textColor;
        }

        super.setTextColor(textColor);
    }

    public void setTextColorForce(@ColorInt int textColor) {
        super.setTextColor(textColor);
    }

    @Override
    public void setTextSize(int unit, float size) {
        // The pinned size is in pixels, so it is applied in pixels whatever the caller's unit.
        if (Util.isBrandAndLowerAndroid50("vivo") && textSize != 0) {
            size = textSize;
            unit = TypedValue.COMPLEX_UNIT_PX;
        }

        super.setTextSize(unit, size);
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        // A pinned color replaces the whole state list with one color, so pressed or disabled
        // states no longer change it.
        if (Util.isBrandAndLowerAndroid50("vivo") && textColor != 0) {
            super.setTextColor(textColor);
        }
        else {
            super.setTextColor(colors);
        }
    }

    /**
     * The styled attributes are read here too, unlike the one-argument constructor, where both
     * fields stay 0 and pinning never applies.
     */
    public ZyCompatTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ZyCompatTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Setter calls made while the super constructor runs still see both fields as 0, so they
        // pass through unpinned.
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context
                .obtainStyledAttributes(attrs, R.styleable.SettingPreferenceItemTextView, defStyleAttr, 0);
        textColor = typedArray
                .getColor(R.styleable.SettingPreferenceItemTextView_preferenceTextColor, 0);
        textSize = typedArray
                .getDimensionPixelSize(R.styleable.SettingPreferenceItemTextView_preferenceTextSize, 0);
        typedArray.recycle();
    }
}
