package com.torbedor.iReader.voice.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.torbedor.ReadComponent.CommonLayer.Download.download.logic.DownloadManager;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.service.VoiceService;
import com.torbedor.iReader.voice.entity.ChapterBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Playback started as the program starts it, by a play intent to VoiceService, and the
 * notification's buttons (play/pause, next, exit) broadcast back to PlayController.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceServiceTest {
    private static final int BOOK = 870;
    private Application app;
    private PlayController controller;
    private VoiceService service;
    private int startId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppState.application = app;
        AppState.setmAppContext(app);
        controller = PlayController.getInstance();
        // The notification controller is made once a process and registers its receiver on the
        // application of that moment; when an earlier test's application has it, it is made again.
        Field context = VoiceMediaController.class.getDeclaredField("context");
        context.setAccessible(true);
        if (context.get(VoiceMediaController.getInstance()) != AppState.getAppContext()) {
            Constructor<VoiceMediaController> make = VoiceMediaController.class.getDeclaredConstructor();
            make.setAccessible(true);
            Field instance = VoiceMediaController.class.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, make.newInstance());
        }
        service = Robolectric.buildService(VoiceService.class).create().get();
    }

    @After
    public void tearDown() {
        controller.stop();
        idle();
    }

    /** Hands every intent the code started for VoiceService to the service, as the system would. */
    private void idle() {
        for (int round = 0; round < 5; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (VoiceService.class.getName().equals(started.getComponent().getClassName())) {
                    service.onStartCommand(started, 0, ++startId);
                }
            }
        }
    }

    /** A tap on a notification button, a second after the last one (the code drops quick taps). */
    private void button(String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.sendBroadcast(new Intent(AppState.getPackageName() + "com.torbedor.iReader.voice.media." + name));
        idle();
    }

    @Test
    public void playIntentThroughTheServiceAndTheNotificationButtons() throws Exception {
        List<ChapterBean> list = new ArrayList<ChapterBean>();
        for (int id = 1; id <= 2; id++) {
            ChapterBean bean = new ChapterBean();
            bean.mBookId = BOOK;
            bean.mChapterId = id;
            bean.mChapterName = "Chapter " + id;
            // A token, as a paid order would have left.
            bean.mToken = "dGVzdA==";
            bean.mType = 26;
            File file = new File(DownloadManager.instance().createPath(26).getResourcePath(String.valueOf(BOOK), id));
            file.getParentFile().mkdirs();
            // Ten minutes at 64 kbit/s, so it plays on while the buttons work.
            new RandomAccessFile(file, "rw").setLength(8000 * 600);
            list.add(bean);
        }
        controller.setPlaylist(list, "Album " + BOOK);

        PluginBridge.playCanQuickClick(BOOK, 1, false, 0, 26, false);
        idle();
        assertEquals(3, controller.getPlayState());
        assertEquals(1, controller.getCurPlayTasker().mChapterId);

        button("play");
        assertEquals(4, controller.getPlayState());
        button("play");
        assertEquals(3, controller.getPlayState());

        button("next");
        assertEquals(2, controller.getCurPlayTasker().mChapterId);
        assertEquals(3, controller.getPlayState());

        button("exit");
        assertEquals(0, controller.getPlayState());
    }

    /** The bytes the views of the notification that the service last posted take in a parcel. */
    private int postedViewsSize() {
        Parcel parcel = Parcel.obtain();
        shadowOf(service).getLastForegroundNotification().contentView.writeToParcel(parcel, 0);
        int size = parcel.dataSize();
        parcel.recycle();
        return size;
    }

    @Test
    public void playPauseTogglesKeepTheNotificationSize() {
        VoiceMediaController notification = VoiceMediaController.getInstance();
        notification.showNotification(BOOK, "", "Album " + BOOK, "Chapter 1", 3, 26);
        idle();
        notification.updateNotification(4);
        notification.updateNotification(3);
        idle();
        int size = postedViewsSize();
        for (int toggle = 0; toggle < 10; toggle++) {
            notification.updateNotification(toggle % 2 == 0 ? 4 : 3);
        }
        idle();
        assertEquals(size, postedViewsSize());
    }

    @Test
    public void startWithoutAnActionIsIgnored() {
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(app, VoiceService.class), 0, ++startId));
    }
}
