package com.torbedor.iReader.tools;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtil {

    /**
     * The height the list needs to show at most maxNum of the adapter's items at the given width:
     * the measured rows, the dividers between them and the list's padding.
     */
    public static int getIdeaLimitListViewHeight(ListView listView, ListAdapter adapter, int maxNum, int width) {
        if (listView == null || adapter == null) {
            return 0;
        }
        int count = Math.min(adapter.getCount(), maxNum);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, width), View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, listView);
            if (item == null) {
                continue;
            }
            item.measure(widthSpec, heightSpec);
            height += item.getMeasuredHeight();
        }
        if (count > 1) {
            height += listView.getDividerHeight() * (count - 1);
        }
        return height + listView.getPaddingTop() + listView.getPaddingBottom();
    }
}
