/*
 * Adds a bit-flag cache strategy on top of AbsHttpChannel and rewrites every outgoing URL through
 * DnsManager.getFixedUrl. The overloads taking requestUrlType build a cache key and, when
 * GET_URL_USE_CACHE is set, load and check the stored entry. They then go to the network when
 * GET_URL_REQUEST is set, or when GET_URL_CACHE_INVALID_REQUEST is set and no usable entry exists.
 * Responses reach ProxyHttpEventListener, which passes them to the caller's listener and then
 * saves them under the same key. mRequestUrlType, mCacheKey and mCache are shared between the
 * request and the proxy, so each new request overwrites what the next save will use.
 */
package com.torbedor.net;

import android.text.TextUtils;

import java.util.Arrays;

import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.dns.DnsManager;
import com.torbedor.iReader.tools.LogUtil;

/**
 * <p>
 * 基于 AbsHttpChannel扩展的 增加了
 * 1.缓存策略
 * 2.代理回调
 *
 */
public class HttpChannel extends AbsHttpChannel {

	/**
	 * 使用缓存
	 */
	public final static int GET_URL_USE_CACHE = 1;
	/**
	 * 请求网络
	 */
	public final static int GET_URL_REQUEST = 1 << 1;
	/**
	 * 缓存判断失效的时候请求网络
	 */
	public final static int GET_URL_CACHE_INVALID_REQUEST = 1 << 2;
	/**
	 * 请求数据成功后保存缓存
	 */
	public final static int GET_URL_SAVE_CACHE = 1 << 3;
	/**
	 * Stays 0 until a cache-aware overload runs; while it lacks GET_URL_SAVE_CACHE, the proxy
	 * saves nothing.
	 */
	private int mRequestUrlType = 0;
	private String mCacheKey = "";
	private ICacheFile mCache;
	private boolean mIsIgnoreHttpsConf = false;
	private OnHttpCacheAvailableListener mHttpCacheAvailableListener;
	/**
	 * 代理回调
	 */
	private ProxyHttpEventListener mProxyHttpEventListener = new ProxyHttpEventListener();
	public enum CacheMode {
		/**
		 * 缓存不影响请求,即先请求缓存,同时也获取网络
		 */
		CACHE_THEN_NET,
		/**
		 * 缓存异常时请求网络 对应于可使用缓存,缓存异常请求网络
		 */
		CACHE_ELSE_NET,
		/**
		 * 只使用缓存 对应于可使用缓存,缓存异常不请求网络
		 */
		CACHE_ONLE,
		/**
		 * 只请求网络,请求成功后保存缓存
		 */
		NET_ONLY;

		/**
		 * Maps a mode to flag bits: CACHE_ONLE gives 1, CACHE_ELSE_NET gives 1|4|8 = 13,
		 * CACHE_THEN_NET gives 1|2|8 = 11, and NET_ONLY falls to default, giving 2|8 = 10.
		 */
		public int getRequstType() {
			switch (this) {
				case CACHE_ONLE:{
					return GET_URL_USE_CACHE;
				}

				case CACHE_ELSE_NET:{
					return (GET_URL_USE_CACHE | GET_URL_CACHE_INVALID_REQUEST | GET_URL_SAVE_CACHE);
				}

				case CACHE_THEN_NET:{
					return (GET_URL_USE_CACHE | GET_URL_REQUEST | GET_URL_SAVE_CACHE);
				}

				default:
					return GET_URL_REQUEST | GET_URL_SAVE_CACHE;
			}
		}
	}

	public void getUrlString(String url,int requestUrlType, int cachePeriod) {
		mRequestUrlType = requestUrlType;
		// In the test below && binds tighter than ||, so it reads as REQUEST or
		// (CACHE_INVALID_REQUEST and no valid cache). Type 13 with a valid entry skips the
		// network, while type 11 always requests.
		boolean isCache = commonCacheStrategy(url, requestUrlType, cachePeriod, "");
		// 网络请求策略
		if ((mRequestUrlType & GET_URL_REQUEST) == GET_URL_REQUEST
				|| (mRequestUrlType & GET_URL_CACHE_INVALID_REQUEST) == GET_URL_CACHE_INVALID_REQUEST
				&& !isCache) {
			getUrlString(url);
		}

	}

