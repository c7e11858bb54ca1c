package com.torbedor.net.httpCache;

/**
 * The caller's listener of an HttpCacheManager request.
 */
public interface UIHttpCacheEventListener {

	/**
	 * Where the data came from.
	 */
	enum From {
		Net, Cache
	}

	void onUIHttpEvent(String cachePath, String requestUrl, HttpCacheResponseType type, Object data, From from);
}
