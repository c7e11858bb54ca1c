/*
 * Cloud shelf entry for an album, identified by its integer id. Equality and the hash code use
 * only the id. The name and id are exposed through the CloudItem name and id accessors. Pinyin
 * forms of the name are computed on first request and then cached.
 */
package com.torbedor.iReader.cloud3.vo;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.bookshelf.search.SearchTextUtils;

import java.io.Serializable;

public class CloudAlbum extends CloudItem implements Serializable {

	public int id;
	public String name;
	public int type;
	public int flagAsset;
	public int flagDel;
	public String cover;
	public String player;
	public String author;

	public long downloadTime;

	public String pinYin;
	private String pinYinAll;

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		CloudAlbum that = (CloudAlbum) o;
		return id == that.id;
	}

	@Override
	@JSONField(serialize = false)
	public String getBookName() {
		return name;
	}

	@Override
	@JSONField(serialize = false)
	public String getBookId() {
		return String.valueOf(id);
	}

	@Override
	@JSONField(serialize = false)
	public String getPinYin() {
		// An empty string counts as not yet computed, so the native conversion runs again on every
		// call while the cached value is empty.
		if (pinYin == null || pinYin.equals("")) {
			pinYin = core.getPinYinStr(getBookName());
		}
		return pinYin;
	}

	@JSONField(serialize = false)
	public String getPinYinALL() {
		// Any exception from the conversion is swallowed, leaving pinYinAll as it was, which may
		// be null.
		try {
			if (pinYinAll == null || pinYinAll.equals("")) {
				pinYinAll = SearchTextUtils.getPinYin(getBookName());
			}
		} catch (Exception e) {
		}
		return pinYinAll;
	}

	public void setPinYinAll(String keyWord) {
		pinYinAll = keyWord;
	}

	@Override
	public int hashCode() {
		// The hash code is the id itself, which keeps it consistent with equals.
		return this.id;
	}
}
