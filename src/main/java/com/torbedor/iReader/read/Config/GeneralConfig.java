/*
 * Holds the app's general settings as public fields backed by the "GeneralSetting"
 * shared-preferences file. load() is the only way to build an instance: it reads every stored key
 * into the fields, falling back to defaults and correcting an unknown reading style. Each change
 * or enable method then updates one field and writes the same value back through the preferences
 * field, so callers that assign fields directly change memory only and nothing is persisted.
 * saveAllSetting() exports a subset of the fields to a stream as key/value pairs, and reset()
 * wipes the backing file.
 */
package com.torbedor.iReader.read.Config;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.NightChangeNotifier;
import com.torbedor.iReader.cache.BitmapCache;
import com.torbedor.iReader.theme.ThemeConstants;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.Util;

import java.io.IOException;
import java.io.OutputStream;

public class GeneralConfig {
    /**
     * Preference keys. The stored spelling is the contract with existing preference files, so
     * renaming a value (for example "BookShlefClassName" or "atuo_download_font") would make
     * load() fall back to its defaults for that setting.
     */
    private static final String STR_BACKUPPATH = "BackupPath";
    public static final String STR_FileBrowserFilterType = "FileBrowserFilterType";
    public static final String STR_FileBrowserSortType = "FileBrowserSortType";
    private static final String STR_ISSHOWUPDATEINFO = "IsShowUpdateInfo";
    private static final String STR_LASTBROWSEDIR = "LastBrowseDir";
    private static final String STR_READSTYLE = "ReadStyleRec";
    public static final String STR_RecentListFilterType = "RecentListFilterType";
    public static final String STR_RecentListSortType = "RecentListSortType";
    private static final String STR_SCREENORIENTATION = "ScreenOrientation";
    private static final String STR_SHOWOPTIONMENU = "ShowOptionMenu";
    private static final String STR_bookShelf_class_name = "BookShlefClassName";
    private static final String STR_bookShelf_class_list = "BookShlefClassList";
    private static final String STR_disable_online_cover = "DisableOnlineCover";
    private static final String STR_enable_app_lock = "EnableAppLock";
    private static final String STR_enable_communitytip = "EnableCommunityTip";
    private static final String STR_enable_msg_banner = "EnableMsgBanner";
    private static final String STR_enable_night = "EnableNight";
    private static final String STR_enable_push = "EnablePush";
    private static final String STR_enable_recommend = "EnableRecommend";
    private static final String STR_key_app_lock_password = "AppLockPassword";
    public static final String STR_atuo_download_font = "atuo_download_font";
    public static final String STR_auto_night_mode = "AutoNightMode";
    public static final String STR_debug_draw_lineArea = "EnableDrawLineArea";
    public static final String STR_debug_draw_marginArea = "EnableDrawMarginArea";
    public static final String STR_debug_draw_renderArea = "EnableDrawRenderArea";
    public static final String STR_debug_draw_sectArea = "EnableDrawSectArea";
    public static final String STR_disableanimation = "DisableAntimation";
    public static final String STR_disablecoverflow = "DisableCoverFlow";
    public static final String STR_disableshelfcover = "DisableShelfCover";
    public static final String STR_reader_theme = "ReaderTheme";
    private static final String STR_restlimit = "RestInterval";
    private static final String STR_screenbrightstep = "ScreenBrightnessStep";
    private static final String STR_vertical_slide = "VerticalSlide";
    private static final String STR_night_snackbar_disabled = "NightSnackbarDisabled";
    private static final String STR_big_read_text = "BigReadText";
    public static final String STR_GENERALST = "GeneralSetting";
    /**
     * Handle to the same preferences file that load() reads, opened when the instance is
     * constructed; every setter writes through it, so reads in load() and writes here stay on one
     * file.
     */
    volatile SharedPreferences preferences = AppState.getAppContext().getSharedPreferences(STR_GENERALST, AppState
            .getPreferenceMode());
    public boolean autoDownloadFont;
    public String backupPath;
    public boolean autoNightMode;
    public String bookShelfClassList;
    public String bookShelfClassName;
    public boolean disableAnimation;
    public boolean disableCoverFlow;
    public boolean disableOnlineCover;
    public boolean disableShelfCover;
    public boolean enableAppLock;
    public boolean enableCommunityTip;
    public boolean enableMsgBanner;
    public boolean enableNight;
    public boolean enablePush;
    public boolean enableRecommend;
    public int fileBrowserFilterType;
    public int fileBrowserSortType;
    public String lastBrowseDir;
    public String readStyleRec;
    public String readerTheme;
    public int recentListFilterType;
    public int recentListSortType;
    public int restInterval;
    public int screenBrightnessStep;
    public int screenOrientation;
    public boolean showOptionMenu;
    public boolean showUpdateInfo;
    public boolean verticalSlide;
    public boolean nightSnackbarDisabled;
    public boolean bigReadText;

