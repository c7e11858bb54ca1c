/*
 * Checks the window that lists a chapter's public ideas, driven through the same Prepare, show and
 * LoadData calls a reader screen makes, against ideas served by the StandInServerRule's server.
 * Each test signs a reader in first and signs out afterwards, so the account state never leaks
 * between tests. Loading happens off the main thread, so the tests poll: they sleep in real time
 * and then run whatever the load posted back to the main looper. One test binds rows directly to
 * check how a single idea is formatted.
 */
package com.torbedor.iReader.newidea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.idea.bean.ServerIdeaBean;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;

/**
 * The all-ideas window (NewIdeaWindow) loads a chapter's public ideas from the stand-in and shows
 * them with their count.
 */
@RunWith(RobolectricTestRunner.class)
public class NewIdeaWindowTest {

    /**
     * Gives each test its own server; the helper writes the served ideas into its files.
     */
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Signing in and then reloading the account makes AccountManager see the signed-in reader
        // before any window asks for ideas.
        server = standIn.get();
        ZYLoginUtil.signIn("reader1");
        AccountManager.getInstance().loadAccount(RuntimeEnvironment.getApplication(), null);
    }

    @After
    public void tearDown() {
        // Signing out and reloading again leaves AccountManager signed out for the next test.
        ZYLoginUtil.signOut();
        AccountManager.getInstance().loadAccount(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void chapterIdeasAreShown() throws Exception {
        openWindowOnIdeas(2);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rec_new_idea);
        // Each round waits 20 ms and then runs posted main-thread work, for at most 150 rounds
        // (about 3 s), stopping as soon as both ideas have arrived.
        for (int i = 0; i < 150 && ((NewIdeaAdapter) list.getAdapter()).getList().size() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, ((NewIdeaAdapter) list.getAdapter()).getList().size());
        // With two ideas served, "idea 2" carries the larger time (1002), and it is expected
        // first.
        assertEquals("idea 2", ((NewIdeaAdapter) list.getAdapter()).getList().get(0).remark);
        TextView count = ShadowDialog.getLatestDialog().findViewById(R.id.txt_all_idea);
        // Only the ending is checked, so the label may hold any wording before the count.
        assertTrue(count.getText().toString(), count.getText().toString().endsWith(" 2"));
    }

    @Test
    public void rowShowsItsOwnHotRemarkAndCappedCounts() {
        // A real activity supplies the theme and context the row layout needs to inflate.
        ActivityCartoon activity = Robolectric.buildActivity(ActivityCartoon.class).setup().get();
        View row = LayoutInflater.from(activity).inflate(R.layout.new_idea_item_layout, null);
        IdeaViewHolder holder = new IdeaViewHolder(row);
        ServerIdeaBean idea = new ServerIdeaBean();
        idea.remark = "first";
        // Binding a plain idea first and then a different one checks that a reused holder replaces
        // every shown value.
        holder.bind(idea, "c1", 0);
        idea = new ServerIdeaBean();
        idea.tag = "热门";
        idea.remark = "hot\n\nidea";
        idea.commentCount = 99600;
        idea.extInfo.likeCount = 99600;
        holder.bind(idea, "c1", 0);
        // The doubled line break in the remark comes out as a single one.
        assertEquals("hot\nidea", ((TextView) row.findViewById(R.id.txt_commit_context)).getText().toString());
        // 99600 comments are shown as "9.9w", rounded down rather than up to "10w".
        assertEquals("9.9w", ((TextView) row.findViewById(R.id.txt_commit)).getText().toString());
        // The like count is the second child of like_view, shown in the same short form.
        assertEquals("9.9w", ((TextView) ((ViewGroup) row.findViewById(R.id.like_view)).getChildAt(1)).getText().toString());
        // the same row bound again to one of the reader's own ideas shows that idea's remark
        PercentIdeaBean mine = new PercentIdeaBean();
        mine.remark = "my idea";
        holder.bind(mine, "c1", 0);
        assertEquals("my idea", ((TextView) row.findViewById(R.id.txt_commit_context)).getText().toString());
    }

    @Test
    public void nextPageLoadsWhileAnOpenedIdeaWaits() throws Exception {
        NewIdeaWindow window = openWindowOnIdeas(22);
        for (int i = 0; i < 150 && window.adapter.getList().size() < 20; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // an opened idea waits for its refresh while the list is scrolled to its end
        window.lastTopicId = "22";
        // An exact 500 by 100000 size lets the whole first page lay out, so its last row is on
        // screen.
        window.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        window.recyclerView.layout(0, 0, 500, 100000);
        // A one-pixel scroll fires the list's scroll handling, and the remaining 2 of the 22 ideas
        // are expected to load from it.
        window.recyclerView.smoothScrollBy(0, 1);
        // The same bounded poll as before, now waiting for the second page to bring the list to
        // 22.
        for (int i = 0; i < 150 && window.adapter.getList().size() < 22; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(22, window.adapter.getList().size());
    }

    /** Serves count ideas of chapter 1 and opens the window on them, loading the first page. */
    private NewIdeaWindow openWindowOnIdeas(int count) throws Exception {
        JSONArray ideas = new JSONArray();
        for (int i = 1; i <= count; i++) {
            // Every idea has topic_id i, content "idea i" and time 1000 + i, and belongs to
            // chapter 1 of book 12845158, which matches the BookItem below.
            ideas.put(new JSONObject().put("topic_id", String.valueOf(i)).put("circle_id", "c12845158")
                    .put("book_id", "12845158").put("user_name", "other" + i).put("percent", false)
                    .put("chapter_id", 1).put("group", i).put("notes_type", 2).put("content", "idea " + i)
                    .put("uniquecheck", "u" + i).put("time", 1000 + i).put("likers", new JSONArray()));
        }
        // The window's request is expected to be answered from this file, so it has to be written
        // before the window loads.
        Files.write(server.file("ideas.json").toPath(), ideas.toString().getBytes("UTF-8"));
        BookItem book = new BookItem();
        book.mID = 5;
        book.mBookID = 12845158;
        book.mType = 24;
        ActivityCartoon activity = Robolectric.buildActivity(ActivityCartoon.class).setup().get();
        BaseFragment fragment = new BaseFragment();
        // commitNow attaches the fragment at once, before the window is built on it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        NewIdeaWindow window = new NewIdeaWindow(fragment);
        // Prepare has to come before show and LoadData, because LoadData is expected to fetch the
        // first page through the IdeaManager given here.
        window.Prepare(activity, new IdeaManager(book), 1, 0, 1, "Book", 0);
        window.show();
        window.LoadData();
        return window;
    }
}
