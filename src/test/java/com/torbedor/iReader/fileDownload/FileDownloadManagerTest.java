package com.torbedor.iReader.fileDownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.protocol.ProtocolParser;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Random;

/**
 * The generic file download (FileDownloadManager, FileDownload): a file is added and downloaded,
 * its record is kept in the download table, and cancelling with removal drops the record; an app
 * link with a download address starts its download.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
    }

    /**
     * Reads the saved tasks into a fresh map keyed by path. -100 marks a path with no record, so
     * the test can tell a missing record from any stored status.
     */
    private static int storedStatus(String path) {
        LinkedHashMap<String, FileDownload> stored = new LinkedHashMap<String, FileDownload>();
        new DownloadTaskStore().loadTasks(stored);
        FileDownload task = stored.get(path);
        return task == null ? -100 : task.mFileProperty.mDownload_INFO.downloadStatus;
    }

    @Test
    public void fileDownloadsAndItsRecordIsKept() throws Exception {
        File dir = server.file("books/7");
        dir.mkdirs();
        Files.write(new File(dir, "book.json").toPath(), "{\"name\":\"b7\",\"chapters\":3,\"free\":3,\"price\":5}".getBytes("UTF-8"));
        // Random(7) always yields the same 64 KB, so the downloaded file can be compared byte for
        // byte.
        byte[] content = new byte[64 * 1024];
        new Random(7).nextBytes(content);
        Files.write(new File(dir, "book.ebk3").toPath(), content);

        String path = tmp.getRoot() + "/f7.ebk3";
        FileDownloadInfor info = new FileDownloadInfor(FileDownloadInfor.PROPERTY_TYPE_OTHER, path,
                server.baseUrl() + "/download/book?bid=7", "", "f7", "64K", 1.0, "f7", true);
        FileDownloadManager manager = FileDownloadManager.getInstance();
        manager.add(info);
        FileDownload task = manager.start(path);
        // Polls up to 200 times, idling the main looper and sleeping 50 ms, until the task reaches
        // status 4.
        for (int i = 0; i < 200 && task.mDownloadInfo.downloadStatus != 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle runs any main-looper work queued as the download ended before the stored
        // record is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, task.mDownloadInfo.downloadStatus);
        assertArrayEquals(content, Files.readAllBytes(new File(path).toPath()));
        assertEquals(4, storedStatus(path));

        // Cancelling with true must drop both the stored record and the live task.
        manager.cancel(path, true);
        assertEquals(-100, storedStatus(path));
        assertNull(manager.getTask(path));

        // The same file offered by an app link is downloaded too.
        server.file("files").mkdirs();
        Files.write(server.file("files/app8.apk").toPath(), content);
        // The appurl value is URL-encoded because it contains its own scheme, colon and slashes,
        // which would otherwise break the link's query.
        ProtocolParser.onParserLink(null, "app://link?type=2&id=8&filename=app8.apk&appname=App8&appurl="
                + URLEncoder.encode(server.baseUrl() + "/files/app8.apk", "UTF-8"));
        String apkPath = ProtocolParser.getDownloadApkPath("app8.apk");
        // This is asserted right after parsing, without waiting, so the link must register the
        // task before onParserLink returns.
        FileDownload apkTask = manager.getTask(apkPath);
        assertNotNull(apkTask);
        for (int i = 0; i < 200 && apkTask.mDownloadInfo.downloadStatus != 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertArrayEquals(content, Files.readAllBytes(new File(apkPath).toPath()));
    }
}
