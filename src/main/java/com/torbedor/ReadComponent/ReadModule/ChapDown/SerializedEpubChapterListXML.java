/*
 * Keeps the chapter list of one serialized EPUB book, cached on disk as one XML file per book and
 * extended from the server. loadChapList_Local parses that cache with the inner SAX handler and
 * sets the in-memory list, the versions and the start index. loadChapList_Online then requests the
 * chapters after those already held, downloading into a shared file; when the download finishes,
 * onFinishChapList runs. That method parses the download and either replaces the cache with it or
 * rewrites the cache as local plus new chapters through tryXmlSerializer; it then appends the new
 * chapters in memory and reports the outcome. Results go to AppState messages keyed by the book id
 * or, when mMsgLiveData is set, to that LiveData, which is cleared after each download outcome.
 */
package com.torbedor.ReadComponent.ReadModule.ChapDown;

import android.text.TextUtils;
import android.util.Xml;

import com.torbedor.ReadComponent.TtsModule.Tts.utils.MsgLiveData;
import com.torbedor.iReader.DB.TmpBookPreferences;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.TimeUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.utils.dao.BookItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;
import org.xmlpull.v1.XmlSerializer;

/**
 * One instance serves one book: every path, URL and message uses mBook.mBookID, and getChapters,
 * init and loadChapList_Online load or request nothing while that id is 0.
 */
public class SerializedEpubChapterListXML implements Serializable
{
    private static final long serialVersionUID = -384668919236586013L;
    /**
     * Set by getChapters and cleared by init; when true, a progress dialog is shown before
     * downloading and onFinishChapList also reports the 113 and 114 outcomes.
     */
    public boolean mFromUI;
    /**
     * Count of chapters held after the last load; the online request asks for chapters starting at
     * this count plus one, and getMaxChapNum derives from it.
     */
    private int mStartChapIndex;
    private String mBookStatus = "";
    /**
     * Element names shared by the SAX handler and tryXmlSerializer, so the file the writer
     * produces is read back by the same handler.
     */
    private static final String CHAPTER_CONTENT_VERSION = "ccv";
    private static final String BOOK_STATUS = "bs";
    private static final String CHAPTER_LEV = "lev";
    private static final String CHAPTER_CDU = "cdu";
    private static final String CHAPTER_CWC = "cwc";
    private static final String CHAPTER_CSZ = "csz";
    private static final String CHAPTER_LIST_PVS = "pvs";
    /**
     * Values are ORed into the handler's mSAXStatus when an element starts and compared with ==
     * when it ends. Every chapter-field value includes bit 16, the cp value, so inside a chapter
     * ORing a field in gives exactly that field's value: 16 | 17 = 17.
     */
    private static final int STATUS_LEV_OBJ = 21;
    private static final int STATUS_CDU_OBJ = 22;
    private static final int STATUS_CWC_OBJ = 23;
    private static final int STATUS_CSZ_OBJ = 24;
    private static final int STATUS_WC_OBJ = 25;
    /**
     * Codes for elements outside cp; they match only when mSAXStatus is 0 before the element
     * starts, as it is after each chapter or top-level element ends.
     */
    public static final int STATUS_PVS_OBJ = 0x150;
    private static final int STATUS_BOOK_CONTENT_OBJ = 0x140;
    private static final int STATUS_BOOK_STATUS_OBJ = 0x130;
    public static final int STATUS_VERSION_OBJ = 0x100;
    public static final int STATUS_CHAPTER_COUNT_OBJ = 0x120;
    /**
     * Names with equal values come in pairs, such as STATUS_CHAPTER_S and STATUS_CS_OBJ, and
     * endElement matches on the _OBJ name, so changing one value of a pair without the other
     * breaks the match.
     */
    private static final int STATUS_CHAPTER_S = 19;
    private static final int STATUS_CS_OBJ = 19;
    private static final int STATUS_CHAPTER_V = 20;
    private static final int STATUS_CV_OBJ = 20;
    private static final int STATUS_CHAPTER_CDU = 22;
    private static final int STATUS_CHAPTER_CWC = 23;
    private static final int STATUS_CHAPTER_CSZ = 24;
    private static final int STATUS_CHAPTER_W = 25;
    private static final int STATUS_CHAPTER = 16;
    private static final int STATUS_TITLE = 17;
    private static final int STATUS_ID = 18;
    private static final int STATUS_TITLE_OBJ = 17;
    private static final int STATUS_ID_OBJ = 18;
    /**
     * The handler recognises this element but ignores its value; tryXmlSerializer writes it inside
     * a page element.
     */
    public static final String CHAPTER_COUNT = "totalRecord";
    /**
     * Also used as the query parameter name that sends the local list version to the server.
     */
    public static final String CHAPTER_LIST_VERSION = "vs";
    private static final String CHAPTER = "cp";
    private static final String TITLE = "cn";
    private static final String WORD_COUNT = "wc";
    private static final String CHAPTER_VERSION = "cv";
    private static final String CHAPTER_STATUS = "cs";
    private static final String ID = "id";
    /**
     * List version read from the local cache; sent in the request and compared with the server
     * version to decide whether the cache is rebuilt.
     */
    public int mLocalChapListVersion;
    /**
     * Set from each download; while it exceeds the local version, loadChapList_Local re-reads the
     * cache even when a list is already held.
     */
    public int mServerChapListVersion;
    public int mChapListPvs;
    /**
     * Stays -1 until a local cache has been parsed; the content-version check in onFinishChapList
     * runs only when it is not -1.
     */
    public int mLocalContentVersion = -1;
    public BookItem mBook;
    /**
     * When non-null, outcomes are posted here instead of sent through AppState, and each download
     * outcome sets it back to null, so it serves one request.
     */
    public MsgLiveData<ArrayList<ChapterItem>> mMsgLiveData = null;
    /**
     * Null until a cache or a download supplies chapters; each element is cast to
     * SerialEpubChapterItem when merged or written, so every item must be of that type.
     */
    public ArrayList<ChapterItem> mAbsChapters;
    /**
     * Static, so every instance, whatever its book, downloads into the same file; a new request
     * cancels the previous channel of this instance and deletes the file.
     */
    public static final String CL_PATH = AppPaths.getCacheDir() + "cl.cache2";
    /**
     * The last request started; a new call to loadChapList_Online cancels it before starting
     * another.
     */
    private HttpChannel mHttpChannel;
    public String mEditBookUrl;
    /**
     * Set when the progress dialog is cancelled and reset at the start of each online load; once
     * set, the finished download is reported as a failure.
     */
    private boolean isStop;

