/*
 * Runs Ebk3DownloadManager's chain against books laid out on the test server, and shares two
 * helpers, book and await, with the other ebk3 tests. chainEnds registers a progress listener,
 * starts the chain, and waits until the listener reports the end or the task is gone; it returns
 * whether the end was reported. The tests check each chapter file's content along with the info
 * and first-pack requests. They also check that starting a second book drops the first, which can
 * then run again, that the last chapter is fetched, and that chapters past the free count are
 * never written.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.ebk3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The pack chain (Ebk3DownloadManager): the info request, then packs unzipped into chapter files
 * until the end; unpaid chapters are never written.
 */
@RunWith(RobolectricTestRunner.class)
public class Ebk3DownloadManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Chapter files live outside the temporary folder, so indices 0 to 11 of books 7 and 8 are
        // removed before each test.
        server = standIn.get();
        // The chapter folder outlives a test.
        for (int n = 0; n < 12; n++) {
            new File(AppPaths.getChapPathName(7, n)).delete();
            new File(AppPaths.getChapPathName(8, n)).delete();
        }
    }

    @After
    public void tearDown() {
        // The listener is held by a singleton, so it is cleared to keep it from outlasting the
        // test.
        Ebk3DownloadManager.getInstance().setEBK3DownloadProgressListener(null);
    }

    /**
     * Lays out a book: a book.json holding the name b<bid>, the chapter count, the free count and
     * price 5, plus chapters/<n>.cap containing cap<n> for n from 1. For example, book(server, 8,
     * 12, 5) writes cap1 through cap12 with five chapters free.
     */
    static void book(StandInServer server, int bid, int chapters, int free) throws Exception {
        File dir = server.file("books/" + bid + "/chapters");
        dir.mkdirs();
        Files.write(new File(dir.getParentFile(), "book.json").toPath(), ("{\"name\":\"b" + bid + "\",\"chapters\":"
                + chapters + ",\"free\":" + free + ",\"price\":5}").getBytes("UTF-8"));
        for (int n = 1; n <= chapters; n++) {
            Files.write(new File(dir, n + ".cap").toPath(), ("cap" + n).getBytes("UTF-8"));
        }
    }

    /**
     * Polls up to 300 times, about 15 seconds with the 50 ms sleeps, idling the main looper before
     * each check so posted callbacks run. On timeout it throws an AssertionError naming what was
     * awaited.
     */
    static void await(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out: " + what);
    }

    private boolean chainEnds(int bid, int startChap, int chapters) throws Exception {
        final AtomicBoolean over = new AtomicBoolean();
        Ebk3DownloadManager.getInstance().setEBK3DownloadProgressListener(new ProgressListener() {
            @Override
            public void onEventProgress(DownloadProgressInfo event, boolean isOver) {
                if (isOver) {
                    over.set(true);
                }
            }
        });
        final String path = tmp.getRoot() + "/b" + bid + ".ebk3";
        Ebk3DownloadManager.getInstance().start(bid, startChap, path, chapters);
        await("chain", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A task that disappears without reporting the end also stops the wait, and the
                // method then returns false.
                return over.get() || !Ebk3DownloadManager.getInstance().hasTask(path);
            }
        });
        return over.get();
    }

    @Test
    public void packChainWritesEveryChapter() throws Exception {
        book(server, 7, 12, 12);
        assertTrue("progress never reported the end", chainEnds(7, 1, 12));
        for (int n = 1; n <= 12; n++) {
            // Chapter n is stored at index n - 1, so index 0 holds cap1.
            File f = new File(AppPaths.getChapPathName(7, n - 1));
            assertEquals("cap" + n, new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        }
        boolean info = false;
        boolean firstPack = false;
        for (StandInServer.Request r : server.requests()) {
            info |= r.path.equals("/download/ebk3/info");
            // Matches startChapID=1 only when it is followed by & or ends the query, so
            // startChapID=10 or 11 does not count.
            firstPack |= r.path.equals("/download/ebk3/pack") && r.query.contains("startChapID=1&")
                    || r.path.equals("/download/ebk3/pack") && r.query.endsWith("startChapID=1");
        }
        assertTrue("no info request", info);
        assertTrue("no first pack", firstPack);
    }

    /** Starting another book stops the running one, which can then be started again. */
    @Test
    public void stoppedBookStartsAgain() throws Exception {
        book(server, 7, 12, 12);
        book(server, 8, 12, 12);
        String path = tmp.getRoot() + "/b7.ebk3";
        // Book 7 is started without waiting. chainEnds for book 8 must then finish, and by that
        // point book 7 must no longer count as running.
        Ebk3DownloadManager.getInstance().start(7, 1, path, 12);
        assertTrue("second book never ended", chainEnds(8, 1, 12));
        assertFalse("stopped book still counts as running", Ebk3DownloadManager.getInstance().hasTask(path));
        assertTrue("stopped book never ended", chainEnds(7, 1, 12));
    }

    /** The last chapter is fetched, whether the chain reaches it or the download starts there. */
    @Test
    public void lastChapterIsDownloaded() throws Exception {
        book(server, 7, 11, 11);
        // The book file beside its chapters, as the reader has it, lets the chain skip chapters
        // already on disk.
        Files.write(new File(tmp.getRoot(), "b7.ebk3").toPath(), "EBK3 7 11 b7\n".getBytes("UTF-8"));
        // The end flag is not asserted here; only the file for the last chapter, index 10,
        // matters.
        chainEnds(7, 1, 11);
        assertTrue("chain ended before the last chapter", new File(AppPaths.getChapPathName(7, 10)).isFile());
        book(server, 8, 12, 12);
        // Starting at chapter 12, the last of twelve, must still write index 11.
        chainEnds(8, 12, 12);
        assertTrue("last chapter refused as a start", new File(AppPaths.getChapPathName(8, 11)).isFile());
    }

    /** Chapters past the free ones are never written, whatever the chain does. */
    @Test
    public void unpaidChaptersAreNotDownloaded() throws Exception {
        book(server, 8, 12, 5);
        chainEnds(8, 1, 12);
        // Index 4, the fifth and last free chapter, must be written, while indices 5 to 11 must
        // not exist.
        assertTrue(new File(AppPaths.getChapPathName(8, 4)).isFile());
        for (int n = 6; n <= 12; n++) {
            assertFalse("unpaid chapter " + n + " written", new File(AppPaths.getChapPathName(8, n - 1)).exists());
        }
    }
}
