package com.torbedor.report;

import static org.junit.Assert.assertTrue;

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
import java.util.HashMap;
import java.util.Map;

/**
 * An open-book failure reported through ReportManager reaches the stand-in twice: as the silent
 * log of OpenBookSilentUploader and as the collector's report zip.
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
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void openBookFailureIsUploaded() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("scene_reason", "8");
        params.put("book_id", "12845158");
        params.put("bookPath", "/none/12845158.ebk3");
        ReportManager.report(ReportField.OPEN_BOOK, params);

        File reports = server.file("reports");
        File rlog = null;
        File zip = null;
        for (int i = 0; i < 100 && (rlog == null || zip == null); i++) {
            File[] files = reports.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.getName().startsWith("rlog-")) {
                        rlog = f;
                    } else if (f.getName().startsWith("open_book-")) {
                        zip = f;
                    }
                }
            }
            Thread.sleep(100);
        }
        assertTrue("silent log not received", rlog != null);
        assertTrue("report zip not received", zip != null);
        JSONObject log = new JSONObject(new String(Files.readAllBytes(rlog.toPath()), "UTF-8"));
        assertTrue(log.toString(), log.getJSONObject("data").getJSONObject("params").getJSONObject("data")
                .getString("book_id").equals("12845158"));
    }
}
