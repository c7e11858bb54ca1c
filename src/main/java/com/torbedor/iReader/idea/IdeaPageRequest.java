/*
 * Parses a response body into an IdeaResponse, which holds a total count and server ideas grouped
 * by a numeric key. The total is the sum of every value under "total". The grouped map comes from
 * "data": each key is parsed as a double, and each string element of its array becomes a
 * ServerIdeaBean. Each bean is stamped with the stored book id, the second constructor argument
 * (as chapterId), its group key and the epub flag.
 */
package com.torbedor.iReader.idea;

import com.torbedor.iReader.idea.bean.ServerIdeaBean;
import com.torbedor.iReader.idea.bean.IdeaResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdeaPageRequest extends JsonHttpChannel<IdeaResponse> {
    private int bookId;
    private int pageIndex;

    public IdeaPageRequest(int bookId, int pageIndex) {
        this.bookId = bookId;
        this.pageIndex = pageIndex;
    }

    @Override
    protected IdeaResponse parseBody(String body) throws JSONException {
        IdeaResponse response = new IdeaResponse();
        JSONObject json = new JSONObject(body);
        //count批注数量
        JSONObject countObj = json.optJSONObject("total");
        // Values that are not numbers add 0 through optInt; for example {"1":3,"2":4} gives a
        // total of 7.
        Iterator<String> iterator = countObj.keys();
        int count = 0;
        while (iterator.hasNext()) {
            String colorType = iterator.next();
            count += countObj.optInt(colorType);
        }
        response.setTotal(count);

        HashMap<Double, ArrayList<ServerIdeaBean>> map = new HashMap<>();
        //批注数据
        JSONObject colorNum = json.optJSONObject("data");
        iterator = colorNum.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONArray ideaList = colorNum.optJSONArray(key);
            // A key whose value is not an array, or that does not parse as a double, is skipped
            // and never appears in the map.
            if (ideaList == null) continue;
            double groupId = 0d;
            try {
                groupId = Double.parseDouble(key);
            } catch (Exception e) {
                continue;
            }

            ArrayList<ServerIdeaBean> list = new ArrayList<>();
            // The list is put into the map before it is filled, so an empty array still yields an
            // empty entry under its key.
            map.put(groupId, list);
            for (int j = 0; j < ideaList.length(); j++) {
                ServerIdeaBean bean = ServerIdeaBean.json2Bean(ideaList.getString(j));
                bean.bookId = bookId;
                bean.chapterId = pageIndex;
                bean.groupId = groupId;
                bean.isEpub = true;
                list.add(bean);
            }
        }
        response.setServerIdeaData(map);
        return response;
    }
}
