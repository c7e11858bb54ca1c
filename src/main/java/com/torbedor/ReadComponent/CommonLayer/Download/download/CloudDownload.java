/*
 * Fetches a cloud-stored book's description over HTTP, tags it for cloud sync with the shelf
 * item's cover and path, and hands it to ReflexUtil.download2. The constructor builds a paused
 * DOWNLOAD_INFO, start marks it running and sends the request, and reStart repeats the request on
 * the same channel. Pause, error and finish each post startWaitingTask on the app handler so the
 * manager's queue moves on. Finish also drops the task from the manager and clears the book's
 * stored download status.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download;

import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.Ebk3BookDownloadManager;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.ui.view.widget.dialog.DialogEventListener;
import com.torbedor.iReader.utils.ReflexUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;

import org.json.JSONObject;

public class CloudDownload extends Download {

	/**
	 * JSON key written into both the command and its catalog, carrying the shelf item's book path.
	 */
	public static final String CLOUD_BOOK_PATH_TMP = "cloudBookPathTmp";
	private String downloadUrl;
	private BookShelfItem bookItem;

	public CloudDownload(BookShelfItem item) {
		super();
		bookItem = item;
		mIsDownloadSyncBook = true;
		downloadUrl = UrlBuilder.appendURLParam(UrlBuilder.URL_CLOUD_BOOK + item.mBookId);
		// Range and temp are both false, so DOWNLOAD_INFO deletes any file already at the book
		// path and starts at zero progress.
		mDownloadInfo = new DOWNLOAD_INFO(item.getBookPath(), downloadUrl, 0, false, false);
		// Created paused; only start switches it to running.
		mDownloadInfo.downloadStatus = Download.STATUS_PAUSE;
	}
	@Override
	public void finish() {
		// The manager keys tasks by file path, so this removes exactly this download.
		Ebk3BookDownloadManager.getInstance().removeTask(mDownloadInfo.filePathName);
		BookItem book = DBAdapter.getInstance().queryBook(bookItem.mId);
		if (book != null) {
			book.mDownStatus = 0;
			DBAdapter.getInstance().updateBook(book);
		}
		// Posted rather than called so the next waiting task starts after this method returns, on
		// the handler's thread.
		AppState.getHandler().post(new Runnable() {
			@Override
			public void run() {
				Ebk3BookDownloadManager.getInstance().startWaitingTask();
			}
		});
	}
	@Override
	protected void onError() {
		// pause already queues startWaitingTask, so an error also lets the queue continue before
		// both messages go out with the file path.
		pause();
		AppState.sendMessage(124, mDownloadInfo.filePathName);
		AppState.sendMessage(120, mDownloadInfo.filePathName);
	}

	@Override
	public void pause() {
		super.pause();
		AppState.getHandler().post(new Runnable() {
			@Override
			public void run() {
				Ebk3BookDownloadManager.getInstance().startWaitingTask();
			}
		});
	}

	@Override
	public void reStart() {
		// Needs start to have run first, since only start creates mHttpChannel.
		mHttpChannel.getUrlString(downloadUrl);
	}

	@Override
	public void setDownloadStatus(int status) {
		if(mDownloadInfo != null){
			mDownloadInfo.downloadStatus = status;
		}
	}

	@Override
	public void start() {
		mDownloadInfo.downloadStatus = Download.STATUS_RUN;
		// A new channel on every start, so listeners from an earlier run are not reused.
		mHttpChannel = new HttpChannel();
		mHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel httpChannel, int event, Object obj) {
				switch (event) {
					// Event 0 is handled as a network failure: toast, then the error path.
					case 0:
						AppState.showToast(AppState.getString(R.string.online_net_error_tip));
						CloudDownload.this.onError();
						break;
					// Event 5 carries the response body as a string; any other event is ignored. A
					// missing "command" or "Data" object throws into the catch, while a missing
					// bookCatalog is allowed.
					case 5:
						if (obj != null) {
							try {
								JSONObject object = new JSONObject((String) obj).getJSONObject("command");
								JSONObject catalog = object.getJSONObject("Data").optJSONObject("bookCatalog");
								if (catalog != null) {
									catalog.put("isCloudSync", true);
									catalog.put("curCoverPath", bookItem.mCoverPath);
									catalog.put(CLOUD_BOOK_PATH_TMP, bookItem.getBookPath());
								}
								object.put("isCloudSync", true);
								object.put(CLOUD_BOOK_PATH_TMP, bookItem.getBookPath());

								ReflexUtil.download2(object, false, false, true);
							} catch (Exception e) {
								LogUtil.e(e);
								// The dialog is not awaited: onError runs straight after showing
								// it, and only event type 11 deletes the shelf record by book
								// path.
								AppState.showDialog(AppState.getString(R.string.remove_book), AppState.getString(R.string.bookshelf_sync_unfound_book), R.array.alert_btn_d, new DialogEventListener() {
									@Override
									public void onEvent(int iEventType, Object object) {
										if (iEventType == 11) {
											DBAdapter.getInstance().deleteBookByBookPath(bookItem.getBookPath());
											AppState.sendEmptyMessage(124);
										}
									}
								}, null);
								CloudDownload.this.onError();
							}
						}
						break;
				}
			}
		});
		mHttpChannel.getUrlString(downloadUrl);
	}
}
