package com.torbedor.ReadComponent.ReadModule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.find;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.write;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.ReadComponent.ReadModule.ui.view.ReaderNextArticleView;
import com.torbedor.cartoonreader.ReaderProviderImpl;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.stubserver.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/**
 * A book of a collection opened by id without its collection: Activity_BookBrowser_TXT asks the
 * stand-in server for the group info (ReaderNetUtil.requestGroupBookInfo), opens the book, moves
 * to the next and the previous book of the collection (MultipleBookFragmentHandler), by the
 * next-article button and by a drag past a book's ends, and reports the reading progress
 * (ReaderNetUtil.uploadReadProgress).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectionReadTest {
    private static final int GROUP = 9001;
    private static final int A = 710001, B = 710002, C = 710003;

    /**
     * ReaderNetUtil's addresses are fixed when first used, so one server serves every test of the
     * class (each test class runs in its own JVM).
     */
    private static StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = ReaderFixture.server();
        write(server.file("reader/groups/" + GROUP + ".json"),
                "{\"name\":\"小城故事\",\"books\":[" + A + "," + B + "," + C + "]}");
    }

    /** A serialized-epub book on disk: the book file and two chapter files. */
    private static void writeBook(int id) throws Exception {
        StringBuilder chap1 = new StringBuilder("第1章 " + id + "\n");
        for (int i = 0; i < 40; i++) {
            chap1.append("山下有一座小城，城里住着一位说书人，每天傍晚他都在桥头讲故事。\n");
        }
        write(new File(AppPaths.getSerializedEpubChapPathName(id, 1)), chap1.toString());
        write(new File(AppPaths.getSerializedEpubChapPathName(id, 2)), "第2章 远行\n第二天，他出发了。\n");
        write(new File(AppPaths.getSerializedEpubBookPathName(id)), "");
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(30);
        }
    }

    /** Opened as the host opens a book it knows no collection of (group 0). */
    private static ActivityController<Activity_BookBrowser_TXT> open(int bookId) throws Exception {
        ActivityCartoon launcher = Robolectric.buildActivity(ActivityCartoon.class).setup().get();
        new ReaderProviderImpl().openBook(launcher, bookId, 0, "bookshelf", new Bundle());
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        ActivityController<Activity_BookBrowser_TXT> c =
                Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup();
        idle();
        return c;
    }

    private boolean asked(String path, String param) {
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals(path) && r.query != null && r.query.contains(param)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bookOpensByIdWithItsCollectionFromTheServer() throws Exception {
        writeBook(A);
        Activity_BookBrowser_TXT a = open(A).get();
        assertTrue("no group info asked", asked("/bookstore/short_story/book/download", "bid=" + A));
        assertEquals(GROUP, a.getGroupId());
        assertEquals(Arrays.asList(A, B, C), a.getGroupBookBean().getBookIds());
        assertEquals(0, a.getGroupBookBean().getCurIndex());
        assertFalse(a.isFinishing());
        assertTrue("book not open", a.getBookBrowserFragment().getBook().isOpened());
        assertEquals(A, a.getBookBrowserFragment().getBookID());
    }

    /**
     * A book not on disk is fee-checked and fetched from the server; the licence server refuses its
     * DRM token, so the reader shows the load error instead of the book.
     */
    @Test
    public void missingBookIsFetchedButTheRefusedLicenceStopsTheOpen() throws Exception {
        write(server.file("books/" + C + "/book.json"), "{\"name\":\"c\",\"chapters\":2,\"free\":2,\"price\":0}");
        for (String name : new String[]{"book", "res", "chaplist", "1.epub", "2.epub"}) {
            write(server.file("books/" + C + "/epub/" + name), "第1章 " + name + "\n");
        }
        ActivityController<Activity_BookBrowser_TXT> c = open(C);
        View error = c.get().findViewById(com.torbedor.iReader.common.R.id.load_error);
        for (int i = 0; i < 30 && error.getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        assertTrue("no chapter fee", asked("/fee/chapter", "bid=" + C));
        assertTrue("chapter not fetched", asked("/download/epub/chapter", "bid=" + C));
        assertTrue("no licence asked", asked("/fee/drm/token", "kind=epub"));
        assertEquals(View.VISIBLE, error.getVisibility());
        assertFalse(c.get().getBookBrowserFragment().getBook() != null && c.get().getBookBrowserFragment().getBook().isOpened());
    }

    /** The next-article button opens the next book; turning back from its first page loads the previous one. */
    @Test
    public void switchesToNextAndPreviousBookOfTheCollection() throws Exception {
        writeBook(A);
        writeBook(B);
        Activity_BookBrowser_TXT a = open(A).get();
        BookBrowserFragment first = a.getBookBrowserFragment();
        ReaderNextArticleView next = find(a.getWindow().getDecorView(), ReaderNextArticleView.class);
        assertNotNull("no next-article button", next);
        next.performClick();
        idle();
        BookBrowserFragment second = a.getBookBrowserFragment();
        assertEquals(B, second.getBookID());
        assertTrue(second.getBook().isOpened());
        assertEquals(1, a.getGroupBookBean().getCurIndex());
        assertTrue(second != first);

        second.getMCore().onPrevPage(0, 0);
        idle();
        // The previous book waits behind the open one, and the container lets it be pulled down.
        assertEquals(2, a.getCoverFragmentManager().getFragmentCount());
        assertEquals(A, ((BookBrowserFragment) a.getCoverFragmentManager().getFragmentByLastIndex(1)).getBookID());
        assertTrue(a.getCoverFragmentManager().isEnableScrollY());
    }

    /** Leaving the reader reports the progress of the open book to the server. */
    @Test
    public void readingProgressIsUploadedOnPause() throws Exception {
        writeBook(A);
        File kept = server.file("reader/progress/reader1/" + A + ".json");
        kept.delete();
        ActivityController<Activity_BookBrowser_TXT> c = open(A);
        c.get().getBookBrowserFragment().getMCore().onNextPage(0, 0);
        idle();
        c.pause();
        idle();
        for (int i = 0; i < 50 && !kept.isFile(); i++) {
            Thread.sleep(50);
        }
        assertTrue("no progress reached the server", kept.isFile());
        JSONObject progress = new JSONObject(new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
        assertEquals(String.valueOf(GROUP), progress.getString("union_id"));
        assertEquals("0", progress.getString("chapter_name"));
        assertTrue(progress.toString(), Float.parseFloat(progress.getString("read_progress")) > 0);
        assertTrue(progress.toString(), core.comparePosition(progress.getString("chapter_id"), "0:0") > 0);
    }

    private static void key(Activity_BookBrowser_TXT a, int code) throws InterruptedException {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    /** A finger dragged across the middle of the screen, from y1 to y2 of its height; the slide runs as the screen draws. */
    private static void drag(Activity_BookBrowser_TXT a, float y1, float y2) throws InterruptedException {
        View screen = a.getWindow().getDecorView();
        float x = screen.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, screen.getHeight() * y1, 0));
        for (int i = 1; i <= 8; i++) {
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * i, MotionEvent.ACTION_MOVE, x,
                    screen.getHeight() * (y1 + (y2 - y1) * i / 8), 0));
        }
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 85, MotionEvent.ACTION_UP, x, screen.getHeight() * y2, 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
        idle();
    }

    /** What the collection header says of the open book. */
    private static String header(View v) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("当前")) {
            return ((TextView) v).getText().toString();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String text = header(((ViewGroup) v).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /**
     * Past the last page of the first book the next one waits behind it: a drag up takes the reader
     * there, and past the first page of that book a drag down takes it back. The header follows.
     */
    @Test
    public void dragPastTheEndsSwitchesBooksOfTheCollection() throws Exception {
        writeBook(A);
        writeBook(B);
        Activity_BookBrowser_TXT a = open(A).get();
        a.getBookBrowserFragment().mControl.dissmiss(900000000);
        idle();
        assertEquals("当前第1篇，共3篇", header(a.getWindow().getDecorView()));
        for (int i = 0; i < 30 && !a.getCoverFragmentManager().isEnableScrollY(); i++) {
            key(a, KeyEvent.KEYCODE_PAGE_DOWN);
        }
        drag(a, 0.7f, 0.2f);
        assertEquals(B, a.getBookBrowserFragment().getBookID());
        assertEquals(1, a.getCoverFragmentManager().getFragmentCount());
        assertEquals("当前第2篇，共3篇", header(a.getWindow().getDecorView()));

        key(a, KeyEvent.KEYCODE_PAGE_UP);
        assertTrue(a.getCoverFragmentManager().isEnableScrollY());
        drag(a, 0.3f, 0.8f);
        assertEquals(A, a.getBookBrowserFragment().getBookID());
        assertTrue(a.getBookBrowserFragment().getBook().isOpened());
        assertEquals("当前第1篇，共3篇", header(a.getWindow().getDecorView()));
    }

    /** Closing the book finishes the reader; its books detach, and no preload of the next book runs after it. */
    @Test
    public void closedReaderOfACollectionPreloadsNothing() throws Exception {
        writeBook(A);
        writeBook(B);
        ActivityController<Activity_BookBrowser_TXT> c = open(A);
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        idle();
        assertEquals(0, c.get().getCoverFragmentManager().getFragmentCount());
    }
}
