/*
 * Fetches EBK3 chapter packs for one book at a time. start requests an info JSON for the book,
 * parseTaskInfo checks it, and startPackDownload runs an Ebk3PackTask that downloads a zip into
 * the cache. The pack task's onFinish unzips the chapter files into the chapter directory and then
 * either chains the next pack from the advanced start chapter or ends once an end marker or the
 * last chapter is reached. All books share one HttpChannel and one pack-task field, so cancelling
 * any path stops whatever is running. progressListener receives one event after each pack, flagged
 * true on the last one.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.ebk3;

import com.torbedor.ReadComponent.CommonLayer.Download.download.Download;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.AppStrings;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class Ebk3DownloadManager {
    /**
     * Keyed by path. Only start adds entries, and it clears the map first, so the map holds at
     * most one entry at a time.
     */
    public LinkedHashMap<String, DownloadProgressInfo> tasks= new LinkedHashMap<>();
    /**
     * A path is appended every time one of its packs finishes, repeats included, and nothing here
     * ever removes it.
     */
    private ArrayList<String> startedTaskNames = new ArrayList<>();
    private HttpChannel channel;
    private static Ebk3DownloadManager instance = null;
    private ProgressListener progressListener;
    private Ebk3PackTask packTask;

    private Ebk3DownloadManager() {
    }

    /**
     * Registering the info before the info request is sent lets hasTask and the duplicate check in
     * start see the book while that request is still in flight.
     */
    private DownloadProgressInfo createTaskInfo(int bookType, String pathName, int bookId, int maxChapId, int startChapId, String downUrl) {
        DownloadProgressInfo info = new DownloadProgressInfo();
        info.bookType = bookType;
        info.pathName = pathName;
        info.downUrl = downUrl;
        info.maxChapId = maxChapId;
        info.bookId = bookId;
        info.startChapId = bookId;
        info.startIndex = bookId;
        tasks.put(pathName, info);
        return info;
    }

    private void parseTaskInfo(String response, final DownloadProgressInfo info) {
        // Hidden first, so the loading dialog closes on both the success path and the error path.
        AppState.hideProgressDialog();
        try {
            JSONObject json = new JSONObject(response);
            int code = json.getInt("code");
            String msg = json.optString("msg", "");
            // A missing body, type, downUrl, assetInfo or fileName throws inside the try block and
            // ends in the same catch as the explicit rejection.
            JSONObject body = json.optJSONObject("body");
            int maxChapId = body.optInt("maxChapId", 0);
            int type = body.getInt("type");
            String downUrl = body.getString("downUrl");
            String assetInfo = body.getString("assetInfo");
            String fileName = body.getString("fileName");
            int downloadCount = body.optInt("downloadCount", 0);

            info.maxChapId = maxChapId;
            info.downUrl = downUrl;
            // An absent maxChapId defaults to 0, so any positive bookId is rejected here along
            // with a nonzero code or type 0.
            if (code != 0 || info.bookId > maxChapId || type == 0) {
                throw new Exception();
            }
            // This runs only after maxChapId and downUrl are copied into info, because the pack
            // URL is built from downUrl.
            startPackDownload(info);
        } catch (Exception e) {
            // On any failure the entry is dropped, so hasTask turns false and a new start for this
            // path is accepted.
            tasks.remove(info.pathName);
            AppState.showToast(AppStrings.tipDownloadInfoError);
        }
    }

    private void startPackDownload(DownloadProgressInfo info) {
        packTask = new Ebk3PackTask(info);
        // The pack path is the cache directory plus bookType plus ".pack". It is deleted first so
        // each pack begins with no leftover file.
        String packCacheDirName = AppPaths.getCacheDir() + info.bookType + ".pack";
        FileUtil.delete(packCacheDirName);
        String url = info.downUrl + "&startChapID=" + info.startChapId;
        // The packTask field is replaced on each call, so cancelTask always reaches the newest
        // pack in the chain.
        packTask.init(UrlBuilder.appendURLParam(url), packCacheDirName, 0, true);
        packTask.start();
    }

    public static Ebk3DownloadManager getInstance() {
        if (instance == null) {
            synchronized (Ebk3DownloadManager.class) {
                instance = new Ebk3DownloadManager();
            }
        }
        return instance;
    }

    /**
     * The shared channel and the current pack are stopped whatever pathName is given; only that
     * path's entry is removed from tasks.
     */
    public synchronized void cancelTask(String pathName) {
        if (channel != null) {
            channel.cancel();
        }

        if (packTask != null) {
            packTask.cancel();
        }
        tasks.remove(pathName);

        if (packTask != null) {
            packTask.cancel();
        }
    }

    public boolean hasStarted(String bookName) {
        // Becomes true once any pack for the path has finished, because onFinish records the name
        // before it checks the unzip result or cancellation.
        return startedTaskNames.contains(bookName);
    }

    public boolean hasTask(String pathName) {
        return tasks.containsKey(pathName);
    }

    public synchronized void setEBK3DownloadProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public synchronized void start(final int bookType, int bookId, String pathName, int startChapId) {
        // A path that is already queued is refused with a toast, and nothing is cancelled.
        if (tasks.containsKey(pathName)) {
            AppState.showToast(AppStrings.tipTaskExists);
            return;
        }
        // The channel and pack are shared, so this also stops any other book's running download,
        // and its entry goes with it.
        cancelTask(pathName);
        tasks.clear();
        final DownloadProgressInfo info = createTaskInfo(bookType, pathName, bookId, 0, 0, "");
        channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel c, int what, Object msg) {
                switch (what) {
                    // Event 5 passes the response string to parseTaskInfo, and event 0 cancels the
                    // task and shows a network error; all other events are ignored.
                    case 5:
                        parseTaskInfo((String) msg, info);
                        break;
                    case 0:
                        cancelTask(info.pathName);
                        AppState.hideProgressDialog();
                        AppState.showToast(AppStrings.tipNetworkError);
                        break;
                }
            }
        });
        // The info request uses bookType as its bid parameter.
        String url = UrlBuilder.baseUrl + "/download/ebk3/info?bid=" + info.bookType;
        // Cancelling the loading dialog cancels the task, which also stops the shared channel.
        AppState.showProgressDialog(AppStrings.tipLoading, new AppState.DialogCancelListener() {
            @Override
            public void onCancel(Object obj) {
                cancelTask(info.pathName);
            }
        }, pathName);
        channel.getUrlString(UrlBuilder.appendURLParam(url));
    }

    /**
     * One task per pack, but taskInfo is shared across the chained packs, so the start chapter,
     * maxChapId and downloadedChapCount carry over from pack to pack.
     */
    private class Ebk3PackTask extends Download {
        private DownloadProgressInfo taskInfo;
        private boolean cancelled;
        private boolean reachedEnd = false; // 下载的pack是否包含结束标识

        protected Ebk3PackTask(DownloadProgressInfo taskInfo) {
            this.taskInfo = taskInfo;
            cancelled = false;
        }

        /**
         * 返回结果true表示全部解压成功。
         */
        private boolean unzipChapters(String pathName, String dir, int bookType) {
            byte[] buffer = new byte[4096];
            boolean success = false;
            boolean unzipped = false;
            // Starts at the current start chapter, so it only moves when a higher chapter arrives.
            int maxChapId = taskInfo.startChapId;
            try {
                File file = new File(pathName);
                InputStream inputStream = new FileInputStream(file);
                ZipInputStream zipStream = new ZipInputStream(inputStream);
                ZipEntry zipEntry = null;
                boolean failed = false;
                while ((zipEntry = zipStream.getNextEntry()) != null) {
                    // ../避免被攻击
                    String fileName = zipEntry.getName();
                    // Entries whose names contain "../" are skipped, so no chapter file is written
                    // from them.
                    if (fileName.contains("../")) {
                        continue;
                    }
                    if (fileName.equalsIgnoreCase("end")) {
                        reachedEnd = true;
                        continue;
                    }

                    if (!dir.endsWith("/")) {
                        dir += File.separator;
                    }

                    File f = null;
                    try {
                        String[] strs = fileName.split("_");
                        int bookId = Integer.parseInt(strs[0]);
                        int chapId = Integer.parseInt(strs[1].substring(0, strs[1].indexOf(".cap")));
                        if (!reachedEnd) {
                            // Once the end flag is set it stays set; a chapter at or past the
                            // known maxChapId also marks the end.
                            reachedEnd = chapId >= taskInfo.maxChapId;
                        }
                        if (chapId > maxChapId) {
                            maxChapId = chapId;
                        }
                        // The count goes up for each entry that parses, before its file is
                        // written, so an entry that fails to write is still counted.
                        taskInfo.downloadedChapCount++;
                        f = new File(AppPaths.getChapPathName(bookId, chapId - 1));
                        if (!zipEntry.isDirectory()) {// 判断是否为文件夹
                            if (!f.exists()) {
                                f.getParentFile().mkdirs();
                            }
                            f.createNewFile();
                            FileOutputStream fos = new FileOutputStream(f);
                            int length = 0;
                            while (true) {
                                length = zipStream.read(buffer, 0, buffer.length);
                                if (length == -1) {
                                    break;
                                }
                                fos.write(buffer, 0, length);
                            }
                            fos.close();
                        } else if (!f.exists()) {
                            f.mkdirs();
                        }
                        unzipped = true;
                    } catch (IOException e) {
                        LogUtil.e(e);
                        if (f != null && f.exists()) {
                            f.delete();// 删除可能下载一半的
                        }
                        // The first write error stops the whole loop, and the partial file has
                        // already been removed.
                        failed = true;
                        break;
                    }
                }
                zipStream.close();
                inputStream.close();
                success = !failed;
            } catch (Exception e) {
                LogUtil.e(e);
                success = false;
            }
            // If no chapter beyond the start arrived, maxChapId is pinned to the start and onFinish
            // stops the chain. Otherwise the next pack starts at the highest chapter received:
            // start 10 with chapters 11..20 gives startChapId 20.
            if (taskInfo.startChapId == maxChapId) {
                taskInfo.maxChapId = maxChapId;
                reachedEnd = true;
            } else {
                taskInfo.startChapId = maxChapId;
            }
            // True only when no write failed and at least one entry was written; a pack that holds
            // only skipped entries or "end" returns false.
            return success && unzipped;
        }

        @Override
        public void cancel() {
            // The flag is set before the base cancel, so an onFinish that runs afterwards takes
            // the early-return branch.
            cancelled = true;
            super.cancel();
        }

        @Override
        protected void onError() {
            super.onError();
            // Cancelling by path also stops the shared channel and pack and drops the entry before
            // the error toast is shown.
            Ebk3DownloadManager.getInstance().cancelTask(taskInfo.pathName);
            AppState.showToast(AppStrings.tipDownloadError);
        }

        @Override
        protected void onFinish() {
            boolean unzipped = unzipChapters(mDownloadInfo.filePathName, AppPaths.getChapDir(), taskInfo.bookType);
            startedTaskNames.add(taskInfo.pathName);
            if (!unzipped) {
                // The pack file is deleted only when unzipping did not fully succeed; a good pack
                // stays until the next startPackDownload deletes it.
                FileUtil.delete(mDownloadInfo.filePathName);
            }
            if (cancelled) {
                // Drops only its own entry: the shared channel and pack may already belong to the
                // download that cancelled this one.
                tasks.values().remove(taskInfo);
                return;
            }
            // Skips chapters that are already present by advancing startChapId until
            // needDownloadChap reports index startChapId - 1 as needed.
            while(!com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.Ebk3Book.needDownloadChap(taskInfo.pathName, taskInfo.startChapId - 1)){
                taskInfo.startChapId++;
            }
            taskInfo.endIndex = taskInfo.maxChapId;
            taskInfo.currentIndex = taskInfo.startChapId - 1;
            // Finishing removes the entry and sends the final event flagged true; otherwise the
            // listener gets a progress event and the next pack starts from the advanced
            // startChapId.
            if (reachedEnd || taskInfo.startChapId > taskInfo.maxChapId) {
                Ebk3DownloadManager.this.cancelTask(taskInfo.pathName);
                if (progressListener != null) {
                    progressListener.onEventProgress(taskInfo, true);
                }
                return;
            }

            if (progressListener != null) {
                progressListener.onEventProgress(taskInfo, false);
            }
            startPackDownload(taskInfo);
        }
    }

}
