/*
 * The first test writes a short text file under a fresh name and creates a BaseBook for it. It
 * then follows the book's database row through opening, saving, reopening and deletion. The second
 * test turns auto-buy on and off for one collection id through FeeManager and checks the result
 * through FeeManager and DBAdapter. Both tests take their ids from System.nanoTime, so rows left
 * by earlier runs are unlikely to match.
 */
package com.torbedor.utils.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.core.fee.FeeManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The bookshelf database as the program uses it: the row a book gets when it is first opened, the
 * row found again by path and by book id, saved and deleted; and the auto-buy collections.
 */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // This is set again before each test, because Robolectric gives each test a new
        // application.
        AppState.application = RuntimeEnvironment.getApplication();
        AppState.setmAppContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void openedBookIsStoredFoundSavedAndDeleted() throws Exception {
        File txt = tmp.newFile("shelf-" + System.nanoTime() + ".txt");
        FileOutputStream out = new FileOutputStream(txt);
        out.write("Chapter 1\nThe first lines of a book.\nChapter 2\nMore lines.\n".getBytes("UTF-8"));
        out.close();
        String path = txt.getPath();

        BaseBook book = BaseBook.createBookByPath(path, null);
        // A new path has no row yet, so the book counts as first opened. Creating the book already
        // stored a row, which queryBookByPath finds.
        assertTrue(book.isFirstOpen());
        BookItem stored = DBAdapter.getInstance().queryBookByPath(path);
        assertEquals(book.getBookItem().mID, stored.mID);

        book.setCore(new core(null));
        book.openBook();
        assertTrue(book.openPosition());
        // The id is set on the book item before save, and reading it back below shows that save
        // wrote it.
        int bookId = (int) (System.nanoTime() % 1000000) + 1000000;
        book.getBookItem().mBookID = bookId;
        book.save(0f, 0f);

        // A second BaseBook for the same path reads the saved row: the same row id, book id and
        // read position, and a read time that was set.
        BaseBook again = BaseBook.createBookByPath(path, null);
        assertFalse(again.isFirstOpen());
        assertEquals(stored.mID, again.getBookItem().mID);
        assertEquals(bookId, again.getBookItem().mBookID);
        assertEquals(path, DBAdapter.getInstance().queryBookById(bookId).mFile);
        assertEquals(book.getBookItem().mReadPosition, again.getBookItem().mReadPosition);
        assertTrue(again.getBookItem().mReadTime > 0);

        BaseBook.deleteBookByBookItem(again.getBookItem());
        // Deletion may finish after the call returns. This polls every 50 ms for up to about 5
        // seconds until both the row and the file are gone.
        for (int i = 0; i < 100 && (DBAdapter.getInstance().queryBookByPath(path) != null || txt.exists()); i++) {
            Thread.sleep(50);
        }
        assertNull(DBAdapter.getInstance().queryBookByPath(path));
        assertNull(DBAdapter.getInstance().queryBookById(bookId));
        assertFalse(txt.exists());
    }

    @Test
    public void autoBuyIsSetAndClearedForTheCollection() {
        // A fresh group id starts with auto-buy off.
        int groupId = (int) (System.nanoTime() % 1000000) + 1;
        assertFalse(FeeManager.isAutoOrderByGroupId(groupId));
        FeeManager.setAutoOrder(true, String.valueOf(groupId), "A serial", "cover.jpg");
        assertTrue(FeeManager.isAutoOrderByGroupId(groupId));
        assertEquals("A serial", DBAdapter.getInstance().queryAutoBuyCollection(String.valueOf(groupId)).collectionName);
        FeeManager.setAutoOrder(false, String.valueOf(groupId), null, null);
        assertFalse(FeeManager.isAutoOrderByGroupId(groupId));
    }
}
