/*
 * Callback contract for a bind flow: start, completion with result code and message, cancellation.
 */
package com.torbedor.iReader.account;

import androidx.annotation.Nullable;

public interface AccountBindListener {

	/**
	 * 点击绑定开始
	 * */
	void onBundStart();

	/**
	 * 绑定完成
	 */
	void onBundComplete(boolean isBund, int code, @Nullable String msg);

	/**
	 * 点击关闭
	 */
	void onBundCancel();



}
