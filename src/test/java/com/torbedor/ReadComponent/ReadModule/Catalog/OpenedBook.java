/*
 * Opens a book file on a ReaderController whose handler runs on the main looper, then waits until
 * the controller reports the book open and the first position set. The catalog tests use it as
 * helpers. showCatalog builds and loads the catalog window for that book and controller. showTab
 * lays the window out at 1080 by 1920, finds the tab by its visible title through findText and
 * clicks it. A test therefore builds the OpenedBook, then calls showCatalog, then showTab with the
 * manager it got back.
 */
package com.torbedor.ReadComponent.ReadModule.Catalog;

import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.iReader.JNI.JNIHandler;
import com.torbedor.iReader.JNI.runtime.ReaderController;
import com.torbedor.iReader.read.Config.ReadSettingsManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/**
 * A book (by default a three-chapter text book) opened as the reader opens one (BaseBook.createBookByPath, a
 * ReaderController set on it, openBook, openPosition) inside the host's activity, and its catalog window.
 */
public class OpenedBook {
    public final ActivityCartoon activity;
    public final BaseBook book;
    public final ReaderController core;

    static OpenedBook story(File dir) throws Exception {
        // Three chapters, each a title line followed by one line of text, written as UTF-8.
        return new OpenedBook(write(new File(dir, "story.txt"), "第一章 开端\n山下有一座小城。\n第二章 远行\n他出发了。\n第三章 归来\n他回来了。\n"));
    }

    /**
     * Opens the book file at path (a .zyepub reads its chapters from the c-N.zycp files beside it).
     */
    public OpenedBook(File txt) throws Exception {
        activity = Robolectric.buildActivity(ActivityCartoon.class).setup().get();
        book = BaseBook.createBookByPath(txt.getAbsolutePath(), "-1");
        core = new ReaderController(new JNIHandler() {
            // No handleMessage override, so messages reaching this handler are dropped by
            // Handler's default; only the controller's own state is checked.
            private final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public Handler getHandler() {
                return handler;
            }
        });
        book.setCore(core);
        book.openBook();
        // Up to 50 rounds of draining the main looper with a 10 ms pause each, stopping as soon as
        // isBookOpened is true; the assertion below fails if it never becomes true.
        for (int i = 0; i < 50 && !core.isBookOpened(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(core.isBookOpened());
        assertTrue(book.openPosition());
        ShadowLooper.idleMainLooper();
    }

    public static File write(File file, String text) throws Exception {
        // Creates missing parent folders, so nested paths such as the serialized book paths can be
        // written directly.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    UIChapListManager showCatalog(ListenerItemClick listener) {
        UIChapListManager manager = new UIChapListManager(activity);
        manager.setListenerItemClick(listener);
        manager.tryLoad(activity.getWindowControl(), book, core,
                ReadSettingsManager.getInstance().getReadConfig().buildRenderConfig(), 1080, 1920, true);
        ShadowLooper.idleMainLooper();
        return manager;
    }

    /**
     * Lays the catalog window out and taps the tab titled titleRes, as a reader does.
     */
    View showTab(UIChapListManager manager, int titleRes) {
        View window = manager.getUIChapListWindow();
        layOut(window);
        // Throws NullPointerException if no TextView shows exactly the title.
        findText(window, activity.getString(titleRes)).performClick();
        // A second layout pass, so the page the tab brings up is measured and laid out before
        // callers count its child views.
        layOut(window);
        return window;
    }

    static View findText(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text also matches;
        // the search is depth-first and returns the first match in child order, or null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
