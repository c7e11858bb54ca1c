/*
 * Each test writes a JSON file into the StandInServer's data folder and asks
 * PluginBridge.startHttpGet for it, with its second argument true. The file name is made unique by
 * System.nanoTime, so no cached copy from an earlier run can answer. Answers collects the callback
 * results in a queue, which the test thread reads with a timeout. The server's request log shows
 * whether a GET reached the network, and deleting the file between calls shows that a later answer
 * came from disk.
 */
package com.torbedor.net.httpCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.plugin.search.SearchCallback;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The plug-ins' GET through PluginBridge.startHttpGet: HttpCacheManager fetches the answer once,
 * keeps it on disk, and answers the same URL from there while the server no longer has it.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpCacheManagerTest {

    /**
     * The rule starts a fresh server and data folder for each test and points UrlBuilder at it
     * before setUp runs.
     */
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
    }

    /**
     * Turns each callback into a string in a thread-safe queue, "ok:" plus the data or
     * "error:code:msg", so callbacks from any thread can be compared on the test thread.
     */
    private static class Answers implements SearchCallback {
        final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();

        @Override
        public void onHttpEventSuccess(Object data) {
            queue.add("ok:" + data);
        }

        @Override
        public void onHttpEventError(int code, String msg) {
            queue.add("error:" + code + ":" + msg);
        }

        String next() throws InterruptedException {
            // Waits at most 10 seconds, so a missing answer fails the test here instead of hanging
            // it.
            String answer = queue.poll(10, TimeUnit.SECONDS);
            assertTrue("no answer", answer != null);
            return answer;
        }
    }

    @Test
    public void secondGetIsAnsweredFromTheDiskCache() throws Exception {
        String json = "{\"words\":[\"书\",\"book\"]}";
        File file = server.file("files/search-" + System.nanoTime() + ".json");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(json.getBytes("UTF-8"));
        out.close();
        String url = server.baseUrl() + "/files/" + file.getName();

        Answers first = new Answers();
        PluginBridge.startHttpGet(url, true, first);
        assertEquals("ok:" + json, first.next());
        // Exactly one request reached the server: the fetch that filled the cache.
        assertEquals(1, server.requests().size());

        file.delete();
        Answers second = new Answers();
        PluginBridge.startHttpGet(url, true, second);
        assertEquals("ok:" + json, second.next());
        // Still one request, so the second GET was answered without the server, which no longer
        // has the file.
        assertEquals(1, server.requests().size());

        // A URL that the server doesn't have and the cache doesn't hold is an error.
        Answers missing = new Answers();
        PluginBridge.startHttpGet(url + "?other", true, missing);
        assertEquals("error:0:error", missing.next());
    }

    @Test
    public void twoGetsOfOneUrlBothGetTheAnswer() throws Exception {
        File file = server.file("files/twice-" + System.nanoTime() + ".json");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write("{}".getBytes("UTF-8"));
        out.close();
        String url = server.baseUrl() + "/files/" + file.getName();

        Answers first = new Answers();
        Answers second = new Answers();
        // Both GETs start before either is answered, and the second is read first. The test needs
        // no order between the two callbacks, only that each gets the body.
        PluginBridge.startHttpGet(url, true, first);
        PluginBridge.startHttpGet(url, true, second);
        assertEquals("ok:{}", second.next());
        assertEquals("ok:{}", first.next());
    }
}
