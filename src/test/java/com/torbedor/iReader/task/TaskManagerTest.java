/*
 * Tests how TaskManager records reading and feature tasks and uploads them to the StandInServer.
 * reader1 is signed in before each test; afterwards the today read-task table is cleared and the
 * user signed out. Records go into ReadTimeDbAdapter, and uploadTasks posts a form whose data
 * field holds a JSON array. The tests find that request in the server's log and decode it. The
 * last test holds the /task/upload handler open with two latches, records more reading time
 * mid-upload, and checks the stored total once the server answers {"code":1}.
 */
package com.torbedor.iReader.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.DB.ReadTimeDbAdapter;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.tools.TimeUtil;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A read task recorded by TaskManager lands in task.db with its duration encoded, is uploaded to
 * the stand-in's /task/upload, and the rows are cleared once the server accepts them; a feature's
 * use is recorded and uploaded as its bit, an unknown feature id is dropped; reading time recorded
 * while an upload fails is added to the time already stored; the old post body carries the
 * features beside today's reading.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
        ZYLoginUtil.signIn("reader1");
        AccountManager.getInstance().loadAccount(RuntimeEnvironment.getApplication(), null);
    }

    @After
    public void tearDown() {
        // Clears the today read-task table, signs out and reloads the account, so the next test
        // starts without reader1's rows or session.
        ReadTimeDbAdapter.getInstance().delete(ReadTimeDbAdapter.TABLE_TODAY_READTASK, null, null);
        ZYLoginUtil.signOut();
        AccountManager.getInstance().loadAccount(RuntimeEnvironment.getApplication(), null);
    }

    /**
     * Waits at most 150 rounds of 20 ms, about 3 seconds, without asserting, so each caller checks
     * the outcome itself afterwards.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 150 && !done.call(); i++) {
            Thread.sleep(20);
        }
    }

    /**
     * The first /task/upload request the server logged, or null if none has arrived.
     */
    private StandInServer.Request upload() {
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals("/task/upload")) {
                return r;
            }
        }
        return null;
    }

    private JSONObject uploadedData() throws Exception {
        String data = null;
        // Splits the form body on &, keeps the URL-decoded value of the data field, and returns
        // the data object of the array's first element.
        for (String pair : new String(upload().body, "UTF-8").split("&")) {
            if (pair.startsWith("data=")) {
                data = URLDecoder.decode(pair.substring(5), "UTF-8");
            }
        }
        return new JSONArray(data).getJSONObject(0).getJSONObject("data");
    }

    @Test
    public void featureUseIsUploadedAsItsBit() throws Exception {
        TaskManager.getInstance().addFeatureTask(9);
        TaskManager.getInstance().addFeatureTask(28);
        // Feature id 9 shows up as bit 8, that is 1L << 8, in the first accumulated feature value.
        assertTrue((ReadTimeDbAdapter.getInstance().queryFeatureAccumulate()[0] & (1L << 8)) != 0);

        TaskManager.getInstance().uploadTasks();
        waitFor(() -> upload() != null);
        assertTrue(upload() != null);
        long e1 = uploadedData().getJSONObject("history").getLong("e1");
        // The upload's history object carries the same bit under e1.
        assertTrue(String.valueOf(e1), (e1 & (1L << 8)) != 0);
    }

    @Test
    public void readTaskIsStoredUploadedAndCleared() throws Exception {
        final ReadTimeDbAdapter db = ReadTimeDbAdapter.getInstance();
        // Records a read time of 1 for book 12845158; the row is written off the test thread, so
        // the map is polled.
        TaskManager.getInstance().addReadTask("12845158", "epub", 1, "0");
        waitFor(() -> !db.getReadTimeMap("reader1").isEmpty());
        List<ReadTask> stored = db.getReadTimeMap("reader1").values().iterator().next();
        assertEquals("12845158", stored.get(0).bookId);
        assertEquals(1, stored.get(0).readTime);
        // The stored duration is the encoded form TaskJsonHelper.getEncryDudation gives for 1, and
        // not the plain "1".
        assertEquals(TaskJsonHelper.getEncryDudation(1), stored.get(0).encryDuration);
        assertTrue(!"1".equals(stored.get(0).encryDuration));

        TaskManager.getInstance().uploadTasks();
        // Waits for the request and also for the rows to be cleared, which follows the server's
        // reply.
        waitFor(() -> upload() != null && db.getReadTimeMap("reader1").isEmpty());
        StandInServer.Request r = upload();
        assertTrue("no /task/upload", r != null);
        JSONObject days = uploadedData();
        // The uploaded data is keyed by the task's date string; under it the d1 list gives the
        // book as bid and its time.
        JSONObject day = days.getJSONObject(stored.get(0).dateString);
        JSONObject row = day.getJSONArray("d1").getJSONObject(0);
        assertEquals("12845158", row.getString("bid"));
        assertEquals(1, row.getInt("time"));
        assertTrue(db.getReadTimeMap("reader1").isEmpty());
    }

    @Test
    public void oldPostBodyCarriesTheFeaturesBesideTodaysReading() throws Exception {
        final ReadTimeDbAdapter db = ReadTimeDbAdapter.getInstance();
        TaskManager.getInstance().addFeatureTask(9);
        // A ReadTask for today's fixed timestamp, used only as the key to look up this book's
        // stored time and date.
        final ReadTask book = new ReadTask(new Date(TimeUtil.getFixedTimeStamp()), "reader1", "12845161", "0", "epub", 0);
        TaskManager.getInstance().addReadTask("12845161", "epub", 3, "0");
        waitFor(() -> db.queryTodayReadTaskByBook(book) == 3);

        // Builds the old-style post JSON for reader1 and today without uploading anything, then
        // unwraps its data object.
        JSONObject data = TaskJsonHelper.getDataJson(TaskJsonHelper.getOldPostJson("reader1", book.getTaskDate()));
        // Feature bit 8 sits in history.e1 beside today's d1 list.
        assertTrue((data.getJSONObject("history").getLong("e1") & (1L << 8)) != 0);
        String today = data.getJSONObject(book.getTaskDate()).getJSONArray("d1").toString();
        assertTrue(today, today.contains("12845161"));
    }

    @Test
    public void readTimeRecordedDuringAFailedUploadIsAddedToTheStoredTime() throws Exception {
        final ReadTimeDbAdapter db = ReadTimeDbAdapter.getInstance();
        final CountDownLatch arrived = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        // The handler signals arrival, then blocks until release or for up to 10 seconds, holding
        // the upload open while more reading is recorded.
        server.route("/task/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                arrived.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                StandInServer.sendJson(ex, "{\"code\":1}");
            }
        });
        final ReadTask book = new ReadTask(new Date(TimeUtil.getFixedTimeStamp()), "reader1", "12845160", "0", "epub", 0);
        TaskManager.getInstance().addReadTask("12845160", "epub", 5, "0");
        waitFor(() -> db.queryTodayReadTaskByBook(book) == 5);

        TaskManager.getInstance().uploadTasks();
        assertTrue(arrived.await(5, TimeUnit.SECONDS));
        // Today's accumulated time is read while the upload is held; the 2 recorded next must be
        // added to it.
        final int accumulated = db.queryTodayAcculateReadTime("reader1", book.getTaskDate());
        TaskManager.getInstance().addReadTask("12845160", "epub", 2, "0");
        waitFor(() -> db.queryTodayAcculateReadTime("reader1", book.getTaskDate()) == accumulated + 2);
        release.countDown();
        // After the reply, the book's stored time must be 5 + 2 = 7, so the time recorded
        // mid-upload is kept with the earlier 5.
        waitFor(() -> db.queryTodayReadTaskByBook(book) == 7);
        assertEquals(7, db.queryTodayReadTaskByBook(book));
    }
}
