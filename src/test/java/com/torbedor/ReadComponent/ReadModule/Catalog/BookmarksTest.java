package com.torbedor.ReadComponent.ReadModule.Catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark;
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
 * A bookmark added in the second chapter shows on the marks page (AdapterMarks); a tap hands it
 * to the item listener, which moves the engine to its position.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void bookmarkIsListedAndATapGoesToIt() throws Exception {
        final OpenedBook opened = OpenedBook.story(tmp.getRoot());
        opened.core.onGotoChap(1);
        ShadowLooper.idleMainLooper();
        assertTrue(opened.book.addBookMark("", 0, 0));
        opened.core.onGotoChap(0);
        ShadowLooper.idleMainLooper();

        final List<BookMark> tapped = new ArrayList<BookMark>();
        UIChapListManager manager = opened.showCatalog(new ListenerItemClick() {
            @Override
            public void onItemClick(Object object, Object sender, int index) {
                tapped.add((BookMark) object);
                opened.core.onGotoPosition(((BookMark) object).position);
            }

            @Override
            public void onItemLongClick(Object object, Object sender, int index) {
            }
        });

        // The marks are sorted by chapter on a pool thread before the list is refreshed.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        ListView list = opened.showTab(manager, R.string.read_mark).findViewById(R.id.list_id);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, list.getChildCount());

        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        ShadowLooper.idleMainLooper();
        assertEquals(1, tapped.size());
        assertEquals(1, opened.core.getChapIndexCur());
    }
}
