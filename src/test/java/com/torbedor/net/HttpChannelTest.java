package com.torbedor.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.stubserver.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The network layer's jobs against the stand-in server: text GET and POST, the JSONCacheFile
 * route, and a file download that is interrupted and resumed.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpChannelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppState.application = RuntimeEnvironment.getApplication();
        AppState.setmAppContext(RuntimeEnvironment.getApplication());
        server = new StandInServer(tmp.newFolder("data")).start(0);
        UrlBuilder.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Collects the events of one channel. */
    private static class Events implements OnHttpEventListener {
        final BlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();

        @Override
        public void onHttpEvent(AbsHttpChannel channel, int what, Object obj) {
            queue.add(new Object[] {what, obj});
        }

        /** The payload of the first event 5 or 0; fails on 0. */
        String text() throws InterruptedException {
            while (true) {
                Object[] event = queue.poll(10, TimeUnit.SECONDS);
                assertTrue("no answer", event != null);
                if ((Integer) event[0] == 0) {
                    throw new AssertionError("error event: " + event[1]);
                }
                if ((Integer) event[0] == 5) {
                    return (String) event[1];
                }
            }
        }
    }

    @Test
    public void getAndPostReachServerAndCacheAnswersTheSecondGet() throws Exception {
        String json = "{\"code\":0,\"body\":{\"books\":[7,9]}}";
        write(server.file("files/shelf.json"), json.getBytes("UTF-8"));
        String url = UrlBuilder.appendURLParam(UrlBuilder.baseUrl + "/files/shelf.json");

        Events get = new Events();
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(get);
        channel.getUrlString(url, HttpChannel.CacheMode.NET_ONLY.getRequstType(), 1);
        assertEquals(json, get.text());

        Map<String, String> form = new HashMap<String, String>();
        form.put("data", "{\"event_id\":\"test\",\"params\":{\"a\":1}}");
        form.put("topic", "t");
        Events post = new Events();
        HttpChannel poster = new HttpChannel();
        poster.setOnHttpEventListener(post);
        poster.getUrlString(UrlBuilder.baseUrl + "/log_agent/rlog", form);
        String answer = post.text();
        JSONObject reply = new JSONObject(answer);
        assertEquals(answer, 0, reply.getInt("code"));
        assertTrue(server.file("reports/" + reply.getString("stored")).isFile());

        // The file is gone from the server, so only the cache can answer now.
        server.file("files/shelf.json").delete();
        int before = server.requests().size();
        final String[] cached = new String[1];
        HttpChannel second = new HttpChannel();
        second.setOnHttpEventListener(new Events());
        second.setOnHttpCacheAvailableListener(new OnHttpCacheAvailableListener() {
            @Override
            public boolean isCacheAvailable(String text) {
                cached[0] = text;
                return true;
            }
        });
        for (int i = 0; i < 50 && cached[0] == null; i++) {
            second.getUrlString(url, HttpChannel.CacheMode.CACHE_ONLE.getRequstType(), 1);
            if (cached[0] == null) {
                Thread.sleep(100);
            }
        }
        assertEquals(json, cached[0]);
        assertEquals(before, server.requests().size());
    }

    @Test
    public void interruptedDownloadResumesToTheWholeFile() throws Exception {
        byte[] content = new byte[256 * 1024];
        new Random(4).nextBytes(content);
        write(server.file("files/book.ebk3"), content);
        String url = server.baseUrl() + "/files/book.ebk3";
        final File dest = new File(tmp.getRoot(), "dl/book.ebk3");

        final CountDownLatch stopped = new CountDownLatch(1);
        HttpChannel first = new HttpChannel();
        first.setRecvBufSize(4096);
        first.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object obj) {
                if (what == 8 && ((DATA_ON_FILE) obj).fileWriteLength >= 16 * 1024) {
                    channel.cancel();
                    stopped.countDown();
                }
            }
        });
        first.getUrlFile(url, dest.getPath());
        assertTrue(stopped.await(10, TimeUnit.SECONDS));
        Thread.sleep(200);
        long partial = dest.length();
        assertTrue("partial " + partial, partial > 0 && partial < content.length);

        final CountDownLatch done = new CountDownLatch(1);
        final Object[] error = new Object[1];
        HttpChannel second = new HttpChannel();
        second.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object obj) {
                if (what == 7 || what == 0) {
                    error[0] = what == 0 ? obj : null;
                    done.countDown();
                }
            }
        });
        second.setRequestProperty("Range", "bytes=" + partial + "-");
        second.getUrlFileContinue(url, dest.getPath());
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(null, error[0]);
        assertArrayEquals(content, Files.readAllBytes(dest.toPath()));
        boolean resumed = false;
        for (StandInServer.Request r : server.requests()) {
            resumed |= ("bytes=" + partial + "-").equals(r.headers.get("range"));
        }
        assertTrue(resumed);
    }

    private static void write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }
}
