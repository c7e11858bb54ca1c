/*
 * Handles the reply to the album-info request sent by VoiceChapterFetcher.loadBookInfo, and posts
 * every outcome through AppState's handler, so callbacks run there rather than inside onHttpEvent.
 * On a response it keeps only body.playInfo.commonInfo and stamps it with the fetch time and album
 * type. It then saves the result to the book-info cache file in the background through
 * VoiceChapterFetcher.mergeBookInfoAsync and delivers the same string through
 * BookInfoFinishRunnable. A failed request or any parse error reaches the callback's onError
 * instead.
 */
package com.torbedor.iReader.voice.fetcher;

import android.accounts.NetworkErrorException;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

class BookInfoHttpListener implements OnHttpEventListener {

    final int albumType;
    final String filePath;
    final PluginBridge.BookInfoCallback callback;
    final int bookId;

    BookInfoHttpListener(int albumType, String filePath, PluginBridge.BookInfoCallback callback, int albumId) {
        this.albumType = albumType;
        this.filePath = filePath;
        this.callback = callback;
        this.bookId = albumId;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel channel, int eventId, Object obj) {
        // Only event ids 0 and 5 are acted on; any other id falls through with no callback.
        switch (eventId) {
            // request failed
            case 0:
                AppState.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // A network type of -1 is the case this code treats as having no
                            // network, so the error becomes a NetworkErrorException; any other
                            // failure gets a plain Exception.
                            if (PluginBridge.getNetType() == -1) {
                                callback.onError(new NetworkErrorException("请检查网络连接是否正常"));
                            } else {
                                callback.onError(new Exception("专辑信息请求错误"));
                            }
                        }
                    }
                });
                break;

            // response received
            case 5:
                try {
                    String json = (String) obj;
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject body = jsonObject.optJSONObject("body");
                    // optJSONObject gives null for a missing key, so a response without body,
                    // playInfo or commonInfo fails with a NullPointerException here or on the next
                    // lines, and the catch turns that into onError.
                    JSONObject playInfo = body.optJSONObject("playInfo");
                    JSONObject commonInfo = playInfo.optJSONObject("commonInfo");
                    commonInfo.put("timeStamp", System.currentTimeMillis());
                    String responseStr = commonInfo.toString();
                    // commonInfo is copied through its string form into a new object before
                    // mAlbumType is added, so the cached and delivered JSON carries both timeStamp
                    // and mAlbumType but none of the outer response.
                    JSONObject newObj = new JSONObject(responseStr);
                    newObj.put("mAlbumType", albumType);
                    String finalResponse = newObj.toString();
                    // The write runs on its own thread and is not awaited, so the callback can
                    // fire before the cache file is updated.
                    VoiceChapterFetcher.mergeBookInfoAsync(filePath, finalResponse);

                    AppState.getHandler().post(new BookInfoFinishRunnable(this, finalResponse));
                } catch (Exception e) {
                    LogUtil.e(e);
                    AppState.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }
                    });
                }
                break;
        }
    }
}
