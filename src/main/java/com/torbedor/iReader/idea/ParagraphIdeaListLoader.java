/*
 * Loads, counts and filters the public ideas attached to one paragraph of a book. loadList and
 * loadNewIdeaList fetch a page through an IdeaJsonLoader, store it in the server idea table,
 * accumulate pages in ideaList and hand merged ideas to the caller's IdeaListCallback. Counting
 * and filtering rely on a ParagraphIdeaStore, set through setParagraphGroup, that holds the
 * reader's own highlights per chapter and paragraph. Each new load cancels the previous channel,
 * and loadChannel is cleared when a request ends.
 */
package com.torbedor.iReader.idea;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.account.AccountTask;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.cloud3.CloudBookUtils;
import com.torbedor.iReader.idea.bean.IdeaBean;
import com.torbedor.iReader.idea.bean.ServerIdeaBean;
import com.torbedor.iReader.idea.bean.IdeaListData;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.ParagraphHolder;
import com.torbedor.iReader.idea.bean.ParagraphIdeaStore;
import com.torbedor.iReader.idea.db.IdeaDatabase;
import com.torbedor.iReader.idea.db.ServerIdeaDao;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.utils.dao.BookItem;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class ParagraphIdeaListLoader extends IdeaListLoader<BookHighLight>
{
	/**
	 * May be null until setParagraphGroup is called; hasMinHighLight, filterNewIdeas and getNum
	 * treat null as no local highlights, but isAllowed uses it without a check.
	 */
	private ParagraphIdeaStore paragraphGroup;

	private IdeaJsonLoader loadChannel;

	/**
	 * Ideas gathered across pages of the current paragraph: page 1 replaces it and later pages
	 * append, so pages are expected in order starting from 1.
	 */
	private ArrayList<ServerIdeaBean> ideaList;

	/**
	 * True only when the paragraph has a holder that reports the given highlight as its minimal
	 * one; getNum and getRemoteIdeas use this so server ideas are counted and listed against that
	 * one highlight only.
	 */
	private boolean hasMinHighLight(int chapterId, Double paragraphId, BookHighLight highlight)
	{
		ParagraphHolder holder = null;
		if (paragraphGroup != null)
		{
			holder = paragraphGroup.getHolder(chapterId, paragraphId);
		}
		return holder != null && holder.isMinHighLight(highlight);
	}

	@Override
	protected int countNum(ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> chapterCounts,
							 int chapterId, Double paragraphId, BookHighLight highLight)
	{
		// Two-level lookup, chapter then paragraph; a missing map, chapter or paragraph gives 0,
		// highLight plays no part, and a null paragraphId throws on unboxing.
		if(chapterCounts == null){
			return 0;
		}
		ConcurrentHashMap<Double, Integer> np = chapterCounts.get(chapterId);
		Integer num = null;
		if (np != null)
		{
			num = np.get(paragraphId.doubleValue());
		}
		return num != null ? num.intValue() : 0;
	}

	public ParagraphIdeaListLoader(BookItem book, TreeSet<String> listInIds)
	{
		super(book, listInIds);
		// mergeLocal stays false here, and this flag is what ServerIdeaDao.delete receives when a
		// first page replaces the stored rows.
		mergeLocal = false;
	}
	
	public void cancelLoadList()
	{
		if (loadChannel != null)
		{
			loadChannel.cancel();
			loadChannel = null;
		}
	}

	@Override
	public void exit()
	{
		super.exit();
		cancelLoadList();
	}

	
	@Override
	protected String getPageParam() {
		return null;
	}

	@Override
	protected String getBaseUrl() {
		return  UrlBuilder.URL_IDEA_LIST;
	}

	@Override
	protected String getUrlPath() {
		return UrlBuilder.URL_IDEA_NUM;
	}

	/**
	 * Fetches one page from the new-list endpoint with a GET whose query holds size, page, uuids
	 * on page 1, and a signed set of user, book, chapter and paragraph values; a null book answers
	 * the callback at once as an empty, finished page.
	 */
	public void loadNewIdeaList(final int chapterId, final Double paragraphId,final BookHighLight highLight,
			final int page, final int size,final String uuids, final IdeaManager.IdeaListCallback callback) {

		if (bookItem == null)
		{
			if(callback != null){
				callback.onIdeasLoaded(true, null, page, 0, true);
			}
			return;
		}

		cancelLoadList();
		loadChannel = new IdeaJsonLoader((int) bookItem.mBookID, chapterId, paragraphId);
		loadChannel.setOnHttpJsonEventListener(new OnJsonResultListener<IdeaListData>() {
			@Override
			public JsonResult<IdeaListData> onSuccessOnThread(final JsonResult<IdeaListData> output)
			{
				ArrayList<ServerIdeaBean> allIdeas = output.data.getIdeaBeanList();
				ArrayList<ServerIdeaBean> serverList = filterNewIdeas(chapterId, paragraphId, highLight, allIdeas);

				// When filterNewIdeas returns null against a real server list the parsed page is
				// kept; in every other case the page data is replaced by the filter result, which
				// may be null or a list of beans carrying only unique.
				if (allIdeas != null && serverList == null)
				{
					// 全部都一样，相同的数据集合，不做替换。
				} else
				{
					output.data.setServerIdeaData(serverList);
				}

				IdeaDatabase.getInstance().openOrCreateDatabase(false);
				// 这里第一页时删除之前的的所有服务器想法，插入新想法，
				if (page == 1)
				{
					// The first page removes the paragraph's stored server ideas before inserting,
					// so the table reflects the fresh list; later pages only insert.
					ServerIdeaDao.getInstance().delete((int) bookItem.mBookID, mergeLocal, chapterId, paragraphId);
				}
				ServerIdeaDao.getInstance().insert(filterInvalid(chapterId, paragraphId, output.data.getIdeaBeanList()));

				return output;
			}

			@Override
			public void onSuccess(final JsonResult<IdeaListData> output)
			{
				output.data.getIdeaBeanList();
				output.data.getTotal();
				if (page == 1)
				{
					ideaList = output.data.getIdeaBeanList();
				} else
				{
					if (ideaList == null)
					{
						ideaList = new ArrayList<ServerIdeaBean>();
					}
					ideaList.addAll(output.data.getIdeaBeanList());
				}
				HashMap<Double, ArrayList<ServerIdeaBean>> listMap = new HashMap<Double, ArrayList<ServerIdeaBean>>();
				listMap.put(paragraphId, ideaList);
				// Example: page 2, size 20, total 35 gives 40 >= 35, so the server count is
				// refreshed from the accumulated list and isEnd is true; page 1 gives 20 < 35 and
				// isEnd false.
				if (page * size >= output.data.getTotal())
				{
					numBean.changeNumByServer(chapterId, listMap, output.data.getTotal());
				}
				boolean isEnd = page * size < output.data.getTotal() ? false : true;
				if (callback != null)
				{
					// 合并
					ArrayList<IdeaBean> ideas = getPageIdeas(chapterId, paragraphId, highLight, page, output.data.getIdeaBeanList());
					callback.onIdeasLoaded(true, ideas, page, output.data.getTotal(), isEnd);
				}
				loadChannel = null;
			}

			@Override
			public void onFail(int code, String msg)
			{
				if (callback != null)
				{
					callback.onIdeasLoaded(false, null, page, 0, false);
				}
				loadChannel = null;
			}

			@Override
			public void onHttpEvent(AbsHttpChannel channel, int what, Object obj)
			{

			}
		});
		
		String paragraph = buildValueParam(chapterId, paragraphId, highLight, page, size);
		
		StringBuffer params = new StringBuffer();
		params.append("&size=" + size);
		params.append("&page=" + page);
		if(page == 1){
			params.append("&uuids=" + uuids);
		}
		Map<String,String> paramsMap = new HashMap<String,String>();
		paramsMap.put("usr",AccountManager.getInstance().getUserName());
		paramsMap.put("bid",String.valueOf(bookItem.mBookID));
		paramsMap.put("chapterId",String.valueOf(chapterId));
		paramsMap.put("value",String.valueOf(paragraph));
		AccountTask.addSignParam(paramsMap);

		String loadUrl  = UrlBuilder.appendURLParam(UrlBuilder.URL_IDEA_NEW_LIST) + "&" + params +"&"+Util.getUrledParamStr(paramsMap);
		loadChannel.getUrlString(loadUrl);
	}

	/**
	 * An idea passes only when the store holds that unique key in that chapter and paragraph;
	 * paragraphGroup must already be set.
	 */
	@Override
	protected boolean isAllowed(int chapterId,Double paragraphId, String unique)
	{
		// 服务器结果里面有即可
		return paragraphGroup.get(chapterId, paragraphId, unique) != null;
	}


	public void setParagraphGroup(ParagraphIdeaStore paragraphGroup)
	{
		this.paragraphGroup = paragraphGroup;
	}

	@Override
	protected String buildValueParam(int chapterId, Double paragraphId, BookHighLight highLight, int page, int size) {
		// new BigDecimal(double) prints the exact binary value without an exponent: 3.0 gives "3"
		// and 2.5 gives "2.5", where Double.toString would give "3.0"; a null paragraphId throws
		// on unboxing.
		return String.valueOf(new BigDecimal(paragraphId));
	}

	@Override
	protected ArrayList<LocalIdeaBean> getLocalIdeas(int chapterId, Double paragraphId, BookHighLight now)
	{
		ArrayList<LocalIdeaBean> result = null;
		// A null highlight gives null rather than an empty list; otherwise its unique key is
		// recomputed from the book file and its start and end positions before it is returned as
		// the only local idea.
		if (now != null)
		{
			result = new ArrayList<LocalIdeaBean>();
			now.unique = CloudBookUtils.getHighLight_Uni(CloudBookUtils.getFileUnique(bookItem), now.positionS, now.positionE);
			result.add(now);
		}
		return result;
	}

	protected int countRemark(int chapterId, Double paragraphId, BookHighLight now)
	{
		int count = 0;
		if(now != null && !TextUtils.isEmpty(now.remark)){
			count++;
		}
		return count;
	}

	@Override
	public int getNum(final int chapterId, final Double paragraphId, final BookHighLight highLight)
	{
		// With the idea switch off or a book id of 0, only the reader's own remark on this
		// highlight counts, giving 0 or 1.
		if (!SocketPreferences.getInstance().isIdeaSwitchOn() || bookItem.mBookID == 0)
		{// 书籍的相关评论开关
			return countRemark(chapterId, paragraphId, highLight);
		}
		if (highLight == null)
		{
			int num = getIdeaNum(chapterId, paragraphId, highLight);
			return num;
		} else
		{
			int num = getIdeaNum(chapterId, paragraphId, highLight);
			int remarkNumSize = countRemark(chapterId, paragraphId, highLight);
			ParagraphHolder holder = null;
			if (paragraphGroup != null)
			{
				holder = paragraphGroup.getHolder(chapterId, paragraphId);
			}
			// Reaching the return below means a holder was found, since hasMinHighLight is false
			// when it is missing.
			if (!hasMinHighLight(chapterId,paragraphId, highLight))
			{
				return remarkNumSize;
			}
			// Server count minus the holder's public size plus the own remark, never below the
			// remark count: num 10, public size 3 and a remark give max(1, 8) = 8; num 2, public
			// size 3, no remark give max(0, -1) = 0.
			return Math.max(remarkNumSize, num - holder.getPublicSize() + remarkNumSize);
		}
	}

	@Override
	protected ArrayList<ServerIdeaBean> getRemoteIdeas(int chapterId, Double paragraphId,
													   BookHighLight highLight) {
		// A highlight carrying an idea is looked up by that idea's paragraph id instead of the
		// argument, and only the paragraph's minimal highlight gets the stored list; any other
		// gets null.
		if(highLight != null && highLight.mIdea != null){
			paragraphId = highLight.mIdea.paragraphId;
			if(hasMinHighLight(chapterId,paragraphId,highLight)){
				return ServerIdeaDao.getInstance().queryParagraphList((int) bookItem.mBookID, chapterId, paragraphId);
			}
			return null;
		}
		return ServerIdeaDao.getInstance().queryParagraphList((int) bookItem.mBookID, chapterId, paragraphId);
	}

	/**
	 * Posts book, user, chapter, size, paragraph value, page and, on page 1, uuids as a UTF-8 body
	 * to getBaseUrl, stores results the same way as loadNewIdeaList, but hands getMergedIdeas of
	 * the page to the callback; a missing book or book id 0 answers at once with an empty,
	 * finished page.
	 */
	@Override
	public void loadList(final int chapterId, final Double paragraphId, final BookHighLight highLight,
			final int page, final int size, final String uuids, final IdeaManager.IdeaListCallback callback) {

		if (bookItem != null && bookItem.mBookID != 0)
		{
			cancelLoadList();
			loadChannel = new IdeaJsonLoader((int) bookItem.mBookID, chapterId, paragraphId);
			loadChannel.setOnHttpJsonEventListener(new OnJsonResultListener<IdeaListData>() {
				@Override
				public JsonResult<IdeaListData> onSuccessOnThread(final JsonResult<IdeaListData> output)
				{
					ArrayList<ServerIdeaBean> allIdeas = output.data.getIdeaBeanList();
					ArrayList<ServerIdeaBean> serverList = filterNewIdeas(chapterId, paragraphId, highLight, allIdeas);

					if (allIdeas != null && serverList == null)
					{
						// 全部都一样，相同的数据集合，不做替换。
					} else
					{
						output.data.setServerIdeaData(serverList);
					}

					IdeaDatabase.getInstance().openOrCreateDatabase(false);
					// 第一页时删除之前的服务器想法，再插入新想法
					if (page == 1)
					{
						ServerIdeaDao.getInstance().delete((int) bookItem.mBookID, mergeLocal, chapterId, paragraphId);
					}
					ServerIdeaDao.getInstance().insert(filterInvalid(chapterId, paragraphId, output.data.getIdeaBeanList()));

					return output;
				}

				@Override
				public void onSuccess(final JsonResult<IdeaListData> output)
				{
					if (page == 1)
					{
						ideaList = output.data.getIdeaBeanList();
					} else
					{
						if (ideaList == null)
						{
							ideaList = new ArrayList<ServerIdeaBean>();
						}
						ideaList.addAll(output.data.getIdeaBeanList());
					}
					HashMap<Double, ArrayList<ServerIdeaBean>> listMap = new HashMap<Double, ArrayList<ServerIdeaBean>>();
					listMap.put(paragraphId, ideaList);
					if (page * size >= output.data.getTotal())
					{
						numBean.changeNumByServer(chapterId, listMap, output.data.getTotal());
					}
					boolean isEnd = page * size < output.data.getTotal() ? false : true;
					if (callback != null)
					{
						ArrayList<IdeaBean> ideas = getMergedIdeas(chapterId, paragraphId, highLight, output.data.getIdeaBeanList());
						callback.onIdeasLoaded(true, ideas, page, output.data.getTotal(), isEnd);
					}
					loadChannel = null;
				}

				@Override
				public void onFail(int code, String msg)
				{
					if (callback != null)
					{
						callback.onIdeasLoaded(false, null, page, 0, false);
					}
					loadChannel = null;
				}

				@Override
				public void onHttpEvent(AbsHttpChannel channel, int what, Object obj)
				{

				}
			});

			String paragraph = buildValueParam(chapterId, paragraphId, highLight, page, size);

			StringBuffer params = new StringBuffer();
			params.append("bookId=" + bookItem.mBookID);
			params.append("&usr=" + AccountManager.getInstance().getUserName());
			params.append("&chapterId=" + chapterId);
			params.append("&size=" + size);
			params.append("&value=" + paragraph);
			params.append("&page=" + page);
			if(page == 1){
				params.append("&uuids=" + uuids);
			}
			try
			{
				// If the encoding exception is thrown, the callback is never called; UTF-8 is a
				// charset every Java platform must support.
				loadChannel.getUrlString(UrlBuilder.appendURLParam(getBaseUrl()), params.toString().getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e)
			{
				LogUtil.e(e);
			}
			return;
		}
		if (callback != null)
		{
			callback.onIdeasLoaded(true, null, page, 0, true);
		}
	}

    /**
     * 找出本段落中公开且有标注、但服务器列表里还没有的当前用户想法。
     * @param chapterId 章节
     * @param paragraphId 段落id
     * @return 用户未登录或没有段落数据时为 null
     */
    protected ArrayList<ServerIdeaBean> filterNewIdeas(int chapterId, Double paragraphId, BookHighLight highLight, ArrayList<ServerIdeaBean> serverIdeas){
        String user = AccountManager.getInstance().getUserName();
        if(paragraphGroup == null || TextUtils.isEmpty(user)){
            return null;
        }
        ParagraphHolder holder = paragraphGroup.getHolder(chapterId, paragraphId);
        if(holder == null){
            return null;
        }
        // Returns null, not an empty list, when the server sent a list and every public remarked
        // highlight is already on it.
        Collection<BookHighLight> coll = holder.getMap().values();
        Iterator<BookHighLight> iterator = coll.iterator();
        ArrayList<ServerIdeaBean> list = new ArrayList<ServerIdeaBean>();
        while(iterator.hasNext()){
            BookHighLight value = iterator.next();
            // Highlights lacking a unique key get one computed from the book file and positions,
            // which changes the stored highlight objects.
            if(TextUtils.isEmpty(value.unique)){
                value.unique = CloudBookUtils.getHighLight_Uni(CloudBookUtils.getFileUnique(bookItem), value.positionS, value.positionE);
            }
            //私密的或没有标注的舍弃
            if(value.isPrivate() || TextUtils.isEmpty(value.remark)){
                continue;
            }

            boolean exist = false;
            // A match needs both the current user's name and the unique key; a null serverIdeas
            // treats every public remarked highlight as new.
            if(serverIdeas != null){
                int size = serverIdeas.size();
                for(int i = 0;i < size;i++){
                    ServerIdeaBean item = serverIdeas.get(i);
                    //服务器已有该用户对同一位置的想法
                    if(item.userName.equals(user) && item.unique.equals(value.unique)){
                        exist = true;
                        break;
                    }
                }
            }
            //在服务器不存在就算是新的想法
            if(!exist){
                ServerIdeaBean bean = new ServerIdeaBean();
                bean.unique = value.unique;
                list.add(bean);
            }
        }
        // Example: A public and remarked, B private, server list holding the user's idea on A's
        // key gives an empty list, returned as null; with serverIdeas null the same case returns
        // an empty list.
        return list.isEmpty() && serverIdeas != null ? null : list;
    }
}
