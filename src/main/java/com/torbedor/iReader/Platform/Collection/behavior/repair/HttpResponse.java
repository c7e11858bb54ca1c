/*
 * Holds a status code and the body decoded as UTF-8; if that encoding is rejected, the error is
 * logged and the body becomes an empty string.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import com.torbedor.iReader.tools.LogUtil;

import java.io.UnsupportedEncodingException;

public class HttpResponse {

    public int    responseCode;
    public String body;

    public HttpResponse(int responseCode, byte[] body) {
        this.responseCode = responseCode;
        try {
            this.body = new String(body, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(e);
            this.body = "";
        }
    }

}
