package com.torbedor.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The network layer's jobs against the stand-in server (text GET, form POST, the JSONCacheFile
 * route, gzip bytes, an interrupted and resumed download) and its error paths (404 after the
 * retries, cancel).
 */
@RunWith(RobolectricTestRunner.class)
public class HttpChannelTest {

    /**
     * The folder for download destinations.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Each test takes the server the rule holds, with its files and recorded requests.
        server = standIn.get();
    }

    /** Collects the events of one channel. */
    private static class Events implements OnHttpEventListener {
        /**
         * A blocking queue, because events come from the channel's threads while the test thread
         * waits on poll.
         */
        final BlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();

        @Override
        public void onHttpEvent(AbsHttpChannel channel, int what, Object obj) {
            queue.add(new Object[] {what, obj});
        }

        /** The payload of the first event 0, 5, 6 or 7. */
        Object[] end() throws InterruptedException {
            while (true) {
                // Each wait lasts up to ten seconds; a null means no event came, and the test
                // fails.
                Object[] event = queue.poll(10, TimeUnit.SECONDS);
                assertTrue("no answer", event != null);
                int what = (Integer) event[0];
                if (what == 0 || what == 5 || what == 6 || what == 7) {
                    return event;
                }
            }
        }

        /** The payload of the first end event, which must be what. */
        Object payload(int what) throws InterruptedException {
            Object[] event = end();
            // On a mismatch, the message shows the code and payload that came instead.
            assertEquals("event " + event[0] + ": " + event[1], what, event[0]);
            return event[1];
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
        // NET_ONLY forces a network fetch, which ends in event 5 with the text.
        channel.getUrlString(url, HttpChannel.CacheMode.NET_ONLY.getRequstType(), 1);
        assertEquals(json, get.payload(5));

        Map<String, String> form = new HashMap<String, String>();
        form.put("data", "{\"event_id\":\"test\",\"params\":{\"a\":1}}");
        form.put("topic", "t");
        Events post = new Events();
        HttpChannel poster = new HttpChannel();
        poster.setOnHttpEventListener(post);
        // The form POST goes to the server's log route. Its JSON reply must have code 0 and a
        // stored name that exists as a file under reports/.
        poster.getUrlString(UrlBuilder.baseUrl + "/log_agent/rlog", form);
        String answer = (String) post.payload(5);
        JSONObject reply = new JSONObject(answer);
        assertEquals(answer, 0, reply.getInt("code"));
        assertTrue(server.file("reports/" + reply.getString("stored")).isFile());

        // The file is gone from the server, so only the cache can answer now.
        server.file("files/shelf.json").delete();
        // The request count before the cache reads; it must not grow, which shows the cache alone
        // answered.
        int before = server.requests().size();
        String[] cached = new String[1];
        HttpChannel second = cacheReader(cached);
        // The first channel writes the cache after its listener has the text: wait for it.
        for (int i = 0; i < 50 && cached[0] == null; i++) {
            // CACHE_ONLE reads only the cache, tried up to 50 times 100 ms apart, about five
            // seconds in all.
            second.getUrlString(url, HttpChannel.CacheMode.CACHE_ONLE.getRequstType(), 1);
            if (cached[0] == null) {
                Thread.sleep(100);
            }
        }
        assertEquals(json, cached[0]);
        assertEquals(before, server.requests().size());
    }

    @Test
    public void cachedPostAnswersTheSameBodyAgain() throws Exception {
        String json = "{\"code\":0,\"body\":{\"fee\":3}}";
        write(server.file("files/fee.json"), json.getBytes("UTF-8"));
        String url = UrlBuilder.appendURLParam(UrlBuilder.baseUrl + "/files/fee.json");
        Events first = new Events();
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(first);
        // The same body bytes as in the cached call below; after this call the server has recorded
        // its one request.
        channel.getUrlString(url, "id=7".getBytes("UTF-8"), HttpChannel.CacheMode.NET_ONLY.getRequstType(), 1);
        assertEquals(json, first.payload(5));

        // Each call passes a new array of the same body; the cache written after the first answers it.
        String[] cached = new String[1];
        HttpChannel again = cacheReader(cached);
        for (int i = 0; i < 50 && cached[0] == null; i++) {
            again.getUrlString(url, "id=7".getBytes("UTF-8"), HttpChannel.CacheMode.CACHE_ONLE.getRequstType(), 1);
            Thread.sleep(100);
        }
        assertEquals(json, cached[0]);
        // Still one request, so the cached read never reached the server.
        assertEquals(1, server.requests().size());
    }

