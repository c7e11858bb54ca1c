package com.torbedor.iReader.cache.base;

/**
 * A failed image or data load, handed to onErrorResponse listeners.
 */
public class ErrorVolley extends Exception {

	/**
	 * Cache key of the load that failed, so a listener can tell its own request apart.
	 */
	public String mCacheKey;

	public ErrorVolley(String cacheKey, String message) {
		super(message);
		mCacheKey = cacheKey;
	}
}
