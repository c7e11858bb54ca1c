/*
 * Exercises the bookshelf helper singletons with a StandInServer from StandInServerRule for each
 * test. Theme files and the insert template are checked against the app's assets on disk.
 * LimitFreeManager's expiry and saved state are checked by clock time. Launch statistics are
 * checked by a log file the server writes. BookSearchManager's ordering is checked on items put
 * directly into its live holder list.
 */
package com.torbedor.iReader.bookshelf.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.search.BookSearchManager;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The shelf's helpers as the start-up and the shelf call them: built-in themes and the insert
 * template copied from the app's own assets, the limited-free state, the launch statistics sent to
 * the stand-in, and the shelf search's ordering by the keyword's first match.
 */
@RunWith(RobolectricTestRunner.class)
public class BookshelfHelpersTest {
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
    }

    @Test
    public void builtInThemesAndTemplateAreCopiedAndOldThemesDropped() throws Exception {
        // The stored theme version is reset to 0 so initResTheme sees the themes as outdated and
        // copies them. It must leave the version at 10.
        SocketPreferences.getInstance().setInt("file_internal_theme_ver", 0);
        File dir = new File(AppPaths.getSharePrefsDir());
        dir.mkdirs();
        // Of these two files, initResTheme has to delete theme_old.xml and leave theme_user.xml
        // alone.
        File old = new File(dir, "theme_old.xml");
        File user = new File(dir, "theme_user.xml");
        Files.write(old.toPath(), "old".getBytes());
        Files.write(user.toPath(), "mine".getBytes());
        // Deleting theme_bg1.xml first means the byte-for-byte match below proves a fresh copy
        // from the assets.
        new File(dir, "theme_bg1.xml").delete();

        InternalBookManager.getInstance().initResTheme();
        assertFalse(old.exists());
        assertTrue(user.exists());
        InputStream asset = RuntimeEnvironment.getApplication().getAssets().open("theme_bg1.xml");
        byte[] expected = asset.readAllBytes();
        assertArrayEquals(expected, Files.readAllBytes(new File(dir, "theme_bg1.xml").toPath()));
        assertEquals(10, SocketPreferences.getInstance().getInt("file_internal_theme_ver", 0));

        // Deleting the template first means a non-empty file afterwards proves initInsertTemplate
        // wrote it.
        new File(AppPaths.getCoverDir() + "copyright.xhtml").delete();
        InternalBookManager.getInstance().initInsertTemplate();
        assertTrue(new File(AppPaths.getCoverDir() + "copyright.xhtml").length() > 0);
    }

    @Test
    public void limitedFreeBookIsFreeUntilItsExpiryAndTheStateIsSaved() throws Exception {
        LimitFreeManager free = LimitFreeManager.getInstance();
        // Expiries are in epoch seconds: book 71 expires an hour from now, and book 72 expired ten
        // seconds ago.
        long now = System.currentTimeMillis() / 1000;
        free.add("71", now + 3600);
        free.add("72", now - 10);
        assertTrue(free.isLimitFree("71"));
        assertTrue(free.checkLimitFreeToast("71"));
        assertFalse(free.isLimitFree("72"));
        assertFalse(free.checkLimitFreeToast("72"));
        String saved = FileUtil.readPathContent(AppPaths.getCacheDirInternal() + "-123567757");
        // The saved state must name 71 but not the expired 72.
        assertTrue(saved, saved.contains("\"71\"") && !saved.contains("\"72\""));
        // Removing 71 keeps this entry out of the shared singleton for later tests.
        free.remove("71");
    }

    @Test
    public void launchStatisticsReachTheStandIn() throws Exception {
        AppLaunchStatistics.tryStatisticsAppStart(UrlBuilder.appStartParam);
        File log = server.file("stats/launch.log");
        // Moves the main looper's clock forward 2.1 s so work posted with a delay up to that long
        // becomes due. The loop below then polls up to 250 times, 20 ms apart, for the server to
        // write the log.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        for (int i = 0; i < 250 && !log.isFile(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String line = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(line, line.startsWith("start\t") && line.contains("\"action_type\":\"launch\""));
    }

    @Test
    public void searchResultsAreOrderedByTheKeywordsFirstMatchInNamePinyinOrSecondName() {
        BookSearchManager search = BookSearchManager.getInstance();
        // Running a search first gives a live holder list to fill by hand. The doSearch("x") at
        // the end must empty this same list.
        search.doSearch("ab");
        ArrayList<BookShelfItem> list = search.getBooksHolder();
        list.add(item("xxab", "", ""));
        list.add(item("xab", "", ""));
        list.add(item("xxxab", "AB", ""));
        list.add(item("none", "", "xxxxab"));
        // Books are ordered by the earliest case-insensitive position of "ab" in name, pinyin or
        // second name. That gives "xxxab" through pinyin "AB" at 0, then "xab" at 1, "xxab" at 2,
        // and "none" through "xxxxab" at 4.
        ArrayList<BookShelfItem> ordered = search.getBooksHoderAndOrderByKeyIndex("ab");
        assertEquals("xxxab", ordered.get(0).name);
        assertEquals("xab", ordered.get(1).name);
        assertEquals("xxab", ordered.get(2).name);
        assertEquals("none", ordered.get(3).name);
        search.doSearch("x");
        assertTrue(list.isEmpty());
    }

    private static BookShelfItem item(String name, String pinyin, String second) {
        BookShelfItem item = new BookShelfItem();
        item.name = name;
        item.pinyin = pinyin;
        item.secondaryName = second;
        return item;
    }
}
