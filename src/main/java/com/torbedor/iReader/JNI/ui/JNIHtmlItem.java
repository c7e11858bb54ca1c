package com.torbedor.iReader.JNI.ui;

/**
 * An html block the app hands the engine to place in the pages.
 */
public class JNIHtmlItem {
}
