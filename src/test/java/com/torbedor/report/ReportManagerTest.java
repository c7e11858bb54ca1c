package com.torbedor.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.report.report.ReportField;
import com.torbedor.stubserver.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An open-book failure reported through ReportManager reaches the stand-in as the silent log of
 * OpenBookSilentUploader, every time, and as the collector's report zip, at most three times a
 * day (the count kept in SocketPreferences).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppState.application = RuntimeEnvironment.getApplication();
        AppState.setmAppContext(RuntimeEnvironment.getApplication());
        server = new StandInServer(tmp.newFolder("data")).start(0);
        UrlBuilder.setBaseUrl(server.baseUrl());
        // Other tests of this run may have reported today already.
        SocketPreferences.getInstance().setString("day_report_time_" + ReportField.OPEN_BOOK.getName(), "");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void openBookFailureIsUploadedAndZippedThreeTimesADay() throws Exception {
        for (int i = 0; i < 4; i++) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("scene_reason", "8");
            params.put("book_id", "1284515" + i);
            params.put("bookPath", "/none/1284515" + i + ".ebk3");
            ReportManager.report(ReportField.OPEN_BOOK, params);
        }

        List<File> logs = new ArrayList<File>();
        List<File> zips = new ArrayList<File>();
        for (int i = 0; i < 100 && (logs.size() < 4 || zips.size() < 3); i++) {
            Thread.sleep(100);
            list(logs, zips);
        }
        Thread.sleep(500);
        list(logs, zips);
        assertEquals(4, logs.size());
        assertEquals(3, zips.size());
        assertEquals(3, SocketPreferences.getInstance().getInt("day_report_count_" + ReportField.OPEN_BOOK.getName(), 0));
        JSONObject log = new JSONObject(new String(Files.readAllBytes(logs.get(0).toPath()), "UTF-8"));
        assertTrue(log.toString(), log.getJSONObject("data").getJSONObject("params").getJSONObject("data")
                .getString("book_id").startsWith("1284515"));
    }

    private void list(List<File> logs, List<File> zips) {
        logs.clear();
        zips.clear();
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
