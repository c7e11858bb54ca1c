/*
 * Tests how ClubPlayerActivity and ScreenFilterService behave with eye care switched on or off
 * through Config_Read. With eye care on, the last start request for the service is taken from
 * Robolectric's started-service queue and used to build the service. The service's filter view
 * must then appear in the WindowManager, and a stop request followed by destroy must remove it.
 * With eye care off, the activity starts no filter service. Eye care is turned off after every
 * test.
 */
package com.torbedor.iReader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.torbedor.iReader.View.box.ScreenFilterView;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * With eye care on, ScreenFilterService lays its filter over the screen while it runs, and
 * stopping the service takes the filter away; without eye care the activity asks for nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenFilterServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void eyeCare(boolean on) {
        Config_Read config = ReadSettingsManager.getInstance().getReadConfig();
        // Eye care is switched through changeProtectEyes on the read config held by
        // ReadSettingsManager.
        config.changeProtectEyes(on);
    }

    @After
    public void tearDown() {
        // Turning eye care off after each test keeps the first test's setting out of the second.
        eyeCare(false);
    }

    /**
     * Collects the ScreenFilterView instances among the views the shadow WindowManager holds; any
     * other added views are ignored.
     */
    private List<View> filters() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> found = new ArrayList<View>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof ScreenFilterView) {
                found.add(v);
            }
        }
        return found;
    }

    /** The last request the activity sent the filter service while coming to the front. */
    private Intent lastFilterIntent() {
        Intent intent;
        Intent last = null;
        // Drains the whole started-service queue and keeps only the last Intent aimed at
        // ScreenFilterService; requests for other services are discarded, so a later call sees
        // only starts made since.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(ScreenFilterService.class.getName())) {
                last = intent;
            }
        }
        return last;
    }

    @Test
    public void eyeCareFilterShowsWhileTheServiceRunsAndLeavesWithIt() {
        eyeCare(true);
        Robolectric.buildActivity(ClubPlayerActivity.class).setup();
        // The service's own start helper queues one more request, so the Intent taken next is the
        // last filter request made.
        ScreenFilterService.startService(app);
        Intent start = lastFilterIntent();
        // Robolectric does not run the service from the queued Intent, so it is built by hand with
        // that Intent and started with flags 0 and start id 1.
        ServiceController<ScreenFilterService> service = Robolectric.buildService(ScreenFilterService.class, start)
                .create().startCommand(0, 1);
        // Exactly one filter view is attached, and it reports itself shown.
        assertEquals(1, filters().size());
        assertTrue(((ScreenFilterView) filters().get(0)).isShow());

        ScreenFilterService.stopService(app);
        Intent stopped;
        // Skips stop requests for other services until one for ScreenFilterService turns up or the
        // queue is empty.
        do {
            stopped = shadowOf(app).getNextStoppedService();
        } while (stopped != null && !ScreenFilterService.class.getName().equals(stopped.getComponent().getClassName()));
        assertNotNull("the filter service was not stopped", stopped);
        // Robolectric only records the stop request, so the service is destroyed by hand; the
        // filter view must be gone afterwards.
        service.destroy();
        assertEquals(0, filters().size());
    }

    @Test
    public void noRequestFromTheActivityWithoutEyeCare() {
        eyeCare(false);
        Robolectric.buildActivity(ClubPlayerActivity.class).setup();
        // Null means no start request for ScreenFilterService was queued while the activity was
        // set up.
        assertNull(lastFilterIntent());
    }
}
