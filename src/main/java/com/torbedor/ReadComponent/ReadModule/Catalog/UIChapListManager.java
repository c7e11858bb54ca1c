/*
 * Builds and runs a full-screen catalog window for the open book. It has bookmark, note and
 * chapter pages, or for CHM books (tryLoadCHMList) a bookmark page and a top-level chapter tree.
 * On its first call, tryLoad creates the window, the pages and one ExpandableAdapterChaps; later
 * calls reuse them and only refresh colors, note data, header texts and the scroll position. Row
 * taps close the window and go to the host's ListenerItemClick. Long presses open context menus
 * that delete one or all bookmarks or notes in memory, in the idea database and through cloud
 * sync. The chapter page keeps a sticky header in step with scrolling, shares its sort direction
 * with a static flag in BookBrowserPresenter, and can start chapter downloads whose progress flows
 * back into the window.
 */
package com.torbedor.ReadComponent.ReadModule.Catalog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.Ebk3DownloadManager;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.SerializedEpubUtils;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ChapPackDownloadTask;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ReadOrderTaskDispatcher;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ReadOrderTaskManager;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.Ebk3Book;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.SerializedEpubBook;
import com.torbedor.ReadComponent.ReadModule.Catalog.fastscroll.views.FastScrollRecyclerView;
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter;
import com.torbedor.ReadComponent.ReadModule.util.ReadColorSupportUtil;
import com.torbedor.iReader.Chm.ChmItem;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.ReaderController;
import com.torbedor.iReader.Permission.PermissionHelper;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.cloud3.CloudBookUtils;
import com.torbedor.iReader.cloud3.CloudSyncManager;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.NoteListItem;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.db.IdeaDbHelper;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.task.serial.Observable2;
import com.torbedor.iReader.task.serial.Observer2;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.CustomDialogBuilder;
import com.torbedor.iReader.ui.view.widget.dialog.DialogEventListener;
import com.torbedor.iReader.ui.view.widget.dialog.DialogItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowStatusListener;
import com.torbedor.iReader.ui.window.WindowUIChapList;
import com.torbedor.utils.dao.BookItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance backs one catalog window: the window, its pages and the chapter adapter are built
 * on the first load and reused on every later open, while the bookmark scroll spot lives in
 * WindowUIChapList's static fields and outlasts them.
 */
public final class UIChapListManager
{
    /**
     * Host activity; the entry points that open a dialog or the window return early when it is
     * null or finishing.
     */
    private Activity mActivity;
    /**
     * Book whose catalog is shown; tryLoad and tryLoadCHMList assign it on every call, so the
     * delete, export and download paths need one of those calls to have run first.
     */
    private BaseBook mBook;
    /**
     * Assigned only by tryLoad; initMarkAdapter and updateRecyclerView read its font color for
     * book types other than 3, 4 and 12, and tryLoad reads its background image settings.
     */
    private RenderConfig mRenderConfig;

    private ListenerItemClick mListenerItemClick;
    private IdeaManager mIdeaDataManager;

    /**
     * HTML note block containing the placeholder tokens $$chaptername$$, $$time$$, $$source$$ and
     * $$note$$.
     */
    private String mTempleteNoteC = "<div style=\"font-size:10pt;padding:0 1em;\"><div " +
            "style=\"border-bottom:1px dotted #ebebeb; padding:0.6em 0\"><div style=\"color:#999; " +
            "font-size:9pt; margin-left:-11px; margin-bottom:5px; position:relative\"><em " +
            "style=\"color:#e8554d; font-style:normal; margin-right:3px; " +
            "font-size:9pt\">●</em>$$chaptername$$<span class=\"time\" style=\"position:absolute; " +
            "right:0; top:2px;font-size:9pt\">$$time$$</span></div><div><div style=\"display:table-cell;" +
            " padding:5px 0; vertical-align:top\"><span style=\"width:3em; color:#999;\">原文：</span>" +
            "$$source$$</div></div><div><div style=\"display:table-cell; padding:5px 0; " +
            "vertical-align:top\"><span style=\"width:3em; " +
            "color:#999;\">想法：</span>$$note$$</div></div></div></div>";

    private TreeAdapter mChmTreeAdapter;// chm目录
    private AdapterMarks mAdapterMarks;// 标签适配器

    /**
     * Inflated bookmark and chapter page roots, kept so later opens and callbacks such as
     * mCacheProgress can find their views again without inflating.
     */
    private ViewGroup mMarksGroup;
    private ViewGroup mChapsGroup;
    private ViewGroup mNotesGroup;

    /**
     * Created once by the first tryLoad or tryLoadCHMList; its being null is what makes those
     * methods build the pages instead of refreshing them.
     */
    private WindowUIChapList mUIChapListWindow;
    /**
     * False while the saved bookmark scroll spot is being restored, so onScroll calls fired by
     * that restore don't overwrite the saved values; the posted restore in initMarkAdapter sets it
     * back to true.
     */
    private boolean mIsMarkPersionSet = false;

    private WindowStatusListener mListenerWindowStatus;
    /**
     * Owns the notes page; only tryLoad creates it, so a window built by tryLoadCHMList has none.
     */
    private UIChapListNoteManager mNoteManager;
    /**
     * The single chapter adapter, built by the first updateRecyclerView call and afterwards fed
     * new data through updateData; getCurrPositionRV, updateSortButton and the chapter listeners
     * dereference it, so it must exist before they run.
     */
    private ExpandableAdapterChaps mExpandableAdapterChaps;
    /**
     * Most recent context menu, kept so doDelete and doDeleteAll can dismiss it before acting on
     * the chosen item.
     */
    private AlertDialog mDialogContextMenu;
    /**
     * Replaced by every list dialog that opens; onConfigurationChanged can only dismiss the latest
     * one.
     */
    private ListDialogHelper mListDialogHelper;

    /**
     * Keeps only the activity; the book, render config and pages arrive later with tryLoad or
     * tryLoadCHMList.
     */
    public UIChapListManager(Activity activity)
    {
        this.mActivity = activity;
    }

    private void dialogExportNote()
    {
        if (mActivity == null || mActivity.isFinishing())
        {
            return;
        }

        HashMap<Integer, String> mTempItem = new HashMap<>();
        // A missing note manager or note list does not stop the dialog; only a list that is
        // present and empty shows the toast and returns.
        if (mNoteManager != null && mNoteManager.getLocalNotes() != null)
        {
            if (mNoteManager.getLocalNotes().size() <= 0)
            {
                AppState.showToast(R.string.export_note_null);
                return;
            }
        }

        // Keys 5 and 6 come back as the row id in onItemClick, so the switch below dispatches on
        // them, not on the row position.
        Map<Integer, String> mItemArr = new ArrayMap<>();
        mItemArr.put(5, AppState.getString(R.string.cloud_my_notebook_daochu_local));
        mItemArr.put(6, AppState.getString(R.string.cloud_my_notebook_daochu_other));
        mListDialogHelper = new ListDialogHelper(mActivity, mItemArr);
        DialogItemClickListener clickListener = new DialogItemClickListener()
        {
            @Override
            public void onItemClick(CustomDialogBuilder sender, AdapterView<?> parent, View view, int index, long id)
            {
                mListDialogHelper.updateView(index);
                switch ((int) id)
                {
                    case 5:
                        // Both choices export every local note through getContent; case 6 also
                        // passes the book name joined by "-" to a suffix string as the share
                        // subject.
                        tryNoteExportLocal(getContent());
                        break;
                    case 6:
                        tryNoteExportOther(mBook.getBookItem().mName + "-" +
                                AppState.getString(R.string.read_bz), getContent());
                        break;
                }
            }
        };
        // The helper was made with mActivity but the dialog is built on whatever AppState reports
        // as the current activity.
        AlertDialog alertDialog = mListDialogHelper.buildDialogSys(AppState.getCurrActivity(), clickListener);
        alertDialog.show();
    }

    private void doDelete(final Object object, final int position)
    {
        // The context menu that led here is dismissed first so it doesn't stay over the list while
        // it changes.
        if (mDialogContextMenu != null)
        {
            mDialogContextMenu.dismiss();
        }

        if (object instanceof BookMark)
        {
            // The bookmark is removed from the cloud copy before the adapter; the header count is
            // then read back from mBook.getBookMarkList(), and message 309 is posted after the
            // page is refreshed.
            BookMark bookMark = (BookMark) object;
            tryDeleteCloudMarks(bookMark);
            // 移除Mark
            mAdapterMarks.remove(object);
            mAdapterMarks.refresh();
            initDataNull(mAdapterMarks, mMarksGroup);
            updateMarkHeader(mMarksGroup, mBook.getBookMarkList());
            AppState.sendEmptyMessage(309);
        }
        else if (object instanceof LocalIdeaBean)
        {
            // Notes are removed from the cloud, from the book's highlights and from the notes
            // page, in that order; position is the row index on the notes page, while the bookmark
            // branch ignores it.
            LocalIdeaBean localIdeaBean = (LocalIdeaBean) object;
            tryDeleteCloudNotes(localIdeaBean);
            mBook.deleteBookHighlight(localIdeaBean);
            if (mNoteManager != null)
            {
                mNoteManager.deleteLocalNote(object, position);
            }
        }

        // Message 300 is posted on every call, whatever type the object has, including one that
        // matched neither branch.
        AppState.sendEmptyMessage(300);
    }

