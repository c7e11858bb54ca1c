package com.torbedor.iReader.theme;

/**
 * The built-in reader skin's name and what every theme does with skins.
 */
public interface ThemeConstants {
    String defaultSkinName = "经典白";
    String defaultSkin = defaultSkinName;
    String defaultReaderTheme = defaultSkinName;

    /** Applies the skin. */
    void doSkin(String skin_version);

    boolean isCurrDefaultSkin(String skin_version);

    boolean loadThemeCheckXML(int id);

    void addThemeByThemeName(String dir);

    void updateThemeByThemeName(String dir);

    void deleteThemeByThemeName(String dir);
}
