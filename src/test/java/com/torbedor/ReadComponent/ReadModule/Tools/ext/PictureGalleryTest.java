/*
 * Writes a serialized-epub book under AppPaths, opens it in Activity_BookBrowser_TXT the way the
 * host does, then triggers a picture tap and checks the gallery ViewPager. The first test taps the
 * rendered picture with real touch events at the rectangle the engine reports. The second sends
 * the picture-tap message straight to the fragment's handler. Because the gallery loads
 * asynchronously, both tests poll the idle helper until the pager reaches the expected state.
 */
package com.torbedor.ReadComponent.ReadModule.Tools.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment;
import com.torbedor.cartoonreader.ReaderProviderImpl;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.common.R;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A tap on a picture in the page (the engine's message 90030: chapter index and image path) opens
 * the gallery of that chapter's pictures, as the engine lists them, at the tapped one, drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureGalleryTest {
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
    }

    /**
     * Each round drains the main looper, then sleeps 30 ms so work from other threads can post its
     * results before the next drain; ten rounds give about 300 ms.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
    }

    /**
     * The parent folder is created first because the images sit in an img subfolder beside the
     * chapter. Only the width varies, so a test can tell which picture is drawn: 8 for a.png, 12
     * for b.png.
     */
    private static void png(File file, int width) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Robolectric does not start the activity that openBook requests, so the intent the launcher
     * recorded is replayed into a freshly built reader activity.
     */
    private static Activity_BookBrowser_TXT open(int bookId) throws Exception {
        ActivityCartoon launcher = Robolectric.buildActivity(ActivityCartoon.class).setup().get();
        new ReaderProviderImpl().openBook(launcher, bookId, 4, "bookshelf", new Bundle());
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        Activity_BookBrowser_TXT a = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup().get();
        idle();
        return a;
    }

    /** Sends the engine's picture-tap message for the image at path in chapter index 0. */
    private static void tapPicture(Activity_BookBrowser_TXT a, String path) throws Exception {
        BookBrowserFragment f = a.getBookBrowserFragment();
        JNIMessageStrs tap = new JNIMessageStrs();
        // str1 carries the chapter index as text and str2 the image path, matching what the
        // gallery reads from the engine's message.
        tap.str1 = "0";
        tap.str2 = path;
        f.getHandler().sendMessage(Message.obtain(f.getHandler(), 90030, tap));
        idle();
    }

    @Test
    public void tappedPictureOpensTheChaptersGallery() throws Exception {
        // The chapter file's folder is the base for the relative img/ sources in the markup.
        File chap = new File(AppPaths.getSerializedEpubChapPathName(700201, 1));
        chap.getParentFile().mkdirs();
        Files.write(chap.toPath(), ("<html><body><h1>第1章 图</h1><p>桥</p><img src=\"img/a.png\"/>"
                + "<p>城</p><img src=\"img/b.png\"/></body></html>").getBytes(StandardCharsets.UTF_8));
        png(new File(chap.getParentFile(), "img/a.png"), 8);
        png(new File(chap.getParentFile(), "img/b.png"), 12);
        // An empty book file beside the chapter is written so the book counts as already on disk.
        Files.write(new File(AppPaths.getSerializedEpubBookPathName(700201)).toPath(), new byte[0]);

        Activity_BookBrowser_TXT a = open(700201);
        BookBrowserFragment f = a.getBookBrowserFragment();
        // The read menu window (id 900000000) is dismissed so the touch reaches the page view
        // rather than the menu.
        f.mControl.dissmiss(900000000);
        // A null rectangle would mean the engine did not lay out b.png on the current page.
        RectF picture = f.getMCore().getImageRenderRect(new File(chap.getParentFile(), "img/b.png").getPath());
        assertNotNull("picture not on the page", picture);
        View page = f.getView().findViewById(R.id.bookview);
        // A down and an up at the same point, 50 ms apart, form a single tap at the picture's
        // centre.
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, picture.centerX(), picture.centerY(), 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, picture.centerX(), picture.centerY(), 0));
        idle();

        ViewPager gallery = (ViewPager) a.findViewById(R.id.gallery_viewpager);
        assertNotNull("gallery not shown", gallery);
        // The pager can appear before its adapter lists both pictures, so the test idles up to 50
        // more times.
        for (int i = 0; i < 50 && gallery.getAdapter().getCount() < 2; i++) {
            idle();
        }
        assertEquals(2, gallery.getAdapter().getCount());
        // Item 1 is b.png, the second picture in chapter order, which confirms the gallery opened
        // at the tapped picture.
        assertEquals(1, gallery.getCurrentItem());
        // Each page view is looked up by an id equal to its position. A width of 12 proves b.png
        // was decoded, not a.png.
        Drawable shown = ((ImageView) gallery.findViewById(1)).getDrawable();
        assertEquals(12, ((BitmapDrawable) shown).getBitmap().getWidth());
    }

    /** A chapter the engine lists no pictures for closes the gallery again. */
    @Test
    public void chapterWithoutPicturesOpensNoGallery() throws Exception {
        File chap = new File(AppPaths.getSerializedEpubChapPathName(700202, 1));
        chap.getParentFile().mkdirs();
        Files.write(chap.toPath(), "第1章 桥\n山下有一座小城。\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(AppPaths.getSerializedEpubBookPathName(700202)).toPath(), new byte[0]);

        Activity_BookBrowser_TXT a = open(700202);
        // The chapter has no picture to touch, so the message is sent directly, with a path to a
        // file that does not exist.
        tapPicture(a, new File(chap.getParentFile(), "a.png").getPath());
        // The gallery may open briefly before it learns the chapter has no pictures, so the test
        // waits for it to close.
        for (int i = 0; i < 50 && a.findViewById(R.id.gallery_viewpager) != null; i++) {
            idle();
        }
        assertNull(a.findViewById(R.id.gallery_viewpager));
    }
}
