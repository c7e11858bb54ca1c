/*
 * Loads per-key reading layout settings (paddings, margins, info bar, system bar, enableRealBook)
 * from a SharedPreferences file named by the key, for one of three read modes. The private
 * constructor first sets the static padding bounds and defaults by screen-size class, and load
 * then reads stored values against those defaults, so the statics reflect the last instance built.
 * Each padding setter updates the instance and writes the same value to the keys of all three
 * modes, keeping them in step.
 */
package com.torbedor.ReadComponent.ReadModule.Config;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.tools.DisplayConfig;
import com.torbedor.iReader.tools.Util;

public class Config_Read_Layout {
    // -------------------------------------------------------------------SMT nornal 1pages mode
    public static final int MODE_NORMAL_ONEPAGE = 0;
    // -------------------------------------------------------------------SMT nornal 2pages mode
    public static final int MODE_NORMAL_TWOPAGE = 1;
    // -------------------------------------------------------------------ROLL mode
    public static final int MODE_SCROLL = 3;


    /**
     * Padding bounds and defaults per screen-size class, as fractions; the 35 set covers phone
     * classes and the default case, 70 the SEVEN class, 100 the TEN class.
     */
    public static final float PDTB_MIN_PHONE_35 = 0.04f;
    public static final float PDLR_MIN_PHONE_35 = 0.04f;
    public static final float PDTB_DEF_PHONE_35 = 0.10f;
    public static final float PDLR_DEF_PHONE_35 = 0.10f;
    public static final float PDTB_MAX_PHONE_35 = 0.15f;
    public static final float PDLR_MAX_PHONE_35 = 0.15f;

    public static final float PDTB_MIN_PAD_70 = 0.03f;
    public static final float PDLR_MIN_PAD_70 = 0.04f;
    public static final float PDTB_DEF_PAD_70 = 0.15f;
    public static final float PDLR_DEF_PAD_70 = 0.15f;
    public static final float PDTB_MAX_PAD_70 = 0.20f;
    public static final float PDLR_MAX_PAD_70 = 0.20f;

    public static final float PDTB_MIN_PAD_100 = 0.03f;
    public static final float PDLR_MIN_PAD_100 = 0.04f;
    public static final float PDTB_DEF_PAD_100 = 0.20f;
    public static final float PDLR_DEF_PAD_100 = 0.20f;
    public static final float PDTB_MAX_PAD_100 = 0.20f;
    public static final float PDLR_MAX_PAD_100 = 0.20f;

    /**
     * Shared by every instance and overwritten by each constructor call; the defaults stay private
     * and feed load, while the min and max are public.
     */
    private static float mDefaultPaddingTB = 0.1f;
    private static float mDefaultPaddingLR = 0.1f;
    public static float mMinPaddingLR = 0.04f;
    public static float mMaxPaddingLR = 0.15f;

    public static float mMinPaddingTB = 0.04f;
    public static float mMaxPaddingTB = 0.15f;


    public int mReadMode;
    public float padding_Left;
    public float padding_Right;
    public float padding_Top;
    public float padding_Bottom;
    public float margin_Left;
    public float margin_Right;
    public float margin_Top;
    public float margin_Bottom;

    public String mLayoutThumb;
    public String mLayoutName;
    public boolean mShowInfoBar;
    public float infobar_Height;
    public boolean mShowSysBar;
    public boolean enableRealBook;

    private SharedPreferences mSp;
    /**
     * Factor between the stored top padding and padding_Top; it stays 1 unless load applied the
     * 4:3 correction.
     */
    private float mPaddingTopScale = 1f;

