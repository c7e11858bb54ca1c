/*
 * Loads the reader's settings from the "ReadSetting" shared preferences into one Config_Read
 * object, resolves the theme, style and layout names stored there into Config_Read_Theme,
 * Config_Read_Style and Config_Read_Layout objects, and turns all of it into a RenderConfig for
 * drawing. load() is the only way to get an instance, and it fills theme, style and layout, which
 * buildRenderConfig(), getEnableFlag(), isNightMode() and the change methods then use without null
 * checks. Most change methods update the in-memory field, push the affected values into a
 * RenderConfig when one is passed in, and write the value through Util.setSetting under the same
 * key load() reads. The default theme, style, layout and two-page values are static and shared,
 * and the private constructor overwrites them from the device's screen class.
 */
package com.torbedor.iReader.read.Config;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.torbedor.ReadComponent.ReadModule.Config.Config_Read_Layout;
import com.torbedor.ReadComponent.ReadModule.Config.Config_Read_Style;
import com.torbedor.ReadComponent.ReadModule.Config.Config_Read_Theme;
import com.torbedor.ReadComponent.ReadModule.util.ReadColorSupportUtil;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.DisplayConfig;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;

/**
 * The constructor is private, so every instance comes from load() with its fields already read
 * from preferences and its theme, style and layout objects already loaded.
 */
public class Config_Read
{
    /**
     * Shared fallbacks for the UseThemeFile, UseStyleFile, UseLayoutFile and EnableTwoPage keys;
     * they only get their real values when an instance is constructed, so load() builds its
     * instance before reading any preference that falls back to them.
     */
    public static String      defaultThemeName;
    public static String      defaultStyleName;
    public static String      defaultLayoutName;
    public static boolean     defaultEnableTwoPage;
    public static int         reservedInt;
    /**
     * After load() this names a style whose file exists at AppPaths.getSharePrefsPathName(name),
     * or is "theme_user" when it does not.
     */
    public String             styleFile;
    public String             layoutFile;
    /**
     * Holds a ReadMode constant's name as text, defaulting to "Read"; changeReadModeTo stores
     * mode.name() in the same form.
     */
    public String             readMode;
    public int                customLightUpTime;
    public int                readProgStyle;
    public int                readProgressMode;
    public int                bookEffectMode;
    public int                autoScrollMode;
    public int                autoScrollSpeed;
    public int                ttsMode;
    public int                ttsSpeed;
    public String             ttsVoiceLocal;
    public String             ttsVoiceOnline;
    public String             ttsVoiceNameLocal;
    public String             ttsVoiceNameOnline;
    public int                screenDirection;
    public int                ebk3CacheChapLen;
    public String             readNightPath;
    public boolean            protectEyesMode;
    public boolean            protectEyesPop;
    public int                protectEyesColor;
    public int                protectEyesIntensity;
    public int                protectEyesDim;
    public boolean            cartoonNetAlert;
    public boolean            sensorEnable;

    public boolean            cartoonDoubleClickZoom;
    /**
     * Kept in the unit Util.pixelToIn returns, and converted back with Util.inToPixel when a
     * RenderConfig is built, so it does not depend on screen density.
     */
    public float              fontSize;
    public boolean            reservedFlag;

    public float              brightness;
    public boolean            autoBrightness;
    public boolean            hvLayout;
    public float              neightBrightness;
    public boolean            neightAutoBrightness;
    /**
     * The three objects loaded from useThemeFile, styleFile and layoutFile; the render values
     * pushed into a RenderConfig are read from these, not from the name fields.
     */
    public Config_Read_Theme  theme;
    public Config_Read_Style  style;
    public Config_Read_Layout layout;

    public boolean            enableTwoPage;
    public boolean            showSysBar;
    public boolean            showImmersive;
    public boolean            showLastLine;
    public boolean            volumeKey;
    public boolean            enableRealBook;
    public boolean            enableIndent;
    public boolean            showTopInfoBar;
    public boolean            showBottomInfoBar;
    public boolean            showBatteryNumber;
    public boolean            fullScreenNextPage;
    public boolean            showPositionByPage;
    public boolean            autoCloudSync;
    public boolean            bitmapEdger;
    public boolean            epubChangeFont;
    public boolean            sendIdeaOnlyForself;
    public boolean            cartoonDanmu;
    public boolean            gestureKey;
    public boolean            enableFanJian;
    public boolean            useSystemFont;
    public boolean            restrictEffectMode;
    public boolean            turnAreaBesidePoints;
    public boolean            closeReadAddPic;

    public static enum ReadMode {
        Read, Scroll, Select, Edit, AutoScroll
    }

    /**
     * Replaced in the constructor by the value for the device's screen class, so the 0.12 here is
     * never the final default; it feeds both the FontSize fallback and RenderConfig's default font
     * size.
     */
    private float          defaultFontSize = 0.12f;

    public String          dayFontFamily;                           // 中文字体
    public String          dayFontEnFamily;                         //  英文字体
    public String          useThemeFile;

    public SharedPreferences prefs;

    /**
     * Gives the shared defaults defined empty values until the first instance is built; code that
     * reads them before any load() call sees empty names and false.
     */
    static
    {
        defaultThemeName = "";
        defaultStyleName = "";
        defaultLayoutName = "";
        defaultEnableTwoPage = false;
    }

