/*
 * Checks that messages sent through AppState or ChapDownloadManager reach the activity AppState
 * holds as current. Each test reports an activity on top with TopTask, builds it, sends the
 * message, idles the main looper, then reads what Robolectric recorded: the latest dialog, the
 * latest toast, the launcher's progress flag, or the next started intent. A StandInServer started
 * once per class supplies the base URL for any requests. texts and opened are small helpers for
 * reading a dialog's view tree and a reader intent's values.
 */
package com.torbedor.iReader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.ChapDownloadManager;
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.stubserver.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

/**
 * Messages the code sends through AppState reach the current activity: an ActivityBase's own
 * ActivityMessageHandler (dialogs, progress, toasts, open book 110), and for any other activity
 * the handler initBuildInfo set (ReaderProviderImpl.IreaderApplicationHandler, 110).
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityMessageHandlerTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The base URL is set before the tests, so any request made while handling a message goes
        // to this server.
        server = new StandInServer(Files.createTempDirectory("msg").toFile()).start(0);
        UrlBuilder.setBaseUrl(server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void dialogsAndToastsShowOnCurrentActivity() {
        TopTask.onTop(ActivityCartoon.class);
        ActivityCartoon launcher = Robolectric.buildActivity(ActivityCartoon.class).setup().get();
        assertEquals(launcher, AppState.getCurrActivity());

        // Messages are handled on the main thread, so each send below is followed by an idle
        // before its result is checked.
        AppState.showDialog("Title", "Body text", null, null);
        ShadowLooper.idleMainLooper();
        // getLatestDialog returns the most recent dialog Robolectric saw shown. The null check
        // below catches a message that never arrived.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("message 3100 showed no dialog", dialog);
        assertTrue(dialog.isShowing());
        // The body is found by collecting the text of every view, so the check does not depend on
        // which view in the dialog's layout holds it.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Body text"));

        AppState.showToast("Saved", 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        AppState.showProgressDialog("Loading");
        ShadowLooper.idleMainLooper();
        assertTrue(launcher.isDialogProgressShown());
        // Hiding is checked as well as showing: the same flag has to go back to false after the
        // second message.
        AppState.hideProgressDialog();
        ShadowLooper.idleMainLooper();
        assertFalse(launcher.isDialogProgressShown());
    }

    /** The texts a view tree shows, joined. */
    static String texts(View v) {
        // Walks the tree depth-first. Each TextView adds its text and a newline, and each
        // ViewGroup adds its children's text in child order. For example, a layout holding
        // TextViews "Title" and "Body text" gives "Title\nBody text\n".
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
    public void openBookMessageOpensReaderFromLauncher() {
        TopTask.onTop(ActivityCartoon.class);
        ActivityCartoon launcher = Robolectric.buildActivity(ActivityCartoon.class).setup().get();
        assertEquals(launcher, AppState.getCurrActivity());
        // Here book id 7 and chapter 2 come through unchanged as bookId 7 and chapter index 2.
        ChapDownloadManager.sendOpenBookMSG("/sdcard/reader/books/a.epub", 7, 2, true);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("110 opened nothing", started);
        assertEquals(Activity_BookBrowser_TXT.class.getName(), started.getComponent().getClassName());
        assertEquals("/sdcard/reader/books/a.epub", opened(started).getString(IntentKeys.filePathKey));
        assertEquals(7, opened(started).getInt(IntentKeys.bookIdKey));
        assertEquals(2, opened(started).getInt(IntentKeys.chapIndexKey));
    }

    @Test
    public void openBookMessageGoesThroughApplicationHandler() {
        // A plain Activity is used so the message has to go through the handler initBuildInfo set.
        // It is reported on top first so that setCurrActivity below takes it as current.
        TopTask.onTop(Activity.class);
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        AppState.setCurrActivity(plain);
        assertEquals(plain, AppState.getCurrActivity());
        // This overload takes only a path and an id, and only the path is checked on the started
        // reader intent.
        ChapDownloadManager.sendOpenBookMSG("/sdcard/reader/books/b.epub", 8);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(plain).getNextStartedActivity();
        assertNotNull("110 opened nothing", started);
        assertEquals(Activity_BookBrowser_TXT.class.getName(), started.getComponent().getClassName());
        assertEquals("/sdcard/reader/books/b.epub", opened(started).getString(IntentKeys.filePathKey));
    }

    /** The values the reader is opened with: its "OpenBundle" where BookOpener fills one, else the extras. */
    static Bundle opened(Intent intent) {
        // getBundleExtra gives null when no "OpenBundle" is present, so the plain extras are the
        // fallback.
        Bundle open = intent.getBundleExtra("OpenBundle");
        return open != null ? open : intent.getExtras();
    }
}
