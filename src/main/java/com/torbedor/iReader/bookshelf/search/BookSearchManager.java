/*
 * Holds one shared list of bookshelf items for search, behind a lazily created singleton whose
 * methods lock on the instance. doSearch (also reached through doTextWatch) only resets that list
 * to empty. getBooksHoderAndOrderByKeyIndex returns a sorted copy ranked by where the keyword
 * first appears in each item's name, pinyin or secondary name.
 */
package com.torbedor.iReader.bookshelf.search;

import com.torbedor.iReader.bookshelf.item.BookShelfItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class BookSearchManager {
    private ArrayList<BookShelfItem> bookList;
    private static BookSearchManager instance;
    private SearchBookCursor cursor;

    private BookSearchManager() {

    }

    public static BookSearchManager getInstance() {
        synchronized (BookSearchManager.class) {
            if (instance == null) {
                instance = new BookSearchManager();
            }
            return instance;
        }
    }

    public synchronized void clearSearchList() {
        bookList = null;
    }

    /**
     * A null list gives size 0, so nothing happens. Only the first item with a matching filePath
     * is removed.
     */
    public synchronized void removeByPath(String path) {
        int size = 0;
        size = (bookList == null) ? 0 : bookList.size();
        for (int i = 0; i < size; i++) {
            if (bookList.get(i).filePath.equals(path)) {
                bookList.remove(i);
                break;
            }
        }
    }

    public void doTextWatch(String keyword) {
        doSearch(keyword);
    }

    public synchronized void doSearch(String keyword) {
        // Clearing keeps the same list object, so a reference returned earlier by getBooksHolder
        // also sees it empty.
        if (bookList != null) {
            bookList.clear();
        }
        if (bookList == null) {
            bookList = new ArrayList<BookShelfItem>();
        }
    }

    public synchronized ArrayList<BookShelfItem> getBooksHolder() {
        return bookList;
    }

    /**
     * Needs bookList to be non-null (set by doSearch), or clone throws. The clone is shallow: the
     * items themselves are shared with the held list.
     */
    public synchronized ArrayList<BookShelfItem> getBooksHoderAndOrderByKeyIndex(String keyword) {
        ArrayList<BookShelfItem> items = (ArrayList<BookShelfItem>)bookList.clone();
        Collections.sort(items, new Comparator<BookShelfItem>() {
            @Override
            public int compare(BookShelfItem bl, BookShelfItem br) {
                // The index starts at the name match. It is replaced by the pinyin match (keyword
                // upper-cased) when the name has no match or the pinyin match is earlier. The same
                // step then runs for secondaryName, so the result is the earliest non-negative
                // index, or -1 if none match. With name -1, pinyin 5 and secondary 2, the result
                // is 2.
                int leftIndex = bl.name == null ? -1 : bl.name.indexOf(keyword);
                leftIndex = leftIndex == -1 || leftIndex > (bl.pinyin == null ? -1 : bl.pinyin.indexOf(keyword.toUpperCase())) && (bl.pinyin == null ? -1 : bl.pinyin.indexOf(keyword.toUpperCase())) != -1 ? (bl.pinyin == null ? -1 : bl.pinyin.indexOf(keyword.toUpperCase())) : leftIndex;
                leftIndex = leftIndex == -1 || (leftIndex > (bl.secondaryName == null ? -1 : bl.secondaryName.indexOf(keyword))) && (bl.secondaryName == null ? -1 : bl.secondaryName.indexOf(keyword)) != -1 ? (bl.secondaryName == null ? -1 : bl.secondaryName.indexOf(keyword)): leftIndex;
                int rightIndex = br.name == null ? -1 : br.name.indexOf(keyword);
                rightIndex = rightIndex == -1 || (rightIndex > (br.pinyin == null ? -1 : br.pinyin.indexOf(keyword.toUpperCase()))) && (br.pinyin == null ? -1 : br.pinyin.indexOf(keyword.toUpperCase())) != -1 ? (br.pinyin == null ? -1 : br.pinyin.indexOf(keyword.toUpperCase())): rightIndex;
                rightIndex = rightIndex == -1 || (rightIndex > (br.secondaryName == null ? -1 : br.secondaryName.indexOf(keyword))) && (br.secondaryName == null ? -1 : br.secondaryName.indexOf(keyword)) != -1 ? (br.secondaryName == null ? -1 : br.secondaryName.indexOf(keyword)): rightIndex;
                // Ascending order, so items with no match (-1) sort ahead of an item matching at
                // index 0.
                return leftIndex - rightIndex;
            }
        });
        return items;
    }

    public synchronized SearchBookCursor getmSearchCursor() {
        return cursor;
    }
}
