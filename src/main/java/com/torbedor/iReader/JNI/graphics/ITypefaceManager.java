package com.torbedor.iReader.JNI.graphics;

import android.graphics.Typeface;

import java.io.File;
import java.util.List;

/**
 * Gives the engine the typefaces it draws with, and tells which fonts are available.
 */
public interface ITypefaceManager {
    List<String> getFontList();

    Typeface getTypeFace(String fontName, int style);

    boolean isSupportFont(String fonts);

    void isSupportFont(String[] fontName, int len, boolean[] ret);

    boolean isHyFontSupport(String face);

    boolean isSystemFontSupport(String face);

    String getHyFontPath(String fonName);

    void refreshFonts(File filename);

    void releaseFonts();
}
