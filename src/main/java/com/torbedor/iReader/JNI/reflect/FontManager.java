/*
 * Keeps a registry of font files found on storage and at fixed system paths, keyed by the
 * lowercase font name read from each file, and hands out Typeface objects for those names.
 * refreshFonts or addNewFont fill the name-to-file map and the name list, then re-register the
 * fixed alias table so each alias points at its target's file. getTypeFace looks a name up in that
 * map and either reuses a Typeface from a cache of at most ten entries or loads a new one. When
 * nothing loads, it falls back to built-in or configured fonts. One shared instance holds all this
 * state in plain HashMap and ArrayList collections.
 */
package com.torbedor.iReader.JNI.reflect;

import android.graphics.Typeface;
import android.os.Environment;

import com.torbedor.iReader.JNI.graphics.ITypefaceManager;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.read.Font.FontNameReader;
import com.torbedor.iReader.tools.LogUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 字体管理器
 *
 */
public class FontManager implements ITypefaceManager {
    /**
     * Single shared instance; the constructor is private, so every caller shares these maps and
     * the cache.
     */
    private static final FontManager INSTANCE = new FontManager();

    /**
     * Maps lowercase alias names to lowercase target names; only registerAlias fills it, and the
     * first mapping for an alias is kept and never replaced.
     */
    private HashMap<String, String> fontNameMap = new HashMap<String, String>();
    private HashMap<String, File> fontFileMap;  // 注意：所有的键值都转成小写保存
    private ArrayList<String> fontNames;
    /**
     * Typefaces loaded so far, oldest first; createTypeface caps it at ten entries.
     */
    private ArrayList<FontCacheEntry> typefaceCache;
    private FontNameReader nameResolver;    // 解析字体名字

    /**
     * Each row is {alias, target font name}; registerAlias lowercases both, so matching ignores
     * case, and several aliases may share one target.
     */
    public static final String[][] fontAliases = {
            {"ZY-HEITI", "方正悠黑"},
            {"ZY-FANGSONG", "方正仿宋"},
            {"ZY-XIHEITI", "方正悠黑 511M"},
            {"ZY-KAITI", "方正新楷体"},
            {"ZY-SONGTI", "方正新书宋"},
            {"ZY-XIAOBIAOSONG", "方正小标宋"},
            {"ZY-ZW-SONGTI", "方正新书宋"},
            {"ZY-ZW-HEITI", "方正悠黑"},
            {"ZY-LIBIAN", "方正隶变"},
            {"ZY-SERIF", "Noto Serif"},
            {"ZY-CODE", "Inconsolata"},
            {"ZY-SYMBOL", "Noto Serif"},
            {"ZY-HANDWRITTEN", "Niconne"},
            {"ZY-SANSSERIF-B", "Quattrocento Sans"},
            {"ZY-SANSSERIF", "Questrial"},
    };

    /**
     * Each row is {alias, absolute file path}; refreshFonts registers an alias only if its file
     * exists on the device.
     */
    public static final String[][] systemFontPaths = {
            {"ZY-SYSTEM", "/system/fonts/DroidSansFallback.ttf"},
            {"ZY-CODE", "/system/font/DroidSans.ttf"},
            {"ZY-SERIF", "/system/font/DroidSans.ttf"},
            {"ZY-SYMBOL", "/system/font/DroidSans.ttf"},
    };

    public static FontManager getInstance() {
        return INSTANCE;
    }

    private FontManager() {
        fontFileMap = new HashMap<>();
        fontNames = new ArrayList<>();
        typefaceCache = new ArrayList<>();
        nameResolver = new FontNameReader();
    }

    /**
     * Loads a Typeface from the file and records it in the cache. Below ten entries a new entry is
     * appended; at ten, the oldest entry (index 0) is removed, refilled and appended at the end,
     * so the cache is first-in first-out. If loading throws a RuntimeException, it is logged,
     * nothing is cached and null is returned, which lets getTypeFace fall through to its defaults.
     */
    private Typeface createTypeface(String fontName, File file) {
        FontCacheEntry entry;
        Typeface tf = null;
        try {
            tf = Typeface.createFromFile(file);
            if (typefaceCache.size() < 10) {
                entry = new FontCacheEntry();
                entry.file = file;
                entry.typeface = tf;
                typefaceCache.add(entry);
            } else {
                entry = typefaceCache.remove(0);
                entry.file = file;
                entry.typeface = tf;
                typefaceCache.add(entry);
            }
        } catch (RuntimeException e) {
            LogUtil.E("log", e.getMessage());
        }
        return tf;
    }

