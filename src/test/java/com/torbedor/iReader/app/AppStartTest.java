package com.torbedor.iReader.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbedor.stubserver.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The start as the example host drives it (initBuildInfo, init -> AppInitializer.initAPPData ->
 * initAPP and initOnThread, initReader): it runs to its end, its background work included, and
 * leaves its databases and flags behind. The stand-in is set before the Application starts, so
 * the start's requests go to 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer(Files.createTempDirectory("start").toFile()).start(0);
        UrlBuilder.setBaseUrl(server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void startRunsToItsEnd() throws Exception {
        assertTrue(AppState.appInited);
        assertTrue(AppState.initOnThreadReady);
        assertTrue(AppState.inited);
        assertFalse(AppState.initingAppData);

        // initOnThread hands the DRM time sync and start statistics to the thread pool.
        boolean timeAsked = false;
        for (int i = 0; i < 100 && !timeAsked; i++) {
            ShadowLooper.idleMainLooper();
            for (StandInServer.Request r : server.requests()) {
                timeAsked |= r.path.equals("/fee/drm/time");
            }
            Thread.sleep(50);
        }
        assertTrue("deferred start-up never ran", timeAsked);

        List<String> dbs = Arrays.asList(RuntimeEnvironment.getApplication().databaseList());
        assertTrue(dbs.toString(), dbs.containsAll(Arrays.asList("shortstory.db", "idea.db", "task.db", "TBFileDownload")));
        SQLiteDatabase task = SQLiteDatabase.openDatabase(AppPaths.databaseDir + "task.db", null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = task.rawQuery("select name from sqlite_master where type='table' and name=?", new String[]{"featuretask"});
        assertTrue("task.db has no featuretask table", c.moveToFirst());
        c.close();
        task.close();

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.throwable != null && !isRecursiveTaskDbOpen(item.throwable)) {
                StringWriter w = new StringWriter();
                item.throwable.printStackTrace(new PrintWriter(w));
                fail("start logged " + item.tag + ": " + w);
            }
        }
    }

    /**
     * Known fault outside this part (iReader/DB): TaskDbHelper.onCreate asks ReadTimeDbAdapter
     * for its instance while that instance is still opening task.db; the inner open fails and is
     * logged, the outer one creates the tables. Reported, not mended here.
     */
    private static boolean isRecursiveTaskDbOpen(Throwable t) {
        return t instanceof IllegalStateException && String.valueOf(t.getMessage()).contains("getDatabase called recursively");
    }
}
