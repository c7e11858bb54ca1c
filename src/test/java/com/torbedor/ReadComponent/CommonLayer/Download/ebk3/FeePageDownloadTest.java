/*
 * Runs the fee page's JavaScript bridge directly instead of through its web content. The test
 * opens a two-chapter book by link, pages to the fee activity and builds it. It then takes the
 * bridge object that the page's CustomWebView registered under TorbeDorJS and calls do_command
 * with a download command. The outcome is read from the serialized-epub chapter paths, which count
 * chapters from 1 here.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.ebk3;

import static com.torbedor.ReadComponent.CommonLayer.Download.ebk3.Ebk3ReadTest.openByLink;
import static com.torbedor.ReadComponent.CommonLayer.Download.ebk3.Ebk3ReadTest.pageToFee;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.idle;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.write;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.TopTask;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.stubserver.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * The fee page that the reader opens at a paid chapter hands the download command of its page
 * (here type 5, the book's chapter list pages) on through its JavaScript bridge: the free chapter
 * is fetched, the paid one not.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeePageDownloadTest {

    @Test
    public void downloadCommandOfTheFeePageStartsThatDownload() throws Exception {
        StandInServer server = ReaderFixture.server();
        ShadowStatFs.registerStats(new File(StorageUtil.getStorageDir()), 100000, 100000, 100000);
        int bid = 760003;
        // One of two chapters is free; chapter 2 is the paid one that must stay off disk.
        write(server.file("books/" + bid + "/book.json"), "{\"name\":\"塔\",\"chapters\":2,\"free\":1,\"price\":5}");
        for (int n = 1; n <= 2; n++) {
            write(server.file("books/" + bid + "/chapters/" + n + ".cap"), "第" + n + "章\n" + ReaderFixture.LINE + "\n");
            // The .cap files serve the reader opened by link, and the .epub files serve the
            // download checked below.
            write(server.file("books/" + bid + "/epub/" + n + ".epub"), "第" + n + "章\n" + ReaderFixture.LINE + "\n");
        }
        // Paging on from chapter 1, the only free chapter, leads straight to the fee page.
        Intent fee = pageToFee(openByLink(server, bid, "塔"));
        TopTask.onTop(ActivityFee.class);
        // The fee activity is built from the intent the reader started, so it gets that intent's
        // extras.
        ActivityFee page = Robolectric.buildActivity(ActivityFee.class, fee).setup().get();
        idle();
        JavascriptAction bridge = (JavascriptAction) shadowOf(ReaderFixture.find(page.getWindow().getDecorView(),
                CustomWebView.class)).getJavascriptInterface("TorbeDorJS");
        String list = server.baseUrl() + "/download/chappack/list?bid=" + bid;
        bridge.do_command("{\"Action\":\"download\",\"Data\":{\"Charging\":{\"isBuy\":0},\"download_info\":{\"file_id\":" + bid
                + ",\"file_name\":\"塔\",\"type\":5,\"DownloadUrl\":\"" + list + "\"},\"bookCatalog\":{\"bookId\":" + bid + "}}}");
        File chapter1 = new File(AppPaths.getSerializedEpubChapPathName(bid, 1));
        // Up to 30 idles, ending as soon as chapter 1 exists as a file.
        for (int i = 0; i < 30 && !chapter1.isFile(); i++) {
            idle();
        }
        assertTrue("the download did not start", chapter1.isFile());
        // Chapter 2 is the paid chapter, so it must not exist even after chapter 1 arrived.
        assertFalse(new File(AppPaths.getSerializedEpubChapPathName(bid, 2)).exists());
    }
}
