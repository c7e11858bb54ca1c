/*
 * Pairs a font file with the Typeface loaded from it.
 */
package com.torbedor.iReader.JNI.reflect;

import android.graphics.Typeface;

import java.io.File;

/**
 * TypeFace缓存
 */
class FontCacheEntry {
	public File file;
	public Typeface typeface;
}