    /**
     * Sets the shared defaults as a side effect: the theme default is always theme_bg2 and style
     * and layout share one name, so only the font size depends on the screen class, 0.135 for FIVE
     * and SIX and 0.12 for every other class.
     */
    private Config_Read()
    {
        defaultThemeName = "theme_bg2";
        switch (DeviceInforPlugin.getScreenInch())
        {
            case FIVE:
            case SIX:
                defaultStyleName = "theme_layout_phone35_chuban";
                defaultLayoutName = "theme_layout_phone35_chuban";
                defaultFontSize = 0.135f;
                defaultEnableTwoPage = false;
                break;
            case THREE:
            case FOUR:
            default:
                defaultStyleName = "theme_layout_phone35_chuban";
                defaultLayoutName = "theme_layout_phone35_chuban";
                defaultFontSize = 0.12f;
                defaultEnableTwoPage = false;
                break;
        }
        // The same ReadSetting file that load() reads, kept so each change method can write back
        // to it.
        prefs = AppState.getAppContext().getSharedPreferences("ReadSetting",
                 AppState.getPreferenceMode());
    }

    // 加载读书配置信息
    public final static Config_Read load()
    {
        // Must come first: constructing sets defaultThemeName, defaultStyleName,
        // defaultLayoutName, defaultEnableTwoPage and defaultFontSize, which the reads below use
        // as fallbacks.
        Config_Read cfg = new Config_Read();
        SharedPreferences prefs = AppState.getAppContext().getSharedPreferences("ReadSetting",
                                   AppState.getPreferenceMode());
        // Each second argument is the value used when the key has never been written, so a fresh
        // install starts with these numbers, for example brightness 0.5 and night brightness 0.2.
        cfg.readMode = prefs.getString("ReadMode", Config_Read.ReadMode.Read.name());
        cfg.fontSize = prefs.getFloat("FontSize", cfg.defaultFontSize);
        cfg.brightness = prefs.getFloat("Brightness", 0.5f);
        cfg.autoBrightness = prefs.getBoolean("AutoBrightness", true);
        cfg.neightBrightness = prefs.getFloat("NeightBrightness", 0.2f);
        cfg.neightAutoBrightness = prefs.getBoolean("NeightAutoBrightness", true);
        // These three names are only candidates here; the checks below may replace them before any
        // theme, style or layout object is loaded.
        cfg.useThemeFile = prefs.getString("UseThemeFile", defaultThemeName);
        cfg.styleFile = prefs.getString("UseStyleFile", defaultStyleName);
        cfg.layoutFile = prefs.getString("UseLayoutFile", defaultLayoutName);
        boolean defaultEnableOpenGL = true;
        boolean enableOpenGL = defaultEnableOpenGL;
        if (!(DeviceInforPlugin.brand == null || DeviceInforPlugin.model == null
                || !DeviceInforPlugin.brand.equalsIgnoreCase("meizu") || !DeviceInforPlugin.model
                .equalsIgnoreCase("m040")))
        {
            enableOpenGL = prefs.getBoolean("EnableOpenGL", defaultEnableOpenGL);
        } else
        {
            enableOpenGL = prefs.getBoolean("EnableOpenGL", defaultEnableOpenGL);
        }
        prefs.getBoolean("EnableChmZoom", false);
        cfg.enableTwoPage = prefs.getBoolean("EnableTwoPage", Config_Read.defaultEnableTwoPage);
        prefs.getBoolean("EnableRestMind", true);
        cfg.showSysBar = prefs.getBoolean("EnableShowSysBar", false);
        cfg.showImmersive = prefs.getBoolean("EnableShowImmersive", true);
        cfg.showLastLine = prefs.getBoolean("ShowLastLine", false);
        cfg.volumeKey = prefs.getBoolean("VolumeKey", true);
        prefs.getBoolean("EnableCustomLightUp", false);
        cfg.enableRealBook = prefs.getBoolean("EnableRealBook", false);
        cfg.enableIndent = prefs.getBoolean("EnableIndent", true);
        prefs.getBoolean("EnableAutoScroll", false);
        cfg.showTopInfoBar = prefs.getBoolean("EnableShowTopInfoBar", true);
        cfg.showBottomInfoBar = prefs.getBoolean("EnableShowBottomInfoBar", true);
        cfg.showBatteryNumber = prefs.getBoolean("EnableShowBatteryNumber", false);
        cfg.fullScreenNextPage = prefs.getBoolean("EnableFullScreenNextPage", false);
        cfg.showPositionByPage = prefs.getBoolean("EnableShowPositionByPage", false);
        cfg.customLightUpTime = prefs.getInt("CustomLightUpTime", 5);
        prefs.getInt("RestMindTime", 90);
        cfg.readProgStyle = prefs.getInt("CustomReadProgStyle", 0);
        cfg.readProgressMode = prefs.getInt("CustomReadProgressMode", 1);
        cfg.bookEffectMode = prefs.getInt("BookEffectMode", 3);
        cfg.autoScrollMode = prefs.getInt("AutoScrollMode", 0);
        cfg.autoScrollSpeed = prefs.getInt("AutoScrollSpeed", 26);
        cfg.ttsMode = prefs.getInt("TTSMode", 1);
        cfg.ttsSpeed = prefs.getInt("TTSSpeed", 50);
        cfg.ttsVoiceLocal = prefs.getString("TTSVoiceL", "##_##_##");
        cfg.ttsVoiceOnline = prefs.getString("TTSVoiceO", "##_##_##");
        cfg.ttsVoiceNameLocal = prefs.getString("TTSVoiceNameL", "");
        cfg.ttsVoiceNameOnline = prefs.getString("TTSVoiceNameO", "");
        prefs.getInt("TTSRestMindTime", 60);
        prefs.getInt("TTSExitTimeout", -1);
        cfg.screenDirection = prefs.getInt("ScreenDirection", 0);

        cfg.ebk3CacheChapLen = Util.getIntValue(prefs, "Ebk3CacheChapLen", 5);
        cfg.dayFontFamily = prefs.getString("DayFontFamily", "方正悠黑");
        cfg.dayFontEnFamily = prefs.getString("DayFontEnFamily", "Noto Serif");
        // A stored theme survives only when ReadSettingsManager accepts it or it is the night
        // theme theme_bg_yejian7; any other name falls back to the shared default, theme_bg2 after
        // construction.
        cfg.useThemeFile = (ReadSettingsManager.isValidedThemes(cfg.useThemeFile)
                || "theme_bg_yejian7".equals(cfg.useThemeFile)) ? cfg.useThemeFile
                : Config_Read.defaultThemeName;
        // Maps a stored name ending in "wangwen" to its "chuban" form, for example
        // "theme_layout_phone35_wangwen" becomes "theme_layout_phone35_chuban"; String.replace
        // changes every occurrence, not only the suffix.
        if (cfg.styleFile.endsWith("wangwen"))
        {
            cfg.styleFile = cfg.styleFile.replace("wangwen", "chuban");
        }
        // Style and layout names are kept only when their file exists; otherwise both fall back to
        // "theme_user", the same preferences file that reset() rewrites.
        cfg.styleFile = (FileUtil.isExist(AppPaths.getSharePrefsPathName(cfg.styleFile)) ? cfg.styleFile
                : "theme_user");
        cfg.layoutFile = (FileUtil.isExist(AppPaths.getSharePrefsPathName(cfg.layoutFile)) ? cfg.layoutFile
                : "theme_user");
        // Runs after all name checks so each loader receives the resolved name; the later
        // buildRenderConfig() depends on these three objects being set.
        cfg.theme = Config_Read_Theme.load(cfg.useThemeFile);
        cfg.style = Config_Read_Style.load(cfg.styleFile);
        // Loaded with 0 as the second argument; changeLayoutTo reloads with a book id and
        // changeLayoutModeTo with a face value instead.
        cfg.layout = Config_Read_Layout.load(cfg.layoutFile, 0);
        prefs.getBoolean("KEY_READ_ENABLE_ANNOTATION", true);
        // Set to the same night theme name that the theme check above accepts without validation.
        cfg.readNightPath = "theme_bg_yejian7";
        // These three defaults, 1500, 25 and 5, are the same values recoveryProtectEyesSetting()
        // writes back.
        cfg.protectEyesMode = prefs.getBoolean(
                "KEY_PROTECT_EYES_MODE", false);
        cfg.protectEyesPop = prefs.getBoolean(
                "KEY_PROTECT_EYES_POP", true);
        cfg.protectEyesColor = prefs.getInt(
                "KEY_PROTECT_EYES_COLOR", 1500);
        cfg.protectEyesIntensity = prefs.getInt(
                "KEY_PROTECT_EYES_INTENSITY", 25);
        cfg.protectEyesDim = prefs.getInt(
                "KEY_PROTECT_EYES_DIM",
                5);
        cfg.hvLayout = prefs.getBoolean("KEY_HVLAYOUT", false);
        cfg.autoCloudSync = prefs.getBoolean("AutoCloudSysch", true);
        cfg.cartoonDoubleClickZoom = prefs.getBoolean("DclickZoomable", true);
        cfg.cartoonNetAlert = prefs.getBoolean("cartoon_net_alert", true);
        cfg.sensorEnable = prefs.getBoolean("SensorEnable", true);
        cfg.cartoonDanmu = prefs.getBoolean("bookCartoon_danmu", true);
        prefs.getInt("CartoonReadMode", 0);
        prefs.getInt("ComicReadMode", 0);
        prefs.getInt("BookShelfSortMode", 3);
        cfg.bitmapEdger = prefs.getBoolean("BitmapEdger", false);
        cfg.epubChangeFont = prefs.getBoolean("EpubChangeFont", true);
        cfg.sendIdeaOnlyForself = prefs.getBoolean("setting_sendidea_onlyforself", false);
        cfg.gestureKey = prefs.getBoolean("GestureKey", false);
        cfg.enableFanJian = prefs.getBoolean("EnableFanJian", false);
        cfg.useSystemFont = prefs.getBoolean("UseSystemFont", false);
        cfg.restrictEffectMode = prefs.getBoolean("RestrictEffectMode", false);
        cfg.turnAreaBesidePoints = prefs.getBoolean("TurnAreaBesidePoints", false);
        cfg.closeReadAddPic = prefs.getBoolean("CloseReadAddPic", false);

        return cfg;
    }

