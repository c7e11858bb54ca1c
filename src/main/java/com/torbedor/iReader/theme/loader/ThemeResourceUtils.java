package com.torbedor.iReader.theme.loader;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import java.util.HashSet;
import java.util.Set;

/**
 * Resource lookups of the current theme. With a skin loaded, each app resource is looked up by
 * its type and name in the skin's Resources and falls back to the app's own when the skin lacks
 * it. In colour mode the resources marked by setThemeColorId take the chosen theme colour.
 */
public class ThemeResourceUtils {
    private final Context mContext;
    private Resources mResources;
    private boolean mIsDefaultSkin = true;
    private int mThemeColor;
    private final Set<Integer> mThemeColorIds = new HashSet<Integer>();

    public ThemeResourceUtils(Context context) {
        mContext = context;
    }

    /**
     * The id in res of the resource that has the app resource id's type and name, or 0.
     */
    public static int getResourceId(Resources res, int id) {
        if (res == null) {
            return 0;
        }
        try {
            Resources app = com.torbedor.iReader.app.AppState.getAppContext().getResources();
            String name = app.getResourceEntryName(id);
            String type = app.getResourceTypeName(id);
            String pkg = app.getResourcePackageName(id);
            return res.getIdentifier(name, type, pkg);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    private Resources appResources() {
        return mContext.getResources();
    }

    /** The skin's id for the app id, or 0 when the default skin is on or the skin lacks it. */
    private int skinId(int id) {
        if (mIsDefaultSkin || mResources == null || mResources == appResources()) {
            return 0;
        }
        return getResourceId(mResources, id);
    }

    public void setResources(Resources resources) {
        mResources = resources;
    }

    public void setIsDefaultSkin(boolean isDefaultSkin) {
        mIsDefaultSkin = isDefaultSkin;
    }

    public void setThemeColor(int color) {
        mThemeColor = color;
    }

    public void setThemeColorId(int... resId) {
        if (resId == null) {
            return;
        }
        for (int id : resId) {
            mThemeColorIds.add(id);
        }
    }

    public void resetThemeColor() {
        mThemeColor = 0;
    }

    public int getColor(int id) {
        if (mThemeColor != 0 && mThemeColorIds.contains(id)) {
            return mThemeColor;
        }
        int skin = skinId(id);
        return skin > 0 ? mResources.getColor(skin) : appResources().getColor(id);
    }

    public ColorStateList getColorStateList(int id) {
        if (mThemeColor != 0 && mThemeColorIds.contains(id)) {
            return ColorStateList.valueOf(mThemeColor);
        }
        int skin = skinId(id);
        return skin > 0 ? mResources.getColorStateList(skin) : appResources().getColorStateList(id);
    }

    public boolean getBoolean(int id) {
        int skin = skinId(id);
        return skin > 0 ? mResources.getBoolean(skin) : appResources().getBoolean(id);
    }

    public int getDimensionPixelSize(int id) {
        int skin = skinId(id);
        return skin > 0 ? mResources.getDimensionPixelSize(skin) : appResources().getDimensionPixelSize(id);
    }

    public int getInteger(int id) {
        int skin = skinId(id);
        return skin > 0 ? mResources.getInteger(skin) : appResources().getInteger(id);
    }

    public String getString(int id) {
        int skin = skinId(id);
        return skin > 0 ? mResources.getString(skin) : appResources().getString(id);
    }

    public int getIdentifier(String name, String type) {
        if (!mIsDefaultSkin && mResources != null) {
            int id = mResources.getIdentifier(name, type, mContext.getPackageName());
            if (id > 0) {
                return id;
            }
        }
        return appResources().getIdentifier(name, type, mContext.getPackageName());
    }

    /**
     * forceColor tints the drawable with the theme colour in colour mode.
     */
    public Drawable getDrawable(int id, boolean forceColor) {
        int skin = skinId(id);
        Drawable drawable = skin > 0 ? mResources.getDrawable(skin) : appResources().getDrawable(id);
        if (drawable != null && mThemeColor != 0 && (forceColor || mThemeColorIds.contains(id))) {
            drawable = drawable.mutate();
            drawable.setColorFilter(mThemeColor, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }
}
