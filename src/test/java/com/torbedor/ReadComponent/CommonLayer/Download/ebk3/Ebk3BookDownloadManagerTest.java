/*
 * Drives Ebk3BookDownloadManager with a 1 MiB random book served by the test server, watching the
 * messages sent to a replacement app handler. One test pauses at the first progress message with
 * bytes on disk and checks the partial temp file. It then resumes and expects the whole file plus
 * a Range request that starts at the partial length. One test checks that PluginBridge's status
 * listener hears start, change and finish. The last starts a book the server has no files for and
 * expects message 120, no 122 and no file. The original handler is restored after each test.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.ebk3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torbedor.ReadComponent.CommonLayer.Download.download.DOWNLOAD_INFO;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.fileDownload.IBookDownloadStatusCallback;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.List;

/**
 * The whole-book queue (Ebk3BookDownloadManager, Ebk3BookDownload): a paused book resumes with Range
 * and ends whole; a book the server refuses is never written; a plug-in's status listener hears a
 * download.
 */
@RunWith(RobolectricTestRunner.class)
public class Ebk3BookDownloadManagerTest {

    /**
     * Book files go in a temporary folder, so each test starts with no file at its path.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
        // Saved before any test installs a Host, so tearDown can restore it.
        appHandler = AppState.getHandler();
    }

    @After
    public void tearDown() {
        AppState.setmHandler(appHandler);
    }

    /**
     * Writes twelve chapters with the given number free, plus a book.ebk3 of 1048576 bytes seeded
     * by the book id. The same id therefore always yields the same content to compare against.
     */
    private byte[] book(int bid, int free) throws Exception {
        Ebk3DownloadManagerTest.book(server, bid, 12, free);
        byte[] content = new byte[1024 * 1024];
        new Random(bid).nextBytes(content);
        Files.write(server.file("books/" + bid + "/book.ebk3").toPath(), content);
        return content;
    }

    /**
     * Stands in for the host's handler: it sees every message as it is sent, on the sending
     * thread, and pauses the download at the first progress message with bytes on disk.
     */
    private static class Host extends Handler {
        final List<Integer> messages = new CopyOnWriteArrayList<Integer>();
        final AtomicBoolean paused = new AtomicBoolean();
        final String pauseAt;

        Host(String pauseAt) {
            super(Looper.getMainLooper());
            this.pauseAt = pauseAt;
        }

        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            messages.add(msg.what);
            if (msg.what == 121 && pauseAt != null && !paused.get()) {
                DOWNLOAD_INFO info = (DOWNLOAD_INFO) msg.getData().getSerializable("downloadInfo");
                if (info != null && info.fileCurrSize > 0) {
                    paused.set(true);
                    Ebk3BookDownloadManager.getInstance().pauseTask(pauseAt);
                }
            }
            // After recording, the message still goes on to the main looper queue as usual.
            return super.sendMessageAtTime(msg, uptimeMillis);
        }
    }

    private Handler appHandler;

    /**
     * Waits until any of the given message codes has been recorded; the timeout text names only
     * the first one.
     */
    private void awaitMessage(final Host host, final int... whats) throws Exception {
        Ebk3DownloadManagerTest.await("message " + whats[0], new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int what : whats) {
                    if (host.messages.contains(what)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void pausedBookResumesWithRangeAndEndsWhole() throws Exception {
        byte[] content = book(7, 12);
        final String path = tmp.getRoot() + "/b7.ebk3";
        Host host = new Host(path);
        AppState.setmHandler(host);
        Ebk3BookDownloadManager manager = Ebk3BookDownloadManager.getInstance();
        // The false flag lets the receive buffer be set before startTask(path) begins the
        // transfer. The other tests pass true and get their download without that second call.
        manager.startTask(7, path, 0, server.baseUrl() + "/download/book?bid=7", false, new HashMap<String, Object>());
        // A 4096-byte buffer splits the 1 MiB body into many reads, so a progress message arrives
        // with only part of the file written.
        manager.get(path).setRecvBufSize(4096);
        manager.startTask(path);
        Ebk3DownloadManagerTest.await("pause", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.paused.get();
            }
        });
        // The 300 ms sleep gives a download that ignored the pause time to finish, so the absence
        // of 122 shows it really stopped.
        Thread.sleep(300);
        assertFalse(host.messages.contains(122));
        final String tmpPath = manager.get(path).mDownloadInfo.mTmpFilePath;
        long partial = new File(tmpPath).length();
        // The partial size must lie strictly between 0 and 1048576.
        assertTrue("partial " + partial, partial > 0 && partial < content.length);

        manager.startTask(path);
        // Either 122 or 120 ends the wait, and 120 is then treated as failure.
        awaitMessage(host, 122, 120);
        assertFalse("download failed", host.messages.contains(120));
        assertArrayEquals(content, Files.readAllBytes(new File(path).toPath()));
        boolean resumed = false;
        for (StandInServer.Request r : server.requests()) {
            // Looks for a /download/book request whose range header is exactly bytes=<partial>-,
            // an open range starting at the first missing byte.
            resumed |= r.path.equals("/download/book") && ("bytes=" + partial + "-").equals(r.headers.get("range"));
        }
        assertTrue("no request with Range: bytes=" + partial + "-", resumed);
    }

    /** A plug-in's download status listener hears the book download start, progress and finish. */
    @Test
    public void statusListenerHearsStartProgressAndFinish() throws Exception {
        book(11, 12);
        final List<String> statuses = new CopyOnWriteArrayList<String>();
        PluginBridge.setBookDownloadStatusChangedListener(new IBookDownloadStatusCallback() {
            @Override
            public void onBookDownloadStatus(JSONObject status) {
                // Only statuses for book 11 are kept, so events for any other book are ignored.
                if (status.optInt("bookId") == 11) {
                    statuses.add(status.optString("status"));
                }
            }
        });
        final String path = tmp.getRoot() + "/b11.ebk3";
        Ebk3BookDownloadManager.getInstance().startTask(11, path, 0, server.baseUrl() + "/download/book?bid=11", true, new HashMap<String, Object>());
        Ebk3DownloadManagerTest.await("finish", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return statuses.contains("download_finish");
            }
        });
        // The first status recorded must be download_start.
        assertEquals("download_start", statuses.get(0));
        assertTrue(statuses.toString(), statuses.contains("download_change"));
        // The listener is cleared so it stops collecting once this test ends.
        PluginBridge.setBookDownloadStatusChangedListener(null);
    }

    /** A book the server refuses (it has no such book) fails and no file is left. */
    @Test
    public void refusedBookIsNotWritten() throws Exception {
        final String path = tmp.getRoot() + "/b9.ebk3";
        Host host = new Host(null);
        AppState.setmHandler(host);
        Ebk3BookDownloadManager manager = Ebk3BookDownloadManager.getInstance();
        // The server has no book files for id 9, so this request is expected to fail.
        manager.startTask(9, path, 0, server.baseUrl() + "/download/book?bid=9", true, new HashMap<String, Object>());
        awaitMessage(host, 122, 120);
        assertTrue("no failure message", host.messages.contains(120));
        assertFalse(host.messages.contains(122));
        assertFalse(new File(path).exists());
    }
}
