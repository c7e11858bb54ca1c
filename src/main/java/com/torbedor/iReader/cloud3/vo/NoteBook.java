/*
 * Summary of one book's cloud notes, filled from a server JSON object by parser. It holds the
 * name, type, read position and percent, unique id, update time, note and bookmark counts, and a
 * topic id.
 */
package com.torbedor.iReader.cloud3.vo;

import java.io.Serializable;

import org.json.JSONObject;

public class NoteBook implements Serializable {
	private static final long serialVersionUID = 8707005039306084667L;

	public String mBookName;
	public int mBookType;
	public long mLastUpdateTime;
	public String mReadpostion;
	public float mReadpercent;
	public String mUnique;
	public boolean mEdit;
	
	public String mAuthorName;
	
	public int mNotenums;//笔记条数
	public int mScaleNotenums;//基于百分比的笔记条数
	public int mTotalNoteNum;//总的笔记条数
	
	public int mMarknums; // 书签数
	
	public String topicId;
	
	/**
	 * A bad readpercent string sets the read percent to 0. The fields after it are still
	 * read.
	 */
	public void parser(JSONObject json) {
		try {
			mBookName = json.optString("name", "");
			mBookType = json.optInt("type", 0);
			mReadpostion = json.optString("readpostion","");
			try {
				mReadpercent = Float.parseFloat(json.optString("readpercent","0.0"));
			} catch (NumberFormatException e) {
				mReadpercent = 0f;
			}
			mUnique = json.optString("bookid", "");
			mLastUpdateTime =json.optLong("updatetime", 0);
			mNotenums = json.optInt("notenum",0);
			mScaleNotenums = json.optInt("noteScaleNum",0);
			topicId = json.optString("topicId","");
			// The total is the sum of the plain and percent-based note counts, so 3 notes and 2
			// scale notes give 5; a missing key counts as 0.
			mTotalNoteNum = mNotenums+mScaleNotenums;
			mMarknums = json.optInt("marknum", 0); 
		} catch (Exception e) {
		}
	}
}
