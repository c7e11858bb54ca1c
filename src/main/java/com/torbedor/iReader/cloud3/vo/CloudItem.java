/*
 * Base type for items shown from the cloud. Subclasses must supply a name and an id, while pinyin,
 * time and file path default to empty or zero.
 */
package com.torbedor.iReader.cloud3.vo;

public abstract class CloudItem {

	public boolean mSelect;
	public boolean mIsInBookShelf;

	public abstract String getBookName();

	public abstract String getBookId();

	public String getPinYin() {
		return "";
	}

	public long getTime() {
		return 0;
	}

	public String getFilePath() {
		return "";
	}

}
