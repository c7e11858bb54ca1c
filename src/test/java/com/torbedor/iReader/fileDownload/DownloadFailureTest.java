/*
 * Starts a FileDownloadManager task for a URL that the local server has no file for. It polls the
 * main looper until the latest toast shows the download network message. Then it requires that the
 * task's status is STATUS_PAUSE and that nothing was written at the target path.
 */
package com.torbedor.iReader.fileDownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.ReadComponent.CommonLayer.Download.download.Download;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * A file download that the server answers with 404: DownloadEventHandler shows the network
 * message and the task ends paused, with no file.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFailureTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
    }

    @Test
    public void missingFileEndsPausedWithTheNetworkMessage() throws Exception {
        String path = tmp.getRoot() + "/f8.ebk3";
        // The URL points at files/none.ebk3, which the server does not have, so the download
        // fails.
        FileDownloadInfor info = new FileDownloadInfor(FileDownloadInfor.PROPERTY_TYPE_OTHER, path,
                server.baseUrl() + "/files/none.ebk3", "", "f8", "64K", 1.0, "f8", true);
        FileDownloadManager manager = FileDownloadManager.getInstance();
        manager.add(info);
        FileDownload task = manager.start(path);
        // The expected toast text is read from resources, so the comparison follows any change to
        // that string.
        String message = AppState.getString(R.string.download_net_error_tips);
        // Up to 200 rounds of idling the main looper and sleeping 50 ms, ending early once the
        // toast appears.
        for (int i = 0; i < 200 && !message.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals(Download.STATUS_PAUSE, task.mDownloadInfo.downloadStatus);
        // The failed download must not leave a file behind at the target path.
        assertFalse(new File(path).exists());
    }
}
