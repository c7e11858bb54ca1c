package com.torbedor.iReader.JNI;

import android.os.Handler;
import android.os.Message;

import com.torbedor.iReader.JNI.engine.JNIImageInfo;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.highlight.MarkResult;
import com.torbedor.iReader.JNI.parser.BookInfo;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.EBK3ChapterItem;
import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Plug.Tts.LoadDirction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the native reading engine (the renderer of the JNI library, which cannot be had).
 * It is plain: it opens a book file that exists (.txt and other files as UTF-8 text split at
 * chapter headings, .epub by its spine, .zyepub by the chapter files "c-N.zycp" beside it or the
 * catalog the app pushes, .ebk3 by the catalog the app pushes and the chapter files it appends;
 * a .zyepub book's id is the name of its folder; an .ebk3 book's id, chapter count and name
 * are its header line "EBK3 &lt;bookId&gt; &lt;chapterCount&gt; &lt;name&gt;"), reports back
 * through the handler codes the reader expects (90002 open started, 90004 open succeeded,
 * 90003 / 90005 open failed; 90016 chapter list needed, 90009 chapter needed, 90037 page
 * shown, 90006 / 90007 first and last page), keeps a current chapter and offset, and answers
 * position, chapter, catalog and TTS-content queries from what it holds.
 * Positions are "chapterIndex:charOffset" strings. There is no DRM, no typesetting beyond plain
 * lines (see UICore) and no script support; an epub chapter lists the images its XHTML names. An
 * epub whose spine names chapters the file does not carry is a trial (BookInfo.mIsTrail).
 */
public class core {

    /** Open failed, the book file is missing or unreadable. */
    public static final int ERR_OPEN_FILE = 2;
    /** Open failed, the file's format could not be read. */
    public static final int ERR_OPEN_FORMAT = 3;
    /** A chapter's content is missing (ReturnCodeMapper: 90009). */
    public static final int ERR_CHAP_MISSING = 601;
    /** There is no further chapter (ReturnCodeMapper: 510). */
    public static final int ERR_LAST_CHAP = 604;
    /** There is no earlier chapter (ReturnCodeMapper: 511). */
    public static final int ERR_FIRST_CHAP = 605;

    private static final Pattern TXT_HEADING = Pattern.compile(
            "^[ \\t\\u3000]*(第[0-9０-９零〇一二两三四五六七八九十百千万]+[章节回卷集部篇][^\\n]{0,40}|(?i:chapter)[ \\t]+[0-9IVXLC]+[^\\n]{0,40})[ \\t]*$",
            Pattern.MULTILINE);
    private static final Pattern SENTENCE_END = Pattern.compile("[。！？!?；;…]+[”\"’']?|\\.(?=\\s)|\\n");
    private static final Pattern TRAILING_NUMBER = Pattern.compile("(\\d+)\\.[A-Za-z0-9]+$");

    /** Engine-wide state set by the app (serialized-epub root, dictionary, DRM clock). */
    private static String serialEpubDataPath;
    private static String dictPath;
    private static long timeOffsetSeconds;

    /** A chapter as the engine holds it. Text is read on first use, when it has a file. */
    protected static class Chapter {
        String name;
        int level;
        int id;
        int wordCount;
        int editVersion;
        boolean deleted;
        String file;
        String zipEntry;
        String text;

        Chapter(String name, int id) {
            this.name = name;
            this.id = id;
        }
    }

    protected final JNIHandler jniHandler;
    protected JNITokenLoader tokenLoader;
    protected JNIChapterPatchLoadCallback chapterPatchLoadCallback;

    protected String bookPath;
    protected BookInfo bookInfo;
    protected boolean bookOpened;
    protected boolean positionOpened;
    protected final List<Chapter> chapters = new ArrayList<Chapter>();
    private final List<Chapter> pushedCatalog = new ArrayList<Chapter>();
    private boolean catalogCompleted;
    protected int curChap;
    protected int curOffset;
    protected int pendingChap = -1;
    protected ZLError openError;
    protected ZLError lastError;

    private final Map<Long, String[]> highlights = new LinkedHashMap<Long, String[]>();
    protected String selectStart;
    protected String selectEnd;
    private final Map<Integer, String> covers = new HashMap<Integer, String>();
    private String prefaceTitle;

    public core(JNIHandler handler) {
        this.jniHandler = handler;
    }

    // ------------------------------------------------------------------ messages