    /**
     * Only sets static fields; THREE to SIX and any unlisted class fall back to the phone values.
     */
    private Config_Read_Layout() {
        switch (DeviceInforPlugin.getScreenInch()) {
            case FOUR:
            case THREE:
            case FIVE:
            case SIX:
                mDefaultPaddingLR = PDLR_DEF_PHONE_35;
                mDefaultPaddingTB = PDTB_DEF_PHONE_35;
                mMinPaddingLR = PDLR_MIN_PHONE_35;
                mMaxPaddingLR = PDLR_MAX_PHONE_35;
                mMinPaddingTB = PDTB_MIN_PHONE_35;
                mMaxPaddingTB = PDTB_MAX_PHONE_35;
                break;
            case SEVEN:
                mDefaultPaddingLR = PDLR_DEF_PAD_70;
                mDefaultPaddingTB = PDTB_DEF_PAD_70;
                mMinPaddingLR = PDLR_MIN_PAD_70;
                mMaxPaddingLR = PDLR_MAX_PAD_70;
                mMinPaddingTB = PDTB_MIN_PAD_70;
                mMaxPaddingTB = PDTB_MAX_PAD_70;
                break;
            case TEN:
                mDefaultPaddingLR = PDLR_DEF_PAD_100;
                mDefaultPaddingTB = PDTB_DEF_PAD_100;
                mMinPaddingLR = PDLR_MIN_PAD_100;
                mMaxPaddingLR = PDLR_MAX_PAD_100;
                mMinPaddingTB = PDTB_MIN_PAD_100;
                mMaxPaddingTB = PDTB_MAX_PAD_100;
                break;
            default:
                mDefaultPaddingLR = PDLR_DEF_PHONE_35;
                mDefaultPaddingTB = PDTB_DEF_PHONE_35;
                mMinPaddingLR = PDLR_MIN_PHONE_35;
                mMaxPaddingLR = PDLR_MAX_PHONE_35;
                mMinPaddingTB = PDTB_MIN_PHONE_35;
                mMaxPaddingTB = PDTB_MAX_PHONE_35;
                break;
        }
    }

    /**
     * Always returns a new instance bound to the preferences file named key; an unknown mode
     * leaves paddings, margins and enableRealBook at the Java defaults of zero and false.
     */
    public static Config_Read_Layout load(String key, int mode) {
        Config_Read_Layout cfg = new Config_Read_Layout();
        Context context = AppState.getAppContext();
        int sp_mode = AppState.getPreferenceMode();
        SharedPreferences sp = context.getSharedPreferences(key, sp_mode);
        cfg.setSharedPreference(sp);

        // The stored name, or '@string/custom' when absent, is passed to AppState.getString with
        // itself as the second argument.
        String sname = sp.getString("LayoutName", "@string/custom");
        cfg.mLayoutName = AppState.getString(sname, sname);
        cfg.mLayoutThumb = sp.getString("LayoutThumb", null);
        cfg.mShowSysBar = sp.getBoolean("ShowSysBar", false);
        cfg.mShowInfoBar = sp.getBoolean("ShowInfoBar", true);
        // Info bar shown by default with height 0.2; system bar hidden by default.
        cfg.infobar_Height = sp.getFloat("InfoBarHEIGHT", 0.2f);

        /*
         * mode = 0一页模式
         * mode = 1两页仿真书籍模式
         * mode = 3滚屏模式
         */
        switch (mode) {
            // Only one-page mode uses the device-dependent padding defaults; two-page and scroll
            // fall back to a fixed 0.1.
            case MODE_NORMAL_ONEPAGE:

                // enableRealBook defaults to true for one-page and two-page, false for scroll.
                cfg.enableRealBook = sp.getBoolean("RealBookOne", true);

                cfg.padding_Left = sp.getFloat("PaddingLOne", mDefaultPaddingLR);
                cfg.padding_Right = sp.getFloat("PaddingROne", mDefaultPaddingLR);
                float tempPaddicng = sp.getFloat("PaddingTOne", mDefaultPaddingTB);
                // On phones this key scales the stored top padding by 4/3: stored 0.09 becomes
                // padding_Top 0.12, and mPaddingTopScale keeps the factor so setPaddingTop can
                // undo it.
                if ("theme_layout_phone35_chuban".equals(key)) {// 出版布局的顶边距按4：3的比例修正
                    if (DisplayConfig.isPhoneModel) {
                        cfg.mPaddingTopScale = 4f / 3f;
                        cfg.padding_Top = tempPaddicng * cfg.mPaddingTopScale;
                    } else {
                        cfg.padding_Top = tempPaddicng;
                    }
                } else {
                    cfg.padding_Top = tempPaddicng;
                }
                cfg.padding_Bottom = sp.getFloat("PaddingBOne", mDefaultPaddingTB);

                // Margins default to 0.1 on the sides and 0 at top and bottom in every mode.
                cfg.margin_Left = sp.getFloat("MarginLOne", 0.1f);
                cfg.margin_Right = sp.getFloat("MarginROne", 0.1f);
                cfg.margin_Top = sp.getFloat("MarginTOne", 0f);
                cfg.margin_Bottom = sp.getFloat("MarginBOne", 0f);
                break;
            case MODE_NORMAL_TWOPAGE:
                cfg.enableRealBook = sp.getBoolean("RealBookTwo", true);
                cfg.padding_Left = sp.getFloat("PaddingLTwo", 0.1f);
                cfg.padding_Right = sp.getFloat("PaddingRTwo", 0.1f);
                cfg.padding_Top = sp.getFloat("PaddingTTwo", 0.1f);
                cfg.padding_Bottom = sp.getFloat("PaddingBTwo", 0.1f);

                cfg.margin_Left = sp.getFloat("MarginLTwo", 0.1f);
                cfg.margin_Right = sp.getFloat("MarginRTwo", 0.1f);
                cfg.margin_Top = sp.getFloat("MarginTTwo", 0f);
                cfg.margin_Bottom = sp.getFloat("MarginBTwo", 0f);
                break;
            case MODE_SCROLL:
                cfg.enableRealBook = sp.getBoolean("RealBookScroll", false);
                cfg.padding_Left = sp.getFloat("PaddingLScroll", 0.1f);
                cfg.padding_Right = sp.getFloat("PaddingRScroll", 0.1f);
                cfg.padding_Top = sp.getFloat("PaddingTScroll", 0.1f);
                cfg.padding_Bottom = sp.getFloat("PaddingBScroll", 0.1f);

                cfg.margin_Left = sp.getFloat("MarginLScroll", 0.1f);
                cfg.margin_Right = sp.getFloat("MarginRScroll", 0.1f);
                cfg.margin_Top = sp.getFloat("MarginTScroll", 0f);
                cfg.margin_Bottom = sp.getFloat("MarginBScroll", 0f);
                break;

            default:
                break;
        }
        return cfg;
    }

