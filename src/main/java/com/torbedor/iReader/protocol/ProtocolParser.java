/*
 * Turns download requests from several sources into FileDownloadInfor records: a JSON object in
 * two key layouts, a push message JSON string, an Android Bundle, and a link URI whose query
 * parameters can start a download directly. Each parser reads its fields and requires some of
 * them. It maps the file name to a local path through getDownloadApkPath and packs callback URL,
 * package name, version data and flags into a FileInforExt. Parsers return null when required
 * input is absent or parsing fails. onParserLink instead hands the record to FileDownloadManager
 * and starts it, and onParserPage only extracts a URL string.
 */
package com.torbedor.iReader.protocol;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.Entrance.UrlLauncher;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.fileDownload.DownloadPaths;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.FileInforExt;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.utils.ReflexUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 协议解析
 */
public class ProtocolParser {

    /**
     * Only the last path component of the given name is kept, so "dir/sub/app.apk" becomes
     * "app.apk" before DownloadPaths builds the full path; a null name is passed on unchanged.
     */
    public static final String getDownloadApkPath(String apkName) {
        if (apkName != null) {
            apkName = new File(apkName).getName();
        }
        return DownloadPaths.getDownloadFullPath(apkName);
    }

    /**
     * Both "downloadurl" and "filename_apk" are required: getString throws JSONException when
     * either is missing, and the catch below swallows it so the method returns null. A null
     * jObject ends the same way. Every other key is optional and falls back to an empty string or,
     * for "versioncode", to 0.
     */
    public final static FileDownloadInfor onParserApk(JSONObject jObject) {
        FileDownloadInfor downloadInfor = null;
        try {
            String url = jObject.getString("downloadurl");
            String fileName = jObject.getString("filename_apk");
            String softName = jObject.optString("softname");
            String packageName = jObject.optString("packagename");
            int versionCode = jObject.optInt("versioncode");
            String appIcon = jObject.optString("softicon");
            String size = jObject.optString("size");
            String introduce = jObject.optString("introduce");
            String callBackUrl = jObject.optString("callback_url");
            String apkVersion = jObject.optString("version");
            FileInforExt inforExt = new FileInforExt();
            // The same versionCode goes to both the extension and the record below, and all three
            // trailing flags are fixed here rather than read from the JSON.
            inforExt.add(callBackUrl, packageName, apkVersion, versionCode, false, true, true);
            String filePath = getDownloadApkPath(fileName);
            downloadInfor = new FileDownloadInfor(6, filePath, 0, url, appIcon, fileName, size, "",
                    "", introduce, versionCode, softName, true, inforExt);
        } catch (Exception e) {
        }
        return downloadInfor;
    }

