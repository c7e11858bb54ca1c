/*
 * Describes one downloadable file: its display metadata, its type, and the DOWNLOAD_INFO that
 * carries the local path, URL and status for the download engine. The constructors chain down to
 * one that fills every field and, when no path is given, derives the path from the file name. The
 * descriptive fields can round-trip through JSON with toJson and fromJson, and switchValue copies
 * them from another instance. Instances compare equal by file name, and the fixed serialVersionUID
 * keeps serialized instances readable.
 */
package com.torbedor.iReader.fileDownload;

import android.text.TextUtils;

import com.torbedor.ReadComponent.CommonLayer.Download.download.DOWNLOAD_INFO;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.FileUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 文件下载属性
 */
public class FileDownloadInfor implements Serializable {

    /**
     * JSON keys for toJson and fromJson; FileName, FileSize, Url and DownloadStatus are declared,
     * but neither method reads or writes them.
     */
    public static final String J_DOWNLOAD_VER = "Version";// 版本
    public static final String J_DOWNLOAD_ICON_URL = "IconUrl";//图标地址
    public static final String J_DOWNLOAD_INTRO = "Introduce";//简介
    public static final String J_DOWNLOAD_SHOW_STATUS = "ShowStatus";//用于显示
    public static final String J_DOWNLOAD_FILENAME = "FileName";//本地文件名
    public static final String J_DOWNLOAD_CRC = "CRC";// CRC
    public static final String J_DOWNLOAD_APPLYVER = "ApplyVersion";// 适用版本号
    public static final String J_DOWNLOAD_ISRANGE = "isRange";// 是否支持断点续传
    public static final String J_DOWNLOAD_DOWNLOADSTATUS = "DownloadStatus";// 下载状态
    public static final String J_DOWNLOAD_FILETYPE = "Type";// 文件类型
    public static final String J_DOWNLOAD_FILESIZE = "FileSize";// 文件大小
    public static final String J_DOWNLOAD_SHOWNAME = "Name";// 显示名称
    public static final String J_DOWNLOAD_SHOWSIZE = "ShowSize";//  显示大小（例如：1.42M）
    public static final String J_DOWNLOAD_URL = "Url";// 地址
    public static final String J_BASE = "Base";
    public static final String J_EXT = "Ext";
    public static final String J_CATEGORY = "Category";
    public static final String J_PREVIEW_IMG = "PreviewImg";

    private static final long serialVersionUID = -4090033680016780124L;

    /**
     * Values stored in mType; FileDownload compares against PROPERTY_TYPE_APK to decide the
     * APK-specific handling.
     */
    public static final int PROPERTY_TYPE_SKIN = 2;
    public static final int PROPERTY_TYPE_COMP = 17;
    public static final int PROPERTY_TYPE_APK = 6;
    public static final int PROPERTY_TYPE_PLUGIN_WEB = 8;
    public static final int PROPERTY_TYPE_OTHER = 4096;
    public static final int PROPERTY_TYPE_FONT_EN = 7;
    public static final int PROPERTY_TYPE_BOOKSHELF_BOOK = 9;
    public static final int PROPERTY_TYPE_FONT = 1;

    public String mDownloadURL;
    public String mIConURL;
    public String mFileName;
    public String mShowSize;
    public String mApplyVer;
    /**
     * Set to true by the constructor; fromJson overwrites it from ShowStatus.
     */
    public boolean mShowStatus;//默认显示
    public String mCRC;
    public boolean mAutoDownload;
    public String mIntroduce;
    public double mVersion;
    public int mType;
    public String mShowName;
    /**
     * Stamped with the wall-clock time when the object is built, not when the download actually
     * starts.
     */
    public long mStartDownloadTime;
    public FileInforExt mFileInforExt;
    /**
     * Holds the path, URL and status the engine uses; getFilePath reads the path from here.
     */
    public DOWNLOAD_INFO mDownload_INFO;
    public boolean isRange;
    public String mCategory;
    public String mPreviewImg;

