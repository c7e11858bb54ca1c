/*
 * Keeps one in-memory registry of file download tasks, keyed by file path and mirrored to a
 * DownloadTaskStore. The store fills the registry when the singleton is first built and is updated
 * on each add, save or remove. Callers add a FileDownloadInfor to get or refresh a task, then
 * start, pause, cancel or remove it by that key. Query methods filter the registry by property
 * type, download status or auto-download flag. The protected hooks queueTask, notifyTaskUpdate and
 * onChangeStatus look up a task by key and pass a numeric event code to the current
 * UIEventListener. At most three APK tasks run at once; the rest wait until startAPKWaitingTask
 * starts them.
 */
package com.torbedor.iReader.fileDownload;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torbedor.ReadComponent.CommonLayer.Download.download.Download;
import com.torbedor.ReadComponent.CommonLayer.Download.download.logic.DownloadManager;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.DB.TmpBookPreferences;
import com.torbedor.iReader.idea.ActionBroadcasts;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileDownloadManager {

    /**
     * Written only inside the synchronized block of getInstance; volatile lets the unlocked first
     * null check read the reference written under the lock.
     */
    private static volatile FileDownloadManager instance;

    /**
     * Insertion-ordered, so every query and start loop visits tasks in the order they were first
     * added. All reads and writes happen while holding this manager's monitor, either through
     * synchronized methods or through synchronized blocks in the hooks.
     */
    private LinkedHashMap<String, FileDownload> tasks = new LinkedHashMap<String, FileDownload>();
    /**
     * Persistent copy of the registry; every add, save and removal here is repeated on it so the
     * two stay in step.
     */
    private DownloadTaskStore taskStore;
    private UIEventListener listener;

    /**
     * Loads the stored tasks before installing the default listener, so the registry is already
     * filled when getInstance hands out the manager.
     */
    private FileDownloadManager() {
        this.taskStore = new DownloadTaskStore();
        taskStore.loadTasks(tasks);
        setDefaultDownloadListener();
    }

    /**
     * Returns null, not an empty list, when the registry is empty; when tasks exist but none has
     * the status, the list is empty. Callers such as hasRunTask and the static onCallServer
     * therefore check for null first.
     */
    private ArrayList<FileDownload> tasksWithStatus(int downloadStatus) {
        if (tasks.isEmpty())
            return null;
        final ArrayList<FileDownload> result = new ArrayList<FileDownload>();
        for (Download task :
                tasks.values()) {
            if (task.mDownloadInfo.downloadStatus == downloadStatus) {
                result.add((FileDownload) task);
            }
        }
        return result;
    }

    /**
     * Builds a BookItem for a downloaded book file and inserts it into the book database. Any
     * exception is logged and swallowed, so a failed insert is not reported to the caller.
     */
    private void saveBookToShelf(FileDownloadInfor property) {
        if (property == null)
            return;
        try {
            String path = property.mDownload_INFO.filePathName;
            String coverPathName = AppPaths.getCoverPathName(path);
            // The type is 24 only when the extension is zyepub, ignoring case, and 9 otherwise:
            // book.EBK3 gives 9, a.zyepub gives 24, and a.txt also gives 9.
            int type = "ebk3".equalsIgnoreCase(FileUtil.getExt(path))
                    || !"zyepub".equalsIgnoreCase(FileUtil.getExt(path)) ? 9 : 24;

            BookItem item = new BookItem(path);
            // A cover kept at the older path is renamed to the current cover path first.
            // mCoverPath names the new path even when there was no old cover or the rename fails.
            File coverBook = new File(AppPaths.getCoverPathByOld(path));
            File coverAll = new File(coverPathName);
            if (coverBook.exists()) {
                coverBook.renameTo(coverAll);
            }
            item.mCoverPath = coverPathName;
            item.mType = type;
            FileInforExt fileInfor = property.mFileInforExt;
            if (fileInfor != null) {
                try {
                    // FileInforExt.get returns an empty string for a missing key, so a missing or
                    // non-numeric bookId makes parseInt throw; the catch then leaves mBookID
                    // unassigned.
                    item.mBookID = Integer.parseInt(fileInfor.get("bookId"));
                } catch (Exception e) {
                }
            }
            item.mReadTime = System.currentTimeMillis();
            item.mClass = "\u4e66\u67b6";
            // Bookshelf-book downloads are marked with source 2; every other property type gets 0.
            item.mBookSrc = (property.mType == FileDownloadInfor.PROPERTY_TYPE_BOOKSHELF_BOOK) ? 2 : 0;
            DBAdapter.getInstance().insertBook(item);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Returns true and calls waiting() on the task when three APK tasks are already in run status,
     * which makes start return null without starting it. Non-APK tasks always return false. With
     * two running APKs the count stops at 2 and the task may start; a third running APK takes the
     * count to 3 and triggers waiting().
     */
    private boolean waitIfApkLimitReached(FileDownload task) {
        boolean apkLimitReached = false;
        if (task.mFileProperty != null && task.mFileProperty.mType == FileDownloadInfor.PROPERTY_TYPE_APK) {
            // at most three APK downloads run at the same time
            int currentApkCount = 0;
            for (Map.Entry<String, FileDownload> entry : tasks.entrySet()) {
                FileDownload t = entry.getValue();
                FileDownloadInfor p = t.mFileProperty;
                if (p.mType == FileDownloadInfor.PROPERTY_TYPE_APK && p.mDownload_INFO.downloadStatus == Download.STATUS_RUN) {
                    currentApkCount++;
                    if (currentApkCount >= 3) {
                        task.waiting();
                        apkLimitReached = true;
                        break;
                    }
                }
            }
        }
        return apkLimitReached;
    }

    /**
     * Sends event 5 and then event 4 for the same property. Nothing is sent when there is no
     * listener or no property.
     */
    private void notifyStatusChanged(FileDownloadInfor property) {
        if (listener != null && property != null) {
            listener.onUIEvent(property, 5);
            listener.onUIEvent(property, 4);
        }
    }

    /**
     * Only types 26 and 27 with a non-empty key get a path: the base path DownloadManager creates
     * for that type, then "fils/", then the key. Every other case returns an empty string.
     */
    public static String getFilePath(int type, String key) {
        if (26 == type || 27 == type) {
            if (!StringUtil.isEmptyNull(key)) {
                return DownloadManager.instance().createPath(type).getBasePath()
                        + "fils/" + key;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * The lock is taken only while instance is still null. The second check inside it returns an
     * instance that another thread created in the meantime, so only one manager is built.
     */
    public static FileDownloadManager getInstance() {
        if (null == instance) {
            synchronized (FileDownloadManager.class) {
                if (null != instance) {
                    return instance;
                } else {
                    instance = new FileDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Types 26 and 27 put the type into the key: type 26 with book 100 gives
     * sp_bkshelf_recommend_bk_26_100. Any other type gives sp_bkshelf_recommend_bk100, with no
     * separator.
     */
    public static String getRecommendSpKey(int type, int bookID) {
        if (26 == type || 27 == type) {
            return "sp_bkshelf_recommend_bk_" + type + "_" + bookID;
        }
        return "sp_bkshelf_recommend_bk" + bookID;
    }

    /**
     * Removes the task from the store only when the map actually held it. The returned flag is
     * what removeRecommedDb uses to decide whether to write its timestamp.
     */
    private boolean removeTaskInternal(String filePath) {
        if (tasks.remove(filePath) != null) {
            taskStore.removeTask(filePath);
            return true;
        }
        return false;
    }

    /**
     * For a path already registered, keeps the existing task object and hands the new property to
     * its switchValue, so holders of that task keep the same instance; otherwise a new task is
     * created. Either way the task is put back in the map and saved to the store. A null property
     * returns null and changes nothing.
     */
    public synchronized FileDownload add(FileDownloadInfor property) {
        if (property == null) {
            return null;
        }
        FileDownload task = null;
        if (tasks.containsKey(property.getFilePath())) {
            task = tasks.get(property.getFilePath());
            task.mFileProperty.switchValue(property);
        } else {
            task = new FileDownload(property);
        }

        tasks.put(property.mDownload_INFO.filePathName, task);
        taskStore.saveTask(task);
        return task;
    }

    /**
     * Looks the task up under the lock but calls the store and listener outside it, so a slow
     * listener does not hold the manager's monitor. The task is added to the store even without a
     * listener; only the event code 1 depends on one.
     */
    protected void queueTask(String keySave) {
        FileDownload task;
        synchronized (this) {
            task = tasks.get(keySave);
        }
        if (task == null) {
            return;
        }
        taskStore.addTask(task);
        if (listener == null) {
            return;
        }
        listener.onUIEvent(task.mFileProperty, 1);
    }

    /**
     * Cancels with notification but leaves the task in the registry and the store.
     */
    public synchronized FileDownload cancel(String filePath) {
        return cancel(true, filePath);
    }

    /**
     * Empty or unknown keys are ignored. Unlike start, this path does not apply the three-APK
     * limit before calling resumeOrStart.
     */
    public synchronized void changeStatus(String urlKey) {
        if (StringUtil.isEmptyNull(urlKey)) {
            return;
        }
        if (!tasks.isEmpty() && tasks.containsKey(urlKey)) {
            FileDownload task = tasks.get(urlKey);
            task.resumeOrStart();
        }
    }

    /**
     * Gathers every bookshelf-book task from the auto-download and non-auto-download lists
     * together. Each one whose file exists on disk is inserted through saveBookToShelf. Nothing is
     * inserted when no application context is set.
     */
    public synchronized void checkBookAndDeleteRecord() {
        // This local list shadows the tasks field for the rest of the method.
        ArrayList<FileDownloadInfor> tasks = new ArrayList<FileDownloadInfor>();
        ArrayList<FileDownloadInfor> autoDownloadBooks = getFileAutoDownloadPropertys(FileDownloadInfor.PROPERTY_TYPE_BOOKSHELF_BOOK);
        ArrayList<FileDownloadInfor> unAutoDownloadBooks = getFileNoneAutoDownloadPropertys(FileDownloadInfor.PROPERTY_TYPE_BOOKSHELF_BOOK);
        if (autoDownloadBooks != null && !autoDownloadBooks.isEmpty()) {
            tasks.addAll(autoDownloadBooks);
        }
        if (unAutoDownloadBooks != null && !unAutoDownloadBooks.isEmpty()) {
            tasks.addAll(unAutoDownloadBooks);
        }
        final int size = tasks.size();
        if (AppState.getAppContext() == null) {
            return;
        }
        for (int i = 0; i < size; i++) {
            FileDownloadInfor property = tasks.get(i);
            if (FileUtil.isExist(property.getFilePath())) {
                saveBookToShelf(property);
            }
        }
    }

    /**
     * The listener is checked before the lookup, so without one no lock is taken. Known tasks
     * produce event code 3.
     */
    protected void notifyTaskUpdate(String key) {
        if (listener == null) {
            return;
        }
        FileDownload task;
        synchronized (this) {
            task = tasks.get(key);
        }
        if (task == null) {
            return;
        }
        listener.onUIEvent(task.mFileProperty, 3);
    }

    /**
     * Writes one task's current state to the store; an unknown key is ignored.
     */
    protected synchronized void persistTask(String key) {
        FileDownload task = tasks.get(key);
        if (task == null) {
            return;
        }
        if (taskStore != null) {
            taskStore.saveTask(task);
        }
    }

    /**
     * Returns the first task of the given type, in insertion order, whose show name equals the day
     * font family in the current read settings. Returns null when the registry is empty or nothing
     * matches.
     */
    public synchronized FileDownloadInfor getCurrentFontInfo(int type) {
        if (tasks.isEmpty()) {
            return null;
        }
        for (Map.Entry<String, FileDownload> entry : tasks.entrySet()) {
            FileDownload t = entry.getValue();
            FileDownloadInfor p = t.mFileProperty;
            if (p.mType == type) {
                if (p.mShowName.equals(ReadSettingsManager.getInstance().getReadConfig().dayFontFamily)) {
                    return t.mFileProperty;
                }
            }

        }
        return null;
    }

    /**
     * Returns null for an empty registry; otherwise returns a possibly empty list of properties of
     * this type whose mAutoDownload is true.
     */
    public synchronized ArrayList<FileDownloadInfor> getFileAutoDownloadPropertys(
            int type) {
        if (tasks.isEmpty())
            return null;
        ArrayList<FileDownloadInfor> result = new ArrayList<FileDownloadInfor>();
        Iterator<Map.Entry<String, FileDownload>> iterator = tasks.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, FileDownload> entry = iterator.next();
            FileDownloadInfor property = entry.getValue().mFileProperty;
            if (property.mType == type && property.mAutoDownload) {
                result.add(property);
            }
        }
        return result;
    }

    /**
     * Mirror of getFileAutoDownloadPropertys, keeping the properties whose mAutoDownload is false.
     */
    public synchronized ArrayList<FileDownloadInfor> getFileNoneAutoDownloadPropertys(
            int type) {
        if (tasks.isEmpty())
            return null;
        ArrayList<FileDownloadInfor> result = new ArrayList<FileDownloadInfor>();
        Iterator<Map.Entry<String, FileDownload>> iterator = tasks.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, FileDownload> entry = iterator.next();
            FileDownloadInfor property = entry.getValue().mFileProperty;
            if (property.mType == type && !property.mAutoDownload) {
                result.add(property);
            }
        }
        return result;
    }

    /**
     * Returns every property of the given type in insertion order, or null when the registry is
     * empty.
     */
    public synchronized ArrayList<FileDownloadInfor> getFilePropertys(int type) {
        if (tasks.isEmpty())
            return null;
        ArrayList<FileDownloadInfor> result = new ArrayList<FileDownloadInfor>();
        Iterator<Map.Entry<String, FileDownload>> iterator = tasks.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, FileDownload> entry = iterator.next();
            FileDownloadInfor property = entry.getValue().mFileProperty;
            if (property.mType == type) {
                result.add(property);
            }
        }
        return result;
    }

    /**
     * Returns null for an empty key, an unknown key, or a key mapped to a null task.
     */
    public synchronized FileDownloadInfor getProperty(String urlKey) {
        if (StringUtil.isEmptyNull(urlKey)) {
            return null;
        }
        if (!tasks.isEmpty() && tasks.containsKey(urlKey)) {
            if (tasks.get(urlKey) != null) {
                return tasks.get(urlKey).mFileProperty;
            }
        }
        return null;
    }

    /**
     * Counts APK tasks in run status and skips tasks that lack download info or a property.
     * getTask takes the same monitor again, which Java's reentrant locks allow.
     * startAPKWaitingTask uses this count to see how many of the three slots are free.
     */
    public synchronized int getRunAPKTaskCount() {
        if (this.tasks == null) {
            return 0;
        }
        int result = 0;
        FileDownload task = null;
        for (String key : tasks.keySet()) {
            task = getTask(key);
            if (task != null) {
                if (task.mDownloadInfo != null) {
                    if (task.mFileProperty != null) {
                        if (task.mFileProperty.mType == FileDownloadInfor.PROPERTY_TYPE_APK && task.mDownloadInfo.downloadStatus == Download.STATUS_RUN) {
                            result++;
                        }
                    }
                }
            }
        }

        return result;
    }

    public synchronized FileDownload getTask(String key) {
        if (StringUtil.isEmptyNull(key)) {
            return null;
        }
        if (!tasks.isEmpty() && tasks.containsKey(key)) {
            return tasks.get(key);
        }
        return null;
    }

    /**
     * Null when the registry is empty, as with tasksWithStatus.
     */
    public synchronized ArrayList<FileDownload> getTasks(int downloadStatus) {
        return tasksWithStatus(downloadStatus);
    }

    public synchronized boolean hasRunTask() {
        // Status 1 is passed as a literal. The result is true only when at least one task has that
        // status.
        ArrayList<FileDownload> runs = getTasks(1);
        return runs != null && !runs.isEmpty();
    }

    /**
     * Any failure reads as not contained.
     */
    public synchronized boolean isContainBook(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        try {
            return tasks.containsKey(filePath);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Whenever a task has both download info and a property, broadcasts action_plugin_download
     * carrying its file name as pluginId together with percentage, sizes and status, even without
     * a listener. Only when a listener is set is the task re-added to the store and event 4 sent.
     */
    public void onChangeStatus(String urlKey) {
        FileDownload task;
        synchronized (this) {
            task = tasks.get(urlKey);
        }
        if (task == null) {
            return;
        }
        if (task.mDownloadInfo != null && task.mFileProperty != null) {
            Intent intent = new Intent("action_plugin_download");
            intent.putExtra("pluginId", task.mFileProperty.mFileName);
            if (task.mDownloadInfo != null) {
                intent.putExtra("downloadProgress", task.mDownloadInfo.mPercentage);
                intent.putExtra("downloadSize", task.mDownloadInfo.downloadSize);
                intent.putExtra("totalSize", task.mDownloadInfo.fileTotalSize);
                intent.putExtra("status", task.mDownloadInfo.downloadStatus);
            }
            ActionBroadcasts.sendBroadcast(intent);
        }

        if (listener == null) {
            return;
        }
        taskStore.addTask(task);
        listener.onUIEvent(task.mFileProperty, 4);
    }

    /**
     * Shuts the store down, then stops the service whose intent DownloadEventHandler builds. Any
     * exception is swallowed, so quitting never throws.
     */
    public synchronized void onQuit(Context context) {
        try {
            taskStore.quit();
            Intent intentAlarm = DownloadEventHandler.getServiceNC(context);
            context.stopService(intentAlarm);
        } catch (Exception ex) {
        }
    }

    /**
     * Only a task whose download info is in run status is paused; tasks in any other status, and
     * unknown keys, are left alone.
     */
    public synchronized void pause(String urlKey) {
        if (StringUtil.isEmpty(urlKey) || tasks.isEmpty() || !tasks.containsKey(urlKey)) {
            return;
        }
        FileDownload task = tasks.get(urlKey);
        if (task.mFileProperty.mDownload_INFO.downloadStatus == Download.STATUS_RUN) {
            task.pause();
        }
    }

    /**
     * Removes the task for this shelf item and clears its recommend preference key, built from the
     * item's type and book id.
     */
    public synchronized void removeRecommedData(BookShelfItem item) {
        if (item == null) return;
        removeTaskInternal(item.filePath);
        TmpBookPreferences.getInstance().removeKey(getRecommendSpKey(item.type, item.bookId));
    }

    /**
     * Stores the current time under the recommend key only when a task was actually removed; an
     * unknown path changes nothing.
     */
    public synchronized void removeRecommedDb(String filePath, int type, int bookID) {
        if (removeTaskInternal(filePath)) {
            TmpBookPreferences.getInstance()
                    .setLong(getRecommendSpKey(type, bookID), System.currentTimeMillis());
        }
    }

    public synchronized void removeTask(String keySave) {
        removeTaskInternal(keySave);
    }

    /**
     * Same as persistTask, but public.
     */
    public synchronized void saveTask(String key) {
        FileDownload task = tasks.get(key);
        if (task == null) {
            return;
        }
        if (taskStore != null) {
            taskStore.saveTask(task);
        }
    }

    /**
     * Replaces any listener with a new DownloadEventHandler; the constructor calls this so a fresh
     * manager always has one.
     */
    public synchronized void setDefaultDownloadListener() {
        listener = new DownloadEventHandler();
    }

    public synchronized void setDownloadListener(UIEventListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null for an empty or unknown key, and for an APK task parked in waiting by the
     * limit. Otherwise it starts the task unless it is already running, and returns the task
     * either way.
     */
    public synchronized FileDownload start(String urlKey) {
        if (StringUtil.isEmptyNull(urlKey)) {
            return null;
        }
        if (!tasks.isEmpty() && tasks.containsKey(urlKey)) {
            FileDownload task = tasks.get(urlKey);
            if (waitIfApkLimitReached(task)) {
                return null;
            }
            if (task.mDownloadInfo.downloadStatus != Download.STATUS_RUN) {
                task.start();
            }
            return task;
        }
        return null;
    }

    /**
     * Starts waiting APK tasks in insertion order until three are running. With one APK running,
     * at most two waiting tasks are started before runCount reaches 3.
     */
    public synchronized void startAPKWaitingTask() {
        int runCount = getRunAPKTaskCount();
        if (runCount >= 3) {
            return;
        }
        if (this.tasks == null) {
            return;
        }
        FileDownload task = null;
        for (String key : tasks.keySet()) {
            task = getTask(key);
            if (task != null) {
                if (task.mDownloadInfo != null) {
                    if (task.mFileProperty != null) {
                        if (task.mFileProperty.mType == FileDownloadInfor.PROPERTY_TYPE_APK && task.mDownloadInfo.downloadStatus == Download.STATUS_WAIT) {
                            task.start();
                            runCount++;
                            if (runCount >= 3)
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts each auto-download APK task whose target file is not yet on disk. Going through start
     * applies the three-APK limit, so tasks beyond the third are put into waiting.
     */
    public synchronized void startAutoApk() {
        if (tasks.isEmpty()) {
            return;
        }
        for (Map.Entry<String, FileDownload> entry : tasks.entrySet()) {
            FileDownload t = entry.getValue();
            FileDownloadInfor p = t.mFileProperty;
            if (p.mType == FileDownloadInfor.PROPERTY_TYPE_APK
                    && !FileUtil.isExist(p.getFilePath()) && p.mAutoDownload) {
                start(t.mFileProperty.mDownload_INFO.filePathName);
            }
        }
    }

    /**
     * Cancels the task and deletes its temp file but keeps it in the registry. notifyStatusChanged
     * runs only when isCancelNotify is true. Returns null for an empty or unknown key.
     */
    public synchronized FileDownload cancel(boolean isCancelNotify, String urlKey) {
        if (StringUtil.isEmptyNull(urlKey)) {
            return null;
        }
        if (!tasks.isEmpty() && tasks.containsKey(urlKey)) {
            FileDownload task = tasks.get(urlKey);
            task.cancel();
            FileUtil.delete(task.mFileProperty.mDownload_INFO.mTmpFilePath);
            if (isCancelNotify) {
                notifyStatusChanged(task.mFileProperty);
            }
            return task;
        }
        return null;
    }

    /**
     * Returns a new list, so callers can iterate it without holding the lock. The list is null
     * when the registry is empty.
     */
    public synchronized ArrayList<FileDownload> getTasks() {
        if (tasks.isEmpty()) {
            return null;
        }
        ArrayList<FileDownload> result = new ArrayList<FileDownload>();
        for (FileDownload task : tasks.values()) {
            result.add(task);
        }
        return result;
    }

    /**
     * Filters by both type and status; null when the registry is empty, otherwise a possibly empty
     * list.
     */
    public synchronized ArrayList<FileDownloadInfor> getTasks(int downloadStatus,
                                                              int type) {
        if (tasks.isEmpty())
            return null;
        Iterator<Map.Entry<String, FileDownload>> iterator = tasks.entrySet()
                .iterator();
        ArrayList<FileDownloadInfor> result = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry<String, FileDownload> entry = iterator.next();
            FileDownloadInfor property = entry.getValue().mFileProperty;
            if (property.mType == type && property.mDownload_INFO.downloadStatus == downloadStatus) {
                result.add(property);
            }
        }
        return result;
    }

    /**
     * Same as add, but the status is set before saving, so the stored record carries it.
     */
    public synchronized FileDownload add(FileDownloadInfor property, int status) {
        if (property == null) {
            return null;
        }
        FileDownload task = null;
        if (tasks.containsKey(property.getFilePath())) {
            task = tasks.get(property.getFilePath());
            task.mFileProperty.switchValue(property);
        } else {
            task = new FileDownload(property);
        }
        task.setDownloadStatus(status);
        tasks.put(property.mDownload_INFO.filePathName, task);
        taskStore.saveTask(task);
        return task;
    }

    /**
     * Always notifies listeners.
     */
    public synchronized FileDownload cancel(String filePath, boolean removeTaskAndRecord) {
        return cancel(filePath, removeTaskAndRecord, true);
    }

    /**
     * Cancels first; when removeTaskAndRecord is true, then drops the task from the store and the
     * map. A NullPointerException anywhere in the process returns null instead of being thrown.
     */
    public synchronized FileDownload cancel(String filePath, boolean removeTaskAndRecord, boolean cancelNotify) {
        if (StringUtil.isEmptyNull(filePath)) {
            return null;
        }
        try {
            FileDownload task = cancel(cancelNotify, filePath);
            if (removeTaskAndRecord) {
                taskStore.removeTask(filePath);
                tasks.remove(filePath);
            }
            return task;
        } catch (NullPointerException e) {
            return null;
        }
    }

}