    private void doDeleteAll(String title, final Object object, String message)
    {
        if (mDialogContextMenu != null)
        {
            mDialogContextMenu.dismiss();
        }

        // Nothing is cleared until the user answers the dialog; only event id 11 triggers the
        // clearing, and any other event leaves all data as it was.
        AppState.showDialog_custom(title, message, R.array.alert_btn_d, new DialogEventListener()
        {
            @Override
            public void onEvent(int event_id, Object e)
            {
                if (event_id == 11)
                {
                    if (object instanceof BookMark)
                    {
                        // Clears every row from the bookmark adapter, then refreshes the
                        // empty-state view and the header the same way a single delete does.
                        BookMark bookMark = (BookMark) object;
                        // 删除所有的Mark
                        mAdapterMarks.clear();
                        mAdapterMarks.notifyDataSetChanged();
                        initDataNull(mAdapterMarks, mMarksGroup);
                        updateMarkHeader(mMarksGroup, mBook.getBookMarkList());
                        AppState.sendEmptyMessage(309);
                    }
                    else if (object instanceof LocalIdeaBean)
                    {
                        // The book id is taken from the long-pressed note, so the database delete
                        // removes every stored note of that book; memory, database, highlights and
                        // the notes page are cleared in that order.
                        LocalIdeaBean curIdea = (LocalIdeaBean) object;
                        long bookId = curIdea.bookId;
                        // 内存中删除
                        if (mIdeaDataManager != null)
                        {
                            mIdeaDataManager.clearNote(mBook.getLocalIdeas());
                        }
                        // 数据库中删除
                        IdeaDbHelper.getInstance().deleteByBookid(bookId);
                        mBook.clearBookHighlight();
                        if (mNoteManager != null)
                        {
                            mNoteManager.clearLocalNotes();
                        }
                    }
                    AppState.sendEmptyMessage(300);
                }
            }
        }, false, null);
    }

    private String getContent()
    {
        StringBuilder builder = new StringBuilder();
        // Any exception ends the loop and the text built so far is returned; with a null note
        // manager or an entry that isn't a LocalIdeaBean that means partial or empty text.
        try
        {
            List<NoteListItem> mNotes = mNoteManager.getLocalNotes();
            for (int i = mNoteManager.getLocalNotes().size() - 1; i >= 0; i--)
            {
                LocalIdeaBean mIdeaBean = (LocalIdeaBean) mNotes.get(i);
                // A note with no start position that isn't percent-based has no quoted location
                // and is left out of the export.
                if (StringUtil.isEmpty(mIdeaBean.positionS) && !mIdeaBean.isPercent())
                {
                    continue;
                }
                // Each kept note becomes four CRLF-ended lines: the yyyy-MM-dd date formatted from
                // style, the summary after the original-text label, the remark after the note
                // label, then a blank line. Example: summary "abc" with a null remark gives the
                // date line, "原文：abc", "想法：" and an empty line. The loop runs from the last list
                // entry to the first, so the text is in reverse list order.
                builder.append((String) DateFormat.format("yyyy-MM-dd", mIdeaBean.style));
                builder.append("\r\n");
                builder.append("原文：");
                builder.append(mIdeaBean.summary);
                builder.append("\r\n");
                builder.append("想法：");
                builder.append(mIdeaBean.remark == null ? "" : mIdeaBean.remark);
                builder.append("\r\n");
                builder.append("\r\n");
            }
        } catch (Exception e)
        {
        }
        return builder.toString();
    }

    private int getCurrPosition(ChapterItem chaps, ArrayList<ChapterItem> list)
    {
        // Falls back to 0 when either argument is null or when no entry matches.
        int position = 0;
        if (chaps == null || list == null)
        {
            return position;
        }
        int size = list.size();
        int index = 0;
        for (int i = 0; i < size; i++)
        {
            // For CHM items the result is the index of the last entry with children met at or
            // before the path match, not the match itself. Example: [A with children, a1, B with
            // children, b1] with b1 current returns 2. If no child-bearing entry precedes the
            // match, 0 comes back.
            if (chaps instanceof ChmItem)
            {
                ChmItem curChmFile = (ChmItem) chaps;
                ChmItem tempChmFile = (ChmItem) list.get(i);
                if (tempChmFile.hasChild())
                {
                    index = i;
                }
                if (tempChmFile.getPath() != null && tempChmFile.getPath().equals(curChmFile.getPath()))
                {
                    return index;
                }
            }
            else
            {
                // Non-CHM items match on id alone and return their own index.
                if ((list.get(i)).getId() == chaps.getId())
                {// 如果是普通的html文本,那么直接判断id
                    return i;
                }
            }
        }
        return position;
    }

    private int getCurrPositionRV(ChapterItem chaps, ArrayList list)
    {
        int position = 0;
        // Returns 0 for a null current chapter, a null or empty list, and when nothing matches.
        if (chaps == null || list == null || list.isEmpty())
        {
            return position;
        }
        int size = list.size();
        int index = 0;
        // Reads the adapter's sort flag, so the adapter must exist. In descending order the list
        // is scanned from its end, so among several matching entries the one with the highest
        // index wins.
        if (mExpandableAdapterChaps.isSortByDesc())
        {
            for (int i = size - 1; i >= 0; i--)
            {
                // CHM handling follows getCurrPosition, except that in this backward scan index
                // holds the child-bearing entry met most recently, which sits at or after the
                // match.
                if (chaps instanceof ChmItem)
                {
                    ChmItem curChmFile = (ChmItem) chaps;
                    ChmItem tempChmFile = (ChmItem) list.get(i);
                    if (tempChmFile.hasChild())
                    {
                        index = i;
                    }
                    if (tempChmFile.getPath() != null && tempChmFile.getPath().equals(curChmFile.getPath()))
                    {
                        return index;
                    }
                }
                else
                {
                    // The element type of the whole list is judged from its first entry: a
                    // ChapterItem list is read through getId(), any other list is cast to
                    // ChapterItemBean and read through mId.
                    if (list.get(0) instanceof ChapterItem)
                    {
                        ChapterItem chapterItem = (ChapterItem) list.get(i);
                        if (chaps.getId() == chapterItem.getId())
                        {
                            // An id match counts when the current chapter has level 1 or when both
                            // levels are equal. Example: a current chapter with id 7 and level 2
                            // skips an entry with id 7 and level 1, and returns the entry with id
                            // 7 and level 2.
                            if (chaps.mLevel == 1)
                            {
                                return i;
                            } else if (chaps.mLevel == chapterItem.mLevel)
                            {
                                return i;
                            }
                        }
                    } else
                    {
                        ChapterItemBean chapterItem = (ChapterItemBean) list.get(i);
                        if (chaps.getId() == chapterItem.mId)
                        {
                            if (chaps.mLevel == 1)
                            {
                                return i;
                            } else if (chaps.mLevel == chapterItem.mLevel)
                            {
                                return i;
                            }
                        }
                    }
                }
            }
        }
        else
        {
            // Ascending order applies the same rules scanning from index 0, so the lowest matching
            // index wins.
            for (int i = 0; i < size; i++)
            {
                if (chaps instanceof ChmItem)
                {
                    ChmItem curChmFile = (ChmItem) chaps;
                    ChmItem tempChmFile = (ChmItem) list.get(i);
                    if (tempChmFile.hasChild())
                    {
                        index = i;
                    }
                    if (tempChmFile.getPath() != null && tempChmFile.getPath().equals(curChmFile.getPath()))
                    {
                        return index;
                    }
                }
                else
                {
                    if (list.get(0) instanceof ChapterItem)
                    {
                        ChapterItem chapterItem = (ChapterItem) list.get(i);
                        if (chaps.getId() == chapterItem.getId())
                        {
                            if (chaps.mLevel == 1)
                            {
                                return i;
                            } else if (chaps.mLevel == chapterItem.mLevel)
                            {
                                return i;
                            }
                        }
                    } else
                    {
                        ChapterItemBean chapterItem = (ChapterItemBean) list.get(i);
                        if (chaps.getId() == chapterItem.mId)
                        {
                            if (chaps.mLevel == 1)
                            {
                                return i;
                            } else if (chaps.mLevel == chapterItem.mLevel)
                            {
                                return i;
                            }
                        }
                    }
                }
            }
        }
        return position;
    }

