/*
 * Turns incoming deep-link intents into reading, downloading, online-page and bookshelf actions.
 * The entry points decode a Base64 JSON payload from the URI and dispatch on its "Action": read
 * goes to handleReadCommand, download to handleDownloadCommand, and online to handleOnlineCommand.
 * Download handling may first fetch the real download description over HTTP, then
 * handleDownloadInfo chooses between showBookExistsDialog and startBookDownload. Links containing
 * a "hybrid" path segment are handled separately and may require login first. Static state shared
 * across calls is webLoggedIn, pendingBookId and AppState.flagX2; every entry point swallows
 * exceptions after logging them.
 */
package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.ChapDownloadManager;
import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.Ebk3BookDownloadManager;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.BookCatalog;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ReadOrderTaskDispatcher;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ReadOrderTaskManager;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.Ebk3Book;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.LoginHelper;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.plugin.modules.live.LiveUtil;
import com.torbedor.iReader.task.serial.Observable2;
import com.torbedor.iReader.task.serial.Observer2;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.DialogEventListener;
import com.torbedor.iReader.voice.fetcher.VoiceChapterFetcher;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;

import java.util.HashMap;

import org.json.JSONObject;

public class DeepLinkHandler {
	/**
	 * Set to true when an author/login hybrid link is handled; otherwise changed only through
	 * setWebLogin.
	 */
	private static boolean webLoggedIn = false;// x2 web登陆
	/**
	 * Book id from the last addBookShelf link with a positive id; eventClipData resets it to 0
	 * when it sees the matching code.
	 */
	public static int pendingBookId = 0;

	/**
	 * Shown when the target file is already on the shelf or on disk. Confirming wipes the old copy
	 * and downloads again.
	 */
	private static void showBookExistsDialog(final boolean existsInBookShelf, final long offsetId, final DownloadInfo info) {
		AppState.hideProgressDialog();
		String msg = null;
		if (existsInBookShelf) {
			msg = AppState.getString(R.string.weixin_has_in_bookshelf_tip);
		} else {
			msg = AppState.getString(R.string.weixin_has_in_local_tip);
		}

		AppState.showDialog(AppState.getString(R.string.add_book), msg, R.array.alert_btn_d, new DialogEventListener() {

			@Override
			public void onEvent(int type, Object data) {
				// 11: confirm button
				if (type == 11) {
					// On confirm, any queued whole-book task for the path is cancelled first so it
					// cannot rewrite the file. Then the file, its cache and its database row are
					// removed before a fresh download starts.
					String bookPath = AppPaths.getBookDir() + info.fileName;

					if (Ebk3BookDownloadManager.getInstance().isHaveTask(bookPath)) {
						Ebk3BookDownloadManager.getInstance().cancelTask(bookPath);
					}

					FileUtil.delete(bookPath);
					FileUtil.delete(AppPaths.getBookCachePathNamePostfix(bookPath));
					DBAdapter.getInstance().deleteBookByBookPath(bookPath);

					startBookDownload(info);
				}
			}
		}, null);
	}

