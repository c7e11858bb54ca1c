package com.torbedor.utils.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Base of the database adapters. A subclass opens mDB; the methods here run on it. While mDB is
 * null (not opened, or the open failed) reads give null, writes give -1 or 0 and SQL is skipped.
 */
public abstract class AbsDBAdapter {

    protected SQLiteDatabase mDB;

    /**
     * One column of a table: its name and its SQL type with constraints, e.g.
     * ("_id", "integer primary key autoincrement").
     */
    public static class Field {
        public String name;
        public String type;

        public Field(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }

    /**
     * "create table if not exists table (name type, ...)" for the given columns.
     */
    public String generateCreateTableSql(String table, List<Field> fields) {
        StringBuilder builder = new StringBuilder();
        builder.append("create table if not exists ").append(table).append(" (");
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            builder.append(field.name).append(" ").append(field.type);
            if (i != fields.size() - 1) {
                builder.append(", ");
            }
        }
        builder.append(")");
        return builder.toString();
    }

    public boolean isOpen() {
        return mDB != null && mDB.isOpen();
    }

    public SQLiteDatabase getDatabase() {
        return mDB;
    }

    public void execSQL(String sql) {
        if (mDB == null) {
            return;
        }
        mDB.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        if (mDB == null) {
            return;
        }
        mDB.execSQL(sql, bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        if (mDB == null) {
            return null;
        }
        return mDB.rawQuery(sql, selectionArgs);
    }

    public Cursor execRawQuery(String sql) {
        return rawQuery(sql, null);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        if (mDB == null) {
            return null;
        }
        return mDB.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * The new row id, or -1 on failure.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        if (mDB == null) {
            return -1;
        }
        return mDB.insert(table, nullColumnHack, values);
    }

    /**
     * The number of rows changed.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (mDB == null) {
            return 0;
        }
        return mDB.update(table, values, whereClause, whereArgs);
    }

    /**
     * The number of rows deleted.
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        if (mDB == null) {
            return 0;
        }
        return mDB.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        if (mDB != null) {
            mDB.beginTransaction();
        }
    }

    public void setTransactionSuccessful() {
        if (mDB != null) {
            mDB.setTransactionSuccessful();
        }
    }

    public void endTransaction() {
        if (mDB != null) {
            mDB.endTransaction();
        }
    }
}
