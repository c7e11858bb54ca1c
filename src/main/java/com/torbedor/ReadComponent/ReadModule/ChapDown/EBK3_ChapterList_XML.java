/*
 * Loads a book's chapter list by SAX-parsing a per-book XML file on disk, then downloading into a
 * shared cache file the chapters after those already held. getChapters and init call
 * loadChapList_Local and then loadChapList_Online. The HTTP listener hands a finished download to
 * onFinishChapList, which parses it with DefaultHandler2_CHAP. It then copies the download over
 * the per-book file or rewrites that file through tryXmlSerializer, and reports through AppState
 * messages or mMsgLiveData. The held list, both version numbers, mStartChapIndex and isStop are
 * shared across these calls, and mStartChapIndex sets where the next download starts.
 */
package com.torbedor.ReadComponent.ReadModule.ChapDown;

import android.text.TextUtils;
import android.util.Xml;

import com.torbedor.ReadComponent.TtsModule.Tts.utils.MsgLiveData;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.EBK3ChapterItem;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.TimeUtil;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.utils.dao.BookItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;
import org.xmlpull.v1.XmlSerializer;

public class EBK3_ChapterList_XML implements Serializable {

    private static final long serialVersionUID = -384668919236586003L;

    /**
     * These names serve the parser, while tryXmlSerializer writes the same names as literals, so a
     * name changed here alone would no longer be found when a rewritten file is parsed.
     */
    private static final String ID = "id"; // 章节序号
    private static final String TITLE = "cn"; // 章节名
    private static final String CHAPTER_STATUS = "cs"; // 是否删除，1删除,0 不删除.默认0
    private static final String CHAPTER_VERSION = "cv"; // 章节版本号
    private static final String WORD_COUNT = "wc"; //字数
    private static final String CHAPTER = "cp";
    private static final String BOOK_STATUS = "bs";

    /**
     * Public so DefaultHandler2_Chap_V matches the same count and version elements.
     */
    public static final String CHAPTER_COUNT = "totalRecord"; // 章节总数
    public static final String CHAPTER_LIST_VERSION = "vs";
    public static final String CHAPTER_LIST_PVS = "pvs";
    /**
     * Flags are ORed into the parse state when an element opens and masked out when it closes, and
     * endElement compares the whole state with ==. Every per-chapter flag contains the 0x10
     * chapter bit, so after <cp> sets 0x10, opening <cn> gives 0x10 | 0x11 = 0x11, which equals
     * STATUS_TITLE_OBJ, and closing it masks 0x11 to leave 0. The *_S, *_V and *_W values equal
     * the matching *_OBJ values and are the ones used for masking.
     */
    private static final int STATUS_CHAPTER_S = 0x13;
    private static final int STATUS_CHAPTER_V = 0x14;
    private static final int STATUS_CHAPTER_W = 0x15;
    private static final int STATUS_CHAPTER = 0x10;
    private static final int STATUS_CS_OBJ = 0x13;
    private static final int STATUS_CV_OBJ = 0x14;
    private static final int STATUS_WC_OBJ = 0x15;
    private static final int STATUS_ID = 0x12;
    private static final int STATUS_ID_OBJ = 0x12;
    private static final int STATUS_TITLE = 0x11;
    private static final int STATUS_TITLE_OBJ = 0x11;
    /**
     * Header flags sit above the chapter bits; with the state at 0 between elements, opening <vs>
     * gives exactly 0x100 and <pvs> exactly 0x150, so each is recognised by equality.
     */
    public static final int STATUS_CHAPTER_COUNT_OBJ = 0x120;
    public static final int STATUS_VERSION_OBJ = 0x100;
    public static final int STATUS_PVS_OBJ = 0x150;
    private static final int STATUS_BOOK_STATUS_OBJ = 0x130;
    /**
     * Version read from the per-book file; it is sent as vs in the download URL and compared with
     * the server version to decide whether that file is replaced.
     */
    public int mLocalChapListVersion;
    /**
     * Version from the last download, 0 until one finishes; loadChapList_Local re-parses the file
     * only when the local version is below it or nothing is held.
     */
    public int mServerChapListVersion;

