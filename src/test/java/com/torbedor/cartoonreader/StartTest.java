/*
 * Starts the example host application under Robolectric and checks the reader's entry path. The
 * Application fills AppState, and tapping the launcher's text view starts Activity_BookBrowser_TXT
 * with an "OpenBundle". The Router resolves registered providers and activity routes, while
 * unregistered paths give null or call onLost. The remaining tests check that
 * ReaderProviderImpl.openBook rejects a null source or book id 0, and that initBuildInfo throws
 * when build keys are missing. Each test builds its own ActivityCartoon and reads the intents it
 * started from the activity's shadow.
 */
package com.torbedor.cartoonreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.base.router.IReaderProvider;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.example.ExampleHostApplication;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.IntentKeys;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.provider.ReadComponentProviderImpl;
import com.torbedor.router.api.Postcard;
import com.torbedor.router.api.Router;
import com.torbedor.router.api.RouterCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

/**
 * The start as a host drives it: the example host Application, the launcher ActivityCartoon, its
 * tap into ReaderProviderImpl.openBook, the routes initReader registers, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void hostStartsReaderAndLauncherOpensBook() {
        // The test application must be the host's, and AppState must point at that same instance
        // with its package name as applicationId.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ExampleHostApplication);
        assertSame(RuntimeEnvironment.getApplication(), AppState.application);
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), AppState.applicationId);

        ActivityCartoon launcher = Robolectric.buildActivity(ActivityCartoon.class).setup().get();
        View text = launcher.findViewById(R.id.text);
        assertNotNull("launcher layout has no text view", text);
        text.performClick();
        // Idling the main looper runs any start that the tap posts, so the intent is recorded
        // before it is read.
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("tap started nothing", started);
        assertEquals(Activity_BookBrowser_TXT.class.getName(), started.getComponent().getClassName());
        Bundle open = started.getBundleExtra("OpenBundle");
        // The book id, group id and source are the values the launcher's tap passes to openBook.
        assertEquals(12845158, open.getInt(IntentKeys.bookIdKey));
        assertEquals(4, open.getInt(IntentKeys.bookGroupIdKey));
        assertEquals("bookshelf", open.getString(IntentKeys.sourceKey));
    }

    @Test
    public void initReaderRoutesResolve() {
        assertTrue(Router.getInstance().getProvider("/readcomponent/ReadComponentProviderImpl") instanceof ReadComponentProviderImpl);
        assertTrue(Router.getInstance().navigation(IReaderProvider.class, ExampleHostApplication.READER_PATH)
                instanceof ReaderProviderImpl);

        Activity activity = Robolectric.buildActivity(ActivityCartoon.class).setup().get();
        // A route that needs a context starts its activity from the given one, carrying the url
        // extra.
        Router.getInstance().build("/readcomponent/ActivityWeb").withString("url", "http://127.0.0.1/x").navigation(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1/x", started.getStringExtra("url"));
    }

    @Test
    public void routerLookupsThatMissGiveNothing() {
        assertNull(Router.getInstance().getProvider("/readcomponent/NoSuchProvider"));
        // An empty path misses like an unknown one and gives null.
        assertNull(Router.getInstance().getProvider(""));
        assertNull(Router.getInstance().navigation(IReaderProvider.class, "/plugin/nosuchplugin/Provider"));
        ShadowLooper.idleMainLooper();

        // The anonymous callback can only write to a final reference, so the lost postcard is kept
        // in a one-element array.
        final Postcard[] lost = new Postcard[1];
        Activity activity = Robolectric.buildActivity(ActivityCartoon.class).setup().get();
        Router.getInstance().build("/readcomponent/NoSuchActivity", new RouterCallback() {
            @Override
            public void onLost(Postcard postcard) {
                lost[0] = postcard;
            }
        }).navigation(activity);
        assertNotNull("a missing route was not reported", lost[0]);
        // A lost route starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void openBookChecksItsArguments() {
        Activity activity = Robolectric.buildActivity(ActivityCartoon.class).setup().get();
        ReaderProviderImpl reader = new ReaderProviderImpl();
        try {
            reader.openBook(activity, 12845158, 4, null, new Bundle());
            fail("null source accepted");
        } catch (RuntimeException expected) {
        }
        try {
            reader.openBook(activity, 0, 4, "bookshelf", new Bundle());
            fail("book id 0 accepted");
        } catch (RuntimeException expected) {
        }
        // Neither rejected call may have started an activity before throwing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A chapter id in the extras is expected in the open bundle under gotoChapterKey, along
        // with a fromDeliveryKey entry, while key_find_title is expected not to be copied.
        Bundle extra = new Bundle();
        extra.putInt("key_chapter_id", 3);
        extra.putString("key_find_title", "");
        reader.openBook(activity, 7, 4, "store", extra);
        Bundle open = shadowOf(activity).getNextStartedActivity().getBundleExtra("OpenBundle");
        assertEquals(3, open.getInt(IntentKeys.gotoChapterKey));
        assertTrue(open.containsKey(IntentKeys.fromDeliveryKey));
        assertTrue(!open.containsKey("key_find_title"));
    }

    @Test
    public void initBuildInfoNeedsEveryBuildKey() {
        // Only two build keys are given, and the call is expected to fail with a
        // NullPointerException on a missing one.
        Map<String, Object> map = new HashMap<>();
        map.put("APPLICATION_ID", "x");
        map.put("DEBUG", true);
        try {
            new ReaderProviderImpl().initBuildInfo(RuntimeEnvironment.getApplication(),
                    new Handler(Looper.getMainLooper()), map);
            fail("missing build key accepted");
        } catch (NullPointerException expected) {
        }
    }
}
