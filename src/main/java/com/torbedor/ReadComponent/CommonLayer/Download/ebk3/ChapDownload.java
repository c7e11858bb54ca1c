/*
 * Downloads one chapter file, checks it with the native chapter CRC routine, and then, on the
 * AppState handler, updates ChapDownloadManager and hands the chapter on. With no book path, the
 * chapter is reported through the listener or message 111. With a book path, the chapter is
 * appended into the book file, which is fetched first if it is absent, and the book is then
 * opened. Errors cancel the task and go to the listener or message 112. init must run first;
 * closeOpen and closeAutoOpen change what happens after the download.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.ebk3;

import androidx.collection.ArrayMap;

import com.torbedor.ReadComponent.CommonLayer.Download.download.Download;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.bookshelf.manager.InternalBookManager;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.report.ReportManager;
import com.torbedor.report.collector.CollectChecker;
import com.torbedor.report.report.ReportField;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;

public class ChapDownload extends Download {
	public static final int CHAP_LIVE_NOT_EXIST = 0;
	public static final int CHAP_LIVE_WAIT_SHOW_ORDER = 5;
	private String bookPath;
	private int bookId;
	private int chapId;
	private boolean openOnFinish;
	private boolean autoOpen;
	private ChapDownloadListener listener;
	private HttpChannel pendingChannel;
	private HttpChannel downloadChannel;

	public ChapDownload() {
		super();
		enableSwitchCdn(true);
		setFileType("cap");
	}

	public void init(int bookId, int chapId, String url, String bookPath, String downpath, ChapDownloadListener listener) {
		url = UrlBuilder.appendURLParam(url);
		super.init(url, downpath, 0, true);
		this.bookId = bookId;
		this.chapId = chapId;
		this.bookPath = bookPath;
		// Both flags reset to true on every init, so closeOpen or closeAutoOpen must be called
		// after init to take effect.
		this.openOnFinish = true;
		this.autoOpen = true;
		this.listener = listener;
		FileUtil.delete(downpath);
	}

	public void closeOpen() {
		openOnFinish = false;
	}

	public void closeAutoOpen() {
		autoOpen = false;
	}

	@Override
	public void onFinish() {
		AppState.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// The task is removed from the manager only when the chapter file exists, but the
				// next waiting task is started either way.
				if (FileUtil.isExist(mDownloadInfo.filePathName)) {
					ChapDownloadManager.getInstance().removeTask(mDownloadInfo.filePathName);
				}
				ChapDownloadManager.getInstance().startNextWaitingTask();
				// When closeOpen has cleared openOnFinish, the chapter stays downloaded and
				// nothing is appended, opened or reported.
				if (openOnFinish == false) {
					return;
				}
				if (bookPath == null || bookPath.length() <= 0) {
					if (FileUtil.isExist(mDownloadInfo.filePathName)) {
						if (listener != null) {
							listener.onFinish(bookId, chapId);
						} else {
							AppState.sendMessage(111, mDownloadInfo.filePathName);
						}
					}
				} else {
					if (FileUtil.isExist(bookPath)) {
						appendAndOpen();
					} else {
						downloadBookFile();
					}
				}
			}
		});
	}

	@Override
	public void cancel() {
		super.cancel();
		// Cancelling also stops any book-file fetch begun by downloadBookFile and deletes its
		// partial file.
		if (pendingChannel != null) {
			pendingChannel.cancel();
			pendingChannel.deleteFile();
			pendingChannel = null;
		}
		if (downloadChannel != null) {
			downloadChannel.cancel();
			downloadChannel.deleteFile();
			downloadChannel = null;
		}
	}

	/**
	 * Fetches the whole book file into bookPath from URL_BOOK_DOWNLOAD plus the book id, and tags
	 * the channel with the chapter id. Once the file arrives, the chapter is appended as if the
	 * book had already existed.
	 */
	private void downloadBookFile() {
		String url = UrlBuilder.appendURLParam(UrlBuilder.URL_BOOK_DOWNLOAD + bookId);
		pendingChannel = new HttpChannel();
		pendingChannel.setAddedData(String.valueOf(chapId));
		pendingChannel.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel channel, int eventType, Object param) {
				// 0: download failed, 7: book file received
				switch (eventType) {
				case 0:
					onError();
					break;
				case 7:
					AppState.getHandler().post(new Runnable() {
						@Override
						public void run() {
							appendAndOpen();
						}
					});
					break;
				default:
					break;
				}
			}
		});
		pendingChannel.getUrlFile(url, bookPath);
	}

	private void appendAndOpen() {
		// If the book cannot take an appended chapter, only the progress dialog is hidden and the
		// book is not opened.
		if (!AppState.canBookAppend(bookPath)) {
			AppState.hideProgressDialog();
			return;
		}
		String bookType = FileUtil.getExt(bookPath);
		if (bookType != null && "epub".equalsIgnoreCase(bookType)) {
			core.appendEpubFile(bookPath, mDownloadInfo.filePathName);
		} else {
			ZLError zlError = new ZLError();
			boolean appendChapResult = core.appendChapFile(bookPath, mDownloadInfo.filePathName, bookId, zlError);
			// A failed append is reported only for books CollectChecker selects, and error code
			// 205 is never reported. The chapter path sent is the .error variant when such a file
			// exists.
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
					extraParam.put("error_msg", "on ChapDownload.appendAndOpen::" + zlError.toString());
					extraParam.put("scene_reason", "5");
					ReportManager.report(ReportField.OPEN_BOOK, extraParam);
				}
			}
		}
		// autoOpen chooses between two ways to open the book: a ChapDownloadManager open message
		// carrying the book and chapter ids, or a direct open through BaseBook followed by message
		// 10111.
		AppState.setCurrBook(bookPath, 2);
		if (autoOpen) {
			ChapDownloadManager.sendOpenBookMSG(bookPath, bookId, chapId, false);
		} else {
			openBookByPath();
		}
	}

	private void openBookByPath() {
		BaseBook.createBookByPath(bookPath, "");
		AppState.sendEmptyMessage(10111);
	}

	@Override
	public void save() {
		// Inserts a bookshelf record of type 10 only when there is a book path and no record for
		// it yet, so repeated saves add no duplicates.
		if (bookPath == null || bookPath.length() == 0) {
			return;
		}
		BookItem item = DBAdapter.getInstance().queryBookByPath(bookPath);
		if (item != null) {
			return;
		}
		item = new BookItem();
		item.mFile = bookPath;
		item.mName = FileUtil.getNameNoPostfix(item.mFile);
		item.mCoverPath = AppPaths.getCoverPathName(bookPath);
		item.mBookID = bookId;
		item.mType = 10;
		DBAdapter.getInstance().insertBook(item);
	}

	@Override
	public void setURL(String url) {
		url = InternalBookManager.getInstance().appendInternalBookParam(url, bookId);
		super.setURL(url);
	}

	@Override
	protected boolean checkFile(String path) {
		return core.checkEbk3ChapCRC(path);
	}

	@Override
	public void onError() {
		AppState.getHandler().post(new Runnable() {
			@Override
			public void run() {
				ChapDownloadManager.getInstance().cancelTask(mDownloadInfo.filePathName);
				if (listener != null) {
					listener.onError(bookId, chapId);
				} else {
					AppState.sendMessage(112, mDownloadInfo.filePathName);
				}
			}
		});
	}

	public interface ChapDownloadListener {
		void onFinish(int bookId, int chapId);

		void onError(int bookId, int chapId);
	}
}
