/*
 * Keeps one insertion-ordered map of zip chapter-cache downloads, one per book, keyed by the
 * chapter directory plus bookID plus ".z", all under the singleton's lock. addTask only registers
 * a task. startTask deletes any existing package file and starts the registered task. cancel and
 * startNextTask start the oldest remaining entry.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.ebk3;

import android.text.TextUtils;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.tools.FileUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ZipDownloadManager {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile ZipDownloadManager instance;

    private LinkedHashMap<String, ChapCacheZipDownload> waitingTasks;

    private ZipDownloadManager() {
        waitingTasks = new LinkedHashMap<String, ChapCacheZipDownload>();
    }

    public static ZipDownloadManager getInstance() {
        if (instance == null) {
            synchronized (ZipDownloadManager.class) {
                if (instance == null) {
                    instance = new ZipDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Empty URLs and a book that is already registered are ignored, so the first URL given for a
     * book is kept.
     */
    public synchronized void addTask(int bookID, String zipUrl) {
        if (TextUtils.isEmpty(zipUrl)) {
            return;
        }

        String zip = AppPaths.getChapDir() + bookID + ".z";
        if (waitingTasks.containsKey(zip)) {
            return;
        }

        ChapCacheZipDownload task = new ChapCacheZipDownload();
        task.init(zipUrl, zip, 0, true);
        waitingTasks.put(zip, task);
    }

    /**
     * The task is cancelled only if registered; removal and the start that follows run either way.
     */
    public synchronized void cancel(String fullPathName) {
        if (TextUtils.isEmpty(fullPathName)) {
            return;
        }

        if (waitingTasks.containsKey(fullPathName)) {
            ChapCacheZipDownload task = waitingTasks.get(fullPathName);
            task.cancel();
        }
        waitingTasks.remove(fullPathName);
        // 开始下载下一本ZIP 无论是否有正在下载
        startNextTask();
    }

    public synchronized void remove(String fullPathName) {
        if (TextUtils.isEmpty(fullPathName)) {
            return;
        }
        if (waitingTasks.containsKey(fullPathName)) {
            waitingTasks.remove(fullPathName);
        }
    }

    /**
     * Starts only the first entry in insertion order, which stays in the map until remove or
     * cancel takes it out.
     */
    public synchronized void startNextTask() {
        if (waitingTasks.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<String, ChapCacheZipDownload>> it = waitingTasks.entrySet().iterator();
        if (it.hasNext()) {
            Map.Entry<String, ChapCacheZipDownload> entry = it.next();
            entry.getValue().start();
        }
    }

    /**
     * Book ID 0 is ignored, and the package file is deleted even when no task is registered for
     * the book, in which case nothing starts.
     */
    public synchronized void startTask(int bookID) {
        if (bookID == 0) {
            return;
        }

        String zip = AppPaths.getChapDir() + bookID + ".z";
        // 删除已有的包后重新下载
        FileUtil.delete(zip);

        if (waitingTasks.containsKey(zip) == false) {
            return;
        }

        ChapCacheZipDownload task = waitingTasks.get(zip);
        task.start();
    }

}
