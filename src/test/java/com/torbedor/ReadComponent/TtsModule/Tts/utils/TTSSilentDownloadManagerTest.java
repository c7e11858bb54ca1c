/*
 * Checks the background voice-pack download of TTSSilentDownloadManager. A zip with one entry is
 * placed in a StandInServer folder, and the manager is given its URL, version 2 and resource
 * "female". triggerDatDownloadSlient is then expected to request the zip, unpack the entry into
 * the plugin's model folder, and record the pack as fetched. ReadAloudTest.run is polled so the
 * download thread and the main looper both progress. tearDown removes the "plugin_tts"
 * registration that installStandInPlugin made.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.ReadComponent.TtsModule.Tts.ReadAloudTest;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.slotting.PluginSlotting;
import com.torbedor.stubserver.StandInServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The voice pack (dat) of the installed TTS plugin, downloaded in the background from the
 * stand-in server and unpacked into the plugin's model folder.
 */
@RunWith(RobolectricTestRunner.class)
public class TTSSilentDownloadManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        PluginSlotting.Instance().getPlug_manifestHashMap().remove("plugin_tts");
    }

    @Test
    public void voicePackIsDownloadedAndUnpackedIntoThePluginFolder() throws Exception {
        ReadAloudTest.installStandInPlugin();
        StandInServer server = new StandInServer(tmp.newFolder("data")).start(0);
        // The server is stopped in finally, so a failed assertion does not leave it running.
        try {
            File zip = server.file("files/voice_dat.zip");
            zip.getParentFile().mkdirs();
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                // The entry sits under voice/, yet the file is expected at
                // model/female/female.dat, so its place follows the resource name, not the entry's
                // folder.
                out.putNextEntry(new ZipEntry("voice/female.dat"));
                out.write("voice-data".getBytes("UTF-8"));
                out.closeEntry();
            }
            TTSSilentDownloadManager manager = TTSSilentDownloadManager.Companion.getInstance();
            manager.setTTSDatUrl(server.baseUrl() + "/files/voice_dat.zip");
            manager.setTTSDatVersion(2);
            manager.setTTSResource("female");
            // Once a URL, version and resource are set, a download is reported as needed before
            // anything has been fetched.
            assertTrue(manager.isTTSDatNeedDownload());

            manager.triggerDatDownloadSlient();
            // the pack goes to <plugin dir without its last character>model/<resource> (initData)
            String plugDir = PluginUtil.getPlugDir("plugin_tts");
            File dat = new File(plugDir.substring(0, plugDir.length() - 1) + "model/female/female.dat");
            // Waits until the manager has stopped downloading and the file exists, for up to 200
            // rounds of 50 ms sleep plus 100 ms of looper time.
            for (int i = 0; i < 200 && (manager.isDatDownloading() || !dat.exists()); i++) {
                Thread.sleep(50);
                ReadAloudTest.run(100);
            }
            // The first recorded request must be the zip itself.
            assertEquals("/files/voice_dat.zip", server.requests().get(0).path);
            assertTrue(dat.getPath(), dat.exists());
            assertEquals("voice-data", new String(Files.readAllBytes(dat.toPath()), "UTF-8"));
            // recorded as downloaded: the next trigger finds nothing to fetch
            assertFalse(manager.isTTSDatNeedDownload());
        } finally {
            server.stop();
        }
    }
}
