package com.torbedor.iReader.idea.db;

import android.content.ContentValues;

import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.utils.dao.AbsDBAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the table DAOs: a subclass names its database, table, columns and how a bean becomes a
 * row; inserting and the table's create statements are shared.
 */
public abstract class IdeaBaseDao<T> {

    protected abstract AbsDBAdapter getDbAdapter();

    protected AbsDBAdapter getAdapter() {
        return getDbAdapter();
    }

    public abstract String getTableName();

    public abstract ArrayList<AbsDBAdapter.Field> getTableColumn();

    protected abstract ContentValues getContentValue(T obj);

    public abstract long delete(T obj);

    public abstract long update(T obj);

    /**
     * An index statement run after the table is created, or null for none.
     */
    public String getIndexSql() {
        return null;
    }

    public String getCreateTableSql() {
        return getAdapter().generateCreateTableSql(getTableName(), getTableColumn());
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public long insert(T obj) {
        long value = -1;
        if (obj == null) {
            return value;
        }
        try {
            value = getAdapter().insert(getTableName(), null, getContentValue(obj));
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return value;
    }

    /**
     * Deletes the rows whose column holds key. The number of rows deleted, 0 on failure.
     */
    protected long deleteBy(String column, Object key) {
        try {
            return getAdapter().delete(getTableName(), column + "=?", new String[]{String.valueOf(key)});
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return 0;
    }

    /**
     * Writes obj over the rows whose column holds key. The number of rows changed, 0 on failure.
     */
    protected long updateBy(T obj, String column, Object key) {
        try {
            return getAdapter().update(getTableName(), getContentValue(obj), column + "=?", new String[]{String.valueOf(key)});
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return 0;
    }

    /**
     * Inserts all rows in one transaction. A null list does nothing.
     */
    public void insert(List<T> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        AbsDBAdapter adapter = getAdapter();
        try {
            adapter.beginTransaction();
            for (int i = 0; i < list.size(); i++) {
                insert(list.get(i));
            }
            adapter.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            try {
                adapter.endTransaction();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }
}
