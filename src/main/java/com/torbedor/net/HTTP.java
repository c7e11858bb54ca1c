package com.torbedor.net;

/**
 * Shared HTTP state.
 */
public class HTTP {
	/**
	 * Server time minus local time in milliseconds, from the last response's Date header.
	 */
	public static long mRespServerDateLen;
}