    /**
     * Both names are lowercased first. The alias-to-name entry is written only if absent. The
     * alias-to-file entry is rewritten on every call whenever the target is in fontFileMap, so it
     * follows refreshed files; an alias whose target has no file gets no file entry.
     */
    private void registerAlias(String alias, String original) {
        alias = alias.toLowerCase();
        original = original.toLowerCase();

        if (!fontNameMap.containsKey(alias)) {
            fontNameMap.put(alias, original);
        }
        File file = fontFileMap.get(original);
        if (file != null) {
            fontFileMap.put(alias, file);
        }
    }

    /**
     * Run after each change to fontFileMap, because alias file entries are copies of their
     * targets' entries taken at that moment.
     */
    private void registerAllAliases() {
        for (int i = 0; i < fontAliases.length; i++) {
            registerAlias(fontAliases[i][0], fontAliases[i][1]);
        }
    }

    /**
     * Reads the font name stored in the file; a null name leaves everything unchanged. The file
     * replaces any earlier mapping for that lowercase name, the name is appended to fontNames even
     * if already present, and aliases are re-registered. Any exception is logged and ends the
     * method.
     */
    public void addNewFont(String filename) {
        String fontName;
        try {
            fontName = nameResolver.getFontName(filename);
            if (fontName == null) {
                return;
            }
            fontName = fontName.toLowerCase();
            fontFileMap.put(fontName, new File(filename));
            fontNames.add(fontName);
            registerAllAliases();
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
        }
    }

    /**
     * 检查和替换字体名.
     */
    public void fixZYFontName(String[] arrayName) {
        // Rewrites the array in place. Each non-null entry becomes the lowercase target its alias
        // maps to, or an empty string if it is not a known alias, and null entries stay null.
        // Example: "ZY-SERIF" becomes "noto serif", while an unknown name becomes "".
        if (arrayName == null) {
            return;
        }
        for (int i = 0; i < arrayName.length; ++i) {
            String fontName = arrayName[i];
            if (fontName == null) {
                continue;
            }
            fontName = fontName.toLowerCase();
            if (fontNameMap.containsKey(fontName)) {
                arrayName[i] = fontNameMap.get(fontName);   // 返回值全部都是小写
            } else {
                arrayName[i] = "";
            }
        }
    }

    /**
     * Returns the internal list itself, so later refreshFonts or releaseFonts calls change what
     * the caller holds.
     */
    @Override
    public List<String> getFontList() {
        return fontNames;
    }

    /**
     * Resolution order: the named file, reused from the cache or freshly loaded; then built-in
     * monospace, serif or sans-serif for the three generic aliases. After that it uses the default
     * for style if settings choose the system font, otherwise the configured day font family's
     * file, and finally the default for style. A null name goes straight to the default.
     */
    @Override
    public Typeface getTypeFace(String fontName, int style) {
        if (fontName == null) {
            return Typeface.defaultFromStyle(style);
        }

        Typeface tf = null;
        // Keys are stored lowercase and this lookup does not lowercase fontName, so a mixed-case
        // name finds no file here and goes to the fallbacks.
        File file = fontFileMap.get(fontName);
        if (file != null) {
            // Cache hits compare File references with ==; this matches because fontFileMap returns
            // the same File object that createTypeface stored, until a refresh puts a new object
            // in the map.
            for (int i = 0; i < typefaceCache.size(); ++i) {
                if (typefaceCache.get(i).file == file) {
                    return typefaceCache.get(i).typeface;
                }
            }
            tf = createTypeface(fontName, file);
        }

        if (tf == null) {
            if (fontName.compareToIgnoreCase("ZY-CODE") == 0) {
                tf = Typeface.MONOSPACE;
            } else if (fontName.compareToIgnoreCase("ZY-SERIF") == 0) {
                tf = Typeface.SERIF;
            } else if (fontName.compareToIgnoreCase("ZY-SYMBOL") == 0) {
                tf = Typeface.SANS_SERIF;
            } else {
                // Reached for every name not resolved by its own file or one of the three generic
                // aliases.
                if (ReadSettingsManager.getInstance().getReadConfig().useSystemFont) {
                    tf = Typeface.defaultFromStyle(style);
                } else {
                    String defaultFont = ReadSettingsManager.getInstance().getReadConfig().dayFontFamily;
                    file = fontFileMap.get(defaultFont);
                    if (file != null) {
                        for (int i = 0; i < typefaceCache.size(); ++i) {
                            if (typefaceCache.get(i).file == file) {
                                return typefaceCache.get(i).typeface;
                            }
                        }
                        // The loaded Typeface is cached under the default font's file, so later
                        // fallbacks of this kind hit the cache.
                        tf = createTypeface(fontName, file);
                    }
                    if (tf == null) {
                        tf = Typeface.defaultFromStyle(style);
                    }
                }
            }
        }
        return tf;
    }