    // 生成绘制配置的结构体(mRenderConfig)
    public RenderConfig buildRenderConfig()
    {
        // Builds a fresh RenderConfig from the current fields: sizes and spacing are converted
        // with Util.inToPixel, colours and background come from theme, spacing from style, and
        // paddings and margins from layout.
        RenderConfig mRenderConfig = new RenderConfig();

        // The info bar font is a fixed 0.08 before conversion and does not follow the reader's
        // font size.
        mRenderConfig.setInfobarFontSize(Util.inToPixel(AppState.getAppContext(), 0.08f));
        mRenderConfig.setFontSize(Util.inToPixel(AppState.getAppContext(), this.fontSize));

        // Uses the screen-class default chosen in the constructor, so the render side keeps both
        // the current and the default size.
        mRenderConfig.setDefFontSize(Util.inToPixel(AppState.getAppContext(),
                this.defaultFontSize));

        mRenderConfig.setFontColor(this.theme.fontColor);
        mRenderConfig.setBgColor(this.theme.bgColor);
        mRenderConfig.setBgImgPath(this.theme.bgImgPath);
        mRenderConfig.isUseBgImgPath(this.theme.usBgImg);
        // A theme with its own font family overrides both the Chinese and the English family with
        // that one name; only when it has none are dayFontFamily and dayFontEnFamily used, so
        // changes to those are not visible under such a theme.
        if (this.theme.fontFamily != null)
        {
            mRenderConfig.setFontFamily(this.theme.fontFamily);
            mRenderConfig.setFontEnFamily(this.theme.fontFamily);
        } else
        {
            mRenderConfig.setFontFamily(this.dayFontFamily);
            mRenderConfig.setFontEnFamily(this.dayFontEnFamily);
        }

        mRenderConfig.setLineSpace(this.style.mLineSpace);
        mRenderConfig.setSectSapce(this.style.mSectSpace);
        mRenderConfig.setIndentWidth(this.style.mIndentChar);

        mRenderConfig.setIsShowLastLine(this.showLastLine);
        mRenderConfig.setEnableIndent(this.enableIndent);
        //获取页眉显示和隐藏状态
        mRenderConfig.setEnableShowTopInfoBar(this.showTopInfoBar);
        //获取页脚显示和隐藏状态
        mRenderConfig.setEnableShowBottomInfoBar(this.showBottomInfoBar);
        //infoBar的高度，包含paddingBottom
        mRenderConfig.setInfoBarHeight(Util.inToPixel(AppState.getAppContext(),
                this.layout.infobar_Height) + DisplayConfig.getPaddingArray()[3]);
        // The top bar height adds DisplayConfig.getTopPaddingForEngine() and 8 dip to the
        // converted layout height, where the bottom bar above adds entry 3 of
        // DisplayConfig.getPaddingArray() instead.
        mRenderConfig.setInfoBarTopHeight(Util.inToPixel(AppState.getAppContext(),
                this.layout.infobar_Height) + DisplayConfig.getTopPaddingForEngine() + Util.dipToPixel(8));
        mRenderConfig.setPaddingLeft(Util.inToPixel(AppState.getAppContext(),
                this.layout.padding_Left));
        mRenderConfig.setPaddingRight(Util.inToPixel(AppState.getAppContext(),
                this.layout.padding_Right));
        mRenderConfig.setPaddingTop(Util.inToPixel(AppState.getAppContext(),
                this.layout.padding_Top));
        mRenderConfig.setPaddingBottom(Util.inToPixel(AppState.getAppContext(),
                this.layout.padding_Bottom));
        mRenderConfig.setMarginLeft(Util.inToPixel(AppState.getAppContext(), this.layout.margin_Left));
        mRenderConfig.setMarginRight(Util.inToPixel(AppState.getAppContext(), this.layout.margin_Right));
        mRenderConfig.setMarginTop(Util.inToPixel(AppState.getAppContext(), this.layout.margin_Top));
        mRenderConfig.setMarginBottom(Util.inToPixel(AppState.getAppContext(), this.layout.margin_Bottom));
        // Real-book mode needs both the layout to allow it and the user setting to be on; either
        // false turns it off.
        mRenderConfig.IsRealBookMode(this.layout.enableRealBook & this.enableRealBook);
        return mRenderConfig;
    }

