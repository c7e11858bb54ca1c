/*
 * Adds optional JSON caching to form posts on the deprecated AbsHttpsChannel path. When isUseCahce
 * is set, onPost builds a key from the filtered URL, cachePeriod and the form fields, delivers any
 * stored entry as event 12 through the proxy, and then always sends the request.
 * ProxyHttpsEventListener forwards each event to the caller's listener and saves String results of
 * event 5 under that key. The proxy reads mIsUseCahce and mCache as set by the latest onPost.
 */
package com.torbedor.net;

import android.text.TextUtils;

import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.tools.LogUtil;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public final class HttpsChannel extends AbsHttpsChannel {

	private ProxyHttpsEventListener mProxyHttpEventListener = new ProxyHttpsEventListener();
	private boolean mIsUseCahce = false;
	private ICacheFile mCache;

	public HttpsChannel(OnHttpsEventListener onHttpsEventListener) {
		super(onHttpsEventListener);
		mProxyHttpEventListener.setOriginalHttpEvent(onHttpsEventListener);
		// super(...) first stored the caller's listener; this call replaces it with the proxy,
		// which the base adapter reads on each event.
		super.setOnHttpsEventListener(mProxyHttpEventListener);
	}

	public void onPost(String url, HashMap<String, String> dataPairs,
			boolean isUseCahce, int cachePeriod) {
		mIsUseCahce = isUseCahce;
		if (isUseCahce) {
			String uri = toConversion(url);
			// Form fields are joined as key then value with no separators, in HashMap iteration
			// order; for example, {page=2} gives "page2".
			String cacheKey = uri + cachePeriod + getParamsString(dataPairs);
			mCache = new JSONCacheFile(cacheKey);
			if (mCache.exists()) {
				String json = mCache.load();
				if (!TextUtils.isEmpty(json)) {
					// Delivered synchronously before the post. Because what is 12, the proxy does
					// not save it again.
					mProxyHttpEventListener.onHttpEvent(12, json);
				}
			}
		}
		// The network request goes out whether or not a cached entry was delivered.
		super.onPost(url, dataPairs);
	}

	private String getParamsString(Map<String, String> paramsMap) {
		StringBuilder encodedParams = new StringBuilder();
		String value;
		if (paramsMap != null && paramsMap.size() > 0) {

			for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
				value = entry.getValue();
				encodedParams.append(entry.getKey()).append(value);
			}
		}
		return encodedParams.toString();
	}

	@Override
	protected ILog getLogHandler() {
		return new ILog() {
			@Override
			public void I(String tag, String msg) {
				LogUtil.I(tag, msg);
			}

			@Override
			public void E(String tag, String msg) {
				LogUtil.E(tag, msg);
			}
		};
	}

	protected INetWork getNetWorkHandler() {
		return new INetWork() {
			@Override
			public int getNetWorkType() {
				return AppConfig.getNetType();
			}
		};
	}

	protected String transformUrl(String urlString) {
		return Utils.transformUrl(urlString);
	}

	/**
	 * Uses the same filter as HttpChannel.toConversion, except that timestamp=, sign= and zysign=
	 * parameters stay in the key.
	 */
	private String toConversion(String oldUrl) {
		StringBuilder sb = new StringBuilder();
		try {
			int posParams = oldUrl.indexOf("?");
			int len = oldUrl.length();
			sb.append(oldUrl.substring(0, posParams));
			sb.append("?");
			if (posParams > 0) {
				String subStr = oldUrl.substring(posParams + 1, len);
				String[] subfix = subStr.split("&");
				for (int i = 0; i < subfix.length; i++) {
					String para = subfix[i];
					if (!para.startsWith("usr") && !para.startsWith("rgt")
							&& !para.startsWith("zysid")
							&& !para.startsWith("zyeid")
							&& !para.startsWith("p1=")
							&& !para.startsWith("p3=")
							&& !para.startsWith("p21=")) {
						sb.append(para).append("&");
					}
				}
			}
			sb.append(AccountManager.getInstance().getUrlParam());
		} catch (Exception e) {
			sb.setLength(0);
			sb.append(oldUrl);
		}

		return sb.toString();
	}

	class ProxyHttpsEventListener implements OnHttpsEventListener {
		OnHttpsEventListener mListener;

		public void setOriginalHttpEvent(OnHttpsEventListener object) {
			mListener = object;
		}

		public void onHttpEvent(int what, Object object) {
			if (null != mListener) {
				mListener.onHttpEvent(what, object);
				// A cache from an earlier cached post stays in mCache, but a later post with
				// isUseCahce false sets mIsUseCahce to false and stops saving.
				if (mIsUseCahce && what == 5
						&& mCache != null && object instanceof String) {
					mCache.save((String) object);
				} else if (mIsUseCahce && what == 0
						&& mCache != null) {
					mCache.close();
				}

			}
		}

	}
}
