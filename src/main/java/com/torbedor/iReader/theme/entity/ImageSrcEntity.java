/*
 * Sets an ImageView's image from a themed drawable, choosing the drawable's second lookup argument
 * from the entity's mode bits combined with the current theme mode.
 */
package com.torbedor.iReader.theme.entity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.torbedor.iReader.theme.loader.ThemeManager;

public class ImageSrcEntity extends ThemeAttrEntity {
    @Override
    public void apply(View view, boolean force) {
        if ("drawable".equals(resType)) {
            ThemeManager themeManager = ThemeManager.getInstance();
            // True only when bit 0 is set in both values: mode 1 with theme mode 3 gives 1 & 3 & 1
            // = 1, while mode 2 with theme mode 3 gives 0.
            boolean night = (mode & themeManager.getThemeMode() & 1) != 0;
            Drawable db = themeManager.getDrawable(resId, night);
            if (view instanceof ImageView) {
                ImageView img = (ImageView) view;
                img.setImageDrawable(db);
            }
        }
    }
}
