package com.torbedor.net;

/**
 * Asked when a request fails with an exception after its retries. Returning true means the
 * listener has taken over, and no error event follows.
 */
public interface OnHttpExceptionListener {
	boolean onHttpException(AbsHttpChannel channel, Throwable throwable);
}
