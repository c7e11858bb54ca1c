/*
 * Maps BookHighLight objects to rows of the highlight table and back: getTableColumn gives the
 * schema, getContentValue the columns written, and queryList reads one book's rows and then asks
 * ParagraphIdeaDbHelper for each row's paragraph idea by its _id. A single instance is created
 * when the class loads and handed out by getInstance.
 */
package com.torbedor.iReader.idea.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.utils.dao.AbsDBAdapter;

import java.util.ArrayList;

/**
 * DAO of "highlight", the user's highlights and their notes (BookBase). A row's _id becomes the
 * highlight's id, which the engine mark and the paragraph idea (notesId) carry.
 */
public class HighLightDbHelper extends LocalIdeaDao<BookHighLight> {
    private static HighLightDbHelper instance = new HighLightDbHelper();

    public static HighLightDbHelper getInstance() {
        return instance;
    }

    @Override
    public String getTableName() {
        return "highlight";
    }

    @Override
    public ArrayList<AbsDBAdapter.Field> getTableColumn() {
        ArrayList<AbsDBAdapter.Field> columnList = new ArrayList<AbsDBAdapter.Field>();
        // Filled by SQLite; getContentValue leaves _id out, so each insert gets a fresh id.
        columnList.add(new AbsDBAdapter.Field("_id", "integer primary key autoincrement"));
        columnList.add(new AbsDBAdapter.Field("bookId", "integer"));
        columnList.add(new AbsDBAdapter.Field("positionS", "text"));
        columnList.add(new AbsDBAdapter.Field("positionE", "text"));
        columnList.add(new AbsDBAdapter.Field("summary", "text"));
        columnList.add(new AbsDBAdapter.Field("remark", "text"));
        columnList.add(new AbsDBAdapter.Field("color", "integer"));
        columnList.add(new AbsDBAdapter.Field("style", "integer"));
        columnList.add(new AbsDBAdapter.Field("uniquecheck", "text"));
        return columnList;
    }

    @Override
    protected ContentValues getContentValue(BookHighLight obj) {
        ContentValues cv = new ContentValues();
        cv.put("bookId", obj.bookId);
        cv.put("positionS", obj.positionS);
        cv.put("positionE", obj.positionE);
        cv.put("summary", obj.summary);
        cv.put("remark", obj.remark);
        cv.put("color", obj.color);
        cv.put("style", obj.style);
        // The bean's unique field goes into the uniquecheck column and is read back from it in
        // queryList.
        cv.put("uniquecheck", obj.unique);
        return cv;
    }

    /**
     * The book's highlights in the order they were made, each with its paragraph idea; null when
     * the query fails.
     */
    public ArrayList<BookHighLight> queryList(long bookId) {
        ArrayList<BookHighLight> list = null;
        Cursor cursor = null;
        try {
            // bookId is passed as a bound argument, not pasted into the SQL text.
            cursor = getAdapter().rawQuery("select * from " + getTableName() + " where bookId=? order by _id",
                    new String[]{String.valueOf(bookId)});
            // Created only after rawQuery returns, so a failing query leaves it null; an error
            // while reading rows returns the rows read so far.
            list = new ArrayList<BookHighLight>();
            while (cursor.moveToNext()) {
                BookHighLight obj = new BookHighLight();
                obj.id = cursor.getLong(cursor.getColumnIndex("_id"));
                obj.bookId = cursor.getLong(cursor.getColumnIndex("bookId"));
                obj.positionS = cursor.getString(cursor.getColumnIndex("positionS"));
                obj.positionE = cursor.getString(cursor.getColumnIndex("positionE"));
                obj.summary = cursor.getString(cursor.getColumnIndex("summary"));
                obj.remark = cursor.getString(cursor.getColumnIndex("remark"));
                obj.color = cursor.getInt(cursor.getColumnIndex("color"));
                obj.style = cursor.getLong(cursor.getColumnIndex("style"));
                obj.unique = cursor.getString(cursor.getColumnIndex("uniquecheck"));
                list.add(obj);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            Util.close(cursor);
        }
        // Runs after the cursor has gone to Util.close and costs one extra query per highlight: a
        // book with 3 highlights takes 4 queries. mIdea keeps whatever queryByNoteId returns for a
        // highlight with no paragraph idea.
        if (list != null) {
            for (BookHighLight h : list) {
                h.mIdea = ParagraphIdeaDbHelper.getInstance().queryByNoteId(h.id);
            }
        }
        return list;
    }
}
