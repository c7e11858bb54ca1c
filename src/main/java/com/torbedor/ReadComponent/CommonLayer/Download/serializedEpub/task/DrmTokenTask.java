/*
 * Fetches a DRM token for a whole book or for one serialized-EPUB chapter and saves it to disk,
 * where a reader can load it later. A task built from a DownloadInfo whose chapter file is absent
 * first runs a DownloadTask for that chapter. When that download succeeds, and unless skipDrm is
 * set, it posts the signed token request; otherwise execute posts the request directly. The
 * response is parsed into an expand JSON file, plus a raw token file for whole books, and a failed
 * token request reports a DrmResultInfo to observers. writeDrmFile and the static getDrmToken
 * reader share per-chapter lock objects kept in a static map.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task;

import androidx.collection.ArrayMap;

import com.torbedor.ReadComponent.CommonLayer.Download.drm.DrmPaths;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.DownloadInfo;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.task.serial.Observable2;
import com.torbedor.iReader.task.serial.Observer2;
import com.torbedor.iReader.tools.Base64Util;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;
import com.torbedor.utils.ZYPlatformUtil;
import com.torbedor.utils.ZYUrlParamUtil;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * description:获取章节DRM的Token,并且写入到文件
 */
public class DrmTokenTask extends ReadOrderTask {
    /**
     * Keys of the expand JSON file; writeDrmFile writes them, and getDrmToken reads token and
     * freeType back.
     */
    private static final String DRM_KEY_FREETYPE = "freeType";
    private static final String DRM_KEY_TOKEN = "token";
    /**
     * drm文件锁
     */
    private static ArrayMap<String, Object> sDrmFileLocks = new ArrayMap<>();
    /**
     * getDrmMsgTypeAndVipCode reads msgtype and vipCode back from the expand file to build the
     * next request.
     */
    private final String DRM_KEY_MSGTYPE = "msgtype";
    private final String DRM_KEY_VIP_CODE = "vipCode";

    /**
     * Form field names of the POST body built by getPostDataForToken.
     */
    private final String KEY_BOOK_ID = "bookId";
    private final String KEY_DEVICE_ID = "devId";
    private final String KEY_USER = "usrName";
    private final String KEY_CHAPTER_ID = "chapterId";
    private final String KEY_DOWNLOAD_TYPE = "type";
    private final String KEY_ANDROID_FID = "fid";
    private final String KEY_VIP_CODE = "vipCode";

    protected int mBookId;
    private int mChapterId;
    /**
     * Set from the response's status only when its code is non-zero, and passed on in
     * DrmResultInfo.
     */
    protected int mStatus;//网络请求status 返回结果
    private int mMsgTypePost;//网络请求postData msgType
    protected String mVipCode;//VipCode
    /**
     * 0 from the server means success; -1 (cancel) and -9527 (HTTP error event) are set locally.
     */
    private int mErrorCode;//drm结果码
    private String mErrorMessage;//drm信息
    /**
     * When true, the stored msgtype is sent as the request type; otherwise the type is 0.
     */
    private boolean mIsTokenExpire;//是否主动更新token
    /**
     * True only through the bookId/chapterId constructor; while it is true, an existing chapter
     * expand file never short-circuits the request.
     */
    private boolean mDrmDownloadAlways;
    private HttpsChannel mHttpsChannel;
    private String chapPathName;
    private DownloadTask downloadChapTask;

    /**
     * Builds a task that only requests the token, with no content download; chapterId -9527
     * selects a whole-book token.
     */
    public DrmTokenTask(int bookId, int chapterId, boolean isTokenExpire) {
        mBookId = bookId;
        mChapterId = chapterId;
        mIsTokenExpire = isTokenExpire;
        mDrmDownloadAlways = true;
    }

