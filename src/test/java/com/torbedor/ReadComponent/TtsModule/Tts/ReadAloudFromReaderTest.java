/*
 * Opens a text book in the reader, starts read-aloud over it, and checks that closing the player
 * moves the reader to the chapter being read. The reader is registered as the top task and built
 * from the intent BookOpener started. The player is entered from a saved TTSSaveBean at "0:0" and
 * must appear as the top fragment of the reader's cover manager. After the player's next button
 * moves read-aloud to chapter 1, back-press closes the player, and the reader's current chapter
 * must follow to 1.
 */
package com.torbedor.ReadComponent.TtsModule.Tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSSaveBean;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.fragment.TTSPlayerFragment;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.PlayControllerLayout;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.UtilTools;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.TopTask;
import com.torbedor.iReader.plugin.slotting.PluginSlotting;
import com.torbedor.iReader.Entrance.BookOpener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * Reading aloud started over the reader (Activity_BookBrowser_TXT as the current activity): the
 * player screen opens on the reader's fragment stack, and closing it hands the read-aloud
 * position back to the reader (request 12294).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadAloudFromReaderTest {

    /**
     * Holds the book file for this test; it is deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Clears the quick-click time and registers the plugin manifest before any TTS call, as
        // ReadAloudTest does.
        ReadAloudTest.freshProcess();
        ReadAloudTest.installStandInPlugin();
    }

    @After
    public void tearDown() {
        // Drops the TtsManager singleton and the manifest, so no state from this test reaches the
        // next one.
        TtsManager.releaseInstance();
        PluginSlotting.Instance().getPlug_manifestHashMap().remove("plugin_tts");
    }

    @Test
    public void closingThePlayerTakesTheReaderToTheReadAloudPosition() throws Exception {
        File txt = tmp.newFile("story.txt");
        Files.write(txt.toPath(), ReadAloudTest.BOOK.getBytes("UTF-8"));
        // Marks the reader as the top task before it is built.
        TopTask.onTop(Activity_BookBrowser_TXT.class);
        ActivityCartoon launcher = Robolectric.buildActivity(ActivityCartoon.class).setup().get();
        BookOpener.openBookForResult(launcher, txt.getPath(), 6);
        Activity_BookBrowser_TXT a = Robolectric.buildActivity(Activity_BookBrowser_TXT.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Gives the reader 2 s of looper time to open the book before its state is checked.
        ReadAloudTest.run(2000);
        assertEquals(a, AppState.getCurrActivity());
        UICore reader = a.getBookBrowserFragment().getMCore();
        assertEquals(0, reader.getChapIndexCur());

        TTSSaveBean bean = new TTSSaveBean();
        bean.setFilePath(txt.getPath());
        bean.setCurPositon("0:0");
        // The bean is saved before entering the player, which starts reading at this file and
        // position.
        UtilTools.saveTTSBeanToSp(bean);
        TtsManager.entryTTSPlayScreen(bean, true, true);
        // The plugin loads on a thread of its own, so this polls up to 200 times with real sleeps.
        for (int i = 0; i < 200 && !TtsManager.isTTSPlaying(); i++) {
            Thread.sleep(50);
            ReadAloudTest.run(100);
        }
        assertTrue("player screen did not start reading", TtsManager.isTTSPlaying());
        TTSPlayerFragment player = (TTSPlayerFragment) TTSPlayerFragment.instance;
        assertNotNull(player);
        // The player has to sit on the reader's own cover fragment stack.
        assertEquals(player, a.getCoverFragmentManager().getTopFragment());
        PlayControllerLayout controller = TTSPlayerScreenTest.field(player, TTSPlayerFragment.class, "playController");
        // The next button moves read-aloud into chapter 1, where the reader is not yet.
        TTSPlayerScreenTest.click(controller, "nextButton");
        assertEquals(1, TTSPlayerScreenTest.chapter());

        player.onBackPress();
        // the page slides out by a view animation, which runs as the window is drawn
        View decor = a.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1 by 1, because createBitmap refuses a zero width or
        // height.
        Bitmap frame = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        // Drawing the decor each round advances the slide-out animation; the loop ends once the
        // player is no longer on top, after at most 30 rounds.
        for (int i = 0; i < 30 && a.getCoverFragmentManager().getTopFragment() == player; i++) {
            ReadAloudTest.run(100);
            decor.draw(new Canvas(frame));
        }
        ReadAloudTest.run(300);
        assertFalse(String.valueOf(a.getCoverFragmentManager().getTopFragment()), a.getCoverFragmentManager().getTopFragment() instanceof TTSPlayerFragment);
        // Closing the player has moved the reader to the chapter being read aloud.
        assertEquals(1, reader.getChapIndexCur());
    }
}
