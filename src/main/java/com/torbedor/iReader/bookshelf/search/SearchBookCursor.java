/*
 * Builds bookshelf items from every row of a database cursor, using column indexes inherited from
 * BookshelfCursorData. Rows of type 13 and rows with an empty name are left out. Each kept item's
 * state comes from initState when its status is non-zero.
 */
package com.torbedor.iReader.bookshelf.search;

import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.bookshelf.item.BookItemState;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.ui.BookshelfCursorData;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchBookCursor extends BookshelfCursorData {


    public SearchBookCursor(Cursor cursor) {
        super(cursor);
    }

    public List<BookShelfItem> readData(int iView) {
        List<BookShelfItem> items = new ArrayList<BookShelfItem>();
        for (int i = 0; i < getBookCount(); i++) {
            BookShelfItem item = new BookShelfItem();
            try {
                // Any exception while reading a row is swallowed. The item keeps only the fields
                // set so far and is still added if its name was read.
                cursor.moveToPosition(i);
                item.id = cursor.getInt(idIndex);
                item.name = cursor.getString(nameIndex);
                item.type = cursor.getInt(typeIndex);
                // Rows of type 13 are skipped before any other column is read.
                if (item.type == 13) {
                    continue;
                }
                item.coverIsDefault = (cursor.getInt(coverUserDefIndex) == 0);
                item.coverPath = cursor.getString(coverPathIndex);
                item.filePath = cursor.getString(pathIndex);
                item.pinyin = cursor.getString(pinyinIndex);
                // Pinyin and secondary name become "" instead of null, so later indexOf calls on
                // them are safe.
                if (TextUtils.isEmpty(item.pinyin))
                    item.pinyin = "";
                // The secondary name is read from the column whose index is held in rowCount.
                item.secondaryName = cursor.getString(rowCount);
                if (TextUtils.isEmpty(item.secondaryName))
                    item.secondaryName = "";
                // This value comes from the bookIdIndex column; a non-zero value sends the item
                // through initState below.
                item.bookStatus = cursor.getInt(bookIdIndex);
                item.hasNewChapter = false;
                if (cursor.getInt(newChapterCountIndex) > 0) {
                    item.hasNewChapter = true;
                }
                item.author = cursor.getString(authorIndex);
                item.readSummary = cursor.getString(readSummaryIndex);
                item.readPosition = cursor.getString(readPositionIndex);
                item.readPercent = cursor.getString(readPercentIndex);
                // When no cover is stored and the file name without its extension is non-empty, a
                // cover path is derived from the file path.
                if (TextUtils.isEmpty(item.coverPath) && !TextUtils.isEmpty(FileUtil.getNameNoPostfix(item.filePath))) {
                    item.coverPath = AppPaths.getCoverPathName(item.filePath);
                }
                // This column is looked up by name on every row, unlike the others, which use
                // cached indexes.
                item.downTotalSize = cursor.getInt(cursor.getColumnIndex("downtotalsize"));
                item.sortValue = cursor.getInt(sortIndex);
            } catch (Exception e) {
            }
            if (item.bookStatus != 0) {
                // 更新状态
                item.state = initState(item.filePath);
            } else {
                item.state = new BookItemState();
            }
            //跳过空书名
            if (!StringUtil.isEmpty(item.name)) {
                item.name = AppPaths.getBookNameNoQuotation(item.name);
                items.add(item);
            }
        }
        return items;
    }

}
