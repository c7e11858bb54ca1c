/*
 * One test builds a small epub in a temporary folder, with a package file listing one chapter and
 * a video/mp4 item. It opens the epub as a BaseBook and hands the book's media stream to the
 * HttpServer singleton. It then reads the video over HTTP, once whole and once by a byte range,
 * and compares the bytes with those written. The put helper writes one zip entry, and read reads a
 * response body of known length.
 */
package com.torbedor.net.httpserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.MagazineBook;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.tools.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The local media server as VideoViewInBook uses it: an opened epub's media stream is served at
 * HttpServer's address under "/?path=", whole or by Range.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void bookMediaIsStreamedWholeAndByRange() throws Exception {
        AppState.application = RuntimeEnvironment.getApplication();
        AppState.setmAppContext(RuntimeEnvironment.getApplication());
        byte[] video = new byte[5000];
        // The fixed seed 7 gives the same 5000 bytes on every run, so a failure can be repeated.
        new Random(7).nextBytes(video);
        File epub = tmp.newFile("media.epub");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub));
        put(zip, "book.opf", ("<package><manifest><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"v\" href=\"v.mp4\" media-type=\"video/mp4\"/></manifest>"
                + "<spine><itemref idref=\"c1\"/></spine></package>").getBytes("UTF-8"));
        put(zip, "c1.xhtml", "<html><body><h1>One</h1><p>video</p></body></html>".getBytes("UTF-8"));
        put(zip, "v.mp4", video);
        zip.close();

        BaseBook book = BaseBook.createBookByPath(epub.getPath(), null);
        // createBookByPath chooses the book type from the path, and an epub of this shape must
        // give MagazineBook.
        assertTrue(book instanceof MagazineBook);
        book.setCore(new core(null));
        book.openBook();
        assertTrue(book.isOpened());

        HttpServer server = HttpServer.getInstance();
        server.start(book.getMediaStream(), 0);
        // The media is named by its path inside the epub, URL-encoded into the query parameter
        // path.
        String address = server.getHttpAddr() + "/?path=" + Util.urlEncode("v.mp4");

        HttpURLConnection whole = (HttpURLConnection) new URL(address).openConnection();
        assertEquals(200, whole.getResponseCode());
        assertEquals("video/mp4", whole.getContentType());
        assertArrayEquals(video, read(whole.getInputStream(), whole.getContentLength()));

        HttpURLConnection part = (HttpURLConnection) new URL(address).openConnection();
        // Range ends are inclusive, so bytes 1000 to 1999 are 1000 bytes.
        // Arrays.copyOfRange(video, 1000, 2000) gives the same bytes because its end is exclusive,
        // and Content-Range adds the total length 5000.
        part.setRequestProperty("Range", "bytes=1000-1999");
        assertEquals(206, part.getResponseCode());
        assertEquals("bytes 1000-1999/5000", part.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(video, 1000, 2000), read(part.getInputStream(), part.getContentLength()));

        // A suffix range ("the last 500 bytes") has no start: the range is ignored, the whole is sent.
        HttpURLConnection suffix = (HttpURLConnection) new URL(address).openConnection();
        suffix.setRequestProperty("Range", "bytes=-500");
        assertEquals(200, suffix.getResponseCode());

        // An empty path names no entry, and the server answers 404.
        HttpURLConnection missing = (HttpURLConnection) new URL(server.getHttpAddr() + "/?path=").openConnection();
        assertEquals(404, missing.getResponseCode());
    }

    /**
     * Adds data to the zip as one entry called name, with the stream's default compression.
     */
    private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /** The body as its Content-Length gives it. */
    private static byte[] read(InputStream in, int length) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Asks only for the bytes still missing, so reading stops at Content-Length even if the
        // stream holds more; a 5000-byte body is read as 4096 and then 904 bytes. An early end of
        // stream stops the loop with a shorter array, which the assertions then catch.
        while (out.size() < length && (n = in.read(buf, 0, Math.min(buf.length, length - out.size()))) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
