/*
 * Calls a reading screen makes on the widget it gets from BusinessDriver.getReadWidget: paging,
 * menu closing, catalog refresh, book data setup, configuration and multi-window changes, pendant
 * visibility and shutdown.
 */
package com.torbedor.iReader.module.idriver.business;

import android.content.res.Configuration;

public interface ReadWidget {
    void onPaging();

    void closeMenu();

    void refresh(int mCurCatalogIndex);

    void initDataManager(final String path, final int position);

    void setFileName(String filename);

    void setBookName(String bookname);

    void onConfigurationChanged(Configuration newConfig);

    void finish();

    boolean isHaveReadingPendant();

    void hideReadingPendantView();

    void showReadingPendantView();

    void onCustomMultiWindowChanged(boolean inMultiWindow);
}
