package com.torbedor.iReader.JNI.parser;

/**
 * Book header as the engine reads it from a file. BookProperty copies these fields.
 */
public class BookInfo {
    public String mTitle;
    public String mAuthor;
    public int mBookType;
    public int mBookProperty;
    public int mBookID;
    public boolean mIsTorbeDorEpub;
    public boolean mIsTrail;
    public int mMagaID;
    public String mMagaName;
    public int mProhibitFlag;
    public int mLayoutType;
    public int mCartChapID;
    public boolean mIsFromEBK3Book;
}
