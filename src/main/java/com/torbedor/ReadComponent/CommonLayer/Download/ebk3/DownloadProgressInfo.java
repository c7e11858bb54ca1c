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
		/** Last chapter fetched so far, for progress. */
		public int currentIndex;
		// Ebk3DownloadManager's chain state. bookType is the first value start() gets (its callers
		// pass the book id) and names the info request and the pack file; startChapId is the
		// chapter the next pack starts at.
		public int bookType;
		public String pathName;
		public String downUrl;
		public int maxChapId;
		public int startChapId;
		public int downloadedChapCount;
	}
