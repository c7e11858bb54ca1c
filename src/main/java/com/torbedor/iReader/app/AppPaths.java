/*
 * Builds the app's file-system locations: static methods return path strings for books, chapter
 * files, caches, covers, plugins, cartoon pages and serialized epub data, and init creates the
 * directory tree. Most public locations are rebuilt on every call from StorageUtil.getStorageDir()
 * plus AppState.bookTitleW, so they follow a change of storage root. Internal locations hang off
 * getDataDataRoot(), the app's /data/data package folder. Book- and chapter-keyed methods choose
 * between the two trees through isInternalBook, and several derive file names from MD5 or hashCode
 * values. A few getters create folders as a side effect; the rest only return strings.
 */
package com.torbedor.iReader.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.bookshelf.manager.InternalBookManager;
import com.torbedor.iReader.hotfix.PluginPath;
import com.torbedor.iReader.read.Book.BookWrapper;
import com.torbedor.iReader.tools.ApkUtils;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.Md5Util;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.account.AccountManager;

import java.io.File;

@SuppressLint("SdCardPath")
public class AppPaths {
    /**
     * Computed once when the class loads, as is databaseDir in the static block below, so these
     * two keep the package folder seen at that moment instead of re-reading it on each call.
     */
    public static String sharedPrefsDir = getDataDataRoot() + "shared_prefs/";
    public static String databaseDir;

    static {
        new StringBuilder().append(getDataDataRoot()).append("mmkv/");
        databaseDir = getDataDataRoot() + "databases/";
    }

    /**
     * Written by both updatePluginBaseDir and getPluginBaseDir; each write stores the current
     * storage root.
     */
    private static String storageRoot;

    /**
     * Turns a key into a name with no leading minus sign: a negative hashCode such as -123 becomes
     * "e123", and a non-negative one such as 456 stays "456". Integer.MIN_VALUE is the one
     * exception, because Math.abs returns it unchanged, which gives "e-2147483648".
     */
    private static String hashFileName(String key) {
        int hash = key.hashCode();
        String fileName = null;
        if (hash < 0) {
            hash = Math.abs(hash);
            fileName = "e" + hash;
        } else {
            fileName = hash + "";
        }
        return fileName;
    }

    /**
     * True only when the path is non-empty and contains both the package name and "sandbox",
     * anywhere in the string.
     */
    public static boolean isSandBox(String path) {
        return !TextUtils.isEmpty(path) && path.contains(AppState.getPackageName()) && path.contains("sandbox");
    }

    /**
     * Internal counterpart of getCacheDir, chosen by the cache-name builders when the book lives
     * under /data/data/.
     */
    public static String getCacheDirInternal() {
        return getDataDataRoot() + AppState.bookTitleW + "/tmp/";
    }

    /**
     * Shares the hashed base of getBookCachePathName and only adds a suffix, as the .xrf and .xcf
     * builders below do, so one book's cache files sit side by side.
     */
    public static String getBookCachePathNamePostfix(String bookPath) {
        return getBookCachePathName(bookPath) + ".cache";
    }

    /**
     * Keeps everything before the first ".cap" and appends ".chap2", so "/x/12_3.cap" gives
     * "/x/12_3.chap2". A name without ".cap" gives "".
     */
    public static String getChapFullName(int chapterIndex, String txtPathName) {
        int pos = txtPathName.indexOf(".cap");
        if (pos < 0) {
            return "";
        }
        String label = txtPathName.substring(0, pos);
        label += ".chap2";
        return label;
    }

    public static String getMarketFilePathName(String bookName) {
        return getMarketDir() + bookName;
    }

    /**
     * The cache name is an MD5 plus "4" inside the internal or external cache folder, which is
     * created first. For ".ebk3" files (case-insensitive) the hash covers only the path. For all
     * other files it covers the path joined with FileUtil.getSize, so replacing a file with one of
     * a different size yields a new cache name.
     */
    public static String getBookCachePathName(String bookName) {
        String cacheDir = getCacheDir();
        if (AppPaths.isInternalBook(bookName)) {
            cacheDir = getCacheDirInternal();
        }
        FileUtil.createDir(cacheDir);
        if (bookName.toLowerCase().endsWith(".ebk3")) {
            bookName = cacheDir + Md5Util.getMD5(bookName) + "4";
        } else {
            bookName = cacheDir + Md5Util.getMD5(bookName + FileUtil.getSize(bookName)) + "4";
        }
        return bookName;
    }

    public static String getAppDownloadPathName() {
        return getCacheDir() + "iReader_new.apk";
    }

    public static String getConfigZipFile_Baidu() {
        return getCacheDir() + "config_baidu.bak";
    }

