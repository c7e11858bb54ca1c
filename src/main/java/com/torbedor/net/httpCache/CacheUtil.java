package com.torbedor.net.httpCache;

import android.graphics.Bitmap;

import com.torbedor.iReader.tools.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class CacheUtil
{
	public static final int DEFAULT_POOL_SIZE              = 4 * 1024;
	// size of network thread pool.
	public static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 4;
	public static final int RESPONSE_BITMAP_DELAY          = 1000;

	/**
	 * Key is url, then dataType, then imageflag, joined with no separator.
	 */
	public static final String getMemCachKey(String url, int dataType, int imageflag) {
		String k = url + dataType;
		k += imageflag;
		return k;
	}

	public static final void close(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			LogUtil.E("log", e.getMessage());
		}
	}

	public static final boolean isEmpty(String aStr) {
		// The literal text "null", in any case, counts as empty.
		return ((aStr == null) || aStr.equalsIgnoreCase("null") || (aStr.length() == 0));
	}

	public static boolean isGZip(Map<String, String> headers) {
		final String GZIP = "gzip";
		boolean isGZip = false;

		if (headers == null || headers.isEmpty()) {
			return false;
		}

		// Header maps are looked up with lower-case keys. This is a substring test, so any
		// encoding containing "gzip" matches.
		String contentEncoding = headers.get("Content-Encoding".toLowerCase());

		if (contentEncoding != null) {
			if (contentEncoding.indexOf(GZIP) >= 0) {
				isGZip = true;
			} else {
				isGZip = false;
			}
		}
		return isGZip;
	}

	public static final boolean isRecycled(Bitmap bitmap) {
		return ((bitmap == null) || bitmap.isRecycled());
	}

	/**
	 * Get the charset.
	 *
	 * @param headers
	 *           Response headers
	 *
	 * @return
	 *           Charset of the content type, ISO-8859-1 by default
	 */
	public static String parseCharset(Map<String, String> headers) {
		if (headers == null) {
			return "ISO-8859-1";
		}
		
		if (headers.isEmpty()) {
			return "ISO-8859-1";
		}
		
		String contentHeader = headers.get("content-type");
		if (contentHeader != null) {
			String[] params = contentHeader.split(";");
			// Starts at 1 to skip the media type. "text/html; charset=UTF-8" yields "UTF-8". The
			// name must be exactly "charset", with no spaces around '='.
			for (int i = 1; i < params.length; i++) {
				String[] pair = params[i].trim().split("=");
				if (pair.length == 2) {
					if (pair[0].equals("charset")) {
						return pair[1];
					}
				}
			}
		}
		
		return "ISO-8859-1";
	}

	/**
	 * Read one byte.
	 *
	 * @param is
	 *           Input stream.
	 *
	 * @return
	 *           Byte value.
	 *
	 * @throws IOException
	 *           EOFException at the end of the stream.
	 */
	public static int read(InputStream is) throws IOException {
		// End of stream becomes EOFException, so the multi-byte readers never fold -1 into a
		// value.
		int b = is.read();
		if (b == -1) {
			throw new EOFException();
		}
		return b;
	}

	/**
	 * Read a little-endian int.
	 *
	 * @param is
	 *           Input stream.
	 *
	 * @return
	 *           Value.
	 *
	 * @throws IOException
	 */
	public static final int readInt(InputStream is) throws IOException {
		int n = 0;
		// Little-endian. Bytes 01 02 00 00 give 0x0201 = 513. read returns 0..255, so no mask is
		// needed.
		n |= (read(is) << 0);
		n |= (read(is) << 8);
		n |= (read(is) << 16);
		n |= (read(is) << 24);
		return n;
	}

	/**
	 * Read a little-endian long.
	 *
	 * @param is
	 *           Input stream.
	 *
	 * @return
	 *           Value.
	 *
	 * @throws IOException
	 */
	public static final long readLong(InputStream is) throws IOException {
		long n = 0;
		// Each byte is widened to long before shifting. An int shift count is taken mod 32, so <<
		// 32 on an int would not move the byte at all.
		n |= ((read(is) & 0xFFL) << 0);
		n |= ((read(is) & 0xFFL) << 8);
		n |= ((read(is) & 0xFFL) << 16);
		n |= ((read(is) & 0xFFL) << 24);
		n |= ((read(is) & 0xFFL) << 32);
		n |= ((read(is) & 0xFFL) << 40);
		n |= ((read(is) & 0xFFL) << 48);
		n |= ((read(is) & 0xFFL) << 56);
		return n;
	}

	/**
	 * Read a length-prefixed UTF-8 string.
	 *
	 * @param is
	 *           Input stream.
	 *
	 * @return
	 *           String.
	 *
	 * @throws IOException
	 */
	public static final String readString(InputStream is) throws IOException {
		// The length prefix is the 8-byte long from writeString, narrowed to int. A negative
		// result makes the array allocation throw.
		int n = (int) readLong(is);
		byte[] b = streamToBytes(is, n);
		return new String(b, "UTF-8");
	}

	/**
	 * Read a string map.
	 *
	 * @param is
	 *           Input stream.
	 *
	 * @return
	 *           Map.
	 *
	 * @throws IOException
	 */
	public static final Map<String, String> readStringStringMap(InputStream is) throws IOException {
		int size = readInt(is);
		// A zero count gives the shared immutable empty map. Keys and values are interned.
		Map<String, String> result = (size == 0) ? Collections.<String, String>emptyMap() : new HashMap<String, String>(size);
		for (int i = 0; i < size; i++) {
			String key = readString(is).intern();
			String value = readString(is).intern();
			result.put(key, value);
		}
		return result;
	}

	/**
	 * Stream to bytes.
	 *
	 * @param in
	 *           Input stream.
	 * @param length
	 *           Length.
	 *
	 * @return
	 *           Bytes.
	 *
	 * @throws IOException
	 */
	public static final byte[] streamToBytes(InputStream in, int length) throws IOException {
		byte[] bytes = new byte[length];
		int count;
		int pos = 0;
		// read may return fewer bytes than asked, so the loop continues until length bytes are in
		// or EOF. A short stream ends in IOException.
		while (pos < length && ((count = in.read(bytes, pos, length - pos)) != -1)) {
			pos += count;
		}
		
		if (pos != length) {
			throw new IOException("Expected " + length + " bytes, read " + pos + " bytes");
		}
		return bytes;
	}

	/**
	 * Returns null on any failure. The streams are left unclosed if reading throws.
	 */
	public static final byte[] unGZip(byte[] data) {
		byte[] newData = null;
		try {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
			GZIPInputStream gzip = new GZIPInputStream(byteArrayInputStream);
			byte[] buf = new byte[1024];
			int len;
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			while ((len = gzip.read(buf, 0, 1024)) != -1) {
				byteArrayOutputStream.write(buf, 0, len);
			}
			newData = byteArrayOutputStream.toByteArray();

			byteArrayOutputStream.flush();
			byteArrayOutputStream.close();
			gzip.close();
			byteArrayInputStream.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return newData;
	}

	/**
	 * Write a little-endian int.
	 *
	 * @param os
	 *           Output stream.
	 *
	 * @throws IOException
	 */
	public static final void writeInt(OutputStream os, int n) throws IOException {
		// Byte order mirrors readInt.
		os.write((n >> 0) & 0xff);
		os.write((n >> 8) & 0xff);
		os.write((n >> 16) & 0xff);
		os.write((n >> 24) & 0xff);
	}

	/**
	 * Write a little-endian long.
	 *
	 * @param os
	 *           Output stream.
	 *
	 * @throws IOException
	 */
	public static final void writeLong(OutputStream os, long n) throws IOException {
		// Byte order mirrors readLong.
		os.write((byte) (n >>> 0));
		os.write((byte) (n >>> 8));
		os.write((byte) (n >>> 16));
		os.write((byte) (n >>> 24));
		os.write((byte) (n >>> 32));
		os.write((byte) (n >>> 40));
		os.write((byte) (n >>> 48));
		os.write((byte) (n >>> 56));
	}

	/**
	 * Write a length-prefixed UTF-8 string.
	 *
	 * @param os
	 *           Output stream.
	 * @param s
	 *           String.
	 *
	 * @throws IOException
	 */
	public static final void writeString(OutputStream os, String s) throws IOException {
		byte[] b = s.getBytes("UTF-8");
		// "ab" is written as 8 length bytes (02 then seven 00) followed by 2 data bytes.
		writeLong(os, b.length);
		os.write(b, 0, b.length);
	}

	/**
	 * Write a string map.
	 *
	 * @param map
	 *           Map.
	 * @param os
	 *           Output stream.
	 *
	 * @throws IOException
	 */
	public static final void writeStringStringMap(Map<String, String> map, OutputStream os) throws IOException {
		// A null map is written as count 0 and reads back as an empty map.
		if (map != null) {
			writeInt(os, map.size());
			for (Map.Entry<String, String> entry : map.entrySet()) {
				writeString(os, entry.getKey());
				writeString(os, entry.getValue());
			}
		} else {
			writeInt(os, 0);
		}
	}
}
