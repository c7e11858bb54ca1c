/*
 * Checks the DRM time fallback: the local server refuses /fee/drm/time. The listener that start-up
 * keeps in AppInitializer must then set the engine's time from the device clock. The test reuses
 * that listener through reflection on a fresh DRMHelperPlugin.
 */
package com.torbedor.iReader.core.drm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.ReadComponent.CommonLayer.Download.drm.DrmCallback;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.AppInitializer;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The DRM time at start-up: the stand-in refuses /fee/drm/time, so the start-up's own listener
 * sets the engine's time from the device clock.
 */
@RunWith(RobolectricTestRunner.class)
public class DrmTimeTest {
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
    }

    @Test
    public void refusedServerTimeFallsBackToTheDeviceClock() throws Exception {
        // Seeds the engine time with "1000", so a value close to now can only have come from the
        // listener.
        core.setMemTime("1000");
        // The listener is a private static field, so reflection reads it with a null receiver.
        Field f = AppInitializer.class.getDeclaredField("drmTimeStampListener");
        f.setAccessible(true);
        DrmCallback startupListener = (DrmCallback) f.get(null);
        DRMHelperPlugin helper = new DRMHelperPlugin();
        helper.setDRMTimeStampListener(startupListener);
        helper.getTimeStamp();
        long now = System.currentTimeMillis() / 1000;
        // Polls for up to 250 rounds of 20 ms until the engine time is within 5 seconds of the
        // clock in seconds.
        for (int i = 0; i < 250 && Math.abs(core.getTimeStamp() - now) > 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(String.valueOf(core.getTimeStamp()), Math.abs(core.getTimeStamp() - now) <= 5);
        // Also requires that the server was actually asked, so the fallback followed a refused
        // request and not a skipped one.
        boolean asked = false;
        for (StandInServer.Request r : server.requests()) {
            asked |= r.path.equals("/fee/drm/time");
        }
        assertTrue(asked);
    }
}
