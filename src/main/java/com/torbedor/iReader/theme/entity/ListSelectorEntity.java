/*
 * Matches AbsListView list selectors backed by color or drawable resources but changes nothing on
 * the view in either case.
 */
package com.torbedor.iReader.theme.entity;

import android.view.View;
import android.widget.AbsListView;

public class ListSelectorEntity extends ThemeAttrEntity {
    @Override
    public void apply(View view, boolean force) {
        if (view instanceof AbsListView) {
            AbsListView absListView = (AbsListView) view;
            // 列表选择器暂不做换肤处理
            if ("color".equals(resType)) {
            } else if ("drawable".equals(resType)) {
            }
        }

    }
}
