/*
 * Maps the reader's selected theme key, read from the read configuration's useThemeFile, to a text
 * color, a page background and a button background, and applies those colors to views, tinted
 * drawables and generated shape and switch drawables. Most getters read the configuration again on
 * each call and test the key against a fixed chain of names, falling back to the theme_bg2 colors
 * for any unmatched or null key. A separate cached pair, mCurrColor and mCurrBg, is written only
 * by setCurrentTheme. Within this class it is read only by setBackground(View, float) and
 * setTextColor(TextView, int, float), so those two reflect a theme change only after
 * setCurrentTheme runs again.
 */
package com.torbedor.ReadComponent.ReadModule.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.ui.extension.view.ImageStyleView;

/**
 * 阅读innerView支持换肤使用
 */
public class ReadColorSupportUtil {

    /**
     * Zero marks a theme without fixed colors: setCurrentTheme stores it for theme_user, and the
     * readers of the cached pair then skip the background or use the caller's color.
     */
    public static final int DEFAULT_COLOR_MARK = 0;
    //字体
    public static final int THEME_BG1_COLOR = 0xff73675d;
    public static final int THEME_BG2_COLOR = 0xff6b6b6b;
    public static final int THEME_NIGHT_COLOR = 0xff333435;
    public static final int THEME_HUYAN_COLOR = 0xff526c54;
    //背景
    public static final int THEME_BG1_BG = 0xfff4eee6;
    public static final int THEME_BG2_BG = 0xffffffff;
    public static final int THEME_NIGHT_BG = 0xff020203;
    public static final int THEME_HUYAN_BG = 0xffe0edd5;
    //背景色
    public static final int THEME_BG1_BTN_BG = 0xffeae3da;
    public static final int THEME_BG2_BTN_BG = 0xffebebeb;
    public static final int THEME_NIGHT_BTN_BG = 0xff28292b;
    public static final int THEME_HUYAN_BTN_BG = 0xffd3e1c6;

    public static final int THEME_BG3_COLOR = 0xffbdbcbc;
    public static final int THEME_BG5_COLOR = 0xffbdbcbc;
    public static final int THEME_BG3_BG = 0xff4b4647;
    public static final int THEME_BG3_BTN_BG = 0xff575354;
    // dark
    public static final int THEME_BG5_BG = 0xff022535;
    public static final int THEME_BG5_BTN_BG = 0xffebebeb;
    /**
     * 养眼模式的下背景色
     */
    public static final int YANG_BG = 0xfff4e7cf;
    public static final int YANG_COLOR = 0xff764315;
    public static final int YANG_BTN_BG = 0xffe9dcc5;

    /**
     * Both cached fields start at 0 until setCurrentTheme first runs, so before that they behave
     * exactly like theme_user.
     */
    public static int mCurrColor; //:字体颜色
    public static int mCurrBg; //:背景色调

    /**
     * Scales the color's existing alpha rather than replacing it, truncating toward zero; for
     * example THEME_BG2_COLOR with alpha 0.5 gives 255 * 0.5 = 127.5, truncated to 127, so the
     * result is 0x7f6b6b6b. A factor from 0 to 1 keeps the channel within 0 to 255.
     */
    public static int getAlphaColor(int color, float alpha) {
        return Color.argb((int) (alpha * Color.alpha(color)), Color.red(color),
                Color.green(color), Color.blue(color));
    }

    /**
     * Builds a single-state rounded rectangle with a fill and an outline, unlike the six-argument
     * overload, which varies the outline by selected state.
     */
    public static Drawable getShapeDrawable(int color, int strokeColor, int strokeWidth, float radius) {
        GradientDrawable drawableSelected = new GradientDrawable();
        drawableSelected.setColor(color);
        drawableSelected.setStroke(strokeWidth, strokeColor);
        drawableSelected.setCornerRadius(radius);
        return drawableSelected;
    }

    /**
     * 普通阅读模式下默认白色
     */
    public static int getStatusBarTintColor() {
        return getThemeBgColor();
    }

