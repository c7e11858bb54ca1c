package com.torbedor.net;

/**
 * Payload of event 8 after each write to the downloaded file.
 */
public class DATA_ON_FILE {
	public String filePath;
	/**
	 * Length of this response's body; for a Range request only the remaining bytes.
	 */
	public int fileSize;
	/**
	 * Bytes of this response written so far.
	 */
	public int fileWriteLength;
}
