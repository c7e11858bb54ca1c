/*
 * Process-wide holder of the current book's reading state: id, name, position string, chapter,
 * html index and font values, plus a list of chapter patch items. Callers write and read the
 * fields directly, and getInstance creates the instance lazily without a lock.
 */
package com.torbedor.iReader.app;

import com.torbedor.iReader.JNI.ui.JNIChapterPatchItem;

import java.util.ArrayList;

public class ReadParams {

	private static ReadParams instance;

	public int bookId;
	public String bookName;
	public String readPosition;
	public int chapterId;
	public int htmlIndex;
	public int font;
	public int defaultFont;

	private ArrayList<JNIChapterPatchItem> items;

	private ReadParams() {
	}

	public static ReadParams getInstance() {
		if (instance == null) {
			instance = new ReadParams();
		}
		return instance;
	}

	public ArrayList<JNIChapterPatchItem> getItems() {
		return items;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through getItems.
	 */
	public void setItems(ArrayList<JNIChapterPatchItem> items) {
		this.items = items;
	}

	@Override
	public String toString() {
		// The items list is left out of this text.
		return "\\nread params:bookId=" + bookId
				+ ", bookName=" + bookName +
				", readPosition=" + readPosition +
				", chapterId=" + chapterId +
				", htmlIndex=" + htmlIndex +
				", defaultFont=" + defaultFont +
				", font=" + font;
	}
}
