/*
 * Lists a book's bookmarks grouped by catalog entry. refresh sorts a copy on the thread pool by
 * catalog index, then date, then chapter index, and writes it back to the live list on the main
 * thread. It also flags the first mark of each group, so onBindViewHolder shows that group's
 * chapter title. getView inflates rows and keeps a RecyclerView.ViewHolder subclass in the view
 * tag. Positions are resolved through the ReaderController; without one, sorting is skipped and no
 * titles are shown.
 */
package com.torbedor.ReadComponent.ReadModule.Catalog;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark;
import com.torbedor.ReadComponent.ReadModule.util.ReadColorSupportUtil;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.ReaderController;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.threadpool.ThreadPool;
import com.torbedor.iReader.tools.TimeUtil;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AdapterMarks extends AbsAdapter {
    /**
     * These hide the base-class fields of the same names; the constructor fills both from the same
     * arguments.
     */
    private int mFontColor;
    private LayoutInflater mInflater;
    private ReaderController mCore;
    private BaseBook mBook;

    public AdapterMarks(List datas, BaseBook book, int fontColor, ReaderController docView) {
        super(datas, fontColor);
        this.mCore = docView;
        this.mFontColor = fontColor;
        this.mBook = book;
        this.mInflater = (LayoutInflater) AppState.getAppContext().getSystemService("layout_inflater");
        this.setDatas(datas);
    }

    /**
     * Returns 0 when the controller or mark is null, so all such marks fall into one group.
     */
    private int getChapCatalogIndex(BookMark bk) {
        return this.mCore != null && bk != null ? this.mCore.getPositionCatalogIndex(bk.position) : 0;
    }

    /**
     * Used only as the last tie-breaker, when two marks share a catalog entry and a timestamp.
     */
    private int getChapIndex(BookMark bk) {
        return core.getPositionChapIndexContainNegative(bk.position);
    }

    @SuppressWarnings("unchecked")
    private void sortByChap(final List list) {
        final List<Object> temp = new ArrayList(list);
        // Pairs that are not both BookMarks compare as equal. Example: marks in catalog entries 2
        // and 5 order 2 first regardless of date; within one entry, older marks come first.
        Collections.sort(temp, new Comparator() {
            public int compare(Object item1, Object item2) {
                int reValue = 0;
                if (item1 instanceof BookMark && item2 instanceof BookMark) {
                    BookMark bk1 = (BookMark) item1;
                    BookMark bk2 = (BookMark) item2;
                    if (AdapterMarks.this.getChapCatalogIndex(bk1) == AdapterMarks.this.getChapCatalogIndex(bk2)) {
                        if (bk1.date != bk2.date) {
                            if (bk1.date - bk2.date > 0L) {
                                reValue = 1;
                            } else {
                                reValue = -1;
                            }
                        } else {
                            reValue = Float.compare(AdapterMarks.this.getChapIndex(bk1), AdapterMarks.this.getChapIndex(bk2));
                        }
                    } else {
                        reValue = Integer.compare(AdapterMarks.this.getChapCatalogIndex(bk1), AdapterMarks.this.getChapCatalogIndex(bk2));
                    }
                }
                return reValue;
            }
        });
        // The live list is replaced on the main thread, where the adapter reads it. The enabled
        // flags below are set on the same BookMark objects from the pool thread.
        AppState.runOnMainThread(new Runnable() {
            public void run() {
                list.clear();
                list.addAll(temp);
            }
        });
        // Only the first mark of each catalog entry shows the chapter title.
        int preIndex = -2;
        // -2 means no group seen yet. Example: marks in catalog entries 1, 1 and 4 get enabled
        // true, false, true.
        for (Object item : temp) {
            if (item instanceof BookMark) {
                if (preIndex == -2 || preIndex != this.getChapCatalogIndex((BookMark) item)) {
                    ((BookMark) item).enabled = true;
                    preIndex = this.getChapCatalogIndex((BookMark) item);
                } else {
                    ((BookMark) item).enabled = false;
                }
            }
        }
    }

    /**
     * Rows are inflated without a parent; onCreateViewHolder then gives the row its own layout
     * params.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        RecyclerView.ViewHolder holder;
        View view = convertView;
        if (convertView == null) {
            view = this.mInflater.inflate(R.layout.pop_read_mark_item, null);
            holder = this.onCreateViewHolder((ViewGroup) view);
        } else {
            holder = (MarkHolder) convertView.getTag();
        }
        onBindViewHolder(holder, position);
        view.setTag(holder);
        return view;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BookMark bk = (BookMark) this.getItem(position);
        MarkHolder holder = (MarkHolder) viewHolder;
        if (bk != null) {
            // Reuses a shared Date instead of allocating one per row; it is formatted right after
            // setTime.
            Date date = Util.dateHolder;
            date.setTime(bk.date);

            String day = TimeUtil.getDateYMDHMS(date);
            String summary = bk.summary;
            if (ReadSettingsManager.getInstance().getReadConfig().enableFanJian) {
                summary = core.convertStrFanJian(summary, 1);
            }

            // The chapter title appears only on a group's first mark, and only when the controller
            // returns a non-empty name.
            if (bk.enabled && this.mCore != null) {
                String title = this.mCore.getChapterNameByPosition(bk.position);
                if (!TextUtils.isEmpty(title)) {
                    holder.mTitle.setText(title);
                    holder.mTitle.setVisibility(View.VISIBLE);
                } else {
                    holder.mTitle.setVisibility(View.GONE);
                }
            } else {
                holder.mTitle.setVisibility(View.GONE);
            }


            holder.mSumTextView.setText(summary);
            holder.mDateTextView.setText(day);
            holder.mPTextView.setVisibility(View.GONE);
        }

    }

    /**
     * The parent passed in is the inflated row itself, not a list container. Colors are applied
     * once per holder through ReadColorSupportUtil, using the factors given here.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        parent.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        TextView title = parent.findViewById(R.id.chap_name);
        TextView summary = parent.findViewById(R.id.item_content_id);
        TextView date = parent.findViewById(R.id.item_content_date_id);
        TextView p = parent.findViewById(R.id.item_content_p_id);
        ImageView div = parent.findViewById(R.id.item_div);
        ImageView icon = parent.findViewById(R.id.icon_mark);
        MarkHolder holder = new MarkHolder(parent);
        holder.mTitle = title;
        holder.mSumTextView = summary;
        holder.mDateTextView = date;
        holder.mPTextView = p;
        holder.mDiv = div;
        holder.mIcon = icon;
        ReadColorSupportUtil.setTextColor(holder.mTitle);
        ReadColorSupportUtil.setTextColor(holder.mSumTextView);
        ReadColorSupportUtil.setTextColor(holder.mDateTextView, 0.35F);
        ReadColorSupportUtil.setTextColor(holder.mPTextView, 0.25F);
        ReadColorSupportUtil.setImageDrawable(holder.mIcon, 0.25F);
        ReadColorSupportUtil.setImageDrawable(holder.mDiv, 0.25F);
        return holder;
    }

    /**
     * When there is no controller, the list is not sorted but is still redrawn.
     * notifyDataSetChanged is posted after the write-back runnable that sortByChap queues.
     */
    public void refresh() {
        ThreadPool.submit(new Runnable() {
            public void run() {
                if (AdapterMarks.this.mCore != null) {
                    AdapterMarks.this.sortByChap(AdapterMarks.this.getDatas());
                }

                AppState.runOnMainThread(new Runnable() {
                    public void run() {
                        AdapterMarks.this.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    static class MarkHolder extends RecyclerView.ViewHolder {
        TextView mTitle;
        TextView mSumTextView;
        TextView mDateTextView;
        TextView mPTextView;
        ImageView mDiv;
        ImageView mIcon;

        public MarkHolder(View itemView) {
            super(itemView);
        }
    }
}
