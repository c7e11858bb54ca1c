package com.torbedor.iReader.core.drm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.ReadComponent.CommonLayer.Download.drm.DrmCallback;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.AppInitializer;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.stubserver.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The DRM time at start-up: the stand-in refuses /fee/drm/time, so the start-up's own listener
 * sets the engine's time from the device clock.
 */
@RunWith(RobolectricTestRunner.class)
public class DrmTimeTest {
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

    @Test
    public void refusedServerTimeFallsBackToTheDeviceClock() throws Exception {
        core.setMemTime("1000");
        Field f = AppInitializer.class.getDeclaredField("drmTimeStampListener");
        f.setAccessible(true);
        DrmCallback startupListener = (DrmCallback) f.get(null);
        DRMHelperPlugin helper = new DRMHelperPlugin();
        helper.setDRMTimeStampListener(startupListener);
        helper.getTimeStamp();
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 250 && Math.abs(core.getTimeStamp() - now) > 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(String.valueOf(core.getTimeStamp()), Math.abs(core.getTimeStamp() - now) <= 5);
        boolean asked = false;
        for (StandInServer.Request r : server.requests()) {
            asked |= r.path.equals("/fee/drm/time");
        }
        assertTrue(asked);
    }
}
