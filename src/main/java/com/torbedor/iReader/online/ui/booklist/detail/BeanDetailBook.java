/*
 * Book entry for a detail list, built on AbsBeanDetail, that keeps its ISBN and shelf flags as
 * strings and reads them through isISBN and canAddToShelf.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

public class BeanDetailBook extends AbsBeanDetail {
    public String mIsISBN = "false";
    public String mCanAddShelf = "true";//默认可加书架

    public String mReferee;// 推荐人
    public String mBookIntruduce;// 图书简介
    public int mLikeNumber;
    public String mBookCoverUrl;// 图书封面
    public boolean mIsExpanded = false;// 是否扩展

    public TempData temp = new TempData();

    class TempData {
    }

    public String getISBNId() {
        return "ISBN:" + mBookId;
    }

    public boolean isISBN() {
        return "true".equalsIgnoreCase(mIsISBN);
    }

    /**
     * Unlike isISBN, this match is case-sensitive, so "True" counts as not addable.
     */
    public boolean canAddToShelf() {
        return "true".equals(mCanAddShelf);
    }
}
