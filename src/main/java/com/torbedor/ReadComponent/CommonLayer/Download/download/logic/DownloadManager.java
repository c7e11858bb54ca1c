/*
 * Singleton that owns two FileManager/PathProvider pairs, chosen by type code 26 or 27, and moves
 * download tasks from legacy storage into DownloadTaskDao. migrateDownloadTasks reads each type's
 * legacy XML list through loadDownloadList, which rebuilds every entry with loadTask. loadTask
 * reads current-format info files through loadTaskFromFiles, or legacy files through
 * loadLegacyTask; the legacy branch also rewrites those files at the current paths. Parsed book
 * info and chapter lists are cached in two maps keyed by file path, so all chapters of one book
 * share a single read.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.batch.model.AlbumChapter;
import com.torbedor.iReader.batch.model.AlbumInfo;
import com.torbedor.iReader.batch.model.AlbumItem;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.voice.ChapterXmlParser;
import com.torbedor.iReader.voice.down.DownloadStatus;
import com.torbedor.iReader.voice.entity.BookInfoEntity;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.entity.ChapterInfo;
import com.torbedor.iReader.voice.util.FileCountLimiter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DownloadManager {
    public static final String TAG = "e";
    private static volatile DownloadManager sInstance;

    /**
     * Book info parsed from an info file, keyed by that file's path. Nothing in this class removes
     * entries, so each file is parsed once for the life of the singleton.
     */
    private Map<String, AlbumItem> bookInfoCache = new LinkedHashMap<>();
    /**
     * Chapter lists keyed by chapter-info file path. Only non-null lists are stored, so a failed
     * read is tried again on the next lookup.
     */
    private Map<String, List<ChapterBean>> chapterListCache = new LinkedHashMap<>();

    private FileManager bookFileManager;
    private PathProvider bookPathProvider;

    private FileManager voiceFileManager;
    private PathProvider voicePathProvider;

    /**
     * Builds both pairs eagerly. createFileManager and createPath then return these same instances
     * rather than new ones.
     */
    private DownloadManager() {
        bookFileManager = new DownloadStorageImpl();
        bookPathProvider = new DefaultPathProvider();
        voiceFileManager = new DownloadFileManagerImpl();
        voicePathProvider = new DownloadPathProvider();
    }

    public static DownloadManager instance() {
        // Double-checked locking. The outer check skips the lock once the instance exists. The
        // inner check stops two racing threads from both constructing. volatile makes the fully
        // built object visible to other threads.
        if (sInstance == null) {
            synchronized (DownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 26 returns voiceFileManager and 27 returns bookFileManager. Any other code throws
     * RuntimeException, so callers must pass one of those two.
     */
    public FileManager createFileManager(int type) {
        FileManager fileManager = null;
        switch (type) {
            case 26:
                fileManager = voiceFileManager;
                break;
            case 27:
                fileManager = bookFileManager;
                break;
            default:
                throw new RuntimeException("createFileManager类型不对");
        }
        return fileManager;
    }

    /**
     * Same mapping as createFileManager: 26 returns voicePathProvider, 27 returns
     * bookPathProvider, and anything else throws.
     */
    public PathProvider createPath(int type) {
        PathProvider pathProvider = null;
        switch (type) {
            case 26:
                pathProvider = voicePathProvider;
                break;
            case 27:
                pathProvider = bookPathProvider;
                break;
            default:
                throw new RuntimeException("createPath类型不对");
        }
        return pathProvider;
    }

    /**
     * If both current-format files exist, they are read. If neither exists, the legacy names are
     * tried, and conversion runs when at least one legacy file is present. If exactly one current
     * file exists, or no file of either kind exists, the result is null. Example for type 27:
     * 5_bk.a present but 5_cp.a missing gives null without looking at legacy files.
     */
    @Deprecated
    private DownloadTask loadTask(int bookId, int chapterId, int bookType) throws Exception {
        String bookInfoPath = createPath(bookType).getBookInfoPath(String.valueOf(bookId));
        String chaptersInfoPath = createPath(bookType).getChaptersInfoPath(String.valueOf(bookId));
        if (FileUtil.isExist(bookInfoPath) && FileUtil.isExist(chaptersInfoPath)) {
            return loadTaskFromFiles(bookId, chapterId, bookInfoPath, chaptersInfoPath);
        } else {
            if (!FileUtil.isExist(bookInfoPath) && !FileUtil.isExist(chaptersInfoPath)) {
                bookInfoPath = createPath(bookType).getLegacyBookInfoPath(bookId);
                chaptersInfoPath = createPath(bookType).getLegacyChaptersInfoPath(bookId);
                if (!FileUtil.isExist(bookInfoPath) && !FileUtil.isExist(chaptersInfoPath)) {
                    return null;
                } else {
                    return loadLegacyTask(bookId, chapterId, bookType, bookInfoPath, chaptersInfoPath);
                }
            } else {
                return null;
            }
        }
    }

    /**
     * An empty merged map returns before the DAO is queried or any file is deleted. Any exception
     * is logged and swallowed, and an exception before saveDownloadTasks leaves the legacy lists
     * on disk.
     */
    @Deprecated
    void migrateDownloadTasks() {
        try {
            Map<String, DownloadTask> voiceTask = loadDownloadList(26);
            Map<String, DownloadTask> bookTask = loadDownloadList(27);
            // Both maps are keyed by media file path, and voice entries are put last, so they
            // replace a book entry with the same key.
            bookTask.putAll(voiceTask);
            if (bookTask.isEmpty()) {
                return;
            }
            List<DownloadTask> newTasks = new ArrayList<>(bookTask.values());
            List<DownloadTask> originTasks = DownloadTaskDao.getInstance().queryAll();
            for (DownloadTask newTask : newTasks) {
                boolean existed = false;
                // Deduplicates by book id and chapter id together. Each merged task is appended to
                // the DAO's current list only when no existing task matches both ids.
                for (DownloadTask originTask : originTasks) {
                    if (originTask.mBookId == newTask.mBookId && originTask.mChapterId == newTask.mChapterId) {
                        existed = true;
                        break;
                    }
                }
                if (!existed) {
                    originTasks.add(newTask);
                }
            }
            String voice = voicePathProvider.getLegacyDownloadListPath();
            String book = bookPathProvider.getLegacyDownloadListPath();
            saveDownloadTasks(voice, book, originTasks);
        } catch (Exception e) {
            LogUtil.E(TAG, "migrateDownloadTaskSilently出错 "+e.getMessage());
        }
    }

    /**
     * Deletes both legacy list files first, then inserts the full list it is given, which includes
     * the tasks queryAll returned.
     */
    private void saveDownloadTasks(String voicePath, String bookPath, List<DownloadTask> tasks) {
        FileUtil.deleteFileSafe(voicePath);
        FileUtil.deleteFileSafe(bookPath);
        DownloadTaskDao.getInstance().insert((ArrayList<DownloadTask>) tasks);
    }

    /**
     * A missing file, an empty file or a JSON error (which is logged) gives null, and callers
     * treat null as "no task".
     */
    private AlbumItem readBookInfo(String bookFilePath) {
        if (FileUtil.isExist(bookFilePath)) {
            String bookJson = FileUtil.read(bookFilePath);
            if (!TextUtils.isEmpty(bookJson)) {
                try {
                    return PluginBridge.jsonToObject(bookJson, AlbumItem.class);
                } catch (JSONCodeException | JSONException e) {
                    LogUtil.e(e);
                }
            }
        }
        return null;
    }

    /**
     * Copies the legacy voice fields and stamps typeCode "26", which loadLegacyTask later parses
     * back as the task's type.
     */
    @Deprecated
    private AlbumItem convertVoiceInfo(BookInfoEntity bookInfoEntity) {
        AlbumItem albumItem = new AlbumItem();
        albumItem.trackId = bookInfoEntity.bookId;
        albumItem.trackName = bookInfoEntity.bookName;
        albumItem.author = bookInfoEntity.author;
        albumItem.speakerName = bookInfoEntity.speakerName;
        albumItem.typeCode = String.valueOf(26);
        return albumItem;
    }

    /**
     * Book counterpart of convertVoiceInfo with typeCode "27". A null input gives null, so
     * readBookInfoByType can pass its parse result straight through.
     */
    @Deprecated
    private AlbumItem convertBookInfo(AlbumInfo albumInfo) {
        if (albumInfo == null) {
            return null;
        }
        AlbumItem albumItem = new AlbumItem();
        albumItem.trackId = albumInfo.albumId;
        albumItem.trackName = albumInfo.name;
        albumItem.author = "";
        albumItem.speakerName = albumInfo.speakerName;
        albumItem.typeCode = String.valueOf(27);
        return albumItem;
    }

    /**
     * Maps each AlbumChapter to a ChapterBean of type 27, turning free into 1 or 0 and size into a
     * string. It then saves the list as JSON at currentPath through writeBookInfo, which deletes
     * legacyPath only when the write succeeds.
     */
    @Deprecated
    private List<ChapterBean> convertBookChapters(int mBookId, String mBookName, List<AlbumChapter> albumChapters, String legacyPath, String currentPath) {
        List<ChapterBean> chapterBeans = new ArrayList<>();
        for (AlbumChapter albumChapter : albumChapters) {
            ChapterBean chapterBean = new ChapterBean();
            chapterBean.mBookId = mBookId;
            chapterBean.mChapterId = albumChapter.chapterId;
            chapterBean.mChapterName = albumChapter.chapterName;
            chapterBean.mBookName = mBookName;
            chapterBean.mType = 27;
            chapterBean.mDuration = albumChapter.duration;
            chapterBean.isFree = albumChapter.free ? 1 : 0;
            chapterBean.mSize = String.valueOf(albumChapter.size);
            chapterBeans.add(chapterBean);
        }
        writeBookInfo(legacyPath, currentPath, JSON.toJSONString(chapterBeans));
        LogUtil.D(TAG, "迁移节目信息 "+JSON.toJSONString(chapterBeans));
        return chapterBeans;
    }

    /**
     * Voice counterpart of convertBookChapters: it stamps type 26 and reads duration through
     * getDuration.
     */
    @Deprecated
    private List<ChapterBean> convertVoiceChapters(int mBookId, String mBookName, List<ChapterInfo> voiceChapters, String legacyPath, String currentPath) {
        List<ChapterBean> chapterBeans = new ArrayList<>();
        for (ChapterInfo voiceChapter : voiceChapters) {
            ChapterBean chapterBean = new ChapterBean();
            chapterBean.mBookId = mBookId;
            chapterBean.mChapterId = voiceChapter.chapterId;
            chapterBean.mChapterName = voiceChapter.chapterName;
            chapterBean.mBookName = mBookName;
            chapterBean.mType = 26;
            chapterBean.mDuration = voiceChapter.getDuration();
            chapterBean.isFree = voiceChapter.isFree ? 1 : 0;
            chapterBean.mSize = String.valueOf(voiceChapter.size);
            chapterBeans.add(chapterBean);
        }
        writeBookInfo(legacyPath, currentPath, JSON.toJSONString(chapterBeans));
        LogUtil.D(TAG, "迁移节目信息 "+JSON.toJSONString(chapterBeans));
        return chapterBeans;
    }

    /**
     * Accepts two layouts: a JSON object whose body.detail.programList holds the chapter array, or
     * a bare chapter array. Building a JSONObject from a bare array throws JSONException, and that
     * exception sends the whole text to the second parse. A missing or empty file gives null.
     */
    private List<ChapterBean> readChapterList(String chaptersInfoFilePath) throws Exception {
        if (FileUtil.isExist(chaptersInfoFilePath)) {
            String chaptersJson = FileUtil.read(chaptersInfoFilePath);
            if (!TextUtils.isEmpty(chaptersJson)) {
                List<ChapterBean> beans;
                try {
                    JSONObject jsonObject = new JSONObject(chaptersJson);
                    JSONArray jsonArray = jsonObject.optJSONObject("body")
                            .optJSONObject("detail")
                            .optJSONArray("programList");
                    beans = JSON.parseArray(jsonArray.toString(), ChapterBean.class);
                } catch (JSONException e) {
                    beans = JSON.parseArray(chaptersJson, ChapterBean.class);
                }
                return beans;
            }
        }
        return null;
    }

    /**
     * Reads a legacy book info file in the format of its type: 27 as AlbumInfo JSON and 26 as
     * BookInfoEntity JSON, each converted to an AlbumItem. Any other type, a missing or empty
     * file, or a parse error (which is logged) gives null.
     */
    @Deprecated
    private AlbumItem readBookInfoByType(int bookType, String bookFilePath) {
        if (FileUtil.isExist(bookFilePath)) {
            String bookJson = FileUtil.read(bookFilePath);
            if (!TextUtils.isEmpty(bookJson)) {
                try {
                    if (27 == bookType) {
                        AlbumInfo albumInfo = PluginBridge.jsonToObject(bookJson, AlbumInfo.class);
                        return convertBookInfo(albumInfo);
                    } else if (26 == bookType) {
                        BookInfoEntity albumInfo = PluginBridge.jsonToObject(bookJson, BookInfoEntity.class);
                        return convertVoiceInfo(albumInfo);
                    }
                } catch (JSONCodeException | JSONException e) {
                    LogUtil.e(e);
                }
            }
        }
        return null;
    }

    /**
     * Converts a legacy chapter file and, as a side effect, writes the result to the current
     * chapters path and removes the legacy file. Type 27 is read as a JSON array of AlbumChapter,
     * type 26 as XML through ChapterXmlParser, and other types give null. On JSONException the
     * text is read as a ChapterBean array instead, and nothing is rewritten.
     */
    @Deprecated
    private List<ChapterBean> readChapterListByType(int bookId, String bookName, int bookType, String chaptersInfoFilePath) throws Exception {
        if (FileUtil.isExist(chaptersInfoFilePath)) {
            String chaptersJson = FileUtil.read(chaptersInfoFilePath);
            if (!TextUtils.isEmpty(chaptersJson)) {
                List<ChapterBean> chapterBeans;
                try {
                    String newChaptersInfoFilePath = createPath(bookType).getChaptersInfoPath(String.valueOf(bookId));
                    if (27 == bookType) {
                        List<AlbumChapter> albumChapters = PluginBridge.jsonToArray(chaptersJson, AlbumChapter.class);
                        chapterBeans = convertBookChapters(bookId, bookName, albumChapters, chaptersInfoFilePath, newChaptersInfoFilePath);
                    } else if (26 == bookType) {
                        List<ChapterInfo> voiceChapters = ChapterXmlParser.pareChaptersXml(chaptersJson, 0);
                        chapterBeans = convertVoiceChapters(bookId, bookName, voiceChapters, chaptersInfoFilePath, newChaptersInfoFilePath);
                    } else {
                        return null;
                    }
                } catch (JSONException e) {
                    chapterBeans = JSON.parseArray(chaptersJson, ChapterBean.class);
                }
                return chapterBeans;
            }
        }
        return null;
    }

    /**
     * Rebuilds one task per DownTasker element from its book_id, chapter_id and file_size
     * attributes. A missing list file gives an empty map. Entries whose info files can't be
     * resolved are dropped. A non-numeric attribute makes the parse throw, which aborts the whole
     * list.
     */
    @Deprecated
    public Map<String, DownloadTask> loadDownloadList(int bookType) throws Exception {
        String downloadListPath = createPath(bookType).getLegacyDownloadListPath();
        Map<String, DownloadTask> result = new LinkedHashMap<>();
        if (!FileUtil.isExist(downloadListPath)) {
            return result;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // Asks the parser to reject documents that declare a DOCTYPE. A parser without that
            // feature throws ParserConfigurationException, which is ignored so that the list is
            // still parsed.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // the parser does not support this feature
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(new File(downloadListPath));
        Element root = document.getDocumentElement();
        NodeList downTaskerList = root.getElementsByTagName("DownTasker");

        for (int i = 0; i < downTaskerList.getLength(); i++) {
            Element element = (Element) downTaskerList.item(i);
            int bookId = Integer.parseInt(element.getAttribute("book_id"));
            int chapterId = Integer.parseInt(element.getAttribute("chapter_id"));
            long fileSize = Long.parseLong(element.getAttribute("file_size"));
            DownloadTask task = loadTask(bookId, chapterId, bookType);
            if (task != null) {
                // The size comes from the list entry rather than the info files, so it is set
                // after loadTask has built the task.
                task.mFileSize = fileSize;
                // Keyed by media file path, so a later entry with the same path replaces the
                // earlier one.
                result.put(task.mMediaFilePath, task);
            }
        }
        return result;
    }

    /**
     * Converts the book info first. The AlbumItem is cached under the legacy path and rewritten as
     * JSON at the current path, and the legacy file is deleted if that write succeeds. Chapters
     * are read only when the book info parsed, because its trackName is passed to the chapter
     * conversion.
     */
    @Deprecated
    private DownloadTask loadLegacyTask(int bookId, int chapterId, int bookType, String bookFilePath, String chaptersInfoFilePath) throws Exception {
        List<ChapterBean> chapterList = null;

        AlbumItem bookBean = readBookInfoByType(bookType, bookFilePath);
        if (bookBean != null) {
            bookInfoCache.put(bookFilePath, bookBean);
            String oldBookFilePath = createPath(bookType).getLegacyBookInfoPath(bookId);
            String newBookFilePath = createPath(bookType).getBookInfoPath(String.valueOf(bookId));
            String bookJson = JSON.toJSONString(bookBean);
            writeBookInfo(oldBookFilePath, newBookFilePath, bookJson);

            chapterList = readChapterListByType(bookId, bookBean.trackName, bookType, chaptersInfoFilePath);
            if (chapterList != null) {
                chapterListCache.put(chaptersInfoFilePath, chapterList);
            }
        }

        DownloadTask task = null;
        if (bookBean != null && !StringUtil.isEmptyNull(bookBean.typeCode) && chapterList != null) {
            ChapterBean targetChapter = null;
            for (ChapterBean ch : chapterList) {
                if (ch.mChapterId == chapterId) {
                    targetChapter = ch;
                    break;
                }
            }
            // A task exists only when chapterId is in the list. It starts STOP with downloadStatus
            // 0, and its type is parsed from the typeCode set during conversion.
            if (targetChapter != null) {
                task = new DownloadTask(bookId, bookBean.trackName, chapterId, targetChapter.mChapterName,
                        Integer.parseInt(bookBean.typeCode));
                task.mDownloadInfo.downloadStatus = 0;
                task.mStatus = DownloadStatus.STOP;
            }
        }
        return task;
    }

    /**
     * Checks both caches first and reads the files only on a miss, so the many list entries of one
     * book parse its files once. A task needs parsed book info with a non-empty typeCode and a
     * chapter list; the first chapter whose id matches is used, and otherwise the result is null.
     */
    private DownloadTask loadTaskFromFiles(int bookId, int chapterId, String bookFilePath, String chaptersInfoFilePath) throws Exception {
        DownloadTask task = null;
        AlbumItem bookBean = bookInfoCache.get(bookFilePath);
        List<ChapterBean> chapterList = chapterListCache.get(chaptersInfoFilePath);
        if (bookBean == null) {
            bookBean = readBookInfo(bookFilePath);
            if (bookBean != null) {
                bookInfoCache.put(bookFilePath, bookBean);
            }
        }

        if (chapterList == null) {
            chapterList = readChapterList(chaptersInfoFilePath);
            if (chapterList != null) {
                chapterListCache.put(chaptersInfoFilePath, chapterList);
            }
        }
        if (bookBean != null && !StringUtil.isEmptyNull(bookBean.typeCode) && chapterList != null) {
            ChapterBean targetChapter = null;
            for (ChapterBean ch : chapterList) {
                if (ch.mChapterId == chapterId) {
                    targetChapter = ch;
                    break;
                }
            }
            if (targetChapter != null) {
                task = new DownloadTask(bookId, bookBean.trackName, chapterId, targetChapter.mChapterName,
                        Integer.parseInt(bookBean.typeCode));
                task.mStatus = DownloadStatus.STOP;
                task.mDownloadInfo.downloadStatus = 0;
            }
        }
        return task;
    }

    /**
     * Creates the target directory and writes bookJson there. The old file is deleted only when
     * the write reports success, so a failed write leaves the legacy data in place. Afterwards it
     * runs a FileCountLimiter check over that directory for files ending in ".a".
     */
    @Deprecated
    private static void writeBookInfo(String oldBookFilePath, String newBookFilePath, String bookJson) {
        File bookDir = FileUtil.createDirWithFile(newBookFilePath);
        if (FileUtil.writeFile(bookJson.getBytes(), newBookFilePath)) {
            FileUtil.deleteFileSafe(oldBookFilePath);
        }
        new FileCountLimiter(bookDir, ".a", 1000, 10).check();
    }
}
