/*
 * Opens one-chapter books that contain the word apple from the launcher, long-presses until the
 * engine selects that word, and drives the highlight window that opens over the selection. Each
 * test uses its own book id, so it has its own chapter and book files. The two tests that check
 * storage finish the first activity and open the same id again to read what was kept. setUp gives
 * DictFacade a one-line dictionary in a temporary folder before any book opens. The idle helper
 * drains the main looper ten times with 30 ms pauses, which gives posted and delayed work about
 * 300 ms to run.
 */
package com.torbedor.ReadComponent.ReadModule.Mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment;
import com.torbedor.ReadComponent.ReadModule.ui.ReaderFixture;
import com.torbedor.cartoonreader.ReaderProviderImpl;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.TopTask;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.dict.DictFacade;
import com.torbedor.iReader.ui.window.WindowReadHighlight;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * A long press in the reader selects a word; the highlight window opens over it with the word's
 * dictionary meaning in its panel, and its line button saves the mark, which the engine marks
 * again when the book is next opened. Its copy, share and idea buttons hand the selected word on,
 * and its dictionary button asks to install the dictionary plugin that is missing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HighlightWindowTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
        File dict = tmp.newFolder("dict");
        // One entry for apple; its field "n.:苹果;苹果树" is expected later in the panel as "n.", then
        // a new line, then the meanings joined by a full-width semicolon.
        Files.write(new File(dict, "dict").toPath(), "apple|'æpl|'æpəl|n.:苹果;苹果树\n".getBytes(StandardCharsets.UTF_8));
        // Runs before each test, so every book the test opens looks words up in this one-entry
        // dictionary.
        DictFacade.initDict(dict.getAbsolutePath(), true);
    }

    private static void write(String path, String text) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
    }

    /**
     * Opens through ReaderProviderImpl as the launcher does; Robolectric only records the started
     * intent, so the reader activity is built from it here and then idled.
     */
    private static BookBrowserFragment open(int bookId) throws Exception {
        ActivityCartoon launcher = Robolectric.buildActivity(ActivityCartoon.class).setup().get();
        new ReaderProviderImpl().openBook(launcher, bookId, 4, "bookshelf", new Bundle());
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        Activity_BookBrowser_TXT a = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup().get();
        idle();
        return a.getBookBrowserFragment();
    }

    /** A book whose first chapter holds the word "apple", opened from the launcher. */
    private static BookBrowserFragment openAppleBook(int bookId) throws Exception {
        write(AppPaths.getSerializedEpubChapPathName(bookId, 1), "第1章 开端\napple\n山下有一座小城。\n");
        // The book file is empty; the chapter text comes from the file written at the path for
        // chapter 1.
        write(AppPaths.getSerializedEpubBookPathName(bookId), "");
        return open(bookId);
    }

    /** Long-presses down the left edge of the page until the engine selects the word "apple". */
    private static WindowReadHighlight longPressApple(BookBrowserFragment f) throws Exception {
        UICore core = f.getMCore();
        // Presses at x 1 every 4 pixels down the page. The first press at which the engine reports
        // a selection reading "apple" wins, and the window registered under 900000003 is returned
        // after idling. If no row selects the word, the AssertionError below is thrown.
        for (int y = 0; y < f.getMBookView().getHeight(); y += 4) {
            if (core.onLongPress(1, y) && "apple".equals(core.getHighlightContent(-1, 0))) {
                idle();
                return (WindowReadHighlight) f.mControl.getWindow(900000003);
            }
        }
        throw new AssertionError("no word selected");
    }

    /**
     * Collects text depth-first from visible TextViews only; the visibility check applies only to
     * TextViews, so the children of a hidden container are still visited.
     */
    private static void texts(View view, ArrayList<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void selectedWordIsLookedUpInTheDictionaryPanel() throws Exception {
        WindowReadHighlight window = longPressApple(openAppleBook(700101));
        ArrayList<String> shown = new ArrayList<String>();
        // Up to 50 idle rounds, about 15 seconds in all, collecting the texts again each round
        // until the meaning appears.
        for (int i = 0; i < 50 && !shown.contains("n.\n苹果；苹果树"); i++) {
            idle();
            shown.clear();
            texts(window.findViewById(R.id.layout_dict), shown);
        }
        assertTrue(shown.toString(), shown.contains("n.\n苹果；苹果树"));
        // A width above zero shows that the panel was laid out with room, not only filled with
        // text.
        assertTrue(window.findViewById(R.id.layout_dict).getWidth() > 0);
    }

    @Test
    public void lineButtonSavesTheMarkShownAgainOnReopen() throws Exception {
        BookBrowserFragment f = openAppleBook(700102);
        longPressApple(f).findViewById(R.id.tex_read_highlight_line_clear).performClick();
        idle();
        assertTrue(!f.mControl.isShowing(900000003));
        // Exactly one mark, whose summary is the selected word.
        ArrayList<BookHighLight> marks = f.getBook().getBookHighLight();
        assertEquals(1, marks.size());
        assertEquals("apple", marks.get(0).summary);
        f.getActivity().finish();

        BookBrowserFragment again = open(700102);
        // The saved mark's id is used in place of the -1 used for the live selection; getting
        // "apple" back shows that the reopened book marked the stored range again.
        assertEquals("apple", again.getMCore().getHighlightContent((int) marks.get(0).id, 0));
    }

    private static ClipboardManager clipboard() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Test
    public void copyButtonPutsTheSelectedWordOnTheClipboard() throws Exception {
        BookBrowserFragment f = openAppleBook(700103);
        longPressApple(f).findViewById(R.id.tex_read_highlight_copy).performClick();
        idle();
        assertEquals("apple", clipboard().getText().toString());
        assertTrue(!f.mControl.isShowing(900000003));
    }

    @Test
    public void copyButtonOfABookThatForbidsCopyingPutsNothingThere() throws Exception {
        BookBrowserFragment f = openAppleBook(700104);
        // the engine's prohibit flags: bit 2 forbids copying the text
        f.getBook().getBookProperty().setProperty(10, 1 << 2);
        longPressApple(f).findViewById(R.id.tex_read_highlight_copy).performClick();
        idle();
        // With copying forbidden, the clipboard gets no clip at all.
        assertFalse(clipboard().hasPrimaryClip());
    }

    @Test
    public void shareButtonStartsAChooserCarryingTheSelectedWord() throws Exception {
        BookBrowserFragment f = openAppleBook(700105);
        longPressApple(f).findViewById(R.id.tex_read_highlight_share).performClick();
        idle();
        Intent chooser = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent as its EXTRA_INTENT; only the start of the text is
        // checked, so anything may follow "apple" and the new line.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).startsWith("apple\n"));
        assertTrue(!f.mControl.isShowing(900000003));
    }

    @Test
    public void ideaButtonSavesTheNoteListedWithTheMarkOnReopen() throws Exception {
        BookBrowserFragment f = openAppleBook(700106);
        longPressApple(f).findViewById(R.id.tex_read_highlight_note).performClick();
        idle();
        // The idea button opens a dialog; its first EditText takes the remark, and the send editor
        // action submits it.
        EditText editor = ReaderFixture.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        editor.setText("红红的果子");
        editor.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();
        assertTrue(!f.mControl.isShowing(900000003));
        f.getActivity().finish();

        // The remark is read from the highlight list of the reopened book, so it must have been
        // stored with the mark.
        ArrayList<BookHighLight> marks = open(700106).getBook().getBookHighLight();
        assertEquals(1, marks.size());
        assertEquals("apple", marks.get(0).summary);
        assertEquals("红红的果子", marks.get(0).remark);
    }

    @Test
    public void dictionaryButtonWithoutThePluginAsksToInstallIt() throws Exception {
        // Reports the reader activity as the top task before the press that raises the dialog.
        TopTask.onTop(Activity_BookBrowser_TXT.class);
        longPressApple(openAppleBook(700107)).findViewById(R.id.tex_read_highlight_dict_layout).performClick();
        idle();
        ArrayList<String> shown = new ArrayList<String>();
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
        // Passes when any visible text in the latest dialog equals the not-installed message.
        assertTrue(shown.toString(), shown.contains(RuntimeEnvironment.getApplication().getString(R.string.dict_dlg_notinstall_message)));
    }
}