    public FileDownloadInfor(int type, String filePath, String downloadUrl,
                             String iconURL, String fileName, String showSize, double ver, String showName, boolean isRangeSupport) {
        // Short form: status 0, empty apply version, CRC and introduction, no extension, and null
        // category and preview image.
        this(type, filePath, 0, downloadUrl, iconURL, fileName, showSize, "", "", "", ver, showName, isRangeSupport, null);
    }

    public FileDownloadInfor(int type, String filePath, int downloadStatus,
                             String downloadUrl, String iconURL, String fileName, String showSize, String applyver,
                             String crc, String intro, double ver, String showName, boolean isRangeSupport, FileInforExt ext) {
        this(type, filePath, downloadStatus, downloadUrl, iconURL, fileName, showSize, applyver, crc, intro, ver, showName, isRangeSupport, ext, null, null);
    }

    public FileDownloadInfor(int type, String filePath, int downloadStatus,
                             String downloadUrl, String iConUrl, String fileName, String
                                     showSize, String applyVer, String crc, String intro, double ver, String
                                     showName, boolean isRange, FileInforExt ext, String category, String previewImg) {
        this.mType = type;
        this.mDownloadURL = downloadUrl;
        this.mIConURL = iConUrl;
        this.mFileName = fileName;
        this.mShowSize = showSize;
        this.mApplyVer = applyVer;
        this.mCRC = crc;
        this.mIntroduce = intro;
        this.mVersion = ver;
        this.mShowName = showName;
        this.isRange = isRange;
        this.mShowStatus = true;// 默认显示
        this.mFileInforExt = ext;
        this.mCategory = category;
        this.mPreviewImg = previewImg;
        // A null or empty path falls back to DownloadPaths.getDownloadFullPath(fileName).
        String path = filePath;
        if (path == null || path.equals("")) {// 如果没有给文件路径，则采用默认的路径
            path = DownloadPaths.getDownloadFullPath(fileName);
        }
        // mDownloadURL and the URL inside DOWNLOAD_INFO start out equal but are separate fields;
        // switchValue later changes only mDownloadURL.
        this.mDownload_INFO = new DOWNLOAD_INFO(path, downloadUrl, downloadStatus, isRange, true);
        this.mStartDownloadTime = System.currentTimeMillis();
    }

    /**
     * 获取下载文件路径
     *
     * @return
     */
    public String getFilePath() {
        // Returns "" rather than null when no DOWNLOAD_INFO is set, so callers can compare the
        // result without a null check.
        if (mDownload_INFO == null)
            return "";
        else
            return this.mDownload_INFO.filePathName;
    }

    /**
     * CRC校验，当前始终返回true
     *
     * @return
     */
    public boolean isCRC() {
        boolean file = FileUtil.isExist(DownloadPaths
                .getDownloadFullPath(this.mFileName));
        if (file && !TextUtils.isEmpty(this.mCRC)) {
            this.mCRC.equals("0");
        }
        return true;
    }

    /**
     * No constructor sets it, so it stays false until setIsOnlyDownload is called; switchValue
     * does not copy it.
     */
    public boolean mIsOnlyDownload;

    public boolean isIsOnlyDownload() {
        return mIsOnlyDownload;
    }

    public void setIsOnlyDownload(boolean isOnlyDownload) {
        this.mIsOnlyDownload = isOnlyDownload;
    }