    public static String getBookRecommendFileNameXrf(String bookName) {
        return getBookCachePathName(bookName) + ".xrf";
    }

    public static String getBookRecommendFileNameXcf(String bookName) {
        return getBookCachePathName(bookName) + ".xcf";
    }

    public static String createTmpPathName(String resPath) {
        return resPath + ".tmp";
    }

    /**
     * Expects names like ".../123_45.chap2": the digits between the last '/' and the last '_' give
     * 123. Any parse failure is swallowed and yields 0. Examples are a name with no '_', where
     * lastIndexOf returns -1 and substring throws, or non-digit text.
     */
    public static int getBookIDByChapPathName(String chapPathName) {
        int bookID = 0;
        try {
            bookID = Integer.parseInt(chapPathName.substring(chapPathName.lastIndexOf('/') + 1,
                    chapPathName.lastIndexOf('_')));
        } catch (Exception e) {
        }
        return bookID;
    }

    /**
     * Uses the same layout as getBookIDByChapPathName. The text between the last '_' and the last
     * '.' is parsed, so ".../123_45.chap2" gives 45; failures give 0.
     */
    public static int getChapIDByChapPathName(String chapPathName) {
        int chapID = 0;
        try {
            chapID = Integer.parseInt(chapPathName.substring(chapPathName.lastIndexOf('_') + 1,
                    chapPathName.lastIndexOf('.')));
        } catch (Exception e) {
        }
        return chapID;
    }

    /**
     * Like getBookCachePathName, but it always hashes the path plus the size, has no ".ebk3" case
     * and no trailing "4", and uses the ".hhc" suffix.
     */
    public static String getHHCFilePathName(String bookPath) {
        String cacheDir = getCacheDir();
        if (AppPaths.isInternalBook(bookPath)) {
            cacheDir = getCacheDirInternal();
        }
        FileUtil.createDir(cacheDir);
        return cacheDir + Md5Util.getMD5(bookPath + FileUtil.getSize(bookPath)) + ".hhc";
    }

    /**
     * The check is purely textual: any path starting with "/data/data/" counts as internal,
     * whatever package follows. Null is false.
     */
    public static boolean isInternalBook(String path) {
        if (path == null) {
            return false;
        }
        if (path.startsWith("/data/data/"))
            return true;
        return false;
    }

    /**
     * The ID overload defers to InternalBookManager; the chapter, pack and chapter-list builders
     * use it to pick the internal tree.
     */
    public static boolean isInternalBook(int iBookID) {
        return InternalBookManager.getInstance().isInternalRomBookId(iBookID);
    }

    public static String getEditorDraftDir() {
        return getExternalCacheDir() + "editorDraft" + File.separator;
    }

    public static String getWebViewCacheDir() {
        return getExternalCacheDir() + "webview" + File.separator;
    }

    public static String getChapRecBookDir() {
        return getExternalCacheDir() + "rec" + File.separator;
    }

    /**
     * Context.getExternalCacheDir() returns null when shared storage is unavailable. The resulting
     * NullPointerException, like any other Throwable, falls back to a path built from the storage
     * root and package name. Both branches end in a separator, so the editorDraft, webview and rec
     * folders above append directly.
     */
    public static String getExternalCacheDir() {
        try {
            File f = AppState.getAppContext().getExternalCacheDir();
            return f.getAbsolutePath() + File.separator;
        } catch (Throwable e) {
            return StorageUtil.getStorageDir() + "Android/data/" + AppState.getAppContext().getPackageName()
                    + "/cache/";
        }
    }

    /**
     * Uses the same fallback scheme with "download/" appended, but the fallback starts from a
     * fixed "/sdcard/" root instead of StorageUtil.
     */
    public static String getSdcardCache() {
        try {
            File f = AppState.getAppContext().getExternalCacheDir();
            return f.getAbsolutePath() + File.separator + "download/";
        } catch (Throwable e) {
            return "/sdcard/Android/data/" + AppState.getAppContext().getPackageName() + "/cache/download/";

        }
    }

    public static void updatePluginBaseDir() {
        storageRoot = StorageUtil.getStorageDir();
    }

    /**
     * Refreshes storageRoot on each call, so the pdf plugin paths below follow the current storage
     * folder; everything under getPdfBaseDir derives from here.
     */
    public static String getPluginBaseDir() {
        storageRoot = StorageUtil.getStorageDir();
        StringBuilder sb = new StringBuilder();
        sb.append(storageRoot);
        sb.append(AppState.bookTitleW);
        sb.append("/plugins/");
        return sb.toString();
    }

    public static String getPdfModuleFileOutside(String fileName) {
        return getPdfDataFilesDir() + fileName;
    }

    public static String getPdfPluginConfigPath() {
        return getPdfBaseDir() + "plugin.meta";
    }

