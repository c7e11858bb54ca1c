/*
 * Answers Android resource requests for plugin code and falls back to other resource tables when
 * an id is missing. Each id-based getter first asks the Resources built on the constructor's
 * AssetManager. If that throws, it asks the Resources that PluginUtil.getPluginResource maps to
 * the id, and then AppState.appResources. Name-based lookups skip the plugin step, and
 * getDisplayMetrics falls back to the default display's metrics. No state is shared between calls
 * apart from the AssetManager kept for getAssetManager, so lookups need no particular call order.
 */
package com.torbedor.iReader.plugin;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Movie;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import androidx.annotation.AnimRes;
import androidx.annotation.AnyRes;
import androidx.annotation.ArrayRes;
import androidx.annotation.BoolRes;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.FractionRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.annotation.RawRes;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.annotation.XmlRes;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.tools.LogUtil;

import java.io.InputStream;

/**
 * 插件统一资源获取
 * 获取失败则尝试从App内部资源获取
 */
public class PluginResources extends Resources {
    /**
     * Holds the same AssetManager passed to the superclass constructor; it is set once and only
     * read by getAssetManager, so it always describes the first lookup step, never a plugin's or
     * the app's assets.
     */
    private AssetManager assetManager;

    /**
     * Lookups go first to the resources built on these assets. Ids they do not contain go to a
     * plugin's resources and then to AppState.appResources.
     */
    public PluginResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        // The superclass builds the primary resource table from these assets, metrics and
        // configuration; every super call in the overrides below reads that table first.
        super(assets, metrics, config);
        this.assetManager = assets;

    }

    // Validation hook called before each lookup; currently does nothing.
    private void checkResourceId(int id) {
    }

    /**
     * Lookup order used by nearly every override below: this object, then the Resources that
     * PluginUtil maps to the id, then AppState.appResources. Any Exception from the plugin step
     * sends the call to AppState.appResources, not only NotFoundException. A NotFoundException from
     * AppState.appResources is not caught, so an id found nowhere still reaches the caller as an
     * exception.
     */
    @Override
    public XmlResourceParser getAnimation(@AnimRes int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getAnimation(id);
        } catch (NotFoundException e) {
            // The null start value never reaches the caller: each branch below either assigns a
            // parser or lets an exception escape.
            XmlResourceParser xmlParser = null;
            try {
                // getPluginResource is consulted only after this object has thrown; a null result
                // means no plugin claims the id, so the app resources are asked directly instead.
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    xmlParser = res.getAnimation(id);
                } else {
                    xmlParser = AppState.appResources.getAnimation(id);
                }
            } catch (Exception ex) {
                xmlParser = AppState.appResources.getAnimation(id);
            }
            return xmlParser;
        }
    }

    /**
     * Returns the AssetManager given to the constructor, which backs only the first lookup step.
     */
    public AssetManager getAssetManager() {
        return this.assetManager;
    }

    @Override
    public boolean getBoolean(@BoolRes int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getBoolean(id);
        } catch (NotFoundException e) {
            // The false default is never returned on its own: the plugin branch, the app branch
            // and the inner catch each overwrite it or throw.
            boolean value = false;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    value = res.getBoolean(id);
                } else {
                    value = AppState.appResources.getBoolean(id);
                }
            } catch (Exception ex) {
                value = AppState.appResources.getBoolean(id);
            }
            return value;
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public int getColor(@ColorRes int id, @Nullable Resources.Theme theme)
            throws NotFoundException {
        // The colour is an ARGB int resolved by whichever Resources answers; the theme object is
        // handed unchanged to the plugin and app steps as well.
        try {
            checkResourceId(id);
            return super.getColor(id, theme);
        } catch (NotFoundException e) {
            int color = 0;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    color = res.getColor(id, theme);
                } else {
                    color = AppState.appResources.getColor(id, theme);
                }
            } catch (Exception ex) {
                color = AppState.appResources.getColor(id, theme);
            }
            return color;
        }
    }

    @Override
    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.M)
    public ColorStateList getColorStateList(int id, Theme theme) throws NotFoundException {
        try {
            // An id of 0 gets ColorStateList.valueOf(0), a list mapping every state to 0x00000000,
            // fully transparent. Because it returns before any lookup, no exception and no
            // fallback happen for 0.
            if (id == 0) {
                return ColorStateList.valueOf(0);
            }
            checkResourceId(id);
            return super.getColorStateList(id, theme);
        } catch (NotFoundException e) {
            ColorStateList colorStateList = null;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    colorStateList = res.getColorStateList(id, theme);
                } else {
                    colorStateList = AppState.appResources.getColorStateList(id, theme);
                }
            } catch (Exception ex) {
                colorStateList = AppState.appResources.getColorStateList(id, theme);
            }
            return colorStateList;
        }
    }

    @Override
    public float getDimension(@DimenRes int id) throws NotFoundException {
        // The dimension is scaled by the DisplayMetrics of the Resources that answers, e.g. 16dp
        // at density 2.0 gives 32.0. A value served by a plugin or by AppState.appResources
        // therefore uses their metrics, not this object's.
        try {
            checkResourceId(id);
            return super.getDimension(id);
        } catch (NotFoundException e) {
            float value = 0;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    value = res.getDimension(id);
                } else {
                    value = AppState.appResources.getDimension(id);
                }
            } catch (Exception ex) {
                value = AppState.appResources.getDimension(id);
            }
            return value;
        }
    }

    @Override
    public int getDimensionPixelOffset(int id) throws NotFoundException {
        // Pixel offsets truncate the scaled dimension toward zero, e.g. 1.6px becomes 1. The
        // fallback steps apply the same rule with their own metrics.
        try {
            checkResourceId(id);
            return super.getDimensionPixelOffset(id);
        } catch (NotFoundException e) {
            int value = 0;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    value = res.getDimensionPixelOffset(id);
                } else {
                    value = AppState.appResources.getDimensionPixelOffset(id);
                }
            } catch (Exception ex) {
                value = AppState.appResources.getDimensionPixelOffset(id);
            }
            return value;
        }
    }

    @Override
    public int getDimensionPixelSize(@DimenRes int id) throws NotFoundException {
        // Pixel sizes round the scaled dimension, e.g. 1.6px becomes 2, and a nonzero value under
        // one pixel still becomes 1. This differs from getDimensionPixelOffset, which would give 1
        // and 0 for those inputs.
        try {
            checkResourceId(id);
            return super.getDimensionPixelSize(id);
        } catch (NotFoundException e) {
            int value = 0;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    value = res.getDimensionPixelSize(id);
                } else {
                    value = AppState.appResources.getDimensionPixelSize(id);
                }
            } catch (Exception ex) {
                value = AppState.appResources.getDimensionPixelSize(id);
            }
            return value;
        }
    }

    @Override
    public DisplayMetrics getDisplayMetrics() {
        // Unlike the id lookups there is no plugin step here: the fallback reads the device
        // display instead of another resource table.
        DisplayMetrics dm = null;
        try {
            // Any Throwable, including Errors, is caught here, so a failure inside the superclass
            // never escapes this method.
            dm = super.getDisplayMetrics();
        } catch (Throwable ex) {
            // A fresh DisplayMetrics is created before anything that could fail, so even when both
            // steps fail the caller receives a non-null object, although it is never filled from a
            // display.
            dm = new DisplayMetrics();
            try {
                // Reads the default display through the application context's WindowManager; a
                // null display skips the fill and leaves dm as constructed.
                WindowManager wm = (WindowManager) AppState.getAppContext().getSystemService(Context.WINDOW_SERVICE);
                if (wm.getDefaultDisplay() != null)
                    wm.getDefaultDisplay().getMetrics(dm);
            } catch (Throwable t) {
                // Any failure here, including a missing application context, is only logged; the
                // method still returns the unfilled dm below.
                LogUtil.E("getDisplayMetrics", t.getMessage());
            }

        }
        return dm;
    }

    @Override
    public Drawable getDrawable(int id) throws NotFoundException {
        // Declared outside the try so the catch block can assign it; it stays null only if every
        // branch below throws, in which case nothing is returned.
        Drawable value = null;
        try {
            // An id of 0 returns a transparent ColorDrawable before any lookup, so callers passing
            // 0 get an invisible drawable rather than an exception.
            if (id == 0) {
                return new ColorDrawable(0);
            }
            checkResourceId(id);
            return super.getDrawable(id);
        } catch (Exception e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    value = res.getDrawable(id);
                } else {
                    value = AppState.appResources.getDrawable(id);
                }
            } catch (Exception ex) {
                value = AppState.appResources.getDrawable(id);
            }
            return value;
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Drawable getDrawableForDensity(@DrawableRes int id, int density, @Nullable Theme theme) {
        // The requested density and theme are passed unchanged to each step, so a plugin or the
        // app resources choose the density variant from their own tables.
        try {
            checkResourceId(id);
            return super.getDrawableForDensity(id, density, theme);
        } catch (NotFoundException e) {
            Drawable drawable = null;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    drawable = res.getDrawableForDensity(id, density, theme);
                } else {
                    drawable = AppState.appResources.getDrawableForDensity(id, density, theme);
                }
            } catch (Exception ex) {
                drawable = AppState.appResources.getDrawableForDensity(id, density, theme);
            }
            return drawable;
        }
    }

    @Override
    public float getFraction(@FractionRes int id, int base, int pbase) {
        // Only NotFoundException from this object triggers the fallback. base scales a plain
        // fraction and pbase a parent fraction: 50% with base 200 gives 100, and 50%p with pbase
        // 400 gives 200.
        try {
            checkResourceId(id);
            return super.getFraction(id, base, pbase);
        } catch (NotFoundException e) {
            float value = 0;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    value = res.getFraction(id, base, pbase);
                } else {
                    value = AppState.appResources.getFraction(id, base, pbase);
                }
            } catch (Exception ex) {
                value = AppState.appResources.getFraction(id, base, pbase);
            }
            return value;
        }
    }

    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        int value = 0;
        try {
            // The resolved id can point into whichever table holds the name; later id-based calls
            // with it then go through the normal fallback order.
            value = super.getIdentifier(name, defType, defPackage);
        } catch (NotFoundException e) {
            value = AppState.appResources.getIdentifier(name, defType, defPackage);
        }
        return value;
    }

    @NonNull
    @Override
    public int[] getIntArray(@ArrayRes int id) throws NotFoundException {
        // The array comes from whichever Resources holds the id. Each step either returns an array
        // or throws, so the null start value is not returned.
        try {
            checkResourceId(id);
            return super.getIntArray(id);
        } catch (NotFoundException e) {
            int[] value = null;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    value = res.getIntArray(id);
                } else {
                    value = AppState.appResources.getIntArray(id);
                }
            } catch (Exception ex) {
                value = AppState.appResources.getIntArray(id);
            }
            return value;
        }
    }

    /**
     * The value is assigned on every path and returned once at the end. An exception from
     * AppState.appResources inside the inner catch leaves the method before that return.
     */
    @Override
    public int getInteger(@IntegerRes int id) throws NotFoundException {
        int value = 0;
        try {
            checkResourceId(id);
            value = super.getInteger(id);
        } catch (NotFoundException e) {
            // The plugin and app fallbacks run only on NotFoundException from the first step; any
            // other exception from super.getInteger propagates unchanged.
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    value = res.getInteger(id);
                } else {
                    value = AppState.appResources.getInteger(id);
                }
            } catch (Exception ex) {
                value = AppState.appResources.getInteger(id);
            }
        }
        return value;
    }

    @Override
    public XmlResourceParser getLayout(int id) throws NotFoundException {
        // The returned parser reads the layout XML of whichever Resources answered; the caller
        // closes it when done, as with any XmlResourceParser.
        try {
            checkResourceId(id);
            return super.getLayout(id);
        } catch (NotFoundException e) {
            XmlResourceParser xmlParser = null;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    xmlParser = res.getLayout(id);
                } else {
                    xmlParser = AppState.appResources.getLayout(id);
                }
            } catch (Exception ex) {
                xmlParser = AppState.appResources.getLayout(id);
            }
            return xmlParser;
        }
    }

    @Override
    public Movie getMovie(@RawRes int id) throws NotFoundException {
        // The Movie is decoded from the raw resource of whichever Resources holds the id.
        try {
            checkResourceId(id);
            return super.getMovie(id);
        } catch (NotFoundException e) {
            Movie movie = null;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    movie = res.getMovie(id);
                } else {
                    movie = AppState.appResources.getMovie(id);
                }
            } catch (Exception ex) {
                movie = AppState.appResources.getMovie(id);
            }
            return movie;
        }
    }

    @NonNull
    @Override
    public String getQuantityString(@PluralsRes int id, int quantity) throws NotFoundException {
        // The plural form is chosen by the answering Resources from quantity and its locale; in
        // English, for example, 1 selects "one" and 5 selects "other". Like getInteger, the value
        // is assigned on each path and returned at the end.
        String value = null;
        try {
            checkResourceId(id);
            value = super.getQuantityString(id, quantity);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    value = res.getQuantityString(id, quantity);
                } else {
                    value = AppState.appResources.getQuantityString(id, quantity);
                }
            } catch (Exception ex) {
                value = AppState.appResources.getQuantityString(id, quantity);
            }
        }
        return value;
    }

    @NonNull
    @Override
    public CharSequence getQuantityText(@PluralsRes int id, int quantity) throws NotFoundException {
        // Returns styled text for the plural form selected by quantity; styling spans are kept,
        // unlike getQuantityString.
        try {
            checkResourceId(id);
            return super.getQuantityText(id, quantity);
        } catch (NotFoundException e) {
            CharSequence charSequence = null;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    charSequence = res.getQuantityText(id, quantity);
                } else {
                    charSequence = AppState.appResources.getQuantityText(id, quantity);
                }
            } catch (Exception ex) {
                charSequence = AppState.appResources.getQuantityText(id, quantity);
            }
            return charSequence;
        }
    }

    @Override
    public String getResourceEntryName(@AnyRes int id) throws NotFoundException {
        // For a resource named pkg:string/title the entry name is title. Only the part for the
        // id's owning table is returned, after the usual fallback order.
        try {
            checkResourceId(id);
            return super.getResourceEntryName(id);
        } catch (NotFoundException e) {
            String ressourceName = null;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    ressourceName = res.getResourceEntryName(id);
                } else {
                    ressourceName = AppState.appResources.getResourceEntryName(id);
                }
            } catch (Exception ex) {
                ressourceName = AppState.appResources.getResourceEntryName(id);
            }
            return ressourceName;
        }
    }

    @Override
    public String getResourceName(int id) throws NotFoundException {
        // Returns the full pkg:type/entry form, e.g. pkg:string/title, from whichever Resources
        // knows the id.
        try {
            checkResourceId(id);
            return super.getResourceName(id);
        } catch (NotFoundException e) {
            String ressourceName = null;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    ressourceName = res.getResourceName(id);
                } else {
                    ressourceName = AppState.appResources.getResourceName(id);
                }
            } catch (Exception ex) {
                ressourceName = AppState.appResources.getResourceName(id);
            }
            return ressourceName;
        }
    }

    @Override
    public String getResourcePackageName(@AnyRes int id) throws NotFoundException {
        // Returns only the package part, e.g. pkg from pkg:string/title. This tells a caller which
        // table the answering Resources reports for the id.
        try {
            checkResourceId(id);
            return super.getResourcePackageName(id);
        } catch (NotFoundException e) {
            String ressourceName = null;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    ressourceName = res.getResourcePackageName(id);
                } else {
                    ressourceName = AppState.appResources.getResourcePackageName(id);
                }
            } catch (Exception ex) {
                ressourceName = AppState.appResources.getResourcePackageName(id);
            }
            return ressourceName;
        }
    }

    @Override
    public String getResourceTypeName(@AnyRes int id) throws NotFoundException {
        // Returns only the type part, e.g. string from pkg:string/title.
        try {
            checkResourceId(id);
            return super.getResourceTypeName(id);
        } catch (NotFoundException e) {
            String ressourceName = null;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    ressourceName = res.getResourceTypeName(id);
                } else {
                    ressourceName = AppState.appResources.getResourceTypeName(id);
                }
            } catch (Exception ex) {
                ressourceName = AppState.appResources.getResourceTypeName(id);
            }
            return ressourceName;
        }
    }

    @Override
    public String getString(int id) throws NotFoundException {
        try {
            // An id of 0 returns an empty string before any lookup, so no exception and no
            // fallback happen for 0; the format-args overload below has no such shortcut.
            if (id == 0) {
                return "";
            }
            checkResourceId(id);
            return super.getString(id);
        } catch (NotFoundException e) {
            String string = null;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    string = res.getString(id);
                } else {
                    string = AppState.appResources.getString(id);
                }
            } catch (Exception ex) {
                string = AppState.appResources.getString(id);
            }
            return string;
        }
    }

    @NonNull
    @Override
    public String[] getStringArray(@ArrayRes int id) throws NotFoundException {
        // Each step returns the whole array from one table; arrays are never merged across the
        // three sources.
        try {
            checkResourceId(id);
            return super.getStringArray(id);
        } catch (NotFoundException e) {
            String[] strings = null;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    strings = res.getStringArray(id);
                } else {
                    strings = AppState.appResources.getStringArray(id);
                }
            } catch (Exception ex) {
                strings = AppState.appResources.getStringArray(id);
            }
            return strings;
        }
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        // Returns the text with any styling spans, from the first of the three sources that has
        // the id.
        try {
            checkResourceId(id);
            return super.getText(id);
        } catch (NotFoundException e) {
            CharSequence text = null;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    text = res.getText(id);
                } else {
                    text = AppState.appResources.getText(id);
                }
            } catch (Exception ex) {
                text = AppState.appResources.getText(id);
            }
            return text;
        }
    }

    @NonNull
    @Override
    public CharSequence[] getTextArray(@ArrayRes int id) throws NotFoundException {
        // Like getStringArray, but the elements keep their styling; the array comes from a single
        // source.
        try {
            checkResourceId(id);
            return super.getTextArray(id);
        } catch (NotFoundException e) {
            CharSequence[] text = null;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    text = res.getTextArray(id);
                } else {
                    text = AppState.appResources.getTextArray(id);
                }
            } catch (Exception ex) {
                text = AppState.appResources.getTextArray(id);
            }
            return text;
        }
    }

    @Override
    public void getValue(int id, TypedValue outValue, boolean resolveRefs) throws NotFoundException {
        // The result is written into the caller's outValue rather than returned. Whichever step
        // completes without throwing decides its contents, and resolveRefs is passed to every
        // step.
        try {
            checkResourceId(id);
            super.getValue(id, outValue, resolveRefs);
        } catch (Exception e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    res.getValue(id, outValue, resolveRefs);
                } else {
                    AppState.appResources.getValue(id, outValue, resolveRefs);
                }
            } catch (Exception ex) {
                AppState.appResources.getValue(id, outValue, resolveRefs);
            }
        }

    }

    @Override
    public XmlResourceParser getXml(@XmlRes int id) throws NotFoundException {
        // The parser reads a compiled XML resource from whichever Resources holds the id; the
        // caller closes it.
        try {
            checkResourceId(id);
            return super.getXml(id);
        } catch (NotFoundException e) {
            XmlResourceParser xmlParser = null;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    xmlParser = res.getXml(id);
                } else {
                    xmlParser = AppState.appResources.getXml(id);
                }
            } catch (Exception ex) {
                xmlParser = AppState.appResources.getXml(id);
            }
            return xmlParser;
        }
    }

    @Override
    public InputStream openRawResource(@RawRes int id) throws NotFoundException {
        // The stream reads the raw resource of whichever Resources holds the id; the caller owns
        // it and closes it.
        try {
            checkResourceId(id);
            return super.openRawResource(id);
        } catch (NotFoundException e) {
            InputStream inputStream = null;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    inputStream = res.openRawResource(id);
                } else {
                    inputStream = AppState.appResources.openRawResource(id);
                }
            } catch (Exception ex) {
                inputStream = AppState.appResources.openRawResource(id);
            }
            return inputStream;
        }
    }

    @Override
    public AssetFileDescriptor openRawResourceFd(@RawRes int id) throws NotFoundException {
        // The returned descriptor points into the asset file of the answering Resources; the
        // caller closes it.
        try {
            checkResourceId(id);
            return super.openRawResourceFd(id);
        } catch (NotFoundException e) {
            AssetFileDescriptor pfd = null;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    pfd = res.openRawResourceFd(id);
                } else {
                    pfd = AppState.appResources.openRawResourceFd(id);
                }
            } catch (Exception ex) {
                pfd = AppState.appResources.openRawResourceFd(id);
            }
            return pfd;
        }
    }

    /**
     * Only delegates. It does not touch any plugin resources or AppState.appResources, which keep their
     * own configuration.
     */
    @Override
    public void updateConfiguration(Configuration config, DisplayMetrics metrics) {
        super.updateConfiguration(config, metrics);
    }

    @NonNull
    @Override
    public String getString(@StringRes int id, Object... formatArgs) throws NotFoundException {
        // formatArgs are applied by whichever Resources supplies the string, so the answering
        // table's configuration governs formatting. Unlike getString(int), an id of 0 gets no
        // shortcut here and goes through the full lookup.
        try {
            checkResourceId(id);
            return super.getString(id, formatArgs);
        } catch (NotFoundException e) {
            String string = null;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    string = res.getString(id, formatArgs);
                } else {
                    string = AppState.appResources.getString(id, formatArgs);
                }
            } catch (Exception ex) {
                string = AppState.appResources.getString(id, formatArgs);
            }
            return string;
        }
    }

    @Override
    public CharSequence getText(@StringRes int id, CharSequence def) {
        // def is passed to each step unchanged; only a NotFoundException from this object starts
        // the plugin and app steps.
        try {
            checkResourceId(id);
            return super.getText(id, def);
        } catch (NotFoundException e) {
            CharSequence text = null;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    text = res.getText(id, def);
                } else {
                    text = AppState.appResources.getText(id, def);
                }
            } catch (Exception ex) {
                text = AppState.appResources.getText(id, def);
            }
            return text;
        }
    }

    @Override
    public void getValue(String name, TypedValue outValue, boolean resolveRefs) throws NotFoundException {
        // Like getIdentifier, a name lookup has no plugin step; a NotFoundException here goes
        // straight to AppState.appResources, which fills outValue or throws.
        try {
            super.getValue(name, outValue, resolveRefs);
        } catch (NotFoundException e) {
            AppState.appResources.getValue(name, outValue, resolveRefs);
        }
    }

    @Override
    public int getColor(@ColorRes int id) throws NotFoundException {
        // This is the theme-less form of getColor and has no API-level requirement, unlike the
        // themed overload above. The same three-step fallback applies.
        try {
            checkResourceId(id);
            return super.getColor(id);
        } catch (NotFoundException e) {
            int color = 0;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    color = res.getColor(id);
                } else {
                    color = AppState.appResources.getColor(id);
                }
            } catch (Exception ex) {
                color = AppState.appResources.getColor(id);
            }
            return color;
        }
    }

    @Override
    @Nullable
    public ColorStateList getColorStateList(int id) throws NotFoundException {
        try {
            // Same id-0 shortcut as the themed overload: the caller receives a fully transparent
            // list without any lookup.
            if (id == 0) {
                return ColorStateList.valueOf(0);
            }
            checkResourceId(id);
            return super.getColorStateList(id);
        } catch (NotFoundException e) {
            ColorStateList colorStateList = null;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    colorStateList = res.getColorStateList(id);
                } else {
                    colorStateList = AppState.appResources.getColorStateList(id);
                }
            } catch (Exception ex) {
                colorStateList = AppState.appResources.getColorStateList(id);
            }
            return colorStateList;
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Drawable getDrawable(@DrawableRes int id, @Nullable Theme theme) throws NotFoundException {
        // Unlike getDrawable(int), there is no id-0 shortcut, and only NotFoundException from this
        // object starts the plugin and app steps.
        try {
            checkResourceId(id);
            return super.getDrawable(id, theme);
        } catch (NotFoundException e) {
            Drawable value = null;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    value = res.getDrawable(id, theme);
                } else {
                    value = AppState.appResources.getDrawable(id, theme);
                }
            } catch (Exception ex) {
                value = AppState.appResources.getDrawable(id, theme);
            }
            return value;
        }
    }

    @NonNull
    @Override
    public String getQuantityString(@PluralsRes int id, int quantity, Object... formatArgs) throws NotFoundException {
        // quantity selects the plural form and formatArgs are then applied to it. The value is
        // assigned on each path and returned once at the end.
        String value = null;
        try {
            checkResourceId(id);
            value = super.getQuantityString(id, quantity, formatArgs);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    value = res.getQuantityString(id, quantity, formatArgs);
                } else {
                    value = AppState.appResources.getQuantityString(id, quantity, formatArgs);
                }
            } catch (Exception ex) {
                value = AppState.appResources.getQuantityString(id, quantity, formatArgs);
            }
        }
        return value;
    }

    @Override
    public InputStream openRawResource(@RawRes int id, TypedValue value)
            throws NotFoundException {
        // value is filled with the raw resource's metadata by the Resources that opens the stream,
        // and the caller owns the returned stream.
        try {
            checkResourceId(id);
            return super.openRawResource(id, value);
        } catch (NotFoundException e) {
            InputStream inputStream = null;
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    inputStream = res.openRawResource(id, value);
                } else {
                    inputStream = AppState.appResources.openRawResource(id, value);
                }
            } catch (Exception ex) {
                inputStream = AppState.appResources.openRawResource(id, value);
            }
            return inputStream;
        }
    }
}
