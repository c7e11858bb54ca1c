package com.torbedor.ReadComponent.CommonLayer.Download.ebk3;

import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.core;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.idle;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.KeyEvent;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.TopTask;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.provider.ReadComponentProviderImpl;
import com.torbedor.router.api.Router;
import com.torbedor.stubserver.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * An ebk3 book of 6 chapters, 1-3 free, opened by a share link as the host hands it on
 * (ReadComponentProviderImpl.onHandler, "weixin_read" Type 2): chapter 1 and the book file are
 * fetched and the reader opens; the next chapter is fetched ahead while chapter 1 is read, and
 * paging on from the last free chapter stops at the fee (ActivityFee's order page).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Ebk3ReadTest {

    @Test
    public void readsFromAFreeChapterIntoTheFirstPaidOne() throws Exception {
        StandInServer server = ReaderFixture.server();
        // Gives the storage directory 100000 total, free and available blocks, so a free-space
        // check made before chapters are written finds room.
        ShadowStatFs.registerStats(new File(StorageUtil.getStorageDir()), 100000, 100000, 100000);
        int bid = 760001;
        // Six chapters with the first three free: indices 0 to 2 may be stored, and index 3
        // (chapter 4) is the first paid one.
        write(server.file("books/" + bid + "/book.json"), "{\"name\":\"桥\",\"chapters\":6,\"free\":3,\"price\":5}");
        for (int n = 1; n <= 6; n++) {
            write(server.file("books/" + bid + "/chapters/" + n + ".cap"), "第" + n + "章\n" + ReaderFixture.LINE + "\n");
        }
        Activity_BookBrowser_TXT a = openByLink(server, bid, "桥");
        // Runs the main looper up to 30 times, stopping early once index 1 (chapter 2) is on disk;
        // the assertion below fails if it never arrives.
        for (int i = 0; i < 30 && !new File(AppPaths.getChapPathName(bid, 1)).isFile(); i++) {
            idle();
        }
        assertFalse("the reader closed", a.isFinishing());
        // Index 0 is chapter 1, the chapter the link asked for.
        assertEquals(0, core(a).getChapIndexCur());
        assertTrue("chapter 2 was not fetched ahead", new File(AppPaths.getChapPathName(bid, 1)).isFile());

        Intent fee = pageToFee(a);
        assertEquals(ActivityFee.class.getName(), fee.getComponent().getClassName());
        // After paging, the reader stands on index 2 (chapter 3), the last free chapter; paging
        // past it is what started the fee activity.
        assertEquals(2, core(a).getChapIndexCur());
        // Index 3 is chapter 4, the first paid chapter, which must not have been fetched ahead.
        assertFalse(new File(AppPaths.getChapPathName(bid, 3)).exists());
    }

    /** Opens chapter 1 of the book by its share link, as the host hands it on. */
    static Activity_BookBrowser_TXT openByLink(StandInServer server, int bid, String name) throws Exception {
        TopTask.onTop(ActivityCartoon.class);
        ActivityCartoon launcher = Robolectric.buildActivity(ActivityCartoon.class).setup().get();
        String link = "{\"Action\":\"weixin_read\",\"Data\":{\"FileName\":\"" + name + ".ebk3\",\"FileId\":" + bid + ",\"Type\":2,"
                + "\"ChapterId\":1,\"DownloadURL\":\"" + server.baseUrl() + "/download/ebk3/chapter?bid=" + bid + "&cp=1\"}}";
        ((ReadComponentProviderImpl) Router.getInstance().getProvider("/readcomponent/ReadComponentProviderImpl")).onHandler(
                new Intent(Intent.ACTION_VIEW, Uri.parse("androidzhangyueireader://"
                        + Base64.encodeToString(link.getBytes("UTF-8"), Base64.NO_WRAP))));
        Intent started = null;
        // getNextStartedActivity removes the intent it returns, so each pass sees only a newly
        // started activity; after 30 idles with none, started stays null.
        for (int i = 0; i < 30 && (started = shadowOf(launcher).getNextStartedActivity()) == null; i++) {
            idle();
        }
        assertNotNull("the reader did not open", started);
        TopTask.onTop(Activity_BookBrowser_TXT.class);
        // The reader is built from the started intent so it receives exactly the extras the
        // provider put there.
        return Robolectric.buildActivity(Activity_BookBrowser_TXT.class, started).setup().get();
    }

    /** Pages on until the reader opens the fee page. */
    static Intent pageToFee(Activity_BookBrowser_TXT a) throws Exception {
        a.getBookBrowserFragment().mControl.dissmiss(900000000);
        Intent fee = null;
        // Each pass sends a full down-and-up page-down pair, idles so the turn is handled, then
        // takes any newly started activity; ten passes bound the walk.
        for (int i = 0; i < 10 && fee == null; i++) {
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PAGE_DOWN));
            idle();
            fee = shadowOf(a).getNextStartedActivity();
        }
        assertNotNull("no fee page", fee);
        return fee;
    }
}
