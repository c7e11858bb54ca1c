package com.torbedor.iReader.dns.bean;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Filled by DnsConfigParser.parseBackupDns from the decoded, signature-checked config.
 */
public class DnsBackupBean extends HttpServerBean {
	/**
	 * @Title: sign
	 * @Description: 后台数据签名
	 */
	public String sign;

	/**
	 * @param replaceDomains     域名备份配置
	 * 
	 */
	public ConcurrentHashMap<String, ReplaceDomain> replaceDomains;

	/**
	 * @param cdnBackups
	 *            cdn备份配置 ，key是fileType,value是cdn的域名配置: hashmap的key是:origin
	 *            cdn,value是用来做替换的备份cdn数组
	 */
	public ConcurrentHashMap<String, ConcurrentHashMap<String, CopyOnWriteArrayList<String>>> cdnBackups;
	
	
	/**
	 * @Title: ReplaceDomain
	 * @Description: 域名备份配置 key:domain;value:备份域名数组 和配置的替换方式:replaceType
	 */
	public static class ReplaceDomain {

		/**
		 * Used as the key in replaceDomains. A repeated domain replaces the earlier entry.
		 */
		public String domain;
		/**
		 * @Fields backups 域名数组
		 */
		public CopyOnWriteArrayList<String> backups;
		/**
		 * @Fields replaceType
		 * 0是直接替换
		 */
		public int replaceType;

	}
	
	/**
	 * Left null when the config has no https_conf. enabled defaults to true.
	 */
	public static class HttpsConf {

		/**
		 * @Fields enabled
		 * https白名单是否生效
		 */
		public  boolean enabled;
		/**
		 * Left null when the domains array is absent.
		 */
		public ArrayList<String> domains;
	}

}
