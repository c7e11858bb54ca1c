/*
 * Parses one page of a paragraph's idea list from JSON into an IdeaListData, holding the server
 * total and the ideas, each stamped with the book, chapter and paragraph this loader was built
 * for.
 */
package com.torbedor.iReader.idea;

import com.torbedor.iReader.idea.bean.ServerIdeaBean;
import com.torbedor.iReader.idea.bean.IdeaListData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdeaJsonLoader extends JsonHttpChannel<IdeaListData>
{
	private int bookId;
	private int chapterId;
	private Double paragraphId;
	
	public IdeaJsonLoader(int bookId, int chapterId, Double paragraphId)
	{
		this.bookId = bookId;
		this.chapterId = chapterId;
		this.paragraphId = paragraphId;
	}
	
	@Override
	protected IdeaListData parseBody(String json) throws JSONException
	{
		JSONObject ts = new JSONObject(json);
		IdeaListData jsonData = new IdeaListData();
		
		// optInt yields 0 when "total" is absent, whereas a missing "data" array makes
		// getJSONArray throw JSONException.
		jsonData.setTotal(ts.optInt("total"));
		
		JSONArray listObject = ts.getJSONArray("data");
		ArrayList<ServerIdeaBean> ideas = new ArrayList<ServerIdeaBean>();
		for (int k = 0; k < listObject.length(); k++)
		{
			ServerIdeaBean bean = ServerIdeaBean.json2Bean(listObject.getString(k));
			bean.bookId = bookId;
			bean.chapterId = chapterId;
			bean.groupId = paragraphId;
			bean.isEpub = false;
			ideas.add(bean);
		}
		jsonData.setServerIdeaData(ideas);
		
		return jsonData;
	}
}
