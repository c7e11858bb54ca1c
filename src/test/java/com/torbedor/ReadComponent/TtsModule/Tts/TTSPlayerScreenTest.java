package com.torbedor.ReadComponent.TtsModule.Tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSSaveBean;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.fragment.TTSPlayerFragment;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.PlayControllerLayout;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.UtilTools;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.plugin.slotting.PluginSlotting;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.window.WindowTTSVoice;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;

/**
 * The TTS player screen (TTSPlayerFragment and its presenter) as TtsManager.entryTTSPlayScreen
 * opens it over the current ActivityBase, reading a book with the TTS plugin stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TTSPlayerScreenTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        ReadAloudTest.freshProcess();
        ReadAloudTest.installStandInPlugin();
    }

    @After
    public void tearDown() {
        TtsManager.releaseInstance();
        PluginSlotting.Instance().getPlug_manifestHashMap().remove("plugin_tts");
    }

    /** What the system reports as the top task's activity (AppState.setCurrActivity asks it). */
    static void onTop(Class<?> top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), top.getName());
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** Opens the player screen for the book over a running activity and waits until it speaks. */
    TTSPlayerFragment openPlayer(String text) throws Exception {
        File book = tmp.newFile("book.txt");
        Files.write(book.toPath(), text.getBytes("UTF-8"));
        TTSSaveBean bean = new TTSSaveBean();
        bean.setFilePath(book.getAbsolutePath());
        bean.setCurPositon("0:0");
        // the book saved for TTS, as SerializedEpubUtils.openTTS and the float player keep it
        UtilTools.saveTTSBeanToSp(bean);
        onTop(ClubPlayerActivity.class);
        Robolectric.buildActivity(ClubPlayerActivity.class).setup();
        TtsManager.entryTTSPlayScreen(bean, true, true);
        for (int i = 0; i < 200 && !TtsManager.isTTSPlaying(); i++) {
            Thread.sleep(50);
            ReadAloudTest.run(100);
        }
        assertTrue("player screen did not start reading", TtsManager.isTTSPlaying());
        TTSPlayerFragment fragment = (TTSPlayerFragment) TTSPlayerFragment.instance;
        assertNotNull(fragment);
        ReadAloudTest.run(1500);
        return fragment;
    }

    static String position() {
        return TtsManager.getInstance().ttsSession.getCurtPos();
    }

    static int chapter() {
        return core.getPositionChapIndex(position());
    }

    /** The offset within its chapter of the sentence being read. */
    static int offset() {
        return Integer.parseInt(position().split(":")[1]);
    }

    static void seek(PlayControllerLayout controller, int percent) throws Exception {
        SeekBar seekBar = field(controller, PlayControllerLayout.class, "seekBar");
        assertTrue(seekBar.isEnabled());
        seekBar.setProgress(percent);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        ReadAloudTest.run(300);
    }

    static void click(PlayControllerLayout controller, String button) throws Exception {
        ReadAloudTest.run(600); // taps closer than 500 ms are dropped as quick clicks
        View v = field(controller, PlayControllerLayout.class, button);
        v.performClick();
        ReadAloudTest.run(500);
    }

    @Test
    public void nextAndPreviousChapterAndSeekFromThePlayer() throws Exception {
        TTSPlayerFragment fragment = openPlayer(ReadAloudTest.BOOK);
        PlayControllerLayout controller = field(fragment, TTSPlayerFragment.class, "playController");
        assertEquals(0, chapter());

        click(controller, "nextButton");
        assertEquals(position(), 1, chapter());
        assertTrue(TtsManager.isTTSPlaying());

        click(controller, "prevButton");
        assertEquals(position(), 0, chapter());
        assertTrue(TtsManager.isTTSPlaying());

        // the seek bar let go at 20 % and then at 80 % of the chapter
        seek(controller, 20);
        int early = offset();
        seek(controller, 80);
        assertEquals(position(), 0, chapter());
        assertTrue(early + " then " + position(), offset() > early + 5);
        assertTrue(TtsManager.isTTSPlaying());
    }

    @Test
    public void speedAndVoiceChosenInThePlayerReachThePlugin() throws Exception {
        TTSPlayerFragment fragment = openPlayer(ReadAloudTest.BOOK);
        PlayControllerLayout controller = field(fragment, TTSPlayerFragment.class, "playController");
        Object plugin = field(TtsManager.getInstance().ttsController, TtsManager2.class, "player");

        click(controller, "speedText");
        Object speedView = field(fragment, TTSPlayerFragment.class, "speedView");
        SeekBar speedBar = field(speedView, speedView.getClass(), "seekBar");
        speedBar.setProgress(90);
        shadowOf(speedBar).getOnSeekBarChangeListener().onStopTrackingTouch(speedBar);
        assertEquals(90, (int) field(plugin, plugin.getClass(), "speed"));
        assertEquals(90, ReadSettingsManager.getInstance().getReadConfig().ttsSpeed);

        // the voice button of the playing tab opens the voice window
        ReadAloudTest.run(600);
        fragment.getVoiceView().performClick();
        ReadAloudTest.run(300);
        WindowTTSVoice window = field(fragment, TTSPlayerFragment.class, "voiceWindow");
        assertNotNull("no voice window", window);
        assertTrue(fragment.getWindowControl().isShowing(900000012));

        // an online voice switches the plugin to online mode and that voice
        ReadAloudTest.run(600);
        GridView online = field(window, WindowTTSVoice.class, "onlineGridView");
        online.performItemClick(null, 1, 1);
        ReadAloudTest.run(300);
        assertTrue((Boolean) field(plugin, plugin.getClass(), "online"));
        assertEquals("online_male", field(plugin, plugin.getClass(), "voice"));
        assertEquals(1, ReadSettingsManager.getInstance().getReadConfig().ttsMode);
        assertEquals("online_male", ReadSettingsManager.getInstance().getReadConfig().ttsVoiceOnline);

        // an offline voice switches back
        ReadAloudTest.run(600);
        GridView offline = field(window, WindowTTSVoice.class, "offlineGridView");
        offline.performItemClick(null, 1, 1);
        ReadAloudTest.run(300);
        assertFalse((Boolean) field(plugin, plugin.getClass(), "online"));
        assertEquals("local_male", field(plugin, plugin.getClass(), "voice"));
        assertEquals(0, ReadSettingsManager.getInstance().getReadConfig().ttsMode);
        assertTrue(TtsManager.isTTSPlaying());
    }
}
