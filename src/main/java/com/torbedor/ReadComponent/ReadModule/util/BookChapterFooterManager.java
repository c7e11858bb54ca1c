/*
 * Supplies per-chapter footer content to the native reading core through the
 * JNIChapterPatchLoadCallback interface, and caches footer views by chapter index. setFragment and
 * setCore inject the fragment, book and core. They must be called before loading footers or
 * resolving chapter indexes, or those calls return an empty list or 0. Each footer load also
 * writes the current book, chapter and reading position into the shared ReadParams singleton.
 * fixChapPath separately prunes the chapter directory at most once a week.
 */
package com.torbedor.ReadComponent.ReadModule.util;

import android.util.Log;
import android.view.View;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment;
import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.runtime.ReaderController;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchItem;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.util.ScanTool;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.ReadParams;
import com.torbedor.iReader.tools.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class BookChapterFooterManager implements JNIChapterPatchLoadCallback {

    private BookBrowserFragment mBookBrowserFragment;
    private ReaderController mCore;
    private BaseBook mBook;

    /**
     * Keyed by chapter index. ConcurrentHashMap rejects null values, which is why putFooterView
     * ignores a null view.
     */
    private final ConcurrentHashMap<Integer, View> mFooterViewMap = new ConcurrentHashMap<>();

    /**
     * File-count threshold above which fixChapPath empties the chapter directory.
     */
    private static final int MAX_CHAP_COUNT = 15000;

    private boolean isSkipChapterFooter() {
        if (mBookBrowserFragment == null ||
                mBook == null || mBook.bookProperty == null) {
            return false;
        }
        return mBook.bookProperty.fromEbk3;
    }

    public void setFragment(BookBrowserFragment bookBrowserFragment, BaseBook book) {
        mBookBrowserFragment = bookBrowserFragment;
        mBook = book;
    }

    public void setCore(ReaderController core) {
        mCore = core;
    }

    @Override
    public JNIAdItem[] loadChapterFooterAdItem(int chapID) {
        // Always returns an empty array, so no ad items are supplied through this callback.
        return new JNIAdItem[0];
    }

    @Override
    public List<JNIChapterPatchItem> loadChapterFooter(int chapIndex) {
        ArrayList<JNIChapterPatchItem> itemList = new ArrayList<>();
        // Without a fragment or a book, the list stays empty and ReadParams is left untouched.
        if (mBookBrowserFragment == null || mBook == null) {
            return itemList;
        }
        // The fee lookup passes chapIndex + 1, so chapter index 0 is requested as 1. A found item
        // is converted to a patch item, so the list holds zero or one entries.
        try {

            //用于jni层取广告
            JNIAdItem item = mBookBrowserFragment.bookBrowserPresenter.getFeeItem(String.valueOf(mBook.getBookItem().mBookID),
                    chapIndex + 1);
            if (item != null) {
                if (AppState.debugToastEnabled) {
                    Log.d(mBookBrowserFragment.getTAG(), "loadChapterFooter loadChapterFooter:"
                            + item.adId + "==" + mBook.getBookItem().mBookID);
                }
                JNIChapterPatchItem patchItem = UICore.convertAdItemToChapterPatchItem(item);
                itemList.add(patchItem);
            }
            // ReadParams is updated even when no item was found. htmlIndex holds the raw
            // chapIndex, while chapterId holds the core's current index as mapped by
            // getCurrChapIndex, and the two can differ.
            ReadParams.getInstance().setItems(itemList);
            ReadParams.getInstance().bookId = (int) mBook.getBookItem().mBookID;
            ReadParams.getInstance().bookName =   mBook.getBookItem().mName;
            ReadParams.getInstance().htmlIndex = chapIndex;;
            ReadParams.getInstance().chapterId = getCurrChapIndex();

            ReadParams.getInstance().readPosition = ((UICore)mCore).getPosition();
        } catch (Throwable e) {
            LogUtil.e(e);
        }
        return itemList;
    }

    public View getFooterView(int chapterIndex) {
        return mFooterViewMap.get(chapterIndex);
    }

    public void putFooterView(int chapterIndex, View view) {
        if (view  == null) {
            return;
        }
        mFooterViewMap.put(chapterIndex, view);
    }

    public void clearFooterView() {
        mFooterViewMap.clear();
    }

    public void fixChapPath() {
        long lastCheckTime = SocketPreferences.getInstance().getLong("chap_dir_checked_time", 0);
        long currentCheckTime = System.currentTimeMillis();
        // Runs at most once per 604,800,000 ms (7 × 24 × 60 × 60 × 1000, which is seven days),
        // measured from the stored chap_dir_checked_time; a stored 0 lets the first call through.
        // The timestamp is saved before scanning, so the next check waits a week whatever the scan
        // finds.
        if (currentCheckTime - lastCheckTime > 7 * 24 * 60 * 60 * 1000) {
            SocketPreferences.getInstance().setLong("chap_dir_checked_time", currentCheckTime);
            // Files are deleted only when the directory holds more than 15000; a count of exactly
            // 15000 is kept.
            if (ScanTool.getFileCountInDir(AppPaths.getChapDir()) > MAX_CHAP_COUNT) {
                ScanTool.delFilesInDir(AppPaths.getChapDir());
            }
        }
    }

    public int getCurrChapIndex() {
        if (mCore == null) {
            return  0;
        }
        int currChapterIndex = ((UICore)mCore).getChapIndexCur();
        // For book types 5 and 24, the core's chapter index is translated to a catalog index, and
        // a negative result such as -1 is clamped to 0. Other types return the core's index
        // unchanged.
        if (((UICore)mCore).getBookInfo() != null && (((UICore)mCore).getBookInfo().mBookType == 5 ||   ((UICore)mCore).getBookInfo().mBookType == 24)) {
            currChapterIndex = ((UICore)mCore).getChapterCatalogIndex(currChapterIndex);
            if (currChapterIndex < 0)
                currChapterIndex = 0;
        }
        return currChapterIndex;
    }

    public void release() {
        // Only the view cache, the fragment and the core are reset; the book reference stays until
        // setFragment replaces it.
        clearFooterView();
        mBookBrowserFragment = null;
        mCore = null;
    }
}
