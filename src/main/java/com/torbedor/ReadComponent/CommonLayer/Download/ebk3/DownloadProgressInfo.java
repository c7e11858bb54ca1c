package com.torbedor.ReadComponent.CommonLayer.Download.ebk3;

/**
 * Plain mutable holder for one progress update. No field is checked against another.
 */
public class DownloadProgressInfo {
		public int status;
		public String url;
		public int chapterId;
		public int bookId;
		public String path;
		public int startIndex;
		public int endIndex;
	}
