/*
 * Handles one accepted HttpServer socket on its own thread. run reads the request head up to the
 * blank line and takes the target path and any "bytes=start-end" Range header. It then hands the
 * output stream to the server's current IHttpStream, which writes the whole response. When no
 * stream is set or it is closed, a 404 goes out instead; a stream that refuses ranges gets the
 * full-body values -1 and Integer.MAX_VALUE. The static helpers write the status line and headers
 * that streams use, each announcing Connection: close, and run closes the socket on every exit
 * path.
 */
package com.torbedor.net.httpserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Locale;

/**
 * One request to HttpServer, and the response helpers its streams write with.
 */
public class HttpConnection implements Runnable {

	private final Socket mSocket;
	private final HttpServer mServer;

	HttpConnection(HttpServer server, Socket socket) {
		mServer = server;
		mSocket = socket;
	}

	/**
	 * Picks a MIME type from the path's extension, ignoring case and anything from the first '?'
	 * on; e.g. "/a.MP3?x=1" gives "audio/mpeg", and a null path or unknown extension gives
	 * "application/octet-stream".
	 */
	public static String getContentType(String path) {
		String lower = path == null ? "" : path.toLowerCase(Locale.US);
		int query = lower.indexOf('?');
		if (query >= 0) {
			lower = lower.substring(0, query);
		}
		if (lower.endsWith(".mp4") || lower.endsWith(".m4v")) {
			return "video/mp4";
		} else if (lower.endsWith(".3gp")) {
			return "video/3gpp";
		} else if (lower.endsWith(".mp3")) {
			return "audio/mpeg";
		} else if (lower.endsWith(".m4a") || lower.endsWith(".aac")) {
			return "audio/aac";
		} else if (lower.endsWith(".ogg")) {
			return "audio/ogg";
		} else if (lower.endsWith(".wav")) {
			return "audio/wav";
		} else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (lower.endsWith(".png")) {
			return "image/png";
		} else if (lower.endsWith(".gif")) {
			return "image/gif";
		} else if (lower.endsWith(".htm") || lower.endsWith(".html") || lower.endsWith(".xhtml")) {
			return "text/html";
		} else if (lower.endsWith(".css")) {
			return "text/css";
		} else if (lower.endsWith(".js")) {
			return "application/javascript";
		}
		return "application/octet-stream";
	}

	/**
	 * Status 200 with the whole body's length.
	 */
	public static void sendOkResponse(OutputStream out, int length, String contentType) throws IOException {
		writeHead(out, "200 OK", contentType, length, null);
	}

	/**
	 * Status 206 for bytes start to end - 1; remain is what the resource holds from start on.
	 */
	public static void sendOkResponse(OutputStream out, int length, String contentType, int start, int end,
			int remain) throws IOException {
		// The end is exclusive and the total is start plus what remains: start 100, end 200 and
		// remain 900 give "Content-Range: bytes 100-199/1000".
		writeHead(out, "206 Partial Content", contentType, length,
				"Content-Range: bytes " + start + "-" + (end - 1) + "/" + (start + remain) + "\r\n");
	}

	public static void send404Response(OutputStream out, String url) throws IOException {
		// The 404 writes its own body and closes the stream, which ends the response; run returns
		// straight after calling it.
		byte[] body = ("Not found: " + url).getBytes("UTF-8");
		writeHead(out, "404 Not Found", "text/plain; charset=utf-8", body.length, null);
		out.write(body);
		out.flush();
		out.close();
	}

	/**
	 * Writes only the head; the caller must then write exactly length body bytes, since the client
	 * reads Content-Length to find the body's end.
	 */
	private static void writeHead(OutputStream out, String status, String contentType, int length, String extra)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("HTTP/1.1 ").append(status).append("\r\n");
		sb.append("Content-Type: ").append(contentType).append("\r\n");
		sb.append("Content-Length: ").append(length).append("\r\n");
		sb.append("Accept-Ranges: bytes\r\n");
		if (extra != null) {
			sb.append(extra);
		}
		sb.append("Connection: close\r\n\r\n");
		out.write(sb.toString().getBytes("UTF-8"));
	}

	@Override
	public void run() {
		try {
			InputStream in = mSocket.getInputStream();
			OutputStream out = mSocket.getOutputStream();
			// The head is read one byte at a time so that no byte past the blank line is consumed.
			String head = readHead(in);
			String[] lines = head.split("\r\n");
			// The first line is the request line, e.g. "GET /?path=a.mp4 HTTP/1.1"; its second
			// token is the target, "/" when it has none.
			String[] request = lines[0].split(" ");
			String target = request.length > 1 ? request[1] : "/";
			int rangeStart = -1;
			int rangeEnd = Integer.MAX_VALUE;
			for (int i = 1; i < lines.length; i++) {
				String line = lines[i];
				int colon = line.indexOf(':');
				if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("range")) {
					String value = line.substring(colon + 1).trim();
					// A suffix range such as "bytes=-500" is skipped and the request stays
					// unranged; "bytes=100-" keeps rangeEnd at Integer.MAX_VALUE, and
					// "bytes=100-199" gives start 100 and end 200, as IHttpStream wants an
					// exclusive end.
					if (value.startsWith("bytes=") && !value.substring(6).trim().startsWith("-")) {
						String[] range = value.substring(6).split("-", 2);
						rangeStart = Integer.parseInt(range[0].trim());
						if (range.length > 1 && range[1].trim().length() > 0) {
							rangeEnd = Integer.parseInt(range[1].trim()) + 1;
						}
					}
				}
			}
			IHttpStream stream = mServer.getStream();
			String url = mServer.getHttpAddr() + target;
			if (stream == null || !stream.isOpen()) {
				send404Response(out, url);
				return;
			}
			if (!stream.acceptRange()) {
				rangeStart = -1;
				rangeEnd = Integer.MAX_VALUE;
			}
			stream.writeStream(out, url, rangeStart, rangeEnd);
			out.flush();
		} catch (Exception e) {
			// The client went away or sent a request the stream could not answer.
		} finally {
			try {
				mSocket.close();
			} catch (IOException e) {
			}
		}
	}

	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int matched = 0;
		int b;
		// Counts consecutive CR or LF bytes, and four in a row ends the head at "\r\n\r\n";
		// reading also stops at end of stream or past 64 KB.
		while ((b = in.read()) != -1) {
			head.write(b);
			matched = (b == '\r' || b == '\n') ? matched + 1 : 0;
			if (matched == 4 || head.size() > 64 * 1024) {
				break;
			}
		}
		return head.toString("UTF-8");
	}
}
