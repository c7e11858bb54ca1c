package com.torbedor.iReader.JNI;

import android.os.Handler;

/**
 * Hands the engine the handler that receives its event messages (msg.what codes 9xxxx).
 */
public interface JNIHandler {
    Handler getHandler();
}
