package com.torbedor.ReadComponent.ReadModule.Menu;

import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.idle;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.open;
import static com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture.writeBook;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.WindowReadMenu;
import com.torbedor.stubserver.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The read menu (WindowReadMenu, built by BookMenuView): like and unlike reach the stand-in server,
 * add to shelf puts the collection in the shelf database, the catalog button lists the collection
 * through the host's book-details plug-in and opens the chosen book.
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

    /**
     * The catalog button asks the host's book-details plug-in (its stand-in) for the collection's
     * books, as the server lists them; a choice opens that book in the reader.
     */
    @Test
    public void catalogButtonListsTheCollectionAndOpensTheChosenBook() throws Exception {
        writeBook(740003, 2);
        writeBook(740004, 2);
        Activity_BookBrowser_TXT a = open(740003).get();
        ReaderFixture.write(server.file("reader/groups/" + a.getGroupId() + ".json"), "{\"name\":\"小城故事\",\"books\":[740003,740004]}");
        ReaderFixture.write(server.file("books/740004/book.json"), "{\"name\":\"远行\"}");
        click(menu(a), R.id.ll_menu);
        for (int i = 0; i < 20 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            idle();
        }
        AlertDialog catalog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no catalog dialog", catalog);
        assertArrayEquals(new CharSequence[]{"740003", "远行"}, shadowOf(catalog).getItems());

        shadowOf(catalog).clickOnItem(1);
        idle();
        assertEquals(740004, a.getBookBrowserFragment().getBookID());
        assertTrue(a.getBookBrowserFragment().getBook().isOpened());
    }
}
