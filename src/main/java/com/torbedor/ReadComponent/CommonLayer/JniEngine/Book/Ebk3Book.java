/*
 * Reader book for default type 10 that can fetch chapters the file lacks. A chapter counts as
 * available when the core has it or when a downloaded chapter file exists at
 * AppPaths.getChapPathName. tryDownloadCacheChap queues the next missing chapters with the cache
 * and download managers. For online books the chapter list comes from an EBK3_ChapterList_XML that
 * is created on the first request and reused afterwards. openPosition refreshes the record from
 * the file's properties, attaches a downloaded chapter when needed and opens the saved position.
 */
package com.torbedor.ReadComponent.CommonLayer.JniEngine.Book;

import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.ChapCacheManager;
import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.ChapDownloadManager;
import com.torbedor.ReadComponent.ReadModule.ChapDown.EBK3_ChapterList_XML;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.MsgLiveData;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.BookProperty;
import com.torbedor.iReader.JNI.runtime.ReaderController;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.utils.dao.DBAdapter;

import java.io.File;
import java.util.ArrayList;

public class Ebk3Book extends BookBase {

    /**
     * chapList
     */
    EBK3_ChapterList_XML chapterListXml;

    /**
     * Asks the core, so a core must be attached.
     */
    private boolean isChapMissing(int chapIndex){
        return core.isMissingChap(chapIndex);
    }
    
    /**
     * Returns false when no property is known, because the chapter path is keyed by its book id.
     */
    private static boolean chapFileExists(BookProperty property,int chapIndex){
        if(property ==null){
            return false;
        }
        String chapName = AppPaths.getChapPathName(property.getBookId(),chapIndex);
        File chapFile = new File(chapName);
        return chapFile.exists();
    }
    
    public Ebk3Book(String path, String charset) {
        super(path, charset);

    }
    


    /**
     * 是否已经在章节文件还是在txt文件中
     */
    public static boolean needDownloadChap(String path, int chapId) {
        // A missing book file always needs a download. Otherwise the chapter is present if the
        // file contains it or a separate chapter file exists; with no readable property the
        // chapter-file check fails, so the result is true.
        BookProperty bp = ReaderController.getFileBookProperty(path);
        
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        
        boolean hasChap = com.torbedor.iReader.JNI.core.hasChap(path, chapId);
        if (hasChap) {
            return false;
        }
        
        return !chapFileExists(bp,chapId);
    }

    /**
     * Instance form: a download is needed only when the core marks the chapter missing and no
     * chapter file exists.
     */
    public boolean needDownloadChap(int chapId) {
        return isChapMissing(chapId) && !chapFileExists(bookProperty, chapId);
    }

    @Override
    public void downLoadChapByCache(int index) {
        tryDownloadCacheChap(index);
    }

    /**
     * Queues chapters from chapId+1 up to, but not including, chapId+1+ebk3CacheChapLen. The first
     * nextCacheChapMaxNum of them go to ChapCacheManager and the rest to ChapDownloadManager.
     * Waiting tasks are cleared first, for this book in the download manager and all of them in
     * the cache manager. Example: chapId 4, length 10 and maximum 3 give cache tasks for 5 to 7
     * and download tasks for 8 to 14, each only if missing and not yet downloaded.
     */
    public void tryDownloadCacheChap(int chapId) {
        
        if(bookProperty == null){
            return;
        }
        
        LogUtil.E("LOG", "try cache:" + chapId);
        
        int chapbegIndex = chapId + 1;

        int cacheNum = ReadSettingsManager.getInstance().getReadConfig().ebk3CacheChapLen;
        
        int maxNum = chapbegIndex + cacheNum;
        
        ChapDownloadManager.getInstance().clearWaitingTasks(bookProperty.getBookId(), 1);

        ChapCacheManager.getInstance().clearCacheWaitingTasks();

        ArrayList<Integer> taskList = new ArrayList<Integer>();

        int nextCacheChapMaxNum = ChapCacheManager.getInstance().nextCacheChapMaxNum;

        int i = chapbegIndex;
        for (; i < chapbegIndex + nextCacheChapMaxNum && i < maxNum; i++) {
            // When auto order is off, the loop stops with i unchanged, so every remaining chapter
            // goes to the download manager instead.
            if(!ChapCacheManager.getInstance().getBookAutoOrder()){
                break;
            }
            if (!isChapMissing(i)){
                continue;
            }

            if (!chapFileExists(bookProperty,i)) {
                ChapCacheManager.getInstance().startTask(bookProperty.getBookId(), i);
            }

        }
        for (; i < maxNum; i++) {
            if (!isChapMissing(i)){
                continue;
            }

            if (!chapFileExists(bookProperty,i)) {
                taskList.add(i);
            }

        }

        for (int j = 0; j < taskList.size(); j++) {

            LogUtil.E("LOG", "cache" + taskList.get(j));
            ChapDownloadManager.getInstance().startTask(bookProperty.getBookId(),
                    taskList.get(j), 1);
        }

    }

