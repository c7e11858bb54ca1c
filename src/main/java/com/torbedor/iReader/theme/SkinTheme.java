/*
 * Skin theme that reads colors from the app's own resources and resolves drawables from a skin
 * directory named by skinVersion. initVersion points BitmapCache at the skin and has ThemeLoader
 * load its colors, while initThemeVersion runs the loader's version setup and then checks
 * ThemeBase.sThemeVersion. Both methods create typedValue, which the inherited resource checks
 * used by theme, isNinePath and isXMLDrawable read. One of them should therefore run before those
 * methods. theme picks how to build a drawable from the resource's file extension.
 */
package com.torbedor.iReader.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.cache.BitmapCache;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.ui.view.theme.ThemeLoader;

import java.io.File;

public final class SkinTheme extends ThemeBase {
    private ThemeLoader themeLoader;

    public SkinTheme(String skinName, Context context) {
        this.skinName = skinName;
        this.context = context;
        themeLoader = new ThemeLoader();
        isSkinDirValid();
    }

    private boolean isSkinDirValid() {
        String skinpath = AppPaths.getSkinDir();
        if (null == skinpath || skinpath.equals("")) return false;
        File file = new File(skinpath);
        if (!file.exists()) return false;
        return true;
    }

    @Override
    public boolean initThemeVersion(String path) {

        if (themeLoader == null) {
            themeLoader = new ThemeLoader();
        }
        if (null == themeLoader) {
            themeLoader = new ThemeLoader();
        }
        if (null == typedValue)
            typedValue = new TypedValue();
        themeLoader.initThemeVersion(path);
        // Reads the shared static sThemeVersion, so the result reflects whatever value was last
        // stored there by any code.
        if ("3".equals(ThemeBase.sThemeVersion)) {
            return true;
        }
        return false;
    }

    @Override
    public void initVersion(String skin_version) {
        BitmapCache.getInstance().switchSkinName(skin_version);
        skinVersion = skin_version;
        if (null == themeLoader) {
            themeLoader = new ThemeLoader();
        }
        if (null == typedValue) {
            typedValue = new TypedValue();
        }

        themeLoader.loadColor(skinVersion);
    }

    @Override
    public void doSkin(String outPath) {
    }

    @Override
    public boolean isCurrDefaultSkin(String path) {
        // A theme created with a null skin name counts as the default for every path.
        if (null == skinName)
            return true;
        return skinName.equals(path) ? true : false;
    }

    @Override
    public int loadColor(final int id) {
        // Reads the color from the app's resources whatever skinVersion is set.
        return AppState.getResources().getColor(id);
    }

    @Override
    public Drawable loadDrawable(final int id) {
        return null;
    }

    @Override
    public Bitmap getBitmapByNoState160(final int resId) {
        return null;
    }

    @Override
    public Bitmap getBitmapByNoState(final int resId) {
        return null;
    }

    @Override
    public Drawable theme(final int resId) {
        // The helper is created on first use and then reused; its constructor only builds a state
        // table.
        if (null == drawableHelper) {
            drawableHelper = new ThemeStateHelper(context, this);
        }
        Drawable drawable = null;
        // The version name is appended directly to the skin directory string, with no separator
        // added between them.
        String path = AppPaths.getSkinDir() + skinVersion;
        if (!FileUtil.isDirExist(path))
            return drawable;
        try {
            // The extension checks run in order: .xml first, then .9.png, and anything else is
            // wrapped as a plain BitmapDrawable.
            if (isXmlDrawble(resId)) {
                drawable = loadXmlDrawable(skinVersion, resId);
            } else if (is9PathDrawble(resId)) {
                Bitmap bitmap = getBitmapByNoState160(resId);
                if (null != bitmap) {
                    drawable = drawableHelper.toNinePatchDrawable(bitmap);
                }
            } else {
                Bitmap bitmap = getBitmapByNoState160(resId);
                if (null != bitmap) {
                    drawable = new BitmapDrawable(bitmap);
                }
            }
        } catch (Exception e) {
        }

        // Any exception during resolution is swallowed, so callers get null both for a missing
        // skin directory and for a failed load.
        return drawable;
    }

    private Drawable loadXmlDrawable(String path, final int resId) {
        return null;
    }

    @Override
    public boolean loadThemeCheckXML(final int resId) {
        return false;
    }

    @Override
    public boolean isNinePath(final int id) {
        return is9PathDrawble(id);
    }

    @Override
    public boolean isXMLDrawable(final int id) {
        return isXmlDrawble(id);
    }

}
