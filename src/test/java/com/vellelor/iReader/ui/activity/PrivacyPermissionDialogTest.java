/*
 * Each test puts ActivityCartoon on top as the current activity. It then opens the privacy dialog
 * or asks for storage permission, and drives the answers by clicks or by a result handed to
 * PermissionActivity. One StandInServer is started for the whole class, and UrlBuilder points at
 * it. texts collects the text of a dialog's views, so the tests can look for a resource string
 * without knowing the layout. askedFor takes the activity start that PermissionHelper requested
 * and builds that PermissionActivity from its intent.
 */
package com.vellelor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.Permission.PermissionHelper;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.TopTask;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.ui.activity.PermissionActivity;
import com.torbedor.stubserver.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.util.Arrays;

/**
 * The privacy dialog (PrivacyDialogUtil) and the storage permission request (PermissionHelper ->
 * PermissionActivity) show on the current screen, and their answers are kept: a refusal of the
 * privacy dialog in the settings (a consent leaves it unset), a permission grant by the system.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPermissionDialogTest {
    /**
     * Static because it lives from BeforeClass to AfterClass and is shared by every test of the
     * class.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer(Files.createTempDirectory("privacy").toFile()).start(0);
        UrlBuilder.setBaseUrl(server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static ActivityCartoon launcherOnTop() {
        // TopTask is told first, and then the activity is built through its lifecycle. It must be
        // the activity AppState reports as current, since the dialogs show on the current screen.
        TopTask.onTop(ActivityCartoon.class);
        ActivityCartoon launcher = Robolectric.buildActivity(ActivityCartoon.class).setup().get();
        assertEquals(launcher, AppState.getCurrActivity());
        return launcher;
    }

    /**
     * Walks the view tree depth first and adds each TextView's text followed by a newline; a
     * ViewGroup adds its children's texts in order.
     */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void privacyDialogAnswersAreKept() {
        launcherOnTop();
        PrivacyDialogUtil.showPrivacyDialog();
        Dialog agreed = ShadowDialog.getLatestDialog();
        assertTrue(agreed.isShowing());
        String agreement = RuntimeEnvironment.getApplication().getString(R.string.user_agreement_bottom1);
        assertTrue(texts(agreed.getWindow().getDecorView()).contains(agreement));
        // Each title in the text is a link (its page opens through the plug-in navigation,
        // which the first commit's PluginProvider leaves to the host: it opens nothing here).
        Spanned spanned = (Spanned) ((TextView) agreed.findViewById(R.id.tv_bottom)).getText();
        // The first character of the title must lie under exactly one ClickableSpan.
        int at = spanned.toString().indexOf("隐私政策》");
        assertEquals(1, spanned.getSpans(at, at + 1, ClickableSpan.class).length);
        // Agreeing closes the dialog and leaves the refusal key unset, which is read here with
        // default false.
        agreed.findViewById(R.id.tv_agreement_agree).performClick();
        assertFalse(agreed.isShowing());
        assertFalse(SocketPreferences.getInstance().getBoolean("net_warn_disagree_key", false));

        PrivacyDialogUtil.showPrivacyDialog();
        Dialog refused = ShadowDialog.getLatestDialog();
        refused.findViewById(R.id.tv_agreement_cancel).performClick();
        assertFalse(refused.isShowing());
        assertTrue(SocketPreferences.getInstance().getBoolean("net_warn_disagree_key", false));
        // The default here is true, so the false that is read must have been stored by the
        // refusal.
        assertFalse(SocketPreferences.getInstance().getBoolean("PERSONAL_CLIPBOARD", true));
    }

    @Test
    public void blankLineOfTheAgreementIsAGapOfPositiveHeight() {
        launcherOnTop();
        PrivacyDialogUtil.showPrivacyDialog();
        Spanned spanned = (Spanned) ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_bottom)).getText();
        // The blank line of the agreement text is drawn as a single ImageSpan, and its drawable
        // must have a positive height to leave a visible gap.
        ImageSpan[] gaps = spanned.getSpans(0, spanned.length(), ImageSpan.class);
        assertEquals(1, gaps.length);
        assertTrue(gaps[0].getDrawable().getBounds().height() > 0);
    }

    @Test
    public void storagePermissionDenialShowsDialogAndGrantIsKept() {
        ActivityCartoon launcher = launcherOnTop();
        // A one-element array lets the anonymous callback store the answer, and null means the
        // callback was never called.
        final Boolean[] answer = new Boolean[1];
        PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
            @Override
            public void onRequested(boolean hasRequested) {
                answer[0] = hasRequested;
            }
        };
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        assertFalse(PermissionHelper.checkSDCardPermission(launcher, callback));
        PermissionActivity ask = askedFor(storage);
        // The request code is the one PermissionActivity used, so the result is matched to its own
        // request.
        ask.onRequestPermissionsResult(shadowOf(ask).getLastRequestedPermission().requestCode, storage,
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertTrue(ask.isFinishing());
        // A denial finishes PermissionActivity without calling the callback, and
        // PermissionHelper's dialog is shown instead.
        assertEquals(null, answer[0]);
        assertTrue("denial showed no permission dialog", PermissionHelper.isDialogShowing());
        String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains(RuntimeEnvironment.getApplication().getString(R.string.zz_tip_msg_permission_text1)));

        assertFalse(PermissionHelper.checkSDCardPermission(launcher, callback));
        ask = askedFor(storage);
        // The grant is given to the application before the result is delivered, so the later check
        // sees it kept.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        ask.onRequestPermissionsResult(shadowOf(ask).getLastRequestedPermission().requestCode, storage,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Boolean.TRUE, answer[0]);
        // With the grant in place, the check answers true at once and needs no callback.
        assertTrue(PermissionHelper.checkSDCardPermission(launcher, null));
    }

    private static PermissionActivity askedFor(String[] permissions) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
        // next start.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no permission request started", intent);
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        PermissionActivity ask = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        // The permissions asked of the system must be exactly those given, in the same order.
        assertEquals(Arrays.asList(permissions), Arrays.asList(request.requestedPermissions));
        return ask;
    }
}