    @Override
    public boolean canBookRecomend() {
        // Depends on the stored record type, which openPosition may overwrite from the file's
        // properties.
        return bookItem != null && bookItem.mType == 10;
    }

    @Override
    public void save(float progress, float fontSize) {
        // Cleared before the superclass save runs, so the new-chapter counter is reset whenever
        // progress is saved.
        bookItem.mNewChapCount = 0;
        super.save(progress, fontSize);
    }

    @Override
    public int getDefaultBookType() {
        return 10;
    }
    
    @Override
    public ArrayList<ChapterItem> getChapterList(boolean needRefresh) {
        // needRefresh is honoured only after the first call; the first call builds the list object
        // and returns init().
        if(bookProperty!=null && bookProperty.isOnline()){
            if(chapterListXml == null){
                chapterListXml = new EBK3_ChapterList_XML(bookItem);
                return chapterListXml.init();
            }else{
                return chapterListXml.getChapters(needRefresh);
            }
        }else{
            return super.getChapterList(needRefresh);
        }
        
        
    }
    
    @Override
    public ArrayList<ChapterItem> requestChapterList(boolean needRefresh, MsgLiveData<ArrayList<ChapterItem>> msgLiveData) {
        // Attaches the caller's msgLiveData to the shared list object before every fetch; offline
        // books ignore it.
        if (bookProperty!= null && bookProperty.isOnline()) {
            ArrayList<ChapterItem> chapterList;
            if (chapterListXml == null) {
                chapterListXml = new EBK3_ChapterList_XML(bookItem);
                chapterListXml.mMsgLiveData = msgLiveData;
                chapterList = chapterListXml.init();
            } else {
                chapterListXml.mMsgLiveData = msgLiveData;
                chapterList = chapterListXml.getChapters(needRefresh);
            }
            return chapterList;
        } else {
            return super.getChapterList(needRefresh);
        }
    }
    
    @Override
    public int getChapterVs() {
        // A positive server version takes precedence over the local one; the result is 0 until a
        // list object exists.
        return chapterListXml == null? 0:
            chapterListXml.mServerChapListVersion > 0? chapterListXml.mServerChapListVersion: chapterListXml.mLocalChapListVersion;
        
    }
    
    @Override
    public int getChapterPvs() {
        return chapterListXml == null ? 0: chapterListXml.mChapListPvs;
    }
    
    @Override
    public boolean openPosition() {
        if(core == null){
            return false;
        }
        // Refreshes the record's author, name, id and type from the file and writes them to the
        // database before opening.
        bookProperty = getBookProperty();
        if (bookProperty != null) {
            bookItem.mAuthor = bookProperty.getBookAuthor();
            bookItem.mName = bookProperty.getBookName();
            bookItem.mBookID = bookProperty.getBookId();
            bookItem.mType = bookProperty.getBookType();
            
            DBAdapter.getInstance().updateBook(bookItem);
        }
        core.insertCover(1, AppPaths.getCoverDir() + "copyright.xhtml");
        core.insertCover(2, AppPaths.getCoverDir() + "copyright.xhtml");
        
        initRecommend();
        
        initHighlightTable();
        
        
        String positon = openBookPosition;
        
        // Byte-style and chapter-style positions get the start of the saved read summary appended
        // after _text_, at most 64 characters: a 100-character summary adds its first 64, and a
        // 30-character one adds all 30.
        if(positon !=null && (positon.startsWith("|EBK3_byte_") || positon.startsWith("/EBK3_c_")) && bookItem.mReadSumary !=null ){
            int maxLen = 64;
            int summaryLen = bookItem.mReadSumary.length();
            if(summaryLen <=64){
                maxLen = summaryLen;
            }
            positon += "_text_" + bookItem.mReadSumary.substring(0, maxLen);
        }
        
        if (positon != null && !"".equals(positon)) {
            int index = core.getPositionChapIndex(positon);
            // A chapter missing from the book but already downloaded is appended to the layout
            // core once, so the position can be reached; without a ReaderController core this step
            // is skipped.
            if (isChapMissing(index) && chapFileExists(bookProperty,index)) {
                // 打开时添加一次章节
                String chapName = AppPaths.getChapPathName((int)bookItem.mBookID,index);
                if(getLayoutCore() != null)
                    getLayoutCore().appendChap(chapName, 10, null);
            }
        }
        
        // A null or empty position is still passed on to the core, together with openByOnlineRead.
        return core.openPosition(positon,openByOnlineRead);
    }
}
