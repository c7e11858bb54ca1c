/*
 * Checks an online page from the StandInServerRule's server, from launch to cache. UrlLauncher
 * starts ActivityOnline with the page URL, and a CustomWebView built by hand loads that URL. The
 * JavaScript bridge is attached only for the app's own host and hands the session id only to the
 * app's own pages. Separately, WebViewCache reads a JSON config from the server and downloads each
 * resource it names into the local cache.
 */
package com.torbedor.iReader.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.Entrance.UrlLauncher;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * An online page of the stand-in: UrlLauncher opens ActivityOnline with it, CustomWebView loads it
 * with the JavaScript bridge attached for the app's own host and the bridge answers the page;
 * WebViewCache fetches its config and the resources it names.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlinePageTest {
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
    }

    @Test
    public void pageOpensInTheWebViewWithTheBridgeForTheAppsHost() throws Exception {
        // The page lives on the server's own host, which counts as the app's host for the bridge
        // checks below.
        String page = server.baseUrl() + "/files/page.html";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UrlLauncher.startOnlineURL(activity, page, "Page");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityOnline.class.getName(), started.getComponent().getClassName());
        assertEquals(page, started.getStringExtra("url"));

        // The test builds the web view itself instead of running ActivityOnline, and loads the URL
        // carried in the started Intent.
        CustomWebView web = new CustomWebView(activity);
        // The listener ignores every event, because only loading and the bridge are under test.
        web.init((view, event, data) -> { });
        web.loadUrl(started.getStringExtra("url"));
        shadowOf(Looper.getMainLooper()).idle();
        // The URL is expected to come back with a query string added, so only its start is
        // compared.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(page + "?"));
        assertTrue(CustomWebView.needEnableJavascriptInterface(page));
        assertFalse(CustomWebView.needEnableJavascriptInterface("https://elsewhere.example/page.html"));
        Object bridge = shadowOf(web).getJavascriptInterface("TorbeDorJS");
        // The object registered under "TorbeDorJS" has to be the very instance the web view
        // exposes.
        assertSame(web.getJavascriptAction(), bridge);

        // The page stores a value through the bridge and reads it back.
        assertTrue(((JavascriptAction) bridge).SetData("lastTab", "shelf"));
        assertEquals("shelf", ((JavascriptAction) bridge).GetData("lastTab"));
    }

    @Test
    public void sessionIdGoesOnlyToTheAppsOwnPages() throws Exception {
        ZYLoginUtil.signIn("reader");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomWebView web = new CustomWebView(activity);
        web.init((view, event, data) -> { });
        web.loadUrl(server.baseUrl() + "/files/page.html");
        JavascriptAction bridge = web.getJavascriptAction();
        // On the app's own page the bridge returns the signed-in session id.
        assertEquals(ZYLoginUtil.getZYsid(), bridge.get_sid(""));

        // The page sends the web view on to another site through the bridge.
        bridge.goOnline("{\"WindowType\":1,\"Data\":{\"ActionURL\":\"https://elsewhere.example/page.html\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        // Once the view has moved to another host, the bridge returns an empty string instead of
        // the session id.
        assertEquals("", bridge.get_sid(""));
        ZYLoginUtil.signOut();
    }

    @Test
    public void webCacheFetchesItsConfigAndTheResourcesItNames() throws Exception {
        byte[] js = "var shelf = 1;".getBytes("UTF-8");
        File files = server.file("files");
        files.mkdirs();
        Files.write(new File(files, "app.js").toPath(), js);
        // The config lists the server as an allowed domain, names a zip, and names one source
        // whose size matches the bytes written. It is stored as "files_app.js".
        JSONObject conf = new JSONObject()
                .put("domain", new JSONArray().put(server.baseUrl()))
                .put("zip", new JSONObject().put("url", "/files/all.zip").put("size", 1000).put("fileName", "all.zip"))
                .put("source", new JSONArray().put(new JSONObject().put("url", "/files/app.js")
                        .put("size", js.length).put("fileName", "files_app.js")));
        server.file("online").mkdirs();
        Files.write(server.file("online/webcache.json").toPath(), conf.toString().getBytes("UTF-8"));
        // Deleting any earlier copy means an existing file afterwards can only come from this
        // update.
        File cached = new File(WebViewCache.getCacheFilePath("files_app.js"));
        cached.delete();

        new WebViewCache().updateCachePre();
        // Polls for up to 250 rounds of 20 ms, idling the main looper each time, until the
        // download finishes.
        for (int i = 0; i < 250 && !cached.isFile(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(js.length, cached.length());
        // A request for the same path on a different host is still answered from the cache.
        assertNotNull(WebViewCache.shouldInterceptRequest("https://cdn.example/files/app.js"));
    }
}
