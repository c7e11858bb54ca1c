/*
 * Stores each cached response as one file at the path passed as url: an optional header (magic
 * int, etag, serverDate, ttl, softTtl, then the response header map, all in CacheUtil's
 * little-endian, length-prefixed format) followed by the raw body. put writes this layout through
 * CacheHeader.writeHeader, and get reads it back through CacheHeader.readHeader. While reading,
 * CountingInputStream tracks how many bytes the header used, so get can take the rest of the file
 * as the body. A file that does not start with the magic is read whole as body, with an empty
 * header.
 */
package com.torbedor.net.httpCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

class DiskBaseCache
{
	private long   mTotalSize = 0;
	private final static     int    DEFAULT_DISK_USAGE_BYTES = 5 * 1024 * 1024;
	private final            int    mMaxCacheSizeInBytes;
	/**
	 * Written first. get treats any file whose first four bytes, read little-endian, differ from
	 * this value as having no header.
	 */
	private static final int    CACHE_MAGIC                 = 0x20150121;

	protected static final class CacheHeader
	{
		protected String etag;
		protected long   serverDate;
		protected long   ttl;
		protected long   softTtl;

		protected Map<String, String> responseHeaders;

		private CacheHeader()
		{
		}
		
		/**
		 * @param key
		 *           The key that identifies the cache entry.
		 *
		 * @param entry
		 *           The entry to read headers for
		 */
		protected CacheHeader(String key, CacheEntry entry)
		{
			etag = entry.etag;
			serverDate = entry.serverDate;
			ttl = entry.ttl;
			softTtl = entry.softTtl;
			responseHeaders = entry.responseHeaders;
		}
		
		protected static CacheHeader readHeader(InputStream is) throws IOException
		{
			CacheHeader entry = new CacheHeader();
			int magic = CacheUtil.readInt(is);
			if (magic != CACHE_MAGIC) {
				// Returns null rather than throwing, so get can reopen the file and read it as
				// body only.
				return null;
			}
			entry.etag = CacheUtil.readString(is);
			// writeHeader stores a null etag as the empty string, so this turns it back into null.
			if (entry.etag.equals("")) {
				entry.etag = null;
			}

			entry.serverDate = CacheUtil.readLong(is);
			entry.ttl = CacheUtil.readLong(is);
			entry.softTtl = CacheUtil.readLong(is);
			entry.responseHeaders = CacheUtil.readStringStringMap(is);
			return entry;
		}
		
		/**
		 * The returned entry shares this header's responseHeaders map; the map is not copied.
		 */
		protected CacheEntry toCacheEntry(byte[] data)
		{
			CacheEntry e = new CacheEntry();
			e.data = data;
			e.etag = etag;
			e.serverDate = serverDate;
			e.ttl = ttl;
			e.softTtl = softTtl;
			e.responseHeaders = responseHeaders;
			return e;
		}

		protected boolean writeHeader(OutputStream os)
		{
			// With no response headers nothing is written and true is returned. The file then
			// holds only the body, which get reads through its no-magic path.
			if (responseHeaders == null || responseHeaders.isEmpty()) {
				return true;
			}

			try {
				CacheUtil.writeInt(os, CACHE_MAGIC);
				CacheUtil.writeString(os, etag == null ? "" : etag);
				CacheUtil.writeLong(os, serverDate);
				CacheUtil.writeLong(os, ttl);
				CacheUtil.writeLong(os, softTtl);
				CacheUtil.writeStringStringMap(responseHeaders, os);
				os.flush();
				return true;
			} catch (IOException e) {
				return false;
			}
		}
	}

	private static class CountingInputStream extends FilterInputStream
	{
		/**
		 * Counts only the bytes actually delivered. get subtracts this count from the file length
		 * to size the body.
		 */
		private int bytesRead = 0;

		private int mReadLimit = 0;

		private CountingInputStream(InputStream in)
		{
			super(in);
		}

		@Override
		public int read() throws IOException
		{
			int result = super.read();
			if (result != -1) {
				bytesRead++;
			}
			return result;
		}

		@Override
		public int read(byte[] buffer, int offset, int count) throws IOException
		{
			int result = super.read(buffer, offset, count);
			if (result != -1) {
				bytesRead += result;
			}
			return result;
		}

		@Override
		public synchronized void reset() throws IOException
		{
			bytesRead = mReadLimit;
			super.reset();
		}

