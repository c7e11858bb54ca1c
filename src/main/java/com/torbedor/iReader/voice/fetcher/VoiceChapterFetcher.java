/*
 * Loads the book info and chapter lists of voice albums, either from a per-album cache file or
 * from the network, and keeps the bookshelf rows and cache files for them. loadBookInfo and
 * loadChapterList choose cache or network from the file's age, the network type and the cache
 * mode. They hand the HTTP reply to BookInfoHttpListener or ChapterListHttpListener, which write
 * results back through mergeBookInfoAsync or writeChapterListAsync; those two writers share
 * SYNC_LOCK. parse turns the wrapped response JSON into ChapterBean lists for the listeners, for
 * ChapterListCacheLoader and for getChapterCount. insertBook and queryBookExist work on the shelf
 * database.
 */
package com.torbedor.iReader.voice.fetcher;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONReader;
import com.torbedor.ReadComponent.CommonLayer.Download.download.logic.DownloadManager;
import com.torbedor.base.router.IBookShelfProvider;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.batch.model.AlbumItem;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.threadpool.ThreadPool;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.JsonUtil;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.entity.BookInfoEntity;
import com.torbedor.iReader.voice.util.FileCountLimiter;
import com.torbedor.iReader.voice.util.TimeUtils;
import com.torbedor.net.HttpChannel;
import com.torbedor.router.api.Router;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceChapterFetcher {

    /**
     * Age after which a cache file counts as stale for both loaders; a stale file can still be
     * used when the network type is -1.
     */
    private static final long CACHE_EXPIRE_MS = TimeUtils.hour2Millisecond(12);
    /**
     * One lock shared by both background writers, so each write and its FileCountLimiter pass run
     * one at a time.
     */
    private static Object SYNC_LOCK = new Object();

    /**
     * Fallback count for type 27: reads the chapters-info file as a bare JSON array and returns
     * its length. A missing file, or any read or parse error, gives 0.
     */
    private static int countChaptersInFile(int albumId) {
        int count = 0;
        String path = DownloadManager.instance().createPath(27)
                .getChaptersInfoPath(String.valueOf(albumId));
        if (new File(path).exists()) {
            try {
                String text = FileUtil.read(path);
                JSONArray array = new JSONArray(text);
                count = array.length();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        return count;
    }

    /**
     * Fallback count for type 26: reads the chapterCount field of the book-info file through
     * BookInfoEntity. A missing file, or any exception while reading, parsing or dereferencing the
     * entity, gives 0.
     */
    private static int countChaptersInBookInfo(int albumId) {
        int count = 0;
        String path = DownloadManager.instance().createPath(26)
                .getBookInfoPath(String.valueOf(albumId));
        if (new File(path).exists()) {
            try {
                String text = FileUtil.read(path);
                BookInfoEntity entity = JsonUtil.parseObject(text, BookInfoEntity.class);
                count = entity.chapterCount;
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        return count;
    }

    /**
     * The comparison is a strict greater-than, so a file exactly expireMs old still counts as
     * fresh. File.lastModified returns 0 for a missing file, which makes such a file expired.
     */
    private static boolean isFileExpired(File file, long expireMs) {
        return System.currentTimeMillis() - file.lastModified() > expireMs;
    }

    /**
     * Puts the album (map keys albumId, albumName and type, 26 or 27; without "type" the type is
     * i, as AlbumDownloadLogic passes it) on the shelf as a book row, unless it is there already,
     * and refreshes the host's shelf.
     */
    public static void insertBook(int i, HashMap<String, String> map) {
        // A "type" entry overrides the parameter. Integer.parseInt throws NumberFormatException
        // when type or albumId is missing or not a number, and that happens before anything is
        // written.
        int type = map.containsKey("type") ? Integer.parseInt(map.get("type")) : i;
        int albumId = Integer.parseInt(map.get("albumId"));
        if (queryBookExist(albumId, type)) {
            return;
        }
        BookItem book = new BookItem();
        // The shelf row points at the same book-info cache file that loadBookInfo and
        // mergeBookInfoAsync use for this album.
        book.mFile = DownloadManager.instance().createPath(type).getBookInfoPath(String.valueOf(albumId));
        book.mName = map.get("albumName");
        book.mType = type;
        book.mBookID = albumId;
        // The cover name is the hash of the id string: albumId 5 gives "5".hashCode() = 53, so the
        // cover is 53.jpg in the cover directory.
        book.mCoverPath = AppPaths.getCoverDir() + String.valueOf(albumId).hashCode() + ".jpg";
        book.mReadTime = System.currentTimeMillis();
        book.mClass = ReadSettingsManager.getInstance().getGeneralConfig().bookShelfClassName;
        DBAdapter.getInstance().insertBook(book);
        // The shelf refresh is posted to the UI thread and runs after the database insert above.
        AppState.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Router.getInstance().navigation(IBookShelfProvider.class, "/plugin/pluginwebdiff_bookshelf_shortstory/bookshelf").refresh();
            }
        });
    }

    public static boolean queryBookExist(int bookId, int type) {
        BookItem book = DBAdapter.getInstance().queryBookById(bookId);
        // The row is looked up by id alone. A row with the same id but another type gives false,
        // and insertBook then goes on to insert.
        return book != null && book.mType == type;
    }

    /**
     * Counts chapters from this type's cached chapter list when that file parses; a parsed file
     * returns its size, even when the size is 0. Otherwise it falls back by type, and types other
     * than 26 and 27 give 0.
     */
    public static int getChapterCount(int albumType, int albumId) {

        String path = DownloadManager.instance().createPath(albumType)
                .getChaptersInfoPath(String.valueOf(albumId));
        if (new File(path).exists()) {
            String json = FileUtil.read(path);
            if (!TextUtils.isEmpty(json)) {
                try {
                    List<ChapterBean> list = parse(json);
                    if (list != null) {
                        return list.size();
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        }

        // For type 27 the fallback reads the same chapters-info path as above, but counts a
        // top-level JSON array instead of the wrapped body.detail.programList form that parse
        // expects.
        if (albumType == 26) {
            return countChaptersInBookInfo(albumId);
        } else if (albumType == 27) {
            return countChaptersInFile(albumId);
        }

        return 0;
    }

    /**
     * Starts a new thread for each call, and the caller does not wait for it. Inside the lock it
     * creates the parent directories, writes the content whole, and then runs a FileCountLimiter
     * pass on the written file.
     */
    static void writeChapterListAsync(final String path, final String content) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (SYNC_LOCK) {
                    File file = FileUtil.createDirWithFile(path);
                    FileUtil.writeFile(content.getBytes(), path);
                    FileCountLimiter checker = new FileCountLimiter(file, ".a", 1000, 10);
                    checker.check();
                }
            }
        }).start();
    }

    /**
     * Works like writeChapterListAsync, but keeps the sortTime of the album already in the file.
     * Both the old and the new JSON are read as AlbumItem, and the new item is written with the
     * old sortTime. If either conversion throws JSONCodeException or JSONException, the new
     * content is written unchanged.
     */
    static void mergeBookInfoAsync(final String path, final String content) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (SYNC_LOCK) {
                    File file = FileUtil.createDirWithFile(path);
                    String oldContent = FileUtil.read(path);
                    try {
                        AlbumItem oldItem = PluginBridge.jsonToObject(oldContent, AlbumItem.class);
                        AlbumItem newItem = PluginBridge.jsonToObject(content, AlbumItem.class);
                        newItem.sortTime = oldItem.sortTime;
                        FileUtil.writeFile(JSON.toJSONString(newItem).getBytes(), path);
                    } catch (JSONCodeException e) {
                        FileUtil.writeFile(content.getBytes(), path);
                        LogUtil.e(e);
                    } catch (JSONException e) {
                        FileUtil.writeFile(content.getBytes(), path);
                        LogUtil.e(e);
                    }
                    FileCountLimiter checker = new FileCountLimiter(file, ".a", 1000, 10);
                    checker.check();
                }
            }
        }).start();
    }

    /**
     * A usable cache file is posted to the callback first, and the network request is then sent
     * every time. The callback can therefore get onFinish twice (cached, then fresh), or onFinish
     * followed by onError.
     */
    public static void loadBookInfo(final int albumType, final int albumId, final int programId, final PluginBridge.BookInfoCallback callback) {
        String cachePath = DownloadManager.instance().createPath(albumType)
                .getBookInfoPath(String.valueOf(albumId));

        File cacheFile = new File(cachePath);
        // The cache is usable when the file exists and is either younger than CACHE_EXPIRE_MS or
        // the network type is -1. An empty file is skipped without any callback.
        if (cacheFile.exists() && (!isFileExpired(cacheFile, CACHE_EXPIRE_MS) || PluginBridge.getNetType() == -1)) {
            final String finalCacheJson = FileUtil.read(cachePath);
            if (!TextUtils.isEmpty(finalCacheJson)) {
                AppState.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFinish(albumType, albumId, finalCacheJson);
                        }
                    }
                });
            }
        }

        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new BookInfoHttpListener(albumType, cachePath, callback, albumId));
        StringBuilder sbUrl = new StringBuilder();
        // Parameters are appended to UrlBuilder's base URL. The timestamp makes each URL distinct,
        // and plug carries the bookstore plugin version cast to int.
        sbUrl.append(UrlBuilder.appendURLParamNoSign(UrlBuilder.getVoiceAlbumInfoUrl(albumType)));
        sbUrl.append("&id=").append(albumId);
        sbUrl.append("&reqType=").append(albumType);
        sbUrl.append("&plug=").append((int) PluginManager.getPluginVersion("pluginwebdiff_bookstore"));
        sbUrl.append("&programId=").append(programId);
        sbUrl.append("&timestamp=").append(System.currentTimeMillis());
        ch.getUrlString(sbUrl.toString());
    }

    /**
     * size is the page size of the single page requested, and -1 asks for the whole list. flag is
     * sent as hasHeader, and cacheMode takes HttpChannel.CacheMode request types.
     */
    public static void loadChapterList(final int albumType, final int albumId, final int size, final int flag, final PluginBridge.ChapterListCallback callback, int cacheMode) {

        String chapterListPath = DownloadManager.instance().createPath(albumType)
                .getChaptersInfoPath(String.valueOf(albumId));

        File cacheFile = new File(chapterListPath);
        // Only CACHE_ELSE_NET and CACHE_ONLE may read the cache file here. Other modes, and every
        // mode when the file is absent, go on to the network request.
        boolean cacheMustExist = cacheMode == HttpChannel.CacheMode.CACHE_ELSE_NET.getRequstType() ||
                cacheMode == HttpChannel.CacheMode.CACHE_ONLE.getRequstType();

        if (cacheFile.exists() && cacheMustExist) {
            // Within those two modes the cache is read when it is fresh, when the network type is
            // -1, or in any case for CACHE_ONLE. A stale file while online in CACHE_ELSE_NET falls
            // through to the network.
            if (!isFileExpired(cacheFile, CACHE_EXPIRE_MS)
                    || PluginBridge.getNetType() == -1
                    || cacheMode == HttpChannel.CacheMode.CACHE_ONLE.getRequstType()) {
                // The loader reads and parses on a ThreadPool worker and gives no callback when
                // the file is empty or cannot be parsed.
                ChapterListCacheLoader loader = new ChapterListCacheLoader(chapterListPath, cacheMode, size, albumId, albumType, callback);
                ThreadPool.submit(loader);
                if (cacheMode != HttpChannel.CacheMode.CACHE_THEN_NET.ordinal()) {
                    return;
                }
            }
        }

        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new ChapterListHttpListener(albumId, albumType, chapterListPath, callback));
        StringBuilder sbUrl = new StringBuilder();
        sbUrl.append(UrlBuilder.appendURLParamNoSign(UrlBuilder.getVoiceChapterListUrl(albumType)));
        sbUrl.append("&id=").append(albumId);
        sbUrl.append("&type=2");
        sbUrl.append("&hasHeader=").append(flag);
        sbUrl.append("&reqType=").append(albumType);
        sbUrl.append("&page=").append(1);
        sbUrl.append("&pageSize=").append(size);
        // Example: size 50 sends pageSize=50&isAll=0, while size -1 sends pageSize=-1&isAll=1.
        sbUrl.append("&isAll=").append(size == -1 ? 1 : 0);
        sbUrl.append("&timestamp=").append(System.currentTimeMillis());
        sbUrl.append("&plug=").append((int) PluginManager.getPluginVersion("pluginwebdiff_bookstore"));
        ch.getUrlString(sbUrl.toString());
    }

    /**
     * Parses the wrapped response form body.detail.programList into ChapterBean objects. Any
     * exception, such as a missing body or detail object, is logged and gives null rather than a
     * partial list. An empty array gives an empty list.
     */
    public static ArrayList<ChapterBean> parse(String jsonStr) {
        ArrayList<ChapterBean> list = null;
        try {
            JSONObject resJson = new JSONObject(jsonStr);
            JSONObject body = resJson.optJSONObject("body");
            JSONObject detail = body.optJSONObject("detail");
            // optString returns the JSON text of programList when it is a nested array, and
            // returns the value as it is when programList is a string.
            String chapterList = detail.optString("programList");

            list = new ArrayList<ChapterBean>();

            StringReader textReader = new StringReader(chapterList);
            // fastjson's JSONReader reads the array one element at a time, binding each element to
            // a ChapterBean.
            JSONReader jsonReader = new JSONReader(textReader);
            jsonReader.startArray();
            while (jsonReader.hasNext()) {
                ChapterBean bean = jsonReader.readObject(ChapterBean.class);
                list.add(bean);
            }
            jsonReader.endArray();
            jsonReader.close();
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
        return list;
    }
}