    public int mChapListPvs;

    /**
     * Pending download; each online load cancels and replaces it.
     */
    private HttpChannel mHttpChannel;

    public BookItem mBook;

    /**
     * Count of chapters held; the next download asks for sid = this + 1, and getMaxChapNum is
     * derived from it.
     */
    private int mStartChapIndex;

    public String mEditBookUrl;

    private String mBookStatus = "";

    /**
     * Chooses the reporting path in onFinishChapList: true from getChapters, where only the file
     * is refreshed and UI messages sent; false from init, where the download is merged into
     * mAbsChapters.
     */
    public boolean mFromUI;

    /**
     * Static, so every instance downloads into this one file; loadChapList_Online deletes it when
     * cancelling this instance's pending request.
     */
    public static final String CL_PATH = AppPaths.getCacheDir() + "cl.cache2";

    /**
     * When set, results are posted here instead of as AppState messages, code 1 with the chapter
     * list on success and 3 on failure; it is reset to null after each download result, so it
     * serves one request.
     */
    public MsgLiveData<ArrayList<ChapterItem>> mMsgLiveData = null;

    /**
     * Chapters held in memory, null until a local parse or a non-UI download supplies them.
     */
    public ArrayList<ChapterItem> mAbsChapters;

    public EBK3_ChapterList_XML(BookItem book) {
        mBook = book;
        mStartChapIndex = 0;
        mServerChapListVersion = 0;
        mChapListPvs = 0;
    }

    /**
     * Returns what is held or on disk, and starts a download behind a cancellable progress dialog
     * only when both are empty. With mFromUI set, onFinishChapList does not put the download into
     * mAbsChapters, so the list returned here is what came from disk and the outcome is reported
     * by messages 113 or 114 or through mMsgLiveData.
     */
    public ArrayList<ChapterItem> getChapters(boolean fromUI) {
        mFromUI = fromUI;
        // A book id of 0 skips disk and network and returns the held list unchanged, possibly
        // null.
        if (mBook.mBookID == 0) {
            return mAbsChapters;
        }
        loadChapList_Local();
        if (mAbsChapters != null && mAbsChapters.size() != 0) {
            return mAbsChapters;
        }
        // Network type -1 is treated as offline: a toast is shown and the empty or null list is
        // returned.
        if (AppConfig.getNetType() == -1) {
            AppState.showToast(R.string.tip_net_error);
            return mAbsChapters;
        } else {
            AppState.showProgressDialog(AppState.getString(R.string.refresh_tip), new AppState.DialogCancelListener() {
                @Override
                public void onCancel(Object info) {
                    // The cancel flag suppresses the later result messages and stops
                    // onFinishChapList from parsing the download.
                    isStop = true;
                }
            }, null);
            loadChapList_Online();
        }
        return mAbsChapters;
    }

    /**
     * Cancel flag shared with the HTTP listener and onFinishChapList; cleared at the start of each
     * download.
     */
    private boolean isStop;

    /**
     * Non-UI load: reads the file, then always requests the chapters after those held;
     * onFinishChapList appends what arrives to mAbsChapters and reports with message 141 or
     * mMsgLiveData.
     */
    public ArrayList<ChapterItem> init() {
        mFromUI = false;
        if (mBook.mBookID != 0) {
            loadChapList_Local();
            loadChapList_Online();
        }
        return mAbsChapters;
    }