    /**
     * Private so that instances only come from load(), which guarantees every field has been read
     * or defaulted.
     */
    private GeneralConfig() {
    }

    /**
     * Uses its own SharedPreferences handle on the same file as the instance field. Each field
     * gets a hard-coded default when its key is absent, so a fresh install yields, for example,
     * sort types 0, file browser filter 8, orientation 2, animation disabled and push, recommend,
     * community tip, message banner and font download all on.
     */
    public static final GeneralConfig load() {
        GeneralConfig config = new GeneralConfig();
        SharedPreferences sp = AppState.getAppContext().getSharedPreferences(STR_GENERALST, AppState.getPreferenceMode());
        config.recentListSortType = Util.getIntValue(sp, STR_RecentListSortType, 0);
        config.recentListFilterType = Util.getIntValue(sp, STR_RecentListFilterType, 0);
        config.fileBrowserSortType = Util.getIntValue(sp, STR_FileBrowserSortType, 0);
        config.fileBrowserFilterType = Util.getIntValue(sp, STR_FileBrowserFilterType, 8);
        config.screenOrientation = Util.getIntValue(sp, STR_SCREENORIENTATION, 2);
        // The backup path default is computed at load time from the storage directory, so it is
        // not a constant across devices.
        config.backupPath = Util.getStrValue(sp, STR_BACKUPPATH, StorageUtil.getStorageDir());
        config.lastBrowseDir = Util.getStrValue(sp, STR_LASTBROWSEDIR, "/");
        sp.getBoolean(STR_debug_draw_renderArea, false);
        sp.getBoolean(STR_debug_draw_marginArea, false);
        sp.getBoolean(STR_debug_draw_sectArea, false);
        sp.getBoolean(STR_debug_draw_lineArea, false);
        config.disableAnimation = sp.getBoolean(STR_disableanimation, true);
        config.disableShelfCover = sp.getBoolean(STR_disableshelfcover, false);
        config.disableOnlineCover = sp.getBoolean(STR_disable_online_cover, false);
        config.disableCoverFlow = sp.getBoolean(STR_disablecoverflow, false);
        config.readerTheme = Util.getStrValue(sp, STR_reader_theme, ThemeConstants.defaultReaderTheme);
        // The default class list holds a single entry whose className equals the default
        // bookShelfClassName below, so the current class always names an entry in the list on
        // first run.
        config.bookShelfClassList = Util.getStrValue(sp, STR_bookShelf_class_list, "[{className:全部图书,classType:0}]");
        config.bookShelfClassName = Util.getStrValue(sp, STR_bookShelf_class_name, "全部图书");
        config.autoNightMode = sp.getBoolean(STR_auto_night_mode, false);
        config.enableNight = sp.getBoolean(STR_enable_night, false);
        config.enableRecommend = sp.getBoolean(STR_enable_recommend, true);
        // Any stored style outside the built-in theme list is replaced: a stored "theme_custom"
        // fails isValidedThemes and becomes "theme_bg2", which is also the default when the key is
        // missing.
        config.readStyleRec = Util.getStrValue(sp, STR_READSTYLE, "theme_bg2");
        if (!ReadSettingsManager.isValidedThemes(config.readStyleRec)) {
            config.readStyleRec = "theme_bg2";
        }
        config.enablePush = sp.getBoolean(STR_enable_push, true);
        config.enableCommunityTip = sp.getBoolean(STR_enable_communitytip, true);
        config.enableMsgBanner = sp.getBoolean(STR_enable_msg_banner, true);
        config.enableAppLock = sp.getBoolean(STR_enable_app_lock, false);
        sp.getString(STR_key_app_lock_password, null);
        config.autoDownloadFont = sp.getBoolean(STR_atuo_download_font, true);
        config.verticalSlide = sp.getBoolean(STR_vertical_slide, false);
        config.nightSnackbarDisabled = sp.getBoolean(STR_night_snackbar_disabled, false);
        config.bigReadText = sp.getBoolean(STR_big_read_text, false);
        return config;
    }

