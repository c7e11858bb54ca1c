/*
 * Wraps Glide's disk LRU cache behind its own Value and Editor types and adds a lookup of when an
 * entry was last written. Each method forwards to the wrapped cache. get and edit return null when
 * the wrapped cache returns null, rather than wrapping it. A write goes through edit, then set,
 * then commit, with abortUnlessCommitted to release an edit that was not committed.
 */
package com.torbedor.iReader.cache.glide;

import java.io.File;
import java.io.IOException;

/**
 * The disk LRU cache of JSONCacheFile: Glide's disklrucache, plus the time an entry was written.
 */
public final class DiskLruCache {

	private final com.bumptech.glide.disklrucache.DiskLruCache mCache;

	private DiskLruCache(com.bumptech.glide.disklrucache.DiskLruCache cache) {
		mCache = cache;
	}

	public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize)
			throws IOException {
		// Any IOException from opening the directory propagates, so no wrapper exists without an
		// opened cache.
		return new DiskLruCache(com.bumptech.glide.disklrucache.DiskLruCache.open(directory, appVersion,
				valueCount, maxSize));
	}

	public Value get(String key) throws IOException {
		com.bumptech.glide.disklrucache.DiskLruCache.Value value = mCache.get(key);
		return value == null ? null : new Value(value);
	}

	public Editor edit(String key) throws IOException {
		com.bumptech.glide.disklrucache.DiskLruCache.Editor editor = mCache.edit(key);
		return editor == null ? null : new Editor(editor);
	}

	public boolean remove(String key) throws IOException {
		return mCache.remove(key);
	}

	public void flush() throws IOException {
		mCache.flush();
	}

	/**
	 * When the entry's first value was last written, in milliseconds; 0 without an entry.
	 */
	public long getCacheTime(String key) {
		try {
			com.bumptech.glide.disklrucache.DiskLruCache.Value value = mCache.get(key);
			// Only index 0 is read, so valueCount must be at least 1. A failed read also yields 0,
			// so 0 cannot separate a missing entry from an error.
			return value == null ? 0 : value.getFile(0).lastModified();
		} catch (IOException e) {
			return 0;
		}
	}

	public static final class Value {
		private final com.bumptech.glide.disklrucache.DiskLruCache.Value mValue;

		Value(com.bumptech.glide.disklrucache.DiskLruCache.Value value) {
			mValue = value;
		}

		public String getString(int index) throws IOException {
			return mValue.getString(index);
		}
	}

	public static final class Editor {
		private final com.bumptech.glide.disklrucache.DiskLruCache.Editor mEditor;

		Editor(com.bumptech.glide.disklrucache.DiskLruCache.Editor editor) {
			mEditor = editor;
		}

		public void set(int index, String value) throws IOException {
			mEditor.set(index, value);
		}

		/**
		 * Publishes the values set since edit; after it, abortUnlessCommitted does nothing.
		 */
		public void commit() throws IOException {
			mEditor.commit();
		}

		/**
		 * Call this from a finally block, so that a failed set or commit still releases the entry
		 * for later edits.
		 */
		public void abortUnlessCommitted() {
			mEditor.abortUnlessCommitted();
		}
	}
}