    /**
     * Only records the book and zeroes the counters; nothing is read until getChapters or init is
     * called.
     */
    public SerializedEpubChapterListXML(BookItem book)
    {
        mBook = book;
        mStartChapIndex = 0;
        mServerChapListVersion = 0;
        mChapListPvs = 0;
    }

    /**
     * Without LiveData, `what` is sent with the book id. With LiveData, `what` is ignored: lastest
     * posts code 1 with mAbsChapters, otherwise code 3 with an empty string. Example: 113 and 1141
     * both become code 1, while 114 and 920002 both become code 3.
     */
    private void sendEmptyMessage(int what, boolean lastest)
    {
        if (mMsgLiveData == null)
        {
            AppState.sendMessage(what, (int) mBook.mBookID, 0);
        }
        else
        {
            if (lastest)
                mMsgLiveData.postValue(1, mAbsChapters);
            else
                mMsgLiveData.postValue(3, "");
        }
    }

    /**
     * Returns whatever the local cache holds right away; the online result, when one is requested,
     * is reported through the HTTP listener. A book id of 0 returns the current list unchanged,
     * which is null on a fresh instance.
     */
    public ArrayList<ChapterItem> getChapters(boolean fromUI, int curMaxChapNum, boolean sendMessage)
    {
        mFromUI = fromUI;
        if (mBook.mBookID != 0)
        {
            loadChapList_Local();

            boolean isDelay = false;
            // The book reports more new chapters than are held (for example 40 against 30 cached),
            // so a download is needed even though a list exists. Otherwise, when asked, 1141 tells
            // the caller that more chapters are held than curMaxChapNum.
            if (mAbsChapters != null && !mAbsChapters.isEmpty())
                if (mBook.mNewChapCount > mAbsChapters.size())
                    isDelay = true;
                else if (sendMessage && mAbsChapters.size() > curMaxChapNum)
                    AppState.sendMessage(1141, Long.valueOf(mBook.mBookID), 0L);

            // Downloads only when nothing is held locally or the local list is known to be short.
            if (mAbsChapters == null || mAbsChapters.isEmpty() || isDelay)
            {
                // A network type of -1 is handled as offline: nothing is requested. Under LiveData
                // an error is posted only if there is no list at all, so a short local list is
                // still served without an error.
                if (AppConfig.getNetType() == -1)
                {
                    if (mMsgLiveData == null)
                    {
                        AppState.showToast(R.string.tip_net_error);
                        AppState.sendEmptyMessage(920002);
                    }
                    else
                    {
                        if (mAbsChapters == null || mAbsChapters.isEmpty())
                        {
                            mMsgLiveData.postValue(3, AppState.getString(R.string.tip_net_error));
                        }
                    }

                    return mAbsChapters;
                }
                else if (mFromUI)
                {
                    // Cancelling the dialog only sets isStop; the request keeps running and its
                    // result is reported as a failure.
                    AppState.showProgressDialog(AppState.getString(R.string.refresh_tip),
                            new AppState.DialogCancelListener()
                            {
                                @Override
                                public void onCancel(Object obj)
                                {
                                    isStop = true;
                                }

                            }, null);
                }

                loadChapList_Online();
            }
        }

        return mAbsChapters;
    }