    /**
     * Copies metadata only: mType, mDownload_INFO, mStartDownloadTime and mIsOnlyDownload keep
     * their current values, and a null source is ignored. Because mDownload_INFO is kept, the new
     * URL does not reach the URL stored there.
     */
    public void switchValue(FileDownloadInfor property) {
        if (property == null) {
            return;
        }
        this.mAutoDownload = property.mAutoDownload;
        this.isRange = property.isRange;
        this.mDownloadURL = property.mDownloadURL;
        this.mApplyVer = property.mApplyVer;
        this.mCRC = property.mCRC;
        this.mIConURL = property.mIConURL;
        this.mIntroduce = property.mIntroduce;
        this.mShowName = property.mShowName;
        this.mShowSize = property.mShowSize;
        this.mFileInforExt = property.mFileInforExt;
        this.mFileName = property.mFileName;
        this.mVersion = property.mVersion;
        this.mShowStatus = property.mShowStatus;
        this.mCategory = property.mCategory;
        this.mPreviewImg = property.mPreviewImg;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the file name alone: entries with different URLs or types but the same
        // non-empty mFileName are equal, and entries with an empty or null name never equal
        // anything, not even themselves.
        if (o instanceof FileDownloadInfor) {
            FileDownloadInfor infor = (FileDownloadInfor) o;
            if (!TextUtils.isEmpty(infor.mFileName) && infor.mFileName.equals(mFileName)) {
                return true;
            }
        }
        return false;
    }

    protected static FileDownloadInfor fromJson(JSONObject obj) {
        try {
            // Type is the only required key: getInt throws when it is missing or not numeric, and
            // the catch then makes the method return null.
            int fileType = obj.getInt(J_DOWNLOAD_FILETYPE);
            String iconURL = obj.optString(J_DOWNLOAD_ICON_URL, "");
            // toJson stores ShowStatus as 1 or 0; any other number reads as hidden, and a missing
            // key defaults to shown.
            boolean showStatus = obj.optInt(J_DOWNLOAD_SHOW_STATUS, 1) == 1;//是否显示板块
            String fileSize = obj.optString(J_DOWNLOAD_SHOWSIZE, "");
            String applyver = obj.optString(J_DOWNLOAD_APPLYVER, "");
            String crc = obj.optString(J_DOWNLOAD_CRC, "");
            String intro = obj.optString(J_DOWNLOAD_INTRO, "");
            double ver = obj.optDouble(J_DOWNLOAD_VER, 0);
            String name = obj.optString(J_DOWNLOAD_SHOWNAME, "");
            boolean isRange = obj.optBoolean(J_DOWNLOAD_ISRANGE, true);
            // A missing category falls back to the localised default theme category string.
            String category = obj.optString(J_CATEGORY, AppState.getString(R.string.theme_default_category));
            String previewImg = obj.optString(J_PREVIEW_IMG, "");
            // Path, URL and file name are passed as "", so the path falls back to
            // DownloadPaths.getDownloadFullPath(""), and the object carries no URL or file name
            // until a caller sets them.
            FileDownloadInfor fp = new FileDownloadInfor(
                    fileType, "", 0, "",
                    iconURL, "", fileSize, applyver, crc, intro, ver, name, isRange, null, category, previewImg);
            // Status is forced to 0 whatever the JSON contains.
            fp.mDownload_INFO.downloadStatus = 0;
            fp.mShowStatus = showStatus;
            return fp;
        } catch (Exception e) {
        }
        return null;
    }

    protected String toJson() {
        try {
            JSONObject obj = new JSONObject();
            // Writes exactly the twelve keys that fromJson reads, so a round trip keeps those
            // fields but not the path, URL, file name or status.
            obj.put(J_DOWNLOAD_FILETYPE, mType);
            obj.put(J_DOWNLOAD_ICON_URL, mIConURL);
            obj.put(J_DOWNLOAD_SHOW_STATUS, mShowStatus ? 1 : 0);
            obj.put(J_DOWNLOAD_SHOWSIZE, mShowSize);
            obj.put(J_DOWNLOAD_APPLYVER, mApplyVer);
            obj.put(J_DOWNLOAD_CRC, mCRC);
            obj.put(J_DOWNLOAD_INTRO, mIntroduce);
            obj.put(J_DOWNLOAD_VER, mVersion);
            obj.put(J_DOWNLOAD_SHOWNAME, mShowName);
            obj.put(J_DOWNLOAD_ISRANGE, isRange);
            obj.put(J_CATEGORY, mCategory);
            obj.put(J_PREVIEW_IMG, mPreviewImg);
            return obj.toString();
        } catch (Exception e) {
        }
        // On any exception the result is an empty string rather than null.
        return "";
    }

}
