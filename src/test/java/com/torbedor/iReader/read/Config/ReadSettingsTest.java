/*
 * Checks that theme and night-mode switches made through ConfigChangeDispatcher change what UICore
 * draws. Three theme preference files are written first, then a test book is written and opened
 * with ReaderFixture. After each switch the main looper is idled and the page's dominant pixel
 * colour is compared with a theme's DayBgColor. Native graphics mode is needed because the colour
 * is read back from a bitmap the engine really renders.
 */
package com.torbedor.iReader.read.Config;

import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.core;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.idle;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.open;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.writeBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.HashMap;
import java.util.Map;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.app.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Theme and night mode changed through the reader's ConfigChangeDispatcher reach the engine: the
 * page it draws takes the theme's background.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadSettingsTest {

    /** The background colour of the page the engine draws: its most frequent pixel. */
    private static int pageBackground(UICore core) {
        // Draws into a 360 by 640 bitmap and samples every fourth pixel in both directions, 90 by
        // 160 = 14400 samples, counting each colour.
        Bitmap b = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        core.drawPage(new Canvas(b));
        Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
        for (int y = 0; y < b.getHeight(); y += 4) {
            for (int x = 0; x < b.getWidth(); x += 4) {
                Integer n = counts.get(b.getPixel(x, y));
                counts.put(b.getPixel(x, y), n == null ? 1 : n + 1);
            }
        }
        // Picks the colour with the highest count; because the comparison is strictly greater, a
        // tie keeps whichever entry the HashMap yields first.
        int best = 0;
        int most = 0;
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            if (e.getValue() > most) {
                most = e.getValue();
                best = e.getKey();
            }
        }
        return best;
    }

    /**
     * A built-in theme as the app installs it from its assets (theme_*.xml) into the shared
     * preferences: under Robolectric those live elsewhere than AppPaths' /data/data folder.
     */
    private static void installTheme(String name, String themeName, int bg, int font) {
        // Writes the day theme's name, background and font colours into the preference file named
        // after the theme, with DayUseBgImg false so no background image is used.
        AppState.getAppContext().getSharedPreferences(name, AppState.getPreferenceMode()).edit()
                .putString("DayThemeName", themeName).putInt("DayBgColor", bg).putInt("DayFontColor", font)
                .putBoolean("DayUseBgImg", false).commit();
    }

    @Test
    public void themeAndNightModeReachTheEngine() throws Exception {
        // Only the DayBgColor values are checked: theme_bg1 and theme_bg2 as day themes, and
        // theme_bg_yejian7 as the colour night mode must show.
        installTheme("theme_bg1", "Paper", -725274, -12963802);
        installTheme("theme_bg2", "White", -1, -13421773);
        installTheme("theme_bg_yejian7", "@string/night1", -16645629, -10526621);
        ReaderFixture.server();
        writeBook(730001, 2);
        Activity_BookBrowser_TXT a = open(730001).get();
        // The dispatcher held by the open reader's presenter, so its changes go to this reader's
        // engine.
        ConfigChangeDispatcher settings = a.getBookBrowserFragment().getPresenter().getMConfigChanger();

        settings.themeTo("theme_bg1");
        idle();
        // After idling, the page background is theme_bg1's colour.
        assertEquals(-725274, pageBackground(core(a)));

        // With night on, the general config records it and the page takes theme_bg_yejian7's
        // colour.
        settings.enableNightMode(true, false);
        idle();
        ReadSettingsManager settingsManager = ReadSettingsManager.getInstance();
        assertTrue(settingsManager.getGeneralConfig().enableNight);
        assertEquals(-16645629, pageBackground(core(a)));

        // Turning night off does not go back to theme_bg1: readStyleRec becomes theme_bg2 and the
        // page is drawn in its colour, -1.
        settings.enableNightMode(false, false);
        idle();
        assertFalse(settingsManager.getGeneralConfig().enableNight);
        assertEquals("theme_bg2", settingsManager.getGeneralConfig().readStyleRec);
        assertEquals(-1, pageBackground(core(a)));
    }
}
