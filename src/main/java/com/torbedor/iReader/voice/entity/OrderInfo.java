package com.torbedor.iReader.voice.entity;

import android.text.TextUtils;

/**
 * The order (play token) saved beside a downloaded or played chapter, so it can play again without
 * a new fee request.
 */
public class OrderInfo {

    public int bookId;
    public int chapterId;
    public String token;
    public String mediaUrl;
    /** Order type; "3" for records read from an old plain token file. */
    public String type;
    public String feeType;
    public String vipCode;
    public int quality;

    /**
     * Only an order that holds a token can play.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(token);
    }
}
