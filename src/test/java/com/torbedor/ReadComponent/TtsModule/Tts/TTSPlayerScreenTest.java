/*
 * Drives the text-to-speech player screen end to end under Robolectric. Each test saves a
 * TTSSaveBean or opens a serialized book, builds ClubPlayerActivity, enters the player through
 * TtsManager, and polls ReadAloudTest.run until TtsManager reports playback. The helpers use
 * reflection (field) to reach private views and plugin fields, so they can tap buttons, drag seek
 * bars and read the session's "chapter:offset" position string. setUp resets the process and
 * registers the TTS plugin. tearDown releases the TtsManager singleton and removes "plugin_tts",
 * so no session or plugin carries over. Server-backed tests take their book data from the
 * StandInServer rule's folder.
 */
package com.torbedor.ReadComponent.TtsModule.Tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.SerializedEpubUtils;
import com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSSaveBean;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.fragment.TTSPlayerFragment;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.PlayControllerLayout;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.PlayerHeaderLayout;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.SafeLiveData;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.UtilTools;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.TopTask;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.plugin.slotting.PluginSlotting;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.window.WindowTTSVoice;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * The TTS player screen (TTSPlayerFragment and its presenter) as TtsManager.entryTTSPlayScreen
 * opens it over the current ActivityBase, reading a book with the TTS plugin stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TTSPlayerScreenTest {

    /**
     * Holds the book files that openPlayer and the paid-chapter test write; JUnit deletes the
     * folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Gives each test a running StandInServer. Files written through server.file back the online
     * book, its chapter list and the shelf request.
     */
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    @Before
    public void setUp() throws Exception {
        // Each test begins from a reset process with the TTS plugin registered; tearDown undoes
        // both, in reverse.
        ReadAloudTest.freshProcess();
        ReadAloudTest.installStandInPlugin();
    }

    @After
    public void tearDown() {
        // Without these two steps the TtsManager singleton and the plugin_tts manifest entry would
        // leak into the next test, and isTTSPlaying could report an old session.
        TtsManager.releaseInstance();
        PluginSlotting.Instance().getPlug_manifestHashMap().remove("plugin_tts");
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** Opens the player screen for the book over a running activity and waits until it speaks. */
    TTSPlayerFragment openPlayer(String text) throws Exception {
        // Writes the text as UTF-8 into a fresh temp file and opens it as book id 0.
        File book = tmp.newFile("book.txt");
        Files.write(book.toPath(), text.getBytes("UTF-8"));
        return openPlayer(book, 0);
    }

    TTSPlayerFragment openPlayer(File book, int bookId) throws Exception {
        TTSSaveBean bean = new TTSSaveBean();
        bean.setFilePath(book.getAbsolutePath());
        bean.setBookID(bookId);
        // The position has the form "chapter:offset", the same form that chapter() and offset()
        // take apart; "0:0" is the first chapter's start.
        bean.setCurPositon("0:0");
        // the book saved for TTS, as SerializedEpubUtils.openTTS and the float player keep it
        UtilTools.saveTTSBeanToSp(bean);
        // entryTTSPlayScreen opens the screen over the current activity, so one is marked on top
        // and built before it is called.
        TopTask.onTop(ClubPlayerActivity.class);
        Robolectric.buildActivity(ClubPlayerActivity.class).setup();
        TtsManager.entryTTSPlayScreen(bean, true, true);
        // Up to 200 rounds, each with 50 ms of real sleep for the player's threads and 100 ms of
        // looper time, so about 10 s pass before the assertion below fails.
        for (int i = 0; i < 200 && !TtsManager.isTTSPlaying(); i++) {
            Thread.sleep(50);
            ReadAloudTest.run(100);
        }
        assertTrue("player screen did not start reading", TtsManager.isTTSPlaying());
        TTSPlayerFragment fragment = (TTSPlayerFragment) TTSPlayerFragment.instance;
        assertNotNull(fragment);
        // The fragment is only returned after the screen has had further looper time, so callers
        // tap on a settled screen.
        ReadAloudTest.run(1500);
        return fragment;
    }

    /**
     * The session's current position string. chapter() asks core for its chapter index, and
     * offset() takes the part after the colon, so "1:37" gives offset 37.
     */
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

    /**
     * Replays a finger drag: start tracking, set the progress, stop tracking. The listener sees
     * the same start and stop pair a user produces. The bar must be enabled first, because the
     * test asserts the drag can be taken.
     */
    static void seek(PlayControllerLayout controller, int percent) throws Exception {
        SeekBar seekBar = field(controller, PlayControllerLayout.class, "seekBar");
        assertTrue(seekBar.isEnabled());
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        seekBar.setProgress(percent);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        ReadAloudTest.run(300);
    }

    static void click(PlayControllerLayout controller, String button) throws Exception {
        ReadAloudTest.run(600); // taps closer than 500 ms are dropped as quick clicks
        // button names a private View field of PlayControllerLayout, such as "nextButton".
        View v = field(controller, PlayControllerLayout.class, button);
        v.performClick();
        ReadAloudTest.run(500);
    }

    @Test
    public void paidChapterStopsReadingWithTheFeeMessage() throws Exception {
        StandInServer server = standIn.get();
        // an online book of 2 chapters, the first free, the second for sale
        int bid = 4711;
        File chapters = server.file("books/" + bid + "/chapters");
        chapters.mkdirs();
        Files.write(new File(chapters.getParentFile(), "book.json").toPath(),
                "{\"name\":\"b\",\"chapters\":2,\"free\":1,\"price\":5}".getBytes("UTF-8"));
        Files.write(new File(chapters, "1.cap").toPath(), "第一章 春\n春天来了。花儿开了。\n".getBytes("UTF-8"));
        Files.write(new File(chapters, "2.cap").toPath(), "第二章 夏\n夏天到了。\n".getBytes("UTF-8"));
        // the chapter list and chapter files outlive a test
        new File(AppPaths.getChapListPathName_New(bid)).delete();
        new File(AppPaths.getChapPathName(bid, 0)).delete();
        new File(AppPaths.getChapPathName(bid, 1)).delete();
        // the book's header as the stand-in server serves it; the bean saved for TTS names the
        // book, so its file is kept though it is not on the shelf
        File book = new File(tmp.getRoot(), "b.ebk3");
        // The book file only carries a header line with the book id; the chapters come from the
        // server.
        Files.write(book.toPath(), ("EBK3 " + bid + " 2 b\n").getBytes("UTF-8"));

        openPlayer(book, bid);
        // Reading starts in chapter 0; the position string is the failure message.
        assertEquals(position(), 0, chapter());
        // Up to 300 rounds of 100 ms looper time, stopping as soon as playback ends.
        for (int i = 0; i < 300 && TtsManager.isTTSPlaying(); i++) {
            ReadAloudTest.run(100);
        }
        assertFalse(TtsManager.isTTSPlaying());
        assertEquals(AppState.getString(R.string.tts_need_fee), ShadowToast.getTextOfLatestToast());
        // Chapter 0 was fetched and saved, while the paid chapter 1 never was.
        assertTrue(new File(AppPaths.getChapPathName(bid, 0)).exists());
        assertFalse(new File(AppPaths.getChapPathName(bid, 1)).exists());
    }

    /**
     * The app's own serialized book, as SerializedEpubUtils.openTTS opens it for reading aloud:
     * its chapter list comes from the server, and it is read.
     */
    @Test
    public void serializedBookIsReadAloudWithTheChapterListFromTheServer() throws Exception {
        StandInServer server = standIn.get();
        int bid = 4712;
        openSerialized(server, bid);
        // The chapter list was deleted inside openSerialized, so its existence proves it was
        // fetched again while the book opened.
        assertTrue(new File(AppPaths.getChapListPathName_New(bid)).exists());
    }

    /** Reads the server's book bid aloud, as SerializedEpubUtils.openTTS opens it. */
    static TTSPlayerFragment openSerialized(StandInServer server, int bid) throws Exception {
        ReaderFixture.write(server.file("books/" + bid + "/book.json"), "{\"name\":\"s" + bid + "\",\"chapters\":2,\"free\":2,\"price\":0}");
        ReaderFixture.writeBook(bid, 2);
        new File(AppPaths.getChapListPathName_New(bid)).delete();
        TopTask.onTop(ClubPlayerActivity.class);
        Robolectric.buildActivity(ClubPlayerActivity.class).setup();
        SerializedEpubUtils.openTTS(AppPaths.getSerializedEpubBookPathName(bid), bid, 1, false, true);
        for (int i = 0; i < 200 && !TtsManager.isTTSPlaying(); i++) {
            Thread.sleep(50);
            ReadAloudTest.run(100);
        }
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), TtsManager.isTTSPlaying());
        return (TTSPlayerFragment) TTSPlayerFragment.instance;
    }

    /** Taps the header's add-to-shelf button and waits for the server's answer to be handled. */
    static void addToShelf(StandInServer server, TTSPlayerFragment fragment) throws Exception {
        ReadAloudTest.run(600);
        PlayerHeaderLayout header = ReaderFixture.find(fragment.getView(), PlayerHeaderLayout.class);
        assertNotNull("no player header", header);
        assertTrue(header.shelfButton.performClick());
        boolean asked = false;
        for (int i = 0; i < 100 && !asked; i++) {
            Thread.sleep(30);
            ReadAloudTest.run(100);
            for (StandInServer.Request r : server.requests()) {
                // The whole request list is scanned each round, and |= keeps the flag true once
                // the path has been seen.
                asked |= r.path.equals("/bookshelf/add");
            }
        }
        assertTrue("the server was not asked", asked);
        for (int i = 0; i < 15; i++) {
            Thread.sleep(30);
            ReadAloudTest.run(100);
        }
    }

    @Test
    public void headerButtonPutsTheBookOnTheShelf() throws Exception {
        StandInServer server = standIn.get();
        int bid = 4713;
        String path = AppPaths.getSerializedEpubBookPathName(bid);
        // Removing any shelf row for this path first ensures the row found below was added by this
        // test.
        DBAdapter.getInstance().deleteBookByBookPath(path);
        addToShelf(server, openSerialized(server, bid));
        // The database row is written after the server's reply, so the check polls for up to 50
        // rounds.
        for (int i = 0; i < 50 && DBAdapter.getInstance().queryBookByPath(path) == null; i++) {
            Thread.sleep(30);
            ReadAloudTest.run(100);
        }
        BookItem book = DBAdapter.getInstance().queryBookByPath(path);
        assertNotNull("the book is not on the shelf", book);
        assertEquals(bid, book.mBookID);
    }

    /** A book the server doesn't know (gone from its data folder) is not put on the shelf. */
    @Test
    public void bookTheServerDoesNotKnowStaysOffTheShelf() throws Exception {
        StandInServer server = standIn.get();
        int bid = 4714;
        String path = AppPaths.getSerializedEpubBookPathName(bid);
        DBAdapter.getInstance().deleteBookByBookPath(path);
        TTSPlayerFragment fragment = openSerialized(server, bid);
        // The shelf size is counted before the tap, so the final assertion catches a row added
        // under any path.
        int before = DBAdapter.getInstance().queryALLBook().size();
        // Deleting book.json after the book has opened leaves the server without the book when the
        // shelf request arrives.
        assertTrue(server.file("books/" + bid + "/book.json").delete());
        addToShelf(server, fragment);
        assertNull(DBAdapter.getInstance().queryBookByPath(path));
        assertEquals(before, DBAdapter.getInstance().queryALLBook().size());
    }

    @Test
    public void nextAndPreviousChapterAndSeekFromThePlayer() throws Exception {
        TTSPlayerFragment fragment = openPlayer(ReadAloudTest.BOOK);
        PlayControllerLayout controller = field(fragment, TTSPlayerFragment.class, "playController");
        assertEquals(0, chapter());

        // The next button moves reading into chapter 1 without stopping it, and the previous
        // button moves it back to chapter 0.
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
        // the drag of the seek bar gives the page gestures back when it ends
        assertTrue(AppState.getEnableScrollToRigh());
    }

    @Test
    public void speedAndVoiceChosenInThePlayerReachThePlugin() throws Exception {
        TTSPlayerFragment fragment = openPlayer(ReadAloudTest.BOOK);
        PlayControllerLayout controller = field(fragment, TTSPlayerFragment.class, "playController");
        // TtsController's private "player" field holds the plugin object. Its speed, online and
        // voice fields show what reached the plugin.
        Object plugin = field(TtsManager.getInstance().ttsController, TtsController.class, "player");

        click(controller, "speedText");
        Object speedView = field(fragment, TTSPlayerFragment.class, "speedView");
        SeekBar speedBar = field(speedView, speedView.getClass(), "seekBar");
        // Only onStopTrackingTouch is sent here. The value 90 must then appear both in the plugin
        // and in the saved read config.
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
        // Taps the grid item at position 1 with id 1. The assertions expect ttsMode 1 and the
        // online voice name for the online grid, and ttsMode 0 for the offline grid.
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

    /**
     * The player's states are posted from the player's threads: a state posted by a second thread
     * while the first one's post is on its way is the one delivered, not null.
     */
    @Test
    public void stateFromTwoThreadsDeliversTheNewest() throws Exception {
        SafeLiveData<Integer> state = new SafeLiveData<>();
        Handler main = AppState.getHandler();
        Thread[] other = new Thread[1];
        AppState.setmHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                // Only the first send starts the second thread; afterwards other[0] is set, so the
                // second thread's own send passes straight through.
                if (other[0] == null) {
                    other[0] = new Thread(() -> state.postValue(4));
                    other[0].start();
                    // Spins until the second thread is BLOCKED waiting for a monitor or has
                    // finished. The first message is then sent while the second post is stalled or
                    // done, which forces the overlap the test is about.
                    while (other[0].isAlive() && other[0].getState() != Thread.State.BLOCKED) {
                        Thread.yield();
                    }
                }
                return super.sendMessageAtTime(msg, uptimeMillis);
            }
        });
        try {
            state.postValue(1);
            // The second thread is joined before the main looper is idled, so both posts have
            // finished before delivery runs.
            other[0].join();
            ShadowLooper.idleMainLooper();
            assertEquals(Integer.valueOf(4), state.getValue());
        } finally {
            AppState.setmHandler(main);
        }
    }
}
