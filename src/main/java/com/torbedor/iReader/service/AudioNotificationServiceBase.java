/*
 * Runs a media-control notification as a foreground service, with subclasses supplying the
 * broadcast action suffixes, the intent actions, the activity to open and a numeric service flag.
 * onStartCommand dispatches on the intent action. A show request calls buildNotification, which
 * creates the notification and then calls updateNotification to set play or pause art and post it
 * through startForeground. Static foregroundServiceFlag and clearAction are shared by every
 * subclass, so only the subclass that last showed may post, and a show from another subclass sends
 * a clear request to the previous owner. Wake and Wi-Fi locks are taken when going foreground and
 * released when leaving it.
 */
package com.torbedor.iReader.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.torbedor.ReadComponent.TtsModule.Tws.TwsPlaybackController;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.cache.ImageCacheResult;
import com.torbedor.iReader.cache.BitmapCache;
import com.torbedor.iReader.cache.ImageCacheListener;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.plugin.PluginServiceStarter;
import com.torbedor.iReader.thirdplatform.push.NotificationChannelHelper;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.RomUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.utils.ReflexUtil;

public abstract class AudioNotificationServiceBase extends Service {


    /**
     * Shared across all subclasses: the service flag of the subclass that last handled a show
     * action, -1 until the first show; startForeground is only called when it equals
     * getServiceFlag().
     */
    private static int foregroundServiceFlag = -1;
    private Notification notification = null;
    private RemoteViews remoteViews = null;
    /**
     * Set false by the clear action so that later updates are dropped until the next show sets it
     * true again.
     */
    private boolean notificationEnabled = true;
    /**
     * Assigned in buildNotification; updateNotification returns while it is null, so update
     * actions that arrive before the first show have no effect.
     */
    private PendingIntent contentIntent = null;
    /**
     * Clear action of the subclass named by foregroundServiceFlag, kept so that a different
     * subclass can ask it to remove its notification.
     */
    private static String clearAction;
    private NotificationManager notificationManager = null;

    /**
     * Play state last posted, compared by updateNotification to skip reposting an unchanged state.
     * It is reset to false on show, so the update that buildNotification makes posts only when the
     * status is 3; another status waits for a later update or for the cover to load.
     */
    private boolean isPlaying;

    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;

    /**
     * Latest status extra; the cover callback reads this field so a late cover reposts with the
     * current state rather than the state at build time.
     */
    private int status = -1;

    /**
     * Alpha for the previous or next button when that direction is unavailable, against fullAlpha
     * when it is, e.g. hasPre false draws the previous icon at 60 of 255, roughly 24% opacity.
     */
    private int dimAlpha = 60;

    private int fullAlpha = 255;

    /**
     * Built once, on the first call to getAlphaFitTintBitmap, from isSpecialDevice as it is at
     * that moment; later changes to isSpecialDevice do not rebuild it.
     */
    private static ColorStateList tintColors;
    private static int titleColor, msgColor;
    private static boolean isSpecialDevice;

    public abstract int getServiceFlag();

    public abstract String getNotificationPlay();

    public abstract String getNotificationNext();

    public abstract String getNotificationPre();

    public abstract String getNotificationExit();

    public abstract Class getIntentComponentClass();

    public abstract String getActionShowNotification();

    public abstract String getActionClearNotification();

    public abstract String getActionUpdateNotification();

    public abstract String actionStopForground();

    public abstract String actionStartForground();

    /**
     * Leaves the foreground state, releasing the locks, then stops the service; the clear branch
     * also sets notificationEnabled false right after.
     */
    private void dismissNotification() {
        stopForegroundNotification();
        stopSelf();
    }

    private Notification.Action closeAction;