    private String getSelectedContent()
    {
        // Same text layout and filtering as getContent, but over the notes picked on the notes
        // page; a null selection returns "" and any exception returns what was built so far.
        StringBuilder builder = new StringBuilder();
        try
        {
            List<NoteListItem> mNotes = mNoteManager.getSelectedLocalNotes();
            if (mNotes == null)
            {
                return "";
            }

            for (int i = mNotes.size() - 1; i >= 0; i--)
            {
                LocalIdeaBean mIdeaBean = (LocalIdeaBean) mNotes.get(i);
                if (StringUtil.isEmpty(mIdeaBean.positionS) && !mIdeaBean.isPercent())
                {
                    continue;
                }
                builder.append((String) DateFormat.format("yyyy-MM-dd", mIdeaBean.style));
                builder.append("\r\n");
                builder.append("原文：");
                builder.append(mIdeaBean.summary);
                builder.append("\r\n");
                builder.append("想法：");
                builder.append(mIdeaBean.remark == null ? "" : mIdeaBean.remark);
                builder.append("\r\n");
                builder.append("\r\n");
            }
        } catch (Exception e)
        {
        }
        return builder.toString();
    }

    private ArrayList<ChapterItem> getTOPChapList(ArrayList<ChapterItem> old)
    {
        // Keeps only non-null level-0 entries in their original order; tryLoadCHMList hands this
        // list to the CHM chapter page. old itself must not be null.
        ArrayList<ChapterItem> newItems = new ArrayList<>();
        for (ChapterItem chapterItem : old)
        {
            if (chapterItem != null && chapterItem.mLevel == 0)
            {
                newItems.add(chapterItem);
            }
        }
        return newItems;
    }

    private boolean hideStickyHeader(RecyclerView recyclerView)
    {
        // Descending order hides the header outright, whether the flag comes from
        // BookBrowserPresenter's shared state or from the adapter.
        if (BookBrowserPresenter.Companion.getSSortByDesc())
        {
            return true;
        }
        if (mExpandableAdapterChaps != null && mExpandableAdapterChaps.isSortByDesc())
        {
            return true;
        }
        // The header needs the first two laid-out rows; until both exist and carry a ChapterHolder
        // with a chapter bean, it stays hidden.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View first = layoutManager.getChildAt(0);
        View second = layoutManager.getChildAt(1);
        // 还未加载好
        if (first == null || second == null || first.getTag() == null || second.getTag() == null)
        {
            return true;
        }
        ExpandableAdapterChaps.ChapterHolder holder1 = (ExpandableAdapterChaps.ChapterHolder) first.getTag();
        ExpandableAdapterChaps.ChapterHolder holder2 = (ExpandableAdapterChaps.ChapterHolder) second.getTag();
        // 还未加载好
        if (holder1.mChapter == null || holder2.mChapter == null)
        {
            return true;
        }

        // Only an expanded top row that is below level 1 or has children shows the header.
        // Example: expanded level-2 top row returns false (show); expanded level-1 row without
        // children returns true (hide); any collapsed top row returns true.
        ChapterItemBean top = holder1.mChapter;
        ChapterItemBean bottom = holder2.mChapter;
        // 第一个节点展开,且不是没有子节点的大章节时显示
        if (top.isExpand && (top.mLevel != 1 || top.hasChildren))
        {
            return false;
        }

        return true;
    }

    private void initChapAdapter(final BaseBook book, final ChapterItem chaps, ArrayList newChapters, ViewGroup content, boolean serializeFinish)
    {
        int type = book.getBookItem().mType;
        ArrayList ArrayChap = newChapters;

        // For type 10 the chapters are copied into a new ArrayList, so the adapter holds its own
        // list and changes to it don't reach newChapters; a null list becomes an empty copy.
        if (type == 10)
        {
            ArrayList ArrayTemp = new ArrayList();
            if (ArrayChap != null)
            {
                ArrayTemp.addAll(ArrayChap);
            }
            ArrayChap = ArrayTemp;
        }
        // Type 3 books use a TreeAdapter on the ListView with the default header hidden. Every
        // other type takes the RecyclerView path, which builds mExpandableAdapterChaps before
        // initDataNull reads its item count.
        if (book.getBookItem().mType == 3)
        {
            TreeAdapter treeAdapter = new TreeAdapter(ArrayChap, chaps);
            View mTitleDefault = content.findViewById(R.id.pop_read_chap_list2_header);
            mTitleDefault.setVisibility(View.GONE);
            initChapTreeUI(content, treeAdapter, book, chaps, ArrayChap);
            initDataNull(treeAdapter, content);
        }
        else
        {
            initChapListUI(content, book, chaps, ArrayChap, serializeFinish);
            initDataNull(mExpandableAdapterChaps, content);
        }
    }

