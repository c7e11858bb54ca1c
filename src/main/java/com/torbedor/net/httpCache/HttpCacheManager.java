package com.torbedor.net.httpCache;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide singleton. Creating it starts the disk dispatcher thread.
 */
public class HttpCacheManager {

	/** The singleton instance of {@link HttpCacheManager}. */
	private static HttpCacheManager mInstance;

	/**
	 * Waiting requests, keyed by request URL. A request whose
	 * URL is already waiting is appended to that URL's
	 * {@link LinkedList} instead of being queued again.
	 */
	private final Map<String, LinkedList<HttpCacheRequest>> mWaitingRequests = new HashMap<String, LinkedList<HttpCacheRequest>>();

	/** The queue of requests handled by the disk dispatcher. */
	private final PriorityBlockingQueue<HttpCacheRequest> mBlockingQueue = new PriorityBlockingQueue<HttpCacheRequest>();

	/**
	 * The first sequence number handed out is 1.
	 */
	private final AtomicInteger mSequenceGenerator = new AtomicInteger();

	private HttpCacheManager() {

		// Disk Dispatcher.
		new DiskDispatcher(mBlockingQueue).start();
	}

	/**
	 * Registers the request under its URL. Only the first
	 * request for a URL is put into the blocking queue; later
	 * ones just wait in {@link #mWaitingRequests}.
	 * 
	 * @param request
	 *           Request.
	 */
	private void add(final HttpCacheRequest request) {
		/* Setting a callBack of event HTTP event status. */
		request.setPageOnHttpEventListener(getPageOnHttpEventListener());
		/* Setting request id value. */
		request.setSequence(getSequenceNumber());
		// Requests for the same URL are coalesced. Only the first enters the queue, and one
		// callback later releases them all.
		synchronized (mWaitingRequests) {
			/* check if requestURL is in mWaitingRequests or not */
			if (mWaitingRequests.containsKey(request.mRequestURL)) {
				LinkedList<HttpCacheRequest> requestList = mWaitingRequests.get(request.mRequestURL);
				// Covers a key present but mapped to null.
				if (requestList == null) {
					requestList = new LinkedList<HttpCacheRequest>();
				}
				requestList.add(request);
				mWaitingRequests.put(request.mRequestURL, requestList);
			} else {
				LinkedList<HttpCacheRequest> requestList = new LinkedList<HttpCacheRequest>();
				requestList.add(request);
				mWaitingRequests.put(request.mRequestURL, requestList);
				mBlockingQueue.add(request);
			}
		}

	}

	public static HttpCacheManager getInstance()
	{
		if (mInstance == null) {
			synchronized (HttpCacheManager.class) {
				// The second check under the lock keeps racing callers from building two managers,
				// which would start two dispatcher threads.
				if (mInstance != null) {
					return mInstance;
				}
				mInstance = new HttpCacheManager();
			}
		}
		return mInstance;
	}

	/**
	 * Callback that delivers the result to the UI listener of
	 * each waiting request for the URL.
	 * 
	 * @return The {@link HttpCacheEventListener}.
	 */
	private HttpCacheEventListener getPageOnHttpEventListener() {
		return new HttpCacheEventListener() {
			@Override
			public void onHttpEvent(HttpCacheRequest request, HttpCacheResponseType type, Object result, UIHttpCacheEventListener.From from) {
				synchronized (mWaitingRequests) {
					LinkedList<HttpCacheRequest> requestList = mWaitingRequests.remove(request.mRequestURL);
					if (requestList != null) {
						// Every waiting request's UI listener receives the result.
						for (HttpCacheRequest headRequest : requestList) {
							UIHttpCacheEventListener pageHttpEventListener = headRequest.getUIPageHttpEventListener();
							if (pageHttpEventListener != null) {
								pageHttpEventListener.onUIHttpEvent(headRequest.mCachePath, headRequest.mRequestURL, type, result, from);
							}
							// Release the UI listener.
							headRequest.setUIPageHttpEventListener(null);
						}
						requestList.clear();
					}
				}
			}
		};
	}

	/**
	 * Increase id .
	 *
	 * @return The result after helds increment operation.
	 */
	private int getSequenceNumber() {
		return mSequenceGenerator.incrementAndGet();
	}

	/**
	 * Cancels all waiting requests by releasing the waiting
	 * list.
	 * 
	 * @param requestURL
	 *           Url.
	 */
	public final void cancel(String requestURL) {
		synchronized (mWaitingRequests) {
			LinkedList<HttpCacheRequest> requestList = mWaitingRequests.remove(requestURL);
			if (requestList != null) {
				// Only the first request, the one in the queue, is marked cancelled. The
				// dispatcher skips it when it checks isCancel.
				HttpCacheRequest request = requestList.getFirst();
				requestList.clear();
				request.cancel();
			}
		}
	}

	/**
	 * Shortcut with disk cache and expiry both enabled.
	 */
	public final void get(String requestURL, String cachePath, HttpCacheResponseType respDataType, UIHttpCacheEventListener uiPageHttpEventListener) {
		get(requestURL, HttpCacheDiskManager.getInstance().getPageCacheBaseDir(), true, true, respDataType, uiPageHttpEventListener);
	}
	
	public final void get(String requestURL, String cachePath, boolean enableDiskCache, boolean enableExpired, HttpCacheResponseType respDataType, UIHttpCacheEventListener uiPageHttpEventListener) {
		// The path used is always the base directory from HttpCacheDiskManager.
		String absoluteCachePath = HttpCacheDiskManager.getInstance().getPageCacheBaseDir();
		HttpCacheRequest request = new HttpCacheRequest(requestURL, absoluteCachePath, enableDiskCache, enableExpired, respDataType);
		request.setUIPageHttpEventListener(uiPageHttpEventListener);
		this.add(request);
	}
}
