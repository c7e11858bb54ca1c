package com.torbedor.ReadComponent.ReadModule.Menu;

import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.idle;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.open;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.writeBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Bundle;
import android.widget.TextView;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture;
import com.torbedor.base.router.IBookDetailsProvider;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.WindowReadMenu;
import com.torbedor.router.api.Router;
import com.torbedor.stubserver.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The read menu (WindowReadMenu, built by BookMenuView): like and unlike reach the stand-in server,
 * add to shelf puts the collection in the shelf database, the catalog button reaches the host's
 * book-details provider.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadMenuTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = ReaderFixture.server();
    }

    private static WindowReadMenu menu(Activity_BookBrowser_TXT a) {
        WindowReadMenu menu = (WindowReadMenu) a.getBookBrowserFragment().mControl.getWindow(900000000);
        assertNotNull("read menu not shown", menu);
        return menu;
    }

    /**
     * A tap a second after the last one: the menu drops taps within Util's quick-click interval,
     * and the previous test's taps lie at about the same time on the (reset) clock.
     */
    private static void click(WindowReadMenu menu, int id) throws InterruptedException {
        Util.inQuickClick(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(menu.findViewById(id).performClick());
        idle();
    }

    private String likes(int bookId) throws Exception {
        File f = server.file("reader/likes/" + bookId + ".json");
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    @Test
    public void likeAndUnlikeReachTheServer() throws Exception {
        writeBook(740001, 2);
        Activity_BookBrowser_TXT a = open(740001).get();
        click(menu(a), R.id.ll_like);
        assertEquals("[\"reader1\"]", likes(740001));
        assertEquals("1", ((TextView) menu(a).findViewById(R.id.tv_like)).getText().toString());
        click(menu(a), R.id.ll_like);
        assertEquals("[]", likes(740001));
        assertEquals("点赞", ((TextView) menu(a).findViewById(R.id.tv_like)).getText().toString());
    }

    @Test
    public void addToShelfPutsTheBookOnTheShelf() throws Exception {
        writeBook(740002, 2);
        Activity_BookBrowser_TXT a = open(740002).get();
        assertFalse(a.isAddedToBookShelf());
        click(menu(a), R.id.tvAddBk);
        assertTrue(ShadowToast.getTextOfLatestToast(), a.isAddedToBookShelf());
        assertEquals("已加书架", ((TextView) menu(a).findViewById(R.id.tvAddBk)).getText().toString());
    }

    /** The host's book-details plug-in as the router hands it out; it records the catalog it is asked for. */
    public static class CatalogProvider implements IBookDetailsProvider {
        static String groupId;
        static String bookId;

        @Override
        public void showCatalogDialog(Object bookAssetUrl, String groupId, String bookId, Bundle bundle, Activity activity,
                                      CatalogListener listener) {
            CatalogProvider.groupId = groupId;
            CatalogProvider.bookId = bookId;
        }
    }

    @Test
    public void catalogButtonReachesTheBookDetailsProvider() throws Exception {
        Router.getInstance().addProvider("/plugin/pluginwebdiff_bookdetail_shortstory/BookDetailsProvider", CatalogProvider.class);
        writeBook(740003, 2);
        Activity_BookBrowser_TXT a = open(740003).get();
        click(menu(a), R.id.ll_menu);
        assertEquals("740003", CatalogProvider.bookId);
        assertEquals(String.valueOf(a.getGroupId()), CatalogProvider.groupId);
    }
}
