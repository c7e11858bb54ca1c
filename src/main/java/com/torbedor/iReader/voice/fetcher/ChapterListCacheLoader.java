/*
 * Reads a cached chapter-list file on a ThreadPool worker, where
 * VoiceChapterFetcher.loadChapterList submits it, and parses it with VoiceChapterFetcher.parse. It
 * stamps each chapter with the book id, the type and the download resource path, in the same way
 * ChapterListHttpListener does, and posts the result to the callback through CacheFinishRunnable
 * on AppState's handler.
 */
package com.torbedor.iReader.voice.fetcher;

import android.text.TextUtils;

import com.torbedor.ReadComponent.CommonLayer.Download.download.logic.DownloadManager;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.net.HttpChannel;

import java.util.List;

class ChapterListCacheLoader implements Runnable {

    final String cachePath;
    final int mode;
    final int requiredCount;
    final int bookId;
    final int type;
    final PluginBridge.ChapterListCallback callback;

    ChapterListCacheLoader(String cachePath, int mode, int requiredCount, int bookId, int type, PluginBridge.ChapterListCallback callback) {
        this.cachePath = cachePath;
        this.mode = mode;
        this.requiredCount = requiredCount;
        this.bookId = bookId;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void run() {
        String json = FileUtil.read(cachePath);

        // An empty or unreadable file ends the run with no callback of any kind, neither onFinish
        // nor onError.
        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {
            List<ChapterBean> list = VoiceChapterFetcher.parse(json);
            // A parse failure also returns silently. In NET_ONLY mode a list shorter than
            // requiredCount is dropped as well, for example 8 cached chapters with requiredCount
            // 20. Otherwise an empty list is still delivered.
            if (list == null || (mode == HttpChannel.CacheMode.NET_ONLY.getRequstType() && list.size() < requiredCount)) {
                return;
            }

            for (ChapterBean bean : list) {
                if (bean != null) {
                    bean.mBookId = bookId;
                    bean.mType = type;
                    bean.mFilePath = DownloadManager.instance().createPath(type)
                            .getResourcePath(String.valueOf(bookId), bean.mChapterId);
                }
            }

            AppState.getHandler().post(new CacheFinishRunnable(this, json, list));
        } catch (Exception e) {
            // Errors while stamping are only logged, so the callback is never told.
            LogUtil.e(e);
        }
    }
}
