/*
 * Collects a book's annotations in three lists: bookmarks, highlights and percent-based notes.
 * Each put method creates its list the first time it is used. A list therefore stays null until
 * something is added, and callers reading the public fields must allow for null.
 */
package com.torbedor.iReader.cloud3.vo;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;

import java.util.ArrayList;

public class BookAnnotations {

	public ArrayList<BookMark> bookmarks;
	public ArrayList<BookHighLight> highlights;
	public ArrayList<PercentIdeaBean> scaleNotes;

	public void putMark(BookMark recd) {
		if (bookmarks == null)
			bookmarks = new ArrayList();
		bookmarks.add(recd);
	}

	public void putNote(BookHighLight recd) {
		if (highlights == null)
			highlights = new ArrayList();
		highlights.add(recd);
	}
	
	public void putScaleNote(PercentIdeaBean recd) {
		if (scaleNotes == null)
			scaleNotes= new ArrayList();
		scaleNotes.add(recd);
	}

}