	public void getUrlByteArray(String url, int requestUrlType, int cachePeriod) {
		mRequestUrlType = requestUrlType;
		boolean isCache = commonCacheStrategy(url, requestUrlType, cachePeriod, "");
		// 缓存无效，且请求策略包含立即请求的数据
		if ((mRequestUrlType & GET_URL_REQUEST) == GET_URL_REQUEST
				|| (mRequestUrlType & GET_URL_CACHE_INVALID_REQUEST) == GET_URL_CACHE_INVALID_REQUEST
				&& !isCache) {
			getUrlByteArray(url);
		}
	}

	public void getUrlString(String url, byte[] requestBody, int requestUrlType, int cachePeriod) {
        mRequestUrlType = requestUrlType;
        // The body becomes part of the key through Arrays.toString: a body of {1, 2} gives "[1,
        // 2]" and a null body gives "null".
        boolean isCache = commonCacheStrategy(url, requestUrlType, cachePeriod, Arrays.toString(requestBody));
		// 网络请求策略
		if ((mRequestUrlType & GET_URL_REQUEST) == GET_URL_REQUEST
				|| (mRequestUrlType & GET_URL_CACHE_INVALID_REQUEST) == GET_URL_CACHE_INVALID_REQUEST
				&& !isCache) {
            getUrlString(url, requestBody);
		}

	}

	/**
	 * 通用缓存策略，用来确定当前的请求是不是需要缓存，是否需要网络
	 *
	 */
	private boolean commonCacheStrategy(String url, int requestUrlType, int cachePeriod, String requstBodyCacheKey) {
		String cacheString = null;
		boolean isCacheValid = false;
		// cachePeriod only feeds the key, so period 60 appends "60". This method never compares it
		// with the entry's age, so a different period reads a different entry.
		mCacheKey = toConversion(url) + cachePeriod + requstBodyCacheKey;
		// 如果需要加载缓存
		if ((requestUrlType & GET_URL_USE_CACHE) == GET_URL_USE_CACHE) {
			// mCache is replaced when GET_URL_USE_CACHE is set; otherwise it is cleared.
			mCache = new JSONCacheFile(mCacheKey);
			cacheString = mCache.load();
			// A null or empty load counts as no cache. Only this validity flag is returned, not
			// the loaded text.
			isCacheValid = !TextUtils.isEmpty(cacheString);
			if (isCacheValid && mHttpCacheAvailableListener != null) {
				// 请求的结果可以被缓存的情况下，判断下返回的结果是不是有问题，才去进行缓存
				if (!mHttpCacheAvailableListener.isCacheAvailable(cacheString)) {
					isCacheValid = false;
					// 如果请求的结果有问题，那么就删除缓存中的文件，不进行本地缓存，并且直接进行网络请求
					mCache.delete();
				}
			}
		} else {
			mCache = null;
		}
		return isCacheValid;
	}

	/**
	 * Each of these overrides rewrites the URL with DnsManager.getFixedUrl before the base call,
	 * so the cache-aware overloads that call them get the rewrite too.
	 */
	@Override
	public void getUrlString(String url) {
		super.getUrlString(DnsManager.getInstance().getFixedUrl(url));
	}

	@Override
	public void getUrlString(String url, byte[] body) {
		super.getUrlString(DnsManager.getInstance().getFixedUrl(url),body);
	}

	@Override
	public void getUrlHead(String url) {
		super.getUrlHead(DnsManager.getInstance().getFixedUrl(url));
	}

	@Override
	public void getUrlByteArray(String url) {
		super.getUrlByteArray(DnsManager.getInstance().getFixedUrl(url));
	}

	@Override
	public void getUrlStringSync(String url, byte[] body) {
		super.getUrlStringSync(DnsManager.getInstance().getFixedUrl(url),body);
	}

	@Override
	public void getUrlByteArray(String url, byte[] body) {
		super.getUrlByteArray(DnsManager.getInstance().getFixedUrl(url),body);
	}

	@Override
	public void getUrlFilePost(String url, byte[] body, String path) {
		super.getUrlFilePost(DnsManager.getInstance().getFixedUrl(url),body,path);
	}

	/**
	 * @see AbsHttpChannel#setOnHttpEventListener(OnHttpEventListener)
	 */
	public void setOnHttpEventListener(final OnHttpEventListener onHttpEventListener) {
		// The base class only ever sees the proxy. Calling this again swaps the wrapped listener
		// while the same proxy stays registered.
		mProxyHttpEventListener.setOriginalHttpEvent(onHttpEventListener);
		super.setOnHttpEventListener(mProxyHttpEventListener);
	}

