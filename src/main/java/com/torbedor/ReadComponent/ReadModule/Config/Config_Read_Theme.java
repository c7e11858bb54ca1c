/*
 * Loads day theme colors, fonts and background image settings from a SharedPreferences file named
 * by the key; each setter updates one field and persists it under the matching Day key.
 */
package com.torbedor.ReadComponent.ReadModule.Config;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.tools.Util;

public class Config_Read_Theme {
    /**
     * Bound by load; setSharedPreference is public, so setters write to whatever file was set
     * last.
     */
    private SharedPreferences sp;

    public String mThemeThumb;
    public String mThemeName;
    public int mThemeType;
    public int fontColor;// 绘制书籍内容颜色
    public int bgColor;// 书籍背景颜色
    public String fontFamily;// 书籍字体
    public int info_fontColor;// info字体颜色
    public int info_bgColor;// info背景颜色
    public String info_fontFamily;// info字体
    public boolean usBgImg;// 是否使用背景插画
    public String bgImgPath;// 背景插画路径
    public String bgMp3;// 背景音乐文件路径
    public boolean nightMode;



    private Config_Read_Theme() {
    }

    /**
     * Always returns a new instance; colors are ARGB ints, defaulting to opaque black text on an
     * opaque near-white background.
     */
    public static final Config_Read_Theme load(String key) {
        Config_Read_Theme cfg = new Config_Read_Theme();
        Context context = AppState.getAppContext();

        final SharedPreferences sp = context.getSharedPreferences(key, AppState.getPreferenceMode());
        cfg.setSharedPreference(sp);

        // The stored name, or '@string/custom' when absent, is passed to AppState.getString with
        // itself as the second argument.
        String sname = sp.getString("DayThemeName", "@string/custom");
        cfg.mThemeName = AppState.getString(sname, sname);
        cfg.mThemeThumb = sp.getString("DayThumb", null);
        cfg.fontColor = sp.getInt("DayFontColor", 0xff000000);
        cfg.bgColor = sp.getInt("DayBgColor", 0xfffffafa);
        cfg.usBgImg = sp.getBoolean("DayUseBgImg", false);
        // The one key without the Day prefix; no setter here writes it.
        cfg.nightMode = sp.getBoolean("NightMode", false);
        cfg.bgImgPath = sp.getString("DayBgImgPath", null);

        // Font families stay null when never saved.
        cfg.fontFamily = sp.getString("DayFontFamily", null);

        cfg.info_fontColor = sp.getInt("DayInfoFontColor", 0xff000000);
        // Info background defaults to alpha 0, so fully transparent, while info text is opaque
        // black.
        cfg.info_bgColor = sp.getInt("DayInfoBgColor", 0x00000000);
        cfg.info_fontFamily = sp.getString("DayInfoFontFamily", null);
        return cfg;
    }


    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        Util.setSetting(sp, "DayBgColor", bgColor);
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
        Util.setSetting(sp, "DayFontColor", fontColor);
    }

    public void setFontFAmily(String fontFamily) {
        this.fontFamily = fontFamily;
        Util.setSetting(sp, "DayFontFamily", fontFamily);
    }

    public void setImgPath(String bgImgPath) {
        this.bgImgPath = bgImgPath;
        Util.setSetting(sp, "DayBgImgPath", bgImgPath);
    }

    public void setInfoBgColor(int infoBgColor) {
        this.info_bgColor = infoBgColor;
        Util.setSetting(sp, "DayInfoBgColor", infoBgColor);
    }

    public void setInfoFontColor(int infoFontColor) {
        this.info_fontColor = infoFontColor;
        Util.setSetting(sp, "DayInfoFontColor", infoFontColor);
    }

    public void setInfoFontFamily(String infoFontFamily) {
        this.info_fontFamily = infoFontFamily;
        Util.setSetting(sp, "DayInfoFontFamily", infoFontFamily);
    }

    public void setSharedPreference(SharedPreferences sp) {
        this.sp = sp;
    }

    /**
     * Stores the given name unchanged, while load passes the stored name through
     * AppState.getString.
     */
    public void setThemeName(String name) {
        mThemeName = name;
        Util.setSetting(sp, "DayThemeName", mThemeName);
    }

    public void setThemeThumb(String thumb) {
        mThemeThumb = thumb;
        Util.setSetting(sp, "DayThumb", mThemeThumb);
    }

    /**
     * Only toggles the flag; the path itself is kept separately by setImgPath.
     */
    public void setUseBgImg(boolean isUse) {
        this.usBgImg = isUse;
        Util.setSetting(sp, "DayUseBgImg", usBgImg);

    }
}