    /**
     * Packs settings into bits, with bit 1 always set. For example, two-page, both info bars and
     * the volume key on and everything else off gives 1|4|16|32|64 = 117. The indent bit needs the
     * user setting and a style indent above zero, and computing the night bit calls isNightMode(),
     * which also updates HighLighter.
     */
    public int getEnableFlag()
    {
        int value = (1 | (this.enableRealBook ? 2 : 0) | (this.enableTwoPage ? 4 : 0)
                | (this.showSysBar ? 8 : 0) | (this.showImmersive ? 8 : 0)
                | (this.showTopInfoBar ? 16 : 0) | (this.showBottomInfoBar ? 32 : 0)
                | (this.volumeKey ? 64 : 0) | (this.fullScreenNextPage ? 128 : 0) | (this.enableIndent
                && this.style.mIndentChar > 0 ? 256 : 0) | (this.isNightMode() ? 512 : 0) | (this
                .isImmersive() ? 1024 : 0));
        return value;
    }

    /**
     * Loads from file only while theme is still null; because load() already sets it, later calls
     * return the current theme and ignore the argument.
     */
    public Config_Read_Theme getConfigReadTheme(String file)
    {
        if (this.theme == null)
        {
            this.theme = Config_Read_Theme.load(file);
        }
        return this.theme;
    }

    /**
     * Same lazy rule as the theme getter: the file is used only while style is null.
     */
    public Config_Read_Style getConfigReadStyle(String file)
    {
        if (this.style == null)
        {
            this.style = Config_Read_Style.load(file);
        }
        return this.style;
    }

    /**
     * Same lazy rule, loading with 0 as the second argument when layout is null.
     */
    public Config_Read_Layout getConfigReadLayout(String file)
    {
        if (this.layout == null)
        {
            this.layout = Config_Read_Layout.load(file, 0);
        }
        return this.layout;
    }