    protected void sendMessage(int what, int arg1, int arg2, Object obj) {
        Handler handler = jniHandler == null ? null : jniHandler.getHandler();
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what, arg1, arg2, obj));
        }
    }

    // ------------------------------------------------------------------ positions

    public static String createPosition(int chapIndex, int offset, boolean unused) {
        return Math.max(0, chapIndex) + ":" + Math.max(0, offset);
    }

    /** Returns {chapter, offset}, or null when the text is not a position of this engine. */
    protected static int[] parsePosition(String position) {
        if (position == null) {
            return null;
        }
        int sep = position.indexOf(':');
        if (sep <= 0) {
            return null;
        }
        try {
            int chap = Integer.parseInt(position.substring(0, sep).trim());
            int off = Integer.parseInt(position.substring(sep + 1).trim());
            return chap < 0 || off < 0 ? null : new int[]{chap, off};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Orders two positions; an unreadable position sorts before every readable one. */
    public static int comparePosition(String a, String b) {
        int[] pa = parsePosition(a);
        int[] pb = parsePosition(b);
        if (pa == null || pb == null) {
            return pa == pb ? 0 : (pa == null ? -1 : 1);
        }
        if (pa[0] != pb[0]) {
            return pa[0] < pb[0] ? -1 : 1;
        }
        return Integer.compare(pa[1], pb[1]);
    }

    public static int getPositionChapIndex(String position) {
        int[] p = parsePosition(position);
        return p == null ? 0 : p[0];
    }

    public static int getPositionChapIndexContainNegative(String position) {
        int[] p = parsePosition(position);
        return p == null ? -1 : p[0];
    }

    public int getPositionChapterIndex(String position) {
        return getPositionChapIndex(position);
    }

    public int getPositionCatalogIndex(String position) {
        return getPositionChapIndexContainNegative(position);
    }

    /** Moves a position by a number of characters inside its chapter. */
    public String convertPosition(String position, int shift) {
        int[] p = parsePosition(position);
        if (p == null) {
            return null;
        }
        String text = chapterText(p[0]);
        int max = text == null ? 0 : text.length();
        return createPosition(p[0], Math.min(max, Math.max(0, p[1] + shift)), false);
    }

    // ------------------------------------------------------------------ engine-wide settings

    public static void setSerialEpubDataPath(String path) {
        serialEpubDataPath = path;
    }

    public static void setDictPath(String path) {
        dictPath = path;
    }

    /** Takes the server time (seconds) as the DRM clock; returns 0, or -1 for an unreadable time. */
    public static int setMemTime(String timeStamp) {
        try {
            long server = Long.parseLong(timeStamp.trim());
            timeOffsetSeconds = server - System.currentTimeMillis() / 1000;
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Takes the phone's time (seconds) as the DRM clock. */
    public static int setPhoneCurtTime(long seconds) {
        timeOffsetSeconds = seconds - System.currentTimeMillis() / 1000;
        return 0;
    }

    public static long getTimeStamp() {
        return System.currentTimeMillis() / 1000 + timeOffsetSeconds;
    }

    /** No conversion table is held: the text comes back as it is. */
    public static String convertStrFanJian(String text, int mode) {
        return text;
    }

    /** No pinyin table is held: the sort key is the lower-cased text. */
    public static String getPinYinStr(String text) {
        return text == null ? "" : text.toLowerCase();
    }

    public static String getFileMD5(String path) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** A chapter file is taken as whole when it exists and is not empty. */
    public static boolean checkEbk3ChapCRC(String path) {
        File f = path == null ? null : new File(path);
        return f != null && f.isFile() && f.length() > 0;
    }

    /** True when the book file itself holds the chapter (chapter ids start at 1). */
    public static boolean hasChap(String path, int chapId) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        List<Chapter> list = readChapters(path, typeOf(path));
        return list != null && chapId >= 1 && chapId <= list.size()
                && (list.get(chapId - 1).text != null || list.get(chapId - 1).zipEntry != null);
    }

    /** A downloaded chapter file is kept beside the book file under its own name. */
    public static boolean appendChapFile(String bookPath, String chapPath, int bookId, ZLError error) {
        if (chapPath == null || !new File(chapPath).isFile()) {
            if (error != null) {
                error.code = ERR_CHAP_MISSING;
            }
            return false;
        }
        return true;
    }

    public static boolean appendEpubFile(String bookPath, String chapPath) {
        return chapPath != null && new File(chapPath).isFile();
    }

    /** The stand-in does not read resource headers: an existing resource is version 0. */
    public static int getSerialEpubPubResVersion(String path) {
        return path != null && new File(path).isFile() ? 0 : -1;
    }

    public static BookInfo getFileBookInfo(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        int type = typeOf(path);
        BookInfo info = new BookInfo();
        info.mBookType = type;
        info.mTitle = baseName(path);
        info.mAuthor = "";
        if (type == 5 || type == 24) {
            String opf = readOpf(path);
            if (opf != null) {
                String title = firstGroup(opf, "<dc:title[^>]*>([\\s\\S]*?)</dc:title>");
                String author = firstGroup(opf, "<dc:creator[^>]*>([\\s\\S]*?)</dc:creator>");
                if (title != null && title.trim().length() > 0) {
                    info.mTitle = unescape(title.trim());
                }
                if (author != null) {
                    info.mAuthor = unescape(author.trim());
                }
                // A trial epub names in its spine chapters that the file does not carry.
                info.mIsTrail = type == 5 && spineCount(opf) > readEpubChapters(path).size();
            }
        }
        if (type == 24) {
            info.mBookID = parseIntOr(new File(path).getParentFile().getName(), 0);
        } else if (type == 10) {
            String[] header = ebk3Header(path);
            if (header != null) {
                info.mBookID = parseIntOr(header[1], 0);
                info.mTitle = header[3].trim();
            }
        }
        return info;
    }

    // ------------------------------------------------------------------ opening

    public void setTokenLoader(JNITokenLoader loader) {
        this.tokenLoader = loader;
    }

    public void setChapterPatchLoadCallback(JNIChapterPatchLoadCallback callback) {
        this.chapterPatchLoadCallback = callback;
    }

    /**
     * Reads the book. Returns 0 and posts 90002 then 90004, or returns an error code (also kept in
     * getOpenError) and posts 90002 then 90003 (file missing or unreadable) or 90005 (format).
     */
    public int openBook(String path, String drmTokenPath) {
        close();
        openError = new ZLError();
        sendMessage(90002, 0, 0, null);
        if (path == null || !new File(path).isFile()) {
            openError.code = ERR_OPEN_FILE;
            openError.msg = "file not found: " + path;
            sendMessage(90003, openError.code, 0, null);
            return openError.code;
        }
        int type = typeOf(path);
        List<Chapter> list = readChapters(path, type);
        if (list == null) {
            openError.code = type == 5 ? ERR_OPEN_FORMAT : ERR_OPEN_FILE;
            openError.msg = "cannot read: " + path;
            sendMessage(openError.code == ERR_OPEN_FORMAT ? 90005 : 90003, openError.code, 0, null);
            return openError.code;
        }
        bookPath = path;
        bookInfo = getFileBookInfo(path);
        chapters.addAll(list);
        curChap = 0;
        curOffset = 0;
        bookOpened = true;
        sendMessage(90004, 0, 0, null);
        if (type == 10) {
            // An online book's chapter names and later chapters come from the app's chapter list.
            sendMessage(90016, bookInfo.mBookID, 0, null);
        }
        return 0;
    }

    public boolean isBookOpened() {
        return bookOpened;
    }

    public BookInfo getBookInfo() {
        return bookInfo;
    }

    public ZLError getOpenError() {
        return openError;
    }

    public ZLError getLastError() {
        return lastError;
    }

    /**
     * Moves to the position (the book start when it is empty or unreadable). A chapter whose
     * content is missing gives false with error 601, and 90009 asks the app for it.
     */
    public boolean openPosition(String position, boolean onlineRead) {
        if (!bookOpened) {
            return false;
        }
        if (openError == null) {
            openError = new ZLError();
        }
        int[] p = parsePosition(position);
        int chap = p == null ? 0 : p[0];
        int off = p == null ? 0 : p[1];
        if (chapters.isEmpty()) {
            openError.code = ERR_CHAP_MISSING;
            requestChapter(0);
            return false;
        }
        chap = Math.min(chap, chapters.size() - 1);
        if (chapterText(chap) == null) {
            openError.code = ERR_CHAP_MISSING;
            requestChapter(chap);
            return false;
        }
        openError.code = 0;
        positionOpened = true;
        gotoChapter(chap, off, false);
        return true;
    }

    public void close() {
        bookOpened = false;
        positionOpened = false;
        bookPath = null;
        bookInfo = null;
        chapters.clear();
        curChap = 0;
        curOffset = 0;
        pendingChap = -1;
        highlights.clear();
        selectStart = null;
        selectEnd = null;
    }

    // ------------------------------------------------------------------ catalog pushed by the app

    public void clearCatalogList() {
        pushedCatalog.clear();
    }

    public void addCatalogStart(int version, int publishVersion) {
        pushedCatalog.clear();
    }

    public void addCatalogItem(String name, int wordCount, int chapIndex, int editVersion, boolean deleted) {
        Chapter c = new Chapter(name, chapIndex);
        c.wordCount = wordCount;
        c.editVersion = editVersion;
        c.deleted = deleted;
        pushedCatalog.add(c);
    }

    public void addCatalogData(int chapIndex, int level, String[] files, int[] words, int[] sizes) {
        for (Chapter c : pushedCatalog) {
            if (c.id == chapIndex) {
                c.level = level;
            }
        }
    }

    /**
     * The pushed list becomes the catalog of a book whose chapters come one by one (serialized
     * epub, online book); a text or epub book keeps the chapters of its file.
     */
    public void addCatalogOver() {
        if (bookInfo == null || (bookInfo.mBookType != 24 && bookInfo.mBookType != 9 && bookInfo.mBookType != 10)) {
            return;
        }
        Map<Integer, Chapter> old = new HashMap<Integer, Chapter>();
        for (Chapter c : chapters) {
            old.put(c.id, c);
        }
        chapters.clear();
        for (Chapter c : pushedCatalog) {
            Chapter known = old.get(c.id);
            if (known != null) {
                c.file = known.file;
                c.text = known.text;
            }
            chapters.add(c);
        }
        pushedCatalog.clear();
    }

    public void setCatalogStatus(boolean completed) {
        catalogCompleted = completed;
    }

    public void setCatalogUpdated() {
    }

    public int getCatalogCount() {
        return chapters.size();
    }

    public Object getCatalogItemByPositon(int index) {
        if (index < 0 || index >= chapters.size()) {
            return null;
        }
        Chapter c = chapters.get(index);
        ChapterItem item;
        int type = bookInfo == null ? 1 : bookInfo.mBookType;
        if (type == 24) {
            item = new SerialEpubChapterItem(c.name, index);
        } else if (type == 9 || type == 10) {
            item = new EBK3ChapterItem(c.name, index);
        } else {
            item = new ChapterItem(c.name, index);
        }
        item.mLevel = c.level;
        String text = chapterTextIfPresent(index);
        item.mMissing = text == null;
        item.mLen = text == null ? 0 : text.length();
        item.mWordCount = text == null ? c.wordCount : text.length();
        return item;
    }

    public Object getCatalogItemCur() {
        return getCatalogItemByPositon(curChap);
    }

    public int getCatalogIndexCur() {
        return curChap;
    }

    public int getChapIndexCur() {
        return curChap;
    }

    public int getChapterCatalogIndex(int chapIndex) {
        return chapIndex;
    }

    public int getCatalogIndexByChapterIndexThreadSafety(int chapIndex) {
        return chapIndex;
    }

    public String getChapterNameCur() {
        return curChap < chapters.size() ? chapters.get(curChap).name : null;
    }

    public String getChapterNameByPosition(String position) {
        int chap = getPositionChapIndexContainNegative(position);
        return chap >= 0 && chap < chapters.size() ? chapters.get(chap).name : null;
    }

    public int getChapterWordCount(int chapIndex) {
        String text = chapterTextIfPresent(chapIndex);
        if (text != null) {
            return text.length();
        }
        return chapIndex >= 0 && chapIndex < chapters.size() ? chapters.get(chapIndex).wordCount : 0;
    }

    public int getChapterVersionId(int chapIndex) {
        return chapIndex >= 0 && chapIndex < chapters.size() ? chapters.get(chapIndex).editVersion : -1;
    }

    public boolean hasCatalogChapter(int chapIndex) {
        return chapterTextIfPresent(chapIndex) != null;
    }

    public boolean isMissingChap(int chapIndex) {
        return chapIndex >= 0 && chapIndex < chapters.size() && chapterTextIfPresent(chapIndex) == null;
    }

    public String createPositionByCatalog(int catalogIndex, boolean unused) {
        return catalogIndex >= 0 && catalogIndex < chapters.size() ? createPosition(catalogIndex, 0, false) : null;
    }

    /** The start of the chapter that lies the given number of chapters after the current one. */
    public String getNextChapterPosition(int count, boolean unused) {
        int chap = curChap + count;
        return chap >= 0 && chap < chapters.size() ? createPosition(chap, 0, false) : null;
    }

    // ------------------------------------------------------------------ chapters appended later

    /**
     * Takes a downloaded chapter file; its number (…_N.x or c-N.x, from 1; an online book's …_N.chap2
     * from 0) names the chapter.
     */
    public boolean appendChap(String file, ZLError error) {
        if (file == null || !new File(file).isFile()) {
            if (error != null) {
                error.code = ERR_CHAP_MISSING;
            }
            return false;
        }
        Matcher m = TRAILING_NUMBER.matcher(new File(file).getName());
        int index = m.find() ? Integer.parseInt(m.group(1))
                - (bookInfo != null && (bookInfo.mBookType == 9 || bookInfo.mBookType == 10) ? 0 : 1) : pendingChap;
        if (index < 0) {
            if (error != null) {
                error.code = ERR_CHAP_MISSING;
            }
            return false;
        }
        while (chapters.size() <= index) {
            chapters.add(new Chapter(null, chapters.size()));
        }
        Chapter c = chapters.get(index);
        c.file = file;
        c.text = null;
        if (c.name == null) {
            c.name = String.valueOf(index + 1);
        }
        if (error != null) {
            error.code = 0;
        }
        return true;
    }

    public boolean appendEpub(String file) {
        return appendChap(file, null);
    }

    // ------------------------------------------------------------------ reading position

    public String getPosition() {
        return positionOpened ? createPosition(curChap, curOffset, false) : null;
    }

    public float getPositionPercent() {
        return getPercentByPosition(getPosition());
    }

    /** Share of the book before the position, 0 to 1 (chapters weigh the same). */
    public float getPercentByPosition(String position) {
        int[] p = parsePosition(position);
        if (p == null || chapters.isEmpty()) {
            return 0f;
        }
        String text = chapterTextIfPresent(p[0]);
        float inChap = text == null || text.length() == 0 ? 0f : Math.min(1f, p[1] / (float) text.length());
        return Math.min(1f, (p[0] + inChap) / chapters.size());
    }

    public String getPositionContent() {
        String text = chapterText(curChap);
        if (text == null) {
            return null;
        }
        int start = Math.min(curOffset, text.length());
        return text.substring(start, Math.min(text.length(), start + 100));
    }

    public int[] getCurrentPageParagraphIDs() {
        String text = chapterText(curChap);
        return text == null ? null : new int[]{paragraphIndex(text, curOffset)};
    }

    /** Fee pages written in html are not laid out here, so no page is one. */
    public boolean isHtmlFeePageCur() {
        return false;
    }

    /** Moves to the position; false when it is not a position of the open book. */
    public boolean onGotoPosition(String position) {
        int[] p = parsePosition(position);
        if (p == null || !bookOpened || p[0] >= chapters.size()) {
            return false;
        }
        gotoChapter(p[0], p[1], false);
        return true;
    }

    public void onGotoChap(int chapIndex) {
        if (bookOpened && chapIndex >= 0 && chapIndex < chapters.size()) {
            gotoChapter(chapIndex, 0, false);
        }
    }

    /**
     * Moves to a chapter and offset. A chapter without content is asked for with 90009 (arg1 book
     * id, arg2 chapter index) and reached once the app reports it downloaded.
     */
    protected void gotoChapter(int chap, int offset, boolean fromEnd) {
        String text = chapterText(chap);
        if (text == null) {
            requestChapter(chap);
            return;
        }
        curChap = chap;
        curOffset = Math.max(0, Math.min(offset, text.length()));
        onPositionChanged(fromEnd);
    }

    protected void requestChapter(int chap) {
        pendingChap = chap;
        lastError = new ZLError();
        lastError.code = ERR_CHAP_MISSING;
        int bookId = bookInfo == null ? 0 : bookInfo.mBookID;
        sendMessage(90009, bookId, chap, null);
    }

    /** The app has (or has not) got the chapter asked for with 90009. */
    public void notifyDownLoadChapFinish(boolean success) {
        int chap = pendingChap;
        pendingChap = -1;
        if (success && chap >= 0 && chap < chapters.size() && chapterText(chap) != null) {
            if (positionOpened) {
                gotoChapter(chap, 0, chap < curChap);
            }
        }
    }

    /** Hook for the layout engine: the position moved. */
    protected void onPositionChanged(boolean fromEnd) {
    }

    // ------------------------------------------------------------------ text

    /** The chapter's text, read on first use; null when its content is missing. */
    protected synchronized String chapterText(int chap) {
        if (chap < 0 || chap >= chapters.size()) {
            return null;
        }
        Chapter c = chapters.get(chap);
        if (c.text == null) {
            File f = chapterFile(chap);
            if (f != null && f.isFile()) {
                String raw = readText(f);
                c.text = raw == null ? null : (looksLikeHtml(raw) ? htmlToText(raw) : raw);
            } else if (c.zipEntry != null && bookPath != null) {
                String raw = readZipEntry(bookPath, c.zipEntry);
                c.text = raw == null ? null : htmlToText(raw);
            }
        }
        return c.text;
    }

    private String chapterTextIfPresent(int chap) {
        if (chap < 0 || chap >= chapters.size()) {
            return null;
        }
        Chapter c = chapters.get(chap);
        if (c.text != null) {
            return c.text;
        }
        File f = chapterFile(chap);
        return (f != null && f.isFile()) || c.zipEntry != null ? chapterText(chap) : null;
    }

    private File chapterFile(int chap) {
        Chapter c = chapters.get(chap);
        if (c.file != null) {
            return new File(c.file);
        }
        if (bookInfo != null && bookInfo.mBookType == 24 && bookPath != null) {
            return new File(new File(bookPath).getParentFile(), "c-" + (c.id + 1) + ".zycp");
        }
        return null;
    }

    /**
     * Gives a preview of a chapter: up to len characters from its start, or from its end when
     * fromStart is false.
     */
    public String readStringFromTxt(int chapIndex, int len, boolean fromStart) {
        String text = chapterText(chapIndex);
        if (text == null) {
            return null;
        }
        len = Math.max(0, Math.min(len, text.length()));
        return fromStart ? text.substring(0, len) : text.substring(text.length() - len);
    }

    /**
     * TTS text as sentences from a position: pre gives the sentences before it, next those after
     * the sentence holding it, next_here those from that sentence on. Up to max (at least one)
     * sentences of the position's chapter; when there are none there, the search goes on into the
     * neighbour chapter if chapterRange allows more than one chapter. A missing chapter sets error
     * 601 (and with wait posts 90009); the book's end or start sets 604 or 605.
     */
    public JNIPositionContent[] getTTSContent(String position, int direction, int max, int chapterRange,
                                              boolean wait, ZLError error) {
        int[] p = parsePosition(position);
        if (p == null) {
            p = new int[]{curChap, curOffset};
        }
        int chap = p[0];
        int off = p[1];
        boolean back = direction == LoadDirction.pre.ordinal();
        boolean fromHere = direction == LoadDirction.next_here.ordinal();
        int range = Math.max(1, chapterRange);
        for (int step = 0; step < range; step++) {
            if (chap < 0 || chap >= chapters.size()) {
                setError(error, back ? ERR_FIRST_CHAP : ERR_LAST_CHAP);
                return null;
            }
            String text = chapterText(chap);
            if (text == null) {
                setError(error, ERR_CHAP_MISSING);
                if (wait) {
                    requestChapter(chap);
                }
                return null;
            }
            List<JNIPositionContent> out = sentences(chap, text, off, back, fromHere, Math.max(1, max));
            if (!out.isEmpty()) {
                setError(error, 0);
                return out.toArray(new JNIPositionContent[0]);
            }
            chap += back ? -1 : 1;
            off = back ? Integer.MAX_VALUE : 0;
            fromHere = true;
        }
        setError(error, back ? ERR_FIRST_CHAP : ERR_LAST_CHAP);
        return null;
    }

    public JNIPositionContent[] getTTSContent(String position, ZLError error) {
        return getTTSContent(position, LoadDirction.next_here.ordinal(), 1, 1, false, error);
    }

    private static void setError(ZLError error, int code) {
        if (error != null) {
            error.code = code;
        }
    }

    private static List<JNIPositionContent> sentences(int chap, String text, int off, boolean back,
                                                      boolean fromHere, int max) {
        List<int[]> all = new ArrayList<int[]>();
        Matcher m = SENTENCE_END.matcher(text);
        int start = 0;
        while (start < text.length()) {
            int end = m.find(start) ? m.end() : text.length();
            if (end <= start) {
                end = text.length();
            }
            int s = start;
            int e = end;
            while (s < e && Character.isWhitespace(text.charAt(s))) {
                s++;
            }
            while (e > s && Character.isWhitespace(text.charAt(e - 1))) {
                e--;
            }
            if (e > s) {
                all.add(new int[]{s, e});
            }
            start = end;
        }
        List<JNIPositionContent> out = new ArrayList<JNIPositionContent>();
        if (back) {
            for (int i = all.size() - 1; i >= 0 && out.size() < max; i--) {
                if (all.get(i)[1] <= off) {
                    out.add(0, content(chap, text, all.get(i)));
                }
            }
        } else {
            for (int i = 0; i < all.size() && out.size() < max; i++) {
                int[] r = all.get(i);
                if (fromHere ? r[1] > off : r[0] > off) {
                    out.add(content(chap, text, r));
                }
            }
        }
        return out;
    }

    private static JNIPositionContent content(int chap, String text, int[] r) {
        return new JNIPositionContent(createPosition(chap, r[0], false), createPosition(chap, r[1], false),
                text.substring(r[0], r[1]));
    }

    protected static int paragraphIndex(String text, int offset) {
        int n = 0;
        for (int i = 0; i < Math.min(offset, text.length()); i++) {
            if (text.charAt(i) == '\n') {
                n++;
            }
        }
        return n;
    }

    // ------------------------------------------------------------------ highlights

    /** Records a highlight over the current selection (see UICore.highlightSelectBetween). */
    public void createHighlight(long id, int type, int color, int[] refs, MarkResult result) {
        if (selectStart != null && selectEnd != null) {
            highlights.put(id, new String[]{selectStart, selectEnd, String.valueOf(type)});
        }
    }

    /** The character ranges of the selection and of the recorded highlights in the chapter. */
    protected List<int[]> markRanges(int chap) {
        List<int[]> ranges = new ArrayList<int[]>();
        List<String[]> spans = new ArrayList<String[]>(highlights.values());
        spans.add(new String[]{selectStart, selectEnd});
        for (String[] h : spans) {
            int[] s = parsePosition(h[0]);
            int[] e = parsePosition(h[1]);
            if (s != null && e != null && s[0] <= chap && e[0] >= chap) {
                ranges.add(new int[]{s[0] < chap ? 0 : s[1], e[0] > chap ? Integer.MAX_VALUE : e[1]});
            }
        }
        return ranges;
    }

    public void deleteHighlightItem(long id, int type) {
        highlights.remove(id);
    }

    public void editHighlightItem(long id, int type, int newType) {
        String[] h = highlights.get(id);
        if (h != null) {
            h[2] = String.valueOf(newType);
        }
    }

    public void clearHighlightItems() {
        highlights.clear();
    }

    /** Highlights never overlap here (none are merged), so none are deleted. */
    public long[] deleteHighlightOverlap(int type) {
        return new long[0];
    }

    public String getHighlightPosition(boolean start) {
        return start ? selectStart : selectEnd;
    }

    /** The text of a recorded highlight, or of the current selection for id -1. */
    public String getHighlightContent(int id, int unused) {
        String text = getHighlightContentContainLineBreak(id, unused);
        return text == null ? null : text.replace('\n', ' ');
    }

    public String getHighlightContentContainLineBreak(int id, int unused) {
        String s = selectStart;
        String e = selectEnd;
        String[] h = highlights.get((long) id);
        if (h != null) {
            s = h[0];
            e = h[1];
        }
        int[] ps = parsePosition(s);
        int[] pe = parsePosition(e);
        if (ps == null || pe == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int chap = ps[0]; chap <= pe[0]; chap++) {
            String text = chapterText(chap);
            if (text == null) {
                continue;
            }
            int from = chap == ps[0] ? Math.min(ps[1], text.length()) : 0;
            int to = chap == pe[0] ? Math.min(pe[1], text.length()) : text.length();
            if (to > from) {
                sb.append(text, from, to);
            }
        }
        return sb.toString();
    }

    public int getHighlightParagraphChapterIndex() {
        return getPositionChapIndex(selectStart);
    }

    public int getHighlightParagraphID() {
        int[] p = parsePosition(selectStart);
        String text = p == null ? null : chapterText(p[0]);
        return text == null ? 0 : paragraphIndex(text, p[1]);
    }

    public int getHighlightParagraphSrcOff() {
        int[] p = parsePosition(selectStart);
        String text = p == null ? null : chapterText(p[0]);
        if (text == null) {
            return 0;
        }
        int off = Math.min(p[1], text.length());
        return off - (text.lastIndexOf('\n', Math.max(0, off - 1)) + 1);
    }

    // ------------------------------------------------------------------ inserted pages, resources

    public void insertCover(int type, String xhtmlPath) {
        covers.put(type, xhtmlPath);
    }

    public void insertRecomend(String titlePrefix, int chapterIndex, int chapterOffset) {
    }

    public void insertEpubDownload(String xhtmlPath, String url) {
    }

    public void insertPrefaceAtBookStart(String title) {
        prefaceTitle = title;
    }

    /**
     * The images of an epub chapter (each <img src> or <image href> of its XHTML, in text order),
     * with their paths in the book (or beside a chapter file) and their text positions; false for a
     * chapter without XHTML.
     */
    protected boolean chapterImages(int chapIndex, ArrayList<JNIImageInfo> out) {
        Chapter c = chapIndex >= 0 && chapIndex < chapters.size() ? chapters.get(chapIndex) : null;
        File f = c == null ? null : chapterFile(chapIndex);
        String base = f != null && f.isFile() ? f.getPath() : (c == null ? null : c.zipEntry);
        String raw = base == null ? null : f != null && f.isFile() ? readText(f)
                : bookPath == null ? null : readZipEntry(bookPath, c.zipEntry);
        if (raw == null || !looksLikeHtml(raw)) {
            return false;
        }
        Matcher m = Pattern.compile("<(?:img|image)\\b[^>]*?(?:src|href)\\s*=\\s*[\"']([^\"']+)[\"']",
                Pattern.CASE_INSENSITIVE).matcher(raw);
        while (m.find()) {
            JNIImageInfo info = new JNIImageInfo();
            info.chapterIndex = chapIndex;
            info.imagePath = resolve(base, m.group(1));
            info.imagePos = createPosition(chapIndex, htmlToText(raw.substring(0, m.start())).length(), false);
            out.add(info);
        }
        return true;
    }

    /** A resource of the open epub by its path inside the book, or a file beside a chapter file. */
    public InputStream createResStream(String path) throws IOException {
        // A byte stream, as the app resets it to decode a picture again.
        byte[] data = path != null && new File(path).isFile() ? readAll(new FileInputStream(path))
                : bookPath == null || path == null ? null
                : readZipBytes(bookPath, path.startsWith("/") ? path.substring(1) : path);
        if (data == null) {
            throw new java.io.FileNotFoundException(path);
        }
        return new ByteArrayInputStream(data);
    }

    /** Writes the epub's cover image (manifest item "cover-image", or one named cover) to outPath. */
    public boolean extractCover(String path, String outPath) {
        String opfPath = opfPath(path);
        String opf = opfPath == null ? null : readZipEntry(path, opfPath);
        if (opf == null) {
            return false;
        }
        String href = null;
        for (Map<String, String> item : manifest(opf).values()) {
            String props = item.get("properties");
            String id = item.get("id");
            String type = item.get("media-type");
            if (type != null && type.startsWith("image/") && ((props != null && props.contains("cover-image"))
                    || (id != null && id.toLowerCase().contains("cover")))) {
                href = item.get("href");
                break;
            }
        }
        byte[] data = href == null ? null : readZipBytes(path, resolve(opfPath, href));
        if (data == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(outPath);
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    // ------------------------------------------------------------------ book files

    /** Book type by extension: 5 epub, 24 serialized epub, 10 online (ebk3), 1 text and others. */
    protected static int typeOf(String path) {
        String lower = path.toLowerCase();
        if (lower.endsWith(".epub")) {
            return 5;
        } else if (lower.endsWith(".zyepub")) {
            return 24;
        } else if (lower.endsWith(".ebk3")) {
            return 10;
        }
        return 1;
    }

    /** The chapters of a book file, or null when it cannot be read. */
    protected static List<Chapter> readChapters(String path, int type) {
        if (type == 5) {
            return readEpubChapters(path);
        } else if (type == 24) {
            List<Chapter> list = new ArrayList<Chapter>();
            File dir = new File(path).getParentFile();
            for (int id = 1; new File(dir, "c-" + id + ".zycp").isFile(); id++) {
                list.add(new Chapter(String.valueOf(id), id - 1));
            }
            return list;
        } else if (type == 10) {
            // As many chapters as the header names, each missing until the app appends its file.
            List<Chapter> list = new ArrayList<Chapter>();
            String[] header = ebk3Header(path);
            for (int i = 0; header != null && i < parseIntOr(header[2], 0); i++) {
                list.add(new Chapter(String.valueOf(i + 1), i));
            }
            return list;
        }
        String text = readText(new File(path));
        return text == null ? null : splitText(text, baseName(path));
    }

    /** The header line "EBK3 <bookId> <chapterCount> <name>" at an ebk3 book's start, split; null without one. */
    private static String[] ebk3Header(String path) {
        String text = readText(new File(path));
        String[] header = text == null ? null : text.split("\n", 2)[0].split(" ", 4);
        return header != null && header.length == 4 && header[0].equals("EBK3") ? header : null;
    }

    /** Splits text at chapter headings ("第N章", "Chapter N"); text before the first one is a chapter too. */
    protected static List<Chapter> splitText(String text, String title) {
        List<Chapter> list = new ArrayList<Chapter>();
        Matcher m = TXT_HEADING.matcher(text);
        List<int[]> heads = new ArrayList<int[]>();
        while (m.find()) {
            heads.add(new int[]{m.start(), m.end()});
        }
        if (heads.isEmpty() || text.substring(0, heads.get(0)[0]).trim().length() > 0) {
            int end = heads.isEmpty() ? text.length() : heads.get(0)[0];
            Chapter c = new Chapter(title, 0);
            c.text = text.substring(0, end);
            list.add(c);
        }
        for (int i = 0; i < heads.size(); i++) {
            int[] h = heads.get(i);
            int end = i + 1 < heads.size() ? heads.get(i + 1)[0] : text.length();
            Chapter c = new Chapter(text.substring(h[0], h[1]).trim(), list.size());
            c.text = text.substring(h[0], end);
            list.add(c);
        }
        return list;
    }

    private static List<Chapter> readEpubChapters(String path) {
        String opfPath = opfPath(path);
        String opf = opfPath == null ? null : readZipEntry(path, opfPath);
        if (opf == null) {
            return null;
        }
        Map<String, Map<String, String>> items = manifest(opf);
        List<Chapter> list = new ArrayList<Chapter>();
        Matcher ref = Pattern.compile("<itemref\\b[^>]*?idref\\s*=\\s*[\"']([^\"']+)[\"']").matcher(opf);
        while (ref.find()) {
            Map<String, String> item = items.get(ref.group(1));
            if (item == null || item.get("href") == null) {
                continue;
            }
            String entry = resolve(opfPath, item.get("href"));
            String raw = readZipEntry(path, entry);
            if (raw == null) {
                continue;
            }
            String name = firstGroup(raw, "<h[1-3][^>]*>([\\s\\S]*?)</h[1-3]>");
            if (name == null) {
                name = firstGroup(raw, "<title[^>]*>([\\s\\S]*?)</title>");
            }
            name = name == null ? "" : unescape(name.replaceAll("<[^>]+>", "")).trim();
            Chapter c = new Chapter(name.length() > 0 ? name : String.valueOf(list.size() + 1), list.size());
            c.zipEntry = entry;
            c.text = htmlToText(raw);
            list.add(c);
        }
        return list;
    }

    private static int spineCount(String opf) {
        int n = 0;
        for (Matcher ref = Pattern.compile("<itemref\\b").matcher(opf); ref.find(); n++) {
        }
        return n;
    }

    private static Map<String, Map<String, String>> manifest(String opf) {
        Map<String, Map<String, String>> items = new LinkedHashMap<String, Map<String, String>>();
        Matcher tag = Pattern.compile("<item\\b([^>]*)>").matcher(opf);
        Pattern attr = Pattern.compile("([\\w:-]+)\\s*=\\s*[\"']([^\"']*)[\"']");
        while (tag.find()) {
            Map<String, String> a = new HashMap<String, String>();
            Matcher am = attr.matcher(tag.group(1));
            while (am.find()) {
                a.put(am.group(1), am.group(2));
            }
            if (a.get("id") != null) {
                items.put(a.get("id"), a);
            }
        }
        return items;
    }

    private static String readOpf(String path) {
        String opfPath = opfPath(path);
        return opfPath == null ? null : readZipEntry(path, opfPath);
    }

    private static String opfPath(String path) {
        String container = readZipEntry(path, "META-INF/container.xml");
        if (container != null) {
            String full = firstGroup(container, "full-path\\s*=\\s*[\"']([^\"']+)[\"']");
            if (full != null) {
                return full;
            }
        }
        ZipFile zip = null;
        try {
            zip = new ZipFile(path);
            java.util.Enumeration<? extends ZipEntry> en = zip.entries();
            while (en.hasMoreElements()) {
                String name = en.nextElement().getName();
                if (name.toLowerCase().endsWith(".opf")) {
                    return name;
                }
            }
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(zip);
        }
        return null;
    }

    private static String resolve(String opfPath, String href) {
        int slash = opfPath.lastIndexOf('/');
        String base = slash < 0 ? "" : opfPath.substring(0, slash + 1);
        String p = base + href.replace("%20", " ");
        while (p.contains("/../")) {
            p = p.replaceFirst("[^/]+/\\.\\./", "");
        }
        return p;
    }

    private static String readZipEntry(String zipPath, String entry) {
        byte[] data = readZipBytes(zipPath, entry);
        return data == null ? null : decode(data);
    }

    private static byte[] readZipBytes(String zipPath, String entry) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            ZipEntry e = zip.getEntry(entry);
            return e == null ? null : readAll(zip.getInputStream(e));
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(zip);
        }
    }

    protected static String readText(File f) {
        try {
            return decode(readAll(new FileInputStream(f)));
        } catch (IOException e) {
            return null;
        }
    }

    private static String decode(byte[] data) {
        String s = new String(data, StandardCharsets.UTF_8).replace("\r\n", "\n").replace('\r', '\n');
        return s.startsWith("\uFEFF") ? s.substring(1) : s;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            closeQuietly(in);
        }
    }

    private static boolean looksLikeHtml(String raw) {
        String head = raw.substring(0, Math.min(raw.length(), 512)).toLowerCase();
        return head.contains("<html") || head.contains("<?xml") || head.contains("<body") || head.contains("<p");
    }

    /** Plain text of an (x)html page: blocks end lines, tags and head are dropped. */
    protected static String htmlToText(String html) {
        String s = html.replaceAll("(?is)<head\\b.*?</head>", "")
                .replaceAll("(?is)<(script|style)\\b.*?</\\1>", "")
                .replaceAll("(?i)<br\\s*/?>", "\n")
                .replaceAll("(?i)</(p|div|h[1-6]|li|tr|blockquote)>", "\n")
                .replaceAll("<[^>]+>", "");
        s = unescape(s).replaceAll("[ \\t\\x0B\\f\\r]+\\n", "\n").replaceAll("\\n{3,}", "\n\n");
        return s.trim();
    }

    private static String unescape(String s) {
        Matcher m = Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int cp = Integer.parseInt(m.group(2), m.group(1).isEmpty() ? 10 : 16);
            m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(cp))));
        }
        m.appendTail(sb);
        return sb.toString().replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static String firstGroup(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    protected static String baseName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static int parseIntOr(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
