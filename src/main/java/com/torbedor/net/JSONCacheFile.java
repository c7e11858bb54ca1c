/*
 * Stores one string per cache key in a process-wide DiskLruCache, kept in a ".proto" folder of the
 * app's cache directory and capped at 30 MB. Each entry is named by the cache key's hashCode and
 * holds the content's own hashCode, a separator and the content. load recomputes that hash and
 * removes entries that do not match.
 */
package com.torbedor.net;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.cache.glide.DiskLruCache;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StorageUtil;

import java.io.File;

public class JSONCacheFile implements ICacheFile {
	private final String CONTENT_DEVIDE = "##_#_##";
	private final long CACHE_MAX_SIZE = 30 * 1024 * 1024;
	private final int CACHE_APP_VERSION = 6000;

	/**
	 * Opened once under the class lock. If opening fails, it stays null and the next constructor
	 * tries again; until then load returns null, save and delete return false, and the age is 0.
	 */
	static private DiskLruCache mDiskLruCache;
	private long mContentHashCode = 0;
	private String mFilekey = null;
	public JSONCacheFile(String cacheKey) {
		// The entry name is the decimal hashCode, so key "abc" becomes "96354".
		mFilekey = String.valueOf(cacheKey.hashCode());
		createCacheDir();
	}

	private void createCacheDir() {
		try {
			synchronized (JSONCacheFile.class) {
				if (null == mDiskLruCache) {
					File diskCacheDir = getDiskCacheDir(AppState.getAppContext(), ".proto");
					if (!diskCacheDir.exists()) {
						diskCacheDir.mkdirs();
					}
					mDiskLruCache = DiskLruCache.open(diskCacheDir, CACHE_APP_VERSION, 1,
							CACHE_MAX_SIZE);
				}
			}
		} catch (Throwable e) {
			LogUtil.E("log", e.getMessage());
		}

	}

	@Override
	public boolean delete() {
		if (null != mDiskLruCache) {
			try {
				return mDiskLruCache.remove(mFilekey);
			} catch (Throwable e) {
				LogUtil.E("log", e.getMessage());
			}
		}
		return false;
	}

	@Override
	public boolean exists() {
		if (null != mDiskLruCache) {
			try {
				return (null != mDiskLruCache.get(mFilekey)) ? true : false;
			} catch (Throwable e) {
				LogUtil.E("log", e.getMessage());
			}
		}
		return false;
	}
	public File getDiskCacheDir(Context context, String uniqueName) {
		File file = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			try {
				file = context.getExternalCacheDir();
			} catch (Throwable e) {
				file = new File(StorageUtil.getStorageDir() + "Android/data/" + context.getPackageName() + "/cache/");
			}
		} else {
			file = context.getCacheDir();
		}
		return new File(file, uniqueName);
	}
	@Override
	public long getLastModifyTime(){
		if (null != mDiskLruCache) {
			return mDiskLruCache.getCacheTime(mFilekey);
		}else{
			return 0;
		}
	}
	@Override
	public String load() {
		if (!exists()) {
			return null;
		}
		String json = "";
		try {
			DiskLruCache.Value value = mDiskLruCache.get(mFilekey);
			if (null != value) {
				String cache = value.getString(0);
				// Content that itself contains the separator splits further, so the hash check
				// fails and the entry is removed. A value without the separator leaves json empty.
				String[] cacheArray = cache.split(CONTENT_DEVIDE);
				if (null != cacheArray) {
					if (cacheArray.length >= 2) {
						mContentHashCode = Integer.parseInt(cacheArray[0]);
						json = cacheArray[1];
						// A stored hash of 0 skips the check.
						if (mContentHashCode != 0 && mContentHashCode != json.hashCode()) {
							mDiskLruCache.remove(mFilekey);
							return null;
						}
					}
				}
			}
		} catch (Throwable e) {
			LogUtil.E("log", e.getMessage());
			// On a parse or read error, the entry is deleted and json, usually still empty, is
			// returned.
			delete();
		}
		return json;
	}

	@Override
	public boolean save(String content) {
		if (null != mDiskLruCache && !TextUtils.isEmpty(content)) {
			try {
				DiskLruCache.Editor editor = mDiskLruCache.edit(mFilekey);
				if ((null != editor)) {
					try {
						// Content "{}" is stored as "3938##_#_##{}", its hashCode followed by the
						// separator.
						editor.set(0, String.valueOf(content.hashCode()) + CONTENT_DEVIDE
								+ content);
						editor.commit();
					} finally {
						// Discards the edit if set or commit threw before committing.
						editor.abortUnlessCommitted();
					}
					mDiskLruCache.flush();
				}
			} catch (Throwable e) {
				LogUtil.E("log", e.getMessage());
			} finally {
				close();
			}
			// true means a write was attempted, even if no editor was available or writing failed;
			// empty content returns false.
			return true;
		}
		return false;
	}

	@Override
	public void close() {
	}
}
