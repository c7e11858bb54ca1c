package com.torbedor.iReader.Plug.Search;

import java.io.Serializable;

/**
 * A local book as the app describes it to a search plugin.
 */
public class LocalSearchBookInfo implements Serializable {
    public long mID;
    public int mBookId;
    public String mBookName;
    public String mBookAuth;
    public String mBookPath;
    public String mCoverPath;
    public int mType;
    public int mDownloadStatus;
    public float mDownloadPercent;
}
