/*
 * Drives the process-wide PlayController through the main looper in each test. Chapter files of
 * zeroed bytes are written where the download manager keeps them, the playlist is handed to the
 * controller, a chapter is played, and idle advances the looper clock so the player's timed
 * callbacks run. The recorder turns each callback into a string in events, and the assertions look
 * for those strings and for the play state: 3 after play and 4 after pause in these tests. Private
 * fields of the controller, TingMediaPlayer and AacPlayer are read by reflection so the engine's
 * own listeners can be fired directly.
 */
package com.torbedor.iReader.voice.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;
import android.widget.LinearLayout;

import com.torbedor.ReadComponent.CommonLayer.Download.download.logic.DownloadManager;
import com.torbedor.aac.player.AacError;
import com.torbedor.aac.player.AacPlayer;
import com.torbedor.iReader.app.TopTask;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.voice.exception.DrmException;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.ReadComponent.ReadModule.Tools.MediaButtonReceiver;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.exception.MediaException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Audio-book playback through PlayController over TingMediaPlayer and the AacPlayer stand-in: a
 * downloaded chapter plays, reports its position and advances to the next chapter; pause and
 * resume; a missing file ends in the error path; a DRM failure asks for a new token; the headset
 * key and the player screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackTest {
    /** 16000 bytes at 64 kbit/s: two seconds of audio. */
    private static final int BYTES = 16000;
    /** Book ids differ per test, as PlayController lives for the whole process. */
    private static int nextBook = 900;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Filled in the order the callbacks arrive. The tests search it with contains, so order and
     * repeats do not matter, and its toString is the failure message.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * Each callback becomes words and numbers: chapter 1 prepared at 2000 ms becomes "prepared 1
     * 2000", so one string comparison checks the chapter and the value together.
     */
    private final MediaListenerAdapter recorder = new MediaListenerAdapter() {
        @Override
        public void onMediaParepared(ChapterBean task, int duration) {
            events.add("prepared " + task.mChapterId + " " + duration);
        }

        @Override
        public void onPlayPositionChanged(ChapterBean task, int percent) {
            events.add("position " + task.mChapterId + " " + percent);
        }

        @Override
        public void onCompletion(ChapterBean task) {
            events.add("completion " + task.mChapterId);
        }

        @Override
        public void onMediaError(int bookId, int chapterId, Exception ex) {
            events.add("error " + chapterId + " " + ex.getClass().getSimpleName());
        }
    };
    private PlayController controller;
    /**
     * This test's book id, taken from nextBook in setUp.
     */
    private int book;

    @Before
    public void setUp() throws Exception {
        // AppState is pointed at this test's application before the controller is fetched and its
        // receiver is registered again.
        AppState.application = RuntimeEnvironment.getApplication();
        AppState.setmAppContext(RuntimeEnvironment.getApplication());
        controller = PlayController.getInstance();
        controller.addPlayStateCallback(recorder);
        // PlayController registers its media-button receiver once a process, on the application;
        // each test has a new application, so the registration is made again on this one.
        Field receiver = PlayController.class.getDeclaredField("mediaButtonReceiver");
        receiver.setAccessible(true);
        receiver.set(controller, null);
        Method register = PlayController.class.getDeclaredMethod("registerMediaButtonReceiver");
        register.setAccessible(true);
        register.invoke(controller);
        // Post-increment: the first test to run gets 900 and the next gets 901, so no two tests
        // share a book id.
        book = nextBook++;
    }

    @After
    public void tearDown() {
        // The callback is removed before stop, so neither the stop nor a later test on the same
        // singleton adds to this instance's events; idle(0) then runs what stop posted.
        controller.removePlayStateCallback(recorder);
        controller.stop();
        idle(0);
    }

    /** Chapters 1..n of the test's book, each with a token as a paid order would have. */
    private List<ChapterBean> playlist(int n, boolean onDisk) throws Exception {
        List<ChapterBean> list = new ArrayList<ChapterBean>();
        for (int id = 1; id <= n; id++) {
            ChapterBean bean = new ChapterBean();
            bean.mBookId = book;
            bean.mChapterId = id;
            bean.mChapterName = "Chapter " + id;
            bean.mType = 26;
            bean.mToken = "dGVzdA==";
            if (onDisk) {
                // The path comes from the download manager for type 26, the type set on the bean,
                // and mkdirs creates its folders first. The BYTES zeroed bytes make a two-second
                // chapter. With onDisk false no file is written and mFilePath stays unset.
                File file = new File(DownloadManager.instance().createPath(26).getResourcePath(String.valueOf(book), id));
                file.getParentFile().mkdirs();
                bean.mFilePath = file.getPath();
                FileOutputStream out = new FileOutputStream(file);
                out.write(new byte[BYTES]);
                out.close();
            }
            list.add(bean);
        }
        controller.setPlaylist(list, "Album " + book);
        return list;
    }

    /**
     * Moves the main looper's clock ahead by ms, running each task that falls due on the way, then
     * runs whatever is due at the end time; idle(0) runs only what is already pending.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadedChapterPlaysPausesResumesAndAdvances() throws Exception {
        // The 16000-byte chapters last 2000 ms, so one second in reports 50 percent. While paused,
        // three more looper seconds bring no completion. After resuming at one second, another
        // 1000 ms reaches the end; chapter 1's completion starts chapter 2, which is prepared at
        // 2000 ms and playing in state 3.
        List<ChapterBean> list = playlist(2, true);
        controller.play(list.get(0));
        idle(0);
        assertTrue(events.toString(), events.contains("prepared 1 2000"));
        assertEquals(3, controller.getPlayState());

        idle(1000);
        assertTrue(events.toString(), events.contains("position 1 50"));

        controller.pause();
        idle(3000);
        assertEquals(4, controller.getPlayState());
        assertFalse(events.toString(), events.contains("completion 1"));

        controller.play(list.get(0));
        idle(0);
        assertEquals(3, controller.getPlayState());
        idle(1000);
        assertTrue(events.toString(), events.contains("completion 1"));
        assertEquals(2, controller.getCurPlayTasker().mChapterId);
        assertTrue(events.toString(), events.contains("prepared 2 2000"));
        assertEquals(3, controller.getPlayState());
    }

    @Test
    public void chapterFileGoneBeforeThePlayerOpensItReportsTheError() throws Exception {
        List<ChapterBean> list = playlist(1, true);
        controller.play(list.get(0));
        // The file exists when play is called and is deleted before the looper runs, so the
        // failure comes when the player opens it. The listener gets a MediaException for chapter
        // 1, and the state falls to 0.
        new File(list.get(0).mFilePath).delete();
        idle(0);
        assertTrue(events.toString(), events.contains("error 1 " + MediaException.class.getSimpleName()));
        assertEquals(0, controller.getPlayState());
    }

    @Test
    public void headsetKeyPausesAndResumesThroughTheMediaButtonBroadcast() throws Exception {
        List<ChapterBean> list = playlist(1, true);
        controller.play(list.get(0));
        idle(0);
        assertEquals(3, controller.getPlayState());

        // The same headset-hook key-up is sent twice: the first takes state 3 to 4 and the second
        // takes it back to 3, so each press toggles.
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        // The receiver is called directly with the application, not through a system broadcast.
        new MediaButtonReceiver().onReceive(RuntimeEnvironment.getApplication(), key);
        idle(0);
        assertEquals(4, controller.getPlayState());

        new MediaButtonReceiver().onReceive(RuntimeEnvironment.getApplication(), key);
        idle(0);
        assertEquals(3, controller.getPlayState());
    }

    @Test
    public void playerScreenShowsThePlayingChapterItsPositionAndTogglesPlayPause() throws Exception {
        List<ChapterBean> list = playlist(1, true);
        // Ten minutes long, so it plays on while the screen works.
        new java.io.RandomAccessFile(list.get(0).mFilePath, "rw").setLength(8000 * 600);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClubPlayerActivity.class).putExtra("albumId", book);
        ActivityController<ClubPlayerActivity> screen = Robolectric.buildActivity(ClubPlayerActivity.class, intent).setup();
        // The screen is opened for this book's album. The first child of its content view holds
        // the title, position and button at indexes 0, 1 and 2, the order these casts depend on.
        LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        TextView title = (TextView) layout.getChildAt(0);
        TextView position = (TextView) layout.getChildAt(1);
        Button button = (Button) layout.getChildAt(2);

        controller.play(list.get(0));
        idle(0);
        assertEquals("Chapter 1", title.getText().toString());
        assertEquals(events.toString(), "Pause", button.getText().toString());
        // A minute on, the screen shows minutes and seconds of the chapter's position in ms.
        idle(61000);
        // mPosition is in ms, and after 61000 ms of looper time it is at least 61 s. For example,
        // 61 s is shown as 1:01, with the seconds padded to two digits.
        int seconds = controller.getCurPlayTasker().mPosition / 1000;
        assertTrue(String.valueOf(seconds), seconds >= 61);
        assertEquals(seconds / 60 + ":" + String.format("%02d", seconds % 60), position.getText().toString());

        // Each click toggles: first state 4 with the label Play, then state 3 with the label
        // Pause.
        button.performClick();
        idle(0);
        assertEquals(4, controller.getPlayState());
        assertEquals("Play", button.getText().toString());

        button.performClick();
        idle(0);
        assertEquals(3, controller.getPlayState());
        assertEquals("Pause", button.getText().toString());
        screen.pause().stop().destroy();
    }

    @Test
    public void playerScreenOfAnotherAlbumLeavesThePlayingChapterAlone() throws Exception {
        // book + 1000 is not a book any test here plays, as ids start at 900 and grow by one per
        // test. This screen is built before the chapter starts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClubPlayerActivity.class).putExtra("albumId", book + 1000);
        ActivityController<ClubPlayerActivity> screen = Robolectric.buildActivity(ClubPlayerActivity.class, intent).setup();
        List<ChapterBean> list = playlist(1, true);
        new java.io.RandomAccessFile(list.get(0).mFilePath, "rw").setLength(8000 * 600);
        controller.play(list.get(0));
        idle(0);
        LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        // Clicking the button on the other album's screen leaves the playing chapter in state 3.
        layout.getChildAt(2).performClick();
        idle(0);
        assertEquals(3, controller.getPlayState());
        screen.pause().stop().destroy();
    }

    @Test
    public void bufferingOfALargeChapterIsReportedInPercent() throws Exception {
        controller.play(playlist(1, true).get(0));
        idle(0);
        // Reflection walks from the controller's player field to the TingMediaPlayer and its
        // aacPlayer engine, then takes the networkListener the engine holds.
        Object engine = field(field(controller, PlayController.class, "player"), TingMediaPlayer.class, "aacPlayer");
        AacPlayer.NetworkListener l = (AacPlayer.NetworkListener) field(engine, AacPlayer.class, "networkListener");
        // 30 of 60 MB, as an hour's chapter streams.
        l.onPlayerDownloadingData((AacPlayer) engine, 30000000, 60000000);
        // 30000000 of 60000000 bytes gives 50 in mBufferingProgress.
        assertEquals(50, controller.getCurPlayTasker().mBufferingProgress);
    }

    /** The server refuses a token with a code and a message only: the chapter's play is cancelled. */
    @Test
    public void tokenRefusalWithoutABodyCancelsThePlay() throws Exception {
        controller.play(playlist(1, true).get(0));
        idle(0);
        // Event 5 with the refusal's JSON is fed straight to a TokenHttpListener for the
        // controller, with no server involved.
        new TokenHttpListener(controller, "k", 0).onHttpEvent(null, 5, "{\"code\":20704,\"msg\":\"refused\"}");
        idle(0);
        assertEquals(0, controller.getPlayState());
    }

    @Test
    public void sleepTimerPausesThePlayingChapterWhenItRunsOut() throws Exception {
        List<ChapterBean> list = playlist(1, true);
        new java.io.RandomAccessFile(list.get(0).mFilePath, "rw").setLength(8000 * 600);
        controller.play(list.get(0));
        idle(0);
        // A 3000 ms clock: at 2000 ms the chapter still plays, by 3500 ms it is paused in state 4,
        // and the remaining clock time reads 0.
        ClockManager.getInstance().startClock(3000);
        idle(2000);
        assertEquals(3, controller.getPlayState());
        idle(1500);
        assertEquals(4, controller.getPlayState());
        assertEquals(0, ClockManager.getInstance().getClockingTime());
    }

    /**
     * The player engine reports a DRM failure of the playing chapter: the controller asks the
     * server for a new token (onlyToken=1), the refusal (nobody signed in) is shown in the DRM
     * dialog over the player screen, and a second failure of that chapter goes to the listeners
     * as an error instead of asking again.
     */
    @Test
    public void drmFailureAsksForANewTokenAndARepeatIsReported() throws Exception {
        StandInServer server = new StandInServer(tmp.newFolder()).start(0);
        UrlBuilder.setBaseUrl(server.baseUrl());
        List<ChapterBean> list = playlist(1, true);
        new java.io.RandomAccessFile(list.get(0).mFilePath, "rw").setLength(8000 * 600);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClubPlayerActivity.class).putExtra("albumId", book);
        TopTask.onTop(ClubPlayerActivity.class);
        ActivityController<ClubPlayerActivity> screen = Robolectric.buildActivity(ClubPlayerActivity.class, intent).setup();
        PluginBridge.resumeBookClub(book, 1, 26, true);
        controller.play(list.get(0));
        idle(0);

        drmFailure();
        // The token answer does not arrive through the looper alone, so real time must pass. The
        // loop runs up to 200 rounds of a 20 ms sleep, about four seconds, each followed by idle
        // to run what the answer posted, until a dialog appears.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            idle(0);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no DRM dialog", dialog != null && dialog.isShowing());
        // So far exactly one onlyToken request has been made, and no DrmException has reached the
        // listeners.
        assertEquals(1, tokenRequests(server));
        assertFalse(events.toString(), events.contains("error 1 " + DrmException.class.getSimpleName()));

        // The second failure of the same chapter goes to the listeners as an error instead of a
        // new request, so the count stays at 1.
        drmFailure();
        idle(0);
        assertTrue(events.toString(), events.contains("error 1 " + DrmException.class.getSimpleName()));
        assertEquals(1, tokenRequests(server));
        PluginBridge.pauseBookClub();
        screen.pause().stop().destroy();
        server.stop();
    }

    /**
     * Counts recorded requests to /voice/fee/batch whose query contains onlyToken=1. A request
     * with no query is skipped before contains is called on it.
     */
    private static int tokenRequests(StandInServer server) {
        int n = 0;
        for (StandInServer.Request r : server.requests()) {
            n += r.path.equals("/voice/fee/batch") && r.query != null && r.query.contains("onlyToken=1") ? 1 : 0;
        }
        return n;
    }

    /** What the audio engine does when the chapter's licence does not open it. */
    private void drmFailure() throws Exception {
        // Fires the engine's own errorListener with a DRM_INVALID AacError, reached through the
        // same reflection path as the buffering test.
        Object engine = field(field(controller, PlayController.class, "player"), TingMediaPlayer.class, "aacPlayer");
        AacPlayer.OnErrorListener l = (AacPlayer.OnErrorListener) field(engine, AacPlayer.class, "errorListener");
        l.onError((AacPlayer) engine, new AacError(AacError.ErrorType.DRM_INVALID));
    }

    /**
     * Reads a private field as declared on type, which may differ from the owner's runtime class,
     * so a superclass field can be reached by passing that class.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
