package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean;

/**
 * A refused or failed DRM token request: the server's code and message for the chapter, handed to
 * the token observers.
 */
public class DrmResultInfo {

    public int code;
    public String msg;
    public int bookId;
    public int chapterId;
    /** msgType of the request that was posted. */
    public int msgType;
    /** The server's status field. */
    public int mStatus;

    public DrmResultInfo(int code, String msg, int bookId, int chapterId, int status) {
        this(code, msg, bookId, chapterId, 0, status);
    }

    public DrmResultInfo(int code, String msg, int bookId, int chapterId, int msgType, int status) {
        this.code = code;
        this.msg = msg;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.msgType = msgType;
        this.mStatus = status;
    }
}
