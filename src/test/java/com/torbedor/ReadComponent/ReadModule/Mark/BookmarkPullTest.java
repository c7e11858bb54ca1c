package com.torbedor.ReadComponent.ReadModule.Mark;

import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.core;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.idle;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.open;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.writeBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookBase;
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment;
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter;
import com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Pulling the page down past the bookmark height and letting go adds a bookmark for the page
 * (ReadGestureManager through BookMarkView); doing it again on the marked page removes it.
 * The drag comes in through the presenter's IBookMarkView entry points (onBookViewScrollV,
 * onBookViewAnimation): in the present code no engine message or touch handler calls them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookmarkPullTest {

    /** A downward drag as the reader's vertical-scroll events give it (dY steps, total so far), then the release. */
    private static void pullDownAndRelease(BookBrowserPresenter p) throws InterruptedException {
        for (int i = 1; i <= 12; i++) {
            p.onBookViewScrollV(0, 20, 20f * i);
        }
        p.onBookViewAnimation(0);
        idle();
    }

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

        pullDownAndRelease(f.getBrowserPresenter());
        assertEquals(1, book.getBookMarkList().size());
        assertTrue(core(a).isPositionInCurPage(book.getBookMarkList().get(0).position));
        assertEquals(0f, f.getMBookView().getTranslationY(), 0f);

        pullDownAndRelease(f.getBrowserPresenter());
        assertEquals(0, book.getBookMarkList().size());
    }
}
