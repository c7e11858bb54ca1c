/*
 * Turns the config response into a DnsBackupBean and, along the way, pushes DNS settings into
 * DnsUtils and preferences. parseBackupDns checks the outer code, Base64-decodes body.data and
 * verifies it against body.sign. Only then does it read replace domains, CDN backups, the HTTPS
 * whitelist, HTTP DNS, anti-hijack, base DNS and DNS mode. parseDnsConfig handles both the
 * anti-hijack and the base DNS sections. An exception after some DnsUtils setters have run returns
 * null, but the settings already applied remain.
 */
package com.torbedor.iReader.dns.net;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.dns.bean.DnsBackupBean;
import com.torbedor.iReader.tools.Base64Util;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.SignVerifier;
import com.torbedor.net.DnsUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DnsConfigParser {

	/**
	 * Returns null for empty input, a nonzero code, a failed signature check or any exception
	 * outside the inner try. No DnsUtils setting is changed before the signature passes.
	 */
	public static DnsBackupBean parseBackupDns(String data) {
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(data);
			// A missing code or body makes getInt or getJSONObject throw, which the outer catch
			// turns into null.
			if (json.getInt("code") != 0) {
				return null;
			}
			JSONObject body = json.getJSONObject("body");
			DnsBackupBean bean = new DnsBackupBean();
			bean.sign = body.optString("sign");

			/**
			 * decode config and check sign
			 */
			String mapData = body.optString("data");
			// The signature is checked over the decoded UTF-8 text, not the Base64 string. The
			// constant third argument is passed to SignVerifier as given.
			mapData = new String(Base64Util.decode(mapData), "utf-8");
			if (!SignVerifier.doCheck(mapData, bean.sign,
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAqSnnZ9BVOZjIMTkATIn29nM0hLOsQsXlPbqrGE4CUmDCncVBHdkfEIF73tSKjhYfLuPH1gDtHRKeCC1DQ4uYJL83oeHtXSldGUlfuv9rh0Q/2Hxl3iG8TUc1drTKTZFfkQWWseTb3vAx8Ggse9xZNTjI6enOEjNyGlAIF+RKrwIDAQAB")) {
				return null;
			}
			json = new JSONObject(mapData);

			// config
			bean.replaceDomains = new ConcurrentHashMap<String, DnsBackupBean.ReplaceDomain>();
			// Entries are keyed by their domain field, so a later entry with the same domain
			// replaces an earlier one.
			JSONArray arr = json.optJSONArray("replacd_domains");
			if (null != arr) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					DnsBackupBean.ReplaceDomain r = new DnsBackupBean.ReplaceDomain();
					r.backups = new CopyOnWriteArrayList<String>();
					r.domain = obj.optString("domain");
					r.replaceType = obj.optInt("replace_type");
					JSONArray b = obj.optJSONArray("backups");
					// A missing backups array leaves an empty list, which DnsManager skips.
					for (int j = 0; null != b && j < b.length(); j++) {
						r.backups.add(b.optString(j));
					}
					bean.replaceDomains.put(r.domain, r);
				}
			}
			// cdn跟anti_hijack是同一层级
			bean.cdnBackups = new ConcurrentHashMap<String, ConcurrentHashMap<String, CopyOnWriteArrayList<String>>>();
			// Grouped by file_type, then by origin domain. Two items with file_type "a" and
			// domains x and y give {a: {x: [...], y: [...]}}.
			JSONObject cdn = json.optJSONObject("cdn_backups");
			if (null != cdn) {
				arr = cdn.optJSONArray("items");
				if (null != arr) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject item = arr.getJSONObject(i);
						CopyOnWriteArrayList<String> backups = new CopyOnWriteArrayList<String>();
						String domain = item.optString("domain");
						String fileType = item.optString("file_type");
						ConcurrentHashMap<String, CopyOnWriteArrayList<String>> fileTypeItems = bean.cdnBackups
								.get(fileType);
						if (fileTypeItems == null) {
							fileTypeItems = new ConcurrentHashMap<String, CopyOnWriteArrayList<String>>();
							bean.cdnBackups.put(fileType, fileTypeItems);
						}
						JSONArray bacupeArray = item.optJSONArray("backups");
						for (int i2 = 0; null != bacupeArray && i2 < bacupeArray.length(); i2++) {
							String backupDomain = bacupeArray.optString(i2);
							backups.add(backupDomain);
						}
						fileTypeItems.put(domain, backups);
					}
				}
			}
			// https白名单配置
			JSONObject httpsObj = json.optJSONObject("https_conf");
			if(null != httpsObj){
				DnsBackupBean.HttpsConf httpsConf = new DnsBackupBean.HttpsConf();
				// When the field is absent, enabled defaults to true.
				httpsConf.enabled = httpsObj.optBoolean("enabled",true);
				JSONArray httpsDomainArr = httpsObj.optJSONArray("domains");
				if(null != httpsDomainArr ){
					ArrayList<String> domains = new ArrayList<String>();
					for (int i = 0; i < httpsDomainArr.length(); i++) {
						String domain = httpsDomainArr.optString(i);
						domains.add(domain);
					}
					httpsConf.domains = domains;
				}
				bean.httpsConf =httpsConf;
			}
			// This section has its own try, so a bad http_dns section (a missing items array or an
			// unresolvable addr) is only logged. The partly built map is then never applied, and
			// the bean is still returned.
			try {
				// httpdns
				JSONObject httpDnsObj = json.optJSONObject("http_dns");
				if (null != httpDnsObj && httpDnsObj.optBoolean("enabled")) {
					JSONArray itemsArr = httpDnsObj.optJSONArray("items");
					ConcurrentHashMap<String, InetAddress> httpMap = new ConcurrentHashMap<String, InetAddress>();
					for (int i = 0; i < itemsArr.length(); i++) {
						JSONObject obj = itemsArr.optJSONObject(i);
						if (null != obj) {
							String domain = obj.optString("domain");
							String addr = obj.optString("addr");
							if (!TextUtils.isEmpty(domain)
									&& !TextUtils.isEmpty(addr)) {
								// A literal IP address is parsed without a lookup, while a
								// hostname triggers a blocking resolution.
								InetAddress address = InetAddress.getByName(addr);
								httpMap.put(domain, address);									
							}
						}
					}
					DnsUtils.setHttpDNS(httpMap);
				}
			} catch (Throwable e) {
				LogUtil.e(e);
			}
			// anti-hijack config
			JSONObject anti_hijack = json.optJSONObject("anti_hijack");
			// Anti-hijack addresses keep their configured order. The raw section is saved under
			// "dns_config" only when it parsed, and a non-null map implies the section itself was
			// non-null.
			ConcurrentHashMap<String, List<InetAddress>> hijackMap = parseDnsConfig(
					anti_hijack, false);
			if (null != hijackMap) {
				DnsUtils.setConfigDNS(hijackMap);
				SocketPreferences.getInstance().setString("dns_config",
						anti_hijack.toString());
			}
			// base-dns config
			JSONObject baseObj = json.optJSONObject("base_dns");
			ConcurrentHashMap<String, List<InetAddress>> baseMap = parseDnsConfig(
					baseObj, true);
			if (null != baseMap) {
				DnsUtils.setBaseDNS(baseMap);
			}
			// dns config
			JSONObject dnsObj = json.optJSONObject("dns_conf");
			if (null != dnsObj) {
				// The mode defaults to 4 when the field is absent.
				int mode = dnsObj.optInt("mode", 4);
				DnsUtils.setDNSMode(mode);
			}
			return bean;
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return null;
	}

	/**
	 * Returns null when the json is null, not enabled, or has no items array; the missing array
	 * makes getJSONArray throw, which is swallowed. Addresses that fail to resolve are dropped one
	 * by one, so a domain can map to an empty list. With shuffle set, the address order is
	 * randomized on each parse.
	 */
	public static ConcurrentHashMap<String, List<InetAddress>> parseDnsConfig(
			JSONObject json, boolean shuffle) {
		try {
			if (null != json && json.optBoolean("enabled")) {
				ConcurrentHashMap<String, List<InetAddress>> map = new ConcurrentHashMap<String, List<InetAddress>>();
				JSONArray arr = json.getJSONArray("items");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject item = arr.getJSONObject(i);
					if (null == item) {
						continue;
					}
					String domain = item.optString("domain");
					JSONArray addrs = item.optJSONArray("addrs");
					if (TextUtils.isEmpty(domain) || addrs == null) {
						continue;
					}
					List<InetAddress> list = new ArrayList<InetAddress>();
					for (int j = 0; j < addrs.length(); j++) {
						String addr = addrs.optString(j);
						if (!TextUtils.isEmpty(addr)) {
							try {
								InetAddress address = InetAddress.getByName(addr);
								list.add(address);
							} catch (Throwable e) {
							}
						}
					}
					if (shuffle) {
						Collections.shuffle(list);
					}
					map.put(domain, list);
				}
				return map;
			}
		} catch (Throwable e) {
		}
		return null;
	}
}
