/*
 * Checks that PluginBridge.getCoverDrawable loads a cover from an address on the StandInServer.
 * The test requests one address with no file behind it and one backed by a 7 by 5 PNG. It polls
 * with await until the server has seen the first request and the second drawable reports width 7.
 * The drawable for the missing address must keep the default picture's width.
 */
package com.torbedor.iReader.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.torbedor.cartoonreader.R;
import com.torbedor.iReader.cache.BitmapCache;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * A plug-in asks PluginBridge for a cover by its address: the cover is fetched from the server and
 * replaces the default picture; an address the server lacks leaves the default.
 */
@RunWith(RobolectricTestRunner.class)
public class CoverByAddressTest {
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
    }

    /**
     * Up to 500 rounds of idling the main looper and sleeping 20 ms, about 10 seconds, then a
     * final check that fails with "timed out".
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    @Test
    public void coverAddressLoadsAndAMissingOneKeepsTheDefault() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cover = server.file("files/covers/7.png");
        cover.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cover);
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Width of the default icon_mark bitmap from BitmapCache, the size the missing cover must
        // keep.
        int defaultWidth = BitmapCache.getInstance().get(app, R.mipmap.icon_mark).getWidth();

        // No file exists at covers/8.png, so the server has nothing to send for this address.
        final Drawable missing = PluginBridge.getCoverDrawable(app, R.mipmap.icon_mark, null,
                server.baseUrl() + "/files/covers/8.png", "Book Eight", null, null);
        // Waiting until the server logged the request for 8.png shows the fetch was at least
        // attempted before the default is checked.
        await(() -> standIn.requested("/files/covers/8.png"));
        final Drawable found = PluginBridge.getCoverDrawable(app, R.mipmap.icon_mark, null,
                server.baseUrl() + "/files/covers/7.png", "Book Seven", null, null);
        // Polled because the cover arrives after the call returns; width 7 and height 5 show the
        // drawable took the downloaded bitmap.
        await(() -> found.getIntrinsicWidth() == 7);
        assertEquals(5, found.getIntrinsicHeight());
        // Checked last, after the second cover loaded, so a late change from the failed fetch
        // would also show here.
        assertEquals(defaultWidth, missing.getIntrinsicWidth());
    }
}