    /**
     * Returns null for an empty param, for text that is not valid JSON (logged), and when "url" or
     * "file" is missing or empty.
     */
    public final static FileDownloadInfor onParserPushApk(String param) {
        if (StringUtil.isEmptyNull(param)) {
            return null;
        }
        FileDownloadInfor downloadInfor = null;
        try {
            JSONObject jobject = new JSONObject(param);
            String url = jobject.optString("url");
            String fileName = jobject.optString("file");
            String packageName = jobject.optString("pk");
            String softName = jobject.optString("name");
            String appIcon = jobject.optString("icon");
            String size = jobject.optString("size");
            String appId = jobject.optString("appid");
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName) || StringUtil.isEmpty(url)
                    || StringUtil.isEmpty(fileName)) {
                return null;
            }
            String filePath = getDownloadApkPath(fileName);
            // The callback URL is derived from "appid" instead of being read from the message, and
            // the id is also stored under the "appId" key.
            String callBackUrl = ReflexUtil.getCallServerURL(appId);
            FileInforExt inforExt = new FileInforExt();
            inforExt.add(callBackUrl, packageName, "", 0, false, true, true);
            inforExt.add("appId", appId);
            downloadInfor = new FileDownloadInfor(6, filePath, url, appIcon, fileName, size, 0.0,
                    softName, true);
            // This constructor overload takes no extension, so the extension is attached
            // afterwards through the public field.
            downloadInfor.mFileInforExt = inforExt;
        } catch (JSONException e) {
            LogUtil.e(e);
        } catch (NullPointerException e) {
        }
        return downloadInfor;
    }

    /**
     * "type" must parse as an int. If it is missing or not numeric, Integer.parseInt throws
     * NumberFormatException, which is caught and the link is ignored.
     */
    public final static void onParserLink(Activity activity, String link) {
        if (StringUtil.isEmptyNull(link)) {
            return;
        }
        try {
            Uri uri = Uri.parse(link);
            String id = uri.getQueryParameter("id");
            String type = uri.getQueryParameter("type");
            String url = uri.getQueryParameter("appurl");
            String appName = uri.getQueryParameter("appname");
            String fileName = uri.getQueryParameter("filename");
            String packageName = uri.getQueryParameter("packagename");
            String icon = uri.getQueryParameter("softicon");
            String versionCode = uri.getQueryParameter("versionCode");
            // A type of 1 opens an online page and returns without downloading; any other number
            // goes on to the download branch below.
            int dtype = Integer.parseInt(type);
            if (dtype == 1) {
                UrlLauncher.startOnlineURL(activity, UrlBuilder.x, true);
                return;
            }
            // Both "appurl" and "filename" must be present; otherwise the link is silently
            // ignored.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileName)) {
                String filePath = getDownloadApkPath(fileName);
                FileDownloadInfor downloadInfor = new FileDownloadInfor(6, filePath, url, icon, fileName, "",
                        -1.0, appName, true);
                String callBackUrl = ReflexUtil.getCallServerURL(id);
                FileInforExt inforExt = new FileInforExt();
                // A missing versionCode becomes -1, while a non-numeric one throws
                // NumberFormatException and drops the whole link before anything is queued. The
                // last flag is true only when type is 2.
                inforExt.add(callBackUrl, packageName, "", StringUtil.isEmptyNull(versionCode) ? -1 : Integer.parseInt(versionCode), false, true,
                        dtype == 2);
                inforExt.add("appId", id);
                downloadInfor.mFileInforExt = inforExt;
                // The record is registered first and then started by the file path built above.
                FileDownloadManager.getInstance().add(downloadInfor);
                FileDownloadManager.getInstance().start(downloadInfor.getFilePath());
            }
        } catch (NullPointerException | NumberFormatException e) {
        }
    }

    /**
     * Returns the "url" value of a JSON string, or an empty string when param is empty, is not
     * valid JSON, or has no "url" key; failures are logged, not thrown.
     */
    public static String onParserPage(String param) {
        String url = "";
        if (!TextUtils.isEmpty(param)) {
            try {
                JSONObject jObject = new JSONObject(param);
                url = jObject.optString("url", "");
            } catch (JSONException e) {
                LogUtil.e(e);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        return url;
    }

    /**
     * Builds the same kind of record as the push parser but reads capitalised Bundle keys; a null
     * bundle, or a missing or empty "URL" or "FileName", gives null.
     */
    public final static FileDownloadInfor onParserApk(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        FileDownloadInfor downloadInfor = null;
        try {
            String url = bundle.getString("URL");
            String fileName = bundle.getString("FileName");
            String packageName = bundle.getString("PackageName");
            String softName = bundle.getString("ShowName");
            String appIcon = bundle.getString("IconURL");
            String size = bundle.getString("ApkSize");
            String appId = bundle.getString("Id");
            if (StringUtil.isEmpty(url) || StringUtil.isEmpty(fileName)) {
                return null;
            }
            String filePath = getDownloadApkPath(fileName);
            String callBackUrl = ReflexUtil.getCallServerURL(appId);
            FileInforExt inforExt = new FileInforExt();
            inforExt.add(callBackUrl, packageName, "", 0, false, true, true);
            inforExt.add("appId", appId);

            downloadInfor = new FileDownloadInfor(6, filePath, url, appIcon, fileName, size, 0.0, softName,
                    true);
            downloadInfor.mFileInforExt = inforExt;
        } catch (NullPointerException e) {
        }
        return downloadInfor;
    }

    /**
     * The download URL comes from the caller, not the JSON, and every key is optional. "IsInstall"
     * defaults to "1", so its flag is true when the key is absent, whereas "Is2Manager" defaults
     * to empty and its flag is then false. A missing "ApkName" yields an empty file name that
     * still goes through getDownloadApkPath.
     */
    public final static FileDownloadInfor onParserApk(JSONObject jObject, String url) {
        FileDownloadInfor downloadInfor = null;
        try {
            String filename = jObject.optString("ApkName", "");
            String showname = jObject.optString("ShowName", "");
            String iconurl = jObject.optString("IconUrl", "");
            String apksize = jObject.optString("ApkSize", "");
            int versioncode = jObject.optInt("versioncode");
            String packagename = jObject.optString("ApkPackageName", "");
            String isInstall = jObject.optString("IsInstall", "1");
            String isSuccessCallBack = jObject.optString("Is2Manager", "");
            String appId = jObject.optString("id", "");
            String version = jObject.optString("version");

            String filePath = getDownloadApkPath(filename);

            String callBackUrl = ReflexUtil.getCallServerURL(appId);
            FileInforExt inforExt = new FileInforExt();
            inforExt.add(callBackUrl, packagename, version, versioncode, false, isInstall.equals("1"), isSuccessCallBack.equals("1"));
            inforExt.add("appId", appId);
            downloadInfor = new FileDownloadInfor(6, filePath, 0, url, iconurl, filename, apksize, "", "",
                    "", versioncode, showname, true, inforExt);
        } catch (NullPointerException e) {
        }
        return downloadInfor;
    }
}
