/*
 * Loads and merges the reader's ideas (annotations) for one book, combining local ideas from
 * subclasses with ideas fetched from the server, and keeps per-chapter idea counts in a shared
 * IdeaBookNums. loadNumAndContent builds a count request with buildLoadUrl, which records the
 * requested chapters in pendingChapters, and sends it through a ParagraphIdeaLoader. On success
 * the result is saved through ServerIdeaDao and merged into numBean, and pendingChapters is
 * cleared on success and on failure. Subclasses supply local ideas, remote ideas, counting and URL
 * parts. The list getters merge those sources, moving the current user's server copies onto the
 * matching local ones.
 */
package com.torbedor.iReader.idea;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.cloud3.CloudBookUtils;
import com.torbedor.iReader.idea.bean.IdeaBean;
import com.torbedor.iReader.idea.bean.ServerIdeaBean;
import com.torbedor.iReader.idea.bean.IdeaBookNums;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.db.IdeaDatabase;
import com.torbedor.iReader.idea.db.ServerIdeaDao;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.utils.dao.BookItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public abstract class IdeaListLoader<T> {
    /**
     * Chooses how mergeIdeas treats the user's own server ideas (dropped always, or only when a
     * local match exists). It is also passed to ParagraphIdeaLoader and to ServerIdeaDao.delete.
     */
    protected boolean mergeLocal;
    /**
     * Sorts newest first by idea time. Ideas with equal times compare as equal and keep their
     * relative order.
     */
    private Comparator ideaTimeComparator = new Comparator<IdeaBean>() {
        @Override
        public int compare(IdeaBean lhs, IdeaBean rhs) {
            return lhs.getIdeaTime() > rhs.getIdeaTime() ? -1
                    : (lhs.getIdeaTime() < rhs.getIdeaTime() ? 1 : 0);
        }
    };

    protected BookItem bookItem;
    protected IdeaBookNums numBean;
    /**
     * Chapters covered by the count request in flight. buildLoadUrl appends to it, and both
     * listener outcomes clear it.
     */
    protected ArrayList<Integer> pendingChapters;
    /**
     * The count request in flight, or null. cancelLoadNum, onFail and onSuccess reset it to null,
     * so at most one count request per loader is tracked.
     */
    private ParagraphIdeaLoader httpChannel;
    private String fileUnique;
    /**
     * Held by reference, not copied. IdeaManager passes its own sets and keeps changing them after
     * construction, and filterInvalid reads the current contents.
     */
    protected TreeSet<String> excludedUniques;

    public IdeaListLoader(BookItem item, TreeSet<String> excludes) {
        this.bookItem = item;
        numBean = new IdeaBookNums();
        pendingChapters = new ArrayList<>();
        // When this is empty, filterInvalid returns its input unfiltered.
        fileUnique = CloudBookUtils.getFileUnique(item);
        excludedUniques = excludes;
    }

    protected abstract ArrayList<LocalIdeaBean> getLocalIdeas(int chapterIndex,
                                                              Double paragraphIndex, T checkItem);

    protected abstract String getUrlPath();

    /**
     * Builds the count request for chapters around chapterIndex, or returns null when there is
     * nothing to fetch. Trace with the defaults (1, 1, 4), chapterIndex 5 and nothing loaded:
     * start 4, the skip loop stops at once, end becomes 8, no loaded chapter is found,
     * pendingChapters gets 4..8 and the URL carries startChapterId=4 and step=4. If chapter 7 were
     * already loaded, the range would stop at 6 and step would be 2.
     */
    private String buildLoadUrl(int chapterIndex) {
        int start = chapterIndex - preloadBefore;
        start = Math.max(1, start);
        // If the requested chapter's count is already loaded, the scan starts right after it
        // instead of one chapter before it.
        if (numBean.isLoadedNumFromServer(chapterIndex)) {
            start = chapterIndex + 1;
        }
        int end = chapterIndex + preloadAfter;
        int scanEnd = start + preloadAfter;
        chapterIndex = start;
        // skip chapters whose counts are already loaded
        for (int c = start; c <= scanEnd && numBean.isLoadedNumFromServer(c); c++) {
            chapterIndex++;
        }
        // Every chapter up to chapterIndex + preloadAfter is already loaded, so no request is
        // made.
        if (chapterIndex > end) {
            return null;
        }
        end = chapterIndex + scanRange;
        start = end;
        // Walks downward, so the last assignment comes from the lowest loaded chapter. start ends
        // just before the first loaded chapter at or after chapterIndex. If chapterIndex itself is
        // loaded, start falls below it and the next check returns null.
        for (int c = end; c >= chapterIndex; c--) {
            if (numBean.isLoadedNumFromServer(c)) {
                start = c - 1;
            }
        }
        if (chapterIndex > start) {
            return null;
        }
        // Side effect: these chapters stay pending until the request succeeds or fails.
        for (int c = chapterIndex; c <= start; c++) {
            pendingChapters.add(c);
        }
        int offset = Math.max(0, start - chapterIndex);
        String url = UrlBuilder.appendURLParam(getUrlPath());
        url += ("&bookId=" + bookItem.mBookID);
        url += ("&startChapterId=" + chapterIndex);
        url += ("&step=" + offset);
        url += ("&usr=" + AccountManager.getInstance().getUserName());
        // fetchData is "1" only when AppConfig reports net type 3, and "0" otherwise.
        String net = (currentNetType() == 3) ? "1" : "0";
        url += ("&fetchData=" + net);
        return url;
    }

    private int currentNetType() {
        return AppConfig.getNetType();
    }

    /**
     * Takes server ideas already fetched by the caller. They are dropped when the idea switch is
     * off, so only local ideas are returned in that case.
     */
    protected ArrayList<IdeaBean> getMergedIdeas(int chapterIndex, Double paragraphIndex,
                                                 T checkItem, ArrayList<ServerIdeaBean> server) {
        ArrayList<LocalIdeaBean> local = getLocalIdeas(chapterIndex, paragraphIndex, checkItem);
        if (!SocketPreferences.getInstance().isIdeaSwitchOn()) {
            server = null;
        }
        return mergeIdeas(local, server);
    }

    public void exit() {
        cancelLoadNum();
    }


    /**
     * Fetches remote ideas synchronously when the idea switch is on. A failure is only logged, and
     * the result then falls back to local ideas alone, sorted newest first.
     */
    public ArrayList<IdeaBean> getList(int chapterIndex, Double paragraphIndex, T checkItem) {
        ArrayList<LocalIdeaBean> local = getLocalIdeas(chapterIndex, paragraphIndex, checkItem);
        ArrayList<ServerIdeaBean> server = null;
        if (SocketPreferences.getInstance().isIdeaSwitchOn()) {
            try {
                server = getRemoteIdeas(chapterIndex, paragraphIndex, checkItem);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        return mergeIdeas(local, server);
    }

    /**
     * Calls getRemoteIdeas when the switch is on but does not keep its result. The returned list
     * holds only the local ideas, unsorted, in a new list.
     */
    public ArrayList<IdeaBean> getListNew(int chapterIndex, Double paragraphIndex, T checkItem) {
        ArrayList<LocalIdeaBean> local = getLocalIdeas(chapterIndex, paragraphIndex, checkItem);
        if (SocketPreferences.getInstance().isIdeaSwitchOn()) {
            try {
                getRemoteIdeas(chapterIndex, paragraphIndex, checkItem);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        ArrayList<IdeaBean> newRes = new ArrayList<>();
        newRes.addAll(local);
        return newRes;
    }

    public IdeaBookNums getNumBean() {
        return numBean;
    }

    /**
     * Used for paged lists: local ideas are joined only on page 1, and order is kept as received
     * except when there are no server ideas.
     */
    protected ArrayList<IdeaBean> getPageIdeas(int chapterIndex, Double paragraphIndex,
                                               T checkItem, int page, ArrayList<ServerIdeaBean> server) {
        // local ideas are only shown on the first page
        ArrayList<LocalIdeaBean> local = page == 1
                ? getLocalIdeas(chapterIndex, paragraphIndex, checkItem)
                : new ArrayList<LocalIdeaBean>();
        if (!SocketPreferences.getInstance().isIdeaSwitchOn()) {
            server = null;
        }
        return mergeIdeasUnsorted(local, server);
    }

    /**
     * Adds the counts from the dynamic map and from the plain map, then clamps the sum at 0, so a
     * negative total reads as 0.
     */
    protected int getIdeaNum(int chapterIndex, Double paragraphIndex, T checkItem) {
        int serverNum = countNum(numBean.getDynamicNumMap(), chapterIndex, paragraphIndex, checkItem);
        int localNum = countNum(numBean.getNumMap(), chapterIndex, paragraphIndex, checkItem);
        return Math.max(serverNum + localNum, 0);
    }

    protected abstract int countNum(
            ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> data, int
                    chapterIndex, Double paragraphIndex, T checkItem);

    protected abstract boolean isAllowed(int chapterIndex, Double paragraphIndex, String iUnique);

    protected abstract ArrayList<ServerIdeaBean> getRemoteIdeas(int chapterIndex, Double
            paragraphIndex, T checkItem);

    protected abstract String buildValueParam(int chapterIndex, Double paragraphIndex, T
            checkItem, int page, int size);

    protected abstract String getPageParam();

    public abstract void loadList(int chapterIndex, Double paragraphIndex, T checkItem, int page,
                                  int size, String listType, IdeaManager.IdeaListCallback callback);

    public abstract int getNum(int chapterIndex, Double paragraphIndex, T checkItem);

    /**
     * Returns "" rather than a URL when the subclass yields no value parameter. The page parameter
     * is the subclass's page name if one is given, otherwise the numeric value argument.
     */
    protected String buildUploadUrl(int chapterIndex, Double paragraphIndex, T checkItem,
                                    int value, int size) {
        String url = UrlBuilder.appendURLParam(getBaseUrl());
        String ideaValue = buildValueParam(chapterIndex, paragraphIndex, checkItem, value, size);
        if (TextUtils.isEmpty(ideaValue)) {
            return "";
        }
        url += ("&bookId=" + bookItem.mBookID);
        url += ("&usr=" + AccountManager.getInstance().getUserName());
        url += ("&chapterId=" + chapterIndex);
        url += ("&size=" + size);
        url += ("&value=" + ideaValue);
        String pageName = getPageParam();
        url += (("&page=" + (pageName == null ? value : pageName)));
        return url;
    }

    protected abstract String getBaseUrl();

    /**
     * Stops the count request in flight. The listener is not called here, so pendingChapters keeps
     * whatever it held.
     */
    public void cancelLoadNum() {
        if (httpChannel != null) {
            httpChannel.cancel();
            httpChannel = null;
        }
    }

    /**
     * Silently does nothing for a missing book or book id 0. The call to cancelLoadNum comes
     * before the switch, network and chapter checks, so a previous request is cancelled even when
     * no new one is started.
     */
    public void loadNumAndContent(int chapterIndex, final IdeaManager.NumLoadCallback callback) {
        if (bookItem == null || bookItem.mBookID == 0) {
            return;
        }
        cancelLoadNum();
        if (!SocketPreferences.getInstance().isIdeaSwitchOn() || currentNetType() == -1
                || chapterIndex <= 0) {
            return;
        }

        httpChannel = new ParagraphIdeaLoader(bookItem, mergeLocal);
        OnJsonResultListener<IdeaBookNums> ideaNumListener = new OnJsonResultListener<IdeaBookNums>() {

            @Override
            public void onFail(int errCode, String errMsg) {
                // Dropping the pending chapters on failure lets a later call request them again.
                pendingChapters.clear();
                httpChannel = null;
            }

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int type, Object data) {

            }

            @Override
            public void onSuccess(JsonResult<IdeaBookNums> result) {
                try {
                    // A merge failure is logged and swallowed, so pendingChapters is still cleared
                    // and the callback still runs.
                    numBean.addAll(result.data);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
                pendingChapters.clear();
                if (callback != null) {
                    // Reports success even when result.data is null, passing a null chapter list
                    // in that case.
                    callback.onNumLoaded(true, result.data == null ? null : result.data
                            .getLoadedChapter());
                }
                httpChannel = null;
            }

            @Override
            public JsonResult<IdeaBookNums> onSuccessOnThread(JsonResult<IdeaBookNums> result) {
                //点评和动态数量接口保存到数据库
                IdeaDatabase.getInstance().openOrCreateDatabase(false);
                // Rows for this book and mergeLocal flag are deleted, limited to the chapters the
                // response reports as loaded (null when there is no data), before the new list is
                // inserted. This keeps the stored rows from being duplicated.
                ServerIdeaDao.getInstance().delete((int) bookItem.mBookID, mergeLocal, result
                        .data == null ? null : result.data.getLoadedChapter());
                if (result.data != null) {
                    ServerIdeaDao.getInstance().insert(result.data.getList());
                }
                return result;
            }
        };
        httpChannel.setOnHttpJsonEventListener(ideaNumListener);
        String url = buildLoadUrl(chapterIndex);
        httpChannel.getUrlString(url);
    }

    /**
     * Returns null when both inputs are null or the merged list is empty. Both lists are changed
     * in place: matched server ideas are removed from the server list and their social fields are
     * copied onto the local copy. Output is local ideas newest first, followed by the remaining
     * server ideas newest first. Example: with mergeLocal false, a server idea by the current user
     * is always removed, even when no local idea shares its unique.
     */
    private ArrayList<IdeaBean> mergeIdeas(ArrayList<LocalIdeaBean> local,
                                           ArrayList<ServerIdeaBean> server) {
        if (server == null && local == null) {
            return null;
        }

        ArrayList<IdeaBean> dest = new ArrayList<>();
        if (server == null) {
            Collections.sort(local, ideaTimeComparator);
            dest.addAll(local);
            return dest;
        } else {

            String userName = AccountManager.getInstance().getUserName();
            // After a removal, i is decremented so the element that shifted into slot i is not
            // skipped.
            for (int i = 0; i < server.size(); i++) {
                ServerIdeaBean serverIdea = server.get(i);
                String serverUser = serverIdea.getUserId();
                // the current user's own ideas and ideas without a cycle id are merged into the local copies
                if (!TextUtils.isEmpty(serverUser) && serverUser.equalsIgnoreCase(userName) ||
                        TextUtils.isEmpty(serverIdea.getCycleId())) {
                    // Because && binds tighter than ||, an idea qualifies when it is the current
                    // user's (case-insensitive) or has an empty cycle id. Only the first local
                    // idea with an equal unique (case-insensitive) receives the copied fields.
                    if (!mergeLocal) {
                        server.remove(i);
                        i--;
                        if (local == null) {
                            continue;
                        }

                        for (int j = 0, size = local.size(); j < size; j++) {
                            LocalIdeaBean localBean = local.get(j);
                            if (localBean.getUnique().equalsIgnoreCase(serverIdea.getUnique())) {
                                local.get(j).topic_id = serverIdea.topic_id;
                                local.get(j).circle_id = serverIdea.circle_id;
                                local.get(j).likeNum = serverIdea.likeNum;
                                local.get(j).isAuthor = serverIdea.isAuthor;
                                local.get(j).liked = serverIdea.liked;
                                local.get(j).is_vip = serverIdea.is_vip;
                                local.get(j).level = serverIdea.level;
                                local.get(j).userVipStatus = serverIdea.userVipStatus;
                                break;
                            }

                        }
                    } else if (local != null) {
                        for (int j = 0, size = local.size(); j < size; j++) {
                            LocalIdeaBean localBean = local.get(j);
                            if (localBean.getUnique().equalsIgnoreCase(serverIdea.getUnique())) {
                                server.remove(i);
                                i--;
                                local.get(j).topic_id = serverIdea.topic_id;
                                local.get(j).circle_id = serverIdea.circle_id;
                                local.get(j).likeNum = serverIdea.likeNum;
                                local.get(j).isAuthor = serverIdea.isAuthor;
                                local.get(j).liked = serverIdea.liked;
                                local.get(j).is_vip = serverIdea.is_vip;
                                local.get(j).level = serverIdea.level;
                                local.get(j).userVipStatus = serverIdea.userVipStatus;
                                break;
                            }

                        }
                    }

                }
            }
            if (local != null) {
                Collections.sort(local, ideaTimeComparator);
                dest.addAll(local);
            }
            Collections.sort(server, ideaTimeComparator);
            dest.addAll(server);
        }
        return dest.size() == 0 ? null : dest;
    }

    /**
     * Same matching and removal rules as mergeIdeas, but the merged lists keep the order they
     * arrived in. Local ideas are sorted only when there is no server list.
     */
    private ArrayList<IdeaBean> mergeIdeasUnsorted(ArrayList<LocalIdeaBean> local,
                                                   ArrayList<ServerIdeaBean> server) {
        if (server == null && local == null) {
            return null;
        }

        ArrayList<IdeaBean> dest = new ArrayList<>();
        if (server == null) {
            Collections.sort(local, ideaTimeComparator);
            dest.addAll(local);
            return dest;
        } else {

            String userName = AccountManager.getInstance().getUserName();
            for (int i = 0; i < server.size(); i++) {
                ServerIdeaBean serverIdea = server.get(i);
                String serverUser = serverIdea.getUserId();
                // the current user's own ideas and ideas without a cycle id are merged into the local copies
                if (!TextUtils.isEmpty(serverUser) && serverUser.equalsIgnoreCase(userName) ||
                        TextUtils.isEmpty(serverIdea.getCycleId())) {
                    if (!mergeLocal) {
                        server.remove(i);
                        i--;
                        if (local == null) {
                            continue;
                        }

                        for (int j = 0, size = local.size(); j < size; j++) {
                            LocalIdeaBean localBean = local.get(j);
                            if (localBean.getUnique().equalsIgnoreCase(serverIdea.getUnique())) {
                                local.get(j).topic_id = serverIdea.topic_id;
                                local.get(j).circle_id = serverIdea.circle_id;
                                local.get(j).likeNum = serverIdea.likeNum;
                                local.get(j).isAuthor = serverIdea.isAuthor;
                                local.get(j).liked = serverIdea.liked;
                                local.get(j).is_vip = serverIdea.is_vip;
                                local.get(j).level = serverIdea.level;
                                local.get(j).userVipStatus = serverIdea.userVipStatus;
                                break;
                            }

                        }
                    } else if (local != null) {
                        for (int j = 0, size = local.size(); j < size; j++) {
                            LocalIdeaBean localBean = local.get(j);
                            if (localBean.getUnique().equalsIgnoreCase(serverIdea.getUnique())) {
                                server.remove(i);
                                i--;
                                local.get(j).topic_id = serverIdea.topic_id;
                                local.get(j).circle_id = serverIdea.circle_id;
                                local.get(j).likeNum = serverIdea.likeNum;
                                local.get(j).isAuthor = serverIdea.isAuthor;
                                local.get(j).liked = serverIdea.liked;
                                local.get(j).is_vip = serverIdea.is_vip;
                                local.get(j).level = serverIdea.level;
                                local.get(j).userVipStatus = serverIdea.userVipStatus;
                                break;
                            }

                        }
                    }

                }
            }

            // Local ideas come first, then server ideas, with no sort, so a server page keeps its
            // server order.
            if (local != null) {
                dest.addAll(local);
            }
            dest.addAll(server);
        }
        return dest.size() == 0 ? null : dest;
    }

    /**
     * Removes only the current user's ideas that have an ideaUnique, and only when their unique is
     * in excludedUniques or the subclass's isAllowed rejects them. Ideas of other users, and ideas
     * with no owner, are kept. The same list is changed in place and returned.
     */
    protected ArrayList<ServerIdeaBean> filterInvalid(int chapterIndex, Double paragraphIndex,
                                                 ArrayList<ServerIdeaBean> ideas) {
        if (ideas == null || TextUtils.isEmpty(fileUnique)) {
            return ideas;
        }
        String userName = AccountManager.getInstance().getUserName();
        for (int i = 0; i < ideas.size(); i++) {
            ServerIdeaBean bean = ideas.get(i);
            String user = bean.ownerName;
            String iUnique = bean.ideaUnique;
            if (TextUtils.isEmpty(iUnique) || user == null || !user.equalsIgnoreCase(userName)) {
                continue;
            }
            // The exclusion set is looked up with getUnique(), while isAllowed receives the
            // ideaUnique field.
            if (excludedUniques != null && excludedUniques.contains(bean.getUnique())
                    || !isAllowed(chapterIndex, paragraphIndex, iUnique)) {
                // The index is stepped back so the element that moves into the freed slot is still
                // checked.
                ideas.remove(bean);
                i--;
            }
        }
        return ideas;
    }

    /**
     * Public mutable statics read by buildLoadUrl, shared by every loader instance. They set how
     * far before and after the requested chapter the count range reaches.
     */
    public static int preloadBefore = 1;
    public static int preloadAfter = 1;
    public static int scanRange = 4;
}
