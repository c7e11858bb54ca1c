package com.torbedor.net;

public interface INetWork {
	/**
	 * -1 when there is no network.
	 */
	int getNetWorkType();
}
