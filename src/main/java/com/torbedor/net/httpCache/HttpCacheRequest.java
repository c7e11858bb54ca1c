/*
 * Fetches a URL over HttpChannel and passes the body, as a String or a byte array, to a page
 * listener, optionally storing it in a disk cache file named from the URL's MD5. The constructor
 * fixes the cache path, and setDiskBaseCache and setPageOnHttpEventListener supply the cache and
 * the receiver. submit starts the download, and its listener sends completion to onFinish and
 * failure to onError. cancel stops the channel and makes a finished download be dropped. compareTo
 * orders queued requests by priority and then by the sequence given through setSequence.
 */
package com.torbedor.net.httpCache;

import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

// 如果有优先级；设置排序算法
class HttpCacheRequest implements Comparable<HttpCacheRequest> {

    private static final String TAG_PATH = "http_";
    HttpCacheResponseType mRespDataType;
    // 需要请求的URL
    String mRequestURL;
    // 本地缓存路径
    String mCachePath;
    /**
     * Temporary file named by the cache path plus ".ip"; the entry is written here first and then
     * renamed onto mCachePath, so isFinish does not see a half-written file.
     */
    private String mCachePathTmp;

    // 优先级
    enum Priority {
        /**
         * compareTo uses the ordinals, LOW 0 up to IMMEDIATE 3, so a later constant sorts earlier.
         */
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    // 使用磁盘缓存
    boolean mEnableDiskCache;
    // 使用过期数据
    boolean mEnableExpired;
    // 取消请求
    private boolean isCancel;

    private UIHttpCacheEventListener mUIPageHttpEventListener;
    private HttpCacheEventListener mPageOnHttpEventListener;
    private DiskBaseCache mDiskBaseCache;
    private HttpChannel mHttpChannel;
    /**
     * Tie-breaker within equal priority; it must be set through setSequence before two requests
     * are compared.
     */
    private Integer mSequence;


    HttpCacheRequest(String url, String path, HttpCacheResponseType outDataType) {
        mRespDataType = outDataType;
        mRequestURL = url;
        mEnableDiskCache = true;
        mEnableExpired = true;
        String md5 = getMD5(url);
        File file = new File(path);
        // mkdir creates only the last directory of path, not missing parents.
        if (!file.exists() || !file.isDirectory()) {
            file.mkdir();
        }
        // A path ending in "/" gets the bare hash; otherwise a separator and the http_ prefix are
        // added, e.g. "/data/c" becomes "/data/c/http_" followed by 32 hex digits.
        if (path.endsWith("/")) {
            mCachePath = path + md5;
        } else {
            mCachePath = path + File.separator + TAG_PATH + md5;
        }
        mCachePathTmp = mCachePath + ".ip";
    }

    /**
     * Runs the three-argument constructor, then overrides both flags, which otherwise default to
     * true.
     */
    HttpCacheRequest(String url, String cachePath, boolean enableDiskCache, boolean enableExpired, HttpCacheResponseType outDataType) {
        this(url, cachePath, outDataType);
        mEnableExpired = enableExpired;
        mEnableDiskCache = enableDiskCache;
    }

    /**
     * Returns "" for a null URL or when MD5 is unavailable, and the cache name then has no hash
     * part.
     */
    private String getMD5(String info) {
        if (info == null) {
            return "";
        }
        // 创建具有指定算法名称的信息摘要
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
        // 使用指定的字节数组对摘要进行最后更新，然后完成摘要计算
        md5.update(info.getBytes());
        byte[] digest = md5.digest();

        return getString(digest);
    }

