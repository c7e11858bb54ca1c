package com.torbedor.net;

/**
 * The events of OnHttpEventListener without the channel.
 */
public interface OnHttpsEventListener {
	void onHttpEvent(int what, Object obj);
}
