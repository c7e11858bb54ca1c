/*
 * Loads a book's recommendation package from disk and reports each recommended HTML page and
 * position to a listener, then, for magazines, starts a background download of a newer package.
 * initBookRecomend is the entry point. It wipes the store if a delete-signal file exists, then
 * unpacks a pending zip into a version directory or falls back to the highest stored version. It
 * inserts that version's entries and prunes older versions. A static synchronized list of book
 * paths marks downloads in progress: startUpdate adds the path and the updater callback removes
 * it, so while a download runs the temp zip is left alone and no second download starts.
 */
package com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.recommend;

import android.text.TextUtils;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMeta;
import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.online.OnlineUpdater.UpdateListener;
import com.torbedor.iReader.online.MagazineRecommendUpdater;
import com.torbedor.iReader.threadpool.ThreadPool;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.ZipUtils;
import com.torbedor.utils.dao.BookItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookRecommendManager {
    /**
     * Shared by all instances and guarded by the class lock through the synchronized helpers;
     * holds the book file paths that have a download in flight.
     */
    private static List<String> updatingFiles = new ArrayList();
    private BookRecommendManager.RecommendInsertListener listener;
    /**
     * Success and error both clear the in-progress mark, so a later initBookRecomend can unpack
     * the result or start a new download.
     */
    private UpdateListener updateCallback = new UpdateListener() {
        public void onError(String filePath) {
            BookRecommendManager.removeUpdatingFile(filePath);
        }

        public void onSuccess(String filePath) {
            BookRecommendManager.removeUpdatingFile(filePath);
        }
    };

    public BookRecommendManager() {
        SocketPreferences.getInstance().getInt("BookRecommendUpdateDelay", 1);
    }

    private static synchronized void addUpdatingFile(String file) {
        if (!TextUtils.isEmpty(file)) {
            updatingFiles.add(file);
        }

    }

    private static synchronized void removeUpdatingFile(String file) {
        if (!TextUtils.isEmpty(file)) {
            updatingFiles.remove(file);
        }

    }

    /**
     * Does nothing for a null book; setListener must already have been called for any insertion to
     * be reported.
     */
    public void initBookRecomend(final BookItem book, ArrayList<String> vecExternalRecomdFile, int chapCount) {
        if (book != null) {
            // Read once at the start; while a download for this book is in progress the temp zip
            // is neither unpacked nor deleted.
            boolean updating = isUpdating(book.mFile);
            final String dirPath = AppPaths.getBookRecomendPath(book.mFile);
            final String tmpFile = AppPaths.getBookRecomendTmpFile(book.mFile);
            // A delete-signal file wipes every stored version before any lookup, so the
            // max-version queries below then find nothing.
            if (FileUtil.isExist(AppPaths.getBookRecomendDelSignalFile(book.mFile))) {
                FileUtil.deleteDirectory(new File(dirPath));
            }

            int maxVersion = FileUtil.getMaxVersion(dirPath);
            String maxVersionPath = FileUtil.getMaxVersionDir(dirPath);
            boolean isInsertSuccess = false;
            // Example: if the zip's info JSON says version 5, it is unzipped into dirPath + "5/"
            // and inserted. The zip is deleted even when its version could not be read.
            if (FileUtil.isExist(tmpFile) && !updating) {
                maxVersion = this.readVersion(tmpFile);
                if (maxVersion != -1) {
                    maxVersionPath = dirPath + maxVersion + "/";
                    FileUtil.createDir(maxVersionPath);
                    (new ZipUtils()).unzip(tmpFile, maxVersionPath, true);
                    isInsertSuccess = this.insertRecommendsToBook(maxVersion, maxVersionPath);
                }

                FileUtil.delete(tmpFile);
            } else if (!TextUtils.isEmpty(maxVersionPath)) {
                isInsertSuccess = this.insertRecommendsToBook(maxVersion, maxVersionPath);
            }

            // Lower versions are removed only after a successful insertion; on failure -1 is
            // handed to the updater as the current version.
            if (isInsertSuccess) {
                this.deleteOldVersions(dirPath);
            } else {
                maxVersion = -1;
            }

            // Only magazines fetch updates, and never while one for the same path is already
            // running.
            if (!updating && book.isMagazine()) {
                this.startUpdate(book, dirPath, tmpFile, maxVersion);
            }

        }
    }

    private void deleteOldVersions(String baseDir) {
        // Removes each directory that FileUtil reports as a version below the highest one.
        for (String dir : FileUtil.getVersionDirBelowMax(baseDir)) {
            if (!TextUtils.isEmpty(dir) && FileUtil.isDirExist(dir)) {
                FileUtil.deleteDirectory(new File(dir));
            }
        }

    }

    private static synchronized boolean isUpdating(String bookPath) {
        // An empty path counts as updating, so such a book never unpacks a zip or starts a
        // download.
        return TextUtils.isEmpty(bookPath) || updatingFiles.contains(bookPath);
    }

    /**
     * A version directory without its info JSON is deleted and reported as a failure; otherwise
     * this returns true, even when the JSON yields no entries.
     */
    private boolean insertRecommendsToBook(int version, String filePath) {
        String json = AppPaths.getBookRecomendInfoFile(filePath);
        if (!FileUtil.isExist(json)) {
            FileUtil.deleteDirectory(new File(filePath));
            return false;
        } else {
            int count = 0;
            List<BookMeta> recommends = this.parseRecommendFiles(filePath, json);
            Iterator iterator = recommends.iterator();

            while(true) {
                BookMeta meta;
                do {
                    if (!iterator.hasNext()) {
                        return true;
                    }

                    meta = (BookMeta)iterator.next();
                } while(meta == null);

                int[] ranges = meta.ranges;
                int rangeCount = ranges.length;

                for(int k = 0; k < rangeCount; ++k) {
                    int range = ranges[k];
                    // With no listener there are no callbacks and count stays 0. Example: version
                    // 3 with two entries of two positions each yields orders 3000, 3001, 3002,
                    // 3003.
                    if (this.listener != null) {
                        // The version occupies the thousands, the running index the rest.
                        this.listener.onInsert2Book(meta.label, range, version * 1000 + count);
                        ++count;
                    }
                }
            }
        }
    }

    /**
     * Builds one BookMeta per element of "files". Its label is the version directory joined with
     * the "html" name, and its ranges are the "position" integers. A parse error ends the loop and
     * returns the entries collected so far, possibly none.
     */
    private List<BookMeta> parseRecommendFiles(String baseDir, String jsonPath) {
        List<BookMeta> metaList = new ArrayList();
        String jsonStr = Util.readJson(jsonPath);

        try {
            JSONObject objRoot = new JSONObject(jsonStr);
            JSONArray arrFiles = objRoot.getJSONArray("files");

            for(int i = 0; i < arrFiles.length(); ++i) {
                BookMeta meta = new BookMeta();
                JSONObject objFile = (JSONObject)arrFiles.get(i);
                meta.label = baseDir + objFile.getString("html");
                JSONArray arrPosition = objFile.getJSONArray("position");
                meta.ranges = new int[arrPosition.length()];

                for(int j = 0; j < arrPosition.length(); ++j) {
                    meta.ranges[j] = arrPosition.getInt(j);
                }

                metaList.add(meta);
            }
        } catch (Exception e) {
        }

        return metaList;
    }

    /**
     * Reads "version" from the info JSON inside the zip without extracting it to disk; returns -1
     * for a missing zip, a missing or empty entry, or JSON without an integer version.
     */
    private int readVersion(String zipFile) {
        if (!FileUtil.isExist(zipFile)) {
            return -1;
        } else {
            String jsonFileName = AppPaths.getBookRecomendInfoFileName();
            String json = (new ZipUtils()).unzipFileToStr(zipFile, jsonFileName);
            if (TextUtils.isEmpty(json)) {
                return -1;
            } else {
                try {
                    JSONObject objRoot = new JSONObject(json);
                    return objRoot.getInt("version");
                } catch (Exception e) {
                    return -1;
                }
            }
        }
    }

    /**
     * On the thread pool, writes a two-byte flag file into the recommendation directory and marks
     * the book as updating. It then gives tmpFile and the current version to the updater; any
     * exception clears the mark again.
     */
    private void startUpdate(final BookItem book, final String dirPath, final String tmpFile, final int version) {
        ThreadPool.submit(new Runnable() {
            public void run() {
                try {
                    String flagFile = AppPaths.getBookRecomendUpdateFile(dirPath);
                    FileUtil.createDir(dirPath);
                    FileUtil.writeFile(new byte[]{0, 0}, flagFile);
                    BookRecommendManager.addUpdatingFile(book.mFile);
                    MagazineRecommendUpdater updater = new MagazineRecommendUpdater(UrlBuilder.BOOK_RECOMMEND_UPDATE_URL);
                    updater.setListener(BookRecommendManager.this.updateCallback);
                    updater.update(book, tmpFile, version);
                } catch (Exception e) {
                    e.printStackTrace();
                    BookRecommendManager.removeUpdatingFile(book.mFile);
                }

            }
        });
    }

    public void setListener(BookRecommendManager.RecommendInsertListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the full HTML path, one value from that file's "position" array, and the
     * version-based order number.
     */
    public interface RecommendInsertListener {
        void onInsert2Book(String htmlPath, int position, int order);
    }
}
