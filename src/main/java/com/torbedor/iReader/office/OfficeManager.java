/*
 * Keeps one process-wide office engine and opens documents through it, recording each opened file
 * in the bookshelf database. openBook refuses when the "sdk_manager_wps_status" preference is
 * false and creates the engine on first use. It configures the engine to report back through the
 * close broadcast that OfficeCloseReceiver handles, then restores the saved position before
 * calling openFile.
 */
package com.torbedor.iReader.office;

import android.content.Context;
import android.text.TextUtils;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;

public class OfficeManager {

    private static OfficeEngine engine;

    public static OfficeEngine getOfficeEngine() {
        return engine;
    }

    /**
     * Only type 0 yields an engine; any other type returns null, which setOfficeEngine then
     * replaces with a WpsOfficeEngine anyway.
     */
    public static OfficeEngine makeOfficeEngine(int type, Context context) {
        OfficeEngine officeEngine = null;
        if (type == 0) {
            officeEngine = new WpsOfficeEngine(context);
        }
        return officeEngine;
    }

    public static boolean openBook(String path) {
        return openBook(path, 0);
    }

    public static void setOfficeEngine(OfficeEngine engine, Context context) {
        OfficeEngine officeEngine = engine;
        if (officeEngine == null) {
            officeEngine = new WpsOfficeEngine(context);
        }
        OfficeManager.engine = new OfficeEngineWrapper(officeEngine);
    }

    public static boolean openBook(String path, int source) {
        boolean wpsState = PluginBridge.getSPBoolean("sdk_manager_wps_status", true);
        if (!wpsState) {
            PluginBridge.showToast("需要开启WPS功能");
            return false;
        }

        // setOfficeEngine never leaves engine null, so the check below fails here only for an
        // empty path.
        if (engine == null) setOfficeEngine(makeOfficeEngine(0, AppState.getAppContext()), AppState.getAppContext());
        if (engine == null || TextUtils.isEmpty(path)) {
            return false;
        }

        engine.setOpenMode(2);
        engine.setSendCloseBroad(true);
        engine.setThirdPackage(AppState.getPackageName());
        engine.setAutoJump(true);

        // A first open inserts a row tagged with source and keeps the returned ID, so the later
        // close broadcast finds that row by path and updates it.
        BookItem book = DBAdapter.getInstance().queryBookByPath(path);
        if (book == null) {
            book = new BookItem(path);
            int type = FileItem.getBookType(FileUtil.getExt(path));
            book.mBookSrc = source;
            book.mType = type;
            book.mClass = ReadSettingsManager.getInstance().getGeneralConfig().bookShelfClassName;
            book.mID = DBAdapter.getInstance().insertBook(book);
        }

        engine.setReadProgress(book.mReadPercent);
        engine.setReadScale(book.mReadZoom);
        engine.setReadScrollX((int)book.mReadOffsetX);
        engine.setReadScrollY((int)book.mReadOffsetY);
        return engine.openFile(path);
    }
}
