/*
 * Stores and reads downloaded audio book files on local storage: it checks which chapter resource
 * files exist, deletes book and chapter files, saves and reads a chapter's order token and media
 * URL, and updates a book's sort time on a background thread. Every path comes from the
 * PathProvider built in the constructor, the only state the methods share. Migration runs
 * migrateDataSilently, then loadLegacyBooks, which scans the legacy directories and calls
 * readLegacyBook, readLegacyChapters and writeChaptersInfo. It then converts the albums with
 * toBatchBookModels and writes each book file through writeJsonFile, which deletes the legacy file
 * only when the new write succeeds.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.batch.model.AlbumInfo;
import com.torbedor.iReader.batch.model.AlbumItem;
import com.torbedor.iReader.batch.model.ChapterItem;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.threadpool.ThreadPool;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.JsonUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.entity.OrderInfo;
import com.torbedor.iReader.voice.media.PlayController;
import com.torbedor.iReader.voice.util.FileCountLimiter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

class DownloadStorageImpl implements FileManager {

    public static final String TAG = "c";

    public DownloadStorageImpl() {
        // Every other method builds its paths from mPaths, so it is set here before any of them
        // can run.
        mPaths = new DefaultPathProvider();
    }

    /**
     * Maps each legacy album to the new book model, keeping id, name and speaker in input order,
     * with a blank author and the type code "27".
     */
    private List<AlbumItem> toBatchBookModels(List<AlbumInfo> oldBooks) {
        List<AlbumItem> newBooks = new ArrayList<>();
        for (AlbumInfo book : oldBooks) {
            AlbumItem newBook = new AlbumItem();
            newBook.trackId = book.albumId;
            newBook.trackName = book.name;
            String.valueOf(book.issueCount);
            newBook.author = "";
            newBook.speakerName = book.speakerName;
            newBook.typeCode = String.valueOf(27);
            newBooks.add(newBook);
        }

        return newBooks;
    }

    /**
     * Each chapter is saved as type 27, with free as 1 or 0 and size as a string. The legacy
     * chapters file is removed once the new one is written.
     */
    private void writeChaptersInfo(int bookId, String bookName, List<ChapterItem> oldChapters) {
        List<ChapterBean> newChapters = new ArrayList<>();
        for (ChapterItem chapter : oldChapters) {
            ChapterBean newChapter = new ChapterBean();
            newChapter.mBookId = bookId;
            newChapter.mChapterId = chapter.chapterId;
            newChapter.mChapterName = chapter.chapterName;
            newChapter.mBookName = bookName;
            newChapter.mType = 27;
            newChapter.mDuration = chapter.duration;
            newChapter.isFree = chapter.free ? 1 : 0;
            newChapter.mSize = String.valueOf(chapter.size);
            newChapters.add(newChapter);
        }

        // Wraps the chapters in the same envelope as a server response
        String chaptersInfo = "{" +
                "\"code\":0," +
                "\"msg\":\"success\"," +
                "\"body\":{" +
                "\"commonHeader\":\"\"," +
                "\"detail\":{" +
                "\"pageInfo\":{}," +
                "\"programList\":" + JSON.toJSONString(newChapters) +
                "}" + "}" + "}";

        // Deletes the legacy file only after the new one is written, so a failed write keeps it.
        writeJsonFile(mPaths.getLegacyChaptersInfoPath(bookId), mPaths.getChaptersInfoPath(String.valueOf(bookId)), chaptersInfo);

        // Logs the whole converted chapter list as JSON once the file has been written.
        LogUtil.D(TAG, "迁移节目信息 " + JSON.toJSONString(newChapters));
    }

    @Deprecated
    private List<ChapterItem> readLegacyChapters(String path) throws JSONCodeException, JSONException {
        // Returns null when the file text is empty, and loadLegacyBooks then skips the album.
        // Parse errors are thrown to the caller instead, so they abort the whole migration.
        List<ChapterItem> objects = null;
        String text = FileUtil.read(path);
        if (!TextUtils.isEmpty(text)) {
            objects = PluginBridge.jsonToArray(text, ChapterItem.class);
        }
        return objects;
    }

    @Deprecated
    private AlbumInfo readLegacyBook(String path) {
        // Returns null when the file is missing, empty or fails to parse. The parse error is
        // logged and not thrown, so one bad book file only skips that book.
        AlbumInfo book = null;
        File bookFile = new File(path);
        if (bookFile.exists()) {
            String text = FileUtil.read(path);
            if (!TextUtils.isEmpty(text)) {
                try {
                    book = PluginBridge.jsonToObject(text, AlbumInfo.class);
                } catch (JSONCodeException | JSONException e) {
                    LogUtil.E("log", e.getMessage());
                }
            }
        }
        return book;
    }

    @Deprecated
    private List<AlbumInfo> loadLegacyBooks() throws Exception {
        // Treats each subdirectory name as a book id and each ".abk" file name inside as a chapter
        // id. For example, files/123 holding 45.abk and 46.abk yields 123 -> [45, 46], giving
        // version 2 and a timestamp equal to the summed byte lengths of those two resource files.
        List<AlbumInfo> objects = new ArrayList<AlbumInfo>();
        String basicPath = mPaths.getFilesPath();
        if (!FileUtil.isDirExist(basicPath)) {
            // With no files directory there is nothing to migrate, and the caller returns on the
            // empty list.
            return objects;
        } else {
            File file = new File(basicPath);
            // A LinkedHashMap keeps the directory listing order, so the albums come out in the
            // order the books were listed.
            Map<Integer, List<Integer>> chapterVersions = new LinkedHashMap<>();

            List<Integer> mChapterIds = null;
            for (File book : file.listFiles()) {
                if (FileUtil.isDirExist(book.getAbsolutePath())) {

                    //章节集合
                    mChapterIds = new ArrayList<Integer>();

                    //文件集合
                    File[] chapters = book.listFiles();

                    //遍历章节目录
                    for (File s : chapters) {
                        //若存在.abk文件，则认为书籍存在，章节列表添加当前章节
                        if (FileUtil.isExist(s.getAbsolutePath()) && !StringUtil.isEmptyNull(s.getName())
                                && s.getName().endsWith(".abk")) {

                            //截取文件名，最后一个.之前的文件名
                            int index = s.getName().lastIndexOf(".");
                            // The text before the last dot must be an integer. Otherwise
                            // NumberFormatException propagates and migrateDataSilently logs it and
                            // stops the whole migration.
                            mChapterIds.add(Integer.parseInt(s.getName().substring(0, index)));
                        }
                    }

                    //版本映射添加章节集合
                    if (!StringUtil.isEmptyNull(book.getName())) {
                        // The book directory name must parse as an integer too, with the same
                        // effect on failure.
                        chapterVersions.put(Integer.parseInt(book.getName()), mChapterIds);
                    }
                }
            }

            //对版本集合进行遍历
            Set<Map.Entry<Integer, List<Integer>>> mSet = null;

            if (chapterVersions.isEmpty()) {
                return objects;
            }

            mSet = chapterVersions.entrySet();
            for (Map.Entry<Integer, List<Integer>> mEntry : mSet) {

                // A book directory without a readable legacy info file is skipped and its chapters
                // are not migrated.
                AlbumInfo album = readLegacyBook(mPaths.getLegacyBookInfoPath(mEntry.getKey()));
                if (album == null) {
                    continue;
                }

                // The chapters path is built from albumId as read from the book file, not from the
                // directory name used as the map key.
                List<ChapterItem> tracks = readLegacyChapters(mPaths.getLegacyChaptersInfoPath(album.albumId));
                if (tracks == null) {
                    continue;
                }

                // The chapter file is written here, before migrateDataSilently writes the book
                // file for the same album.
                writeChaptersInfo(album.albumId, album.name, tracks);
                long timeStamp = 0;
                List<Integer> chapters = mEntry.getValue();
                for (int chapterId : chapters) {
                    String resPath = mPaths.getResourcePath(String.valueOf(album.albumId), chapterId);
                    // File.length() gives 0 for a missing resource, so absent chapters add
                    // nothing. Chapters of 1000 and 2500 bytes give a timestamp of 3500.
                    timeStamp = timeStamp + new File(resPath).length();
                }
                // version is the count of ".abk" chapter files found in the book directory.
                album.version = mEntry.getValue().size();
                album.timestamp = timeStamp;
                objects.add(album);
            }
        }

        return objects;
    }

    @Deprecated
    private static void writeJsonFile(String oldPath, String filePath, String json) {
        File mInfoFile = FileUtil.createDirWithFile(filePath);
        // The old file is deleted only after writeFile reports success, so a failed write leaves
        // the legacy data in place.
        if (FileUtil.writeFile(json.getBytes(), filePath)) {
            FileUtil.deleteFileSafe(oldPath);
        }
        // The count check runs after every call, whether or not the write succeeded.
        FileCountLimiter mChecker = new FileCountLimiter(mInfoFile, ".a", 1000, 10);
        mChecker.check();
    }

    private PathProvider mPaths;

    @Override
    public List<Integer> checkListDownloaded(int bookId, List<Integer> chapters) {
        // Keeps the input order; a chapter id given twice is returned twice if its resource file
        // exists.
        List<Integer> downloadedChapters = new ArrayList<>();
        for (int mChapterId : chapters) {
            String mResPath = mPaths.getResourcePath(String.valueOf(bookId), mChapterId);
            if (FileUtil.isExist(mResPath)) {
                downloadedChapters.add(mChapterId);
            }
        }

        return downloadedChapters;
    }

    @Override
    public void deleteBook(String bookId) {
        mPaths.getBasePath();
        // Removes the whole files/<bookId> directory under the base path, which holds all chapter
        // resources of the book.
        String bookPath = mPaths.getBasePath() + "files/" + bookId;
        FileUtil.deleteDirectorySafe(new File(bookPath));

        String taskPath = mPaths.getPlayTaskPath(bookId);
        FileUtil.delete(taskPath);

        // The player is only cleared for a non-empty id. A non-numeric id throws here, after the
        // files have already been deleted.
        if (!StringUtil.isEmptyNull(bookId)) {
            PlayController.getInstance().clear(26, Integer.parseInt(bookId));
        }
    }

    @Override
    public void deleteChapter(String bookId, int chapter) {
        // Removes the resource, its token file and the ".tmp" file next to the resource, so a
        // half-finished download does not linger.
        String resourcePath = mPaths.getResourcePath(bookId, chapter);
        String tokenPath = mPaths.getTokenPath(bookId, chapter);
        String tempPath = resourcePath + ".tmp";
        FileUtil.delete(resourcePath);
        FileUtil.delete(tokenPath);
        FileUtil.delete(tempPath);
    }

    @Override
    public OrderInfo getOrderInfo(int bookId, int chapter) {
        String tokenPath = null;
        String urlCachePath = null;
        OrderInfo orderInfo = null;
        try {
            // Passes the token file text through Util.encrypt, the same call saveOrderInfo used
            // when writing, and parses it as OrderInfo. It accepts the result only when the stored
            // book and chapter ids match the ones asked for, and returns null otherwise.
            tokenPath = mPaths.getTokenPath(String.valueOf(bookId), chapter);
            urlCachePath = mPaths.getUrlCachePath(String.valueOf(bookId), chapter);
            orderInfo = JsonUtil.parseObject(
                    Util.encrypt(FileUtil.read(tokenPath)), OrderInfo.class);
            if (null != orderInfo && orderInfo.bookId == bookId && orderInfo.chapterId == chapter) {
                orderInfo.mediaUrl = Util.encrypt(FileUtil.read(urlCachePath));
                return orderInfo;

            } else {
                return null;
            }
        } catch (Exception ex) {
            // Any failure, a parse error included, drops to this path, which treats the token file
            // as raw text. It returns an OrderInfo with type "3", the raw token and the raw media
            // URL when that cache file exists.
            LogUtil.E("log", ex.getMessage());
            // Fall back to the token file stored without encryption
            if (!TextUtils.isEmpty(tokenPath) && FileUtil.isExist(tokenPath)) {
                try {
                    orderInfo = new OrderInfo();
                    orderInfo.token = FileUtil.read(tokenPath);
                    orderInfo.bookId = bookId;
                    orderInfo.chapterId = chapter;
                    orderInfo.type = "3";
                    if (!TextUtils.isEmpty(urlCachePath) && FileUtil.isExist(urlCachePath)) {
                        orderInfo.mediaUrl = FileUtil.read(urlCachePath);
                    }
                    return orderInfo;
                } catch (Exception e2) {
                    LogUtil.E("log", ex.getMessage());
                    return orderInfo;
                }
            } else {
                // Without a token file this returns whatever orderInfo held at the failure, which
                // is null when parsing itself threw.
                return orderInfo;
            }
        }
    }

    @Override
    public boolean isDownloaded(int bookId, int chapter) throws Exception {
        // Checks only that the resource file exists, not its size or completeness.
        return FileUtil.isExist(mPaths.getResourcePath(String.valueOf(bookId), chapter));
    }

    @Override
    public void migrateDataSilently() {
        // Every exception is logged and swallowed. Book files written before a failure stay
        // migrated, and the remaining books keep their legacy files.
        try {
            List<AlbumInfo> albums = loadLegacyBooks();
            if (albums.isEmpty()) {
                return;
            }

            List<AlbumItem> books = toBatchBookModels(albums);

            // Writes each book's JSON to its new path and deletes the legacy book file when that
            // write succeeds.
            for (AlbumItem book : books) {
                writeJsonFile(mPaths.getLegacyBookInfoPath(book.trackId), mPaths.getBookInfoPath(String
                        .valueOf(book.trackId)), JSON.toJSONString(book));
            }
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
            LogUtil.E(TAG, "数据迁移异常 " + e.getMessage());
        }
    }

    @Override
    public void saveOrderInfo(OrderInfo orderInfo) {
        // A null order is ignored and nothing is written.
        if (orderInfo == null) return;
        String urlCachePath = mPaths.getUrlCachePath(String.valueOf(orderInfo.bookId), orderInfo.chapterId);
        String tokenPath = mPaths.getTokenPath(String.valueOf(orderInfo.bookId), orderInfo.chapterId);
        FileUtil.createDir(urlCachePath);
        FileUtil.createDir(tokenPath);
        // The token file holds the whole OrderInfo JSON, not just the token, and getOrderInfo
        // reads it back through the same Util.encrypt call.
        FileUtil.writeFile(Util.encrypt(JsonUtil.toJSONString(orderInfo)).getBytes(), tokenPath);
        // With an empty media URL the URL cache file is left as it was.
        if (!StringUtil.isEmpty(orderInfo.mediaUrl)) {
            FileUtil.writeFile(Util.encrypt(orderInfo.mediaUrl).getBytes(), urlCachePath);
        }

    }

    @Override
    public void updateBookTimeStamp(final String bookId, final BatchDownloaderManager.TimeStampUpdateListener listener) {
        // The work runs on ThreadPool, so the listener is called from a pool thread. A missing or
        // empty book file still reports onTimeStampUpdated; only a parse failure reports
        // onTimeStampUpdateFailed.
        final String bookInfoPath = mPaths.getBookInfoPath(bookId);
        final File bookInfoFile = new File(bookInfoPath);
        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                if (bookInfoFile.exists()) {
                    String text = FileUtil.read(bookInfoPath);
                    if (!TextUtils.isEmpty(text)) {
                        try {
                            AlbumItem batchBookModel = PluginBridge.jsonToObject(text, AlbumItem.class);
                            // sortTime is set to the current wall-clock time in milliseconds, and
                            // the whole model is written back to the same path.
                            batchBookModel.sortTime = System.currentTimeMillis();
                            String bookInfo = JSON.toJSONString(batchBookModel);
                            File infoFile = FileUtil.createDirWithFile(bookInfoPath);
                            FileUtil.writeFile(bookInfo.getBytes(), bookInfoPath);
                            FileCountLimiter mChecker = new FileCountLimiter(infoFile, ".a", 1000, 10);
                            mChecker.check();
                        } catch (JSONCodeException | JSONException e) {
                            LogUtil.E("log", e.getMessage());
                            listener.onTimeStampUpdateFailed();
                            return;
                        }
                    }
                }
                listener.onTimeStampUpdated();
            }
        });


    }


}
