/*
 * Runs ChapDownloadManager against book 17, which has twelve chapters with the first eleven free,
 * and records the what of every message sent to the app handler. A free chapter must trigger a
 * /fee/chapter request before its chapter download and must finish through the listener. Index 11,
 * the twelfth chapter, must trigger an order-page request and message 600, with no chapter request
 * and no file. The handler swap made in setup is undone after each test.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.ebk3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The ebk3 single chapter (ChapDownloadManager through FeeManager type 4): the fee check comes
 * first; a free chapter is then downloaded, an unpaid one goes to the order page (message 600)
 * and is never fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapDownloadManagerTest {

    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    private StandInServer server;
    private Handler appHandler;
    private final List<Integer> messages = new CopyOnWriteArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
        // The app's handler is saved before it is replaced so tearDown can put it back; otherwise
        // the recording handler would outlive this class.
        final Handler host = AppState.getHandler();
        appHandler = host;
        // Each message's what is recorded only when the main looper delivers it, so await must
        // idle the looper before 600 can show up.
        AppState.setmHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });
        // Eleven free chapters out of twelve make index 1 free and index 11 the only paid chapter.
        Ebk3DownloadManagerTest.book(server, 17, 12, 11);
        // The chapter folder outlives a test.
        new File(AppPaths.getChapPathName(17, 1)).delete();
        new File(AppPaths.getChapPathName(17, 11)).delete();
    }

    @After
    public void tearDown() {
        AppState.setmHandler(appHandler);
    }

    /**
     * Returns the position of the first logged request with exactly this path, or -1 if there is
     * none, so two results can be compared for order.
     */
    private int firstRequest(String path) {
        List<StandInServer.Request> requests = server.requests();
        for (int i = 0; i < requests.size(); i++) {
            if (requests.get(i).path.equals(path)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void freeChapterIsFeeCheckedThenDownloaded() throws Exception {
        final AtomicBoolean finished = new AtomicBoolean();
        // Index 1 is the book's chapter 2, which is why the file content checked below is cap2.
        ChapDownloadManager.getInstance().startTask(17, 1, 0, new ChapDownload.ChapDownloadListener() {
            @Override
            public void onFinish(int bookId, int chapId) {
                finished.set(true);
            }

            @Override
            public void onError(int bookId, int chapId) {
            }
        });
        Ebk3DownloadManagerTest.await("chapter", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return finished.get();
            }
        });
        assertEquals("cap2", new String(Files.readAllBytes(new File(AppPaths.getChapPathName(17, 1)).toPath()), "UTF-8"));
        int fee = firstRequest("/fee/chapter");
        int chapter = firstRequest("/download/ebk3/chapter");
        // The fee request must exist and must come strictly earlier in the log than the chapter
        // request.
        assertTrue("fee " + fee + ", chapter " + chapter, fee >= 0 && chapter > fee);
    }

    @Test
    public void unpaidChapterGoesToOrderPageAndIsNotFetched() throws Exception {
        // A null listener is passed because this outcome is read from the recorded messages
        // instead.
        ChapDownloadManager.getInstance().startTask(17, 11, 0, null);
        Ebk3DownloadManagerTest.await("order page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messages.contains(600);
            }
        });
        assertTrue(firstRequest("/page/fee/order") >= 0);
        assertEquals(-1, firstRequest("/download/ebk3/chapter"));
        // Besides no chapter request, no file may exist at index 11, which setup deleted
        // beforehand.
        assertFalse(new File(AppPaths.getChapPathName(17, 11)).exists());
    }
}