    @Test
    public void gzipBytesAreUnpacked() throws Exception {
        byte[] content = new byte[20000];
        for (int i = 0; i < content.length; i++) {
            // The content repeats runs of "chapter N". For i = 500, i / 50 is 10 and i % 9 is 5,
            // which picks the sixth character of "chapter 10". The string has at least nine
            // characters, so charAt stays in range.
            content[i] = (byte) ("chapter " + (i / 50)).charAt(i % 9);
        }
        write(server.file("files/c.bin"), content);

        Events events = new Events();
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(events);
        // enableGZip makes the request carry accept-encoding gzip, which the server recorded. The
        // bytes in event 6 must equal the original content, and the channel must report no
        // content-encoding.
        channel.enableGZip();
        channel.getUrlByteArray(server.baseUrl() + "/files/c.bin");
        assertArrayEquals(content, (byte[]) events.payload(6));
        assertEquals("gzip", server.requests().get(0).headers.get("accept-encoding"));
        assertNull(channel.getResponseProperty("content-encoding"));
    }

    @Test
    public void interruptedDownloadResumesToTheWholeFile() throws Exception {
        byte[] content = new byte[256 * 1024];
        new Random(4).nextBytes(content);
        write(server.file("files/book.ebk3"), content);
        String url = server.baseUrl() + "/files/book.ebk3";
        final File dest = new File(tmp.getRoot(), "dl/book.ebk3");

        final BlockingQueue<Integer> afterCancel = new LinkedBlockingQueue<Integer>();
        final AtomicBoolean canceled = new AtomicBoolean();
        HttpChannel first = new HttpChannel();
        // A 4 KB buffer makes the file grow in small steps, so the cancel at 16 KB falls well
        // inside the 256 KB file.
        first.setRecvBufSize(4096);
        first.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object obj) {
                if (canceled.get()) {
                    afterCancel.add(what);
                } else if (what == 8 && ((DATA_ON_FILE) obj).fileWriteLength >= 16 * 1024) {
                    canceled.set(true);
                    channel.cancel();
                }
            }
        });
        first.getUrlFile(url, dest.getPath());
        // Waits up to ten seconds, in 100 ms sleeps, for the cancel.
        for (int i = 0; i < 100 && !canceled.get(); i++) {
            Thread.sleep(100);
        }
        assertTrue(canceled.get());
        // A cancelled download sends nothing more: no progress, no end, no error.
        assertNull(afterCancel.poll(500, TimeUnit.MILLISECONDS));
        // The partial file's length is the offset the resume must ask for.
        long partial = dest.length();
        assertTrue("partial " + partial, partial > 0 && partial < content.length);

        Events events = new Events();
        HttpChannel second = new HttpChannel();
        second.setOnHttpEventListener(events);
        // The server's last request must carry bytes=partial-, and event 7 must name the
        // destination, whose content then equals all 262144 bytes.
        second.getUrlFileContinue(url, dest.getPath());
        assertEquals(dest.getPath(), events.payload(7));
        assertArrayEquals(content, Files.readAllBytes(dest.toPath()));
        StandInServer.Request last = server.requests().get(server.requests().size() - 1);
        assertEquals("bytes=" + partial + "-", last.headers.get("range"));

        // Resuming a whole file: the server refuses the range (416), and the download ends.
        Events whole = new Events();
        HttpChannel third = new HttpChannel();
        third.setOnHttpEventListener(whole);
        third.getUrlFileContinue(url, dest.getPath());
        assertEquals(dest.getPath(), whole.payload(7));
        assertArrayEquals(content, Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void notFoundIsOneErrorEventAfterTheRetries() throws Exception {
        Events events = new Events();
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(events);
        // Two retries after the first attempt make three requests. Only then does one event 0
        // come, with text that holds 404, and no further event arrives within 300 ms.
        channel.setMaxRetryCount(2);
        channel.getUrlString(server.baseUrl() + "/files/none.json");
        assertTrue(String.valueOf(events.payload(0)).contains("404"));
        assertEquals(3, server.requests().size());
        assertNull(events.queue.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void cancelledRequestSendsNoEvent() throws Exception {
        // A server that takes the request and never answers until it is closed.
        ServerSocket silent = new ServerSocket(0);
        Events events = new Events();
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(events);
        // The channel connects on its own thread. The ten-second setSoTimeout bounds how long
        // accept waits for it, instead of blocking the test for good.
        channel.getUrlString("http://127.0.0.1:" + silent.getLocalPort() + "/slow");
        silent.setSoTimeout(10000);
        Socket accepted = silent.accept();
        // The pause lets the request reach the socket before the cancel. Closing the socket
        // afterwards must not bring an error event either.
        Thread.sleep(200);
        channel.cancel();
        accepted.close();
        silent.close();
        assertNull(events.queue.poll(1500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void requestThatCannotBeBuiltFailsAndFreesItsState() throws Exception {
        Map<String, String> body = new HashMap<String, String>();
        // The null form value is what this request cannot be built from.
        body.put("name", null);
        NetRequest request = new NetRequest.Builder().url(UrlBuilder.baseUrl + "/files/shelf.json").asPost()
                .body(body).callbackOnUiThread(false).build();
        final NetResponse[] failed = new NetResponse[1];
        DataState state = new DataState();
        request.enqueue(state, new NetListener() {
            @Override
            public void onSuccess(NetResponse response) {
            }

            @Override
            public void onFail(NetResponse response) {
                failed[0] = response;
            }
        });
        // There is no wait here: with callbackOnUiThread false, onFail has run with CODE_NET_ERROR
        // before enqueue returns, and the DataState is no longer loading.
        assertEquals(NetRequest.CODE_NET_ERROR, failed[0].code);
        assertFalse(state.loading);
    }

    @Test
    public void cacheAnswerWithNoRequestAfterItFreesTheState() throws Exception {
        write(server.file("files/list.json"), "{\"code\":0,\"msg\":\"ok\"}".getBytes("UTF-8"));
        NetRequest.Builder builder = new NetRequest.Builder().url(server.baseUrl() + "/files/list.json")
                .urlAppend(false).callbackOnUiThread(false);
        final BlockingQueue<Integer> codes = new LinkedBlockingQueue<Integer>();
        NetListener listener = new NetListener() {
            @Override
            public void onSuccess(NetResponse response) {
                codes.add(response.code);
            }

            @Override
            public void onFail(NetResponse response) {
                codes.add(response.code);
            }
        };
        builder.build().enqueue(null, listener);
        assertEquals(Integer.valueOf(NetRequest.CODE_NET_SUCCESS), codes.poll(10, TimeUnit.SECONDS));

        // The cache is written after the listener has the answer: ask until the cache gives it.
        builder.cacheMode(HttpChannel.CacheMode.CACHE_ELSE_NET.getRequstType());
        DataState state = new DataState();
        // Each try gets a fresh DataState, and the loop stops at the first CODE_CACHE_SUCCESS. The
        // last state, the one that request used, must not be loading.
        for (int i = 0; i < 50 && !codes.contains(NetRequest.CODE_CACHE_SUCCESS); i++) {
            state = new DataState();
            builder.build().enqueue(state, listener);
            Thread.sleep(100);
        }
        assertTrue(codes.contains(NetRequest.CODE_CACHE_SUCCESS));
        assertFalse(state.loading);
    }

    /** A channel that keeps the text its cache offers in cached[0]. */
    private static HttpChannel cacheReader(final String[] cached) {
        // The Events listener takes the channel's events but is never read. isCacheAvailable
        // stores the text and returns true to accept it.
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new Events());
        channel.setOnHttpCacheAvailableListener(new OnHttpCacheAvailableListener() {
            @Override
            public boolean isCacheAvailable(String text) {
                cached[0] = text;
                return true;
            }
        });
        return channel;
    }

    /**
     * Creates the parent folders first, so a path inside the server's files folder can be written.
     */
    private static void write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }
}
