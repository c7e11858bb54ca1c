package com.torbedor.net.httpserver;

import java.io.IOException;
import java.io.OutputStream;

/**
 * What HttpServer serves: the stream writes the whole HTTP response (status, headers and body)
 * for one request.
 */
public interface IHttpStream {

	boolean acceptRange();

	boolean isOpen();

	/**
	 * @param url        the request's full address, e.g. "http://127.0.0.1:PORT/?path=a.mp4"
	 * @param rangeStart first byte asked for, or -1 without a Range header
	 * @param rangeEnd   one past the last byte asked for, or Integer.MAX_VALUE when open-ended
	 */
	boolean writeStream(OutputStream out, String url, int rangeStart, int rangeEnd) throws IOException;
}
