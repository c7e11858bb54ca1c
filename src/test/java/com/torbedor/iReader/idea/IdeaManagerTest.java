/*
 * Drives IdeaManager for one book against the local server, signed in as "reader1". The first test
 * seeds ideas.json with another user's idea and loads the chapter's counts, then the list. It
 * likes the idea through IdeaLikeManager and checks the liker in the server's file. It then exits
 * the book, stops the server and reopens, so the count must come from ServerIdeaNumDao. The second
 * test uploads with the server already stopped and requires the failure callback with the local
 * IdeaDbHelper row intact. waitFor pumps the main looper because the callbacks are delivered
 * there.
 */
package com.torbedor.iReader.idea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.idea.bean.IdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.idea.db.IdeaDbHelper;
import com.torbedor.iReader.idea.db.ServerIdeaNumDao;
import com.torbedor.iReader.newidea.IdeaLikeManager;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;
import com.torbedor.utils.dao.BookItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Percent ideas: another user's public idea on the stand-in is counted, listed, and liked, and its count outlives the
 * book's close in the count cache; a failed upload keeps the local idea.
 */
@RunWith(RobolectricTestRunner.class)
public class IdeaManagerTest {

    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    private StandInServer server;
    /**
     * Rebuilt in setUp for each test; mBookID matches the book_id of the seeded idea.
     */
    private BookItem book;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
        ZYLoginUtil.signIn("reader1");
        // loadAccount runs after signIn so that AccountManager sees "reader1"; tearDown repeats it
        // after signOut to clear the account again.
        AccountManager.getInstance().loadAccount(RuntimeEnvironment.getApplication(), null);
        book = new BookItem();
        book.mID = 3;
        book.mBookID = 12845158;
        book.mType = 24;
        book.mName = "Book";
    }

    @After
    public void tearDown() {
        ZYLoginUtil.signOut();
        AccountManager.getInstance().loadAccount(RuntimeEnvironment.getApplication(), null);
    }

    /**
     * Up to 150 rounds of sleeping 20 ms and then idling the main looper, about 3 seconds; the
     * final result is asserted.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 150 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Rereads ideas.json on each call, so the server's later rewrites are seen.
     */
    private JSONArray stored() throws Exception {
        return new JSONArray(new String(Files.readAllBytes(server.file("ideas.json").toPath()), "UTF-8"));
    }

    @Test
    public void othersIdeaIsCountedListedAndLiked() throws Exception {
        // A public idea by "other" in chapter 1 of this book, with an empty likers array. It is
        // expected to count between 0.4 and 0.6 and not between 0.6 and 0.9.
        JSONObject other = new JSONObject().put("topic_id", "7").put("circle_id", "c12845158")
                .put("book_id", "12845158").put("user_name", "other").put("percent", true)
                .put("chapter_id", 1).put("group", 50).put("notes_type", 2).put("content", "nice part")
                .put("uniquecheck", "0.5_x").put("time", 1000).put("likers", new JSONArray());
        Files.write(server.file("ideas.json").toPath(), new JSONArray().put(other).toString().getBytes("UTF-8"));

        final IdeaManager manager = new IdeaManager(book);
        final List<Boolean> loaded = new ArrayList<Boolean>();
        manager.loadNumAndContent(1, new IdeaManager.NumLoadCallback() {
            @Override
            public void onNumLoaded(boolean success, ArrayList<Integer> chapters) {
                loaded.add(success);
            }
        });
        // The wait keys on the count itself rather than the callback, because the count is what
        // the assertions read.
        waitFor(() -> manager.getPercentIdeaNum(1, 0.4, 0.6) > 0);
        assertEquals(1, manager.getPercentIdeaNum(1, 0.4, 0.6));
        assertEquals(0, manager.getPercentIdeaNum(1, 0.6, 0.9));

        final List<IdeaBean> list = new ArrayList<IdeaBean>();
        manager.loadPercentIdeaList(1, 0.4, 0.6, 1, 20, "", new IdeaManager.IdeaListCallback() {
            @Override
            public void onIdeasLoaded(boolean success, ArrayList<IdeaBean> ideas, int page, int size, boolean isMe) {
                if (ideas != null) {
                    list.addAll(ideas);
                }
            }
        });
        // The listing must return the seeded idea, whose content comes back as remark.
        waitFor(() -> !list.isEmpty());
        assertEquals("nice part", list.get(0).remark);

        // Both callbacks are empty; the like is checked instead through the likers array in the
        // server's file.
        IdeaLikeManager.getInstance().requestLiked(list.get(0), new IdeaLikeManager.RequestCallback() {
            @Override
            public void onError() {
            }

            @Override
            public void onFinish() {
            }
        });
        waitFor(() -> stored().getJSONObject(0).getJSONArray("likers").length() > 0);
        assertEquals("reader1", stored().getJSONObject(0).getJSONArray("likers").getString(0));

        // Leaving the book keeps the counts near the current chapter in the cache database, so a
        // later open counts them with the server gone.
        manager.exit(1);
        // Waits until exit has written a count row for chapter 1 of this book to the cache
        // database.
        waitFor(() -> !ServerIdeaNumDao.getInstance().query(12845158, true, new Integer[]{1}).isEmpty());
        // With the server stopped, the reopened manager can get the count only from the cached
        // row.
        server.stop();
        final IdeaManager reopened = new IdeaManager(book);
        reopened.cacheData(1, null);
        waitFor(() -> reopened.getPercentIdeaNum(1, 0.4, 0.6) == 1);
    }

    @Test
    public void failedUploadKeepsTheLocalIdea() throws Exception {
        // The server is stopped first, so the upload has to fail.
        server.stop();
        // A local id different from the first test's keeps the local idea rows of the two tests
        // apart.
        book.mID = 4;
        PercentIdeaBean idea = new PercentIdeaBean();
        idea.bookId = book.mID;
        idea.chapterId = 1;
        idea.percent = 0.5;
        idea.remark = "kept";
        idea.noteType = 2;
        idea.unique = "0.5_u2";
        final List<String> result = new ArrayList<String>();
        new IdeaManager(book).uploadAdd(idea, false, new IdeaUploader.UploadCallback() {
            @Override
            public void onSuccess() {
                result.add("ok");
            }

            @Override
            public void onFaile() {
                result.add("fail");
            }
        });
        // The idea is put in the local database while the upload is pending; the failure must
        // leave this row in place.
        IdeaDbHelper.getInstance().insert(idea);
        waitFor(() -> !result.isEmpty());
        assertEquals("fail", result.get(0));
        boolean kept = false;
        // The kept row must match both the unique value and the remark.
        for (PercentIdeaBean local : IdeaDbHelper.getInstance().queryList(book.mID)) {
            kept |= "0.5_u2".equals(local.unique) && "kept".equals(local.remark);
        }
        assertTrue(kept);
    }
}
