/*
 * Logs in through the page the login flow starts, then fixes the account's zyeid and checks the
 * login state, with a StandInServer supplied per test by StandInServerRule. signOut runs before
 * and after each test so the shared AccountManager state never carries a login from one test into
 * the next. Background steps are awaited by polling the main looper until a condition holds.
 */
package com.torbedor.iReader.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The account: a login through the router's login page, the account fix (zyeid) and the login
 * check against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // get() hands back the server the rule set up for the current test.
        server = standIn.get();
        ZYLoginUtil.signOut();
    }

    @After
    public void tearDown() {
        ZYLoginUtil.signOut();
    }

    /**
     * Polls up to 500 times with a 20 ms sleep, about 10 seconds in total, idling the main looper
     * each round so results posted to the main thread get delivered. The condition is checked once
     * more after the loop, and the assertion fails with "timed out".
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    @Test
    public void loginThroughTheRouterThenFixTheAccountAndVerifyTheLogin() throws Exception {
        // The server serves this file for the account fix, and tryFixAccount later has to yield
        // the zyeid "e-77" written here.
        File account = server.file("account/reader.json");
        account.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(account);
        out.write("{\"zyeid\":\"e-77\"}".getBytes("UTF-8"));
        out.close();

        ActivityController<ClubPlayerActivity> page = Robolectric.buildActivity(ClubPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClubPlayerActivity.class)).setup();
        // A one-element array lets the anonymous listener record its result. The value stays null
        // if onFinish is never called.
        final Boolean[] loggedIn = new Boolean[1];
        LoginHelper.login(page.get(), 0, new LoginHelper.LoginFinishListener() {
            @Override
            public void onFinish(boolean result) {
                loggedIn[0] = result;
            }
        });
        Intent login = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Setting up LoginActivity finishes the login synchronously: the listener result and the
        // user name "reader" are checked right after, with no waiting.
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        assertEquals(Boolean.TRUE, loggedIn[0]);
        assertEquals("reader", AccountManager.getInstance().getUserName());
        assertTrue(!AccountManager.getInstance().hasZyEid());

        // The fix completes in the background, so its result is awaited instead of asserted at
        // once.
        AccountTask.tryFixAccount();
        await(() -> AccountManager.getInstance().hasZyEid());
        assertEquals("e-77", AccountManager.getInstance().getZyeid());

        // The server holds no session for this user: the login check says logged out.
        final boolean[] loggedOut = new boolean[1];
        AccountManager.getInstance().verifyLoginState(new AccountManager.LoginVerifyCallback() {
            @Override
            public void onVerifySuccess() {
            }

            @Override
            public void onLogout() {
                loggedOut[0] = true;
            }
        });
        await(() -> loggedOut[0]);
        assertTrue(!AccountManager.getInstance().hasToken());
        // The page is driven through the rest of its lifecycle so it does not stay alive after the
        // test.
        page.pause().stop().destroy();
    }

    /** An account update whose token can't be read leaves none of the earlier login's session. */
    @Test
    public void unreadableTokenOnAccountUpdateEndsTheOldSession() {
        ZYLoginUtil.signIn("reader");
        // After signIn, loading the account must find a token. Otherwise the final check would
        // pass without any session ever having existed.
        AccountManager.getInstance().loadAccount(RuntimeEnvironment.getApplication(), null);
        assertTrue(AccountManager.getInstance().hasToken());
        AccountManager.getInstance().updateAccount(null, "other", "3", "", "{}", "", "");
        assertTrue(!AccountManager.getInstance().hasToken());
    }
}