    /**
     * The render config gets the pixel value directly, while the field and the stored FontSize
     * hold it converted with Util.pixelToIn, the unit buildRenderConfig() converts back from.
     */
    public void changeFontSizeTo(int sizePixel, RenderConfig mRenderConfig)
    {
        this.fontSize = Util.pixelToIn(AppState.getAppContext(), sizePixel);
        mRenderConfig.setFontSize(sizePixel);
        Util.setSetting(prefs, "FontSize", this.fontSize);
    }

    /**
     * Changes only the Chinese family; the English family is set separately by
     * changeFontEnFamilyTo.
     */
    public void changeFontFamilyTo(String family, RenderConfig mRenderConfig)
    {
        this.dayFontFamily = family;
        mRenderConfig.setFontFamily(family);
        Util.setSetting(prefs, "DayFontFamily", family);
    }

    public void changeFontEnFamilyTo(String family, RenderConfig mRenderConfig)
    {
        this.dayFontEnFamily = family;
        mRenderConfig.setFontEnFamily(family);
        Util.setSetting(prefs, "DayFontEnFamily", family);
    }

    /**
     * Loads the new style first so the line, section and indent values pushed to the render config
     * come from it; styleFile and the stored name are then updated, without the file-existence
     * check load() applies.
     */
    public void changeStyleTo(String styleName, RenderConfig renderConfig)
    {
        this.style = Config_Read_Style.load(styleName);
        renderConfig.setLineSpace(this.style.mLineSpace);
        renderConfig.setSectSapce(this.style.mSectSpace);
        renderConfig.setIndentWidth(this.style.mIndentChar);
        this.styleFile = styleName;
        LogUtil.D("xxx", "changeStyleTo:" + this.styleFile);
        Util.setSetting(prefs, "UseStyleFile", styleName);
    }

    /**
     * Reloads the layout for the given book id, pushes all paddings, margins and the combined
     * real-book flag to the render config, then records and stores the new name.
     */
    public void changeLayoutTo(String layoutFile, int bookId, RenderConfig renderConfig)
    {
        this.layout = Config_Read_Layout.load(layoutFile, bookId);
        renderConfig.setPaddingLeft(Util.inToPixel(AppState.getAppContext(),
                this.layout.padding_Left));
        renderConfig.setPaddingRight(Util.inToPixel(AppState.getAppContext(),
                this.layout.padding_Right));
        renderConfig.setPaddingTop(Util.inToPixel(AppState.getAppContext(),
                this.layout.padding_Top));
        renderConfig.setPaddingBottom(Util.inToPixel(AppState.getAppContext(),
                this.layout.padding_Bottom));
        renderConfig.setMarginLeft(Util.inToPixel(AppState.getAppContext(), this.layout.margin_Left));
        renderConfig.setMarginRight(Util.inToPixel(AppState.getAppContext(), this.layout.margin_Right));
        renderConfig.setMarginTop(Util.inToPixel(AppState.getAppContext(), this.layout.margin_Top));
        renderConfig.setMarginBottom(Util.inToPixel(AppState.getAppContext(), this.layout.margin_Bottom));
        renderConfig.IsRealBookMode(this.layout.enableRealBook & this.enableRealBook);
        this.layoutFile = layoutFile;
        Util.setSetting(prefs, "UseLayoutFile", layoutFile);
    }

    /**
     * Changes the loaded theme object only: nothing is stored and no RenderConfig is updated, so
     * the caller must push the colour to rendering. Setting a colour also switches the background
     * image off.
     */
    public void changeBgColor(int color)
    {
        this.theme.bgColor = color;
        this.theme.usBgImg = false;
    }

    /**
     * A null path switches the background image off, any other path switches it on; like
     * changeBgColor, only the in-memory theme changes.
     */
    public void changeBgImage(String path)
    {
        this.theme.bgImgPath = path;
        this.theme.usBgImg = path != null;
    }

    /**
     * Changes only the in-memory theme; the render config and stored settings are untouched here.
     */
    public void changeFontColor(int color)
    {
        this.theme.fontColor = color;
    }

    public void changeBrightnessTo(float brightness)
    {
        this.brightness = brightness;
        Util.setSetting(prefs, "Brightness", brightness);
    }

    public void changeNeightBrightnessTo(float brightness)
    {
        this.neightBrightness = brightness;
        Util.setSetting(prefs, "NeightBrightness", brightness);
    }

    /**
     * Stores the enum's name, the same text form load() falls back to with ReadMode.Read.name().
     */
    public void changeReadModeTo(ReadMode mode)
    {
        this.readMode = mode.name();
        Util.setSetting(prefs, "ReadMode", this.readMode);
    }

    public void enableAutoBrightness(boolean enable)
    {
        this.autoBrightness = enable;
        Util.setSetting(prefs, "AutoBrightness", enable);
    }

    public void enableNeightAutoBrightness(boolean enable)
    {
        this.neightAutoBrightness = enable;
        Util.setSetting(prefs, "NeightAutoBrightness", enable);
    }

    /**
     * Only writes the preference; no field of this object changes, so the in-memory state is the
     * same after the call.
     */
    public void enableChmZoom(boolean enable)
    {
        Util.setSetting(prefs, "EnableChmZoom", enable);
    }

    public void enableTwoPage(boolean enable)
    {
        this.enableTwoPage = enable;
        Util.setSetting(prefs, "EnableTwoPage", enable);
    }

    /**
     * Preference-only setting, like the other setters that have no matching field.
     */
    public void enableRestMind(boolean enable)
    {
        Util.setSetting(prefs, "EnableRestMind", enable);
    }

