package com.torbedor.net.httpCache;

/**
 * What an HttpCacheManager request hands back: text, raw bytes, or an error.
 */
public enum HttpCacheResponseType {
	Strings, Bytes, Error
}
