/*
 * Drives one queued chapter of album 41 through stop, restart and delete via PluginBridge. The fee
 * checks the StandInServer logs serve as the sign that a download really started or restarted. The
 * queue is filled through BatchDownloaderManager with ActivityCartoon created and marked top. The
 * AlertDialog the queue call raises must be confirmed before the first fee request goes out. Each
 * later step asserts either the status PluginBridge reports or the count of matching
 * /voice/fee/batch requests.
 */
package com.torbedor.iReader.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.torbedor.ReadComponent.CommonLayer.Download.download.logic.BatchDownloaderManager;
import com.torbedor.ReadComponent.CommonLayer.Download.download.logic.DownloadTask;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.iReader.app.TopTask;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.voice.down.DownloadStatus;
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
 * A plug-in's calls on an audio chapter's download (type 27): a chapter in the album's download
 * queue is stopped, started again, which asks the stand-in for its fee again, and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ClubDownloadTest {
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
        // Gives the cache folder 100000 blocks in ShadowStatFs, so any free-space check made on it
        // sees room.
        ShadowStatFs.registerStats(new File(StorageUtil.getCacheSDCardDir()), 100000, 100000, 100000);
    }

    /** Waits for the count of type-27 fee checks of album 41's chapter 1 to reach n. */
    private void awaitFeeRequests(int n) throws Exception {
        // The count restarts from zero each round, so seen is the total of matching requests
        // logged so far. The loop stops once seen reaches n or after 300 rounds of about 20 ms.
        // The assertion then demands exactly n, so an extra request fails too.
        int seen = 0;
        for (int i = 0; i < 300 && seen < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            seen = 0;
            for (StandInServer.Request r : server.requests()) {
                // A match needs the path, reqType=27 in the query and a form body naming album 41
                // and chapter 1; the trailing & keeps programId=1 from also matching programId=10
                // and the like.
                if (r.path.equals("/voice/fee/batch") && r.query.contains("reqType=27")
                        && new String(r.body, "UTF-8").contains("id=41&programId=1&")) {
                    seen++;
                }
            }
        }
        assertEquals(n, seen);
    }

    @Test
    public void queuedChapterStopsStartsAgainAndIsDeleted() throws Exception {
        TopTask.onTop(ActivityCartoon.class);
        Robolectric.buildActivity(ActivityCartoon.class).setup();
        List<DownloadTask> queue = new ArrayList<DownloadTask>();
        // One DownloadTask for album 41 chapter 1 of type 27, the same three values the bridge
        // calls below use.
        queue.add(new DownloadTask(41, "album", 1, "one", 27));
        BatchDownloaderManager.instance().startDownloadListWithCheckNetwork(queue);
        // Idling runs the posted work that opens the AlertDialog; clicking its positive button
        // lets the queued download, and with it the first fee check, proceed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitFeeRequests(1);
        // After the first fee check the chapter reports LOADING_FEE, the state the stop call then
        // changes.
        assertEquals(DownloadStatus.LOADING_FEE, PluginBridge.getDownloadStatus(41, 1));

        // STOP is asserted with no idling in between, so the stop call updates the status before
        // returning.
        PluginBridge.stopDownloadClub(41, 1);
        assertEquals(DownloadStatus.STOP, PluginBridge.getDownloadStatus(41, 1));

        // Restarting sends a second type-27 fee check for the same chapter, so the count must
        // reach 2.
        PluginBridge.startDownloadWithCheckNetworkClub(41, 1);
        awaitFeeRequests(2);

        PluginBridge.deleteDownloadClub(41, 1);
        // After deletion no task exists for album 41, chapter 1, type 27.
        assertFalse(PluginBridge.checkTaskExist(41, 1, 27));
    }
}