    /**
     * Switch track: a translucent fixed-color pill when checked and the current theme's button
     * background otherwise, both sized 34 by 14 dp.
     */
    public static Drawable getSwitchTrack(Context context) {
        StateListDrawable states = new StateListDrawable();

        // The wide stroke is drawn in the transparent resource color, so it adds no visible
        // border.
        int strokeWidth = Util.dipToPixel(8);
        // 绘制选中效果
        GradientDrawable drawableSelected = new GradientDrawable();
        int width = Util.dipToPixel(34);
        int height = Util.dipToPixel(14);
        drawableSelected.setColor(0x80E8554D);
        drawableSelected.setStroke(strokeWidth, context.getResources().getColor(R.color.transparent));
        drawableSelected.setSize(width, height);
        drawableSelected.setShape(GradientDrawable.RECTANGLE);
        drawableSelected.setCornerRadius(Util.dipToPixel(36));
        // .绘制非选中效果
        GradientDrawable drawableNormal = new GradientDrawable();
        drawableNormal.setColor(getThemeBtnBgColor());
        drawableNormal.setStroke(strokeWidth, context.getResources().getColor(R.color.transparent));
        drawableNormal.setShape(GradientDrawable.RECTANGLE);
        drawableNormal.setCornerRadius(Util.dipToPixel(36));
        drawableNormal.setSize(width, height);

        int thumbRadius = Util.dipToPixel(36);
        drawableNormal.setBounds(0, 0, thumbRadius, height);
        // 添加到StateListDrawable
        states.addState(new int[]{android.R.attr.state_checked}, drawableSelected);
        // StateListDrawable uses the first entry that matches, and an empty state set matches
        // everything, so this fallback must stay after the checked entry.
        states.addState(new int[]{}, drawableNormal);
        return states;
    }

    public static Drawable getSwitchThumb(Context context) {
        return getSwitchThumb(context, false);
    }

    /**
     * Reads the configuration on every call, so the result follows theme changes without
     * setCurrentTheme.
     */
    public static int getThemeBgColor() {
        return getThemeBgColor(ReadSettingsManager.getInstance().getReadConfig().useThemeFile);
    }

    public static int getThemeBtnBgColor() {
        return getThemeBtnBgColor(ReadSettingsManager.getInstance().getReadConfig().useThemeFile);
    }

    /**
     * A factor of 1 leaves the opaque theme text colors unchanged.
     */
    public static int getThemeColor() {
        return getThemeColor(1);
    }

    public static void setBackground(View v) {
        if (v == null) {
            return;
        }
        v.setBackgroundColor(getThemeBgColor());
    }

    /**
     * Tints the drawable with the theme background at the given alpha factor; null input returns
     * null.
     */
    public static Drawable setBackgroundColorDrawable(Drawable drawable, float alpha) {
        if (null == drawable) {
            return null;
        }
        // mutate gives this drawable its own state, so the color filter does not spread to other
        // drawables loaded from the same resource.
        Drawable d = drawable.mutate();
        d.setColorFilter(getThemeBgColor(alpha), PorterDuff.Mode.SRC_IN);
        return d;
    }

    public static Drawable setColorDrawable(Drawable drawable) {
        if (null == drawable) {
            return null;
        }
        Drawable d = drawable.mutate();
        d.setColorFilter(getThemeColor(), PorterDuff.Mode.SRC_IN);
        return d;
    }

