/*
 * Keeps a single status-bar notification that summarises the downloads currently running. A
 * broadcast receiver registered in onCreate listens for add and cancel actions that carry a file
 * path. Add looks the task up in FileDownloadManager, and NotificationHelper keeps it in an
 * insertion-ordered map only while its status is running; cancel removes it. After each change the
 * notification is rebuilt at most once every 500 ms, or cancelled when no task is left. The
 * service can be bound through LocalBinder, and the system does not restart it after killing it.
 */
package com.torbedor.iReader.fileDownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.torbedor.ReadComponent.CommonLayer.Download.download.DOWNLOAD_INFO;
import com.torbedor.ReadComponent.CommonLayer.Download.download.Download;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.thirdplatform.push.NotificationChannelHelper;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.utils.ReflexUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ServiceDownloadNC extends Service {
    /**
     * Must be set before NotificationHelper can post, which is why onCreate assigns it first.
     */
    private NotificationManager notificationManager;
    private DownloadActionReceiver actionReceiver;
    private NotificationHelper notificationHelper;

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is returned for each bind; it exposes this service instance to in-process
        // clients.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationHelper = new NotificationHelper();
        registerActionReceiver();
        // Clears any notification left under the same tag and id, so a fresh service starts
        // without stale progress.
        cancelNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering throws if registration failed earlier; that case is logged.
            unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        // Removes the notification when the service is destroyed, so an ongoing entry does not
        // outlive it.
        cancelNotification();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY means the system will not recreate the service after killing it unless
        // a new start request arrives.
        return Service.START_NOT_STICKY;
    }

    private void registerActionReceiver() {
        this.actionReceiver = new DownloadActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torbedor.iReader.download.add");
        filter.addAction("com.torbedor.iReader.download.cancel");
        try {
            registerReceiver(actionReceiver, filter);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private class NotificationHelper {
        /**
         * Keyed by file path, with insertion order kept, though the notification shows only the
         * count or the single entry.
         */
        private LinkedHashMap<String, FileDownloadInfor> pendingDownloads;
        /**
         * The elapsedRealtime value of the last post, used for throttling; it starts at 0, so the
         * first refresh posts.
         */
        private long lastNotifyTime;
        private Notification notification;
        private PendingIntent pendingIntent;

        private NotificationHelper() {
            pendingDownloads = new LinkedHashMap<String, FileDownloadInfor>();
            // Tapping the notification opens the welcome activity, clearing the activities above
            // it, with a data URI that marks the launch as coming from the download notification.
            Intent intent = ReflexUtil.getWelcomeActivityIntent(getApplicationContext());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setData(Uri.parse("local://download/notification"));
            notification = new Notification();
            // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on.
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.contentIntent = pendingIntent;
        }
        private void updateDownload(FileDownloadInfor property) {
            if (property == null || property.mFileInforExt == null) {
                return;
            }
            FileInforExt ext = property.mFileInforExt;
            if (ext == null) return;
            DOWNLOAD_INFO downloadInfo = property.mDownload_INFO;
            int status = downloadInfo.downloadStatus;
            String key = downloadInfo.filePathName;
            // Removing before a possible put moves a still-running task to the end of the order,
            // and any status other than STATUS_RUN drops the task from the notification.
            pendingDownloads.remove(key);
            if (status == Download.STATUS_RUN) pendingDownloads.put(key, property);
            refreshNotification();
        }
        private void removeDownload(String key) {
            // The refresh runs even when the key was absent, which also cancels the notification
            // if the map is empty.
            if (pendingDownloads.containsKey(key)) pendingDownloads.remove(key);
            refreshNotification();
        }
        private void refreshNotification() {
            // An empty map cancels at once, skipping the throttle, so the notification does not
            // linger after the last task ends.
            if (pendingDownloads == null || pendingDownloads.isEmpty()) {
                cancelNotification();
                return;
            }
            int refreshInterval = 500;
            // Within 500 ms of the previous post the call returns without posting; e.g. after a
            // post at 1000 ms, a call at 1300 ms is dropped, and the newer state appears only when
            // a later change arrives after the window.
            if (SystemClock.elapsedRealtime() - lastNotifyTime < refreshInterval) return;
            FileDownloadInfor property;
            String title = "";
            String description = "点击进入查看下载详情";
            boolean finished = false;
            // Two or more tasks give a count title such as "共有 3 个任务正在下载" with the default tap
            // hint; a single task shows its name and percentage.
            if (pendingDownloads.size() > 1) {
                title = "共有 " + pendingDownloads.size() + " 个任务正在下载";
            } else if (pendingDownloads.size() == 1) {
                Iterator<Map.Entry<String, FileDownloadInfor>> it = pendingDownloads.entrySet().iterator();
                if (it.hasNext()) {
                    Map.Entry<String, FileDownloadInfor> entry = it.next();
                    property = entry.getValue();
                    if (property.mDownload_INFO.downloadStatus == Download.STATUS_FINISH) {
                        notification.flags &= (~Notification.FLAG_ONGOING_EVENT);
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        finished = true;
                        title = "下载完成";
                    } else {
                        title = property.mShowName + " 正在下载";
                        description = AppState.getString(R.string.download_progress) + property.mDownload_INFO.mPercentage + "%";
                    }
                }
            }
            // Stamped when a post goes ahead, so the next throttle window starts from this post.
            lastNotifyTime = SystemClock.elapsedRealtime();

            // Rebuilt each time; finished turns auto-cancel on and ongoing off, so a completed
            // notification can be swiped or tapped away.
            notification = new NotificationCompat.Builder(getApplicationContext())
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(finished)
                    .setOngoing(!finished)
                    .setContentTitle(title)
                    .setContentText(description)
                    .setWhen(System.currentTimeMillis())
                    .setChannelId(NotificationChannelHelper.getChannelId(3))
                    .build();

            // A fixed tag and id mean each post replaces the previous notification, and
            // cancelNotification targets the same pair.
            notificationManager.notify("downloadNFC", 7500003, notification);
        }
    }

    private void addDownload(FileDownloadInfor property) {
        if (property == null)
            return;
        notificationHelper.updateDownload(property);
    }

    private void cancelDownload(String filePathName) {
        if (StringUtil.isEmptyNull(filePathName))
            return;
        notificationHelper.removeDownload(filePathName);
    }

    private void cancelNotification() {
        try {
            // Catches Throwable, so any failure while cancelling is only logged.
            notificationManager.cancel("downloadNFC", 7500003);
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    private class LocalBinder extends Binder {
        public ServiceDownloadNC getService() {
            return ServiceDownloadNC.this;
        }
    }

    private class DownloadActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String filePathName = null;
            // Both actions read the path from the "filePath" extra; for add, a path the manager
            // does not know yields null, which addDownload ignores.
            if (action.equals("com.torbedor.iReader.download.add")) {
                filePathName = intent.getStringExtra("filePath");
                FileDownloadInfor property = FileDownloadManager.getInstance().getProperty(filePathName);
                addDownload(property);
            } else if (action.equals("com.torbedor.iReader.download.cancel")) {
                filePathName = intent.getStringExtra("filePath");
                cancelDownload(filePathName);
            }
        }
    }
}
