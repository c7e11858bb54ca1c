package com.torbedor.iReader.idea.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.utils.dao.AbsDBAdapter;

/**
 * idea.db: the ideas cached from the server ("serverIdea", "serverIdeaNum") and the user's own
 * percent and paragraph ideas ("localIdea", "paragraphIdea") and highlights ("highlight").
 */
public class IdeaDatabase extends AbsDBAdapter {
    private static final String DB_NAME = "idea.db";
    private static final int DB_VERSION = 1;

    private static IdeaDatabase instance;

    private Helper dbHelper;

    private IdeaDatabase() {
    }

    public static IdeaDatabase getInstance() {
        if (instance == null) {
            synchronized (IdeaDatabase.class) {
                if (instance == null) {
                    instance = new IdeaDatabase();
                }
            }
        }
        return instance;
    }

    private static IdeaBaseDao<?>[] getDaos() {
        return new IdeaBaseDao<?>[]{ServerIdeaDao.getInstance(), ServerIdeaNumDao.getInstance(),
                IdeaDbHelper.getInstance(), ParagraphIdeaDbHelper.getInstance(),
                HighLightDbHelper.getInstance()};
    }

    private class Helper extends SQLiteOpenHelper {
        Helper() {
            super(AppState.application, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (IdeaBaseDao<?> dao : getDaos()) {
                db.execSQL(generateCreateTableSql(dao.getTableName(), dao.getTableColumn()));
                if (dao.getIndexSql() != null) {
                    db.execSQL(dao.getIndexSql());
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Opens the database, creating its tables the first time. A failure is logged and leaves it
     * closed.
     */
    public synchronized void init() {
        if (dbHelper == null) {
            dbHelper = new Helper();
        }
        try {
            if (mDB == null || !mDB.isOpen()) {
                mDB = dbHelper.getWritableDatabase();
            }
        } catch (Throwable e) {
            LogUtil.E("IdeaDatabase", e.getMessage(), e);
        }
    }

    public void open() {
        init();
    }

    /**
     * Makes sure the database is open before a background write; reopen first closes it.
     */
    public synchronized void openOrCreateDatabase(boolean reopen) {
        if (reopen && mDB != null) {
            close();
        }
        init();
    }

    public synchronized void close() {
        if (mDB != null) {
            mDB.close();
            mDB = null;
        }
    }
}
