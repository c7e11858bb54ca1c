package com.torbedor.ReadComponent.CommonLayer.JniEngine.Book;

import android.text.TextUtils;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.recommend.BookRecommendManager;
import com.torbedor.ReadComponent.ReadModule.util.BookChapterFooterManager;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.highlight.MarkResult;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.Positon;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.cloud3.CloudBookUtils;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.idea.db.HighLightDbHelper;
import com.torbedor.iReader.idea.db.IdeaDbHelper;
import com.torbedor.iReader.idea.db.ParagraphIdeaDbHelper;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.net.httpserver.IHttpStream;
import com.torbedor.utils.dao.DBAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public abstract class BookBase extends BaseBook {
    /**
     * 书籍推荐
     */
    protected BookRecommendManager recommendHelper;
    /**
     * Created in openBookFile only for UI cores and cleared by release, so
     * getBookChapterFooterManager may return null.
     */
    protected BookChapterFooterManager chapterFooterManager;

    protected BookBase(String _strPath, String strName) {
        super(_strPath, strName);
    }

    public BookChapterFooterManager getBookChapterFooterManager() {
        return chapterFooterManager;
    }

    @Override
    protected int openBookFile() {
        try {
            // The footer manager is registered as the chapter patch callback before
            // super.openBookFile opens the file; any failure here is logged and the open goes on.
            if (isUICore()) {
                if (chapterFooterManager == null) {
                    chapterFooterManager = new BookChapterFooterManager();
                }
                core.setChapterPatchLoadCallback(chapterFooterManager);
            }
        } catch (Throwable e) {
            LogUtil.e(e);
        }

        int iResult = super.openBookFile();
        // fixChapPath runs after the open, and only when a manager exists.
        if (chapterFooterManager != null) {
            chapterFooterManager.fixChapPath();
        }
        // A cover path is filled in only when unset, and only if the file that
        // AppPaths.getCoverPathName derives from the book file exists.
        if (bookItem.mCoverPath == null) {
            String coverPath;
            coverPath = AppPaths.getCoverPathName(bookItem.mFile);
            File f = new File(coverPath);
            if (f.exists()) {
                bookItem.mCoverPath = coverPath;
            }
        }
        return iResult;
    }

    @Override
    public ArrayList<ChapterItem> getChapterList(boolean isNeedSortChapterID) {
        // The catalog is read from the engine only while chapterList is null; later calls return
        // the kept list.
        if (chapterList == null) {
            chapterList = new ArrayList<ChapterItem>();
            if (core != null) {
                int count = core.getCatalogCount();
                for (int i = 0; i < count; i++) {
                    ChapterItem item = (ChapterItem) core.getCatalogItemByPositon(i);
                    chapterList.add(item);
                }
            }
        }
        return (ArrayList<ChapterItem>) chapterList;
    }

    @Override
    public int getChapterCount() {
        if (core == null)
            return 0;

        return core.getCatalogCount();
    }

    @Override
    public int getCurrChapIndex() {
        if (core == null)
            return 0;

        int chapIndex = super.getCurrChapIndex();
        // 书籍类型 5 与 24 需换算为目录索引
        if (core.getBookInfo() != null
                && (core.getBookInfo().mBookType == 5 || core.getBookInfo().mBookType == 24)) {
            // Any negative result from getChapterCatalogIndex is reported as chapter 0.
            chapIndex = core.getChapterCatalogIndex(chapIndex);
            if (chapIndex < 0)
                return 0;
        }
        return chapIndex;
    }

    /**
     * 添加书签信息
     */
    @Override
    public boolean addBookMark(String value, float x, float y) {
        boolean bResult = false;
        if (core == null)
            return bResult;

        // No mark is made without an engine position. The mark keeps the position, percent, book
        // row id, the current time and a summary of the position text passed through
        // Util.getMaxLenStr with 50.
        String strPos = core.getPosition();
        if (strPos == null)
            return bResult;

        BookMark bookMark = new BookMark();
        bookMark.position = strPos;
        bookMark.percent = core.getPositionPercent();
        bookMark.bookID = bookItem.mID;
        bookMark.summary = Util.getMaxLenStr(core.getPositionContent(), 50);
        bookMark.date = System.currentTimeMillis();

        // Goes to the private overload, which refuses a second mark at the same position.
        return addBookMark(bookMark);
    }

    @Override
    public boolean bookMarkIsExsit(String bookPath, float x, float y) {
        if (core == null)
            return false;

        String pos = core.getPosition();
        // With a null engine position the method answers true, as if a mark existed; otherwise it
        // looks the position up among the stored marks.
        if (pos == null)
            return true;

        BookMark bookMark = new BookMark();
        bookMark.position = pos;
        bookMark.bookID = bookItem.mID;

        return indexOfBookMark(getBookMarkList(), pos) >= 0;
    }

    /**
     * A non-empty remark always gives 2. An empty or null remark gives 2 when the
     * KEY_PRIVACY_SETTING_CLOSED preference is true, which is its default, and 1 when it is false.
     */
    private int getNoteType(String remark) {
        if (TextUtils.isEmpty(remark)) {
            return SocketPreferences.getInstance().getBoolean("KEY_PRIVACY_SETTING_CLOSED", true) ? 2 : 1;
        } else {
            return 2;
        }
    }

    @Override
    public long createBookHighlight(String remark, int color) {
        // Delegates with upload enabled; -1 is returned only when no engine was available.
        LocalIdeaBean bean = createBookHighlight(remark, color, true);
        return bean == null ? -1 : bean.id;
    }

    @Override
    public void deleteBookHighlight(LocalIdeaBean point) {
        if (point == null || core == null) {
            return;
        }

        // Engine highlights are removed from the engine and the highlight table; any other bean
        // must be a PercentIdeaBean, since it is cast and removed from the idea table.
        if (point instanceof BookHighLight) {
            core.deleteHighlightItem(point.id, ((BookHighLight) point).getType());
            HighLightDbHelper.getInstance().delete((BookHighLight) point);
        } else {
            IdeaDbHelper.getInstance().delete((PercentIdeaBean) point);
        }

        // Local deletion is done even without an idea manager; the sync steps below need one.
        if (null == ideaManager || ideaManager.get() == null) {
            return;
        }

        if (point instanceof BookHighLight) {
            BookHighLight h = (BookHighLight) point;
            // The unique key is rebuilt from the file's unique value and the start and end
            // positions before the note is passed to deleteNote.
            h.unique = CloudBookUtils.getHighLight_Uni(CloudBookUtils.getFileUnique(getBookItem()),
                    h.positionS, h.positionE);
            ideaManager.get().deleteNote(h);
        } else if (point instanceof PercentIdeaBean) {
            ideaManager.get().deletePercengNote((PercentIdeaBean) point);
        }

        // Only non-private notes send a deletion upload.
        if (!point.isPrivate()) {
            ideaManager.get().uploadDel(point, false, null);
        }

        if (point instanceof PercentIdeaBean) {
            // Percent ideas also refresh the info bar, and only when a layout core exists; that
            // core is cast to UICore.
            if (getLayoutCore() != null) {
                ((UICore) getLayoutCore()).onRefreshInfobar();
            }
        }
    }

    @Override
    public void editBookHighlightRemark(LocalIdeaBean note, String remark) {
        if (note == null) {
            return;
        }
        // Without core, a BookHighLight is still saved to the highlight table.
        if (note instanceof BookHighLight) {
            BookHighLight h = (BookHighLight) note;
            int type = h.getType();
            note.remark = remark;
            if (core != null) {
                core.editHighlightItem(note.id, type, h.getType());
            }
            HighLightDbHelper.getInstance().update(h);
        } else {
            // Notes that are not engine highlights get style set to the current time along with
            // the new remark before the idea table update.
            note.style = System.currentTimeMillis();
            note.remark = remark;
            IdeaDbHelper.getInstance().update((PercentIdeaBean) note);
        }
    }

    @Override
    public void editBookHighlightColor(BookHighLight note, int color) {
        note.color = color;
        HighLightDbHelper.getInstance().update(note);
    }

    @Override
    public void deleteBookHighlightOverlap() {
        // The engine is called without a null check, so core must be set.
        long[] ret = core.deleteHighlightOverlap(0);
        if (ret != null && ret.length > 0) {
            CloudBookUtils.getFileUnique(getBookItem());
        }
    }

    @Override
    public void clearBookHighlight() {
        if (core == null)
            return;
        // This method makes no database call of its own.
        core.clearHighlightItems();
    }

    @Override
    public ArrayList<LocalIdeaBean> getLocalIdeas() {
        // Only percent ideas from IdeaDbHelper are gathered here, sorted with
        // CloudBookUtils.getComparatorHighLightDate(); engine highlights come from
        // getBookHighLight.
        ArrayList<LocalIdeaBean> mList = new ArrayList<LocalIdeaBean>();
        ArrayList<PercentIdeaBean> listIdea = null;
        // 百分比划线
        listIdea = IdeaDbHelper.getInstance().queryList(bookItem.mID);
        if (listIdea != null) {
            mList.addAll(listIdea);
        }
        Collections.sort(mList, CloudBookUtils.getComparatorHighLightDate());
        return mList;
    }

    @Override
    public boolean openPosition() {
        if (core == null) {
            return false;
        }

        // The property is kept in bookProperty, which canCopy, canTextToSpeach and
        // canFanjianConversion consult. Its author, name, id and type are written back to the
        // stored book.
        bookProperty = getBookProperty();
        if (bookProperty != null) {
            bookItem.mAuthor = bookProperty.getBookAuthor();
            bookItem.mName = bookProperty.getBookName();
            bookItem.mBookID = bookProperty.getBookId();
            bookItem.mType = bookProperty.getBookType();
            DBAdapter.getInstance().updateBook(bookItem);
        }

        String copyright = AppPaths.getCoverDir() + "copyright.xhtml";
        core.insertCover(1, copyright);
        core.insertCover(2, copyright);

        // Recommendations and stored highlights are set up before core.openPosition, which opens
        // at openBookPosition.
        initRecommend();

        initHighlightTable();
        return core.openPosition(openBookPosition, openByOnlineRead);
    }

    @Override
    public int getPictureCreaterType() {
        return 0;
    }

    /**
     * 保存阅读停靠点
     */
    @Override
    public void save(Object object, float x, float y) {

    }

    @Override
    public void save(float x, float y) {
        if (core != null) {
            // The position is refreshed only for an opened book; a null engine position ends the
            // call without saving anything, not even the read time.
            boolean isOpenBook = core.isBookOpened();
            if (isOpenBook) {
                String strPos = core.getPosition();
                if (strPos == null)
                    return;

                bookItem.mReadPosition = strPos;
                bookItem.mReadPercent = core.getPositionPercent();
            }
        }

        bookItem.mReadTime = System.currentTimeMillis();
        // A row id of -1 means the book has no row yet, so it is inserted; otherwise the existing
        // row is updated.
        if (bookItem.mID == -1) {
            DBAdapter.getInstance().insertBook(bookItem);
        } else {
            DBAdapter.getInstance().updateBook(bookItem);
        }
    }

    /**
     * 查询对应位置信息
     */
    @Override
    public Positon getPosition(String text) {
        return null;
    }

    /**
     * 返回字符编码类型
     */
    @Override
    public String getCharset() {
        return null;
    }

    /**
     * 强制设置字符编码
     */
    @Override
    public String setCharset(String charset) {
        return null;
    }

    @Override
    public IHttpStream getMediaStream() {
        return null;
    }

    /**
     * 获取推荐信息
     */
    protected ArrayList<String> getRecommendTexts() {
        return null;
    }

    /**
     * 初始化书籍推荐机制
     */
    protected void initRecommend() {
        // Runs only when recommendations are allowed and the engine is a UI core.
        if (!canBookRecomend() || !isUICore()) {
            return;
        }

        try {
            // The manager and its listener are made once per book, and each call re-initialises it
            // with the current texts and chapter count. The listener forwards insert requests to
            // the engine and drops them while core is null.
            if (recommendHelper == null) {
                recommendHelper = new BookRecommendManager();
                recommendHelper.setListener(new BookRecommendManager.RecommendInsertListener() {
                    @Override
                    public void onInsert2Book(String titlePrefix, int chapterIndex, int chapterOffset) {
                        if (core != null) {
                            core.insertRecomend(titlePrefix, chapterIndex, chapterOffset);
                        }
                    }
                });
            }
            recommendHelper.initBookRecomend(bookItem, getRecommendTexts(), getChapterCount());
        } catch (Exception e) {
            // Any exception is printed and not thrown, so openPosition continues.
            e.printStackTrace();
        }
    }

    /**
     * 释放
     */
    public void release() {
        // Only the footer manager is dropped; the next openBookFile on a UI core creates a new
        // one.
        chapterFooterManager = null;
    }

    /**
     * 判断书籍是否释放文本版权功能
     */
    @Override
    public boolean canCopy() {
        // A book without properties allows copying; the two checks below use the same null
        // default.
        return bookProperty == null ? true : bookProperty.canCopy();
    }

    /**
     * 判断书籍是否释放文本朗读功能
     */
    @Override
    public boolean canTextToSpeach() {
        return bookProperty == null ? true : bookProperty.canTextToSpeach();
    }

    /**
     * 是否显示繁简转换功能
     */
    @Override
    public boolean canFanjianConversion() {
        return bookProperty == null ? true : bookProperty.canFanjianConversion();
    }

    @Override
    public boolean isZYEpub() {
        return false;
    }

    @Override
    public boolean canAddBookMark() {
        return true;
    }

    /**
     * 是否支持推荐
     */
    @Override
    public boolean canBookRecomend() {
        return true;
    }

    @Override
    public boolean delBookMark(BookMark bookMark) {
        // Wraps the single mark in a list so it goes through the same removal by position.
        return delBookMarks(new ArrayList<BookMark>(Collections.singletonList(bookMark)));
    }

    @Override
    public boolean delBookMarks(ArrayList<BookMark> bookMarks) {
        return removeBookMarks(bookMarks);
    }

    @Override
    public boolean canShowTips() {
        return false;
    }

    @Override
    public boolean canGoto() {
        return false;
    }

    @Override
    public boolean canScroll() {
        return false;
    }

    @Override
    public ArrayList<BookHighLight> getBookHighLight() {
        return HighLightDbHelper.getInstance().queryList(bookItem.mID);
    }

    /**
     * Marks the book's stored highlights in the engine, each over its saved range.
     */
    @Override
    public void initHighlightTable() {
        // Only a UICore engine gets the replay; for any other engine the list stays null and the
        // loop does nothing. The selection is exited after each create, before the next range is
        // selected.
        ArrayList<BookHighLight> list = core instanceof UICore ? getBookHighLight() : null;
        for (int i = 0; list != null && i < list.size(); i++) {
            ((UICore) core).highlightSelectBetween(list.get(i).positionS, list.get(i).positionE);
            core.createHighlight(list.get(i).id, list.get(i).getType(), 1, new int[]{0, 1}, new MarkResult());
            ((UICore) core).exitHighlight();
        }
    }

    @Override
    public ArrayList<BookMark> getBookMarkList() {
        return loadBookMarks();
    }

    /**
     * 创建划线
     */
    public BookHighLight createBookHighlight(String remarks, int color, boolean isUpload) {
        // Without an engine no highlight is made and null is returned.
        if (core == null)
            return null;

        BookHighLight mHigLight = new BookHighLight();
        mHigLight.bookId = bookItem.mID;
        // Start and end positions, summary text and unique key all come from the engine's current
        // selection.
        mHigLight.positionS = core.getHighlightPosition(true);
        mHigLight.positionE = core.getHighlightPosition(false);
        mHigLight.summary = core.getHighlightContentContainLineBreak(-1, 0);
        mHigLight.remark = remarks;
        mHigLight.color = color;
        mHigLight.unique = CloudBookUtils
                .getHighLight_Uni(CloudBookUtils.getFileUnique(bookItem),
                        mHigLight.positionS, mHigLight.positionE);
        // The stored row gives the highlight its id.
        HighLightDbHelper.getInstance().insert(mHigLight);
        // The paragraph idea records the selection's chapter, paragraph id and source offset, and
        // points back to the id that the insert above set.
        mHigLight.mIdea = new ParagraphIdeaBean();
        mHigLight.mIdea.chapterId = core.getHighlightParagraphChapterIndex() + 1;// 章节序号从1开始
        mHigLight.mIdea.paragraphId = core.getHighlightParagraphID();
        mHigLight.mIdea.paragraphOffset = core.getHighlightParagraphSrcOff();
        mHigLight.mIdea.notesId = mHigLight.id;
        // When the engine gives no chapter name, one is built from the idea_from_chapter string
        // with getCurrChapIndex() + 1, so catalog index 4 shows as 5.
        mHigLight.mIdea.chapterName = TextUtils.isEmpty(core.getChapterNameCur()) ? String.format(AppState.getString(R.string.idea_from_chapter), getCurrChapIndex() + 1) : core.getChapterNameCur();
        mHigLight.mIdea.noteType = getNoteType(remarks);

        // The note goes to the idea manager only when the insert gave an id other than -1.
        if (null != ideaManager && ideaManager.get() != null && mHigLight.id != -1) {
            ideaManager.get().addNote(mHigLight);
        }

        int[] refs = {0, 1};
        // The engine highlight is created only for a positive id, yet the paragraph idea is
        // inserted at the end in every case.
        if (mHigLight.id > 0) {
            MarkResult ret = new MarkResult();
            core.createHighlight(mHigLight.id, mHigLight.getType(),
                    1, refs, ret);
            // On a merge, ret gives the ids the engine dropped and the merged range.
            if (ret.isMerged()) {
                long[] delItems = ret.getDelItems();
                StringBuilder mergedRemark = new StringBuilder();
                // The merged-away highlights are deleted and their remarks, one a line, lead the
                // merged highlight's remark.
                ArrayList<BookHighLight> marks = delItems == null ? null : getBookHighLight();
                // Each dropped id is matched against every stored highlight and removed through
                // deleteBookHighlight, which also clears it from the engine and the idea manager.
                for (int i = 0; marks != null && i < marks.size(); i++) {
                    for (long delId : delItems) {
                        if (marks.get(i).id == delId) {
                            if (!TextUtils.isEmpty(marks.get(i).remark)) {
                                mergedRemark.append(marks.get(i).remark).append('\n');
                            }
                            deleteBookHighlight(marks.get(i));
                        }
                    }
                }
                // Example: dropped remarks "a" and "b" build "a\nb\n". With no new remark the
                // trailing newline is removed to give "a\nb", while a new remark "c" is appended
                // to give "a\nb\nc".
                if (mergedRemark.length() > 0 && TextUtils.isEmpty(remarks)) {
                    mergedRemark.deleteCharAt(mergedRemark.length() - 1);
                }

                // An existing paragraph idea for the merged mark is reused, with its chapter id
                // refreshed, and now belongs to the merged highlight.
                if (ret.getParagraphMarkType() != -1) {
                    ParagraphIdeaBean bean = ParagraphIdeaDbHelper.getInstance().queryByNoteId(ret.getParagraphMarkID());
                    if (bean != null) {
                        bean.chapterId = core.getHighlightParagraphChapterIndex() + 1;
                        bean.notesId = mHigLight.id;
                        mHigLight.mIdea = bean;
                    }
                }
                // The note type follows the new remark only, not the merged ones.
                mHigLight.mIdea.noteType = getNoteType(remarks);
                if (remarks != null) {
                    mergedRemark.append(remarks);
                }

                // 读取合并后的位置
                mHigLight.positionS = ret.getMarkPosS();
                mHigLight.positionE = ret.getMarkPosE();
                // The summary is re-read for the merged id, and an empty merged remark is stored
                // as null.
                mHigLight.summary = core.getHighlightContent(
                        (int) mHigLight.id, 0);
                mHigLight.remark = mergedRemark.length() > 0 ? mergedRemark.toString() : null;
                mHigLight.style = System.currentTimeMillis();
                HighLightDbHelper.getInstance().update(mHigLight);

                // Only a non-private note with a manager gets its key rebuilt from the merged
                // range and the add uploaded; the second argument is true when the note has no
                // remark.
                if (null != ideaManager && ideaManager.get() != null
                        && !mHigLight.isPrivate()) {
                    mHigLight.unique = CloudBookUtils
                            .getHighLight_Uni(CloudBookUtils
                                            .getFileUnique(getBookItem()),
                                    mHigLight.positionS, mHigLight.positionE);
                    ideaManager.get().uploadAdd(mHigLight, TextUtils.isEmpty(mHigLight.remark), null);
                }

            }
        }
        // Reached for every highlight, merged or not; the idea may be the reused row from the
        // merge branch.
        ParagraphIdeaDbHelper.getInstance().insert(mHigLight.mIdea);
        return mHigLight;
    }

    /**
     * Bookmarks are kept per book as a JSON array (BookMark.getJSONObject) in the settings store,
     * under "BookMarks_" and the book's row id.
     */
    private String bookMarkKey() {
        return "BookMarks_" + bookItem.mID;
    }

    /**
     * A missing key reads as "[]" and gives an empty list; on a JSON error the marks parsed so far
     * are returned. Each mark takes its book id and path from this book, not from the stored JSON.
     */
    private ArrayList<BookMark> loadBookMarks() {
        ArrayList<BookMark> marks = new ArrayList<BookMark>();
        try {
            JSONArray array = new JSONArray(SocketPreferences.getInstance().getString(bookMarkKey(), "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                BookMark mark = new BookMark();
                mark.setBookID(bookItem.mID);
                mark.bookPath = bookItem.mFile;
                mark.setPositon(o.optString("markpostion"));
                mark.setSummary(o.optString("marksummary"));
                mark.setPercent((float) o.optDouble("markpercent", 0));
                mark.setStyle(o.optInt("markstyle"));
                mark.setDate(o.optLong("marktime"));
                marks.add(mark);
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return marks;
    }

    /**
     * Overwrites the whole array under the key and always reports true.
     */
    private boolean storeBookMarks(ArrayList<BookMark> marks) {
        JSONArray array = new JSONArray();
        for (BookMark mark : marks) {
            array.put(mark.getJSONObject());
        }
        SocketPreferences.getInstance().setString(bookMarkKey(), array.toString());
        return true;
    }

    /**
     * Marks match by position string only, and TextUtils.equals lets two null positions match; the
     * first match is returned, or -1.
     */
    private static int indexOfBookMark(ArrayList<BookMark> marks, String position) {
        for (int i = 0; i < marks.size(); i++) {
            if (TextUtils.equals(marks.get(i).position, position)) {
                return i;
            }
        }
        return -1;
    }

    /** Adds the mark unless one is already stored at its position. */
    private boolean addBookMark(BookMark bookMark) {
        // The path is set before the duplicate check, so a stored mark carries this book's file.
        bookMark.bookPath = bookItem.mFile;
        ArrayList<BookMark> marks = loadBookMarks();
        if (indexOfBookMark(marks, bookMark.position) >= 0) {
            return false;
        }
        marks.add(bookMark);
        return storeBookMarks(marks);
    }

    /** Removes the stored marks at the given marks' positions; false when none was stored. */
    private boolean removeBookMarks(ArrayList<BookMark> bookMarks) {
        // Each requested position removes at most one stored mark, the first match; the store is
        // written only when something was removed.
        ArrayList<BookMark> marks = loadBookMarks();
        boolean removed = false;
        for (BookMark mark : bookMarks) {
            int index = indexOfBookMark(marks, mark.position);
            if (index >= 0) {
                marks.remove(index);
                removed = true;
            }
        }
        return removed && storeBookMarks(marks);
    }
}
