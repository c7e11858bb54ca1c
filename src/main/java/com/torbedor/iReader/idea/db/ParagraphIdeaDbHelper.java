/*
 * Stores where each highlight note sits in the book, one row per highlight id. Unlike the
 * _id-keyed DAOs, every write and lookup goes through notesId: insert first deletes any row with
 * the same notesId and then adds a fresh one, while update and delete match on notesId. The table
 * name, columns and unique notesId index are handed to the base DAO, and getContentValue feeds
 * both insert and updateBy. queryByNoteId rebuilds a bean from the first matching row.
 */
package com.torbedor.iReader.idea.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.utils.dao.AbsDBAdapter;

import java.util.ArrayList;

/**
 * DAO of "paragraphIdea": where each highlight note sits (chapter, paragraph, offset), one row per
 * highlight id (notesId).
 */
public class ParagraphIdeaDbHelper extends IdeaBaseDao<ParagraphIdeaBean> {
    /**
     * Created eagerly when the class loads, so every caller shares this one DAO.
     */
    private static ParagraphIdeaDbHelper instance = new ParagraphIdeaDbHelper();

    public static ParagraphIdeaDbHelper getInstance() {
        return instance;
    }

    @Override
    protected AbsDBAdapter getDbAdapter() {
        // Opens or creates the shared idea database before returning it, so callers need no
        // separate open step.
        IdeaDatabase db = IdeaDatabase.getInstance();
        db.openOrCreateDatabase(false);
        return db;
    }

    @Override
    public String getTableName() {
        return "paragraphIdea";
    }

    @Override
    public String getIndexSql() {
        // The unique index means a second row with the same notesId is refused by the database,
        // which is why insert deletes first.
        return "CREATE UNIQUE INDEX IF NOT EXISTS " + getTableName() + "_notesId ON " + getTableName() + "(notesId)";
    }

    @Override
    public ArrayList<AbsDBAdapter.Field> getTableColumn() {
        ArrayList<AbsDBAdapter.Field> columnList = new ArrayList<AbsDBAdapter.Field>();
        // The row id is assigned by the database; getContentValue never writes it.
        columnList.add(new AbsDBAdapter.Field("_id", "integer primary key autoincrement"));
        columnList.add(new AbsDBAdapter.Field("notesId", "integer"));
        columnList.add(new AbsDBAdapter.Field("chapterId", "integer"));
        columnList.add(new AbsDBAdapter.Field("chapterName", "text"));
        // Stored as a double and read back with getDouble, so fractional paragraph ids survive.
        columnList.add(new AbsDBAdapter.Field("paragraphId", "double"));
        columnList.add(new AbsDBAdapter.Field("paragraphOffset", "integer"));
        columnList.add(new AbsDBAdapter.Field("noteType", "integer"));
        columnList.add(new AbsDBAdapter.Field("versionId", "integer"));
        return columnList;
    }

    @Override
    protected ContentValues getContentValue(ParagraphIdeaBean obj) {
        // _id is left out, so an insert gets a fresh row id and updateBy leaves the row's _id as
        // it was.
        ContentValues cv = new ContentValues();
        cv.put("notesId", obj.notesId);
        cv.put("chapterId", obj.chapterId);
        cv.put("chapterName", obj.chapterName);
        cv.put("paragraphId", obj.paragraphId);
        cv.put("paragraphOffset", obj.paragraphOffset);
        cv.put("noteType", obj.noteType);
        cv.put("versionId", obj.versionId);
        return cv;
    }

    /**
     * Stores the bean, replacing the row of the same highlight; gives the bean its row id.
     */
    @Override
    public long insert(ParagraphIdeaBean obj) {
        if (obj == null) {
            return -1;
        }
        long id = -1;
        try {
            // Clearing the old row first keeps the unique index satisfied; inserting notesId 7
            // twice leaves one row, with a new _id.
            getAdapter().delete(getTableName(), "notesId=?", new String[]{String.valueOf(obj.notesId)});
            id = getAdapter().insert(getTableName(), null, getContentValue(obj));
            if (id != -1) {
                obj.id = id;
            }
        } catch (Exception e) {
            // On an exception the error is logged and id stays -1 unless the insert had already
            // returned.
            LogUtil.e(e);
        }
        return id;
    }

    @Override
    public long delete(ParagraphIdeaBean obj) {
        if (obj == null) {
            return 0;
        }
        // Matches on notesId, so a bean whose id was never set is still deleted.
        return deleteBy("notesId", obj.notesId);
    }

    @Override
    public long update(ParagraphIdeaBean obj) {
        if (obj == null) {
            return 0;
        }
        // Rewrites every column from getContentValue on the row with this notesId.
        return updateBy(obj, "notesId", obj.notesId);
    }

    /**
     * The paragraph data of a highlight, or null when it has none.
     */
    public ParagraphIdeaBean queryByNoteId(long notesId) {
        Cursor cursor = null;
        try {
            cursor = getAdapter().rawQuery("select * from " + getTableName() + " where notesId=?", new String[]{String.valueOf(notesId)});
            // An empty result makes moveToFirst false and the method returns null; the unique
            // index allows at most one match.
            if (cursor != null && cursor.moveToFirst()) {
                ParagraphIdeaBean obj = new ParagraphIdeaBean();
                obj.id = cursor.getLong(cursor.getColumnIndex("_id"));
                obj.notesId = cursor.getLong(cursor.getColumnIndex("notesId"));
                obj.chapterId = cursor.getInt(cursor.getColumnIndex("chapterId"));
                obj.chapterName = cursor.getString(cursor.getColumnIndex("chapterName"));
                obj.paragraphId = cursor.getDouble(cursor.getColumnIndex("paragraphId"));
                obj.paragraphOffset = cursor.getLong(cursor.getColumnIndex("paragraphOffset"));
                obj.noteType = cursor.getInt(cursor.getColumnIndex("noteType"));
                obj.versionId = cursor.getInt(cursor.getColumnIndex("versionId"));
                return obj;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            // Runs on every path, including the early return of the bean.
            Util.close(cursor);
        }
        return null;
    }
}
