package com.torbedor.network;

import com.torbedor.iReader.app.UrlBuilder;

/**
 * Server addresses of the user-center services, on UrlBuilder's base address.
 */
public class URL {
    public static final String URL_UC_BASE = UrlBuilder.baseUrl + "/uc";
}
