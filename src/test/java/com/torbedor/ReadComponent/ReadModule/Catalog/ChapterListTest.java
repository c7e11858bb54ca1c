/*
 * Opens the three-chapter story, shows the chapter page of the catalog, checks that it has one row
 * per chapter, then taps the second row and checks that the listener got that chapter and moved
 * the engine to it.
 */
package com.torbedor.ReadComponent.ReadModule.Catalog;

import static org.junit.Assert.assertEquals;

import com.torbedor.ReadComponent.ReadModule.Catalog.fastscroll.views.FastScrollRecyclerView;
import com.torbedor.iReader.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapter page of the catalog window lists the engine's chapters, one row each, and a tap
 * on a row hands its chapter to the item listener, which moves the engine there.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterListTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void chaptersAreListedAndATapGoesToOne() throws Exception {
        final OpenedBook opened = OpenedBook.story(tmp.getRoot());
        final List<ChapterItemBean> tapped = new ArrayList<ChapterItemBean>();
        UIChapListManager manager = opened.showCatalog(new ListenerItemClick() {
            @Override
            public void onItemClick(Object object, Object sender, int index) {
                tapped.add((ChapterItemBean) object);
                // The tapped chapter's mId is passed straight to the engine as the chapter index;
                // tapping the row at index 1 ends with getChapIndexCur at 1.
                opened.core.onGotoChap(((ChapterItemBean) object).mId);
            }

            @Override
            public void onItemLongClick(Object object, Object sender, int index) {
            }
        });

        FastScrollRecyclerView list = opened.showTab(manager, R.string.read_chap).findViewById(R.id.recycler_view_id);
        assertEquals(3, list.getAdapter().getItemCount());
        // All three rows exist as child views at the 1080 by 1920 size, so the child at index 1
        // can be clicked.
        assertEquals(3, list.getChildCount());

        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, tapped.size());
        assertEquals("第二章 远行", tapped.get(0).mName);
        assertEquals(1, opened.core.getChapIndexCur());
    }
}
