/*
 * Drives fee page commands the way the reader reaches that page. setUp starts ActivityFee through
 * PluginBridge from an ActivityCartoon and marks each activity as top in turn. It then takes the
 * page's "TorbeDorJS" bridge, which every test sends its JSON commands to. Because commands work
 * through the main looper and background threads, each test checks its outcome only after rounds
 * of idle. The outcomes are a finished app download, a started player, a login round trip, and a
 * reader requesting a chapter from the server.
 */
package com.torbedor.iReader.online.ui;

import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.iReader.app.TopTask;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.protocol.ProtocolParser;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.login.open.LoginActivity;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Commands of the fee page, opened as the reader opens it (PluginBridge.startActivityFee): the
 * page's bridge starts an app download and opens the audio player, and a link to the server's
 * login page opens the login screen and loads the link again once the user has signed in; its
 * download command for a book not on the device opens the reader, which fetches the chapter.
 */
@RunWith(RobolectricTestRunner.class)
public class FeePageCommandsTest {

    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    private StandInServer server;
    /**
     * Both are set in setUp before any test runs.
     */
    private ActivityFee fee;
    private JavascriptAction bridge;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
        // Marking the launcher as top before it is built, and the fee page before it is built,
        // matches the order in which a reader reaches the page.
        TopTask.onTop(ActivityCartoon.class);
        ActivityCartoon launcher = Robolectric.buildActivity(ActivityCartoon.class).setup().get();
        PluginBridge.startActivityFee(launcher, server.baseUrl() + "/page/fee/order?bid=7&cid=4", 2);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        TopTask.onTop(ActivityFee.class);
        fee = Robolectric.buildActivity(ActivityFee.class, intent).setup().get();
        idle();
        // Every command in these tests goes through this bridge, so setUp fails early if the page
        // did not register it.
        bridge = (JavascriptAction) shadowOf(fee.webView).getJavascriptInterface("TorbeDorJS");
        assertNotNull("the fee page has no bridge", bridge);
    }

    /**
     * Five rounds, each running 200 ms of looper time and then sleeping 20 ms in real time, so
     * both delayed posts and background threads can move on.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    @Test
    public void downloadSourceDownloadsTheApp() throws Exception {
        // 64 KiB of zeros gives the download something measurable to copy.
        File apk = server.file("files/app5.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[64 * 1024]);
        bridge.do_command("{\"Action\":\"downloadSource\",\"Data\":{\"downloadurl\":\"" + server.baseUrl()
                + "/files/app5.apk\",\"filename_apk\":\"app5.apk\",\"softname\":\"App 5\"}}");
        idle();
        // The task is looked up by the same path ProtocolParser gives for "app5.apk".
        FileDownload task = FileDownloadManager.getInstance().getTask(ProtocolParser.getDownloadApkPath("app5.apk"));
        assertNotNull("no app download", task);
        // Up to 50 more rounds of idle, stopping once the status reaches 4.
        for (int i = 0; i < 50 && task.mDownloadInfo.downloadStatus != 4; i++) {
            idle();
        }
        assertEquals(4, task.mDownloadInfo.downloadStatus);
        // The saved file has to be exactly 64 * 1024 = 65536 bytes long.
        assertEquals(64 * 1024, new File(ProtocolParser.getDownloadApkPath("app5.apk")).length());
    }

    @Test
    public void startVoicePlayerOpensThePlayer() throws Exception {
        bridge.do_command("{\"Action\":\"startVoicePlayer\",\"Data\":{\"BookId\":3301,\"ChapterId\":2}}");
        idle();
        Intent player = shadowOf(fee).getNextStartedActivity();
        assertNotNull("no player opened", player);
        assertEquals(ClubPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The BookId of 3301 from the command is passed on as the player's albumId.
        assertEquals(3301, player.getIntExtra("albumId", 0));
        assertEquals(26, player.getIntExtra("reqType", 0));
    }

    @Test
    public void loginLinkOpensTheLoginAndLoadsAgainAfterSigningIn() throws Exception {
        String login = server.baseUrl() + "/hybrid/author/login?from=fee";
        // A true result means the web view client handled the login link itself instead of letting
        // the view load it.
        assertTrue(shadowOf(fee.webView).getWebViewClient().shouldOverrideUrlLoading(fee.webView, login));
        idle();
        Intent intent = shadowOf(fee).getNextStartedActivity();
        assertNotNull("no login screen", intent);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Running the login screen through setup and then idling is what lets the fee page load
        // the link again.
        Robolectric.buildActivity(LoginActivity.class, intent).setup();
        idle();
        // Loaded again with the signed-in user's session.
        Uri loaded = Uri.parse(shadowOf(fee.webView).getLastLoadedUrl());
        assertEquals("/hybrid/author/login", loaded.getPath());
        // The reloaded URL keeps the login path and now carries usr=reader.
        assertEquals("reader", loaded.getQueryParameter("usr"));
    }

    @Test
    public void downloadOfABookNotOnTheDeviceOpensTheReaderThatFetchesIt() throws Exception {
        // Registers 100000 free and available blocks for the storage directory, so a free-space
        // check there finds room.
        ShadowStatFs.registerStats(new File(StorageUtil.getStorageDir()), 100000, 100000, 100000);
        int bid = 760007;
        write(server.file("reader/groups/1760007.json"), "{\"name\":\"合集\",\"books\":[" + bid + "]}");
        write(server.file("books/" + bid + "/epub/1.epub"), "第1章\n山下有一座小城。\n");
        // The book lists 2 chapters with 1 free, and only chapter 1 is served as an epub file.
        write(server.file("books/" + bid + "/book.json"), "{\"name\":\"城\",\"chapters\":2,\"free\":1,\"price\":5}");
        String url = server.baseUrl() + "/download/epub/chapter?bid=" + bid + "&cid=1";
        // The command asks for chapter 1 of the book at a price of 0 and points at the server's
        // chapter download URL.
        bridge.do_command("{\"Action\":\"download\",\"Data\":{\"Charging\":{\"isBuy\":0},\"charging\":{\"price\":0},\"download_info\":{\"file_id\":"
                + bid + ",\"file_name\":\"城\",\"type\":2,\"chapter_id\":1,\"DownloadUrl\":\"" + url + "\"},\"bookCatalog\":{\"bookId\":" + bid + "}}}");
        idle();
        // The reader is started through the application, so its Intent is taken from the
        // application's shadow.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no reader opened", open);
        Activity_BookBrowser_TXT reader = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, open).setup().get();
        boolean fetched = false;
        // Up to 30 rounds of idle, scanning the server's request log for a chapter download of
        // this bid.
        for (int i = 0; i < 30 && !fetched; i++) {
            idle();
            for (StandInServer.Request r : server.requests()) {
                fetched |= r.path.startsWith("/download/epub/chapter") && r.query.contains("bid=" + bid);
            }
        }
        assertTrue("the chapter was not requested", fetched);
        assertFalse(reader.isFinishing());
        // Not showing the open-failure toast shows the reader did not give up on the book.
        assertNotEquals(reader.getString(R.string.tip_openbook_fail), ShadowToast.getTextOfLatestToast());
    }
}
