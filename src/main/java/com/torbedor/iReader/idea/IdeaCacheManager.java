/*
 * Keeps an in-memory IdeaBookNums trimmed to a window of numbers around the current one and moves
 * everything else to and from the database on one background thread. cache() runs on the caller's
 * thread: it removes the entries outside the window from memory and queues them in a task. The
 * worker takes tasks in FIFO order and writes those entries through ServerIdeaNumDao. It then
 * queries the database for window numbers that are not loaded yet and posts the result to the main
 * thread, where it is merged into numCache and reported to the callback. exit() queues a final
 * task that prunes both DAOs to the last window and ends the worker; stop() interrupts it instead.
 */
package com.torbedor.iReader.idea;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.idea.bean.IdeaBookNums;
import com.torbedor.iReader.idea.bean.IdeaNum;
import com.torbedor.iReader.idea.db.ServerIdeaDao;
import com.torbedor.iReader.idea.db.ServerIdeaNumDao;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.utils.dao.BookItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class IdeaCacheManager {

	/**
	 * The window spans RANGE_BEFORE numbers below the current one to RANGE_AFTER above it; with
	 * both at 1 and a current number of 5, the window is 4 to 6.
	 */
	public static int RANGE_BEFORE = 1;
	public static int RANGE_AFTER = 1;
	
	public static int NUM_NONE = -1;
	
	private BookItem book;
	
	/**
	 * An unbounded queue, so add never blocks the caller; only the worker consumes it.
	 */
	private LinkedBlockingQueue<CacheTask> taskQueue;
	
	private CacheThread cacheThread;
	
	private Handler mainHandler;
	
	/**
	 * When false, cache and exit queue nothing.
	 */
	private boolean enabled = true;
	
	public IdeaCacheManager(BookItem book) {
		super();
		this.book = book;
		this.mainHandler = new Handler(Looper.getMainLooper());
		this.taskQueue = new LinkedBlockingQueue<IdeaCacheManager.CacheTask>();
		cacheThread = new CacheThread();
		cacheThread.setName("IdeaCacheThread");
		// Each manager starts its own worker thread here; it runs until an exit task, an
		// interrupt, or the process ends.
		try {
			cacheThread.start();
		} catch (Exception e) {
		}
	}
	
	private class CacheTask {
		int startNum;
		/**
		 * The same IdeaBookNums the caller passed in; the worker's main-thread post adds loaded
		 * data back into it.
		 */
		IdeaBookNums numCache;
		/**
		 * Passed to the delete and query calls of ServerIdeaNumDao and stored in each saved
		 * IdeaNum's isEpub field.
		 */
		boolean needRefresh;
		/**
		 * Outer key is the chapter id that saveToDb stores; the inner map goes from a group
		 * position to a count.
		 */
		ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> cacheMap;
		boolean exitFlag;
		boolean notifyListener = true;
		IdeaManager.NumLoadCallback listener;
	}
	
	private class CacheThread extends Thread {
		@Override
		public void run() {
			for (;;) {
				try {
					Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
					// Blocks until a task arrives; an interrupt while waiting throws
					// InterruptedException and ends the loop.
					final CacheTask task = taskQueue.take();
					final int gestureNum = task.startNum;
					final boolean needRefresh = task.needRefresh;
					final IdeaManager.NumLoadCallback listener = task.listener;
					final IdeaBookNums numCache = task.numCache;
					if (task.exitFlag) { // 退出准备工作
						ArrayList<Integer> filterList = new ArrayList<Integer>();
						// Numbers below 1 are dropped; for example, a current number of 1 keeps
						// only [1, 2].
						for (int i = gestureNum - RANGE_BEFORE; i <= gestureNum + RANGE_AFTER; i++) {
							if (i > 0) {
								filterList.add(i);
							}
						}
						// Both DAOs get the same window list, so the two tables are pruned alike.
						ServerIdeaDao.getInstance().deleteExcept((int)book.mBookID, filterList);
						ServerIdeaNumDao.getInstance().deleteExcept((int)book.mBookID, filterList);
						// Returning ends the thread, so tasks queued after exit are never
						// processed.
						return;
					}
					//记录需要更新缓存的编号
					saveToDb(task.cacheMap, needRefresh);
					//从缓存重新加载到内存
					final ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> loaded = loadFromDb(numCache, gestureNum, needRefresh);
					// The merge and the callback run on the main thread, while extractOutOfRange
					// changes the same numCache on the thread that calls cache().
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (loaded != null && loaded.size() > 0) {
								Iterator<Integer> iterator = loaded.keySet().iterator();
								// Only the first key of the loaded map is checked: if that number
								// is already in memory, the whole loaded map is skipped; otherwise
								// all of it is added.
								Integer newLoadedNum = iterator.hasNext() ? iterator.next() : null;
								// 内存中已有该编号(如从网络加载的)时不再添加
								if (numCache.getNumMap() == null
										|| !numCache.getNumMap().containsKey(newLoadedNum)) {
									numCache.addNum(loaded);
								}
							}
							// The listener is also called when the query returned an empty map,
							// and then it gets an empty list; it is called only when loaded is not
							// null.
							if (loaded != null && listener != null && task.notifyListener) {
								ArrayList<Integer> loadedList = new ArrayList<Integer>();
								Iterator<Integer> iterator = loaded.keySet().iterator();
								while (iterator.hasNext()) {
									loadedList.add(iterator.next());
								}
								listener.onNumLoaded(true, loadedList);
							}
						}
					});
				} catch (InterruptedException e) {
					LogUtil.e(e);
					break;
				} catch (Exception e) {
					// Any other failure is logged and the loop moves on to the next task, so one
					// bad task does not stop the worker.
					LogUtil.e(e);
				}
			}
		}
	}
	
	/**
	 * 需要缓存的数据，同时从内存中移除
	 */
	private ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> extractOutOfRange(IdeaBookNums numCache, int gestureNum) {
		if (numCache == null || numCache.getNumMap() == null) {
			return null;
		}
		ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> cacheNums = new ConcurrentHashMap<Integer, ConcurrentHashMap<Double,Integer>>();
		Iterator<Integer> iterator = numCache.getNumMap().keySet().iterator();
		while (iterator.hasNext()) {
			Integer chapter = iterator.next();
			// For example, with a current number of 5 and keys 3 to 7, key 3 (difference -2) and
			// key 7 (difference 2) are moved out, and 4, 5 and 6 stay.
			int needCache = chapter.intValue() - gestureNum;
			if (needCache > RANGE_AFTER || needCache < -RANGE_BEFORE) {
				cacheNums.put(chapter, numCache.getNumMap().get(chapter));
				// Removing through the key-set iterator deletes the entry from the map that
				// getNumMap returned.
				iterator.remove();
			}
		}
		return cacheNums;
	}
	
	/**
	 * 缓存条目到数据库
	 */
	private void  saveToDb(ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> cacheMap, boolean needRefresh) {
		// Null or empty input writes nothing and deletes nothing.
		if (cacheMap == null || cacheMap.size() == 0) {
			return;
		}
		ArrayList<Integer> allRemove = new ArrayList<Integer>();
		ArrayList<IdeaNum> allInsert = new ArrayList<IdeaNum>();
		Iterator<Integer> iterator = cacheMap.keySet().iterator();
		while (iterator.hasNext()) {
			Integer key = iterator.next();
			ConcurrentHashMap<Double, Integer> posMap = cacheMap.get(key);
			// Every key goes on the delete list even when its position map is null, so stored rows
			// for that number are deleted and nothing replaces them.
			allRemove.add(key);
			if (posMap == null) {
				continue;
			}
			Iterator<Double> posIterator = posMap.keySet().iterator();
			while (posIterator.hasNext()) {
				Double pos = posIterator.next();
				Integer count = posMap.get(pos);
				IdeaNum ideaNum = new IdeaNum();
				ideaNum.bookId = (int)book.mBookID;
				ideaNum.chapterId = key;
				ideaNum.groupId = pos;
				ideaNum.isEpub = needRefresh;
				// A missing count is saved as 0.
				ideaNum.num = count != null ? count.intValue() : 0;
				allInsert.add(ideaNum);
			}
		}
		// 先删除历史记录(需要覆盖或者扩展)
		ServerIdeaNumDao.getInstance().delete((int)book.mBookID, needRefresh, allRemove.toArray(new Integer[allRemove.size()]));
		// 插入最新节点数据库
		ServerIdeaNumDao.getInstance().insert(allInsert);
	}
	
	/**
	 * Queries only window numbers that numCache does not report as loaded; for example, with
	 * current number 5 and 5 already loaded, it asks for [4, 6].
	 */
	private ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> loadFromDb(IdeaBookNums numCache, int gestureNum, boolean needRefresh) {
		ArrayList<Integer> checkList = new ArrayList<Integer>();
		for (int i = gestureNum - RANGE_BEFORE; i <= gestureNum + RANGE_AFTER; i++) {
			if (!numCache.isLoadedNum(i)) {
				checkList.add(i);
			}
		}
		ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> cacheNums = ServerIdeaNumDao.getInstance().
				query((int) book.mBookID, needRefresh, checkList.toArray(new Integer[checkList.size()]));
		return cacheNums;
	}
	
	/**
	 * 将需要缓存的内容后台进行处理<br/>
	 * task:
	 * 1, 分析哪些需要缓存到数据库，有利于快速加载<br/>
	 * 2, 将缓存条目进行持久化到数据库<br/>
	 * 3, 加载需要加载到内存的废话对象<br/>
	 * 4, 移除内存中已经缓存到数据库的废话数据<br/>
	 */
	public void cache(IdeaBookNums numCache, int gestureNum, boolean needRefresh, IdeaManager.NumLoadCallback listener, boolean notifyListener) {
		// Nothing is queued when the idea switch in SocketPreferences is off, so the listener is
		// not called either.
		boolean ideaSwitchOn = SocketPreferences.getInstance().isIdeaSwitchOn();
		if (!enabled || !ideaSwitchOn) {
			return;
		}
		// A null cache or a null map also queues nothing.
		if (numCache != null && numCache.getNumMap() != null) {
			CacheTask task = new CacheTask();
			task.startNum = gestureNum;
			task.needRefresh = needRefresh;
			task.listener = listener;
			System.currentTimeMillis();
			task.numCache = numCache;
			// 1, 分析哪些需要缓存到数据库，有利于快速加载
			task.cacheMap = extractOutOfRange(numCache, gestureNum);
			task.notifyListener = notifyListener;
			taskQueue.add(task);
		}
	}
	
	/**
	 * Unlike cache, this does not check the idea switch.
	 */
	public void exit(int gestureNum) {
		if (!enabled) {
			return;
		}
		CacheTask task = new CacheTask();
		task.startNum = gestureNum;
		System.currentTimeMillis();
		task.exitFlag = true;
		taskQueue.add(task);
	}
	
	public void stop() {
		if (cacheThread != null) {
			// If the worker is busy, it finishes its current task and then stops at its next take,
			// which sees the interrupt.
			cacheThread.interrupt();
		}
	}
}
