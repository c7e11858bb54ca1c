/*
 * Serves as the host side of the plugin interface, handing plugins host services by delegating to
 * the app's state, caches, router, download managers and reflection helpers. Each instance is
 * bound to one plugin name, and a null or empty name stands for the host itself. Plugin contexts
 * are kept in a static map shared by all instances: getAPPContext creates and caches them, the
 * readiness checks read them, and clearPluginContext drops them. Cover drawables show a default
 * bitmap at once and are filled in later by a callback from BitmapCache. Local books are looked up
 * in the database or the search index, converted to LocalSearchBookInfo, and opened by a path
 * chosen from their type.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.torbedor.ReadComponent.CommonLayer.Download.download.DOWNLOAD_INFO;
import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.Ebk3BookDownloadManager;
import com.torbedor.iReader.Entrance.UrlLauncher;
import com.torbedor.iReader.Plug.IPlatform;
import com.torbedor.iReader.Plug.Search.ClearInvalidBookListener;
import com.torbedor.iReader.Plug.Search.LocalSearchBookInfo;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.search.BookSearchManager;
import com.torbedor.iReader.cache.BitmapCache;
import com.torbedor.iReader.cache.ImageCacheListener;
import com.torbedor.iReader.cache.ImageCacheResult;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.fileDownload.IBookDownloadStatusCallback;
import com.torbedor.iReader.office.OfficeManager;
import com.torbedor.iReader.tools.ApkUtils;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Md5Util;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.CoverDrawable;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.utils.ReflexUtil;
import com.torbedor.router.api.Postcard;
import com.torbedor.router.api.Router;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginPlatform implements IPlatform, Serializable {
	/**
	 * Keyed by plugin name and shared by every instance. An entry exists only after getAPPContext
	 * has run for that name and until clearPluginContext removes it.
	 */
	static HashMap<String, PluginContext> pluginContexts = new HashMap<String, PluginContext>();
	/**
	 * Null or empty means the host: getAPPContext returns the app context and both isReadyLoad
	 * checks return true.
	 */
	private String pluginName = null;// 自己插件名称

	public PluginPlatform(String name) {
		pluginName = name;
	}

	/**
	 * Leaves pluginName null, so this instance acts as the host rather than a plugin.
	 */
	public PluginPlatform() {
	}

	@Override
	public void clearPluginContext() {
		PluginPlatform.clearPluginContext(pluginName);
	}

	/**
	 * Null or empty names are ignored. After removal, the next getAPPContext for the name builds a
	 * fresh context, and for a web plugin clears the old plugin first.
	 */
	public static void clearPluginContext(String name) {
		if (!TextUtils.isEmpty(name)) {
			pluginContexts.remove(name);
		}
	}


	@Override
	public String getPlugDir() {
		return getPlugDir(pluginName);
	}


	@Override
	public String getPlugDir(String name) {
		return PluginUtil.getPlugDir(name);
	}

	@Override
	public String getPlugLibsDir(String name) {
		return AppPaths.getInsidePluginPath();
	}

	/**
	 * Creates the plugin's context lazily on first request and caches it. Later calls return the
	 * same object until it is cleared.
	 */
	@Override
	public Context getAPPContext() {
		if (TextUtils.isEmpty(pluginName)) {
			return AppState.getAppContext();
		} else {
			PluginContext context = pluginContexts.get(pluginName);
			if (context == null) {
				// Only on first creation for a web plugin, the old plugin is cleared through the
				// PluginInstance returned by createPlugin, before the new context is cached.
				if (PluginUtil.isWebPlugin(pluginName)) {
					PluginInstance pi = (PluginInstance) PluginFactory.createPlugin(pluginName);
					pi.clearOldPlugin();
				}
				context = new PluginContext(AppState.appContext);
				context.setmPluginName(pluginName);
				pluginContexts.put(pluginName, context);
			}
			return context;
		}
	}

	/**
	 * Static check requiring only a cached context and the plugin's APK file. The instance method
	 * also requires the inside library directory.
	 */
	public static boolean isReadyLoad(String name) {
		if (TextUtils.isEmpty(name)) {
			return true;
		}
		PluginContext context = pluginContexts.get(name);
		if (context != null && FileUtil.isExist(PluginUtil.getAPKPath(name))) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isReadyLoad() {
		if (TextUtils.isEmpty(pluginName)) {
			return true;
		}
		PluginContext context = pluginContexts.get(pluginName);
		if (context != null) {
			// The lib directory must exist as well as the APK, so an APK alone is not enough here.
			if (FileUtil.isExist(PluginUtil.getAPKPath(pluginName)) && FileUtil.isDirExist(PluginUtil.getLibFileInside(pluginName))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The cache key is cachePath when given, otherwise the cover dir plus the MD5 of url plus
	 * ".jpg". With an empty cachePath, the key becomes "<coverDir><md5(url)>.jpg". The drawable is
	 * returned at once; a missing cover arrives later through the listener.
	 */
	@Override
	public Drawable getCoverDrawable(final Context context, final int defaultRes, String imageTag, String cachePath, final String url) {
		final String key;
		if (!TextUtils.isEmpty(cachePath)) {
			key = cachePath;
		} else {
			String imgeKey = Md5Util.getMD5(url);
			key = AppPaths.getCoverDir() + imgeKey + ".jpg";
		}
		// 加载本地的mDefaultDrawable图片
		Bitmap defaultBmp = BitmapCache.getInstance().get(context, defaultRes, pluginName);

		// defaultBmp must be non-null; its size is used both for the cached lookup and for the
		// requested download.
		int width = defaultBmp.getWidth();
		int height = defaultBmp.getHeight();
		Bitmap coverBmp = BitmapCache.getInstance().getCachedBitmap(key, width, height);
		final CoverDrawable coverDrawable = new CoverDrawable(context, null, defaultBmp, coverBmp, -1);
		// When the cached bitmap is unusable according to BitmapUtil.isRecycle, the drawable
		// starts with only the default and a fetch is started.
		if (BitmapUtil.isRecycle(coverBmp)) {
			BitmapCache.getInstance().get(url, key, new ImageCacheListener() {

				@Override
				public void onResponse(ImageCacheResult imageTag, boolean isImmediate) {
					if (BitmapUtil.isRecycle(imageTag.bitmap)) {
						return;
					}
					// Responses whose cacheKey differs from this request's key are ignored, so
					// they cannot overwrite this cover.
					if (imageTag.cacheKey.equals(key)) {
						coverDrawable.setCover(imageTag.bitmap);
					}
				}

				@Override
				public void onErrorResponse(ErrorVolley imageTag) {

				}
			}, width, height);
		}
		return coverDrawable;
	}

	@Override
	public void invokeJavascriptActionDoCommend(String name) {
		ReflexUtil.do_command(name);
	}

	@Override
	public void setBookDownloadStatusChangedListener(IBookDownloadStatusCallback downloadStatusCallback) {
		ReflexUtil.setIBookDownloadStatusCallback(downloadStatusCallback);
	}

	@Override
	public void startCaptureActivity(Fragment fragment) {
		ReflexUtil.onJumpScan(fragment);
	}

	@Override
	public void startCaptureActivity(Activity activity) {
		ReflexUtil.onJumpScan(activity);
	}

	@Override
	public void openWebView2Url(String url, int naviIndex, String rightStr) {
		UrlLauncher.startURL(appendURLParam(url), rightStr);
	}

	@Override
	public void openWebView2UrlInNewWeb(final String url, final int naviIndex, final String rightStr) {
		// The URL is built on the caller's thread. If there is no current activity the call
		// returns without navigating, and the route is opened on the UI thread.
		final String finalUrl = appendURLParam(url);
		final Activity activity = AppState.getCurrActivity();
		if (activity == null)
			return;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AppState.clearBookStatus();
				Postcard postcard = Router.getInstance().build("/readcomponent/ActivityWeb");
				postcard.withString("url", finalUrl);
				postcard.withInt("naviIndex", naviIndex);
				postcard.withString("rightStr", rightStr);
				postcard.navigation(AppState.getCurrActivity(), 4099);
				Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	@Override
	public String appendURLParam(String url) {
		return UrlBuilder.appendURLParam(url);
	}

	@Override
	public void sendMessage(int what, String value) {
		AppState.sendMessage(what, value);
	}

	@Override
	public boolean isLoginSuccess() {
		return AccountManager.getInstance().hasToken();
	}

	@Override
	public void showToast(String msg) {
		AppState.showToast(msg);
	}

	@Override
	public void login(Fragment fragment, int postId) {
		PluginBridge.login(fragment.getActivity());
	}


	/**
	 * A book with no path is resolved by id through getLocalBook; with an empty filePath, that
	 * returns null when the database has no record. Dispatch then goes by type: PDF needs the
	 * "pluginwebdiff_pdf" plugin, office files go straight to OfficeManager and return, and
	 * everything else uses the text reader class.
	 */
	@Override
	public void openLocalBook(LocalSearchBookInfo bookInfo, ClearInvalidBookListener clearInvalidBookListener) {
		if (bookInfo == null)
			return;
		if (TextUtils.isEmpty(bookInfo.mBookPath)) {
			bookInfo = getLocalBook(bookInfo.mBookId, "");
			if (bookInfo == null) {
				return;
			}
		}

		Class cls = null;
		if (FileItem.isPDF(bookInfo.mType)) {
			boolean isPdfSoInstalled = PluginManager.isInstall("pluginwebdiff_pdf");
			if (!isPdfSoInstalled) {
				// The user is asked to download the PDF plugin, and opening stops.
				ReflexUtil.confirmToDownloadPDFPlugin(AppState.getCurrActivity());
				return;
			}

			if (!ReflexUtil.isCanOpenPDF()) {
				return;
			}

			try {
				// The newest diff version is loaded before the activity class is looked up by name
				// through AppState's class loader. Any Throwable from either step, including a
				// missing class, is logged and ends the call.
				PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
				cls = AppState.getClassLoader().loadClass("com.torbedor.iReader.PDF2.ui.ActivityPDF2");
			} catch (Throwable e) {
				LogUtil.E("log", e.getMessage());
				return;
			}

		} else if (FileItem.isOffice(bookInfo.mType)) {

			// The office plugin is queried with version 0.0 and false. When it is missing, the
			// install flow is shown instead of opening the book.
			boolean isOfficeSoInstalled = PluginFactory.createPlugin("plugin_office").isInstall(0.0, false);
			if (!isOfficeSoInstalled) {
				// 打开word插件安装界面
				ReflexUtil.tryOfficePlugin();
				return;
			} else {
				OfficeManager.openBook(bookInfo.mBookPath, 4);
			}
			return;
		} else {
			cls = ReflexUtil.getActivityBookBrowserTXTClass();
		}

		ReflexUtil.openBookFix(AppState.getCurrActivity(), bookInfo.mType, bookInfo.mBookPath, cls);
	}

	@Override
	public boolean installPackage(String apkPath) {
		// Returns true whenever ApkUtils.install returns normally; the install's outcome is not
		// checked.
		ApkUtils.install(AppState.getAppContext(), apkPath);
		return true;
	}

	@Override
	public boolean isPackageInstalled(String packageName) {
		return ApkUtils.isInstalled(AppState.getAppContext(), packageName);
	}

	public int getDisplayWidth() {
		return DeviceInforPlugin.DisplayWidth();
	}

	public int getDisplayHeight() {
		return DeviceInforPlugin.DisplayHeight();
	}

	public String getHostVersion() {
		return AppState.versionName;
	}

	/**
	 * Name of the file that isDebug reads from the storage directory.
	 */
	private static final String dgName = "dg.dg";

	/**
	 * Returns true only when both debug flags are set, the file exists, and its JSON "huidu" value
	 * reads as "true". Malformed JSON is logged and yields false, and a missing key gives "" from
	 * optString, which also yields false.
	 */
	public boolean isDebug() {
		if (!AppState.DEBUG || !AppState.debugToastEnabled) {
			return false;
		}
		try {
			if (new File(StorageUtil.getStorageDir() + dgName).exists()) {
				String bookJson = Util.readJson(StorageUtil.getStorageDir() + dgName);
				if (!TextUtils.isEmpty(bookJson)) {
					JSONObject jsonObject = new JSONObject(bookJson.toString());
					String value = jsonObject.optString("huidu");
					if ("true".equals(value)) {
						return true;
					}
				}
			}
		} catch (JSONException e) {
			LogUtil.E("log", e.getMessage());
		}
		return false;
	}

	@Override
	public void event(String eventId, int value) {

	}

	@Override
	public void event(String eventId, String label) {

	}

	@Override
	public void event(String eventId, HashMap<String, String> map, boolean isFilter) {

	}

	@Override
	public void event(String event, HashMap<String, String> map) {

	}

	@Override
	public void event(String event) {

	}

	@Override
	public void downloadEbk3(int naviIndex, String url, int type, String rightStr, boolean isContent, HashMap<String, Object> folderInfo) {
		Ebk3BookDownloadManager.getInstance().startTask(naviIndex, url, type, rightStr, isContent, folderInfo);

	}

	/**
	 * If place is a CoverDrawable it is reused with a new default bitmap; otherwise a new one is
	 * made. Its coverKey is set to the current key, and a cache hit sets the cover at once.
	 */
	@Override
	public Drawable getCoverDrawable(Context context, final int defaultRes, String imageTag, String cachePath, String url, Drawable place, final View v) {
		String key;
		if (!TextUtils.isEmpty(cachePath)) {
			key = cachePath;
		} else {
			String imgeKey = Md5Util.getMD5(url);
			key = AppPaths.getCoverDir() + imgeKey + ".jpg";
		}
		// 加载本地的mDefaultDrawable图片
		Bitmap defaultBmp = BitmapCache.getInstance().get(context, defaultRes, pluginName);
		Bitmap coverBmp = BitmapCache.getInstance().getCachedBitmap(key);
		CoverDrawable coverDrawable;
		if (place != null && place instanceof CoverDrawable) {
			coverDrawable = (CoverDrawable) place;
			coverDrawable.resetDefaultBitmap(defaultBmp);
		} else {
			coverDrawable = new CoverDrawable(context, null, defaultBmp, null, -1);
		}
		coverDrawable.coverKey = key;
		if (BitmapUtil.isRecycle(coverBmp)) {
			coverDrawable.resetAnim(v);
			final CoverDrawable holder = coverDrawable;
			// The callback compares against holder.coverKey rather than a captured key. If the
			// drawable is reused for another book before this response arrives, coverKey has
			// changed and the stale bitmap is dropped.
			BitmapCache.getInstance().get(url, holder.coverKey, new ImageCacheListener() {

				@Override
				public void onResponse(ImageCacheResult imageTag, boolean isImmediate) {
					if (BitmapUtil.isRecycle(imageTag.bitmap)) {
						return;
					}
					if (imageTag.cacheKey.equals(holder.coverKey)) {
						// Responses not served immediately are shown with an animation on v;
						// immediate ones are set without one.
						if (!imageTag.immediate) {
							holder.setCoverAnim(imageTag.bitmap, v);
						} else {
							holder.setCover(imageTag.bitmap);
						}
					}
				}

				@Override
				public void onErrorResponse(ErrorVolley imageTag) {

				}
			});
		} else {
			coverDrawable.setCover(coverBmp);
		}

		return coverDrawable;
	}


	/**
	 * If the database has no record for bookId, the fallback is bookDir + filePath. When bookId is
	 * unknown, filePath is "a.txt" and that file exists, the result carries only mBookPath and
	 * status 4. A missing file or empty filePath returns null.
	 */
	@Override
	public LocalSearchBookInfo getLocalBook(int bookId, String filePath) {
		LocalSearchBookInfo searchBookInfo = new LocalSearchBookInfo();

		BookItem bookItem = DBAdapter.getInstance().queryBook(bookId);
		if (bookItem == null) {
			if (!TextUtils.isEmpty(filePath)) {
				String newFilePath = AppPaths.getBookDir() + filePath; // 拼接前路径
				if (FileUtil.isExist(newFilePath)) {
					searchBookInfo.mBookPath = newFilePath;
					searchBookInfo.mDownloadStatus = 4;
					return searchBookInfo;
				} else {
					return null;
				}
			} else {
				return null;
			}
		}else{
			searchBookInfo.mBookName = bookItem.mName;
			searchBookInfo.mBookPath = bookItem.mFile;
			searchBookInfo.mCoverPath = bookItem.mCoverPath;
			searchBookInfo.mID = bookItem.mID;
			searchBookInfo.mType = bookItem.mType;
			// mBookID is narrowed to int by the cast.
			searchBookInfo.mBookId = (int)bookItem.mBookID;

			// An active download supplies the percent and status. Without one, the book file must
			// exist (status 4), or the method returns null.
			DOWNLOAD_INFO info = Ebk3BookDownloadManager.getInstance().getDownloadInfo(bookItem.mFile);
			if(info != null) {
				searchBookInfo.mDownloadPercent = (float) info.mPercentage;
				searchBookInfo.mDownloadStatus = info.downloadStatus;
			}else{
				boolean isDownLoaded = FileUtil.isExist(bookItem.mFile);
				if (!isDownLoaded) {
					return null;
				}else{
					searchBookInfo.mDownloadStatus = 4;
				}
			}
		}

		return searchBookInfo;
	}

	@Override
	public LocalSearchBookInfo[] searchLocalBook(String key) {
		// The key is passed to doTextWatch before the ordered results are fetched.
		BookSearchManager.getInstance().doTextWatch(key);
		ArrayList<BookShelfItem> books = BookSearchManager.getInstance().getBooksHoderAndOrderByKeyIndex(key);
		// Returns null for no results. The array has one slot per result, and a null item leaves
		// its slot null.
		if (books != null && books.size() > 0) {
			LocalSearchBookInfo[] bookInfos = new LocalSearchBookInfo[books.size()];
			for (int i = 0; i < books.size(); i++) {
				BookShelfItem book = books.get(i);
				if (book != null) {

					LocalSearchBookInfo searchBookInfo = new LocalSearchBookInfo();
					searchBookInfo.mID = book.id;
					searchBookInfo.mBookName = book.name;
					searchBookInfo.mBookPath = book.filePath;
					searchBookInfo.mCoverPath = book.coverPath;
					searchBookInfo.mType = book.type;
					searchBookInfo.mBookId = book.bookId;
					searchBookInfo.mBookAuth = book.author;

					// downloadEntity must be non-null. Status 1, 2 and 3 pass through unchanged,
					// while 0 and any other value map to 4; for example, 2 gives 2, and both 0 and
					// 7 give 4.
					switch (book.downloadEntity.status) {
						case 0:
							searchBookInfo.mDownloadStatus = 4;
							break;
						case 1:
							searchBookInfo.mDownloadStatus = 1;
							break;
						case 2:
							searchBookInfo.mDownloadStatus = 2;
							break;
						case 3:
							searchBookInfo.mDownloadStatus = 3;
							break;
						default:
							searchBookInfo.mDownloadStatus = 4;
					}

					searchBookInfo.mDownloadPercent = book.downloadEntity.percent;
					bookInfos[i] = searchBookInfo;
				}
			}
			return bookInfos;
		}
		return null;
	}

	@Override
	public Drawable getLocalBookCover(LocalSearchBookInfo bookInfo) {

		// Always returns null.
		Drawable coverDrawble = null;

		return coverDrawble;
	}

	/**
	 * Returns a fixed number, independent of the versionName returned by getHostVersion.
	 */
	public int getAppVersion() {
		return 206;
	}

	@Override
	public String getLocalBookSortInfosByFuzzyKey(String keys) {
		return "";
	}

}
