/*
 * Loads a cover from the local server through ZyImageLoader, first into a ZyImageTargetView and
 * then by downloadImage into a cover file. The test counts the server's requests for
 * /files/cover.png to show when the network is used. The second downloadImage for the same URL and
 * file must be answered from the cache without a new request. await pumps the main looper so that
 * Glide and listener callbacks posted there can run.
 */
package com.torbedor.iReader.cache.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.torbedor.iReader.cache.glide.request.target.ZyImageTargetView;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * A cover from the stand-in through Glide: into the app's image view, and saved to its cover file,
 * which the next request answers from BitmapCache without the network.
 */
@RunWith(RobolectricTestRunner.class)
public class ZyImageLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
        // setUp serves an 8x8 PNG at files/cover.png; the sizes passed to the loader below match
        // it.
        File cover = server.file("files/cover.png");
        cover.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(cover);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Up to 500 rounds of idling the main looper and sleeping 20 ms; the final check is asserted
     * so that a timeout fails the test.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Matches on the path alone, so the "?v=2" requests below still count toward the same total.
     */
    private int coverRequests() {
        int n = 0;
        for (StandInServer.Request r : server.requests()) {
            n += r.path.equals("/files/cover.png") ? 1 : 0;
        }
        return n;
    }

    /**
     * Volatile fields are read by the test thread after the callbacks set them; a Boolean
     * fromCache stays null until onResponse runs.
     */
    private static class Answer implements ZyImageLoaderListener {
        volatile Bitmap bitmap;
        volatile Boolean fromCache;
        volatile Exception error;

        @Override
        public void onResponse(Bitmap bitmap, String url, boolean isFromCache) {
            this.bitmap = bitmap;
            fromCache = isFromCache;
        }

        @Override
        public void onError(Exception exception, String url, Drawable errorDrawable) {
            error = exception;
        }
    }

    @Test
    public void coverLoadsIntoTheViewAndItsSavedFileIsAnsweredFromTheCache() throws Exception {
        String url = server.baseUrl() + "/files/cover.png";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ZyImageTargetView view = new ZyImageTargetView(activity);
        // The view load is complete once the view has a drawable, and it must have made exactly
        // one request.
        ZyImageLoader.getInstance().get(view, url, 8, 8, Bitmap.Config.ARGB_8888);
        await(() -> view.getDrawable() != null);
        assertEquals(1, coverRequests());

        File saved = new File(tmp.getRoot(), "covers/cover_8");
        final Answer first = new Answer();
        // The "?v=2" query makes this URL differ from the view's, yet its request still counts
        // toward coverRequests. The first download must come from the network and leave a
        // non-empty file at the saved path.
        ZyImageLoader.getInstance().downloadImage(url + "?v=2", saved.getPath(), first, 8, 8, Bitmap.Config.ARGB_8888);
        await(() -> first.bitmap != null || first.error != null);
        // Shows the error text as the failure message if the download failed.
        assertNotNull(String.valueOf(first.error), first.bitmap);
        assertEquals(Boolean.FALSE, first.fromCache);
        assertTrue(saved.length() > 0);

        final Answer again = new Answer();
        // The same URL and saved path a second time must be reported as coming from the cache.
        ZyImageLoader.getInstance().downloadImage(url + "?v=2", saved.getPath(), again, 8, 8, Bitmap.Config.ARGB_8888);
        await(() -> again.bitmap != null || again.error != null);
        assertNotNull(String.valueOf(again.error), again.bitmap);
        assertEquals(Boolean.TRUE, again.fromCache);
        // Two requests in total, one for the view and one for the first download, so the repeat
        // never reached the server.
        assertEquals(2, coverRequests());
    }
}
