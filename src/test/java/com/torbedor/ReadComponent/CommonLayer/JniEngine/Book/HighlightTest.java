/*
 * Walks one highlight through its life on a small text book. It is made from a selection in the
 * engine, then read back from a fresh OpenedBook of the same file. It is checked absent in another
 * file with the same opening text, given a remark, and deleted. Each new OpenedBook reopens the
 * file, so every check reads what was stored for that book.
 */
package com.torbedor.ReadComponent.CommonLayer.JniEngine.Book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbedor.ReadComponent.ReadModule.Catalog.OpenedBook;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.runtime.BookHighLight;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/**
 * A highlight (and a note on it) made on the selected text is stored with its book (another book
 * shows none), is marked in the engine again when the book is next opened, and is gone after it
 * is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class HighlightTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void highlightIsSavedShownOnReopenAndDeleted() throws Exception {
        File txt = OpenedBook.write(new File(tmp.getRoot(), "story.txt"),
                "第一章 开端\n山下有一座小城。\n第二章 远行\n他出发了。\n");
        OpenedBook first = new OpenedBook(txt);
        ((UICore) first.core).highlightSelectBetween("0:7", "0:15");
        long id = first.book.createBookHighlight(null, BookHighLight.DEFAULT_COLOR);
        ((UICore) first.core).exitHighlight();
        // A positive id means the highlight was created; the id is shown in the message if it is
        // not.
        assertTrue(String.valueOf(id), id > 0);
        assertEquals("山下有一座小城。", first.core.getHighlightContent((int) id, 0));

        OpenedBook again = new OpenedBook(txt);
        ArrayList<BookHighLight> marks = again.book.getBookHighLight();
        assertEquals(1, marks.size());
        assertEquals("山下有一座小城。", marks.get(0).summary);
        assertEquals(0, marks.get(0).getType());
        // Type 0 is a highlight without a remark, and chapter id 1 is the section under the first
        // heading.
        assertEquals(1, marks.get(0).getChapterId());
        assertEquals("山下有一座小城。", again.core.getHighlightContent((int) id, 0));

        File other = OpenedBook.write(new File(tmp.getRoot(), "other.txt"), "第一章 开端\n山下有一座小城。\n");
        // The other file repeats the first chapter's text, so an empty list shows that highlights
        // are kept per book, not matched by text.
        assertEquals(0, new OpenedBook(other).book.getBookHighLight().size());

        again.book.editBookHighlightRemark(marks.get(0), "好句");
        assertEquals("好句", again.book.getBookHighLight().get(0).remark);
        // Adding the remark changes the type to TYPE_HIGHLIGHT_REMARK.
        assertEquals(BookHighLight.TYPE_HIGHLIGHT_REMARK, again.book.getBookHighLight().get(0).getType());

        again.book.deleteBookHighlight(marks.get(0));
        // After deletion the engine returns null for the id, and a fresh open lists no highlights.
        assertNull(again.core.getHighlightContent((int) id, 0));
        assertEquals(0, new OpenedBook(txt).book.getBookHighLight().size());
    }
}