    /**
     * Unlike getChapters, always requests from the server after the local load, without a dialog
     * and without checking the network type.
     */
    public ArrayList<ChapterItem> init()
    {
        mFromUI = false;
        if (mBook.mBookID != 0)
        {
            loadChapList_Local();
            loadChapList_Online();
        }

        return mAbsChapters;
    }

    /**
     * The parse runs only when the server version is newer than the local one or nothing is held,
     * so repeated calls do not re-read an up-to-date cache.
     */
    private ArrayList<ChapterItem> loadChapList_Local()
    {
        if (mLocalChapListVersion < mServerChapListVersion || mAbsChapters == null || mAbsChapters.isEmpty())
        {
            String clFile = AppPaths.getChapListPathName_New((int) mBook.mBookID);
            try
            {
                if (FileUtil.isExist(clFile))
                {
                    LogUtil.I("LOG", "-------Start XML Parser-------");
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    // The handler matches on localName, which parsers fill only with namespaces on.
                    factory.setNamespaceAware(true);
                    SAXParser saxparser = factory.newSAXParser();
                    XMLReader xmlreader = saxparser.getXMLReader();

                    DefaultHandler2_CHAP defaulthandler2_chap = new DefaultHandler2_CHAP();
                    xmlreader.setContentHandler(defaulthandler2_chap);
                    xmlreader.setEntityResolver(defaulthandler2_chap);
                    // Any exception here, including NumberFormatException from a non-numeric
                    // field, goes to the catch below.
                    xmlreader.parse(new InputSource(new FileInputStream(clFile)));

                    mAbsChapters = defaulthandler2_chap.mChapters;
                    mLocalChapListVersion = defaulthandler2_chap.mChapListVersion;
                    mChapListPvs = defaulthandler2_chap.mChapListPvs;
                    // A value of -1 means the file had no ccv value; it is stored as 0 so the
                    // content check in onFinishChapList still runs. Example: no local ccv and a
                    // server ccv of 2 gives 2 > 0, an update.
                    mLocalContentVersion = defaulthandler2_chap.mContentVersion == -1 ? 0 : defaulthandler2_chap.mContentVersion;
                    mBookStatus = defaulthandler2_chap.mBookStatus;
                    // The next request therefore starts after the last cached chapter: with 30
                    // cached, sid is 31.
                    mStartChapIndex = mAbsChapters.size();
                    LogUtil.I("LOG", "-------ZYEPUB End XML Parser-------");
                    AppState.sendEmptyMessage(920034);

                }
            } catch (Exception e)
            {
                // An unreadable cache is deleted and the start index reset, so the next request
                // asks from chapter 1; mAbsChapters keeps its previous value.
                FileUtil.delete(clFile);
                mStartChapIndex = 0;
                LogUtil.e(e);
            }
        }

        return mAbsChapters;
    }

