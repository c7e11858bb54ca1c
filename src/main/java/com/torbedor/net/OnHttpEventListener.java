package com.torbedor.net;

/**
 * Events of an AbsHttpChannel request. what: 0 error (a message String), 4 receiving
 * (DATA_ON_RECV), 5 text body (String), 6 byte body (byte[]), 7 file done (the file path),
 * 8 file progress (DATA_ON_FILE), 10 response headers (LinkedHashMap with lower-case keys, a
 * redirect's target under "location"), 12 cached text (String).
 */
public interface OnHttpEventListener {
	void onHttpEvent(AbsHttpChannel channel, int what, Object obj);
}
