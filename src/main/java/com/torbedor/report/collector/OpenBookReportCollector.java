/*
 * Gathers diagnostics when opening a book fails. The constructor reads the scene reason, book
 * path, book id and serialized mark from the extras. check maps the scene reason to a user message
 * and a Severity. collectBySelf picks which logs, book files and DRM files to attach through
 * addUploadFile and addUploadMessage. Reasons 1–3 and 6–7 share uploadBookFiles, which adds
 * chapter files only for serialized books.
 */
package com.torbedor.report.collector;

import com.torbedor.ReadComponent.CommonLayer.Download.drm.DrmPaths;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.SerializedEpubUtils;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.report.Severity;
import com.torbedor.report.collector.base.CollectorBase;
import com.torbedor.report.collector.base.CollectorEnvironment;
import com.torbedor.report.report.ReportField;

import java.io.File;
import java.util.Map;

/**
 * 功能：开书上传信息收集器，收集开书失败时的必要信息
 */

public class OpenBookReportCollector extends CollectorBase {

    /** 场景原因 */
    private String sceneReason;
    private String bookPath;
    private String bookId;
    /** 是否是序章化书籍 */
    private boolean isSerializedEpub;

    public OpenBookReportCollector(ReportField rf, Map<String, String> extras) {
        super(rf, extras);
        sceneReason = extras.get("scene_reason");
        bookPath = extras.get("bookPath");
        bookId = extras.get("book_id");
        String serializedFlag = extras.get("serialized_epub_mark");
        try{
            // Only a mark that parses to 1 flags a serialized book. A missing or empty mark gives
            // false, and a non-numeric one is logged and also gives false.
            if (StringUtil.isEmptyNull(serializedFlag) == false && Integer.parseInt(serializedFlag) == 1){
                isSerializedEpub = true;
            }else{
                isSerializedEpub = false;
            }
        }catch (NumberFormatException e) {
            isSerializedEpub = false;
            LogUtil.E("log", e.getMessage());
        }
    }

    private void uploadBookFiles() {
        addUploadMessage("book_id", bookId);
        int id = 0,chapterId = 0;
        // A non-numeric book id aborts after logging, leaving only the book_id message. For
        // serialized books, a missing or non-numeric chapter_id does the same.
        try {
            id = Integer.parseInt(bookId);
            //如果是序章化图书，增加上传章节号
            if(isSerializedEpub){
                String chapId = extras.get("chapter_id");
                chapterId = Integer.parseInt(chapId);//当前阅读章节ID
            }
        } catch (NumberFormatException e) {
            LogUtil.E("log", e.getMessage());
            return;
        }

       //如果是序章书，增加其他的文件补充
        if (isSerializedEpub){
            // Each serialized-book file is attached only if present: the resource directory, the
            // chapter list, the current chapter content and both chapter DRM files, all keyed by
            // the parsed id and chapterId.
            String epubResDir = AppPaths.getSerializedEpubBookResDir(id);
            if (SerializedEpubUtils.havePubRes(id)){
                addUploadFile(new File(epubResDir));
            }
            // 序章书  阅读 上传  章节列表
             String chapListPath = AppPaths.getChapListPathName_New(id);
            if (FileUtil.isExist(chapListPath)){
                addUploadFile(new File((chapListPath)));
            }
            // 序章书  阅读 上传 阅读的章节内容
            String sePubPath = AppPaths.getSerializedEpubChapPathName(id, chapterId);
            if (FileUtil.isExist(sePubPath)){
                addUploadFile(new File((sePubPath)));
            }
            // 上传序章书的drm文件
             String dRMPath = DrmPaths.getSerializedEpubDrmPath(id, chapterId);
            if (FileUtil.isExist(dRMPath))
            {
                addUploadFile(new File(dRMPath));
            }
            // 上传序章书的扩展drm文件
             String dRMExpandPath = DrmPaths.getSerializedEpubDrmExpandPath(id, chapterId);
            if (FileUtil.isExist(dRMExpandPath))
            {
                addUploadFile(new File(dRMExpandPath));
            }

        }
        else
        {
            //普通书只上传扩展
            String expandPath = DrmPaths.getDRMExpandDownloadPath(Integer.valueOf(bookId));
            // Non-serialized books get only the expanded DRM file, attached when its path is
            // non-empty.
            if (!StringUtil.isEmptyNull(expandPath)) {
                addUploadFile(new File(expandPath));
            }
            }

        // Both branches attach the book file itself last.
        if (FileUtil.isExist(bookPath)) {
            addUploadFile(new File(bookPath));
        }
    }

