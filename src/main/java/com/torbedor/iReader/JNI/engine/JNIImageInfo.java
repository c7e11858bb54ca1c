package com.torbedor.iReader.JNI.engine;

/**
 * An image of a chapter: its chapter index, resource path and position in the text.
 */
public class JNIImageInfo {
    public int chapterIndex;
    public String imagePath;
    public String imagePos;
}
