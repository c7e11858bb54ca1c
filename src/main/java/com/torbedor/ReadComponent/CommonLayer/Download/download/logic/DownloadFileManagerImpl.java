/*
 * File store for downloaded audio books, built on paths from DownloadPathProvider. Each chapter
 * has a resource file, a token file holding encoded order data and an optional URL cache; download
 * state is judged only by whether the resource file exists. Migration scans the legacy files
 * folder, collects resource ids for each book, reads the legacy book info and chapter XML, and
 * rewrites the chapters as a _cp.a JSON file while summing file sizes. The books found are then
 * turned into AlbumItem records and written as _bk.a files; each legacy file is deleted only after
 * its replacement is written. Timestamp updates run on ThreadPool and report through a listener.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.batch.model.AlbumItem;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.threadpool.ThreadPool;
import com.torbedor.iReader.voice.media.PlayController;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.JsonUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.ChapterXmlParser;
import com.torbedor.iReader.voice.entity.BookInfoEntity;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.entity.ChapterInfo;
import com.torbedor.iReader.voice.entity.OrderInfo;
import com.torbedor.iReader.voice.util.FileCountLimiter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 文件管理类
 */

class DownloadFileManagerImpl implements com.torbedor.ReadComponent.CommonLayer.Download.download.logic.FileManager {

    public static final String TAG = "l";
    /**
     * Each instance owns its own provider, and every path used in this class comes from it.
     */
    private PathProvider pathManager = new DownloadPathProvider();

    /**
     * Maps bookId to trackId and copies name, author and speaker; typeCode is set to the same
     * constant for every item.
     */
    private List<AlbumItem> toBatchModels(List<BookInfoEntity> data) {
        List<AlbumItem> comicInfoList = new ArrayList<>();
        for (BookInfoEntity item : data) {
            AlbumItem comicInfo = new AlbumItem();
            comicInfo.trackId = item.bookId;
            comicInfo.trackName = item.bookName;
            String.valueOf(item.bookStatus);
            comicInfo.author = item.author;
            comicInfo.speakerName = item.speakerName;
            comicInfo.typeCode = String.valueOf(26);
            comicInfoList.add(comicInfo);
        }
        return comicInfoList;
    }

    /**
     * Converts legacy chapter records and writes them as the new _cp.a file. The legacy
     * _chapters.info file is deleted once that write succeeds.
     */
    private void migrateChapterInfo(int bookId, String bookName, List<ChapterInfo> chapters) {
        List<ChapterBean> data = new ArrayList<>();
        for (ChapterInfo chapter : chapters) {
            ChapterBean bean = new ChapterBean();
            bean.mBookId = bookId;
            bean.mChapterId = chapter.chapterId;
            bean.mChapterName = chapter.chapterName;
            bean.mBookName = bookName;
            bean.mType = 26;
            bean.mDuration = chapter.getDuration();
            // The boolean free flag becomes 1 or 0, and the size is stored as a string.
            bean.isFree = chapter.isFree ? 1 : 0;
            bean.mSize = String.valueOf(chapter.size);
            data.add(bean);
        }
        // The chapter list is embedded as body.detail.programList inside a fixed envelope with
        // code 0 and msg "success".
        String json = "{\"code\":0,\"msg\":\"success\",\"body\":{\"commonHeader\":\"\",\"detail\":{\"pageInfo\":{},\"programList\":"
                + JSON.toJSONString(data) + "}}}";
        String legacyChaptersInfoPath = pathManager.getLegacyChaptersInfoPath(bookId);
        String chaptersInfoPath = pathManager.getChaptersInfoPath(String.valueOf(bookId));
        replaceInfoFile(legacyChaptersInfoPath, chaptersInfoPath, json);
        LogUtil.D(TAG, "迁移节目信息 " + JSON.toJSONString(data));
    }

