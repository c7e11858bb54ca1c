/*
 * Stand-in for the maker's video streaming module (com.torbedor.video), which is not part of this
 * source tree. VideoProvider is what the local HttpServer serves for an in-book video that lives
 * on the network: a request "/app?path=<url-encoded address>" is answered with the bytes of that
 * address, passing the asked byte range on.
 */
package com.torbedor.video;

import android.net.Uri;

import com.torbedor.net.INetWork;
import com.torbedor.net.httpserver.HttpConnection;
import com.torbedor.net.httpserver.IHttpStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoProvider implements IHttpStream {
    private final INetWork mNetWork;

    public VideoProvider(INetWork netWork) {
        mNetWork = netWork;
    }

    @Override
    public boolean acceptRange() {
        return true;
    }

    /**
     * Open while there is a network.
     */
    @Override
    public boolean isOpen() {
        return mNetWork == null || mNetWork.getNetWorkType() != -1;
    }

    @Override
    public boolean writeStream(OutputStream out, String url, int rangeStart, int rangeEnd) throws IOException {
        String path = Uri.parse(url).getQueryParameter("path");
        if (path == null || path.length() == 0) {
            HttpConnection.send404Response(out, url);
            return false;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
        try {
            if (rangeStart >= 0) {
                connection.setRequestProperty("Range", "bytes=" + rangeStart + "-"
                        + (rangeEnd == Integer.MAX_VALUE ? "" : String.valueOf(rangeEnd - 1)));
            }
            int status = connection.getResponseCode();
            if (status >= 400) {
                HttpConnection.send404Response(out, url);
                return false;
            }
            int length = connection.getContentLength();
            String type = connection.getContentType() != null ? connection.getContentType()
                    : HttpConnection.getContentType(path);
            if (status == HttpURLConnection.HTTP_PARTIAL && rangeStart >= 0) {
                int total = total(connection.getHeaderField("Content-Range"), rangeStart + length);
                HttpConnection.sendOkResponse(out, length, type, rangeStart, rangeStart + length, total - rangeStart);
            } else {
                HttpConnection.sendOkResponse(out, length, type);
            }
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            return true;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The size after "/" in a Content-Range header, or fallback.
     */
    private static int total(String contentRange, int fallback) {
        if (contentRange != null) {
            int slash = contentRange.lastIndexOf('/');
            if (slash >= 0) {
                try {
                    return Integer.parseInt(contentRange.substring(slash + 1).trim());
                } catch (NumberFormatException e) {
                    // "*": size unknown
                }
            }
        }
        return fallback;
    }
}