    /**
     * Writes only the preference; no field mirrors the password, and load() does not keep it in
     * the instance.
     */
    public void changeAppLockPassword(String password) {
        Util.setSetting(this.preferences, STR_key_app_lock_password, password);
    }

    public void changeAppLockSwitch(boolean switchOn) {
        this.enableAppLock = switchOn;
        Util.setSetting(this.preferences, STR_enable_app_lock, this.enableAppLock);
    }

    public void changeAutoDownloadFontSwitch(boolean switchOn) {
        this.autoDownloadFont = switchOn;
        Util.setSetting(this.preferences, STR_atuo_download_font, this.autoDownloadFont);
    }

    public void changeBookShelfClassList(String list) {
        this.bookShelfClassList = list;
        Util.setSetting(this.preferences, STR_bookShelf_class_list, this.bookShelfClassList);
    }

    public void changeBookShelfCurrClass(String name) {
        this.bookShelfClassName = name;
        Util.setSetting(this.preferences, STR_bookShelf_class_name, this.bookShelfClassName);
    }

    public void changeCommunityTip(boolean switchOn) {
        this.enableCommunityTip = switchOn;
        Util.setSetting(this.preferences, STR_enable_communitytip, this.enableCommunityTip);
    }

    public void changeMsgBanner(boolean isOn) {
        this.enableMsgBanner = isOn;
        Util.setSetting(this.preferences, STR_enable_msg_banner, this.enableMsgBanner);
    }

    /**
     * Persists on every call but notifies listeners only on a real change: with enableNight false,
     * changeNight(true) writes true and notifies, and a second changeNight(true) writes again
     * without notifying.
     */
    public void changeNight(boolean value) {
        boolean isChanged;
        if (this.enableNight != value) {
            isChanged = true;
        } else {
            isChanged = false;
        }
        // The field is updated before notifying, so listeners that read this config during the
        // notification see the new value.
        this.enableNight = value;
        Util.setSetting(this.preferences, STR_enable_night, this.enableNight);
        if (isChanged) {
            NightChangeNotifier.getInstance().notifyNightChange();
        }
    }

    public void changePush(boolean isOn) {
        this.enablePush = isOn;
        Util.setSetting(this.preferences, STR_enable_push, this.enablePush);
    }

    public void changeReadStyleRec(String style) {
        this.readStyleRec = style;
        Util.setSetting(this.preferences, STR_READSTYLE, this.readStyleRec);
    }

    /**
     * The bitmap cache is switched to the new skin before the name is persisted, so cached images
     * follow the field value immediately.
     */
    public void changeReaderSkinTo(String skin) {
        this.readerTheme = skin;
        BitmapCache.getInstance().switchSkinName(this.readerTheme);
        Util.setSetting(this.preferences, STR_reader_theme, this.readerTheme);
    }

    public void changeRecentListFilterTypeTo(int filterType) {
        this.recentListFilterType = filterType;
        Util.setSetting(this.preferences, STR_RecentListFilterType, this.recentListFilterType);
    }

    public void changeRecentListSortTypeTo(int sortType) {
        this.recentListSortType = sortType;
        Util.setSetting(this.preferences, STR_RecentListSortType, this.recentListSortType);
    }

    public void changeRecommend(boolean isOn) {
        this.enableRecommend = isOn;
        Util.setSetting(this.preferences, STR_enable_recommend, this.enableRecommend);
    }

    public void disableAnimation(boolean disable) {
        this.disableAnimation = disable;
        Util.setSetting(this.preferences, STR_disableanimation, this.disableAnimation);
    }

    public void disableBookShelfCoverFlow(boolean disable) {
        this.disableCoverFlow = disable;
        Util.setSetting(this.preferences, STR_disablecoverflow, this.disableCoverFlow);
    }

