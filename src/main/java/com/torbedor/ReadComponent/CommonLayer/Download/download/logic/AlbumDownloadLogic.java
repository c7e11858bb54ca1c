/*
 * Download processor for audio albums, bound to the type and source given at construction. Fees,
 * pause and resume go to the shared ClubFeeHelper instance, book and chapter lookups go to
 * VoiceChapterFetcher, and file and path helpers come from DownloadManager keyed by type. The
 * asset query fetches a JSON list from the network and posts the result to mainHandler. A cached
 * chapter JSON is parsed on its own thread, and each chapter whose file is already downloaded is
 * marked FINISH. The list is then posted to the AppState handler, and a fresh chapter list is
 * requested from the server.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download.logic;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.batch.model.AssetsAudio;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.JsonUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.voice.base.FeeCallback;
import com.torbedor.iReader.voice.down.DownloadStatus;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.fee.ClubFeeHelper;
import com.torbedor.iReader.voice.fee.FeeResult;
import com.torbedor.iReader.voice.fetcher.VoiceChapterFetcher;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumDownloadLogic extends DownloadProcessor {
    public AlbumDownloadLogic(int type, int source) {
        super(type, source);
    }

    @Override
    public void fee(boolean calledByUI, int chapterId, String tt, final int feeType, final FeeCallback<FeeResult> callback) {
        // Wraps the single id in a one-element list so that both fee overloads end in the same
        // ClubFeeHelper call.
        ArrayList<Integer> chapterIds = new ArrayList<>(1);
        chapterIds.add(chapterId);
        fee(calledByUI, chapterIds, tt, feeType, callback);
    }

    @Override
    public FileManager getFileManager() {
        return DownloadManager.instance().createFileManager(type);
    }

    @Override
    public PathProvider getStroageManager() {
        return DownloadManager.instance().createPath(type);
    }

    @Override
    public void insertBookShelf(int albumId, String albumTitle, int type, String tag) {
        // The type parameter hides the processor's own type field, so the shelf entry uses the
        // caller's type; the map keys are albumId, albumName and player.
        HashMap<String, String> map = new HashMap<>();
        map.put("albumId", String.valueOf(albumId));
        map.put("albumName", albumTitle);
        map.put("player", tag);
        VoiceChapterFetcher.insertBook(type, map);
    }

    @Override
    public void loadBookInfo(int bookId, PluginBridge.BookInfoCallback callback) {
        VoiceChapterFetcher.loadBookInfo(type, source, bookId, callback);
    }

    @Override
    public void loadChapterList(int albumId, PluginBridge.ChapterListCallback callback) {
        // Uses the processor's type and source; the albumId argument is passed as the last
        // argument.
        VoiceChapterFetcher.loadChapterList(type, source, -1, 0, callback, albumId);
    }

    @Override
    public void loadChapterListFromJson(int albumId, int chapterId, String jsonStr, PluginBridge.ChapterListCallback callback) {
        // Null or empty JSON fails at once on the caller's thread with a null error, and no parse
        // thread is started.
        if (StringUtil.isEmptyNull(jsonStr)) {
            callback.onError(null);
            return;
        }
        // Every call starts a new raw Thread; the callback is later posted back by the task.
        new Thread(new ChapterJsonParseTask(this, jsonStr, callback, chapterId)).start();
    }

    @Override
    public void pause() {
        // ClubFeeHelper is a singleton, so pausing here affects the helper's state for every user
        // of it.
        ClubFeeHelper.getInstance().onPause();
    }

    @Override
    public void queryAsset(final FeeCallback<List<Integer>> callback) {
        // The URL is the type's asset URL with the common parameters, followed by reqType and id;
        // for example, type 3 and source 1001 end in "&reqType=3&id=1001".
        StringBuilder assetUrl = new StringBuilder(
                UrlBuilder.appendURLParam(UrlBuilder.getVoiceAssetUrl(type)));
        assetUrl.append("&").append("reqType").append("=").append(type)
                .append("&").append("id").append("=").append(source);
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int event, Object obj) {
                // Only events 0 and 5 are handled, so for any other event the callback is never
                // called; each outcome is posted to mainHandler rather than run on the HTTP
                // thread.
                switch (event) {
                    case 0:
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onActionFailed(null);
                            }
                        });
                        break;
                    case 5:
                        String json = (String) obj;
                        try {
                            // A null parse result and a parse exception both end in
                            // onActionFailed(null); only a non-null object yields its assetList.
                            final AssetsAudio audio = JsonUtil.parseObject(json, AssetsAudio.class);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (audio != null) {
                                        callback.onActionSuccess(audio.assetList);
                                    } else {
                                        callback.onActionFailed(null);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            LogUtil.e(e);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onActionFailed(null);
                                }
                            });
                        }

                        break;
                }
            }
        });
        // NET_ONLY bypasses any cached copy, so each query reaches the network.
        ch.getUrlString(assetUrl.toString(), HttpChannel.CacheMode.NET_ONLY.ordinal(), 1);

    }

    @Override
    public boolean queryBookExist(int bookId, int type) {
        return VoiceChapterFetcher.queryBookExist(bookId, type);
    }

    @Override
    public void resume() {
        // Resumes with this processor's source and type and a false flag.
        ClubFeeHelper.getInstance().onResume(source, -1, type, false);
    }

    @Override
    public void fee(boolean calledByUI, ArrayList<Integer> chapters, String ext, int fromType, FeeCallback<FeeResult> callback) {
        // All fee requests, including the single-chapter overload, go out here with the
        // processor's type and source.
        ClubFeeHelper.getInstance().feeAsync(type, source, chapters, ext, fromType, calledByUI, 0, callback);

    }

    /**
     * Holds every input as a final field, so the worker thread and the posted tasks read the same
     * values without sharing mutable state.
     */
    class ChapterJsonParseTask implements Runnable {

        final AlbumDownloadLogic owner;
        final String json;
        final PluginBridge.ChapterListCallback callback;
        final int startChapter;

        ChapterJsonParseTask(AlbumDownloadLogic divdeInfo, String json, PluginBridge.ChapterListCallback callback, int startChapter) {
            this.owner = divdeInfo;
            this.json = json;
            this.callback = callback;
            this.startChapter = startChapter;
        }

        @Override
        public void run() {
            List<ChapterBean> chapters = null;
            try {
                // A malformed string is logged and leaves chapters null, which sends the error
                // path below.
                chapters = JSON.parseArray(json, ChapterBean.class);
            } catch (Exception e) {
                LogUtil.e(e);
            }
            if (chapters != null) {
                boolean isDownloaded = false;
                for (ChapterBean chapter : chapters) {
                    // Type and book id are overwritten from the owner before the lookup, so
                    // download state is checked against this processor's ids and not against
                    // values in the JSON.
                    chapter.mType = owner.type;
                    chapter.mBookId = owner.source;
                    isDownloaded = BatchDownloaderManager.instance().isDownloaded(chapter.mBookId, chapter.mChapterId, chapter.mType);
                    // Only chapters found on disk are changed; the others keep whatever status the
                    // JSON gave them.
                    if (isDownloaded) {
                        chapter.mStatus = DownloadStatus.FINISH;
                    }
                }
                // The result is posted to the AppState handler, so onFinish runs on that handler's
                // thread and not on the worker.
                AppState.getHandler().post(new ChapterListDeliverTask(this, chapters));
            } else {
                AppState.getHandler().post(new ChapterListErrorTask(this));
            }
            //获取最新的服务器节目信息
            VoiceChapterFetcher.loadChapterList(owner.type, owner.source, startChapter, 0, null, HttpChannel.CacheMode.CACHE_ELSE_NET.getRequstType());
        }

        /**
         * Reports a parse failure with a null error on the handler's thread.
         */
        class ChapterListErrorTask implements Runnable {

            final ChapterJsonParseTask parent;

            ChapterListErrorTask(ChapterJsonParseTask task) {
                this.parent = task;
            }

            @Override
            public void run() {
                parent.callback.onError(null);
            }

        }

        class ChapterListDeliverTask implements Runnable {

            final ChapterJsonParseTask parent;
            final List chapterBeans;

            ChapterListDeliverTask(ChapterJsonParseTask task, List chapterBeans) {
                this.parent = task;
                this.chapterBeans = chapterBeans;
            }

            @Override
            public void run() {
                // Passes the owner's source and type, the raw JSON and the parsed list, in which
                // downloaded chapters are now marked FINISH.
                parent.callback.onFinish(parent.owner.source, parent.owner.type, parent.json, chapterBeans);
            }
        }

    }


}