    public void changeRestMindTimeTo(int min)
    {
        Util.setSetting(prefs, "RestMindTime", min);
    }

    public void enableShowSysBar(boolean enable)
    {
        this.showSysBar = enable;
        Util.setSetting(prefs, "EnableShowSysBar", enable);
    }

    public void enableShowImmersive(boolean enable)
    {
        this.showImmersive = enable;
        Util.setSetting(prefs, "EnableShowImmersive", enable);
    }

    public void enableShowLastLine(boolean enable)
    {
        this.showLastLine = enable;
        Util.setSetting(prefs, "ShowLastLine", enable);
    }

    public void enableVolumeKey(boolean enable)
    {
        this.volumeKey = enable;
        Util.setSetting(prefs, "VolumeKey", enable);
    }

    public void enableCustomLightUp(boolean enable)
    {
        Util.setSetting(prefs, "EnableCustomLightUp", enable);
    }

    public void enableRealBook(boolean enable)
    {
        this.enableRealBook = enable;
        Util.setSetting(prefs, "EnableRealBook", enable);
    }

    public void enableIndent(boolean enable)
    {
        this.enableIndent = enable;
        Util.setSetting(prefs, "EnableIndent", enable);
    }

    /**
     * Writes the key directly, with no device check and no field update.
     */
    public void enableOpenGL(boolean enable)
    {
        Util.setSetting(prefs, "EnableOpenGL", enable);
    }

    public void changeCustomLightUpTimeTo(int sleepTime)
    {
        this.customLightUpTime = sleepTime;
        Util.setSetting(prefs, "CustomLightUpTime", sleepTime);
    }

    /**
     * Style 1 turns page-based position display on and every other value turns it off, for example
     * 1 gives true and 0 or 2 give false; both keys are written so load() reads a matching pair.
     */
    public void changeReadProgStyleTo(int progStyle)
    {
        this.readProgStyle = progStyle;
        this.showPositionByPage = progStyle == 1;
        Util.setSetting(prefs, "CustomReadProgStyle", progStyle);
        Util.setSetting(prefs, "EnableShowPositionByPage", showPositionByPage);
    }

    public void changeReadProgressModeTo(int mode)
    {
        this.readProgressMode = mode;
        Util.setSetting(prefs, "CustomReadProgressMode", this.readProgressMode);
    }

    public void changeTurnBookEffectTo(int page)
    {
        this.bookEffectMode = page;
        Util.setSetting(prefs, "BookEffectMode", this.bookEffectMode);
    }

    /**
     * Reloads the current layout file with a new face value and pushes paddings, margins and the
     * real-book flag, but leaves layoutFile and the stored UseLayoutFile unchanged.
     */
    public void changeLayoutModeTo(int face, RenderConfig renderConfig)
    {
        this.layout = Config_Read_Layout.load(this.layoutFile, face);
        renderConfig.setPaddingLeft(Util.inToPixel(AppState.getAppContext(),
                this.layout.padding_Left));
        renderConfig.setPaddingRight(Util.inToPixel(AppState.getAppContext(),
                this.layout.padding_Right));
        renderConfig.setPaddingTop(Util.inToPixel(AppState.getAppContext(),
                this.layout.padding_Top));
        renderConfig.setPaddingBottom(Util.inToPixel(AppState.getAppContext(),
                this.layout.padding_Bottom));
        renderConfig.setMarginLeft(Util.inToPixel(AppState.getAppContext(), this.layout.margin_Left));
        renderConfig.setMarginRight(Util.inToPixel(AppState.getAppContext(), this.layout.margin_Right));
        renderConfig.setMarginTop(Util.inToPixel(AppState.getAppContext(), this.layout.margin_Top));
        renderConfig.setMarginBottom(Util.inToPixel(AppState.getAppContext(), this.layout.margin_Bottom));
        renderConfig.IsRealBookMode(this.layout.enableRealBook & this.enableRealBook);
    }

    /**
     * Unlike buildRenderConfig(), this does not fall back to the day font families: when the new
     * theme has no font family, the render config keeps whatever family it had, and the English
     * family is never changed here. The colour support reset runs after theme is replaced.
     */
    public void changeThemeTo(String themeName, RenderConfig renderConfig)
    {
        this.theme = Config_Read_Theme.load(themeName);
        renderConfig.setFontColor(this.theme.fontColor);
        renderConfig.setBgColor(this.theme.bgColor);
        renderConfig.setBgImgPath(this.theme.bgImgPath);
        if (this.theme.fontFamily != null)
            renderConfig.setFontFamily(this.theme.fontFamily);
        renderConfig.isUseBgImgPath(this.theme.usBgImg);
        this.useThemeFile = themeName;
        Util.setSetting(prefs, "UseThemeFile", themeName);
        // 更换主题的时候初始化一下色彩处理类
        ReadColorSupportUtil.setCurrentTheme();
    }

    /**
     * Clears every stored reading setting with synchronous commits, which the lint suppression
     * allows; the fields of this object keep their old values until load() runs again.
     */
    @SuppressLint("ApplySharedPref")
    public void reset()
    {
        this.prefs.edit().clear().commit();
        SharedPreferences user_prefs = AppState.getAppContext().getSharedPreferences("theme_user",
                AppState.getPreferenceMode());
        // Clears theme_user, the style and layout fallback named in load(), then writes its two
        // name and weight pairs in later commits so they land after the clear.
        user_prefs.edit().clear().commit();

        user_prefs.edit().putString("StyleName", "@string/custom").putInt("StyleWeight", 100).commit();
        user_prefs.edit().putString("LayoutName", "@string/custom").putInt("LayoutWeight", 100).commit();
    }

