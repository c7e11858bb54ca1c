package com.torbedor.iReader.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.torbedor.iReader.app.AppPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Opening a .doc from the app's book folder hands it to WPS: a VIEW Intent for the WPS package
 * with the file's content URI from the app's FileProvider, readable by the receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class WpsIntentTest {

    @Test
    public void docOpensInWpsWithContentUri() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File doc = new File(AppPaths.getBookDir(), "plan.doc");
        doc.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(doc);
        out.write("doc body".getBytes("UTF-8"));
        out.close();

        assertTrue(OfficeManager.openBook(doc.getAbsolutePath(), 4));
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("cn.wps.moffice_eng", sent.getComponent().getPackageName());
        assertEquals("ReadMode", sent.getStringExtra("OpenMode"));
        assertEquals(app.getPackageName(), sent.getStringExtra("ThirdPackage"));
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = sent.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.torbedor.cartoonreader.provider", uri.getAuthority());
        // The provider maps the URI back to this very file.
        Cursor c = app.getContentResolver().query(uri, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("plan.doc", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(doc.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        c.close();
    }
}