		@Override
		public synchronized void mark(int readlimit)
		{
			mReadLimit = readlimit;
			super.mark(readlimit);
		}
	}

	DiskBaseCache()
	{
		mMaxCacheSizeInBytes = DEFAULT_DISK_USAGE_BYTES;
	}

	/**
	 * Only reports whether the new bytes fit under the limit. It removes no files, and put ignores
	 * the result.
	 */
	private boolean pruneIfNeeded(int neededSpace)
	{
		return (this.mTotalSize + neededSpace) < this.mMaxCacheSizeInBytes;
	}

	/**
	 * Reads the same layout as CacheHeader.readHeader.
	 */
	protected static CacheHeader readHeader(InputStream is) throws IOException
	{
		CacheHeader entry = new CacheHeader();
		int magic = CacheUtil.readInt(is);
		if (magic != CACHE_MAGIC) {
			return null;
		}
		entry.etag = CacheUtil.readString(is);
		if (entry.etag.equals("")) {
			entry.etag = null;
		}

		entry.serverDate = CacheUtil.readLong(is);
		entry.ttl = CacheUtil.readLong(is);
		entry.softTtl = CacheUtil.readLong(is);
		entry.responseHeaders = CacheUtil.readStringStringMap(is);
		return entry;
	}

	/**
	 * 从缓存中取数据
	 *
	 * @param url
	 *           文件名
	 *
	 * @return 缓存数据，读取失败时为 null
	 */
	protected CacheEntry get(String url) {
		
		if (CacheUtil.isEmpty(url)) {
			return null;
		}
		
		CountingInputStream bis = null;
		File file = null;
		try {
			// Place file.
			file = new File(url);
			// Open stream to file
			bis = new CountingInputStream(new FileInputStream(file));
			// Read header.
			CacheHeader entry = CacheHeader.readHeader(bis);
			// No valid header: read the whole file as data.
			if (entry == null) {
				// Close stream.
				bis.close();
				// Recreate a stream.
				bis = new CountingInputStream(new FileInputStream(file));
				// Empty header: all times are zero and the etag and map are null, so isExpired and
				// refreshNeeded both return false for this entry.
				entry = new CacheHeader();
			}
			// Example: a 1000-byte file whose header used 120 bytes yields an 880-byte body. In
			// the no-header path bytesRead starts at 0 on the new stream, so the whole file is
			// read.
			byte[] data = CacheUtil.streamToBytes(bis, (int) (file.length() - bis.bytesRead));
			return entry.toCacheEntry(data);
		} catch (IOException e) {
			// Delete the unreadable cache file.
			this.remove(url);
		} finally {
			// Closes whichever stream is current, including the reopened one.
			CacheUtil.close(bis);
		}
		
		return null;
	}

	/**
	 * 将数据存入磁盘
	 *
	 * @param url 文件名
	 *
	 * @param entry   数据
	 */
	protected synchronized void put(String url, CacheEntry entry) {
		
		if (CacheUtil.isEmpty(url) || entry == null) {
			return;
		}
		
		if (entry.data == null) {
			return;
		}

		pruneIfNeeded(entry.data.length);

		FileOutputStream os = null;
		File cacheFile = new File(url);
		try {
			os = new FileOutputStream(cacheFile);
			CacheHeader e = new CacheHeader(url, entry);
			boolean success = e.writeHeader(os);
			// A failed header write becomes an IOException, so the catch below deletes the partly
			// written file.
			if (!success) {
				os.close();
				throw new IOException();
			}
			os.write(entry.data);
		} catch (IOException e) {
			// Closed here so the file is no longer held open when it is deleted.
			CacheUtil.close(os);
			// Delete cache.
			if (cacheFile.exists()) {
				cacheFile.delete();
			}
		} finally {
			CacheUtil.close(os);
		}
	}

	/**
	 * 删除指定的缓存文件
	 *
	 * @param url 文件名
	 *
	 */
	protected synchronized void remove(String url) {
		if (CacheUtil.isEmpty(url)) {
			return;
		}
		
		File file = new File(url);
		// The result of delete is not checked, so a missing file is not treated as an error.
		file.delete();
	}

	/**
	 * 缓存初始化
	 *
	 */
	protected void initialize() {

	}

	/**
	 * 清空缓存
	 *
	 */
	protected void clear() {

	}
}
