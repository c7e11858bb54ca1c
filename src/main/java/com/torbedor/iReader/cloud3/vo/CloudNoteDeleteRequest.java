/*
 * Builds the JSON body for deleting notes from the cloud: the user name and type plus a delItems
 * array. The array has one entry per idea, each holding the idea type, the book's id and the
 * idea's unique key. One constructor takes a list of ideas and the other wraps a single idea in a
 * new list.
 */
package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.utils.dao.BookItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudNoteDeleteRequest {


	private ArrayList<LocalIdeaBean> ideas;
	
	private BookItem bookItem;
	
	public CloudNoteDeleteRequest(ArrayList<LocalIdeaBean> ideaBeans,BookItem bookItem){
		ideas = ideaBeans;
		this.bookItem = bookItem;
	}
	
	public CloudNoteDeleteRequest(LocalIdeaBean ideaBeans,BookItem bookItem){
		ideas = new ArrayList<LocalIdeaBean>();
		ideas.add(ideaBeans);
		this.bookItem = bookItem;
	}

	public static JSONArray makeDeleteNoteJson(ArrayList<LocalIdeaBean> ideaBean,BookItem bookItem){
		JSONArray jsonArray = new JSONArray();
		
		try{
		// Each entry carries a one-element uniquecheks array. An exception at any idea ends the
		// loop, and the entries built so far are returned.
		for (int i = 0; i < ideaBean.size(); i++) {
			JSONObject object = new JSONObject();
			LocalIdeaBean ideaBeanAl = ideaBean.get(i);
			
				object.put("type", ideaBeanAl.getIdeaType());
				object.put("bookid", bookItem.mBookID);
				JSONArray jarray = new JSONArray();
				jarray.put(0, ideaBeanAl.unique);
				object.put("uniquecheks",jarray);
				jsonArray.put(i, object);
			}
		}catch(Exception e){
		}

		return jsonArray;
	}

	
	public JSONObject getJSONObject() {
		JSONObject obj =new JSONObject();
		try {
			
			obj.put("usr", AccountManager.getInstance().getUserName());
			obj.put("rgt",AccountManager.getInstance().getUserType());
			obj.put("delItems",makeDeleteNoteJson(ideas, bookItem));
		} catch (Exception e) {
		}
		return obj;
	}
	
}
