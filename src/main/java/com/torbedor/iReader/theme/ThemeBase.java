/*
 * Shared base for skin themes, holding the skin name, version, context and a reusable TypedValue.
 * It sorts resources by the file name Android resolves for each id. is9PathDrawble, isXmlDrawble
 * and resPath all fill the same typedValue through Resources.getValue, so each call overwrites the
 * previous result, and a subclass must create typedValue first. Subclasses supply color, drawable
 * and bitmap loading, and the add, update and delete hooks do nothing here.
 */
package com.torbedor.iReader.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.torbedor.iReader.app.AppState;

public abstract class ThemeBase implements ThemeConstants {
    /**
     * Static and public, so every theme instance shares this one value.
     */
    public static String sThemeVersion = "";
    protected String skinName;
    protected String skinVersion;
    protected Context context;
    protected TypedValue typedValue;
    protected ThemeStateHelper drawableHelper;

    public static boolean isNull(CharSequence sNull) {
        return ((sNull == null) || sNull.equals("")) ? true : false;
    }

    public BitmapFactory.Options getOption() {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        // Bitmaps are treated as 240 dpi and scaled to the screen. At density 2.0 the target is
        // 320, so an image 240 pixels wide decodes 320 pixels wide.
        ops.inDensity = 240;
        ops.inTargetDensity = (int) (160 * (context.getResources().getDisplayMetrics().density));
        ops.inScaled = true;
        return ops;
    }

    public boolean is9PathDrawble(final int resId) {
        AppState.getAppContext().getResources().getValue(resId, typedValue, true);
        boolean flag = false;
        // The true argument makes getValue follow references before this suffix check runs. An id
        // whose value has no string gives false.
        if (!isNull(typedValue.string))
            flag = ((String) typedValue.string).endsWith(".9.png");
        return flag;
    }

    public boolean isXmlDrawble(final int resId) {
        AppState.getAppContext().getResources().getValue(resId, typedValue, true);
        boolean flag = false;
        if (!isNull(typedValue.string))
            flag = ((String) typedValue.string).endsWith(".xml");
        return flag;
    }

    public String resPath(final int resId) {
        String strPath = "";
        AppState.getAppContext().getResources().getValue(resId, typedValue, true);
        if (!isNull(typedValue.string)) {
            String filePath = (String) typedValue.string;
            // Keeps the text after the last slash, so "res/drawable/icon.png" becomes "icon.png".
            // With no slash, lastIndexOf gives -1 and the whole string is kept.
            strPath = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        }
        return strPath;
    }

    /**
     * 皮肤应用
     */
    @Override
    public abstract void doSkin(String skin_version);

    /**
     * 是否是默认的样式
     */
    @Override
    public abstract boolean isCurrDefaultSkin(String skin_version);

    public abstract int loadColor(final int id);

    public abstract Drawable loadDrawable(final int id);

    public abstract Drawable theme(final int id);

    public abstract Bitmap getBitmapByNoState(final int resId);

    public abstract Bitmap getBitmapByNoState160(final int resId);

    @Override
    public abstract boolean loadThemeCheckXML(final int id);

    public abstract boolean isNinePath(final int id);

    public abstract boolean isXMLDrawable(final int id);

    public abstract boolean initThemeVersion(String version);

    public abstract void initVersion(String skin_version);

    @Override
    public void addThemeByThemeName(String dir) {

    }

    @Override
    public void updateThemeByThemeName(String dir) {

    }

    @Override
    public void deleteThemeByThemeName(String dir) {

    }

}
