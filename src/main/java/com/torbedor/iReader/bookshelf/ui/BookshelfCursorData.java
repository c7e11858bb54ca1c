/*
 * Wraps a bookshelf query cursor and turns its rows into BookShelfItem objects, one range of rows
 * at a time. The constructor resolves every column position once, and readItemsData reuses those
 * positions for each row it reads. getCount pads the count up to one full default screen (rows ×
 * columns), while getBookCount reports only the cached number of real rows. Rows with a nonzero
 * book id also get their download state from the download manager, turned into a 0–1 progress
 * fraction. chageCursor swaps the cursor but keeps the column positions from construction, so any
 * new cursor must have the same column layout.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.ReadComponent.CommonLayer.Download.download.DOWNLOAD_INFO;
import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.Ebk3BookDownloadManager;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.bookshelf.item.BookItemState;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class BookshelfCursorData {

    /**
     * Grid size set by the caller; their product is the smallest value getCount returns. Both
     * start at 0, so until the setters run, getCount just returns the cursor's row count.
     */
    protected int defaultScreenRows;
    protected int lineCols;
    protected int rowCount;

    /**
     * Column positions found once in the constructor; getColumnIndex gives -1 for a missing
     * column, and a null cursor leaves every position at 0.
     */
    protected int nameIndex;
    protected int idIndex;
    protected int coverPathIndex;
    protected int typeIndex;
    protected int coverUserDefIndex;
    protected int pathIndex;
    protected int bookIdIndex;
    protected int newChapterCountIndex;

    protected int pinyinIndex;
    protected int authorIndex;
    protected int readSummaryIndex;
    protected int readPercentIndex;
    protected int sortIndex;
    protected int readPositionIndex;

    protected Cursor cursor;
    /**
     * Cached row count, set only in the constructor and in chageCursor; getCursorCount asks the
     * cursor each time instead.
     */
    protected int bookCount;

    /**
     * The Context is ignored; all setup happens in the cursor-only constructor.
     */
    public BookshelfCursorData(Context context, Cursor cursor) {
        this(cursor);
    }

    /**
     * Only the cursor and the cached count change here; the column positions still come from the
     * first cursor.
     */
    public void chageCursor(Cursor cursor) {
        this.cursor = cursor;
        this.bookCount = getCursorCount();
    }

    public int getBookCount() {
        return bookCount;
    }

    /**
     * Example: 3 rows × 4 columns is 12, so 5 books give 12 (7 padding cells) and 20 books give
     * 20.
     */
    public int getCount() {
        if (getCursorCount() < defaultScreenRows * lineCols) {
            return defaultScreenRows * lineCols;
        }
        return getCursorCount();
    }

    public Cursor getCursor() {
        return cursor;
    }

    public int getCursorCount() {
        if (cursor == null)
            return 0;
        return cursor.getCount();
    }

    public int getDefaultScreenRows() {
        return defaultScreenRows;
    }

    public int getLineCols() {
        return lineCols;
    }

    /**
     * pathName must not be null, because its hashCode becomes the state's id.
     */
    public BookItemState initState(String pathName) {
        // 状态获取
        BookItemState state = new BookItemState(pathName.hashCode());

        DOWNLOAD_INFO result = Ebk3BookDownloadManager.getInstance()
                .getDownloadInfo(pathName);
        if (result == null)// 非下载书籍
            return state;

        // A zero total size gives progress 0 instead of dividing by zero; 250 of 1000 bytes gives
        // 0.25.
        if (result.fileTotalSize == 0)
            state.progress = 0;
        else
            state.progress = (float) result.fileCurrSize / result.fileTotalSize;

        state.downloadStatus = result.downloadStatus;
        return state;
    }

    /** 读取从某位置开始的Item数据 */
    public List<BookShelfItem> readItemsData(int page, int itemPerPage) {
        // 结束的位置
        int readFinishPage = page + itemPerPage - 1;
        // Despite its name, page is a starting row index, and the inclusive end row is clamped to
        // the last row. Example: start 8, 6 per page, 10 rows gives end 13, clamped to 9, so rows
        // 8–9 are read. An empty cursor gives end -1 and an empty list.
        List<BookShelfItem> itemList = new ArrayList<>();
        if (readFinishPage >= getCursorCount()) {
            readFinishPage = getCursorCount() - 1;
        }
        for (int i = page; i <= readFinishPage; i++) {
            BookShelfItem itemData = new BookShelfItem();
            // A failure while reading a row is logged, and the partly filled item is still added,
            // so the list keeps one entry per row in the range.
            try {
                cursor.moveToPosition(i);
                itemData.id = cursor.getInt(idIndex);
                itemData.bookName = cursor.getString(nameIndex);
                itemData.bookType = cursor.getInt(typeIndex);
                // The flag is true when the coverusedef column holds 0.
                itemData.notUseDefaultCover = cursor.getInt(coverUserDefIndex) == 0;
                itemData.coverPath = cursor
                        .getString(coverPathIndex);
                itemData.filePath = cursor
                        .getString(pathIndex);
                itemData.bookId = cursor.getInt(bookIdIndex);
                itemData.hasNewChapter = false;
                if (cursor.getInt(newChapterCountIndex) > 0)
                    itemData.hasNewChapter = true;

                itemData.author = cursor
                        .getString(authorIndex);
                itemData.readSummary = cursor
                        .getString(readSummaryIndex);
                itemData.readPosition = cursor
                        .getString(readPositionIndex);
                itemData.readPercent = cursor
                        .getString(readPercentIndex);

                // With no stored cover, a cover path is built from the file path, but only if the
                // file name without its extension is non-empty.
                if (TextUtils.isEmpty(itemData.coverPath)
                        && !TextUtils.isEmpty(FileUtil
                        .getNameNoPostfix(itemData.filePath)))
                    itemData.coverPath = AppPaths.getCoverPathName(
                            itemData.filePath);

                itemData.sort = cursor.getInt(sortIndex);
            } catch (Exception e) {
                LogUtil.e(e);
            }

            // Only rows with a nonzero book id ask the download manager for state; the others get
            // a fresh default state.
            if (itemData.bookId != 0)
                itemData.state = initState(itemData.filePath);
            else
                itemData.state = new BookItemState();
            itemList.add(itemData);
        }

        return itemList;
    }

    public void setDefaultScreenRows(int defaultScreenRows) {
        this.defaultScreenRows = defaultScreenRows;
    }

    public void setLineCols(int lineCols) {
        this.lineCols = lineCols;
    }

    /**
     * A null cursor leaves every column position and bookCount at 0.
     */
    public BookshelfCursorData(Cursor cursor) {
        this.cursor = cursor;
        if (cursor != null) {
            nameIndex = cursor
                    .getColumnIndex("name");
            idIndex = this.cursor.getColumnIndex("_id");
            coverPathIndex = this.cursor
                    .getColumnIndex("coverpath");
            typeIndex = this.cursor.getColumnIndex("type");
            coverUserDefIndex = this.cursor
                    .getColumnIndex("coverusedef");
            pathIndex = this.cursor.getColumnIndex("path");
            bookIdIndex = this.cursor
                    .getColumnIndex("bookid");
            newChapterCountIndex = this.cursor
                    .getColumnIndex("newchapcount");
            pinyinIndex = this.cursor
                    .getColumnIndex("pinyin");
            authorIndex = this.cursor
                    .getColumnIndex("author");
            readSummaryIndex = this.cursor
                    .getColumnIndex("readsummary");
            readPercentIndex = this.cursor
                    .getColumnIndex("readpercent");
            readPositionIndex = this.cursor
                    .getColumnIndex("readposition");
            sortIndex = this.cursor
                    .getColumnIndex("sort");
            bookCount = this.cursor.getCount();
        }
    }
}