    private void loadChapList_Online()
    {
        // The partial download of the cancelled request is removed so it cannot be parsed as a
        // finished one.
        if (mHttpChannel != null)
        {
            mHttpChannel.cancel();
            mHttpChannel = null;
            FileUtil.delete(CL_PATH);
        }

        isStop = false;
        if (mBook.mBookID == 0)
        {
            return;
        }

        // Example: with 30 chapters held and local version 5, this adds bid, sid=31 and vs=5 to
        // the base chap-list URL.
        String chapListUrl = UrlBuilder.URL_CHAP_LIST;
        chapListUrl += "&bid=" + mBook.mBookID + "&sid=" + (mStartChapIndex + 1) + "&" + CHAPTER_LIST_VERSION + "="
                + mLocalChapListVersion;
        // The timestamp parameter is added only when the book reports new chapters.
        chapListUrl = mBook.mNewChapCount > 0 ? chapListUrl + "&timestamp=" + TimeUtil.getFixedTimeStamp() : chapListUrl;

        mHttpChannel = new HttpChannel();
        mHttpChannel.setOnHttpEventListener(new OnHttpEventListener()
        {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventId, Object param)
            {
                switch (eventId)
                {
                    // Event 7 is handled as a finished download and event 0 as a failure; other
                    // events are ignored.
                    case 7:
                        onFinishChapList();
                        mMsgLiveData = null;
                        break;

                    // Without LiveData, 920002 is always sent and 114 only for a UI request that
                    // was not cancelled.
                    case 0:
                        if (mMsgLiveData == null)
                        {
                            AppState.sendEmptyMessage(920002);
                            if (mFromUI && !isStop)
                                AppState.sendEmptyMessage(114);
                        }
                        else
                        {
                            mMsgLiveData.postValue(3, AppState.getString(R.string.tip_net_error));
                        }

                        mMsgLiveData = null;
                        break;
                }
            }
        });
        mHttpChannel.getUrlFile(UrlBuilder.appendURLParam(chapListUrl), CL_PATH);
    }

    /**
     * Parses the download, updates the cache file and the in-memory list, and reports success or
     * failure. Every exception is caught and reported as a failure, plus 114 for an uncancelled UI
     * request.
     */
    private void onFinishChapList()
    {
        boolean sendSuccess = false;
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        try
        {
            SAXParser saxparser = factory.newSAXParser();
            XMLReader reader = saxparser.getXMLReader();

            String path = AppPaths.getChapListPathName_New((int) mBook.mBookID);
            File file = new File(CL_PATH);

            if (file.exists())
            {
                DefaultHandler2_CHAP defaulthandler_chap = new DefaultHandler2_CHAP();
                reader.setContentHandler(defaulthandler_chap);
                reader.setEntityResolver(defaulthandler_chap);

                // A cancelled request is reported as a failure before parsing; the download stays
                // on disk until the next request removes it.
                if (isStop)
                {
                    sendEmptyMessage(920002, false);
                    return;
                }

                if (!file.exists())
                {
                    sendEmptyMessage(920002, false);
                    return;
                }

                reader.parse(new InputSource(new FileInputStream(CL_PATH)));
                // Recorded even if nothing below changes, so a newer server version makes the next
                // local load re-read the cache.
                mServerChapListVersion = defaulthandler_chap.mChapListVersion;

                boolean chapterListUpdate = false;
                // Both content versions must be known and the server's must be larger; in that
                // case the cache is rewritten even when no new chapters arrived.
                if (mLocalContentVersion != -1 && defaulthandler_chap.mContentVersion != -1
                        && defaulthandler_chap.mContentVersion > mLocalContentVersion)
                {
                    chapterListUpdate = true;

                    // The preference flag is keyed by book id, so message 920017 is sent once per
                    // book, on the first content update seen.
                    String dialogShowCountKey = "chapter_content_delete_dialog" + mBook.mBookID;
                    if (!TmpBookPreferences.getInstance().getBoolean(dialogShowCountKey, false))
                    {
                        TmpBookPreferences.getInstance().setBoolean(dialogShowCountKey, true);
                        AppState.sendEmptyMessage(920017);
                    }
                }

                // mChapters is created in startDocument, so it is non-null after a successful
                // parse; an empty download without a content update leaves the cache untouched.
                if (defaulthandler_chap.mChapters != null && (!defaulthandler_chap.mChapters.isEmpty() || chapterListUpdate))
                {
                    //清空之前书籍缓存
                    if (mServerChapListVersion != mLocalChapListVersion)
                    {
                        FileUtil.delete(path);
                    }

                    mChapListPvs = defaulthandler_chap.mChapListPvs;

                    // The cache still exists only when the list versions match: the new chapters
                    // are then appended to it. Otherwise the download itself becomes the new
                    // cache.
                    if (FileUtil.isExist(path))
                    {
                        tryXmlSerializer(defaulthandler_chap.mChapters, defaulthandler_chap.mChapListVersion,
                                defaulthandler_chap.mChapListPvs, defaulthandler_chap.mContentVersion, defaulthandler_chap.mBookStatus);
                    } else
                    {
                        FileUtil.createEmptyFile(path);
                        new File(path).createNewFile();
                        FileUtil.copy(CL_PATH, path);
                    }

                    // The shared download file is removed only after its content has been used; on
                    // the paths that return earlier it stays on disk.
                    FileUtil.delete(CL_PATH);
                    sendSuccess = true;
                }

                if (mFromUI)
                {
                    // With nothing held locally and nothing downloaded, a UI request is answered
                    // with 114 and the method returns before the start index and final message are
                    // updated.
                    if (mAbsChapters == null || mAbsChapters.size() == 0)
                    {
                        if (defaulthandler_chap.mChapters == null || defaulthandler_chap.mChapters.isEmpty())
                        {
                            sendEmptyMessage(114, false);
                            return;
                        }
                    }

                    // Without LiveData this sends 113; with LiveData it posts code 1 together with
                    // mAbsChapters.
                    if (!isStop)
                        sendEmptyMessage(113, true);
                }

                if (mAbsChapters != null && mAbsChapters.size() > 0 && defaulthandler_chap.mChapters != null
                    && defaulthandler_chap.mChapters.size() > 0)
                {
                    SerialEpubChapterItem serialchapitem_first = (SerialEpubChapterItem) mAbsChapters.get(0);
                    SerialEpubChapterItem serialchapitem = (SerialEpubChapterItem) defaulthandler_chap.mChapters
                            .get(0);

                    // Downloaded chapters are appended only when they start at a different index.
                    // Example: local starts at index 0 and the download at 30, so they are
                    // appended; a download starting at 0 again is taken to be the same list and is
                    // not appended.
                    if (serialchapitem.getChapIndex() != serialchapitem_first.getChapIndex())
                        mAbsChapters.addAll(mAbsChapters.size(), defaulthandler_chap.mChapters);

                    mServerChapListVersion = defaulthandler_chap.mChapListVersion;
                    mChapListPvs = defaulthandler_chap.mChapListPvs;
                    mBookStatus = defaulthandler_chap.mBookStatus;
                } else if (defaulthandler_chap.mChapters.size() > 0)
                {
                    // Nothing was held, so the downloaded list becomes the in-memory list.
                    mAbsChapters = defaulthandler_chap.mChapters;
                    mServerChapListVersion = defaulthandler_chap.mChapListVersion;
                    mChapListPvs = defaulthandler_chap.mChapListPvs;
                    mBookStatus = defaulthandler_chap.mBookStatus;
                }

                // Keeps the next request's sid in step with the merged list.
                mStartChapIndex = mAbsChapters == null ? 0 : mAbsChapters.size();
                if (mAbsChapters == null || mAbsChapters.isEmpty())
                {
                    sendEmptyMessage(920002, false);
                } else
                {
                    // 1141 is sent only when the cache was actually written; a download that added
                    // nothing sends no message here.
                    if (sendSuccess)
                        sendEmptyMessage(1141, true);
                }
            } else
            {
                // The download file is missing: this is handled like a failed request.
                sendEmptyMessage(920002, false);
                if (mFromUI && !isStop)
                {
                    sendEmptyMessage(114, false);
                }
            }
        } catch (Exception e)
        {
            LogUtil.e(e);
            sendEmptyMessage(920002, false);
            if (mFromUI && !isStop)
            {
                sendEmptyMessage(114, false);
            }
        }
    }

    /**
     * Writes the whole cache again: the in-memory chapters first, then newList, under one header
     * with the given versions. Output goes to a .tmp file that is renamed over the cache only
     * after the stream is closed, so an exception leaves the existing cache in place and
     * propagates to the caller.
     */
    private void tryXmlSerializer(ArrayList<ChapterItem> newList, int server_version, int pvs, int content_version,
                                  String book_status) throws Exception
    {
        String fileName = AppPaths.getChapListPathName_New(((int) mBook.mBookID)) + ".tmp";

        File file = new File(fileName);
        file.createNewFile();
        FileOutputStream fos = new FileOutputStream(file);
        try
        {

        long timeMillis = System.currentTimeMillis();
        XmlSerializer xmlSer = Xml.newSerializer();
        xmlSer.setOutput(fos, "UTF-8");

        int startIndex = 0;
        int endIndex = newList == null ? 0 : newList.size();
        // The in-memory list is written first, so it must be the list that was read from this
        // cache.
        int localCount = mAbsChapters == null ? 0 : mAbsChapters.size();
        xmlSer.startDocument("UTF-8", false);

        xmlSer.startTag(null, "cb");

        xmlSer.startTag(null, CHAPTER_LIST_VERSION);
        xmlSer.text(String.valueOf(server_version));
        xmlSer.endTag(null, CHAPTER_LIST_VERSION);

        xmlSer.startTag(null, CHAPTER_LIST_PVS);
        xmlSer.text(String.valueOf(pvs));
        xmlSer.endTag(null, CHAPTER_LIST_PVS);

        xmlSer.startTag(null, CHAPTER_CONTENT_VERSION);
        xmlSer.text(String.valueOf(content_version));
        xmlSer.endTag(null, CHAPTER_CONTENT_VERSION);

        xmlSer.startTag(null, BOOK_STATUS);
        xmlSer.text(book_status == null ? "" : book_status);
        xmlSer.endTag(null, BOOK_STATUS);

        xmlSer.startTag(null, "page");
        xmlSer.startTag(null, "totalRecord");
        // Total count of chapters written: 30 local and 5 new gives 35.
        xmlSer.text(String.valueOf(endIndex + localCount));
        xmlSer.endTag(null, "totalRecord");
        xmlSer.endTag(null, "page");

        xmlSer.startTag(null, "cls");

        for (int i = 0; i < localCount; i++)
        {
            SerialEpubChapterItem chapItem = (SerialEpubChapterItem) mAbsChapters
                    .get(i);
            xmlSer.startTag(null, CHAPTER);
            {
                //id
                xmlSer.startTag(null, ID);
                // IDs are renumbered from 1 in list order rather than copied; the handler reads
                // them back as index id − 1.
                xmlSer.text(String.valueOf(i + 1));
                xmlSer.endTag(null, ID);

                //name
                xmlSer.startTag(null, TITLE);
                xmlSer.text(chapItem.mName);
                xmlSer.endTag(null, TITLE);

                //version
                xmlSer.startTag(null, CHAPTER_VERSION);
                xmlSer.text(String.valueOf(chapItem.getEditVersion()));
                xmlSer.endTag(null, CHAPTER_VERSION);

                //status
                xmlSer.startTag(null, CHAPTER_STATUS);
                xmlSer.text(chapItem.isDeleted() ? "1" : "0");
                xmlSer.endTag(null, CHAPTER_STATUS);

                //ChapWordCount
                xmlSer.startTag(null, WORD_COUNT);
                xmlSer.text(String.valueOf(chapItem.mWordCount));
                xmlSer.endTag(null, WORD_COUNT);


                //level
                xmlSer.startTag(null, CHAPTER_LEV);
                xmlSer.text(String.valueOf(chapItem.mLevel));
                xmlSer.endTag(null, CHAPTER_LEV);

                //chap files
                xmlSer.startTag(null, CHAPTER_CDU);
                xmlSer.text(chapItem.mChapFiles);
                xmlSer.endTag(null, CHAPTER_CDU);

                //chap words
                xmlSer.startTag(null, CHAPTER_CWC);
                xmlSer.text(chapItem.mChapWords == null ? "" : chapItem.mChapWords);
                xmlSer.endTag(null, CHAPTER_CWC);

                //chapsize
                xmlSer.startTag(null, CHAPTER_CSZ);
                xmlSer.text(chapItem.mChapSizes == null ? "" : chapItem.mChapSizes);
                xmlSer.endTag(null, CHAPTER_CSZ);
            }
            xmlSer.endTag(null, CHAPTER);
        }

        for (int i = startIndex; i < endIndex; i++)
        {
            SerialEpubChapterItem chapItem = (SerialEpubChapterItem) newList.get(i);
            xmlSer.startTag(null, CHAPTER);
            {
                xmlSer.startTag(null, ID);
                // New chapters continue the numbering after the local ones: with 30 local, the
                // first new chapter gets id 31.
                xmlSer.text(String.valueOf(localCount + i + 1));
                xmlSer.endTag(null, ID);

                xmlSer.startTag(null, TITLE);
                xmlSer.text(chapItem.mName);
                xmlSer.endTag(null, TITLE);


                xmlSer.startTag(null, CHAPTER_VERSION);
                xmlSer.text(String.valueOf(chapItem.getEditVersion()));
                xmlSer.endTag(null, CHAPTER_VERSION);

                xmlSer.startTag(null, CHAPTER_STATUS);
                xmlSer.text(chapItem.isDeleted() ? "1" : "0");
                xmlSer.endTag(null, CHAPTER_STATUS);

                xmlSer.startTag(null, WORD_COUNT);
                xmlSer.text(String.valueOf(chapItem.mWordCount));
                xmlSer.endTag(null, WORD_COUNT);

                //level
                xmlSer.startTag(null, CHAPTER_LEV);
                xmlSer.text(String.valueOf(chapItem.mLevel));
                xmlSer.endTag(null, CHAPTER_LEV);

                //chap files
                xmlSer.startTag(null, CHAPTER_CDU);
                xmlSer.text(chapItem.mChapFiles);
                xmlSer.endTag(null, CHAPTER_CDU);

                //ChapWords
                xmlSer.startTag(null, CHAPTER_CWC);
                xmlSer.text(chapItem.mChapWords == null ? "" : chapItem.mChapWords);
                xmlSer.endTag(null, CHAPTER_CWC);

                //chapsize
                xmlSer.startTag(null, CHAPTER_CSZ);
                xmlSer.text(chapItem.mChapSizes == null ? "" : chapItem.mChapSizes);
                xmlSer.endTag(null, CHAPTER_CSZ);
            }
            xmlSer.endTag(null, CHAPTER);

        }
        xmlSer.endTag(null, "cls");
        xmlSer.endTag(null, "cb");
        xmlSer.endDocument();
        timeMillis = System.currentTimeMillis() - timeMillis;
        LogUtil.I("LOG", "ZYEPUB Chap 2 XML parser Time :" + timeMillis);

        fos.flush();
        } finally
        {
            fos.close();
        }
        FileUtil.rename(fileName, AppPaths.getChapListPathName_New((int) mBook.mBookID));
    }

    /**
     * With more than one chapter held, returns one less than the count: 30 held gives 29. With 0
     * or 1 held, returns Integer.MAX_VALUE.
     */
    public int getMaxChapNum()
    {
        if (mStartChapIndex <= 1)
            return Integer.MAX_VALUE;
        return mStartChapIndex - 1;
    }

    /**
     * True only for a status of "Y" in any case; a null or empty status counts as not completed.
     */
    public boolean getIsCompleted()
    {
        if (!TextUtils.isEmpty(mBookStatus))
        {
            return mBookStatus.equalsIgnoreCase("Y");
        } else
            return false;
    }

    /**
     * SAX handler that tracks the currently open element with one int state, collects element
     * text, and on each element end stores that text in the header fields or in the current
     * chapter. It expects cp children not to be nested inside one another, because each field's
     * state replaces the state of the chapter.
     */
    class DefaultHandler2_CHAP extends DefaultHandler2
    {
        ArrayList<ChapterItem> mChapters;
        String mBookStatus;
        int mChapListVersion;
        int mChapListPvs = 0;
        /**
         * Stays -1 when the document has no non-empty ccv element; callers use -1 to mean unknown.
         */
        int mContentVersion = -1;
        private StringBuilder mContentSB;
        private SerialEpubChapterItem mCurrChapter;
        private int mSAXStatus;

        @Override
        public void startDocument() throws SAXException
        {
            // Created per document, so one handler instance yields one fresh list for each parse.
            mChapters = new ArrayList<ChapterItem>();
            mContentSB = new StringBuilder();
        }

        // external entities are never loaded
        @Override
        public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId)
                throws SAXException, IOException
        {
            return new InputSource(new StringReader(""));
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
        {
            super.startElement(uri, localName, qName, atts);

            // Text between tags is discarded at every start, so only an element's own text is seen
            // at its end.
            mContentSB.setLength(0);
            if (localName.compareTo(CHAPTER) == 0)
            {
                // The state is reset at each chapter, so leftovers from header elements cannot
                // combine with chapter fields.
                mSAXStatus = 0;
                mCurrChapter = new SerialEpubChapterItem("", 0);
                mSAXStatus |= STATUS_CHAPTER;
            } else if (localName.compareTo(CHAPTER_STATUS) == 0)
            {
                mSAXStatus |= STATUS_CHAPTER_S;
            } else if (localName.compareTo(CHAPTER_VERSION) == 0)
            {
                mSAXStatus |= STATUS_CHAPTER_V;
            } else if (localName.compareTo(WORD_COUNT) == 0)
            {
                mSAXStatus |= STATUS_CHAPTER_W;
            } else if (localName.compareTo(TITLE) == 0)
            {
                mSAXStatus |= STATUS_TITLE;
            } else if (localName.compareTo(ID) == 0)
            {
                mSAXStatus |= STATUS_ID;
            } else if (localName.compareTo(CHAPTER_COUNT) == 0)
            {
                mSAXStatus |= STATUS_CHAPTER_COUNT_OBJ;
            } else if (localName.compareTo(CHAPTER_LIST_VERSION) == 0)
            {
                mSAXStatus |= STATUS_VERSION_OBJ;
            } else if (localName.compareTo(CHAPTER_LIST_PVS) == 0)
            {
                mSAXStatus |= STATUS_PVS_OBJ;
            } else if (localName.compareTo(CHAPTER_CONTENT_VERSION) == 0)
            {
                mSAXStatus |= STATUS_BOOK_CONTENT_OBJ;
            } else if (localName.compareTo(BOOK_STATUS) == 0)
            {
                mSAXStatus |= STATUS_BOOK_STATUS_OBJ;
            } else if (localName.compareTo(CHAPTER_LEV) == 0)
            {
                mSAXStatus |= STATUS_LEV_OBJ;
            } else if (localName.compareTo(CHAPTER_CDU) == 0)
            {
                mSAXStatus |= STATUS_CDU_OBJ;
            } else if (localName.compareTo(CHAPTER_CWC) == 0)
            {
                mSAXStatus |= STATUS_CWC_OBJ;
            } else if (localName.compareTo(CHAPTER_CSZ) == 0)
            {
                mSAXStatus |= STATUS_CSZ_OBJ;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException
        {
            super.characters(ch, start, length);
            mContentSB.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException
        {
            super.endElement(uri, localName, qName);

            // Empty elements change nothing, so an empty field keeps the default from the
            // SerialEpubChapterItem constructor.
            if (mContentSB.length() > 0)
            {
                String resultStr = mContentSB.toString();
                if (mSAXStatus == STATUS_VERSION_OBJ)
                {
                    mChapListVersion = Integer.parseInt(resultStr);
                } else if (mSAXStatus == STATUS_PVS_OBJ)
                {
                    mChapListPvs = Integer.parseInt(resultStr);
                } else if (mSAXStatus == STATUS_BOOK_CONTENT_OBJ)
                {
                    mContentVersion = Integer.parseInt(resultStr);
                } else if (mSAXStatus == STATUS_CHAPTER_COUNT_OBJ)
                {
                    /*I  do nothing*/
                } else if (mSAXStatus == STATUS_BOOK_STATUS_OBJ)
                {
                    mBookStatus = resultStr;
                } else if (mSAXStatus == STATUS_TITLE_OBJ)
                {
                    mCurrChapter.mName = resultStr;
                } else if (mSAXStatus == STATUS_ID_OBJ)
                {
                    // Stored indexes are 0-based, while file IDs start at 1: id 31 becomes index
                    // 30.
                    mCurrChapter.setIndex(Integer.parseInt(resultStr) - 1);
                } else if (mSAXStatus == STATUS_CS_OBJ)
                {
                    // Only the value 1 marks a chapter deleted; any other number counts as not
                    // deleted.
                    int isDeleted = TextUtils.isEmpty(resultStr) ? 0 : Integer
                            .parseInt(resultStr);
                    mCurrChapter.setDeleted(isDeleted == 1 ? true : false);
                } else if (mSAXStatus == STATUS_CV_OBJ)
                {
                    int version = Integer.parseInt(resultStr);
                    mCurrChapter.setEditVersion(version);
                } else if (mSAXStatus == STATUS_WC_OBJ)
                {
                    mCurrChapter.mWordCount = Integer.parseInt(resultStr);
                } else if (mSAXStatus == STATUS_LEV_OBJ)
                {
                    mCurrChapter.mLevel = Integer.parseInt(resultStr);
                } else if (mSAXStatus == STATUS_CDU_OBJ)
                {
                    mCurrChapter.mChapFiles = resultStr;
                } else if (mSAXStatus == STATUS_CWC_OBJ)
                {
                    mCurrChapter.mChapWords = resultStr;
                } else if (mSAXStatus == STATUS_CSZ_OBJ)
                {
                    mCurrChapter.mChapSizes = resultStr;
                }

                // Cleared so that text after this element, such as whitespace before the closing
                // cp tag, is not taken as the next value.
                mContentSB.setLength(0);
            }

            if (localName.compareTo(CHAPTER) == 0)
            {
                // Clearing a field's value also clears bit 16, so inside a chapter the state drops
                // to 0 (17 & ~17 = 0) and the next field's value then sets it exactly (0 | 18 =
                // 18).
                mSAXStatus &= ~STATUS_CHAPTER;
                // A chapter is added when its closing tag is reached, with whatever fields were
                // filled in.
                mChapters.add(mCurrChapter);
            } else if (localName.compareTo(CHAPTER_STATUS) == 0)
            {
                mSAXStatus &= ~STATUS_CHAPTER_S;
            } else if (localName.compareTo(CHAPTER_VERSION) == 0)
            {
                mSAXStatus &= ~STATUS_CHAPTER_V;
            } else if (localName.compareTo(WORD_COUNT) == 0)
            {
                mSAXStatus &= ~STATUS_CHAPTER_W;
            } else if (localName.compareTo(TITLE) == 0)
            {
                mSAXStatus &= ~STATUS_TITLE;
            } else if (localName.compareTo(ID) == 0)
            {
                mSAXStatus &= ~STATUS_ID;
            } else if (localName.compareTo(CHAPTER_COUNT) == 0)
            {
                mSAXStatus &= ~STATUS_CHAPTER_COUNT_OBJ;
            } else if (localName.compareTo(CHAPTER_LIST_VERSION) == 0)
            {
                mSAXStatus &= ~STATUS_VERSION_OBJ;
            } else if (localName.compareTo(CHAPTER_LIST_PVS) == 0)
            {
                mSAXStatus &= ~STATUS_PVS_OBJ;
            } else if (localName.compareTo(CHAPTER_CONTENT_VERSION) == 0)
            {
                mSAXStatus &= ~STATUS_BOOK_CONTENT_OBJ;
            } else if (localName.compareTo(BOOK_STATUS) == 0)
            {
                mSAXStatus &= ~STATUS_BOOK_STATUS_OBJ;
            } else if (localName.compareTo(CHAPTER_LEV) == 0)
            {
                mSAXStatus &= ~STATUS_LEV_OBJ;
            } else if (localName.compareTo(CHAPTER_CDU) == 0)
            {
                mSAXStatus &= ~STATUS_CDU_OBJ;
            } else if (localName.compareTo(CHAPTER_CWC) == 0)
            {
                mSAXStatus &= ~STATUS_CWC_OBJ;
            } else if (localName.compareTo(CHAPTER_CSZ) == 0)
            {
                mSAXStatus &= ~STATUS_CSZ_OBJ;
            }
        }
    }
}
