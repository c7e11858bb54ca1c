/*
 * Downloads one file over an HttpChannel into a temporary file, resuming from that file's current
 * size with a Range header, and reports progress, errors, pause, cancel and completion to
 * registered listeners. start() resets the per-run state and calls initHttp, which builds a fresh
 * channel whose event listener updates the sizes in mDownloadInfo. On completion that listener
 * checks the file, may switch to another CDN, renames the temp file to its final path and calls
 * onFinish. When CDN switching is enabled, channel exceptions and failed file checks lead to
 * switchCdn, which reopens the channel on another URL and records each switch in a SwitchCdnLog.
 * One of the init methods must run before start, pause, reStart, setURL or waiting, since those
 * use mDownloadInfo without a null check.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.dns.DnsManager;
import com.torbedor.iReader.tools.DnsServerUtil;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.DATA_ON_RECV;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.OnHttpExceptionListener;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载业务类
 */
public class Download implements Serializable {

    private static final long serialVersionUID = -118624299459668687L;
    /**
     * Values kept in mDownloadInfo.downloadStatus. start, reStart and switchCdn set STATUS_RUN,
     * pause and onError set STATUS_PAUSE, onFinish sets STATUS_FINISH, cancel sets STATUS_STOP and
     * waiting sets STATUS_WAIT.
     */
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_STOP = 0;
    /**
     * Serves as the HttpChannel retry count when CDN switching is off, and as the cap on
     * mCdnRetryCount when it is on.
     */
    public static final int MAX_RETRY_COUNT = 3;
    public static final int STATUS_START = -2;
    public static final int STATUS_RUN = 1;
    public static final int STATUS_PAUSE = 2;
    public static final int STATUS_WAIT = 3;
    public static final int STATUS_FINISH = 4;
    public static final int STATUS_PROCESS = 5;
    public static final int STATUS_INSTALLED = 6;
    public static final int STATUS_UPDATE = 7;
    public static final int STATUS_LOADING_FEE = 8;
    // 当前下载
    public DOWNLOAD_INFO mDownloadInfo;
    // 下载监听列表
    protected List<DownloadListener> mDownloadListenerList;
    /**
     * Replaced on every initHttp, which cancels the previous channel first.
     */
    protected HttpChannel mHttpChannel;
    /**
     * Cleared by initHttp and handed to each listener's onError.
     */
    protected String mErrorMsg;
    public String mCloudTmpPath;
    public boolean mIsDownloadSyncBook;
    /**
     * Set only by the five-argument init.
     */
    protected int mFileSize;
    /**
     * Filled by setParamsMap and read by getParamByKey.
     */
    protected HashMap<String, Object> paramsMap = new HashMap<>();
    // 接收缓冲区大小
    private int mRecvBufSize = 0;
    /**
     * Passed to DnsManager when it picks a replacement CDN URL; getFileType turns null into an
     * empty string.
     */
    private String mFileType;
    // 当前是否正在下载
    private volatile boolean mIsRuning = false;
    // cdn切换重试次数
    private volatile int mCdnRetryCount;
    // 切换cdn的时候的log
    private Download.SwitchCdnLog mSwitchCndLog;
    // 取消下载
    private volatile boolean mIsCanceled;
    // 下载的文件由于crc或者其他的原因导致切换cdn重试的时候需要用的cdn的文件地址
    private String mCdnUrl;
    // 是否切换cdn
    private boolean mIsEnableSwithCdn;
    // 当前文件重试次数
    private int mRetryCount;
    // cdn切换重试记录表
    private HashMap<String, String> mSwithRecord = new HashMap<>();

