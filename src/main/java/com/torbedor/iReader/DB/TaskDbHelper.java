/*
 * SQLiteOpenHelper for the task database at schema version 4. It is used either as a shared
 * singleton on task.db or per user, with a uid-prefixed file name. New databases get four tables
 * built from SQL strings supplied by ReadTimeDbAdapter. An upgrade runs the same creation SQL on
 * the existing database and sets the public upgraded flag, while a downgrade drops seven named
 * tables and recreates the four.
 */
package com.torbedor.iReader.DB;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;

public class TaskDbHelper extends SQLiteOpenHelper {
    private static TaskDbHelper instance = null;
    public boolean upgraded = false;

    private TaskDbHelper() {
        super(AppState.application, "task.db", null, 4);
    }

    /**
     * Each drop uses if exists, so tables that are absent do not stop the sequence. It covers
     * seven names, more than the four that createTables builds.
     */
    private void dropTables(SQLiteDatabase db) {
        db.execSQL("drop table if exists featuretask");
        db.execSQL("drop table if exists todayReadTask");
        db.execSQL("drop table if exists histroyReadTime");
        db.execSQL("drop table if exists todayAccumalateReadTime");
        db.execSQL("drop table if exists todayDuration");
        db.execSQL("drop table if exists histroyDuration");
        db.execSQL("drop table if exists todayAccumalateDuration");
    }

    private void createTables(SQLiteDatabase db) {
        db.execSQL(ReadTimeDbAdapter.getInstance().getSQLCreateFeatureTask());
        db.execSQL(ReadTimeDbAdapter.getInstance().getSqlCreateTodayReadTask());
        db.execSQL(ReadTimeDbAdapter.getInstance().getSqlCreateHistroyReadTime());
        db.execSQL(ReadTimeDbAdapter.getInstance().getSqlCreateTodayReadTime());
    }

    /**
     * Checks once without the lock and again under the class lock, so the first concurrent callers
     * share one helper.
     */
    public static TaskDbHelper getInstance() {
        if (instance == null) {
            synchronized (TaskDbHelper.class) {
                if (instance == null) {
                    instance = new TaskDbHelper();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade throws away all data in these tables and rebuilds the empty schema.
        LogUtil.E("TaskMgr", "onDowngrade \noldVersion = " + oldVersion + ", newVersion =" + newVersion);
        dropTables(db);
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.E("TaskMgr", "onUpgrade \noldVersion = " + oldVersion + ", newVersion =" + newVersion);
        createTables(db);
        // The flag stays true for the life of this helper object; nothing here resets it.
        upgraded = true;
    }

    /**
     * The uid becomes a prefix of the file name: uid "42" opens "42task.db", and a uid that
     * StringUtil.isEmpty accepts opens the shared "task.db".
     */
    public TaskDbHelper(String uid) {
        super(AppState.application, StringUtil.isEmpty(uid) ? "task.db" : uid + "task.db", null, 4);
    }
}
