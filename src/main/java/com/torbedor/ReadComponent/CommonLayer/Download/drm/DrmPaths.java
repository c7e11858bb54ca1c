/*
 * Builds path strings for DRM files from a book id, and optionally a chapter or zip number, rooted
 * at AppPaths.getDRMDir() or the serialized epub book directory. The token variants end in .zyesn
 * and the expand variants in .zyesnext. Nothing is created on disk.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.drm;

import com.torbedor.iReader.app.AppPaths;

import java.io.File;

public class DrmPaths {
	public static final String getCartoonDRMExpandDir(int bookId) {
		return AppPaths.getDRMDir() + bookId + ".zyesnext" + File.separator;
	}

	public static final String getDRMExpandDownloadPath(int bookId) {
		return AppPaths.getDRMDir() + bookId + ".zyesnext";
	}

	public static final String getDRMTokenDownloadPath(int bookId) {
		return AppPaths.getDRMDir() + bookId + ".zyesn";
	}

	public static final String getSerializedEpubDrmExpandPath(int bookId, int oneChapterZip) {
		return AppPaths.getSerializedEpubBookDir(bookId) + ".zyesnext" + File.separator + oneChapterZip + ".zyesnext";
	}

	public static final String getSerializedEpubDrmPath(int bookId, int oneChapterZip) {
		return AppPaths.getSerializedEpubBookDir(bookId) + ".zyesn" + File.separator + oneChapterZip + ".zyesn";
	}

	/**
	 * The chapter file sits inside the book's expand directory: book 5, chapter 3 gives the DRM
	 * dir + 5.zyesnext/3.zyesnext.
	 */
	public static final String getDRMExpandDownloadPath(int bookId, int chapId) {
		return getCartoonDRMExpandDir(bookId) + chapId + ".zyesnext";
	}

	public static final String getDRMTokenDownloadPath(int bookId, int chapId) {
		return AppPaths.getDRMDir() + bookId + "_" + chapId + ".zyesn";
	}
}
