/*
 * Routes incoming intents and clipboard payloads to the right screen: online pages, plugin, cloud
 * or download screens, the scan screen, scheme handlers, or a local book file. onJump tests the
 * intent URI's scheme and prefixes in a fixed order, and anything left over is treated as a file
 * URI and opened after an SD-card permission check. openUri turns a file or content URI into a
 * path and refuses some private paths. openBookFile then picks the PDF plugin, the office plugin
 * or the text reader by file type, and shows install or update dialogs when a plugin can't be
 * used. The clipboard helpers all depend on the PERSONAL_CLIPBOARD preference, which defaults to
 * on.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import androidx.fragment.app.Fragment;

import com.torbedor.ReadComponent.CommonLayer.Download.download.DownloadParam;
import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.Entrance.ActivityNavigator;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.Entrance.CloudEntrance;
import com.torbedor.iReader.Entrance.UrlLauncher;
import com.torbedor.iReader.Permission.PermissionHelper;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.manager.SchemeJumpHandler;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.crashcollect.CrashCollector;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.office.OfficeManager;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.protocol.ProtocolParser;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.DialogEventListener;
import com.torbedor.iReader.utils.BookIdParser;
import com.torbedor.iReader.utils.ReflexUtil;
import com.torbedor.router.api.Router;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架外跳转辅助类
 */
public class BookshelfJumpHelper {
    /**
     * An empty or null url falls back to the default online page. This launcher gets true, while
     * openOnlineUrlWith uses a different launcher with false.
     */
    private static final void openOnlineUrl(Activity activity, String url) {
        if (StringUtil.isEmptyNull(url)) {
            url = UrlBuilder.URL_ONLINE_DEFAULT;
        }
        UrlLauncher.startOnlineURL(activity, url, true);
    }

    private static final void openOnlineUrlWith(Activity activity, String url) {
        UrlLauncher.startOnlineURLWith(activity, url, false);
    }

