/*
 * Checks that the reading position of an office document survives a round trip through the office
 * app. The first open puts the file on the shelf. A close broadcast, delivered by idling the main
 * looper, writes progress, zoom and scroll offsets into the database, but only when the broadcast
 * names this app's package. A later open puts the saved values back into its Intent.
 */
package com.torbedor.iReader.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * A .doc opened through OfficeManager is put on the shelf; the office app's close broadcast reaches
 * OfficeCloseReceiver through the manifest and saves where the reader stopped, and only for this
 * app's own files; the next open hands that position back to the office app.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficeCloseReceiverTest {

    /**
     * Gives the first test a scratch document outside the app's book folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Progress is given as a percentage, and every test uses the same scale of 1.5 and scroll
     * offsets of 12 and 340.
     */
    private static Intent close(String pkg, String path, float progress) {
        return new Intent("cn.wps.moffice.file.close").putExtra("ThirdPackage", pkg).putExtra("CloseFile", path)
                .putExtra("ViewProgress", progress).putExtra("ViewScale", 1.5f)
                .putExtra("ViewScrollX", 12).putExtra("ViewScrollY", 340);
    }

    @Test
    public void closeBroadcastSavesTheReadingPosition() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File doc = tmp.newFile("report.doc");
        String path = doc.getAbsolutePath();
        // Opening the file also adds it to the shelf, so it can be looked up by path right
        // afterwards.
        OfficeManager.openBook(path, 4);
        BookItem book = DBAdapter.getInstance().queryBookByPath(path);
        assertEquals(4, book.mBookSrc);

        app.sendBroadcast(close(app.getPackageName(), path, 42.5f));
        // The manifest receiver only runs once the main looper has processed the broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        book = DBAdapter.getInstance().queryBookByPath(path);
        // The stored values are converted: 42.5 percent becomes 0.425 and a scale of 1.5 becomes a
        // zoom of 150.
        assertEquals(0.425f, book.mReadPercent, 0.0001f);
        assertEquals(150, book.mReadZoom);
        assertEquals(12, (int) book.mReadOffsetX);
        assertEquals(340, (int) book.mReadOffsetY);

        // A close of another app's document changes nothing.
        app.sendBroadcast(close("other.app", path, 90f));
        // Only the package name differs from the first close, so an unchanged 0.425 shows the
        // package check on its own.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.425f, DBAdapter.getInstance().queryBookByPath(path).mReadPercent, 0.0001f);
    }

    @Test
    public void reopenHandsTheSavedPositionToWps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This test uses a file inside the app's book folder rather than a temporary one.
        File doc = new File(AppPaths.getBookDir(), "notes.doc");
        doc.getParentFile().mkdirs();
        doc.createNewFile();
        String path = doc.getAbsolutePath();
        OfficeManager.openBook(path, 4);
        app.sendBroadcast(close(app.getPackageName(), path, 42.5f));
        shadowOf(Looper.getMainLooper()).idle();
        // Clears anything the first open started, so the next started Intent is the one from the
        // reopen.
        shadowOf(app).clearNextStartedActivities();

        assertTrue(OfficeManager.openBook(path, 4));
        Intent open = shadowOf(app).getNextStartedActivity();
        // The stored values convert back: 0.425 returns as 42.5 and a zoom of 150 as a scale of
        // 1.5.
        assertEquals(42.5f, open.getFloatExtra("ViewProgress", 0), 0.001f);
        assertEquals(1.5f, open.getFloatExtra("ViewScale", 0), 0.001f);
        assertEquals(12, open.getIntExtra("ViewScrollX", 0));
        assertEquals(340, open.getIntExtra("ViewScrollY", 0));
    }
}
