package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torbedor.ReadComponent.CommonLayer.Download.drm.DrmPaths;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.SerializedEpubDownload;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.BookCatalog;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.DrmResultInfo;
import com.torbedor.ReadComponent.TtsModule.Tws.listener.OrderPageListener;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.task.serial.Observable2;
import com.torbedor.iReader.task.serial.Observer2;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The serialized-epub fee jobs: a free chapter is fee-checked and downloaded, a paid one leads to
 * the order page and is never fetched, the DRM licence refusal reaches the observer, and an unpaid
 * pack purchase downloads nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadOrderTaskDispatcherTest {

    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    private StandInServer server;
    private Handler appHandler;
    /**
     * Appended by the recording handler on the main looper and read by the test body; the
     * copy-on-write list allows both.
     */
    private final List<Integer> messages = new CopyOnWriteArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
        // The emulated device reports no free space unless told otherwise.
        ShadowStatFs.registerStats(new File(StorageUtil.getStorageDir()), 100000, 100000, 100000);
        appHandler = AppState.getHandler();
        AppState.setmHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });
        // The book folder outlives a test.
        FileUtil.deleteDirectory(AppPaths.getSerializedEpubBookDir(7));
        File dir = server.file("books/7/epub");
        dir.mkdirs();
        Files.write(new File(dir.getParentFile(), "book.json").toPath(),
                "{\"name\":\"b7\",\"chapters\":12,\"free\":11,\"price\":5}".getBytes("UTF-8"));
        // Each server file holds "epub" plus its own name, so a stored chapter can be matched to
        // its source byte for byte; only chapters 2 (free) and 12 (paid) exist on the server.
        for (String name : new String[] {"book", "res", "chaplist", "prezip", "2.epub", "12.epub"}) {
            Files.write(new File(dir, name).toPath(), ("epub " + name).getBytes("UTF-8"));
        }
    }

    @After
    public void tearDown() {
        // Puts the app's handler back so the recording one does not leak into other tests.
        AppState.setmHandler(appHandler);
    }

    private void await(String what, AtomicBoolean done) throws Exception {
        // Up to 300 rounds of idle and a 50 ms sleep, about fifteen seconds; the idle after the
        // loop runs anything posted after done was set.
        for (int i = 0; i < 300 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out: " + what, done.get());
    }

    /** Waits, running the main looper, until the stand-in server had a request for path and query. */
    private void awaitRequest(String path, String query) throws Exception {
        // Polls up to 200 rounds of 50 ms, about ten seconds, rechecking the log on each round.
        for (int i = 0; i < 200 && !requested(path, query); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("no request for " + path, requested(path, query));
    }

    private boolean requested(String path, String query) {
        for (StandInServer.Request r : server.requests()) {
            // A null query matches any request on the path; otherwise the recorded query must
            // contain the given text, and a request with no query never matches.
            if (r.path.equals(path) && (query == null || r.query != null && r.query.contains(query))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void freeChapterIsFeeCheckedThenDownloaded() throws Exception {
        final AtomicBoolean done = new AtomicBoolean();
        ReadOrderTaskDispatcher.getInstance().chapFee(7, 2, new Observer2() {
            @Override
            public void update(Observable2 observable, boolean success, Object message) {
                // Done is set on any update, success or not; the assertions below decide the
                // outcome.
                done.set(true);
            }
        }, true);
        await("chapter task", done);
        boolean feePost = false;
        for (StandInServer.Request r : server.requests()) {
            // Scans the whole log, so the POST counts wherever it falls among the other requests.
            feePost |= r.path.equals("/fee/chapter") && r.method.equals("POST");
        }
        assertTrue("no POST /fee/chapter", feePost);
        // The stored chapter must equal the server's 2.epub bytes exactly.
        assertEquals("epub 2.epub", new String(Files.readAllBytes(
                new File(AppPaths.getSerializedEpubChapPathName(7, 2)).toPath()), "UTF-8"));
    }

    /** Without free storage a free chapter is not fetched, and the user is told why. */
    @Test
    public void fullStorageStopsTheChapterDownload() throws Exception {
        // Zero free and zero available blocks override the room registered in setUp, for this test
        // only.
        ShadowStatFs.registerStats(new File(StorageUtil.getStorageDir()), 100000, 0, 0);
        // No observer is given, so the toast is the only sign that the job stopped.
        ReadOrderTaskDispatcher.getInstance().chapFee(7, 2, null, true);
        final String full = RuntimeEnvironment.getApplication().getString(R.string.storage_not_min_freeSpcae);
        final AtomicBoolean toast = new AtomicBoolean();
        for (int i = 0; i < 200 && !toast.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            toast.set(full.equals(ShadowToast.getTextOfLatestToast()));
            Thread.sleep(50);
        }
        assertTrue("no storage toast", toast.get());
        // No chapter request reached the server, and below no file was written either.
        assertFalse(requested("/download/epub/chapter", null));
        assertFalse(new File(AppPaths.getSerializedEpubChapPathName(7, 2)).exists());
    }

    @Test
    public void paidChapterOpensOrderPageAndIsNotDownloaded() throws Exception {
        final AtomicBoolean orderPage = new AtomicBoolean();
        // The overload with an OrderPageListener lets the test learn when the order page would be
        // shown.
        ReadOrderTaskDispatcher.getInstance().chapFee(7, 12, null, false, new OrderPageListener() {
            @Override
            public void showOrderPage() {
                orderPage.set(true);
            }
        });
        await("order page", orderPage);
        // Besides the listener call, code 635 must have reached the app handler.
        assertTrue("no message 635", messages.contains(635));
        assertFalse(requested("/download/epub/chapter", null));
        assertFalse(new File(AppPaths.getSerializedEpubChapPathName(7, 12)).exists());
    }

    /** The read-ahead fee check (preChapFee, cache) reports a paid chapter and starts no download. */
    @Test
    public void readAheadOfPaidChapterIsReportedNotDownloaded() throws Exception {
        final AtomicBoolean done = new AtomicBoolean();
        final AtomicReference<Object> result = new AtomicReference<Object>();
        ReadOrderTaskDispatcher.getInstance().preChapFee(7, 12, true, new Observer2() {
            @Override
            public void update(Observable2 observable, boolean success, Object message) {
                result.set(message);
                done.set(true);
            }
        }, null);
        await("read-ahead fee", done);
        // The read-ahead result arrives as a JSONObject, and for the paid chapter 12 its errorCode
        // is 1.
        assertEquals(1, ((JSONObject) result.get()).getInt("errorCode"));
        // The pause gives any download or DRM token request started after the report time to reach
        // the server before the absence checks.
        Thread.sleep(300);
        assertFalse(requested("/download/epub/chapter", null));
        assertFalse(requested("/fee/drm/token", null));
        assertFalse(new File(AppPaths.getSerializedEpubChapPathName(7, 12)).exists());
    }

    /** With auto-order on for the book, a chapter the server has not sold is still not stored. */
    @Test
    public void autoOrderDoesNotStoreAnUnpaidChapter() throws Exception {
        BookItem book = new BookItem();
        book.mBookID = 7;
        book.mName = "b7";
        book.mFile = AppPaths.getSerializedEpubBookPathName(7);
        book.collectionID = "c7";
        // The book is stored with collection c7, the same id that setAutoOrder is given below.
        DBAdapter.getInstance().insertBook(book);
        FeeManager.setAutoOrder(true, "c7", "b7", "");
        try {
            final AtomicBoolean done = new AtomicBoolean();
            ReadOrderTaskDispatcher.getInstance().chapFee(7, 12, new Observer2() {
                @Override
                public void update(Observable2 observable, boolean success, Object message) {
                    done.set(true);
                }
            }, true);
            await("auto-order chapter", done);
        } finally {
            // The database outlives the test.
            FeeManager.setAutoOrder(false, "c7", "b7", "");
            DBAdapter.getInstance().deleteBookByBookPath(book.mFile);
        }
        // The fee check for chapter 12 carried save_assets=1, yet nothing was downloaded or stored
        // for the unsold chapter.
        assertTrue(requested("/fee/chapter", "save_assets=1"));
        assertFalse(requested("/download/epub/chapter", null));
        assertFalse(new File(AppPaths.getSerializedEpubChapPathName(7, 12)).exists());
    }

    @Test
    public void refusedDrmTokenReachesObserverAndWritesNothing() throws Exception {
        final AtomicBoolean done = new AtomicBoolean();
        final AtomicReference<Object> result = new AtomicReference<Object>();
        final AtomicBoolean ok = new AtomicBoolean();
        // The token task is built directly and started on ReadOrderTaskManager so the observer is
        // attached to the task itself.
        DrmTokenTask task = new DrmTokenTask(7, 2, false);
        task.addObserver(new Observer2() {
            @Override
            public void update(Observable2 observable, boolean success, Object message) {
                ok.set(success);
                result.set(message);
                done.set(true);
            }
        });
        ReadOrderTaskManager.getInstance().startFrontTask(task);
        await("drm token", done);
        assertFalse(ok.get());
        // String.valueOf in the message shows what arrived when the result is not a DrmResultInfo.
        assertTrue(String.valueOf(result.get()), result.get() instanceof DrmResultInfo);
        // The code must be 20704, and below nothing may have been expanded at the DRM path for
        // chapter 2.
        assertEquals(20704, ((DrmResultInfo) result.get()).code);
        assertFalse(new File(DrmPaths.getSerializedEpubDrmExpandPath(7, 2)).exists());
    }

    @Test
    public void finishedBookOffTheShelfStartsTheWaitingDownload() throws Exception {
        SerializedEpubDownload first = new SerializedEpubDownload(false);
        SerializedEpubDownload next = new SerializedEpubDownload(false);
        // Both downloads target the book's serialized-epub folder with the suffixes a and b, so
        // they are separate tasks in one manager.
        first.init(server.baseUrl() + "/download/epub/file?bid=7", AppPaths.getSerializedEpubBookDir(7) + "a", 0, true);
        next.init(server.baseUrl() + "/download/epub/res?bid=7", AppPaths.getSerializedEpubBookDir(7) + "b", 0, true);
        // next gets status 3 before it is added; only first is started by its file path name.
        next.mDownloadInfo.downloadStatus = 3;
        ReadOrderTaskManager.getInstance().getDownloadManager().addTask(first);
        ReadOrderTaskManager.getInstance().getDownloadManager().addTask(next);
        ReadOrderTaskManager.getInstance().getDownloadManager().startTask(first.mDownloadInfo.filePathName);
        // Passes once the res address for bid 7 is requested; only next asks for it, so next
        // started without a startTask call of its own.
        awaitRequest("/download/epub/res", "bid=7");
    }

    @Test
    public void packAddressStartingWithTheFirstChapterReachesTheList() throws Exception {
        ChapPackFeeInfo info = new ChapPackFeeInfo();
        info.bookId = 7;
        info.bookName = "b7.zyepub";
        // The query begins with startChapID=1 and puts bid after it; the list request must still
        // carry bid=7.
        info.downloadURL = server.baseUrl() + "/download/chappack/list?startChapID=1&bid=7";
        // The catalog is empty and type 6 is used, unlike the type 3 purchase in the last test.
        ReadOrderTaskDispatcher.getInstance().dispatchChapPackDownload(new BookCatalog(), 6, info);
        awaitRequest("/download/chappack/list", "bid=7");
    }

    @Test
    public void unpaidPackPurchaseDownloadsNothing() throws Exception {
        ChapPackFeeInfo info = new ChapPackFeeInfo();
        info.bookId = 7;
        info.bookName = "b7";
        info.startIndex = 1;
        info.endIndex = 12;
        ReadOrderTaskDispatcher.getInstance().dispatchChapPackDownload(3,
                server.baseUrl() + "/fee/chappack/buy?bid=7&start=1&end=12", info, null, null);
        final AtomicBoolean toast = new AtomicBoolean();
        final String fail = RuntimeEnvironment.getApplication().getString(R.string.pack_accept_fail);
        // Polls for about ten seconds until pack_accept_fail is the latest toast.
        for (int i = 0; i < 200 && !toast.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            toast.set(fail.equals(ShadowToast.getTextOfLatestToast()));
            Thread.sleep(50);
        }
        assertTrue("no pack_accept_fail toast", toast.get());
        assertTrue(requested("/fee/chappack/buy", "bid=7"));
        // No list request and no chapter 12 file: the unpaid purchase stopped before any download.
        assertFalse(requested("/download/chappack/list", null));
        assertFalse(new File(AppPaths.getSerializedEpubChapPathName(7, 12)).exists());
    }
}