    /**
     * Restores the same colour, intensity and dim defaults load() uses, each through its own
     * setter so fields and stored values both change; the mode and pop-up flags are left as they
     * are.
     */
    public void recoveryProtectEyesSetting()
    {
        changeProtectEyesColor(1500);
        changeProtectEyesIntensity(25);
        changeProtectEyesDim(5);
    }

    public void changeProtectEyes(boolean enable)
    {
        this.protectEyesMode = enable;
        Util.setSetting(prefs, "KEY_PROTECT_EYES_MODE",
                enable);
    }

    public void changeProtectEyesColor(int color)
    {
        this.protectEyesColor = color;
        Util.setSetting(prefs, "KEY_PROTECT_EYES_COLOR",
                color);
    }

    public void changeProtectEyesIntensity(int intensity)
    {
        this.protectEyesIntensity = intensity;
        Util.setSetting(prefs,
                "KEY_PROTECT_EYES_INTENSITY", intensity);
    }

    public void changeProtectEyesDim(int dim)
    {
        this.protectEyesDim = dim;
        Util.setSetting(prefs, "KEY_PROTECT_EYES_DIM", dim);
    }

    public void changeProtectEyesPop(boolean enable)
    {
        this.protectEyesPop = enable;
        Util.setSetting(prefs, "KEY_PROTECT_EYES_POP",
                enable);
    }

    /**
     * Checked on every call, so it follows multi-window changes without reloading settings;
     * getEnableFlag() sets its 1024 bit from this.
     */
    public boolean isImmersive()
    {
        boolean result = false;
        // All three must hold: the app is not in multi-window mode, the device supports immersive mode, and the
        // user setting is on.
        if (!AppState.isInMultiWindow
                && DeviceInforPlugin.isCanImmersive(AppState.getAppContext()) && showImmersive)
        {
            result = true;
        }
        return result;
    }

    // 是否为夜间主题，同时更新高亮颜色的亮度
    public boolean isNightMode()
    {
        // Only the theme named by R.string.night1 returns true; a dark custom background changes
        // the highlight lightness but still returns false. Every call updates HighLighter, so
        // getEnableFlag() refreshes it too.
        boolean isNightMode = false;
        // Requires theme and its mThemeName to be non-null, as equals is called on the name.
        if (this.theme.mThemeName.equals(AppState.getResources().getString(
                R.string.night1)))
        {
            float[] hsl = new float[3];
            Util.rgb2hsl(this.theme.fontColor, hsl);
            // Half the font's HSL lightness with a floor of 0.1, for example lightness 0.8 gives
            // 0.4 and 0.15 gives 0.075, raised to 0.1.
            float lightness = hsl[2] / 2 < 0.1 ? 0.1f : hsl[2] / 2;
            HighLighter.setColorLightPercent(lightness);

            isNightMode = true;
        } else if (!this.theme.usBgImg)
        {
            float[] hsl = new float[3];
            Util.rgb2hsl(this.theme.bgColor, hsl);
            float bgLightness = hsl[2];
            // Backgrounds with lightness 0.4 or more count as light and reset the highlight
            // lightness to 0.
            if (bgLightness < 0.4f)
            {
                Util.rgb2hsl(this.theme.fontColor, hsl);
                float lightness = 0;
                // On a dark background the lighter of font and background is halved with the same
                // 0.1 floor, for example font 0.9 over background 0.2 gives 0.45, and font 0.1
                // over background 0.3 gives 0.15.
                if (hsl[2] > bgLightness)
                    lightness = hsl[2] / 2 < 0.1 ? 0.1f : hsl[2] / 2;
                else
                    lightness = bgLightness / 2 < 0.1 ? 0.1f : bgLightness / 2;
                HighLighter.setColorLightPercent(lightness);
            } else
            {
                HighLighter.setColorLightPercent(0);
            }
        } else
        {
            // 图片暂时用亮色
            HighLighter.setColorLightPercent(0);
        }
        return isNightMode;
    }

    /**
     * 设置阅读界面屏幕的默认显示方向
     * 
     * @param orientation
     */
    public void changeScreenDirctionTo(int orientation)
    {
        // Stores the orientation value as given, with no range check.
        this.screenDirection = orientation;
        Util.setSetting(prefs, "ScreenDirection", orientation);
    }

    public void changeTTSModeTo(int mode)
    {
        this.ttsMode = mode;
        Util.setSetting(prefs, "TTSMode", mode);
    }

    public void changeTTSSpeedTo(int speed)
    {
        this.ttsSpeed = speed;
        Util.setSetting(prefs, "TTSSpeed", speed);
    }

    public void changeTTSVoiceLocalTo(String voice)
    {
        this.ttsVoiceLocal = voice;
        Util.setSetting(prefs, "TTSVoiceL", voice);
    }

    public void changeTTSVoiceOnlineTo(String voice)
    {
        this.ttsVoiceOnline = voice;
        Util.setSetting(prefs, "TTSVoiceO", voice);
    }

    public void changeTTSVoiceNameLocalTo(String voice)
    {
        this.ttsVoiceNameLocal = voice;
        Util.setSetting(prefs, "TTSVoiceNameL", voice);
    }

    public void changeTTSVoiceNameOnlineTo(String voice)
    {
        this.ttsVoiceNameOnline = voice;
        Util.setSetting(prefs, "TTSVoiceNameO", voice);
    }