    public static String getInsidePdfPluginConfigPath() {
        return getInsidePdfModulePath() + "plugin.meta";
    }

    /**
     * In-package copy of the pdf module, paired with the external copy under getPdfBaseDir. The
     * plugin.meta and native library file names are the same in both; only the root differs.
     */
    public static String getInsidePdfModulePath() {
        return getDataDataRoot() + "plugins/pdf/";
    }

    public static String getPdfLibOutsidePath() {
        return getPdfBaseDir() + "libiReader_pdf.so";
    }

    public static String getInsidePdfLibPath() {
        return getInsidePdfModulePath() + "libiReader_pdf.so";
    }

    public static String getPdfTmpFile() {
        return getPdfBaseDir() + "catalyst.bin";
    }

    public static String getPdfBaseDir() {
        return getPluginBaseDir() + "pdf/";
    }

    public static String getPdfDataFilesDir() {
        return getPdfBaseDir() + "data/";
    }

    public static String getPdfShareTempDir() {
        return getPdfBaseDir() + "tmp_share/";
    }

    /**
     * Hidden ".b" folder; getUploadTxtDir adds one subfolder per account, named by the MD5 of the
     * current user name.
     */
    public static String getUploadTxtRootDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(StorageUtil.getStorageDir());
        sb.append(AppState.bookTitleW);
        sb.append("/.b/");
        return sb.toString();
    }

    public static String getUploadTxtDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(getUploadTxtRootDir());
        sb.append(Md5Util.getMD5(AccountManager.getInstance().getUserName()));
        sb.append(File.separator);
        return sb.toString();
    }

    /**
     * The head picture is keyed by the MD5 of the user name in the shared cache folder; the
     * no-argument form uses the current account.
     */
    public static String getUsrHeadPicPath() {
        return getCacheDir() + Md5Util.getMD5(AccountManager.getInstance().getUserName());
    }

    public static String getUsrHeadPicPath(String userName) {
        return getCacheDir() + Md5Util.getMD5(userName);
    }

    public static String getRecommend() {
        StringBuilder sb = new StringBuilder();
        sb.append(StorageUtil.getStorageDir());
        sb.append(AppState.bookTitleW);
        sb.append("/Recommend/");
        return sb.toString();
    }

    public static String getGuideFilePath() {
        return getBackupDir() + "guide.gd";
    }

    public static String getBookCoverPath(BookWrapper bi) {
        return getCoverPathName(bi.getBookPath());
    }

    public static String getBookCoverPath(String bookPath) {
        return getCoverPathName(bookPath);
    }

    /**
     * Keyed only by the file name without extension, so "/a/book.epub" and "/b/book.txt" both map
     * to cover/book.jpg.
     */
    public static String getCoverPathName(String pathname) {
        return getCoverDir() + FileUtil.getNameNoPostfix(pathname) + ".jpg";
    }

    /**
     * Only the last path segment is hashed through hashFileName, so the folder does not affect the
     * name.
     */
    public static String getCoverPathByOld(String pathname) {
        String fileName = "";
        if (pathname.indexOf(File.separator) >= 0) {
            fileName = pathname.substring(pathname.lastIndexOf(File.separator) + 1);
            fileName = hashFileName(fileName);
        } else {
            fileName = hashFileName(pathname);
        }
        return getCoverDir() + fileName + ".jpg";
    }

    /**
     * Thumbnails go in pdf/pagethumbs/<bookName>_<strHashCode>/thumb_<pageIndex>.scov. The folder
     * is created when it is not an existing directory, so callers can write at once. For book "a",
     * hash 7 and page 3 the result is ".../pagethumbs/a_7/thumb_3.scov".
     */
    public static String getThumbPath(BookWrapper bookWrapper, int pageIndex, int strHashCode) {
        String path = getPdfBaseDir() + "pagethumbs" + "/" + bookWrapper.getBookName() + "_" + strHashCode + "/";
        File f = new File(path);
        if (!f.isDirectory() || !f.exists()) {
            f.mkdirs();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(path).append("thumb_").append(pageIndex).append(".scov");
        return sb.toString();
    }

    // 标注绘画信息
    public static String getAnnotationDrawingDataBaseDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(getPdfBaseDir()).append("anno").append("/");
        return sb.toString();
    }

    /**
     * Follows the per-book folder scheme of getThumbPath, but under anno/<name>_<hash>/drawing/
     * inside getAnnotationDrawingDataBaseDir, with ".scov2" files.
     */
    public static String getAnnotationDrawingDataPath(BookWrapper bookWrapper, int pageIndex, int strHashCode) {
        String path = getPdfBaseDir() + "anno" + "/" + bookWrapper.getBookName() + "_" + strHashCode + "/drawing/";
        File f = new File(path);
        if (!f.isDirectory() || !f.exists()) {
            f.mkdirs();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(path).append("anno_").append(pageIndex).append(".scov2");
        return sb.toString();
    }

    /**
     * Unlike getCoverPathByOld, this uses the raw hashCode, so a negative hash gives a name
     * starting with '-'. Empty or null names return "".
     */
    public static String getCover(String bookName) {
        if (StringUtil.isEmptyNull(bookName))
            return "";
        return getCoverDir() + bookName.hashCode() + ".jpg";
    }

    public static String getSharePrefsPathName(String fileName) {
        return getSharePrefsDir() + fileName + ".xml";
    }

    public static String getSharePrefsDir() {
        return sharedPrefsDir;
    }

    public static String getDataBaseDir() {
        return databaseDir;
    }

    /**
     * These three hard-code "/data/data/" with AppState.getPackageName(), whereas getDataDataRoot
     * asks ApkUtils with the app context.
     */
    public static String getCloudCachePath() {
        return "/data/data/" + AppState.getPackageName() + "/cache/cloudCache";
    }

    public static String getCollectApk() {
        return "/data/data/" + AppState.getPackageName() + "/cache/info.txt";
    }

    public static String getInstallApk() {
        return "/data/data/" + AppState.getPackageName() + "/apks.txt";
    }

    /**
     * Root for all internal locations; it ends with '/', so callers append relative names
     * directly.
     */
    public static String getDataDataRoot() {
        return "/data/data/" + (ApkUtils.getPackageName(AppState.getAppContext())) + "/";
    }

    /**
     * Root of the public tree; init creates it first.
     */
    public static String getWorkDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(StorageUtil.getStorageDir());
        sb.append(AppState.bookTitleW);
        sb.append("/");
        return sb.toString();
    }

    public static String getNomedia() {
        StringBuilder sb = new StringBuilder();
        sb.append(StorageUtil.getStorageDir());
        sb.append(AppState.bookTitleW);
        sb.append("/.nomedia");
        return sb.toString();
    }

    public static String getCoverNomedia() {
        return getCoverDir() + ".nomedia";
    }

    public static String getDRMDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(StorageUtil.getStorageDir());
        sb.append(AppState.bookTitleW);
        sb.append("/books/.esn/");
        return sb.toString();
    }

    public static String getBookDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(StorageUtil.getStorageDir());
        sb.append(AppState.bookTitleW);
        sb.append("/books/");
        return sb.toString();
    }

    public static String getChapVoteDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(StorageUtil.getStorageDir());
        sb.append(AppState.bookTitleW);
        sb.append("/books/.vote/");
        return sb.toString();
    }

    public static String getChapDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(StorageUtil.getStorageDir());
        sb.append(AppState.bookTitleW);
        sb.append("/books/.chap/");
        return sb.toString();
    }

    public static String getChapSerialBookDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(StorageUtil.getStorageDir());
        sb.append(AppState.bookTitleW);
        sb.append("/books/.serialbook/");
        return sb.toString();
    }

    /**
     * Unlike the no-argument form, no trailing '/' follows the ID.
     */
    public static String getChapSerialBookDir(int bookId) {
        StringBuilder sb = new StringBuilder();
        sb.append(StorageUtil.getStorageDir());
        sb.append(AppState.bookTitleW);
        sb.append("/books/.serialbook/").append(bookId);
        return sb.toString();
    }

    public static String getChapAdvDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(StorageUtil.getStorageDir());
        sb.append(AppState.bookTitleW);
        sb.append("/books/.adv/");
        return sb.toString();
    }

    /**
     * 书籍推荐信息所在目录
     */
    public static String getBookRecomendPath(String bookPath) {
        // Each book gets a hidden folder named "." plus the MD5 of its path; the del-signal and
        // tmp files below live inside it.
        return getRecommend() + "." + Md5Util.getMD5(bookPath) + "/";
    }

    public static String getBookRecomendInfoFileName() {
        return "conf.json";
    }

    /**
     * Appends the name directly, so bookPath must already end with a separator, as the result of
     * getBookRecomendPath does.
     */
    public static String getBookRecomendInfoFile(String bookPath) {
        return bookPath + getBookRecomendInfoFileName();
    }

    public static String getBookRecomendUpdateFile(String bookPath) {
        return bookPath + "update";
    }

    public static String getBookRecomendDelSignalFile(String bookPath) {
        StringBuilder sb = new StringBuilder();
        sb.append(getBookRecomendPath(bookPath));
        sb.append("rmd.del");
        return sb.toString();
    }

    public static String getBookRecomendTmpFile(String bookPath) {
        StringBuilder sb = new StringBuilder();
        sb.append(getBookRecomendPath(bookPath));
        sb.append("rmd.tmp");
        return sb.toString();
    }

    public static String getChapListDir() {
        return StorageUtil.getStorageDir() + AppState.bookTitleW + "/books/.chap_l/";
    }

    /**
     * Chapter-list, chapter and pack files switch to the /data/data tree when the ID is internal.
     * For example, book 12 chapter 3 becomes ".chap/12_3.chap2" under whichever tree applies.
     */
    public static String getChapListPathName_New(int bookID) {
        String fileName = getChapListDir();
        if (isInternalBook(bookID))
            fileName = getChapListDirInternal();
        fileName += bookID + ".ix";
        return fileName;
    }

    public static String getChapPathName(int bookID, int chapID) {
        String fileName = getChapDir();
        if (isInternalBook(bookID))
            fileName = getChapDirInternal();
        fileName += bookID + "_" + chapID + ".chap2";
        return fileName;
    }

    public static String getPACKPathName(int bookID, int chapID) {
        String fileName = getChapDir();
        if (isInternalBook(bookID))
            fileName = getChapDirInternal();
        fileName += bookID + "_" + chapID + ".pack";
        return fileName;
    }

    public static String getCacheDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(StorageUtil.getStorageDir());
        sb.append(AppState.bookTitleW);
        sb.append("/tmp/");
        return sb.toString();
    }

    /**
     * Same folder as getCacheDir, with apkName plus ".apk".
     */
    public static String getMillionApk(String apkName) {
        return StorageUtil.getStorageDir() + AppState.bookTitleW + "/tmp/" + apkName + ".apk";
    }

    public static String getBackupDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(StorageUtil.getStorageDir());
        sb.append(AppState.bookTitleW);
        sb.append("/backup/");
        return sb.toString();
    }

    public static String getBetaDirInternal() {
        StringBuilder sb = new StringBuilder();
        sb.append(getDataDataRoot());
        sb.append(AppState.bookTitleW);
        sb.append("/tmp/");
        sb.append("beta/");
        return sb.toString();
    }

    public static String getImageSaveDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(StorageUtil.getStorageDir());
        sb.append(AppState.bookTitleW);
        sb.append("/saveImage/");
        return sb.toString();
    }

    public static String getChapListDirInternal() {
        StringBuilder sb = new StringBuilder();
        sb.append(getDataDataRoot());
        sb.append(AppState.bookTitleW);
        sb.append("/books/.chap_l/");
        return sb.toString();
    }

    /**
     * Shared prefix of every cached page of one chapter. getPaintPagePath builds names that start
     * with it, so a prefix match finds all pages of that chapter.
     */
    public static final String getChapterPageCacheNameStart(String bookID, String chapID) {
        return bookID + "_" + chapID + "_";
    }

    /**
     * Creates the cartoon folder if needed, but only returns its ".base/" child without creating
     * it.
     */
    public static final String getPaintHeadURLDir() {
        String dir = getBookCartoonDir();
        if (!FileUtil.isDirExist(dir)) {
            FileUtil.createDir(dir);
        }
        dir += ".base/";
        return dir;
    }

    public static final String getPaintListPath(String bookID) {
        if (StringUtil.isEmptyNull(bookID))
            return "";
        String dir = getBookCartoonListDir();
        return dir + bookID + ".cps";
    }

    public static final String getPaintPath(String bookID, String chapID) {
        if (StringUtil.isEmptyNull(bookID) || StringUtil.isEmptyNull(chapID))
            return "";
        String dir = getCartoonDir(bookID);
        if (!FileUtil.isDirExist(dir)) {
            FileUtil.createDir(dir);
        }
        return dir + bookID + "_" + chapID + ".epub";
    }

    public static final String getCartoonPaintHeadPath(String bookID, String chapID) {
        if (StringUtil.isEmptyNull(bookID) || StringUtil.isEmptyNull(chapID))
            return "";
        String dir = getCartoonDir(bookID);
        if (!FileUtil.isDirExist(dir)) {
            FileUtil.createDir(dir);
        }
        return dir + bookID + "_" + chapID + ".zyh";
    }

    /**
     * Pages of all books share the cartoon .cache folder: book "10", chapter "2", page "5" gives
     * ".cache/10_2_5.zypg". Any empty argument returns "".
     */
    public static final String getPaintPagePath(String bookID, String chapID, String pageID) {
        if (StringUtil.isEmptyNull(bookID) || StringUtil.isEmptyNull(chapID) || StringUtil.isEmptyNull(pageID))
            return "";
        String dir = getCartoonCacheDir();
        return dir + getChapterPageCacheNameStart(bookID, chapID) + pageID + ".zypg";
    }

    public static final String getCartoonDirNameStart(String bookID) {
        return bookID + "_";
    }

    public static final String getCartoonDir(String bookID) {
        return getBookCartoonDir() + bookID + "/";
    }

    /**
     * Every cartoon getter passes through here, so calling any of them makes sure cartoon/ exists.
     */
    public static final String getBookCartoonDir() {
        String dir = getWorkDir() + "cartoon/";
        if (!FileUtil.isDirExist(dir)) {
            FileUtil.createDir(dir);
        }
        return dir;
    }

    public static final String getBookCartoonListDir() {
        String dir = getBookCartoonDir();
        dir += ".zycl/";
        if (!FileUtil.isExist(dir)) {
            FileUtil.createDir(dir);
        }
        return dir;
    }

    public static final String getCartoonCacheDir() {
        String dir = getBookCartoonDir();
        dir += ".cache/";
        if (!FileUtil.isDirExist(dir)) {
            FileUtil.createDir(dir);
        }
        return dir;
    }

    /**
     * Book files go directly under books/, with the name passed through Util.getLegalFileName.
     */
    public static final String getBookPath(String bookName) {
        return getBookDir() + Util.getLegalFileName(bookName);
    }

    /**
     * One marker file per book path, named by its MD5, under books/.openfail/.
     */
    public static String getBookNameCheckOpenFail(String bookPath) {
        return getOpenFailDir() + Md5Util.getMD5(bookPath);
    }

    /**
     * A null url throws inside the try and leaves the fixed name "generateName". Otherwise "i"
     * plus the hashCode names the file in the cache folder; the hash may be negative, as in
     * "i-42".
     */
    public static final String getCachePath(String url) {
        String tmp = "generateName";
        try {
            tmp = "i" + String.valueOf(url.hashCode());
        } catch (Exception e) {
        }
        return getCacheDir() + tmp;
    }

    public static final String getMonitorLogPath() {
        StringBuilder sb = new StringBuilder();
        sb.append(getDataDataRoot());
        sb.append("mt/");
        return sb.toString();
    }

    public static final String getMonitorHttpChannelErrLogPath() {
        StringBuilder sb = new StringBuilder();
        sb.append(getDataDataRoot());
        sb.append("cl/");
        return sb.toString();
    }

    /**
     * Always uses the external chapter-list folder, even for internal IDs, unlike
     * getChapListPathName_New.
     */
    public static String getChapPacketPathName(int bookID) {
        String fileName = getChapListDir();
        fileName += bookID + ".db";
        return fileName;
    }

    /**
     * Strips one pair of "<<...>>" or "《...》" that wraps the whole name, so "<<Title>>" becomes
     * "Title". A name with only one side of a pair is returned unchanged, and null becomes "".
     */
    public static String getBookNameNoQuotation(String bookName) {
        if (bookName == null)
            return "";
        if (bookName.startsWith("<<") && bookName.endsWith(">>")) {
            bookName = bookName.substring(2, bookName.length() - 2);
        } else if (bookName.startsWith("《") && bookName.endsWith("》")) {
            bookName = bookName.substring(1, bookName.length() - 1);
        }
        return bookName;
    }

    public static String getFontDir() {
        return StorageUtil.getStorageDir() + AppState.bookTitleW + "/font/";
    }

    public static String getSkinDir() {
        return StorageUtil.getStorageDir() + AppState.bookTitleW + "/skins/";
    }

    /**
     * File.mkdir makes only the last level, so the cover folder is created here only when its
     * parent already exists.
     */
    public static String getAudioCover() {
        File file = new File(getCoverDir());
        if (!file.exists()) {
            file.mkdir();
        }
        return getCoverDir() + "audio_cover.jpg";
    }

    public static String getCoverDir() {
        return StorageUtil.getStorageDir() + AppState.bookTitleW + "/cover/";
    }

    public static String getCoverDirInternal() {
        return getDataDataRoot() + AppState.bookTitleW + "/cover/";
    }

    public static String getOpenFailDir() {
        return StorageUtil.getStorageDir() + AppState.bookTitleW + "/books/.openfail/";
    }

    public static String getLogDir() {
        return StorageUtil.getStorageDir() + AppState.bookTitleW + "/logs/";
    }

    public static String getBookDirInternal() {
        return getDataDataRoot() + AppState.bookTitleW + "/books/";
    }

    public static String getChapDirInternal() {
        StringBuilder sb = new StringBuilder();
        sb.append(getDataDataRoot());
        sb.append(AppState.bookTitleW);
        sb.append("/books/.chap/");
        return sb.toString();
    }

    public static String getDownloadAtt() {
        return getMarketDir() + "check.tmp";
    }

    public static String getMarketDir() {
        return StorageUtil.getStorageDir() + AppState.bookTitleW + "/iDown/";
    }

    public static String getReaderDirInternal() {
        return getDataDataRoot() + AppState.bookTitleW + "/";
    }

    public static String getTangramDirInternal() {
        return getDataDataRoot() + AppState.bookTitleW + "/tangram/";
    }

    public static String getDexCacheParentDirectPath() {
        return PluginPath.getDexCacheParentDirectPath();
    }

    public static String getInsidePluginPath() {
        return PluginPath.getInsidePluginPath();
    }

    /**
     * Creates each folder through FileUtil.createDir. Order matters in one place: the serialized
     * epub root is created before its path is handed to core.setSerialEpubDataPath.
     */
    public static void init() {
        FileUtil.createDir(getWorkDir());
        FileUtil.createDir(getBookDir());
        FileUtil.createDir(getChapDir());
        FileUtil.createDir(getChapListDir());
        FileUtil.createDir(getDRMDir());
        FileUtil.createDir(getCacheDir());
        FileUtil.createDir(getCoverDir());
        FileUtil.createDir(getFontDir());
        FileUtil.createDir(getSkinDir());
        FileUtil.createDir(getBackupDir());

        // 初始化内置文件目录
        FileUtil.createDir(getBookDirInternal());
        FileUtil.createDir(getCoverDirInternal());
        FileUtil.createDir(getChapDirInternal());
        FileUtil.createDir(getCacheDirInternal());
        FileUtil.createDir(getChapListDirInternal());
        FileUtil.createDir(getImageSaveDir());
        FileUtil.createDir(getOpenFailDir());
        FileUtil.createDir(getBetaDirInternal());
        FileUtil.createDir(getPdfBaseDir());
        FileUtil.createDir(getPdfDataFilesDir());
        FileUtil.createDir(getInsidePdfModulePath());
        FileUtil.createDir(getPdfShareTempDir());
        FileUtil.createDir(getRecommend());
        FileUtil.createDir(getMarketDir());
        FileUtil.createDir(getLogDir());

        // A ".nomedia" file tells the Android media scanner to skip a folder. The one in the work
        // root is removed and the cover folder gets one, so covers stay out of media indexing
        // while the work root itself has no marker.
        FileUtil.delete(getNomedia());
        FileUtil.createEmptyFile(getCoverNomedia());


        FileUtil.createDir(getNoteBook());
        FileUtil.createDir(getMonitorLogPath());
        FileUtil.createDir(getMonitorHttpChannelErrLogPath());
        FileUtil.createDir(getDexCacheParentDirectPath());
        FileUtil.createDir(getSerializedEpubRootDir());

        core.setSerialEpubDataPath(getSerializedEpubRootDir());

        FileUtil.createDir(getEmotDir());
        FileUtil.createDir(getEinkNotebook());

        FileUtil.createDir(getTangramDirInternal());
    }

    /**
     * Checks only that some '_' appears after the first character and that the name ends with
     * ".chap2". "12_3.chap2" passes, while "_3.chap2" fails because indexOf returns 0. On a full
     * path the '_' may sit in any folder name.
     */
    public static boolean isChapPathName(String pathName) {
        return pathName.indexOf("_") > 0 && pathName.endsWith(".chap2");
    }

    public static String getEinkNotebook() {
        StringBuilder sb = new StringBuilder();
        sb.append(StorageUtil.getStorageDir());
        sb.append(AppState.bookTitleW);
        sb.append("/EinkNotebook/");
        return sb.toString();
    }

    public static String getNoteBook() {
        StringBuilder sb = new StringBuilder();
        sb.append(StorageUtil.getStorageDir());
        sb.append(AppState.bookTitleW);
        sb.append("/NoteBook/");
        return sb.toString();
    }

    /**
     * One folder per process, named by the hashCode of AppState.mainProcessName.
     */
    public static String getReadingPendantDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(getBookDir());
        sb.append(".readingPendant/");
        sb.append(AppState.mainProcessName.hashCode());
        sb.append("/");
        return sb.toString();
    }

    /**
     * Per-book layout: zyepub/<id>/<id>.zyepub is the head file, c-<chap>.zycp a chapter,
     * pubres/public-<res>.zyres a resource and preRes.zip the pre-resource archive. For book 5
     * chapter 2 the chapter file is "zyepub/5/c-2.zycp".
     */
    public static String getSerializedEpubRootDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(getBookDir());
        sb.append("");
        sb.append("zyepub");
        sb.append(File.separator);
        return sb.toString();
    }

    public static String getSerializedEpubBookDir(int bookId) {
        StringBuilder sb = new StringBuilder();
        sb.append(getSerializedEpubRootDir());
        sb.append(bookId);
        sb.append(File.separator);

        return sb.toString();
    }

    public static String getSerializedEpubBookResDir(int bookId) {
        StringBuilder sb = new StringBuilder();
        sb.append(getSerializedEpubBookDir(bookId));
        sb.append("pubres").append(File.separator);
        return sb.toString();
    }

    /**
     * Alias of getSerializedEpubHeadPathName.
     */
    public static String getSerializedEpubBookPathName(int bookId) {
        return getSerializedEpubHeadPathName(bookId);
    }

    public static String getSerializedEpubHeadPathName(int bookId) {
        StringBuilder sb = new StringBuilder();
        sb.append(getSerializedEpubBookDir(bookId)).append(bookId).append(".zyepub");
        return sb.toString();
    }

    public static String getSerializedEpubResPathName(int bookId, int resId) {
        StringBuilder sb = new StringBuilder();
        sb.append(getSerializedEpubBookResDir(bookId)).append("public-").append(resId).append(".zyres");
        return sb.toString();
    }

    public static String getSerializedEpubChapPathName(int bookId, int chapId) {
        StringBuilder sb = new StringBuilder();
        sb.append(getSerializedEpubBookDir(bookId)).append("c-").append(chapId).append(".zycp");
        return sb.toString();
    }

    /**
     * Returns null for a null or empty name. With no extension, ".zyepub" is appended. Any other
     * extension is swapped at the end of the path only; the rest of the path is kept as is. For
     * example, "a.epub" becomes "a.zyepub".
     */
    public static String getRealSerializedepubBookName(String bookName) {
        if (StringUtil.isEmptyNull(bookName)) {
            return null;
        }
        String ext = FileUtil.getExt(bookName);
        String resultName = bookName;
        if (StringUtil.isEmptyNull(ext)) {
            resultName = bookName + ".zyepub";
        } else if (!TextUtils.equals("zyepub", ext)) {
            resultName = bookName.substring(0, bookName.length() - ext.length()) + "zyepub";
        }
        return resultName;
    }

    public static String getSerializedEpubPreResPathName(int bookId) {
        StringBuilder sb = new StringBuilder();
        sb.append(getSerializedEpubBookDir(bookId)).append("preRes.zip");
        return sb.toString();
    }

    /**
     * On emulated external storage this uses the app-specific external "duplicates" folder, which
     * can be null when storage is unavailable. Otherwise it uses the private internal folder from
     * Context.getDir, which creates the folder when it is missing.
     */
    public static File getDuplicatesDir() {
        if (Environment.isExternalStorageEmulated()) {
            return AppState.getAppContext().getExternalFilesDir("duplicates");
        }
        return AppState.getAppContext().getDir("duplicates", Context.MODE_PRIVATE);
    }

    public static String getEmotDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(getWorkDir()).append(".a").append(File.separator);
        return sb.toString();
    }

    public static String getIdeaDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(getBookDir()).append("/.idea/");
        return sb.toString();
    }

    public static String getDumpChapFootDBPath() {
        StringBuilder sb = new StringBuilder();
        sb.append(getDataBaseDir()).append("chapfoot.db");
        return sb.toString();
    }

    public static String getTWSDataDir() {
        return getDataDataRoot() + "tws";
    }

    /**
     * Ad files per book sit under .pageadv/<id>/: conf.json for settings, ad_<adId>.html for
     * templates and MD5(url).<suffix> for images. For example, book 8 ad 4 gives
     * ".pageadv/8/ad_4.html".
     */
    public static String getChapPageAdvBookDir(int bookId) {
        StringBuilder sb = new StringBuilder();
        sb.append(getChapPageAdvDir()).append(bookId);
        return sb.toString();
    }

    public static String getChapPageAdvConfPath(int bookId) {
        StringBuilder sb = new StringBuilder();
        sb.append(getChapPageAdvBookDir(bookId)).append(File.separator).append("conf.json");
        return sb.toString();
    }

    public static String getChapPageAdvDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(StorageUtil.getStorageDir()).append(AppState.bookTitleW).append("/books/.pageadv/");
        return sb.toString();
    }

    public static String getChapPageAdvTemplatePath(int bookId, int adId) {
        StringBuilder sb = new StringBuilder();
        String fileName = "ad_" + adId + ".html";
        sb.append(getChapPageAdvBookDir(bookId)).append(File.separator).append(fileName);
        return sb.toString();
    }

    public static String getChapPageAdvImagePath(int bookId, String url) {
        StringBuilder sb = new StringBuilder();
        String fileName = Md5Util.md5(url) + "." + Util.getImageSuffix(url);
        sb.append(getChapPageAdvBookDir(bookId)).append(File.separator).append(fileName);
        return sb.toString();
    }
}