	/**
	 * With hasCatalogInfo the text is an HTTP response whose fields sit under "Data". Otherwise
	 * the text is already the bare field object.
	 */
	private static void handleDownloadInfo(String data, boolean hasCatalogInfo) {
		// Data : {FileId:*****, FileName:"**.epub", DownloadURL:"http://**.epub" ,
		// ChapterId:**, Version:**
		// }
		try {
			JSONObject json;
			if (hasCatalogInfo) {
				json = new JSONObject(data);
				json = json.optJSONObject("Data");
			} else {
				json = new JSONObject(data);// -json格式
			}
			DownloadInfo info = new DownloadInfo();
			// optString yields "" when FileId is missing, and Integer.valueOf("") throws; the
			// catch below then shows the download-failed toast.
			info.fileId = Integer.valueOf(json.optString("FileId"));
			info.fileName = Util.getLegalFileName(json.optString("FileName"));
			info.downloadUrl = json.optString("DownloadURL");
			info.chapterId = json.optInt("ChapterId");
			info.version = json.optInt("Version");
			info.drmAuth = json.optBoolean("getDrmAuth", true);
			if (StringUtil.isEmptyNull(info.downloadUrl)) {
				showDownloadFailed();
				return;
			}

			info.isChapPack = false;
			int type = json.optInt("Type");
			info.catalog = JSON.parseObject(json.optString("bookCatalog"), BookCatalog.class);
			if (info.catalog != null) {
				// Only a catalog with bookType 1 and a Type of 2 or 5 counts as a chapter pack; a
				// missing catalog always means whole-book download.
				info.isChapPack = (info.catalog.bookType == 1)
						&& (type == 2 || type == 5);
			}

			info.isNewBook = false;

			if (info.isChapPack) {
				startBookDownload(info);

			} else {
				String bookPath = AppPaths.getBookDir() + info.fileName;
				BookItem bookItem = DBAdapter.getInstance().queryBookByPath(bookPath);
				if (bookItem != null) {
					// A database row with mDownStatus 0 is treated as fully downloaded and asks
					// before replacing. Any other status resumes through startBookDownload.
					if (bookItem.mDownStatus == 0) {// 本地有，已经下完
						showBookExistsDialog(true, bookItem.mID, info);
					} else {
						startBookDownload(info);
					}
				} else {
					// A file on disk with no database row also asks before replacing. Only when
					// neither exists is the book marked new, which later triggers the 8005
					// message.
					if (FileUtil.isExist(bookPath)) {
						showBookExistsDialog(false, -1, info);
					} else {
						info.isNewBook = true;
						startBookDownload(info);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
			showDownloadFailed();
		}
	}

	private static void showDownloadFailed() {
		AppState.hideProgressDialog();
		AppState.showToast(AppState.getString(R.string.download_fail));
	}

	private static class DownloadInfo {
		public int fileId;
		public String fileName;
		public String downloadUrl;
		public int chapterId;
		public boolean drmAuth;
		public int version;
		public BookCatalog catalog;
		public boolean isChapPack;
		public boolean isNewBook;
	}

	/**
	 * A "Command" object means the download description must be fetched from its Data.URL. Without
	 * it, the json itself carries the download fields.
	 */
	private static void handleDownloadCommand(JSONObject json) {
		try {
			JSONObject command = json.optJSONObject("Command");
			if (command != null) {
				JSONObject commandData = command.optJSONObject("Data");
				if (commandData != null) {
					final String url = commandData.optString("URL");
					if (!StringUtil.isEmptyNull(url)) {
						final HttpChannel httpChannel = new HttpChannel();
						httpChannel.setOnHttpEventListener(new OnHttpEventListener() {

							@Override
							public void onHttpEvent(AbsHttpChannel httpChannel, int what, Object msg) {
								switch (what) {
								// In case 5 the message is taken as the response text and parsed
								// with the "Data" wrapper. Case 0 reports failure, and other
								// events are ignored.
								case 5:
									if (msg != null) {
										handleDownloadInfo((String) msg, true);
									}
									break;
								case 0:
									showDownloadFailed();
									break;
								default:
									break;
								}
							}
						});
						// The request is started before the progress dialog appears; cancelling
						// that dialog aborts the HTTP call and the front read-order task.
						httpChannel.getUrlString(UrlBuilder.appendURLParamNoSign(url));

						AppState.showProgressDialog(AppState.getString(R.string.dealing_tip),
								new AppState.DialogCancelListener() {

									@Override
									public void onCancel(Object object) {
										httpChannel.cancel();
										ReadOrderTaskManager.getInstance().cancelFrontTask();
									}
								});
					}
				}
			} else {
				handleDownloadInfo(json.toString(), false);
			}

		} catch (Exception e) {
			showDownloadFailed();
		}
	}

	private static void handleOnlineCommand(JSONObject json) {
		String url = json.optString("url", "");
		if (!TextUtils.isEmpty(url)) {
			url = UrlBuilder.appendURLParamNoSign(url);
			UrlLauncher.startURL(url, "");
		}
	}

	/**
	 * Returns "" for bookID 0. Otherwise the share base URL gets the book id, the current user
	 * name, the p2/p3 config values and fixed fid/ref parameters appended.
	 */
	public static String getShareURL(int bookID) {
		String url = "";
		if (bookID != 0) {
			StringBuffer sb = new StringBuffer();
			sb.append(UrlBuilder.URL_BOOK_SHARE).append("&bid=").append(bookID).append("&shareusr=")
					.append(AccountManager.getInstance().getUserName()).append("&p2=").append(AppConfig.p2)
					.append("&p3=").append(AppConfig.p3).append("&fid=41&ref=bokkshelf");
			url = sb.toString();
		}
		return url;
	}

	private static void redirectToLogin(final CustomWebView v, final String url, Object... args) {
		// Only the first extra argument is used, and it must be a LauncherByType, otherwise the
		// cast throws.
		final LauncherByType launcherByType = args.length > 0 ? (LauncherByType) args[0] : null;
		AppState.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// Login runs on the app handler, using the web view's activity when a view is
				// given. After success, the same URL is reloaded in that view or opened through
				// UrlLauncher.
				Activity activity = v != null ? (Activity) v.getContext() : AppState.getCurrActivity();
				LoginHelper.login(activity, launcherByType, new Runnable() {
					@Override
					public void run() {
						if (v != null) {
							v.loadUrl(url);
						} else {
							UrlLauncher.startURL(url, "");
						}
					}
				});
			}
		});
	}

