/*
 * Runs notice scheduling in the background. On create it registers an app-only receiver, builds a
 * NotificationScheduler and runs its HTTP step. Add, remove and clear broadcasts edit the
 * NotificationQueue singleton by integer key. The start broadcast schedules the scheduler's
 * execute step on the handler after a random delay of 1 to 58 seconds.
 */
package com.torbedor.iReader.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.core.content.ContextCompat;

import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.crashcollect.CrashCollector;
import com.torbedor.iReader.threadpool.ThreadPool;
import com.torbedor.iReader.tools.LogUtil;

import java.util.Random;

public class NotificationService extends Service {

    private NotificationScheduler notifier;

    private NotificationReceiver receiver;

    /**
     * Created without a Looper argument, so it uses the looper of the thread that constructs the
     * service. Message 1 runs the execute step, creating the scheduler first if it is missing.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (notifier == null) {
                        initNotifier();
                    }
                    notifier.onExcuteNotice();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Crash collection starts on a pool thread, while config and scheduler setup run on the
     * calling thread, so notifier is ready when this returns.
     */
    private void initNotifier() {
        ThreadPool.submit(new Runnable() {

            @Override
            public void run() {
                CrashCollector.getInstance().init(NotificationService.this, true);
            }
        });

        AppConfig.init();
        notifier = new NotificationScheduler(getApplicationContext());
        notifier.setNotificationManager((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torbedor.iReader.service.notice.add");
        filter.addAction("com.torbedor.iReader.service.notice.remove");
        filter.addAction("com.torbedor.iReader.service.notice.clear");
        filter.addAction("INTENT_NOTICE_ITEM");
        filter.addAction("action_notify_start");
        return filter;
    }

    private class NotificationReceiver extends BroadcastReceiver {

        private Random random;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // The add broadcast carries the key as the int extra "Action" and the item as the
            // serializable extra "Serializable".
            if (action.equals("com.torbedor.iReader.service.notice.add")) {
                Bundle b = intent.getExtras();
                int key = b.getInt("Action");
                NotificationItem item = (NotificationItem) b.getSerializable("Serializable");
                NotificationQueue.getInstance().addLinkedHashMap(key, item);
            } else if (action.equals("com.torbedor.iReader.service.notice.clear")) {
                NotificationQueue.getInstance().clear();
            } else if (action.equals("com.torbedor.iReader.service.notice.remove")) {
                int key = intent.getExtras().getInt("Action");
                NotificationQueue.getInstance().clear(key);
            } else if (action.equals("action_notify_start")) {
                if (random == null) {
                    random = new Random();
                }
                // nextInt(58) yields 0 to 57, so the delay ranges from 1000 to 58000 ms; e.g. a
                // draw of 0 gives 1 second.
                int time = 1000 * (random.nextInt(58) + 1);
                handler.sendEmptyMessageDelayed(1, time);
            }
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new NotificationReceiver();
        // Not exported, so broadcasts from other apps do not reach this receiver.
        registerReceiver(receiver, createIntentFilter(), RECEIVER_NOT_EXPORTED);
        initNotifier();
        notifier.onExcuteHttp();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        // Clears every pending execute message, including several queued by repeated start
        // broadcasts.
        handler.removeMessages(1);
        super.onDestroy();
        LogUtil.I("LOG", "---------onDestroy----------");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
