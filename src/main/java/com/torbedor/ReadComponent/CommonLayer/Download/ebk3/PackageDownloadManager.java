/*
 * Runs chapter-pack downloads for a book through a singleton that tracks one current
 * PackageDownload. startTask converts the requested chapter range, clears chapter and fee work for
 * the first chapter, registers a new package and sends a fee request. startNextPackagetTask
 * replaces the current package with one that continues from the previous package's next start
 * chapter toward the same end. Progress counts, retry, cancellation and the cancel-dialog path all
 * read currentPackage, and openBookChap clears it after opening the book. The open flag, set
 * through isOpen, decides whether new packages are created with downloadClose applied.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.ebk3;

import android.os.Message;
import android.text.TextUtils;

import com.torbedor.ReadComponent.CommonLayer.Download.download.DownloadManager;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.StringUtil;

public final class PackageDownloadManager extends DownloadManager {

    /**
     * Volatile, so the double-checked locking in getInstance cannot hand out a partly built
     * instance.
     */
    private static volatile PackageDownloadManager instance;
    /**
     * Most methods read or replace this package. It is null when no package is in progress, which
     * includes the state after openBookChap clears it.
     */
    private PackageDownload currentPackage;

    private boolean feeSuccess = false;

    /**
     * Captured from ChapDownloadManager on each startTask; it decides which message openBookChap
     * sends.
     */
    private boolean fromReaderBrowser;

    private boolean open = true;

    private PackageDownloadManager() {
        init();
    }

    public static PackageDownloadManager getInstance() {
        if (instance == null) {
            synchronized (PackageDownloadManager.class) {
                if (instance == null) {
                    instance = new PackageDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 取消下载任务;
     */
    public void cancelDownloadTask() {
        if (currentPackage != null) {
            String downPath = currentPackage.mDownloadInfo.filePathName;
            if (!StringUtil.isEmpty(downPath)) {
                cancelTask(downPath);
            }
        }
    }

    /**
     * 当前已下载的数量;
     */
    public synchronized int currDownSize() {

        if (currentPackage == null) {

            return 0;
        }
        // Counts the chapters passed so far from the chapter the book opens at. For example, open
        // chapter 10 and next start 14 give 4.
        return currentPackage.getStartChapID() - currentPackage.getOpenBookChapID();
    }

    /**
     * 指定下载的数量;
     */
    public int downSize() {

        if (currentPackage == null) {

            return 0;
        }

        // Counts the chapters in the whole range from the open chapter, for comparison with
        // currDownSize. For example, open 10 and end 18 give 8.
        return currentPackage.getEndChapID() - currentPackage.getOpenBookChapID();

    }

    public boolean getFeeSuccess() {
        return feeSuccess;
    }

    public void isOpen(boolean open) {
        this.open = open;
    }

    /**
     * 重试下载
     */
    public synchronized void onRetry() {
        if (currentPackage != null) {
            startTask(currentPackage.mDownloadInfo.filePathName);
        }
    }

    public void openBookChap(String bookPathName, String chapterPathName, int bookId, int chapId) {

        // A package created closed (not open) suppresses opening and keeps currentPackage.
        // Otherwise currentPackage is cleared at the end, whether or not the book file exists.
        boolean hasTask = (currentPackage != null && !currentPackage.isOpen());
        if (hasTask) {
            return;
        }

        if (FileUtil.isExist(bookPathName)) {
            // From the reader browser, only message 111 carrying the chapter path is posted;
            // otherwise the open-book message goes through ChapDownloadManager.
            if (fromReaderBrowser) {
                Message msg = new Message();
                msg.what = 111;
                msg.obj = chapterPathName;
                AppState.sendMessage(msg);
            } else {
                ChapDownloadManager.sendOpenBookMSG(bookPathName, bookId, chapId, true);
            }

        }

        currentPackage = null;
    }

    public void setFeeSuccess(boolean feeSuccess) {
        this.feeSuccess = feeSuccess;
    }

    public void showTaskProgressDialog(String path, String message) {
        // No dialog is shown for a package running closed.
        boolean hasTask = (currentPackage != null && !currentPackage.isOpen());
        if (hasTask) {
            return;
        }

        AppState.DialogCancelListener listener = new AppState.DialogCancelListener() {
            @Override
            public void onCancel(Object obj) {
                String path = (String) obj;
                PackageDownloadManager.getInstance().cancelTask(path);

                // After cancelling, the book is opened at the package's open chapter if its file
                // already exists.
                if (currentPackage != null) {
                    if (FileUtil.isExist(currentPackage.getBookFullPath())) {
                        int bookId = currentPackage.getBookID();
                        String bookPathName = currentPackage.getBookFullPath();
                        String chapterPathName = AppPaths.getChapPathName(bookId,
                                currentPackage.getOpenBookChapID());

                        openBookChap(bookPathName, chapterPathName, bookId,
                                currentPackage.getOpenBookChapID());

                    }
                }

            }
        };

        AppState.showProgressDialog(path, listener, message);
    }

    /**
     * 开始下载下一个包;
     */
    public synchronized void startNextPackagetTask(PackageDownload t) {
        int nextPackageStartID = t.getNextStartChapId();

        String path = AppPaths.getPACKPathName(t.getBookID(), nextPackageStartID);

        String pathName = AppPaths.getChapPathName(t.getBookID(), nextPackageStartID);
        // Any separate chapter task for the next pack's first chapter is removed before the pack
        // covers it.
        ChapDownloadManager.getInstance().removeTask(pathName);

        currentPackage = null;
        currentPackage = new PackageDownload();
        // The next package inherits the closed state of the previous one. It also keeps that
        // package's open chapter, end chapter, site and book path, so the progress counts carry on
        // across packs.
        if (!t.isOpen()) {
            currentPackage.downloadClose();
        }
        currentPackage.init(t.getBookID(), t.getOpenBookChapID(), nextPackageStartID, t
                        .getEndChapID(),
                t.getDownURLSite(), t.getBookFullPath(), path);

        if (currentPackage != null) {
            // Started directly, with no addTask call and no new fee request.
            currentPackage.start();
        }
    }

    /**
     * @param bookId       book id
     * @param price        电子书价格
     * @param fromChapID   下载起始章节id
     * @param endChapterID 下载终点章节id
     * @param feeUrl       计费地址
     * @param urlSite      链接站点
     * @param bookFullPath 书籍完整路径
     * @return 包路径，参数无效时为空串
     */
    public synchronized String startTask(int bookId, String price, int fromChapID,
                                         int endChapterID, String feeUrl,
                                         String urlSite, String bookFullPath) {

        fromReaderBrowser = ChapDownloadManager.getInstance().getFromReaderBrowser();

        // Reset before each new request, so an earlier fee result does not carry over.
        feeSuccess = false;

        // Chapter ids are taken as one-based and shifted to zero-based: fromChapID 5 and
        // endChapterID 9 give 4 and 8. A fromChapID of 0 gives -1 and returns an empty string, and
        // so does a start past the end.
        int currentBookPackageStartID = fromChapID - 1;

        int currentBookPackageEndID = endChapterID - 1;

        if (currentBookPackageStartID < 0 || currentBookPackageEndID < 0
                || currentBookPackageStartID > currentBookPackageEndID) {

            return "";
        }

        String path = AppPaths.getPACKPathName(bookId, currentBookPackageStartID);

        String pathName = AppPaths.getChapPathName(bookId, currentBookPackageStartID);
        // Pending fee and chapter work for the first chapter is dropped before the pack is set up.
        FeeManager.getInstance().removeFee(pathName);
        ChapDownloadManager.getInstance().removeTask(pathName);

        // An existing pack at this path is returned without a new fee request and without
        // replacing currentPackage.
        if (isHaveTask(path)) {
            return path;
        } else {
            currentPackage = new PackageDownload();
            currentPackage.init(bookId, currentBookPackageStartID, currentBookPackageStartID,
                    currentBookPackageEndID, urlSite, bookFullPath, path);
            if (!open) {
                currentPackage.downloadClose();
            }
            addTask(currentPackage);
        }
        StringBuffer feeParamBuffer = new StringBuffer();
        feeParamBuffer.append("price=" + price);
        feeParamBuffer.append("&bookId=" + bookId);

        String feeUrlTemp = "";
        // Price and bookId are appended with & when feeUrl has a question mark after its first
        // character, and with ? otherwise. For example, x?a=1 with price 3 and bookId 7 gives
        // x?a=1&price=3&bookId=7.
        if (feeUrl.indexOf("?") > 0) {
            feeUrlTemp = feeUrl + "&" + feeParamBuffer.toString();
        } else {
            feeUrlTemp = feeUrl + "?" + feeParamBuffer.toString();
        }

        if (TextUtils.isEmpty(feeUrlTemp)) {
            currentPackage.start();
            return path;
        }
        // The package is not started here; instead, fee type 6 is requested for the pack path.
        FeeManager.getInstance().startFee(feeUrlTemp, path, 6);

        return path;
    }

}