    /**
     * True for a name that is an exact key of fontFileMap, or for any of the three generic aliases
     * in any case.
     */
    @Override
    public boolean isSupportFont(String fonts) {
        boolean supportFont = fontFileMap.containsKey(fonts);
        return supportFont || fonts.compareToIgnoreCase("ZY-CODE") == 0
                || fonts.compareToIgnoreCase("ZY-SERIF") == 0
                || fonts.compareToIgnoreCase("ZY-SYMBOL") == 0;
    }

    /**
     * 刷新字体.
     *
     * @param filename 字体文件所在目录
     */
    @Override
    public void refreshFonts(File filename) {
        // Rebuilds the registry from scratch. The file map and name list are emptied first, so if
        // external storage is not mounted the result holds no fonts, not even system ones. If the
        // storage check itself throws, the error is logged and the scan goes on.
        fontFileMap.clear();
        fontNames.clear();
        try {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return;
            }
        } catch (Throwable e) {
            LogUtil.E("log", e.getMessage());
        }
        if (filename.exists()) {
            // list() is used only to walk the directory. accept registers each font file as a side
            // effect and always returns false, so the returned array is discarded. For a
            // subdirectory it calls list with this same filter, which recurses through the whole
            // tree.
            filename.list(new FilenameFilter() {
                String path = null;
                String fontName = null;
                File fontFile = null;

                @Override
                public boolean accept(File dir, String filename) {
                    File file = new File(dir, filename);
                    if (file.isFile()) {
                        path = dir + "/" + filename;
                        try {
                            // Any exception while reading or lowercasing the name is ignored and
                            // the file is skipped.
                            fontName = nameResolver.getFontName(path).toLowerCase();
                            if (fontName == null) {
                                return true;
                            }
                            fontFile = new File(path);
                            fontFileMap.put(fontName, fontFile);
                            fontNames.add(fontName);
                        } catch (Exception e) {
                        }
                    } else {
                        file.list(this);
                    }
                    return false;
                }

            });
        }
        // System fonts are added after the scan, so one whose alias equals a name read from
        // storage replaces that file.
        for (int i = 0; i < systemFontPaths.length; i++) {
            File f = new File(systemFontPaths[i][1]);
            if (f.exists()) {
                fontFileMap.put(systemFontPaths[i][0].toLowerCase(), f);
                fontNames.add(systemFontPaths[i][0].toLowerCase());
            }
        }

        // 建立别名映射关系
        registerAllAliases();
    }

    /**
     * Empties the file map and name list; fontNameMap and the Typeface cache keep their contents.
     */
    @Override
    public void releaseFonts() {
        fontFileMap.clear();
        fontNames.clear();
    }

    /**
     * Fixed answers: this check reports no font, getHyFontPath gives no path, and
     * isSystemFontSupport accepts every face.
     */
    @Override
    public boolean isHyFontSupport(String face) {
        return false;
    }

    @Override
    public boolean isSystemFontSupport(String face) {
        return true;
    }

    @Override
    public String getHyFontPath(String fonName) {
        return null;
    }

    /**
     * Batch form of isSupportFont. Each of the first len names is lowercased before lookup, and
     * ret[i] is only ever set to true, so entries for unsupported names keep whatever the caller
     * stored. Both arrays need at least len elements, and the names must be non-null.
     */
    @Override
    public void isSupportFont(String[] fontName, int len, boolean[] ret) {
        String fontNameLower = null;
        for (int i = 0; i < len; ++i) {
            fontNameLower = fontName[i].toLowerCase();
            boolean supportFont = fontFileMap.containsKey(fontNameLower);
            if (supportFont || fontNameLower.compareToIgnoreCase("ZY-CODE") == 0
                    || fontNameLower.compareToIgnoreCase("ZY-SERIF") == 0
                    || fontNameLower.compareToIgnoreCase("ZY-SYMBOL") == 0) {
                LogUtil.E("log", "support font:" + fontNameLower);
                ret[i] = true;
            }
        }
    }
}
