/*
 * Checks BitmapCache end to end under Robolectric against the local HTTP server from
 * StandInServerRule. Each request goes through BitmapCache.getInstance().get with an Answer
 * listener. The listener records the result or the error, whether it was delivered immediately,
 * and whether it ran on the main looper. await then pumps the main looper until the listener holds
 * an answer. The cache is a process-wide singleton, so the repeat request for the same path
 * depends on the first load having filled it.
 */
package com.torbedor.iReader.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The image cache: a local file and a download from the stand-in reach the listener on the main
 * thread and land in the cache; a second request is answered at once from memory.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {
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
     * Polls up to 500 times, idling the main looper before each 20 ms sleep so that callbacks
     * posted there get to run, about 10 seconds in all. The last call is asserted on its own, so a
     * timeout fails with "timed out" instead of passing unnoticed.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * The fields are volatile because a callback may write them on another thread while await
     * reads them on the test thread. done() counts either outcome, so an error also ends the wait.
     */
    private static class Answer implements ImageCacheListener {
        volatile ImageCacheResult result;
        /**
         * Boolean rather than boolean, so null shows that onResponse never ran, which is distinct
         * from false.
         */
        volatile Boolean immediate;
        volatile ErrorVolley error;
        volatile boolean onMain;

        @Override
        public void onResponse(ImageCacheResult result, boolean isImmediately) {
            this.result = result;
            immediate = isImmediately;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onErrorResponse(ErrorVolley error) {
            this.error = error;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        boolean done() {
            return result != null || error != null;
        }
    }

    /**
     * Writes a 4x4 ARGB_8888 bitmap as a PNG, creating parent directories first. The same helper
     * makes both the local file and the file the server serves.
     */
    private static void png(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void localAndDownloadedImagesAreCachedAndAMemoryHitIsImmediate() throws Exception {
        File local = tmp.newFile("local.png");
        png(local);
        final Answer first = new Answer();
        // A null URL with a local path asks the cache to load that file; the first answer must
        // arrive later, on the main looper.
        BitmapCache.getInstance().get(null, local.getPath(), first);
        await(first::done);
        assertTrue(first.result != null && first.onMain);
        assertEquals(Boolean.FALSE, first.immediate);

        Answer again = new Answer();
        // There is no await here: the answer must already be set when get returns, because the
        // first load left the bitmap in memory.
        BitmapCache.getInstance().get(null, local.getPath(), again);
        assertTrue(again.result != null);
        assertEquals(Boolean.TRUE, again.immediate);

        png(server.file("files/cover.png"));
        // The key is a path under covers/, which does not exist yet; the downloaded image is
        // expected to be written there.
        File key = new File(tmp.getRoot(), "covers/cover_1");
        final Answer net = new Answer();
        BitmapCache.getInstance().get(server.baseUrl() + "/files/cover.png", key.getPath(), net);
        await(net::done);
        assertTrue(net.result != null && net.onMain);
        // Equal lengths show that the bytes were stored as the server sent them.
        assertEquals(server.file("files/cover.png").length(), key.length());
    }

    @Test
    public void missingImageAnswersTheErrorOnTheMainThread() throws Exception {
        final Answer net = new Answer();
        // The server has no none.png, so the request fails, and the error must reach the listener
        // on the main looper with no result.
        BitmapCache.getInstance().get(server.baseUrl() + "/files/none.png", new File(tmp.getRoot(), "none").getPath(), net);
        await(net::done);
        assertTrue(net.error != null && net.result == null && net.onMain);
    }
}
