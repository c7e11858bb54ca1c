/*
 * Maps PercentIdeaBean objects to rows of the localIdea table and back. getContentValue and
 * getBean must name the same columns as getTableColumn; getBean fills _id into id, which
 * getContentValue never writes, so SQLite assigns it on insert. Both queryList overloads go
 * through queryBySql, while queryExist and deleteByBookid run their own statements; the query and
 * delete methods log a failure and return null, false or 0 instead of throwing. A single instance
 * is created when the class loads.
 */
package com.torbedor.iReader.idea.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.utils.dao.AbsDBAdapter;

import java.util.ArrayList;

/**
 * DAO of "localIdea", the user's percent ideas. A row's _id becomes the bean's id.
 */
public class IdeaDbHelper extends LocalIdeaDao<PercentIdeaBean> {
    private static IdeaDbHelper instance = new IdeaDbHelper();

    public static IdeaDbHelper getInstance() {
        return instance;
    }

    @Override
    public String getTableName() {
        return "localIdea";
    }

    @Override
    public String getIndexSql() {
        // IF NOT EXISTS lets the statement run again without error; the index covers the bookId
        // and chapterId filter of the chapter range query.
        return "CREATE INDEX IF NOT EXISTS " + getTableName() + "_bookId_chapterId ON " + getTableName() + "(bookId,chapterId)";
    }

    @Override
    public ArrayList<AbsDBAdapter.Field> getTableColumn() {
        ArrayList<AbsDBAdapter.Field> columnList = new ArrayList<AbsDBAdapter.Field>();
        columnList.add(new AbsDBAdapter.Field("_id", "integer primary key autoincrement"));
        columnList.add(new AbsDBAdapter.Field("bookId", "integer"));
        columnList.add(new AbsDBAdapter.Field("chapterId", "integer"));
        columnList.add(new AbsDBAdapter.Field("chapterName", "text"));
        // Declared double, which gives the column numeric affinity in SQLite, so the text bounds
        // bound in the range query compare as numbers.
        columnList.add(new AbsDBAdapter.Field("percent", "double"));
        columnList.add(new AbsDBAdapter.Field("positionS", "text"));
        columnList.add(new AbsDBAdapter.Field("positionE", "text"));
        columnList.add(new AbsDBAdapter.Field("summary", "text"));
        columnList.add(new AbsDBAdapter.Field("remark", "text"));
        columnList.add(new AbsDBAdapter.Field("style", "integer"));
        columnList.add(new AbsDBAdapter.Field("noteType", "integer"));
        columnList.add(new AbsDBAdapter.Field("uniquecheck", "text"));
        // The bean's topic_id and circle_id are stored as topicId and circleId.
        columnList.add(new AbsDBAdapter.Field("topicId", "text"));
        columnList.add(new AbsDBAdapter.Field("circleId", "text"));
        return columnList;
    }

    @Override
    protected ContentValues getContentValue(PercentIdeaBean obj) {
        ContentValues cv = new ContentValues();
        cv.put("bookId", obj.bookId);
        cv.put("chapterId", obj.chapterId);
        cv.put("chapterName", obj.chapterName);
        cv.put("percent", obj.percent);
        cv.put("positionS", obj.positionS);
        cv.put("positionE", obj.positionE);
        cv.put("summary", obj.summary);
        cv.put("remark", obj.remark);
        cv.put("style", obj.style);
        cv.put("noteType", obj.noteType);
        cv.put("uniquecheck", obj.unique);
        cv.put("topicId", obj.topic_id);
        cv.put("circleId", obj.circle_id);
        return cv;
    }

    /**
     * Each column is found by name, so the order of columns returned by select * does not matter.
     */
    private PercentIdeaBean getBean(Cursor cursor) {
        PercentIdeaBean obj = new PercentIdeaBean();
        obj.id = cursor.getLong(cursor.getColumnIndex("_id"));
        obj.bookId = cursor.getLong(cursor.getColumnIndex("bookId"));
        obj.chapterId = cursor.getInt(cursor.getColumnIndex("chapterId"));
        obj.chapterName = cursor.getString(cursor.getColumnIndex("chapterName"));
        obj.percent = cursor.getDouble(cursor.getColumnIndex("percent"));
        obj.positionS = cursor.getString(cursor.getColumnIndex("positionS"));
        obj.positionE = cursor.getString(cursor.getColumnIndex("positionE"));
        obj.summary = cursor.getString(cursor.getColumnIndex("summary"));
        obj.remark = cursor.getString(cursor.getColumnIndex("remark"));
        obj.style = cursor.getLong(cursor.getColumnIndex("style"));
        obj.noteType = cursor.getInt(cursor.getColumnIndex("noteType"));
        obj.unique = cursor.getString(cursor.getColumnIndex("uniquecheck"));
        obj.topic_id = cursor.getString(cursor.getColumnIndex("topicId"));
        obj.circle_id = cursor.getString(cursor.getColumnIndex("circleId"));
        return obj;
    }

    public long deleteByBookid(long bookId) {
        try {
            // Returns the number of rows deleted, or 0 when the delete fails.
            return getAdapter().delete(getTableName(), "bookId=?", new String[]{String.valueOf(bookId)});
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return 0;
    }

    /**
     * All percent ideas of the book; null when the query fails.
     */
    public ArrayList<PercentIdeaBean> queryList(long bookId) {
        // Ordered by chapter, then by position inside the chapter.
        return queryBySql("select * from " + getTableName() + " where bookId=? order by chapterId,percent",
                new String[]{String.valueOf(bookId)});
    }

    /**
     * The ideas of one chapter whose percent is above start and at most end.
     */
    public ArrayList<PercentIdeaBean> queryList(long bookId, int chapterId, Double start, Double end) {
        // A missing bound returns null, the same result as a failed query.
        if (start == null || end == null) {
            return null;
        }
        // Half-open range: with start 0.25 and end 0.5 a note at 0.25 is left out and one at 0.5
        // is kept, the same rule PercentGroup.getNum uses.
        return queryBySql("select * from " + getTableName() + " where bookId=? and chapterId=? and percent>? and percent<=? order by percent",
                new String[]{String.valueOf(bookId), String.valueOf(chapterId), String.valueOf(start), String.valueOf(end)});
    }

    /**
     * True when a local idea with this unique is stored.
     */
    public boolean queryExist(String unique) {
        if (unique == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            // limit 1 stops at the first match, since only existence is needed.
            cursor = getAdapter().rawQuery("select _id from " + getTableName() + " where uniquecheck=? limit 1", new String[]{unique});
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            Util.close(cursor);
        }
        // A failed query also reports false, the same as no match.
        return false;
    }

    private ArrayList<PercentIdeaBean> queryBySql(String sql, String[] args) {
        ArrayList<PercentIdeaBean> list = null;
        Cursor cursor = null;
        try {
            cursor = getAdapter().rawQuery(sql, args);
            // Created only after rawQuery returns, so a failed query gives null, while an error in
            // the middle of reading returns the rows read so far.
            list = new ArrayList<PercentIdeaBean>();
            while (cursor.moveToNext()) {
                list.add(getBean(cursor));
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            Util.close(cursor);
        }
        return list;
    }
}
