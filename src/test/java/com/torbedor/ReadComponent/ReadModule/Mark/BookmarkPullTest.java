package com.torbedor.ReadComponent.ReadModule.Mark;

import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.bookView;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.core;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.drag;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.idle;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.open;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.writeBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookBase;
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment;
import com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Pulling the page down past the bookmark height and letting go adds a bookmark for the page;
 * doing it again on the marked page removes it, and a short pull adds none. The finger's drag on
 * the book view reaches the engine stand-in, whose pull messages (90019, 90020) the reader hands
 * to ReadGestureManager through BookMarkView.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookmarkPullTest {

    @Test
    public void pullDownAddsThenRemovesTheBookmarkOfThePage() throws Exception {
        ReaderFixture.server();
        writeBook(750001, 2);
        Activity_BookBrowser_TXT a = open(750001).get();
        BookBrowserFragment f = a.getBookBrowserFragment();
        f.mControl.dissmiss(900000000);
        core(a).onNextPage(0, 0);
        idle();
        BookBase book = (BookBase) f.getBook();
        String page = core(a).getPageMinPosition();
        View v = bookView(a);
        float x = v.getWidth() / 2f;
        float top = v.getHeight() * 0.1f;

        drag(v, x, top, x, top + 40, 2);
        assertEquals(0, book.getBookMarkList().size());

        drag(v, x, top, x, v.getHeight() * 0.8f, 15);
        assertEquals(page, core(a).getPageMinPosition());
        assertEquals(1, book.getBookMarkList().size());
        assertTrue(core(a).isPositionInCurPage(book.getBookMarkList().get(0).position));
        assertEquals(0f, f.getMBookView().getTranslationY(), 0f);

        drag(v, x, top, x, v.getHeight() * 0.8f, 15);
        assertEquals(0, book.getBookMarkList().size());
    }
}
