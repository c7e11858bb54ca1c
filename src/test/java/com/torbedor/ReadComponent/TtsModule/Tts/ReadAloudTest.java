/*
 * Reads a small text book aloud through TtsManager and the plugin named by a preloaded manifest,
 * and checks the sentence marks, the notification and its buttons, speed, the sleep timer, the end
 * of the book, chapter skips, voices and a plugin download. start wires a TtsViewListener that
 * records each mark and its looper time, opens the book through the manager's engine, installs the
 * manager as the instance, and starts the player. Time passes through run, which moves the main
 * looper forward in 100 ms steps with short real sleeps so plugin and download threads can post
 * back. Each test begins with freshProcess and ends by releasing the manager and removing the
 * manifest.
 */
package com.torbedor.ReadComponent.TtsModule.Tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSSaveBean;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.MsgLiveData;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.TTSSilentDownloadManager;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.TtsPluginDownloader;
import com.torbedor.iReader.Slide.SlideRowChildren;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.UtilTools;
import com.torbedor.ReadComponent.TtsModule.Tws.TwsPlaybackController;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.fileDownload.DownloadPaths;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.slotting.PluginSlotting;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Reading aloud a book opened through the engine stand-in, spoken by the TTS plugin stand-in
 * (com.torbedor.ttsplugin.TtsPlayer, loaded by ZipPlugin2.loadMainClass), started from TtsManager
 * as the float player (TtsFloatController / PlayStateObserver) starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest {

    /** Sentences of five characters each, so each lasts as long as the next at one speed. */
    public static final String BOOK = "第一章 开始\n春天来了。花儿开了。鸟儿唱歌。风儿吹过。\n第二章 结束\n夏天到了。雨下大了。\n";

    /**
     * Each test gets its own folder, so bookBean can create book.txt once per test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Sentence marks the reader was asked to draw (start-end) and the looper time of each. */
    final List<String> marks = new ArrayList<String>();
    /**
     * Holds the looper time of the mark at the same index in marks; the speed test takes the
     * differences between them.
     */
    final List<Long> markTimes = new ArrayList<Long>();
    /**
     * Set in setUp, then used to send broadcasts and read started services.
     */
    Application app;

    /**
     * What the plugin manager holds once plugin_tts is installed: its manifest, naming the
     * stand-in as main class, among the preloaded manifests (set in test code only; the signed
     * plugin.meta of a downloaded zip is still checked and refused).
     */
    public static void installStandInPlugin() {
        // Only name, cfgName, version, mainClass and otherInfo are given; mainClass is the class
        // the plugin loader will load.
        Plug_Manifest meta = new Plug_Manifest("{\"name\":\"tts\",\"cfgName\":\"plugin_tts\",\"version\":\"33\","
                + "\"mainClass\":\"com.torbedor.ttsplugin.TtsPlayer\",\"otherInfo\":\"{}\"}");
        // Keyed by the manifest's cfgName, which is what the TTS code looks up.
        PluginSlotting.Instance().getPlug_manifestHashMap().put("plugin_tts", meta);
    }

    /**
     * Clears what a new process would not remember: the last tap time of the quick-click guard
     * (the test clock restarts with each test).
     */
    public static void freshProcess() throws Exception {
        // The field is static, so setLong takes null as its target; setAccessible lets a private
        // field be written.
        Field last = Util.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        freshProcess();
    }

    @After
    public void tearDown() {
        // Removing the manifest matters for withoutPluginStartDownloadsItAndRefusesTheUnsignedZip,
        // which must find no plugin installed.
        TtsManager.releaseInstance();
        PluginSlotting.Instance().getPlug_manifestHashMap().remove("plugin_tts");
    }

    TTSSaveBean bookBean(String text) throws Exception {
        // TemporaryFolder.newFile throws if the file exists, so this runs at most once per test.
        File book = tmp.newFile("book.txt");
        Files.write(book.toPath(), text.getBytes("UTF-8"));
        TTSSaveBean bean = new TTSSaveBean();
        bean.setFilePath(book.getAbsolutePath());
        bean.setCurPositon("0:0");
        return bean;
    }

    /** Runs the main looper for the given time, letting the plugin's loader thread finish. */
    public static void run(long millis) throws InterruptedException {
        // Rounds up to whole 100 ms steps: run(150) advances the looper 200 ms over two steps,
        // with 4 ms of real sleep.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(2);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Opens the book saved for TTS and starts the player as TtsFloatController and
     * PlayStateObserver do.
     */
    TtsManager start(TTSSaveBean bean) throws Exception {
        // Registered for this book's path before the manager starts, so every mark drawn while
        // reading lands in marks.
        TtsManager.setEntryCallback(bean.getFilePath(), new TtsViewListener() {
            public void addTTSMark(String start, String end, boolean show) {
                marks.add(start + "-" + end);
                markTimes.add(SystemClock.uptimeMillis());
            }

            public int addTTSMarkFlipPage(String startPos, String endPos, String text) {
                return 0;
            }

            public void onEnterTTS() {
            }

            public void onExitTTS() {
            }

            public void onStateChange(TTSStatus status) {
            }
        });
        // The bean is saved before init, which is given the same bean.
        UtilTools.saveTTSBeanToSp(bean);
        TtsManager manager = new TtsManager();
        assertTrue(manager.init(bean));
        // One-element arrays, because the lambda can only capture effectively final locals but
        // must record the result.
        final int[] opened = {0};
        final String[] why = {null};
        MsgLiveData<Object> live = new MsgLiveData<Object>();
        live.observeForever(msg -> { opened[0] = msg.what; why[0] = msg.text; });
        manager.engine.openBook(live);
        // Polls for up to 100 rounds until the open message arrives; what 1 is the expected
        // success, and text goes into the failure message.
        for (int i = 0; i < 100 && opened[0] == 0; i++) {
            Thread.sleep(20);
            run(100);
        }
        assertEquals("book open message " + why[0], 1, opened[0]);
        // The instance must be set before startTTSPlayer, since isTTSPlaying and the broadcasts
        // work through it.
        TtsManager.setInstance(manager);
        assertTrue(manager.ttsController.startTTSPlayer(null));
        // the plugin's main class is loaded on a thread of its own
        for (int i = 0; i < 200 && !TtsManager.isTTSPlaying(); i++) {
            Thread.sleep(50);
            run(100);
        }
        return manager;
    }

    @Test
    public void readsAloudSentenceBySentenceAndMarksEach() throws Exception {
        installStandInPlugin();
        start(bookBean(BOOK));
        assertTrue(TtsManager.isTTSPlaying());
        // Right after start only the first sentence has been marked, and it lies in chapter 0.
        assertEquals(1, marks.size());
        String first = marks.get(0);
        assertTrue(first, first.startsWith("0:"));
        // Six seconds of looper time is enough for at least two more sentences.
        run(6000);
        assertTrue(TtsManager.isTTSPlaying());
        assertTrue(marks.toString(), marks.size() >= 3);
        assertFalse(marks.toString(), first.equals(marks.get(1)));
        // the position saved for the book is the start of the sentence being spoken
        assertEquals(marks.get(marks.size() - 1).split("-")[0], UtilTools.getTTSBeanFromSp().getCurPositon());
    }

    /** The intent that asked NewTTSService to show the read-aloud notification. */
    Intent shownNotification() {
        // Skips services started for other reasons; once the queue is empty getNextStartedService
        // returns null and the assertion fails.
        Intent shown;
        do {
            shown = shadowOf(app).getNextStartedService();
            assertNotNull("no notification shown", shown);
        } while (!NewTTSService.class.getName().equals(shown.getComponent().getClassName()));
        return shown;
    }

    @Test
    public void notificationIsBuiltWithItsLayoutWhileReadingAloud() throws Exception {
        installStandInPlugin();
        start(bookBean(BOOK));
        Intent shown = shownNotification();
        // Runs the service through create and one start command, which posts the foreground
        // notification.
        NewTTSService service = Robolectric.buildService(NewTTSService.class, shown).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull("no notification posted", notification);
        assertEquals(R.layout.tts_notification_bar, notification.contentView.getLayoutId());
        // Inflating the RemoteViews yields real text views, whose text must match the title and
        // message extras.
        View bar = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals(shown.getStringExtra("title"), ((TextView) bar.findViewById(R.id.tex_notification_titile)).getText().toString());
        assertEquals(shown.getStringExtra("message"), ((TextView) bar.findViewById(R.id.tex_notification_msg)).getText().toString());
    }

    @Test
    public void notificationButtonsPauseResumeAndStop() throws Exception {
        installStandInPlugin();
        start(bookBean(BOOK));
        Intent shown = shownNotification();
        assertEquals("com.torbedor.ireader.tts.shownotification", shown.getAction());
        String pkg = AppState.getPackageName();

        // Action names are the package name followed by a fixed suffix; the same play action
        // pauses here and resumes below.
        app.sendBroadcast(new Intent(pkg + "com.torbedor.iReader.tts.play"));
        run(100);
        assertTrue(TtsManager.isTTSPause());
        int spoken = marks.size();
        // Three seconds paused must add no mark.
        run(3000);
        assertEquals("spoke while paused", spoken, marks.size());

        app.sendBroadcast(new Intent(pkg + "com.torbedor.iReader.tts.play"));
        run(3000);
        assertTrue(TtsManager.isTTSPlaying());
        assertTrue(marks.size() > spoken);

        // Exit leaves read-aloud altogether, so no further marks may follow.
        app.sendBroadcast(new Intent(pkg + "com.torbedor.iReader.tts.exit"));
        run(100);
        assertFalse(TtsManager.isInTTS());
        spoken = marks.size();
        run(3000);
        assertEquals("spoke after stop", spoken, marks.size());
    }

    @Test
    public void higherSpeedShortensEachSentence() throws Exception {
        installStandInPlugin();
        // Sets speed 0 before start, so the first sentences are timed at that speed.
        ReadSettingsManager.getInstance().getReadConfig().changeTTSSpeedTo(0);
        TtsManager manager = start(bookBean(BOOK));
        run(4500);
        assertTrue(marks.toString(), marks.size() >= 2);
        // The gap between the first two marks is the length of one sentence at speed 0.
        long slow = markTimes.get(1) - markTimes.get(0);

        manager.ttsController.setTTSSpeed(100);
        // Marks from index at onward are spoken at speed 100; their first gap is compared with the
        // slow one.
        int at = marks.size();
        run(3000);
        assertTrue(marks.toString(), marks.size() >= at + 2);
        long fast = markTimes.get(at + 1) - markTimes.get(at);
        // Speed 100 must make a sentence take less than half as long: for example 1200 ms slow
        // passes only if fast is under 600 ms.
        assertTrue(slow + " ms at speed 0, " + fast + " ms at speed 100", fast * 2 < slow);
    }

    @Test
    public void sleepTimerStopsReading() throws Exception {
        installStandInPlugin();
        ReadSettingsManager.getInstance().getReadConfig().changeTTSSpeedTo(100);
        // 120 short sentences at top speed outlast the timer, so only the timer can stop reading
        // here.
        StringBuilder text = new StringBuilder("第一章 长\n");
        for (int i = 0; i < 120; i++) {
            text.append("一二三四。");
        }
        start(bookBean(text.toString()));
        TwsPlaybackController.setTimeout(1);
        // Still playing after 55 s and stopped after 62 s brackets the timer's stop between those
        // looper times.
        run(55000);
        assertTrue(TtsManager.isTTSPlaying());
        run(7000);
        assertFalse(TtsManager.isInTTS());
    }

    @Test
    public void endOfBookStopsReading() throws Exception {
        installStandInPlugin();
        ReadSettingsManager.getInstance().getReadConfig().changeTTSSpeedTo(100);
        start(bookBean(BOOK));
        // Twenty seconds at speed 100 reaches the end of BOOK, after which read-aloud has ended.
        run(20000);
        assertFalse(TtsManager.isInTTS());
        assertEquals(marks.toString(), 8, marks.size());
    }

    @Test
    public void withoutPluginStartDownloadsItAndRefusesTheUnsignedZip() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl reflects the port chosen.
        StandInServer server = new StandInServer(tmp.newFolder("data")).start(0);
        try {
            File zip = server.file("files/plugin_tts.zip");
            zip.getParentFile().mkdirs();
            // The zip holds only an unsigned plugin.meta, which is enough to be unpacked but not
            // to count as installed.
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                out.putNextEntry(new ZipEntry("plugin.meta"));
                out.write(("{\"cfgName\":\"plugin_tts\",\"version\":\"33\","
                        + "\"mainClass\":\"com.torbedor.ttsplugin.TtsPlayer\"}").getBytes("UTF-8"));
                out.closeEntry();
            }
            SlideRowChildren row = TtsPluginDownloader.instance().getTTSPluginData();
            // Points the plugin's download row at this server, so starting the player fetches this
            // zip.
            row.mURL = server.baseUrl() + "/files/plugin_tts.zip";

            TTSSaveBean bean = bookBean(BOOK);
            UtilTools.saveTTSBeanToSp(bean);
            TtsManager manager = new TtsManager();
            assertTrue(manager.init(bean));
            TtsManager.setInstance(manager);
            // No manifest is preloaded, so starting fails and starts the download instead.
            assertFalse(manager.ttsController.startTTSPlayer(null));
            // the download runs on threads of its own: wait for it in real time
            for (int i = 0; i < 200 && !requested(server, "/files/plugin_tts.zip"); i++) {
                Thread.sleep(50);
                run(100);
            }
            assertTrue(String.valueOf(server.requests()), requested(server, "/files/plugin_tts.zip"));
            File meta = new File(PluginUtil.getPlugDir("plugin_tts"), "plugin.meta");
            for (int i = 0; i < 200 && !meta.exists(); i++) {
                Thread.sleep(50);
                run(100);
            }
            // the downloaded zip was unpacked into the plugin folder, and its unsigned plugin.meta
            // keeps it from counting as installed
            assertTrue(meta.exists());
            assertFalse(TTSSilentDownloadManager.Companion.getInstance().isTTSPluginInstalled());
            assertFalse(manager.ttsController.isInstalled());
            assertFalse(TtsManager.isInTTS());
        } finally {
            // Cancels and removes the download task and stops the server even when an assertion
            // failed, so nothing carries into later tests.
            String task = DownloadPaths.getDownloadFullPath("plugin_tts");
            FileDownloadManager.getInstance().cancel(task);
            FileDownloadManager.getInstance().removeTask(task);
            server.stop();
        }
    }

    /**
     * Scans every request the server received for an exact path match.
     */
    static boolean requested(StandInServer server, String path) {
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void notificationNextAndPreviousChapter() throws Exception {
        installStandInPlugin();
        start(bookBean(BOOK));
        String pkg = AppState.getPackageName();
        run(600); // taps closer than 500 ms are dropped as quick clicks
        // Next chapter jumps to the start of chapter 1, so the newest mark begins with "1:0-".
        app.sendBroadcast(new Intent(pkg + "com.torbedor.iReader.tts.next"));
        run(300);
        assertTrue(marks.toString(), marks.get(marks.size() - 1).startsWith("1:0-"));
        assertTrue(TtsManager.isTTSPlaying());
        run(1000);
        // Previous chapter goes back to the first chapter's start, so the newest mark begins with
        // "0:0-".
        app.sendBroadcast(new Intent(pkg + "com.torbedor.iReader.tts.pre"));
        run(300);
        assertTrue(marks.toString(), marks.get(marks.size() - 1).startsWith("0:0-"));
        assertTrue(TtsManager.isTTSPlaying());
    }

    @Test
    public void voiceOfTheChosenModeIsTakenAndTheUnsetVoiceResolvesToItsFirst() throws Exception {
        installStandInPlugin();
        TtsManager manager = start(bookBean(BOOK));
        // The saved mode and the controller's mode are both set to 0 before voices are chosen.
        ReadSettingsManager.getInstance().getReadConfig().changeTTSModeTo(0);
        manager.ttsController.setTTSMode(0);
        manager.ttsController.setTTSVoice("local_male");
        // This value stands for an unset voice, which resolves to the mode's first voice without
        // an error toast.
        manager.ttsController.setTTSVoice("##_##_##");
        run(100);
        assertNull(ShadowToast.getTextOfLatestToast());
        // an online voice is not among the offline ones: the plugin reports it
        manager.ttsController.setTTSVoice("online_male");
        run(100);
        // The plugin's error reaches the user as a toast, and reading goes on.
        assertEquals("error:VOICE_NOT_FOUND", ShadowToast.getTextOfLatestToast());
        assertTrue(TtsManager.isTTSPlaying());
    }
}