	private static void handleReadCommand(JSONObject json) {
		try {
			String name = json.optString("FileName", "");
			name = Util.getLegalFileName(name);
			String bookPathName = AppPaths.getBookDir() + name;
			int fileId = json.optInt("FileId");
			String downloadURL = json.optString("DownloadURL");
			int version = json.optInt("Version");
			boolean getDrmAuth = json.optBoolean("getDrmAuth", true);
			// 1: whole book, 2: chapter
			int mode = json.optInt("Type", 2);
			int chap = -1;
			if (mode == 2) {
				// ChapterId is 1-based in the payload and converted to 0-based, so ChapterId 3
				// gives chap 2. A missing ChapterId gives -1, and whole-book mode (Type 1) keeps
				// -1.
				chap = json.optInt("ChapterId", 0) - 1;
			}

			int catalogId = 0;
			int orderId = 0;
			json = json.optJSONObject("bookCatalog");
			int catalogType = 0;
			String catalogName = "";
			if (json != null) {
				JSONObject catalogJson = json.optJSONObject("data");
				catalogType = json.optInt("type");
				if (catalogJson != null) {
					catalogName = catalogJson.optString("genreName");
					catalogId = catalogJson.optInt("genreId");
					orderId = catalogJson.optInt("orderId");
				}
			}

			// check task running
			if (Ebk3BookDownloadManager.getInstance().isHaveTask(bookPathName)) {
				// show book download complete,waiting open
				AppState.showToast(AppState.getString(R.string.book_download_complete_tip));
				return;
			}
			// A book file that has an open-failure marker is deleted along with its cache. The
			// following existence check then treats it as missing and downloads it again.
			if (FileUtil.isExist(bookPathName)) {
				String checkOpenFailMarkFile = AppPaths.getBookNameCheckOpenFail(bookPathName);
				if (FileUtil.isExist(checkOpenFailMarkFile)) {
					FileUtil.delete(AppPaths.getBookCachePathNamePostfix(bookPathName));
					FileUtil.delete(bookPathName);
				}
			}
			// book exists
			if (FileUtil.isExist(bookPathName)) {
				// no need download
				ChapDownloadManager.sendOpenBookMSG(bookPathName, fileId, chap, true);

				return;
			} else {// book not exists, download and open
				// Downloads need external storage and free space; either check failing shows a
				// toast and stops before any task starts.
				if (!StorageUtil.hasSdcard()) {
					AppState.showToast(AppState.getString(R.string.tip_sdcard_error));
					return;
				} else if (!StorageUtil.hasFreeSpace()) {
					AppState.showToast(AppState.getString(R.string.storage_not_min_freeSpcae));
					return;
				}

				if (mode == 1) {
					HashMap<String, Object> mapInfo = new HashMap<String, Object>();
					mapInfo.put("getDRMAuth", getDrmAuth);
					mapInfo.put("bookVersion", version);
					mapInfo.put("resourceName", catalogName);
					mapInfo.put("resourceId", catalogId);
					mapInfo.put("resourceType", catalogType);
					mapInfo.put("resourceVersion", orderId);

					String taskIdString = Ebk3BookDownloadManager.getInstance().startTask(fileId, bookPathName, 0, "",
							downloadURL, mapInfo);

					// After startTask, the progress dialog is shown only when the returned task is
					// neither running nor waiting.
					if (Ebk3BookDownloadManager.getInstance().isTaskRun(taskIdString)
							|| Ebk3BookDownloadManager.getInstance().isTaskWaiting(taskIdString)) {

					} else {
						Ebk3BookDownloadManager.showTaskProgressDialog(AppState.getString(R.string.opening_tip),
								bookPathName);
					}
				} else if (mode == 2) {
					// In chapter mode the book opens directly when the requested chapter is
					// already local, without any storage or task work.
					if (!Ebk3Book.needDownloadChap(bookPathName, chap)) {
						// just open
						ChapDownloadManager.sendOpenBookMSG(bookPathName, fileId, chap, false);
						return;
					}

					// Chapter tasks are keyed by the chapter path built from fileId and chap, so a
					// second request for the same chapter only shows a toast.
					String taskId = AppPaths.getChapPathName(fileId, chap);
					if (ChapDownloadManager.getInstance().isHaveTask(taskId)) {
						// downloading
						AppState.showToast(R.string.book_download_complete_tip);
						return;
					}

					String taskIdString = ChapDownloadManager.getInstance().startTask(fileId, chap, bookPathName, "",
							downloadURL, null);
					ChapDownloadManager.showTaskProgressDialog(AppState.getString(R.string.opening_tip), taskIdString);
				}
			}

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * fileName must contain a dot, otherwise substring throws; for "a.b.epub" nameNoExt is "a.b",
	 * which is used in the toasts.
	 */
	private static void startBookDownload(DownloadInfo downloadInfo) {
		final String epubBookName = downloadInfo.fileName;
		final String nameNoExt = epubBookName.substring(0, epubBookName.lastIndexOf("."));

		if (downloadInfo.isChapPack) {
			final ChapPackFeeInfo feeInfo = new ChapPackFeeInfo();
			feeInfo.bookName = downloadInfo.fileName;
			feeInfo.bookId = downloadInfo.fileId;
			feeInfo.startIndex = downloadInfo.chapterId;
			feeInfo.downloadURL = downloadInfo.downloadUrl;

			// Chapter-pack downloads are dispatched on the UI thread. Only failure produces a
			// toast; success has no message here.
			AppState.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ReadOrderTaskDispatcher.getInstance().dispatchChapPackDownload(downloadInfo.catalog,
							4, feeInfo, new Observer2() {

								@Override
								public void update(Observable2 o, boolean isSuccess, Object data) {
									if (!isSuccess) {
										AppState.showToast(nameNoExt + AppState.getString(R.string.download_fail));
									}
								}
							}, null);
				}
			});

		} else {
			AppState.hideProgressDialog();
			final String bookPath = AppPaths.getBookDir() + downloadInfo.fileName;

			// An already queued task is restarted by path only when it is not running, and no new
			// metadata is attached. The ready toast at the end is shown in both cases.
			if (Ebk3BookDownloadManager.getInstance().isHaveTask(bookPath)) {
				// book already in download queue
				boolean isRunning = Ebk3BookDownloadManager.getInstance().isTaskRun(bookPath);

				if (!isRunning) {
					Ebk3BookDownloadManager.getInstance().startTask(bookPath);
				}

			} else {
				HashMap<String, Object> mapInfo = new HashMap<String, Object>();
				mapInfo.put("getDRMAuth", downloadInfo.drmAuth);
				mapInfo.put("bookVersion", downloadInfo.version);

				// The resource fields are added only when both the catalog and its catalogResInfo
				// exist; otherwise the task carries just the DRM flag and version.
				if (downloadInfo.catalog != null) {
					if (downloadInfo.catalog.catalogResInfo != null) {
						mapInfo.put("resourceName",
								downloadInfo.catalog.catalogResInfo.resourceName);

						mapInfo.put("resourceId",
								downloadInfo.catalog.catalogResInfo.resourceId);

						mapInfo.put("resourceType", downloadInfo.catalog.type);

						mapInfo.put("resourceVersion",
								downloadInfo.catalog.catalogResInfo.resourceVersion);
					}
				}

				Ebk3BookDownloadManager.getInstance().startTask(downloadInfo.fileId, bookPath, 0, "",
						UrlBuilder.appendURLParam(downloadInfo.downloadUrl), mapInfo);

				// Only books that had no row and no file post message 8005 through AppState.
				if (downloadInfo.isNewBook) {
					Message message = new Message();
					message.what = 8005;
					AppState.sendMessage(message);
				}
			}
			// show book ready tip
			AppState.showToast(nameNoExt + AppState.getString(R.string.book_download_complete_tip));
		}
	}

	/**
	 * Accepts only intents with the expected scheme, compared case-insensitively, and ignores
	 * everything else.
	 */
	public static void onHandler(Intent intent) {
		try {
			Uri uri = intent.getData();
			String scheme = intent.getScheme();
			if (TextUtils.isEmpty(scheme) || !scheme.equalsIgnoreCase("androidzhangyueireader")) {
				return;
			}

			String urlString = uri.toString();
			// Skips the scheme plus "://". For a 9-character scheme this drops the first 12
			// characters, leaving the Base64 payload.
			urlString = urlString.substring(scheme.length() + 3);

			byte[] byteData = Base64.decode(urlString, Base64.DEFAULT);

			String data = new String(byteData);
			if (TextUtils.isEmpty(data)) {
				return;
			}

			JSONObject json = new JSONObject(data);

			String action = json.optString("Action", "");
			// json becomes the nested Data object; an absent Action ("") matches no branch and
			// nothing happens.
			json = json.optJSONObject("Data");
			if (action.equalsIgnoreCase("weixin_read")) {
				// flagX2 is set before the read command runs, so code reached from
				// handleReadCommand sees the flag.
				AppState.flagX2 = true;
				handleReadCommand(json);
			} else if (action.equalsIgnoreCase("weixin_download")) {
				handleDownloadCommand(json);
			} else if (action.equalsIgnoreCase("weixin_online")) {
				handleOnlineCommand(json);
			}

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public static void onNewHandler(CustomWebView v, Intent intent, Object... args) {
		try {
			Uri uri = intent.getData();
			String scheme = intent.getScheme();
			String urlString = uri.toString();
			String data;
			// For this scheme the Base64 payload is an outer JSON whose "Data" string is itself
			// JSON holding Action and Data. Any other scheme falls to the hybrid branch below.
			if (!TextUtils.isEmpty(scheme) && scheme.equalsIgnoreCase("zhangyueireader")) {
				urlString = urlString.substring(scheme.length() + 3);
				byte[] byteData = Base64.decode(urlString, Base64.DEFAULT);
				data = new String(byteData);
				if (!StringUtil.isEmptyNull(data)) {
					JSONObject jsonObject = new JSONObject(data);
					data = jsonObject.optString("Data");
					String fromSource = jsonObject.optString("fromSource");
					String fixScheme = "plugin://pluginwebdiff_live/AudienceLiveRoomFragment";
					// Actions are dispatched only when no web view is passed; with a view, this
					// scheme branch does nothing further.
					if (v == null) {
						JSONObject json = new JSONObject(data);
						String action = json.optString("Action", "");
						json = json.optJSONObject("Data");
						if (action.equalsIgnoreCase("weixin_read")) {
							AppState.flagX2 = true;
							handleReadCommand(json);
						} else if (action.equalsIgnoreCase("weixin_download")) {
							handleDownloadCommand(json);
						} else if (action.equalsIgnoreCase("weixin_online")) {
						    String url = json.optString("url", "");
							// Live-room links must have the path /live/room/audience. room_id and
							// anchor_num from the query are forwarded to the fixed audience
							// fragment, and any other path gets an error toast.
							if (LiveUtil.isGotoLivePage(url)) {
								Uri mUri = Uri.parse(url);
								if ("/live/room/audience".equals(mUri.getPath())) {
									String roomId = mUri.getQueryParameter("room_id");
									String anchorNum = mUri.getQueryParameter("anchor_num");
									Bundle bundle = new Bundle();
									bundle.putString("room_id", roomId);
									bundle.putString("anchor_num", anchorNum);
									bundle.putString("from", "from_share");
									bundle.putString("url", fixScheme);
									PluginBridge.startActivityOrFragment(PluginBridge.getCurrActivity(), fixScheme, bundle);
								} else {
									PluginBridge.showToast("分享协议错误");
								}
							}else if(!TextUtils.isEmpty(fromSource) && "WeixinDirect".equals(fromSource)){
								if(AppState.getCurrActivity() != null ) {
									url = json.optString("url", "");
									if(!TextUtils.isEmpty(url)){
										Bundle bundle = new Bundle();
										bundle.putBoolean("startShelef", true);
									}
								}
							}else {
								handleOnlineCommand(json);
							}
						} else if ("addBookShelf".equalsIgnoreCase(action)) {
							int bookId = json.optInt("BookId", 0);
							int bookType = json.optInt("BookType");
							String bookName = json.optString("BookName");
							if (bookId > 0) {
								if (bookType == 27 || bookType == 26) {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("type", String.valueOf(bookType));
									map.put("albumId", String.valueOf(bookId));
									map.put("albumName", bookName);
									VoiceChapterFetcher.insertBook(bookType, map);
								} else {
									PluginBridge.addToBookShelf(bookId);
								}
								pendingBookId = bookId;
							}

						} else {
							// 兼容旧逻辑
							JavascriptAction jsAction = new JavascriptAction();
							jsAction.do_command(data);
						}
					}
				}
			} else {
				// Takes the path segment between "hybrid/" and "?" or the end. For
				// ".../hybrid/author/login?x=1" this gives "author/login".
				if (urlString.toLowerCase().contains("hybrid")) {
					int queryIndex = urlString.indexOf("?");
					String tempString = urlString.substring(urlString.indexOf("hybrid") + "hybrid".length() + 1,
							queryIndex >= 0 ? queryIndex : urlString.length());
					if (TextUtils.equals(tempString, "author/login")) {
						webLoggedIn = true;
						redirectToLogin(v, urlString, args);
					} else if (TextUtils.equals(tempString, "bottle/list")) {
						// The bottle list opens directly only when the plugin layer reports a
						// logged-in user. Otherwise login runs first and then reopens the same
						// URL.
						if (PluginBridge.isLoginSuccess()) {
							Activity activity = v != null ? (Activity) v.getContext() : AppState.getCurrActivity();
							PluginBridge.startActivityOrFragmentForResult(activity, "plugin://pluginwebdiff_social/DriftBottleListFragment", null, -1, true);
						} else {
							redirectToLogin(v, urlString, args);
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public static void setWebLogin(boolean islogin) {
		webLoggedIn = islogin;
	}

	public static boolean isWebLogin() {
		return webLoggedIn;
	}
	/**
	 * Clears pendingBookId only when it is positive and equals eventCode; clipData is not read.
	 */
	public static void eventClipData(int eventCode,String clipData){
		if(pendingBookId > 0 ){
			if(eventCode == pendingBookId){
				pendingBookId = 0 ;
			}
		} 
	}
}
