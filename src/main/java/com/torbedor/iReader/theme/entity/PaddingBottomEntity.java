/*
 * Replaces only the bottom padding with a themed dimension, keeping the other three sides, and
 * marks itself as a dynamic attribute for ThemeViewEntry.
 */
package com.torbedor.iReader.theme.entity;

import android.view.View;

import com.torbedor.iReader.theme.loader.ThemeManager;

public class PaddingBottomEntity extends ThemeAttrEntity {
    @Override
    public boolean isDyncAttr(){
        return true;
    }

    @Override
    public void apply(View view, boolean force) {
        if ("dimen".equals(resType)) {
            ThemeManager themeManager = ThemeManager.getInstance();
            int bottom = themeManager.getDimensionPixelSize(resId);
            // The left, top and right values are read back from the view, so only the bottom side
            // changes.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
        }

    }
}
