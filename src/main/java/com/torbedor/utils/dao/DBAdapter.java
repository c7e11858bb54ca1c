/*
 * Keeps the shelf's books, collections and auto-buy collections in one SQLite database behind a
 * lazily created singleton. getInstance builds the adapter, and its init opens the database
 * through the inner SQLiteOpenHelper. That helper runs createTables on create, on upgrade and on
 * every writable open, so all four tables exist before the first query, including the one
 * DownloadTaskDao names. The public instance methods declared here are synchronized on the
 * adapter. They map items to rows through the column constants, and errors they catch are logged
 * and turned into -1, 0, null or an empty list.
 */
package com.torbedor.utils.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.tools.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf database, shortstory.db: the books (BookItem), the collections (CollectionItem) and
 * the collections bought automatically (CollectionAutoBuyItem). Opened, and its tables created,
 * when the instance is first taken.
 */
public class DBAdapter extends AbsDBAdapter {
    public static final String DATABASE_NAME = "shortstory.db";
    /**
     * Schema version passed to SQLiteOpenHelper. Raising it makes the helper call onUpgrade, which
     * here only creates missing tables. A column added to an existing table therefore needs its
     * own ALTER statement to reach old databases.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_BOOK = "booklist";
    public static final String TABLE_COLLECTION = "collection";
    /**
     * The auto-buy table shares _id, collectionid, collectionname and coverpath with the
     * collection table but keeps no reading state.
     */
    public static final String TABLE_AUTO_BUY = "collectionautobuy";

    // Book columns. BookshelfCursorData reads the shelf cursor by these names.
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PATH = "path";
    public static final String COLUMN_COVER_PATH = "coverpath";
    /**
     * Created with default 0, but neither toContentValues nor readBook touches it, so rows keep
     * the default unless other code writes it.
     */
    public static final String COLUMN_COVER_USE_DEF = "coverusedef";
    public static final String COLUMN_TYPE = "type";
    /**
     * Server book id, 0 for a local file; queryBook(String, String) skips this column when the id
     * given is "0".
     */
    public static final String COLUMN_BOOK_ID = "bookid";
    public static final String COLUMN_NEW_CHAP_COUNT = "newchapcount";
    /**
     * Like coverusedef, this column is created but not written or read by the methods here.
     */
    public static final String COLUMN_PINYIN = "pinyin";
    public static final String COLUMN_AUTHOR = "author";
    public static final String COLUMN_READ_SUMMARY = "readsummary";
    public static final String COLUMN_READ_PERCENT = "readpercent";
    public static final String COLUMN_READ_POSITION = "readposition";
    /**
     * Sort key of every book list: queryBooks orders by it descending, so the first match is the
     * most recently read row.
     */
    public static final String COLUMN_READ_TIME = "readtime";
    public static final String COLUMN_READ_ZOOM = "readzoom";
    public static final String COLUMN_READ_OFFSET_X = "readoffsetx";
    public static final String COLUMN_READ_OFFSET_Y = "readoffsety";
    public static final String COLUMN_CHARSET = "charset";
    public static final String COLUMN_CLASS = "class";
    public static final String COLUMN_COLLECTION_ID = "collectionid";
    public static final String COLUMN_DOWN_STATUS = "downstatus";
    public static final String COLUMN_DOWN_TOTAL_SIZE = "downtotalsize";
    public static final String COLUMN_DOWN_URL = "downurl";
    public static final String COLUMN_BOOK_SRC = "booksrc";
    public static final String COLUMN_OVER_STATUS = "overstatus";
    /**
     * Stored as 1 or 0; readBook treats only 1 as hidden.
     */
    public static final String COLUMN_SHELF_HIDE = "shelfhide";
    public static final String COLUMN_RESOURCE_ID = "resourceid";
    public static final String COLUMN_RESOURCE_NAME = "resourcename";
    public static final String COLUMN_RESOURCE_TYPE = "resourcetype";
    public static final String COLUMN_RESOURCE_VERSION = "resourceversion";

