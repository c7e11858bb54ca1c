/*
 * Typed callback for list results, passing a count, the result list, a page index and a page
 * count, or else an error message.
 */
package com.torbedor.iReader.cloud3.vo;

import java.util.List;

public interface CloudListCallback<T> {

	void onFinish(int count, List<T> result, int pageIndex, int pageCount);

	void onError(String msg);
}
