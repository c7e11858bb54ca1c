/*
 * Builds minimal plug-in zips at the path PluginUtil gives for a download and hands them to
 * PluginInstaller as a finished download would. The tests then inspect the plug-in folder, the
 * installed list and the version records in PluginManager. Each test calls writePlugin before
 * installAndWait, and installAndWait polls isInstalling because the install runs off the test
 * thread. The last test also puts an entry in the default-plugin map and removes it in a finally
 * block, so later tests do not see it.
 */
package com.torbedor.iReader.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.hotfix.PluginPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A downloaded web plugin (a zip holding assets/plugin.meta) installed the way a finished download
 * hands it to PluginInstaller: it lands in the plugin folder and is listed with its meta version.
 * A version no newer than the installed one, or a versionless plugin for a newer host, is refused.
 * A bundled copy newer than the installed one that fails to install makes loading fail.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginInstallTest {

    /**
     * The zip holds only assets/plugin.meta with the given JSON and a three-byte classes.dex; the
     * meta's version, minVersion and maxVersion fields differ between tests.
     */
    private static void writePlugin(String id, String meta) throws Exception {
        File zip = new File(PluginUtil.getZipPath(id));
        zip.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("assets/plugin.meta"));
        out.write(meta.getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
        out.putNextEntry(new ZipEntry("classes.dex"));
        out.write(new byte[]{1, 2, 3});
        out.closeEntry();
        out.close();
    }

    private static void installAndWait(BasePlugin plugin) throws Exception {
        // A download record built from the zip path and the plug-in id, with its other fields
        // fixed.
        FileDownloadInfor infor = new FileDownloadInfor(6, PluginUtil.getZipPath(plugin.pluginId), "",
                "", plugin.pluginId, "1K", 0, plugin.pluginId, false);
        PluginInstaller.getInstance().install(plugin, infor);
        // Polls isInstalling every 50 ms for up to 100 rounds, about 5 seconds; the assertion
        // fails only if the install is still running, not if it was refused.
        for (int i = 0; i < 100 && PluginInstaller.getInstance().isInstalling(plugin); i++) {
            Thread.sleep(50);
        }
        assertFalse("install still running", PluginInstaller.getInstance().isInstalling(plugin));
    }

    private static File[] apks(String id) {
        // Only .apk files in the plug-in's folder count; listFiles gives null when the folder is
        // missing, and that becomes an empty array, so a refused install reads as zero.
        File[] files = new File(PluginUtil.getPlugDir(id)).listFiles((dir, name) -> name.endsWith(".apk"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void downloadedPluginIsInstalledAndListedWithItsVersion() throws Exception {
        String id = "pluginwebdiff_t";
        writePlugin(id, "{\"name\":\"" + id + "\",\"version\":\"5\",\"mainClass\":\"a.b.Main\"}");
        BasePlugin plugin = PluginFactory.createPlugin(id);
        installAndWait(plugin);

        // The meta version "5" is listed as 5.0.
        assertEquals(5.0, PluginManager.getInstalledPlugin().get(id).getVersion(), 0);
        // The zip has become a single .apk, and the downloaded zip itself is gone.
        assertEquals(1, apks(id).length);
        assertFalse(new File(PluginUtil.getZipPath(id)).exists());
        // installedlist.plugin under the inside plug-in path is the stored list, and it must name
        // the id.
        String list = new String(Files.readAllBytes(new File(PluginPath.getInsidePluginPath() + "installedlist.plugin").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(list, list.contains(id));

        // The same version again is no update: refused, the listed one stays.
        writePlugin(id, "{\"name\":\"" + id + "\",\"version\":\"5\",\"mainClass\":\"a.b.Main\"}");
        // Calling install directly returns false for a version equal to the installed one, and the
        // recorded version stays 5.
        assertFalse(plugin.install());
        assertEquals(5.0, PluginManager.getPluginVersion(id), 0);
    }

    @Test
    public void pluginForNewerHostIsRefusedAndRemoved() throws Exception {
        String id = "pluginwebdiff_u";
        // No version field and a minVersion of 99.0.0, so the install is refused and neither a
        // listing nor an .apk remains.
        writePlugin(id, "{\"name\":\"" + id + "\",\"minVersion\":\"99.0.0\",\"mainClass\":\"a.b.Main\"}");
        BasePlugin plugin = PluginFactory.createPlugin(id);
        installAndWait(plugin);

        assertNull(PluginManager.getInstalledPlugin().get(id));
        assertEquals(0, apks(id).length);
    }

    @Test
    public void versionlessPluginWhoseMaxIsThisHostIsInstalled() throws Exception {
        String id = "pluginwebdiff_v";
        // No version field, only a maxVersion of 7.90, the value the test name calls this host's
        // version; such a plug-in is accepted and ends as one .apk.
        writePlugin(id, "{\"name\":\"" + id + "\",\"maxVersion\":\"7.90\",\"mainClass\":\"a.b.Main\"}");
        installAndWait(PluginFactory.createPlugin(id));

        assertEquals(1, apks(id).length);
    }

    @Test
    public void failedBundledReinstallFailsTheLoad() throws Exception {
        String id = "pluginwebdiff_w";
        // mainClass names java.lang.String, a class present at run time.
        writePlugin(id, "{\"name\":\"" + id + "\",\"version\":\"5\",\"mainClass\":\"java.lang.String\"}");
        PluginInstance plugin = (PluginInstance) PluginFactory.createPlugin(id);
        installAndWait(plugin);
        // The app now bundles version 6, but has no such asset to install.
        PluginManager.getDefaultPlugin().put(id, 6.0);
        // Outcomes go into a copy-on-write list because they may arrive on another thread; the
        // loading, traffic and load-finish calls are not recorded.
        List<String> calls = new CopyOnWriteArrayList<>();
        try {
            plugin.loadMainClass(new PluginPlatform(), new PluginCallback() {
                public void onSuccess(Class<?> cls) { calls.add("success"); }
                public void onPluginIsLoading() { }
                public void onPluginFailed() { calls.add("failed"); }
                public void onPluginNotSupport() { calls.add("notSupport"); }
                public void onPlugingNotInstalled() { calls.add("notInstalled"); }
                public void onNotAllowTraffic() { }
                public void onPluginLoadFinish() { }
            });
            // Sleeps and idles the main looper until any outcome arrives, for up to about 5
            // seconds.
            for (int i = 0; i < 100 && calls.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // The finally removes the default-plugin entry even if loading throws, so later tests
            // do not see a bundled version 6.
            PluginManager.getDefaultPlugin().remove(id);
        }
        // Exactly one outcome, failed; success, notInstalled or notSupport, or a second call,
        // would change the string.
        assertEquals("[failed]", calls.toString());
    }
}
