/*
 * Starts the download service and a held app download, and checks the notification while the file
 * is still in transit. The test sets AppState itself and runs its own StandInServer, because it
 * uses no server rule. FileDownloadManager.getInstance() must come before buildService, since the
 * service is built from the next started-service intent that the manager's event handler leaves
 * behind. A latch keeps the server from answering /held/ until the notification's title and tap
 * target have been asserted. The download is then let through, and the notification must be gone
 * once the task reaches status 4.
 */
package com.torbedor.iReader.fileDownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.protocol.ProtocolParser;
import com.torbedor.stubserver.StandInServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The download notification (ServiceDownloadNC): the download manager's event handler starts the
 * service; an app (APK) download that the user started shows in its notification, whose tap opens
 * the host's welcome screen, and the notification is gone when the download ends. The download
 * manager lives for the whole process, so this runs in a class (and JVM) of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceDownloadNCTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void appDownloadShowsItsNotificationUntilItEnds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppState.application = app;
        AppState.setmAppContext(app);
        // Port 0 lets the server take any free port; UrlBuilder is pointed at the address it
        // chose.
        StandInServer server = new StandInServer(tmp.newFolder("data")).start(0);
        UrlBuilder.setBaseUrl(server.baseUrl());
        // The app file is held back until the notification has been looked at.
        final File apk = tmp.newFile("app8.apk");
        Files.write(apk.toPath(), new byte[256 * 1024]);
        // The /held/ handler waits on this latch for up to 10 seconds and then sends the file
        // anyway, so a failed assertion cannot leave the server hanging.
        final CountDownLatch release = new CountDownLatch(1);
        server.route("/held/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                StandInServer.sendFile(ex, apk, "application/vnd.android.package-archive");
            }
        });

        FileDownloadManager manager = FileDownloadManager.getInstance();
        // Uses the intent the manager's handler sent to start the service; if the manager had not
        // started it, there would be no intent to build from.
        ServiceController<ServiceDownloadNC> service = Robolectric.buildService(ServiceDownloadNC.class,
                shadowOf(app).getNextStartedService()).create();
        // Runs the main looper for a simulated second so that the service's posted setup
        // completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The apk file name, the download URL and the display name come from the JSON keys that
        // ProtocolParser.onParserApk reads.
        FileDownloadInfor info = ProtocolParser.onParserApk(new JSONObject().put("filename_apk", "app8.apk")
                .put("downloadurl", server.baseUrl() + "/held/app8.apk").put("softname", "App 8"));
        manager.add(info);
        FileDownload task = manager.start(info.getFilePath());
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is looked up by its tag and id while the download is still held.
        Notification shown = shadowOf(notifications).getNotification("downloadNFC", 7500003);
        // The title is the softname "App 8" followed by a fixed suffix.
        assertEquals("App 8 正在下载", shadowOf(shown).getContentTitle().toString());
        assertEquals(new ComponentName(app, ActivityCartoon.class), shadowOf(shown.contentIntent).getSavedIntent().getComponent());

        // Releases the held response so that the download can finish.
        release.countDown();
        for (int i = 0; i < 200 && task.mDownloadInfo.downloadStatus != 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, task.mDownloadInfo.downloadStatus);
        // The same tag and id must no longer have a notification once the task reaches status 4.
        assertNull(shadowOf(notifications).getNotification("downloadNFC", 7500003));
        // Nothing else tears the service or the server down, so the test does it here.
        service.destroy();
        server.stop();
    }
}