    @Deprecated
    private BookInfoEntity readLegacyBookInfo(String bookInfoPath) {
        // Returns null when the file is missing, empty or fails to parse with JSONCodeException or
        // JSONException.
        File file = new File(bookInfoPath);
        if (file.exists()) {
            String json = FileUtil.read(bookInfoPath);
            if (!TextUtils.isEmpty(json)) {
                try {
                    return PluginBridge.jsonToObject(json, BookInfoEntity.class);
                } catch (JSONCodeException | JSONException e) {
                    LogUtil.E("log", e.getMessage());
                }
            }
        }
        return null;
    }

    @Deprecated
    private List<ChapterInfo> readLegacyChapters(String chapterInfoPath, int bookType) {
        List<ChapterInfo> chapterInfos = null;
        // A missing file returns null; on a read or parse failure chapterInfos stays null, so the
        // caller skips the book.
        boolean done = FileUtil.isExist(chapterInfoPath);
        if (!done) {
            return null;
        }
        try {
            String body = FileUtil.read(chapterInfoPath);
            chapterInfos = ChapterXmlParser.pareChaptersXml(body, bookType);
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
            FileUtil.delete(chapterInfoPath);//异常则删除
        }
        return chapterInfos;
    }

    @Deprecated
    private List<BookInfoEntity> scanLegacyBooks() throws Exception {
        List<BookInfoEntity> list = new ArrayList<>();
        // Folder names must be integer book ids and .abk stems integer chapter ids;
        // Integer.parseInt throws otherwise, which ends the whole scan with an exception.
        String bookPath = pathManager.getFilesPath();
        if (!FileUtil.isDirExist(bookPath)) {//听书资源的主文件夹
            return list;
        }
        File fp = new File(bookPath);
        // LinkedHashMap keeps books in the order the folders were listed.
        Map<Integer, List<Integer>> mapResourceId = new LinkedHashMap<>();//通过每个书式资源文件的目录来获取资源文件id集合

        for (File file : fp.listFiles()) { //遍历每一本书式资源文件夹
            if (FileUtil.isDirExist(file.getAbsolutePath())) {
                List<Integer> listResourceId = new ArrayList<>();
                for (File item : file.listFiles()) { //遍历每本书的音频资源文件
                    if (FileUtil.isExist(item.getAbsolutePath())
                            && !StringUtil.isEmptyNull(item.getName()) && item.getName().endsWith(".abk")) {
                        // The stem before the last dot is the chapter id; for example, "12.abk"
                        // gives 12.
                        String resourceIds = item.getName().substring(0, item.getName().lastIndexOf("."));
                        listResourceId.add(Integer.parseInt(resourceIds));
                    }
                }
                if (!StringUtil.isEmptyNull(file.getName())) {//加入list
                    mapResourceId.put(Integer.parseInt(file.getName()), listResourceId);
                }

            }
        }
        if (mapResourceId.isEmpty()) {
            return list;
        }

        for (Map.Entry<Integer, List<Integer>> entry : mapResourceId.entrySet()) {
            String legacyBookInfoPath = pathManager.getLegacyBookInfoPath(entry.getKey());
            BookInfoEntity info = readLegacyBookInfo(legacyBookInfoPath);
            // Books without readable legacy info or chapters are left out of the list, so their
            // book info is not rewritten either.
            if (info == null) continue;
            String legacyChaptersInfoPath = pathManager.getLegacyChaptersInfoPath(info.bookId);
            List<ChapterInfo> chapterInfos = readLegacyChapters(legacyChaptersInfoPath, info.bookType);
            if (chapterInfos == null) continue;
            // Chapters are migrated here during the scan, before migrateDataSilently rewrites the
            // book info.
            migrateChapterInfo(info.bookId, info.bookName, chapterInfos);

            long totalSize = 0;
            // Sums File.length() for each .abk found; a file removed in the meantime adds 0.
            for (int chapter : entry.getValue()) {
                String resourcePath = pathManager.getResourcePath(String.valueOf(info.bookId), chapter);
                File file = new File(resourcePath);
                long fileSize = file.length();
                totalSize += fileSize;
            }
            // fileCount is the number of .abk files found in the book folder.
            info.fileCount = entry.getValue().size();
            info.totalSize = totalSize;
            list.add(info);
        }
        return list;
    }

