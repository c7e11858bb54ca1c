/*
 * Fetches DRM tokens for a list of chapters of a serialized EPUB book with a signed HTTPS POST,
 * then stores one small JSON token file per chapter. execute builds the form data, posts it, and
 * hands the reply to parseDRMPackToken. That method makes sure the DRM folder exists and writes
 * each chapter entry through writeDrmFile. Writes are serialized against other token tasks through
 * a per-book, per-chapter lock supplied by DrmTokenTask. The task finishes only when the whole
 * reply parses; if parsing fails partway, files already written stay on disk.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task;

import androidx.collection.ArrayMap;

import com.torbedor.ReadComponent.CommonLayer.Download.drm.DrmPaths;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;
import com.torbedor.utils.ZYPlatformUtil;
import com.torbedor.utils.ZYUrlParamUtil;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取DRM密钥 post网络请求
 */
final class DrmPackTokenTask extends ReadOrderTask {

    /**
     * These four names are read from each chapter item in the reply and written back unchanged as
     * the keys of the stored DRM file.
     */
    private final String DRM_KEY_TOKEN = "token";
    private final String DRM_KEY_MSGTYPE = "msgtype";
    private static final String DRM_KEY_FREETYPE = "freeType";
    private final String DRM_KEY_VIP_CODE = "vipCode";
    /**
     * Form-field names for the POST body built in getPostDataForToken.
     */
    private final String KEY_BOOK_ID = "bookId";
    private final String KEY_DEVICE_ID = "devId";
    private final String KEY_USER = "usrName";

    private final String KEY_CHAPTER_IDS = "chapterIds";
    private final String KEY_ANDROID_FID = "fid";
    protected int mBookId;
    private String mChapterIds;

    private HttpsChannel mHttpsChannel;

    public DrmPackTokenTask(int bookId, String chapterIds) {
        mBookId = bookId;
        mChapterIds = chapterIds;
    }


    @Override
    protected int getBookId() {
        return mBookId;
    }

    @Override
    public String getKey() {
        // The chapter-id string is part of the key, so requests for different chapter sets of one
        // book stay separate tasks.
        return "DrmPackTokenTask_" + mBookId + "_DRM_" + mChapterIds;
    }

    private void checkDir() {
        // Chapter 0's path is used only to find the folder: everything before its last separator
        // is created, and all chapter files share that folder.
        String drmPath = DrmPaths.getSerializedEpubDrmExpandPath(mBookId, 0);
        String drmDir = drmPath.substring(0, drmPath.lastIndexOf(File.separator));
        FileUtil.createDir(drmDir);
    }


    private final Map<String, String> getPostDataForToken() {
        ArrayMap<String, String> postData = new ArrayMap<>();
        postData.put(KEY_BOOK_ID, String.valueOf(mBookId));
        postData.put(KEY_DEVICE_ID, Util.urlEncode(DeviceInforPlugin.getDeviceId()));
        postData.put(KEY_CHAPTER_IDS, String.valueOf(mChapterIds));
        postData.put(KEY_USER, AccountManager.getInstance().getUserName());
        // The signature parameters are added before fid, so fid is not yet in the map when signing
        // runs.
        ZYUrlParamUtil.addSignParam(postData);
        postData.put(KEY_ANDROID_FID, ZYPlatformUtil.getSchemeId());
        return postData;
    }

    private boolean parseDRMPackToken(String responseData) {
        Boolean resultSuccess = false;
        try {
            JSONObject rootObject = new JSONObject(responseData);
            int code = rootObject.optInt("code");
            if (code == 0) {
                JSONObject body = rootObject.optJSONObject("body");
                // A missing body makes this line throw, which is caught below and reported as
                // false.
                Iterator<String> iterator = body.keys();
                String chapter_idx;
                JSONObject item;
                checkDir();//检查DRM文件夹， 不存在则模建
                while (iterator.hasNext()) {
                    chapter_idx = iterator.next();
                    item = (JSONObject) body.opt(chapter_idx);
                    // The chapter id is the part after the last underscore, e.g. key "c_15" gives
                    // 15; a key with no underscore is parsed whole, and a non-numeric suffix
                    // throws, which aborts the loop with false.
                    int chapterId = Integer.parseInt(chapter_idx.substring(chapter_idx.lastIndexOf("_") + 1, chapter_idx.length()));
                    writeDrmFile(chapterId,
                            item.optString(DRM_KEY_TOKEN),
                            item.optInt(DRM_KEY_MSGTYPE),
                            item.optString(DRM_KEY_VIP_CODE),
                            item.optString(DRM_KEY_FREETYPE));
                }
                resultSuccess = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.E("DRM_PACK", "parseDRMPackToken: " + e.getMessage());
        }
        return resultSuccess;
    }

    /***
     * 写入DRM文件
     */
    private void writeDrmFile(int chapterId, String drmToken, int drmType, String vipCode, String freeType) {
        try {
            JSONObject object = new JSONObject();
            object.putOpt(DRM_KEY_TOKEN, drmToken);
            object.putOpt(DRM_KEY_MSGTYPE, drmType);
            object.putOpt(DRM_KEY_VIP_CODE, vipCode);
            object.putOpt(DRM_KEY_FREETYPE, freeType);
            String filepathname = DrmPaths.getSerializedEpubDrmExpandPath(mBookId, chapterId);
            // If no lock object is returned, nothing is written for that chapter and no error is
            // raised.
            Object lock = DrmTokenTask.getSerialEpubDrmFileLock(mBookId, chapterId);
            if (lock != null) {
                synchronized (lock) {
                    FileUtil.writeFile(object.toString().getBytes(), filepathname);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
            LogUtil.E("DRM_PACK", "writeDrmFile");
        }

    }

    public void execute() {
        super.execute();
        if (AppConfig.getNetType() == -1) {
            notifyTaskFail();
            return;
        }
        System.currentTimeMillis();
        Map<String, String> mapData = getPostDataForToken();
        mHttpsChannel = new HttpsChannel(new OnHttpsEventListener() {

            public void onHttpEvent(int cmd, Object object) {
                switch (cmd) {
                    // Event 5 carries the reply text; event 0 carries an optional error string;
                    // any other event is ignored and leaves the task pending.
                    case 5:
                        Boolean resultBool = parseDRMPackToken((String) object);
                        if (resultBool) {
                            notifyTaskFinish();
                        } else {
                            notifyTaskFail();
                        }
                        break;
                    case 0:
                        LogUtil.E("DRM_PACK", object == null ? "" : (String) object);
                        notifyTaskFail();
                        break;
                }
            }
        });
        mHttpsChannel.onPost(UrlBuilder.appendURLParamNoSign(UrlBuilder.URL_DRM_PACK_TOKEN), mapData);
    }
}
