package com.torbedor.iReader.JNI.ui;

/**
 * Supplies the DRM token of a chapter when the engine asks for it.
 */
public interface JNITokenLoader {
    byte[] loadToken(int bookId, int chapterId);
}
