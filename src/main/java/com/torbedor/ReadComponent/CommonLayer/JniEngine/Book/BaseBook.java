/*
 * Base for the reader's book types: it ties a book's database record (BookItem) to a native reader
 * core that is attached later through setCore. The constructor looks up or inserts the record by
 * path and copies metadata read from the file itself. After that, openBook and many query methods
 * delegate to core, returning 0, null or an empty string while no core is set. Subclasses supply
 * format abilities, bookmarks, highlights and saving through the abstract methods. The static
 * helpers delete a book's record and files on a background thread.
 */
package com.torbedor.ReadComponent.CommonLayer.JniEngine.Book;

import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.SerializedEpubUtils;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSSaveBean;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.MsgLiveData;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.UtilTools;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.BookInfo;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.Positon;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.BookProperty;
import com.torbedor.iReader.JNI.runtime.ReaderController;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.threadpool.ThreadPool;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.utils.ReflexUtil;
import com.torbedor.net.httpserver.IHttpStream;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

 public abstract class BaseBook {

  protected BookItem bookItem = null;

  /**
   * Held weakly so this book does not keep the IdeaManager alive; any reader of it must handle
   * get() returning null.
   */
  protected WeakReference<IdeaManager> ideaManager;

  protected core core = null;

  public BookProperty bookProperty;

  protected IHttpStream mediaStream;

  protected List<ChapterItem> chapterList;
  
  protected int openFailReason = 1;
  
  /**
   * Set only by the constructor, when no database record existed for the path and a new one was
   * inserted.
   */
  protected boolean firstOpen = false;
  
  /**
   * Copied from BookProperty.fromEbk3, and only for file types 24 and 5; it stays false for every
   * other type.
   */
  protected boolean fineBook = false;
  
  protected String lastGotoPosition;
  
  /**
   * Starts as the record's saved read position; setOpenBookPosition can replace it before the book
   * is positioned.
   */
  protected String openBookPosition;
  
  /**
   * Ebk3Book hands this flag to core.openPosition when it positions the book.
   */
  protected boolean openByOnlineRead;

  public static BaseBook createBookByPath(String path, String charset) {
    return ReflexUtil.createBookByPath(path, charset);
  }

  public static BookProperty getBookProperty(String path) {
    return ReaderController.getFileBookProperty(path);
  }

  /**
   * Loads the record for path and inserts a new one on first open; the file type from
   * FileItem.getInitBookType decides which file properties are copied into the record.
   */
  protected BaseBook(String path, String collectionID) {
    bookItem = DBAdapter.getInstance().queryBookByPath(path);
    // 判断文件格式
    int bookType = FileItem.getInitBookType(path);

    // No stored record: build one with this class's default type and the current shelf class name,
    // and take mID from the insert result.
    if (bookItem == null) {
      firstOpen = true;
      bookItem = new BookItem(path);
      bookItem.mType = getDefaultBookType();
      bookItem.mBookSrc = 4;
      bookItem.collectionID = collectionID;
      bookItem.mClass = ReadSettingsManager.getInstance().getGeneralConfig().bookShelfClassName;
      bookItem.mID = DBAdapter.getInstance().insertBook(bookItem);

      // For types 10 and 9, the book id is read from the file's own properties.
      if (bookType == 10 || bookType == 9) {
        BookProperty bookProperty = getBookProperty(path);
        if (bookProperty != null) {
          bookItem.mBookID = bookProperty.getBookId();
        }
      }
    }
    
    // Runs for new and existing records alike: resource id, name and type are refreshed from the
    // file, while mBookID is filled only when it is still 0, so an existing id is kept.
    if(bookType == 24|| bookType == 5){
    	BookProperty bookProperty = getBookProperty(path);
    	if(bookProperty !=null){
    		bookItem.mResourceId = bookProperty.getBookMagazineId();
    		bookItem.mResourceName = bookProperty.getBookMagazineName();
    		fineBook = bookProperty.fromEbk3;
    		bookItem.mResourceType = bookProperty.getZYBookType();
    		
    		if(core!=null && core instanceof ReaderController){
    			((ReaderController)core).setFineBook(fineBook);
    		}
    		
    		if(bookItem.mBookID == 0){
    			bookItem.mBookID = bookProperty.getBookId();
    		}
    	}
    	
    	// The update only happens when a row with this mID exists.
    	if (DBAdapter.getInstance().queryBook(bookItem.mID) != null) {
    		DBAdapter.getInstance().updateBook(bookItem);
    	}
    }
    // Ebk3Book.openPosition later reads this value as the starting position.
    openBookPosition = bookItem.mReadPosition;
  }

  public abstract int getDefaultBookType();

  public abstract boolean canScroll();

  public abstract boolean canAddBookMark();

  public abstract boolean canGoto();

  public abstract boolean canCopy();

  public abstract boolean canTextToSpeach();

  public abstract boolean canShowTips();
  
  public abstract boolean canFanjianConversion();
  
  public abstract boolean bookMarkIsExsit(String position, float indentH, float indentV);

  public abstract boolean addBookMark(String position, float indentH, float indentV);

  public abstract boolean delBookMark(BookMark bookMark);
  
  public abstract boolean delBookMarks(ArrayList<BookMark> bookMark);

  public abstract void save(float progress, float fontSize);

  public abstract void save(Object object, float progress, float fontSize);

  public abstract ArrayList<BookMark> getBookMarkList();
  
  public abstract ArrayList<BookHighLight> getBookHighLight();
  
  public abstract ArrayList<LocalIdeaBean> getLocalIdeas();
  
  public abstract void deleteBookHighlightOverlap();

  public void initHighlightTable() {
  }
  
  public abstract long createBookHighlight(String remark, int color);

  public abstract void deleteBookHighlight(LocalIdeaBean bookHLItem);
  
  public abstract void clearBookHighlight();

  public abstract void editBookHighlightRemark(LocalIdeaBean localIdeaBean, String remark);
  
  public abstract void editBookHighlightColor(BookHighLight mBookHLItem,int color);
  
  public abstract String getCharset();

  public abstract int getPictureCreaterType();

  public abstract boolean isZYEpub();

  public abstract int getChapterCount();

  public abstract Positon getPosition(String pos);
  
  public abstract IHttpStream getMediaStream();

  public abstract boolean canBookRecomend();

  public abstract String setCharset(String charset);

  public void closeBook() {
  }

  /**
   * Returns the core's openBook result, or -1 when there is no record or its file is absent on
   * disk; core must be set once the file is found.
   */
  protected int openBookFile() {
    if (bookItem != null) {
      if (FileUtil.isExist(bookItem.mFile)) {
        return core.openBook(bookItem.mFile,null);
      }
    }
    return -1;
  }

  /**
   * Opens at most once: it skips when no core is attached or the core already reports an opened
   * book, and it drops the result code.
   */
  public void openBook() {
    if (core != null && !core.isBookOpened()) {
      openBookFile();
    }
  }
  
  public final int getOpenFailReason(){
	  return openFailReason;
  }
  
  public final boolean isFirstOpen() {
	  return firstOpen;
  }
  
  public boolean isFineBook() {
	  return fineBook;
  }

  public final BookItem getBookItem() {
    return bookItem;
  }
  
  public final boolean isOpened(){
      if(core!=null){
          return core.isBookOpened();
      }
      
      return false;
  }

  public static void deleteBookByBookItem(BookItem bookItem) {
    deleteBookByBookItem(bookItem, true);
  }

  /**
   * The work runs on ThreadPool, so the call returns before anything is deleted. The database row
   * goes first when deleteFromDb is true. The files are then kept if the saved TTS state points at
   * the same mBookID, so a book still referenced by TTS keeps its content even though its row may
   * already be gone.
   */
  public static void deleteBookByBookItem(final BookItem bookItem, final boolean deleteFromDb) {
    if (bookItem == null) {
      return;
    }

    ThreadPool.submit(new Runnable() {

      @Override
      public void run() {
        long bookId = bookItem.mID;
        String path = bookItem.mFile;
        if (deleteFromDb) {
          DBAdapter.getInstance().deleteBookByBookId((int) bookId);
        }
        TTSSaveBean ttsSaveBean = UtilTools.getTTSBeanFromSp();
        if (ttsSaveBean != null && ttsSaveBean.getBookID() == bookItem.mBookID) {
          return;
        }

        deleteBookFileResource(bookItem);
      }
    });
  }

  /**
   * Type 24 content lives in a per-book directory keyed by mBookID, so the id is repaired first,
   * that book's background tasks are cancelled and the directory is removed asynchronously. Other
   * types delete the single file and the chapter cache. The cache, cover and chapter-list files
   * are removed for every type.
   */
  public static void deleteBookFileResource(BookItem bookItem) {
    if (bookItem == null) {
      return;
    }

    String path = bookItem.mFile;

    if (bookItem.mType == 24) {
      fixSerializedEpubBookId(bookItem);
      SerializedEpubUtils.cancelAllBackgroundTask((int) bookItem.mBookID);
      FileUtil.deleteDirectorySafeAsync(new File(AppPaths.getSerializedEpubBookDir(
          (int) bookItem.mBookID)));
    } else {
      FileUtil.deleteFileSafe(path);
      FileUtil.clearChapCache((int) bookItem.mBookID);
    }

    FileUtil.deleteFileSafe(AppPaths.getBookCachePathNamePostfix(path));
    FileUtil.deleteFileSafe(AppPaths.getCoverPathName(path));
    FileUtil.deleteFileSafe(AppPaths.getChapListPathName_New((int) bookItem.mBookID));
  }

  /**
   * Recovers a missing id from the path when the file sits under the serialized-EPUB root, using
   * the name of the file's parent directory: for root/123/book, end points at the last separator,
   * start at the one before it, and the substring gives 123. A non-numeric name is logged and
   * leaves mBookID at 0.
   */
  public static void fixSerializedEpubBookId(BookItem bookItem) {
    if (bookItem.mType != 24) {
      return;
    }

    if (bookItem.mBookID == 0 && !StringUtil.isEmptyNull(bookItem.mFile)
        && bookItem.mFile.startsWith(AppPaths.getSerializedEpubRootDir())) {
      try {
        String path = bookItem.mFile;
        int end = path.lastIndexOf(File.separator);
        int start = path.lastIndexOf(File.separator, end - 1);
        bookItem.mBookID = Integer.parseInt(bookItem.mFile.substring(start + 1, end));
      } catch (Exception e) {
        LogUtil.e(e);
      }
    }
  }

  /**
   * Caches the first property found: the ReaderController's own if there is one, else one built
   * from core.getBookInfo(). Core must be non-null while nothing is cached, and null is returned
   * while the core has no info.
   */
  public BookProperty getBookProperty() {

    if(isUICore() && bookProperty == null){
        bookProperty =  ((ReaderController) core).getBookProperty();
    }
    
    if(bookProperty == null){
         BookInfo tmpInfo = core.getBookInfo();
        if(tmpInfo!=null){
            bookProperty  = new BookProperty(tmpInfo);
        }
    }
    return bookProperty;
  }

  public core getCore() {
    return core;
  }

  public void setCore(core core) {
    this.core = core;
  }

  /**
   * Sums per-chapter word counts up to the catalog count, so an empty catalog gives 0; a core must
   * be attached.
   */
  public int getCountTotalWord(){
	  int countTotalWord = 0;
	  int countChap = core.getCatalogCount();
	  for (int i = 0; i < countChap; i++) {
		  countTotalWord += core.getChapterWordCount(i);
	  }
	  return countTotalWord;
  }

  /**
   * Maps the core's current chapter index to its catalog index; returns 0 without a core.
   */
  public int getChapterCatalogIndex() {
    if (core == null) {
				return 0;
		}
    return core.getChapterCatalogIndex(core.getChapIndexCur());
  }
  
  public void downLoadChapByCache(int index){
	  
  }

  public String getChapterNameByPosition(String position) {
    if (core == null) {
      return null;
    }
    return core.getChapterNameByPosition(position);
  }

  public int getCurrChapIndex() {
    if (core == null) {
				return 0;
		}
    return core.getChapIndexCur();
  }
  
  /**
   * For books whose core info reports type 5 or 24, a chapter index is translated to a catalog
   * index and a negative result becomes 0; other types return chapIndex unchanged. Example: a
   * catalog lookup of -1 yields 0 here but -1 from getRealChapIndexNoFix0.
   */
  public int getRealChapIndex(int chapIndex){
	  if (core == null) {
		  return 0;
	  }

	  if(core.getBookInfo()!=null
		  && (core.getBookInfo().mBookType == 5
		  || core.getBookInfo().mBookType == 24)){
		  int id = core.getChapterCatalogIndex(chapIndex);
		  if(id<0){
			  id = 0;
		  }
		  return id;
	  }
	  
	  return chapIndex;
  }
  
  /**
   * Same mapping as getRealChapIndex, except that negative catalog indexes are passed through to
   * the caller.
   */
  public int getRealChapIndexNoFix0(int chapIndex){
	  if (core == null) {
		  return 0;
	  }
	  if(core.getBookInfo() != null
			  && (core.getBookInfo().mBookType == 5
			  	|| core.getBookInfo().mBookType == 24)){
		  return core.getChapterCatalogIndex(chapIndex);
	  }
	  return chapIndex;
  }

  public abstract ArrayList<ChapterItem> getChapterList(boolean needRefresh);
  
  /**
   * 获取章节列表
   * @param needRefresh 更新
   * @param msgLiveData 取数据
   * @return 章节大纲
   */
  public ArrayList<ChapterItem> requestChapterList(boolean needRefresh, MsgLiveData<ArrayList<ChapterItem>> msgLiveData){
	  // Ignores msgLiveData here and answers directly from getChapterList; Ebk3Book overrides this
	  // for online lists.
	  return getChapterList(needRefresh);
  }
  
  /**
   * Base books do no positioning and report false; Ebk3Book overrides this.
   */
  public boolean openPosition() {
    return false;
  }
  
  public String getOpenBookPosition() {
    return openBookPosition;
  }

  /**
   * Returns an empty string, not null, when no core is attached.
   */
  public String getCurrReadPostion() {
    if (core == null) {
      return "";
    }
    return core.getPosition();
  }
  
  public int[] getCurrentPageParagraphIDs() {
    if (core == null) {
	    return null;
    }
    return core.getCurrentPageParagraphIDs();
  }

  /**
   * Non-null only when the core is a ReaderController.
   */
  public ReaderController getLayoutCore() {
    if (isUICore()) {
      return (ReaderController) core;
    }
    return null;
  }
  
  /**
   * 0 means no property has been loaded yet, and isFinalVerticalLayout treats it as an unspecified
   * layout.
   */
  public int getLayoutType() {
    return bookProperty == null? 0 : bookProperty.getLayoutType();
  }
  
  public void setOpenBookPosition(String openBookPosition) {
    this.openBookPosition = openBookPosition;
  }
  
  public String getLastGotoPosition() {
    return lastGotoPosition;
  }
  
  public void setIdeaManager(WeakReference<IdeaManager> weakReference){
	  ideaManager = weakReference;
  }
  
  public int getChapterVs() {
    return 0;
  }
  
  public int getChapterPvs() {
    return 0;
  }
  
  public void setLastGotoPosition(String lastGotoPosition) {
    this.lastGotoPosition = lastGotoPosition;
  }

  public boolean isZYEpubTrail() {
    return bookProperty == null? false : bookProperty.isZYEpubTrail();
  }
  
  /**
   * Layout type 2 forces vertical and 1 forces horizontal. Any other value, including 0 when
   * bookProperty is null, falls back to whether the format supports vertical layout and the user's
   * hvLayout setting is on.
   */
  public boolean isFinalVerticalLayout(){
	  int type = getLayoutType() ;
	  if(type == 2){
		  return true;
	  }else if(getLayoutType() == 1){
		  return false;
	  }else{
		  return isSupportVerticalLayout() && ReadSettingsManager.getInstance().getReadConfig().hvLayout ? true : false;
	  }
  }
  
  public boolean isUICore(){
      if(core instanceof ReaderController){
          return true;
      }else{
          return false;
      }
  }
  
  /**
   * Decided by the subclass's default type, not by the record's stored mType.
   */
  public boolean isSupportVerticalLayout(){
    switch(getDefaultBookType()){
	  case 1:
	  case 2:
	  case 5:
	  case 8:
	  case 9:
	  case 10:
	  case 24:
	  case 25:
	    return true;
      default:
        return false;
    }
  }
  
  public void setOpenByOnlineRead(boolean openByOnlineRead) {
    this.openByOnlineRead = openByOnlineRead;
  }
}
