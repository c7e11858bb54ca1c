/*
 * Saves one chapter's OrderInfo through the FileManager created for type 27. It then checks that
 * the token file on disk does not contain the token as plain text. getOrderInfo must return the
 * token, media URL and type unchanged for chapter 3, and null for chapter 4 of the same book.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.voice.entity.OrderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

/**
 * A chapter's order (its play token and media address) saved by the book download storage is
 * written encrypted and read back whole for that chapter only.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTokenStorageTest {

    @Test
    public void savedOrderIsEncryptedAndReadBack() {
        AppState.application = RuntimeEnvironment.getApplication();
        AppState.setmAppContext(RuntimeEnvironment.getApplication());
        FileManager storage = DownloadManager.instance().createFileManager(27);
        // Adds 1000000 to a clock-derived value so each run uses a fresh book id and does not read
        // a token file left by an earlier run.
        int bookId = (int) (System.nanoTime() % 1000000) + 1000000;

        OrderInfo order = new OrderInfo();
        order.bookId = bookId;
        order.chapterId = 3;
        order.token = "token-Zq81xP";
        order.mediaUrl = "http://127.0.0.1/media/3.mp3";
        order.type = "1";
        storage.saveOrderInfo(order);

        String onDisk = FileUtil.read(new DefaultPathProvider().getTokenPath(String.valueOf(bookId), 3));
        // The raw file content is passed as the assertion message, so a failure shows exactly what
        // was stored.
        assertFalse(onDisk, onDisk.contains(order.token));

        OrderInfo read = storage.getOrderInfo(bookId, 3);
        assertEquals(order.token, read.token);
        assertEquals(order.mediaUrl, read.mediaUrl);
        assertEquals("1", read.type);
        // Chapter 4 was never saved, so its lookup must come back null rather than reuse chapter
        // 3's order.
        assertNull(storage.getOrderInfo(bookId, 4));
    }
}