    // Collection columns; the auto-buy table uses the first three.
    public static final String COLUMN_COLLECTION_NAME = "collectionname";
    public static final String COLUMN_TOTAL_BOOK_NUM = "totalbooknum";
    public static final String COLUMN_CURRENT_BOOK_ID = "currentbookid";
    public static final String COLUMN_CURRENT_BOOK_INDEX = "currentbookindex";
    public static final String COLUMN_CURRENT_BOOK_PATH = "currentbookpath";
    /**
     * Both time columns are integers and CollectionItem holds them as long, so millisecond values
     * round-trip without truncation.
     */
    public static final String COLUMN_LAST_READ_TIME = "lastreadtime";
    public static final String COLUMN_UPDATE_TIME = "updatetime";

    /**
     * Created lazily by getInstance and kept for the life of the process; no method here clears
     * it.
     */
    private static DBAdapter instance;
    /**
     * Made once by init and reused, so a later init call retries only the open, not the helper.
     */
    private DBHelper dbHelper;

    /**
     * Private so that getInstance is the only way in; construction opens the database at once.
     */
    private DBAdapter() {
        init();
    }

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test stops two racing first callers from each building an adapter.
     */
    public static DBAdapter getInstance() {
        if (instance == null) {
            synchronized (DBAdapter.class) {
                if (instance == null) {
                    instance = new DBAdapter();
                }
            }
        }
        return instance;
    }

    /**
     * A failure to open is logged and leaves mDB null; isOpen() then reports false.
     */
    public synchronized void init() {
        if (dbHelper == null) {
            dbHelper = new DBHelper();
        }
        try {
            // Opens only while mDB is still null, so calling init again after a failed open
            // retries it, and after a successful one does nothing. getWritableDatabase runs
            // DBHelper's onCreate or onUpgrade first, then onOpen.
            if (mDB == null) {
                mDB = dbHelper.getWritableDatabase();
            }
        } catch (Throwable e) {
            // Throwable is caught so a failing open leaves an adapter whose reads give null or
            // empty results, rather than an exception out of getInstance.
            LogUtil.E("DBAdapter", e.getMessage(), e);
        }
    }

    /**
     * The list order is the column order of the create statement. Numeric columns default to 0, so
     * a row inserted without them reads back as 0 rather than null.
     */
    private List<Field> bookColumns() {
        List<Field> columns = new ArrayList<Field>();
        // _id is the row id that insertBook copies into BookItem.mID and that queryBook(long),
        // updateBook and deleteBookByBookId match on.
        columns.add(new Field(COLUMN_ID, "integer primary key autoincrement"));
        columns.add(new Field(COLUMN_NAME, "text"));
        columns.add(new Field(COLUMN_PATH, "text"));
        columns.add(new Field(COLUMN_COVER_PATH, "text"));
        columns.add(new Field(COLUMN_COVER_USE_DEF, "integer default 0"));
        columns.add(new Field(COLUMN_TYPE, "integer default 0"));
        columns.add(new Field(COLUMN_BOOK_ID, "integer default 0"));
        columns.add(new Field(COLUMN_NEW_CHAP_COUNT, "integer default 0"));
        columns.add(new Field(COLUMN_PINYIN, "text"));
        columns.add(new Field(COLUMN_AUTHOR, "text"));
        columns.add(new Field(COLUMN_READ_SUMMARY, "text"));
        columns.add(new Field(COLUMN_READ_PERCENT, "real default 0"));
        columns.add(new Field(COLUMN_READ_POSITION, "text"));
        columns.add(new Field(COLUMN_READ_TIME, "integer default 0"));
        columns.add(new Field(COLUMN_READ_ZOOM, "integer default 0"));
        columns.add(new Field(COLUMN_READ_OFFSET_X, "real default 0"));
        columns.add(new Field(COLUMN_READ_OFFSET_Y, "real default 0"));
        columns.add(new Field(COLUMN_CHARSET, "text"));
        columns.add(new Field(COLUMN_CLASS, "text"));
        columns.add(new Field(COLUMN_COLLECTION_ID, "text"));
        columns.add(new Field(COLUMN_DOWN_STATUS, "integer default 0"));
        columns.add(new Field(COLUMN_DOWN_TOTAL_SIZE, "integer default 0"));
        columns.add(new Field(COLUMN_DOWN_URL, "text"));
        columns.add(new Field(COLUMN_BOOK_SRC, "integer default 0"));
        columns.add(new Field(COLUMN_OVER_STATUS, "integer default 0"));
        columns.add(new Field(COLUMN_SHELF_HIDE, "integer default 0"));
        columns.add(new Field(COLUMN_RESOURCE_ID, "integer default 0"));
        columns.add(new Field(COLUMN_RESOURCE_NAME, "text"));
        columns.add(new Field(COLUMN_RESOURCE_TYPE, "integer default 0"));
        columns.add(new Field(COLUMN_RESOURCE_VERSION, "integer default 0"));
        return columns;
    }

