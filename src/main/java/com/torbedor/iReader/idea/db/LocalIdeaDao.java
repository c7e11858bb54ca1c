package com.torbedor.iReader.idea.db;

import com.torbedor.iReader.idea.bean.LocalIdeaBean;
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
        return deleteBy("_id", obj.id);
    }

    @Override
    public long update(T obj) {
        if (obj == null) {
            return 0;
        }
        return updateBy(obj, "_id", obj.id);
    }
}
