package com.torbedor.utils.dao;

import com.torbedor.iReader.tools.FileUtil;

/**
 * One row of the shelf's book table (DBAdapter.TABLE_BOOK). mID is the row id: -1 until the row is
 * inserted. mBookID is the server's book id, 0 for a local file.
 */
public class BookItem {
    public long mID = -1;
    public long mBookID;
    public String mName;
    public String mFile;
    public String mCoverPath;
    public String mAuthor;
    public int mType;
    public String mClass;
    public String collectionID;

    public String mReadPosition;
    public float mReadPercent;
    public long mReadTime;
    public String mReadSumary;
    public int mReadZoom;
    public float mReadOffsetX;
    public float mReadOffsetY;
    public String mCharset;

    public int mDownStatus;
    public int mDownTotalSize;
    public String mDownUrl;
    public int mNewChapCount;
    public int mBookSrc;
    public int mBookOverStatus;
    public boolean mShelfHide;

    public int mResourceId;
    public String mResourceName;
    public int mResourceType;
    public int mResourceVersion;

    public BookItem() {
    }

    /**
     * A new item for a file: its name is the file name without extension.
     */
    public BookItem(String path) {
        mFile = path;
        mName = FileUtil.getNameNoPostfix(path);
    }

    /**
     * Resource type 1 is a magazine (BookProperty.isZYMagazine).
     */
    public boolean isMagazine() {
        return mResourceType == 1;
    }
}
