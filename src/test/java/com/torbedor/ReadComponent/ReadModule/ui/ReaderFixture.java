package com.torbedor.ReadComponent.ReadModule.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.cartoonreader.ReaderProviderImpl;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.stubserver.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Opens a serialized-epub book by id as the launcher does (ReaderProviderImpl.openBook), the way
 * ReadBookTest does, for the reader tests of the other packages. ReaderNetUtil's addresses are
 * fixed when first used, so one stand-in server serves a whole test class (each class runs in its
 * own JVM).
 */
public final class ReaderFixture {
    public static final String LINE = "山下有一座小城，城里住着一位说书人，每天傍晚他都在桥头讲故事。";
    public static final int GROUP_BASE = 1000000;
    private static StandInServer server;

    private ReaderFixture() {
    }

    public static StandInServer server() throws Exception {
        if (server == null) {
            server = new StandInServer(Files.createTempDirectory("reader-data").toFile()).start(0);
        }
        UrlBuilder.setBaseUrl(server.baseUrl());
        ZYLoginUtil.signIn("reader1");
        return server;
    }

    public static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The book file and its first chapters on disk: chapter 1 fills several pages. */
    public static void writeBook(int id, int chapters) throws Exception {
        StringBuilder chap1 = new StringBuilder("第1章 开端\n");
        for (int i = 0; i < 40; i++) {
            chap1.append(LINE).append('\n');
        }
        write(new File(AppPaths.getSerializedEpubChapPathName(id, 1)), chap1.toString());
        for (int c = 2; c <= chapters; c++) {
            write(new File(AppPaths.getSerializedEpubChapPathName(id, c)), "第" + c + "章\n第二天，他背上行囊出发了。\n");
        }
        write(new File(AppPaths.getSerializedEpubBookPathName(id)), "");
    }

    public static void idle() throws InterruptedException {
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    /**
     * Opened as the host opens a book it knows no collection of (group 0): the reader asks the
     * server, which has the book alone in collection GROUP_BASE + id.
     */
    public static ActivityController<Activity_BookBrowser_TXT> open(int bookId) throws Exception {
        write(server().file("reader/groups/" + (GROUP_BASE + bookId) + ".json"),
                "{\"name\":\"合集" + bookId + "\",\"books\":[" + bookId + "]}");
        ActivityCartoon launcher = Robolectric.buildActivity(ActivityCartoon.class).setup().get();
        new ReaderProviderImpl().openBook(launcher, bookId, 0, "bookshelf", new Bundle());
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        ActivityController<Activity_BookBrowser_TXT> c =
                Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup();
        for (int i = 0; i < 20 && !isOpen(c.get()); i++) {
            idle();
        }
        idle();
        return c;
    }

    private static boolean isOpen(Activity_BookBrowser_TXT a) {
        BookBrowserFragment f = a.getBookBrowserFragment();
        return a.isFinishing() || f != null && f.mControl != null && f.getBook() != null && f.getBook().isOpened();
    }

    public static UICore core(Activity_BookBrowser_TXT a) {
        return a.getBookBrowserFragment().getMCore();
    }

    public static View bookView(Activity_BookBrowser_TXT a) {
        return a.getBookBrowserFragment().getView().findViewById(com.torbedor.iReader.common.R.id.bookview);
    }

    /** A finger moved from (x1, y1) to (x2, y2) in a few steps, 10 ms apart. */
    public static void drag(View view, float x1, float y1, float x2, float y2, int steps) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= steps; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * steps + 5, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
