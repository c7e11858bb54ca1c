/*
 * Utility methods for serialized EPUB books. They check which downloaded parts are on disk, unpack
 * a resource zip into the book's directory, and record the book on the shelf database. They also
 * open the reader or the TTS screen by posting messages and bundles. Download and preload tasks
 * live in the ReadOrderTaskManager singleton and are found by string keys built here, so the key
 * getters, cancelAllPackDownloadTask and hasPackDownloadTask must stay in step. All state is
 * external: files under AppPaths, DBAdapter rows, the saved TTS bean, and messages sent through
 * AppState.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.Ebk3BookDownloadManager;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.BookCatalog;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.DownloadInfo;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.TwsInfo;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ReadOrderTaskManager;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.TtsModule.Tts.TtsManager;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSSaveBean;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.UtilTools;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookProperty;
import com.torbedor.iReader.JNI.runtime.ReaderController;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.IntentKeys;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.bookshelf.manager.BookImageUrls;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.crashcollect.CrashCollector;
import com.torbedor.iReader.local.item.LocalCoverCache;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.task.serial.Observable2;
import com.torbedor.iReader.task.serial.Observer2;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.utils.ReflexUtil;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 已拆预处理相关的工具类
 */
public final class SerializedEpubUtils {

    /**
     * Throwing here stops instantiation, even through reflection; every member is static.
     */
    private SerializedEpubUtils() {
        throw new AssertionError();
    }

    public static final String TAG = "SERIALIZEDEPUB";

    /**
     * 当退出面板时，要取消所有相关的后台预加载任务
     */
    public static void cancelAllBackgroundTask(int bookID) {
        // Delegates to the task manager, which tracks background preload tasks per book ID.
        ReadOrderTaskManager.getInstance().cancelAllBackgroundTask(bookID);
    }

    /**
     * 取消所有从服务端下载 resPack 包的任务（包括从购买页面、阅读过程中、前台预下和后台预下）
     *
     * @param bookID 书籍 ID
     */
    public static void cancelAllPackDownloadTask(int bookID) {
        // Cancels the same five pack-download keys that hasPackDownloadTask checks; a new key
        // getter has to be added to both methods.
        String bookIDString = bookID + "";
        String purchaseTaskName = getPackDownloadPurchasedTaskKey(bookIDString);
        ReadOrderTaskManager.getInstance().cancelTask(purchaseTaskName);
        String fastTaskName = getPackDownloadFastTaskKey(bookIDString);
        ReadOrderTaskManager.getInstance().cancelTask(fastTaskName);
        String readTaskName = getPackDownloadReaderTaskKey(bookIDString);
        ReadOrderTaskManager.getInstance().cancelTask(readTaskName);
        String webTaskName = getPackDownloadWebTaskKey(bookIDString);
        ReadOrderTaskManager.getInstance().cancelTask(webTaskName);
        String shelfTaskName = getPackDownloadSaveshelfTaskKey(bookIDString);
        ReadOrderTaskManager.getInstance().cancelTask(shelfTaskName);
    }

    /**
     * fast task 的任务名
     */
    public static String getPackDownloadFastTaskKey(String bookID) {
        // Keys differ only by the trailing suffix; for book ID 1024 this gives
        // "ChapPackDownloadTask_1024_4".
        return "ChapPackDownloadTask_" + bookID + "_4";
    }

    /**
     * 书籍购买时的下载任务
     */
    public static String getPackDownloadPurchasedTaskKey(String bookID) {
        return "ChapPackDownloadTask_" + bookID + "_1";
    }

    /**
     * 阅读界面的下载任务
     */
    public static String getPackDownloadReaderTaskKey(String bookID) {
        return "ChapPackDownloadTask_" + bookID + "_2";
    }

    /**
     * 保存到书柜的下载任务
     */
    public static String getPackDownloadSaveshelfTaskKey(String bookID) {
        return "ChapPackDownloadTask_" + bookID + "_5";
    }

