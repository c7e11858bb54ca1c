/*
 * Stores download tasks in the SQLite table TBFileDownload, one row per unique FilePath, and
 * rebuilds them as FileDownload objects at startup. The constructor only creates the database
 * wrapper. loadTasks opens it through init, and until then every write is dropped because each
 * DownloadDatabase operation first checks isOpen. addTask keeps a map from path to last saved
 * status so a write happens only when the status changes. A failed save removes the map entry so
 * the next addTask tries again. Public methods are synchronized on the store.
 */
package com.torbedor.iReader.fileDownload;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.ReadComponent.CommonLayer.Download.download.DOWNLOAD_INFO;
import com.torbedor.ReadComponent.CommonLayer.Download.download.Download;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class DownloadTaskStore {

    /**
     * Maps file path to the last status handed to save, in insertion order. An entry is also
     * recorded while the database is closed, so an identical status later is not written again.
     */
    private LinkedHashMap<String, Integer> downloadStatusMap = new LinkedHashMap<String, Integer>();
    private DownloadDatabase database;

    protected DownloadTaskStore() {
        mCreateDB();
    }

    private void mCreateDB() {
        database = new DownloadDatabase();
    }

    /**
     * Produces "create table if not exists TBFileDownload (id integer primary key
     * autoincrement,FilePath text UNIQUE,...,Ext6 text);" with no comma after the last column.
     * Ext2 holds the start time, and Ext3 to Ext6 are created but unused here.
     */
    public static final String createTableSQL() {
        ArrayList<Column> columnList = new ArrayList<Column>();
        columnList.add(new Column("id", "integer primary key autoincrement"));
        columnList.add(new Column("FilePath", "text UNIQUE"));
        columnList.add(new Column("Base", "text"));
        columnList.add(new Column("Ext", "text"));
        columnList.add(new Column("DownloadStatus", "integer"));
        columnList.add(new Column("DownloadFileName", "text"));
        columnList.add(new Column("DownloadFileSize", "integer"));
        columnList.add(new Column("DownloadURL", "text"));
        columnList.add(new Column("AutoStatus", "integer"));
        columnList.add(new Column("Ext2", "text"));
        columnList.add(new Column("Ext3", "text"));
        columnList.add(new Column("Ext4", "text"));
        columnList.add(new Column("Ext5", "text"));
        columnList.add(new Column("Ext6", "text"));
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ").append("TBFileDownload").append(" (");
        int size = columnList.size();
        for (int i = 0; i < size; i++) {
            Column cl = columnList.get(i);
            if (cl != null) {
                sb.append(cl.name).append(" ").append(cl.type);
                if (i != (size - 1)) {
                    sb.append(",");
                }
            }
        }
        sb.append(");");
        return sb.toString();
    }

    // 从游标当前行构建下载任务，解析失败时返回 null
    private final FileDownload buildDownload(Cursor cursor) {
        FileDownload fd = null;
        try {
            String base = cursor.getString(cursor.getColumnIndex("Base"));
            String ext = cursor.getString(cursor.getColumnIndex("Ext"));
            int autoStatus = cursor.getInt(cursor.getColumnIndex("AutoStatus"));
            boolean autoDownload = autoStatus == 1;
            String lastStartSaveStr = cursor.getString(cursor.getColumnIndex("Ext2"));
            // Base must hold the JSON written by toJson, and any parse error makes the whole row
            // yield null.
            FileDownloadInfor downloadInfor = FileDownloadInfor.fromJson(new JSONObject(base));
            downloadInfor.mAutoDownload = autoDownload;
            // An empty Ext column becomes an empty JSON object instead of failing.
            JSONObject extJo = StringUtil.isEmptyNull(ext) ? new JSONObject() : new JSONObject(ext);
            downloadInfor.mFileName = cursor.getString(cursor.getColumnIndex("DownloadFileName"));
            downloadInfor.mDownloadURL = cursor.getString(cursor.getColumnIndex("DownloadURL"));
            int size = cursor.getInt(cursor.getColumnIndex("DownloadFileSize"));
            int status = cursor.getInt(cursor.getColumnIndex("DownloadStatus"));
            String filePath = cursor.getString(cursor.getColumnIndex("FilePath"));
            // 文件不可读时状态重置为 0
            int statusForPlugin = 0;
            String font = DownloadPaths.getSkinUnzipDstPath(downloadInfor.mShowName) + File.separator + "zy.skin";
            // An empty stored path is rebuilt from the file name and keeps its status. A stored
            // path keeps its status only if it contains the main process name, is readable, or
            // belongs to a skin whose installed zy.skin is readable.
            if (StringUtil.isEmptyNull(filePath)) {
                filePath = DownloadPaths.getDownloadFullPath(downloadInfor.mFileName);
                statusForPlugin = status;
            } else if (filePath.contains(AppState.mainProcessName)
                    || new File(filePath).canRead()
                    || downloadInfor.mType == FileDownloadInfor.PROPERTY_TYPE_SKIN && new File(font).canRead()) {
                statusForPlugin = status;
            }
            FileInforExt extInfor = FileInforExt.json2Ext(extJo);
            downloadInfor.mDownload_INFO = new DOWNLOAD_INFO(filePath, downloadInfor.mDownloadURL, size, downloadInfor.isRange, true);
            // A task saved as running is restored as paused, so no download appears active right
            // after a restart.
            downloadInfor.mDownload_INFO.downloadStatus = statusForPlugin == Download.STATUS_RUN ? Download.STATUS_PAUSE : statusForPlugin;
            downloadInfor.mFileInforExt = extInfor;
            long now = System.currentTimeMillis();
            // An empty Ext2 falls back to the current time, and a non-numeric value throws and
            // drops the row.
            downloadInfor.mStartDownloadTime = (lastStartSaveStr != null && !lastStartSaveStr.equals("")) ? Long.parseLong(lastStartSaveStr) : now;
            fd = new FileDownload(downloadInfor);
        } catch (Exception e) {

        }
        // Returns null for any row that failed to parse, and loadTasks skips it.
        return fd;
    }

    /**
     * For example, saving status RUN for a path already recorded with RUN does nothing, while a
     * change to FINISH updates the map and writes the row.
     */
    public synchronized void addTask(FileDownload downloadFile) {
        if (downloadFile == null) {
            return;
        }
        final String filePathName = downloadFile.mFileProperty.mDownload_INFO.filePathName;
        if (!downloadStatusMap.containsKey(filePathName) || downloadStatusMap.get(filePathName) != downloadFile.mFileProperty.mDownload_INFO.downloadStatus) {
            downloadStatusMap.put(filePathName, downloadFile.mFileProperty.mDownload_INFO.downloadStatus);
            database.save(downloadFile);
        }
    }

    /**
     * Returns false for an empty path, and true only when a database row was actually deleted. The
     * map entry is removed in either case.
     */
    protected final synchronized boolean removeTask(String filePath) {
        if (StringUtil.isEmpty(filePath) || database == null) {
            return false;
        }
        downloadStatusMap.remove(filePath);
        return database.deleteByPath(filePath);
    }

    /**
     * Opens the database, then adds each readable row keyed by its file path, so a later row with
     * the same path replaces an earlier one. Any Throwable is logged and stops loading, and the
     * cursor is closed in every case.
     */
    protected synchronized void loadTasks(LinkedHashMap<String, FileDownload> downloadMap) {
        Cursor cursor = null;
        try {
            database.init();
            cursor = database.queryAll();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    FileDownload downloadFile = buildDownload(cursor);
                    if (downloadFile != null) {
                        downloadMap.put(downloadFile.mFileProperty.getFilePath(), downloadFile);
                    }
                }
            }
        } catch (Throwable e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Writes without consulting or updating the status map, so it saves even when the status has
     * not changed.
     */
    protected synchronized void saveTask(FileDownload downloadFile) {
        if (downloadFile == null || database == null) {
        } else {
            database.save(downloadFile);
        }
    }

    /**
     * After closing, saves are skipped until init runs again.
     */
    public synchronized void quit() {
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    private static final class Column {

        public String name;
        public String type;

        public Column(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Version 1 with empty upgrade and downgrade hooks, so the table is only ever created by
         * onCreate.
         */
        private static final String DB_NAME = "TBFileDownload";
        private static final int VERSION = 1;

        private DatabaseHelper() {
            super(AppState.application, DB_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            String createSQL = createTableSQL();
            sqLiteDatabase.execSQL(createSQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Wraps the helper and its open SQLiteDatabase. Every query and write returns a neutral result
     * (false, null or nothing) when the database is not open.
     */
    private class DownloadDatabase {

        private DatabaseHelper helper;
        private SQLiteDatabase db;

        private boolean deleteByPath(String filePath) {
            try {
                // SQLite errors are swallowed and reported as false, the same as when no row
                // matched.
                if (db != null && db.isOpen() && db.delete("TBFileDownload", "FilePath =?", new String[]{filePath}) > 0) {
                    return true;
                }
            } catch (SQLiteException e) {
            }
            return false;
        }

        private boolean exists(String filePath) {
            if (!isOpen()) {
                return false;
            }
            Cursor c = null;
            try {
                // Uses moveToFirst to tell whether any row has this path, since FilePath is
                // unique.
                c = db.query("TBFileDownload", new String[]{"FilePath"}, "FilePath=?", new String[]{filePath}, null, null, null);
                return c.moveToFirst();
            } catch (SQLException e) {
                return false;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        private FileDownload queryByPath(String filePath) {
            if (!isOpen()) {
                return null;
            }
            Cursor c = null;
            try {
                c = db.query("TBFileDownload", null, "FilePath=?", new String[]{filePath}, null, null, null);
                if (c.moveToFirst()) {
                    // Builds the task with the same rules as loadTasks, including the RUN-to-PAUSE
                    // change.
                    return buildDownload(c);
                }
                return null;
            } catch (SQLException e) {
                return null;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        private Cursor queryAll() {
            return isOpen() ? db.rawQuery("select * from TBFileDownload", null) : null;
        }

        /**
         * A new path inserts a full row. An existing path updates only Ext, AutoStatus,
         * DownloadStatus and DownloadFileSize, so Base, URL, file name and start time keep their
         * first-saved values.
         */
        private void save(FileDownload downloadFile) {
            if (!isOpen()) {
                return;
            }
            try {
                if (downloadFile != null) {
                    ContentValues cv = new ContentValues();
                    FileInforExt infor = downloadFile.mFileProperty.mFileInforExt;
                    final String ext = infor == null ? "" : infor.ext2Json().toString();
                    if (!exists(downloadFile.mDownloadInfo.filePathName)) {
                        cv.put("FilePath", downloadFile.mDownloadInfo.filePathName);
                        cv.put("Base", downloadFile.mFileProperty.toJson());
                        cv.put("Ext", ext);
                        cv.put("AutoStatus", downloadFile.mFileProperty.mAutoDownload ? 1 : 0);
                        cv.put("Ext2", downloadFile.mFileProperty.mStartDownloadTime);
                        cv.put("DownloadFileName", downloadFile.mFileProperty.mFileName);
                        cv.put("DownloadStatus", downloadFile.mFileProperty.mDownload_INFO.downloadStatus);
                        cv.put("DownloadFileSize", downloadFile.mFileProperty.mDownload_INFO.fileTotalSize);
                        cv.put("DownloadURL", downloadFile.mFileProperty.mDownloadURL);
                        db.insertOrThrow("TBFileDownload", null, cv);
                    } else {
                        cv.put("Ext", ext);
                        cv.put("AutoStatus", downloadFile.mFileProperty.mAutoDownload ? 1 : 0);
                        cv.put("DownloadStatus", downloadFile.mFileProperty.mDownload_INFO.downloadStatus);
                        cv.put("DownloadFileSize", downloadFile.mFileProperty.mDownload_INFO.fileTotalSize);
                        db.update("TBFileDownload", cv, "FilePath= ?", new String[]{downloadFile.mDownloadInfo.filePathName});
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e);
                // Clearing the map entry lets the next addTask with the same status retry the
                // write.
                if (downloadFile != null && downloadFile.mFileProperty != null && downloadFile.mFileProperty.mDownload_INFO != null) {
                    downloadStatusMap.remove(downloadFile.mFileProperty.mDownload_INFO.filePathName);
                }
            }
        }

        public synchronized void close() {
            if (isOpen()) {
                db.close();
            }
        }

        /**
         * Creates the helper lazily and opens a writable database. The first open runs onCreate to
         * build the table, and a failure is logged and leaves the database closed.
         */
        public synchronized void init() {
            if (helper == null) {
                helper = new DatabaseHelper();
            }
            try {
                if (!isOpen()) {
                    db = helper.getWritableDatabase();
                }
            } catch (Throwable e) {
                LogUtil.e(e);
            }
        }

        public synchronized boolean isOpen() {
            return db != null && db.isOpen();
        }

        /**
         * Opens the database only if it is not already open.
         */
        public synchronized void open() {
            if (!isOpen()) {
                init();
            }
        }
    }
}
