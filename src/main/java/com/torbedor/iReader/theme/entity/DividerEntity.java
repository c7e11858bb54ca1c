/*
 * Themes the divider of a ListView from a color or drawable resource; views that are not ListViews
 * are ignored.
 */
package com.torbedor.iReader.theme.entity;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.torbedor.iReader.theme.loader.ThemeManager;

public class DividerEntity extends ThemeAttrEntity {

    /**
     * Height in pixels applied only to color dividers.
     */
    public int dividerHeight = 1;//px

    @Override
    public void apply(View view, boolean force) {
        if (view instanceof ListView) {
            ListView listView = (ListView) view;
            if ("color".equals(resType)) {
                int color = ThemeManager.getInstance().getColor(resId);
                listView.setDivider(new ColorDrawable(color));
                // A ColorDrawable has no intrinsic height, so ListView.setDivider would leave no
                // usable divider height; the height is set explicitly afterwards, while drawable
                // dividers keep their own intrinsic height.
                listView.setDividerHeight(dividerHeight);
            } else if ("drawable".equals(resType)) {
                listView.setDivider(ThemeManager.getInstance().getDrawable(resId));
            }
        }

    }
}