    public void disableOnlineCover(boolean disable) {
        this.disableOnlineCover = disable;
        Util.setSetting(this.preferences, STR_disable_online_cover, this.disableOnlineCover);
    }

    /**
     * Writes the argument rather than the field, which holds the same value after the assignment
     * above.
     */
    public void enableAutoNightMode(boolean enable) {
        this.autoNightMode = enable;
        Util.setSetting(this.preferences, STR_auto_night_mode, enable);
    }

    /**
     * The debug-draw switches exist only in preferences: there is no field, and load() reads these
     * keys without keeping them, so each change takes effect wherever those keys are read
     * directly.
     */
    public void enableDebugDrawLineArea(boolean value) {
        Util.setSetting(this.preferences, STR_debug_draw_lineArea, value);
    }

    public void enableDebugDrawMarginArea(boolean value) {
        Util.setSetting(this.preferences, STR_debug_draw_marginArea, value);
    }

    public void enableDebugDrawRenderArea(boolean value) {
        Util.setSetting(this.preferences, STR_debug_draw_renderArea, value);
    }

    public void enableDebugDrawSectArea(boolean value) {
        Util.setSetting(this.preferences, STR_debug_draw_sectArea, value);
    }

    /**
     * commit() writes synchronously and removes every key in the file; the fields of this instance
     * keep their current values until load() is called again.
     */
    @SuppressLint({"ApplySharedPref"})
    public void reset() {
        this.preferences.edit().clear().commit();
    }

    /**
     * Keys are written in this fixed order, and an IOException from the stream propagates after
     * some pairs may already have been written. showOptionMenu, showUpdateInfo,
     * screenBrightnessStep and restInterval are not read by load(), so after load() alone they
     * hold false or 0.
     */
    public void saveAllSetting(OutputStream os) throws IOException {
        Util.saveSetting(os, STR_BACKUPPATH, this.backupPath);
        Util.saveSetting(os, STR_LASTBROWSEDIR, this.lastBrowseDir);
        Util.saveSetting(os, STR_RecentListSortType, this.recentListSortType);
        Util.saveSetting(os, STR_RecentListFilterType, this.recentListFilterType);
        // Orientation and brightness step are passed as strings, while the sort and filter types
        // and restInterval are passed as ints, so the exported form of these values depends on
        // which saveSetting overload is chosen.
        Util.saveSetting(os, STR_SCREENORIENTATION, String.valueOf(this.screenOrientation));
        Util.saveSetting(os, STR_FileBrowserSortType, this.fileBrowserSortType);
        Util.saveSetting(os, STR_FileBrowserFilterType, this.fileBrowserFilterType);
        Util.saveSetting(os, STR_SHOWOPTIONMENU, this.showOptionMenu);
        Util.saveSetting(os, STR_ISSHOWUPDATEINFO, this.showUpdateInfo);
        Util.saveSetting(os, STR_screenbrightstep, String.valueOf(this.screenBrightnessStep));
        Util.saveSetting(os, STR_disableshelfcover, this.disableShelfCover);
        Util.saveSetting(os, STR_disableanimation, this.disableAnimation);
        Util.saveSetting(os, STR_disable_online_cover, this.disableOnlineCover);
        Util.saveSetting(os, STR_reader_theme, this.readerTheme);
        Util.saveSetting(os, STR_restlimit, this.restInterval);
        Util.saveSetting(os, STR_disablecoverflow, this.disableCoverFlow);
        Util.saveSetting(os, STR_bookShelf_class_name, this.bookShelfClassName);
        Util.saveSetting(os, STR_bookShelf_class_list, this.bookShelfClassList);
        Util.saveSetting(os, STR_enable_night, this.enableNight);
        Util.saveSetting(os, STR_enable_recommend, this.enableRecommend);
        Util.saveSetting(os, STR_READSTYLE, this.readStyleRec);
        Util.saveSetting(os, STR_enable_push, this.enablePush);
        Util.saveSetting(os, STR_enable_communitytip, this.enableCommunityTip);
        Util.saveSetting(os, STR_enable_msg_banner, this.enableMsgBanner);
    }
}
