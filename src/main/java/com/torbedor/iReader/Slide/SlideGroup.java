/*
 * Holds the rows of one slide group, creating the list on the first add; size and index lookups
 * answer 0 or null while no rows exist.
 */
package com.torbedor.iReader.Slide;

import java.util.ArrayList;

public class SlideGroup {
    public ArrayList<SlideRow> rows; // 保存滑动页面的当前的行

    public void addChildren(SlideRow child) {
        if (rows == null)
            rows = new ArrayList<SlideRow>(); // 新建保存每一行的ArrayList
        rows.add(child);
    }

    public SlideRow getRow(int index) {
        // Out-of-range indexes and an empty group both return null rather than throwing.
        if (index >= sizeRow() || index < 0 || isRowEmpty())
            return null;
        return rows.get(index);

    }

    public boolean isRowEmpty() {
        return rows == null || rows.isEmpty();
    }

    public int sizeRow() {

        return isRowEmpty() ? 0 : rows.size();
    }
}