    public void changeAutoScrollSpeedTo(int speed)
    {
        this.autoScrollSpeed = speed;
        Util.setSetting(prefs, "AutoScrollSpeed", speed);
    }

    public void changeAutoScrollEffectTo(int effect)
    {
        this.autoScrollMode = effect;
        Util.setSetting(prefs, "AutoScrollMode", effect);
    }

    public void changeReadNight(String path)
    {
        this.readNightPath = path;
        Util.setSetting(prefs, "KEY_READ_NIGHT_PATH", path);
    }

    public void enableShowTopInfoBar(boolean enable)
    {
        this.showTopInfoBar = enable;
        Util.setSetting(prefs, "EnableShowTopInfoBar", enable);
    }

    public void enableShowBottomInfoBar(boolean enable)
    {
        this.showBottomInfoBar = enable;
        Util.setSetting(prefs, "EnableShowBottomInfoBar", enable);
    }

    public void enableShowBatteryNumber(boolean enable)
    {
        this.showBatteryNumber = enable;
        Util.setSetting(prefs, "EnableShowBatteryNumber", enable);
    }

    public void enableFullScreenNextPage(boolean enable)
    {
        this.fullScreenNextPage = enable;
        Util.setSetting(prefs, "EnableFullScreenNextPage", enable);
    }

    /**
     * Sets the page-position flag alone, without changing readProgStyle; changeReadProgStyleTo
     * sets both together.
     */
    public void enableShowPositionByPage(boolean enable)
    {
        this.showPositionByPage = enable;
        Util.setSetting(prefs, "EnableShowPositionByPage", enable);
    }

    /**
     * Preference-only setting, like the other setters that have no matching field.
     */
    public void changeTTSRestMindTime(int min)
    {
        Util.setSetting(prefs, "TTSRestMindTime", min);
    }

    public void changeTTSExitTimeout(int min)
    {
        Util.setSetting(prefs, "TTSExitTimeout", min);
    }

    /**
     * 修改云同步设置
     * 
     * @param sync
     */
    public void changeAutoCloud(boolean sync)
    {
        this.autoCloudSync = sync;
        Util.setSetting(prefs, "AutoCloudSysch", sync);
    }

    /**
     * Ebk3缓存X章
     * 
     * @param num
     */
    public void changeEbk3CacheChapLen(int num)
    {
        // Stored under the key load() reads back through Util.getIntValue, with 5 as its fallback.
        this.ebk3CacheChapLen = num;
        Util.setSetting(prefs, "Ebk3CacheChapLen", num);
    }

    /**
     * 漫画双击放大
     * 
     * @param enable
     */
    public void enableCartoonDoubleClickZoom(boolean enable)
    {
        this.cartoonDoubleClickZoom = enable;
        Util.setSetting(prefs, "DclickZoomable", enable);
    }

    /**
     * Preference-only setting, like the other setters that have no matching field.
     */
    public void setCartoonReadMode(int mode)
    {
        Util.setSetting(prefs, "CartoonReadMode", mode);
    }

    public void setComicReadMode(int mode)
    {
        Util.setSetting(prefs, "ComicReadMode", mode);
    }

    /** 设置书架排序方式 */
    public void setBookShelfSortMode(int mode)
    {
        Util.setSetting(prefs, "BookShelfSortMode", mode);
    }

    /** 使用网络提示 */
    public void enableCartoonNetworkAlert(boolean enable)
    {
        this.cartoonNetAlert = enable;
        Util.setSetting(prefs, "cartoon_net_alert", enable);
    }

    public void changeBitmapEdger(boolean enable)
    {
        this.bitmapEdger = enable;
        Util.setSetting(prefs, "BitmapEdger", enable);
    }

    public void enableCartoonSensorEnable(boolean enable)
    {
        this.sensorEnable = enable;
        Util.setSetting(prefs, "SensorEnable", enable);
    }

    /** epub使用自定义字体 */
    public void changeEpubFont(boolean enable)
    {
        this.epubChangeFont = enable;
        Util.setSetting(prefs, "EpubChangeFont", enable);
    }

    /**
     * @Title: changeSendIdeaOnlyForself
     * @Description: 划线分享是否仅自己可见
     * @param enable
     * @return: void
     */
    public void changeSendIdeaOnlyForself(boolean enable)
    {
        this.sendIdeaOnlyForself = enable;
        Util.setSetting(prefs, "setting_sendidea_onlyforself", enable);
    }

    /** 弹幕开关 */
    public void changeCartoonDanmu(boolean enable)
    {
        this.cartoonDanmu = enable;
        Util.setSetting(prefs, "bookCartoon_danmu", enable);
    }

    /** 弹幕开关 */
    public boolean isCartoonDanmuOpened()
    {
        // Returns the in-memory value, which load() read from bookCartoon_danmu and
        // changeCartoonDanmu keeps in step with the stored key.
        return cartoonDanmu;
    }
    
    
    /**
     * 是否启动横竖排模式
     * 
     * */
    
    public void changeHVLayout(boolean enable){
    	this.hvLayout = enable;
    	Util.setSetting(prefs, "KEY_HVLAYOUT", enable);
    }
    
    
    /**
     * Writes the annotation preference only; no field of this object holds it.
     */
    public void enableAnnotation(boolean enable)
    {

        Util.setSetting(prefs, "KEY_READ_ENABLE_ANNOTATION",
                enable);
    }

    public void enableGestureKey(boolean enable)
    {
        this.gestureKey = enable;
        Util.setSetting(prefs, "GestureKey", enable);
    }
}
