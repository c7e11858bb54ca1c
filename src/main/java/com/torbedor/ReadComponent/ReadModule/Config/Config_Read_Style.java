/*
 * Loads per-key text spacing settings (line space, paragraph space, indent) from a
 * SharedPreferences file named by the key and writes changes back one key at a time. The private
 * constructor sets static defaults and bounds by screen-size class before load reads stored values
 * against those defaults, so the bounds reflect the last instance built. Setters update the field
 * and persist it under the same key that load reads.
 */
package com.torbedor.ReadComponent.ReadModule.Config;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.tools.Util;

public class Config_Read_Style {
    // -------------------------------------------------------------------SMT line space
    private static final float LINESPACE_MIN_PHONE_35 = 0.1f;
    /**
     * Line spacing limits and default per screen class; only the TEN class raises the default, to
     * 0.4, and only SEVEN lowers the maximum, to 0.8.
     */
    private static final float LINESPACE_DEF_PHONE_35 = 0.22f;
    private static final float LINESPACE_MAX_PHONE_35 = 1.00f;
    private static final float LINESPACE_MIN_PAD_70 = 0.1f;
    private static final float LINESPACE_DEF_PAD_70 = 0.22f;
    private static final float LINESPACE_MAX_PAD_70 = 0.8f;
    private static final float LINESPACE_MIN_PAD_100 = 0.1f;
    private static final float LINESPACE_DEF_PAD_100 = 0.4f;
    private static final float LINESPACE_MAX_PAD_100 = 1f;
    // -------------------------------------------------------------------SMT sect space
    private static final float SECTSPACE_MIN_PHONE_35 = 0.3f;
    /**
     * Paragraph spacing: every class shares min 0.3 and max 1.2; the default rises from 0.5 to 1.0
     * only for the TEN class.
     */
    private static final float SECTSPACE_DEF_PHONE_35 = 0.5f;
    private static final float SECTSPACE_MAX_PHONE_35 = 1.2f;
    private static final float SECTSPACE_MIN_PAD_70 = 0.3f;
    private static final float SECTSPACE_DEF_PAD_70 = 0.5f;
    private static final float SECTSPACE_MAX_PAD_70 = 1.2f;
    private static final float SECTSPACE_MIN_PAD_100 = 0.3f;
    private static final float SECTSPACE_DEF_PAD_100 = 1.0f;
    private static final float SECTSPACE_MAX_PAD_100 = 1.2f;
    /**
     * 默认行间距
     */
    private static float mDefaultLineSpace = LINESPACE_DEF_PHONE_35;
    /**
     * 默认段间距
     */
    private static float mDefaultSectSpace = SECTSPACE_DEF_PHONE_35;
    /**
     * 最小行间距
     */
    public static float mMinLineSpace = LINESPACE_MIN_PHONE_35;
    /**
     * 最大行间距
     */
    public static float mMaxLineSpace = LINESPACE_MAX_PHONE_35;
    /**
     * 最小段间距
     */
    public static float mMinSectSpace = SECTSPACE_MIN_PHONE_35;
    /**
     * 最大段间距
     */
    public static float mMaxSectSpace = SECTSPACE_MAX_PHONE_35;

    /**
     * Loaded from LineSpace, falling back to the device default when absent.
     */
    public float mLineSpace;
    /**
     * 段间距
     */
    public float mSectSpace;
    /**
     * Read from IndentChar, 2 when absent.
     */
    public float mIndentChar;
    public String mStyleThumb;
    public String mStyleName;

    private SharedPreferences mSp;

    /**
     * Only sets static fields; classes other than SEVEN and TEN use the phone values.
     */
    private Config_Read_Style() {
        switch (DeviceInforPlugin.getScreenInch()) {
            case FOUR:
            case THREE:
            case FIVE:
            case SIX:
                mDefaultLineSpace = LINESPACE_DEF_PHONE_35;
                mDefaultSectSpace = SECTSPACE_DEF_PHONE_35;
                mMinLineSpace = LINESPACE_MIN_PHONE_35;
                mMaxLineSpace = LINESPACE_MAX_PHONE_35;
                mMinSectSpace = SECTSPACE_MIN_PHONE_35;
                mMaxSectSpace = SECTSPACE_MAX_PHONE_35;
                break;
            case SEVEN:
                mDefaultLineSpace = LINESPACE_DEF_PAD_70;
                mDefaultSectSpace = SECTSPACE_DEF_PAD_70;
                mMinLineSpace = LINESPACE_MIN_PAD_70;
                mMaxLineSpace = LINESPACE_MAX_PAD_70;
                mMinSectSpace = SECTSPACE_MIN_PAD_70;
                mMaxSectSpace = SECTSPACE_MAX_PAD_70;
                break;
            case TEN:
                mDefaultLineSpace = LINESPACE_DEF_PAD_100;
                mDefaultSectSpace = SECTSPACE_DEF_PAD_100;
                mMinLineSpace = LINESPACE_MIN_PAD_100;
                mMaxLineSpace = LINESPACE_MAX_PAD_100;
                mMinSectSpace = SECTSPACE_MIN_PAD_100;
                mMaxSectSpace = SECTSPACE_MAX_PAD_100;
                break;
            default:
                mDefaultLineSpace = LINESPACE_DEF_PHONE_35;
                mDefaultSectSpace = SECTSPACE_DEF_PHONE_35;
                mMinLineSpace = LINESPACE_MIN_PHONE_35;
                mMaxLineSpace = LINESPACE_MAX_PHONE_35;
                mMinSectSpace = SECTSPACE_MIN_PHONE_35;
                mMaxSectSpace = SECTSPACE_MAX_PHONE_35;
                break;
        }
    }

    /**
     * Always builds a fresh instance; stored values are returned as is and not clamped to the
     * static min and max.
     */
    public static Config_Read_Style load(String key) {
        Config_Read_Style cfg = new Config_Read_Style();
        Context context = AppState.getAppContext();

        SharedPreferences sp = context.getSharedPreferences(key, AppState.getPreferenceMode());
        cfg.setSharedPreference(sp);

        // The stored name, or '@string/custom' when absent, is passed to AppState.getString with
        // itself as the second argument.
        String sname = sp.getString("StyleName", "@string/custom");
        cfg.mStyleName = AppState.getString(sname, sname);

        cfg.mStyleThumb = sp.getString("StyleThumb", null);

        cfg.mLineSpace = sp.getFloat("LineSpace", mDefaultLineSpace);
        cfg.mSectSpace = sp.getFloat("SectSpace", mDefaultSectSpace);

        cfg.mIndentChar = sp.getFloat("IndentChar", 2f);

        return cfg;
    }

    /**
     * Called only from load, so mSp is set before any setter runs.
     */
    private void setSharedPreference(SharedPreferences sp) {
        mSp = sp;
    }

    /**
     * Each setter writes memory first, then persists under the matching key through
     * Util.setSetting.
     */
    public void setIndentChar(float indentChar) {
        this.mIndentChar = indentChar;
        Util.setSetting(mSp, "IndentChar", indentChar);
    }

    public void setLineSpace(float lineSpace) {
        this.mLineSpace = lineSpace;
        Util.setSetting(mSp, "LineSpace", lineSpace);
    }

    public void setSectSpace(float sectSpace) {
        this.mSectSpace = sectSpace;
        Util.setSetting(mSp, "SectSpace", sectSpace);
    }
}
