/*
 * Runs a settings backup to the server and then a restore from it, and confirms each step by the
 * toast it raises. Three prefs XML files are written and uploaded. One of them is then
 * overwritten, and the restore must bring back its first content, so the upload has to finish
 * before the restore starts.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppStrings;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Settings backup and restore: the settings go up as the multipart part "localSet", and the
 * restore zip is unpacked back into the shared-prefs folder.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreManagerTest {

    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
    }

    /**
     * Polls at most 200 times, draining the main looper and sleeping 50 ms each round, so it waits
     * about 10 seconds at most. If the expected toast never appears, the final assertion reports
     * the last toast seen.
     */
    private static void awaitToast(String text) throws Exception {
        for (int i = 0; i < 200 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupUploadsSettingsAndRestoreUnpacksThem() throws Exception {
        File prefs = new File(AppPaths.getSharePrefsDir());
        prefs.mkdirs();
        // Each file's body holds its own name, so a restored file can be told apart from the
        // overwritten one.
        for (String name : new String[] {"ReadSetting.xml", "theme_user.xml", "GeneralSetting.xml"}) {
            Files.write(new File(prefs, name).toPath(), ("<map><string name=\"n\">" + name + "</string></map>").getBytes("UTF-8"));
        }
        BackupRestoreManager.getInstance().backUpTo(server.baseUrl() + "/backup/upload");
        awaitToast(AppStrings.backupSuccess);
        // The upload counts only if the server stored a non-empty latest.zip.
        assertTrue(server.file("backup/latest.zip").length() > 0);

        File setting = new File(prefs, "ReadSetting.xml");
        // Overwriting ReadSetting.xml after the backup is what lets the final comparison prove
        // that the restore rewrote it.
        Files.write(setting.toPath(), "changed".getBytes("UTF-8"));
        BackupRestoreManager.getInstance().restoreFrom(server.baseUrl() + "/backup/restore");
        awaitToast(AppStrings.restoreSuccess);
        assertEquals("<map><string name=\"n\">ReadSetting.xml</string></map>",
                new String(Files.readAllBytes(setting.toPath()), "UTF-8"));
    }
}
