/*
 * Runs ClubFeeHelper against a StandInServer and counts the /voice/fee/batch requests it logs. The
 * first test starts a ClubPlayerActivity for book 771 and plays chapter 1. It then follows the
 * chain: first fee request, login page started, login activity run, second fee request, and
 * finally the order page started with a feeUrl on the server. The other two tests read the
 * helper's private pendingRequests map by reflection to check how queued requests are keyed,
 * replaced and dropped. setUp and tearDown sign out, and setUp reloads the account, so each test
 * starts anonymous.
 */
package com.torbedor.iReader.voice.fee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.app.TopTask;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.voice.media.PlayController;
import com.torbedor.login.open.LoginActivity;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A chapter that needs a token goes through ClubFeeHelper: the stand-in asks for a login, the login
 * page opens, after the login the request is sent again and the unpaid answer opens the order page.
 * Then the queue's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ClubFeeHelperTest {
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
        ZYLoginUtil.signOut();
        AccountManager.getInstance().loadAccount(RuntimeEnvironment.getApplication(), null);
    }

    @After
    public void tearDown() {
        ZYLoginUtil.signOut();
    }

    /**
     * Polls up to 500 times, 20 ms apart (about 10 s), draining the main looper before each sleep,
     * and fails with "timed out" if the condition never holds.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Counts only fee requests, so other requests the server records do not change the count.
     */
    private int feeRequests() {
        int n = 0;
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals("/voice/fee/batch")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void chapterNeedingATokenOpensLoginThenTheOrderPage() throws Exception {
        int book = 771;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClubPlayerActivity.class).putExtra("albumId", book);
        // The player screen is the top task's activity, as on a device.
        TopTask.onTop(ClubPlayerActivity.class);
        ActivityController<ClubPlayerActivity> screen = Robolectric.buildActivity(ClubPlayerActivity.class, intent).setup();
        // What the player page does when it shows: the fee helper learns the book is playing.
        PluginBridge.resumeBookClub(book, 1, 26, true);
        PlayController controller = PlayController.getInstance();
        controller.showWifiDialog = false;
        controller.play(book, 1, 26);

        // Waits for the first fee request; for an anonymous user, the server's answer leads to the
        // login page.
        await(() -> feeRequests() == 1);
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, feeRequests());
        // Still signed out, as the empty user name shows.
        assertEquals("", ZYLoginUtil.getUserName());

        // Running the login activity is what lets the helper send the fee request a second time.
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        Intent order = nextStarted();
        assertEquals(ActivityFee.class.getName(), order.getComponent().getClassName());
        assertEquals(2, feeRequests());
        // The order URL is the server's order path with the book id as bid, so book 771 gives a
        // URL starting with the base URL plus /page/fee/order?bid=771.
        assertTrue(order.getExtras().getString("feeUrl").startsWith(server.baseUrl() + "/page/fee/order?bid=" + book));
        assertTrue(controller.getPlayState() != 3);
        // Undoes the resume and closes the activity so helper and player state do not carry over.
        PluginBridge.pauseBookClub();
        screen.pause().stop().destroy();
    }

    /** The next activity started, once one is. */
    private static Intent nextStarted() throws Exception {
        // Peeks first so the wait does not consume the intent; getNextStartedActivity then takes
        // it off the queue.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, FeeRequest> pending() throws Exception {
        // The queue is private; reading it by reflection lets the tests see its keys in order.
        Field field = ClubFeeHelper.class.getDeclaredField("pendingRequests");
        field.setAccessible(true);
        return (Map<String, FeeRequest>) field.get(ClubFeeHelper.getInstance());
    }

    private static FeeRequest request(int book, int chapter, int action) {
        // Every request uses type 26, a one-chapter list, an empty string and a null last
        // argument; only book, chapter and action vary.
        return new FeeRequest(26, false, book, new ArrayList<Integer>(Arrays.asList(chapter)), "", action, null);
    }

    @Test
    public void newPlayRequestReplacesQueuedPlayRequestsAndCancelDropsSameAction() throws Exception {
        ClubFeeHelper helper = ClubFeeHelper.getInstance();
        FeeRequest running = request(781, 1, 2);
        // The first request starts running at once, so its status is 1 while the others wait.
        helper.feeAsync(running, 0);
        helper.feeAsync(request(782, 1, 2), 0);
        helper.feeAsync(request(783, 1, 1), 0);
        FeeRequest play = request(783, 2, 7);
        helper.feeAsync(play, 0);
        // Keys are book_chapter_kind in queue order: the new play request for book 783 chapter 2
        // replaced the queued play request for chapter 1, while the running and the queued
        // downloads stay.
        assertEquals(Arrays.asList("781_1_down", "782_1_down", "783_2_play"), new ArrayList<String>(pending().keySet()));
        assertEquals(1, running.status);

        // Cancelling the running download also removed the queued download for 782, leaving only
        // the play request.
        helper.cancelRequest(running);
        assertEquals(Arrays.asList("783_2_play"), new ArrayList<String>(pending().keySet()));

        // onCancel takes a key, and the queue then empties asynchronously.
        helper.onCancel(play.key);
        await(() -> pending().isEmpty());
    }

    @Test
    public void requestOutdatedAtTheOrderStepIsDroppedAndTheQueueGoesOn() throws Exception {
        // Signed in this time, so the fee requests go past the login step.
        ZYLoginUtil.signIn("reader1");
        AccountManager.getInstance().loadAccount(RuntimeEnvironment.getApplication(), null);
        // Starts from an empty queue, since the singleton's map may hold entries from earlier
        // tests.
        pending().clear();
        ClubFeeHelper helper = ClubFeeHelper.getInstance();
        helper.feeAsync(request(791, 1, 2), 0);
        // The play request waits behind the running download and makes it outdated.
        helper.feeAsync(request(792, 1, 1), 0);
        // Two fee requests reach the server: the download is dropped at its order step and the
        // queue moves on to the play request.
        await(() -> feeRequests() == 2);
        // Cancelling the play request by its key leaves the queue empty.
        helper.onCancel("792_1_play");
        await(() -> pending().isEmpty());
    }
}