    private ArrayList<ChapterItem> loadChapList_Local() {
        // Skips the parse when the held list is non-empty and not older than the last server
        // version.
        if (mLocalChapListVersion >= mServerChapListVersion && mAbsChapters != null && !mAbsChapters.isEmpty()) {
            return mAbsChapters;
        }
        try {
            String chapListPath = AppPaths.getChapListPathName_New((int) mBook.mBookID);
            LogUtil.D("tts-download", String.format("loadChapList_Local::%s", chapListPath));
            // A missing file leaves every field as it was; a parse error is logged and also leaves
            // them untouched, because they are copied only after parse returns.
            if (FileUtil.isExist(chapListPath)) {
                LogUtil.I("LOG", "-------Start XML Parser-------");
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // The handler matches on localName, which parsers fill only with namespaces on.
                factory.setNamespaceAware(true);
                SAXParser parser = factory.newSAXParser();
                XMLReader reader = parser.getXMLReader();
                DefaultHandler2_CHAP defHandler = new DefaultHandler2_CHAP();
                reader.setContentHandler(defHandler);
                FileInputStream in = new FileInputStream(chapListPath);
                InputSource source = new InputSource(in);
                try {
                    reader.parse(source);
                } finally {
                    in.close();
                }
                mAbsChapters = defHandler.mChapters;
                mLocalChapListVersion = defHandler.mChapListVersion;
                mChapListPvs = defHandler.mChapListPvs;
                mBookStatus = defHandler.mBookStatus;
                // The next download starts after the chapters just read, e.g. 120 parsed gives
                // sid=121.
                mStartChapIndex = mAbsChapters.size();
                LogUtil.I("LOG", "-------End XML Parser-------");
                // Message 141 with false announces a list loaded from disk, sent only when no
                // LiveData is listening.
                if (mMsgLiveData == null) {
                    AppState.sendMessage(141, false);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return mAbsChapters;
    }

    private void loadChapList_Online() {
        // Dropping this instance's earlier request and its partial cache file keeps it from being
        // parsed as the new result.
        if (mHttpChannel != null) {
            mHttpChannel.cancel();
            mHttpChannel = null;
            FileUtil.delete(CL_PATH);
        }
        isStop = false;
        {
            if (mBook.mBookID == 0) {
                return;
            }
        }

        String url = UrlBuilder.URL_CHAPTER_LIST;

        // E.g. book 42 holding 120 chapters at version 5 gives &bid=42&sid=121&vs=5.
        url += "&bid=" + mBook.mBookID + "&sid=" + (mStartChapIndex + 1) + "&vs=" + mLocalChapListVersion;

        // A timestamp is added only when the book reports new chapters.
        if (mBook.mNewChapCount > 0) {
            String timeStamp = String.valueOf(TimeUtil.getFixedTimeStamp());
            url += "&timestamp=" + timeStamp;
        }

        mHttpChannel = new HttpChannel();
        ((AbsHttpChannel) mHttpChannel).setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int msgID, Object obj) {
                // Event 0 is a failure and 7 a finished download; both clear mMsgLiveData
                // afterwards, and other events are ignored.
                switch (msgID) {
                    case 0: // 请求失败
                        // Message 114 is the UI failure signal, skipped after a cancel or when
                        // LiveData takes the result.
                        if (mFromUI && !isStop && mMsgLiveData == null) {
                            AppState.sendEmptyMessage(114);
                        }
                        if (mMsgLiveData != null) {
                            mMsgLiveData.postValue(3, AppState.getString(R.string.tip_net_error));
                        }
                        mMsgLiveData = null;
                        break;

                    case 7: // 完全下载完毕
                        onFinishChapList();
                        mMsgLiveData = null;
                        break;
                    default:
                        break;
                }
            }
        });
        url = UrlBuilder.appendURLParam(url);
        ((AbsHttpChannel) mHttpChannel).getUrlFile(url, CL_PATH);
    }

