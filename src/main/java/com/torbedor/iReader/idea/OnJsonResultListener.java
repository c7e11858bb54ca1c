/*
 * Callbacks for JsonHttpChannel: onSuccessOnThread runs on the delivering thread, while the other
 * callbacks are posted to the main thread.
 */
package com.torbedor.iReader.idea;

import com.torbedor.net.OnHttpEventListener;

/**
 * json解析完毕回调
 *
 * @param <T> body解析后的数据类型
 */
public interface OnJsonResultListener<T> extends OnHttpEventListener{
	void onSuccess(JsonResult<T> json);
	void onFail(int code, String message);
	/**
	 * Its return value, not the argument, is passed to onSuccess.
	 */
	JsonResult<T> onSuccessOnThread(JsonResult<T> json);
}
