package com.torbedor.iReader.voice.entity;

import android.os.Bundle;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.voice.down.DownloadStatus;

import java.io.Serializable;

/**
 * One audio chapter (program) of a voice book or album: the play task handed to the voice service,
 * an entry of the server's programList and of the saved chapter list (fastjson maps the fields by
 * name).
 */
public class ChapterBean implements Serializable {

    public int mBookId;
    public String mBookName;
    public int mChapterId;
    public String mChapterName;
    /** 26 voice book, 27 album */
    public int mType;
    /** Play position and length in seconds. */
    public int mPosition;
    public int mDuration;
    public int mBufferingProgress;
    public String mMediaUrl;
    public String mToken;
    public String mFilePath;
    public String mSize;
    public int mQuality;
    /** Id of the chapter after this one in the playlist. */
    public int mNextId;
    /** 1 free, 0 paid. */
    public int isFree;
    /** 1 once the chapter's order is known to be paid. */
    public int isBuy;
    /** 1 for the last chapter of a book that is still being written. */
    public int isEnd;
    /** 1 when the chapter passed the server's check and may be downloaded. */
    public int mCheckStatus;

    public boolean isPreview;
    public String preAudioUrl;
    public int preAudioDuration;

    /** Start position 0-1; -1 resumes where the chapter was left. */
    public float percent;
    public int seekBy;
    public boolean checkNet;
    public boolean playFree;
    public boolean needPlayFeeGuide;
    public int listenType;

    public transient boolean canDownload;
    public transient DownloadStatus mStatus;

    @JSONField(serialize = false)
    public String getBookId() {
        return String.valueOf(mBookId);
    }

    /**
     * The chapter as a Bundle for the plug-in side, keys named as the fields.
     */
    public Bundle bean2Bundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("mBookId", mBookId);
        bundle.putString("mBookName", mBookName);
        bundle.putInt("mChapterId", mChapterId);
        bundle.putString("mChapterName", mChapterName);
        bundle.putInt("mType", mType);
        bundle.putInt("mPosition", mPosition);
        bundle.putInt("mDuration", mDuration);
        bundle.putString("mMediaUrl", mMediaUrl);
        bundle.putString("mToken", mToken);
        bundle.putString("mFilePath", mFilePath);
        bundle.putInt("mBufferingProgress", mBufferingProgress);
        return bundle;
    }
}