    /**
     * Message -114 carries the book status on every path that reaches the end with the cache file
     * present; a cancel, the UI no-chapters case and exceptions return before it.
     */
    private void onFinishChapList() {
        int book_status = 0;
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();

            String filePath = AppPaths.getChapListPathName_New((int) mBook.mBookID);
            File file = new File(CL_PATH);
            if (file.exists()) {

                DefaultHandler2_CHAP defaultHandler = new DefaultHandler2_CHAP();
                reader.setContentHandler(defaultHandler);
                // After a cancel the download is left unparsed and nothing is reported.
                if (isStop || !file.exists()) {
                    return;
                } else {
                    FileInputStream in = new FileInputStream(CL_PATH);
                    try {
                        reader.parse(new InputSource(in));
                    } finally {
                        in.close();
                    }
                }

                // Taken before the emptiness check, so even an empty download updates the version
                // that loadChapList_Local compares against.
                mServerChapListVersion = defaultHandler.mChapListVersion;
                ArrayList<ChapterItem> junk = defaultHandler.mChapters;
                // With no chapters downloaded the per-book file is left as it is.
                if (junk == null || junk.isEmpty()) {
                } else {
                    // A version change deletes the per-book file so that the download is copied in
                    // whole below instead of appended.
                    if (mServerChapListVersion != mLocalChapListVersion) {
                        FileUtil.delete(filePath);
                    }

                    mChapListPvs = defaultHandler.mChapListPvs;

                    // When the file still exists, as when versions match, its held chapters are
                    // rewritten with the downloaded ones after them.
                    if (FileUtil.isExist(filePath)) {
                        tryXmlSerializer(defaultHandler.mChapters, mServerChapListVersion, defaultHandler.mChapListPvs, defaultHandler.mBookStatus);
                    } else {
                        // With no file yet, the download is copied over verbatim.
                        FileUtil.createEmptyFile(filePath);
                        File target = new File(filePath);
                        target.createNewFile();
                        FileUtil.copy(CL_PATH, filePath);
                    }
                    FileUtil.delete(CL_PATH);
                }

                // On the UI path mAbsChapters is not changed here, only the file on disk.
                if (mFromUI) {
                    // Failure is reported only when nothing is held and nothing was downloaded;
                    // the early return also skips the book-status message.
                    if (mAbsChapters == null || mAbsChapters.size() == 0) {
                        if (defaultHandler.mChapters == null || defaultHandler.mChapters.isEmpty()) {
                            if (mFromUI && !isStop) {
                                if (mMsgLiveData == null) {
                                    AppState.sendEmptyMessage(114);
                                } else {
                                    mMsgLiveData.postValue(3);
                                }
                            }
                            return;
                        }
                    }
                    // Success sends 113, or posts code 1 with the held list to LiveData.
                    if (!isStop && mFromUI && !isStop) {
                        if (mMsgLiveData == null) {
                            AppState.sendEmptyMessage(113);
                        } else {
                            mMsgLiveData.postValue(1, mAbsChapters);
                        }
                    }
                } else {
                    // Non-UI merge compares the first chapter index of each list: e.g. held
                    // starting at 0 and download starting at 120 differ, so the download is
                    // appended; equal first indexes mean nothing is appended, though the version
                    // fields are still taken.
                    if (mAbsChapters != null && mAbsChapters.size() > 0 && defaultHandler.mChapters != null && defaultHandler.mChapters.size() > 0) {
                        EBK3ChapterItem firstChapter = (EBK3ChapterItem) mAbsChapters.get(0);
                        // 首章序号不同时，把新下载的章节追加到末尾
                        if (((EBK3ChapterItem) defaultHandler.mChapters.get(0)).getChapIndex() != firstChapter.getChapIndex()) {
                            mAbsChapters.addAll(mAbsChapters.size(), defaultHandler.mChapters);
                        }
                        mServerChapListVersion = defaultHandler.mChapListVersion;
                        mChapListPvs = defaultHandler.mChapListPvs;
                        mBookStatus = defaultHandler.mBookStatus;
                    } else if (defaultHandler.mChapters.size() > 0) {
                        mAbsChapters = defaultHandler.mChapters;
                        mServerChapListVersion = defaultHandler.mChapListVersion;
                        mChapListPvs = defaultHandler.mChapListPvs;
                        mBookStatus = defaultHandler.mBookStatus;
                    }

                    // The next download starts after all chapters now held.
                    mStartChapIndex = mAbsChapters == null ? 0 : mAbsChapters.size();
                    if (mAbsChapters != null && !mAbsChapters.isEmpty()) {
                        if (mMsgLiveData == null) {
                            // Message 141 with true marks a list that came from the network.
                            AppState.sendMessage(141, true);
                        } else {
                            mMsgLiveData.postValue(1, mAbsChapters);
                        }
                    }
                }
                // Any non-empty status other than N in either case gives 1, e.g. "n" gives 0 and
                // "Y" gives 1; empty or null gives 0. On the UI path mBookStatus still holds the
                // value read from disk.
                if (!TextUtils.isEmpty(mBookStatus)) {
                    if (!mBookStatus.equalsIgnoreCase("N")) {
                        book_status = 1;
                    }
                }
                AppState.sendMessage(-114, book_status);
            } else {
                // No cache file after the download counts as failure.
                if (mFromUI && !isStop) {
                    if (mMsgLiveData == null) {
                        AppState.sendEmptyMessage(114);
                    } else {
                        mMsgLiveData.postValue(3);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a failed rewrite in tryXmlSerializer, is reported as
            // failure and logged.
            if (mFromUI && !isStop && mMsgLiveData == null) {
                AppState.sendEmptyMessage(114);
            }
            if (mMsgLiveData != null) {
                mMsgLiveData.postValue(3);
            }
            LogUtil.e(e);
        }
    }

    /**
     * SAX handler for the full list format; it collects the header values and one EBK3ChapterItem
     * per <cp>, and callers read its package-visible fields after parse returns.
     */
    class DefaultHandler2_CHAP extends DefaultHandler2 {
        /**
         * Text is gathered across characters calls, since a parser may split one value into
         * several chunks, and cleared at each start tag.
         */
        private StringBuilder mContentSB;
        private int mSAXStatus;
        int mChapListVersion;
        ArrayList<ChapterItem> mChapters;
        int mChapListPvs = 0;
        /**
         * Replaced at each <cp> and added to mChapters when that element closes.
         */
        private EBK3ChapterItem mCurrChapter;
        String mBookStatus;

        @Override
        public void startDocument() throws SAXException {
            // A fresh list per document, so each parse yields only that file's chapters.
            mChapters = new ArrayList<>();
            mContentSB = new StringBuilder();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            mContentSB.setLength(0);

            if (localName.compareTo(CHAPTER) == 0) {
                // Resetting at <cp> drops leftover bits so the field flags inside the chapter
                // match exactly.
                mSAXStatus = 0;
                mCurrChapter = new EBK3ChapterItem("", 0);
                mSAXStatus |= STATUS_CHAPTER;
            } else if (localName.compareTo(CHAPTER_STATUS) == 0) {
                mSAXStatus |= STATUS_CS_OBJ;
            } else if (localName.compareTo(CHAPTER_VERSION) == 0) {
                mSAXStatus |= STATUS_CV_OBJ;
            } else if (localName.compareTo(WORD_COUNT) == 0) {
                mSAXStatus |= STATUS_WC_OBJ;
            } else if (localName.compareTo(TITLE) == 0) {
                mSAXStatus |= STATUS_TITLE_OBJ;
            } else if (localName.compareTo(ID) == 0) {
                mSAXStatus |= STATUS_ID_OBJ;
            } else if (localName.compareTo(CHAPTER_COUNT) == 0) {
                mSAXStatus |= STATUS_CHAPTER_COUNT_OBJ;
            } else if (localName.compareTo(CHAPTER_LIST_VERSION) == 0) {
                mSAXStatus |= STATUS_VERSION_OBJ;
            } else if (localName.compareTo(CHAPTER_LIST_PVS) == 0) {
                mSAXStatus |= STATUS_PVS_OBJ;
            } else if (localName.compareTo(BOOK_STATUS) == 0) {
                mSAXStatus |= STATUS_BOOK_STATUS_OBJ;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            mContentSB.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);

            if (mContentSB.length() > 0) {
                String content = mContentSB.toString();
                // A separate if, but 0x100 matches none of the values in the chain below, so only
                // one branch runs.
                if (mSAXStatus == STATUS_VERSION_OBJ) {
                    mChapListVersion = Integer.parseInt(content);
                }
                if (mSAXStatus == STATUS_PVS_OBJ) {
                    mChapListPvs = Integer.parseInt(content);
                } else if (mSAXStatus == STATUS_BOOK_STATUS_OBJ) {
                    mBookStatus = content;
                } else if (mSAXStatus == STATUS_TITLE_OBJ) {
                    mCurrChapter.mName = content;
                } else if (mSAXStatus == STATUS_ID_OBJ) {
                    // Stored ids count from 1 and indexes from 0: <id>3</id> gives index 2.
                    mCurrChapter.setIndex(Integer.parseInt(content) - 1);
                } else if (mSAXStatus == STATUS_CS_OBJ) {
                    // Empty text means not deleted; otherwise only the value 1 marks deletion.
                    mCurrChapter.setDeleted(TextUtils.isEmpty(content) ? 0 == 1 : (Integer.parseInt(content)) == 1);
                } else if (mSAXStatus == STATUS_CV_OBJ) {
                    mCurrChapter.setEditVersion(Integer.parseInt(content));
                } else if (mSAXStatus == STATUS_WC_OBJ) {
                    mCurrChapter.mWordCount = Integer.parseInt(content);
                }

                mContentSB.setLength(0);
            }

            // The chapter is added on </cp> even when some of its fields were absent, which then
            // keep their defaults.
            if (localName.compareTo(CHAPTER) == 0) {
                mSAXStatus &= ~STATUS_CHAPTER;
                mChapters.add(mCurrChapter);
            } else if (localName.compareTo(CHAPTER_STATUS) == 0) {
                mSAXStatus &= ~STATUS_CHAPTER_S;
            } else if (localName.compareTo(CHAPTER_VERSION) == 0) {
                mSAXStatus &= ~STATUS_CHAPTER_V;
            } else if (localName.compareTo(WORD_COUNT) == 0) {
                mSAXStatus &= ~STATUS_CHAPTER_W;
            } else if (localName.compareTo(TITLE) == 0) {
                mSAXStatus &= ~STATUS_TITLE;
            } else if (localName.compareTo(ID) == 0) {
                mSAXStatus &= ~STATUS_ID;
            } else if (localName.compareTo(CHAPTER_COUNT) == 0) {
                mSAXStatus &= ~STATUS_CHAPTER_COUNT_OBJ;
            } else if (localName.compareTo(CHAPTER_LIST_VERSION) == 0) {
                mSAXStatus &= ~STATUS_VERSION_OBJ;
            } else if (localName.compareTo(CHAPTER_LIST_PVS) == 0) {
                mSAXStatus &= ~STATUS_PVS_OBJ;
            } else if (localName.compareTo(BOOK_STATUS) == 0) {
                mSAXStatus &= ~STATUS_BOOK_STATUS_OBJ;
            }
        }
    }

    /**
     * Returns mStartChapIndex - 1, e.g. 120 held gives 119; with one or no chapters held there is
     * no limit and Integer.MAX_VALUE is returned.
     */
    public int getMaxChapNum() {
        if (mStartChapIndex <= 1) {
            return Integer.MAX_VALUE;
        }
        return mStartChapIndex - 1;
    }

    /**
     * @describe 直接使用 XmlSerializer 写xml 文件
     * serializer.startTag(null, "name") 含义<name>
     * serializer.text("abcd")           含义文本 abcd
     * serializer.endTag(null, "name")   含义</name>
     */
    private void tryXmlSerializer(ArrayList<ChapterItem> chapters, int serverChapListVersion, int chapListPvs, String bookStatus) throws Exception {
        // Writes to a .tmp file beside the per-book file and renames it over that file only after
        // the whole document is written, so a failed write leaves the old list in place; the temp
        // file is then deleted and the exception passed on to onFinishChapList.
        String sdCardDir = AppPaths.getChapListPathName_New((int) mBook.mBookID);
        String newXmlPath = sdCardDir + ".tmp";
        File xmlFile = new File(newXmlPath);
        xmlFile.createNewFile();
        FileOutputStream fos = new FileOutputStream(xmlFile);
        try {
        long s = System.currentTimeMillis();
        // 由android.util.Xml创建一个XmlSerializer实例
        XmlSerializer serializer = Xml.newSerializer();
        // 设置输出流 对xml写入的数据会直接输出稳流中
        serializer.setOutput(fos, "UTF-8");

        // chapters is the download and mAbsChapters the held list; every item in both must be an
        // EBK3ChapterItem, or the casts below throw.
        int curCount = chapters == null ? 0 : chapters.size();
        int fullCount = mAbsChapters == null ? 0 : mAbsChapters.size();

        // <?xml version="1.0" encoding="UTF-8" standalone="no" ?>标签开始
        serializer.startDocument("UTF-8", false);
        //cb
        serializer.startTag(null, "cb");
        serializer.startTag(null, "vs");
        // text
        serializer.text(String.valueOf(serverChapListVersion));

        serializer.endTag(null, "vs");

        serializer.startTag(null, "pvs");
        // text
        serializer.text(String.valueOf(chapListPvs));
        serializer.endTag(null, "pvs");

        serializer.startTag(null, "bs");
        // text
        serializer.text(bookStatus == null ? "" : bookStatus);
        serializer.endTag(null, "bs");

        serializer.startTag(null, "page");
        serializer.startTag(null, "totalRecord");
        // E.g. 120 held and 5 downloaded gives 125.
        int total = curCount + fullCount;
        serializer.text(String.valueOf(total));
        serializer.endTag(null, "totalRecord");

        serializer.endTag(null, "page");

        serializer.startTag(null, "cls");
        // 先写入已有章节，再写入新下载的章节
        for (int index = 0; index < fullCount; index++) {
            // <cp>
            EBK3ChapterItem chapter = (EBK3ChapterItem) mAbsChapters.get(index);
            serializer.startTag(null, "cp");
            // <id>1</id>
            serializer.startTag(null, "id");
            // Ids are renumbered from list position, counting from 1, not copied from the chapter.
            serializer.text(String.valueOf(index + 1));
            serializer.endTag(null, "id");
            serializer.startTag(null, "cn");
            serializer.text(chapter.mName);
            serializer.endTag(null, "cn");

            serializer.startTag(null, "cv");
            serializer.text(String.valueOf(chapter.getEditVersion()));
            serializer.endTag(null, "cv");

            serializer.startTag(null, "wc");
            serializer.text(String.valueOf(chapter.mWordCount));
            serializer.endTag(null, "wc");

            serializer.startTag(null, "cs");
            serializer.text(String.valueOf((chapter.isDeleted() ? 1 : 0)));
            serializer.endTag(null, "cs");
            // </cp>
            serializer.endTag(null, "cp");
        }
        for (int index = 0; index < curCount; index++) {
            EBK3ChapterItem chapter = (EBK3ChapterItem) chapters.get(index);
            serializer.startTag(null, "cp");
            // <id>1</id>
            serializer.startTag(null, "id");
            // Downloaded chapters continue after the held ones, e.g. 121 to 125 after 120 held.
            serializer.text(String.valueOf(fullCount + index + 1));
            serializer.endTag(null, "id");
            serializer.startTag(null, "cn");
            serializer.text(chapter.mName);
            serializer.endTag(null, "cn");

            serializer.startTag(null, "cv");
            serializer.text(String.valueOf(chapter.getEditVersion()));
            serializer.endTag(null, "cv");

            serializer.startTag(null, "wc");
            serializer.text(String.valueOf(chapter.mWordCount));
            serializer.endTag(null, "wc");

            serializer.startTag(null, "cs");
            serializer.text(String.valueOf(chapter.isDeleted() ? 1 : 0));
            serializer.endTag(null, "cs");
            // </cp>
            serializer.endTag(null, "cp");
        }
        // </cls>
        serializer.endTag(null, "cls");
        // </cb>
        serializer.endTag(null, "cb");
        // 写完整个xml 文档 endDocument 标志着xml写入完成
        serializer.endDocument();
        LogUtil.I("LOG", "Chap 2 XML parser Time :" + (System.currentTimeMillis() - s));
        fos.flush();
        fos.close();
        } catch (Exception e) {
            fos.close();
            xmlFile.delete();
            throw e;
        }
        String chapListPathName_New = AppPaths.getChapListPathName_New((int) mBook.mBookID);
        // Reached only when the stream closed without error.
        FileUtil.rename(newXmlPath, chapListPathName_New);
    }
}
