/*
 * Handles the broadcast the external office app sends when a document it opened for this app is
 * closed, and copies the reported view position back onto the matching BookItem. Intents are
 * ignored while the shared DBAdapter is closed, or when the "ThirdPackage" extra is not this app's
 * package; OfficeManager.openBook sets that extra through setThirdPackage before launching.
 * Progress and scale arrive in the units WpsOfficeEngine sends and are converted back to a stored
 * fraction and percent. It then posts message 10010 through AppState, and it prints and swallows
 * every exception.
 */
package com.torbedor.iReader.office;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;

public class OfficeCloseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        if (!DBAdapter.getInstance().isOpen()) {
            return;
        }

        try {
            String thirdPackage = intent.getStringExtra("ThirdPackage");
            if (thirdPackage == null || !thirdPackage.equals(context.getPackageName())) {
                return;
            }

            String path = intent.getStringExtra("CloseFile");
            // 修正相对路径问题
            if (!TextUtils.isEmpty(path) && path.startsWith("/root_dir/")) {
                String root_dir = StorageUtil.getStorageDir();
                // The "/root_dir/" prefix, including its trailing slash, is swapped for
                // getStorageDir(), so "/root_dir/books/a.docx" becomes getStorageDir() +
                // "books/a.docx".
                path = path.replaceFirst("/root_dir/", root_dir);
            }

            BookItem book = DBAdapter.getInstance().queryBookByPath(path);
            if (book == null) {
                book = new BookItem(path);
                book.mType = FileItem.getBookType(FileUtil.getExt(path));
                book.mClass = ReadSettingsManager.getInstance().getGeneralConfig().bookShelfClassName;
            }
            
            float readProgress = intent.getFloatExtra("ViewProgress", 0);
            float readScale = intent.getFloatExtra("ViewScale", 1.0f);
            int readScrollX = intent.getIntExtra("ViewScrollX", 0);
            int readScrollY = intent.getIntExtra("ViewScrollY", 0);

            // Example: ViewProgress 37.5 and ViewScale 1.5 give mReadPercent 0.375 and mReadZoom
            // 150; the int cast truncates, so a scale of 1.234 gives 123.
            book.mReadPercent = readProgress / 100;
            book.mReadZoom = (int)(readScale * 100);
            book.mReadOffsetX = readScrollX;
            book.mReadOffsetY = readScrollY;
            book.mReadTime = System.currentTimeMillis();
            // Only an item with an ID other than -1 is written, and an item built above is not
            // inserted here.
            if (book.mID != -1) {
                DBAdapter.getInstance().updateBook(book);
            }
            Message msg = new Message();
            msg.what = 10010;
            AppState.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
