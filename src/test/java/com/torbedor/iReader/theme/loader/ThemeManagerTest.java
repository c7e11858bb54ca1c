/*
 * Drives the ThemeManager singleton and the reader's night setting under Robolectric. The first
 * test registers a listener and points skin mode 2 at an empty temporary file. It then polls the
 * main looper until the load callback reports failure, switches back to mode 0, and checks the
 * exact order of callback and repaint events in the shared seen list. The second test builds a
 * ClubPlayerActivity and draws its night shade into a recording Canvas, before and after turning
 * night on. tearDown resets both singletons so state does not carry into the next test.
 */
package com.torbedor.iReader.theme.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.theme.listener.ThemeChangeListener;
import com.torbedor.iReader.theme.listener.ThemeLoadCallback;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Skin and night switches: ThemeManager tells its listeners when the skin changes and keeps the
 * old one when a skin file fails to load; night mode makes the activity's night shade paint.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> seen = new ArrayList<String>();

    @After
    public void tearDown() {
        // Both settings live in process-wide singletons, so each test leaves night off and the
        // skin back at mode 0 with no callback; otherwise the next test would start in the state
        // this one left.
        ReadSettingsManager.getInstance().getGeneralConfig().changeNight(false);
        ThemeManager.getInstance().setThemeMode(0, null, null);
    }

    /**
     * Each event is recorded with the given name as a prefix, so one list can show the order of
     * calls from several callbacks, for example "night skin start" then "night skin failed".
     */
    private ThemeLoadCallback callback(final String name) {
        return new ThemeLoadCallback() {
            @Override
            public void onSuccess() {
                seen.add(name + " ok");
            }

            @Override
            public void onStart() {
                seen.add(name + " start");
            }

            @Override
            public void onFailed() {
                seen.add(name + " failed");
            }
        };
    }

    @Test
    public void brokenSkinFailsAndDefaultSkinRepaintsListeners() throws Exception {
        ThemeChangeListener listener = new ThemeChangeListener() {
            @Override
            public void onThemeChanged(boolean force) {
                seen.add("repaint " + force);
            }
        };
        ThemeManager manager = ThemeManager.getInstance();
        manager.attach(listener);
        // An empty file named like a package, so the skin load starts but cannot succeed.
        File notASkin = tmp.newFile("skin.apk");
        manager.setThemeMode(2, notASkin.getAbsolutePath(), callback("night skin"));
        // The failure arrives asynchronously: poll up to 100 times, 20 ms apart (about 2 s),
        // draining the main looper each time so posted callbacks run.
        for (int i = 0; i < 100 && !seen.contains("night skin failed"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Even after the failed load, the reported mode is the requested 2.
        assertEquals(2, manager.getThemeMode());

        manager.setThemeMode(0, null, callback("default"));
        // The failed skin produced no repaint; switching to the default calls onSuccess and then
        // the listener with force true, with nothing drained between the call and this check.
        assertEquals("[night skin start, night skin failed, default ok, repaint true]", seen.toString());
        assertEquals(0, manager.getThemeMode());
        manager.detach(listener);
    }

    @Test
    public void nightModeMakesTheActivityShadePaint() {
        ClubPlayerActivity activity = Robolectric.buildActivity(ClubPlayerActivity.class).setup().get();
        View shade = (View) activity.getNightShadowView();
        assertTrue(shade.getParent() != null);
        shade.layout(0, 0, 100, 100);
        final List<Integer> painted = new ArrayList<Integer>();
        // Records only the alpha of each rectangle's paint, so the check shows whether the shade
        // paints and how opaque it is, not its colour.
        Canvas canvas = new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                painted.add(Color.alpha(paint.getColor()));
            }
        };
        shade.draw(canvas);
        // With night off, the shade draws no rectangle at all.
        assertEquals("[]", painted.toString());

        ReadSettingsManager.getInstance().getGeneralConfig().changeNight(true);
        // Drained so that anything the night change posts runs before the next draw.
        shadowOf(Looper.getMainLooper()).idle();
        shade.draw(canvas);
        assertEquals("[153]", painted.toString());
    }
}