    /**
     * Refreshes the cached pair from the configured theme key; unmatched keys get the theme_bg2
     * colors, as in the key-based getters.
     */
    public static void setCurrentTheme() {
        mCurrColor = THEME_BG2_COLOR;
        mCurrBg = THEME_BG2_BG;
        if ("theme_pager".equals(ReadSettingsManager.getInstance().getReadConfig().useThemeFile)) {
            mCurrColor = YANG_COLOR;
            mCurrBg = YANG_BG;
        } else if ("theme_bg2".equals(ReadSettingsManager.getInstance().getReadConfig().useThemeFile)) {
            mCurrColor = THEME_BG2_COLOR;
            mCurrBg = THEME_BG2_BG;
        } else if ("theme_bg1".equals(ReadSettingsManager.getInstance().getReadConfig().useThemeFile)) {
            mCurrColor = THEME_BG1_COLOR;
            mCurrBg = THEME_BG1_BG;
        } else if ("theme_bg_huyan".equals(ReadSettingsManager.getInstance().getReadConfig().useThemeFile)) {
            mCurrColor = THEME_HUYAN_COLOR;
            mCurrBg = THEME_HUYAN_BG;
        } else if ("theme_bg_yejian7".equals(ReadSettingsManager.getInstance().getReadConfig().useThemeFile)) {
            mCurrColor = THEME_NIGHT_COLOR;
            mCurrBg = THEME_NIGHT_BG;
        } else if ("theme_bg3".equals(ReadSettingsManager.getInstance().getReadConfig().useThemeFile)) {
            mCurrColor = THEME_BG3_COLOR;
            mCurrBg = THEME_BG3_BG;
        } else if ("theme_bg5".equals(ReadSettingsManager.getInstance().getReadConfig().useThemeFile)) {
            mCurrColor = THEME_BG5_COLOR;
            mCurrBg = THEME_BG5_BG;
        } else if ("theme_user".equals(ReadSettingsManager.getInstance().getReadConfig().useThemeFile)) {
            // Zero here makes setBackground(View, float) leave the view alone and makes
            // setTextColor(TextView, int, float) use its caller-supplied color.
            mCurrColor = DEFAULT_COLOR_MARK;
            mCurrBg = DEFAULT_COLOR_MARK;
        } else {
            mCurrColor = THEME_BG2_COLOR;
            mCurrBg = THEME_BG2_BG;
        }
        LogUtil.I("setCurrentTheme", "setCurrentTheme:" + ReadSettingsManager.getInstance().getReadConfig().useThemeFile + " mCurrColor:" + mCurrColor
                + " mCurrBg:" + mCurrBg);
    }

    public static void setImageDrawable(ImageView imageView) {
        setImageDrawable(imageView, 1);
    }