    /**
     * Reports whether jumpClipboard would act, without clearing the clipboard. Any decode or parse
     * failure is logged and gives false, including a payload with no Data object, where
     * optJSONObject returns null.
     */
    public static final boolean checkIsJumpClipboard(Context context) {
        if (!SocketPreferences.getInstance().getBoolean("PERSONAL_CLIPBOARD", true)) return false;
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = cm.getPrimaryClip();
            if (data != null) {
                if (data.getItemCount() > 0) {
                    String text = String.valueOf(data.getItemAt(0).getText());
                    // The first clip item must hold Base64 text of a JSON object; text that isn't
                    // Base64 makes decode throw, which the catch below handles.
                    String decodeText = new String(Base64.decode(text, Base64.DEFAULT));
                    JSONObject jsonObject = new JSONObject(decodeText);
                    String action = jsonObject.optString("Action");
                    String openType = jsonObject.optJSONObject("Data").optString("OpenType");
                    if ("third_part_jump".equals(action)) {
                        // Example: OpenType "once" with HAS_STARTED_APP set (its default is true)
                        // gives false; any other OpenType gives true.
                        return !"once".equals(openType)
                                || !SocketPreferences.getInstance().getBoolean("HAS_STARTED_APP", true);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.E("ClipboardDebug", e.getMessage());
        }
        return false;
    }

    private static final void openCloudShelf(Activity activity) {
        CloudEntrance.startCloudShelf(activity);
    }

    private static final void openDownload(Activity activity) {
        ActivityNavigator.startDownload(activity, null);
    }

    /**
     * Nothing happens for an empty path or a missing file. PDFs open only if tryPDFPlugin passes
     * and the viewer class loads through the app class loader. Office files are handed to the
     * office plugin and return early. All other files use the text browser activity class.
     */
    private static final void openBookFile(Activity activity, String filePath) {
        if (StringUtil.isEmptyNull(filePath)) {
            return;
        }
        if (FileUtil.isExist(filePath)) {
            FileItem file = new FileItem(new File(filePath));
            Class activityClass = null;
            if (file.isPDF()) {
                if (tryPDFPlugin()) {
                    try {
                        // The newest plugin version is loaded before the class lookup; any
                        // Throwable is logged and the open is dropped.
                        PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
                        activityClass = AppState.getClassLoader().loadClass("com.torbedor.iReader.PDF2.ui.ActivityPDF2");
                    } catch (Throwable e) {
                        LogUtil.e(e);
                        return;
                    }
                } else {
                    return;
                }
            } else if (file.isOffice()) {
                // A missing office plugin leads to an install dialog; otherwise OfficeManager
                // opens the file. Either way, this method returns here.
                if (!PluginFactory.createPlugin("plugin_office").isInstall(0.0, false)) {
                    tryOfficePlugin();
                } else {
                    OfficeManager.openBook(file.mFile.getAbsolutePath(), 4);
                }
                return;
            } else {
                activityClass = ReflexUtil.getActivityBookBrowserTXTClass();
            }
            BookOpener.openBookForResult(activity, file.getFullPath(), 6, activityClass);
        }
    }

    /**
     * 判断pdf插件是否可以打开PDF 针对64位
     */
    public static boolean isCanOpenPDF() {
        // If the loaded PDF plugin version is older than the installed one, it is reloaded first,
        // so the version test sees the newest. A loaded version of 8 or more passes; below 8, it
        // passes only on a non-64-bit CPU. With no plugin installed, the result is false.
        boolean bRun = false;
        // 如果没有安装插件直接返回
        boolean isInstall = PluginManager.isInstall("pluginwebdiff_pdf");
        if (isInstall) {
            if (PluginManager.getLoadPluginVersion("pluginwebdiff_pdf") < PluginManager.getPluginVersion("pluginwebdiff_pdf")) {
                PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
            }
            if (PluginManager.getLoadPluginVersion("pluginwebdiff_pdf") >= 8) {
                bRun = true;
            } else {
                if (!PluginUtil.is64Cpu()) {
                    bRun = true;
                }
            }

        }
        return bRun;
    }

    public static final boolean isFromPushOrUri(Intent intent) {
        if (intent != null) {
            if (intent.getDataString() != null) {
                Uri uri = intent.getData();
                String uriString = intent.getDataString();
                if ((uri.getScheme() != null && SchemeJumpHandler.isMatchScheme(uri.getScheme())) || uriString.toLowerCase().startsWith("three://push/getui")
                        || uriString.toLowerCase().startsWith("splash://url")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static final void openPlugin(Activity activity) {
        ActivityNavigator.startPlugin(activity, null);
    }

    private static final void openPluginStore(Activity activity) {
    }

    private static final void openSoftDownload(Activity activity, FileDownloadInfor clientInfor) {
    }

    private static final void openLbsNavi(Activity activity, String url, int index) {
    }

    /**
     * Unlike checkIsJumpClipboard, this replaces the clipboard with empty plain text as soon as a
     * third_part_jump payload is found, before the "once" test. So the payload is used up even
     * when the method returns false.
     */
    public static final boolean jumpClipboard(Context context) {
        if (!SocketPreferences.getInstance().getBoolean("PERSONAL_CLIPBOARD", true)) return false;
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = cm.getPrimaryClip();
            if (data != null) {
                if (data.getItemCount() > 0) {
                    String text = String.valueOf(data.getItemAt(0).getText());
                    String decodeText = new String(Base64.decode(text, Base64.DEFAULT));
                    JSONObject jsonObject = new JSONObject(decodeText);
                    String action = jsonObject.optString("Action");
                    String openType = jsonObject.optJSONObject("Data").optString("OpenType");
                    if ("third_part_jump".equals(action)) {
                        data = ClipData.newPlainText("label", "");
                        cm.setPrimaryClip(data);
                        if ("once".equals(openType) && SocketPreferences.getInstance().getBoolean("HAS_STARTED_APP", true)) {
                            return false;
                        }
                        Intent intent = new Intent();
                        // The clip text, still Base64-encoded, becomes the body of a URI under the
                        // custom scheme, and ReflexUtil.onNewHandler handles it.
                        Uri thirdUri = Uri.parse("zhangyueireader://" + text);
                        intent.setData(thirdUri);
                        ReflexUtil.onNewHandler(intent);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.E("ClipboardDebug", e.getMessage());
        }
        return false;
    }

    /**
     * Finding the path: a file URI gives its path directly. A content URI is parsed in place when
     * it points into the sandbox, and otherwise it is copied into the duplicates directory. If the
     * path is still empty, parseUriFile is tried, then the FileProvider root parser.
     */
    private static void openUri(Activity activity, Uri uri) {
        if (uri == null) {
            return;
        }

        try {
            String path = "";
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                path = uri.getPath();
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                if (AppPaths.isSandBox(uri.getPath())) {
                    path = Util.parseInternalPath(uri);
                } else {
                    path = Util.parseAndCopyUriFile(
                            activity,
                            uri,
                            AppPaths.getDuplicatesDir().getCanonicalPath() + File.separator);
                }
            }

            if (TextUtils.isEmpty(path)) {
                path = Util.parseUriFile(activity, uri);
                if (TextUtils.isEmpty(path)) {
                    path = Util.parseUriByFileProviderRoot(uri);
                }
            }
            // 拒绝路径穿越以及应用私有目录中 books 以外的文件
            String checkPath = TextUtils.isEmpty(path) ? path : new File(path).getCanonicalPath();
            String dataDir = new File(activity.getApplicationInfo().dataDir).getCanonicalPath();
            // Because && binds tighter than ||, any raw path containing "./" or ".." is refused
            // outright. The "/books/" exception applies only to the data-directory tests. Example:
            // <dataDir>/files/books/a.txt is opened, while <dataDir>/shared_prefs/x.xml is
            // refused.
            if (!TextUtils.isEmpty(path) && (path.contains("./") || path.contains("..")
                    || (checkPath.startsWith(dataDir + File.separator) || path.startsWith("/data/data/" + AppState.getPackageName()))
                    && !checkPath.contains("/books/"))) {
                return;
            }
            openBookFile(activity, path);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * action must be a numeric string. Integer.valueOf throws NumberFormatException for null or
     * non-numeric text, and onJump catches it. Codes other than 100–103 and 105 do nothing.
     */
    private static final void handleWelcomeAction(Activity activity, Bundle extras) throws JSONException {
        String action = extras.getString("action");
        String data = extras.getString("data");

        boolean needStartBookShelf = extras.getBoolean("needStartBookShelf");
        switch (Integer.valueOf(action)) {
            case 100:
                openPlugin(activity);
                break;
            case 101:
                openPluginStore(activity);
                break;
            case 102:
                openCloudShelf(activity);
                break;
            case 103:
                onJumpScan(activity);
                break;
            case 105:
                onJumpExperience(activity);
                break;
        }
    }

    /**
     * The order of the tests matters. A URI whose scheme matches SchemeJumpHandler never reaches
     * the prefix tests, some prefixes are matched case-sensitively and others after lowercasing,
     * and only a URI that matches nothing falls through to file opening. A null URI or an empty
     * URI string returns at once, and every exception is printed.
     */
    public static final void onJump(Activity activity, Intent intent) {
        try {
            Uri uri = intent.getData();
            Bundle extras = intent.getExtras();
            if (uri == null) {
                return;
            }
            String desURL = uri.toString();
            if (StringUtil.isEmptyNull(desURL))
                return;
            String scheme = uri.getScheme();
            if (!TextUtils.isEmpty(scheme) && SchemeJumpHandler.isMatchScheme(scheme)) {
                SchemeJumpHandler.onJumpScheme(uri, false);
            } else if (desURL.startsWith("local://SoftDown")) {
                FileDownloadInfor clientInfor = ProtocolParser.onParserApk(extras);
                openSoftDownload(activity, clientInfor);

            } else if (desURL.startsWith("local://SoftPage")) {
                String url = extras.getString("URL");
                openOnlineUrl(activity, StringUtil.isEmpty(url) ? UrlBuilder.URL_ONLINE_DEFAULT : url);
            } else if (desURL.toLowerCase().startsWith("http")) {
                openOnlineUrlWith(activity, desURL);
            } else if (desURL.toLowerCase().startsWith("splash://url")) ;
            else if (desURL.startsWith("local://LBS")) {
                if (extras != null && extras.containsKey("NaviIndex")) {
                    int naviIndex = extras.getInt("NaviIndex", 0);
                    String mapUrl = extras.getString("Url");
                    openLbsNavi(activity, mapUrl, naviIndex);
                }
            } else if (desURL.toLowerCase().startsWith("androidzhangyueireader")) {
                ReflexUtil.onHandler(intent);
            } else if (desURL.toLowerCase().startsWith("zhangyueireader")) {
                ReflexUtil.onNewHandler(intent);
            } else if (desURL.toLowerCase().startsWith("local://download/notification")) {
                openDownload(activity);
            } else if (desURL.startsWith("splash://welcome")) {
                handleWelcomeAction(activity, extras);
            } else if (PermissionHelper.checkSDCardPermission(
                    AppState.getCurrActivity(),
                    new PermissionHelper.PermissionCallback() {
                        // If checkSDCardPermission returns false, this callback opens the URI once
                        // the request finishes, whatever its status. If the check passes at once,
                        // the URI is opened directly instead.
                        @Override
                        public void onRequested(boolean status) {
                            openUri(activity, uri);
                        }
                    })) {
                openUri(activity, uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refused with a toast in multi-window mode. Any Throwable from navigation is passed to
     * CrashCollector instead of crashing.
     */
    public static final void onJumpScan(Activity activity) {
        if (AppState.isInMultiWindow) {
            AppState.showToast(R.string.tip_mulitwindow_mode_limit_m);
            return;
        }
        try {
            Router.getInstance().build("/main/CaptureActivity").navigation(activity, 32768);
            Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
        } catch (Throwable e) {
            CrashCollector.throwCustomCrash(e);
        }
    }

    /**
     * Returns null for empty input; otherwise returns the entries that pass isValid. id (a numeric
     * string), name, url, fileName, bookCatalog and bookCatalog.data are required. A missing one
     * makes getString or getJSONObject throw JSONException, which ends the whole parse and reaches
     * the caller. Example: an entry with "id":"12" gets bookId 12, while a non-numeric id throws
     * NumberFormatException.
     */
    public static final ArrayList<DownloadParam> onParseBookInfo(String bookInfo) throws JSONException {

        if (StringUtil.isEmptyNull(bookInfo)) return null;
        JSONArray jsonArray = new JSONArray(bookInfo);
        ArrayList<DownloadParam> bookInfos = new ArrayList<>();
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject data = jsonArray.getJSONObject(i);
            if (data != null) {
                DownloadParam bookInfoBeans = new DownloadParam();
                String id = data.getString("id");
                bookInfoBeans.bookId = Integer.parseInt(id);
                bookInfoBeans.bookName = data.getString("name");
                bookInfoBeans.url = data.getString("url");
                bookInfoBeans.fileName = data.getString("fileName");
                JSONObject bookCatalog = data.getJSONObject("bookCatalog");
                if (bookCatalog != null) {
                    int type = bookCatalog.optInt("type");
                    JSONObject dataObject = bookCatalog.getJSONObject("data");
                    if (dataObject != null) {
                        int genreId = dataObject.optInt("genreId");
                        String genreName = dataObject.optString("genreName");
                        int orderId = dataObject.optInt("orderId");
                    }

                }
                if (bookInfoBeans.isValid()) {
                    bookInfos.add(bookInfoBeans);
                }
            }
        }
        return bookInfos;
    }

    public static void onJumpScan(Fragment fragment) {
        if (AppState.isInMultiWindow) {
            AppState.showToast(R.string.tip_mulitwindow_mode_limit_m);
            return;
        }
    }

    public static final void onJumpExperience(Activity activity) {

    }

    /**
     * 解析bookId
     */
    public static final String parseBookIdFromClipboard(Context context) {
        // Returns null when the preference is off, the clipboard is empty, or parsing fails.
        // Unlike the other clipboard helpers, the raw clip text goes to BookIdParser without
        // Base64 decoding, and the clipboard is left as it is.
        if (!SocketPreferences.getInstance().getBoolean("PERSONAL_CLIPBOARD", true)) return null;
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = cm.getPrimaryClip();
            if (data != null) {
                if (data.getItemCount() > 0) {
                    String text = String.valueOf(data.getItemAt(0).getText());
                    return BookIdParser.parseBookId(text);
                }
            }
        } catch (Exception e) {
            LogUtil.E("ClipboardDebug", e.getMessage());
        }
        return null;
    }

    /**
     * Button code 11 opens the office plugin screen from the current activity; any other button
     * just closes the dialog.
     */
    public static void tryOfficePlugin() {
        String tips = AppState.getString(R.string.tanks_tip_confirm_download_office);
        String title = AppState.getString(R.string.install_office_plugin);
        int resId = R.array.alert_btn_d;
        DialogEventListener listener = new DialogEventListener() {

            @Override
            public void onEvent(int which, Object obj) {

                if (which == 11) {
                    ActivityNavigator.startPluginOffice(AppState.getCurrActivity());
                }

            }

        };
        AppState.showDialog(title, tips, resId, listener, null);
    }

    /**
     * True only when the PDF plugin is installed and isCanOpenPDF passes. Otherwise an install or
     * update dialog is shown, and false makes openBookFile give up. In both dialogs, button code
     * 11 opens the PDF plugin screen.
     */
    public static boolean tryPDFPlugin() {
        if (!PluginManager.isInstall("pluginwebdiff_pdf")) {
            //安装并不完整, 弹出提示
            String tips = AppState.getString(R.string.tanks_tip_confirm_download_pdf);
            String title = AppState.getString(R.string.install_pdf_plugin);
            int resId = R.array.alert_btn_d;
            DialogEventListener listener = new DialogEventListener() {

                @Override
                public void onEvent(int which, Object obj) {
                    if (which == 11) {
                        ActivityNavigator.startPluginPDF(AppState.getCurrActivity());
                    }
                }
            };
            AppState.showDialog(title, tips, resId, listener, null);
            return false;
        }

        //未更新版本 64位的对话
        if (!isCanOpenPDF()) {
            // Reached when the plugin is installed but its loaded version is below 8 on a 64-bit
            // CPU; isCanOpenPDF may already have reloaded the plugin.
            String content = AppState.getString(R.string.tip_confirm_update_pdf);
            String title = AppState.getString(R.string.install_pdf_plugin);
            int resId = R.array.alert_btn_d;
            DialogEventListener listener = new DialogEventListener() {

                @Override
                public void onEvent(int which, Object obj) {
                    if (which == 11) {
                        ActivityNavigator.startPluginPDF(AppState.getCurrActivity());
                    }
                }
            };
            AppState.showDialog(title, content, resId, listener, null);
            return false;
        }

        return true;
    }

}
