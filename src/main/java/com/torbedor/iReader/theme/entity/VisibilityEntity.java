/*
 * Sets a view's visibility from a themed integer resource, so a theme can show or hide a view.
 */
package com.torbedor.iReader.theme.entity;

import android.view.View;

import com.torbedor.iReader.theme.loader.ThemeManager;

public class VisibilityEntity extends ThemeAttrEntity {
    @Override
    public void apply(View view, boolean force) {
        if ("integer".equals(resType)) {
            ThemeManager themeManager = ThemeManager.getInstance();
            int vibility = themeManager.getInteger(resId);
            // Only VISIBLE (0), INVISIBLE (4) or GONE (8) are used; for example 8 hides the view,
            // while 5 leaves it untouched.
            if(vibility == View.VISIBLE || vibility == View.INVISIBLE||vibility == View.GONE){
                view.setVisibility(vibility);
            }
        }

    }

}
