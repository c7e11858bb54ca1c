package com.torbedor.ReadComponent.ReadModule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.ReadComponent.ReadModule.ui.view.ReaderNextArticleView;
import com.torbedor.cartoonreader.ReaderProviderImpl;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.login.open.ZYLoginUtil;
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
 * to the next and the previous book of the collection (MultipleBookFragmentHandler), and reports
 * the reading progress (ReaderNetUtil.uploadReadProgress).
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
        if (server == null) {
            server = new StandInServer(Files.createTempDirectory("reader-data").toFile()).start(0);
        }
        UrlBuilder.setBaseUrl(server.baseUrl());
        ZYLoginUtil.signIn("reader1");
        write(server.file("reader/groups/" + GROUP + ".json"),
                "{\"name\":\"小城故事\",\"books\":[" + A + "," + B + "," + C + "]}");
    }

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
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

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
}
