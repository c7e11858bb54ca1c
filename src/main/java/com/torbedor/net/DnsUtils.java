package com.torbedor.net;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Name resolution for AbsHttpChannel, filled from the DNS backup config (DnsConfigParser) and
 * from DnsManager's list of config mirrors.
 * <p>
 * The mirrors' address is a setting: when the system property "reader.dns.server" (or else
 * "reader.server") names a server such as "http://127.0.0.1:8810", requests for a mirror host go
 * there with their path and query.
 */
public class DnsUtils {

	public static final String MIRROR_SERVER_KEY = "reader.dns.server";

	private static volatile List<String> sV4Urls = new ArrayList<String>();
	private static volatile Map<String, InetAddress> sHttpDns;
	private static volatile Map<String, List<InetAddress>> sConfigDns;
	private static volatile Map<String, List<InetAddress>> sBaseDns;
	private static volatile int sDnsMode = 4;

	public static void setV4UrlList(List<String> urls) {
		sV4Urls = new ArrayList<String>(urls);
	}

	public static void setHttpDNS(Map<String, InetAddress> map) {
		sHttpDns = map;
	}

	public static void setConfigDNS(Map<String, List<InetAddress>> map) {
		sConfigDns = map;
	}

	public static void setBaseDNS(Map<String, List<InetAddress>> map) {
		sBaseDns = map;
	}

	public static void setDNSMode(int mode) {
		sDnsMode = mode;
	}

	/**
	 * The configured address of a host: http_dns first, then anti_hijack, then base_dns; null
	 * when none names it.
	 */
	public static InetAddress lookup(String host) {
		if (TextUtils.isEmpty(host)) {
			return null;
		}
		Map<String, InetAddress> httpDns = sHttpDns;
		if (httpDns != null && httpDns.get(host) != null) {
			return httpDns.get(host);
		}
		InetAddress address = first(sConfigDns, host);
		return address != null ? address : first(sBaseDns, host);
	}

	private static InetAddress first(Map<String, List<InetAddress>> map, String host) {
		if (map == null) {
			return null;
		}
		List<InetAddress> list = map.get(host);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Sends a request for one of the mirror hosts to the server the setting names; other URLs
	 * come back unchanged.
	 */
	public static String route(String url) {
		String server = System.getProperty(MIRROR_SERVER_KEY);
		if (TextUtils.isEmpty(server)) {
			server = System.getProperty("reader.server");
		}
		if (TextUtils.isEmpty(server) || TextUtils.isEmpty(url)) {
			return url;
		}
		try {
			URL u = new URL(url);
			if (!sV4Urls.contains(u.getHost())) {
				return url;
			}
			String file = u.getFile();
			while (server.endsWith("/")) {
				server = server.substring(0, server.length() - 1);
			}
			return server + file;
		} catch (Exception e) {
			return url;
		}
	}
}
