package com.torbedor.net.httpserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A small HTTP server on 127.0.0.1 through which the players read a book's media: every request
 * is answered by the current IHttpStream.
 */
public class HttpServer {

	private static HttpServer sInstance;

	private volatile IHttpStream mStream;
	private ServerSocket mServerSocket;
	private int mPort;

	public static synchronized HttpServer getInstance() {
		if (sInstance == null) {
			sInstance = new HttpServer();
		}
		return sInstance;
	}

	/**
	 * Serves stream from now on; listens on port (0 for any free one) unless already listening.
	 */
	public synchronized void start(IHttpStream stream, int port) {
		mStream = stream;
		if (mServerSocket != null && !mServerSocket.isClosed()) {
			return;
		}
		try {
			final ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
			mServerSocket = serverSocket;
			mPort = serverSocket.getLocalPort();
			Thread accept = new Thread(new Runnable() {
				@Override
				public void run() {
					while (!serverSocket.isClosed()) {
						try {
							Socket socket = serverSocket.accept();
							Thread t = new Thread(new HttpConnection(HttpServer.this, socket), "HttpConnection");
							t.setDaemon(true);
							t.start();
						} catch (IOException e) {
							// The socket was closed.
						}
					}
				}
			}, "HttpServer");
			accept.setDaemon(true);
			accept.start();
		} catch (IOException e) {
			mServerSocket = null;
		}
	}

	IHttpStream getStream() {
		return mStream;
	}

	/**
	 * "http://127.0.0.1:PORT", without a trailing slash.
	 */
	public String getHttpAddr() {
		return "http://127.0.0.1:" + mPort;
	}
}
