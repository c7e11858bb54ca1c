/*
 * Sets a TextView's text color from a themed color state list when the resource is a color; other
 * views and resource types are left alone.
 */
package com.torbedor.iReader.theme.entity;

import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.theme.loader.ThemeManager;

public class ControlColorEntity extends ThemeAttrEntity {
    @Override
    public void apply(View view, boolean force) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if ("color".equals(resType)) {
                textView.setTextColor(ThemeManager.getInstance().getColorStateList(resId));
            }
        }
    }
}
