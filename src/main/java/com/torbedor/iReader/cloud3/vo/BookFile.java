/*
 * Holds one book file's name parts, id, path, catalog, selection and download state, and builds
 * its local path under the app book directory.
 */
package com.torbedor.iReader.cloud3.vo;

import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.app.AppPaths;

public class BookFile {

	public int type;
	public String baseName;
	public String extension;
	public String bookId;
	public String bookPath;
	public boolean selected;

	public BookCatalog catalog;
	public boolean downloaded;
	public int status;
	public long updateTime;

	public String getFilePath() {
		// Joins the book directory, the base name and the extension with a dot, so base "abc" with
		// extension "txt" gives the directory followed by "abc.txt".
		return AppPaths.getBookDir() + baseName + "." + extension;
	}
}
