/*
 * Downloads one chapter into chapPath and appends it to the book at bookPath, fetching the book
 * file first when it is missing. Both routes end in the same handler-posted step: native
 * appendChapFile, downloadFinish on the listener, and a report when the append fails. The listener
 * receives downloadStart, downloadFinish and downloadError, so setListener must be called before
 * start.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.ebk3;

import androidx.collection.ArrayMap;

import com.torbedor.ReadComponent.CommonLayer.Download.download.Download;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.report.ReportManager;
import com.torbedor.report.collector.CollectChecker;
import com.torbedor.report.report.ReportField;

public class ChapDownload_Block extends Download {

	private String bookPath;
	private int chapIndex;
	private int bookId;
	private HttpChannel channel;
	private com.torbedor.ReadComponent.CommonLayer.Download.ebk3.DownloadListener listener;

	/**
	 * The constructor runs init itself and deletes any file already at chapPath.
	 */
	public ChapDownload_Block(String fqChap, String bookPath, String chapPath, int bookID, int chapIndex) {
		super();
		super.init(fqChap, chapPath, 0, true);
		this.bookId = bookID;
		this.chapIndex = chapIndex;
		this.bookPath = bookPath;
		FileUtil.delete(chapPath);
	}

	@Override
	protected void onFinish() {
		if (FileUtil.isExist(bookPath)) {
			AppState.getHandler().post(new Runnable() {
				@Override
				public void run() {
					ZLError zlError = new ZLError();
					boolean appendChapResult = core.appendChapFile(bookPath, mDownloadInfo.filePathName, bookId, zlError);
					listener.downloadFinish();
					// A report goes out only for books CollectChecker selects and only when the
					// append failed with a code other than 205. downloadFinish is called whether
					// or not the append worked.
					if (CollectChecker.shouldCollect(bookPath)) {
						if (!appendChapResult && zlError.code != 205) {
							ArrayMap<String, String> extraParam = new ArrayMap<>();
							extraParam.put("book_id", "" + bookId);
							extraParam.put("bookPath", bookPath);
							String filePathName = mDownloadInfo.filePathName;
							if (FileUtil.isExist(filePathName + ".error")) {
								filePathName += ".error";
							}
							extraParam.put("chapPath", filePathName);
							extraParam.put("scene_reason_code", "" + zlError.code);
							extraParam.put("error_msg", "on ChapDownload_Block.onFinish::" + zlError.toString());
							extraParam.put("scene_reason", "5");
							ReportManager.report(ReportField.OPEN_BOOK, extraParam);
						}
					}
				}
			});
		} else {
			downloadHeader();
		}
	}

	private void downloadHeader() {
		// The book file comes from URL_BOOK_DOWNLOAD plus the book id, and the channel carries the
		// chapter index as its added data.
		String url = UrlBuilder.appendURLParam(UrlBuilder.URL_BOOK_DOWNLOAD + bookId);
		channel = new HttpChannel();
		channel.setAddedData(String.valueOf(chapIndex));
		channel.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel channel, int eventType, Object param) {
				// 0: download failed, 7: book file received
				switch (eventType) {
				// A failed book fetch goes to onError, which only calls downloadError; other event
				// types pass through the switch with no action.
				case 0:
					onError();
					break;
				case 7:
					AppState.getHandler().post(new Runnable() {
						@Override
						public void run() {
							ZLError zlError = new ZLError();
							boolean appendChapFileResult = core.appendChapFile(bookPath, mDownloadInfo.filePathName, bookId, zlError);
							listener.downloadFinish();
							if (CollectChecker.shouldCollect(bookPath)) {
								if (!appendChapFileResult && zlError.code != 205) {
									ArrayMap<String, String> extraParam = new ArrayMap<>();
									extraParam.put("book_id", "" + bookId);
									extraParam.put("bookPath", bookPath);
									String filePathName = mDownloadInfo.filePathName;
									if (FileUtil.isExist(filePathName + ".error")) {
										filePathName += ".error";
									}
									extraParam.put("chapPath", filePathName);
									extraParam.put("scene_reason_code", "" + zlError.code);
									extraParam.put("error_msg", "on ChapDownload_Block.headerDownload::" + zlError.toString());
									extraParam.put("scene_reason", "5");
									ReportManager.report(ReportField.OPEN_BOOK, extraParam);
								}
							}
						}
					});
					break;
				}
			}
		});
		channel.getUrlFile(url, bookPath);
	}

	@Override
	protected void onError() {
		// Unlike ChapDownload, this class tells no manager about the failure; only the listener
		// hears of it.
		listener.downloadError();
	}

	public void setListener(com.torbedor.ReadComponent.CommonLayer.Download.ebk3.DownloadListener mListener) {
		listener = mListener;
	}

	@Override
	public void start() {
		// The listener hears downloadStart before Download.start runs.
		listener.downloadStart();
		super.start();
	}
}
