/*
 * Checks two singletons. SlideManager's plugin list, read from the bundled config, must give three
 * named entries in a fixed order. RedSlideManager's red-dot keys must come back after save()
 * followed by init(), even if they were removed in memory in between.
 */
package com.torbedor.iReader.Slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The plugin list comes from the bundled slide_config.xml; the red-dot keys RedSlideManager keeps
 * survive a save and a reload.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideManagerTest {

    @Test
    public void pluginListIsParsedFromTheBundledConfig() {
        SlideRow row = SlideManager.getInstance().getPluginList();
        // The order asserted is the order of the entries in the config, index by index.
        assertEquals(3, row.mArrayList.size());
        assertEquals("plugin_tts", row.mArrayList.get(0).mName);
        assertEquals("plugin_dict", row.mArrayList.get(1).mName);
        assertEquals("pluginwebdiff_pdf", row.mArrayList.get(2).mName);
    }

    @Test
    public void redDotKeysAreSavedAndReloaded() {
        RedSlideManager red = RedSlideManager.getInstance();
        red.addRedMessage("plugin_tts");
        red.addRedMessage("plugin_dict");
        red.save();
        // remove takes a comma-separated list and drops both keys. Since save() ran before it, the
        // keys are still stored on disk.
        red.remove("plugin_tts,plugin_dict");
        assertFalse(red.isContainRedSlide("plugin_tts"));

        red.init();
        assertTrue(red.isContainRedSlide("plugin_dict"));
        // A comma-separated query is true when any one of its keys is marked: "none" is absent,
        // but plugin_tts is back after init().
        assertTrue(red.isContainRedSlide("none,plugin_tts"));
        assertFalse(red.isContainRedSlide("none"));
    }
}