    @Deprecated
    private static void replaceInfoFile(String legacyBookInfoPath, String bookInfoPath, String json) {
        //写入本地的图书信息
        File file = FileUtil.createDirWithFile(bookInfoPath);
        // getBytes uses the platform default charset.
        byte[] bytes = json.getBytes();
        // The legacy file is deleted only if the write succeeds; the limiter check runs either
        // way, on the folder returned by createDirWithFile.
        if (FileUtil.writeFile(bytes, bookInfoPath)) {
            //删除本地的图书信息
            FileUtil.deleteFileSafe(legacyBookInfoPath);
        }
        FileCountLimiter fileCountLimiter = new FileCountLimiter(file, ".a", 1000, 10);
        fileCountLimiter.check();
    }

    @Override
    public List<Integer> checkListDownloaded(int bookId, List<Integer> chapterList) {
        List<Integer> list = new ArrayList<Integer>();
        for (int chapter : chapterList) {
            String resourcePath = pathManager.getResourcePath(String.valueOf(bookId), chapter);
            boolean done = FileUtil.isExist(resourcePath);
            if (done) {
                list.add(chapter);
            }
        }
        return list;
    }

    @Override
    public void deleteBook(String bookId) {
        // Removes files/<bookId> and the play-task file, then clears PlayController for this book
        // when the id is non-empty; a non-numeric id makes parseInt throw after the files are
        // already gone.
        String seconBookInfoPath = pathManager.getBasePath() + "files/" + bookId;
        File file = new File(seconBookInfoPath);

        FileUtil.deleteDirectorySafe(file);

        FileUtil.delete(pathManager.getPlayTaskPath(bookId));

        if (!StringUtil.isEmptyNull(bookId)) {
            int bookIdTemp = Integer.parseInt(bookId);

            PlayController.getInstance().clear(26, bookIdTemp);
        }


    }

    @Override
    public void deleteChapter(String bookId, int chapterId) {
        // Removes the resource, its token and its .tmp partial file; the .online2 URL cache is not
        // touched here.
        String resourcePath = pathManager.getResourcePath(bookId, chapterId);
        String tokenPath = pathManager.getTokenPath(bookId, chapterId);
        String tempPath = resourcePath + ".tmp";
        FileUtil.delete(resourcePath);
        FileUtil.delete(tokenPath);
        FileUtil.delete(tempPath);
    }

    @Override
    public OrderInfo getOrderInfo(int bookId, int chapterId) {
        String tokenPath = null;
        String onlineCachePath = null;
        OrderInfo order = null;
        try {
            // The token file is passed through Util.encrypt and then parsed as JSON; mediaUrl is
            // read from the URL cache the same way.
            tokenPath = pathManager.getTokenPath(String.valueOf(bookId), chapterId);
            onlineCachePath = pathManager.getUrlCachePath(String.valueOf(bookId), chapterId);
            order = JsonUtil.parseObject(Util.encrypt(FileUtil.read(tokenPath)), OrderInfo.class);
            // An order whose book or chapter id differs from the request is treated as absent.
            if (order == null || order.bookId != bookId || order.chapterId != chapterId) {
                return null;
            }
            order.mediaUrl = Util.encrypt(FileUtil.read(onlineCachePath));
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
            //兼容老版本
            if (!TextUtils.isEmpty(tokenPath) && FileUtil.isExist(tokenPath)) {
                try {

                    order = new OrderInfo();
                    order.token = FileUtil.read(tokenPath);
                    order.bookId = bookId;
                    order.chapterId = chapterId;
                    order.type = "3";
                    if (!TextUtils.isEmpty(onlineCachePath) && FileUtil.isExist(onlineCachePath)) {
                        order.mediaUrl = FileUtil.read(onlineCachePath);
                    }
                } catch (Exception e1) {
                    LogUtil.E("log", e.getMessage());
                }
            }
        }
        return order;
    }

