package com.torbedor.iReader.JNI;

import android.content.pm.Signature;

/**
 * Stand-in for the native library's global state: the app hands it its signing signature.
 */
public class Jni {
    public static Signature ac;
}