    private void initChapListUI(final ViewGroup content, final BaseBook book,
                                final ChapterItem chaps, final ArrayList chapList, boolean serializeFinish)
    {
        // The three update calls below run before any listener is attached; updateRecyclerView
        // must come first because it creates mExpandableAdapterChaps, which the sort button and
        // every listener here read.
        final TextView textChapSort = content.findViewById(R.id.tv_chap_sort);
        View btnNoteExport = content.findViewById(R.id.tv_chap_time);
        btnNoteExport.setVisibility(View.INVISIBLE);
        // 更新RV
        updateRecyclerView(content, book, chaps, chapList);
        // 更新连载信息
        updateSerializedInfo(content, chapList, serializeFinish);
        // 更新排序按钮
        updateSortButton(content);

        final FastScrollRecyclerView recyclerView = content.findViewById(R.id.recycler_view_id);
        textChapSort.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // onChapSort drops taps within 500 ms of the previous one. The shared flag is then
                // copied from the adapter rather than flipped here, so flag and adapter agree even
                // when a tap was dropped.
                mBookChapListListener.onChapSort();
                // 将当前列表刷新到头部
                recyclerView.stopScroll();
                // stopScroll ends any fling first, and the jump to row 0 is posted so it runs
                // after this click handling has finished.
                recyclerView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        layoutManager.scrollToPositionWithOffset(0, 0);
                    }
                });
                // 更新排序标识
                BookBrowserPresenter.Companion.setSSortByDesc(mExpandableAdapterChaps.isSortByDesc());
                // 更新排序按钮状态
                updateSortButton(content);
                // 隐藏头部
                recyclerView.mRlStickyHeader.setVisibility(View.GONE);
                clickEventOrderBy();
            }
        });

        // 点击折叠按钮
        recyclerView.mIvExpandBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        // 点击顶部头部
        recyclerView.mRlStickyHeader.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 关闭目录
                mUIChapListWindow.close();
                // 跳转到当前章节
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The jump target follows the two top rows: a level-1 top row opens that chapter;
                // otherwise the adapter is asked for the chapter before the second row's id, and
                // -2 from it means no jump is made.
                View first = layoutManager.getChildAt(0);
                View second = layoutManager.getChildAt(1);
                ExpandableAdapterChaps.ChapterHolder holder1 = (ExpandableAdapterChaps.ChapterHolder) first.getTag();
                ExpandableAdapterChaps.ChapterHolder holder2 = (ExpandableAdapterChaps.ChapterHolder) second.getTag();
                // 第一个为大章节时跳转自己
                if (holder1 != null && holder1.mChapter != null && holder1.mChapter.mLevel == 1)
                {
                    if(book.getLayoutCore() != null)
                        ((UICore)book.getLayoutCore()).onGotoChap(holder1.mChapter.mId);
                }
                else
                {
                    if (mExpandableAdapterChaps != null)
                    {
                        int parentID = mExpandableAdapterChaps.getPreviousChapId(holder2.mChapter.mId);
                        if (parentID != -2)
                        {
                            ((UICore)book.getLayoutCore()).onGotoChap(parentID);
                        }
                    }
                }
            }
        });

        mExpandableAdapterChaps.setOnItemTouchListener(new ExpandableAdapterChaps.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // 关闭目录
                mUIChapListWindow.close();

                // The position is checked against the adapter's current item count before the item
                // is read and forwarded.
                if (mListenerItemClick != null && mExpandableAdapterChaps != null
                        && position < mExpandableAdapterChaps.getItemCount())
                {
                    mListenerItemClick.onItemClick(mExpandableAdapterChaps.getItem(position), mExpandableAdapterChaps, position);
                }
            }
        });

        mExpandableAdapterChaps.setOnItemLongClickListener(new ExpandableAdapterChaps.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(View view, int position)
            {
                if (mListenerItemClick != null)
                {
                    // Returns true, consuming the long press, only when a ListenerItemClick is
                    // set.
                    mListenerItemClick.onItemLongClick(mExpandableAdapterChaps.getItem(position), mExpandableAdapterChaps, position);
                    return true;
                }
                return false;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState)
            {
                super.onScrollStateChanged(view, newState);
                // Stores the RecyclerView state in the field shared with both list views;
                // RecyclerView and AbsListView both use 0 for idle, which onTimeChanged compares
                // against.
                mScrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                FastScrollRecyclerView rv = (FastScrollRecyclerView) recyclerView;
                RelativeLayout stickyHeader = rv.mRlStickyHeader;
                TextView headerTxt = rv.mTvHeaderTxt;
                ImageView expandBtn = rv.mIvExpandBtn;

                // 更新夜间模式
                ReadColorSupportUtil.setTextColor(headerTxt);
                ReadColorSupportUtil.setImageDrawable(expandBtn);

                // hideStickyHeader runs before the tag casts below, so those casts only run when
                // both top rows carry chapter holders.
                if (hideStickyHeader(rv))
                {
                    stickyHeader.setVisibility(View.GONE);
                    return;
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
                View topView = layoutManager.getChildAt(0);
                View bottomView = layoutManager.getChildAt(1);
                ExpandableAdapterChaps.ChapterHolder holder1 = (ExpandableAdapterChaps.ChapterHolder) topView.getTag();
                ExpandableAdapterChaps.ChapterHolder holder2 = (ExpandableAdapterChaps.ChapterHolder) bottomView.getTag();

                stickyHeader.setVisibility(View.VISIBLE);
                expandBtn.setRotation(180);
                ChapterItemBean item1 = holder1.mChapter;
                ChapterItemBean item2 = holder2.mChapter;

                // Level-1 first row followed by a non-level-1 row: the header snaps back to its
                // top and shows the first row's name. If both rows are level 1, the header keeps
                // its text and offset.
                if (item1.mLevel == 1)
                {// 如果第一个是大章节,直接显示第一个
                    if (item2.mLevel != 1)
                    {
                        int offset = -stickyHeader.getTop();
                        stickyHeader.offsetTopAndBottom(offset);
                        headerTxt.setText(item1.mName);
                    }
                }
                else
                {// 第一个不是大章节
                    // When the next visible row is a level-1 chapter, the header is moved up by
                    // the scroll distance, so the incoming chapter row pushes it out of view.
                    if (item2.mLevel == 1)
                    {// 如果第二个是大章节
                        // Scrolling up: once the top row's bottom is within this step's distance,
                        // the header jumps up by its full height. Its text then switches to the
                        // chapter before the second row, or it is hidden when there is none.
                        if (dy < 0)
                        {
                            if (topView.getBottom() <= Math.abs(dy))
                            {
                                int offset = -stickyHeader.getHeight();
                                stickyHeader.offsetTopAndBottom(offset);
                            }
                            if (mExpandableAdapterChaps != null)
                            {
                                String upChapName = mExpandableAdapterChaps.getPreviousChapName(item2.mId);
                                if (!TextUtils.isEmpty(upChapName))
                                {
                                    stickyHeader.setVisibility(View.VISIBLE);
                                    headerTxt.setText(upChapName);
                                }
                                else
                                {
                                    stickyHeader.setVisibility(View.GONE);
                                }
                            }
                        }
                        // 获取第二个child，滑动时设置第二个到最上面的距离为title的偏移量
                        int top = bottomView.getMeasuredHeight() - bottomView.getTop();
                        // top is the second row's measured height minus its top, and dy is clamped
                        // to it. Example: height 60 and top 20 give 40, so a 50 px scroll moves
                        // the header by only 40 px.
                        if (Math.abs(dy) > Math.abs(top))
                        {
                            dy = top;
                        }
                        stickyHeader.offsetTopAndBottom(-dy);
                    }
                    else
                    {
                        // Neither row is level 1: the header shows the chapter before the second
                        // row, or hides when there is none, and is reset to offset 0.
                        if (mExpandableAdapterChaps != null)
                        {
                            String upChapName = mExpandableAdapterChaps.getPreviousChapName(item2.mId);
                            if (!TextUtils.isEmpty(upChapName))
                            {
                                stickyHeader.setVisibility(View.VISIBLE);
                                headerTxt.setText(upChapName);
                            }
                            else
                            {
                                stickyHeader.setVisibility(View.GONE);
                            }
                        }
                        int offset = -stickyHeader.getTop();
                        stickyHeader.offsetTopAndBottom(offset);
                    }
                }
            }
        });

        // Posted so the layout manager has the adapter's rows before the first scroll. The list
        // goes to the current chapter, one row higher when that chapter isn't level 1. Example: a
        // level-2 match at 12 scrolls to 11.
        recyclerView.post(new Runnable()
        {
            @Override
            public void run()
            {
                RelativeLayout stickyHeader = recyclerView.mRlStickyHeader;
                TextView headerTxt = recyclerView.mTvHeaderTxt;
                int realPosition = getCurrPositionRV(chaps, chapList);
                int position;
                if (chaps == null || chaps.mLevel == 1)
                {
                    position = realPosition;
                }
                else
                {
                    position = realPosition - 1;
                }
                LinearLayoutManager mgr = (LinearLayoutManager) recyclerView.getLayoutManager();
                mgr.scrollToPositionWithOffset(position, 0);

                if (hideStickyHeader(recyclerView))
                {
                    stickyHeader.setVisibility(View.GONE);
                    return;
                }

                // After the scroll, the header shows the name of the chapter before the current
                // one, or is hidden when the adapter returns no name.
                String headerStr = null;
                if (chaps != null)
                {
                    headerStr = mExpandableAdapterChaps.getPreviousChapName(chaps.getId());
                }

                if (!TextUtils.isEmpty(headerStr))
                {
                    stickyHeader.setVisibility(View.VISIBLE);
                    headerTxt.setText(headerStr);
                }
                else
                {
                    stickyHeader.setVisibility(View.GONE);
                }
            }
        });

        recyclerView.mFlExpandBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
    }

    private void initChapTreeUI(final ViewGroup parent, final AbsAdapter mAdapter,
                                final BaseBook book, final ChapterItem chaps, final ArrayList newChapters)
    {
        final ListView list = parent.findViewById(R.id.list_id);
        list.setVisibility(View.VISIBLE);
        list.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // The adapter is stored as the page's tag, as the other page builders do with theirs.
        parent.setTag(mAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Tapping a tree entry that has children keeps the window open; leaves and rows of
                // other adapters close it. The item listener is told in both cases.
                if (mAdapter instanceof TreeAdapter)
                {
                    ChmItem curItem = (ChmItem) mAdapter.getItem(position);
                    if (!curItem.hasChild())
                    {
                        mUIChapListWindow.close();
                    }
                }
                else
                {
                    mUIChapListWindow.close();
                }
                if (mListenerItemClick != null)
                {
                    mListenerItemClick.onItemClick(mAdapter.getItem(position), mAdapter, position);
                }
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long arg3)
            {
                if (mListenerItemClick != null)
                {
                    mListenerItemClick.onItemLongClick(mAdapter.getItem(position), mAdapter, position);
                }
                // Long presses are consumed even when no listener is set.
                return true;
            }
        });

        list.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Records scroll state for onTimeChanged; onScroll does nothing on this page.
                mScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });

        // The first selection is posted so it lands after the ListView has its adapter data; with
        // CHM items getCurrPosition selects the parent entry, not the current leaf.
        list.post(new Runnable()
        {
            @Override
            public void run()
            {
                int position = getCurrPosition(chaps, newChapters);
                list.setSelection(position);
            }
        });
    }

    private void initDataNull(RecyclerView.Adapter mAdapter, ViewGroup parent)
    {
        // Swaps between the list and the empty-state scroll view by item count; both are looked up
        // and either may be missing from the layout. Ends by notifying mUIChapListWindow, which
        // must already exist; tryLoad creates the window before it builds any page.
        TextView listNullContent = parent.findViewById(R.id.list_null_show_content_id);
        ImageView listNullImg = parent.findViewById(R.id.list_null_show_img_id);
        if (mAdapter.getItemCount() == 0)
        {
            if (parent.findViewById(R.id.list_id) != null)
            {
                parent.findViewById(R.id.list_id).setVisibility(View.GONE);
            }
            if (parent.findViewById(R.id.list_scrooll) != null)
            {
                parent.findViewById(R.id.list_scrooll).setVisibility(View.VISIBLE);
            }
            // Only the chapter adapter gets the empty-chapter picture, night tint and tip, and its
            // default header is hidden when empty and shown otherwise.
            if (mAdapter instanceof ExpandableAdapterChaps)
            {
                listNullImg.setImageResource(R.drawable.book_directory_empty_icon);
                if (ReadSettingsManager.getInstance().getGeneralConfig().enableNight)
                {
                    listNullImg.setColorFilter(Util.getNightShadowColor());
                }
                listNullContent.setText(R.string.tip_book_no_chap);
                View mTitleDefault = parent.findViewById(R.id.pop_read_chap_list2_header);
                mTitleDefault.setVisibility(View.GONE);
            }
        }
        else
        {
            if (parent.findViewById(R.id.list_id) != null)
            {
                parent.findViewById(R.id.list_id).setVisibility(View.VISIBLE);
            }
            if (mAdapter instanceof ExpandableAdapterChaps)
            {
                View mTitleDefault = parent.findViewById(R.id.pop_read_chap_list2_header);
                mTitleDefault.setVisibility(View.VISIBLE);
            }
            if (parent.findViewById(R.id.list_scrooll) != null)
            {
                parent.findViewById(R.id.list_scrooll).setVisibility(View.GONE);
            }
        }

        // 更新目录
        mUIChapListWindow.notifyDataSetChanged();
    }

    private void initDataNull(AbsAdapter mAdapter, ViewGroup parent)
    {
        TextView listNullContent = parent.findViewById(R.id.list_null_show_content_id);
        ImageView listNullImg = parent.findViewById(R.id.list_null_show_img_id);
        // ListView version of the method above, keyed on getCount(). Bookmarks get the
        // empty-bookmark picture and tip, AdapterChaps the empty-chapter ones, and any other
        // adapter, such as TreeAdapter, only gets the visibility swap. The header is not touched
        // here.
        if (mAdapter.getCount() == 0)
        {
            if (parent.findViewById(R.id.list_id) != null)
            {
                parent.findViewById(R.id.list_id).setVisibility(View.GONE);
            }
            if (parent.findViewById(R.id.list_scrooll) != null)
            {
                parent.findViewById(R.id.list_scrooll).setVisibility(View.VISIBLE);
            }
            if (mAdapter instanceof AdapterMarks)
            {
                listNullImg.setImageResource(R.drawable.bookmarks_empty_icon);
                if (ReadSettingsManager.getInstance().getGeneralConfig().enableNight)
                {
                    listNullImg.setColorFilter(Util.getNightShadowColor());
                }
                listNullContent.setText(R.string.tip_book_no_mark);
            }
            else if (mAdapter instanceof AdapterChaps)
            {
                listNullImg.setImageResource(R.drawable.book_directory_empty_icon);
                if (ReadSettingsManager.getInstance().getGeneralConfig().enableNight)
                {
                    listNullImg.setColorFilter(Util.getNightShadowColor());
                }
                listNullContent.setText(R.string.tip_book_no_chap);
            }
        }
        else
        {
            if (parent.findViewById(R.id.list_id) != null)
            {
                parent.findViewById(R.id.list_id).setVisibility(View.VISIBLE);
            }
            if (parent.findViewById(R.id.list_scrooll) != null)
            {
                parent.findViewById(R.id.list_scrooll).setVisibility(View.GONE);
            }
        }

        // 更新目录
        mUIChapListWindow.notifyDataSetChanged();
    }

    private void initMarkAdapter(BaseBook book, ArrayList marks, ViewGroup parent, ReaderController controller)
    {
        int color;
        int type = book.getBookItem().mType;
        // Types 3, 4 and 12 use the secondary text color from resources; other types take the font
        // color from mRenderConfig, which must already be set.
        if (type != 3 && type != 4 && type != 12)
        {
            color = mRenderConfig.getFontColor();
        }
        else
        {
            color = AppState.getResources().getColor(R.color.color_common_text_secondary);
        }

        mAdapterMarks = new AdapterMarks(marks, book, color, controller);
        ListView list = parent.findViewById(R.id.list_id);
        list.setAdapter(mAdapterMarks);
        mAdapterMarks.refresh();
        parent.setTag(mAdapterMarks);

        // Cleared before anything can scroll, so the restore's own scroll events are not recorded;
        // the posted task below sets it again.
        mIsMarkPersionSet = false;
        updateMarkHeader(parent, marks);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                mUIChapListWindow.close();
                if (mListenerItemClick != null)
                {
                    mListenerItemClick.onItemClick(mAdapterMarks.getItem(position), mAdapterMarks, position);
                }
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (mListenerItemClick != null)
                {
                    mListenerItemClick.onItemLongClick(mAdapterMarks.getItem(position), mAdapterMarks, position);
                }
                return true;
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Saves the first visible position and its top offset into WindowUIChapList's
                // static fields, so the spot survives closing and rebuilding the window.
                if (view == null || view.getChildCount() == 0)
                {
                    return;
                }
                if (mIsMarkPersionSet)
                {
                    WindowUIChapList.sMarkListPosition = firstVisibleItem;
                    WindowUIChapList.sMarkListTop = view.getChildAt(0).getTop();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                mScrollState = scrollState;
            }
        });

        // Posted through the app handler so the restore runs once the list has rows. Setting
        // mIsMarkPersionSet afterwards lets later scrolls record their positions again.
        AppState.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                list.setSelectionFromTop(WindowUIChapList.sMarkListPosition, WindowUIChapList.sMarkListTop);
                mIsMarkPersionSet = true;
            }
        });

        initDataNull(mAdapterMarks, parent);
    }

    private void onNoteExportLocal(String content)
    {
        FileOutputStream mOutputStream = null;
        try
        {
            // Nothing is written when the book has no local notes or the content is empty; the
            // check counts all local notes even when a selection is being exported.
            if (mNoteManager.getLocalNotes().size() == 0 || StringUtil.isEmpty(content))
            {
                return;
            }
            String path = AppPaths.getNoteBook();
            if (!FileUtil.isDirExist(path))
            {
                FileUtil.createDir(path);
            }
            // The file name comes from the book file through getNameNoPostfix plus "-" and a
            // suffix string, with ".txt" appended. An existing file of that name is overwritten,
            // since FileOutputStream opens without append.
            String name = FileUtil.getNameNoPostfix(mBook.getBookItem().mFile) + "-" +
                    AppState.getString(R.string.read_bz);
            path += name + ".txt";
            File file = new File(path);
            file.createNewFile();
            mOutputStream = new FileOutputStream(file);
            mOutputStream.write(content.getBytes("UTF-8"));
            // 导出成功
            path = AppState.bookTitleW + "/NoteBook/" + name;
            // The toast shows a path built from AppState.bookTitleW and "/NoteBook/" plus the
            // name, not the real file path, and without the ".txt" ending.
            String temp = String.format(AppState.getString(R.string.cloud_my_notebook_Export_SUC), path);
            AppState.showToast(temp);
        } catch (Exception e)
        {
            // Any failure, such as a write error, is only logged and no toast is shown; the stream
            // is closed in every case by finally.
            LogUtil.e(e);
        } finally
        {
            FileUtil.close(mOutputStream);
        }
    }

    private void startDownloadChap()
    {
        BookItem bookItem = mBook.getBookItem();
        // The book id is narrowed to int; it also feeds the task keys, the fee info and the order
        // URL below.
        int bookId = (int) bookItem.mBookID;

        boolean hasTask;
        // For type 24 a running task is looked up under two keys, purchased and reader; other
        // books are looked up by file path. A hit only shows a toast and starts nothing.
        if (bookItem.mType == 24)
        {
            hasTask = ReadOrderTaskManager.getInstance()
                    .hasTask(SerializedEpubUtils.getPackDownloadPurchasedTaskKey("" + bookId));

            if (!hasTask)
            {
                hasTask = ReadOrderTaskManager.getInstance()
                        .hasTask(SerializedEpubUtils.getPackDownloadReaderTaskKey("" + bookId));
            }
        }
        else
        {
            hasTask = Ebk3DownloadManager.getInstance().hasTask(bookItem.mFile);
        }

        if (hasTask)
        {
            AppState.showToast(R.string.chap_download_ing);
        }
        else if (mBook instanceof Ebk3Book || mBook instanceof SerializedEpubBook)
        {
            // 找到第一个需要下载的章节
            int chapIndex;
            // Scans forward from the current chapter for the first one that still needs
            // downloading; with none, the loop stops at the chapter count. Type 24 books must be
            // SerializedEpubBook and others Ebk3Book, or the casts fail.
            for (chapIndex = mBook.getCurrChapIndex(); chapIndex < mBook.getChapterCount(); chapIndex++)
            {
                boolean needDownload;
                if (bookItem.mType == 24)
                {
                    needDownload = ((SerializedEpubBook) mBook).needDownloadChap(chapIndex);
                }
                else
                {
                    needDownload = ((Ebk3Book) mBook).needDownloadChap(chapIndex);
                }
                if (needDownload)
                {
                    break;
                }
            }
            // The index handed on is one past the found index. Example: current chapter 4, first
            // missing chapter 6, start index 7; with nothing missing in 10 chapters it becomes 11.
            chapIndex++;

            if (bookItem.mType == 24)
            {
                // The chapter rows are refreshed before dispatch; progress later reaches the
                // window through getChapPackDownloadListener and failures through
                // getChapPackDownloadObserver.
                mExpandableAdapterChaps.notifyDataSetChanged();

                ChapPackFeeInfo packFeeInfo = new ChapPackFeeInfo();
                packFeeInfo.bookId = bookId;
                packFeeInfo.bookName = bookItem.mName;
                packFeeInfo.startIndex = chapIndex;

                // The order URL is the pack order base with the book id appended, followed by the
                // common parameters from UrlBuilder.appendURLParam.
                String orderUrl = UrlBuilder.URL_CHAP_PACK_ORDER + bookId;
                orderUrl = UrlBuilder.appendURLParam(orderUrl);

                ReadOrderTaskDispatcher.getInstance().dispatchChapPackDownload(
                        1,
                        orderUrl, packFeeInfo,
                        getChapPackDownloadObserver(),
                        getChapPackDownloadListener());
            }
            else
            {
                Ebk3DownloadManager.getInstance().start(
                        bookId, chapIndex, bookItem.mFile, mBook.getChapterCount());
            }
        }
    }

    private void tryDeleteCloudMarks(BookMark bookMark)
    {
        BookItem bookItem = mBook.getBookItem();
        // Types 3 and 4 and books without a cloud file key skip cloud deletion. Otherwise the mark
        // key comes from the file key and the bookmark's position and is sent as category 1.
        if (bookItem.mType == 3)
        {
            return;
        }
        if (bookItem.mType == 4)
        {
            return;
        }
        String fileUnique = CloudBookUtils.getFileUnique(bookItem);
        if (StringUtil.isEmpty(fileUnique))
        {
            return;
        }
        String markUnique = CloudBookUtils.getMark_Uni(fileUnique, bookMark.position);
        ArrayList list = new ArrayList();
        list.add(markUnique);
        CloudSyncManager.getInstance().tryDeleteCloud(1, fileUnique, list);
    }

    private void tryDeleteCloudNotes(LocalIdeaBean bean)
    {
        BookItem bookItem = mBook.getBookItem();
        if (bookItem.mType == 3)
        {
            return;
        }
        if (bookItem.mType == 4)
        {
            return;
        }
        String fileUnique = CloudBookUtils.getFileUnique(bookItem);
        if (StringUtil.isEmpty(fileUnique))
        {
            return;
        }
        String uni;
        // Percent-based notes already store their cloud key; others get one built from the file
        // key and their start and end positions. Notes are sent as category 2.
        if (bean.isPercent())
        {
            uni = bean.unique;
        }
        else
        {
            uni = CloudBookUtils.getHighLight_Uni(fileUnique, bean.positionS, bean.positionE);
        }
        ArrayList list = new ArrayList();
        list.add(uni);
        CloudSyncManager.getInstance().tryDeleteCloud(2, fileUnique, list);
    }

    private void tryNoteExportLocal(final String content)
    {
        Activity activity = AppState.getCurrActivity();
        // If permission is already held the export runs at once; the callback also runs the export
        // and ignores its granted flag.
        boolean result = PermissionHelper.checkSDCardPermission(activity, new PermissionHelper.PermissionCallback()
        {
            @Override
            public void onRequested(boolean granted)
            {
                onNoteExportLocal(content);
            }
        });
        if (result)
        {
            onNoteExportLocal(content);
        }
    }

    private void tryNoteExportOther(String subject, String content)
    {
        if (StringUtil.isEmpty(content))
        {
            return;
        }
        // Shares the text through a chooser; empty content does nothing, and a failure to start
        // the chooser is only logged.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain"); // 纯文本
        intent.putExtra(Intent.EXTRA_TEXT, content);
        if (subject != null)
        {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        try
        {
            AppState.getCurrActivity().startActivity(
                    Intent.createChooser(intent, AppState.getString(R.string.choose_title)));
        } catch (Throwable e)
        {
            LogUtil.e(e);
        }
    }

    private void updateMarkHeader(ViewGroup parent, ArrayList marks)
    {
        // marks must not be null. Example: three bookmarks show the count text with 3. The time
        // and sort buttons of the shared header layout are hidden on this page.
        if (!marks.isEmpty())
        {
            View mTitleDefault = parent.findViewById(R.id.pop_read_chap_list2_header);
            mTitleDefault.setVisibility(View.VISIBLE);
            TextView headerPercent = parent.findViewById(R.id.tv_chap_update);
            ReadColorSupportUtil.setTextColor(headerPercent, 0.65f);
            headerPercent.setText("共" + marks.size() + "个书签");
            View timeBtn = parent.findViewById(R.id.tv_chap_time);
            timeBtn.setVisibility(View.GONE);
            View sortBtn = parent.findViewById(R.id.tv_chap_sort);
            sortBtn.setVisibility(View.GONE);
        }
        else
        {
            View mTitleDefault = parent.findViewById(R.id.pop_read_chap_list2_header);
            mTitleDefault.setVisibility(View.GONE);
        }
    }

    private void updateRecyclerView(ViewGroup parent, BaseBook book, ChapterItem chaps, ArrayList chapList)
    {
        FastScrollRecyclerView recyclerView = parent.findViewById(R.id.recycler_view_id);
        recyclerView.setVisibility(View.VISIBLE);
        // A new vertical LinearLayoutManager is set on every call, replacing any earlier one.
        LinearLayoutManager layoutManager = new LinearLayoutManager(AppState.getAppContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The font color stays 0 for types 3, 4 and 12, the same type split as initMarkAdapter.
        int fontColor = 0;
        int type = book.getBookItem().mType;
        if (type != 3 && type != 4 && type != 12)
        {
            fontColor = mRenderConfig.getFontColor();
        }

        updateStickyHeader(recyclerView);

        // The adapter is built once; later calls swap its data instead, so the listeners attached
        // in initChapListUI stay on the same object.
        if (mExpandableAdapterChaps == null)
        {
            mExpandableAdapterChaps = new ExpandableAdapterChaps(recyclerView, chapList, fontColor, mBook, true);
        }
        else
        {
            mExpandableAdapterChaps.updateData(chapList, fontColor, mBook);
        }

        // 配置为倒序时执行排序
        if (BookBrowserPresenter.Companion.getSSortByDesc())
        {
            // When the shared descending flag is set, the adapter's sort action runs here, before
            // the adapter is attached to the view.
            mExpandableAdapterChaps.performSortClicked();
        }

        recyclerView.setAdapter(mExpandableAdapterChaps);
        // The selected chapter is set before the notify, so the first bind already marks it.
        mExpandableAdapterChaps.setSelectedChapter(chaps);
        mExpandableAdapterChaps.notifyDataSetChanged();
        parent.setTag(mExpandableAdapterChaps);
    }

    private void updateSerializedInfo(ViewGroup parent, ArrayList chapList, boolean serializeFinish)
    {
        TextView headerPercent = parent.findViewById(R.id.tv_chap_update);
        if (headerPercent == null)
        {
            return;
        }
        if (chapList == null)
        {
            headerPercent.setVisibility(View.GONE);
            return;
        }
        ReadColorSupportUtil.setTextColor(headerPercent, 0.65f);
        headerPercent.setVisibility(View.VISIBLE);
        // A finished book shows the total count, e.g. 120 entries give "已完结 共120章". An ongoing one
        // shows the last entry's id plus one, e.g. last id 119 gives 120; bean entries get only
        // the ongoing label. An empty, ongoing list leaves the old text but makes the view
        // visible.
        if (serializeFinish)
        {
            headerPercent.setText("已完结 共" + chapList.size() + "章");
        }
        else if (!chapList.isEmpty())
        {
            Object obj = chapList.get(chapList.size() - 1);
            if (obj instanceof ChapterItem)
            {
                ChapterItem chapter = (ChapterItem) obj;
                headerPercent.setText("连载中 最近更新" + (chapter.getId() + 1) + "章");
            }
            else
            {
                headerPercent.setText("连载中");
            }
        }
    }

    private void updateStickyHeader(FastScrollRecyclerView recyclerView)
    {
        RelativeLayout stickyHeader = recyclerView.mRlStickyHeader;
        TextView headerTxt = recyclerView.mTvHeaderTxt;
        ImageView expandBtn = recyclerView.mIvExpandBtn;

        // 更新背景
        updateStickyHeaderBackground(stickyHeader);
        // 更新夜间模式
        ReadColorSupportUtil.setTextColor(headerTxt);
        ReadColorSupportUtil.setImageDrawable(expandBtn);

        // In descending order the header is hidden here, and hideStickyHeader keeps it hidden
        // during later scrolls.
        if (BookBrowserPresenter.Companion.getSSortByDesc())
        {
            stickyHeader.setVisibility(View.GONE);
        }
    }

    private void updateStickyHeaderBackground(ViewGroup stickyHeader)
    {
        if (stickyHeader == null)
        {
            return;
        }
        ReadColorSupportUtil.setBackground(stickyHeader);
    }

    public void closeWindow()
    {
        // Only the notes page is told; the window itself is left as it is.
        if (mNoteManager != null)
        {
            mNoteManager.closeWindow();
        }
    }

    public ChapPackDownloadTask.ChapPackDownloadProgressListener getChapPackDownloadListener()
    {
        // Built once and reused, so every dispatched pack download reports to the same listener.
        if (mChapPackDownloadListener == null)
        {
            mChapPackDownloadListener = new ChapPackDownloadTask.ChapPackDownloadProgressListener()
            {
                @Override
                public void onEventProgress(ChapPackDownloadTask.ProgressInfo info, boolean finish)
                {
                    if (mUIChapListWindow != null)
                    {
                        // The last finished chapter is reported as the next start minus one.
                        // Example: start 10 and next start 15 report chapters 10 through 14.
                        mUIChapListWindow.updateChapDownloadProgress(
                                finish,
                                info.mMaxChapId,
                                info.mStartChapId,
                                (info.mNextStartChapId - 1));
                    }
                }
            };
        }
        return mChapPackDownloadListener;
    }

    private ChapPackDownloadTask.ChapPackDownloadProgressListener mChapPackDownloadListener;

    public Observer2 getChapPackDownloadObserver()
    {
        if (mChapPackDownloadObserver == null)
        {
            mChapPackDownloadObserver = new Observer2()
            {
                @Override
                public void update(Observable2 observable, boolean success, Object obj)
                {
                    // Only a failure acts: the progress dialog is hidden and a toast shown; a
                    // success needs nothing here.
                    if (!success)
                    {
                        AppState.hideProgressDialog();
                        AppState.showToast(AppState.getString(R.string.pack_accept_fail));
                    }
                }
            };
        }
        return mChapPackDownloadObserver;
    }

    private Observer2 mChapPackDownloadObserver;

    public ListenerItemClick getListenerItemClick()
    {
        return mListenerItemClick;
    }

    public RenderConfig getRenderConfig()
    {
        return mRenderConfig;
    }

    public WindowUIChapList getUIChapListWindow()
    {
        return mUIChapListWindow;
    }

    public void onConfigurationChanged(Configuration configuration)
    {
        // Dismisses only the most recent list dialog.
        if (mListDialogHelper != null)
        {
            mListDialogHelper.tryDimissAlertDialog();
        }
    }

    public void onTimeChanged()
    {
        // Skips the refresh when there are no local notes or while the last scroll state recorded
        // by any of the lists isn't idle; AbsListView's idle constant 0 also matches
        // RecyclerView's.
        if (mNoteManager == null || mNoteManager.getLocalNotes() == null ||
                mNoteManager.getLocalNotes().size() <= 0
                || mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        {
            return;
        }

        mNoteManager.update();
    }

    public void openListMarkContextMenu(final Activity activity, final Object object)
    {
        // Keys 1 and 2 come back as the row id. A single delete passes position 0 because doDelete
        // ignores position for bookmarks.
        Map<Integer, String> mTempItem = new ArrayMap<>();
        mTempItem.put(1, AppState.getString(R.string.mark_delete));
        mTempItem.put(2, AppState.getString(R.string.mark_clear));
        mListDialogHelper = new ListDialogHelper(activity, mTempItem);
        DialogItemClickListener listener = new DialogItemClickListener()
        {
            @Override
            public void onItemClick(CustomDialogBuilder sender, AdapterView<?> parent,
                                    View view, int position, long id)
            {
                mListDialogHelper.updateView(position);
                switch ((int) id)
                {
                    case 1:
                        doDelete(object, 0);
                        break;
                    case 2:
                        doDeleteAll(AppState.getString(R.string.mark_clear), object,
                                AppState.getString(R.string.tanks_tip_all_delete_mark));
                        break;
                }
            }
        };

        // Stored so doDelete or doDeleteAll can dismiss it.
        mDialogContextMenu = mListDialogHelper.buildDialogSys(activity, listener);
        mDialogContextMenu.show();
    }

    public void openListNoteContextMenu(final Activity activity, final Object object, final int position)
    {
        LocalIdeaBean noteBean = (LocalIdeaBean) object;
        if (noteBean == null)
        {
            return;
        }
        // canUpdate is true for private notes and for notes with no remark.
        final boolean canUpdate = noteBean.isPrivate() ||
                TextUtils.isEmpty(noteBean.remark) ? true : false;
        // A LinkedHashMap keeps insertion order, so the rename entry keyed 3 is row 0, which
        // setUnEnbalePosition(0) disables when canUpdate is false.
        Map<Integer, String> mTempItem = new LinkedHashMap<>();
        mTempItem.put(3, AppState.getString(R.string.notes_rename));
        mTempItem.put(1, AppState.getString(R.string.notes_delete));
        mTempItem.put(2, AppState.getString(R.string.notes_clear));
        mListDialogHelper = new ListDialogHelper(activity, mTempItem);

        DialogItemClickListener listener = new DialogItemClickListener()
        {
            @Override
            public void onItemClick(CustomDialogBuilder sender, AdapterView<?> parent,
                                    View view, int curPos, long id)
            {
                mListDialogHelper.updateView(curPos);
                switch ((int) id)
                {
                    case 3:
                        if (canUpdate)
                        {
                            updateNote(activity, object);
                        }
                        break;
                    case 1:
                        doDelete(object, position);
                        break;
                    case 2:
                        doDeleteAll(AppState.getString(R.string.notes_clear), object,
                                AppState.getString(R.string.tanks_tip_all_delete_note));
                        break;
                }
            }
        };

        if (!canUpdate)
        {
            mListDialogHelper.setUnEnbalePosition(0);
        }

        mDialogContextMenu = mListDialogHelper.buildDialogSys(activity, listener);
        mDialogContextMenu.show();
    }

    private void updateNote(Activity activity, final Object object)
    {

    }

    public void clickEventOrderBy()
    {

    }

    public void refreshChapAssets(ExpandableAdapterChaps.ChapAsset chapAsset)
    {
        // Both refresh methods do nothing until the chapter adapter exists.
        if (mExpandableAdapterChaps != null)
        {
            mExpandableAdapterChaps.refreshChapAssets(chapAsset);
        }
    }

    public void refreshChapHotMap(List<Integer> ids)
    {
        if (mExpandableAdapterChaps != null)
        {
            mExpandableAdapterChaps.refreshChapHotStatus(ids);
        }
    }

    public void setIdeaManager(IdeaManager iDeaManager)
    {
        this.mIdeaDataManager = iDeaManager;
    }

    /**
     * Without a listener, row taps still close the window but nothing is opened and long presses
     * do nothing.
     */
    public void setListenerItemClick(ListenerItemClick listener)
    {
        mListenerItemClick = listener;
    }

    public void setListenerWindowStatus(WindowStatusListener listener)
    {
        mListenerWindowStatus = listener;
    }

    public WindowStatusListener getListenerWindowStatus()
    {
        return mListenerWindowStatus;
    }

    public IdeaManager getIdeaManager()
    {
        return mIdeaDataManager;
    }

    @SuppressLint("InflateParams")
    public void tryLoad(WindowControl windowManager,
                        BaseBook book, ReaderController controller, RenderConfig pageConfig,
                        int startX, int startY, boolean serializeFinish)
    {
        if (mActivity == null || mActivity.isFinishing())
        {
            return;
        }
        // Book and render config are replaced on every call, before any page reads them.
        this.mBook = book;
        this.mRenderConfig = pageConfig;

        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ArrayList chapList = book.getChapterList(true);
        // The controller must be a UICore. With no current catalog item the first chapter is used,
        // and it stays null for an empty list.
        ChapterItem chaps = (ChapterItem) ((UICore) controller).getCatalogItemCur();
        if (chaps == null && chapList != null && chapList.size() > 0)
        {
            chaps = (ChapterItem) chapList.get(0);
        }
        // First call: builds the window, the note manager and the pages in tab order (bookmarks,
        // notes, chapters) to match the three tab titles passed to intTab.
        if (mUIChapListWindow == null)
        {
            int type = book.getBookItem().mType;
            List<View> list = new ArrayList<View>();
            mUIChapListWindow = new WindowUIChapList(mActivity,
                    book, startX, startY);
            // The note manager gets mBookChapListListener, whose export, select and sort actions
            // call back into this class.
            mNoteManager = new UIChapListNoteManager(mActivity, book, controller,this);
            mNoteManager.setBookChapListListener(mBookChapListListener);
            mMarksGroup = (ViewGroup) inflater.inflate(R.layout.pop_read_chap_list_pager, null);
            // A book without a bookmark list gets an empty one for the page.
            initMarkAdapter(book, book.getBookMarkList() == null ? new ArrayList() : book.getBookMarkList(), mMarksGroup, controller);
            list.add(mMarksGroup);
            list.add(mNoteManager.getRootView());

            // 目录布局
            mChapsGroup = (ViewGroup) inflater.inflate(R.layout.pop_read_chap_list_pager_ext, null);
            initChapAdapter(book, chaps, chapList, mChapsGroup, serializeFinish);
            list.add(mChapsGroup);

            mUIChapListWindow.setPagers(list);

            mUIChapListWindow.initShowInfor(ReadColorSupportUtil.getThemeBgColor(),
                    ReadColorSupportUtil.getThemeColor(),
                    mRenderConfig.isUseBgImgPathForUnEngine() ? mRenderConfig.getBgImgPath() : "");
            mUIChapListWindow.intTab(new int[]{R.string.read_mark,
                    R.string.read_idea, R.string.read_chap});

            mUIChapListWindow.setBookName(book.getBookItem().mName);
            mUIChapListWindow.mCloseOnTouchOutside = true;
            mUIChapListWindow.mFullScreen = true;
        }
        else
        {
            // Later calls reuse the pages: colors, note data (with export mode off), header texts
            // and the sticky header are refreshed, and the list scrolls to the current chapter.
            // The adapter keeps the list it was given before, so chapList only feeds the header
            // text.
            mUIChapListWindow.initShowInfor(ReadColorSupportUtil.getThemeBgColor(),
                    ReadColorSupportUtil.getThemeColor(),
                    mRenderConfig.isUseBgImgPathForUnEngine() ? mRenderConfig.getBgImgPath() : "");

            // 笔记 列表
            mNoteManager.enableExportMode(false);
            mNoteManager.updateData();

            //章节
            updateSerializeInfoAndSortButton(mChapsGroup, chapList, serializeFinish);
            final FastScrollRecyclerView recyclerView = mChapsGroup.findViewById(R.id.recycler_view_id);
            updateStickyHeader(recyclerView);

            // Same row choice as the first load: one row above the match for a chapter below level
            // 1.
            int realPosition = getCurrPositionRV(chaps, mExpandableAdapterChaps.getChapList());
            mExpandableAdapterChaps.setSelectedChapter(chaps);
            mExpandableAdapterChaps.notifyDataSetChanged();
            final int finalCurrPostion;
            if (chaps == null || chaps.mLevel == 1)
            {
                finalCurrPostion = realPosition;
            }
            else
            {
                finalCurrPostion = realPosition - 1;
            }
            recyclerView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    LinearLayoutManager mgr = (LinearLayoutManager) recyclerView.getLayoutManager();
                    mgr.scrollToPositionWithOffset(finalCurrPostion, 0);
                }
            });
            initDataNull(mExpandableAdapterChaps, mChapsGroup);
        }
        mUIChapListWindow.setListenerWindowStatus(mListenerWindowStatus);
        // The window is shown only when id 900000008 isn't already showing; the sort and bottom
        // listeners are attached only in that case.
        if (!windowManager.isShowing(900000008))
        {
            windowManager.show(900000008, mUIChapListWindow);
            mUIChapListWindow.setOnSortClickListener(mBookChapListListener);
            mUIChapListWindow.setOnBottomClickListener(mListenerBookChapNote, mCacheProgress);
        }
    }

    @SuppressLint("InflateParams")
    public void tryLoadCHMList(WindowControl windowManager,
                               BaseBook book, ChmItem chmFile, int startX, int startY, boolean serializeFinish)
    {
        if (mActivity == null || mActivity.isFinishing())
            return;
        // Sets neither mRenderConfig nor a note manager; the window gets two pages with bookmark
        // and chapter tabs.
        this.mBook = book;

        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (mUIChapListWindow == null)
        {
            List<View> list = new ArrayList<View>();
            mUIChapListWindow = new WindowUIChapList(mActivity,
                    book, startX, startY);
            mMarksGroup = (ViewGroup) inflater.inflate(
                    R.layout.pop_read_chap_list_pager, null);
            list.add(mMarksGroup);

            // 目录布局
            mChapsGroup = (ViewGroup) inflater.inflate(
                    R.layout.pop_read_chap_list_pager, null);
            // Only level-0 entries reach the chapter page, and chmFile picks the selected row
            // through getCurrPosition.
            ArrayList chapList = book.getChapterList(true);
            ArrayList group = getTOPChapList(chapList);
            initChapAdapter(book, chmFile, group, mChapsGroup, serializeFinish);

            list.add(mChapsGroup);

            mUIChapListWindow.setPagers(list);

            // Colors come from resources passed through Util.getNightColor rather than from the
            // reading theme.
            int color = Util.getNightColor(AppState.getResources()
                    .getColor(R.color.menu_color_list_bg));
            int textColor = Util.getNightColor(AppState.getResources()
                    .getColor(R.color.color_common_text_secondary));
            mUIChapListWindow.initShowInfor(color, textColor, "");
            mUIChapListWindow.intTab(new int[]{R.string.read_mark, R.string.read_chap});

            mUIChapListWindow.setBookName(book.getBookItem().mName);
        }
        mUIChapListWindow.setListenerWindowStatus(mListenerWindowStatus);
        // Close-on-outside-touch and full-screen are set on every call here; tryLoad sets them
        // only when it creates the window.
        mUIChapListWindow.mCloseOnTouchOutside = true;
        mUIChapListWindow.mFullScreen = true;
        if (!windowManager.isShowing(900000008))
        {
            windowManager.show(900000008, mUIChapListWindow);
        }
    }

    public void updateSerializeInfoAndSortButton(ViewGroup mChapsGroup, ArrayList linkedList, boolean serializeFinish)
    {
        updateSerializedInfo(mChapsGroup, linkedList, serializeFinish);
        updateSortButton(mChapsGroup);
    }

    public void updateSortButton(ViewGroup content)
    {
        final TextView textChapSort = content.findViewById(R.id.tv_chap_sort);
        // Leaves the button untouched until the chapter adapter exists.
        if (mExpandableAdapterChaps != null)
        {
            String title;
            Drawable drawable;
            // The label names the order a tap switches to: descending shows the ascending label
            // with the reverse icon, ascending shows the descending label.
            if (BookBrowserPresenter.Companion.getSSortByDesc())
            {
                drawable = mActivity.getDrawable(R.mipmap.icon_chap_sort_reverse);
                title = "正序";
            }
            else
            {
                drawable = mActivity.getDrawable(R.mipmap.ic_chap_sort);
                title = "倒序";
            }
            if (drawable != null)
            {
                // setCompoundDrawables needs explicit bounds, so the icon is sized to a 14 dp
                // square before it is tinted and set.
                drawable.setBounds(0, 0, Util.dipToPixel(14), Util.dipToPixel(14));
                ReadColorSupportUtil.setColorDrawable(drawable, 0.65f);
            }
            ReadColorSupportUtil.setTextColor(textChapSort, 0.65f);
            textChapSort.setCompoundDrawables(drawable, null, null, null);
            textChapSort.setText(title);
        }
    }

    /**
     * Rebinds visible chapter rows when cache progress arrives; mChapsGroup must exist. Whether
     * rows are serialized is read from the first row with a chapter bean. For serialized books
     * only the row whose id plus one equals progress is rebound (progress 8 picks id 7); otherwise
     * every visible row is.
     */
    private final WindowUIChapList.OnCacheProgressListener mCacheProgress = new WindowUIChapList.OnCacheProgressListener()
    {
        @Override
        public void onProgress(int progress)
        {
            FastScrollRecyclerView recyclerView = mChapsGroup.findViewById(R.id.recycler_view_id);
            int count = recyclerView.getChildCount();
            int serializeFlag = -1;
            for (int i = 0; i < count; i++)
            {
                View child = recyclerView.getChildAt(i);
                ExpandableAdapterChaps.ChapterHolder holder = (ExpandableAdapterChaps.ChapterHolder) child.getTag();
                ChapterItemBean item = holder.mChapter;
                if (null == item)
                {
                    continue;
                }
                if (serializeFlag == -1)
                {
                    serializeFlag = item.isSerializeEpub ? 1 : 0;
                }
                if (serializeFlag == 1)
                {
                    if (item.mId + 1 == progress)
                    {
                        holder.init(item);
                    }
                }
                else
                {
                    holder.init(item);
                }
            }
        }
    };

    /**
     * Callbacks from the window's sort button and from the notes page; they reach mNoteManager and
     * mExpandableAdapterChaps, so export only works once tryLoad has built the notes page.
     */
    private final ListenerBookChapList mBookChapListListener = new ListenerBookChapList()
    {
        @Override
        public void exportLocal()
        {
            // A null selection and an empty one show the same toast; only a non-empty selection is
            // exported.
            if (mNoteManager.getSelectedLocalNotes() == null)
            {
                AppState.showToast("请选择内容");
            }
            else if (mNoteManager.getSelectedLocalNotes().isEmpty())
            {
                AppState.showToast("请选择内容");
            }
            else
            {
                tryNoteExportLocal(getSelectedContent());
            }
        }

        @Override
        public void exportOther()
        {
            if (mNoteManager.getSelectedLocalNotes() == null)
            {
                AppState.showToast("请选择内容");
            }
            else if (mNoteManager.getSelectedLocalNotes().isEmpty())
            {
                AppState.showToast("请选择内容");
            }
            else
            {
                tryNoteExportOther(mBook.getBookItem().mName + "-" +
                        AppState.getString(R.string.read_bz), getSelectedContent());
            }
        }

        @Override
        public void selectAll(boolean isSelectAll)
        {
            if (mNoteManager != null)
            {
                mNoteManager.selectAll(isSelectAll);
            }
        }

        @Override
        public void onNoteSort()
        {
            if (mNoteManager != null)
            {
                mNoteManager.performOrderBy();
            }
        }

        @Override
        public void onNoteExport(boolean isExport)
        {
            if (mNoteManager != null)
            {
                mNoteManager.onNoteExport(isExport);
            }
        }

        @Override
        public void onChapSort()
        {
            if (Util.inQuickClick(500))
                return;
            if (mExpandableAdapterChaps != null)
            {
                mExpandableAdapterChaps.performSortClicked();
            }
        }
    };

    /**
     * Bottom-bar callback; only view type 1 acts, starting a chapter download.
     */
    private final ListenerBookChapNote mListenerBookChapNote = new ListenerBookChapNote()
    {
        @Override
        public void onBookChapNote(int viewType)
        {
            // 缓存章节
            if (viewType == 1)
            {
                startDownloadChap();
            }
        }
    };

    //当listview滚动时不更新时间
    private int mScrollState = 0;
}
