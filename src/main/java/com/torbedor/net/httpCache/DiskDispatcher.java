package com.torbedor.net.httpCache;

import android.os.Process;

import com.torbedor.iReader.tools.LogUtil;

import java.util.concurrent.BlockingQueue;

/**
 * A single background thread takes requests from the queue and performs every disk read.
 */
class DiskDispatcher extends Thread
{

	/** Block result queue. */
	private final BlockingQueue<HttpCacheRequest> mQueue;

	/** The cache. */
	private final DiskBaseCache             mDiskBaseCache;

	/** Used for telling us to die. */
	private boolean                    mQuit;

	/**
	 * Create a Result Dispatcher.
	 *
	 * @param queue
	 *           Queue of incoming Http results.
	 */
	DiskDispatcher(BlockingQueue<HttpCacheRequest> queue)
	{
		super("Thread-PageDiskDispatcher");

		mQueue = queue;

		mDiskBaseCache = new DiskBaseCache();
	}

	/**
	 * CallBack UI.
	 *
	 * @param request
	 *           Http request.
	 *
	 * @param result
	 *           Result.
	 */
	private void onCallBack(HttpCacheRequest request, Object result) {
		HttpCacheEventListener httpEventListener = request.getPageOnHttpEventListener();
		if (httpEventListener == null) {
			return;
		}
		try {
			if (result == null) {
				// A null result is reported to the listener as Error, not passed on.
				throw new NullPointerException("---Result is Null---");
			}
			httpEventListener.onHttpEvent(request, request.mRespDataType, result, UIHttpCacheEventListener.From.Cache);
		} catch (Exception e) {
			// Error UI.
			httpEventListener.onHttpEvent(request, HttpCacheResponseType.Error, null, UIHttpCacheEventListener.From.Cache);
		}
	}

	/**
	 * Process Data. Change byte to Strings.
	 *
	 * @param entry
	 *           Cache entry.
	 */

	private Object onFinishCache(CacheEntry entry) {
		try {
			// GZIP.
			boolean isGZip = CacheUtil.isGZip(entry.responseHeaders);
			LogUtil.I("HttpChannelCache", "Cache By Disk isGzip" + isGZip);
			byte[] data = entry.data;
			if (isGZip) {
				data = CacheUtil.unGZip(entry.data);
			}

			String charset = CacheUtil.parseCharset(entry.responseHeaders);
			return new String(data, charset);
		} catch (Exception e) {
			// Fall through to the null result.
		}
		// Any failure, such as an unknown charset or unGZip returning null, yields null. The
		// request is then handed on to the network through submit.
		return null;
	}

	void onQuit() {
		mQuit = true;
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		while (true) {
			try {
				// Status.
				Object result = null;
				
				// Fetch next one instance.
				// Blocking takes to queue.
				HttpCacheRequest request = mQueue.take();
				if (request == null || request.isCancel()) {
					continue;
				}

				// Get data from disk cache.
				request.setDiskBaseCache(mDiskBaseCache);
				CacheEntry entry = mDiskBaseCache.get(request.mCachePath);
				if (entry == null) {
					// A cache miss is handed on through submit.
					request.submit();
					continue;
				}

				if (!request.mEnableDiskCache) {
					request.submit();
					continue;
				}

				if (request.mRespDataType == HttpCacheResponseType.Strings) {
					// DB Data String.
					result = onFinishCache(entry);
				} else {
					result = entry.data;
				}

				// Expired entry.
				if (request.mEnableExpired && entry.isExpired()) {
					request.submit();
					continue;
				}
				
				// Cancel is checked again because the disk read may have taken a while.
				if (request.isCancel()) {
					continue;
				}
				
				// CallBack UI.
				if (result != null) {
					onCallBack(request, result);
				} else {
					request.submit();
				}
			} catch (InterruptedException e) {
				// Interrupted; stop if asked to quit.
				LogUtil.E("log", e.getMessage());
				// The thread exits only if onQuit ran before the interrupt. Other interrupts keep
				// the loop running.
				if (mQuit) {
					return;
				}
			}
		}
	}
}
