/*
 * Checks the float player that a ClubPlayerActivity shows when a TTSSaveBean has been saved. The
 * helper saves a bean for a one-chapter book, builds the activity and returns the PlayFloatView
 * found among the decor view's direct children. With forbid false, the first tap on the play icon
 * starts reading and later taps pause and resume it. With forbid true, no TtsManager is ever
 * created and the book_forbiden_tts toast is shown. setUp resets the process, and tearDown
 * releases TtsManager and removes "plugin_tts".
 */
package com.torbedor.ReadComponent.TtsModule.Tts.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.torbedor.ReadComponent.TtsModule.Tts.ReadAloudTest;
import com.torbedor.ReadComponent.TtsModule.Tts.TtsManager;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSSaveBean;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.PlayFloatView;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.plugin.slotting.PluginSlotting;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The float player an ActivityBase screen shows after a saved TTS session: its play button opens
 * the saved book and starts reading, and toggles it afterwards; a book whose rights forbid reading
 * aloud does not start.
 */
@RunWith(RobolectricTestRunner.class)
public class TtsFloatControllerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        ReadAloudTest.freshProcess();
    }

    @After
    public void tearDown() {
        TtsManager.releaseInstance();
        PluginSlotting.Instance().getPlug_manifestHashMap().remove("plugin_tts");
    }

    /**
     * Returns null when the activity shows no float player; callers assert that it is there.
     */
    private PlayFloatView floatViewAfterSavedSession(boolean forbid) throws Exception {
        ReadAloudTest.installStandInPlugin();
        File book = tmp.newFile("book.txt");
        StringBuilder text = new StringBuilder("第一章 长\n");
        // 200 repetitions of the 5-character sentence give the chapter 1000 characters after its
        // heading line.
        for (int i = 0; i < 200; i++) {
            text.append("一二三四。");
        }
        Files.write(book.toPath(), text.toString().getBytes("UTF-8"));
        TTSSaveBean bean = new TTSSaveBean();
        bean.setFilePath(book.getAbsolutePath());
        bean.setCurPositon("0:0");
        bean.setForbid(forbid);
        UtilTools.saveTTSBeanToSp(bean);

        ClubPlayerActivity activity = Robolectric.buildActivity(ClubPlayerActivity.class).setup().get();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Only the decor view's direct children are searched, so a float view nested deeper would
        // not be found.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof PlayFloatView) {
                return (PlayFloatView) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void floatPlayerStartsTheSavedSessionAndTogglesIt() throws Exception {
        PlayFloatView view = floatViewAfterSavedSession(false);
        assertNotNull("no float player shown", view);
        // Each tap comes at least 600 ms after the last, so none is dropped as a quick click under
        // 500 ms.
        ReadAloudTest.run(600);
        view.playIcon.performClick();
        for (int i = 0; i < 200 && !TtsManager.isTTSPlaying(); i++) {
            Thread.sleep(50);
            ReadAloudTest.run(100);
        }
        assertTrue(TtsManager.isTTSPlaying());

        ReadAloudTest.run(600);
        // The second tap pauses and the third resumes, each checked after 100 ms of looper time.
        view.playIcon.performClick();
        ReadAloudTest.run(100);
        assertTrue(TtsManager.isTTSPause());
        ReadAloudTest.run(600);
        view.playIcon.performClick();
        ReadAloudTest.run(100);
        assertTrue(TtsManager.isTTSPlaying());
    }

    @Test
    public void bookForbiddenToReadAloudDoesNotStart() throws Exception {
        PlayFloatView view = floatViewAfterSavedSession(true);
        assertNotNull("no float player shown", view);
        ReadAloudTest.run(600);
        view.playIcon.performClick();
        ReadAloudTest.run(1000);
        // The forbidden book is refused before any TtsManager instance exists, so getInstance
        // still returns null.
        assertNull(TtsManager.getInstance());
        assertEquals(AppState.getString(R.string.book_forbiden_tts), ShadowToast.getTextOfLatestToast());
    }
}
