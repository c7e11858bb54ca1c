/*
 * Each load method gets the chapter and page context plus a drawOrder and a cache flag, and
 * returns an html block or placed items for the caller to lay out.
 */
package com.torbedor.iReader.JNI.ui;

import android.graphics.RectF;

/**
 * Page events of the engine and the items it asks the app to place in the pages.
 */
public interface JNIEventCallback {
    void onPageEventChange(int screenFlag, int reloadPageCount, int turnNext, int chapDataLoading, int mainPageIndex);

    JNIHtmlItem onLoadPageAdHtml(int chapterIndex, int page, RectF pageRect, RectF adRect, int drawOrder, boolean cacheInvalid);

    /**
     * Unlike onLoadPageAdHtml, this gets the target x and y as ints and a layout rect, and returns
     * a JNIAdItem instead of html.
     */
    JNIAdItem onLoadPageAdItem(int chapterIndex, int page, int x, int y, RectF pageRect, RectF layoutRect, int drawOrder, boolean cacheInvalid);

    JNIHtmlItem onLoadFeeHtml(int payedChapterCount);

    String onLoadInformationIdeaCountEvent(int chapterIndex, float chapterBeginPercent, int page, float chapterPercent);

    JNIAdItem[] onLoadPagePatchAdItem(int sourceIndex, int sourcePage, int confine, int localIndex, boolean isCacheInvalid, boolean pageScroll);

    JNIHtmlItem onLoadPagePatchHtml(int chapterIndex, int chapterSourceIndex, boolean hasNextAd, boolean hasPreAd);
}