    /**
     * Collection rows are looked up, updated and linked to books by collectionid as text, not by
     * _id.
     */
    private List<Field> collectionColumns() {
        List<Field> columns = new ArrayList<Field>();
        columns.add(new Field(COLUMN_ID, "integer primary key autoincrement"));
        columns.add(new Field(COLUMN_COLLECTION_ID, "text"));
        columns.add(new Field(COLUMN_COLLECTION_NAME, "text"));
        columns.add(new Field(COLUMN_COVER_PATH, "text"));
        columns.add(new Field(COLUMN_TOTAL_BOOK_NUM, "integer default 0"));
        columns.add(new Field(COLUMN_CURRENT_BOOK_ID, "integer default 0"));
        columns.add(new Field(COLUMN_CURRENT_BOOK_INDEX, "integer default 0"));
        columns.add(new Field(COLUMN_CURRENT_BOOK_PATH, "text"));
        columns.add(new Field(COLUMN_LAST_READ_TIME, "integer default 0"));
        columns.add(new Field(COLUMN_UPDATE_TIME, "integer default 0"));
        return columns;
    }

    private List<Field> autoBuyColumns() {
        List<Field> columns = new ArrayList<Field>();
        columns.add(new Field(COLUMN_ID, "integer primary key autoincrement"));
        columns.add(new Field(COLUMN_COLLECTION_ID, "text"));
        columns.add(new Field(COLUMN_COLLECTION_NAME, "text"));
        columns.add(new Field(COLUMN_COVER_PATH, "text"));
        return columns;
    }

    /**
     * Uses the db argument rather than mDB because the helper calls this while getWritableDatabase
     * is still opening, before init has set mDB. Each statement says "if not exists", so repeated
     * calls only add missing tables and leave existing columns as they are.
     */
    void createTables(SQLiteDatabase db) {
        db.execSQL(generateCreateTableSql(TABLE_BOOK, bookColumns()));
        db.execSQL(generateCreateTableSql(TABLE_COLLECTION, collectionColumns()));
        db.execSQL(generateCreateTableSql(TABLE_AUTO_BUY, autoBuyColumns()));
        // The fourth table's name and columns come from DownloadTaskDao, so its layout is changed
        // there, not here.
        db.execSQL(generateCreateTableSql(com.torbedor.ReadComponent.CommonLayer.Download.download.logic.DownloadTaskDao.getInstance().getTableName(), com.torbedor.ReadComponent.CommonLayer.Download.download.logic.DownloadTaskDao.getInstance().getTableColumn()));
    }

    // ------------------------------------------------------------------ books

