/*
 * Holds one file download's state and derives its progress figures. The constructor works out a
 * temp path and either resumes from the temp file's current size or deletes that file and starts
 * from zero. Static helpers turn byte counts into a capped percentage, a 0–1 fraction or a size
 * label, and instance methods report progress or clear the counters.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * 文件下载信息
 *
 */
public class DOWNLOAD_INFO implements Serializable {

    private static final long serialVersionUID = -7571718977005301947L;

    /**
     * 保留一位小数
     */
    private static final DecimalFormat decimalFormat = new java.text.DecimalFormat("0.0", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US));

    /**
     * 下载链接
     */
    public String mDownloadURL;

    /**
     * 存储路径及文件名
     */
    public String filePathName = "";

    public int fileCurrSize;

    public int fileTotalSize;
    /**
     * 百分比
     */
    public double mPercentage;

    public int downloadStatus;

    public int downloadSize;

    public String mTmpFilePath;

    public boolean isRange;
    public boolean isCreateTmp;

    /**
     * mDownloadURL gets the extra URL parameters, but the temp name is built from the raw url's
     * hash.
     */
    public DOWNLOAD_INFO(String path, String url, int totalSize, boolean isRange, boolean isCreateTmp) {
        this.isRange = isRange;
        this.isCreateTmp = isCreateTmp;

        mDownloadURL = UrlBuilder.appendURLParam(url);
        this.filePathName = path;
        this.fileTotalSize = totalSize;
        this.downloadStatus = 0;
        // With isCreateTmp, "a/b.epub" and a non-empty url give "a/b.epub" + url.hashCode() +
        // ".tmp", which may include a minus sign. An empty url gives "a/b.epub.tmp". Without
        // isCreateTmp the temp path is the target itself.
        mTmpFilePath = isCreateTmp ? //
                createTmpPathName(TextUtils.isEmpty(url) ? filePathName : //
                        filePathName + String.valueOf(url.hashCode())) : this.filePathName;

        if (isRange) {
            // Resuming counts the bytes already on disk as downloaded, so progress continues from
            // there.
            fileCurrSize = (int) FileUtil.getSize(mTmpFilePath);
            downloadSize = fileCurrSize;
            mPercentage = createProgress(fileTotalSize, fileCurrSize);
        } else {
            fileCurrSize = 0;
            mPercentage = 0;
            downloadSize = 0;
            // Non-range downloads always restart, so a partial file is removed; when no temp name
            // is used, this removes the target file.
            FileUtil.delete(mTmpFilePath);
        }
    }

    /**
     * Returns a percentage capped at 99 and rounded to one decimal: 50 of 200 gives 25.0, and 199
     * of 200 gives 0.995, capped to 99.0. A total of 0 gives 0.
     */
    public static final double createProgress(int totalSize, int currentSize) {
        double percentage = 0;
        if (totalSize != 0) {
            double property = (double) currentSize / totalSize;// 百分比
            if (property >= 0.99) {
                property = 0.99;
            }
            percentage = 100 * property;// 乘以100 得到百分比
        }

        try {
            // 保留一位小数
            percentage = Double.parseDouble(decimalFormat.format(percentage));
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
            percentage = 0;
        }
        return percentage;
    }

    /**
     * Returns a fraction from 0 to 1, with the upper end capped, so 300 of 200 gives 1.0 and a
     * total of 0 gives 0.
     */
    public static final float createDownloadProgress(int totalSize, int currentSize) {
        float percentage = 0;
        if (totalSize != 0) {
            percentage = (float) currentSize / totalSize;// 百分比
        }

        try {
            percentage = Math.min(percentage, 1.0f);
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
            percentage = 0;
        }
        return percentage;
    }

    @SuppressLint("DefaultLocale")
    public static final String createProgressText(int totalSize, int currentSize) {
        String statusText = "";
        double totalM = 0;
        double currentM = 0;
        double G = Math.pow(2, 30);
        totalM = totalSize / G;
        if (totalM > 1) {
            currentM = currentSize / G;
            statusText = String.format("%.2f", currentM) + "G/" + String.format("%.2f", totalM) + "G";
        } else {
            totalM = totalSize / 1024.0 / 1024.0;
            if (totalM > 1) {
                currentM = currentSize / 1024.0 / 1024.0;
                statusText = String.format("%.2f", currentM) + "M/" + String.format("%.2f", totalM) + "M";
            } else {
                totalM = totalSize / 1024.0;
                currentM = currentSize / 1024.0;
                statusText = String.format("%.1f", currentM) + "K/" + String.format("%.1f", totalM) + "K";
            }
        }
        return statusText;

    }

    public static final String createTmpPathName(String filePathName) {
        return filePathName + ".tmp";
    }

    public double getDownloadProgress() {
        // A finished download reports 1 whatever the byte counts say.
        return downloadStatus == Download.STATUS_FINISH ? 1 : createDownloadProgress(fileTotalSize, downloadSize);
    }

    public void reset() {
        mPercentage = 0;
        downloadSize = 0;
        fileCurrSize = 0;
        downloadStatus = 0;
        fileTotalSize = 0;
        try {
            File file = new File(filePathName);
            File tmpFile = new File(mTmpFilePath);
            // deleteOnExit only schedules removal for JVM shutdown, so both files stay on disk for
            // now; any exception is ignored.
            file.deleteOnExit();
            tmpFile.deleteOnExit();
        } catch (Exception e) {
        }
    }
}
