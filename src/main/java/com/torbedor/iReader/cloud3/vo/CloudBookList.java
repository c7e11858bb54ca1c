/*
 * Builds the JSON upload body for syncing books. CloudBookList holds the user name and type plus a
 * books array, and each CloudBookEntry serializes one BookItem with its bookmarks, highlight
 * notes, percent notes and deleted ids. Callers fill the entries through the setters and then call
 * getJSONObject on the list, which calls each entry's getJSONObject in list order. The single-item
 * setters replace any existing list rather than appending to it.
 */
package com.torbedor.iReader.cloud3.vo;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.cloud3.CloudBookUtils;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.utils.dao.BookItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudBookList {

	private ArrayList<CloudBookEntry> books;

	public JSONObject getJSONObject() {

		JSONObject obj = new JSONObject();

		// Any exception stops the filling, and the partly filled object is still returned.
		try {
			obj.put("usr", AccountManager.getInstance().getUserName());
			obj.put("rgt", AccountManager.getInstance().getUserType());

			// With no books set, the books key is left out entirely.
			if (books != null) {
				JSONArray arry = new JSONArray();
				for (int i = 0; i < books.size(); i++) {
					arry.put(i, books.get(i).getJSONObject());
				}
				obj.put("books", arry);
			}
		} catch (Exception e) {
		}
		return obj;
	}

	public void setBook(CloudBookEntry book) {
		books = new ArrayList<CloudBookEntry>();
		books.add(book);
	}

	public void setBooks(ArrayList<CloudBookEntry> books) {
		this.books = books;
	}

	public static class CloudBookEntry {
		private BookItem bookItem;
		private ArrayList<BookMark> bookmarks;
		private ArrayList<BookHighLight> notes;
		private ArrayList<PercentIdeaBean> scaleNotes;
		private ArrayList<String> deleteList;

		public CloudBookEntry(BookItem item) {
			bookItem = item;
		}

		public void setBookMark(BookMark mark) {
			bookmarks = new ArrayList<BookMark>();
			bookmarks.add(mark);
		}

		public void setBookMarks(ArrayList<BookMark> marks) {
			bookmarks = marks;
		}
		
		public void setScaleNote(PercentIdeaBean note) {
			scaleNotes = new ArrayList<PercentIdeaBean>();
			scaleNotes.add(note);
		}

		public void setScaleNotes(ArrayList<PercentIdeaBean> marks) {
			scaleNotes = marks;
		}

		public void setNote(BookHighLight note) {
			notes = new ArrayList<BookHighLight>();
			notes.add(note);
		}

		public void setNotes(ArrayList<BookHighLight> marks) {
			notes = marks;
		}
		
		public void setDeleteList(ArrayList<String> deleteList) {
			this.deleteList = deleteList;
		}

		public JSONObject getJSONObject() {

			JSONObject obj = new JSONObject();

			try {
				// The bookbase block is written only when an item was given. marknum and notenum
				// count the lists as they are at call time, and are 0 when a list is null.
				if (bookItem != null) {
					JSONObject bookbase = new JSONObject();
					bookbase.put("name", bookItem.mName);
					bookbase.put("type", bookItem.mType);
					bookbase.put("readpostion", bookItem.mReadPosition);
					bookbase.put("readpercent", bookItem.mReadPercent);
					// bookid comes from CloudBookUtils.getFileUnique rather than from a field of
					// the item.
					bookbase.put("bookid", CloudBookUtils.getFileUnique(bookItem));
					bookbase.put("updatetime", bookItem.mReadTime);
					// The device name joins manufacturer and model with no separator.
					bookbase.put("deviceName",DeviceInforPlugin.manufacturer + DeviceInforPlugin.model);
					bookbase.put("marknum", bookmarks == null ? 0: bookmarks.size());
					bookbase.put("notenum", notes == null ? 0 : notes.size());
					obj.put("bookbase", bookbase);
				}

				// Empty lists are skipped just like null ones, so each array key appears only when
				// it has at least one entry.
				if (bookmarks != null && bookmarks.size() > 0) {
					JSONArray bookmarksArray = new JSONArray();
					final int size = bookmarks.size();
					for (int i = 0; i < size; i++) {
						JSONObject markjson = bookmarks.get(i)
								.getJSONObject();
						bookmarksArray.put(i, markjson);
					}
					obj.put("bookmarks", bookmarksArray);
				}

				if (notes != null && notes.size() > 0) {
					JSONArray bookNotes = new JSONArray();
					final int size = notes.size();

					for (int i = 0; i < size; i++) {
						JSONObject noteJson = notes.get(i).getJSONObject();
						bookNotes.put(i, noteJson);
					}
					obj.put("booknotes", bookNotes);
				}
				
				if (scaleNotes != null && scaleNotes.size() > 0) {
					JSONArray bookScaleNotes = new JSONArray();
					final int size = scaleNotes.size();
					for (int i = 0; i < size; i++) {
						JSONObject noteJson = scaleNotes.get(i).getJSONObject();
						bookScaleNotes.put(i, noteJson);
					}
					obj.put("bookScaleNotes", bookScaleNotes);
				}
				// The delete list becomes a JSON array of its strings under the key delList.
				if (deleteList != null && deleteList.size() > 0) {
					JSONArray delList= new JSONArray(deleteList);
					obj.put("delList", delList);
				}
			} catch (Exception e) {
			}
			return obj;
		}
	}
}
