package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ReadOrderTaskDispatcher;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.TopTask;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A trial epub (its spine names chapters the file does not carry) on the shelf is not opened in
 * place of the book being ordered: the pack order goes to the fee server (unpaid, nothing is
 * downloaded). The whole epub, once on disk, is opened directly.
 */
@RunWith(RobolectricTestRunner.class)
public class TrialEpubTest {

    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
        // Registers room on the storage directory so a free-space check does not stop the order
        // first.
        ShadowStatFs.registerStats(new File(StorageUtil.getStorageDir()), 100000, 100000, 100000);
        File dir = server.file("books/8/epub");
        dir.mkdirs();
        // The server's book has three chapters with one free, so a pack for chapters 1 to 3
        // includes unpaid chapters.
        Files.write(new File(dir.getParentFile(), "book.json").toPath(),
                "{\"name\":\"b8\",\"chapters\":3,\"free\":1,\"price\":5}".getBytes("UTF-8"));
    }

    /** An epub whose spine lists three chapters, of which the first `carried` are in the file. */
    private static void epub(File file, int carried) throws Exception {
        file.getParentFile().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        StringBuilder items = new StringBuilder();
        StringBuilder spine = new StringBuilder();
        // Manifest items and spine refs are made for all three chapters whatever carried is; with
        // carried 1 the spine still lists c1 to c3 while only c1.xhtml is written.
        for (int n = 1; n <= 3; n++) {
            items.append("<item id=\"c").append(n).append("\" href=\"c").append(n).append(".xhtml\"/>");
            spine.append("<itemref idref=\"c").append(n).append("\"/>");
        }
        // container.xml names content.opf as the root file, which is where an epub reader looks
        // for the manifest and spine.
        entry(zip, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"content.opf\"/></rootfiles></container>");
        entry(zip, "content.opf", "<package><metadata><dc:title>b8</dc:title></metadata><manifest>" + items
                + "</manifest><spine>" + spine + "</spine></package>");
        for (int n = 1; n <= carried; n++) {
            entry(zip, "c" + n + ".xhtml", "<html><body><h1>Chapter " + n + "</h1><p>text " + n + "</p></body></html>");
        }
        zip.close();
    }

    private static void entry(ZipOutputStream zip, String name, String text) throws Exception {
        // Each entry is opened, written as UTF-8 and closed before the next one is started.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }

    private boolean requested(String path, int from) {
        java.util.List<StandInServer.Request> all = server.requests();
        // Only requests from index from onward count, so passing a size taken earlier skips older
        // requests; from 0 checks the whole log.
        for (StandInServer.Request r : all.subList(from, all.size())) {
            if (r.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    private void order() {
        ChapPackFeeInfo info = new ChapPackFeeInfo();
        info.bookId = 8;
        info.bookName = "b8.zyepub";
        info.startIndex = 1;
        info.endIndex = 3;
        ReadOrderTaskDispatcher.getInstance().dispatchChapPackDownload(3,
                server.baseUrl() + "/fee/chappack/buy?bid=8&start=1&end=3", info, null, null);
    }

    @Test
    public void trialEpubIsNotOpenedInPlaceOfTheBook() throws Exception {
        TopTask.onTop(ActivityCartoon.class);
        ActivityCartoon top = Robolectric.buildActivity(ActivityCartoon.class).setup().get();
        // The second round expects the book to be started from this activity and reads it back
        // through its shadow.
        assertEquals(top, AppState.getCurrActivity());
        File book = new File(AppPaths.getBookDir(), "b8.epub");

        epub(book, 1);
        order();
        String fail = RuntimeEnvironment.getApplication().getString(R.string.pack_accept_fail);
        // Up to 200 passes of idle plus a 50 ms sleep, about ten seconds, for the pack_accept_fail
        // toast; the sleep lets work off the main looper progress between idles.
        for (int i = 0; i < 200 && !fail.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(fail, ShadowToast.getTextOfLatestToast());
        assertTrue(requested("/fee/chappack/buy", 0));
        assertFalse(requested("/download/chappack/list", 0));
        // Nothing was started from the top activity, so the trial file was not opened in place of
        // the book.
        assertNull(shadowOf(top).getNextStartedActivity());

        // The whole book opens at once, with no order.
        epub(book, 3);
        // The request count so far marks where this round's requests begin.
        int before = server.requests().size();
        order();
        // A single idle is used here because the book is expected to open without waiting on any
        // server reply.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(top).getNextStartedActivity();
        assertNotNull(opened);
        // No buy request in this round, so the whole epub was opened without an order.
        assertFalse(requested("/fee/chappack/buy", before));
    }
}
