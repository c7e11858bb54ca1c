/*
 * Checks that queuing two chapters through BatchDownloaderManager first raises a warning dialog,
 * with nothing stored and no fee request sent. Only after the dialog's positive button is clicked
 * must DownloadTaskDao hold both tasks and exactly one fee request reach the server. The request
 * count is read from the server's request log, and the first chapter's media file must still be
 * absent at the end.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.iReader.app.TopTask;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An album's chapters queued for download on a mobile network (BatchDownloaderManager): the
 * non-Wi-Fi warning comes first and nothing is queued before it is accepted; once accepted, the
 * chapters are kept by DownloadTaskDao and the first one is fee-checked with the audio server,
 * which grants nothing, so no chapter file is written.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchDownloaderManagerTest {

    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
        // Registers 100000 blocks for the cache directory with Robolectric's StatFs shadow, so any
        // free-space check made before queuing sees room.
        ShadowStatFs.registerStats(new File(StorageUtil.getCacheSDCardDir()), 100000, 100000, 100000);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts logged requests whose path is exactly /voice/fee/batch. The test expects 0 before the
     * dialog is accepted and exactly 1 after.
     */
    private int feeRequests() {
        int n = 0;
        for (StandInServer.Request r : server.requests()) {
            n += r.path.equals("/voice/fee/batch") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void warningFirstThenChaptersAreKeptAndFeeChecked() throws Exception {
        // ActivityCartoon is marked as the top task and set up first, so a foreground activity
        // exists when the manager raises its dialog.
        TopTask.onTop(ActivityCartoon.class);
        Robolectric.buildActivity(ActivityCartoon.class).setup();

        List<DownloadTask> chapters = new ArrayList<DownloadTask>();
        // Both tasks share book 31 and type 26 and differ only in chapter, 1 and 2.
        // isTaskExist(31, 2, 26) below looks up the second task by those same three values.
        chapters.add(new DownloadTask(31, "album", 1, "one", 26));
        chapters.add(new DownloadTask(31, "album", 2, "two", 26));
        BatchDownloaderManager manager = BatchDownloaderManager.instance();
        manager.startDownloadListWithCheckNetwork(chapters);
        idle();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no non-Wi-Fi warning", warning);
        assertTrue(warning.isShowing());
        assertEquals(0, DownloadTaskDao.getInstance().queryAll().size());
        assertEquals(0, feeRequests());

        // Clicking the positive button is the only step between the two sets of assertions, so
        // every change after it comes from accepting the warning.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<DownloadTask> kept = DownloadTaskDao.getInstance().queryAll();
        assertEquals(2, kept.size());
        assertTrue(manager.isTaskExist(31, 2, 26));
        // Waits up to 100 rounds of 50 ms, about 5 seconds, for the fee request, idling the looper
        // each round so posted callbacks run.
        for (int i = 0; i < 100 && feeRequests() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(1, feeRequests());
        assertFalse(new File(chapters.get(0).mMediaFilePath).exists());
    }
}