    /**
     * Builds a task for one chapter; if the chapter file already exists, no DownloadTask is made
     * and execute goes straight to the token request.
     */
    public DrmTokenTask(DownloadInfo downloadInfo, boolean isNeedTrack) {
        mBookId = downloadInfo.bookId;
        mChapterId = downloadInfo.chapterId;
        chapPathName = AppPaths.getSerializedEpubChapPathName(mBookId, mChapterId);
        if (!FileUtil.isExist(chapPathName)) {
            try {
                System.currentTimeMillis();
                // The chapter download must succeed before the token step. On success it sends app
                // message 90074 when isNeedTrack is set, then runs the DRM request, or finishes at
                // once if skipDrm is set. On failure it forwards the download's result object.
                downloadChapTask = new DownloadTask(mBookId, downloadInfo.downloadUrl, chapPathName, true, "epub");
                downloadChapTask.addObserver(new Observer2() {
                    @Override
                    public void update(Observable2 observable, boolean b, Object obj) {
                        if (b) {
                            if (isNeedTrack) {
                                AppState.sendMessage(90074, mChapterId);
                            }
                            if (!downloadInfo.skipDrm) {
                                excuteDrmTask();
                            } else {
                                notifyTaskFinish();
                            }
                        } else {
                            notifyTaskFail(obj);
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates the parent directory of path, meaning everything before the last separator; e.g.
     * /a/b/c.json creates /a/b.
     */
    private void checkDir(String path) {
        FileUtil.createDir(path.substring(0, path.lastIndexOf(File.separator)));
    }

    /**
     * Empties the lock map, so later calls to getSerialEpubDrmFileLock create fresh lock objects.
     */
    public static void clearSerialEpubDrmFileLock() {
        synchronized (sDrmFileLocks) {
            sDrmFileLocks.clear();
        }
    }

    /**
     * 取消
     */
    @Override
    public void cancel() {
        super.cancel();
        if (downloadChapTask != null) {
            downloadChapTask.cancel();
        }
        // Failure is reported only while a token request is in flight; the channel is nulled once
        // a response or error arrives, so cancelling after completion reports nothing here.
        if (mHttpsChannel != null) {
            mHttpsChannel.cancel();
            mErrorCode = -1;
            mErrorMessage = "取消网络请求";
            notifyTaskFail();
            mHttpsChannel = null;
        }
    }

    /**
     * Fails at once when there is no network; otherwise it starts the pending chapter download,
     * whose observer chains into excuteDrmTask, or starts the token request directly.
     */
    @Override
    public void execute() {
        super.execute();
        if (AppConfig.getNetType() == -1) {
            notifyTaskFail("HTTP.NET_TYPE_INVALID");
            return;
        }
        if (downloadChapTask != null) {
            downloadChapTask.execute();
        } else {
            excuteDrmTask();
        }
    }

    private void excuteDrmTask() {
        // Skips the request when the chapter expand file already exists, unless mDrmDownloadAlways
        // forces a refetch; whole-book tasks never take this shortcut.
        if (isSerializedEpub() && !mDrmDownloadAlways && FileUtil.isExist(DrmPaths.getSerializedEpubDrmExpandPath(mBookId, mChapterId))) {
            notifyTaskFinish();
            return;
        }
        System.currentTimeMillis();
        // Whole-book and per-chapter tokens use different endpoints; the POST body is signed into
        // headers, which are set on the channel before posting.
        String url = isSerializedEpub() ? UrlBuilder.URL_SERIALIZED_EPUB_DRM : UrlBuilder.URL_DRM_TOKEN;
        url = UrlBuilder.appendURLParam(url);
        Map<String, String> postData = getPostDataForToken();
        Map<String, String> rsaSignMap = ZYUrlParamUtil.getRSASignHeader(url, null, postData, true);

        mHttpsChannel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int event, Object obj) {
                // Clearing the channel on both terminal events stops a later cancel from reporting
                // a second failure.
                if (event == 5 || event == 0) {
                    mHttpsChannel = null;
                }
                switch (event) {
                    case 5:
                        // Checked again when the response arrives, so an expand file written in
                        // the meantime finishes the task without parsing the response.
                        if (isSerializedEpub() && !mDrmDownloadAlways && FileUtil.isExist(DrmPaths.getSerializedEpubDrmExpandPath(mBookId, mChapterId))) {
                            notifyTaskFinish();
                            break;
                        }
                        if (parseDRMTokenType((String) obj)) {
                            notifyTaskFinish();
                            break;
                        }
                        notifyTaskFail();
                        break;
                    // Error event: the event's text becomes mErrorMessage, and the code is set to
                    // -9527 for the DrmResultInfo.
                    case 0:
                        LogUtil.E("DRM", obj == null ? "" : (String) obj);
                        mErrorCode = -9527;
                        mErrorMessage = obj == null ? null : (String) obj;
                        notifyTaskFail();
                        break;
                }
            }
        });
        mHttpsChannel.setRequestProperty(rsaSignMap);
        mHttpsChannel.onPost(url, postData);
    }

    /**
     * msgType和vipCode
     */
    private void getDrmMsgTypeAndVipCode() {
        // Loads msgtype and vipCode from the existing expand file of this chapter or book. With no
        // file, or JSON that fails to parse, msgtype stays 0 and mVipCode keeps its previous
        // value.
        mMsgTypePost = 0;//默认为0
        String filePath = isSerializedEpub() ? DrmPaths.getSerializedEpubDrmExpandPath(mBookId, mChapterId) : DrmPaths.getDRMExpandDownloadPath(mBookId);
        if (FileUtil.isExist(filePath)) {
            String json = FileUtil.read(filePath);
            try {
                JSONTokener jsonParser = new JSONTokener(json);
                JSONObject drmJson = (JSONObject) jsonParser.nextValue();
                //获取msgtype
                mMsgTypePost = drmJson.optInt(DRM_KEY_MSGTYPE);
                mVipCode = drmJson.optString(DRM_KEY_VIP_CODE);
            } catch (Exception ex) {
                LogUtil.E("DRM", "getDrmMsgTypeAndVipCode");
            }
        }
    }

    /**
     * 拿到DrmToken
     */
    public static byte[] getDrmToken(int bookid, int chapterId, StringBuilder drmLog) {
        // Returns the decoded token bytes for a chapter, or null. The expand JSON is read first,
        // and the raw token file is the fallback. Both reads happen under the chapter's lock, the
        // same lock writeDrmFile takes for its write. drmLog, when given, collects a trace that
        // includes any exception and up to 2000 characters of the file.
        if (drmLog != null) {
            drmLog.append("getDrmToken")
                    .append(",time=").append(System.currentTimeMillis())
                    .append(",bookId=").append(bookid).append(",chapterId=").append(chapterId);
        }
        String drmPath = "";
        byte[] byteToken = null;
        Object drmLock = getSerialEpubDrmFileLock(bookid, chapterId);
        // A null lock (bookId <= 0 or chapterId < 0) skips every read and returns null.
        if (drmLock != null) {
            synchronized (drmLock) {
                drmPath = DrmPaths.getSerializedEpubDrmExpandPath(bookid, chapterId);
                if (FileUtil.isExist(drmPath)) {
                    String json = FileUtil.read(drmPath);
                    try {
                        JSONTokener jsonParser = new JSONTokener(json);
                        JSONObject drmJson = (JSONObject) jsonParser.nextValue();
                        String token = drmJson.optString(DRM_KEY_TOKEN);
                        String freeType = drmJson.optString(DRM_KEY_FREETYPE);
                        if (drmLog != null) {
                            drmLog.append(",drmExpandToken=").append(token)
                                    .append(",drmFreeType=").append(freeType);
                        }
                        if (!StringUtil.isEmptyNull(token)) {
                            byteToken = Base64Util.decode(token);
                        }
                    } catch (Exception ex) {
                        if (drmLog != null) {
                            drmLog.append(",Exception=").append(ex.getMessage()).append(", drm=");
                            if (json.length() > 2000) {
                                json = json.substring(0, 2000);
                            }
                            drmLog.append(json);

                        }
                    }
                }
                // Reached when the file is missing, the token field is empty, or parsing failed.
                if (byteToken == null) {
                    if (drmLog != null) {
                        drmLog.append(",byteToken == null");
                    }
                    String drmPathTmp = DrmPaths.getSerializedEpubDrmPath(bookid, chapterId);
                    if (FileUtil.isExist(drmPathTmp)) {
                        byteToken = FileUtil.readToByte(drmPathTmp);
                        if (drmLog != null) {
                            drmLog.append(",drmToken=").append(Base64Util.encode(byteToken));
                        }
                    }
                }
            }
        }
        return byteToken;
    }

    /**
     * 拿到POST_DATA
     */
    private final Map<String, String> getPostDataForToken() {
        // chapterId is sent only for per-chapter tokens. Reading the stored file here also fills
        // mVipCode and mMsgTypePost. Example: stored msgtype 2 with mIsTokenExpire true sends
        // type=2; with it false, type=0.
        Map<String, String> postData = new ArrayMap<>();
        postData.put(KEY_BOOK_ID, String.valueOf(mBookId));
        if (isSerializedEpub())
            postData.put(KEY_CHAPTER_ID, String.valueOf(mChapterId));
        postData.put(KEY_DEVICE_ID, Util.urlEncode(DeviceInforPlugin.getDeviceId()));
        postData.put(KEY_USER, AccountManager.getInstance().getUserName());
        getDrmMsgTypeAndVipCode();
        String downloadType;// 下载类型
        if (mIsTokenExpire) {
            downloadType = mMsgTypePost + "";
        } else {
            downloadType = 0 + "";
        }
        postData.put(KEY_DOWNLOAD_TYPE, downloadType);
        postData.put(KEY_ANDROID_FID, ZYPlatformUtil.getSchemeId());
        if (!StringUtil.isEmptyNull(mVipCode)) {
            postData.put(KEY_VIP_CODE, mVipCode);
        }
        return postData;
    }

    @Override
    protected int getBookId() {
        return mBookId;
    }

    /**
     * 获取Key
     */
    @Override
    public String getKey() {
        // Identifies the task by book and chapter, e.g. DrmTokenTask_100_5.
        return "DrmTokenTask" + "_" + mBookId + "_" + mChapterId;
    }

    /**
     * Returns one shared lock object per bookId_chapterId pair, created lazily under the map's own
     * lock so that concurrent callers get the same instance. Out-of-range ids give null, and
     * callers then skip the guarded read or write.
     */
    public static Object getSerialEpubDrmFileLock(int bookId, int chapterId) {
        Object drmLock;
        if (bookId > 0 && chapterId >= 0) {
            String bookUKey = bookId + "_" + chapterId;
            synchronized (sDrmFileLocks) {
                drmLock = sDrmFileLocks.get(bookUKey);
                if (drmLock == null) {
                    drmLock = new Object();
                    sDrmFileLocks.put(bookUKey, drmLock);
                }
            }
        } else { //兼容处理，防止出现异常
            drmLock = null;
        }
        return drmLock;
    }

    /**
     * Reports failure with a DrmResultInfo holding the code, message, ids, posted msgtype and
     * server status collected so far.
     */
    @Override
    protected void notifyTaskFail() {
        setChanged();
        notifyObservers(false, new DrmResultInfo(mErrorCode, mErrorMessage, mBookId, mChapterId, mMsgTypePost, mStatus));
    }

    /**
     * 判断是否按章节的连载Epub(-9527表示整本)
     */
    private boolean isSerializedEpub() {
        return -9527 != mChapterId;
    }

    /**
     * 解析Drm
     */
    private boolean parseDRMTokenType(String json) {
        // Returns true only when code is 0, a non-empty token is found and writeDrmFile succeeds;
        // in every other case mErrorMessage says why.
        try {
            JSONObject info = new JSONObject(json);
            mErrorCode = info.optInt("code");
            if (mErrorCode == 0) {
                JSONObject body = info.optJSONObject("body");
                String token;
                String vipCode;
                String freeType;
                int type;
                //连载Epub，body结构特殊
                if (isSerializedEpub()) {
                    token = "";
                    type = 0;
                    vipCode = "";
                    freeType = "";
                    // The per-chapter body is an object keyed by an id, and only the first entry's
                    // fields are used; an empty body leaves token empty, which fails below.
                    if (body.keys() != null && body.keys().hasNext()) {
                        JSONObject drmJson = (JSONObject) body.opt((String) body.keys().next());
                        token = drmJson.optString("token");
                        type = drmJson.optInt("type");
                        vipCode = drmJson.optString("vipCode");
                        freeType = drmJson.optString(DRM_KEY_FREETYPE);
                    }
                } else {
                    // For whole books the token sits inside body, while type, vipCode and freeType
                    // are read from the top level.
                    token = body.optString("token");
                    type = info.optInt("type");
                    vipCode = info.optString("vipCode");
                    freeType = info.optString(DRM_KEY_FREETYPE);
                }
                if (!StringUtil.isEmptyNull(token)) {
                    boolean ret = writeDrmFile(token, type, vipCode, freeType);
                    if (!ret) {
                        // The failure message adds a write-test result, the token and the writer's
                        // own message.
                        mErrorMessage = "on parseDRMTokenType:: writeDrmFile fail ; "
                                + Util.testWriteFile()
                                + " ; token=" + token
                                + " ; mErrorMessage=" + mErrorMessage;
                    }
                    return ret;
                } else {
                    mErrorMessage = "on parseDRMTokenType:: STR.isEmptyNull(token)=true";
                    return false;
                }
            } else {
                // Non-zero code: keep the server's status and msg for the failure report.
                mStatus = info.optInt("status");
                mErrorMessage = info.optString("msg");
            }
        } catch (Exception e) {
            e.printStackTrace();
            mErrorMessage = "on parseDRMTokenType catch::" + e.getMessage() + " ; json=" + json;
            // Capped at 1000 characters because the whole response is appended.
            if (mErrorMessage.length() > 1000) {
                mErrorMessage = mErrorMessage.substring(0, 1000);
            }
        }
        return false;
    }

    /**
     * 把Token写入DRM文件
     */
    private boolean writeDrmFile(String token, int type, String vipCode, String freeType) {
        try {
            // Saves token, msgtype, vipCode and freeType as JSON. Returns true when the checked
            // write reports no error text; otherwise it sets mErrorMessage.
            boolean isSerializedEpub = isSerializedEpub();
            String errorText = "";
            // Only whole books get a separate raw token file.
            String drmPathTmp = isSerializedEpub ? "" : DrmPaths.getDRMTokenDownloadPath(mBookId);
            String drmPathExpandTmp;
            JSONObject drmJson = new JSONObject();
            drmJson.putOpt(DRM_KEY_TOKEN, token);
            drmJson.putOpt(DRM_KEY_MSGTYPE, type);
            drmJson.putOpt(DRM_KEY_VIP_CODE, vipCode);
            drmJson.putOpt(DRM_KEY_FREETYPE, freeType);
            drmPathExpandTmp = isSerializedEpub ? DrmPaths.getSerializedEpubDrmExpandPath(mBookId, mChapterId) : DrmPaths.getDRMExpandDownloadPath(mBookId);
            if (isSerializedEpub) {
                checkDir(drmPathExpandTmp);
                // The write runs under the chapter lock, which getDrmToken also holds while
                // reading.
                Object serialEpubDrmFileLock = getSerialEpubDrmFileLock(mBookId, mChapterId);
                if (serialEpubDrmFileLock != null) {
                    synchronized (serialEpubDrmFileLock) {
                        errorText = FileUtil.writeFileReturnError(drmJson.toString().getBytes(), drmPathExpandTmp);
                    }
                }
            } else {
                // Whole book: the expand JSON is written without a check, and success depends on
                // writing the Base64-decoded token bytes.
                FileUtil.writeFile(drmJson.toString().getBytes(), drmPathExpandTmp);
                errorText = FileUtil.writeFileReturnError(Base64Util.decode(token), drmPathTmp);
            }

            if (StringUtil.isEmptyNull(errorText)) {
                return true;
            } else {
                mErrorMessage = "writeFileReturnError=" + errorText;
            }
        } catch (Exception ex) {
            com.torbedor.iReader.crashcollect.CrashCollector.throwCustomCrash(ex);
            LogUtil.e(ex);
            LogUtil.E("DRM", "writeDrmFile");
            mErrorMessage = "writeDrmFile=" + ex.getMessage();
        }
        return false;
    }

    /**
     * 暂停
     */
    @Override
    public void pause() {
        // Pause and resume are passed on to the chapter download; a token request already in
        // flight is left running.
        super.pause();
        if (downloadChapTask != null) {
            downloadChapTask.pause();
        }
    }

    @Override
    public void resume() {
        super.resume();
        if (downloadChapTask != null) {
            downloadChapTask.resume();
        }
    }
}
