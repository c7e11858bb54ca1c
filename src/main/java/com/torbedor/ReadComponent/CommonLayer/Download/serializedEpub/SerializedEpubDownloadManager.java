/*
 * Keeps a second, path-keyed map of downloads alongside the base manager's tasks. startCommonTask
 * registers and starts a download once per path, and later calls can only resume a paused one.
 * Lookup, removal and start all ignore empty paths.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub;

import com.torbedor.ReadComponent.CommonLayer.Download.download.Download;
import com.torbedor.ReadComponent.CommonLayer.Download.download.DownloadManager;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;

import java.util.concurrent.ConcurrentHashMap;

public class SerializedEpubDownloadManager extends DownloadManager {

	private ConcurrentHashMap<String, Download> mCommonTasks;

	public SerializedEpubDownloadManager() {
		super.init();

		if (mCommonTasks == null) {
			mCommonTasks = new ConcurrentHashMap<String, Download>();
		}
	}

	public synchronized Download getCommonTask(String path) {
        return mCommonTasks != null && !StringUtil.isEmptyNull(path) ? mCommonTasks.get(path) : null;
	}

	public synchronized void removeCommonTask(String path) {
		if (mCommonTasks != null && !StringUtil.isEmptyNull(path)) {
			mCommonTasks.remove(path);
		}
	}

	public synchronized void startCommonTask(String path, Download download) {
		if (mCommonTasks == null || StringUtil.isEmptyNull(path)
				|| download == null) {
			return;
		}

		// For a known path the passed download is discarded. A running or waiting task is left
		// alone, a paused one is restarted, and any other status leads to nothing.
		if (mCommonTasks.containsKey(path)) {
			LogUtil.D("SERIALIZEDEPUB",
					"SerializedEpubDownloadManager startCommonTask  containsKey::"
							+ path);
			Download t = mCommonTasks.get(path);
			int status = t.mDownloadInfo.downloadStatus;
			if (status == Download.STATUS_RUN || status == Download.STATUS_WAIT) {
				LogUtil.E("SERIALIZEDEPUB",
						"SerializedEpubDownloadManager startCommonTask  STATUS_RUN STATUS_WAIT::"
								+ status);
			} else if (status == Download.STATUS_PAUSE) {
				LogUtil.E("SERIALIZEDEPUB",
						"SerializedEpubDownloadManager startCommonTask  STATUS_PAUSE::");
				t.start();
			}
		} else {
			LogUtil.D("SERIALIZEDEPUB",
					"SerializedEpubDownloadManager startCommonTask ::" + path);
			mCommonTasks.put(path, download);
			download.start();
		}

	}
}