	/**
	 * Returns the URL as given after isIgnoreHttpsConf(true), and otherwise the Utils.transformUrl
	 * result.
	 */
	protected String transformUrl(String url) {
		return mIsIgnoreHttpsConf ? url : Utils.transformUrl(url);
	}

	protected ILog getLogHandler() {
		return new ILog() {
			@Override
			public void I(String tag, String msg) {
				LogUtil.I(tag, msg);
			}

			@Override
			public void E(String tag, String msg) {
				// This variant of LogUtil.E passes null as its third argument.
				LogUtil.E(tag, msg, null);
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

	/**
	 * Builds the cache key by dropping query parameters that start with the listed prefixes, so
	 * keys don't vary with them, then appends the account URL parameters. For example,
	 * "h/a?b=1&timestamp=9" becomes "h/a?b=1&" plus the account parameters. A URL without "?"
	 * makes substring(0, -1) throw, and the raw URL is used unchanged.
	 */
	protected String toConversion(String url) {
		StringBuilder sb = new StringBuilder();
		try {
			int posParams = url.indexOf("?");
			int len = url.length();
			sb.append(url.substring(0, posParams));
			sb.append("?");
			// A URL starting with "?" gives posParams 0, so all its parameters are dropped and the
			// key becomes "?" plus the account parameters.
			if (posParams > 0) {
				String subStr = url.substring(posParams + 1, len);
				String[] subfix = subStr.split("&");
				for (int i = 0; i < subfix.length; i++) {
					String para = subfix[i];
					if (!para.startsWith("usr") && !para.startsWith("rgt") && !para.startsWith("zysid")
							&& !para.startsWith("zyeid") && !para.startsWith("p1=") && !para.startsWith("p3=") && !para.startsWith("p21=") && !para.startsWith("timestamp=")
							&& !para.startsWith("sign=") && !para.startsWith("zysign=")) {
						sb.append(para).append("&");
					}
				}
			}
			// Keys change whenever AccountManager's URL parameters change.
			sb.append(AccountManager.getInstance().getUrlParam());
		} catch (Exception e) {
			sb.setLength(0);
			sb.append(url);
		}

		return sb.toString();
	}

	/**
	 * @param isIgnoreHttpsConfig 为true时transformUrl不转换url
	 */
	public void isIgnoreHttpsConf(boolean isIgnoreHttpsConfig) {
		mIsIgnoreHttpsConf = isIgnoreHttpsConfig;
	}

	/**
	 * 如果执行成功，就将数据写入到缓存文件中，事件0时关闭缓存
	 */
	class ProxyHttpEventListener implements OnHttpEventListener {
		OnHttpEventListener mListener;

		public void setOriginalHttpEvent(OnHttpEventListener object) {
			mListener = object;
		}

		public void onHttpEvent(AbsHttpChannel channel, int what, Object object) {
			if (null != mListener) {
				// The caller's listener sees each event before any caching happens; with no
				// listener set, events are neither forwarded nor cached.
				mListener.onHttpEvent(channel, what, object);
				// Cache failures are logged here and kept from the base channel. An exception
				// thrown by the caller's listener above is not caught.
				try {
					if ((what == 5 || what == 6) && (mRequestUrlType & GET_URL_SAVE_CACHE) == GET_URL_SAVE_CACHE) {
						// mCache is null when the last call did not set GET_URL_USE_CACHE. It is then
						// created from the key the last request computed.
						if (mCache == null) {
							// 数据流接受完成，把数据全部写入到本地
							mCache = new JSONCacheFile(mCacheKey);
						}
						if (object instanceof String) {
							mCache.save((String) object);
						}else if(object instanceof byte[]) {
							String json = null;
                            //根据服务器返回的具体格式来处理
                            try {
                                // Byte payloads are decoded as UTF-8 and stored as text, so
                                // getUrlByteArray results are cached in the same form as strings.
                                json = new String((byte[]) object, "UTF-8");
                                mCache.save(json);
                            }catch(Throwable e) {
                                LogUtil.e(e);
                            }
						}
					}else if(what == 0) {
						// Event 0 closes a cache only if a previous call created one.
						if(mCache != null) {
							mCache.close();
						}
					}

				} catch (Throwable e) {
					LogUtil.e(e);
				}
			}
		}

	};
	public long getCacheTime(){
		// Returns 0 while no cache object exists for the last request.
		return mCache != null ? mCache.getLastModifyTime() : 0;
	}
	public void setOnHttpCacheAvailableListener(OnHttpCacheAvailableListener listener){
		this.mHttpCacheAvailableListener = listener;
	}
}
