/*
 * Turns pages of an opened serialized-epub book by horizontal drags and by page keys, and checks
 * where the engine's page now starts. Each test writes a book through ReaderFixture.writeBook and
 * opens it with openWithoutMenu. It then reads positions from core(a) and compares them with
 * core.comparePosition against "0:0", the start of the book. The server must be set up before any
 * open, because ReaderFixture.open writes the book's collection file into that server's data
 * folder.
 */
package com.torbedor.ReadComponent.ReadModule.ui;

import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.bookView;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.core;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.drag;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.idle;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.open;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.writeBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Page turns by fling and by key: the fragment's gesture detector and key listener reach the
 * engine stand-in, whose page events (90037, and 90006 / 90007 at the book's ends) come back to
 * the reader.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageTurnTest {

    @Before
    public void setUp() throws Exception {
        // Creates the server only on the first call in this JVM, then sets the base url and signs
        // in on every call; open calls it again, so this mainly guarantees the order.
        ReaderFixture.server();
    }

    /**
     * ReaderFixture.open returns only once the book is opened or the activity is finishing, so the
     * fragment and its control exist here.
     */
    private static Activity_BookBrowser_TXT openWithoutMenu(int id) throws Exception {
        Activity_BookBrowser_TXT a = open(id).get();
        // Window 900000000 is the read menu that shows on first open; closing it first lets the
        // drags and keys below reach the book view.
        a.getBookBrowserFragment().mControl.dissmiss(900000000);
        idle();
        return a;
    }

    /**
     * Sends a full down-then-up pair and then idles, so the page turn has landed before the caller
     * reads the position.
     */
    private static void key(Activity_BookBrowser_TXT a, int code) throws InterruptedException {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    @Test
    public void flingTurnsToTheNextAndBackToThePreviousPage() throws Exception {
        // Two chapters, so chapter 1 is followed by more text and a forward turn has somewhere to
        // go.
        writeBook(720001, 2);
        Activity_BookBrowser_TXT a = openWithoutMenu(720001);
        View v = bookView(a);
        float y = v.getHeight() / 2f;
        // A quick right-to-left drag at mid height. With a width of 480 the finger moves from 384
        // to 96 through 288, 192 and 96, 10 ms apart, and is read as a forward fling.
        drag(v, v.getWidth() * 0.8f, y, v.getWidth() * 0.2f, y, 3);
        String next = core(a).getPageMinPosition();
        assertTrue("fling did not turn forward: " + next, core.comparePosition(next, "0:0") > 0);
        // The mirrored drag, left to right, turns back to the first page.
        drag(v, v.getWidth() * 0.2f, y, v.getWidth() * 0.8f, y, 3);
        assertEquals("0:0", core(a).getPageMinPosition());
    }

    /** Page keys turn pages; at the first and the last page the engine's 90006 / 90007 tell the reader. */
    @Test
    public void pageKeysTurnPagesAndStopAtTheBookEnds() throws Exception {
        // Only one chapter, so the last page is still inside chapter 0.
        writeBook(720002, 1);
        Activity_BookBrowser_TXT a = openWithoutMenu(720002);
        key(a, KeyEvent.KEYCODE_PAGE_DOWN);
        String next = core(a).getPageMinPosition();
        assertTrue("key did not turn forward: " + next, core.comparePosition(next, "0:0") > 0);
        key(a, KeyEvent.KEYCODE_PAGE_UP);
        assertEquals("0:0", core(a).getPageMinPosition());

        // This is already the first page, so the engine reports the start of the book and the
        // reader shows the first-page toast.
        key(a, KeyEvent.KEYCODE_PAGE_UP);
        assertEquals(AppState.getString(R.string.tip_already_first_page), ShadowToast.getTextOfLatestToast());
        // Pages forward until the last-page toast appears; the bound of 30 keeps a book that never
        // ends from hanging the test.
        for (int i = 0; i < 30 && !AppState.getString(R.string.tip_already_last_page).equals(ShadowToast.getTextOfLatestToast()); i++) {
            key(a, KeyEvent.KEYCODE_PAGE_DOWN);
        }
        assertEquals(AppState.getString(R.string.tip_already_last_page), ShadowToast.getTextOfLatestToast());
        // With a single chapter the final page must still start in chapter 0, hence the "0:"
        // prefix; the page's end position is the failure message.
        assertTrue(core(a).getPageMaxPosition(), core(a).getPageMinPosition().startsWith("0:"));
    }
}
