package com.torbedor.utils;

import android.net.Uri;

import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.account.AccountTask;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signing.
 */
public class ZYUrlParamUtil {

    /**
     * Adds timestamp and sign to the parameters (AccountTask.addSignParam).
     */
    public static void addSignParam(Map<String, String> params) {
        AccountTask.addSignParam(params);
    }

    /**
     * Headers that sign a request with the user's key: the URL's query parameters, the body
     * parameters and a timestamp, sorted by name, signed by AccountManager.sign. With withUser
     * the user name is signed and sent too. body, when given, is signed as the "body" value.
     */
    public static Map<String, String> getRSASignHeader(String url, String body, Map<String, String> params, boolean withUser) {
        Map<String, String> signed = new TreeMap<>();
        if (url != null) {
            Uri uri = Uri.parse(url);
            for (String name : uri.getQueryParameterNames()) {
                signed.put(name, uri.getQueryParameter(name));
            }
        }
        if (params != null) {
            signed.putAll(params);
        }
        if (body != null) {
            signed.put("body", body);
        }
        String timestamp = String.valueOf(System.currentTimeMillis());
        signed.put("timestamp", timestamp);
        Map<String, String> headers = new HashMap<>();
        if (withUser) {
            String user = AccountManager.getInstance().getUserName();
            signed.put("usr", user == null ? "" : user);
            headers.put("usr", user == null ? "" : user);
        }
        String sign = AccountManager.getInstance().sign(Util.getSortedParamStr(signed));
        headers.put("timestamp", timestamp);
        headers.put("sign", sign == null ? "" : sign);
        return headers;
    }
}
