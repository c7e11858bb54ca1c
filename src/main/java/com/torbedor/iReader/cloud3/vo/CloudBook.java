/*
 * Cloud shelf entry for a book, identified by mBookId, which alone drives equals and hashCode. Its
 * name, file path and pinyin forms are derived from mFileName and the app paths on first request
 * and then cached. Setting them through the setters beforehand overrides the derived values.
 */
package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.bookshelf.search.SearchTextUtils;
import com.torbedor.iReader.tools.FileUtil;

import java.io.Serializable;

public class CloudBook extends CloudItem implements Serializable {

	public int mBookId;
	public int mResType;
	public long mUpdateTime;
	public int mEpubSerial;
	public int mRelEbkId;
	public String mAuthor;
	public int mStatus;
	public String mFileName;
	public int mLastestCid;
	public int mIsAsset;

	private String bookName;
	public String mFilePath;

	public int mDownStatus = 0; // 下载状态

	private String pinYin;
	private String pinYinAll;

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		CloudBook that = (CloudBook) o;
		return mBookId == that.mBookId;
	}

	@Override
	public String getBookName() {
		// When no name is set, the name is the file name without its extension, passed through
		// AppPaths.getBookNameNoQuotation.
		if (bookName == null || "".equals(bookName)) {
			bookName = AppPaths
					.getBookNameNoQuotation(FileUtil.getNameNoPostfix(mFileName));
		}
		return bookName;
	}

	public void setBookName(String bookname) {
		bookName = bookname;
	}

	@Override
	public String getBookId() {
		return String.valueOf(mBookId);
	}

	public boolean isEpubSerial() {
		return mEpubSerial == 1;
	}

	public void setFilePath(String filepath) {
		mFilePath = filepath;
	}

	@Override
	public String getFilePath() {
		// A null or empty path is rebuilt. Serial EPUB books go in a per-book directory, and all
		// other books go in the shared book directory.
		if (mFilePath == null || "".equals(mFilePath)) {
			if (isEpubSerial()) {
				mFilePath = AppPaths.getSerializedEpubBookDir(mBookId)
						+ mFileName;
				// The extension is swapped for .zyepub, so 12.epub becomes 12.zyepub;
				// String.replace changes every occurrence in the path, not only the suffix.
				if (mFilePath.endsWith(".epub")) {
					mFilePath = mFilePath.replace(".epub", ".zyepub");
				}
				if (mFilePath.endsWith(".ebk3")) {
					mFilePath = mFilePath.replace(".ebk3", ".zyepub");
				}
			} else {
				mFilePath = AppPaths.getBookDir() + mFileName;
			}
		}
		return mFilePath;
	}

	@Override
	public String getPinYin() {
		if (pinYin == null || pinYin.equals("")) {
			pinYin = core.getPinYinStr(getBookName());
		}
		return pinYin;
	}

	public String getPinYinALL() {
		// Exceptions from the pinyin helper are swallowed, so the result may be null.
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
		return this.mBookId;
	}

}
