/*
 * Handles the reply to the chapter-list request sent by VoiceChapterFetcher.loadChapterList, and
 * posts every result through AppState's handler. A response is parsed with
 * VoiceChapterFetcher.parse: a list that fails to parse or is empty becomes an error, and
 * otherwise each chapter is stamped with the book id, the type and its download resource path. The
 * raw response, not the stamped beans, is then written to the chapter-list cache in the
 * background, in the wrapped form that ChapterListCacheLoader later parses. The list is delivered
 * through ChapterListFinishRunnable.
 */
package com.torbedor.iReader.voice.fetcher;

import android.accounts.NetworkErrorException;

import com.torbedor.ReadComponent.CommonLayer.Download.download.logic.DownloadManager;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.List;

import org.json.JSONException;

class ChapterListHttpListener implements OnHttpEventListener {

    final int bookId;
    final int type;
    final String cachePath;
    final PluginBridge.ChapterListCallback callback;

    ChapterListHttpListener(int bookId, int type, String cachePath, PluginBridge.ChapterListCallback callback) {
        this.bookId = bookId;
        this.type = type;
        this.cachePath = cachePath;
        this.callback = callback;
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
                                callback.onError(new Exception("章节请求错误"));
                            }
                        }
                    }
                });
                break;

            // response received
            case 5:
                try {
                    String jsonStr = (String) obj;
                    List<ChapterBean> list = VoiceChapterFetcher.parse(jsonStr);
                    // An empty list counts as a failure here, unlike in ChapterListCacheLoader.
                    // The thrown JSONException lands in the catch below and is passed to onError;
                    // for example, a programList of [] yields an empty list and then an error
                    // callback.
                    if (list == null || list.size() == 0) {
                        throw new JSONException("章节个数为0");
                    }

                    for (ChapterBean bean : list) {
                        if (bean != null) {
                            bean.mBookId = bookId;
                            bean.mType = type;
                            // The path comes from DownloadManager's path object for this type,
                            // keyed by the book id as a string and by the chapter id.
                            bean.mFilePath = DownloadManager.instance().createPath(type)
                                    .getResourcePath(String.valueOf(bookId), bean.mChapterId);
                        }
                    }
                    // The write happens only after a successful parse, because the throw above
                    // comes first. It runs on a separate thread, so the cache may not be written
                    // yet when onFinish runs.
                    VoiceChapterFetcher.writeChapterListAsync(cachePath, jsonStr);

                    AppState.getHandler().post(new ChapterListFinishRunnable(this, jsonStr, list));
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
