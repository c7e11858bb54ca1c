/*
 * Downloads one zip package holding a range of a book's chapters, unpacks it into chapter files
 * and chains further packages through PackageDownloadManager. init builds the request URL from the
 * site plus one-based start and end chapter IDs, and deletes any old package file. onFinish
 * unzips, deletes the package, and opens the requested chapter when this package began at it. If
 * the book file is missing, it also fetches the book header through an HttpChannel, whose callback
 * appends the chapter with core.appendChapFile, reports failures and opens the chapter. While
 * unzipping, nextStartChapID rises to the highest chapter seen and an entry named end sets
 * packEnd; these, endChapID and the unzip result decide whether another package is requested.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.ebk3;

import androidx.collection.ArrayMap;

import com.torbedor.ReadComponent.CommonLayer.Download.download.Download;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.bookshelf.manager.InternalBookManager;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.report.ReportManager;
import com.torbedor.report.collector.CollectChecker;
import com.torbedor.report.report.ReportField;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PackageDownload extends Download {

    /**
     * 缓存大小
     */
    public static final int BUF_SIZE = 8192;

    private String bookFullPath = null;
    private int bookID;
    private int openChapID;
    /**
     * Zero-based range requested by this package; init sends each value plus one in the URL.
     */
    private int startChapID;
    private int endChapID;
    private String downURLSite;
    /**
     * Cleared by downloadClose; openChapter does nothing once it is false.
     */
    private boolean open = true;
    private boolean bookFileExists = false;// BookPathName文件是否确实存在成功
    /**
     * Non-null while a header download is in flight; onFinish starts a header download only when
     * this is null, and cancel stops it and deletes its file.
     */
    private HttpChannel httpChannel;

    private boolean packEnd = false;// 是否到了pack的最后一个chap
    private int nextStartChapID;// 下一包的起始chapID

    public PackageDownload() {
    }

    private boolean unzipSucceeded = false;// 解压结束一次

    /**
     * The argument is only checked for null or empty; the chapter actually opened is always
     * rebuilt from bookID and openChapID.
     */
    private synchronized void openChapter(String openChapPath) {
        if (openChapPath == null || openChapPath.equals("") || !open) return;

        String chapPathName = AppPaths.getChapPathName(bookID, openChapID);
        PackageDownloadManager.getInstance().openBookChap(bookFullPath, chapPathName, bookID, openChapID);
    }

    /**
     * Fetches the book header into bookFullPath, with startChapID attached to the channel. msgType
     * 0 clears unzipSucceeded, removes every package task and calls onError, and msgType 7 appends
     * the requested chapter. Both branches reset httpChannel, so a later onFinish can start
     * another header fetch.
     */
    private void downloadHeader() {

        String header = UrlBuilder.appendURLParam(UrlBuilder.URL_BOOK_HEADER + bookID);
        httpChannel = new HttpChannel();
        httpChannel.setAddedData(String.valueOf(startChapID));

        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int msgType, Object msgObj) {
                switch (msgType) {
                    case 0:
                        unzipSucceeded = false;
                        PackageDownloadManager.getInstance().removeAllTask();
                        onError();
                        httpChannel = null;
                        break;

                    case 7:
                        String chapFile = AppPaths.getChapPathName(bookID, openChapID);

                        boolean chapExists = FileUtil.isExist(chapFile);
                        bookFileExists = FileUtil.isExist(bookFullPath);

                        if (chapExists && bookFileExists) {
                            ZLError error = new ZLError();
                            boolean success = core.appendChapFile(bookFullPath, chapFile, bookID, error);

                            // Reports go out only for books that CollectChecker selects and when
                            // the error code is not 205; the .error copy of the chapter is named
                            // when such a file exists.
                            if (CollectChecker.shouldCollect(bookFullPath) && !success && error.code != 205) {
                                // 合并章节失败时上报相关信息
                                ArrayMap<String, String> extraData = new ArrayMap();
                                extraData.put("book_id", bookID + "");
                                extraData.put("bookPath", bookFullPath);
                                extraData.put("chapPath", FileUtil.isExist(chapFile + ".error") ? (chapFile + ".error") : chapFile);
                                extraData.put("scene_reason_code", error.code + "");
                                extraData.put("error_msg", "on PackageDownload.headerDownload::" + error.toString());
                                extraData.put("scene_reason", "5");
                                ReportManager.report(ReportField.OPEN_BOOK, extraData);
                            }

                            // Inside this branch chapExists is true, so chapFile is what gets passed on.
                            String chapPathname = "";
                            if (chapExists) {
                                chapPathname = chapFile;
                            }
                            openChapter(chapPathname);
                        }
                        httpChannel = null;
                        break;
                }
            }

        });
        httpChannel.getUrlFile(header, bookFullPath);
    }

    @Override
    public void cancel() {
        super.cancel();
        if (httpChannel != null) {
            httpChannel.cancel();
            httpChannel.deleteFile();
            httpChannel = null;
        }
        String chapPathname = AppPaths.getPACKPathName(bookID, openChapID);
        PackageDownloadManager.getInstance().removeTask(chapPathname);
        PackageDownloadManager.getInstance().cancelDownloadTask();
    }

    public void downloadClose() {
        open = false;
    }

    public String getBookFullPath() {
        return bookFullPath;
    }

    public int getBookID() {
        return bookID;
    }

    public String getDownURLSite() {
        return downURLSite;
    }

    public int getEndChapID() {
        return endChapID;
    }

    public int getNextStartChapId() {
        return nextStartChapID;
    }

    public int getOpenBookChapID() {
        return openChapID;
    }

    public int getStartChapID() {
        return startChapID;
    }

    /**
     * Example: bookID 9, startID 0 and endID 19 with a site that has no ? give
     * site?bookId=9&startChapID=1&endChapID=20 plus the common parameters; a ? after the first
     * character switches the joiner to &. nextStartChapID begins at startID and packEnd is reset,
     * so a reused object starts a fresh range.
     */
    public void init(int bookID, int openID, int startID, int endID, String siteName, String fullPathName, String pack) {
        StringBuffer query = new StringBuffer();
        query.append("bookId=" + bookID);
        query.append("&startChapID=" + (startID + 1));
        query.append("&endChapID=" + (endID + 1));

        String url = siteName;
        if (siteName.indexOf("?") > 0)
            url += "&" + query.toString();
        else
            url += "?" + query.toString();
        url = UrlBuilder.appendURLParam(url);

        super.init(url, pack, 0, true);
        this.openChapID = openID;
        this.packEnd = false;
        this.downURLSite = siteName;
        this.bookID = bookID;
        this.startChapID = startID;
        this.endChapID = endID;
        this.bookFullPath = fullPathName;
        this.nextStartChapID = startID;

        LogUtil.I("LOG", "LOG PackPath startChapID:" + startID + " endChapID:" + endID + " " + pack);
        // Removes any leftover file at the package path before the download runs.
        FileUtil.delete(pack);
    }

    public boolean isOpen() {
        return open;
    }

    @Override
    protected void onError() {
        // After the base error handling, removes the task from the manager and posts message 119
        // through AppState.
        super.onError();
        String chapPathname = AppPaths.getPACKPathName(bookID, openChapID);
        PackageDownloadManager.getInstance().removeTask(chapPathname);
        AppState.sendEmptyMessage(119);
    }

    @Override
    protected void onFinish() {
        PackageDownloadManager.getInstance().removeTask(mDownloadInfo.filePathName);
        unzipSucceeded = unzip(mDownloadInfo.filePathName, AppPaths.getChapDir(), bookID);
        bookFileExists = FileUtil.isExist(bookFullPath);
        FileUtil.delete(mDownloadInfo.filePathName);

        String chapFile = AppPaths.getChapPathName(bookID, openChapID);
        // Opened here only when the book file already exists and this package began at the
        // requested chapter; when the book file is missing, the header callback opens it instead.
        if (bookFileExists && FileUtil.isExist(chapFile)
                && startChapID == openChapID) {
            openChapter(chapFile);
        }
        if (bookFileExists == false && httpChannel == null) {
            downloadHeader();
        }

        // Example: with endChapID 19 and nextStartChapID 19 after unzipping, the chain stops; with
        // nextStartChapID 9, no end entry and a good unzip, the manager is asked to start the next
        // package based on this task.
        if (packEnd == true || nextStartChapID >= endChapID || unzipSucceeded == false) { // 全本下载结束或者error结束
            String chapPathname = AppPaths.getPACKPathName(bookID, openChapID);
            PackageDownloadManager.getInstance().removeTask(chapPathname);
        } else {
            PackageDownloadManager.getInstance().startNextPackagetTask(this);
        }
    }

    @Override
    public void setURL(String url) {
        // Every URL set on this download passes through InternalBookManager, which adds
        // book-specific parameters.
        super.setURL(InternalBookManager.getInstance().appendInternalBookParam(url, bookID));
    }

    /**
     * Returns true only if no exception occurred and at least one entry was handled. Names
     * containing ../ are skipped, and an entry named end only sets packEnd. Example: entry
     * 42_7.cap gives book 42 and zero-based chapter 6, is written to that chapter's path, and
     * raises nextStartChapID to 6 if it was lower.
     */
    public boolean unzip(String zipFile, String locationDir, int bookID) {
        boolean flag = true;// 解包成功 不一定会有章节数
        boolean packCapChapEnd = false;// 是否至少有一个章节解压成功
        InputStream in = null;
        ZipInputStream zin = null;
        FileOutputStream out = null;
        File chapFile = null;
        try {
            File file = new File(zipFile);
            in = new FileInputStream(file);
            zin = new ZipInputStream(in);
            byte[] buffer = new byte[BUF_SIZE];
            int zbookID = 0;
            int zchapID = 0;
            while (true) {
                ZipEntry entry = zin.getNextEntry();
                if (entry == null) {
                    break;
                }
                String name = entry.getName();
                if (name.contains("../")) {
                    continue;
                }

                if (name.equalsIgnoreCase("end")) {
                    packEnd = true;
                    continue;
                }
                if (!locationDir.endsWith("/")) {
                    locationDir += File.separator;
                }

                // 条目名形如 bookID_chapNo.cap
                String[] nameArray = name.split("_");
                String zbookIDstr = nameArray[0];
                zbookID = Integer.parseInt(zbookIDstr);
                String zcapStr = nameArray[1];
                zchapID = Integer.parseInt(zcapStr.substring(0, zcapStr.indexOf(".cap")));
                // Entry names are one-based; subtracting 1 reverses the +1 applied in init.
                zchapID -= 1;

                // Keeps the highest chapter seen so far; onFinish compares it with endChapID to
                // decide whether to chain.
                if (zchapID >= nextStartChapID)
                    nextStartChapID = zchapID;
                String chapPathNameTmp = AppPaths.getChapPathName(zbookID, zchapID);
                LogUtil.I("LOG", "UNZIP chapPathTmp:" + chapPathNameTmp
                        + " isPackDownLoadEnd:" + packEnd);

                try {
                    chapFile = new File(chapPathNameTmp);

                    if (!entry.isDirectory()) {
                        if (!chapFile.exists()) {
                            chapFile.getParentFile().mkdirs();

                            chapFile.createNewFile();
                        }
                        out = new FileOutputStream(chapFile);
                        int b;
                        // ZipInputStream returns -1 at the end of the current entry, so this loop
                        // copies one chapter only.
                        while ((b = zin.read(buffer, 0, BUF_SIZE)) != -1) {
                            out.write(buffer, 0, b);
                        }

                        out.close();
                    } else if (!chapFile.exists()) {
                        boolean createSuccess = chapFile.mkdirs();
                        if (!createSuccess) {
                            LogUtil.E("LOG", "unzipFile mkDirs Fail");
                        }
                    }
                    packCapChapEnd = true;
                } catch (IOException e) {
                    flag = false;
                    LogUtil.E("log", e.getMessage());
                    FileUtil.close(out);
                    if (chapFile != null && chapFile.exists()) {
                        chapFile.delete();
                    }
                    break;
                }
            }
            zin.close();
            in.close();
        } catch (Exception e) {
            flag = false;
            LogUtil.E("log", e.getMessage());
            FileUtil.close(zin);
            FileUtil.close(in);
        }
        if (flag == false || packCapChapEnd == false) {
            return false;
        }
        return true;
    }
}
