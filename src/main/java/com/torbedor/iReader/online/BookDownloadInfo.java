/*
 * Holds, as one shared instance, the download details for a single book taken from a server JSON
 * reply, and passes them to the ebk3 download manager. init parses the reply into the fields and
 * rejects file names that resolve outside the book directory. submit then starts the task with
 * those fields, and clear resets the type so the full-book checks turn false. Separately,
 * openBookId tracks whether a book is open.
 */
package com.torbedor.iReader.online;

import android.text.TextUtils;

import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.Ebk3BookDownloadManager;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.tools.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class BookDownloadInfo {

    /**
     * Download kind taken from the reply's "Type"; 1 makes isDownloadFullBook and isFinish true,
     * and clear sets it to -1.
     */
    private int type;
    private int fileId;
    private String savePath;
    private String downloadUrl;
    private int version;
    private boolean drmAuth;

    private int catalogType;
    private String genreName;
    private int genreId;
    private int orderId; // 资源更新版本号


    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile BookDownloadInfo instance = null;

    private BookDownloadInfo() {

    }

    public static BookDownloadInfo getInstance() {

        // The outer check skips locking once the instance exists; the inner one stops two threads
        // that both saw null from creating two objects.
        if (instance == null) {
            synchronized (BookDownloadInfo.class) {
                if (instance == null) {
                    instance = new BookDownloadInfo();
                }
            }
        }
        return instance;
    }

    /**
     * -1 means no book is open, as read by isOpenBook and restored by closeBook.
     */
    private long openBookId = -1;

    public void setOpenBookId(long openBookId) {
        this.openBookId = openBookId;
    }

    public boolean isOpenBook() {
        return openBookId != -1;
    }


    public void clear() {
        type = -1;
    }

    public void closeBook() {
        openBookId = -1;
    }

    public synchronized void init(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            JSONObject bookContent = json.getJSONObject("DownloadInfo");
            // The result is unused, but getJSONObject throws when "Charging" is absent, so such a
            // reply ends in the catch before any field changes.
            json.getJSONObject("Charging");
            LogUtil.I("LOG", "ORder:" + bookContent.toString());
            String bookDir = AppPaths.getBookDir();
            String path = bookDir + bookContent.getString("FileName");
            // For example, a FileName of "../x" resolves above the book directory, fails the
            // check, and init returns with all fields unchanged.
            if (!isInsideDir(bookDir, path)) {
                return;
            }
            // Required values are read into locals first, so a missing key throws before type,
            // savePath, fileId or downloadUrl are overwritten.
            int newType = bookContent.getInt("Type");
            int newFileId = bookContent.getInt("FileId");
            String newDownloadUrl = bookContent.getString("DownloadUrl");
            JSONObject bookCatalog = json.optJSONObject("bookCatalog");
            if (bookCatalog != null) {
                JSONObject catalogData = bookCatalog.optJSONObject("data");
                catalogType = bookCatalog.optInt("type");

                if (catalogData != null) {
                    genreName = catalogData.optString("genreName");
                    genreId = catalogData.optInt("genreId");
                    orderId = catalogData.optInt("orderId");
                }
            }
            type = newType;
            savePath = path;
            fileId = newFileId;
            downloadUrl = newDownloadUrl;
            version = bookContent.optInt("Version");
            drmAuth = bookContent.optBoolean("getDrmAuth", true);
            // Message 80050 is posted only for a full-book download that has a URL and a save path
            // not ending in .ebk3.
            if (type == 1 && !TextUtils.isEmpty(downloadUrl)) {
                if (!isEbk3()) {
                    AppState.sendEmptyMessage(80050);
                }
            }
        } catch (Exception e) {
            LogUtil.I("LOG", "init failed:" + e);
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and links, against the base plus a trailing
     * separator, so a sibling such as "/booksX" does not match the base "/books".
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public boolean isDownloadFullBook() {
        return type == 1;
    }

    public boolean isFinish() {
        return type == 1;
    }

    public boolean isEbk3() {
        return savePath.toLowerCase().endsWith(".ebk3");
    }


    public void submit() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("getDRMAuth", drmAuth);
        map.put("bookVersion", version);
        map.put("resourceName", genreName);
        map.put("resourceId", genreId);
        map.put("resourceType", catalogType);
        map.put("resourceVersion", orderId);
        Ebk3BookDownloadManager.getInstance().startTask(fileId, savePath, 0, "", downloadUrl, map);
        // Resetting type after the task starts makes isDownloadFullBook false until the next init.
        clear();
    }
}
