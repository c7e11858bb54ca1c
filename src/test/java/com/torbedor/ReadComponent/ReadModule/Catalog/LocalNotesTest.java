/*
 * Stores a percent note for the opened story in the idea database, opens the notes page of the
 * catalog to find its remark, and exports the notes to a file in the notes folder. A second test
 * binds two notes in turn to one WonderfulNoteHolder, taps its like button and waits for the like
 * count to settle after the server answers.
 */
package com.torbedor.ReadComponent.ReadModule.Catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.ReadComponent.ReadModule.Catalog.holder.WonderfulNoteHolder;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.idea.bean.Note;
import com.torbedor.iReader.idea.bean.NoteCircle;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.idea.db.IdeaDbHelper;
import com.torbedor.stubserver.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/**
 * The notes page of the catalog window (UIChapListNoteManager, NotesAdapter) lists the book's
 * stored percent notes, and the local export writes them to "story-Notes.txt" in the notes
 * folder. A wonderful note's like count follows the server's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    @Test
    public void notesAreListedAndExported() throws Exception {
        OpenedBook opened = OpenedBook.story(tmp.getRoot());
        // The note belongs to the opened book's row id and to chapterId 2, the second chapter; its
        // remark is the text searched for on the page and in the exported file.
        PercentIdeaBean note = new PercentIdeaBean();
        note.bookId = opened.book.getBookItem().mID;
        note.chapterId = 2;
        note.chapterName = "第二章 远行";
        note.percent = 0.5;
        note.summary = "他出发了。";
        note.remark = "a good start";
        note.noteType = 1;
        note.unique = "0.5_n1";
        note.style = System.currentTimeMillis();
        IdeaDbHelper.getInstance().insert(note);

        // A null listener is passed because this test taps no catalog item.
        UIChapListManager manager = opened.showCatalog(null);
        View window = opened.showTab(manager, R.string.read_idea);
        assertTrue(OpenedBook.findText(window, "a good start") != null);

        View exportLocal = window.findViewById(R.id.ll_export_local);
        ViewGroup notesPage = (ViewGroup) exportLocal.getParent();
        // Walks up from the export button until an ancestor also holds the sort view, so both
        // views come from the same notes page.
        while (notesPage.findViewById(R.id.tv_chap_sort) == null) {
            notesPage = (ViewGroup) notesPage.getParent();
        }
        // The reader has let the app write to storage.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        notesPage.findViewById(R.id.tv_chap_sort).performClick();
        // The sort view is clicked first, then export, and the looper is drained so that work
        // posted by the export runs before the file is read.
        exportLocal.performClick();
        ShadowLooper.idleMainLooper();
        File exported = new File(AppPaths.getNoteBook(), "story-Notes.txt");
        assertTrue(exported.getPath(), exported.isFile());
        String text = new String(Files.readAllBytes(exported.toPath()), "UTF-8");
        assertTrue(text, text.contains("a good start"));
    }

    /** A wonderful note's like count shows what the server made of the like: refused, then taken. */
    @Test
    public void wonderfulNoteLikeCountFollowsTheServer() throws Exception {
        // The server's ideas file lists only topic "5"; by the assertions, the like on topic 6
        // leaves the count of 3 at "3", and the like on topic 5 raises it to "4".
        Files.write(standIn.get().file("ideas.json").toPath(), "[{\"topic_id\":\"5\"}]".getBytes("UTF-8"));
        WonderfulNoteHolder holder = new WonderfulNoteHolder(RuntimeEnvironment.getApplication(), (UIChapListNoteManager) null);
        TextView count = holder.itemView.findViewById(R.id.like_count);
        for (int topic : new int[]{6, 5}) {
            Note note = new Note();
            note.setId(topic);
            note.setLikeNum(3);
            note.setCircle(new NoteCircle());
            // The same holder is bound again to each new note.
            holder.bindHolder(note, 0);
            holder.itemView.findViewById(R.id.like_root).performClick();
            // Waits at most 100 rounds of 30 ms: for topic 5 until the note is marked liked, and
            // for topic 6 only while the count shows "4".
            for (int i = 0; i < 100 && (topic == 5 ? !note.isLiked() : count.getText().toString().equals("4")); i++) {
                Thread.sleep(30);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(topic == 5 ? "4" : "3", count.getText().toString());
        }
    }
}
