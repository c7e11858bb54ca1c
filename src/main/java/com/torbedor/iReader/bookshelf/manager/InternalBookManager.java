/*
 * Copies bundled books, covers, an insert template and reading themes from app assets and raw
 * resources onto storage, and records which book ids are internal. initInternalBook walks
 * internalItems, writes missing book and cover files, passes resource types 26 and 27 to
 * VoiceChapterFetcher.insertBook, and fills innerBookIds and insertBookIds. isInnerBookId and
 * appendInternalBookParam then read innerBookIds to tag URLs with src=IS. Version keys in
 * SocketPreferences record finished work so later runs skip it. The singleton is created lazily;
 * the book-list methods lock on the instance, initInsertTemplate uses a separate lock object, and
 * initResTheme takes no lock.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.item.InternalBookItem;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.voice.fetcher.VoiceChapterFetcher;
import com.torbedor.utils.dao.BookItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class InternalBookManager {
    /**
     * Written to file_internal_books_ver only after every item of a run has been handled.
     */
    private int booksVersion;
    private List<InternalBookItem> internalItems = new ArrayList<>();
    private List<String> internalRomBookIds = new ArrayList<>();
    private static volatile InternalBookManager instance;
    /**
     * Holds the ids of handled items that have a non-empty bookId. It is persisted comma-joined
     * under file_internal_books and queried by isInnerBookId.
     */
    private HashSet<String> innerBookIds = new HashSet<>();
    /**
     * While this is false, initInternalBook only clears internalItems.
     */
    private boolean loaded = false;
    /**
     * Created lazily by initInternalBook and null until then; getInsertBookIds returns it as it
     * is.
     */
    private List<Integer> insertBookIds;
    /**
     * Guards only initInsertTemplate, separately from the instance monitor that the synchronized
     * methods use.
     */
    private final Object lock = new Object();

    private InternalBookManager() {
    }

    /**
     * Unpacks a zip stream into the serialized EPUB root directory. Closing the ZipInputStream at
     * the end also closes inputStream, so the caller's later close has nothing left to do.
     */
    private void extractEpub(InputStream inputStream, BookItem book) throws IOException {
        String rootDir = AppPaths.getSerializedEpubRootDir();
        File rootFile = new File(rootDir);
        if(!rootFile.exists()) {
            rootFile.mkdirs();
        }

        ZipInputStream zipStream = new ZipInputStream(inputStream);
        ZipEntry entry = zipStream.getNextEntry();
        // A single 1 MiB buffer is reused for every entry.
        byte[] buffer = new byte[1048576];
        while(entry != null) {
            String name = entry.getName();
            // skip entries that would leave the target directory
            if(name != null && name.contains("../")) {
                entry = zipStream.getNextEntry();
                continue;
            }

            if(entry.isDirectory()) {
                File dir = new File(rootDir + File.separator + name);
                dir.setReadable(true);
                dir.setWritable(true);
                if(!dir.exists()) {
                    dir.mkdir();
                }
            }
            else {
                // Any file entry whose name ends in "ix" is written to the chapter list path for
                // mBookID instead of under rootDir.
                if(name.endsWith("ix")) {
                    name = AppPaths.getChapListPathName_New(((int)book.mBookID));
                }
                else {
                    StringBuilder builder = new StringBuilder();
                    builder.append(rootDir);
                    builder.append(File.separator);
                    builder.append(name);
                    name = builder.toString();
                }

                File outFile = new File(name);
                // An existing file is not overwritten, and the next getNextEntry call skips its
                // unread data.
                if(!outFile.exists()) {
                    outFile.createNewFile();
                    outFile.setReadable(true);
                    outFile.setWritable(true);
                    FileOutputStream out = new FileOutputStream(outFile);
                    int read;
                    // read returns -1 at the end of the current entry, which ends this copy.
                    while((read = zipStream.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }

                    out.close();
                }
            }

            entry = zipStream.getNextEntry();
        }

        zipStream.close();
    }

    /**
     * Double-checked locking; because instance is volatile, no thread can see a half-built object.
     */
    public static InternalBookManager getInstance() {
        if(InternalBookManager.instance == null) {
            synchronized(InternalBookManager.class) {
                if(InternalBookManager.instance == null) {
                    InternalBookManager.instance = new InternalBookManager();
                }
                return InternalBookManager.instance;
            }
        }

        return InternalBookManager.instance;
    }

    /**
     * Adds src=IS only for ids in innerBookIds. A '?' after position 0 means the URL already has a
     * query, so '&' joins the parameter: ".../detail?id=7" with id 7 internal becomes
     * ".../detail?id=7&src=IS". URLs for other ids come back unchanged.
     */
    public synchronized String appendInternalBookParam(String url, int bookId) {
        boolean isInnerId = getInstance().isInnerBookId(bookId);
        StringBuffer param = new StringBuffer();
        if(isInnerId) {
            param.append("src=IS");
            if(url.indexOf("?") > 0) {
                StringBuilder builder = new StringBuilder();
                builder.append(url);
                builder.append("&");
                builder.append(param.toString());
                url = builder.toString();
            }
            else {
                StringBuilder builder = new StringBuilder();
                builder.append(url);
                builder.append("?");
                builder.append(param.toString());
                url = builder.toString();
            }
        }

        return url;
    }

    public List<Integer> getInsertBookIds() {
        return this.insertBookIds;
    }

    public void initInsertTemplate() {
        synchronized(this.lock) {
            try {
                int templateVersion = 4;
                int curVersion = SocketPreferences.getInstance().getInt("ManagerFileInternal_insertTemplate", 0);
                boolean needsUpdate = templateVersion > curVersion;
                if(needsUpdate) {
                    SocketPreferences.getInstance().setInt("ManagerFileInternal_insertTemplate", templateVersion);
                }

                String templatePath = AppPaths.getCoverDir() + "copyright.xhtml";
                if(needsUpdate || !FileUtil.isExist(templatePath)) {
                    FileUtil.copy(AppState.getAppContext().getResources().openRawResource(R.raw.copyright), templatePath);
                }
            }
            catch(Exception e) {
                LogUtil.E("log", e.getMessage());
            }
        }
    }

    public synchronized void initInternalBook() {
        if(!this.loaded) {
            this.internalItems.clear();
            return;
        }

        int count = this.internalItems == null ? 0 : this.internalItems.size();
        if(this.insertBookIds == null) {
            this.insertBookIds = new ArrayList<>();
        }

        try {
            int handledCount = 0;
            // Walks the list from last to first. A null entry stops the walk, leaving the lower
            // indices unhandled and handledCount below count.
            for(int index = count - 1; index >= 0; --index) {
                InternalBookItem item = this.internalItems.get(index);
                if(item == null) {
                    break;
                }

                boolean insert = true;
                // Resource types other than 26 and 27 are copied to storage; those two types go to
                // the else branches.
                if(item.resourceType != 26 && item.resourceType != 27) {
                    boolean isInternal = item.internalFlag != null && item.internalFlag.equals("1");
                    // books outside the internal storage need an SD card with free space
                    if(!isInternal && (!StorageUtil.hasSdcard() || !StorageUtil.hasFreeSpace())) {
                        // A skipped item is not counted, so this run does not write the version
                        // key and the whole list is processed again next time.
                        continue;
                    }

                    String bookDir;
                    // Type 4 is unpacked into its own per-book directory, and only when it is not
                    // internal.
                    if(item.resourceType == 4) {
                        if(isInternal) {
                            continue;
                        }
                        bookDir = AppPaths.getSerializedEpubBookDir(Integer.parseInt(item.bookId));
                    }
                    else if(isInternal) {
                        bookDir = AppPaths.getBookDirInternal();
                    }
                    else {
                        bookDir = AppPaths.getBookDir();
                    }

                    String coverPath = isInternal ? AppPaths.getCoverDirInternal() : AppPaths.getCoverDir();
                    File bookDirFile = new File(bookDir);
                    // If the book directory cannot be created, the whole run ends without saving
                    // the joined ids or the version.
                    if(!bookDirFile.exists() && !bookDirFile.mkdirs()) {
                        return;
                    }

                    String bookPath = bookDir + item.fileName;
                    BookItem book = new BookItem(bookPath);
                    // The display name is the file name up to its last dot. A name without a dot
                    // throws here, and the outer catch ends the run.
                    book.mName = Util.getClearBookName(item.fileName.substring(0, item.fileName.lastIndexOf(".")));
                    book.mAuthor = "";
                    book.mCharset = "UTF-16LE";
                    book.mType = FileItem.getInitBookType(item.fileName);
                    book.mResourceType = item.resourceType;
                    book.mShelfHide = item.shelfHide == 1;
                    // A non-numeric bookId throws NumberFormatException, which also ends the run
                    // through the outer catch.
                    book.mBookID = TextUtils.isEmpty(item.bookId) ? 0L : Integer.parseInt(item.bookId);
                    book.mResourceId = item.resourceId;
                    book.mResourceName = item.resourceName;
                    // For book types 26 and 27, the cover file name is the hash code of the
                    // decimal book id. For example, id 5 gives "5".hashCode() = 53, so the file is
                    // coverDir + "53.jpg". Other types keep the directory path.
                    if(book.mType == 26 || book.mType == 27) {
                        coverPath = coverPath + String.valueOf(book.mBookID).hashCode() + ".jpg";
                    }

                    book.mCoverPath = coverPath;
                    book.mBookSrc = 3;
                    // Assets are copied only when the target book file is missing.
                    if(!new File(bookPath).exists()) {
                        if(book.mType != 26 && book.mType != 27) {
                            InputStream inputStream = AppState.getAppContext().getAssets().open(item.bookAssetPath);
                            if(item.resourceType == 4) {
                                this.extractEpub(inputStream, book);
                            }
                            else {
                                FileUtil.writeFile(inputStream, bookPath);
                            }
                            if(inputStream != null) {
                                inputStream.close();
                            }
                        }
                    }

                    if(!new File(coverPath).exists()) {
                        InputStream coverStream = AppState.getAppContext().getAssets().open(item.coverAssetPath);
                        FileUtil.writeFile(coverStream, coverPath);
                        if(coverStream != null) {
                            coverStream.close();
                        }
                    }
                    // Books copied here are not added to insertBookIds.
                    insert = false;
                }
                else if(TextUtils.isEmpty(SocketPreferences.getInstance().getString("iReader_version", ""))) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", String.valueOf(item.resourceType));
                    map.put("albumId", String.valueOf(item.bookId));
                    map.put("albumName", item.fileName);
                    VoiceChapterFetcher.insertBook(item.resourceType, map);
                }
                else {
                    insert = false;
                }

                if(insert) {
                    // An empty bookId is recorded as 0.
                    this.insertBookIds.add(Integer.valueOf(TextUtils.isEmpty(item.bookId) ? 0 : Integer.parseInt(item.bookId)));
                }

                ++handledCount;
                if(!TextUtils.isEmpty(item.bookId)) {
                    this.innerBookIds.add(item.bookId);
                }
            }

            if(this.innerBookIds != null && this.innerBookIds.size() > 0) {
                StringBuilder builder = new StringBuilder();
                for(String innerBookId : this.innerBookIds) {
                    builder.append(innerBookId);
                    builder.append(",");
                }

                // Drops the trailing comma: ids {"12","34"} are stored as "12,34" or "34,12",
                // because HashSet order is not fixed.
                builder.deleteCharAt(builder.length() - 1);
                SocketPreferences.getInstance().setString("file_internal_books", builder.toString());
            }

            // The version is saved only when every item was counted, so skipped or failed items
            // make the next run retry the whole list.
            if(handledCount == count) {
                SocketPreferences.getInstance().setInt("file_internal_books_ver", this.booksVersion);
            }
        }
        catch(Throwable e) {
            // Any failure, including parse and I/O errors, is logged and ends the run; work
            // already done is kept.
            LogUtil.E("log", e.getMessage());
        }
    }

    /**
     * A stored file_internal_theme_ver of 10 means the themes are already installed. Otherwise,
     * stored theme_ files are removed and the theme list for the screen size is copied from
     * assets.
     */
    public void initResTheme() {
        try {
            if(SocketPreferences.getInstance().getInt("file_internal_theme_ver", 0) == 10) {
                return;
            }

            File prefsDir = new File(AppPaths.getSharePrefsDir());
            if(prefsDir.exists()) {
                // deletes every stored theme except the user's own
                prefsDir.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        if(filename != null && filename.startsWith("theme_") && !filename.equals("theme_user.xml")) {
                            FileUtil.delete(dir + "/" + filename);
                        }

                        return false;
                    }
                });
            }

            boolean allWritten = true;
            int themeListId = R.array.theme_list3;
            // theme_list3 is the default; SEVEN and TEN screens use their own lists.
            switch(DeviceInforPlugin.getScreenInch()) {
                case SEVEN:
                    themeListId = R.array.theme_list7;
                    break;
                case TEN:
                    themeListId = R.array.theme_list10;
                    break;
                default:
                    break;
            }

            String[] themeFiles = AppState.getResources().getStringArray(themeListId);
            for(int i = 0; i < themeFiles.length; ++i) {
                String themePath = AppPaths.getSharePrefsDir() + themeFiles[i];
                // Theme files already present are kept.
                if(FileUtil.isExist(themePath)) {
                    continue;
                }

                InputStream inputStream = AppState.getAppContext().getAssets().open(themeFiles[i]);
                try {
                    if(!FileUtil.writeFile(inputStream, themePath)) {
                        allWritten = false;
                    }
                }
                finally {
                    inputStream.close();
                }
            }

            // The version is saved only if every write succeeded. An exception from open skips
            // this step, so the next call repeats the work.
            if(allWritten) {
                SocketPreferences.getInstance().setInt("file_internal_theme_ver", 10);
            }

        }
        catch(Exception e) {
            LogUtil.E("log", e.getMessage());
        }
    }

    /**
     * Compares against the decimal string form of bookId; id 0 is never internal.
     */
    public synchronized boolean isInnerBookId(int bookId) {
        if(bookId == 0) {
            return false;
        }

        if((this.innerBookIds == null ? 0 : this.innerBookIds.size()) == 0) {
            return false;
        }

        for(String innerBookId : this.innerBookIds) {
            if(innerBookId.equals(String.valueOf(bookId))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same linear check as isInnerBookId, run against the internalRomBookIds list.
     */
    public synchronized boolean isInternalRomBookId(int bookId) {
        if(bookId == 0) {
            return false;
        }

        int count = this.internalRomBookIds == null ? 0 : this.internalRomBookIds.size();
        for(int i = 0; i < count; ++i) {
            if(this.internalRomBookIds.get(i).equals(String.valueOf(bookId))) {
                return true;
            }
        }

        return false;
    }
}
