package com.torbedor.iReader.voice.fee;

import com.torbedor.iReader.voice.base.FeeCallback;

import java.util.ArrayList;

/**
 * One fee (order) request queued in ClubFeeHelper. Its key is "bookId_firstChapterId_kind", kind
 * being "play" for the player's actions (1, 7, 8), "batch" for several chapters and "down"
 * otherwise.
 */
public class FeeRequest {
    public final String key;
    public int fileType;
    public boolean canFee;
    public int bookId;
    public ArrayList<Integer> chapterIds;
    public String feeInfo;
    public int action;
    public FeeCallback<FeeResult> callback;
    /** 0 waiting, 1 running. */
    public int status;
    public boolean cancelable;
    public String extra;
    public int priceType = -1;
    public int speed;
    public boolean resumeAfterOrder;
    public boolean resumeAfterLogin;
    public boolean loginSuccess;
    public boolean loginFeeRetry;
    public boolean handled;

    public FeeRequest(int fileType, boolean canFee, int bookId, ArrayList<Integer> chapterIds, String feeInfo,
                      int action, FeeCallback<FeeResult> callback) {
        this.fileType = fileType;
        this.canFee = canFee;
        this.bookId = bookId;
        this.chapterIds = chapterIds == null ? new ArrayList<Integer>() : chapterIds;
        this.feeInfo = feeInfo;
        this.action = action;
        this.callback = callback;
        String kind = isPlayAction(action) ? "play" : this.chapterIds.size() > 1 ? "batch" : "down";
        this.key = bookId + "_" + getFirstChapterId() + "_" + kind;
    }

    public static boolean isPlayAction(int action) {
        return action == 1 || action == 7 || action == 8;
    }

    public int getFirstChapterId() {
        return chapterIds.isEmpty() ? 0 : chapterIds.get(0);
    }
}
