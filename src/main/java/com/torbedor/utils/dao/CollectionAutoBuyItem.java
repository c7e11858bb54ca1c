package com.torbedor.utils.dao;

/**
 * A collection whose chapters are bought automatically, a row of DBAdapter.TABLE_AUTO_BUY.
 */
public class CollectionAutoBuyItem {
    public long id = -1;
    public String collectionId;
    public String collectionName;
    public String coverPath;
}
