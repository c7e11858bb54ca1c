/*
 * Keeps the process-wide theme and serves the resources that themed lookups read. setThemeMode
 * either resets synchronously to the app's own resources or calls loadSkin. loadSkin builds a
 * Resources object from a skin package on ThreadPool and passes it to onPostExecute, which swaps
 * it into ThemeResourceUtils on the main handler, notifies attached listeners and persists mode
 * and path. The resource getters all delegate to themeResources, so callers read from whatever is
 * installed at the time. The constructor restores the persisted theme when getInstance is first
 * called.
 */
package com.torbedor.iReader.theme.loader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.theme.ThemeConstants;
import com.torbedor.iReader.theme.listener.ThemeChangeListener;
import com.torbedor.iReader.theme.listener.ThemeLoadCallback;
import com.torbedor.iReader.threadpool.ThreadPool;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide theme state: mode (0 default, 1 color, 2 night, 4 skin), skin path and the
 * Resources that themed lookups use. Mode and path are persisted in SocketPreferences.
 */
public class ThemeManager {
    /**
     * The singleton holds mContext, which is taken from AppState.application.
     */
    @SuppressLint("StaticFieldLeak")
    private static ThemeManager sInstance;
    private static Object sLock = new Object();
    /**
     * Null until the first attach; notifySkinUpdate and detach do nothing before then.
     */
    private List<WeakReference<ThemeChangeListener>> listeners;
    private Context mContext;
    /**
     * Null after a failed skin load; the app's own resources after a reset to a non-skin mode.
     */
    private Resources resources;
    private int themeMode = 0;
    private String themePath;
    private ThemeResourceUtils themeResources;

    /**
     * Restores the stored theme. A nonzero mode with an empty path, or a path inside the skin
     * directory, is reloaded through setThemeMode with a callback that falls back to default on
     * failure. A mode-4 skin whose path names neither built-in skin instead has both preferences
     * reset. A path outside the skin directory clears only themePath and resets the reader skin.
     */
    private ThemeManager() {
        this.mContext = AppState.application;
        this.themeResources = new ThemeResourceUtils(mContext);
        int mode = SocketPreferences.getInstance().getInt("themeMode", 0);
        if (mode != 0) {
            String path = SocketPreferences.getInstance().getString("themePath", null);
            if (TextUtils.isEmpty(path) || path.startsWith(AppPaths.getSkinDir())) {
                if (mode != 4 || TextUtils.isEmpty(path) || path.contains("经典白") || path.contains("经典木纹")) {
                    setThemeMode(mode, path, new ThemeLoadCallback() {

                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onStart() {
                        }

                        // A restore that fails leaves the app on the default theme and the reader
                        // on the default skin.
                        @Override
                        public void onFailed() {
                            ThemeManager.getInstance().setThemeMode(0, null, null);
                            ReadSettingsManager.getInstance().getGeneralConfig().changeReaderSkinTo(ThemeConstants.defaultSkin);
                        }
                    });
                    return;
                }
                SocketPreferences.getInstance().setInt("themeMode", 0);
                SocketPreferences.getInstance().setString("themePath", null);
                ReadSettingsManager.getInstance().getGeneralConfig().changeReaderSkinTo(ThemeConstants.defaultSkin);
                return;
            }
            SocketPreferences.getInstance().setString("themePath", null);
            ReadSettingsManager.getInstance().getGeneralConfig().changeReaderSkinTo(ThemeConstants.defaultSkin);
        }
    }

