/*
 * Backs a RecyclerView of reading notes held in a copy-on-write list, picking a holder for each
 * item's UI type and binding items by position. After the list is changed through setData,
 * addData, remove or removeAll, refresh sorts it on a ThreadPool thread by chapter or by time, as
 * mSortByChap selects, and then posts notifyDataSetChanged to the main thread. Both sorts also set
 * the showHeader and sortByChap flags on each LocalIdeaBean. Export mode, select-all and the
 * chapter group and item check handlers change the isGroupChecked and isItemChecked flags on the
 * items in place and then redraw the whole list. An item's chapter is the catalog index the
 * ReaderController gives for its positionS string.
 */
package com.torbedor.ReadComponent.ReadModule.Catalog;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.ReadComponent.ReadModule.Catalog.holder.BaseHolder;
import com.torbedor.ReadComponent.ReadModule.Catalog.holder.LocalNoteHolder;
import com.torbedor.ReadComponent.ReadModule.Catalog.holder.WonderfulNoteHolder;
import com.torbedor.ReadComponent.ReadModule.Catalog.holder.WonderfulNoteSwitchHolder;
import com.torbedor.ReadComponent.ReadModule.Catalog.listener.IOnNoteItemClickListener;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.ReaderController;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.idea.bean.NoteListItem;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.Note;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.threadpool.ThreadPool;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.ui.view.widget.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Returned by getItemViewType when the position is past the end or reading the type throws;
     * createViewHolder builds no holder for it.
     */
    public final static int VIEW_TYPE_DEFAULT = -1;
    public final static String TAG = "NotesAdapter";
    private Context mContext;
    /**
     * Copy-on-write, so the sort on a pool thread and the bind and count calls on the main thread
     * can iterate it while the other side writes; each write copies the whole array.
     */
    private CopyOnWriteArrayList<NoteListItem> mItems = new CopyOnWriteArrayList<>();
    private final ReaderController mCore;
    private final SuperRecyclerView mRecyclerView;
    private IOnNoteItemClickListener mOnItemClickListener;
    /**
     * Set only by selectAll, holding the last select-all request.
     */
    public boolean mSelectAll;
    /**
     * Recomputed by the chapter check handlers: cleared on any uncheck, and left true after a
     * check only when every highlight and PercentIdeaBean in the list is item-checked.
     */
    public boolean isSelectAll;
    private UIChapListNoteManager mNoteManager;
    /**
     * Picks the order that performSortOrder applies; starts as chapter order and is flipped by
     * changeSortOrder.
     */
    public boolean mSortByChap = true;
    public boolean mExportEnabled;

    public NotesAdapter(Context context, ReaderController core, UIChapListNoteManager noteManager, SuperRecyclerView recyclerView) {
        mContext = context;
        mNoteManager = noteManager;
        this.mCore = core;
        this.mRecyclerView = recyclerView;
    }

    /**
     * Appends in the given order, with no sort and no notify; refresh does both.
     */
    public void addData(LinkedList<Note> notes) {
        if (mItems != null) {
            mItems.addAll(notes);
        }
    }

    /**
     * The new order is applied on a pool thread and drawn later, not before this method returns.
     */
    public void changeSortOrder() {
        mSortByChap = !mSortByChap;
        refresh();
    }

    public void clear() {
        if (mItems != null) {
            mItems.clear();
        }
    }

    /**
     * Throws for a position outside the list, unlike getItemViewType, which checks the bound.
     */
    public NoteListItem getItem(int position) {
        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bound check and the catch cover a list that shrank after its count was read; both
        // cases fall back to the default type.
        try {
            if (mItems != null && position < mItems.size()) {
                return mItems.get(position).getUIType();
            }
        } catch (Throwable e) {
            LogUtil.E(TAG, e.getMessage());
        }
        return VIEW_TYPE_DEFAULT;
    }

    public List<NoteListItem> getItems() {
        return mItems;
    }

    /**
     * Returns null when the list is empty, but an empty list when items exist and none is checked,
     * so callers must handle both.
     */
    public List<NoteListItem> getSelectedLocalNotes() {
        if (mItems == null || mItems.isEmpty()) {
            return null;
        }
        List<NoteListItem> notes = new ArrayList<>();
        for (NoteListItem item : mItems) {
            if (item instanceof LocalIdeaBean) {
                LocalIdeaBean local = (LocalIdeaBean) item;
                if (local.isItemChecked) {
                    notes.add(item);
                }
            }
        }
        return notes;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        // The list can shrink between layout and bind because items can be removed, so
        // the position is checked first. Every holder from createViewHolder is a BaseHolder.
        if (mItems != null && position < mItems.size()) {
            ((BaseHolder) holder).bindHolder(mItems.get(position), position);
        }
    }

    /**
     * Spreads a chapter header's group checkbox, whose new state is already set on bean, to every
     * highlight and PercentIdeaBean in the same chapter.
     */
    public void onChapGroupChecked(LocalIdeaBean bean) {
        boolean isChecked = bean.isGroupChecked;
        int chapIndex = getCatalogIndex(bean.positionS);
        // Unchecking the group clears both flags across the whole chapter and ends select-all.
        if (!isChecked) {
            isSelectAll = false;
            for (NoteListItem item : mItems) {
                if (item instanceof BookHighLight) {
                    BookHighLight h = (BookHighLight) item;
                    int tmpIndex = getCatalogIndex(h.positionS);
                    if (tmpIndex == chapIndex) {
                        h.isGroupChecked = false;
                        h.isItemChecked = false;
                    }
                } else if (item instanceof PercentIdeaBean) {
                    PercentIdeaBean b = (PercentIdeaBean) item;
                    int tmpIndex = getCatalogIndex(b.positionS);
                    if (tmpIndex == chapIndex) {
                        b.isGroupChecked = false;
                        b.isItemChecked = false;
                    }
                }
            }
        } else {
            // isSelectAll starts true and turns false at the first highlight or PercentIdeaBean,
            // in any chapter, that is still unchecked once this chapter has been filled in; items
            // of other types are not counted.
            isSelectAll = true;
            for (NoteListItem item : mItems) {
                if (item instanceof BookHighLight) {
                    BookHighLight h = (BookHighLight) item;
                    int tmpIndex = getCatalogIndex(h.positionS);
                    if (tmpIndex == chapIndex) {
                        h.isGroupChecked = true;
                        h.isItemChecked = true;
                    }
                    if (!h.isItemChecked) {
                        isSelectAll = false;
                    }
                } else if (item instanceof PercentIdeaBean) {
                    PercentIdeaBean b = (PercentIdeaBean) item;
                    int tmpIndex = getCatalogIndex(b.positionS);
                    if (tmpIndex == chapIndex) {
                        b.isGroupChecked = true;
                        b.isItemChecked = true;
                    }
                    if (!b.isItemChecked) {
                        isSelectAll = false;
                    }
                }
            }
        }
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Applies one note's checkbox, whose new state is already set on bean, matching the note by id
     * within its chapter, and leaves the chapter's group flag true only when every note in that
     * chapter is checked.
     */
    public void onChapItemChecked(LocalIdeaBean bean) {
        boolean childAllChecked = true;
        boolean isChecked = bean.isItemChecked;
        long currentId = bean.id;
        int chapIndex = getCatalogIndex(bean.positionS);
        int firstChapHeaderPosition = -1;
        // Unchecking one note clears the group flag for its whole chapter and ends select-all.
        if (!isChecked) {
            isSelectAll = false;
            for (int index = 0; index < mItems.size(); index++) {
                NoteListItem item = mItems.get(index);
                if (item instanceof BookHighLight) {
                    BookHighLight h = (BookHighLight) item;
                    int tmpIndex = getCatalogIndex(h.positionS);
                    if (tmpIndex == chapIndex) {
                        if (firstChapHeaderPosition == -1) {
                            firstChapHeaderPosition = index;
                        }
                        h.isGroupChecked = false;
                        if (h.id == currentId) {
                            h.isItemChecked = false;
                        }
                    }
                } else if (item instanceof PercentIdeaBean) {
                    PercentIdeaBean b = (PercentIdeaBean) item;
                    int tmpIndex = getCatalogIndex(b.positionS);
                    if (tmpIndex == chapIndex) {
                        if (firstChapHeaderPosition == -1) {
                            firstChapHeaderPosition = index;
                        }
                        b.isGroupChecked = false;
                        if (b.id == currentId) {
                            b.isItemChecked = false;
                        }
                    }
                }
            }
        } else {
            // First pass: mark the chapter group checked, set the matching note, and track whether
            // every note in the chapter and every note in the list is now checked.
            isSelectAll = true;
            for (int index = 0; index < mItems.size(); index++) {
                NoteListItem item = mItems.get(index);
                if (item instanceof BookHighLight) {
                    BookHighLight h = (BookHighLight) item;
                    int tmpIndex = getCatalogIndex(h.positionS);
                    if (tmpIndex == chapIndex) {
                        if (firstChapHeaderPosition == -1) {
                            firstChapHeaderPosition = index;
                        }
                        h.isGroupChecked = true;
                        if (h.id == currentId) {
                            h.isItemChecked = true;
                        }
                        if (!h.isItemChecked) {
                            childAllChecked = false;
                        }
                    }

                    if (!h.isItemChecked) {
                        isSelectAll = false;
                    }
                } else if (item instanceof PercentIdeaBean) {
                    PercentIdeaBean b = (PercentIdeaBean) item;
                    int tmpIndex = getCatalogIndex(b.positionS);
                    if (tmpIndex == chapIndex) {
                        if (firstChapHeaderPosition == -1) {
                            firstChapHeaderPosition = index;
                        }
                        b.isGroupChecked = true;
                        if (b.id == currentId) {
                            b.isItemChecked = true;
                        }
                        if (!b.isItemChecked) {
                            childAllChecked = false;
                        }
                    }
                    if (!b.isItemChecked) {
                        isSelectAll = false;
                    }
                }
            }
            // Example: a chapter of three notes with two already checked; checking the third keeps
            // childAllChecked true, so the group stays checked and the method returns here.
            if (childAllChecked) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
                return;
            }

            // Second pass: a note in the chapter is still unchecked, as when checking the second
            // of three, so the group flag set in the first pass is cleared again.
            for (int index = 0; index < mItems.size(); index++) {
                NoteListItem item = mItems.get(index);
                if (item instanceof BookHighLight) {
                    BookHighLight h = (BookHighLight) item;
                    int tmpIndex = getCatalogIndex(h.positionS);
                    if (tmpIndex == chapIndex) {
                        h.isGroupChecked = false;
                    }
                } else if (item instanceof PercentIdeaBean) {
                    PercentIdeaBean b = (PercentIdeaBean) item;
                    int tmpIndex = getCatalogIndex(b.positionS);
                    if (tmpIndex == chapIndex) {
                        b.isGroupChecked = false;
                    }
                }
            }
        }

        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(viewType);
    }

    /**
     * Turning export on shows the checkboxes and checks every local note; turning it off hides
     * them and clears both flags.
     */
    public void onNoteExport(boolean enable) {
        mExportEnabled = enable;
        performExportEnabled(enable);
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Synchronized with onSortByTime so two sorts running on pool threads cannot interleave their
     * write-backs; the list edits such as remove and setData take no lock.
     */
    public synchronized void onSortByChap() {
        if (mItems == null || mItems.isEmpty()) {
            return;
        }
        // Sorts a copy, then writes it back into mItems slot by slot, so the size never changes.
        List<NoteListItem> tmpItems = new ArrayList<>();
        tmpItems.clear();
        tmpItems.addAll(mItems);
        // Orders by chapter index ascending, then newest modified time first within a chapter;
        // items that are not LocalIdeaBean count as chapter 0.
        Collections.sort(tmpItems, new Comparator<NoteListItem>() {
            @Override
            public int compare(NoteListItem lhs, NoteListItem rhs) {
                int lhsIndex = getChapIndexByPosition(lhs);
                int rhsIndex = getChapIndexByPosition(rhs);
                if (lhsIndex != rhsIndex) {
                    return lhsIndex - rhsIndex;
                }
                long lhsTime = getModifiedTime(lhs);
                long rhsTime = getModifiedTime(rhs);
                return Long.compare(rhsTime, lhsTime);
            }
        });

        // Both bounds guard against mItems shrinking on another thread after the copy was taken;
        // set then replaces only slots that still exist.
        for (int i = 0; i < tmpItems.size() && i < mItems.size(); i++) {
            mItems.set(i, tmpItems.get(i));
        }
        // -2 marks that no item has been seen yet. A header is shown on the first item and on each
        // item whose chapter index differs from the one before; for example, chapter indexes 1, 1,
        // 4 give headers at positions 0 and 2.
        int chapIndex = -2;
        for (NoteListItem item : mItems) {
            int tmpIndex = getChapIndexByPosition(item);
            if (chapIndex == -2) {
                showChapHeader(item, true);
                performSort(item, true);
                chapIndex = tmpIndex;
            } else if (chapIndex != tmpIndex) {
                showChapHeader(item, true);
                chapIndex = tmpIndex;
            } else {
                showChapHeader(item, false);
            }
            performSort(item, true);
        }
    }

    /**
     * Newest first across the whole list, with ties broken by chapter index ascending; no chapter
     * headers are shown in this order.
     */
    public synchronized void onSortByTime() {
        if (mItems == null || mItems.isEmpty()) {
            return;
        }
        List<NoteListItem> tmpItems = new ArrayList<>();
        tmpItems.clear();
        tmpItems.addAll(mItems);
        Collections.sort(tmpItems, new Comparator<NoteListItem>() {
            @Override
            public int compare(NoteListItem lhs, NoteListItem rhs) {
                // The comparator also resets the header and sort flags on each item it compares;
                // the loop after the sort repeats this for every item, including a one-item list,
                // which is never compared.
                showChapHeader(lhs, false);
                showChapHeader(rhs, false);
                performSort(lhs, false);
                performSort(rhs, false);
                long lhsTime = getModifiedTime(lhs);
                long rhsTime = getModifiedTime(rhs);
                if (lhsTime != rhsTime) {
                    return Long.compare(rhsTime, lhsTime);
                }

                int lhsIndex = getChapIndexByPosition(lhs);
                int rhsIndex = getChapIndexByPosition(rhs);
                return Integer.compare(lhsIndex, rhsIndex);
            }
        });

        for (int i = 0; i < tmpItems.size() && i < mItems.size(); i++) {
            mItems.set(i, tmpItems.get(i));
        }
        for (NoteListItem item : mItems) {
            showChapHeader(item, false);
            performSort(item, false);
        }
    }

    /**
     * Keeps the sort off the main thread and posts only the notify back to it, since RecyclerView
     * must be told of changes on the main thread.
     */
    public void refresh() {
        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                // performSortOrder calls one of the sort methods, which take the instance lock.
                performSortOrder();
                AppState.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * Removes the first item equal to item; nothing is notified or re-sorted.
     */
    public void remove(NoteListItem item) {
        if (mItems != null) {
            mItems.remove(item);
        }
    }

    /**
     * Removes every item contained in removeItems; nothing is notified or re-sorted.
     */
    public void removeAll(List<NoteListItem> removeItems) {
        if (mItems != null) {
            mItems.removeAll(removeItems);
        }
    }

    /**
     * Checks or unchecks every local note and redraws; isSelectAll is left unchanged.
     */
    public void selectAll(boolean selectAll) {
        this.mSelectAll = selectAll;
        performSelectAll(selectAll);
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Replaces the contents and keeps any flags already set on the new items; no sort or notify
     * follows.
     */
    public void setData(List<NoteListItem> data) {
        if (mItems != null) {
            mItems.clear();
            mItems.addAll(data);
        }
    }

    public void setOnItemClickListener(IOnNoteItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Types 2 and 3 share LocalNoteHolder, 5 builds WonderfulNoteHolder and 6 builds
     * WonderfulNoteSwitchHolder; any other type, VIEW_TYPE_DEFAULT included, yields null. The
     * listener is handed over when a holder is created, so setOnItemClickListener must run before
     * holders are made for them to receive it.
     */
    private RecyclerView.ViewHolder createViewHolder(int viewType) {
        BaseHolder holder = null;
        if (viewType == 2 || viewType == 3) {
            holder = new LocalNoteHolder(mContext, mNoteManager);
        } else if (viewType == 5) {
            holder = new WonderfulNoteHolder(mContext, mNoteManager);
        } else if (viewType == 6) {
            holder = new WonderfulNoteSwitchHolder(mContext, mNoteManager);
        }
        if (holder != null) {
            holder.setOnItemClickListener(mOnItemClickListener);
        }
        return holder;
    }

    /**
     * Catalog index of a position string from the reader core, or 0 when there is no core.
     */
    private int getCatalogIndex(String positionS) {
        return mCore != null ? mCore.getPositionCatalogIndex(positionS) : 0;
    }

    /**
     * Reads the chapter id stored on the item rather than its position: a highlight's idea
     * chapterId, a Note's ext note chapter or a PercentIdeaBean's chapterId, giving 0 when a link
     * in the chain is null or the type is none of these.
     */
    private int getChapId(NoteListItem item) {
        if (item instanceof BookHighLight) {
            BookHighLight h = (BookHighLight) item;
            return h.mIdea == null ? 0 : h.mIdea.chapterId;
        } else if (item instanceof Note) {
            Note n = (Note) item;
            return n.getExt() == null || n.getExt().getNote() == null ? 0 : n.getExt().getNote().getChapter();
        } else if (item instanceof PercentIdeaBean) {
            PercentIdeaBean b = (PercentIdeaBean) item;
            return b.chapterId;
        }
        return 0;
    }

    /**
     * Only LocalIdeaBean items are looked up in the catalog; every other type, and any item when
     * there is no core, maps to chapter 0.
     */
    private int getChapIndexByPosition(NoteListItem item) {
        int chapIndex = 0;
        if (item instanceof LocalIdeaBean) {
            LocalIdeaBean bean = (LocalIdeaBean) item;
            if (mCore != null) {
                chapIndex = mCore.getPositionCatalogIndex(bean.positionS);
            }
        }
        return chapIndex;
    }

    /**
     * Recency key: a LocalIdeaBean's style field, or a Note's make time parsed as a decimal long;
     * empty or unparsable text, and any other type, give 0, so such items sort after those with
     * larger times in newest-first order.
     */
    private long getModifiedTime(NoteListItem item) {
        long time = 0;
        if (item instanceof LocalIdeaBean) {
            LocalIdeaBean h = (LocalIdeaBean) item;
            time = h.style;
        } else if (item instanceof Note) {
            Note note = (Note) item;
            if (note.getExt() != null && note.getExt().getNote() != null) {
                String makeTime = note.getExt().getNote().getMakeTime();
                if (!TextUtils.isEmpty(makeTime)) {
                    try {
                        time = Long.parseLong(makeTime);
                    } catch (Exception ex) {
                        // A parse failure is only logged, and the time stays 0.
                        LogUtil.e(ex);
                    }
                }
            }
        }
        return time;
    }

    private void performExportEnabled(boolean enabled) {
        if (mItems == null || mItems.isEmpty()) {
            return;
        }
        for (NoteListItem item : mItems) {
            if (item instanceof LocalIdeaBean) {
                LocalIdeaBean h = (LocalIdeaBean) item;
                h.showCheckBox = enabled;
                h.isGroupChecked = enabled;
                h.isItemChecked = enabled;
            }
        }
    }

    /**
     * Unlike performExportEnabled, this leaves showCheckBox unchanged.
     */
    private void performSelectAll(boolean isChecked) {
        for (NoteListItem item : mItems) {
            if (item instanceof LocalIdeaBean) {
                LocalIdeaBean h = (LocalIdeaBean) item;
                h.isGroupChecked = isChecked;
                h.isItemChecked = isChecked;
            }
        }
    }

    /**
     * Stores the active order on LocalIdeaBean items and leaves other types untouched.
     */
    private void performSort(NoteListItem item, boolean sortByChap) {
        if (item instanceof LocalIdeaBean) {
            LocalIdeaBean b = (LocalIdeaBean) item;
            b.sortByChap = sortByChap;
        }
    }

    private void performSortOrder() {
        if (mSortByChap) {
            onSortByChap();
        } else {
            onSortByTime();
        }
    }

    /**
     * Sets showHeader only on LocalIdeaBean items; no header flag is set on other types.
     */
    private void showChapHeader(NoteListItem item, boolean isShow) {
        if (item instanceof LocalIdeaBean) {
            LocalIdeaBean k = (LocalIdeaBean) item;
            k.showHeader = isShow;
        } else if (item instanceof Note) {
            Note n = (Note) item;
            if (n.getExt() != null && n.getExt().getNote() != null) {
                n.getExt().getNote();
            }
        }
    }
}
