/*
 * Sets a view's layout height from a themed dimension resource; isDyncAttr returns true, so
 * ThemeViewEntry applies it through applyDyncAttr rather than applyImmedialte.
 */
package com.torbedor.iReader.theme.entity;

import android.view.View;

import com.torbedor.iReader.theme.loader.ThemeManager;

public class LayoutHeightEntity extends ThemeAttrEntity {
    @Override
    public boolean isDyncAttr(){
        return true;
    }

    @Override
    public void apply(View view, boolean force) {
        if ("dimen".equals(resType)) {
            // A view without layout params, such as one not yet added to a parent, is skipped.
            if (view.getLayoutParams() != null) {
                ThemeManager themeManager = ThemeManager.getInstance();
                view.getLayoutParams().height = themeManager.getDimensionPixelSize(resId);
                // Changing the height field alone does not relayout; passing the params back to
                // setLayoutParams requests a new layout.
                view.setLayoutParams(view.getLayoutParams());
            }
        }
    }
}
