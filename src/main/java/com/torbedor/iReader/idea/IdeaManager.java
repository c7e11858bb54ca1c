/*
 * Per-book front for ideas: it builds and wires an uploader, a paragraph store and list loader, a
 * percent group and loader, an old-idea store and a cache manager, and forwards calls to them. Two
 * uniqueness sets link the parts. highlightUniques is the percent loader's exclusion set and
 * ideaUniques the paragraph loader's; addNote, deleteNote and clearNote change them as notes come
 * and go. Upload calls can also adjust the loaders' counts locally before the server replies. exit
 * caches the counts, then nulls every field, so no other method may run afterwards.
 */
package com.torbedor.iReader.idea;

import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.cloud3.CloudBookUtils;
import com.torbedor.iReader.idea.bean.IdeaBean;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.OldIdeaStore;
import com.torbedor.iReader.idea.bean.ParagraphHolder;
import com.torbedor.iReader.idea.bean.ParagraphIdeaStore;
import com.torbedor.iReader.idea.bean.PercentGroup;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.utils.dao.BookItem;

import java.util.ArrayList;
import java.util.TreeSet;

public class IdeaManager {
    private IdeaUploader ideaUploader;

    private ParagraphIdeaListLoader paragraphLoader;

    private BookItem book;

    private PercentIdeaLoader percentLoader;
    private ParagraphIdeaStore paragraphStore;
    private PercentGroup percentGroup;
    /**
     * Shared by reference with percentLoader. deleteNote and clearNote add uniques to it, and
     * addNote removes them.
     */
    private TreeSet<String> highlightUniques = new TreeSet<>();
    /**
     * Shared by reference with paragraphLoader. Only clearNote adds to it, for ideas that are not
     * BookHighLight.
     */
    private TreeSet<String> ideaUniques = new TreeSet<>();
    private IdeaCacheManager cacheManager;
    private OldIdeaStore oldIdeaStore;

    public IdeaManager(BookItem book) {
        this.book = book;
        ideaUploader = new IdeaUploader(book);
        paragraphStore = new ParagraphIdeaStore(book);
        percentGroup = new PercentGroup(book);
        oldIdeaStore = new OldIdeaStore(book);
        percentLoader = new PercentIdeaLoader(book, highlightUniques);
        percentLoader.setPercentGroup(percentGroup);
        paragraphLoader = new ParagraphIdeaListLoader(book, ideaUniques);
        paragraphLoader.setParagraphGroup(paragraphStore);
        cacheManager = new IdeaCacheManager(this.book);
    }

    public void deletePercengNote(PercentIdeaBean note) {
        percentGroup.delete(note);
    }

    public void updatePercnetNote(PercentIdeaBean note, int parseChapterOffSet) {

        percentGroup.update(note, parseChapterOffSet);
    }

    public void loadParagraphIdeaList(final int chapterIndex, double paragraphIndex, final
    BookHighLight checkItem, final int page, final int size, final String listType, final
                                      IdeaManager.IdeaListCallback callback) {
        paragraphLoader.loadList(chapterIndex, paragraphIndex, checkItem, page, size, listType,
                callback);
    }

    public void loadPercentIdeaList(final int chapterIndex, double range, double start,
                                    final int page, final int size, final String listType,
                                    final IdeaManager.IdeaListCallback callback) {
        // Note the argument order: start is passed before range into the loader's index and
        // check-item slots.
        percentLoader.loadList(chapterIndex, start, range, page, size, listType, callback);
    }

    public void loadNewIdeaList(final int chapterIndex, double paragraphId, final BookHighLight
            checkItem, final int page, final int size, final String listType, final IdeaManager
                                        .IdeaListCallback callback) {
        paragraphLoader.loadNewIdeaList(chapterIndex, paragraphId, checkItem, page, size, listType,
                callback);
    }

    public void addPercengNote(PercentIdeaBean note) {
        percentGroup.add(note);
    }