    /**
     * Bound to the main looper, so a CDN switch raised from a channel exception runs on the main
     * thread and not inside the channel's callback.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 初始化http，包括监听事件设置
     */
    private void initHttp(final boolean enableCdnSwitch) {
        // Without range support the partial temp file is deleted, so the download starts from
        // zero. With range support the file is kept, and its size becomes the Range offset.
        if (mDownloadInfo != null && !mDownloadInfo.isRange) {
            FileUtil.delete(mDownloadInfo.mTmpFilePath);
        }
        // Stops the old channel so that two channels never write the same temp file.
        if (mHttpChannel != null) {
            mHttpChannel.cancel();
            mHttpChannel = null;
        }
        mErrorMsg = "";
        mHttpChannel = new HttpChannel();
        mHttpChannel.setRecvBufSize(mRecvBufSize);
        // When CDN switching is on, the channel does no retries of its own, so failures go
        // straight to CdnExceptionListener.
        mHttpChannel.setMaxRetryCount(mIsEnableSwithCdn ? 0 : MAX_RETRY_COUNT);
        if (getHeaders() != null) {
            mHttpChannel.setRequestProperty(getHeaders());
        }
        mHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int event, Object data) {
                switch (event) {
                    // 出错
                    case 0:
                        // Errors that arrive after cancel() are dropped, so a cancelled download
                        // is not reported as failed.
                        if (!mIsCanceled) {
                            mErrorMsg = "EVENT_ON_ERROR="
                                    + (data == null ? "" : data.toString());
                            onError();
                        }
                        break;
                    // 接收数据
                    case 4:
                        final DATA_ON_RECV mOnRecv = (DATA_ON_RECV) data;
                        // The total is learned once, from the first data event: the remaining
                        // length plus the bytes already on disk. For example, 300 bytes on disk
                        // and a contentLength of 700 give 1000.
                        if (mDownloadInfo.fileTotalSize == 0) {
                            mDownloadInfo.fileTotalSize = mOnRecv.contentLength
                                    + mDownloadInfo.fileCurrSize;
                            onFileTotalSize();
                        }

                        mDownloadInfo.downloadSize = mDownloadInfo.fileCurrSize
                                + mOnRecv.recvLength;
                        break;
                    // 文件下载完成
                    case 7:
                        // A finish event with no temp file on disk counts as an error.
                        if (!FileUtil.isExist(mDownloadInfo.mTmpFilePath)) {
                            mErrorMsg = "EVENT_ON_FINISH_FILE,isExist=false,mTmpFilePath="
                                    + mDownloadInfo.mTmpFilePath;
                            onError();
                            return;
                        }

                        boolean checkFine = true;
                        // enableCdnSwitch is false when switchCdn built this channel, so a
                        // download that has already switched CDN skips checkFile here.
                        if (enableCdnSwitch && mIsEnableSwithCdn) {
                            // cdn
                            if (TextUtils.isEmpty(mCdnUrl)) {
                                // The first base URL for CDN switching is the channel's CDN URL,
                                // or the download URL when the channel reports none.
                                mCdnUrl = TextUtils.isEmpty(httpChannel.getCdnUrl()) ?
                                        mDownloadInfo.mDownloadURL : httpChannel.getCdnUrl();
                            }
                            final String fixedUrl = mCdnUrl;
                            checkFine = checkFile(mDownloadInfo.mTmpFilePath);
                            if (!checkFine) {
                                // 重新下载
                                String fixCdnUrl = DnsManager.getInstance().getFixedCdnUrl(fixedUrl, getFileType(), mCdnRetryCount);
                                // Switches again only if DnsManager returns a URL, fewer than
                                // MAX_RETRY_COUNT switches have been made, and the download was
                                // not cancelled. mSwithRecord maps the new URL to the old one so
                                // that switchCdn can log where it came from.
                                if (!StringUtil.isEmpty(fixCdnUrl) && mCdnRetryCount < MAX_RETRY_COUNT && !mIsCanceled) {
                                    // 步骤一：删除下载的文件
                                    FileUtil.delete(mDownloadInfo.mTmpFilePath);
                                    // 步骤二：切换cdn接着下载剩下的内容
                                    mSwithRecord.put(fixCdnUrl, mCdnUrl);
                                    switchCdn(fixCdnUrl, "com.torbedor.CRCError");
                                    return;
                                } else {
                                    // 彻底下载失败
                                    if (mSwitchCndLog != null) {
                                        // Logs the final failure. checkFine stays false, so only
                                        // the success log below is skipped.
                                        mSwitchCndLog.result = 0;
                                        mSwitchCndLog.uploadLog();
                                    }
                                }
                            }
                        }
                        // Reached when the check passed or was skipped. It marks the log as a
                        // success and clears the list of failure reasons.
                        if (mSwitchCndLog != null && checkFine) {
                            mSwitchCndLog.result = 1;
                            mSwitchCndLog.reasons = null;
                            mSwitchCndLog.uploadLog();
                        }
                        // The file is renamed only when the temp path and the final path differ.
                        // If the rename fails, the temp file is deleted and the failure goes to
                        // onError.
                        if (!mDownloadInfo.mTmpFilePath.equals(mDownloadInfo.filePathName)) {
                            if (!FileUtil.rename(mDownloadInfo.mTmpFilePath, mDownloadInfo.filePathName)) {
                                FileUtil.deleteFileSafe(mDownloadInfo.mTmpFilePath);
                                mErrorMsg = "EVENT_ON_FINISH_FILE,rename=false,filePathName="
                                        + mDownloadInfo.filePathName;
                                onError();
                                return;
                            }
                        }
                        onFinish();
                        break;
                    // 更新下载进度
                    case 8:
                        // Progress is measured from the real size of the temp file, cast to int.
                        mDownloadInfo.fileCurrSize = (int) FileUtil.getSize(mDownloadInfo.mTmpFilePath);
                        mDownloadInfo.mPercentage = DOWNLOAD_INFO.createProgress(
                                mDownloadInfo.fileTotalSize, mDownloadInfo.fileCurrSize);
                        onRecv();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * cdn切换
     */
    private void switchCdn(String url, String switchReason) {
        // A cancel that lands before the posted switch runs stops the switch here.
        if (mIsCanceled) {
            return;
        }
        // Calling initHttp with false stops the finish handler of the new channel from checking
        // the file and switching again. Any listener set on the old channel is replaced.
        initHttp(false);
        final String fixedUrl = url;
        // Lets later failures on the new URL trigger another switch.
        mHttpChannel.setOnHttpExceptionListener(new CdnExceptionListener());
        mDownloadInfo.downloadStatus = STATUS_RUN;
        mDownloadInfo.fileCurrSize = (int) FileUtil.getSize(mDownloadInfo.mTmpFilePath);
        // Continues from the bytes on disk. For example, a 4096-byte temp file gives
        // "bytes=4096-".
        String RangeInfo = "bytes=" + mDownloadInfo.fileCurrSize + "-";
        mHttpChannel.setRequestProperty("Range", RangeInfo);
        mHttpChannel.getUrlFileContinue(fixedUrl, mDownloadInfo.mTmpFilePath);
        // The first switch creates the log, with the origin URL looked up in mSwithRecord. Each
        // later switch appends its reason and its target host, separated by commas.
        if (mSwitchCndLog == null) {
            mSwitchCndLog = new SwitchCdnLog();
            mSwitchCndLog.fromUrl = mSwithRecord.get(fixedUrl);
            mSwitchCndLog.switchReason = switchReason;
            mSwitchCndLog.fromHost = DnsManager.getInstance().getHost(mSwitchCndLog.fromUrl);
            // radom dns server
            mSwitchCndLog.dnsServer = DnsServerUtil.getRadomDNSServer();
            mSwitchCndLog.toHost = DnsManager.getInstance().getHost(url);
        } else {
            StringBuilder reasons = mSwitchCndLog.reasons;
            if (reasons == null) {
                mSwitchCndLog.reasons = new StringBuilder(switchReason);
            } else {
                mSwitchCndLog.reasons.append("," + switchReason);
            }
            mSwitchCndLog.toHost += "," + DnsManager.getInstance().getHost(url);

        }
        // Counted after each switch. The count limits further switches and is passed to
        // getFixedCdnUrl.
        mCdnRetryCount++;
    }

    /**
     * 校验下载文件
     *
     * @return true:校验通过，false:校验失败
     */
    protected boolean checkFile(String filePath) {
        // By default every file passes. A subclass can override this so that a failed check
        // triggers a CDN switch in the finish handler.
        return true;
    }

    /**
     * The list is created on first use. It is a copy-on-write list, so adding or removing
     * listeners while a notification loop is running does not disturb that loop. A listener that
     * is already registered is not added again.
     */
    public void addDownloadListener(DownloadListener listener) {
        if (mDownloadListenerList == null) {
            mDownloadListenerList = new CopyOnWriteArrayList<DownloadListener>();
        }
        if (!mDownloadListenerList.contains(listener)) {
            mDownloadListenerList.add(listener);
        }
    }

    public void cancel() {
        // The flag is set before the channel is stopped, so late error events and exception
        // callbacks find it and stay silent.
        mIsCanceled = true;
        mIsRuning = false;
        if (mDownloadInfo != null) {
            mDownloadInfo.downloadStatus = Download.STATUS_STOP;
        }
        if (mHttpChannel != null) {
            // Exceptions from cancel or deleteFile are swallowed, so the listeners still receive
            // onCancel.
            try {
                mHttpChannel.cancel();
                mHttpChannel.deleteFile();
            } catch (Exception e) {
            }
        }
        if (mDownloadListenerList != null) {
            Iterator<DownloadListener> listeners = mDownloadListenerList.iterator();
            while (listeners.hasNext()) {
                DownloadListener listener = listeners.next();
                listener.onCancel();
            }
        }
    }

    public void cancelDownload() {
        // Unlike cancel(), this keeps the status and notifies no listener.
        mIsCanceled = true;
        mIsRuning = false;
        if (mHttpChannel != null) {
            mHttpChannel.cancel();
            mHttpChannel.deleteFile();
        }
    }

    public void enableSwitchCdn(boolean isEnableSwithCdn) {
        mIsEnableSwithCdn = isEnableSwithCdn;
    }

    public String getFileType() {
        return mFileType == null ? "" : mFileType;
    }

    /**
     * Returns null for a key that is not present.
     */
    public Object getParamByKey(String key) {
        if (paramsMap == null) {
            return null;
        }
        return paramsMap.get(key);
    }

    /**
     * Resets only the retry count. mIsCanceled and the CDN state are reset by start().
     */
    public void init(DOWNLOAD_INFO download_info) {
        this.mRetryCount = 0;
        this.mDownloadInfo = download_info;
    }

    public boolean isRunning() {
        return mIsRuning;
    }

    protected void onError() {
        // Errors leave the status at STATUS_PAUSE rather than STATUS_ERROR; mErrorMsg then goes to
        // each listener.
        mIsRuning = false;
        mDownloadInfo.downloadStatus = STATUS_PAUSE;
        if (mDownloadListenerList != null) {
            Iterator<DownloadListener> listeners = mDownloadListenerList.iterator();
            while (listeners.hasNext()) {
                DownloadListener listener = listeners.next();
                listener.onError(mErrorMsg);
            }
        }

    }

    /**
     * Hook run once, when the total size is first learned from a data event.
     */
    protected void onFileTotalSize() {
    }

    protected void onFinish() {
        mIsRuning = false;
        mDownloadInfo.downloadStatus = STATUS_FINISH;
        if (mDownloadListenerList != null) {
            Iterator<DownloadListener> listeners = mDownloadListenerList.iterator();
            while (listeners.hasNext()) {
                DownloadListener listener = listeners.next();
                listener.onFinish();
            }
        }
    }

    protected void onRecv() {
        if (mDownloadListenerList != null) {
            Iterator<DownloadListener> listeners = mDownloadListenerList.iterator();
            while (listeners.hasNext()) {
                DownloadListener listener = listeners.next();
                listener.onRecv(mDownloadInfo);
            }
        }
    }

    /**
     * Unlike cancel, this keeps the temp file, so a later start resumes through the Range header.
     */
    public void pause() {
        mIsRuning = false;
        mDownloadInfo.downloadStatus = STATUS_PAUSE;
        mRetryCount = 0;
        if (mHttpChannel != null)
            mHttpChannel.cancel();
        if (mDownloadListenerList != null) {
            Iterator<DownloadListener> listeners = mDownloadListenerList.iterator();
            while (listeners.hasNext()) {
                DownloadListener listener = listeners.next();
                listener.onPause();
            }
        }
    }

    /**
     * 下载重试
     */
    public void reStart() {
        // Unlike start, this leaves the cancel flag, the CDN counters and the log as they are, and
        // it neither appends URL parameters nor sets the CDN exception listener.
        initHttp(true);
        mDownloadInfo.downloadStatus = STATUS_RUN;
        mDownloadInfo.fileCurrSize = (int) FileUtil.getSize(mDownloadInfo.mTmpFilePath);
        String RangeInfo = "bytes=" + mDownloadInfo.fileCurrSize + "-";
        mHttpChannel.setRequestProperty("Range", RangeInfo);
        mHttpChannel.getUrlFileContinue(mDownloadInfo.mDownloadURL,
                mDownloadInfo.mTmpFilePath);
    }

    public void removeDownloadListener(DownloadListener listener) {
        if (mDownloadListenerList == null) {
            return;
        }
        if (mDownloadListenerList.contains(listener)) {
            mDownloadListenerList.remove(listener);
        }
    }

    public void save() {
    }

    public void setDownloadStatus(int iStatus) {
        if (mDownloadInfo != null)
            mDownloadInfo.downloadStatus = iStatus;
    }

    public void setFileType(String fileType) {
        this.mFileType = fileType;
    }

    /**
     * Merges into the existing map: matching keys are overwritten and other keys are kept.
     */
    public void setParamsMap(HashMap<String, Object> paramsMap) {
        for (String key : paramsMap.keySet()) {
            Object value = paramsMap.get(key);
            this.paramsMap.put(key, value);
        }
    }

    public void setRecvBufSize(int size) {
        mRecvBufSize = size;
    }

    public void setURL(String url) {
        mDownloadInfo.mDownloadURL = url;
    }

    public void start() {
        // Extends the download URL through UrlBuilder.appendURLParam before the request is built.
        mDownloadInfo.mDownloadURL = UrlBuilder.appendURLParam(mDownloadInfo.mDownloadURL);
        // Clears all per-run state from an earlier run: the cancel flag, the CDN retry count, the
        // switch log and the CDN base URL.
        mIsCanceled = false;
        mIsRuning = true;
        mCdnRetryCount = 0;
        mSwitchCndLog = null;
        mCdnUrl = null;
        initHttp(true);
        mDownloadInfo.downloadStatus = STATUS_RUN;
        mDownloadInfo.fileCurrSize = (int) FileUtil.getSize(mDownloadInfo.mTmpFilePath);
        String RangeInfo = "bytes=" + mDownloadInfo.fileCurrSize + "-";
        if (mHttpChannel == null) {
            mErrorMsg = "mHttpChannel == null";
            onError();
            return;
        }
        mHttpChannel.setRequestProperty("Range", RangeInfo);
        mHttpChannel.getUrlFileContinue(mDownloadInfo.mDownloadURL,
                mDownloadInfo.mTmpFilePath);
        // The CDN exception listener is set only when CDN switching is enabled, and it is set
        // after the request has been issued.
        if (mIsEnableSwithCdn) {
            mHttpChannel.setOnHttpExceptionListener(new CdnExceptionListener());
        }
    }

    /**
     * Marks the task as queued and stops the channel without notifying listeners. The temp file is
     * kept for a later resume.
     */
    public void waiting() {
        mDownloadInfo.downloadStatus = STATUS_WAIT;
        mRetryCount = 0;
        if (mHttpChannel != null)
            mHttpChannel.cancel();
    }

    /**
     * Delegates with isRange set to true, so downloads resume by default.
     */
    public void init(String URL, String localFath, int FileSize, boolean reDownLoad) {
        init(URL, localFath, FileSize, reDownLoad, true);
    }

    /**
     * Builds a new DOWNLOAD_INFO, which replaces any earlier one, and resets the retry count.
     */
    public void init(String URL, String localFath, int FileSize,
                     boolean reDownLoad, boolean isRange) {

        this.mFileSize = FileSize;
        mRetryCount = 0;
        mDownloadInfo = new DOWNLOAD_INFO(localFath, URL, FileSize, isRange,
                reDownLoad);
    }

    public void finish() {
    }

    /**
     * 需要添加的header
     */
    public Map<String, String> getHeaders() {
        // By default there are no extra headers. A non-null map returned by a subclass is applied
        // to each new channel in initHttp.
        return null;
    }

    /**
     * 下载业务监听类
     */
    public interface DownloadListener {

        /**
         * 正在下载中
         */
        void onRecv(DOWNLOAD_INFO mDownloadInfo);

        /**
         * 下载出错
         */
        void onError(String errorMsg);

        /**
         * 下载完成
         */
        void onFinish();

        /**
         * 下载暂停
         */
        void onPause();

        /**
         * 下载取消
         */
        void onCancel();
    }

    /**
     * cdn切换的统计数据类
     */
    private static class SwitchCdnLog {
        /**
         * Collects details of CDN switching for one run: the origin URL and host, a random DNS
         * server, the first reason, later reasons, the comma-separated target hosts, and the
         * result (1 for success, 0 for failure).
         */
        String fromUrl;
        String dnsServer;
        StringBuilder reasons;
        String fromHost;
        String toHost;
        String switchReason;
        int result;

        /**
         * Empty here, so the collected log goes nowhere unless the method is given a body.
         */
        public void uploadLog() {
        }
    }

    /**
     * Handles channel exceptions while CDN switching is active. It returns true after it has
     * scheduled a switch and false otherwise.
     */
    private class CdnExceptionListener implements OnHttpExceptionListener {
        @Override
        public boolean onHttpException(AbsHttpChannel channel, final Throwable throwable) {
            if (mIsCanceled) {
                return false;
            }
            if (TextUtils.isEmpty(mCdnUrl)) {
                mCdnUrl = channel.getCdnUrl();
            }
            final String fixedUrl = DnsManager.getInstance().getFixedCdnUrl(mCdnUrl, getFileType(), mCdnRetryCount);
            mSwithRecord.put(fixedUrl, mCdnUrl);
            // Allows a switch while mCdnRetryCount is at most MAX_RETRY_COUNT, a URL is available
            // and the download is not cancelled.
            if (!StringUtil.isEmpty(fixedUrl) && mCdnRetryCount <= MAX_RETRY_COUNT && !mIsCanceled) {
                // The switch is posted to the main thread rather than run inside this callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        switchCdn(fixedUrl, throwable != null ? throwable.toString() : " ");
                    }
                });
                return true;
            } else {
                if (mSwitchCndLog != null) {
                    mSwitchCndLog.result = 0;
                    mSwitchCndLog.uploadLog();
                }
            }
            return false;
        }
    }
}
