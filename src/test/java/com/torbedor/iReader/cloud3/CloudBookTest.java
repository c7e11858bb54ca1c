/*
 * Drives three cloud features against the local server: a book download through CloudBookUtils,
 * note deletion through CloudSyncManager, and note upload through IdeaUploader. Each test writes
 * the data the server answers with into its files and then waits for a request path or a callback.
 * Afterwards it checks the files the server changed. The note tests sign in as "reader" and reload
 * AccountManager first, and tearDown signs out so the account does not leak into later tests.
 */
package com.torbedor.iReader.cloud3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.idea.IdeaUploader;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * A cloud book's info from the stand-in hands the book to the shelf's download; a local note
 * deletion removes the cloud copy; an uploaded note reaches the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudBookTest {
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
    }

    @After
    public void tearDown() {
        ZYLoginUtil.signOut();
    }

    /**
     * Polls up to 500 times, idling the main looper so that posted callbacks run, then sleeps 20
     * ms; the final result is asserted.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Writes UTF-8 text into the server's data directory, creating parent folders first.
     */
    private void write(String path, String text) throws Exception {
        File file = server.file(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void cloudBookInfoStartsTheBookDownloadForTheShelf() throws Exception {
        // Book 61's info and its text are placed under cloud/, where the server serves them for
        // this book id.
        write("cloud/61.json", "{\"name\":\"Tide\",\"type\":1,\"suffix\":\"txt\",\"updatetime\":\"2026-01-02 03:04:05\"}");
        write("cloud/61.txt", "Tide. A short book.");
        CloudBook book = new CloudBook();
        book.mBookId = 61;
        book.mLastestCid = 1;
        // A nanoTime suffix gives each run its own file name, so a file left by an earlier run
        // cannot collide with this one.
        book.mFileName = "Tide_" + System.nanoTime() + ".txt";
        final String[] path = new String[1];
        // The handler is bound to the main looper, so the callback is expected there. Only
        // onDownloadSuccess records anything; the other callbacks are not needed here.
        CloudBookUtils.downloadBook(book, new Handler(Looper.getMainLooper()), null, new CloudBookUtils.CloudBookCallback() {
            @Override
            public void onDownloadSuccess(String p, boolean isBookStore) {
                path[0] = p;
            }

            @Override
            public void updateCloudAdapter(int whichItem, String cloudPath) {
            }

            @Override
            public void updateCloudAdapter(int whichItem, CloudBook cloudBook) {
            }

            @Override
            public void openBook(CloudBook cloudBook, android.widget.ImageView view) {
            }
        });
        await(() -> path[0] != null);
        // The success path must be the book's own file path, and the book must now be marked as on
        // the shelf.
        assertEquals(book.getFilePath(), path[0]);
        assertTrue(book.mIsInBookShelf);
        // The download of the book file itself is expected to reach the server after the success
        // callback.
        await(() -> standIn.requested("/cloud/book/file"));
    }

    @Test
    public void deletedNotesAreRemovedFromTheCloud() throws Exception {
        ZYLoginUtil.signIn("reader");
        // loadAccount runs after signIn so that AccountManager picks up the signed-in user.
        AccountManager.getInstance().loadAccount(RuntimeEnvironment.getApplication(), null);
        // Three notes for book 61 under the user's name; n1 and n3 are then deleted, so only n2
        // should be left.
        write("cloud/notes/reader/61.json", "{\"n1\":{\"text\":\"a\"},\"n2\":{\"text\":\"b\"},\"n3\":{\"text\":\"c\"}}");
        CloudSyncManager.getInstance().tryDeleteCloud(2, "61", Arrays.asList("n1", "n3"));
        await(() -> standIn.requested("/cloud/note/delete"));
        // Seeing the request recorded does not mean the server has finished rewriting the file, so
        // the test waits briefly before reading it.
        Thread.sleep(100);
        JSONObject left = new JSONObject(new String(StandInServer.readFile(server.file("cloud/notes/reader/61.json")), "UTF-8"));
        assertEquals(1, left.length());
        assertTrue(left.has("n2"));
    }

    @Test
    public void uploadedNoteReachesTheCloudAsTheUsersNote() throws Exception {
        ZYLoginUtil.signIn("reader");
        AccountManager.getInstance().loadAccount(RuntimeEnvironment.getApplication(), null);
        BookItem item = new BookItem();
        item.mBookID = 62;
        // The book's fields and the note's fields are what the uploader sends; the assertions
        // below check four of them in the stored record.
        item.mType = 24;
        item.mName = "Tide";
        PercentIdeaBean note = new PercentIdeaBean();
        note.chapterId = 3;
        note.percent = 0.25;
        note.remark = "well said";
        note.noteType = 2;
        note.unique = "0.25_u1";
        final String[] result = new String[1];
        new IdeaUploader(item).upload(note, new IdeaUploader.UploadCallback() {
            @Override
            public void onSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onFaile() {
                result[0] = "fail";
            }
        });
        await(() -> result[0] != null);
        assertEquals("ok", result[0]);
        // The first stored idea must carry the signed-in user name, the remark as content, the
        // unique value as uniquecheck and the chapter id.
        JSONObject stored = new JSONArray(new String(StandInServer.readFile(server.file("ideas.json")), "UTF-8")).getJSONObject(0);
        assertEquals("reader", stored.getString("user_name"));
        assertEquals("well said", stored.getString("content"));
        assertEquals("0.25_u1", stored.getString("uniquecheck"));
        assertEquals(3, stored.getInt("chapter_id"));
    }
}
