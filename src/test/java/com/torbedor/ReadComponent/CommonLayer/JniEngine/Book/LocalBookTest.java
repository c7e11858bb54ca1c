/*
 * Opens small local book files written into a temporary folder by the same steps the reader uses,
 * then checks which book class is chosen, which engine messages arrive and the text at the first
 * position. The open helper creates the book from its path, gives it the controller, starts the
 * open and drains the main looper, so every message the engine posted has reached the recording
 * handler before a test reads the list. The missing-file test does these steps by hand so that it
 * can delete the file between creating the book and opening it.
 */
package com.torbedor.ReadComponent.CommonLayer.JniEngine.Book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torbedor.iReader.JNI.JNIHandler;
import com.torbedor.iReader.JNI.runtime.ReaderController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Local book files as the reader's fragment opens them: BaseBook.createBookByPath picks the book
 * class by extension, the book opens its file on the engine, the engine's open messages reach the
 * reader's handler and the first position shows the book's text.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalBookTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds the what code of each message the handler receives, in arrival order; JUnit builds a
     * new instance for each test, so each test starts with an empty list.
     */
    private final List<Integer> messages = new ArrayList<>();
    private final ReaderController core = new ReaderController(new JNIHandler() {
        // Bound to the main looper, so messages the engine posts wait in the queue until the test
        // drains it.
        private final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };

        @Override
        public Handler getHandler() {
            return handler;
        }
    });

    private BaseBook open(File file) {
        BaseBook book = BaseBook.createBookByPath(file.getPath(), "-1");
        book.setCore(core);
        book.openBook();
        // Without this drain the posted open messages would still be queued, and the message
        // assertions would see an empty list.
        ShadowLooper.idleMainLooper();
        return book;
    }

    @Test
    public void txtOpensAsDocBook() throws Exception {
        File txt = tmp.newFile("tale.txt");
        Files.write(txt.toPath(), "第1章 开端\n山下有一座小城。\n第2章 远行\n他出发了。\n".getBytes(StandardCharsets.UTF_8));
        BaseBook book = open(txt);
        assertTrue(book instanceof DocBook);
        // Exactly these two codes in this order; an extra, missing or reordered message fails the
        // test.
        assertEquals(Arrays.asList(90002, 90004), messages);
        assertTrue(book.openPosition());
        assertTrue(core.getPositionContent(), core.getPositionContent().contains("山下有一座小城。"));
    }

    @Test
    public void epubOpensAsMagazineBook() throws Exception {
        File epub = tmp.newFile("tale.epub");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub));
        // The container names the package file, and the manifest's href c1.xhtml is looked up
        // beside that file in OEBPS.
        put(zip, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>");
        put(zip, "OEBPS/content.opf", "<package><manifest><item id=\"c1\" href=\"c1.xhtml\"/></manifest>"
                + "<spine><itemref idref=\"c1\"/></spine></package>");
        put(zip, "OEBPS/c1.xhtml", "<html><body><h1>开端</h1><p>山下有一座小城。</p></body></html>");
        zip.close();
        BaseBook book = open(epub);
        assertTrue(book instanceof MagazineBook);
        assertEquals(Arrays.asList(90002, 90004), messages);
        assertTrue(book.openPosition());
        assertTrue(core.getPositionContent(), core.getPositionContent().contains("山下有一座小城。"));
    }

    @Test
    public void epubCoverIsKeptAsTheBooksCover() throws Exception {
        File epub = tmp.newFile("covered.epub");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub));
        // This archive has no container.xml and keeps its package file at the root; the manifest
        // item with id cover is the one expected to become the book's cover.
        put(zip, "content.opf", "<package><manifest><item id=\"c1\" href=\"c1.xhtml\"/>"
                + "<item id=\"cover\" href=\"cover.png\" media-type=\"image/png\"/></manifest>"
                + "<spine><itemref idref=\"c1\"/></spine></package>");
        put(zip, "c1.xhtml", "<html><body><p>山下有一座小城。</p></body></html>");
        put(zip, "cover.png", "png");
        zip.close();
        BaseBook book = open(epub);
        // Checks only that the cover path names an existing file; the bytes written for it are
        // never read.
        assertTrue(book.getBookItem().mCoverPath, new File(book.getBookItem().mCoverPath).isFile());
    }

    /**
     * Adds one archive entry holding text as UTF-8.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    @Test
    public void missingFileOpensNothing() throws Exception {
        assertNull(BaseBook.createBookByPath(new File(tmp.getRoot(), "none.txt").getPath(), "-1"));

        File txt = tmp.newFile("gone.txt");
        Files.write(txt.toPath(), "text".getBytes(StandardCharsets.UTF_8));
        BaseBook book = BaseBook.createBookByPath(txt.getPath(), "-1");
        // The book object exists, but its file is gone before openBook runs, so the open must post
        // no message, leave the book unopened and give no first position.
        assertTrue(txt.delete());
        book.setCore(core);
        book.openBook();
        ShadowLooper.idleMainLooper();
        assertTrue("open started for a missing file", messages.isEmpty());
        assertFalse(book.isOpened());
        assertFalse(book.openPosition());
    }
}