    /**
     * Web Task
     */
    public static String getPackDownloadWebTaskKey(String bookID) {
        return "ChapPackDownloadTask_" + bookID + "_3";
    }

    /**
     * 判断是否有下载资源包的任务
     */
    public static boolean hasPackDownloadTask(int bookID) {
        // Returns true as soon as any of the five pack-download keys has a registered task, and
        // false only when none do.
        String bookIDString = bookID + "";
        String taskName = getPackDownloadSaveshelfTaskKey(bookIDString);
        if (ReadOrderTaskManager.getInstance().hasTask(taskName)) {
            return true;
        }
        taskName = getPackDownloadPurchasedTaskKey(bookIDString);
        if (ReadOrderTaskManager.getInstance().hasTask(taskName)) {
            return true;
        }
        taskName = getPackDownloadFastTaskKey(bookIDString);
        if (ReadOrderTaskManager.getInstance().hasTask(taskName)) {
            return true;
        }
        taskName = getPackDownloadReaderTaskKey(bookIDString);
        if (ReadOrderTaskManager.getInstance().hasTask(taskName)) {
            return true;
        }
        taskName = getPackDownloadWebTaskKey(bookIDString);
        if (ReadOrderTaskManager.getInstance().hasTask(taskName)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否有章节列表数据
     *
     * @param bookID
     * @return
     */
    public static boolean haveChapList(int bookID) {
        String chapPathName = AppPaths.getChapListPathName_New(bookID);
        return FileUtil.isExist(chapPathName);
    }

    /**
     * 判断是否有头资源数据
     *
     * @param bookFilePathName 书籍的文件路径
     * @return
     */
    public static boolean haveHeadFile(String bookFilePathName, int bookID) {
        // The result depends only on bookID; the path argument does not affect it.
        String headFile = AppPaths.getSerializedEpubHeadPathName(bookID);
        return FileUtil.isExist(headFile);
    }

    /**
     * 判断是否有公共资源数据
     *
     * @return
     */
    public static boolean havePubRes(int bookID) {
        String serializedEpubPubDir = AppPaths.getSerializedEpubBookResDir(bookID);
        File dir = new File(serializedEpubPubDir);
        if (FileUtil.isDirExist(serializedEpubPubDir)) {
            String[] files = dir.list();
            // A resource directory that exists but is empty still counts as missing.
            if (files != null && files.length > 0) { // 文件列表不为空
                return true;
            }
        }
        return false;
    }

    /**
     * 已拆预处理方式看章节文件是否存在
     *
     * @return
     */
    public static boolean isChapFileExit(int bookID) {
        String serializedEpubChapDir = AppPaths.getSerializedEpubBookDir(bookID);
        File dir = new File(serializedEpubChapDir);
        if (FileUtil.isDirExist(serializedEpubChapDir)) {
            File[] files = dir.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    // Any file whose name ends in "zycp" counts as a chapter file, so one such
                    // file is enough to return true.
                    return name.endsWith("zycp");
                }

            });
            return files != null && files.length > 0;
        }
        return false;

    }

    /**
     * 判断是否需要下载预处理资源包
     *
     * @return
     */
    public static boolean isNeedDownloadPreZip(String bookFilePathName, int bookID) {
        // Returns true only for a non-empty path with a positive ID when the public resources, the
        // chapter list and the head file are all missing; if any one of them exists, no download
        // is requested.
        if (!StringUtil.isEmptyNull(bookFilePathName) && bookID > 0) {
            if (!havePubRes(bookID) && !haveChapList(bookID) && !haveHeadFile(bookFilePathName, bookID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 打开已拆并且下载了预处理资源包的书籍
     *
     * @param filePathName
     * @param chapIndex
     * @param isOnlineRead
     */
    public static void openBook(String filePathName, int chapIndex, boolean isOnlineRead) {
        // Book ID 0 and isStartShelef false are passed to the fuller overload.
        openBook(filePathName, 0, chapIndex, isOnlineRead, false);
    }

    /**
     * 打开 TTS
     *
     * @param filePathName
     * @param bookID
     * @param chapIndex
     * @param isBackgroundTaskExist 是否存在后台任务，如果有，则需要等待任务完成后再去获取 position
     */
    public static void openTTS(final String filePathName, final int bookID, final int chapIndex, boolean isBackgroundTaskExist) {
        if (isBackgroundTaskExist) {
            // The observer is notified when the front task ends; isFinished tells whether it
            // succeeded.
            ReadOrderTaskManager.getInstance().startFrontTaskWithObserver(new Observer2() {

                @Override
                public void update(Observable2 observable, boolean isFinished, final Object object) {
                    // The callback is posted to the app handler so that the dialog, toast and TTS
                    // screen are handled on that handler's thread.
                    AppState.getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            if (isFinished) {
                                SerializedEpubUtils.openTTS(filePathName, bookID, chapIndex);
                            } else {
                                AppState.hideProgressDialog();
                                // A net type of -1 selects the network-error toast; any other
                                // value shows the generic playback failure message.
                                if (AppConfig.getNetType() == -1) {
                                    AppState.showToast(R.string.tip_net_error);
                                } else {
                                    PluginBridge.showToast("播放失败，请稍后重试");
                                }
                            }
                        }

                    });
                }

            });
        } else {
            openTTS(filePathName, bookID, chapIndex);
        }
    }

    /**
     * Builds a fresh type 24 BookItem for the serialized book path and inserts it. It returns true
     * once the insert runs, and false if any Throwable is raised, after reporting it.
     */
    private static boolean relateBook(BookCatalog cat, BookItem relBook, String bookFile, int bookID, int chapID) {
        BookItem thisBook = null;
        try {
            thisBook = new BookItem();
            thisBook.mFile = bookFile;
            String name = FileUtil.getNameNoPostfix(bookFile);
            name = AppPaths.getBookNameNoQuotation(name);
            thisBook.mName = name;
            thisBook.mCoverPath = AppPaths.getCoverPathName(bookFile);
            thisBook.mBookID = bookID;
            thisBook.mDownUrl = UrlBuilder.appendURLParam(UrlBuilder.BOOK_DOWNLOAD_URL + bookID);
            thisBook.mReadTime = System.currentTimeMillis();
            thisBook.mType = 24;
            thisBook.mDownStatus = 0;
            thisBook.mDownTotalSize = 0;
            // Chapter IDs are 1-based, while positions are 0-based: chapID 5 gives index 4, and
            // chapID 1, 0 or a negative value gives 0.
            int chapIndex = chapID - 1;
            if (chapIndex <= 0)
                chapIndex = 0;
            thisBook.mReadPosition = core.createPosition(chapIndex, 0, false);
            // Without a catalog, the resource fields fall back to 0 or an empty name.
            thisBook.mResourceId = cat != null ? cat.catalogResInfo.resourceId : 0;
            thisBook.mResourceName = cat != null ? cat.catalogResInfo.resourceName : "";
            thisBook.mResourceType = cat != null ? cat.catalogResInfo.resourceType : 0;
            thisBook.mResourceVersion = cat != null ? cat.catalogResInfo.resourceVersion : 0;

            // The new row ID returned by the insert is stored back on the item.
            thisBook.mID = DBAdapter.getInstance().insertBook(thisBook);

        } catch (Throwable e) {
            CrashCollector.throwCustomCrash(e);
            LogUtil.e(e);
            return false;
        }
        return true;
    }

    /**
     * 阅读器打开之前先尝试是否有epub书籍有则打开
     */
    public static boolean tryOpenExitEpub(int isOk, int typePos, String fileName, int bookId, boolean isOnlineRead, TwsInfo twsInfo) {
        // A false result tells the caller that nothing was handled here, so it continues its
        // normal flow.
        if (AppState.getCurrActivity() == null || StringUtil.isEmptyNull(fileName)) {
            return false;
        }
        if (ReflexUtil.checkIsActivityBookBrowserTXT(AppState.getCurrActivity())) {
            return false;
        }
        if (ReflexUtil.checkStartFrom()) {
            return false;
        }

        // The extension returned by FileUtil.getExt is replaced with "epub", and the name is
        // resolved under the book directory.
        fileName = fileName.replace(FileUtil.getExt(fileName), "epub");
        String filePathName = AppPaths.getBookDir() + fileName;
        BookItem bookItem = DBAdapter.getInstance().queryBook(filePathName, String.valueOf(bookId)); // 根据新的文件路径名查询
        // If the database holds this book under a different path and its type is not 24, that
        // stored path is used instead.
        if (bookItem != null && bookItem.mType != 24 && !TextUtils.equals(filePathName, bookItem.mFile)) {
            filePathName = bookItem.mFile; // 兼容老的文件路径名
        }
        // A path without any dot is treated as invalid, and the method returns false.
        if (!filePathName.contains(".")) { // 文件路径名不合法
            return false;
        }
        if (FileUtil.isExist(filePathName)) {
            BookProperty vProperty = ReaderController.getFileBookProperty(filePathName);
            // Only an existing file whose property reports it is not a ZYEpub trial is opened or
            // reported here.
            if (vProperty != null && !vProperty.isZYEpubTrail()) {
                // isOk values 3 and -1 mark the fee as paid, send message 607 and open the book;
                // for -1 with a positive typePos, the stored position is first moved to chapter
                // typePos-1.
                if (isOk == 3 || isOk == -1) {
                    ReflexUtil.setCurrFeeSuccess(String.valueOf(bookId));
                    AppState.sendEmptyMessage(607);
                    if(bookItem !=null &&isOk == -1 &&typePos > 0){
                        bookItem.mReadPosition = core.createPosition(typePos -1, 0, false);
                        DBAdapter.getInstance().updateBook(bookItem);
                    }

                    openBook(filePathName, bookId, typePos, true, isOnlineRead, twsInfo);
                    return true;
                } else {
                    // For other isOk values, an existing shelf entry still counts as handled; only
                    // isOk 4 also shows the already-on-shelf toast.
                    if (bookItem != null) {
                        if (isOk == 4) {
                            AppState.hideProgressDialog();
                            AppState.showToast(AppState.getString(R.string.bookshelf_exit_tip));
                        }
                        return true;
                    }
                }
            }
        } else {
            if (bookItem != null) { // 数据库已有
                // The file is missing, but a non-type-24 row with a download status other than 0
                // or 4 exists, so the download task status is changed instead of opening the book.
                if (bookItem.mType != 24
                        && (bookItem.mDownStatus != 0 && bookItem.mDownStatus != 4)) {
                    AppState.hideProgressDialog();
                    AppState.showToast(AppState.getString(R.string.book_download_complete_tip));
                    Ebk3BookDownloadManager.getInstance().changeTaskStatus(filePathName);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 将 epub 格式的书籍放入书柜
     *
     * @param catalog
     * @param requestInfo
     * @param epubBook    待转换成 epub 格式的书籍
     * @return
     */
    public static boolean trySaveRelEBKToShelf(BookCatalog catalog, DownloadInfo requestInfo, BookItem epubBook) {
        // Returns whether a shelf entry was created or replaced for the serialized book; without
        // request info nothing is done.
        if (requestInfo == null) {
            return false;
        }
        final int bookID = requestInfo.bookId;
        final int chapterID = requestInfo.chapterId;
        final String bookName = requestInfo.bookName;
        boolean updateBook = false;
        boolean epubInserted = false;
        final String realBookFileName = AppPaths.getRealSerializedepubBookName(bookName);
        // The book ID is used as the file name of the serialized book path.
        final String serializedEpubBookPathName = AppPaths.getSerializedEpubBookPathName(bookID); // 把bookID当作文件名
        // If that path is already recorded, the book is on the shelf and nothing changes.
        BookItem thisBook = DBAdapter.getInstance().queryBookByPath(serializedEpubBookPathName);
        if (thisBook != null) {
            return false;
        }

        // Resolves the epub path the same way tryOpenExitEpub does, including the fallback to a
        // stored path for non-type-24 rows.
        String bookFileName = realBookFileName.replace(FileUtil.getExt(realBookFileName), "epub");
        String filePathName = AppPaths.getBookDir() + bookFileName;
        BookItem bookItem = DBAdapter.getInstance().queryBook(filePathName, String.valueOf(bookID)); // 根据新的文件路径名查询
        if (bookItem != null && bookItem.mType != 24
                && !TextUtils.equals(filePathName, bookItem.mFile)) {
            filePathName = bookItem.mFile; // 兼容老的文件路径名
        }
        // Only an existing type 5 file that reports a ZYEpub trial is replaced. Its row is
        // deleted, and then either a supplied epubBook is inserted or a type 24 entry is built
        // through relateBook.
        if (FileUtil.isExist(filePathName) && bookItem != null && bookItem.mType == 5) {
            BookProperty vProperty = ReaderController.getFileBookProperty(filePathName);
            if (vProperty != null && vProperty.isZYEpubTrail()) {
                BaseBook.deleteBookByBookItem(bookItem);
                if (epubBook == null) {
                    updateBook = relateBook(catalog, bookItem, serializedEpubBookPathName, bookID, chapterID);
                } else {
                    epubBook.mID = DBAdapter.getInstance().insertBook(epubBook); // 插入epub书籍
                    epubInserted = true;
                    updateBook = false;
                }
            }
        }
        // When the catalog names a related book ID above 0, the result comes only from this block,
        // so an earlier true from relateBook is not returned.
        int bookBid = catalog != null ? catalog.relBookId : 0;
        if (catalog != null && bookBid > 0) {
            bookItem = DBAdapter.getInstance().queryBook(bookBid);
            // A related book of type 9 or 10 is deleted. It is then replaced by epubBook, inserted
            // only if the block above did not already insert it, or by a relateBook entry.
            if (bookItem != null && (bookItem.mType == 9 || bookItem.mType == 10)) {
                BaseBook.deleteBookByBookItem(bookItem);
                if (!updateBook) {
                    if (epubBook != null) { // 不为空，则已抓取到了对应的epub书籍
                        if (!epubInserted) {
                            epubBook.mID = DBAdapter.getInstance().insertBook(epubBook); // 插入epub书籍
                        }
                        return true;
                    } else { // 没有抓取到对应的epub书籍
                        return relateBook(catalog, bookItem, serializedEpubBookPathName, bookID, chapterID);
                    }
                }
            }
            // Reached when the related book is absent, of another type, or was already replaced by
            // relateBook above.
            return false;
        }
        return updateBook;
    }

    /**
     * Extracts every entry of the zip into the book's serialized directory, except that ".catalog"
     * goes to the chapter list path and ".zyepub" goes to relBookPath. Existing files are left
     * untouched, and the zip is deleted whether extraction succeeds or not.
     */
    public static boolean unZipSerializedEpub(int bookId, String zipPathName, String relBookPath) {
        if (zipPathName == null) {
            return false;
        }
        boolean success = true;
        ZipFile zipFile = null;
        try {
            // The target directory is created first so that the canonical-path check and the file
            // writes have a parent directory.
            String prezipPathName = AppPaths.getSerializedEpubBookDir(bookId);
            File prezipBookFile = new File(prezipPathName);
            if (!prezipBookFile.exists()) {
                prezipBookFile.mkdirs();
            }

            zipFile = new ZipFile(zipPathName);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // 避免zip文件跑出目标目录
                if (name != null && isInsideDir(prezipBookFile, new File(prezipPathName + name))) {
                    // Entries whose resolved path leaves the target directory, such as names
                    // containing "../", are skipped.
                    InputStream in = zipFile.getInputStream(entry);
                    try {
                    if (entry.isDirectory()) {
                        File unzipFile = new File(prezipPathName + name);
                        unzipFile.setReadable(true);
                        unzipFile.setWritable(true);
                        if (!unzipFile.exists()) {
                            unzipFile.mkdir();
                        }
                    } else {
                        String unzipFilePathName = "";
                        if (name.endsWith(".catalog")) { // 章节列表数据单独处理
                            unzipFilePathName = AppPaths.getChapListPathName_New(bookId);
                        } else if (name.endsWith(".zyepub")) { // zyepub文件单独处理
                            unzipFilePathName = relBookPath;
                        } else {
                            unzipFilePathName = prezipPathName + name;
                        }
                        File unzipFile = new File(unzipFilePathName);
                        // An already existing output file is not overwritten, so the copy runs
                        // only for new files.
                        if (!unzipFile.exists()) {
                            unzipFile.createNewFile(); // 创建预处理存储文件
                            unzipFile.setReadable(true);
                            unzipFile.setWritable(true);
                            // A 1 MiB buffer is used; the loop stops when read returns 0 or -1.
                            byte[] buf = new byte[1024 * 1024];
                            FileOutputStream out = new FileOutputStream(unzipFile);
                            try {
                                int len = 0;
                                while ((len = in.read(buf)) > 0) {
                                    out.write(buf, 0, len);
                                }
                            } finally {
                                out.close();
                            }
                            in.close();
                        }
                    }
                    } finally {
                        in.close();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure makes the result false, but the loop stops at that entry, so files
            // written before it stay on disk.
            success = false;
            CrashCollector.throwCustomCrash(e);
            LogUtil.e(e);
        } finally {
            // Closing the ZipFile before the delete below releases the file before it is removed.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    LogUtil.e(e);
                }
            }
            // 删除原始zip文件
            FileUtil.delete(zipPathName);
        }
        return success;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        // Adding a trailing separator stops sibling names from matching: base "/data/b" must not
        // accept "/data/bc/x".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * 打开一本已拆的epub书籍
     *
     * @param filePathName
     * @param chapIndex
     */
    public static void openBook(String filePathName, int bookID, int chapIndex, boolean isOnlineRead, boolean isStartShelef) {
        // TwsInfo is null, so no TTS or audio extras go into the bundle.
        openBook(filePathName, bookID, chapIndex, isOnlineRead, isStartShelef, null);
    }

    /**
     * 打开一本已拆的epub书籍
     *
     * @param filePathName
     * @param chapIndex
     */
    public static void openBook(String filePathName, int bookID, int chapIndex, boolean isOnlineRead, boolean isStartShelef, TwsInfo twsInfo) {
        // Not from TouFang, with tfbookid 0.
        openBook(filePathName, bookID, chapIndex, isOnlineRead, isStartShelef, false, twsInfo, 0);
    }

    public static void openTTS(final String filePathName, final int bookID, final int chapIndex) {
        // Defaults to online mode and to entering the TTS screen directly.
        openTTS(filePathName, bookID, chapIndex, true, true);
    }

    /**
     * 打开一本已拆的epub书籍
     *
     * @param filePathName
     * @param chapIndex
     * @param bookID
     */
    public static void openBook(String filePathName, int bookID, int chapIndex, boolean isOnlineRead, boolean isStartShelef, boolean isFromTouFang, final TwsInfo twsInfo, int tfbookid) {
        // 设置当前应用的状态
        AppState.setCurrBook(filePathName, 3);

        // 启动阅读
        Message msg = new Message();
        // Message 110 carries the bundle to whichever handler AppState forwards it to, and that
        // handler opens the reader.
        msg.what = 110;
        Bundle bundle = new Bundle();
        bundle.putString("BookPathName", filePathName);
        // Converts the 1-based chapter to a 0-based index: 3 gives 2, and 0 or a negative value
        // gives 0.
        bundle.putInt("ChapID", chapIndex > 0 ? chapIndex - 1 : 0);

        bundle.putInt("BookId", bookID);
        // tfbookid is sent as a string, so the default 0 becomes "0".
        bundle.putString("tfBookId",String.valueOf(tfbookid));
        bundle.putBoolean("FromWeb", true);
        bundle.putBoolean("OnlineRead", isOnlineRead);
        bundle.putBoolean("startShelef", isStartShelef);
        bundle.putBoolean("isFromTouFang", isFromTouFang);//是否来源于投放图书
        // Audio extras are added only when twsInfo asks to enter TTS, while the ext JSON below is
        // added whenever it is present.
        if (twsInfo != null && twsInfo.enterTws) {
            bundle.putBoolean(IntentKeys.enterTwsKey, true);
            bundle.putInt(IntentKeys.audioIdKey, twsInfo.audioId);
            bundle.putInt(IntentKeys.audioChapterIdKey, twsInfo.chapterId);// 音频的章节
            bundle.putString(IntentKeys.audioRelationBookIdKey, twsInfo.mRelationBookId);// 音频关联的文章Id
            bundle.putInt(IntentKeys.audioTypeKey, twsInfo.mAudioType);
        }
        if (twsInfo!= null && twsInfo.mExtJson!=null) {
            bundle.putString(IntentKeys.extJsonKey, twsInfo.mExtJson);
        }
        msg.setData(bundle);
        // The current book state was set with mode 3 before the message was sent.
        AppState.sendMessage(msg);
    }

    /**
     * 打开 TTS 界面
     *
     * @param filePathName
     * @param bookID
     * @param chapIndex
     */
    public static void openTTS(final String filePathName, final int bookID, final int chapIndex, boolean isOnline, boolean isEnterTts) {
        // The progress dialog is hidden first, so it is also dismissed when the file is missing
        // and the method returns without showing anything.
        AppState.hideProgressDialog();
        // 判断文件是否存在
        if (FileUtil.isExist(filePathName)) {
            String coverFullName = AppPaths.getBookCoverPath(filePathName);
            String coverPath = "";
            // A local cover is used when one is cached; otherwise a remote image URL is built for
            // type 24 and this book ID.
            if (TextUtils.isEmpty(coverFullName) || !LocalCoverCache.isExist(coverFullName)) { // 封面图片不存在
                int type = 24;
                coverPath = BookImageUrls.getBookImageUrl(type, bookID);
            } else {
                coverPath = coverFullName;
            }
            TTSSaveBean ttsSaveBean = UtilTools.getTTSBeanFromSp();
            String positionStr = null;
            boolean isAudio = false;
            // A saved bean for the same book is reused as it is, keeping its position; only
            // another book or no saved bean leads to a new one.
            if (ttsSaveBean == null || ttsSaveBean.getBookID() != bookID) {
                // The previous TTS instance belongs to another book or to none, so it is released
                // before a new bean is created.
                TtsManager.releaseInstance();
                BookItem bookItem = DBAdapter.getInstance().queryBookByPath(filePathName);
                if (bookItem != null) {
                    positionStr = bookItem.mReadPosition; // 从数据库取出章节索引位置
                }
                // Falls back to the start of chapter chapIndex-1, for example chapIndex 4 gives
                // chapter 3; a chapIndex below 1 gives chapter 0.
                if (positionStr == null) { // 从数据库没有取到
                    if (chapIndex >= 1) {
                        positionStr = core.createPosition(chapIndex - 1, 0, false);
                    } else {
                        positionStr = core.createPosition(0, 0, false);
                    }

                }
                // The chapter index stored in the bean is chapIndex-1 without clamping, so
                // chapIndex 0 stores -1, while the position above uses 0.
                ttsSaveBean = UtilTools.createTTSBean(bookID, filePathName, positionStr, chapIndex - 1, "", isAudio, coverPath);
                UtilTools.saveTTSBeanToSp(ttsSaveBean);
            }
            // isEnterTts and isOnline are passed on to the TTS manager unchanged.
            TtsManager.entryTTSPlayScreen(ttsSaveBean, isEnterTts, isOnline);
        } else {
            // A missing book file is ignored without any message.
            return;
        }
    }
}
