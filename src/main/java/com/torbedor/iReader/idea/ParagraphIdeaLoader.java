/*
 * Parses one response carrying both per-paragraph idea counts for chapters and the idea lists
 * themselves into a fresh IdeaBookNums. parseBody creates ideaCounts before calling
 * parseChapterCounts and then parseIdeaList, because both record the chapters they see into it;
 * counts go in through addNum and the beans through setList.
 */
package com.torbedor.iReader.idea;

import com.torbedor.iReader.idea.bean.ServerIdeaBean;
import com.torbedor.iReader.idea.bean.IdeaBookNums;
import com.torbedor.utils.dao.BookItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 段评总数与列表的一次性加载
 */
public class ParagraphIdeaLoader extends JsonHttpChannel<IdeaBookNums>
{

    /** 总数集合 */
    private IdeaBookNums       ideaCounts;
    /**
     * Copied into the isEpub flag of every parsed bean.
     */
    private boolean            publicOnly;
    private BookItem           book;

    public ParagraphIdeaLoader(BookItem b, boolean publicOnly)
    {
        book = b;
        this.publicOnly = publicOnly;
    }

    private ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> parseChapterCounts(JSONObject ts) throws JSONException
    {
        ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> result = new ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>>();
        // "chapter_counts" is required; getJSONObject throws JSONException when it is absent.
        JSONObject chapterObject = ts.getJSONObject("chapter_counts");
        Iterator<String> numIterator = chapterObject.keys();
        while (numIterator.hasNext())
        {
            // Keys that are not integers are skipped; a valid chapter is recorded as loaded before
            // its value is checked, so a chapter whose value is not an object still gets an empty
            // paragraph map.
            String num = numIterator.next();
            String numStr = chapterObject.optString(num);
            int order;
            try
            {
                order = Integer.parseInt(num);
                ideaCounts.addLoadedNum(order);
            } catch (Exception e)
            {
                continue;
            }
            if (numStr.startsWith("{") && numStr.endsWith("}"))
            {
                ConcurrentHashMap<Double, Integer> np = new ConcurrentHashMap<Double, Integer>();
                JSONObject idea = new JSONObject(numStr);
                Iterator<String> keys = idea.keys();
                while (keys.hasNext())
                {
                    // Example: {"chapter_counts":{"3":{"1.5":4,"x":2}}} yields chapter 3 mapped to
                    // {1.5 → 4}; "x" fails Double.parseDouble and, like non-integer values, is
                    // dropped silently.
                    String key = keys.next();
                    try
                    {
                        double k = Double.parseDouble(key);
                        int value = idea.getInt(key);
                        np.put(k, value);
                    } catch (Exception e)
                    {
                    }
                }
                result.put(order, np);
            } else
            {
                ConcurrentHashMap<Double, Integer> np = new ConcurrentHashMap<Double, Integer>(1);
                result.put(order, np);
            }
        }
        return result;
    }

    /**
     * Reads "data" as chapter keys to paragraph keys to arrays of idea JSON; each idea becomes a
     * bean tagged with the book id and the chapter and paragraph from its keys. Non-integer
     * chapter keys and non-numeric paragraph keys are skipped, and a chapter is marked loaded even
     * when its value is not an object.
     */
    private ArrayList<ServerIdeaBean> parseIdeaList(JSONObject ts) throws JSONException
    {
        ArrayList<ServerIdeaBean> ideas = new ArrayList<ServerIdeaBean>();
        JSONObject listObject = ts.getJSONObject("data");
        Iterator<String> keys = listObject.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            String listStr = listObject.optString(key);
            int order = 0;
            try
            {
                order = Integer.parseInt(key);
            } catch (Exception e)
            {
                continue;
            }
            ideaCounts.addLoadedList(order);
            if (listStr.startsWith("{") && listStr.endsWith("}"))
            {
                JSONObject idea = new JSONObject(listStr);
                Iterator<String> keysPara = idea.keys();
                while (keysPara.hasNext())
                {
                    String keyPara = keysPara.next();
                    double paragraphId = 0;
                    try
                    {
                        paragraphId = Double.parseDouble(keyPara);
                    } catch (Exception e)
                    {
                        continue;
                    }
                    JSONArray segment = idea.optJSONArray(keyPara);
                    for (int k = 0; k < segment.length(); k++)
                    {
                        ServerIdeaBean bean = ServerIdeaBean.json2Bean(segment.optString(k));
                        bean.bookId = (int) book.mBookID;
                        bean.chapterId = order;
                        bean.groupId = paragraphId;
                        bean.isEpub = publicOnly;
                        ideas.add(bean);
                    }
                }
            }
        }
        return ideas;
    }

    @Override
    protected IdeaBookNums parseBody(String json) throws JSONException
    {
        JSONObject ts = new JSONObject(json);
        /** 总数集合 */
        ideaCounts = new IdeaBookNums();
        // A new IdeaBookNums per response, so counts and lists from earlier responses are not
        // carried over.
        ideaCounts.addNum(parseChapterCounts(ts));
        ideaCounts.setList(parseIdeaList(ts));
        return ideaCounts;
    }
}
