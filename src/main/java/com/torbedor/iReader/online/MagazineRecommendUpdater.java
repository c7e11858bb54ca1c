/*
 * Asks a server whether a magazine has a newer recommendation zip, downloads it to a temporary
 * path and renames it into place, then reports the outcome to the inherited listener keyed by the
 * item's file. update stores the magazine id, zip version, item file and target path in fields,
 * then builds the query from the inherited bookId string and starts the request. httpListener
 * passes a completed response to handleResponse, which either starts downloadZip or reports an
 * error. The callbacks read those shared fields, so each instance should run one update at a time;
 * a second call before the callbacks arrive overwrites what they read.
 */
package com.torbedor.iReader.online;

import android.text.TextUtils;

import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.utils.dao.BookItem;

import org.json.JSONObject;

public class MagazineRecommendUpdater extends OnlineUpdater {

	private int magazineId;
	private int zipVersion;

	public MagazineRecommendUpdater(String url) {
		super(url);
	}

	@Override
	public void update(BookItem item, String toFile, int version) {
		// If any input is missing, update logs and returns; no listener callback fires for this
		// case.
		if (item == null || TextUtils.isEmpty(toFile) || TextUtils.isEmpty(bookId)) {
			LogUtil.E("LOG", "MagazineRecomend update fail:BookItem[" + item + "],SaveFile[" + toFile + "],url[" + bookId + "]");
			return;
		}
		// These fields must be set before buildUrl runs, because it reads magazineId and
		// zipVersion; the asynchronous callbacks later read key and host.
		key = item.mFile;
		magazineId = (int) item.mBookID;
		zipVersion = version;
		host = toFile;
		String url = buildUrl(bookId);
		HttpChannel channel = new HttpChannel();
		channel.setOnHttpEventListener(httpListener);
		channel.getUrlString(url);
	}

	/**
	 * Appends parameters straight onto the given string without adding '?' or '&', so the base
	 * needs to end with a separator. For a base ending in '?', id 12 and version 3 give
	 * "...?adcmd=1004&magazine_id=12&zip_version=3&channel_id=...". Only the phone model is
	 * URL-encoded.
	 */
	private String buildUrl(String url) {
		StringBuilder buf = new StringBuilder();
		buf.append(url);
		buf.append("adcmd=1004");
		buf.append("&magazine_id=");
		buf.append(magazineId);
		buf.append("&zip_version=");
		buf.append(zipVersion);
		buf.append("&channel_id=");
		buf.append(AppConfig.getP2());
		buf.append("&version_id=");
		buf.append(AppConfig.getP3());
		buf.append("&phone_model=");
		buf.append(Util.urlEncode(DeviceInforPlugin.model));
		buf.append("&iusr=");
		buf.append(AccountManager.getInstance().getUserName());
		return buf.toString();
	}

	/**
	 * Event 5 carries the response body as a String and event 0 signals failure; every other event
	 * is ignored.
	 */
	private OnHttpEventListener httpListener = new OnHttpEventListener() {

		@Override
		public void onHttpEvent(AbsHttpChannel channel, int event, Object obj) {
			switch (event) {
			case 5: // 请求完成
				handleResponse((String) obj);
				break;
			case 0: // 请求出错
				if (listener != null) {
					listener.onError(key);
				}
				break;
			}
		}
	};

	/**
	 * Only code 0 with a non-empty zip_url starts a download and returns early. Every other path
	 * ends in onError: other codes, code 9005, an empty url, or a parse exception. For 9005, a
	 * delete-signal file is written first, but only if a versioned recommendation directory
	 * already exists.
	 */
	private void handleResponse(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			int code = obj.getInt("code");
			if (code == 0) {
				JSONObject body = obj.getJSONObject("body");
				String url = body.getString("zip_url");
				if (!TextUtils.isEmpty(url)) {
					downloadZip(url);
					return;
				}
			} else if (code == 9005) {
				// 已有推荐目录时 创建删除标记文件
				if (FileUtil.getMaxVersionDir(AppPaths.getBookRecomendPath(key)) != null) {
					FileUtil.createEmptyFile(AppPaths.getBookRecomendDelSignalFile(key));
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		if (listener != null) {
			listener.onError(key);
		}
	}

	/**
	 * Downloads to host + ".tmp" so the target file only appears once the download is complete.
	 * For example, host "/x/rec.zip" downloads to "/x/rec.zip.tmp", which is renamed on event 7.
	 * On event 0 the partial temporary file is deleted before onError is called.
	 */
	private void downloadZip(String url) {
		final String tmpPath = host + ".tmp";
		final String targetPath = host;
		HttpChannel channel = new HttpChannel();
		channel.setOnHttpEventListener(new OnHttpEventListener() {

			@Override
			public void onHttpEvent(AbsHttpChannel channel, int event, Object obj) {
				switch (event) {
				case 7: // 文件下载完成
					FileUtil.rename(tmpPath, targetPath);
					if (listener != null) {
						listener.onSuccess(key);
					}
					break;
				case 0: // 下载出错
					FileUtil.delete(tmpPath);
					if (listener != null) {
						listener.onError(key);
					}
					break;
				}
			}
		});
		channel.getUrlFile(url, tmpPath);
	}
}