    @Override
    public Severity check() {
        // INFO is the default and is kept for any unlisted reason. Integer.valueOf throws
        // NumberFormatException when scene_reason is missing or non-numeric.
        Severity severity = Severity.INFO;
        switch (Integer.valueOf(sceneReason)) {
            case 1:
            case 2:
                // For reasons 1 and 2, no network gives the no-network message at INFO; otherwise
                // the failure is reported as an authorization problem at WARNING.
                if (!CollectorEnvironment.ping()) {
                    setShowUserMessage(AppState.getString(R.string.open_book_drm_no_net));
                    severity = Severity.INFO;
                } else {
                    setShowUserMessage(AppState.getString(R.string.open_book_no_author));
                    severity = Severity.WARNING;
                }
                break;
            // Reason 3 gives the authorization message at WARNING without a network check.
            case 3:
                setShowUserMessage(AppState.getString(R.string.open_book_no_author));
                severity = Severity.WARNING;
                break;
            case 4:
            case 5:
                // For reasons 4 and 5, a missing SD card gives INFO; otherwise the chapter-append
                // failure message is shown at WARNING.
                if (!CollectorEnvironment.hasSdcard()) {
                    setShowUserMessage(AppState.getString(R.string.open_book_no_sdcard));
                    severity = Severity.INFO;
                } else {
                    setShowUserMessage(AppState.getString(R.string.append_chap_fail));
                    severity = Severity.WARNING;
                }
                break;
            case 6:
            case 7:
                // Reasons 6 and 7 follow the same SD card rule but use the general open-failure
                // message.
                if (!CollectorEnvironment.hasSdcard()) {
                    setShowUserMessage(AppState.getString(R.string.open_book_no_sdcard));
                    severity = Severity.INFO;
                } else {
                    setShowUserMessage(AppState.getString(R.string.open_book_fail));
                    severity = Severity.WARNING;
                }
                break;
            // Reason 8 raises ERROR and sets no user message.
            case 8:
                severity = Severity.ERROR;
                break;
        }
        return severity;
    }

    @Override
    public void collectBySelf() {
        // Reason 8 and any unlisted value attach nothing here.
        switch (Integer.valueOf(sceneReason)) {
            case 1:
            case 2:
            case 3:
                String downloadLogPath = AppPaths.getMonitorLogPath();
                String httpChannelLogPath = AppPaths.getMonitorHttpChannelErrLogPath();
                // The download and HTTP channel error logs are attached only when they exist as
                // directories.
                if(FileUtil.isDirExist(downloadLogPath)){
                    addUploadFile(new File(downloadLogPath));
                }
                if(FileUtil.isDirExist(httpChannelLogPath)){
                    addUploadFile(new File(httpChannelLogPath));
                }
                uploadBookFiles();
                break;
            case 4:
            case 5:
                // Reasons 4 and 5 skip uploadBookFiles. They add the book id, plus the book file
                // and the chapPath chapter file when each exists.
                addUploadMessage("book_id", bookId);
                if (FileUtil.isExist(bookPath)) {
                    addUploadFile(new File(bookPath));
                }
                String chapPath = extras.get("chapPath");
                if (FileUtil.isExist(chapPath)) {
                    addUploadFile(new File(chapPath));
                }
                break;
            case 6:
            case 7:
                uploadBookFiles();
                break;
        }
    }
}
