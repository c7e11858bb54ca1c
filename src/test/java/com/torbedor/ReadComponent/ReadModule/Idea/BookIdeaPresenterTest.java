/*
 * Signs a reader in before each test and out after it, then checks the idea flow of a serialized
 * book opened from files written at the AppPaths locations. The first test opens the book with
 * OpenedBook and moves to its second chapter. It then calls the presenter on a fragment that is
 * given the book and the controller but is never attached, and checks both the database row and
 * the JSON the test server stores for the upload. The second test opens the reader activity from
 * the launcher and inflates one IdeaAdapter row for an idea built by hand.
 */
package com.torbedor.ReadComponent.ReadModule.Idea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.ReadComponent.ReadModule.Catalog.OpenedBook;
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment;
import com.torbedor.cartoonreader.ReaderProviderImpl;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.idea.bean.IdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.idea.db.IdeaDbHelper;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A percent idea written in an open serialized book (BookIdeaPresenter.newPercentIdea) is stored
 * in the idea database and reaches the stand-in's /idea/upload with its remark; the idea list
 * (IdeaAdapter) shows a paragraph's public idea.
 */
@RunWith(RobolectricTestRunner.class)
public class BookIdeaPresenterTest {

    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
        ZYLoginUtil.signIn("reader1");
        // Loads the account after signing in, so AccountManager sees the signed-in reader before
        // the test body runs.
        AccountManager.getInstance().loadAccount(RuntimeEnvironment.getApplication(), null);
    }

    @After
    public void tearDown() {
        ZYLoginUtil.signOut();
        // Loading again after sign-out leaves AccountManager with no signed-in reader for the next
        // test.
        AccountManager.getInstance().loadAccount(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void percentIdeaIsSavedAndUploaded() throws Exception {
        // Each test uses its own book id, so their chapter and book files sit at different paths.
        int id = 12845158;
        OpenedBook.write(new File(AppPaths.getSerializedEpubChapPathName(id, 1)), "第1章 开端\n山下有一座小城。\n");
        OpenedBook.write(new File(AppPaths.getSerializedEpubChapPathName(id, 2)), "第2章 远行\n他出发了。\n");
        // The book file itself is empty; the text comes from the two chapter files written at the
        // chapter paths for this id.
        OpenedBook opened = new OpenedBook(OpenedBook.write(new File(AppPaths.getSerializedEpubBookPathName(id)), ""));
        // onGotoChap takes a zero-based index, so index 1 is the file written as chapter 2, and
        // the saved idea later carries chapterId 2.
        opened.core.onGotoChap(1);
        ShadowLooper.idleMainLooper();

        BookBrowserFragment fragment = new BookBrowserFragment();
        fragment.setMBook(opened.book);
        fragment.setMCore(opened.core);
        // The idea manager is set up for the book before newPercentIdea is called on the same
        // presenter.
        fragment.getBrowserPresenter().initIdeaManager(opened.book);
        long bookRow = opened.book.getBookItem().mID;
        // Counts the rows already stored for this book row id, so the check below expects exactly
        // one more.
        int before = IdeaDbHelper.getInstance().queryList(bookRow).size();
        fragment.getBrowserPresenter().newPercentIdea("a thought", "他出发了。", false);

        ArrayList<PercentIdeaBean> local = IdeaDbHelper.getInstance().queryList(bookRow);
        assertEquals(before + 1, local.size());
        PercentIdeaBean saved = null;
        for (PercentIdeaBean idea : local) {
            // Keeps the last stored idea whose remark is "a thought".
            saved = "a thought".equals(idea.remark) ? idea : saved;
        }
        assertEquals(2, saved.chapterId);

        File ideas = server.file("ideas.json");
        // Waits up to 150 rounds of 20 ms, about 3 seconds, for the server's ideas file to appear.
        for (int i = 0; i < 150 && !ideas.isFile(); i++) {
            Thread.sleep(20);
        }
        assertTrue(ideas.isFile());
        JSONArray stored = new JSONArray(new String(Files.readAllBytes(ideas.toPath()), "UTF-8"));
        // The book id arrives as a string, the remark as content and the chapter as chapter_id,
        // which is 2 for the second chapter.
        assertEquals(String.valueOf(id), stored.getJSONObject(0).getString("book_id"));
        assertEquals("a thought", stored.getJSONObject(0).getString("content"));
        assertEquals(2, stored.getJSONObject(0).getInt("chapter_id"));
    }

    /** A public idea in the list of a paragraph's ideas shows its row, with the writer's level. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void paragraphIdeaRowIsShown() throws Exception {
        int id = 12845159;
        OpenedBook.write(new File(AppPaths.getSerializedEpubChapPathName(id, 1)), "第1章 开端\n山下有一座小城。\n");
        OpenedBook.write(new File(AppPaths.getSerializedEpubBookPathName(id)), "");
        ActivityCartoon launcher = Robolectric.buildActivity(ActivityCartoon.class).setup().get();
        // openBook only starts an intent, and Robolectric records it; the next line builds the
        // reader activity from that recorded intent.
        new ReaderProviderImpl().openBook(launcher, id, 4, "bookshelf", new Bundle());
        Activity_BookBrowser_TXT a = Robolectric.buildActivity(Activity_BookBrowser_TXT.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        IdeaBean idea = new IdeaBean();
        idea.remark = "well said";
        idea.circle_id = "c1";
        idea.topic_id = "t1";
        idea.level = 3;
        IdeaAdapter adapter = new IdeaAdapter(new ArrayList<IdeaBean>(Arrays.asList(idea)), false, true, a.getBookBrowserFragment());
        FrameLayout row = new FrameLayout(a);
        // getView with no view to reuse builds a new row; adding the row to a FrameLayout lets
        // findViewById search inside it.
        row.addView(adapter.getView(0, null, row));
        assertEquals("well said", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        // Level 3 is shown as "LV3".
        assertEquals("LV3", ((TextView) row.findViewById(R.id.tv_level)).getText().toString());
    }
}