    /**
     * Called only from load, so every setter writes to the file load opened.
     */
    private void setSharedPreference(SharedPreferences sp) {
        mSp = sp;
    }

    /**
     * Divides by mPaddingTopScale before saving, so 0.12 with a 4/3 factor stores 0.09; the same
     * value goes to all three mode keys, though load scales only the one-page key.
     */
    public void setPaddingTop(float top) {
        this.padding_Top = top;
        float stored = top / mPaddingTopScale;
        Util.setSetting(mSp, "PaddingTOne", stored);
        Util.setSetting(mSp, "PaddingTTwo", stored);
        Util.setSetting(mSp, "PaddingTScroll", stored);
    }


    /**
     * Saved unscaled under the bottom key of every mode.
     */
    public void setPaddingBottom(float bottom) {
        this.padding_Bottom = bottom;
        Util.setSetting(mSp, "PaddingBOne", bottom);
        Util.setSetting(mSp, "PaddingBTwo", bottom);
        Util.setSetting(mSp, "PaddingBScroll", bottom);
    }

    /**
     * One value sets both sides, in memory and for all three modes.
     */
    public void setPaddingLeftRight(float leftRight) {
        this.padding_Left = leftRight;
        this.padding_Right = leftRight;
        Util.setSetting(mSp, "PaddingLOne", leftRight);
        Util.setSetting(mSp, "PaddingROne", leftRight);

        Util.setSetting(mSp, "PaddingLTwo", leftRight);
        Util.setSetting(mSp, "PaddingRTwo", leftRight);

        Util.setSetting(mSp, "PaddingLScroll", leftRight);
        Util.setSetting(mSp, "PaddingRScroll", leftRight);
    }
}
