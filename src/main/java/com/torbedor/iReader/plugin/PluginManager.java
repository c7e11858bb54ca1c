/*
 * Lets the host app load plugin APKs at runtime by swapping its class loader and its Resources
 * through reflection. A lazily built map of installed plugins comes from HotfixManager's list,
 * filtered against bundled minimum versions. A separate map records loaded plugins and their path
 * infos. Loading a plugin adds its APK to a PluginClassLoader, which is written into the package
 * info's mClassLoader, records it, clears view caches, and rebuilds one AssetManager from the
 * framework paths, WebView paths and each loaded plugin. init must run first, since it captures
 * the package info, the host loader and the framework asset names that every rebuild uses.
 */
package com.torbedor.iReader.plugin;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.crashcollect.CrashCollector;
import com.torbedor.iReader.hotfix.HotfixManager;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.hotfix.PluginPath;
import com.torbedor.iReader.theme.loader.ThemeLayoutInflaterFactory;
import com.torbedor.iReader.threadpool.ThreadPool;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.FragmentClassCache;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class PluginManager {
	/**
	 * Serializes loading and unloading of plugins and every swap of the class loader.
	 * loadDiffPlugin, unloadPlugin and loadInstalledPlugins all hold it.
	 */
	private static final Object loadLock = new Object();
	/**
	 * Guards changes to installedPlugins and the write of the installed-list file in
	 * saveInstalledPlugins.
	 */
	private static final Object installLock = new Object();
	/**
	 * Guards the lazy creation of and writes to loadedPlugins and loadedPathInfos, and the
	 * lock-free fast-path check in loadDiffPlugin.
	 */
	private static Object diffLock = new Object();

	/**
	 * Class loader captured in init. It is put back into the package info, the current thread and
	 * AppState when unloadPlugin removes the last loaded plugin.
	 */
	public static ClassLoader hostClassLoader;
	@SuppressLint("StaticFieldLeak")
	public static Context appContext;

	/**
	 * The base context's mPackageInfo object. Its mClassLoader and mResources fields are
	 * overwritten to switch the app to plugin-aware loaders and resources.
	 */
	public static Object packageInfo;
	/**
	 * Maps plugin id to the manifest it was loaded with. It stays null until recordLoadedPlugin
	 * first runs. rebuildResources adds one asset path for each key except the config plugin.
	 */
	private static HashMap<String, Plug_Manifest> loadedPlugins;
	/**
	 * Built once by getInstalledPlugin and reused after that. It is changed under installLock and
	 * persisted by saveInstalledPlugins.
	 */
	private static ConcurrentHashMap<String, Plug_Manifest> installedPlugins;

	/**
	 * Path info for each loaded id. rebuildResources passes it to PluginUtil.getAPKPath to find
	 * the APK whose resources must be added.
	 */
	private static HashMap<String, String> loadedPathInfos;

	/**
	 * Bundled minimum version per plugin id. An installed plugin below its entry is left out of
	 * the installed map. Install and load paths reinstall the bundled copy when it is newer.
	 */
	private static HashMap<String, Double> defaultPlugins = new HashMap<>();
	/**
	 * Asset cookie names of the host AssetManager, recorded at init. They are the base paths of
	 * every rebuilt AssetManager, and they are excluded when WebView paths are discovered.
	 */
	private static ArrayList<String> frameworkAssetNames = new ArrayList<String>();

	/**
	 * Set under the class monitor so that the body of initHotFixPlugins runs at most once.
	 */
	private static boolean hotFixInitialized = false;

	/**
	 * Set only after loadInstalledPlugins has installed a loader holding at least one web plugin.
	 * Later calls then return at once.
	 */
	public static boolean installedLoaded = false;

	static {
		defaultPlugins.put("pluginwebdiff_config", 96d);
		defaultPlugins.put("pluginwebdiff_bookstore", 403d);
		defaultPlugins.put("pluginwebdiff_bookstore5", 39d);
		defaultPlugins.put("pluginwebdiff_common", 83d);
		defaultPlugins.put("pluginwebdiff_mine", 775d);
		defaultPlugins.put("pluginwebdiff_ad", 561d);
		defaultPlugins.put("pluginweb_bookbrowser", 29d);
		defaultPlugins.put("pluginwebdiff_bookshelf", 14d);
	}


	/**
	 * Clears a framework resource cache object by calling its clear() through reflection, if it
	 * has one, and then the nested mThemedEntries map, if that field exists. Reflection failures
	 * are swallowed, so a member missing on some platform level just skips that step.
	 */
	private static void clearCacheObject(Object cacheObject){
		if (cacheObject == null){
			return;
		}

		Method clearMethod = Util.getMethod(cacheObject.getClass(), "clear");
		if (clearMethod != null) {
			try {
				clearMethod.invoke(cacheObject);
			}catch (Exception e){
				//ignored
			}
		}

		Object entryCache = Util.getField(cacheObject, "mThemedEntries");
		if (entryCache == null) {
			return;
		}
		clearMethod = Util.getMethod(entryCache.getClass(), "clear");
		if (clearMethod == null) {
			return;
		}
		try {
			clearMethod.invoke(entryCache);
		} catch (Exception e) {
			//ignored
		}
	}

	/**
	 * Drops cached inflater constructors, cached fragment classes and TintContextWrapper's static
	 * sCache list. Without this, views or wrappers built against the previous class loader or
	 * Resources would be reused after a swap. Any failure, such as the support class being absent,
	 * is ignored.
	 */
	private static void clearTintCache() {
		ThemeLayoutInflaterFactory.CONSTRUCTORS.clear();
		FragmentClassCache.clearCache();
		try {
			ClassLoader cl = AppState.getClassLoader();
			Class cls = cl.loadClass("android.support.v7.widget.TintContextWrapper");
			Field cacheField = cls.getDeclaredField("sCache");
			Field lockField = cls.getDeclaredField("CACHE_LOCK");
			if (lockField != null) {
				lockField.setAccessible(true);
				Object lockObj = lockField.get(null);
				// The list is cleared while holding the class's own CACHE_LOCK object, so it is
				// not emptied while the support library is adding to it.
				synchronized (lockObj) {
					cacheField.setAccessible(true);
					List list = (List)cacheField.get(null);
					list.clear();
				}
			} else {
				cacheField.setAccessible(true);
				List list = (List)cacheField.get(null);
				list.clear();
			}
		} catch (Throwable t) {
			// ignore
		}
	}

	/**
	 * Location of the persisted installed-plugin list, inside the plugin directory.
	 */
	private static String getInstalledListPath() {
		return PluginPath.getInsidePluginPath() + "installedlist.plugin";
	}

	/**
	 * Flushes the layout cache and clears each named drawable, color, animator and state-list
	 * cache on the given Resources object through clearCacheObject. A field that is absent yields
	 * null, and clearCacheObject ignores it. The typed-array pool is then drained.
	 */
	public static void clearResoucesDrawableCache(Object resoucesObj) {
		if (resoucesObj == null) {
			return;
		}

		Method flsuhLayoutCacheMethod = Util.getMethod(resoucesObj.getClass(), "flushLayoutCache");
		if (flsuhLayoutCacheMethod != null) {
			try {
				flsuhLayoutCacheMethod.invoke(resoucesObj);
			} catch (Throwable e) {
				LogUtil.E("log", e.getMessage());
			}
		}
		clearCacheObject(Util.getField(resoucesObj, "mDrawableCache"));
		clearCacheObject(Util.getField(resoucesObj, "mColorDrawableCache"));

		clearCacheObject(Util.getField(resoucesObj, "mColorStateListCache"));
		clearCacheObject(Util.getField(resoucesObj, "mAnimatorCache"));
		clearCacheObject(Util.getField(resoucesObj, "mStateListAnimatorCache"));
		Object typedArrayPool = Util.getField(resoucesObj, "mTypedArrayPool");
		if (typedArrayPool == null) {
			return;
		}
		// Each acquire() takes one pooled TypedArray, so looping until it returns null empties the
		// pool.
		Method clearMethod = Util.getMethod(typedArrayPool.getClass(), "acquire");
		try {
			// 反复取出直到池为空
			while (clearMethod.invoke(typedArrayPool) != null) {
			}
		} catch (IllegalAccessException e) {
			LogUtil.E("log", e.getMessage());
		} catch (InvocationTargetException e) {
			LogUtil.E("log", e.getMessage());
		}
	}

	/**
	 * 记录包中当前已加载的资源路径名
	 */
	private static void loadFrameworkAssetNames(Context context) {
		// Asset cookies are numbered from 1, so the loop runs from 1 to n inclusive. If
		// getStringBlockCount is not found, n stays 0 and the list stays empty, and
		// rebuildResources then falls back to the package resource path alone.
		try {
			frameworkAssetNames.clear();
			AssetManager assets = context.getAssets();
			Method stringBlockCountMethod = Util.getMethod(assets.getClass(), "getStringBlockCount");
			int n = 0;
			Method cookieName = Util.getMethod(assets.getClass(), "getCookieName", int.class);
			if (stringBlockCountMethod != null) {
				n = (Integer) stringBlockCountMethod.invoke(assets);
			}
			for (int i = 1; i <= n; i++) {
				String cookieNameStr = (String) cookieName.invoke(assets, i);
				if (!frameworkAssetNames.contains(cookieNameStr)) {
					frameworkAssetNames.add(cookieNameStr);
				}
			}
		} catch (Throwable t) {
			LogUtil.e(t);
		}
	}

	/**
	 * 记录已经加载的插件的apk版本
	 * 
	 * @param id 插件id
	 * @param meta 当前插件的meta信息
	 */
	private static void recordLoadedPlugin(String id, Plug_Manifest meta, String pathInfo) {
		// Creates both maps lazily under diffLock. Recording an id a second time overwrites its
		// manifest and its path info.
		synchronized (diffLock) {
			if (loadedPlugins == null) {
				loadedPlugins = new HashMap<String, Plug_Manifest>();
			}
			if (loadedPathInfos == null) {
				loadedPathInfos = new HashMap<String, String>();
			}
			loadedPlugins.put(id, meta);
			loadedPathInfos.put(id, pathInfo);
		}
	}

	/**
	 * Copies HotfixManager's plugin list and builds a PluginInstance for each id to decide whether
	 * the entry counts as installed. A null stored meta is replaced by the plugin's own meta. Any
	 * exception on one entry is logged, and only that entry is dropped.
	 */
	private static ConcurrentHashMap<String, Plug_Manifest> filterInstallablePlugins() {
		ConcurrentHashMap<String, Plug_Manifest> out = new ConcurrentHashMap<>();
		ConcurrentHashMap<String, Plug_Manifest> datas = new ConcurrentHashMap<>(HotfixManager.getAllPluginList(AppState.application));
		for (ConcurrentHashMap.Entry<String, Plug_Manifest> entry : datas.entrySet()) {
			try {
				String id = entry.getKey();
				Plug_Manifest meta = entry.getValue();
				PluginInstance plugin = (PluginInstance) PluginFactory.createPlugin(id);
				if (entry.getValue() == null) {
					meta = plugin.getPluginMeta();
				} else {
					plugin.setMeta(entry.getValue());
				}

				if (!TextUtils.isEmpty(id)) {
					// The zxing plugin is never counted as installed, and search is counted only
					// from version 25 up.
					if (id.equals("pluginwebdiff_zxing")) {
						continue;
					}

					if (id.equals("pluginweb_search")) {
						if (meta.getVersion() < 25) {
							continue;
						}
					}

					// The ad plugin is dropped above version 1500000.
					if ("pluginwebdiff_ad".equals(id)) {
						if (meta != null && meta.getVersion() > 1500000) {
							continue;
						}
					}

					// Kept when the plugin reports support and either has no bundled default or
					// meets it. For example, bookstore installed at 400 is dropped, because 403 >
					// 400; at 403 or above it is kept. An id with no default, such as a hotfix id,
					// needs only isSupported.
					if (plugin.isSupported() &&
							(getDefaultPlugin().get(id) == null || ((Double) (getDefaultPlugin().get(id))).doubleValue() <= meta.getVersion())) {
						out.put(id, meta);
					}
				}
			} catch (Exception e) {
				LogUtil.E("log", e.getMessage());
			}
		}
		return out;
	}

    /**
     * Rebuilds the Resources instance so that the host, WebView and loaded plugin resources are all available.
     */
    private static void rebuildResources() {
        // Uses a new AssetManager rather than adding to the live one, so unloaded plugins
        // disappear from resources. Paths are added in order: framework cookies, or the package
        // APK if none were recorded; then WebView paths; then each loaded plugin except
        // pluginwebdiff_config.
        try {
            AssetManager assetManager = AssetManager.class.newInstance();
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);

            if (frameworkAssetNames.size() != 0) {
                for (String arg : frameworkAssetNames) {
                    addAssetPath.invoke(assetManager, arg);
                }
            } else {
                addAssetPath.invoke(
                        assetManager, AppState.application.getPackageResourcePath());
            }

            addWebViewAssetPaths(AppState.getResources(), assetManager);

            if (loadedPlugins != null && loadedPlugins.size() != 0) {
                for (String arg : loadedPlugins.keySet()) {
                    if (arg.equalsIgnoreCase("pluginwebdiff_config")) {
                        continue;
                    }
                    addAssetPath.invoke(assetManager, PluginUtil
                            .getAPKPath(arg, loadedPathInfos.get(arg)));
                }
            }

            PluginResources resources = new PluginResources(assetManager,
                    AppState.getResources().getDisplayMetrics(),
                    AppState.getResources().getConfiguration());
            // The new Resources is installed on the application's base context, on the package
            // info and in AppState.
            Util.setFieldAllClass(AppState.application.getBaseContext(), "mResources", resources);// 切换Appliction的Resources
            Util.setField(PluginManager.packageInfo, "mResources", resources);// 切换加载的上下文的Resources
            AppState.setNowResources(resources);
            // Clearing mTheme makes the context create its Theme again against the new Resources.
            // Any failure in the rebuild is reported through CrashCollector.throwCustomCrash.
            Util.setField(AppState.application.getBaseContext(), "mTheme", null);
        } catch (Throwable err) {
            CrashCollector.throwCustomCrash(err);
        }
    }

	/**
	 * The bundled minimum version for the bookstore plugin, 403 in the table above.
	 */
	public static Double getBookStoreVersion() {
		return defaultPlugins.get("pluginwebdiff_bookstore");
	}

	/**
	 * Returns the live static map, so changes made by a caller change the thresholds used
	 * everywhere in this class.
	 */
	public static HashMap<String, Double> getDefaultPlugin() {
		return defaultPlugins;
	}

	/**
	 * 获取Json格式的插件配置
	 * return JSONObject
	 */
	public static JSONObject getDefaultPluginJson() {
		HashMap<String, Double> map = PluginManager.defaultPlugins;
		JSONObject json = null;
		if (map != null) {
			json = new JSONObject();
			JSONArray arr = new JSONArray();
			for (String key : map.keySet()) {
				if ("pluginwebdiff_config".equals(key)) {
					continue;
				}

				JSONObject ob = new JSONObject();
				try {
					ob.put("id", key);
					ob.put("version", map.get(key));
				} catch (JSONException e) {
					LogUtil.E("log", e.getMessage());
				}
				arr.add(ob);
			}
			if (arr.size() > 0) {
				try {
					json.put(String.valueOf(17), arr);
				} catch (JSONException e) {
					LogUtil.E("log", e.getMessage());
				}
			}
		}
		return json;
	}

	/**
	 * 获取当前已经更新下来的插件信息<br>
	 * key: plugin id<br>
	 * value: plugin meta
	 * 
	 * @return ConcurrentHashMap<String, Plug_Manifest>
	 */
	public static ConcurrentHashMap<String, Plug_Manifest> getInstalledPlugin() {
		// The first call runs filterInstallablePlugins, and every later call returns the same map
		// instance that install and uninstall then modify.
		if (installedPlugins != null) {
			return installedPlugins;
		}
		installedPlugins= filterInstallablePlugins();
		return installedPlugins;
	}

    /**
     * Reads the loaded map rather than the installed one. It returns 0 when the id is not loaded
     * or its version is null.
     */
    public static double getLoadPluginVersion(String id) {
        Plug_Manifest meta = getLoadedDiffPlugin().get(id);
        if (meta != null) {
            Double version = meta.getVersion();
            return version != null ? version.doubleValue() : 0;
        }
        return 0;
    }

	/**
	 * 获取已经加载的插件信息，key: 插件的id, value: 插件的meta信息
	 * 
	 * @return HashMap<String, Plug_Manifest>
	 */
	public static HashMap<String, Plug_Manifest> getLoadedDiffPlugin() {
		return loadedPlugins;
	}

	public static String getLoadedDiffPluginPathinfo(String id) {
		return (loadedPathInfos == null) ? null : loadedPathInfos.get(id);
	}

	/**
	 * 获取已安装的插件的版本信息<br>
	 * 请注意，此方法不判定插件是否加载
	 *
	 * @param id 插件的id
	 * @return
	 */
	public static double getPluginVersion(String id) {
		// Called only to make sure installedPlugins has been built before it is read.
		getInstalledPlugin();
		Plug_Manifest meta = installedPlugins.get(id);
		if (meta != null) {
			Double version = installedPlugins.get(id).getVersion();
			return version != null ? version.doubleValue() : 0;
		}
		return 0;
	}

	/**
	 * 卸载插件, 这会终止插件类加载器对该插件的正常调用
	 * @param id 已安装的插件id
	 */
	private static void unloadPlugin(String id) {
		// Under loadLock, removes the id from the loaded map. When the map becomes empty, the host
		// class loader is restored in the package info, the thread and AppState. Otherwise the id
		// is removed from the current PluginClassLoader. Resources are then rebuilt without it.
		// The path-info entry is kept, but rebuildResources only reads keys of loadedPlugins.
		synchronized (loadLock) {
			if (!isLoaded(id)) {
				return;
			}

			if (loadedPlugins == null) {
				return;
			}
			loadedPlugins.remove(id);

			clearTintCache();

			if (loadedPlugins.size() == 0) {
				Util.setField(PluginManager.packageInfo, "mClassLoader", PluginManager.hostClassLoader);// 恢复原始ClassLoader
				Thread.currentThread().setContextClassLoader(PluginManager.hostClassLoader);
				AppState.classLoader = PluginManager.hostClassLoader;
				Thread.currentThread().setContextClassLoader(PluginManager.hostClassLoader);
			} else {
				ClassLoader cl = AppState.classLoader;
				// This return also skips rebuildResources, so resources keep the plugin's assets
				// in this case.
				if (!(cl instanceof PluginClassLoader)) {
					// 若原先的类加载器不是插件类加载器，则不处理
					return;
				}
				((PluginClassLoader) cl).removePlugin(id);
			}

			rebuildResources();
		}
	}

	/**
	 * Writes a JSON array of {"id", "meta": meta.toString()} to the installed-list file, replacing
	 * its contents, under installLock. It returns true without writing when the installed map was
	 * never built, and false after logging any exception.
	 */
	private static boolean saveInstalledPlugins() {
		synchronized (installLock) {
			if (installedPlugins == null) {
				return true;
			}
			FileOutputStream fos = null;
			try {
				JSONArray array = new JSONArray();
				for (String id : installedPlugins.keySet()) {
					Plug_Manifest meta = installedPlugins.get(id);
					JSONObject object = new JSONObject();
					object.put("id", id);
					object.put("meta", meta.toString());
					array.add(object);
				}
				String json = array.toString();
				String localName = getInstalledListPath();
				File file = new File(localName);
				if (!file.exists()) {
					file.createNewFile();
				}
				fos = new FileOutputStream(file);
				// getBytes() without an argument encodes with the platform default charset.
				fos.write(json.getBytes());
				return true;
			} catch (Exception e) {
				LogUtil.E("log", e.getMessage());
				return false;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						LogUtil.E("log", e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * init plugin
	 * 
	 * @param app
	 */
	public static void init(Application app) {
		// Captures the package info, the host class loader and the original Resources before any
		// plugin is loaded. loadFrameworkAssetNames must run here, because every later
		// rebuildResources starts from those names.
		PluginManager.packageInfo = Util.getField(app.getBaseContext(), "mPackageInfo");
		PluginManager.appContext = app.getBaseContext();
		AppState.classLoader = PluginManager.appContext.getClassLoader();
		PluginManager.hostClassLoader = PluginManager.appContext.getClassLoader();
		AppState.setNowResources(PluginManager.appContext.getResources());
		AppState.appResources = PluginManager.appContext.getResources();
		loadFrameworkAssetNames(PluginManager.appContext);

		// Loads every installed web plugin at startup only when PluginLoadConfig allows it.
		if (PluginLoadConfig.isLoadIntalledPlugins()) {
            PluginManager.loadInstalledPlugins();
		}
	}

	/**
	 * Runs once per process. For each bundled id that PluginUtil.isHotFix marks, it installs the
	 * asset copy when the bundled version is above the installed one. A missing plugin counts as
	 * -1, so it is always installed.
	 */
	public static void initHotFixPlugins() {
		synchronized (PluginManager.class) {
			if (hotFixInitialized) {
				return;
			} else {
				hotFixInitialized = true;
			}
		}

		ConcurrentHashMap<String, Plug_Manifest> installedMap = getInstalledPlugin();
		HashMap<String, Double> defaultPluginTmp = getDefaultPlugin();
		for (String id : defaultPluginTmp.keySet()) {
			if (PluginUtil.isHotFix(id)) {
				Double curversion = -1.0;
				Double defver = defaultPluginTmp.get(id);
				if (installedMap.containsKey(id)) {
					curversion = installedMap.get(id).getVersion();
				}
				PluginInstance plugin = (PluginInstance) PluginFactory.createPlugin(id);

				if (defver > curversion) {
					plugin.installAssetPlugin();
				}
			}
		}
	}


	/**
	 * Installs the bundled copy when the plugin is not installed (version -1), or when the bundled
	 * default is newer. For example, bookshelf installed at 10 with default 14 is reinstalled,
	 * while at 14 it is left alone. An id with no default is installed only when absent.
	 */
	public static void installAssetPlugin(String id){

		ConcurrentHashMap<String, Plug_Manifest> installedMap = getInstalledPlugin();

		Double curversion = -1.0;
		Double defver = getDefaultPlugin().get(id);
		if (installedMap.get(id) != null) {
			curversion = installedMap.get(id).getVersion();
		}


		PluginInstance plugin = (PluginInstance) PluginFactory.createPlugin(id);

		if (plugin == null) {
			return;
		}

		if (curversion == -1.0 || (
				defver != null ? defver > curversion
				: false)) {
			plugin.installAssetPlugin();
		}
	}


	public static boolean firstInstall = false;

    /**
     * firstInstall is true when the stored version code is missing or not positive. Otherwise the
     * ad plugin is installed, loaded and pre-initialised on the calling thread before returning;
     * on a first install that work moves into the first pool task. The three tasks run
     * concurrently, and loadLock inside loadDiffPlugin serializes their loads.
     */
    public static void installAssetPluginOnThread() {
		//书城部分插件默认加载
		firstInstall = SocketPreferences.getInstance().getInt("iReader_version_code", 0) <= 0;
		if (!firstInstall) {
			installAssetPlugin("pluginwebdiff_ad");
			loadDiffPlugin("pluginwebdiff_ad");
			preLoadDexFile("pluginwebdiff_ad");
		}
		ThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				if (firstInstall) {
					installAssetPlugin("pluginwebdiff_ad");
					loadDiffPlugin("pluginwebdiff_ad");
					preLoadDexFile("pluginwebdiff_ad");
				}
				// Each plugin goes through the same sequence: install the asset copy if needed,
				// load it into the class loader and resources, then initialise its dex loader
				// ahead of use.
				installAssetPlugin("pluginweb_bookbrowser");
				loadDiffPlugin("pluginweb_bookbrowser");
				preLoadDexFile("pluginweb_bookbrowser");
				installAssetPlugin("pluginwebdiff_bookshelf");
				loadDiffPlugin("pluginwebdiff_bookshelf");
				preLoadDexFile("pluginwebdiff_bookshelf");
			}
		});
		ThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				installAssetPlugin("pluginwebdiff_bookstore");
				loadDiffPlugin("pluginwebdiff_bookstore");
				preLoadDexFile("pluginwebdiff_bookstore");
				try {
					// Resolved through the current AppState loader, which by now includes the
					// bookstore plugin, and instantiated only to warm class loading. The instance
					// is discarded, and failures are only logged.
					AppState.getClassLoader().loadClass("com.torbedor.bookstore.ui.fragment.BookStoreFragment").newInstance();
				} catch (Throwable e) {
					LogUtil.E("log", e.getMessage());
				}
				//提前缓存
				AppState.initDeviceNames();
				//书城插件默认加载
				installAssetPlugin("pluginwebdiff_bookstore5");
				loadDiffPlugin("pluginwebdiff_bookstore5");
				preLoadDexFile("pluginwebdiff_bookstore5");
			}
		});
		ThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				installAssetPlugin("pluginwebdiff_common");
				loadDiffPlugin("pluginwebdiff_common");
				preLoadDexFile("pluginwebdiff_common");
				//mine插件默认加载
				installAssetPlugin("pluginwebdiff_mine");
				loadDiffPlugin("pluginwebdiff_mine");
				preLoadDexFile("pluginwebdiff_mine");
			}
		});

    }


    /**
	 * 安装基础插件
	 */
	public static void installInitPlugins() {

		ConcurrentHashMap<String, Plug_Manifest> installedMap = getInstalledPlugin();
		HashMap<String, Double> defaultPluginTmp = getDefaultPlugin();
        for (String id : defaultPluginTmp.keySet()) {
            if (PluginUtil.isHotFix(id)) {
                continue;
            }
			Double curversion = -1.0;
			Double defver = defaultPluginTmp.get(id);
			if (installedMap.get(id) != null) {
				curversion = installedMap.get(id).getVersion();
			}
			PluginInstance plugin = (PluginInstance) PluginFactory.createPlugin(id);

			if(plugin == null) {
				continue;
			}

			boolean doInstall = false;
			if ((defver > curversion) && (curversion != -1.0 || "pluginwebdiff_config".equals(plugin.pluginId))) {
				doInstall = plugin.installAssetPlugin();
			}
            if (doInstall) {
                try {
                    if ("pluginwebdiff_bookdetail".equals(id)) {
                       // The DexClassLoader is built only for its construction over the APK and
                       // the dex cache directory. The instance is not kept.
                       new DexClassLoader(PluginUtil.getAPKPath(id), PluginUtil.getDexCacheParentDirectPath(id), null, AppState.getClassLoader().getParent());
                    }
                } catch (Throwable e) {
                    LogUtil.E("log", e.getMessage());
                }
            }
		}
	}

	/**
	 * 判断指定的ID的插件是否已经安装
	 * 
	 * @param id 插件ID
	 * @return
	 */
	public static boolean isInstall(String id) {
		// Builds the installed map if needed, then tests membership. Load state is not considered.
		getInstalledPlugin();
		return installedPlugins != null && installedPlugins.containsKey(id) ? true : false;
	}

	/**
	 * 判断插件是否已经加载过
	 * 
	 * @param id
	 * @return
	 */
	public static boolean isLoaded(String id) {
		// True only when the id is in the loaded map, whatever its version.
		return loadedPlugins != null && loadedPlugins.containsKey(id) ? true : false;
	}

	/**
	 * 判断插件是否已经加载过
	 *
	 * @param id
	 * @return
	 */
	public static boolean isLoaded(String id,  Double version) {
		// True only when the id is loaded at a version at least the given one. For example, loaded
		// at 403 with version 400 gives true, and with 420 gives false.
		return loadedPlugins != null && loadedPlugins.containsKey(id) && loadedPlugins.get(id).getVersion() >= version ? true : false;
	}

	private static void addWebViewAssetPaths(
			final Resources browserResources,
			final AssetManager assetManager) {
		// On API 21 to 27, copies each asset cookie of the current Resources into the new
		// AssetManager unless it is a framework path, a plugin path or a hotfix path. The
		// shared-library variant of adding a path is preferred when it exists. Below API 21
		// nothing is added.
		if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 28) {
			try {
				// Get added WebView asset names
				ArrayList<String> webviewPaths = new ArrayList();
				AssetManager browserAssetManager = browserResources.getAssets();
				Method stringBlockCountMethod = Util.getMethod(browserAssetManager.getClass(), "getStringBlockCount");
				Method cookieName = Util.getMethod(browserAssetManager.getClass(), "getCookieName", int.class);
				Method addAssetSharedLib = Util.getMethod(browserAssetManager.getClass(), "addAssetPathAsSharedLibrary", String.class);
				int pathCount = (Integer) stringBlockCountMethod.invoke(browserAssetManager);
				for (int i = 1; i <= pathCount; i++) {
					String path = (String) cookieName.invoke(browserAssetManager, i);
					// Framework paths are already in the new manager, and plugin paths are
					// re-added from loadedPlugins by rebuildResources, so skipping them avoids
					// duplicates and keeps unloaded plugins out.
					if (!TextUtils.isEmpty(path)
							&& !frameworkAssetNames.contains(path)
							&& !path.contains("pluginweb")
							&& !path.contains("hotfix")) {
						webviewPaths.add(path);
					}
				}

				// Add to new AssetManager
				if(webviewPaths.size() > 0) {
					Method addAssetPath = null;
					if (addAssetSharedLib != null) {
						addAssetPath = addAssetSharedLib;
					} else {
						addAssetPath = Util.getMethod(browserAssetManager.getClass(), "addAssetPath", String.class);
					}

					for(String path : webviewPaths) {
						addAssetPath.invoke(assetManager, path);
					}
				}
			} catch (Throwable t) {
				LogUtil.e(t);
			}
		} else if(Build.VERSION.SDK_INT >= 28){
			try {
				// Get WebView APK path from provider info
				Class WebViewFactory = hostClassLoader.loadClass("android.webkit.WebViewFactory");
				Method getLoadedPackageInfo = WebViewFactory.getDeclaredMethod("getLoadedPackageInfo");
				PackageInfo webViewPackage = (PackageInfo) getLoadedPackageInfo.invoke(null);
				// A null package info or applicationInfo adds nothing and does not trigger the
				// fallback.
				if (webViewPackage != null && webViewPackage.applicationInfo != null) {
					String addPath = webViewPackage.applicationInfo.sourceDir;
					// Add to new resources
					AssetManager currentAsset = browserResources.getAssets();
					Method addAssetSharedLib = Util.getMethod(currentAsset.getClass(), "addAssetPathAsSharedLibrary", String.class);
					if(addAssetSharedLib != null) {
						addAssetSharedLib.invoke(assetManager, addPath);
					} else {
						Method addAssetPath = Util.getMethod(currentAsset.getClass(), "addAssetPath", String.class);
						addAssetPath.invoke(assetManager, addPath);
					}
				}
			}catch(Throwable t) {
				// Fall back to the known system WebView APK paths
				try{
					AssetManager currentAsset = browserResources.getAssets();
					Method addAssetSharedLib = Util.getMethod(currentAsset.getClass(), "addAssetPathAsSharedLibrary", String.class);
					Method getAssignedPackageIdentifiers = Util.getMethod(currentAsset.getClass(), "getAssignedPackageIdentifiers");
					HashMap<String, String> webpackages = new HashMap<>();
					String googlewebview = "com.google.android.webview";
					String googlewebviewpath = "/system/app/WebViewGoogle/WebViewGoogle.apk";
					String webview = "com.android.webview";
					String webviewpath = "/system/app/webview/webview.apk";
					webpackages.put(googlewebview, googlewebviewpath);
					webpackages.put(webview, webviewpath);
					if (getAssignedPackageIdentifiers != null) {
						SparseArray<String> webviews = (SparseArray<String>) getAssignedPackageIdentifiers.invoke(currentAsset);
						if (webviews != null) {
							if(webpackages.size() > 0) {
								for(int i = 0; i < webviews.size(); ++i) {
									if(webpackages.containsKey(webviews.valueAt(i))) {
										String webviewpath_t = webpackages.get(webviews.valueAt(i));
										if(FileUtil.isExist(webviewpath_t)) {
											if(addAssetSharedLib != null) {
												addAssetSharedLib.invoke(assetManager, webviewpath_t);
											} else {
												Method addAssetPath = Util.getMethod(currentAsset.getClass(), "addAssetPath", String.class);
												addAssetPath.invoke(assetManager, webviewpath_t);
											}
										}
									}
								}
							}
						}
					}
				}catch(Throwable e){
					LogUtil.e(e);
				}
			}
		}
	}

	/**
	 * 加载插件的差量包，重载插件ClassLoader以及差量包的资源
	 * 
	 * @param id 插件ID
	 */
	public static boolean loadDiffPlugin(String id) {
		// A minimum version of 0 means any installed version satisfies the load.
		return loadDiffPlugin(id, 0);
	}

	/**
	 * 加载不低于指定版本的插件
	 * 
	 * @param id 插件的ID
	 * @param minVersion 最小的版本
	 * @return
	 */
	public static boolean loadDiffPlugin(String id, double minVersion) {
		// Fast path without loadLock: returns at once when the plugin is already loaded at a
		// version no lower than minVersion. The same check is repeated under loadLock, because
		// another thread may finish loading between the two checks.
		synchronized (diffLock) {
			if (getLoadedDiffPlugin() != null && getLoadedDiffPlugin().containsKey(id) && ((Plug_Manifest) getLoadedDiffPlugin().get(id)).getVersion() >= minVersion) {
				return true;
			}
		}

		synchronized (loadLock) {
			if (getLoadedDiffPlugin() != null && getLoadedDiffPlugin().containsKey(id) && ((Plug_Manifest) getLoadedDiffPlugin().get(id)).getVersion() >= minVersion) {
				return true;
			}

			// If the APK is missing, only the config plugin may be installed from assets. Any
			// other id returns false.
			PluginInstance plugin = (PluginInstance) PluginFactory.createPlugin(id);
			String oldLocalFilePath = PluginUtil.getAPKPath(id);
			boolean exist = FileUtil.isExist(oldLocalFilePath);
			if (!exist) {
				if (!"pluginwebdiff_config".equals(id)) {
					return false;
				}
				if (!plugin.installAssetPlugin()) {
					return false;
				}
			}

			Plug_Manifest meta = plugin.getPluginMeta();
			// Reinstalls from assets when the meta is missing, or when the bundled default is
			// newer and still meets minVersion. For example, bookstore installed at 400 with
			// default 403 and minVersion 0 is upgraded to 403 before loading.
			if (meta == null || ((getDefaultPlugin().get(id)) != null && ((Double) (getDefaultPlugin().get(id))).doubleValue() > meta.getVersion() && ((Double) (getDefaultPlugin().get(id))).doubleValue() >= minVersion)) {
				plugin.installAssetPlugin();
				meta = plugin.getPluginMeta();
			}

			double curVersion = meta != null ? meta.getVersion() : -1;

			// Path info and the APK path are resolved after any reinstall above, so the loader
			// uses the current files rather than the path checked for existence.
			String pathInfo = PluginUtil.getPathInfo(id);
			String localFilePath = PluginUtil.getAPKPath(id, pathInfo);

			String soPath = PluginUtil.getLibFileInside(id, pathInfo);

			// A plugin still below minVersion is not loaded. For example, minVersion 500 against
			// version 403 returns false and changes nothing.
			if (meta != null && curVersion >= minVersion) {
				ClassLoader cl = AppState.classLoader;

				// An already loaded id is removed and re-added so its new APK replaces the old
				// one. A new id joins the existing PluginClassLoader, or a new PluginClassLoader
				// wrapping the current loader is created and injected.
				if (getLoadedDiffPlugin() != null && getLoadedDiffPlugin().containsKey(id)) {
					if (cl instanceof PluginClassLoader) {
						// 若当前的ClassLoader已经是插件类加载器
						((PluginClassLoader) cl).removePlugin(id); // 移除该插件
						((PluginClassLoader) cl).addAPKPath(id, localFilePath, soPath, pathInfo); // 重新加入该插件的原始路径
					}
				} else {
					if (cl instanceof PluginClassLoader) {
						// 若当前的ClassLoader已经是插件类加载器
						((PluginClassLoader) cl).addAPKPath(id, localFilePath, soPath, pathInfo); // 添加该插件的原始路径
					} else {
						PluginClassLoader cld = new PluginClassLoader(cl);
						cld.addAPKPath(id, localFilePath, soPath, pathInfo);
						Util.setField(PluginManager.packageInfo, "mClassLoader", cld);// 加载插件ClassLoader
						Thread.currentThread().setContextClassLoader(cld);
						AppState.classLoader = cld;
					}
				}

				clearTintCache();

				recordLoadedPlugin(id, meta, pathInfo);
				rebuildResources();
				return true;
			}
		}
		return false;
	}

	/**
	 * 加载最新版本的插件内容
	 * 
	 * @param id 待加载的插件
	 * @return
	 */
	public static boolean loadLastVersionDiffPlugin(String id) {
		// The minimum is the larger of the plugin's own meta version and the bundled default. For
		// example, meta 420 with default 403 gives 420, and no meta (-1) with default 403 gives
		// 403. A copy loaded at a lower version is therefore reloaded.
		PluginInstance plugin = (PluginInstance) PluginFactory.createPlugin(id);
		Plug_Manifest inmeta = plugin.getPluginMeta();
		double minVersion = inmeta != null ? inmeta.getVersion() : -1;
		Double def = getDefaultPlugin().get(id);
		if (def != null) {
			minVersion = Math.max(minVersion, def.doubleValue());
		}
		return loadDiffPlugin(id, minVersion);
	}

	/**
	 * Sets AppState.flagQ when nothing is installed, or when any web plugin is installed at a
	 * higher version than the one loaded. For example, mine installed at 780 but loaded at 775
	 * sets it. Non-web plugins are ignored.
	 */
	public static void onAppExit() {
		ConcurrentHashMap<String, Plug_Manifest> installed = getInstalledPlugin();
		if (installed.isEmpty()) {
			AppState.flagQ = true;
			return;
		}

		for (String id : installed.keySet()) {
			if (!PluginUtil.isWebPlugin(id)) {
				continue;
			}

			Plug_Manifest other = installed.get(id);
            if (getLoadedDiffPlugin() != null && getLoadedDiffPlugin().containsKey(id)) {
                Plug_Manifest meta = getLoadedDiffPlugin().get(id);
                if (other != null && meta != null && other.getVersion() > meta.getVersion()) {
                    AppState.flagQ = true;
                    return;
                }
            }
		}
	}

	/**
	 * Acts only when hotfix_class is installed. A crash within 120000 ms of the recorded previous
	 * crash uninstalls hotfix_class and leaves the stored time as it was. Otherwise, including a
	 * negative gap or no record, the current time is stored. A stored value that is not a number
	 * makes Long.valueOf throw.
	 */
	public static void onCrash(Context context) {
		ConcurrentHashMap<String, Plug_Manifest> installedMap = getInstalledPlugin();

		if (installedMap.get("hotfix_class") == null) {
			return;
		}

		long currTime = System.currentTimeMillis();

		String backupTime = Util.readString(PluginUtil.getCrashTimeFilePath(context));
		if (!TextUtils.isEmpty(backupTime)) {
			long lastCrashTime = Long.valueOf(backupTime);

			long elapsed = currTime - lastCrashTime;

			if (elapsed > 0 && elapsed < 120000) {
				PluginFactory.createPlugin("hotfix_class").uninstall();
			} else {
				Util.writeString(PluginUtil.getCrashTimeFilePath(context), String.valueOf(currTime));
			}
		} else {
			Util.writeString(PluginUtil.getCrashTimeFilePath(context), String.valueOf(currTime));
		}
	}

	/**
	 * loadInstalledPlugins
	 */
    public static void loadInstalledPlugins() {
        // Puts every installed web plugin into one new PluginClassLoader over the base context's
        // loader and records each as loaded. When there are no web plugins it returns before
        // installedLoaded is set, so a later call scans again.
        synchronized (loadLock) {
			if (installedLoaded) {
				return;
			}
            ConcurrentHashMap<String, Plug_Manifest> plugins = getInstalledPlugin();
            if (plugins.isEmpty()) {
                return;
            }
            PluginClassLoader cl = null;
            boolean needHook = false;

            for (String id : plugins.keySet()) {
                //只加载已安装的web插件
                if (!PluginUtil.isWebPlugin(id)) {
                    continue;
                }
                needHook = true;
                if (cl == null) {
                    cl = new PluginClassLoader(AppState.application.getBaseContext().getClassLoader());
				}

                String pathInfo = PluginUtil.getPathInfo(id);
                String soPath = PluginUtil.getLibFileInside(id, pathInfo);
                String apk = PluginUtil.getAPKPath(id);
                cl.addAPKPath(id, apk, soPath, pathInfo);
                recordLoadedPlugin(id, plugins.get(id), pathInfo);
            }

			clearTintCache();
            if (!needHook) {
                return;
            }

            // The loader is injected, and resources rebuilt, only after every web plugin has been
            // added, so one rebuild covers all of them.
            if (cl != null) {
                Util.setField(PluginManager.packageInfo, "mClassLoader", cl);// 加载插件ClassLoader
                Thread.currentThread().setContextClassLoader(cl);
                AppState.classLoader = cl;
            }
            rebuildResources();

			installedLoaded = true;
        }
    }

	/**
	 * Does nothing unless the current loader is a PluginClassLoader. It walks the loader slots
	 * from the highest index down, skipping indexes past the array length and empty slots, and
	 * calls ensureInit on each.
	 */
	public static void preLoadDexFile() {
		if (AppState.classLoader == null || !(AppState.classLoader instanceof PluginClassLoader)) {
			return;
		}

		PluginClassLoader pluginClassLoader = (PluginClassLoader)AppState.classLoader;

		PluginDexClassLoader[] loaders = pluginClassLoader.getClassLoaders();
		if (loaders == null) {
			return;
		}

		int count = pluginClassLoader.getClassLoaderCount();
		for (int i = count - 1; i >= 0; i--) {
			if (i >= loaders.length) {
				continue;
			}
			if (loaders[i] == null) {
				continue;
			}
			loaders[i].ensureInit();
		}
	}

	/**
	 * The same walk as the method above, but it initialises only the first loader, searching from
	 * the highest index, whose plugin id matches, then stops.
	 */
	public static void preLoadDexFile(String id) {
		if (AppState.classLoader == null || !(AppState.classLoader instanceof PluginClassLoader)) {
			return;
		}

		PluginClassLoader pluginClassLoader = (PluginClassLoader)AppState.classLoader;

		PluginDexClassLoader[] loaders = pluginClassLoader.getClassLoaders();
		if (loaders == null) {
			return;
		}

		int count = pluginClassLoader.getClassLoaderCount();
		for (int i = count - 1; i >= 0; i--) {
			if (i >= loaders.length) {
				continue;
			}

			if (loaders[i] == null) {
				continue;
			}

			if (id.equals(loaders[i].getPluginId())) {
				loaders[i].ensureInit();
				break;
			}
		}
	}

	/**
	 * 卸载指定ID的插件
	 * 
	 * @param id 插件id
	 * @return
	 */
	public static boolean unInstalledPlugin(String id) {
		// The plugin is unloaded first, so the class loader and resources drop it before it leaves
		// the installed map. The result is true once the list is saved, whether or not the save
		// succeeded.
		unloadPlugin(id);
		if (getInstalledPlugin() != null) {
			synchronized (installLock) {
				installedPlugins.remove(id);
			}
			saveInstalledPlugins();
			return true;
		}
		return false;
	}

	/**
	 * 加入插件到已经安装并记录信息
	 * 
	 * @param id 插件id
	 * @param meta 更新的插件的信息
	 * @param filepath 插件文件路径
	 * @return 
	 */
	public static boolean addInstalledPlugin(String id, Plug_Manifest meta, String filepath) {
		// Building the installed map first keeps the new entry from being replaced by a later lazy
		// scan. put replaces any existing entry for the id, and true is returned whatever
		// saveInstalledPlugins reports.
		if (getInstalledPlugin() == null) {
			return false;
		}
		synchronized (installLock) {
			installedPlugins.put(id, meta);
		}

		saveInstalledPlugins();
		return true;
	}

	/**
	 * 将插件加入PluginClassLoader中
	 * @param id 插件的ID
	 * @param meta 插件的Manifest信息
	 */
	public static void addPluginClassLoader(PluginClassLoader pluginClassLoader, String id, final Plug_Manifest meta) {
		String pathInfo = PluginUtil.getPathInfo(id);
		String libPath = PluginUtil.getLibFileInside(id, pathInfo);
		String apkPath = PluginUtil.getAPKPath(id);
		pluginClassLoader.addAPKPath(id, apkPath, libPath, pathInfo);

		recordLoadedPlugin(id, meta, pathInfo);
	}
}
