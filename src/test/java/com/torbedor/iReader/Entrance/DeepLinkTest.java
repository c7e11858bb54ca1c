package com.torbedor.iReader.Entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.IntentKeys;
import com.torbedor.iReader.app.TopTask;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.login.open.LoginActivity;
import com.torbedor.provider.ReadComponentProviderImpl;
import com.torbedor.router.api.Router;
import com.torbedor.stubserver.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/**
 * A deep link as the host hands it to the reader (ReadComponentProviderImpl.onHandler ->
 * DeepLinkHandler) and URLs opened by UrlLauncher reach their screens: an online link the
 * ActivityOnline route (whose resolveFragment gives no page, so it closes at once), a read link
 * for a book on disk the reader, a plain web URL ActivityWeb.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The base URL goes to UrlBuilder before any test runs, so requests the code builds are
        // sent to this server.
        server = new StandInServer(Files.createTempDirectory("link").toFile()).start(0);
        UrlBuilder.setBaseUrl(server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        // Stopping once after all tests matches the single start in startServer, because every
        // test shares the same server.
        server.stop();
    }

    /**
     * TopTask.onTop has to run before the activity is built, because AppState.setCurrActivity only
     * accepts an activity the system reports on top. The assertion fails early if that did not
     * happen.
     */
    private static ActivityCartoon launcherOnTop() {
        TopTask.onTop(ActivityCartoon.class);
        ActivityCartoon launcher = Robolectric.buildActivity(ActivityCartoon.class).setup().get();
        assertEquals(launcher, AppState.getCurrActivity());
        return launcher;
    }

    private static Intent link(String json) {
        String data = Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
        return new Intent(Intent.ACTION_VIEW, Uri.parse("androidzhangyueireader://" + data));
    }

    private static ReadComponentProviderImpl reader() {
        // The provider is looked up by its route path and cast to the concrete class, so the test
        // can call onHandler and onNewHandler on it.
        return (ReadComponentProviderImpl) Router.getInstance().getProvider("/readcomponent/ReadComponentProviderImpl");
    }

    @Test
    public void onlineLinkReachesOnlineScreen() {
        ActivityCartoon launcher = launcherOnTop();
        reader().onHandler(link("{\"Action\":\"weixin_online\",\"Data\":{\"url\":\"" + server.baseUrl() + "/page/a\"}}"));
        // Without idling, anything the handler posted to the main thread would not have run yet,
        // and getNextStartedActivity could return null.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("online link started nothing", started);
        assertEquals(ActivityOnline.class.getName(), started.getComponent().getClassName());
        // Only the prefix is checked, so the started URL may carry extra text after /page/a. The
        // URL itself is the failure message.
        assertTrue(started.getStringExtra("url"), started.getStringExtra("url").startsWith(server.baseUrl() + "/page/a"));
        // resolveFragment finds no page for any URL, so the screen closes as it opens.
        Activity online = Robolectric.buildActivity(ActivityOnline.class, started).create().get();
        assertTrue(online.isFinishing());
    }

    @Test
    public void readLinkForBookOnDiskOpensReader() throws Exception {
        ActivityCartoon launcher = launcherOnTop();
        // The name is appended straight to getBookDir(), and the same string is expected later as
        // the reader's file path.
        File book = new File(AppPaths.getBookDir() + "b.epub");
        book.getParentFile().mkdirs();
        // The file only has to exist on disk. The test checks which screen starts and what values
        // it gets, not the book's content.
        Files.write(book.toPath(), new byte[]{1});
        // FileId 31 and ChapterId 3 come out as bookId 31 and chapter index 2 in the assertions
        // below. So the chapter id arrives one lower, as a zero-based index.
        reader().onHandler(link("{\"Action\":\"weixin_read\",\"Data\":{\"FileName\":\"b.epub\",\"FileId\":31,"
                + "\"Type\":2,\"ChapterId\":3}}"));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("read link opened nothing", started);
        assertEquals(Activity_BookBrowser_TXT.class.getName(), started.getComponent().getClassName());
        // opened() reads from the "OpenBundle" extra when there is one, so the check holds
        // whichever way the reader's values were packed.
        assertEquals(AppPaths.getBookDir() + "b.epub", opened(started).getString(IntentKeys.filePathKey));
        assertEquals(31, opened(started).getInt(IntentKeys.bookIdKey));
        assertEquals(2, opened(started).getInt(IntentKeys.chapIndexKey));
    }

    @Test
    public void webUrlReachesWebScreen() {
        ActivityCartoon launcher = launcherOnTop();
        // With the first flag set to true, the test expects the needStartBookShelf extra to be
        // true on the ActivityWeb intent.
        UrlLauncher.startOnlineURLnew(launcher, server.baseUrl() + "/page/w", true, false, 0);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ActivityWeb.class.getName(), started.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/page/w", started.getStringExtra("url"));
        assertTrue(started.getBooleanExtra("needStartBookShelf", false));
    }

    @Test
    public void hybridLoginLinkWithoutQueryOpensLogin() {
        ActivityCartoon launcher = launcherOnTop();
        // This goes through onNewHandler rather than onHandler, with a plain http URL to the
        // server's login path and no query string. It expects LoginActivity as the result.
        reader().onNewHandler(new Intent(Intent.ACTION_VIEW, Uri.parse(server.baseUrl() + "/hybrid/author/login")));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("login link opened nothing", started);
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The values the reader is opened with: its "OpenBundle" where BookOpener fills one, else the extras. */
    static Bundle opened(Intent intent) {
        Bundle open = intent.getBundleExtra("OpenBundle");
        // getBundleExtra gives null when no bundle is stored under that key, so the plain extras
        // are the fallback.
        return open != null ? open : intent.getExtras();
    }
}