    /**
     * Created on first use and cached; below API 24 it stays null. It broadcasts the package name
     * plus the exit suffix. Request code 0 does not collide with the other buttons because each
     * Intent carries a different action.
     */
    private Notification.Action getCloseAction() {

        if (closeAction == null) {
            if (Build.VERSION.SDK_INT >= 24) {
                PendingIntent intent = PendingIntent.getBroadcast(this, 0, new Intent(AppState.getPackageName() + getNotificationExit()),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                closeAction = new Notification.Action(
                        R.drawable.notification_close,
                        "Close", intent);
            }
        }


        return closeAction;
    }

    private Notification.Action pauseAction;

    /**
     * Sends the same broadcast as getPlayAction; the two differ only in icon and label, and
     * updateNotification swaps between them as action 0.
     */
    private Notification.Action getPauseAction() {

        if (pauseAction == null) {
            if (Build.VERSION.SDK_INT >= 24) {
                PendingIntent intent = PendingIntent.getBroadcast(this, 0, new Intent(AppState.getPackageName() + getNotificationPlay()),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                pauseAction = new Notification.Action(
                        R.drawable.pause,
                        "Pause", intent);
            }
        }


        return pauseAction;
    }


    private Notification.Action playAction;

    private Notification.Action getPlayAction() {

        if (playAction == null) {
            if (Build.VERSION.SDK_INT >= 24) {
                PendingIntent intent = PendingIntent.getBroadcast(this, 0, new Intent(AppState.getPackageName() + getNotificationPlay()),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                playAction = new Notification.Action(
                        R.drawable.play,
                        "Play", intent);
            }
        }


        return playAction;
    }

    /**
     * RemoteViews take bitmaps, so the drawable is given its alpha and rendered to a bitmap to fix
     * each icon's opacity.
     */
    public static Bitmap getAlphaBitmap(int drawableId, int alpha) {
        Drawable drawable = ContextCompat.getDrawable(AppState.getAppContext(), drawableId);
        drawable.setAlpha(alpha);
        return BitmapUtil.drawableToBitmap(drawable);
    }

    /**
     * Applies the shared tint list through DrawableCompat, then the alpha, and renders the result
     * to a bitmap for RemoteViews.
     */
    public static Bitmap getAlphaFitTintBitmap(int drawableId, int alpha) {
        if (tintColors == null) {
            tintColors = createTintColors();
        }

        Drawable drawable = ContextCompat.getDrawable(AppState.getAppContext(), drawableId);
        Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        wrapDrawable = wrapDrawable.mutate();
        DrawableCompat.setTintList(wrapDrawable, tintColors);
        drawable.setAlpha(alpha);
        return BitmapUtil.drawableToBitmap(drawable);
    }

    public static Bitmap getFitTintBitmap(int drawableId) {
        return getAlphaFitTintBitmap(drawableId, 255);
    }

    /**
     * Renders the exit icon at alpha 80 of 255, fainter than the other buttons.
     */
    public static Bitmap getFitTintBitmapExit(int drawableId) {
        return getAlphaFitTintBitmap(drawableId, 80);
    }

    /**
     * White on the listed devices; on API 19 and below the text color of the info style, above it
     * the text color of the title style.
     */
    private static ColorStateList createTintColors() {
        if (isSpecialDevice) {
            return ColorStateList.valueOf(0xFFFFFFFF);
        }
        
        if (Build.VERSION.SDK_INT <= 19) {
            return getThemeTintColors(false);
        }

        return getThemeTintColors(true);
    }

    /**
     * Index 0 in getColorStateList matches the single attribute in appearanceAttr. The TypedArray
     * is recycled before the colors are returned.
     */
    private static ColorStateList getThemeTintColors(boolean isTitle) {
        final int[] appearanceAttr = new int[]{
                android.R.attr.textColor
        };

        final int appearance = isTitle ? R.style.NotificationTitle
                : R.style.NotificationInfo;

        final TypedArray a = AppState.getAppContext().getTheme().obtainStyledAttributes(
                appearance, appearanceAttr);
        final ColorStateList colors = a.getColorStateList(0);
        a.recycle();
        return colors;
    }

    /**
     * Sets isSpecialDevice on every call, even with null views. It has to run before tintColors is
     * first built, because createTintColors reads that flag. The play button starts on the pause
     * icon, and updateNotification replaces it on each post.
     */
    public static void initNotificationColor(RemoteViews remoteViews) {
        isSpecialDevice = checkSpecialDevice();
        if (remoteViews == null) {
            return;
        }

        if (isSpecialDevice) {
            titleColor = 0xFFFFFFFF;
            msgColor = 0xFFFFFFFF;

            remoteViews.setTextColor(R.id.tex_notification_titile, 0xFFFFFFFF);
            remoteViews.setTextColor(R.id.tex_notification_msg, msgColor);
        }

        remoteViews.setImageViewBitmap(R.id.btn_pre_play, getFitTintBitmap(R.drawable.img_tts_notification_pre));
        remoteViews.setImageViewBitmap(R.id.btn_next_play, getFitTintBitmap(R.drawable.img_tts_notification_next));
        remoteViews.setImageViewBitmap(R.id.btn_notification_play, getFitTintBitmap(R.drawable.img_tts_notification_pause));
        remoteViews.setImageViewBitmap(R.id.btn_notification_exit, getFitTintBitmapExit(R.drawable.img_tts_notification_exit));
    }

    /**
     * Upper-cases the model and compares it exactly with each entry, e.g. "oppo a33" matches but
     * "OPPO A33f" does not; a null or empty model gives false.
     */
    private static final boolean checkSpecialDevice(){
        final String[] SPEC_DEVICES = new String[]{"OPPO A33", "MI NOTE 2"};

        String model = DeviceInforPlugin.model;
        if(!TextUtils.isEmpty(model)){
            model = model.toUpperCase();
            for (int i = 0; i < SPEC_DEVICES.length; i++) {
                if (TextUtils.equals(model, SPEC_DEVICES[i])) {
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * Sets contentIntent and notification, and on the custom path also remoteViews, then asks
     * updateNotification to post. The hasPre and hasNext values are also captured by the cover
     * callback.
     */
    private void buildNotification(String message, String title, String coverPath, String coverUrl, int status, Bundle extras,
                                   boolean hasPre, boolean hasNext) {

        final int COVER_WIDTH = Util.dipToPixel(this, 48);
        final int COVER_HEIGHT = Util.dipToPixel(this, 48);


        Intent intent = new Intent();
        // In TWS mode the content intent opens the book browser activity as a launcher entry;
        // otherwise it opens the subclass activity with the extras of the show intent.
        if (TwsPlaybackController.isTwsMode()) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClass(this, ReflexUtil.getActivityBookBrowserTXTClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        } else {
            // Service flag 3 adds a source marker extra, creating the bundle first if the show
            // intent carried none.
            if (this.getServiceFlag() == 3) {
                if (extras == null) {
                    extras = new Bundle();
                }
                extras.putString("notification_source", "notification_source");
            }


            intent.setClass(this, getIntentComponentClass());
            intent.putExtras(extras);
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, each build reuses the same PendingIntent
        // and replaces its extras.
        contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // isCustomStyle returns true, so this RemoteViews branch is the one that runs.
        if (isCustomStyle() || Build.VERSION.SDK_INT < 24) {
            remoteViews = new RemoteViews(getPackageName(), RomUtil.isAboveEmui10() ? R.layout.tts_notification_bar_emui : R.layout.tts_notification_bar);
            // Each button broadcasts the package name plus the subclass's suffix; the four actions
            // differ, so one request code serves all of them.
            remoteViews.setOnClickPendingIntent(R.id.btn_notification_play, PendingIntent
                    .getBroadcast(this, 0, new Intent(AppState.getPackageName() + getNotificationPlay()),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            remoteViews.setOnClickPendingIntent(R.id.btn_notification_exit, PendingIntent
                    .getBroadcast(this, 0, new Intent(AppState.getPackageName() + getNotificationExit()),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            remoteViews.setOnClickPendingIntent(R.id.btn_pre_play, PendingIntent
                    .getBroadcast(this, 0, new Intent(AppState.getPackageName() + getNotificationPre()),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            remoteViews.setOnClickPendingIntent(R.id.btn_next_play, PendingIntent
                    .getBroadcast(this, 0, new Intent(AppState.getPackageName() + getNotificationNext()),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            remoteViews.setTextViewText(R.id.tex_notification_titile, title);
            remoteViews.setTextViewText(R.id.tex_notification_msg, message);




            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(Util.getNotificationIconId())
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContent(remoteViews)
                    .setOngoing(true)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setAutoCancel(false)
                    .setContentIntent(contentIntent)
                    .setChannelId(NotificationChannelHelper.getChannelId(2));

            RomUtil.isAboveEmui10();

            notification = notificationBuilder.build();

            // The notification holds this RemoteViews instance until updateNotification posts a
            // copy of it; later changes to it show up once updateNotification copies it again.
            initNotificationColor(remoteViews);
            // A default cover is shown at once and the real cover loads asynchronously at 48 dp
            // square. On success the bitmap goes onto the base views and updateNotification is
            // forced with isImagePack true, which bypasses its unchanged-state check.
            remoteViews.setImageViewBitmap(R.id.img_notification_cover, BitmapCache.getInstance().get(this, R.drawable.img_book_cover_default));

            BitmapCache.getInstance().get(coverUrl, coverPath, new ImageCacheListener() {

                @Override
                public void onResponse(ImageCacheResult data, boolean isChache) {
                    // Recycled bitmaps are skipped so they are never placed in the views.
                    if (!BitmapUtil.isRecycle(data.bitmap) && remoteViews != null) {
                        remoteViews.setImageViewBitmap(R.id.img_notification_cover, data.bitmap);
                        updateNotification(AudioNotificationServiceBase.this.status, true, hasPre, hasNext);
                    }
                }

                // On error the default cover stays.
                @Override
                public void onErrorResponse(ErrorVolley error) {

                }
            }, COVER_WIDTH, COVER_HEIGHT);
        } else {
            // Platform MediaStyle path: the compact view shows actions 0 and 1, pause and close,
            // and updateNotification swaps action 0 between play and pause.
            final Notification.Builder builder = new Notification.Builder(this)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setSmallIcon(Util.getNotificationIconId())
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setActions(getPauseAction(), getCloseAction())
                    .setContentIntent(contentIntent)
                    .setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0, 1))
                    .setColor(Color.parseColor("#FFFFFF"));

            // Channel ids are set only from API 26.
            if (Build.VERSION.SDK_INT >= 26) {
                builder.setChannelId(NotificationChannelHelper.getChannelId(2));
            }

            notification = builder
                    .build();
        }

        // updateNotification requires both this manager and contentIntent, so the first post can
        // only happen from here onward.
        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        updateNotification(status, false, hasPre, hasNext);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true removes the notification together with the foreground state.
        stopForeground(true);
    }

    /**
     * A null intent or an unmatched action falls through to the superclass return value; equals is
     * called on the subclass strings, so a null action simply matches nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            if (getActionShowNotification().equals(action)) {
                notificationEnabled = true;
                this.isPlaying = false;
                // When another subclass owns the notification, its flag and clear action are
                // copied into finals before posting, because the statics are overwritten just
                // below, and then passed to PluginServiceStarter on the app handler.
                if (foregroundServiceFlag != -1 && !StringUtil.isEmptyNull(clearAction)) {
                    if (foregroundServiceFlag != getServiceFlag() && AppState.getCurrHandler() != null) {
                        final int curregisteredServiceId = foregroundServiceFlag;
                        final String curRemoveAction = clearAction;
                        AppState.getCurrHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                PluginServiceStarter.startService(curregisteredServiceId, null, null, curRemoveAction);
                            }
                        });
                    }
                }
                // This subclass becomes the owner that may call startForeground.
                foregroundServiceFlag = getServiceFlag();
                clearAction = getActionClearNotification();
                String title = intent.getStringExtra("title");
                String message = intent.getStringExtra("message");
                String coverPathFile = intent.getStringExtra("coverpath");
                String coverUrl = intent.getStringExtra("coverurl");
                // Previous and next default to available when the extras are absent.
                boolean hasPre = intent.getBooleanExtra("hasPre", true);
                boolean hasNext = intent.getBooleanExtra("hasNext", true);

                // Stored in the field before building so the cover callback sees this status.
                status = intent.getIntExtra("status", 0);

                // All show extras, including title and cover fields, go into the content intent.
                Bundle extras = intent.getExtras();

                buildNotification(message, title, coverPathFile, coverUrl, status, extras, hasPre, hasNext);

            } else if (getActionUpdateNotification().equals(action)) {
                status = intent.getIntExtra("status", 0);
                updateNotification(status, false, intent.getBooleanExtra("hasPre", true), intent.getBooleanExtra("hasNext", true));
            } else if (getActionClearNotification().equals(action)) {
                // Dismisses first, then blocks further updates until the next show.
                dismissNotification();
                notificationEnabled = false;
            } else if (actionStopForground().equals(action)) {
                stopForegroundNotification();
            } else if (actionStartForground().equals(action)) {
                startForegroundIfNeeded();
            }
        }

        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * Locks are acquired before the checks, so they are held even when the method returns early.
     * It proceeds only if the app context is an Application with a base context, a notification
     * exists and this subclass owns the flag. Id 7001001 matches updateNotification, so the same
     * notification is replaced. Any Throwable is logged.
     */
    private void startForegroundIfNeeded() {
        aquirePlayerWifiLocker(AppState.getAppContext());
        if (AppState.getAppContext() instanceof Application) {
            if (((Application) AppState.getAppContext()).getBaseContext() == null) {
                return;
            }
        } else {
            return;
        }

        if (notification != null && getServiceFlag() == foregroundServiceFlag) {
            try {
                startForeground(7001001, notification);
            } catch (Throwable e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * Locks are released before leaving the foreground, and exceptions from stopForeground are
     * ignored.
     */
    private void stopForegroundNotification() {
        releasePlayerWakeLocker();
        try {
            super.stopForeground(true);
        } catch (Exception e) {
        }
    }

    /**
     * Posts only when the state changed or a cover arrived. For example, status 3 while isPlaying
     * is false posts and sets isPlaying; a second status 3 without isImagePack returns early.
     */
    private void updateNotification(int playStatus, boolean isImagePack, boolean hasPre, boolean hasNext) {
        if (notificationManager == null || contentIntent == null) {
            return;
        }
        // status 3 means playing
        boolean curIsPlaying = playStatus == 3;
        if (notification == null || !notificationEnabled || (this.isPlaying == curIsPlaying && !isImagePack)) {
            return;
        }
        this.isPlaying = curIsPlaying;

        if (isCustomStyle() || Build.VERSION.SDK_INT < 24) {
            // Each update draws on a fresh copy of the views that buildNotification and the cover
            // left, so the button images of earlier updates do not pile up in the notification.
            RemoteViews remoteViews = this.remoteViews.clone();
            notification.contentView = remoteViews;
            // From Android Q the EMUI resource icons are used as-is, with alpha applied to
            // previous and next; below that the tinted bitmaps are used.
            if (Util.isAboveAndroidQ()) {
                remoteViews.setImageViewResource(R.id.btn_notification_exit, R.drawable.img_tts_notification_exit_emui);
                if (playStatus == 3) {
                    remoteViews.setImageViewResource(R.id.btn_notification_play, R.drawable.img_tts_notification_pause_emui);
                } else {
                    remoteViews.setImageViewResource(R.id.btn_notification_play, R.drawable.img_tts_notification_play_emui);
                }
                remoteViews.setImageViewBitmap(R.id.btn_pre_play, getAlphaBitmap(R.drawable.img_tts_notification_pre_emui, hasPre ? fullAlpha : dimAlpha));
                remoteViews.setImageViewBitmap(R.id.btn_next_play, getAlphaBitmap(R.drawable.img_tts_notification_next_emui, hasNext ? fullAlpha : dimAlpha));
            } else {
                if (playStatus == 3) {
                    remoteViews.setImageViewBitmap(R.id.btn_notification_play, getFitTintBitmap(R.drawable.img_tts_notification_pause));
                } else {
                    remoteViews.setImageViewBitmap(R.id.btn_notification_play, getFitTintBitmap(R.drawable.img_tts_notification_play));
                }
                remoteViews.setImageViewBitmap(R.id.btn_pre_play, getAlphaFitTintBitmap(R.drawable.img_tts_notification_pre, hasPre ? fullAlpha : dimAlpha));
                remoteViews.setImageViewBitmap(R.id.btn_next_play, getAlphaFitTintBitmap(R.drawable.img_tts_notification_next, hasNext ? fullAlpha : dimAlpha));
            }
        } else if (Build.VERSION.SDK_INT >= 24 && notification.actions != null) {
            // Replaces the first action in place, switching between pause and play.
            notification.actions[0] = playStatus == 3 ? getPauseAction() : getPlayAction();
        }
        // Reposts through startForeground, not notify, and only for the owning subclass. It
        // synchronizes on the same monitor as the lock methods.
        synchronized (this) {
            try {
                if (getServiceFlag() == foregroundServiceFlag) {
                    startForeground(7001001, notification);
                }
            } catch (Exception e) {

                LogUtil.e(e);
            }
        }
    }

    /**
     * Returns a constant true, so every branch that tests it takes the RemoteViews path regardless
     * of API level.
     */
    public static boolean isCustomStyle() {
        return true;
    }

    /**
     * Each lock is created once and acquired if not held. The partial wake lock keeps the CPU
     * running, and the high-performance Wi-Fi lock keeps Wi-Fi active. Release drops the
     * references, so the next call creates new locks.
     */
    public synchronized void aquirePlayerWifiLocker(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (null == wakeLock) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "zyWakeLock");
        }
        if (null != wakeLock && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        if (null == wifiLock) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "zyTrPlayWifiLock");
        }

        if (null != wifiLock && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    /**
     * Only held locks are released and nulled; a lock that exists but is not held keeps its
     * reference for reuse.
     */
    public synchronized void releasePlayerWakeLocker() {
        if (null != wifiLock && wifiLock.isHeld()) {
            wifiLock.release();
            wifiLock = null;
        }

        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

}
