/*
 * Stores daily reading durations and feature flags in a SQLite database opened through
 * TaskDbHelper, behind a lazily created process-wide singleton. Feature rows are keyed by date and
 * merged with bitwise OR, while read-time rows sit in three tables that share one column layout
 * (today, history and today-accumulated) and keep their duration as an encoded string in the
 * bookpath column. Writers either overwrite or add to the duration of the row that matches
 * account, date, book id and resource type, and readers decode those strings through
 * TaskJsonHelper to sum them, group them by date or export them as JSON. When the helper reports
 * an upgrade, migration copies rows from the older tables into the current ones and then drops the
 * old tables. Most methods catch and log failures instead of throwing them.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.task.FeatureTask;
import com.torbedor.iReader.task.ReadTask;
import com.torbedor.iReader.task.TaskJsonHelper;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.TimeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.utils.dao.AbsDBAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadTimeDbAdapter extends AbsDBAdapter {
    public static final String TABLE_FEATURE = "featuretask";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ACCOUNT = "account";
    public static final String COLUMN_DATE = "date";

    public static final String COLUMN_FEATURE_FEATURE1 = "feature1";
    public static final String COLUMN_FEATURE_FEATURE2 = "feature2";
    public static final String COLUMN_FEATURE_FEATURE3 = "feature3";
    public static final String COLUMN_FEATURE_FEATURE4 = "feature4";
    public static final String COLUMN_FEATURE_PARAM1 = "params1";
    public static final String COLUMN_FEATURE_PARAM2 = "params2";
    public static final String COLUMN_FEATURE_PARAM3 = "params3";
    public static final String COLUMN_FEATURE_PARAM4 = "params4";

    /**
     * Position i in this array is the column for feature index i of a FeatureTask, so at most four
     * features are stored and any extra ones are cut off in insertFeatureTask.
     */
    public static final String[] featureNames = {
            COLUMN_FEATURE_FEATURE1,
            COLUMN_FEATURE_FEATURE2,
            COLUMN_FEATURE_FEATURE3,
            COLUMN_FEATURE_FEATURE4};
    public static final String TABLE_TODAY_READTASK = "todayDuration";
    public static final String TABLE_HISTROY_READTIME = "histroyDuration";
    public static final String TABLE_TODAY_ACCULATE_READTIME = "todayAccumalateDuration";

    public static final String COLUMN_READTIME_ACCOUNT = "account";
    public static final String COLUMN_READTIME_DATE = "date";
    public static final String COLUMN_READTIME_BID = "bid";
    public static final String COLUMN_READTIME_FORMAT = "format";
    public static final String COLUMN_READTIME_TIME = "time";//兼容旧数据
    public static final String COLUMN_READTIME_RESDES = "resType";
    //阅读时长字节串
    public static final String COLUMN_READTIME_BOOKPATH = "bookpath";

    private TaskDbHelper dbHelper;
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a reference to a
     * half-built adapter.
     */
    private static volatile ReadTimeDbAdapter instance;

    /**
     * Construction opens the database at once through init, so the first getInstance call pays for
     * opening it.
     */
    private ReadTimeDbAdapter() {
        init();
    }

    /**
     * The first null check skips locking once an instance exists, and the second check inside the
     * class lock stops two racing threads from each building an instance.
     */
    public static ReadTimeDbAdapter getInstance() {
        if (instance == null) {
            synchronized (ReadTimeDbAdapter.class) {
                if (instance == null) {
                    instance = new ReadTimeDbAdapter();
                }
            }
        }
        return instance;
    }

    private List<Field> featureTaskColumns() {
        List<Field> columns = new ArrayList<Field>();
        columns.add(new Field(COLUMN_ID, "integer primary key autoincrement"));
        columns.add(new Field(COLUMN_DATE, "text"));
        columns.add(new Field(COLUMN_FEATURE_FEATURE1, "text"));
        columns.add(new Field(COLUMN_FEATURE_FEATURE2, "text"));
        columns.add(new Field(COLUMN_FEATURE_FEATURE3, "text"));
        columns.add(new Field(COLUMN_FEATURE_FEATURE4, "text"));
        columns.add(new Field(COLUMN_FEATURE_PARAM1, "text"));
        columns.add(new Field(COLUMN_FEATURE_PARAM2, "text"));
        columns.add(new Field(COLUMN_FEATURE_PARAM3, "text"));
        columns.add(new Field(COLUMN_FEATURE_PARAM4, "text"));
        return columns;
    }

    /**
     * Shared by all three read-time tables, so they can be queried and copied with the same column
     * names. toContentValues does not fill bookname or the params columns, so rows inserted here
     * leave them null.
     */
    private List<Field> readTimeColumns() {
        List<Field> columns = new ArrayList<Field>();
        columns.add(new Field(COLUMN_ID, "integer primary key autoincrement"));
        columns.add(new Field(COLUMN_READTIME_ACCOUNT, "text"));
        columns.add(new Field(COLUMN_READTIME_DATE, "text"));
        columns.add(new Field(COLUMN_READTIME_BID, "text"));
        columns.add(new Field(COLUMN_READTIME_FORMAT, "text"));
        columns.add(new Field(COLUMN_READTIME_TIME, "text default 0"));
        columns.add(new Field(COLUMN_READTIME_RESDES, "text"));
        columns.add(new Field(COLUMN_READTIME_BOOKPATH, "text"));
        columns.add(new Field("bookname", "text"));
        columns.add(new Field(COLUMN_FEATURE_PARAM1, "text"));
        columns.add(new Field(COLUMN_FEATURE_PARAM2, "text"));
        columns.add(new Field(COLUMN_FEATURE_PARAM3, "text"));
        columns.add(new Field(COLUMN_FEATURE_PARAM4, "text"));
        return columns;
    }

    /**
     * Empties the whole feature table for every date, but keeps the accumulated rows whose date
     * equals the argument.
     */
    public synchronized void clearReadAndFeatureTask(String date) {
        delete(TABLE_FEATURE, null, null);
        deleteAccumulateExceptDate(date);
    }

    /**
     * Only drops the singleton reference and does not close mDB; the next getInstance builds a new
     * adapter and runs init again.
     */
    public synchronized void close() {
        instance = null;
    }

    public synchronized String getSQLCreateFeatureTask() {
        return generateCreateTableSql(TABLE_FEATURE, featureTaskColumns());
    }

    /**
     * Safe to call repeatedly, because the helper and the database are fetched only while still
     * null. If opening fails, mDB stays null and the error is only logged.
     */
    public synchronized void init() {
        if (dbHelper == null) {
            dbHelper = TaskDbHelper.getInstance();
        }

        try {
            if (mDB == null) {
                mDB = dbHelper.getWritableDatabase();
            }
        } catch (Throwable e) {
            LogUtil.E("TaskMgr", e.getMessage(), e);
        }
    }

    public void open() {

    }

    /**
     * Merges the task's features into the row for its date: if no such row exists, a new one is
     * inserted; otherwise each feature column becomes stored OR new.
     */
    public synchronized void insertFeatureTask(FeatureTask feature) throws IndexOutOfBoundsException {
        if (feature == null) {
            return;
        }
        int length = feature.getFeatureCount();
        // Caps the count at four columns, for example six features become four.
        length = length > featureNames.length ? featureNames.length : length;
        // Only the id is selected because the query just tests whether a row for this date exists.
        String[] columns = new String[]{COLUMN_ID};
        String selection = COLUMN_DATE + "=?";
        String[] selectionArgs = new String[]{feature.getTaskDate()};
        Cursor cursor = null;
        try {
            cursor = query(TABLE_FEATURE, columns, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                Object[] update = new Object[length + 1];
                StringBuilder builder = new StringBuilder();
                builder.append("update ");
                builder.append(TABLE_FEATURE);
                builder.append(" set ");
                for (int i = 0; i < length; i++) {
                    builder.append(featureNames[i]);
                    // SQLite's | is bitwise OR, so flags set earlier on the same date are never
                    // cleared; for example, a stored 5 OR a new 2 gives 7.
                    builder.append("=").append("(").append(featureNames[i]).append("|?)");
                    if (i != length - 1)
                        builder.append(" , ");
                }
                builder.append(" where ").append(COLUMN_DATE).append("=? ");
                LogUtil.I("LOG", "UPDATE FEATURE SQL:" + builder.toString());
                for (int i = 0; i < length; i++) {
                    update[i] = feature.getFeature(i);
                }
                // The last placeholder belongs to the where clause, so the date goes after the
                // feature values in the bind array.
                update[length] = feature.getTaskDate();
                execSQL(builder.toString(), update);
            } else {
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_DATE, feature.getTaskDate());
                for (int i = 0; i < length; i++) {
                    cv.put(featureNames[i], feature.getFeature(i));
                }
                insert(TABLE_FEATURE, null, cv);
            }
        } catch (Throwable e) {
            LogUtil.E("TaskMgr", e.getMessage(), e);
        } finally {
            Util.close(cursor);
        }
    }

    /**
     * ORs each feature column over every row in the table, whatever its date, so a flag set on any
     * stored date shows up in the result.
     */
    public synchronized long[] queryFeatureAccumulate() {
        Cursor cursor = null;
        int[] featureIds = new int[featureNames.length];
        long[] featureRet = new long[featureNames.length];
        boolean canGoNext = false;
        try {
            cursor = query(TABLE_FEATURE, null, null, null, null, null, null);
            // If the table is empty, canGoNext stays false and the loop is skipped, so the result
            // is four zeros.
            if (cursor != null && cursor.getCount() > 0) {
                canGoNext = true;
                for (int i = 0; i < featureIds.length; i++) {
                    featureIds[i] = cursor.getColumnIndex(featureNames[i]);
                    // If any feature column is missing from the table, nothing is read and all
                    // four values stay zero.
                    canGoNext = canGoNext && (featureIds[i] != -1);
                }
            }
            while (canGoNext && cursor.moveToNext()) {
                for (int i = 0; i < featureNames.length; i++) {
                    featureRet[i] |= cursor.getLong(featureIds[i]);
                }
            }
        } catch (Throwable e) {
            LogUtil.E("TaskMgr", e.getMessage(), e);
        } finally {
            Util.close(cursor);
        }
        return featureRet;
    }

    /**
     * Overwrites the stored encoded duration with the task's own encrypted value instead of adding
     * to it, and inserts a new row when none matches the four-part key.
     */
    public void saveTodayReadTask(ReadTask task) {
        if (task == null) {
            return;
        }
        String selection = COLUMN_READTIME_ACCOUNT + " =? and "
                + COLUMN_READTIME_DATE + " =? and "
                + COLUMN_READTIME_BID + " =? and "
                + COLUMN_READTIME_RESDES + " =? ";
        String[] args = new String[]{
                task.getUserName(),
                task.getTaskDate(),
                task.getBookId(),
                task.getResType()};
        Cursor cursor = null;
        try {
            cursor = query(TABLE_TODAY_READTASK, null, selection, args, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // The first bind value fills the bookpath placeholder in updateBookPath, and
                    // the remaining four fill the selection placeholders in the same order as
                    // args.
                    updateBookPath(TABLE_TODAY_READTASK, selection, new Object[]{task.getEncryDuration(), task.getUserName(),
                            task.getTaskDate(), task.getBookId(), task.getResType()});
                }
            } else {
                insertReadTime(TABLE_TODAY_READTASK, task);
            }
        } catch (Throwable e) {
            LogUtil.E("TaskMgr", TABLE_TODAY_READTASK + " updateReadTime error\n" + task.toString(), e);
        } finally {
            Util.close(cursor);
        }
    }

    /**
     * Adds task.getReadTime() to the duration already stored in the matching row; for example, a
     * stored value that decodes to 120 plus a readTime of 30 is written back encoded as 150.
     * updateArg must hold the where-clause arguments from index 1 on, because index 0 is
     * overwritten with the new encoded value. The task's encrypted duration is changed as a side
     * effect.
     */
    private synchronized void upsertReadTime(String table, ReadTask task, String selection, String[] args, String[] updateArg) {
        if (task == null) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = query(table, null, selection, args, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int duration = parseDuration(cursor.getString(cursor.getColumnIndex(COLUMN_READTIME_BOOKPATH)));
                    task.setEncryDuration(TaskJsonHelper.getEncryDudation(duration + task.getReadTime()));
                    updateArg[0] = task.getEncryDuration();
                    updateBookPath(table, selection, updateArg);
                }
            } else {
                // With no matching row, the task's current encrypted duration is inserted as it
                // is, without any addition.
                insertReadTime(table, task);
            }

        } catch (Throwable e) {
            LogUtil.E("TaskMgr", table + " updateReadTime error\n" + task.toString(), e);
        } finally {
            Util.close(cursor);
        }
    }

    /**
     * Yields 0 when the decoded string is empty or not a valid int, and logs the parse failure
     * instead of throwing.
     */
    private int parseDuration(String readTime) {
        int duration = 0;
        try {
            String dest = TaskJsonHelper.getDecodeDuration(readTime);
            if (!TextUtils.isEmpty(dest)) {
                duration = Integer.parseInt(dest);
            }
        } catch (Throwable e) {
            LogUtil.e("TaskMgr", e);
        }
        return duration;
    }

    private synchronized void insertReadTime(String table, ReadTask task) {
        // An insert result of -1 is logged as a failure, but the insert log line that follows is
        // written either way.
        if (insert(table, null, toContentValues(task)) == -1) {
            LogUtil.E("TaskMgr", "insertReadTime error");
        }
        LogUtil.I("TaskMgr", table + " insert \n" + task.toString());
    }

    /**
     * The SQL has one placeholder ahead of the where clause, so bindArgs[0] is the new bookpath
     * value and the rest must match the where clause's placeholders in order. The legacy time
     * column is reset to 0, leaving the duration only in bookpath.
     */
    private synchronized void updateBookPath(String table, String whereClause, Object[] bindArgs) {
        execSQL("update " + table + " set " + COLUMN_READTIME_TIME + " = 0" + ", "
                + COLUMN_READTIME_BOOKPATH + " =? "
                + " where " + whereClause, bindArgs);
        LogUtil.I("TaskMgr", table + " update \n" + whereClause + bindArgs.toString());
    }

    private ContentValues toContentValues(ReadTask task) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_READTIME_ACCOUNT, task.getUserName());
        cv.put(COLUMN_READTIME_DATE, task.getTaskDate());
        cv.put(COLUMN_READTIME_BID, task.getBookId());
        cv.put(COLUMN_READTIME_FORMAT, task.getFormat());
        // New rows keep the legacy time column at 0, and the real duration goes into bookpath as
        // the encrypted string.
        cv.put(COLUMN_READTIME_TIME, 0);
        cv.put(COLUMN_READTIME_RESDES, task.getResType());
        cv.put(COLUMN_READTIME_BOOKPATH, task.getEncryDuration());
        return cv;
    }

    /**
     * Accumulates today's duration per account, date string, book and resource type, adding to any
     * stored value through upsertReadTime.
     */
    public void saveTodayAcculateReadTime(ReadTask task) {
        upsertReadTime(TABLE_TODAY_ACCULATE_READTIME,
                task,
                COLUMN_READTIME_ACCOUNT + " =? and "
                        + COLUMN_READTIME_DATE + " =? and "
                        + COLUMN_READTIME_BID + " =? and "
                        + COLUMN_READTIME_RESDES + " =? ",
                new String[]{task.getUserName(), task.getDateString(), task.getBookId(), task.getResType()},
                new String[]{task.getEncryDuration(), task.getUserName(), task.getDateString(), task.getBookId(), task.getResType()});
    }

    /**
     * The decoded readTime JSON maps each date key to an object whose d1 array lists books by bid;
     * every listed book is deleted from the today table for that account and date. A history key
     * is held back and handled after the loop, so its bids are removed from the history table
     * instead.
     */
    public synchronized void clearTodayHistroyReadtime(String readTime, String account) {
        JSONObject obj;
        beginTransaction();
        try {
            obj = TaskJsonHelper.getDataJson(readTime);
            if (obj == null)
                return;
            JSONObject testHistoryTask = null;
            for (Iterator<String> iterator = obj.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                if ("history".equals(key)) {
                    //test: 删除历史阅读条目
                    testHistoryTask = obj.optJSONObject("history");
                    continue;
                }
                // If a non-history key's value is not a JSON object, this throws; the catch below
                // then ends the whole pass.
                JSONArray array = obj.optJSONObject(key).optJSONArray("d1");
                if (array == null || array.length() == 0) {
                    continue;
                }
                String orderString;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject bookObj = array.getJSONObject(i);
                    orderString = "delete from " + TABLE_TODAY_READTASK + " where " +
                            COLUMN_READTIME_ACCOUNT + " =? and " +
                            COLUMN_READTIME_BID + " =? and " +
                            COLUMN_READTIME_DATE + " =?";
                    // The key itself is bound as the date, so the keys must use the same date
                    // format as the stored date column.
                    execSQL(orderString, new Object[]{account, bookObj.optString("bid"), key});
                    LogUtil.I("TaskMgr", TABLE_TODAY_READTASK + " delete \n" + orderString);

                }
            }
            if (testHistoryTask != null) {
                JSONArray array = testHistoryTask.optJSONArray("d1");
                if (array == null || array.length() == 0) {
                    // This return still runs the finally block, so the deletions made by the loop
                    // are committed.
                    return;
                }
                List<String> bids = extractBids(array);
                if (bids.size() > 0) {
                    deleteHistroyBids(account, bids);
                }
            }
        } catch (Throwable e) {
            LogUtil.e(e);
        } finally {
            // Because success is marked in finally, the deletions already done are committed even
            // after an exception partway through.
            setTransactionSuccessful();
            endTransaction();
        }
    }

    /**
     * Keeps the array's order; an entry with no bid adds an empty string.
     */
    private List<String> extractBids(JSONArray array) {
        List<String> bids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            bids.add(obj.optString("bid"));
        }
        return bids;
    }

    /**
     * Builds one placeholder per bid so the ids are bound, not spliced into the SQL; for example,
     * three bids give "bid in (?,?,?)" and a bind array of four with the account first. The caller
     * only passes a non-empty list.
     */
    private synchronized void deleteHistroyBids(String account, List<String> bids) {
        try {
            Object[] bindArgs = new Object[bids.size() + 1];
            bindArgs[0] = account;
            StringBuilder builder = new StringBuilder();
            builder.append("delete from ");
            builder.append(TABLE_HISTROY_READTIME);
            builder.append(" where account = ?");
            builder.append(" and bid in (");
            for (int i = 0; i < bids.size(); i++) {
                String id = bids.get(i);
                if (i != 0) {//first
                    builder.append(",");
                }
                builder.append("?");
                bindArgs[i + 1] = id;
            }
            builder.append(")");
            String orderString = builder.toString();
            execSQL(orderString, bindArgs);
            LogUtil.I("TaskMgr", TABLE_HISTROY_READTIME + " delete \n" + orderString);
        } catch (Throwable e) {
            LogUtil.E("TaskMgr", TABLE_HISTROY_READTIME + " delete error", e);
        }
    }

    @Deprecated
    public synchronized void saveHistroyReadTime(ReadTask task) {
        if (task == null) {
            return;
        }
        task.setDateString("0");
        upsertReadTime(TABLE_HISTROY_READTIME,
                task,
                COLUMN_READTIME_ACCOUNT + " =? and "
                        + COLUMN_READTIME_BID + " =? and "
                        + COLUMN_READTIME_RESDES + " =? ",
                new String[]{task.getUserName(), task.getBookId(), task.getResType()},
                new String[]{task.getEncryDuration(), task.getUserName(), task.getBookId(), task.getResType()});
    }

    /**
     * Uses != on date, so only rows from the given date survive; rows with a null date are also
     * kept, since != against null is not true in SQL.
     */
    private void deleteAccumulateExceptDate(String date) {
        delete(TABLE_TODAY_ACCULATE_READTIME,
                COLUMN_READTIME_DATE + " !=?",
                new String[]{date});
    }

    /**
     * Groups this account's today rows by date, reading them in descending id order; the
     * LinkedHashMap orders dates by their first, highest-id row, and each list runs from highest
     * id down. A row that fails to read is logged and skipped, so the other rows still load.
     */
    public synchronized Map<String, List<ReadTask>> getReadTimeMap(String account) {
        Map<String, List<ReadTask>> map = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            cursor = query(TABLE_TODAY_READTASK,
                    null,
                    COLUMN_READTIME_ACCOUNT + " =? ",
                    new String[]{account},
                    null,
                    null,
                    COLUMN_ID + " DESC");
            if (cursor == null || cursor.getCount() == 0) {
                return map;
            }
            while (cursor.moveToNext()) {
                try {
                    String date = cursor.getString(cursor.getColumnIndex(COLUMN_READTIME_DATE));
                    List<ReadTask> list;
                    if (map.containsKey(date)) {
                        list = map.get(date);
                    } else {
                        list = new ArrayList<>();
                    }
                    ReadTask task = new ReadTask();
                    String coded = cursor.getString(cursor.getColumnIndex(COLUMN_READTIME_BOOKPATH));
                    task.dateString = date;
                    task.userName = account;
                    task.encryDuration = coded;
                    // readTime is decoded from the same string stored in encryDuration, so the two
                    // stay consistent.
                    task.readTime = parseDuration(coded);
                    task.bookId = cursor.getString(cursor.getColumnIndex(COLUMN_READTIME_BID));
                    task.format = cursor.getString(cursor.getColumnIndex(COLUMN_READTIME_FORMAT));
                    task.resType = cursor.getString(cursor.getColumnIndex(COLUMN_READTIME_RESDES));
                    list.add(task);
                    map.put(date, list);
                } catch (Throwable e) {
                    LogUtil.E("TaskMgr", TABLE_TODAY_READTASK + " query error json", e);
                }
            }
        } catch (Throwable e) {
            LogUtil.E("TaskMgr", TABLE_TODAY_READTASK + " getReadTimeJson error", e);
        } finally {
            Util.close(cursor);
        }
        return map;
    }

    /**
     * Each row becomes an object with bid, format, time as the decoded duration in whole units,
     * and resType; an empty array is returned when nothing matches or the query fails.
     */
    private synchronized JSONArray queryReadTimeJson(String table, String whereClause, String[] args) {
        JSONArray array = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = query(table, null, whereClause, args, null, null, null);
            if (cursor == null || cursor.getCount() == 0) {
                return array;
            }
            while (cursor.moveToNext()) {
                try {
                    JSONObject object = new JSONObject();
                    // bid is read with getInt, so it goes out as a JSON number even though the
                    // column is text.
                    object.put("bid", cursor.getInt(cursor.getColumnIndex(COLUMN_READTIME_BID)));
                    object.put("format", cursor.getString(cursor.getColumnIndex(COLUMN_READTIME_FORMAT)));
                    object.put("time", parseDuration(cursor.getString(cursor.getColumnIndex(COLUMN_READTIME_BOOKPATH))));
                    String resType = cursor.getString(cursor.getColumnIndex(COLUMN_READTIME_RESDES));
                    // A null resType is sent as an empty string so that the key is always present
                    // in the object.
                    resType = resType == null ? "" : resType;
                    object.put("resType", resType);
                    array.put(object);
                } catch (Throwable e) {
                    LogUtil.E("TaskMgr", table + " query error json", e);
                }
            }
        } catch (Throwable e) {
            LogUtil.E("TaskMgr", table + " getReadTimeJson error", e);
        } finally {
            Util.close(cursor);
        }
        return array;
    }

    @Deprecated
    public JSONArray getHistroyReadTimeJson(String account) throws JSONException {
        JSONArray array;
        array = queryReadTimeJson(TABLE_HISTROY_READTIME,
                COLUMN_READTIME_ACCOUNT + " =? ",
                new String[]{account});
        return array;
    }

    @Deprecated
    public int queryHistroyReadTime(String account) {
        int readTime = 0;
        String whereClause = COLUMN_READTIME_ACCOUNT + " =? and "
                + COLUMN_READTIME_RESDES + " != 'club' and " + COLUMN_READTIME_RESDES + " != 'listen'";
        String[] args = new String[]{account};
        readTime = sumDuration(TABLE_HISTROY_READTIME, whereClause, args);
        return readTime;
    }

    /**
     * Same reading-only filter as the history total, limited to one date in the accumulated table.
     */
    public int queryTodayAcculateReadTime(String account, String date) {
        int readTime = 0;
        String whereClause = COLUMN_READTIME_ACCOUNT + " =? and "
                + COLUMN_READTIME_DATE + " =? and "
                + COLUMN_READTIME_RESDES + " != 'club' and " + COLUMN_READTIME_RESDES + " != 'listen'";
        String[] args = new String[]{account, date};
        readTime = sumDuration(TABLE_TODAY_ACCULATE_READTIME, whereClause, args);
        return readTime;
    }

    /**
     * Sums club and listen rows across every date in the today table for the account, the
     * counterpart of queryAccumulateReadTimeTask.
     */
    public int queryAccumulateListenTimeTask(String account) {
        int readTime = 0;
        String whereClause = COLUMN_READTIME_ACCOUNT + " =? and "
                + "(" + COLUMN_READTIME_RESDES + " = 'club' or "
                + COLUMN_READTIME_RESDES + " = 'listen')";
        String[] args = new String[]{account};
        readTime = sumDuration(TABLE_TODAY_READTASK, whereClause, args);
        return readTime;
    }

    /**
     * Sums every non-club, non-listen row in the today table for the account, whatever its date;
     * null resType rows fall outside both this total and the listen total.
     */
    public int queryAccumulateReadTimeTask(String account) {
        int readTime = 0;
        String whereClause = COLUMN_READTIME_ACCOUNT + " =? and "
                + COLUMN_READTIME_RESDES + " != 'club' and "
                + COLUMN_READTIME_RESDES + " != 'listen'";
        String[] args = new String[]{account};
        readTime = sumDuration(TABLE_TODAY_READTASK, whereClause, args);
        return readTime;
    }

    /**
     * Adds up the decoded durations of every matching row, and a row that cannot be decoded adds
     * 0; a failure partway through returns the sum gathered so far.
     */
    private synchronized int sumDuration(String table, String whereClause, String[] args) {
        Cursor cursor = null;
        int readTime = 0;
        try {
            cursor = query(table, null, whereClause, args, null, null, null);
            if (cursor == null || cursor.getCount() == 0) {
                return 0;
            }
            while (cursor.moveToNext()) {
                readTime += getBookPathTime(cursor.getString(cursor.getColumnIndex(COLUMN_READTIME_BOOKPATH)));
            }
        } catch (Throwable e) {
            LogUtil.e("TaskMgr", e);
        } finally {
            Util.close(cursor);
        }
        return readTime;
    }

    public JSONArray getTodayReadTimeJson(String account, String date) throws JSONException {
        JSONArray array;
        array = queryReadTimeJson(TABLE_TODAY_READTASK,
                COLUMN_READTIME_ACCOUNT + " =? and "
                        + COLUMN_READTIME_DATE + " =? ",
                new String[]{account, date});
        return array;
    }

    /**
     * Only the first matching row is read, so if several rows share the key, the others are
     * ignored.
     */
    public int queryTodayReadTaskByBook(ReadTask task) {
        int readTime = 0;
        String whereClause = COLUMN_READTIME_ACCOUNT + " =? and "
                + COLUMN_READTIME_DATE + " =? and "
                + COLUMN_READTIME_BID + " =? and "
                + COLUMN_READTIME_RESDES + " =? ";
        String[] args = new String[]{
                task.getUserName(),
                task.getTaskDate(),
                task.getBookId(),
                task.getResType()};

        Cursor cursor = null;
        try {
            cursor = query(TABLE_TODAY_READTASK, null, whereClause, args, null, null, null);
            if (((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst()))) {
                readTime = getBookPathTime(cursor.getString(cursor.getColumnIndex(COLUMN_READTIME_BOOKPATH)));
            }
        } catch (Throwable e) {
            LogUtil.E("TaskMgr", e.getMessage(), e);
        } finally {
            Util.close(cursor);
        }
        return readTime;
    }

    /**
     * Works the same way as parseDuration: it decodes the string and returns 0 for empty or
     * non-numeric results.
     */
    private int getBookPathTime(String string) {
        int timeBookPath = 0;
        try {
            String sTime = TaskJsonHelper.getDecodeDuration(string);
            if (!TextUtils.isEmpty(sTime)) {
                timeBookPath = Integer.parseInt(sTime);
            }
        } catch (Throwable e) {
            LogUtil.e("TaskMgr", e);
        }
        return timeBookPath;
    }

    /**
     * Reads every old row into memory first, so the cursor is closed before the inserts start, and
     * then writes them all in one transaction. Each copy keeps the old encoded string and legacy
     * time value, and its date is copied through setDateString; the resource type is passed as an
     * empty string.
     */
    public void upgradeReadTime(String oldTable, String newTable) {
        List<ReadTask> datas = new ArrayList<>();
        final String sql = "select * from " + oldTable;
        Cursor cursor = null;
        try {
            cursor = execRawQuery(sql);
            if (cursor == null || cursor.getCount() == 0) {
                return;
            }
            while (cursor.moveToNext()) {
                String encodedString = cursor.getString(cursor.getColumnIndex(COLUMN_READTIME_BOOKPATH));
                int time = cursor.getInt(cursor.getColumnIndex(COLUMN_READTIME_TIME));
                String bid = cursor.getString(cursor.getColumnIndex(COLUMN_READTIME_BID));
                String format = cursor.getString(cursor.getColumnIndex(COLUMN_READTIME_FORMAT));
                String account = cursor.getString(cursor.getColumnIndex(COLUMN_READTIME_ACCOUNT));
                String date = cursor.getString(cursor.getColumnIndex(COLUMN_READTIME_DATE));
                ReadTask task = new ReadTask(new Date(TimeUtil.getFixedTimeStamp()), account, bid, "", format, time, encodedString);
                task.setDateString(date);
                datas.add(task);
            }
        } catch (Throwable e) {
            LogUtil.e("TaskMgr", e);
        } finally {
            Util.close(cursor);
        }
        if (datas.size() == 0)
            return;
        beginTransaction();
        for (ReadTask t : datas) {
            insertReadTime(newTable, t);
        }
        setTransactionSuccessful();
        endTransaction();
    }

    public void upgradeReadTime() {
        // Runs only when TaskDbHelper has flagged an upgrade. The old tables are dropped only
        // after all three copies have finished, since dropping them first would lose the data.
        if (TaskDbHelper.getInstance().upgraded) {
            LogUtil.E("TaskMgr", "upgradeReadTime \n");
            upgradeReadTime("todayReadTask", TABLE_TODAY_READTASK);
            upgradeReadTime("histroyReadTime", TABLE_HISTROY_READTIME);
            upgradeReadTime("todayAccumalateReadTime", TABLE_TODAY_ACCULATE_READTIME);
            execSQL("drop table if exists todayReadTask");
            execSQL("drop table if exists histroyReadTime");
            execSQL("drop table if exists todayAccumalateReadTime");
        }
    }

    /**
     * Creates all four tables; the three read-time tables share the column list from
     * readTimeColumns.
     */
    public void createTable() {
        execSQL(getSQLCreateFeatureTask());
        execSQL(getSqlCreateTodayReadTask());
        execSQL(getSqlCreateHistroyReadTime());
        execSQL(getSqlCreateTodayReadTime());
    }

    public String getSqlCreateHistroyReadTime() {
        return generateCreateTableSql(TABLE_HISTROY_READTIME, readTimeColumns());
    }

    public String getSqlCreateTodayReadTask() {
        return generateCreateTableSql(TABLE_TODAY_READTASK, readTimeColumns());
    }

    public String getSqlCreateTodayReadTime() {
        return generateCreateTableSql(TABLE_TODAY_ACCULATE_READTIME, readTimeColumns());
    }
}
