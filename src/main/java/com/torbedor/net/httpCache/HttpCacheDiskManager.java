package com.torbedor.net.httpCache;

import com.torbedor.iReader.app.AppPaths;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The folder of HttpCacheManager's entries, kept under MAX_CACHE_SIZE bytes.
 */
public class HttpCacheDiskManager {

	private static final long MAX_CACHE_SIZE = 20 * 1024 * 1024;
	private static HttpCacheDiskManager mInstance;

	public static synchronized HttpCacheDiskManager getInstance() {
		if (mInstance == null) {
			mInstance = new HttpCacheDiskManager();
		}
		return mInstance;
	}

	/**
	 * Ends with "/", so entries are named by the MD5 of their URL alone.
	 */
	public String getPageCacheBaseDir() {
		String dir = AppPaths.getCacheDir() + "httpcache/";
		new File(dir).mkdirs();
		return dir;
	}

	/**
	 * When the folder has grown past MAX_CACHE_SIZE, deletes the oldest entries until it holds at
	 * most three quarters of it.
	 */
	public synchronized void needClearCache() {
		File[] files = new File(getPageCacheBaseDir()).listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		if (total <= MAX_CACHE_SIZE) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (File f : files) {
			if (total <= MAX_CACHE_SIZE * 3 / 4) {
				break;
			}
			long length = f.length();
			if (f.delete()) {
				total -= length;
			}
		}
	}
}
