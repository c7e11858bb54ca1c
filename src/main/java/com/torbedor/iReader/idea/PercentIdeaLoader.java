/*
 * Loads server ideas for one percent range of a book, page by page, and caches them in
 * ServerIdeaDao. Percent keys in the range are split into groups of pageSize keys. buildValueParam
 * names the keys in the current group that still have unfetched items. loadList sends an
 * IdeaPageRequest: onSuccessOnThread filters the result and stores it, and onSuccess merges it
 * into ideaMap and reports merged ideas with a finished flag. The fields pageNum, groupIndex,
 * groupCount and groupBounds carry progress across calls and are reset when uploadPageIndex is 1.
 * Counts come from percentGroup, which must be set before getNum is used.
 */
package com.torbedor.iReader.idea;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.idea.bean.ServerIdeaBean;
import com.torbedor.iReader.idea.bean.IdeaResponse;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentGroup;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.idea.db.IdeaDatabase;
import com.torbedor.iReader.idea.db.IdeaDbHelper;
import com.torbedor.iReader.idea.db.ServerIdeaDao;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.utils.dao.BookItem;

import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class PercentIdeaLoader extends IdeaListLoader<Double> {
    /**
     * Number of percent keys that make up one group.
     */
    private int pageSize = 14;
    /**
     * Advanced in onSuccess; reset to 1 when a group is exhausted or a load restarts.
     */
    private int pageNum = 1;//服务器下次下载的数据是第几页

    /**
     * One entry per group: the largest idea count among that group's keys.
     */
    private ArrayList<Double> groupBounds;
    /**
     * -1 means not computed yet; buildValueParam fills it lazily via countGroups.
     */
    private int groupCount = -1;//总分组数
    private int groupIndex = 1;//当前在第几个分组下载
    private IdeaPageRequest httpRequest;

    private PercentGroup percentGroup;
    // 按百分比合并已加载的idea
    private HashMap<Double, ArrayList<ServerIdeaBean>> ideaMap;

    public PercentIdeaLoader(BookItem item, TreeSet<String> postIDs) {
        super(item, postIDs);
        groupBounds = new ArrayList<>();
        mergeLocal = true;
    }

    @Override
    protected int countNum(ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> numMap, int type, Double range2, Double range1) {
        if (numMap == null) return 0;
        ConcurrentHashMap<Double, Integer> ideaMap = numMap.get(type);
        if (ideaMap == null) return 0;

        int sum = 0;
        Set<Double> keySet = ((AbstractMap<Double, Integer>) ideaMap).keySet();

        // range1 是下界，range2 是上界
        for (Double key : keySet) {
            if (key != null && key > (range1.floatValue() * 100) && key <= (range2 * 100)) {
                Integer value = ideaMap.get(key);
                sum = sum + (value == null ? 0 : value);
            }
        }
        return sum;
    }

    protected int getLocalNum(int type, Double range1, Double range2) {
        return percentGroup.getNum(type, range1, range2, false);
    }

    protected int getServerNum(int type, Double range1, Double range2) {
        return percentGroup.getNum(type, range1, range2, true);
    }

    //获取当前位置前需要分几组下载
    private int countGroups(ConcurrentHashMap<Double, Integer> serverIdeaMap, Double range1, Double range2) {
        if (serverIdeaMap == null) {
            return 0;
        }
        int count = 0;
        Set<Double> perKeySet = ((AbstractMap<Double, Integer>) serverIdeaMap).keySet();
        double max = 0;
        groupBounds.clear();
        // range2 是下界，range1 是上界
        for (Double key : perKeySet) {
            if (key > (range2 * 100) && key <= (range1 * 100)) {
                count++;
                int value = serverIdeaMap.get(key);
                if (max < value) {
                    max = value;
                }
                if (count % pageSize == 0) {//当前段收集满了一页
                    groupBounds.add(max);//记录该组中的最大数目
                    max = 0;
                }
            }
        }
        if (count % pageSize != 0) {//最后一组不满一页的情况，凑一组
            groupBounds.add(max);
        }
        return groupBounds.size();
    }

    @Override
    protected ArrayList<ServerIdeaBean> getRemoteIdeas(int type, Double range1, Double range2) {
        // The range is scaled to the key scale and passed lower bound first.
        return ServerIdeaDao.getInstance().queryPercentList((int) bookItem.mBookID, type, range2 * 100, range1 * 100);
    }

    // 范围判断为 key > range2 && key <= range1
    @Override
    protected String buildValueParam(int type, Double range1, Double range2, int threshold, int pageNum) {
        // null is returned when no server counts exist, and "" when there is nothing left to
        // request; loadList stops on either.
        if (numBean == null || numBean.getNumMap() == null || range1 == null) return null;

        ConcurrentHashMap<Double, Integer> serverIdeaMap = numBean.getNumMap().get(type);
        if (serverIdeaMap == null) return null;
        if (groupCount == -1)
            groupCount = countGroups(serverIdeaMap, range1, range2); // 记录当前位置下共多少组

        // 当前分组已加载完，进入下一分组
        if ((groupIndex - 1) < groupBounds.size() && ((this.pageNum - 1) * pageNum) >= groupBounds.get(groupIndex - 1)) {
            this.pageNum = 1;
            groupIndex++;
        }
        // Also covers groupCount 0, where no key lies in the range.
        if (groupIndex > groupCount) {
            return "";
        }
        Set<Double> perKeySet = ((AbstractMap<Double, Integer>) serverIdeaMap).keySet();
        StringBuffer perBufs = new StringBuffer();
        int num = 0;
        int index = 1;
        for (Double key : perKeySet) {
            if (key > (range2 * 100) && key <= (range1 * 100)) {
                num++;
                // Skips keys in earlier groups. index counts the keys considered in this group, so
                // the loop stops after pageSize of them.
                if (num <= (groupIndex - 1) * pageSize) continue;
                // The BigDecimal form writes the exact decimal value of the double key into the
                // comma-separated parameter.
                BigDecimal b = new BigDecimal(key);
                int value = serverIdeaMap.get(key);
                // Only keys whose count exceeds the items already fetched are requested.
                if (value > (this.pageNum - 1) * pageNum) { // 还有未加载的数据，放入请求值
                    perBufs.append(String.valueOf(b));
                    perBufs.append(",");
                }
                index++;
                if (index > pageSize) { // 一组取满 pageSize 个
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(perBufs.toString())) {
            return "";
        }
        if (perBufs.length() > 1)
            perBufs.deleteCharAt(perBufs.length() - 1);
        return perBufs.toString();
    }

    @Override
    public int getNum(int type, Double range1, Double range2) {
        // When ideas are switched off or the book has no server id, only local counts are shown.
        if (!SocketPreferences.getInstance().isIdeaSwitchOn() || bookItem.mBookID == 0) {// 批注关闭只显示本地
            return getLocalNum(type, range1, range2);
        }

        int ideaNum = getIdeaNum(type, range1, range2);
        // A zero server-side count is treated as no server update and falls back to the local
        // count. Otherwise the stored server count is added to it.
        if (ideaNum == 0) //网络没有更新过
            return getLocalNum(type, range1, range2);
        return getServerNum(type, range1, range2) + ideaNum;
    }

    @Override
    protected String getUrlPath() {
        return UrlBuilder.URL_PERCENT_IDEA_PATH;
    }

    @Override
    protected String getBaseUrl() {
        return UrlBuilder.URL_PERCENT_IDEA_BASE;
    }

    @Override
    protected String getPageParam() {
        return String.valueOf(pageNum);
    }

    @Override
    protected ArrayList<LocalIdeaBean> getLocalIdeas(int type, Double range1, Double range2) {
        // Unscaled bounds are passed lower bound first; a null query result stays null.
        ArrayList<PercentIdeaBean> percentIdeaBeans = IdeaDbHelper.getInstance().queryList(bookItem.mID, type, range2, range1);
        ArrayList<LocalIdeaBean> ideas = percentIdeaBeans == null ? null : new ArrayList<LocalIdeaBean>();
        if (percentIdeaBeans != null) {
            ideas.addAll(percentIdeaBeans);
        }
        return ideas;
    }

    @Override
    protected boolean isAllowed(int type, Double range1, String text) {
        // Only checks whether the text exists locally; type and range are not used.
        return IdeaDbHelper.getInstance().queryExist(text);
    }

    @Override
    public void loadList(int type, Double range1, Double range2, int uploadPageIndex, int uploadPageSize, String uploadArea, IdeaManager.IdeaListCallback callback) {
        // With no server book id, reports success with no data and finished set.
        if (bookItem == null || bookItem.mBookID == 0) {
            if (callback != null)
                callback.onIdeasLoaded(true, null, uploadPageIndex, 0, true);
            return;
        }

        if (uploadPageIndex == 1) {//每次重新开始加载，数据归位
            pageNum = 1;
            groupIndex = 1;
            groupCount = -1;
        }
        // Cancels any earlier in-flight request so its callbacks cannot advance the shared paging
        // state.
        cancelLoadList();
        String path = buildUploadUrl(type, range1, range2, uploadPageIndex, uploadPageSize);
        // When the range has nothing left, the caller is told it is finished. Ideas already merged
        // from earlier pages are used to recount numbers for the UI.
        if (TextUtils.isEmpty(path) && callback != null) {// 当前这个位置范围内没数据，停止加载~~~
            callback.onIdeasLoaded(true, new ArrayList<>(), uploadPageIndex, 0, true);
            if(ideaMap!=null && ideaMap.size() >0){
                // 如果 parse 拿到了 但是 这个时候停止加载了，重算number去更新ui
                numBean.changeNumByServer(type, ideaMap, 0);
            }
            return;
        }
        // The type is passed as the request's second argument, so it ends up in each bean's
        // chapterId.
        httpRequest = new IdeaPageRequest((int) bookItem.mBookID, type);
        httpRequest.setOnHttpJsonEventListener(new OnJsonResultListener<IdeaResponse>() {
            @Override
            public void onSuccess(JsonResult<IdeaResponse> result) {
                // Incremented before the finished check, so (pageNum - 1) is the number of pages
                // already fetched.
                pageNum++;
                // 每次加载到的一组数据，merge在内存中
                if (uploadPageIndex == 1) {
                    ideaMap = result.data.getIdeaBeanList();
                } else {
                    HashMap<Double, ArrayList<ServerIdeaBean>> newIdeaMap = result.data.getIdeaBeanList();
                    Set<Double> keysIdea = newIdeaMap.keySet();
                    for (Double key : keysIdea) {
                        ArrayList<ServerIdeaBean> ideas = ideaMap.get(key);
                        ArrayList<ServerIdeaBean> newIdeas = newIdeaMap.get(key);
                        if (ideas == null && newIdeas != null) {
                            ideaMap.put(key, newIdeas);
                        } else if (ideas != null && newIdeas != null) {
                            ideas.addAll(newIdeas);
                        }
                    }
                }

                // Only this response's beans are flattened and sorted before merging for the
                // callback.
                Collection<ArrayList<ServerIdeaBean>> ideaBeanList = result.data.getIdeaBeanList().values();
                Iterator<ArrayList<ServerIdeaBean>> iterator = ideaBeanList.iterator();
                ArrayList<ServerIdeaBean> wholeDatas = new ArrayList<>();
                while (iterator.hasNext()) {
                    ArrayList<ServerIdeaBean> ideas = iterator.next();
                    if (ideas != null && ideas.size() > 0) {
                        wholeDatas.addAll(ideas);
                    }
                }

                if (callback != null) {
                    Util.sortServerIdeaBeanList(wholeDatas);
                    // Example: page size 20, pageNum now 3 and a bound of 35 give 40 ≥ 35. The
                    // load counts as finished only if this is also the last group.
                    boolean finished = ((pageNum - 1) * uploadPageSize >= groupBounds.get(groupIndex - 1))
                            && (groupIndex + 1 > groupCount);
                    callback.onIdeasLoaded(true, getMergedIdeas(type, range1, range2, wholeDatas), uploadPageIndex, result.data.getTotal(), finished);
                }
                httpRequest = null;
            }

            @Override
            public void onFail(int resultCode, String msg) {
                if (callback != null) {
                    callback.onIdeasLoaded(false, null, uploadPageIndex, 0, false);
                }
                httpRequest = null;
            }

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object msg) {

            }

            @Override
            public JsonResult<IdeaResponse> onSuccessOnThread(JsonResult<IdeaResponse> result) {
                ArrayList<Double> keys = new ArrayList<>();
                ArrayList<ServerIdeaBean> list = new ArrayList<>();

                if (result.data != null) {
                    Map<Double, ArrayList<ServerIdeaBean>> ideaBeanMap = result.data.getIdeaBeanList();
                    Set<Double> keySet = ideaBeanMap.keySet();
                    for (Double key : keySet) {
                        if (key == null) continue;
                        keys.add(key);

                        ArrayList<ServerIdeaBean> portion = result.data.getIdeaBeanList().get(key);

                        filterInvalid(type, key, portion);

                        if (portion != null && portion.size() > 0)
                            list.addAll(portion);
                    }
                }

                IdeaDatabase.getInstance().openOrCreateDatabase(false);
                if (uploadPageIndex == 1) {
                    // Stored server ideas in this range are cleared only on the first page, so
                    // later pages accumulate on top.
                    ServerIdeaDao.getInstance().delete((int) bookItem.mBookID, mergeLocal, type, range2 * 100, range1 * 100);
                }
                Util.sortServerIdeaBeanList(list);
                ServerIdeaDao.getInstance().insert(list);
                return result;
            }
        });
        httpRequest.getUrlString(path);
    }

    @Override
    public void exit() {
        // Also cancels any pending list request.
        super.exit();
        cancelLoadList();
    }

    public void cancelLoadList() {
        // The reference is cleared so a later cancel does nothing.
        if (httpRequest != null) {
            httpRequest.cancel();
            httpRequest = null;
        }
    }

    public void setPercentGroup(PercentGroup percentGroup) {
        // Required by getLocalNum and getServerNum, which call it without a null check.
        this.percentGroup = percentGroup;
    }
}
