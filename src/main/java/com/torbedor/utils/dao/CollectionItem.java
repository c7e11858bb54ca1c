package com.torbedor.utils.dao;

/**
 * One collection (a group of books) on the shelf, a row of DBAdapter.TABLE_COLLECTION.
 */
public class CollectionItem {
    public long id = -1;
    public String collectionId;
    public String collectionName;
    public int totalBookNum;
    public String coverPath;
    public int currentBookId;
    public int currentBookIndex;
    public String currentBookPath;
    public long lastReadTime;
    public long updateTime;
}