    /**
     * Derives the unique from the file unique and start and end positions when it is empty, so the
     * store and highlightUniques both use a non-empty key. Removing the key from highlightUniques
     * lets it through the percent loader's filter again.
     */
    public void addNote(BookHighLight highlight) {
        if (highlight == null) {
            return;
        }
        if (TextUtils.isEmpty(highlight.unique)) {
            highlight.unique = CloudBookUtils.getHighLight_Uni(CloudBookUtils.getFileUnique(book),
                    highlight.positionS, highlight.positionE);
        }
        paragraphStore.add(highlight);
        highlightUniques.remove(highlight.unique);
    }

    public void updateNote(BookHighLight highlight) {
        addNote(highlight);
    }

    public void deleteNote(BookHighLight highlight) {
        paragraphStore.delete(highlight);
        // The unique is added as it stands, not recomputed as in addNote.
        highlightUniques.add(highlight.unique);
    }

    public void refreshNote() {
        paragraphStore.init();
        percentGroup.init();
        oldIdeaStore.init();
    }

    public BookHighLight getNote(long paragraphId) {
        return paragraphStore == null ? null : paragraphStore.get(paragraphId);
    }

    public BookHighLight getOldNote(long paragraphId) {
        // Calls remove rather than get on the old-idea store, unlike getNote.
        return oldIdeaStore == null ? null : oldIdeaStore.remove(paragraphId);
    }

    public boolean isExistsParagraphIdea(int chapterId, int paragraphId) {
        ParagraphHolder holder = paragraphStore == null ? null : paragraphStore.getHolder
                (chapterId, paragraphId);
        return holder == null ? false : holder.getSize() > 0;
    }

    /**
     * localIdeas must not be null. Both stores are emptied, and each idea's unique goes into an
     * exclusion set: BookHighLight entries are recomputed from positions, others use their unique
     * field. Public ideas with a remark also lower the matching count by one.
     */
    public void clearNote(ArrayList<LocalIdeaBean> localIdeas) {
        paragraphStore.clear();
        percentGroup.clear();
        for (int i = 0; i < localIdeas.size(); i++) {
            LocalIdeaBean item = localIdeas.get(i);
            if (item instanceof BookHighLight) {
                highlightUniques.add(CloudBookUtils.getHighLight_Uni(CloudBookUtils
                                .getFileUnique(book)
                        , item.positionS, item.positionE));
            } else {
                ideaUniques.add(item.unique);
            }
            if (!item.isPrivate() && !TextUtils.isEmpty(item.remark)) {
                updateNum(item, false);
            }
        }
    }

    public String getParagraphMergeRemark(int chapterId, double paragraphIndex) {
        ParagraphHolder holder = paragraphStore.getHolder(chapterId, paragraphIndex);
        return holder == null ? null : holder.getMergerRemark();
    }

    public int getParagraphIdeaType(int chapterId, double paragraphIndex) {
        ParagraphHolder holder = paragraphStore.getHolder(chapterId, paragraphIndex);
        return holder == null ? 0 : holder.getIdeasType();
    }

    public ArrayList<IdeaBean> getParagraphIdeaList(int chapterId, double
            paragraphIndex, BookHighLight idea) {
        return paragraphLoader.getList(chapterId, paragraphIndex, idea);

    }

    public ArrayList<IdeaBean> getNewIdeaList(int chapterId, double paragraphIndex,
                                              BookHighLight idea) {
        return paragraphLoader.getListNew(chapterId, paragraphIndex, idea);
    }

    public ArrayList<IdeaBean> getPercentIdeaList(int chapterId, double startPercent, double
            endPercent) {
        // endPercent is passed before startPercent, filling the loader's paragraph-index and
        // check-item slots in that order.
        return percentLoader.getList(chapterId, endPercent, startPercent);
    }

    public int getParagraphIdeaNum(int chapterId, double paragraphIndex, BookHighLight idea) {
        return paragraphLoader == null ? 0 :
                paragraphLoader.getNum(chapterId, paragraphIndex, idea);
    }

    public int getPercentIdeaNum(int chapterIndex, double startPercent, double endPercent) {
        return percentLoader == null ? 0 :
                percentLoader.getNum(chapterIndex, endPercent, startPercent);
    }


