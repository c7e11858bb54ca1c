package com.torbedor.net.httpCache;

/**
 * Receives the outcome of a cache lookup. DiskDispatcher calls it with From.Cache for both results
 * and errors.
 */
interface HttpCacheEventListener {
	/**
	 * Http Callback.
	 *
	 * @param request
	 *           Http Request.
	 *
	 * @param type
	 *           Http Response Data Type.
	 *
	 * @param result
	 *           Http Result.
	 *
	 * @param from
	 *           The where Http data from.
	 */
	void onHttpEvent(HttpCacheRequest request, HttpCacheResponseType type, Object result, UIHttpCacheEventListener.From from);
}
