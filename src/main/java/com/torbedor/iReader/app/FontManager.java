/*
 * Scans the font directory and sorts each readable font file into one of two name-to-path maps,
 * then turns a font name into a Typeface on request. fontType 1 selects the valid-font map, and
 * every other value selects the other-font map. getTypeface(key) tries the other-font map first,
 * then the valid-font map, and starts a scan lazily when both maps are empty. After a scan,
 * initFonts adds a system-default entry with a null path, so the other-font map is never empty.
 */
package com.torbedor.iReader.app;

import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 字体相关查询
 */
public class FontManager {
    /**
     * During the scan, getFontCount and isFontGlyphsValide are called on this same instance
     * directly after getFontName for each file.
     */
    private com.torbedor.iReader.read.Font.FontNameReader fontParser;
    private ArrayMap<String, String> otherFontPaths;    //!< 其他字体 key=fontname，value=路径
    private ArrayMap<String, String> validFontPaths;
    private static FontManager instance;

    private FontManager() {
        fontParser = new com.torbedor.iReader.read.Font.FontNameReader();
        otherFontPaths = new ArrayMap<String, String>();
        validFontPaths = new ArrayMap<String, String>();
    }

    private ArrayMap<String, String> getFontMap(int fontType) {
        if (fontType == 1) {
            return validFontPaths;
        }
        return otherFontPaths;
    }

    public static FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    public boolean containsKey(String key) {
        if (!TextUtils.isEmpty(key)
                && (otherFontPaths.containsKey(key) || validFontPaths.containsKey(key))) {
            return true;
        }

        return false;
    }

    public String getFontName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        try {
            return fontParser.getFontName(path);
        } catch (Throwable e) {
            LogUtil.e(e);
        }

        return "";
    }

    public List<String> getFontNames() {
        List<String> fontNames = new ArrayList<String>();
        fontNames.addAll(otherFontPaths.keySet());
        fontNames.addAll(validFontPaths.keySet());
        return fontNames;
    }

    public ArrayMap<String, String> getFonts(int fontType) {
        SimpleArrayMap<String, String> map = getFontMap(fontType);
        // Returns null instead of an empty map. Otherwise it returns a new ArrayMap built from the
        // stored one, so callers can change the result without touching this manager's map.
        if (map == null || map.isEmpty()) {
            return null;
        }
        return new ArrayMap<String, String>(map);
    }

    public Typeface getTypeface(String key) {
        Typeface typeface = getTypeface(key, 0);
        if (typeface == null) {
            return getTypeface(key, 1);
        }
        return typeface;
    }

    public void initFonts() {
        if (validFontPaths != null) {
            validFontPaths.clear();
        }

        if (otherFontPaths != null) {
            otherFontPaths.clear();
        }

        String fontFilePath = AppPaths.getFontDir();
        File file = new File(fontFilePath);

        if (file.exists()) {
            // The filter is used for its side effects of sorting, renaming and deleting files.
            // accept returns true only when the font name cannot be read, and the array that
            // list() returns is discarded.
            file.list(new FilenameFilter() {
                // These fields belong to the single filter object and are overwritten for each
                // file.
                String filePath = null;
                String fontName = null;

                @Override
                public boolean accept(File dir, String filename) {
                    File file = new File(dir, filename);
                    if (file.isFile()) {
                        filePath = dir + "/" + filename;

                        try {
                            fontName = fontParser.getFontName(filePath);

                            if (fontName == null) {
                                return true;
                            }

                            long fontCount = fontParser.getFontCount();

                            // A file goes to the valid map only when glyphs are valid and the
                            // count is below 6763; a count of 6763 or more takes the else branch.
                            // Exceptions from parsing are caught below, and that file is skipped.
                            if (fontParser.isFontGlyphsValide() && fontCount < 6763) {
                                if (filePath.endsWith(".ftf.ttf")) {
                                    // Strips the trailing ".ttf" part. For example "a.ftf.ttf"
                                    // becomes "a.ftf", the file is renamed on disk, and the new
                                    // path is stored.
                                    String temp = filePath.substring(0, filePath.length() - ".ttf".length());
                                    FileUtil.rename(filePath, temp);
                                    filePath = temp;
                                }

                                validFontPaths.put(fontName, filePath);
                            } else {
                                // A .ftf.ttf file that fails the check and is at most 2097152
                                // bytes (2 MiB) is deleted; a larger one is kept in the other map.
                                if (filePath.endsWith(".ftf.ttf") && (file.length() <= 2097152)) {
                                    file.delete();
                                } else {
                                    otherFontPaths.put(fontName, filePath);
                                }
                            }
                        } catch (Exception ex) {

                        }
                    }

                    return false;
                }
            });
        }

        if (otherFontPaths != null) {
            // With a null path, getTypeface(key, 0) returns null for this name, so
            // getTypeface(key) falls through to the valid-font map.
            otherFontPaths.put("系统默认", null);
        }
    }

    public void put(String fontName, String path, int fontType) {
        getFontMap(fontType).put(fontName, path);
    }

    public void put(String fontName, String path) {
        put(fontName, path, 0);
    }

    public Typeface getTypeface(String key, int fontType) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        // The default entry added by initFonts keeps the other-font map non-empty. Lookups after
        // the first scan therefore do not rescan.
        if ((otherFontPaths.size() < 1) && (validFontPaths.size() < 1)) {
            initFonts();
        }

        String fontPath = getFontMap(fontType).get(key);
        if (fontPath == null) {
            return null;
        }

        Typeface typeface = null;

        try {
            // Paths starting with "fonts/" load from the app's assets, and any other path loads
            // from disk. A load failure is logged and yields null.
            if (fontPath.startsWith("fonts/")) {
                typeface = Typeface.createFromAsset(AppState.getAppContext().getAssets(), fontPath);
            } else {
                typeface = Typeface.createFromFile(fontPath);
            }
        } catch (Exception ex) {
            LogUtil.e(ex);
        }

        return typeface;
    }
}
