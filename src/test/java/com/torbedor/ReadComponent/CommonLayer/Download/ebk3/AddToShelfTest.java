/*
 * Covers two routes that put a book on the shelf without the reader open. The first encodes a JSON
 * link in Base64 inside a view intent and passes it to the provider's onHandler. The book then
 * downloads from the test server, and the listener registered with PluginBridge must receive that
 * book id exactly once, with the database holding the book under the book folder. The second calls
 * addToBookShelf with true, waits for the book row to appear, and checks that no success toast was
 * shown.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.ebk3;

import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.idle;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppStrings;
import com.torbedor.iReader.app.TopTask;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.provider.ReadComponentProviderImpl;
import com.torbedor.router.api.Router;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.utils.dao.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Adding to the shelf outside the read-aloud screen: a share link to a whole ebk3 book (Type 1),
 * as the host hands it on, whose download saves the book to the shelf and tells the add-to-shelf
 * listener; and another plug-in's add to shelf with the toast hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class AddToShelfTest {

    /**
     * Looks up the provider by its router path and casts it, so both tests call the provider the
     * app has registered.
     */
    private static ReadComponentProviderImpl provider() {
        return (ReadComponentProviderImpl) Router.getInstance().getProvider("/readcomponent/ReadComponentProviderImpl");
    }

    @Test
    public void wholeBookLinkTellsTheAddToShelfListener() throws Exception {
        StandInServer server = ReaderFixture.server();
        // Registers 100000 blocks for the storage folder so free-space checks pass.
        ShadowStatFs.registerStats(new File(StorageUtil.getStorageDir()), 100000, 100000, 100000);
        int bid = 760002;
        // Book 760002 is described as one free chapter at price 0, and its book.json and book.ebk3
        // are placed under the server's books folder for that id.
        write(server.file("books/" + bid + "/book.json"), "{\"name\":\"河\",\"chapters\":1,\"free\":1,\"price\":0}");
        write(server.file("books/" + bid + "/book.ebk3"), "EBK3 " + bid + " 1 河\n");
        // A copy-on-write list lets the listener add entries while the test thread reads the list.
        final List<String> added = new CopyOnWriteArrayList<String>();
        PluginBridge.setOnAddBookShelf(new PluginBridge.OnAddBookShelfListener() {
            @Override
            public void OnAddBookShelfSuccess(String bookId) {
                added.add(bookId);
            }
        });
        TopTask.onTop(ActivityCartoon.class);
        Robolectric.buildActivity(ActivityCartoon.class).setup();
        // Type 1 marks the whole book in this link, and FileName sets the shelf path checked
        // below: the book folder followed by that name.
        String link = "{\"Action\":\"weixin_read\",\"Data\":{\"FileName\":\"河.ebk3\",\"FileId\":" + bid + ",\"Type\":1,"
                + "\"DownloadURL\":\"" + server.baseUrl() + "/download/book?bid=" + bid + "\"}}";
        provider().onHandler(
                new Intent(Intent.ACTION_VIEW, Uri.parse("androidzhangyueireader://"
                        + Base64.encodeToString(link.getBytes("UTF-8"), Base64.NO_WRAP))));
        // Drains the main looper at most 30 times, stopping as soon as the listener has been
        // called.
        for (int i = 0; i < 30 && added.isEmpty(); i++) {
            idle();
        }
        // singletonList requires exactly one call, carrying the id as a string.
        assertEquals(Collections.singletonList(String.valueOf(bid)), added);
        assertNotNull(DBAdapter.getInstance().queryBook(AppPaths.getBookDir() + "河.ebk3", String.valueOf(bid)));
    }

    /** The server's command carries the hidden toast: the book goes on the shelf quietly. */
    @Test
    public void addWithTheToastHiddenPutsTheBookOnTheShelfQuietly() throws Exception {
        StandInServer server = ReaderFixture.server();
        ShadowStatFs.registerStats(new File(StorageUtil.getStorageDir()), 100000, 100000, 100000);
        int bid = 760005;
        write(server.file("books/" + bid + "/book.json"), "{\"name\":\"井\",\"chapters\":1,\"free\":1,\"price\":0}");
        // This book's content is a single chapter stored as epub 1, so its shelf path comes from
        // getSerializedEpubBookPathName rather than the book folder.
        write(server.file("books/" + bid + "/epub/1.epub"), "第1章\n" + ReaderFixture.LINE + "\n");
        TopTask.onTop(ActivityCartoon.class);
        Robolectric.buildActivity(ActivityCartoon.class).setup();
        String path = AppPaths.getSerializedEpubBookPathName(bid);
        // With true, the add is expected to run without its success toast; the last assertion
        // checks this against the exact title-plus-message text.
        provider().addToBookShelf(bid, true);
        for (int i = 0; i < 30 && DBAdapter.getInstance().queryBookByPath(path) == null; i++) {
            idle();
        }
        // One more drain after the row appears lets any toast posted alongside the insert show
        // before the toast check.
        idle();
        assertNotNull("the book is not on the shelf", DBAdapter.getInstance().queryBookByPath(path));
        assertFalse(ShadowToast.showedToast("《井》" + AppStrings.addBookshelfSuccess));
    }
}
