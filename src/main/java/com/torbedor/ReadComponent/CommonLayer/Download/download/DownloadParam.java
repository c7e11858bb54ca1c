/*
 * Holds what is needed to download one book and derives where the file is saved.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download;

import android.text.TextUtils;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.tools.FileUtil;

/**
 * 下载参数对象
 */
public class DownloadParam {
	public String bookName;
	public String url;
	public String fileName;
	public int bookId;

	/**
	 * 获得默认存放路径
	 */
	public String getDefaultSavePath() {
		// The extension comes from fileName and falls back to ebk3 when it is empty. The base name
		// comes from bookName, so bookName Tale is saved in the book directory as Tale plus that
		// extension.
		String extName = FileUtil.getExt(fileName);
		if (TextUtils.isEmpty(extName)) {
			extName = "ebk3";
		}
		return AppPaths.getBookDir() + bookName + "." + extName;
	}

	public boolean isValid() {
		// All three strings must be non-empty and bookId must be above 0, so a bookId of 0 is
		// invalid.
		return !TextUtils.isEmpty(bookName) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileName) && bookId > 0;
	}
}
