package com.torbedor.ReadComponent.ReadModule.Fee;

import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.core;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.find;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.idle;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.open;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.write;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.writeBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import android.view.View;
import android.view.ViewGroup;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture;
import com.torbedor.ReadComponent.ReadModule.ui.view.ReaderUnlockView;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.TopTask;
import com.torbedor.stubserver.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * A book whose second chapter is paid: the reader's fee check of the next chapter (the stand-in
 * fee server answers unpaid) gives chapter 1 a chapter-end fee panel (BookFeePresenter), which the
 * engine places after the chapter's last line and hands to BookJniViewView to draw. Unlocking
 * goes to the billing stand-in, which answers unpaid, and chapter 2 stays locked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChapterFeeTest {

    private static boolean asked(StandInServer server, String path) {
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    private static View clickable(View v) {
        if (v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickable(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void paidChapterShowsItsPanelAndStaysLockedWhenNotPaid() throws Exception {
        StandInServer server = ReaderFixture.server();
        write(server.file("books/760001/book.json"), "{\"name\":\"小城\",\"chapters\":2,\"free\":1,\"price\":10}");
        writeBook(760001, 1);
        // The device shows the reader as its top task, so the reader becomes the app's current
        // activity, whose handler gets the fee results.
        TopTask.onTop(Activity_BookBrowser_TXT.class);
        Activity_BookBrowser_TXT a = open(760001).get();
        a.getBookBrowserFragment().mControl.dissmiss(900000000);
        UICore core = core(a);
        for (int i = 0; i < 20 && !core.isContainChapterPatchCur(); i++) {
            core.onNextPage(0, 0);
            idle();
        }
        assertTrue("no chapter-end item on chapter 1's last page", core.isContainChapterPatchCur());
        // The stand-in order can be bought (is_can_buy 1), so the panel is the hand-unlock one.
        ReaderUnlockView panel = find(a.getWindow().getDecorView(), ReaderUnlockView.class);
        assertNotNull("fee panel not drawn", panel);

        assertTrue(clickable(panel).performClick());
        for (int i = 0; i < 10 && !"解锁失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
        }
        assertTrue("unlock did not reach the billing stand-in", asked(server, "/trade/billing/buy_book"));
        assertEquals("解锁失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(AppPaths.getSerializedEpubChapPathName(760001, 2)).exists());
        core.onNextPage(0, 0);
        idle();
        assertEquals(0, core.getChapIndexCur());
        assertNotNull(find(a.getWindow().getDecorView(), ReaderUnlockView.class));
    }
}
