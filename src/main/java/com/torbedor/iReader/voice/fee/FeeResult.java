package com.torbedor.iReader.voice.fee;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Outcome of one fee (order) request for audio chapters, handed to the request's callbacks.
 */
public class FeeResult {

    public int bookId;
    public ArrayList<Integer> chapterIds;
    /** 26 voice book, 27 album */
    public int fileType;
    /** True when the request was made for a download ("down" key). */
    public boolean isDown;
    public boolean autoFee;
    public boolean fromLogin;
    public String orderUrl;
    public String feeUrl;
    public String feeInfo;
    public int source;
    public int position;

    public String token;
    public String mediaUrl;
    public String feeType;
    public String vipCode;
    public int quality;
    /** 3 when the order was made from a preview. */
    public int resultType;
    public boolean fromCache;

    public Exception exception;

    public int getFirstChapterId() {
        if (chapterIds == null || chapterIds.isEmpty()) {
            return 0;
        }
        return chapterIds.get(0);
    }

    /**
     * The result as a Bundle for the plug-in side; null gives an empty Bundle.
     */
    public static Bundle bean2Bundle(FeeResult result) {
        Bundle bundle = new Bundle();
        if (result == null) {
            return bundle;
        }
        bundle.putInt("bookId", result.bookId);
        bundle.putIntegerArrayList("chapterIds", result.chapterIds);
        bundle.putInt("fileType", result.fileType);
        bundle.putBoolean("isDown", result.isDown);
        bundle.putBoolean("autoFee", result.autoFee);
        bundle.putBoolean("fromLogin", result.fromLogin);
        bundle.putString("orderUrl", result.orderUrl);
        bundle.putString("feeUrl", result.feeUrl);
        bundle.putString("feeInfo", result.feeInfo);
        bundle.putInt("source", result.source);
        bundle.putInt("position", result.position);
        bundle.putString("token", result.token);
        bundle.putString("mediaUrl", result.mediaUrl);
        bundle.putString("feeType", result.feeType);
        bundle.putString("vipCode", result.vipCode);
        return bundle;
    }
}
