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
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chapter packs (PackageDownloadManager through FeeManager type 6): a free pack is fee-checked,
 * downloaded as a zip and unpacked into chapters; an unpaid pack is refused and never fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageDownloadManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    private StandInServer server;
    private Handler appHandler;
    /**
     * Filled by the recording handler; a copy-on-write list can be read while entries are being
     * added.
     */
    private final List<Integer> messages = new CopyOnWriteArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
        // The app's handler is kept so tearDown can put it back for later tests.
        appHandler = AppState.getHandler();
        AppState.setmHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });
        // The chapter folder outlives a test.
        for (int n = 0; n < 12; n++) {
            // Clears indices 0 to 11 for both books, the same range the tests later check.
            new File(AppPaths.getChapPathName(27, n)).delete();
            new File(AppPaths.getChapPathName(28, n)).delete();
        }
    }

    @After
    public void tearDown() {
        AppState.setmHandler(appHandler);
    }

    private void start(int bid) {
        // Both tests pass the same arguments apart from bid, so only the book written on the
        // server differs; the ebk3 target goes into the temporary folder.
        PackageDownloadManager.getInstance().startTask(bid, "5", 1, 12, server.baseUrl() + "/fee/pack",
                server.baseUrl() + "/download/pack", tmp.getRoot() + "/b" + bid + ".ebk3");
    }

    @Test
    public void freePackIsUnpackedIntoChapters() throws Exception {
        // Same book shape as the refused case except the last argument: 12 here against 3 there.
        Ebk3DownloadManagerTest.book(server, 27, 12, 12);
        start(27);
        Ebk3DownloadManagerTest.await("chapters", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(AppPaths.getChapPathName(27, 11)).isFile();
            }
        });
        // Chapter n is read from index n - 1, so the file at index 0 must hold exactly cap1 and
        // index 11 must hold cap12.
        for (int n = 1; n <= 12; n++) {
            assertEquals("cap" + n, new String(Files.readAllBytes(new File(AppPaths.getChapPathName(27, n - 1)).toPath()), "UTF-8"));
        }
        assertTrue(standIn.requested("/fee/pack"));
    }

    @Test
    public void unpaidPackIsRefusedAndNotFetched() throws Exception {
        Ebk3DownloadManagerTest.book(server, 28, 12, 3);
        start(28);
        Ebk3DownloadManagerTest.await("refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Code 119 from the recording handler is the signal this test waits for.
                return messages.contains(119);
            }
        });
        assertTrue(standIn.requested("/fee/pack"));
        // The fee address was asked and the pack address never was, so no download followed the
        // fee check.
        assertFalse(standIn.requested("/download/pack"));
        assertFalse(new File(AppPaths.getChapPathName(28, 0)).exists());
    }
}