    /**
     * Starts count requests on both loaders, each cancelling its own earlier request, then caches
     * both count beans right away with the same callback.
     */
    public void loadNumAndContent(int chapterIndex, final NumLoadCallback callback) {
        percentLoader.loadNumAndContent(chapterIndex, callback);
        paragraphLoader.loadNumAndContent(chapterIndex, callback);
        cacheData(chapterIndex, callback);//加载数量
    }

    public void cancelLoadList(boolean isPercent) {
        if (isPercent) {
            percentLoader.cancelLoadList();
        } else {
            paragraphLoader.cancelLoadList();
        }
    }


    /**
     * The percent bean is cached with flags true then false, and the paragraph bean with false
     * then true. The callback goes to both calls.
     */
    public void cacheData(int cacheChapIndex, NumLoadCallback cacheParagraphCallback) {
        cacheManager.cache(percentLoader.getNumBean(), cacheChapIndex, true,
                cacheParagraphCallback, false);
        cacheManager.cache(paragraphLoader.getNumBean(), cacheChapIndex, false,
                cacheParagraphCallback, true);
    }

    public void exit(int osHash) {
        // The counts are cached with NUM_NONE and no callback before the loaders are stopped and
        // every reference is cleared.
        cacheData(IdeaCacheManager.NUM_NONE, null);
        cacheManager.exit(osHash);
        percentLoader.exit();
        paragraphLoader.exit();
        book = null;
        ideaUploader = null;
        percentLoader = null;
        paragraphLoader = null;
        paragraphStore = null;
        oldIdeaStore = null;
        percentGroup = null;
        highlightUniques = null;
        ideaUniques = null;
        cacheManager = null;
    }

    /**
     * Does nothing for null. The count is raised locally only when the server does not sort and
     * the idea is public with a remark. A highlight is always stored through addNote, but it is
     * not uploaded when it has no mIdea or its chapter id is 0.
     */
    public void uploadAdd(LocalIdeaBean idea, boolean svrSort, IdeaUploader.UploadCallback callback) {
        if (idea == null) {
            return;
        }
        if (!svrSort && !idea.isPrivate() && !TextUtils.isEmpty(idea.remark)) {
            updateNum(idea, true);
        }
        if (idea instanceof BookHighLight) {
            BookHighLight b = (BookHighLight) idea;
            this.addNote(b);
            if (b.mIdea == null || b.mIdea.chapterId == 0) {
                return;
            }
        }
        ideaUploader.upload(idea, callback);

    }

    /**
     * Percent ideas key the count by the group id cast to int, and paragraph ideas pass the group
     * id unchanged. add chooses between raising and lowering the count.
     */
    public void updateNum(LocalIdeaBean idea, boolean add) {
        if (idea == null) {
            return;
        }
        if (idea.isPercent()) {
            percentLoader.getNumBean().changeNumByLocal(idea.getChapterId(),
                    (int) idea.getGroupId(), add);
        } else {
            paragraphLoader.getNumBean().changeNumByLocal(idea.getChapterId(), idea.getGroupId(),
                    add);
        }

    }

    /**
     * idea must not be null, since it is logged before any check. The count is lowered when the
     * server does not sort and the idea is public with a remark.
     */
    public void uploadDel(LocalIdeaBean idea, boolean svrSort, IdeaUploader.UploadCallback callback) {
        LogUtil.I("IdeaManager", "uploadDel " + idea.getRemark());
        if (!svrSort && !idea.isPrivate() && !TextUtils.isEmpty(idea.remark)) {
            updateNum(idea, false);
        }
        ideaUploader.delete(idea, callback);
    }

    public interface IdeaListCallback {
        /**
         * Reports a loaded page of ideas, together with the page and size that were requested.
         */
        void onIdeasLoaded(boolean success, ArrayList<IdeaBean> list, int page, int size, boolean
                isMe);
    }

    public interface NumLoadCallback {
        /**
         * Called after a count request succeeds, with the chapters the server reported as loaded,
         * or null when the response had no data.
         */
        void onNumLoaded(boolean success, ArrayList<Integer> loadedChapter);
    }
}