    /**
     * Tints the image with an explicit color instead of a theme color; a null view or a view
     * without a drawable does nothing.
     */
    public static void setImageDrawableColor(ImageView imageView, int color) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        setColorDrawable(drawable, color);
    }

    public static void setShapeBackground(View v) {
        setShapeBackground(v, 1);
    }

    /**
     * With setStroke true, it also puts a 1 dp outline in the theme text color, with corners
     * rounded to 14 dp, behind the text, then sets the text color itself.
     */
    public static void setTextColor(TextView textView, boolean setStroke) {
        if (textView == null) {
            return;
        }
        if (setStroke) {
            // A fill of 0 is fully transparent, so only the outline shows.
            Drawable bg = getShapeDrawable(0, getThemeColor(), Util.dipToPixel(1), Util.dipToPixel(14));
            textView.setBackground(bg);
        }
        setTextColor(textView);
    }

    public static Drawable getSwitchThumb(Context context, boolean isShowSmall) {
        return getSwitchThumb(context, isShowSmall, Util.dipToPixel(20));
    }

    public static int getThemeColor(float alpha) {
        return getThemeColor(ReadSettingsManager.getInstance().getReadConfig().useThemeFile, alpha);
    }

    public static void setBackground(View v, float alpha) {
        // Uses the cached mCurrBg rather than the configuration, and returns early for theme_user
        // or before setCurrentTheme has run.
        if (mCurrBg == 0) {
            return;
        }
        if (v == null) {
            return;
        }
        v.setBackgroundColor(getAlphaColor(mCurrBg, alpha));
    }

    public static void setImageDrawable(ImageView imageView, float alpha) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        setColorDrawable(drawable, alpha);
    }

    public static void setShapeBackground(View v, float alpha) {
        if (v == null) {
            return;
        }
        int mainThemeColor = getAlphaColor(getThemeBtnBgColor(), alpha);
        // Both state outlines are 1 px wide in the same faint color, so the shape looks the same
        // whether or not it is selected.
        Drawable bg = getShapeDrawable(mainThemeColor, 0x0D222222, 0x0D222222,
                1, 1, AppState.getResources().getDimensionPixelSize(R.dimen.dp_16));
        v.setBackgroundDrawable(bg);
    }

    public static int getThemeBgColor(float alpha) {
        return getAlphaColor(getThemeBgColor(), alpha);
    }

    /**
     * Unlike setCurrentTheme, it has no theme_user branch, so that key gets the theme_bg2 button
     * background.
     */
    public static int getThemeBtnBgColor(String type) {
        if ("theme_pager".equals(type)) {
            return YANG_BTN_BG;
        } else if ("theme_bg2".equals(type)) {
            return THEME_BG2_BTN_BG;
        } else if ("theme_bg1".equals(type)) {
            return THEME_BG1_BTN_BG;
        } else if ("theme_bg_huyan".equals(type)) {
            return THEME_HUYAN_BTN_BG;
        } else if ("theme_bg_yejian7".equals(type)) {
            return THEME_NIGHT_BTN_BG;
        } else if ("theme_bg3".equals(type)) {
            return THEME_BG3_BTN_BG;
        } else if ("theme_bg5".equals(type)) {
            return THEME_BG5_BTN_BG;
        } else {
            return THEME_BG2_BTN_BG;
        }
    }

    /**
     * Same as setColorDrawable(Drawable) but with the theme text color scaled by the alpha factor.
     */
    public static Drawable setColorDrawable(Drawable drawable, float alpha) {
        if (null == drawable) {
            return null;
        }
        Drawable d = drawable.mutate();
        d.setColorFilter(getThemeColor(alpha), PorterDuff.Mode.SRC_IN);
        return d;
    }

    public static void setTextColor(TextView textView) {
        if (textView == null) {
            return;
        }
        textView.setTextColor(getThemeColor());
    }

    /**
     * Switch thumb: a theme-background circle with a thin dark outline when checked, a translucent
     * white circle otherwise, each thumbRadius pixels across.
     */
    public static Drawable getSwitchThumb(Context context, boolean isShowSmall, int thumbRadius) {
        StateListDrawable states = new StateListDrawable();

        int mainThemeColor = getThemeBgColor();
        boolean isNightMode = ReadSettingsManager.getInstance().getReadConfig().isNightMode();
        // 绘制选中效果
        GradientDrawable drawableSelected = new GradientDrawable();
        // Night mode uses an outline with lower alpha, 0x0D against 0x19.
        drawableSelected.setStroke(1, isNightMode ? 0x0D000000 : 0x19000000);
        drawableSelected.setBounds(0, 0, thumbRadius, thumbRadius);
        drawableSelected.setColor(mainThemeColor);
        drawableSelected.setSize(thumbRadius, thumbRadius);
        drawableSelected.setShape(GradientDrawable.OVAL);

        // .绘制非选中效果
        GradientDrawable drawableNormal = new GradientDrawable();
        drawableNormal.setColor(0x59FFFFFF);
        drawableNormal.setShape(GradientDrawable.OVAL);
        // The unchecked circle's bounds are inset by 1 px on each side.
        drawableNormal.setBounds(1, 1, thumbRadius - 1, thumbRadius - 1);
        drawableNormal.setSize(thumbRadius, thumbRadius);

        states.addState(new int[]{android.R.attr.state_checked}, drawableSelected);
        states.addState(new int[]{}, drawableNormal);
        return states;
    }

    /**
     * Background for a theme key; theme_user and unmatched keys both get THEME_BG2_BG.
     */
    public static int getThemeBgColor(String type) {
        if ("theme_pager".equals(type)) {
            return YANG_BG;
        } else if ("theme_bg2".equals(type)) {
            return THEME_BG2_BG;
        } else if ("theme_bg1".equals(type)) {
            return THEME_BG1_BG;
        } else if ("theme_bg_huyan".equals(type)) {
            return THEME_HUYAN_BG;
        } else if ("theme_bg_yejian7".equals(type)) {
            return THEME_NIGHT_BG;
        } else if ("theme_bg3".equals(type)) {
            return THEME_BG3_BG;
        } else if ("theme_bg5".equals(type)) {
            return THEME_BG5_BG;
        } else {
            return THEME_BG2_BG;
        }
    }

    /**
     * Text color for a theme key with the alpha factor applied; as in the other key lookups,
     * theme_user and unmatched keys fall back to THEME_BG2_COLOR.
     */
    public static int getThemeColor(String type, float alpha) {
        if ("theme_pager".equals(type)) {
            return getAlphaColor(YANG_COLOR, alpha);
        } else if ("theme_bg2".equals(type)) {
            return getAlphaColor(THEME_BG2_COLOR, alpha);
        } else if ("theme_bg1".equals(type)) {
            return getAlphaColor(THEME_BG1_COLOR, alpha);
        } else if ("theme_bg_huyan".equals(type)) {
            return getAlphaColor(THEME_HUYAN_COLOR, alpha);
        } else if ("theme_bg_yejian7".equals(type)) {
            return getAlphaColor(THEME_NIGHT_COLOR, alpha);
        } else if ("theme_bg3".equals(type)) {
            return getAlphaColor(THEME_BG3_COLOR, alpha);
        } else if ("theme_bg5".equals(type)) {
            return getAlphaColor(THEME_BG5_COLOR, alpha);
        } else {
            return getAlphaColor(THEME_BG2_COLOR, alpha);
        }
    }

    public static void setTextColor(TextView textView, float alpha) {
        if (textView == null) {
            return;
        }
        textView.setTextColor(getThemeColor(alpha));
    }

    /**
     * Both states share fill and corner radius and differ only in outline, chosen by the view's
     * selected state.
     */
    public static Drawable getShapeDrawable(int color, int selectedStrokeColor, int normalStrokeColor,
                                            int selectedStrokeWidth, int normalStrokeWidth, float radius) {
        GradientDrawable drawableSelected = new GradientDrawable();
        drawableSelected.setColor(color);
        drawableSelected.setStroke(selectedStrokeWidth, selectedStrokeColor);
        drawableSelected.setCornerRadius(radius);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setStroke(normalStrokeWidth, normalStrokeColor);
        drawable.setCornerRadius(radius);

        StateListDrawable states = new StateListDrawable();
        // The selected entry must stay first, because the empty state set that follows matches
        // every state.
        states.addState(new int[]{android.R.attr.state_selected}, drawableSelected);
        states.addState(new int[]{}, drawable);
        return states;
    }

    /**
     * SRC_IN keeps the drawable's own alpha mask and replaces its colors with the given color.
     */
    public static Drawable setColorDrawable(Drawable drawable, int color) {
        if (null == drawable) {
            return null;
        }
        Drawable d = drawable.mutate();
        d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return d;
    }

    /**
     * Same as setTextColor(TextView, float), for the ImageStyleView type.
     */
    public static void setTextColor(ImageStyleView textView, float alpha) {
        if (textView == null) {
            return;
        }
        textView.setTextColor(getThemeColor(alpha));
    }

    /**
     * With the cached color unset or marked for theme_user, the caller's mark color is used; for
     * example mark 0xff333333 with alpha 0.5 gives 0x7f333333. There is no null check, so textView
     * must not be null.
     */
    public static void setTextColor(TextView textView, int mark, float alpha) {
        if (mCurrColor == DEFAULT_COLOR_MARK) {
            textView.setTextColor(getAlphaColor(mark, alpha));
        } else {
            textView.setTextColor(getAlphaColor(mCurrColor, alpha));
        }
    }

    /**
     * Applies the alpha factor to the given color, then uses it as the fill of the pill shape
     * below.
     */
    public static Drawable getShapeDrawable(int strokeColor, float alpha) {
        int color = getAlphaColor(strokeColor, alpha);
        return getShapeDrawable(color);
    }

    public static Drawable getShapeDrawable() {
        return getShapeDrawable(getThemeBtnBgColor());
    }

    /**
     * The value is used as the fill color; the pill has 33 dp corners, and its outline in both
     * states has width 0.
     */
    public static Drawable getShapeDrawable(int strokeColor) {
        return getShapeDrawable(strokeColor, getThemeColor(1), 0, 0, 0, Util.dipToPixel(33));
    }
}
