/*
 * Sends one blocking HTTP GET or POST and wraps the status code and body in an HttpResponse.
 * performRequest rewrites the URL, opens a connection with 5-second connect and read timeouts, and
 * lets applyRequestMethod set the verb and write any POST body. It then reads the whole stream
 * through readResponse and disconnects in a finally block. The POST body comes from the form
 * params if any are set, otherwise from the raw postEntry bytes, so the setters must be called
 * before performRequest. The method code is fixed at construction, and any value other than 0 or 1
 * fails when the request is applied.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.dns.DnsManager;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpRequester {

    /**
     * Request method type: 0 for GET, 1 for POST.
     */
    private int                method          = 0;
    /**
     * Form fields for a POST; when non-empty they take precedence over postEntry.
     */
    private ArrayMap<String, String> postParams;
    private byte[]             postEntry;
    /**
     * When true, POST requests carry a content-encoding: gzip header; the body bytes are written
     * unchanged.
     */
    private boolean            supportGzip     = false;

    public HttpRequester(int method) {
        this.method = method;
    }

    /**
     * Converts <code>params</code> into an application/x-www-form-urlencoded encoded string.
     */
    private byte[] encodeParams(Map<String, String> params, String paramsEncoding) throws UnsupportedEncodingException {
        // Pairs follow the map's iteration order; for example {a=1, b=x y} gives "a=1&b=x+y", and
        // an empty map gives an empty array.
        StringBuilder encodedParams = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (encodedParams.length() > 0) {
                encodedParams.append("&");
            }
            encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
            encodedParams.append('=');
            encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
        }
        return encodedParams.toString().getBytes(paramsEncoding);
    }

    /**
     * Reads the contents of HttpURLConnection and returns the response body.
     */
    private byte[] readResponse(HttpURLConnection connection) throws IOException {
        InputStream is = null;
        ByteArrayOutputStream responseContents = null;
        try {
            responseContents = new ByteArrayOutputStream();
            is = connection.getInputStream();
            if (is == null) {
                throw new IOException("Could not retrieve inputStream from HttpUrlConnection.");
            }
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies in 1 KB chunks until read returns -1 at end of stream, so the whole body is
            // held in memory.
            while ((len = is.read(buffer)) != -1) {
                responseContents.write(buffer, 0, len);
            }
            byte[] responseBody = responseContents.toByteArray();
            return responseBody;
        } finally {
            // Both streams are closed whether or not reading throws.
            Util.close(is);
            Util.close(responseContents);
        }
    }

    /**
     * execute GET or POST request according to the request method.
     */
    public HttpResponse performRequest(String url) throws IOException {
        // The URL is transformed and logged first, and the DNS manager's fixed form of it is what
        // actually gets opened.
        url = Utils.transformUrl(url);
        LogUtil.log2File(url);
        URL aUrl = new URL(DnsManager.getInstance().getFixedUrl(url));
        HttpURLConnection connection = openConnection(aUrl);
        try {
        applyRequestMethod(connection, method);
        // getResponseCode sends the request, so it has to come after applyRequestMethod has
        // written any POST body.
        int responseCode = connection.getResponseCode();
        if (responseCode == -1) {
            // -1 is returned by getResponseCode() if the response code could not be retrieved.
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        // getInputStream throws for status codes of 400 and above, so such responses reach the
        // caller as an IOException rather than an HttpResponse.
        byte[] response = readResponse(connection);
        HttpResponse aResponse = new HttpResponse(responseCode, response);
        return aResponse;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * open an Http connection from a URL
     */
    private HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        return connection;
    }

    /**
     * Construct post request body.
     */
    private byte[] buildPostBody() throws UnsupportedEncodingException {
        // Params win when both are set; an empty params map falls through to postEntry, and null
        // means there is no body.
        if (postParams != null && postParams.size() > 0) {
            return encodeParams(postParams, "UTF-8");
        }
        if (postEntry != null) {
            return postEntry;
        }
        return null;
    }

    private void applyRequestMethod(HttpURLConnection connection, int method) throws IOException {
        switch (method) {
            case 0: // GET
                connection.setRequestMethod("GET");
                break;
            case 1: // POST
                byte[] postBody = buildPostBody();
                // A POST with no body writes nothing, and the connection keeps its default GET
                // verb.
                if (postBody != null) {
                    // Prepare output.
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.addRequestProperty("Content-Type", getContentType());
                    if (supportGzip) {
                        connection.addRequestProperty("content-encoding", "gzip");
                    }
                    // Closing the stream in finally completes the body before performRequest asks
                    // for the response code.
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    try {
                        out.write(postBody);
                    } finally {
                        out.close();
                    }
                }
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    public void setPostEntry(byte[] postEntry) {
        this.postEntry = postEntry;
    }

    public void setPostParams(ArrayMap<String, String> postParams) {
        this.postParams = postParams;
    }

    public void setSupportGzip(boolean format) {
        supportGzip = format;
    }

    private String getContentType() {
        // Always the form content type, even when the body is raw postEntry bytes.
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }
}
