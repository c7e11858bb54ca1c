/*
 * Saves the current ChapterBean as JSON to a per-book play-task file so that playback can later
 * resume. It saves when a chapter finishes loading, when the state becomes 0 or 4, and at most
 * once every 30 seconds on position updates. Event-driven saves run in order on one HandlerThread,
 * while the static save writes on the caller's thread. Thirty seconds after a 0 or 4 state, tasks
 * are uploaded if the state is still 0 or 4 and local listen time is over 60. Loading another
 * chapter of the same book deletes the stored file.
 */
package com.torbedor.iReader.voice.media;

import android.accounts.NetworkErrorException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.ReadComponent.CommonLayer.Download.download.logic.DownloadManager;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.task.TaskManager;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.JsonUtil;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.exception.MediaException;
import com.torbedor.iReader.voice.fee.ClubFeeHelper;

/**
 * 播放进度保存：播放中每30秒保存一次，加载章节完成、暂停及停止时保存
 **/
public class PlayProgressSaver implements MediaListener {

    private long lastSaveTime;

    private HandlerThread saveThread;
    private Handler saveHandler;

    /**
     * The path depends on the task type and book id, so each book keeps one file that each save
     * overwrites. A null task or empty JSON writes nothing.
     */
    public static void save(final ChapterBean task) {
        if (task != null) {
            String json = JsonUtil.toJSONString(task);
            if (!TextUtils.isEmpty(json)) {
                String path = DownloadManager.instance().createPath(task.mType).getPlayTaskPath(task.mBookId + "");
                FileUtil.writeFile(json.getBytes(), path);
            }
        }
    }

    public PlayProgressSaver() {
        Handler defaultHandler = new Handler(Looper.getMainLooper());

        // All event-driven saves go through this one thread, so writes to the same book file never
        // overlap.
        saveThread = new HandlerThread("进度保存线程");
        saveThread.start();
        saveHandler = new Handler(saveThread.getLooper());
    }

    @Override
    public void loadPlayTasker(int bookId, int chapterId) {
        // Compares with the last task PlayController holds for the book: stored chapter 12 and
        // request 13 deletes the file, while request 12 keeps it.
        ChapterBean task = PlayController.getInstance().getLastPlayTasker(bookId);
        if (task != null && task.mChapterId != chapterId) {
            String path = DownloadManager.instance().createPath(task.mType).getPlayTaskPath("" + bookId);
            FileUtil.delete(path);
        }
    }

    @Override
    public void loadFeeTasker(ChapterBean task) {
    }

    @Override
    public void loadFeeTaskerFinish(ChapterBean task) {
    }

    @Override
    public void loadPlayTaskerFinish(ChapterBean task, String defBookName) {
        // The recent key is updated before the file is written, on the calling thread.
        ClubFeeHelper.getInstance().updateRecentKey(task.mBookId, task.mChapterId);
        save(task);
    }

    @Override
    public void onPlayerStateChanged(final ChapterBean task, String defBookName, int playState) {
        if (task == null)
            return;

        if (playState == 3) {
            onPlayStarted(task);
        } else if (playState == 0 || playState == 4) {
            // Both runnables go to the same save thread, so the save always runs before the
            // delayed upload check.
            saveHandler.post(new Runnable() {
                @Override
                public void run() {
                    save(task);
                }
            });

            saveHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The state is read again after 30 seconds, so if it is no longer 0 or 4, for
                    // example because playback restarted after a pause, no upload happens.
                    int state = PlayController.getInstance().getPlayState();
                    if ((state == 4 || state == 0) && PluginBridge.getLocalAllListenTime() > 60) {
                        TaskManager.getInstance().uploadTasks();
                    }
                }
            }, 30 * 1000);
        }
    }

    // 开始播放时调用，当前无处理
    private void onPlayStarted(ChapterBean task) {

    }

    public long getUnsavedListenTime() {
        return 0;
    }

    public void saveListenTime() {

    }

    @Override
    public void onPlayPositionChanged(final ChapterBean task, int position) {
        // lastSaveTime starts at 0, so the first update always saves. Updates at 0 s, 10 s and 31
        // s save at 0 and 31 only. The timestamp is shared across chapters.
        if (System.currentTimeMillis() - lastSaveTime > 30 * 1000) {
            saveHandler.post(new Runnable() {
                @Override
                public void run() {
                    save(task);
                }
            });

            lastSaveTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onMediaError(int errorType, int resid, Exception ex) {
        // Only a MediaException leads to a toast, which shows its own message; other exceptions
        // show nothing.
        boolean isMediaEx = ex instanceof MediaException;
        String msg = isMediaEx ? ex.getMessage() : (ex instanceof NetworkErrorException ? AppState.getString(R.string.reminder_update_fail) : ex.getMessage());
        if (isMediaEx) {
            AppState.showToast(msg);
        }
    }

    @Override
    public void onCompletion(ChapterBean task) {
    }

    @Override
    public void cancel(int type, int requestId) {
    }

    @Override
    public void setWeight(int weight) {
    }

    @Override
    public int getWeight() {
        // Always 0, below the adapter default of 1, so WeightComparator sorts this listener ahead
        // of any listener that keeps the default weight.
        return 0;
    }

    @Override
    public void onBufferingProgressChanged(ChapterBean task, int percent) {
    }

    @Override
    public void onMediaParepared(ChapterBean task, int duration) {

    }

    public void onAfterAccountChange(String account, String password) {
    }
}
