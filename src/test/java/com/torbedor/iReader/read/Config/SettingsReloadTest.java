/*
 * Verifies that change methods on GeneralConfig and Config_Read store their values, by loading a
 * fresh object with load() and reading the field back. Each test sets AppState's application and
 * context before any load() call. The night flag is flipped from whatever was stored, so that
 * check always sees a change.
 */
package com.torbedor.iReader.read.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.app.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings changed through GeneralConfig (a boolean and a string) and Config_Read (an int
 * and a float) are what the next load() reads.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsReloadTest {

    @Test
    public void changedSettingsSurviveAReload() {
        // AppState's application and context are set before the first load() in each test.
        AppState.application = RuntimeEnvironment.getApplication();
        AppState.setmAppContext(RuntimeEnvironment.getApplication());

        GeneralConfig general = GeneralConfig.load();
        // Flipping the loaded value means the save changes something whatever was stored before.
        boolean night = !general.enableNight;
        general.changeNight(night);
        general.changeBookShelfCurrClass("Serials");
        GeneralConfig generalAgain = GeneralConfig.load();
        assertEquals(night, generalAgain.enableNight);
        assertEquals("Serials", generalAgain.bookShelfClassName);

        Config_Read read = Config_Read.load();
        // An int effect mode of 1 and a float brightness of 0.75, the latter compared within
        // 0.0001.
        read.changeTurnBookEffectTo(1);
        read.changeBrightnessTo(0.75f);
        Config_Read readAgain = Config_Read.load();
        assertEquals(1, readAgain.bookEffectMode);
        assertEquals(0.75f, readAgain.brightness, 0.0001f);
    }

    @Test
    public void onlineCoverSwitchSurvivesAReload() {
        AppState.application = RuntimeEnvironment.getApplication();
        AppState.setmAppContext(RuntimeEnvironment.getApplication());

        // disableOnlineCover(true) on one loaded object must be visible on the next load.
        GeneralConfig.load().disableOnlineCover(true);
        assertTrue(GeneralConfig.load().disableOnlineCover);
    }
}
