package com.torbedor.iReader.account;

/**
 * 异步加载登录用户
 *
 */
public interface AccountLoadListener {

	/**
	 * 账号加载返回
	 */
	void onAccountLoadResult(boolean isSuccess, boolean isEmpty);

}
