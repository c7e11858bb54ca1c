/*
 * Exercises calls a plug-in makes into the host through PluginBridge and PluginPlatform. Before
 * each test ActivityCartoon is created and marked top; after each test the user is signed out. The
 * fee test signs in and asks for a type-27 fee, expecting one fee request to the StandInServer and
 * an ActivityFee launch. It then destroys that activity without paying and expects a cancel
 * carrying the book and chapter ids. Another test lets callbacks unregister during dispatch, and a
 * third checks that login from a plug-in fragment starts LoginActivity.
 */
package com.torbedor.iReader.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.iReader.Plug.IPlatform;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.app.TopTask;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.voice.fee.FeeResult;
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

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Calls a loaded plug-in makes into this one: a club fee answers its callback, and the platform's
 * login opens the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginCallsTest {
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
        TopTask.onTop(ActivityCartoon.class);
        Robolectric.buildActivity(ActivityCartoon.class).setup();
    }

    @After
    public void tearDown() {
        // Signing out after each test keeps the reader1 session of the fee test from carrying into
        // the next one.
        ZYLoginUtil.signOut();
    }

    /**
     * Up to 300 rounds of idling the main looper and sleeping 20 ms, about 6 seconds, then a final
     * check that fails with "timed out".
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    /** Fee checks of the album's chapter as type 27. */
    private int feeRequests(int album, int chapter) {
        int n = 0;
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals("/voice/fee/batch") && r.query.contains("reqType=27")
                    && new String(r.body).contains("id=" + album + "&programId=" + chapter + "&")) {
                n++;
            }
        }
        return n;
    }

    /** The stand-in answers the chapter unpaid; the reader leaves the order page without paying. */
    @Test
    public void clubFeeAnswersItsCallback() throws Exception {
        // Signs in reader1 and loads that account into AccountManager, so the fee call runs as a
        // signed-in user.
        ZYLoginUtil.signIn("reader1");
        AccountManager.getInstance().loadAccount(RuntimeEnvironment.getApplication(), null);
        // The plug-in's player page shows album 42.
        PluginBridge.resumeBookClub(42, 3, 27, true);
        // Copy-on-write lists, because the callback may run off the test thread while the test
        // reads the lists.
        final List<String> answers = new CopyOnWriteArrayList<String>();
        final List<Bundle> results = new CopyOnWriteArrayList<Bundle>();
        // The callback records which of its three outcomes fired; only cancel also keeps the
        // Bundle for the id checks.
        PluginBridge.feeAsync(42, 3, 27, new PluginBridge.ClubFeeCallback() {
            @Override
            public void onActionCancel(Bundle feeResult) {
                answers.add("cancel");
                results.add(feeResult);
            }

            @Override
            public void onActionFailed(Bundle feeResult) {
                answers.add("failed");
            }

            @Override
            public void onActionSuccess(Bundle feeResult) {
                answers.add("success");
            }
        });
        // The fee check and the launch complete after feeAsync returns, so the test polls until an
        // activity start is queued, then takes that Intent off the queue.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityFee.class.getName(), order.getComponent().getClassName());
        // Exactly one type-27 fee check for album 42, chapter 3 was sent before the order page
        // opened.
        assertEquals(1, feeRequests(42, 3));

        // The order page is created and taken through pause, stop and destroy without any payment,
        // which the callback must receive as a cancel.
        Robolectric.buildActivity(ActivityFee.class, order).setup().pause().stop().destroy();
        await(() -> !answers.isEmpty());
        assertEquals(Arrays.asList("cancel"), answers);
        // The cancel Bundle carries the book id under bookId and the chapter ids as an Integer
        // list under chapterIds.
        assertEquals(42, results.get(0).getInt("bookId"));
        assertEquals(Arrays.asList(3), results.get(0).getIntegerArrayList("chapterIds"));
        // Ends the player-page state set by resumeBookClub at the start of the test.
        PluginBridge.pauseBookClub();
    }

    /** Plug-in callbacks that leave on a club fee answer each still get it. */
    @Test
    public void clubFeeCallbacksMayRemoveThemselves() {
        final List<String> answers = new CopyOnWriteArrayList<String>();
        // Two callbacks are registered, and each removes itself from inside its own
        // onActionCancel.
        for (int i = 0; i < 2; i++) {
            PluginBridge.addClubFeeCallback(new PluginBridge.ClubFeeCallback() {
                @Override
                public void onActionCancel(Bundle feeResult) {
                    PluginBridge.removeClubFeeCallback(this);
                    answers.add("cancel");
                }

                @Override
                public void onActionFailed(Bundle feeResult) {
                }

                @Override
                public void onActionSuccess(Bundle feeResult) {
                }
            });
        }
        // One cancel is dispatched straight through the shared listener; both callbacks must
        // answer, even though the first removes itself during the dispatch.
        PluginBridge.clubFeeResultListener.onActionCancel(new FeeResult());
        assertEquals(Arrays.asList("cancel", "cancel"), answers);
    }

    /** A loaded plug-in asks its platform for a login from one of its fragments. */
    @Test
    public void platformLoginOpensTheLoginScreen() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment synchronously, so it is added to the activity before
        // login is called on it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "plugin").commitNow();
        // The PluginPlatform for plug-in id plugin_dict2, passed as the IPlatform a loaded plug-in
        // calls.
        IPlatform platform = new PluginPlatform("plugin_dict2");

        // The started Intent is read with no idling, so the launch happens within the login call.
        platform.login(fragment, 0);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
