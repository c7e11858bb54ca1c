/*
 * Downloads one chapter file for caching, verifies it with the native chapter CRC check, and
 * reports the outcome to ChapCacheManager through Runnables posted to the AppState handler. init
 * must be called before use. It sets the book and chapter ids and deletes any file already at the
 * target path, so each download starts from an empty file.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.ebk3;

import com.torbedor.ReadComponent.CommonLayer.Download.download.Download;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.bookshelf.manager.InternalBookManager;
import com.torbedor.iReader.tools.FileUtil;

public class ChapCacheDownload extends Download {
	private int bookId;
	private int chapId;

	public ChapCacheDownload() {
		super();
		enableSwitchCdn(true);
		setFileType("cap");

	}

	public void init(int bookId, int chapId, String url, String downpath) {
		super.init(url, downpath, 0, true);
		this.bookId = bookId;
		this.chapId = chapId;
		FileUtil.delete(downpath);
	}

	@Override
	protected void onFinish() {
		super.onFinish();
		AppState.getHandler().post(new Runnable() {
			@Override
			public void run() {
				ChapCacheManager.getInstance().removeTask(mDownloadInfo.filePathName);
				ChapCacheManager.getInstance().startNextWaitingTask();
			}
		});
	}

	@Override
	protected void onError() {
		super.onError();
		AppState.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// onFinish starts the next waiting task; a failure instead cancels this task and
				// clears the waiting cache tasks.
				ChapCacheManager.getInstance().cancelTask(mDownloadInfo.filePathName);
				ChapCacheManager.getInstance().clearCacheWaitingTasks();
			}
		});
	}

	@Override
	public void setURL(String url) {
		// Every URL passes through the internal-book parameter step, keyed by bookId, before it
		// reaches Download.
		url = InternalBookManager.getInstance().appendInternalBookParam(url, bookId);
		super.setURL(url);
	}

	@Override
	protected boolean checkFile(String path) {
		return core.checkEbk3ChapCRC(path);
	}

	public int getBookId() {
		return bookId;
	}

	public int getChapId() {
		return chapId;
	}
}
