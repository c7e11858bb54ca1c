/*
 * Holds whether the reader liked an item, and the like count kept as text.
 */
package com.torbedor.ReadComponent.ReadModule.bean;

import android.text.TextUtils;

public class ReaderLikeInfo {

    private boolean isLike;
    private String likeNum;

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public String getLikeNum() {
        // A null or empty count reads back as "0", so callers can show it directly.
        if (TextUtils.isEmpty(likeNum)) {
            return "0";
        }
        return likeNum;
    }

    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }
}
