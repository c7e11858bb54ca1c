/*
 * Sets a TextView's text color from a themed color state list, so pressed and other states keep
 * their own colors; other views and resource types are ignored.
 */
package com.torbedor.iReader.theme.entity;

import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.theme.loader.ThemeManager;

public class TextColorEntity extends ThemeAttrEntity {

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
