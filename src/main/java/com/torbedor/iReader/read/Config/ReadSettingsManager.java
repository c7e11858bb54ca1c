/*
 * Central access point for reading configuration: one shared instance lazily loads the user store,
 * the general settings and the read configuration, and holds summaries of the available themes,
 * styles and layouts. load() runs the preference-directory scan that fills the three summary maps
 * and then reloads both configs, whereas the individual getters load a config only if it is still
 * null. The maps are returned live and stay empty until load() has run. isValidedThemes is static
 * so GeneralConfig.load() can validate a style without an instance, and saveToZipFile archives
 * three preference files.
 */
package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.ReadComponent.ReadModule.Config.Config_Read_Layout;
import com.torbedor.ReadComponent.ReadModule.Config.Config_Read_Style;
import com.torbedor.ReadComponent.ReadModule.Config.Config_Read_Summary;
import com.torbedor.ReadComponent.ReadModule.Config.Config_Read_Theme;
import com.torbedor.ReadComponent.ReadModule.Config.Config_UserStore;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.ZipUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReadSettingsManager {
    /**
     * Fixed set of theme names accepted by isValidedThemes; a name missing here is excluded from
     * the themes map and replaced when GeneralConfig loads it as the reading style.
     */
    private static final String[] builtinThemes = {"theme_bg1", "theme_bg2", "theme_bg3", "theme_bg_huyan", "theme_pager", "theme_user"};
    private static ReadSettingsManager instance = null;
    private Config_Read readConfig;
    /**
     * LinkedHashMaps keep insertion order, which is the sorted order produced by scanThemeFiles,
     * keyed by preference file name.
     */
    private Map<String, Config_Read_Summary> themes = new LinkedHashMap();
    private Map<String, Config_Read_Summary> styles = new LinkedHashMap();
    private Map<String, Config_Read_Summary> layouts = new LinkedHashMap();
    private GeneralConfig generalConfig;
    public boolean changed;
    private Config_UserStore userStore;

    private ReadSettingsManager() {
    }

    private void loadUserStore() {
        this.userStore = Config_UserStore.load();
    }

    private void loadGeneralConfig() {
        this.generalConfig = GeneralConfig.load();
    }

    private void loadReadConfig() {
        this.readConfig = Config_Read.load();
    }

    /**
     * Collects theme, style and layout summaries from the "theme*" preference files.
     * The filter is only used for its side effects and accepts no file.
     */
    private synchronized void scanThemeFiles() {
        final ArrayList<Config_Read_Summary> themes = new ArrayList<>();
        final ArrayList<Config_Read_Summary> styles = new ArrayList<>();
        final ArrayList<Config_Read_Summary> layouts = new ArrayList<>();
        // If the directory cannot be listed, File.list never calls the filter and all three maps
        // stay empty.
        File root = new File(AppPaths.getSharePrefsDir());
        root.list(new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                if (!filename.startsWith("theme")) {
                    return false;
                }
                // The user theme file gets a fixed summary without opening its preferences; weight
                // -1000 gives it a fixed place when sorted, and it is added to styles and layouts
                // unconditionally.
                if ("theme_user".equals(FileUtil.getNameNoPostfix(filename))) {
                    Config_Read_Summary themeSummary = new Config_Read_Summary();
                    String path = FileUtil.getNameNoPostfix(filename);
                    themeSummary.file = path;
                    themeSummary.file = path;
                    themeSummary.name = "@string/custom";
                    themeSummary.thumb = "";
                    themeSummary.weight = -1000;
                    if (isValidedThemes(path)) {
                        themes.add(themeSummary);
                    }
                    styles.add(themeSummary);
                    layouts.add(themeSummary);
                    return false;
                }
                // Every other "theme*" file is opened as preferences by its name without
                // extension; one file can contribute to any of the three lists, depending on which
                // name keys it contains.
                SharedPreferences sp = AppState.getAppContext().getSharedPreferences(FileUtil.getNameNoPostfix(filename), AppState
                        .getPreferenceMode());
                if (sp.contains("DayThemeName")) {
                    Config_Read_Summary themeSummary = new Config_Read_Summary();
                    themeSummary.file = FileUtil.getNameNoPostfix(filename);
                    themeSummary.name = sp.getString("DayThemeName", "@string/custom");
                    themeSummary.thumb = sp.getString("DayThumb", "");
                    themeSummary.weight = sp.getInt("ThemeWeight", 0);
                    // Only built-in names enter the themes list; styles and layouts are not
                    // filtered this way.
                    if (isValidedThemes(themeSummary.file)) {
                        themes.add(themeSummary);
                    }
                }
                if (sp.contains("StyleName")) {
                    Config_Read_Summary themeSummary = new Config_Read_Summary();
                    themeSummary.file = FileUtil.getNameNoPostfix(filename);
                    themeSummary.name = sp.getString("StyleName", "@string/custom");
                    themeSummary.thumb = sp.getString("StyleThumb", "");
                    themeSummary.weight = sp.getInt("StyleWeight", 0);
                    styles.add(themeSummary);
                }
                if (sp.contains("LayoutName")) {
                    Config_Read_Summary themeSummary = new Config_Read_Summary();
                    themeSummary.file = FileUtil.getNameNoPostfix(filename);
                    themeSummary.name = sp.getString("LayoutName", "@string/custom");
                    themeSummary.weight = sp.getInt("LayoutWeight", 0);
                    layouts.add(themeSummary);
                }
                return false;
            }
        });
        // Sorting uses Config_Read_Summary's natural ordering; if two summaries share a file name,
        // the later put replaces the value but the key keeps its first position.
        Collections.sort(themes);
        int len = themes.size();
        for (int i = 0; i < len; i++) {
            Config_Read_Summary s = themes.get(i);
            if (s != null) {
                this.themes.put(s.file, s);
            }
        }
        Collections.sort(styles);
        int len2 = styles.size();
        for (int i2 = 0; i2 < len2; i2++) {
            Config_Read_Summary s2 = styles.get(i2);
            if (s2 != null) {
                this.styles.put(s2.file, s2);
            }
        }
        Collections.sort(layouts);
        int len3 = layouts.size();
        for (int i3 = 0; i3 < len3; i3++) {
            Config_Read_Summary s3 = layouts.get(i3);
            if (s3 != null) {
                this.layouts.put(s3.file, s3);
            }
        }
    }

    /**
     * Creates the instance on first call without loading anything; callers get empty maps and null
     * configs until load() or a lazy getter runs.
     */
    public static ReadSettingsManager getInstance() {
        if (instance == null) {
            instance = new ReadSettingsManager();
        }
        return instance;
    }

    public static boolean isValidedThemes(String theme) {
        return Arrays.asList(builtinThemes).contains(theme);
    }

    /**
     * The three config getters share one lazily loaded read configuration and delegate the id
     * lookup to it.
     */
    public Config_Read_Layout getConfigReadLayout(String id) {
        if (this.readConfig == null) {
            loadReadConfig();
        }
        return this.readConfig.getConfigReadLayout(id);
    }

    public Config_Read_Style getConfigReadStyle(String id) {
        if (this.readConfig == null) {
            loadReadConfig();
        }
        return this.readConfig.getConfigReadStyle(id);
    }

    public Config_Read_Theme getConfigReadTheme(String id) {
        if (this.readConfig == null) {
            loadReadConfig();
        }
        return this.readConfig.getConfigReadTheme(id);
    }

    public Config_UserStore getConfig_UserStore() {
        if (this.userStore == null) {
            loadUserStore();
        }
        return this.userStore;
    }

    public GeneralConfig getGeneralConfig() {
        if (this.generalConfig == null) {
            loadGeneralConfig();
        }
        return this.generalConfig;
    }

    public Map<String, Config_Read_Summary> getLayouts() {
        return this.layouts;
    }

    public Config_Read getReadConfig() {
        if (this.readConfig == null) {
            loadReadConfig();
        }
        return this.readConfig;
    }

    public Map<String, Config_Read_Summary> getStyles() {
        return this.styles;
    }

    public Map<String, Config_Read_Summary> getThemes() {
        return this.themes;
    }

    /**
     * Order matters: the scan fills the maps, and both configs are reloaded even if a getter
     * already created them, replacing the earlier instances.
     */
    public void load() {
        scanThemeFiles();
        loadReadConfig();
        loadGeneralConfig();
    }

    /**
     * Archives the read settings, the user theme and the general settings files, the last being
     * the file GeneralConfig uses; any exception from zipping is reported only as false.
     */
    public boolean saveToZipFile(String path) {
        List<String> fileListNeedBakup = new ArrayList<>();
        fileListNeedBakup.add(AppPaths.getSharePrefsDir() + "ReadSetting.xml");
        fileListNeedBakup.add(AppPaths.getSharePrefsDir() + "theme_user.xml");
        fileListNeedBakup.add(AppPaths.getSharePrefsDir() + "GeneralSetting.xml");
        try {
            ZipUtils.ZipFiles(fileListNeedBakup, path);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
