/*
 * Posts form data and files through the base AbsHttpChannel after rewriting each URL with
 * DnsManager.getFixedUrl, and reports events to an OnHttpsEventListener. setOnHttpsEventListener
 * registers an adapter with the base class. The adapter drops the channel argument and forwards
 * what and object to whichever listener the field holds when the event arrives.
 */
package com.torbedor.net;

import com.torbedor.iReader.dns.DnsManager;

import java.util.Map;

@Deprecated
public abstract class AbsHttpsChannel extends AbsHttpChannel {
	private static final String LOG_TAG = "httpschannel";
	private OnHttpsEventListener mOnHttpsEventListener;

	public AbsHttpsChannel(OnHttpsEventListener onHttpsEventListener) {
		super();
		// The virtual call picks up a subclass's getLogHandler during construction.
		super.mLog = getLogHandler();
		setOnHttpsEventListener(onHttpsEventListener);
	}

	public void onPost(String requestUrl, Map<String, String> dataPairs) {
		requestUrl = DnsManager.getInstance().getFixedUrl(requestUrl);
		getUrlString(requestUrl, dataPairs);
	}

	public void onPostByFormData(String requestUrl,
			Map<String, String> headPairs, Map<String, String> dataPairs) {
		requestUrl = DnsManager.getInstance().getFixedUrl(requestUrl);
		setRequestProperty(headPairs);
		getUrlString(requestUrl, dataPairs);
	}

	public void onPostImageFile(final String requestUrl,final String filePath,
			final Map<String, String> dataPairs,final boolean is_https) {
		final String url = DnsManager.getInstance().getFixedUrl(requestUrl);
		getUrlFilePost(url, dataPairs, filePath, is_https);
	}

	public void onPostImageFile(final String requestUrl,final String filePath,
			final Map<String, String> dataPairs) {
		// Unlike the four-argument overload, this one sends the URL without DnsManager rewriting
		// and always passes is_https as true.
		getUrlFilePost(requestUrl, dataPairs, filePath, true);
	}

	/**
	 * 对getUrlStringSync方法的封装，请求前先修正url
	 */
	public void onPostSync(final String requestUrl,
			Map<String, String> dataPairs) {
		String url = DnsManager.getInstance().getFixedUrl(requestUrl);
		getUrlStringSync(url, dataPairs);
	}

	protected void setOnHttpsEventListener(OnHttpsEventListener onHttpsEventListener) {
		mOnHttpsEventListener = onHttpsEventListener;
		// Replacing the field later also redirects this adapter, because it reads
		// mOnHttpsEventListener on each event.
		setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int what, Object object) {
				mOnHttpsEventListener.onHttpEvent(what, object);
            }
        });
	}
}