    @Override
    public boolean isDownloaded(int bookId, int chapterId) throws Exception {
        // A finished .abk file counts as downloaded; a .abk.tmp alone does not.
        String zyomFile = pathManager.getResourcePath(String.valueOf(bookId), chapterId);
        return FileUtil.isExist(zyomFile);
    }

    @Override
    public void migrateDataSilently() {
        try {
            // Any exception stops the rest of the migration after logging; books already rewritten
            // stay migrated.
            List<BookInfoEntity> list = scanLegacyBooks();
            if (list.isEmpty()) return;
            List<AlbumItem> comicInfoList = toBatchModels(list);
            for (AlbumItem item : comicInfoList) {
                // For each book the legacy _book.info is replaced by a _bk.a file holding the
                // AlbumItem JSON.
                String path = pathManager.getLegacyBookInfoPath(item.trackId);
                String newPath = pathManager.getBookInfoPath(String.valueOf(item.trackId));
                String json = JSON.toJSONString(item);
                replaceInfoFile(path, newPath, json);
            }
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
            LogUtil.E(TAG, "数据迁移异常 " + e.getMessage());
        }
    }

    @Override
    public void saveOrderInfo(OrderInfo data) {
        // A null order is ignored and writes nothing.
        if (data == null) {
            return;
        }
        String onlineCachePath = pathManager.getUrlCachePath(String.valueOf(data.bookId), data.chapterId);
        String tokenPath = pathManager.getTokenPath(String.valueOf(data.bookId), data.chapterId);
        FileUtil.createDir(onlineCachePath);
        FileUtil.createDir(tokenPath);
        // The token file holds the whole order JSON after Util.encrypt; the URL cache is written
        // only when mediaUrl is non-empty, otherwise an older .online2 stays on disk.
        byte[] buffer = Util.encrypt(JsonUtil.toJSONString(data)).getBytes();
        FileUtil.writeFile(buffer, tokenPath);
        if (!StringUtil.isEmpty(data.mediaUrl)) {
            byte[] buffer1 = Util.encrypt(data.mediaUrl).getBytes();
            FileUtil.writeFile(buffer1, onlineCachePath);
        }
    }

    /**
     * 更新时间戳
     */
    @Override
    public void updateBookTimeStamp(String bookId, final BatchDownloaderManager.TimeStampUpdateListener listener) {
        // The path and File are built on the caller's thread, but all reading and writing happens
        // on ThreadPool, so the listener is called on a pool thread.
        final String infoPath = pathManager.getBookInfoPath(bookId);
        final File infoFile = new File(infoPath);
        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                // A missing or empty info file still reports onTimeStampUpdated; only a JSON parse
                // exception reports failure.
                if (infoFile.exists()) {
                    String comicInfoJsonStr = FileUtil.read(infoPath);
                    if (!TextUtils.isEmpty(comicInfoJsonStr)) {
                        try {
                            AlbumItem comicInfo = PluginBridge.jsonToObject(comicInfoJsonStr, AlbumItem.class);
                            comicInfo.sortTime = System.currentTimeMillis();//更新时间戳
                            String infoJsonStr = JSON.toJSONString(comicInfo);
                            // The parent folder is made sure to exist before the write, and the
                            // file-count check runs after it.
                            File parent = FileUtil.createDirWithFile(infoPath);
                            FileUtil.writeFile(infoJsonStr.getBytes(), infoPath);

                            FileCountLimiter fileCountLimiter = new FileCountLimiter(parent, ".a", 1000, 10);
                            fileCountLimiter.check();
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


    public DownloadFileManagerImpl() {
    }

}
