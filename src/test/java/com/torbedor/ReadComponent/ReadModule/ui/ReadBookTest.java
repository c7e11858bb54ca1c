/*
 * Opens a serialized-epub book the way the launcher does and checks what the reader then does with
 * it: the text shown, page turns by tap, the saved position, font and spacing layout, the read
 * menu, bookmarks and two failure cases. Each test first writes the chapter files and an empty
 * book file for its own id. open then builds the launcher, takes the intent that openBook started,
 * and sets up Activity_BookBrowser_TXT with it. Background work is let through by idle, which
 * alternates looper passes with short real sleeps, and the checks read the engine state through
 * core(a).
 */
package com.torbedor.ReadComponent.ReadModule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookBase;
import com.torbedor.cartoonreader.ReaderProviderImpl;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.ui.window.WindowReadMenu;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Opening and reading a book as the launcher does it: ReaderProviderImpl.openBook starts
 * Activity_BookBrowser_TXT, which opens the serialized-epub book of that id
 * (AppPaths.getSerializedEpubBookPathName, chapter files c-N.zycp beside it) in a
 * BookBrowserFragment on the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadBookTest {
    private static final String CHAP1_LINE = "山下有一座小城，城里住着一位说书人，每天傍晚他都在桥头讲故事。";
    /**
     * A short second chapter; the book only needs content after chapter 1.
     */
    private static final String CHAP2 = "第2章 远行\n第二天，他背上行囊出发了。\n";

    /**
     * The rule supplies the server used by the reader's network calls in these tests.
     */
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
    }

    /**
     * Creates missing parent folders, so a chapter can be written before its book's folder exists.
     */
    private static void write(String path, String text) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A serialized-epub book of two chapters; the first fills several pages. */
    private static void writeBook(int id) throws Exception {
        StringBuilder chap1 = new StringBuilder("第1章 开端\n");
        for (int i = 0; i < 40; i++) {
            chap1.append(CHAP1_LINE).append('\n');
        }
        write(AppPaths.getSerializedEpubChapPathName(id, 1), chap1.toString());
        write(AppPaths.getSerializedEpubChapPathName(id, 2), CHAP2);
        // The book file itself is empty, and the chapters sit beside it;
        // unreadableBookFileClosesTheReader replaces this file with a folder.
        write(AppPaths.getSerializedEpubBookPathName(id), "");
    }

    /** The intent the launcher's openBook starts. */
    private static Intent openIntent(int bookId) {
        ActivityCartoon launcher = Robolectric.buildActivity(ActivityCartoon.class).setup().get();
        // Only the started intent is used; the launcher activity just supplies the context
        // openBook needs.
        new ReaderProviderImpl().openBook(launcher, bookId, 4, "bookshelf", new Bundle());
        return shadowOf(launcher).getNextStartedActivity();
    }

    /**
     * Ten looper passes with a 30 ms real sleep after each, about 300 ms in total, so results
     * posted from worker threads get run.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
    }

    /**
     * setup() takes the activity through create, start and resume before the idle.
     */
    private static ActivityController<Activity_BookBrowser_TXT> open(int bookId) throws Exception {
        ActivityController<Activity_BookBrowser_TXT> c =
                Robolectric.buildActivity(Activity_BookBrowser_TXT.class, openIntent(bookId)).setup();
        idle();
        return c;
    }

    private static UICore core(Activity_BookBrowser_TXT a) {
        return a.getBookBrowserFragment().getMCore();
    }

    /**
     * Down and up at the same point 10 ms apart, read as a tap and not as a drag.
     */
    private static void tap(View view, float x, float y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void bookOpensShowsItsTextAndTurnsPagesByTap() throws Exception {
        writeBook(700001);
        Activity_BookBrowser_TXT a = open(700001).get();
        BookBrowserFragment f = a.getBookBrowserFragment();
        assertFalse("reader finished", a.isFinishing());
        assertTrue("book not open", f.getBook().isOpened());
        String page = core(a).getPositionContent();
        // The first page shows the chapter heading followed directly by the first body line.
        assertTrue(page, page.startsWith("第1章 开端\n" + CHAP1_LINE));
        assertEquals("0:0", core(a).getPageMinPosition());

        View bookView = f.getView().findViewById(R.id.bookview);
        // Saves the decor view before any tap, so the picture shows the first page.
        saveScreen(a);
        // A tap 5 px from the right edge at mid height turns forward; the tap 5 px from the left
        // edge below turns back.
        tap(bookView, bookView.getWidth() - 5, bookView.getHeight() / 2f);
        String next = core(a).getPageMinPosition();
        assertTrue("tap did not turn the page: " + next, core.comparePosition(next, "0:0") > 0);
        tap(bookView, 5, bookView.getHeight() / 2f);
        assertEquals("0:0", core(a).getPageMinPosition());
    }

    /** For the integrator to look at; not checked. */
    private static void saveScreen(Activity_BookBrowser_TXT a) {
        // Any failure, such as a zero-size decor that createBitmap refuses, is swallowed, because
        // the picture is never checked.
        try {
            View root = a.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so the file lands in the build's
            // target folder.
            FileOutputStream out = new FileOutputStream("target/reader.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception ignored) {
        }
    }

    @Test
    public void positionIsSavedOnCloseAndRestoredOnReopen() throws Exception {
        writeBook(700002);
        ActivityController<Activity_BookBrowser_TXT> c = open(700002);
        // Turns two pages on the engine directly, without touch, so the saved position is past
        // "0:0".
        core(c.get()).onNextPage(0, 0);
        core(c.get()).onNextPage(0, 0);
        String pos = core(c.get()).getPageMinPosition();
        assertTrue(pos, core.comparePosition(pos, "0:0") > 0);
        // Closing the activity through pause, stop and destroy is what saves the reading position;
        // the idle lets that save finish.
        c.pause().stop().destroy();
        idle();

        // Same id, so the new reader must resume exactly at the saved page start.
        Activity_BookBrowser_TXT again = open(700002).get();
        assertEquals(pos, core(again).getPageMinPosition());
    }

    @Test
    public void fontSizeAndLineSpacingReachTheEngineAndRelayout() throws Exception {
        writeBook(700003);
        Activity_BookBrowser_TXT a = open(700003).get();
        BookBrowserFragment f = a.getBookBrowserFragment();
        // The length of the page text stands for how much fits on one page.
        int before = core(a).getPositionContent().length();
        // A larger font fits fewer characters, so the page text must get shorter.
        f.getPresenter().getMConfigChanger().sizeTo(60);
        idle();
        int bigger = core(a).getPositionContent().length();
        assertTrue(before + " -> " + bigger, bigger < before);
        // Wider line spacing fits fewer lines at the same font size, so the page shrinks again.
        f.getPresenter().getMConfigChanger().lineSpaceTo(1.5f);
        idle();
        int spaced = core(a).getPositionContent().length();
        assertTrue(bigger + " -> " + spaced, spaced < bigger);
    }

    @Test
    public void readMenuOpensOnFirstOpen() throws Exception {
        writeBook(700004);
        Activity_BookBrowser_TXT a = open(700004).get();
        BookBrowserFragment f = a.getBookBrowserFragment();
        // 900000000 is the id under which the control holds the read menu window.
        assertTrue(f.mControl.isShowing(900000000));
        assertTrue(f.mControl.getWindow(900000000) instanceof WindowReadMenu);
    }

    @Test
    public void bookmarksAreAddedListedAndDeleted() throws Exception {
        writeBook(700005);
        Activity_BookBrowser_TXT a = open(700005).get();
        BookBase book = (BookBase) a.getBookBrowserFragment().getBook();
        // A bookmark at position 0:0 gives one list entry, and its summary starts with chapter 1's
        // heading.
        assertTrue(book.addBookMark(null, 0, 0));
        assertEquals(1, book.getBookMarkList().size());
        assertTrue(book.bookMarkIsExsit(null, 0, 0));
        assertTrue(book.getBookMarkList().get(0).summary.startsWith("第1章"));
        // Deleting the only entry leaves the list empty, and the existence check at 0:0 turns
        // false.
        assertTrue(book.delBookMark(book.getBookMarkList().get(0)));
        assertEquals(0, book.getBookMarkList().size());
        assertFalse(book.bookMarkIsExsit(null, 0, 0));
    }

    /** A book that is neither on disk nor served by the stand-in: the download fails and the error view shows. */
    @Test
    public void missingBookShowsTheLoadError() throws Exception {
        // Id 700009 is never written, so the reader has to fetch the book and fails.
        ActivityController<Activity_BookBrowser_TXT> c = open(700009);
        // Polls for up to 50 idle rounds, about 15 seconds, because the failed download reports
        // back from other threads.
        for (int i = 0; i < 50 && c.get().findViewById(R.id.load_error).getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.load_error).getVisibility());
        assertEquals(View.GONE, c.get().findViewById(R.id.loading_container).getVisibility());
    }

    /** A book file the engine cannot read: it reports the open failed and the reader closes. */
    @Test
    public void unreadableBookFileClosesTheReader() throws Exception {
        writeBook(700010);
        File book = new File(AppPaths.getSerializedEpubBookPathName(700010));
        // Both steps must succeed: the book path then exists but is a folder, which the engine
        // cannot open.
        assertTrue(book.delete() && book.mkdir());
        Activity_BookBrowser_TXT a = open(700010).get();
        assertFalse(a.getBookBrowserFragment().getBook().isOpened());
        // The open result records fail code 1, and the reader finishes itself.
        assertEquals("open failure not recorded", 1, a.getBookBrowserFragment().getMOpenResult().failCode);
        assertTrue("reader still open", a.isFinishing());
    }
}
