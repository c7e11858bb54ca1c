/*
 * Reads a themed string resource and sets the view's background from it, so the string decides
 * which drawable or color is used for the current theme.
 */
package com.torbedor.iReader.theme.entity;

import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.theme.loader.ThemeManager;

/**
 *  动态背景，根据字符串资源的值设置背景。格式为"drawable:drawableName"或"color:colorName"
 */
public class DynamicBackgroundEntity extends ThemeAttrEntity {

    @Override
    public void apply(View view, boolean force) {
        if ("string".equals(resType)) {
            ThemeManager themeManager = ThemeManager.getInstance();
            String type = themeManager.getString(resId);
            // An empty or null string, or one with neither prefix, leaves the background
            // unchanged.
            if (!TextUtils.isEmpty(type)) {
                if (type.startsWith("drawable:")) {
                    // For example "drawable:bg_page" gives drawableName "bg_page", which is looked
                    // up by name under the drawable type; "color:bg_page" works the same way under
                    // color.
                    String drawableName = type.substring("drawable:".length());
                    int drawableId = themeManager.getIdentifier(drawableName, "drawable");
                    //noinspection deprecation
                    view.setBackgroundDrawable(themeManager.getDrawable(drawableId,false));
                } else if (type.startsWith("color:")) {
                    String colorName = type.substring("color:".length());
                    int colorId = themeManager.getIdentifier(colorName, "color");
                    view.setBackgroundColor(themeManager.getColor(colorId));
                }
            }
        }
    }

}
