/*
 * Keeps a registry of Download tasks keyed by their local file path and drives their state
 * changes. init must run first; until then mTasks is null and most methods do nothing or return
 * false, 0 or null. Single lookups go through the synchronized get. Bulk loops walk the
 * ConcurrentHashMap key set, whose iteration tolerates concurrent changes, so each looked-up task
 * is null-checked. getMAXExecNum caps how many tasks changeTaskStatus and startWaitingTask allow
 * to run.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download;

import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.utils.ReflexUtil;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {
	/**
	 * Maps filePathName to its task; adding a second task with the same path replaces the first.
	 */
	private ConcurrentHashMap<String, Download> mTasks;
	/**
	 * Set only for the duration of pauseAll, so startWaitingTask cannot start a task in the middle
	 * of that loop.
	 */
	private boolean mIsPauseAll;

	/**
	 * 添加任务
	 */
	public synchronized boolean addTask(Download downl) {
		// Rejects a null task, null info or null path, and any call made before init.
		if (null == downl || null == downl.mDownloadInfo || null == downl.mDownloadInfo.filePathName
				|| mTasks == null) {
			return false;
		}
		mTasks.put(downl.mDownloadInfo.filePathName, downl);
		return true;
	}

	public synchronized void cancelAllTask() {
		if (mTasks == null) {
			return;
		}
		// Every task is told to cancel before the map is cleared.
		Set<String> keys = mTasks.keySet();
		for (String key : keys) {
			Download downl = mTasks.get(key);
			if (downl != null) {
				downl.cancel();
			}
		}
		mTasks.clear();
	}

	/**
	 * 取消任务
	 */
	public void cancelTask(String key) {
		Download downl = null;
		synchronized (this) {
			// cancelFee runs for the key even when no task is registered under it.
			ReflexUtil.cancelFee(key);
			if (mTasks != null) {
				downl = mTasks.get(key);
				mTasks.remove(key);
			}
		}
		// cancel runs after the synchronized block is left, so the task's cancel executes without
		// this manager's lock held.
		if (downl != null) {
			downl.cancel();
		}
	}

	public void changeTaskStatus(String key) {
		Download download = get(key);
		if (download == null) {
			return;
		}
		// Example with the cap of 1: a task in state 2 becomes waiting if another task is running,
		// and starts if none is. Any state other than 1, 2 or 3 is left unchanged.
		int state = download.mDownloadInfo.downloadStatus;
		// 1: 下载中, 3: 等待中, 2: 已暂停
		if (state == 1 || state == 3) {
			download.pause();
		} else if (state == 2) {
			if (getRunTaskCount() >= getMAXExecNum()) {
				download.waiting();
			} else {
				download.start();
			}
		}
		LogUtil.I("ireader2", "changeTaskStatus end");
	}

	/**
	 * 获取任务
	 */
	public synchronized Download get(String key) {
		if (mTasks != null) {
			return mTasks.get(key);
		} else {
			return null;
		}

	}

	/**
	 * 得到下载信息
	 */
	public DOWNLOAD_INFO getDownloadInfo(String key) {
		Download down = get(key);
		if (down != null) {
			return down.mDownloadInfo;
		}
		return null;
	}

	/**
	 * 根据资源id取运行中的任务个数，用于控制添加队列
	 */
	public synchronized int getResourceTaskCount(int resourceID) {
		if (mTasks == null) {
			return 0;
		}
		Set<String> keys = mTasks.keySet();
		int count = 0;
		for (String key : keys) {
			Download downl = mTasks.get(key);
			if (downl != null) {
				Object object = downl.getParamByKey("resourceId");
				// Tasks that lack an Integer resourceId param or download info are not counted.
				if (object == null || !(object instanceof Integer) || null == downl.mDownloadInfo) {
					continue;
				}
				int status = downl.mDownloadInfo.downloadStatus;
				// Both running and waiting tasks count, so the result covers tasks queued for that
				// resource.
				if ((status == Download.STATUS_RUN || status == Download.STATUS_WAIT)
						&& ((Integer) object).intValue() == resourceID) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * 获取正在运行的下载任务
	 */
	public Download getRunTask() {
		// Returns the first running task in map iteration order, or null if no task is running.
		if (mTasks == null) {
			return null;
		}
		Set<String> keys = mTasks.keySet();
		for (String key : keys) {
			// get may return null if another thread removed the key during the loop.
			Download downl = get(key);
			if (downl != null && downl.mDownloadInfo != null && downl.mDownloadInfo.downloadStatus == Download.STATUS_RUN) {
				return downl;
			}
		}
		return null;
	}

	/**
	 * 获取运行的下载任务数
	 */
	public int getRunTaskCount() {
		if (mTasks == null) {
			return 0;
		}
		Set<String> keys = mTasks.keySet();
		int count = 0;
		for (String key : keys) {
			Download downl = get(key);
			if (downl != null && downl.mDownloadInfo != null && downl.mDownloadInfo.downloadStatus == Download.STATUS_RUN) {
				count++;
			}
		}
		return count;
	}

	public synchronized int getTaskCount() {
		if (mTasks == null) {
			return 0;
		}
		return mTasks.size();
	}

	public void init() {
		// Only the first call creates the map; later calls keep the existing tasks.
		if (mTasks == null) {
			mTasks = new ConcurrentHashMap<String, Download>();
			mIsPauseAll = false;
		}
	}

	public synchronized boolean isHaveTask(String filePath) {
		return mTasks != null && mTasks.get(filePath) != null;
	}

	/**
	 * 是否暂停状态
	 */
	public boolean isTaskPause(String key) {
		Download download = get(key);
		return download != null && download.mDownloadInfo.downloadStatus == Download.STATUS_PAUSE;
	}

	public boolean isTaskRun(String key) {
		Download download = get(key);
		return download != null && download.mDownloadInfo.downloadStatus == Download.STATUS_RUN;
	}

	/**
	 * 是否等待状态
	 */
	public boolean isTaskWaiting(String key) {
		Download download = get(key);
		return download != null && download.mDownloadInfo.downloadStatus == Download.STATUS_WAIT;
	}

	public void pauseAll() {
		mIsPauseAll = true;
		if (mTasks != null) {
			Set<String> keys = mTasks.keySet();
			for (String key : keys) {
				Download downl = get(key);
				if (downl != null && downl.mDownloadInfo != null) {
					// Running and waiting tasks are paused; paused and finished ones are left
					// alone.
					if (downl.mDownloadInfo.downloadStatus != Download.STATUS_PAUSE
							&& downl.mDownloadInfo.downloadStatus != Download.STATUS_FINISH) {
						downl.pause();
					}
				}
			}
		}
		mIsPauseAll = false;
	}

	public void pauseTask(String key) {
		Download download = get(key);
		if (download != null) {
			download.pause();
		}
	}

	/**
	 * Drops every entry without calling cancel on any task, unlike cancelAllTask.
	 */
	public synchronized void removeAllTask() {
		if (mTasks != null) {
			mTasks.clear();
		}
	}

	/**
	 * 移除任务
	 */
	public synchronized void removeTask(String key) {
		if (mTasks != null) {
			mTasks.remove(key);
		}
	}

	public void saveTask(String key) {
		Download download = get(key);
		if (download != null) {
			download.save();
		}
	}

	/**
	 * 设置下载URL
	 * @param key 本地下载路径
	 */
	public void setTaskURL(String key, String url) {
		Download download = get(key);
		if (download != null) {
			download.setURL(url);
		}
	}

	public void startTask(String key) {
		Download download = get(key);
		if (download != null) {
			download.start();
		}
	}

	/**
	 * 开始另外一个等待中的任务
	 */
	public synchronized void startWaitingTask() {
		// Starts at most one waiting task, the first in iteration order, and only while the
		// running count is below the cap.
		if (mIsPauseAll) {
			return;
		}
		if (getRunTaskCount() >= getMAXExecNum()) {
			return;
		}
		if (mTasks == null) {
			return;
		}
		Set<String> keys = mTasks.keySet();
		for (String key : keys) {
			Download downl = get(key);
			if (downl == null || null == downl.mDownloadInfo) {
				continue;
			}
			if (downl.mDownloadInfo.downloadStatus == Download.STATUS_WAIT) {
				downl.start();
				break;
			}
		}
	}

	public void waitingTask(String key) {
		Download download = get(key);
		if (download != null) {
			download.waiting();
		}
	}

	public void saveTask(String key, String url) {
		Download download = get(key);
		if (download != null) {
			// A null or empty url keeps the current URL before saving.
			if (url != null && !url.equals("")) {
				download.setURL(url);
			}
			download.save();
		}
	}

	public void startTask(String key, String url) {
		Download download = get(key);
		if (download != null) {
			// Unlike saveTask, any non-null url replaces the URL here, even an empty one.
			if (url != null) {
				download.setURL(url);
			}
			download.start();
		}
	}

	/**
	 * 最大并发数
	 */
	public int getMAXExecNum(){
		return 1;
	}
}
