package com.torbedor.ReadComponent.ReadModule.Catalog;

import android.content.Intent;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.IntentKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        int id = 12845158;
        File book = new File(AppPaths.getSerializedEpubBookPathName(id));
        book.getParentFile().mkdirs();
        Files.write(book.toPath(), new byte[0]);
        Files.write(new File(book.getParentFile(), "c-1.zycp").toPath(), "第一章 开始\n一段文字。\n".getBytes("UTF-8"));
        Files.write(new File(book.getParentFile(), "c-2.zycp").toPath(), "第二章 继续\n又一段文字。\n".getBytes("UTF-8"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_BookBrowser_TXT.class);
        intent.putExtra(IntentKeys.bookIdKey, id);
        intent.putExtra(IntentKeys.bookGroupIdKey, 1);
        ActivityController<Activity_BookBrowser_TXT> c = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent);
        c.setup();
        for (int i = 0; i < 50; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
        BookBrowserFragment f = c.get().getBookBrowserFragment();
        System.out.println("PROBE fragment=" + f + " book=" + (f == null ? null : f.getMBook()));
        if (f != null && f.getMBook() != null) {
            UICore core = (UICore) f.mCore;
            System.out.println("PROBE opened=" + core.isBookOpened() + " type=" + f.getMBook().getBookItem().mType + " bid=" + f.getMBook().getBookItem().mBookID);
        }
    }
}
