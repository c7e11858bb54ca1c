/*
 * Lists the pages of a handwritten notebook, one row per NotePage, each titled with its page
 * number. setData stores the caller's list as is, and setSelectedChapter picks the page drawn in
 * the accent color. Neither method refreshes the view, so callers notify afterwards. Rows reuse a
 * ChapterHolder through the view tag.
 */
package com.torbedor.ReadComponent.ReadModule.Catalog;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.handwrite.engine.NotePage;
import com.torbedor.iReader.tools.Util;

import java.util.List;

public class AdapterNotebookChaps extends BaseAdapter {
    private List<NotePage> mList;
    /**
     * Obtained when the adapter is constructed, so the app context must already exist by then.
     */
    private final LayoutInflater mInflater = (LayoutInflater) AppState.getAppContext().getSystemService("layout_inflater");
    private NotePage mSelectedPage;

    public AdapterNotebookChaps() {
    }

    public int getCount() {
        return this.mList == null ? 0 : this.mList.size();
    }

    /**
     * Expects setData to have been called; until then getCount returns 0, so a list does not
     * request items.
     */
    public Object getItem(int position) {
        return this.mList.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    @SuppressLint({"InflateParams"})
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterNotebookChaps.ChapterHolder holder;

        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.notebook_chap_item, null);
            TextView title = convertView.findViewById(R.id.item_title);
            TextView time = convertView.findViewById(R.id.item_time);
            holder = new AdapterNotebookChaps.ChapterHolder();
            holder.mTextTitle = title;
            holder.mTextTime = time;
        } else {
            holder = (AdapterNotebookChaps.ChapterHolder) convertView.getTag();
        }

        NotePage page = this.mList.get(position);
        if (page != null) {
            // Example: mPageNum 3 gives the title "第3页".
            holder.setTitle("第" + page.mPageNum + "页");
            // Selection is matched by page number, not identity, so a page with the same number
            // from a new list stays highlighted.
            if (this.mSelectedPage != null && this.mSelectedPage.mPageNum == page.mPageNum) {
                holder.setTextColorSelected();
            } else {
                holder.setTextColorNormal();
            }
        } else {
            // A null page blanks both texts but leaves the row's previous color.
            holder.setTitle("");
            holder.setTime("");
        }
        convertView.setTag(holder);

        return convertView;
    }

    public void setData(List<NotePage> list) {
        this.mList = list;
    }

    public void setSelectedChapter(NotePage selectedChap) {
        this.mSelectedPage = selectedChap;
    }

    /**
     * The setters skip any view that the layout did not provide.
     */
    public static class ChapterHolder {
        TextView mTextTitle;
        TextView mTextTime;

        public ChapterHolder() {
        }

        public void setTextColor(int color) {
            if (this.mTextTitle != null) {
                this.mTextTitle.setTextColor(color);
            }

            if (this.mTextTime != null) {
                this.mTextTime.setTextColor(color);
            }

        }

        /**
         * Normal rows use the secondary text color and selected rows the accent color, both passed
         * through Util.getNightColor.
         */
        public void setTextColorNormal() {
            this.setTextColor(Util.getNightColor(AppState.getResources().getColor(R.color.color_common_text_secondary)));
        }

        public void setTextColorSelected() {
            this.setTextColor(Util.getNightColor(AppState.getResources().getColor(R.color.color_common_text_accent)));
        }

        public void setTime(String time) {
            if (this.mTextTime != null) {
                this.mTextTime.setText(time);
            }

        }

        public void setTitle(String title) {
            if (this.mTextTitle != null) {
                this.mTextTitle.setText(title);
            }

        }
    }
}
