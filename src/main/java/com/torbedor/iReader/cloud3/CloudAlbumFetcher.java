/*
 * Requests the signed cloud album list for the current user and turns the JSON body into
 * CloudAlbum objects, delivered through CloudListCallback. fetch sets a listener on the held
 * HttpChannel and sends a network-only request. The reply goes to handleResponse, which parses it
 * via parseCloudAlbum and calls onFinish or onError. release cancels and drops the channel, so
 * fetch must not run after it.
 */
package com.torbedor.iReader.cloud3;

import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.account.AccountTask;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.cloud3.vo.CloudAlbum;
import com.torbedor.iReader.cloud3.vo.CloudListCallback;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拉取云端专辑列表
 */
public class CloudAlbumFetcher {
    private CloudListCallback listener;
    private int requestId;
    private HttpChannel channel;
    private String baseUrl;

    /**
     * Only filePath is kept, as the base URL; it must already contain a query string because
     * buildUrl appends with '&'.
     */
    public CloudAlbumFetcher(CloudListCallback callback, int requestId, String rootPath, String cacheName, String filePath) {
        this.baseUrl = filePath;
        this.requestId = requestId;
        this.listener = callback;
        this.channel = new HttpChannel();
    }

    /**
     * Adds the user name, the current time in milliseconds and the signing parameters, so each
     * call produces a freshly signed URL.
     */
    private String buildUrl() {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("usr", AccountManager.getInstance().getUserName());
        paramMap.put("timestamp", System.currentTimeMillis() + "");
        AccountTask.addSignParam(paramMap);
        return UrlBuilder.appendURLParam(baseUrl + "&" + Util.getUrledParamStr(paramMap, "usr"));
    }

    /**
     * Empty or null text and any parse failure both end in onError with the same message. A body
     * array of length 0 still calls onFinish, with a null list.
     */
    private void handleResponse(String response) {
        try {
            if (!StringUtil.isEmptyNull(response)) {
                LogUtil.I("Cloud", response);
                JSONObject obj = new JSONObject(response);
                // getJSONArray throws when body is missing or not an array, so that case also goes
                // to onError.
                JSONArray jsonArray = obj.getJSONArray("body");
                int count = jsonArray == null ? 0 : jsonArray.length();
                LogUtil.I("LOG", "size:" + count);
                ArrayList<CloudAlbum> items = null;
                if (count > 0) {
                    items = parseCloudAlbum(jsonArray);
                }
                if (this.listener != null) {
                    this.listener.onFinish(this.requestId, items, 0, 0);
                }
            } else {
                if (this.listener != null) {
                    this.listener.onError("云端书籍列表获取失败");
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
            if (this.listener != null) {
                this.listener.onError("云端书籍列表获取失败");
            }
        }
    }

    protected void fetch() {
        // The listener is set again on each call, replacing any earlier one.
        this.channel.setOnHttpEventListener(new OnHttpEventListener() {
            public void onHttpEvent(AbsHttpChannel channel, int what, Object obj) {
                switch (what) {
                    case 5:
                        handleResponse((String) obj);
                        break;
                    // Failure reports an empty message, unlike the parse errors in handleResponse.
                    case 0:
                        if (listener != null) {
                            listener.onError("");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        this.channel.getUrlString(buildUrl(), HttpChannel.CacheMode.NET_ONLY.getRequstType(), 1);
    }

    /**
     * Returns null for null or empty input. Entries whose id is not a positive integer, or whose
     * parsing throws (for example a bad downloadTime), are skipped, so the list can be shorter
     * than the array.
     */
    public ArrayList<CloudAlbum> parseCloudAlbum(JSONArray jArray) {
        ArrayList<CloudAlbum> books = null;
        if (jArray != null && jArray.length() > 0) {
            books = new ArrayList<CloudAlbum>();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            int length = jArray.length();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject json = jArray.getJSONObject(i);
                    // id is read as a string and converted, so {"id":"0"} is skipped and
                    // {"id":"x"} throws and is logged.
                    if (Integer.valueOf(json.getString("id")) > 0) {
                        CloudAlbum album = new CloudAlbum();
                        album.id = Integer.valueOf(json.optString("id"));
                        album.type = json.optInt("type");
                        album.name = json.optString("name");
                        album.author = json.optString("author");
                        album.player = json.optString("player");
                        // downloadTime must match yyyy-MM-dd HH:mm:ss and is read in the default
                        // time zone into epoch milliseconds.
                        album.downloadTime = format.parse(json.getString("downloadTime")).getTime();
                        album.cover = json.optString("cover");
                        // Absent flags become -1, distinct from 0.
                        album.flagDel = json.optInt("flagDel", -1);
                        album.flagAsset = json.optInt("flagAsset", -1);
                        books.add(album);
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        }
        return books;
    }

    /**
     * A second call finds the channel null and does nothing.
     */
    public void release() {
        if (this.channel != null) {
            this.channel.cancel();
            this.channel = null;
        }
    }
}