    /**
     * Each byte becomes two lowercase hex digits, so a 16-byte MD5 digest gives a 32-character
     * name.
     */
    private String getString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            sb.append(String.format("%02x", b[i]));
        }
        return sb.toString();
    }

    /**
     * True once the final cache file exists, which after a download happens only when renameTmp
     * succeeds.
     */
    protected boolean isFinish() {
        return new File(mCachePath).exists();
    }

    boolean isCancel() {
        return isCancel;
    }

    /**
     * The channel is cancelled first; the flag then makes completed downloads be dropped in
     * submit's listener and in onFinish.
     */
    void cancel() {
        if (mHttpChannel != null) {
            mHttpChannel.cancel();
        }
        mHttpChannel = null;
        isCancel = true;
    }

    protected void setDiskBaseCache(DiskBaseCache diskCache) {
        mDiskBaseCache = diskCache;
    }

    void disableDiskCache() {
        mEnableDiskCache = false;
    }

    void disableExpired() {
        mEnableExpired = false;
    }

    /**
     * Errors are always reported as coming from the network.
     */
    private void onError() {
        if (mPageOnHttpEventListener != null) {
            mPageOnHttpEventListener.onHttpEvent(this, HttpCacheResponseType.Error, null, UIHttpCacheEventListener.From.Net);
        }
    }

    private void onFinish(byte[] bytes, UIHttpCacheEventListener.From from, Map<String, String> header) {
        CacheEntry entry = CacheEntry.parseCacheHeaders(bytes, header);
        if (mEnableDiskCache && entry != null) {
            // Needs setDiskBaseCache to have been called when the disk cache is enabled; the write
            // comes before the cancel check, so a cancelled request still fills the cache.
            mDiskBaseCache.put(mCachePathTmp, entry);
            renameTmp();
        }

        HttpCacheDiskManager.getInstance().needClearCache();
        if (this.isCancel()) {
            return;
        }

        // Decompression happens after the cache write, so the stored entry keeps the bytes as
        // received.
        boolean isGZip = CacheUtil.isGZip(header);
        LogUtil.I("HttpChannelCache", "Cache By Http isGzip" + isGZip);
        if (isGZip) {
            bytes = CacheUtil.unGZip(bytes);
        }

        Object data = null;
        try {
            // Any response type other than Strings or Bytes leaves data null, which still reaches
            // the listener.
            switch (mRespDataType) {
                case Strings:
                    data = new String(bytes, CacheUtil.parseCharset(header));
                    break;
                case Bytes:
                    data = bytes;
                    break;
            }

            if (mPageOnHttpEventListener != null) {
                mPageOnHttpEventListener.onHttpEvent(this, mRespDataType, data, from);
            }
        } catch (Exception e) {
            onError();
        }
    }

    /**
     * The old cache file is deleted only when a new temp file exists, so a failed write leaves the
     * previous entry in place; onFinish ignores the returned result.
     */
    private boolean renameTmp() {
        File file = new File(mCachePathTmp);
        File dst = new File(mCachePath);
        if (file.exists()) {
            dst.delete();
        }
        return file.renameTo(dst);
    }

    synchronized HttpCacheEventListener getPageOnHttpEventListener() {
        return mPageOnHttpEventListener;
    }

    synchronized void setPageOnHttpEventListener(HttpCacheEventListener onHttpEventListener) {
        mPageOnHttpEventListener = onHttpEventListener;
    }

    synchronized UIHttpCacheEventListener getUIPageHttpEventListener() {
        return mUIPageHttpEventListener;
    }

    synchronized void setUIPageHttpEventListener(UIHttpCacheEventListener UIPageOnHttpEventListener) {
        mUIPageHttpEventListener = UIPageOnHttpEventListener;
    }

    Priority getPriority() {
        return Priority.NORMAL; // 优先级
    }

    /**
     * Each call creates a new channel and replaces mHttpChannel, which cancel uses to stop the
     * transfer.
     */
    void submit() {
        mHttpChannel = new HttpChannel();
        mHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel client, int event, Object obj) {
                // 0: 出错, 6: 完成
                switch (event) {
                    case 0:
                        HttpCacheRequest.this.onError();
                        break;
                    case 6:
                        // A cancel that arrives before completion drops the result; error events
                        // are still passed on.
                        if (HttpCacheRequest.this.isCancel) {
                            return;
                        }
                        if (obj == null) {
                            HttpCacheRequest.this.onError();
                        } else {
                            // Response headers are read from the channel so that onFinish can pick
                            // gzip handling and the charset.
                            HttpCacheRequest.this.onFinish((byte[]) obj, UIHttpCacheEventListener.From.Net,
                                    ((AbsHttpChannel) mHttpChannel).getResponseProperty());
                        }
                        break;
                }
            }
        });
        mHttpChannel.enableGZip();
        mHttpChannel.getUrlByteArray(mRequestURL);
    }

    @Override
    public int compareTo(HttpCacheRequest another) {
        Priority left = this.getPriority();
        Priority right = another.getPriority();
        // Higher priority sorts first: HIGH (2) against NORMAL (1) gives 1 - 2 = -1. Equal
        // priorities order by ascending sequence: 3 against 5 gives -2.
        return left == right ? this.mSequence - another.mSequence : right.ordinal() - left.ordinal();
    }

    final void setSequence(int sequence) {
        this.mSequence = sequence;
    }
}
