/*
 * Persists DownloadTask rows in the "downloadtask" table through a single eager DAO instance
 * backed by DBAdapter. getContentValue and parseTask convert between a task and a row. update and
 * delete find rows by bookId and chapterId, and updateAllStatus and deleteAll act on the whole
 * table. Every database call catches its exceptions and reports 0 rows changed, or an empty or
 * partial list, instead of throwing.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download.logic;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.idea.db.IdeaBaseDao;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.utils.dao.AbsDBAdapter;
import com.torbedor.utils.dao.DBAdapter;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskDao extends IdeaBaseDao<DownloadTask> {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static DownloadTaskDao sInstance = new DownloadTaskDao();




    public static DownloadTaskDao getInstance() {
        return sInstance;
    }

    @Override
    protected AbsDBAdapter getDbAdapter() {
        return DBAdapter.getInstance();
    }

    @Override
    public String getTableName() {
        return "downloadtask";
    }

    /**
     * Builds the task through its constructor, which derives default paths, then overwrites those
     * paths and the other fields with the stored values. If a column read fails, the error is
     * logged and the task is returned as far as it was filled, or null when the constructor had
     * not yet run.
     */
    protected DownloadTask parseTask(Cursor cursor) {
        DownloadTask task = null;
        try {
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            int bookId = cursor.getInt(cursor.getColumnIndex("bookId"));
            String bookName = cursor.getString(cursor.getColumnIndex("bookName"));
            int chapterId = cursor.getInt(cursor.getColumnIndex("chapterId"));
            String chapterName = cursor.getString(cursor.getColumnIndex("chapterName"));
            task = new DownloadTask(bookId, bookName, chapterId, chapterName, type);
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            // setStatus also maps the stored code to mStatus, so a restored task reports the same
            // state it was saved with.
            task.setStatus(status);
            task.mProgress = cursor.getInt(cursor.getColumnIndex("progress"));
            task.mMediaFilePath = cursor.getString(cursor.getColumnIndex("mediaFilePath"));
            task.mMediaUrl = cursor.getString(cursor.getColumnIndex("mediaUrl"));
            task.mMediaToken = cursor.getString(cursor.getColumnIndex("mediaToken"));
            task.mTokenFilePath = cursor.getString(cursor.getColumnIndex("tokenFilePath"));
            task.mFileSize = cursor.getLong(cursor.getColumnIndex("fileSize"));
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
        }
        return task;
    }


    @Override
    protected ContentValues getContentValue(DownloadTask t) {
        ContentValues values = new ContentValues();
        values.put("type", t.type);
        values.put("bookId", t.mBookId);
        values.put("bookName", t.mBookName);
        values.put("chapterId", t.mChapterId);
        values.put("chapterName", t.mChapterName);
        // Stores -1 when the task has no download info yet.
        values.put("status", t.getStatus());
        values.put("progress", t.mProgress);
        values.put("mediaFilePath", t.mMediaFilePath);
        values.put("mediaUrl", t.mMediaUrl);
        values.put("mediaToken", t.mMediaToken);
        values.put("tokenFilePath", t.mTokenFilePath);
        values.put("fileSize", t.mFileSize);
        return values;

    }

    /**
     * Returns the number of rows deleted, or 0 when the delete throws.
     */
    public long deleteAll() {
        long ret = 0;
        try {
            ret = getDbAdapter().delete(getTableName(), null, null);
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
        }
        return ret;
    }

    @Override
    public ArrayList<AbsDBAdapter.Field> getTableColumn() {
        // Only _id is declared as an integer; every other column, the numeric ids and sizes
        // included, is declared as text.
        ArrayList<AbsDBAdapter.Field> list = new ArrayList<>();
        list.add(new AbsDBAdapter.Field("_id", "integer primary key autoincrement"));
        list.add(new AbsDBAdapter.Field("type", "text"));
        list.add(new AbsDBAdapter.Field("bookId", "text"));
        list.add(new AbsDBAdapter.Field("bookName", "text"));
        list.add(new AbsDBAdapter.Field("chapterId", "text"));
        list.add(new AbsDBAdapter.Field("chapterName", "text"));
        list.add(new AbsDBAdapter.Field("status", "text"));
        list.add(new AbsDBAdapter.Field("progress", "text"));
        list.add(new AbsDBAdapter.Field("mediaFilePath", "text"));
        list.add(new AbsDBAdapter.Field("mediaUrl", "text"));
        list.add(new AbsDBAdapter.Field("mediaToken", "text"));
        list.add(new AbsDBAdapter.Field("tokenFilePath", "text"));
        list.add(new AbsDBAdapter.Field("fileSize", "text"));

        return list;
    }

    public List<DownloadTask> queryAll() {
        List<DownloadTask> tasks = new ArrayList<>();
        Cursor cursor = null;
        try {
            // No ordering is given, so tasks come back in whatever order the database returns the
            // rows.
            cursor = getDbAdapter().query(getTableName(), null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // A null from parseTask is added as is. Callers must expect null entries, and
                    // an exception in the loop silently returns the tasks read so far.
                    DownloadTask task = parseTask(cursor);
                    tasks.add(task);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        }finally {
            Util.close(cursor);

        }
        return tasks;
    }

    public long updateAllStatus(int status) {
        long ret = 0;
        ContentValues values = new ContentValues();
        values.put("status", status);
        try {
            // Sets the status on every row whose status is not -1, so failed rows keep their error
            // state. With rows at 1, 3 and -1 and status 2, the first two become 2 and the call
            // returns 2.
            ret = getDbAdapter().update(getTableName(), values, "status !=?", new String[]{String.valueOf(-1)});
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
        }

        return ret;
    }

    @Override
    public long delete(DownloadTask data) {
        long ret = 0;
        try {
            // Removes every row with this book and chapter id pair, whatever its type or status.
            ret = getDbAdapter().delete(getTableName(), "bookId=?" + " AND " + "chapterId=?",
                    new String[]{String.valueOf(data.mBookId), String.valueOf(data.mChapterId)});
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
        }
        return ret;
    }

    @Override
    public long update(DownloadTask data) {
        if (data == null) {
            return 0;
        }
        long ret = 0;
        try {
            ContentValues values = getContentValue(data);
            // Rewrites all columns of every row matching the book and chapter ids. Returns 0 for a
            // null task, no match or a failed update.
            ret =  getDbAdapter().update(getTableName(), values, "bookId=?" + " AND " +
                    "chapterId=?", new String[]{String.valueOf(data.mBookId), String.valueOf(data.mChapterId)});
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
        }
        return ret;
    }

}
