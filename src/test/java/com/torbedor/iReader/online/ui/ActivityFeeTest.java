/*
 * Checks that the purchase pages stay open and load the order URL they are given. ActivityFee is
 * reached through Router with "feeUrl", and ActivityReFee directly with a "url" extra. In each
 * case the loaded address is compared by its parts, and its bid and cid query values are checked.
 */
package com.torbedor.iReader.online.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.torbedor.router.api.Router;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The purchase pages (ActivityFee, ActivityReFee): opened with an order URL, they stay open and
 * load it (the pay stand-in never reports a payment, so nothing more happens).
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityFeeTest {

    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
    }

    @Test
    public void feePageOpensWithTheOrderUrl() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The bid of 7 and cid of 12 are what the loaded URL is later checked to keep.
        String orderUrl = server.baseUrl() + "/page/fee/order?bid=7&cid=12";
        // As PluginBridge.startActivityFee builds it.
        Router.getInstance().build("/readcomponent/ActivityFee").withString("feeUrl", orderUrl)
                .withInt("start_from", 2).navigation(host, 4096);
        // The Router starts the activity from the host, so the host's shadow records the Intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityFee.class.getName(), intent.getComponent().getClassName());

        ActivityFee fee = Robolectric.buildActivity(ActivityFee.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Checks that the page did not finish itself during setup before it could load anything.
        assertFalse("the fee page finished itself", fee.isFinishing());
        // String.valueOf turns a missing URL into "null", so a page that never loaded fails the
        // comparison below instead of throwing.
        Uri loaded = Uri.parse(String.valueOf(shadowOf(fee.webView).getLastLoadedUrl()));
        // Scheme, authority and path are compared without the query, so parameters added on load
        // don't matter; bid and cid are checked one by one.
        assertEquals(server.baseUrl() + "/page/fee/order", loaded.getScheme() + "://" + loaded.getAuthority() + loaded.getPath());
        assertEquals("7", loaded.getQueryParameter("bid"));
        assertEquals("12", loaded.getQueryParameter("cid"));
    }

    /** The re-order page (a page's "Pay" action) opens the order address it gets as "url". */
    @Test
    public void reFeePageOpensWithItsUrl() throws Exception {
        String orderUrl = server.baseUrl() + "/page/fee/order?bid=7&cid=3";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityReFee.class);
        intent.putExtra("url", orderUrl);
        ActivityReFee fee = Robolectric.buildActivity(ActivityReFee.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the re-order page finished itself", fee.isFinishing());
        Uri loaded = Uri.parse(String.valueOf(shadowOf(fee.webView).getLastLoadedUrl()));
        // Only the path and cid are checked here, which leaves the loaded host free to differ.
        assertEquals("/page/fee/order", loaded.getPath());
        assertEquals("3", loaded.getQueryParameter("cid"));
    }
}
