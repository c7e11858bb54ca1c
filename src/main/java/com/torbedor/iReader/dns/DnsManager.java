/*
 * Downloads a signed cloud configuration from one of a fixed set of mirror hosts on a background
 * thread, then uses it to rewrite URLs to backup hosts and back again. startDnsCheck runs
 * StartCheckTask only in the main process. The task picks a random mirror, and requestBackupConf
 * fetches from it synchronously. On a response, the listener stores the parsed bean and builds
 * hostMap from it. On a failure, it moves to the next mirror. The lookup methods read hostMap or
 * backupBean, and until a fetch succeeds they return their input unchanged.
 */
package com.torbedor.iReader.dns;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.ServerConfig;
import com.torbedor.iReader.app.SingleThreadTask;
import com.torbedor.iReader.dns.bean.DnsBackupBean;
import com.torbedor.iReader.dns.net.DnsConfigParser;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.DnsUtils;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.utils.ProcessUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DnsManager {

	/**
	 * Mirror hosts for the config download. Request indexes are wrapped modulo its size, so the
	 * list must stay non-empty. It is handed to DnsUtils once, in the constructor.
	 */
	private ArrayList<String> v4Urls = new ArrayList<String>();

	/**
	 * Counts failed requests in the current check. StartCheckTask resets it, and the cap of 3
	 * limits one check to at most four requests.
	 */
	private int retryCount = 0;

	private static volatile DnsManager instance;

	private DnsManager() {
		new Handler(Looper.getMainLooper());
		v4Urls.add("domain01.mirror01.example");
		v4Urls.add("domain02.mirror01.example");
		v4Urls.add("domain01.mirror02.example");
		v4Urls.add("domain01.mirror03.example");
		v4Urls.add("domain03.mirror01.example");
		v4Urls.add("domain02.mirror02.example");
		v4Urls.add("domain02.mirror03.example");
		v4Urls.add("domain03.mirror03.example");
		v4Urls.add("domain03.mirror02.example");
		v4Urls.add("domain04.mirror01.example");
		DnsUtils.setV4UrlList(v4Urls);
	}

	/**
	 * Double-checked locking. The volatile field makes sure a second thread sees the instance only
	 * after the constructor has filled v4Urls.
	 */
	public static DnsManager getInstance() {
		if (null == instance) {
			synchronized (DnsManager.class) {
				if (null == instance) {
					instance = new DnsManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns null for an index past the list, so callers reduce the index modulo the size first.
	 */
	private String buildConfUrl(int index) {
		if (index >= v4Urls.size()) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("https://").append(v4Urls.get(index))
				.append("/cloudconf/confs");
		return sb.toString();
	}

	private void requestBackupConf(final int index) {
		// The random UUID makes every request URL distinct.
		String id = UUID.randomUUID().toString();
		HttpChannel ch = new HttpChannel();
		ch.setOnHttpEventListener(new OnHttpEventListener() {

			@Override
			public void onHttpEvent(AbsHttpChannel channel, int what, Object arg) {
				// 5: response body received, 0: request failed
				switch (what) {
				case 5:
					if (arg instanceof String) {
						DnsBackupBean bean = DnsConfigParser
								.parseBackupDns((String) arg);
						if (null != bean) {
							backupBean = bean;

							// The map is filled while private and published in one assignment, so
							// getFixedUrl never sees a half-built map.
							ConcurrentHashMap<String, String> newMap = new ConcurrentHashMap<String, String>();
							// 后台配置解析
							Iterator<String> it = backupBean.replaceDomains
									.keySet().iterator();
							while (it.hasNext()) {
								String key = it.next();
								DnsBackupBean.ReplaceDomain replaceDomain = backupBean.replaceDomains
										.get(key);
								// Only entries with replaceType 0 are used; null entries and other
								// types are skipped.
								if (null == replaceDomain
										|| replaceDomain.replaceType != 0) {
									continue;
								}
								if (null == replaceDomain.backups
										|| replaceDomain.backups.size() <= 0) {
									continue;
								}
								// One backup is picked at random per domain on each successful
								// fetch. With three backups the index is 0, 1 or 2, and that
								// choice holds until the next fetch.
								int index = randomIndex(replaceDomain.backups
										.size());
								String backupUrl = replaceDomain.backups
										.get(index);
								if (TextUtils.isEmpty(backupUrl)) {
									continue;
								}
								newMap.put(key, backupUrl);
							}
							hostMap = newMap;
						}
					}
					break;
				// A failure tries the next mirror. With ten hosts, a start at index 9 retries at
				// 10, which the modulo below turns into host 0.
				case 0:
					if (retryCount < 3) {
						retryCount++;
						requestBackupConf(index + 1);
					}
					break;
				}
			}
		});
		StringBuilder url = new StringBuilder();
		url.append(buildConfUrl(index % v4Urls.size()));
		url.append("?random=");
		url.append(id);
		url.append("&p2=");
		url.append(AppConfig.p2);
		url.append("&p3=");
		url.append(AppConfig.p3);

		// Channel-level retries are off because retrying is done here by switching mirrors.
		ch.setMaxRetryCount(0);
		ch.getUrlStringSync(url.toString());
	}

	public void startDnsCheck() {
		// In other processes nothing is fetched, so hostMap stays null there and every lookup
		// passes URLs through.
		if (!ProcessUtil.isMainProcess()) {
			return;
		}

		new SingleThreadTask(new StartCheckTask()).start();
	}

	/**
	 * Returns a value in 0..count-1 because Math.random() is below 1; a count of 0 gives 0.
	 */
	private int randomIndex(int count) {
		return (int) (Math.random() * count);
	}

	private class StartCheckTask implements Runnable {

		@Override
		public void run() {
			LogUtil.v("startCheck");
			retryCount = 0;
			int index = randomIndex(v4Urls.size());
			requestBackupConf(index);
		}
	}

	private DnsBackupBean backupBean;

	/**
	 * Maps each original host to its chosen backup host, and is null before the first successful
	 * fetch. It is volatile so that a map published by the fetch thread is seen by callers on
	 * other threads.
	 */
	private volatile ConcurrentHashMap<String, String> hostMap;

	public DnsBackupBean getBackupBean() {
		return backupBean;
	}

	public String getHost(String url) {
		try {
			Uri uri = Uri.parse(url);
			int port = uri.getPort();
			String host = uri.getHost();
			if (port > 0) {
				host = host + ":" + port;
			}
			return host;
		} catch (Exception e) {
			LogUtil.E("log", e.getMessage());
		}
		return null;
	}

	public String getFixedUrl(String url) {
		// When both debug flags are set, URLs bypass replacement entirely.
		if (AppState.debugToastEnabled && ServerConfig.enabled)
			return url;

		if (TextUtils.isEmpty(url)) {
			return url;
		}
		// The do/while(false) block lets each failed check break out and return the URL unchanged.
		do {
			if (null == hostMap || hostMap.size() == 0) {
				break;
			}

			Uri uri = Uri.parse(url);
			String host = uri.getHost();
			if (TextUtils.isEmpty(host)) {
				break;
			}

			if (!hostMap.containsKey(host)) {
				break;
			}
			String replaceHost = hostMap.get(host);
			if (TextUtils.isEmpty(replaceHost)) {
				break;
			}
			String urlFix = url.replace(host, replaceHost);
			LogUtil.e(urlFix);

			return urlFix;
		} while (false);
		return url;
	}

	/**
	 * Reverse lookup: scans hostMap for a key whose value equals the given host. It returns that
	 * original host, or the input when none matches.
	 */
	public String getOriginHost(String replaceHost) {
		if (TextUtils.isEmpty(replaceHost)) {
			return replaceHost;
		}
		if (null != hostMap && hostMap.containsValue(replaceHost)) {
			Iterator<String> it = hostMap.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = hostMap.get(key);
				if (replaceHost.equalsIgnoreCase(value)) {
					return key;
				}
			}
			return replaceHost;
		} else {
			return replaceHost;
		}
	}

	/**
	 * 是否是备用域名
	 */
	public boolean isBackupUrl(String url) {
		// Before any config has arrived, nothing counts as a backup URL.
		if (TextUtils.isEmpty(url) || hostMap == null) {
			return false;
		}
		String urlHost = Uri.parse(url).getHost();
		return (!TextUtils.isEmpty(urlHost) && hostMap.containsValue(urlHost));
	}

	/**
	 * 获取修复过后的CDN地址url
	 * 
	 * @param index
	 *            按照key里的backups里的顺序index从0开始对应从配置的backups域名取
	 */
	public String getFixedCdnUrl(String originUrl, String fileType, int index) {
		// index picks the index-th backup listed for this host under fileType. Indexes above 2, or
		// lists with fewer than index+1 entries, leave the URL as it is. The host includes ":port"
		// when present, so it must match the config keys in that form.
		String result = originUrl;
		do {
			if (TextUtils.isEmpty(originUrl) || TextUtils.isEmpty(fileType)) {
				break;
			}
			if (index > 2) {
				break;
			}
			if (null == backupBean || null == backupBean.cdnBackups
					|| backupBean.cdnBackups.size() == 0) {
				break;
			}
			Uri uri = Uri.parse(originUrl);
			String host = uri.getHost();
			int port = uri.getPort();
			if (port != -1) {
				host = host + ":" + port;
			}
			if (TextUtils.isEmpty(host)) {
				break;
			}
			if (!backupBean.cdnBackups.containsKey(fileType)) {
				break;
			}
			ConcurrentHashMap<String, CopyOnWriteArrayList<String>> hosts = backupBean.cdnBackups
					.get(fileType);
			if (null == hosts || !hosts.containsKey(host)) {
				break;
			}
			CopyOnWriteArrayList<String> replaceHosts = hosts.get(host);
			if (null != replaceHosts && replaceHosts.size() >= index + 1) {
				// 按顺序取域名进行修正
				String targetHost = replaceHosts.get(index);
				if (TextUtils.isEmpty(targetHost)) {
					break;
				}
				result = originUrl.replace(host, targetHost);
			}
		} while (false);

		return result;
	}

	/**
	 * Reverse of getFixedCdnUrl: searches every backup list under fileType for the URL's host. It
	 * swaps in the origin host of the first list that contains it, and otherwise returns the URL
	 * unchanged.
	 */
	public String getOriginCdnUrl(String originUrl, String fileType) {
		do {
			if (TextUtils.isEmpty(originUrl) || TextUtils.isEmpty(fileType)) {
				break;
			}
			if (null == backupBean || null == backupBean.cdnBackups
					|| backupBean.cdnBackups.size() == 0) {
				break;
			}
			Uri uri = Uri.parse(originUrl);
			String host = uri.getHost();
			if (!backupBean.cdnBackups.containsKey(fileType)) {
				break;
			}
			ConcurrentHashMap<String, CopyOnWriteArrayList<String>> hosts = backupBean.cdnBackups
					.get(fileType);
			Iterator<String> it = hosts.keySet().iterator();
			while (it.hasNext()) {
				String originHost = it.next();
				CopyOnWriteArrayList<String> replaceHosts = hosts
						.get(originHost);
				if (null != replaceHosts) {
					for (int i = 0; i < replaceHosts.size(); i++) {
						if (host.equals(replaceHosts.get(i))) {
							return originUrl.replace(host, originHost);
						}
					}
				}
			}
		} while (false);
		return originUrl;
	}
}
