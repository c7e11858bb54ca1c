package com.torbedor.net;

/**
 * Payload of event 4 while a file is received.
 */
public class DATA_ON_RECV {
	/**
	 * Length of this response's body; for a Range request only the remaining bytes.
	 */
	public int contentLength;
	/**
	 * Bytes of this response received so far.
	 */
	public int recvLength;
}
