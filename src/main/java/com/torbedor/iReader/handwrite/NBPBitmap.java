/*
 * Java entry points to the native "nbp" library, which is loaded when the class initializes. save
 * writes a bitmap to a path in the given format. load reads one and calls back to allocate the
 * bitmap or to handle an unknown format.
 */
package com.torbedor.iReader.handwrite;

import android.graphics.Bitmap;

public class NBPBitmap {
    static {
        System.loadLibrary("nbp");
    }
    
    public static native boolean save(Bitmap b, String path, int format);
    
    public static native Bitmap load(String path, LoadCallback cb);
    
    public interface LoadCallback {
        Bitmap onCreateBitmap(int w, int h);
        
        Bitmap onFormatError();
    }
}
