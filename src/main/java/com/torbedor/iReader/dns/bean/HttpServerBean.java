package com.torbedor.iReader.dns.bean;

/**
 * The server settings of the DNS backup config that requests read: the https whitelist.
 * DnsBackupBean carries the rest.
 */
public class HttpServerBean {
	/**
	 * @param httpsConf    https白名单配置
	 * 
	 */
	public DnsBackupBean.HttpsConf httpsConf;
}
