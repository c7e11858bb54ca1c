package com.torbedor.net.httpCache;

import java.util.Collections;
import java.util.Map;

/**
 * Cached response plus its timing. ttl and softTtl are absolute epoch millis, and 0 means no
 * limit: isExpired and refreshNeeded both treat 0 as never.
 */
class CacheEntry {

	byte[]                  data;
	String                  etag;
	long                    serverDate;
	long                    ttl;
	long                    softTtl;

	Map<String, String>     responseHeaders = Collections.emptyMap();

	/**
	 * Build a cache entry from the response.
	 *
	 * @param data
	 *           Response Data
	 *
	 * @param responseHeaders
	 *           Response Headers
	 *
	 * @return
	 *           Cache Entry, or null if the response must not be cached.
	 */
	static final CacheEntry parseCacheHeaders(byte[] data, Map<String, String> responseHeaders) {
		// Time.
		long now = System.currentTimeMillis();
		long serverDate = 0;
		long serverExpires = 0;
		long ttl = 0;
		long softTtl = 0;
		boolean hasCacheControl = false;
		
		// Etag.
		String headerValue;
		String etag = null;
		
		try {
			headerValue = responseHeaders.get("date");
			if (headerValue != null)
				serverDate = parseDateAsEpoch(headerValue);
			
			headerValue = responseHeaders.get("cache-control");
			if (headerValue != null) {
				String[] tokens = headerValue.split(",");
				for (int i = 0; i < tokens.length; i++) {
					String token = tokens[i].trim();
					// no-cache or no-store anywhere in the list makes the whole response
					// uncacheable, even after a max-age.
					if (token.equals("no-cache") || token.equals("no-store")) {
						return null;
					} else if (token.startsWith("max-age=")) {
						try {
							// max-age is in seconds. "max-age=60" gives ttl 60 and later softTtl =
							// now + 60000.
							ttl = Long.parseLong(token.substring(8));
						} catch (Exception e) {
							// A malformed max-age is ignored.
						}
					} else if (token.equals("must-revalidate") || token.equals("proxy-revalidate")) {
						// Token order matters. In "max-age=60, must-revalidate" ttl ends at 0, so
						// softTtl = now and the entry is stale at once.
						ttl = 0;
					}
				}
				hasCacheControl = true;
			}
			
			headerValue = responseHeaders.get("expires");
			if (headerValue != null) {
				serverExpires = parseDateAsEpoch(headerValue);
			}
			etag = responseHeaders.get("etag");
			
			// Cache-Control takes precedence over Date/Expires.
			if (hasCacheControl) {
				softTtl = now + ttl * 1000;
			} else if (serverDate > 0 && serverExpires >= serverDate) {
				softTtl = now + (serverExpires - serverDate);
			}
		} catch (Exception e) {
			// Values read so far are kept.
		}
		
		CacheEntry entry = new CacheEntry();
		entry.data            = data;
		entry.etag            = etag;
		entry.softTtl         = softTtl;
		// ttl gets the same absolute time as softTtl, so isExpired and refreshNeeded turn true
		// together.
		entry.ttl             = softTtl;
		entry.serverDate      = serverDate;
		entry.responseHeaders = responseHeaders;
		
		return entry;
	}
	
	/**
	 * Header dates are not parsed; the current time is used instead.
	 *
	 * @param dateStr
	 *           String
	 *
	 * @return
	 *           Current time
	 */
	static long parseDateAsEpoch(String dateStr) {
		return System.currentTimeMillis();
	}
	
	/**
	 * @return
	 *           true Expired, otherwise false.
	 */
	boolean isExpired() {
		return this.ttl != 0 && this.ttl < System.currentTimeMillis();
	}
	
	/**
	 * @return
	 *           true Refresh, otherwise false.
	 */
	boolean refreshNeeded() {
		return this.softTtl != 0 && this.softTtl < System.currentTimeMillis();
	}
}