    private ContentValues toContentValues(BookItem item) {
        // _id is left out, so an insert gets a fresh autoincrement id and an update never changes
        // the key.
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_NAME, item.mName);
        cv.put(COLUMN_PATH, item.mFile);
        cv.put(COLUMN_COVER_PATH, item.mCoverPath);
        cv.put(COLUMN_TYPE, item.mType);
        cv.put(COLUMN_BOOK_ID, item.mBookID);
        cv.put(COLUMN_NEW_CHAP_COUNT, item.mNewChapCount);
        cv.put(COLUMN_AUTHOR, item.mAuthor);
        cv.put(COLUMN_READ_SUMMARY, item.mReadSumary);
        cv.put(COLUMN_READ_PERCENT, item.mReadPercent);
        cv.put(COLUMN_READ_POSITION, item.mReadPosition);
        cv.put(COLUMN_READ_TIME, item.mReadTime);
        cv.put(COLUMN_READ_ZOOM, item.mReadZoom);
        cv.put(COLUMN_READ_OFFSET_X, item.mReadOffsetX);
        cv.put(COLUMN_READ_OFFSET_Y, item.mReadOffsetY);
        cv.put(COLUMN_CHARSET, item.mCharset);
        cv.put(COLUMN_CLASS, item.mClass);
        cv.put(COLUMN_COLLECTION_ID, item.collectionID);
        cv.put(COLUMN_DOWN_STATUS, item.mDownStatus);
        cv.put(COLUMN_DOWN_TOTAL_SIZE, item.mDownTotalSize);
        cv.put(COLUMN_DOWN_URL, item.mDownUrl);
        cv.put(COLUMN_BOOK_SRC, item.mBookSrc);
        cv.put(COLUMN_OVER_STATUS, item.mBookOverStatus);
        // Written as 1 or 0 to match readBook's == 1 test.
        cv.put(COLUMN_SHELF_HIDE, item.mShelfHide ? 1 : 0);
        cv.put(COLUMN_RESOURCE_ID, item.mResourceId);
        cv.put(COLUMN_RESOURCE_NAME, item.mResourceName);
        cv.put(COLUMN_RESOURCE_TYPE, item.mResourceType);
        cv.put(COLUMN_RESOURCE_VERSION, item.mResourceVersion);
        return cv;
    }

    /**
     * The cursor must sit on a row and carry every book column by name, as the null projection in
     * queryBooks provides.
     */
    private BookItem readBook(Cursor cursor) {
        BookItem item = new BookItem();
        item.mID = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
        item.mName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
        item.mFile = cursor.getString(cursor.getColumnIndex(COLUMN_PATH));
        item.mCoverPath = cursor.getString(cursor.getColumnIndex(COLUMN_COVER_PATH));
        item.mType = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
        item.mBookID = cursor.getLong(cursor.getColumnIndex(COLUMN_BOOK_ID));
        item.mNewChapCount = cursor.getInt(cursor.getColumnIndex(COLUMN_NEW_CHAP_COUNT));
        item.mAuthor = cursor.getString(cursor.getColumnIndex(COLUMN_AUTHOR));
        item.mReadSumary = cursor.getString(cursor.getColumnIndex(COLUMN_READ_SUMMARY));
        item.mReadPercent = cursor.getFloat(cursor.getColumnIndex(COLUMN_READ_PERCENT));
        item.mReadPosition = cursor.getString(cursor.getColumnIndex(COLUMN_READ_POSITION));
        item.mReadTime = cursor.getLong(cursor.getColumnIndex(COLUMN_READ_TIME));
        item.mReadZoom = cursor.getInt(cursor.getColumnIndex(COLUMN_READ_ZOOM));
        item.mReadOffsetX = cursor.getFloat(cursor.getColumnIndex(COLUMN_READ_OFFSET_X));
        item.mReadOffsetY = cursor.getFloat(cursor.getColumnIndex(COLUMN_READ_OFFSET_Y));
        item.mCharset = cursor.getString(cursor.getColumnIndex(COLUMN_CHARSET));
        item.mClass = cursor.getString(cursor.getColumnIndex(COLUMN_CLASS));
        item.collectionID = cursor.getString(cursor.getColumnIndex(COLUMN_COLLECTION_ID));
        item.mDownStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_DOWN_STATUS));
        item.mDownTotalSize = cursor.getInt(cursor.getColumnIndex(COLUMN_DOWN_TOTAL_SIZE));
        item.mDownUrl = cursor.getString(cursor.getColumnIndex(COLUMN_DOWN_URL));
        item.mBookSrc = cursor.getInt(cursor.getColumnIndex(COLUMN_BOOK_SRC));
        item.mBookOverStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_OVER_STATUS));
        item.mShelfHide = cursor.getInt(cursor.getColumnIndex(COLUMN_SHELF_HIDE)) == 1;
        item.mResourceId = cursor.getInt(cursor.getColumnIndex(COLUMN_RESOURCE_ID));
        item.mResourceName = cursor.getString(cursor.getColumnIndex(COLUMN_RESOURCE_NAME));
        item.mResourceType = cursor.getInt(cursor.getColumnIndex(COLUMN_RESOURCE_TYPE));
        item.mResourceVersion = cursor.getInt(cursor.getColumnIndex(COLUMN_RESOURCE_VERSION));
        return item;
    }

    /**
     * Reads every matching row, most recently read first. A null cursor (database not open) gives
     * an empty list. An exception part-way returns the rows read so far, so the result is never
     * null.
     */
    private ArrayList<BookItem> queryBooks(String selection, String[] args) {
        ArrayList<BookItem> list = new ArrayList<BookItem>();
        Cursor cursor = null;
        try {
            cursor = query(TABLE_BOOK, null, selection, args, null, null, COLUMN_READ_TIME + " desc");
            while (cursor != null && cursor.moveToNext()) {
                list.add(readBook(cursor));
            }
        } catch (Exception e) {
            LogUtil.E("DBAdapter", e.getMessage());
        } finally {
            // Closed in finally so that an exception while reading rows still releases the cursor.
            close(cursor);
        }
        return list;
    }

    /**
     * Loads all matches and keeps the first, the most recently read one; no LIMIT is applied.
     */
    private BookItem queryFirstBook(String selection, String[] args) {
        ArrayList<BookItem> list = queryBooks(selection, args);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Stores the item as a new row and sets its mID. The row id, or -1 on failure.
     */
    public synchronized long insertBook(BookItem item) {
        if (item == null) {
            return -1;
        }
        // insertRow gives -1 on failure, so mID changes only on success. Nothing here checks for
        // an existing path, so inserting the same book twice makes a second row.
        long id = insertRow(TABLE_BOOK, toContentValues(item));
        if (id >= 0) {
            item.mID = id;
        }
        return id;
    }

    /**
     * Writes the item over its row, found by mID. The number of rows changed, -1 on failure.
     */
    public synchronized long updateBook(BookItem item) {
        if (item == null) {
            return -1;
        }
        try {
            // An item never inserted still has mID -1, matches no row and gives 0. The int row
            // count widens to the long result.
            return update(TABLE_BOOK, toContentValues(item), COLUMN_ID + "=?", new String[]{String.valueOf(item.mID)});
        } catch (Exception e) {
            LogUtil.E("DBAdapter", e.getMessage());
        }
        return -1;
    }

    /**
     * Deletes the row whose row id (BookItem.mID) is id.
     */
    public synchronized int deleteBookByBookId(int id) {
        // Example: deleteBookByBookId(5) deletes where _id = '5'. The bound text is compared as
        // the number 5 because _id has integer affinity.
        return deleteRows(TABLE_BOOK, COLUMN_ID, String.valueOf(id));
    }

    /**
     * Deletes every row stored under exactly this path string; a path spelled differently for the
     * same file is not matched.
     */
    public synchronized int deleteBookByBookPath(String path) {
        if (path == null) {
            return 0;
        }
        return deleteRows(TABLE_BOOK, COLUMN_PATH, path);
    }

    /**
     * Every book, most recently read first.
     */
    public synchronized ArrayList<BookItem> queryALLBook() {
        return queryBooks(null, null);
    }

    /**
     * The row whose row id is id.
     */
    public synchronized BookItem queryBook(long id) {
        // Overloads are chosen by argument type: an int goes to queryBook(int) and the bookid
        // column, a long to this method and _id. Binding the id as text still works, because
        // SQLite converts "42" to 42 when comparing with an integer column.
        return queryFirstBook(COLUMN_ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * The most recently read row of the server book id bookId.
     */
    public synchronized BookItem queryBook(int bookId) {
        return queryBookById(bookId);
    }

    public synchronized BookItem queryBookById(int bookId) {
        // Local files are stored with bookid 0, so queryBookById(0) returns the most recently read
        // local book.
        return queryFirstBook(COLUMN_BOOK_ID + "=?", new String[]{String.valueOf(bookId)});
    }

    /**
     * The row stored under filePathName; when there is none, the row of the server book id bookId
     * (its file may lie under an older path). A bookId of "0" or "" only matches by path.
     */
    public synchronized BookItem queryBook(String filePathName, String bookId) {
        BookItem item = null;
        if (filePathName != null) {
            // A null path skips straight to the id lookup.
            item = queryFirstBook(COLUMN_PATH + "=?", new String[]{filePathName});
        }
        // The path wins: when a row exists under filePathName, bookId is not consulted even if the
        // row's bookid differs. Example: queryBook("/a/b.epub", "123") with no row at that path
        // but one with bookid 123 returns that row, whose mFile may differ from the path asked
        // for.
        if (item == null && !TextUtils.isEmpty(bookId) && !"0".equals(bookId)) {
            item = queryFirstBook(COLUMN_BOOK_ID + "=?", new String[]{bookId});
        }
        return item;
    }

    public synchronized BookItem queryBookByPath(String path) {
        if (path == null) {
            return null;
        }
        return queryFirstBook(COLUMN_PATH + "=?", new String[]{path});
    }

    /**
     * String.valueOf turns a null collectionId into the text "null", so a null id looks for rows
     * holding that literal, not rows whose column is NULL.
     */
    public synchronized ArrayList<BookItem> queryBookByCollectionId(String collectionId) {
        return queryBooks(COLUMN_COLLECTION_ID + "=?", new String[]{String.valueOf(collectionId)});
    }

    // ------------------------------------------------------------ collections

    private ContentValues toContentValues(CollectionItem item) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_COLLECTION_ID, item.collectionId);
        cv.put(COLUMN_COLLECTION_NAME, item.collectionName);
        cv.put(COLUMN_COVER_PATH, item.coverPath);
        cv.put(COLUMN_TOTAL_BOOK_NUM, item.totalBookNum);
        cv.put(COLUMN_CURRENT_BOOK_ID, item.currentBookId);
        cv.put(COLUMN_CURRENT_BOOK_INDEX, item.currentBookIndex);
        cv.put(COLUMN_CURRENT_BOOK_PATH, item.currentBookPath);
        cv.put(COLUMN_LAST_READ_TIME, item.lastReadTime);
        cv.put(COLUMN_UPDATE_TIME, item.updateTime);
        return cv;
    }

    /**
     * The collection stored under collectionId, or null.
     */
    public synchronized CollectionItem queryCollection(String collectionId) {
        Cursor cursor = null;
        try {
            // Same null rule as queryBookByCollectionId. Only the first row is read, and
            // insertCollection adds a row on every call, so one row per id is kept by updating an
            // existing entry instead of inserting again.
            cursor = query(TABLE_COLLECTION, null, COLUMN_COLLECTION_ID + "=?", new String[]{String.valueOf(collectionId)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                CollectionItem item = new CollectionItem();
                item.id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                item.collectionId = cursor.getString(cursor.getColumnIndex(COLUMN_COLLECTION_ID));
                item.collectionName = cursor.getString(cursor.getColumnIndex(COLUMN_COLLECTION_NAME));
                item.coverPath = cursor.getString(cursor.getColumnIndex(COLUMN_COVER_PATH));
                item.totalBookNum = cursor.getInt(cursor.getColumnIndex(COLUMN_TOTAL_BOOK_NUM));
                item.currentBookId = cursor.getInt(cursor.getColumnIndex(COLUMN_CURRENT_BOOK_ID));
                item.currentBookIndex = cursor.getInt(cursor.getColumnIndex(COLUMN_CURRENT_BOOK_INDEX));
                item.currentBookPath = cursor.getString(cursor.getColumnIndex(COLUMN_CURRENT_BOOK_PATH));
                item.lastReadTime = cursor.getLong(cursor.getColumnIndex(COLUMN_LAST_READ_TIME));
                item.updateTime = cursor.getLong(cursor.getColumnIndex(COLUMN_UPDATE_TIME));
                // Returning inside try still runs the finally block, so the cursor is closed on
                // this path too.
                return item;
            }
        } catch (Exception e) {
            LogUtil.E("DBAdapter", e.getMessage());
        } finally {
            close(cursor);
        }
        return null;
    }

    /**
     * The row id, or -1 on failure.
     */
    public synchronized long insertCollection(CollectionItem item) {
        if (item == null) {
            return -1;
        }
        long id = insertRow(TABLE_COLLECTION, toContentValues(item));
        if (id >= 0) {
            item.id = id;
        }
        return id;
    }

    /**
     * Writes the item over the row of its collectionId. The number of rows changed.
     */
    public synchronized int updateCollection(CollectionItem item) {
        if (item == null) {
            return 0;
        }
        try {
            // Matches by collectionId, not id, so every row for that collection is overwritten.
            // The result is 0 when none exists.
            return update(TABLE_COLLECTION, toContentValues(item), COLUMN_COLLECTION_ID + "=?", new String[]{String.valueOf(item.collectionId)});
        } catch (Exception e) {
            LogUtil.E("DBAdapter", e.getMessage());
        }
        return 0;
    }

    // ---------------------------------------------------- auto-buy collections

    public synchronized CollectionAutoBuyItem queryAutoBuyCollection(String collectionId) {
        Cursor cursor = null;
        try {
            // The row's presence is the whole record; besides the id, the table stores only a name
            // and a cover path.
            cursor = query(TABLE_AUTO_BUY, null, COLUMN_COLLECTION_ID + "=?", new String[]{String.valueOf(collectionId)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                CollectionAutoBuyItem item = new CollectionAutoBuyItem();
                item.id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                item.collectionId = cursor.getString(cursor.getColumnIndex(COLUMN_COLLECTION_ID));
                item.collectionName = cursor.getString(cursor.getColumnIndex(COLUMN_COLLECTION_NAME));
                item.coverPath = cursor.getString(cursor.getColumnIndex(COLUMN_COVER_PATH));
                return item;
            }
        } catch (Exception e) {
            LogUtil.E("DBAdapter", e.getMessage());
        } finally {
            close(cursor);
        }
        return null;
    }

    public synchronized long insertAutoBuyCollection(CollectionAutoBuyItem item) {
        if (item == null) {
            return -1;
        }
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_COLLECTION_ID, item.collectionId);
        cv.put(COLUMN_COLLECTION_NAME, item.collectionName);
        cv.put(COLUMN_COVER_PATH, item.coverPath);
        // Nothing checks for an existing row, so inserting the same collectionId twice leaves two
        // rows; deleteAutoBuyCollection then removes both.
        long id = insertRow(TABLE_AUTO_BUY, cv);
        if (id >= 0) {
            item.id = id;
        }
        return id;
    }

    public synchronized int deleteAutoBuyCollection(String collectionId) {
        // Deletes every row for the id; a null id is matched as the text "null".
        return deleteRows(TABLE_AUTO_BUY, COLUMN_COLLECTION_ID, String.valueOf(collectionId));
    }

    /**
     * The new row's id, or -1 when the insert fails.
     */
    private long insertRow(String table, ContentValues cv) {
        try {
            // nullColumnHack can stay null because every ContentValues built here holds keys, even
            // when their values are null.
            return insert(table, null, cv);
        } catch (Exception e) {
            // SQLiteDatabase.insert already returns -1 on SQL errors; this catch covers other
            // exceptions raised by the call.
            LogUtil.E("DBAdapter", e.getMessage());
        }
        return -1;
    }

    /**
     * Deletes the rows whose column holds value. The number of rows deleted, 0 on failure.
     */
    private int deleteRows(String table, String column, String value) {
        try {
            return delete(table, column + "=?", new String[]{value});
        } catch (Exception e) {
            LogUtil.E("DBAdapter", e.getMessage());
        }
        return 0;
    }

    /**
     * Errors from close are swallowed so they cannot replace the result, or the exception, of the
     * query that used the cursor.
     */
    private static void close(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens shortstory.db in the app's database folder and creates its tables on first open.
     */
    private class DBHelper extends SQLiteOpenHelper {
        DBHelper() {
            // AppState.application must be set before the first getInstance; otherwise the open in
            // init fails and is logged, and mDB stays null.
            super(AppState.application, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A brand-new database file: creates all four tables.
            createTables(db);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            // "if not exists": a database made before a table was added gets it here.
            if (!db.isReadOnly()) {
                // Skipped for a read-only handle, where the create statements cannot run. On a
                // fresh database this repeats onCreate's statements, which then change nothing.
                createTables(db);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // No migration is done: existing tables keep their columns and data, and only missing
            // tables are added.
            createTables(db);
        }
    }
}
