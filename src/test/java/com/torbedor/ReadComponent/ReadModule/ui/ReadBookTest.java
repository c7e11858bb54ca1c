package com.torbedor.ReadComponent.ReadModule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.torbedor.cartoonreader.ReaderProviderImpl;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.stubserver.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ReadBookTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(tmp.newFolder("data")).start(0);
        UrlBuilder.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void write(String path, String text) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private Intent openIntent(int bookId) {
        ActivityCartoon launcher = Robolectric.buildActivity(ActivityCartoon.class).setup().get();
        new ReaderProviderImpl().openBook(launcher, bookId, 4, "bookshelf", new Bundle());
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void probe() throws Exception {
        int id = 700001;
        write(AppPaths.getSerializedEpubChapPathName(id, 1), "第1章 开端\n山下有一座小城，城里住着一位说书人。\n");
        write(AppPaths.getSerializedEpubChapPathName(id, 2), "第2章 远行\n第二天，他背上行囊出发了。\n");
        write(AppPaths.getSerializedEpubBookPathName(id), "");
        ActivityController<Activity_BookBrowser_TXT> c = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, openIntent(id)).setup();
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
        Activity_BookBrowser_TXT a = c.get();
        BookBrowserFragment f = a.getBookBrowserFragment();
        System.out.println("PROBE finishing=" + a.isFinishing() + " frag=" + f);
        System.out.println("PROBE book=" + f.getBook() + " opened=" + (f.getBook() == null ? null : f.getBook().isOpened()));
        System.out.println("PROBE content=" + f.getMCore().getPositionContent());
    }
}
