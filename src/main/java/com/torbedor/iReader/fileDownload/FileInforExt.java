/*
 * Holds string key/value extras attached to a download, such as APK package name, version code,
 * install and manager flags and a callback URL, and converts them to and from JSON. The static
 * onCallServer(pkgName) looks through the manager's tasks with status 4 for the first one whose
 * package name matches. It deletes that task's file and, if the task carries a callback URL, calls
 * the four-argument onCallServer to send an "install" request with device and signing headers. The
 * getters return empty, zero or false when a key is missing.
 */
package com.torbedor.iReader.fileDownload;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.account.AccountTask;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.threadpool.ThreadPool;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FileInforExt {

    private final static String KEY_CALL_BACKURL = "callback_url";

    /**
     * Every value is kept as text; ints and booleans are written as strings and parsed back by the
     * getters.
     */
    private ArrayMap<String, String> extras = new ArrayMap<String, String>();

    /**
     * Never returns null: a null JSON gives an empty object, and an exception leaves whatever keys
     * were already added. A missing IsInstall defaults to "1", so isDownloadFinishInstall reads
     * true; a missing versioncode is stored as "0".
     */
    public static final FileInforExt json2Ext(JSONObject json) {
        FileInforExt result = new FileInforExt();
        if (json == null) {
            return result;
        }
        try {
            String isInstall = json.optString("IsInstall", "1");
            String pkgName = json.optString("ApkPackageName", "");
            String is2Manager = json.optString("Is2Manager", "");
            String version = json.optString("version");
            int versionCode = json.optInt("versioncode");
            boolean isIreader = json.optBoolean("ireader", false);
            String callbackURL = json.optString(KEY_CALL_BACKURL, "");
            // bookId is kept only when present and non-empty; otherwise get("bookId") returns an
            // empty string.
            if (json.has("bookId")) {
                String bookId = json.optString("bookId", "");
                if (!TextUtils.isEmpty(bookId)) {
                    result.add("bookId", bookId);
                }
            }
            String diffUpdate = json.optString("isDiffUpdate");
            // updateURL is copied only together with a non-empty isDiffUpdate.
            if (!TextUtils.isEmpty(diffUpdate)) {
                result.add("isDiffUpdate", diffUpdate);
                result.add("updateURL", json.optString("updateURL"));
            }

            result.add("IsInstall", isInstall);
            result.add("ApkPackageName", pkgName);
            result.add("Is2Manager", is2Manager);
            result.add("version", version);
            result.add("versioncode", "" + versionCode);
            result.add("version", version);
            result.add("ireader", "" + isIreader);
            result.add(KEY_CALL_BACKURL, callbackURL);
        } catch (Exception e) {
            LogUtil.e(e);
        }

        return result;
    }

    /**
     * Runs on the thread pool so the caller is not blocked. Only the first task with a matching
     * package name is handled, and every exception is swallowed.
     */
    public static final void onCallServer(final String pkgName) {

        if (StringUtil.isEmptyNull(pkgName)) {
            return;
        }
        ThreadPool.submit(new Runnable() {

            @Override
            public void run() {

                try {

                    FileDownloadManager manager = FileDownloadManager
                            .getInstance();
                    ArrayList<FileDownload> tasks = manager
                            .getTasks(4);
                    // getTasks returns null for an empty registry, which counts here as zero
                    // tasks.
                    int size = tasks == null ? 0 : tasks.size();
                    FileDownload task = null;
                    FileInforExt ext = null;
                    String getcbURl = "";
                    String pluginID = "";
                    FileDownload t = null;
                    for (int i = 0; i < size; i++) {
                        t = tasks.get(i);
                        if (t.mFileProperty == null) {
                            continue;
                        }
                        task = t;
                        ext = task.mFileProperty.mFileInforExt;
                        if (ext == null) {
                            continue;
                        }
                        getcbURl = ext.getPackName();
                        if (StringUtil.isEmpty(getcbURl)) {
                            continue;
                        }
                        if (getcbURl.equals(pkgName)) {
                            // The downloaded file is deleted before the callback URL is checked,
                            // so it is removed even when no request follows.
                            FileUtil.delete(task.mFileProperty.mDownload_INFO.filePathName);
                            getcbURl = task.mFileProperty.mFileInforExt.get(KEY_CALL_BACKURL);
                            pluginID = task.mFileProperty.mFileInforExt.get("appId");
                            if (StringUtil.isEmptyNull(getcbURl)) {
                                return;
                            }
                            FileInforExt.onCallServer(getcbURl, pluginID, pkgName, "install");
                            return;
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Replaces any earlier value stored under the same key.
     */
    public void add(String key, String value) {
        extras.put(key, value);
    }

    /**
     * Install and manager flags are stored as "1"/"0" to match isDownloadFinishInstall and
     * is2DownloadManager, while isIReader is stored as "true"/"false" to match isDownloadIReader.
     */
    public final void add(String url, String pkgName, String version, int versionCode, boolean isIReader, boolean isInstall, boolean is2ModeManager) {
        add("IsInstall", "" + (isInstall ? "1" : "0"));
        add("ApkPackageName", pkgName);
        add("Is2Manager", "" + (is2ModeManager ? "1" : "0"));
        add("version", version);
        add("versioncode", "" + versionCode);
        add("version", version);
        add("ireader", "" + isIReader);
        add(KEY_CALL_BACKURL, url);
    }

    /**
     * Returns an empty JSON object when there are no extras, and null only if building it throws.
     */
    public JSONObject ext2Json() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            if (extras == null || extras.isEmpty()) {
                return json;
            }
            for (Map.Entry<String, String> e : extras.entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
        } catch (Exception e) {
            LogUtil.e(e);
            json = null;
        }
        return json;
    }

    /**
     * Returns an empty string for an empty key or a missing key, never null for those cases.
     */
    public String get(String key) {
        if (StringUtil.isEmpty(key)) {
            return "";
        }
        if (extras.containsKey(key)) {
            return extras.get(key);
        }
        return "";
    }

    public String getPackName() {
        if (extras.containsKey("ApkPackageName")) {
            return extras.get("ApkPackageName");
        }
        return "";
    }

    /**
     * Parses the stored text, so a non-numeric value throws NumberFormatException; a missing key
     * gives 0.
     */
    public int getVersionCode() {
        if (extras.containsKey("versioncode")) {
            return Integer.parseInt(extras.get("versioncode"));
        }
        return 0;
    }

    public boolean is2DownloadManager() {
        if (extras.containsKey("Is2Manager")) {
            return extras.get("Is2Manager").equals("1");
        }
        return false;
    }

    public boolean isDownloadFinishInstall() {
        if (extras.containsKey("IsInstall")) {
            return extras.get("IsInstall").equals("1");
        }
        return false;
    }

    public boolean isDownloadIReader() {

        if (extras.containsKey("ireader")) {
            return extras.get("ireader").equalsIgnoreCase("true");
        }
        return false;
    }

    public void remove(String key) {
        extras.remove(key);
    }

    /**
     * An empty URL sends nothing. Headers carry the flag, the device IMEI, the package name, the
     * display width and height, and appId when it is non-empty, followed by the signing parameters
     * from AccountTask. The response listener does nothing with any event.
     */
    public final static void onCallServer(String url, String pluginID, String pkgName, String flag) {

        if (StringUtil.isEmptyNull(url)) {
            return;
        }
        Map<String, String> header = new HashMap<String, String>();
        header.put("flag", flag);
        header.put("imei", DeviceInforPlugin.getOriginIMEI());
        header.put("pkgName", pkgName);
        header.put("displayW", String.valueOf(DeviceInforPlugin.DisplayWidth()));
        header.put("displayH", String.valueOf(DeviceInforPlugin.DisplayHeight()));
        if (!TextUtils.isEmpty(pluginID)) {
            header.put("appId", pluginID);
        }
        AccountTask.addSignParam(header);

        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(
                new OnHttpEventListener() {
                    @Override
                    public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, Object param) {

                    }

                });
        httpChannel.getUrlString(UrlBuilder.appendURLParam(url), header);
    }
}