    /**
     * Double-checked creation under sLock; the first call also runs the theme restore in the
     * constructor.
     */
    public static ThemeManager getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new ThemeManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Matches by identity, not equals.
     */
    private boolean containsListener(ThemeChangeListener listener) {
        for (WeakReference<ThemeChangeListener> w : this.listeners) {
            if (w != null && w.get() == listener) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the reader's theme name equals the built-in skin literal.
     */
    public static boolean isDefaultSkin() {
        return "经典白".equals(ReadSettingsManager.getInstance().getGeneralConfig().readerTheme);
    }

    /**
     * Reports onStart on the caller's thread, then loads on ThreadPool. Every outcome goes through
     * onPostExecute: null Resources for a missing file, a package without R.color.theme_color, or
     * any exception.
     */
    private void loadSkin(final String path, final int mode, final ThemeLoadCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        ThreadPool.submit(new Runnable() {
            public void run() {
                try {
                    String skinPkgPath = path;
                    String skinDir = AppPaths.getSkinDir();
                    if (skinPkgPath.startsWith("asset://")) {
                        String name = path.substring(8);
                        Util.copy(mContext, name, skinDir, name);
                        skinPkgPath = skinDir + name;
                    }
                    themePath = path;
                    boolean exists = new File(skinPkgPath).exists();
                    if (!exists) {
                        onPostExecute(null, callback, mode);
                        return;
                    }
                    // Builds an AssetManager for the skin file through the reflective addAssetPath
                    // call and wraps it in Resources that share the app's display metrics and
                    // configuration.
                    AssetManager assetManager = AssetManager.class.newInstance();
                    Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", new Class[]{String.class});
                    LogUtil.D("season", "skinPkgPath:" + skinPkgPath);
                    addAssetPath.invoke(assetManager, new Object[]{skinPkgPath});
                    Resources superRes = mContext.getResources();
                    Resources mResources = new Resources(assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
                    // A package counts as a valid skin only if it defines R.color.theme_color.
                    if (ThemeResourceUtils.getResourceId(mResources, R.color.theme_color) <= 0) {
                        onPostExecute(null, callback, mode);
                        return;
                    }
                    onPostExecute(mResources, callback, mode);
                } catch (Exception e) {
                    LogUtil.e(e);
                    onPostExecute(null, callback, mode);
                }
            }
        });
    }

    /**
     * Walks backwards so removals keep later indices valid. It also prunes references whose
     * listener has been collected.
     */
    private void removeListener(ThemeChangeListener listener) {
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            WeakReference<ThemeChangeListener> w = this.listeners.get(i);
            if (w == null || w.get() == null || w.get() == listener) {
                this.listeners.remove(i);
            }
        }
    }

    /**
     * Creates the list lazily as a CopyOnWriteArrayList, so notifySkinUpdate can iterate while
     * listeners attach or detach. A listener already present by identity is not added again.
     */
    public void attach(ThemeChangeListener listener) {
        if (this.listeners == null) {
            this.listeners = new CopyOnWriteArrayList<>();
        }
        try {
            if (!containsListener(listener)) {
                this.listeners.add(new WeakReference<>(listener));
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Removes the listener only if it is attached; cleared references are pruned in the same pass.
     */
    public void detach(ThemeChangeListener listener) {
        if (this.listeners == null) {
            return;
        }
        if (containsListener(listener)) {
            removeListener(listener);
        }
    }

    public boolean getBoolean(int id) {
        return this.themeResources.getBoolean(id);
    }

    public int getColor(int id) {
        return this.themeResources.getColor(id);
    }

    public ColorStateList getColorStateList(int id) {
        return this.themeResources.getColorStateList(id);
    }

    public int getDimensionPixelSize(int id) {
        return this.themeResources.getDimensionPixelSize(id);
    }

    public Drawable getDrawable(int id) {
        return getDrawable(id, false);
    }

    public int getIdentifier(String name, String type) {
        return this.themeResources.getIdentifier(name, type);
    }

    public int getInteger(int id) {
        return this.themeResources.getInteger(id);
    }

    /**
     * Unlike the delegating getters, this returns the raw Resources, which can be null after a
     * failed load.
     */
    public Resources getResources() {
        return this.resources;
    }

    public String getString(int id) {
        return this.themeResources.getString(id);
    }

    public int getThemeMode() {
        return this.themeMode;
    }

    public String getThemePath() {
        return this.themePath;
    }

    @Deprecated
    public boolean isDarkTheme() {
        // True for default mode 0 and night mode 2.
        return this.themeMode == 0 || this.themeMode == 2;
    }

    public boolean isDefaultTheme() {
        return this.themeMode == 0;
    }

    /**
     * Calls every live listener; collected references are skipped but not removed.
     */
    public void notifySkinUpdate(boolean forceRefresh) {
        if (this.listeners == null) {
            return;
        }
        for (WeakReference<ThemeChangeListener> ref : this.listeners) {
            if (ref != null && ref.get() != null) {
                ref.get().onThemeChanged(forceRefresh);
            }
        }
    }

    /**
     * Runs on AppState's handler. Resources, the default-skin flag, the theme color reset and
     * themeMode are all updated before the null check, so even a failed load leaves the requested
     * mode set. Failure calls onFailed and skips notification and persistence.
     */
    public void onPostExecute(final Resources resources, final ThemeLoadCallback callback, final int mode) {
        AppState.getHandler().post(new Runnable() {
            public void run() {
                ThemeManager.this.resources = resources;
                ThemeManager.this.themeResources.setIsDefaultSkin(false);
                ThemeManager.this.themeResources.setResources(ThemeManager.this.resources);
                ThemeManager.this.themeResources.resetThemeColor();
                ThemeManager.this.themeMode = mode;
                if (ThemeManager.this.resources == null) {
                    if (callback != null) {
                        callback.onFailed();
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess();
                }
                // Color mode re-applies the stored themeColor (default 0), which notifies with
                // forceRefresh false; other modes notify with true.
                if (ThemeManager.this.themeMode == 1) {
                    ThemeManager.this.setThemeColor(SocketPreferences.getInstance().getInt("themeColor", 0));
                } else {
                    ThemeManager.this.notifySkinUpdate(true);
                }
                SocketPreferences.getInstance().setInt("themeMode", ThemeManager.this.themeMode);
                SocketPreferences.getInstance().setString("themePath", ThemeManager.this.themePath);
            }
        });
    }

    /**
     * Installs the color, notifies listeners without a forced refresh, and persists the color for
     * the next color-mode load.
     */
    public void setThemeColor(int color) {
        this.themeResources.setThemeColor(color);
        notifySkinUpdate(false);
        SocketPreferences.getInstance().setInt("themeColor", color);
    }

    public void setThemeColorId(int... resId) {
        this.themeResources.setThemeColorId(resId);
    }

    /**
     * Modes 1 and 2 load only when they differ from the current mode. Mode 4 reloads on every
     * call, so a different skin path takes effect while already in mode 4.
     */
    public void setThemeMode(int mode, final String path, final ThemeLoadCallback callback) {
        if (mode == 1 || mode == 2) {
            if (mode != this.themeMode) {
                loadSkin(path, mode, callback);
            }
        } else if (mode == 4) {
            loadSkin(path, mode, callback);
        } else {
            if (mode == 0 && callback != null) {
                callback.onSuccess();
            }
            if (mode != this.themeMode) {
                this.themeResources.setIsDefaultSkin(true);
                this.resources = this.mContext.getResources();
                this.themeResources.setResources(this.resources);
                this.themeResources.resetThemeColor();
                this.themeMode = mode;
                notifySkinUpdate(true);
                SocketPreferences.getInstance().setInt("themeMode", this.themeMode);
            }
        }
    }

    /**
     * forceColor is passed straight to ThemeResourceUtils.getDrawable.
     */
    public Drawable getDrawable(int id, boolean forceColor) {
        return this.themeResources.getDrawable(id, forceColor);
    }
}
