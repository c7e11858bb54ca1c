package com.torbedor.login.open.config;

/**
 * Stand-in for the login and pay SDK's list of platforms a payment or login went through.
 */
public enum ZYPlatformMedia {
    ALIPAY, WEIXIN, QQ
}
