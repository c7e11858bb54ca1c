package com.torbedor.iReader.idea.db;

import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.utils.dao.AbsDBAdapter;

/**
 * Base of the local idea database's tables whose rows are beans keyed by their id: a row's _id
 * becomes the bean's id.
 */
abstract class LocalIdeaDao<T extends LocalIdeaBean> extends IdeaBaseDao<T> {

    @Override
    protected AbsDBAdapter getDbAdapter() {
        IdeaDatabase db = IdeaDatabase.getInstance();
        db.openOrCreateDatabase(false);
        return db;
    }

    /**
     * Stores the bean and gives it the new row id.
     */
    @Override
    public long insert(T obj) {
        long id = super.insert(obj);
        if (obj != null && id != -1) {
            obj.id = id;
        }
        return id;
    }

    @Override
    public long delete(T obj) {
        if (obj == null) {
            return 0;
        }
        try {
            return getAdapter().delete(getTableName(), "_id=?", new String[]{String.valueOf(obj.id)});
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return 0;
    }

    @Override
    public long update(T obj) {
        if (obj == null) {
            return 0;
        }
        try {
            return getAdapter().update(getTableName(), getContentValue(obj), "_id=?", new String[]{String.valueOf(obj.id)});
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return 0;
    }
}
