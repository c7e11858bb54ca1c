package com.torbedor.iReader.account;

/**
 * 账号变化监听
 */
public interface AccountChangeListener {

	/**
	 * 账号变化的时候在此回调
	 *
	 * @param oldId 原nid
	 * @param newId 现在的nid
	 */
	void onChange(String oldId, String newId);
}
