/*
 * Each test calls ReportManager.report with OPEN_BOOK and a map of scene_reason, book_id and
 * bookPath. It then polls the server's reports folder until the expected uploads appear. list
 * sorts that folder's files by name prefix into silent logs and report zips, and it rebuilds both
 * lists on every call. The first test sends four reports and checks the daily limit. The second
 * sends one licence failure for a real file and checks the toast and the zip's contents.
 */
package com.torbedor.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.report.report.ReportField;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

/**
 * An open-book failure reported through ReportManager reaches the stand-in as the silent log of
 * OpenBookSilentUploader, every time, and as the collector's report zip, at most three times a
 * day (the count kept in SocketPreferences). A book whose licence fails again once granted
 * (scene 3) shows the user its cause, and its zip holds the book file.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
        // Other tests of this run may have reported today already.
        SocketPreferences.getInstance().setString("day_report_time_" + ReportField.OPEN_BOOK.getName(), "");
    }

    @Test
    public void openBookFailureIsUploadedAndZippedThreeTimesADay() throws Exception {
        // Four reports with distinct book ids and with paths that name no file; the fourth is the
        // one past the daily limit of three zips.
        for (int i = 0; i < 4; i++) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("scene_reason", "8");
            params.put("book_id", "1284515" + i);
            params.put("bookPath", "/none/1284515" + i + ".ebk3");
            ReportManager.report(ReportField.OPEN_BOOK, params);
        }

        List<File> logs = new ArrayList<File>();
        List<File> zips = new ArrayList<File>();
        // Polls every 100 ms for up to about 10 seconds and stops once four logs and three zips
        // are there.
        for (int i = 0; i < 100 && (logs.size() < 4 || zips.size() < 3); i++) {
            Thread.sleep(100);
            list(logs, zips);
        }
        // A further half second and a fresh listing, so a late fourth zip would still be counted
        // and fail the assertion.
        Thread.sleep(500);
        list(logs, zips);
        assertEquals(4, logs.size());
        assertEquals(3, zips.size());
        // The count kept in SocketPreferences stopped at 3 although four reports were made.
        assertEquals(3, SocketPreferences.getInstance().getInt("day_report_count_" + ReportField.OPEN_BOOK.getName(), 0));
        // The log is JSON with the book id at data.params.data.book_id. Any of the four ids
        // passes, because listFiles gives no fixed order.
        JSONObject log = new JSONObject(new String(Files.readAllBytes(logs.get(0).toPath()), "UTF-8"));
        assertTrue(log.toString(), log.getJSONObject("data").getJSONObject("params").getJSONObject("data")
                .getString("book_id").startsWith("1284515"));
    }

    @Test
    public void licenceFailureShowsItsCauseAndSendsTheBook() throws Exception {
        // Unlike in the first test, this book file exists, so its bytes can go into the zip under
        // its own name.
        File book = tmp.newFile("12845158.ebk3");
        Files.write(book.toPath(), "book".getBytes("UTF-8"));
        Map<String, String> params = new HashMap<String, String>();
        params.put("scene_reason", "3");
        params.put("book_id", "12845158");
        params.put("bookPath", book.getPath());
        ReportManager.report(ReportField.OPEN_BOOK, params);

        List<File> logs = new ArrayList<File>();
        List<File> zips = new ArrayList<File>();
        for (int i = 0; i < 100 && zips.isEmpty(); i++) {
            Thread.sleep(100);
            list(logs, zips);
        }
        // Runs what was posted to the main looper, so the toast is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppState.getString(R.string.open_book_no_author), ShadowToast.getTextOfLatestToast());
        assertEquals(1, zips.size());
        try (ZipFile zip = new ZipFile(zips.get(0))) {
            assertTrue(zip.getEntry("report.json") != null && zip.getEntry("12845158.ebk3") != null);
        }
    }

    private void list(List<File> logs, List<File> zips) {
        logs.clear();
        zips.clear();
        // listFiles gives null when the folder does not exist or cannot be listed, and both lists
        // then stay empty.
        File[] files = server.file("reports").listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith("rlog-")) {
                    logs.add(f);
                } else if (f.getName().startsWith("open_book-")) {
                    zips.add(f);
                }
            }
        }
    }
}
