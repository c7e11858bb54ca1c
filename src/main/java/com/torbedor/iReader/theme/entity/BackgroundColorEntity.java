/*
 * Applies a themed background from resource id resId: a color resource becomes a ColorDrawable, a
 * drawable resource is fetched through ThemeManager, and any other resource type leaves the view
 * unchanged.
 */
package com.torbedor.iReader.theme.entity;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.torbedor.iReader.theme.loader.ThemeManager;

public class BackgroundColorEntity extends ThemeAttrEntity {


    @Override
    public void apply(View view, boolean force) {
        ThemeManager themeManager = ThemeManager.getInstance();
        if ("color".equals(resType)) {
            view.setBackgroundDrawable(new ColorDrawable(themeManager.getColor(resId)));
        } else if ("drawable".equals(resType)) {
            // false is passed as getDrawable's second argument, unlike ImageSrcEntity, which
            // computes it from the mode bits.
            Drawable db = themeManager.getDrawable(resId, false);
            //noinspection deprecation
            view.setBackgroundDrawable(db);
        }

    }
}
