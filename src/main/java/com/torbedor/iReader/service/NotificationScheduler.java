/*
 * Fetches notification content from a server at most once a day and shows the queued items as
 * system notifications about once an hour. onExcuteNotice drives both halves: it posts up to one
 * item each for ids 3 and 1 and a book-update notice for id 2, then calls scheduleSync.
 * scheduleSync may queue a SyncTask and start it through onExcuteHttp. The task's response handler
 * wipes NotificationQueue and refills it from JSON sections: SysAdvice and app items go to id 1,
 * Person to id 2, Operating to id 3. Sync timing lives in SocketPreferences, where HTTP_REQ_DATE
 * holds the last request date and HTTP_REQ_DATE_RAND a time of day (millis since midnight) that
 * must pass before the next sync.
 */
package com.torbedor.iReader.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.thirdplatform.push.NotificationChannelHelper;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.utils.ReflexUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationScheduler {

    /**
     * Holds at most one task. scheduleSync adds one only when the list is empty, and onExcuteHttp
     * polls it off before starting it.
     */
    private LinkedList<SyncTask> pendingTasks = null;
    private Context context;
    /**
     * Epoch millis of the last notice batch. resetNoticeTime sets it to -1 so that the first
     * isNoticeDue check passes.
     */
    private long lastNoticeTime;
    private NotificationManager notificationManager;

    /**
     * One-shot thread that sends a blocking check request. The response body reaches
     * handleResponse through the listener.
     */
    class SyncTask extends Thread {

        @Override
        public void run() {
            String url = UrlBuilder.CHECK_MSG_URL;
            // Without a context, or when the package name is null, the package parameter is sent
            // with an empty value.
            String ctxStr = context == null ? "" : context.getPackageName();
            url = ctxStr != null ? url + "&package=" + ctxStr : url + "&package=";
            HttpChannel ch = new HttpChannel();
            ch.setOnHttpEventListener(new OnHttpEventListener() {

                @Override
                public void onHttpEvent(AbsHttpChannel ch, int what, Object message) {
                    // Only event code 5 is handled, and its message is cast to the response
                    // String. All other events are ignored.
                    if (what == 5) {
                        handleResponse( (String) message);
                    }
                }

            });
            // Shared URL parameters are appended after the package parameter.
            url = UrlBuilder.appendURLParam(url);
            ch.getUrlStringSync(url);
        }

        public void startTask() {
            start();
        }

        private void handleResponse(String body) {
            // Runs before the empty-body check, so scheduleSync may queue a fresh task on a later
            // tick even when this fetch returned nothing.
            pendingTasks.clear();
            // On an empty body, the queue and the stored dates are left alone, so shouldSyncNow
            // can allow another attempt later.
            if (body == null || body.equals("")) {
                return;
            }
            // Drops every unshown item from the previous sync before parsing. This also happens
            // when the parsing below later fails.
            NotificationQueue.getInstance().clear();
            // Picks the time of day for the next sync now. On later days, shouldSyncNow waits
            // until the clock passes this value.
            SocketPreferences.getInstance().setInt("HTTP_REQ_DATE_RAND", randomSyncDelay());
            // Stores today as the last request date, so shouldSyncNow returns false for the rest
            // of the day. A status other than ok resets it to 0 below.
            SocketPreferences.getInstance().setInt("HTTP_REQ_DATE", Util.getCurrDate());
            // A missing status or data key throws into the empty catch. The request date has
            // already been stored by then, so no retry happens today.
            try {
                JSONObject json = new JSONObject(body);
                JSONObject data = null;
                String status = json.getString("status");
                if (status.equalsIgnoreCase("ok")) {
                    data = json.getJSONObject("data");
                    // Reset first, so a response without NextLoginTime clears an earlier
                    // suppression.
                    NotificationQueue.getInstance().disableNext(0);
                    if (data.has("NextLoginTime")) {
                        NotificationQueue.getInstance().disableNext(data.getInt("NextLoginTime"));
                    }
                    // Each parser catches its own exceptions, so a malformed section loses only
                    // its own items.
                    if (data.has("SysAdvice")) {
                        parseSysAdvice(data.getJSONArray("SysAdvice"));
                    }
                    if (data.has("Person")) {
                        parsePerson(data.getJSONArray("Person"));
                    }
                    if (data.has("Operating")) {
                        parseOperating(data.getJSONArray("Operating"));
                    }
                    // Must run after parseSysAdvice. That call replaces id 1's list wholesale
                    // whenever it yields any message, while the app items are appended, so the
                    // reverse order would discard them.
                    if (data.has("AppDown")) {
                        parseAppItems(data.optJSONArray("AppDown"), "AppDown");
                    }
                    if (data.has("AppPage")) {
                        parseAppItems(data.optJSONArray("AppPage"), "AppPage");
                    }
                } else {
                    // 服务器状态非ok时，重置请求日期
                    SocketPreferences.getInstance().setInt("HTTP_REQ_DATE", 0);
                }
            } catch (Exception e) {

            }

        }

        /**
         * 推荐软件
         */
        private void parseAppItems(JSONArray items, String type) {
            // A null array gives zero iterations and adds nothing.
            int len = items == null ? 0 : items.length();
            try {
                if (type.equalsIgnoreCase("AppDown")) {
                    JSONObject obj = null;
                    for (int i = 0; i < len; i++) {
                        // A non-object entry throws at the cast. The catch at the end then stops
                        // the loop, but items added on earlier iterations stay queued, because
                        // each one is added as soon as it is built.
                        obj = (JSONObject) items.get(i);
                        // msg, fileName, actionUrl and packageName are required because getString
                        // throws when they are missing. The optional fields default to "".
                        String msg = obj.getString("msg");

                        String FileName = obj.getString("fileName");// 文件名称
                        String actionURL = obj.getString("actionUrl");// 下载地址
                        String PackageName = obj.getString("packageName");// 包名
                        String showName = obj.optString("showName", "");// 显示名称
                        String appId = obj.optString("id", ""); // appID统一管理ID
                        String apkSize = obj.optString("apkSize", ""); // 软件大小
                        String iconUrl = obj.optString("iconURL", ""); // 图标地址
                        String title = "";
                        if (obj.has("title")) {
                            title = obj.getString("title");
                        }
                        // Packs the download details as a JSON string into mOther.
                        // showNotification's action-7 branch reads these same keys back into
                        // Intent extras.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("PackageName", PackageName);
                        jsonObject.put("FileName", FileName);
                        jsonObject.put("ShowName", showName);
                        jsonObject.put("IconURL", iconUrl);
                        jsonObject.put("ApkSize", apkSize);
                        jsonObject.put("Url", actionURL);
                        jsonObject.put("AppId", appId); // 添加一个appId字段标识
                        // Action 7 selects showNotification's download branch.
                        NotificationItem item = new NotificationItem(title, msg,
                                                                     7,
                                                                     "local://SoftDown");
                        item.mOther = jsonObject.toString();
                        NotificationQueue.getInstance().addLinkedHashMap(1, item);
                    }
                } else if (type.equalsIgnoreCase("AppPage")) {
                    JSONObject obj = null;
                    for (int i = 0; i < len; i++) {
                        obj = (JSONObject) items.get(i);
                        String msg = obj.getString("msg");
                        String actionURL = obj.getString("actionUrl");
                        String title = "";
                        if (obj.has("title")) {
                            title = obj.getString("title");
                        }
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("Url", actionURL);
                        // Action 6 selects showNotification's page branch, which reads Url from
                        // mOther.
                        NotificationItem item = new NotificationItem(title, msg,
                                                                     6,
                                                                     "local://SoftPage");
                        item.mOther = jsonObject.toString();
                        NotificationQueue.getInstance().addLinkedHashMap(1, item);
                    }
                }
            } catch (Exception ex) {
            }
        }

        /**
         * 运营推荐
         */
        private void parseOperating(JSONArray data) {
            try {
                // Items are collected locally and stored only after the loop. Unlike
                // parseAppItems, one bad entry therefore discards the whole section.
                LinkedList<NotificationItem> messages = new LinkedList<NotificationItem>();
                int len = data == null ? 0 : data.length();
                JSONObject obj = null;
                for (int i = 0; i < len; i++) {
                    obj = (JSONObject) data.get(i);
                    String msg = obj.getString("msg");
                    String title = "";
                    // The server-given action chooses which intent branch showNotification builds.
                    int action = obj.getInt("action");
                    String url = obj.getString("actionUrl");
                    // 必需字段，缺失时抛出异常
                    obj.getString("id");
                    obj.getString("readFlg");
                    if (obj.has("title")) {
                        title = obj.getString("title");
                    }
                    // When there is no title, msg is used as the notice title and the body is left
                    // empty.
                    if (title == null || title.equals("")) {
                        messages.addLast(new NotificationItem(msg, "", action, url));
                    } else {
                        messages.addLast(new NotificationItem(title, msg, action, url));
                    }
                }
                if (messages.size() > 0) {
                    // Replaces id 3's list rather than appending to it.
                    NotificationQueue.getInstance().addLinkedHashMap(
                        3, messages);
                }
            } catch (Exception e) {
            }
        }

        /**
         * 书籍更新
         */
        private void parsePerson(JSONArray data) {
            try {
                LinkedList<NotificationItem> messages = new LinkedList<NotificationItem>();
                int len = data == null ? 0 : data.length();
                JSONObject obj = null;
                for (int i = 0; i < len; i++) {
                    obj = (JSONObject) data.get(i);
                    String msg = obj.getString("msg");
                    int action = obj.getInt("action");
                    String url = obj.getString("actionUrl");
                    // 必需字段，缺失时抛出异常
                    obj.getString("id");
                    obj.getString("readFlg");
                    obj.getString("bookId");
                    String bookName = obj.getString("bookName");
                    // The book name becomes the notice title and msg the body. showBookNotice
                    // merges entries whose action is 5.
                    messages.addLast(new NotificationItem(bookName, msg, action, url));
                }
                if (messages.size() > 0) {
                    // Replaces id 2's list.
                    NotificationQueue.getInstance().addLinkedHashMap(
                        2, messages);
                }
            } catch (Exception e) {
            }
        }

        /**
         * 系统推荐
         */
        private void parseSysAdvice(JSONArray data) {

            try {
                int len = data == null ? 0 : data.length();
                LinkedList<NotificationItem> messages = new LinkedList<NotificationItem>();
                JSONObject obj = null;
                for (int i = 0; i < len; i++) {
                    obj = (JSONObject) data.get(i);
                    String msg = obj.getString("msg");
                    String title = "";
                    if (obj.has("title")) {
                        title = obj.getString("title");
                    }
                    int action = obj.getInt("action");
                    String url = obj.getString("actionUrl");
                    // 必需字段，缺失时抛出异常
                    obj.getString("id");
                    obj.getString("readFlg");
                    if (title == null || title.equals("")) {
                        messages.addLast(new NotificationItem(msg, "", action, url));
                    } else {
                        messages.addLast(new NotificationItem(title, msg, action, url));
                    }
                }
                if (messages.size() > 0) {
                    // Replaces id 1's list, which is why the app-item parsing must come after this
                    // call.
                    NotificationQueue.getInstance().addLinkedHashMap(
                        1, messages);
                }
            } catch (Exception ex) {
            }
        }

    }

    public synchronized void setNotificationManager(NotificationManager manager) {
        notificationManager = manager;
    }

    public NotificationScheduler(Context ctx) {
        context = ctx;
        pendingTasks = new LinkedList<SyncTask>();
        // Sets lastNoticeTime to -1, so the first notice check after construction is due at once.
        resetNoticeTime();
    }

    private void scheduleSync() {
        // A fetch is queued only when a sync is due, none is pending and every queued item has
        // been shown. As a result, leftover items delay the next fetch.
        if (shouldSyncNow() && pendingTasks.isEmpty() && !NotificationQueue.getInstance().isHasData()) {
            SyncTask task = new SyncTask();
            pendingTasks.addFirst(task);
        }

        // Starts whatever is pending, whether it was just added or left over.
        if (!pendingTasks.isEmpty()) {
            this.onExcuteHttp();
        }
    }

    /**
     * 一天一次
     */
    private boolean shouldSyncNow() {
        // Holds the Util.getCurrDate value written by handleResponse. It is 0 when unset or after
        // a non-ok status.
        int lastReq = SocketPreferences.getInstance().getInt("HTTP_REQ_DATE", 0);
        // With a nonzero NextLoginTime, syncing is skipped while lastReq plus that value is above
        // the current date value. A value of 0 skips this check.
        if (NotificationQueue.getInstance().getDisableNext() != 0
                && NotificationQueue.getInstance().getDisableNext() + lastReq > Util.getCurrDate()) {
            return false;
        }
        Date date = new Date();
        int hour = date.getHours();
        int hourMinitue = date.getMinutes();
        // A request already made today ends the check.
        if (Util.isToday(lastReq)) {
            return false;
        }
        // Current time of day in millis since midnight, the same unit as HTTP_REQ_DATE_RAND. For
        // example, 07:30 gives 7*3,600,000 + 30*60,000 = 27,000,000.
        int currMin = toMillis(hour, hourMinitue);
        int value = SocketPreferences.getInstance().getInt("HTTP_REQ_DATE_RAND", 0);
        // Values below 10 count as unset, the default being 0. The first call stores the current
        // time of day and returns false, so syncing starts only once the clock passes that minute.
        if (value < 10) {
            SocketPreferences.getInstance().setInt("HTTP_REQ_DATE_RAND", currMin);
        } else {
            // Strictly later only. For example, with 12,000,000 stored (03:20), a sync is allowed
            // from 03:21 on any day without a request yet.
            if (currMin > value) {
                return true;
            }
        }
        return false;
    }

    private void resetNoticeTime()
    {
        this.lastNoticeTime = -1;
    }

    /**
     * 在 01:01:00 - 06:59:59 之间随机取一个时刻，返回其毫秒数
     */
    private int randomSyncDelay() {
        // An hour of 0 marks failure and triggers the fallback below.
        int hour = 0;
        int minuate = 0;
        try {
            // Both times parse onto the same day in the default time zone. A random point between
            // them therefore reads back as a time of day inside the window.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            Date start = sdf.parse("01:01:00");
            Date end = sdf.parse("06:59:59");
            if (start.getTime() >= end.getTime()) {
                throw new Exception();
            }
            long randomTime = randomBetween(start.getTime(), end.getTime());
            Date date = new Date(randomTime);
            hour = date.getHours();
            minuate = date.getMinutes();
        } catch (Exception ex) {
            LogUtil.e(ex);
        }

        // Fallback when parsing failed or the hour came out as 0. It gives an hour from 1 to 6 and
        // a minute from 1 to 58.
        if (hour == 0) {
            Random random = new Random();
            hour = random.nextInt(6) + 1;
            minuate = random.nextInt(58) + 1;
        }

        // For example, 04:15 gives 4*3,600,000 + 15*60,000 = 15,300,000.
        return toMillis(hour, minuate);
    }

    /**
     * 根据某个确定的时间范围求出一个随机数
     */
    private static long randomBetween(long lowerEnd, long upperEnd) {
        // Math.random lies in [0,1), so the value starts at lowerEnd or above. The method redraws
        // whenever a bound is hit, so the result falls strictly inside the range.
        long randomTime = lowerEnd + (long) (Math.random() * (upperEnd - lowerEnd));
        if (randomTime == lowerEnd || randomTime == upperEnd) {
            return randomBetween(lowerEnd, upperEnd);
        } else {
            return randomTime;
        }
    }

    public synchronized void onExcuteHttp() {
        if (!pendingTasks.isEmpty()) {
            // Polls rather than peeks, so a task is removed before it starts and is never started
            // twice.
            SyncTask task = pendingTasks.poll();
            if (task != null) {
                task.startTask();
            }
        }
    }

    /**
     * Entry point for each tick. scheduleSync runs after the try block, even when nothing is shown
     * or showing throws.
     */
    public synchronized void onExcuteNotice() {
        try {
            if (NotificationQueue.getInstance().isHasData()) {
                LogUtil.I("LOG", "-------onExcuteNotice-----");
                // isNoticeDue also stamps lastNoticeTime, so the polls below happen at most once
                // per hour.
                if (isNoticeDue()) {
                    NotificationItem mysterNotifyMsg = NotificationQueue.getInstance()
                                                                        .poll(3);
                    NotificationItem systemNotifyMsg = NotificationQueue.getInstance()
                                                                        .poll(1);
                    if (mysterNotifyMsg != null && !mysterNotifyMsg.equals("")) {
                        // mID is both the notification id and the PendingIntent request code. A
                        // later notice on the same channel therefore replaces this one.
                        mysterNotifyMsg.mID = 3;
                        this.showNotification(mysterNotifyMsg);
                        NotificationQueue.getInstance().remove(3,
                                                               mysterNotifyMsg);

                    }
                    // Called between the other two, so notices are posted in the order id 3, id 2,
                    // id 1.
                    showBookNotice();
                    if (systemNotifyMsg != null && !systemNotifyMsg.equals("")) {
                        systemNotifyMsg.mID = 1;
                        this.showNotification(systemNotifyMsg);
                        NotificationQueue.getInstance().remove(1,
                                                               systemNotifyMsg);
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil.e(ex);
        }
        scheduleSync();
    }

    /**
     * 约一小时提示一次
     */
    private boolean isNoticeDue()
    {
        int currHour = new Date().getHours();
        // getHours returns 0 to 23, so this test always holds and the elapsed-time check alone
        // decides.
        boolean bNoticeDueHour = currHour >= 0 && currHour <= 24;

        // 60*60*1000 = 3,600,000 ms, one hour. With lastNoticeTime at -1, the first call always
        // passes.
        if (bNoticeDueHour && System.currentTimeMillis() - this.lastNoticeTime >= (60 * 60 * 1000))
        {
            this.lastNoticeTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }


    private void showBookNotice() {
        try {
            // The live list from the queue, so the removal below changes the queue itself.
            LinkedList<NotificationItem> list = NotificationQueue.getInstance().getLinkedList(2);
            int size = (list == null ? 0 : list.size() );
            LinkedList<NotificationItem> bookNotice = new LinkedList<NotificationItem>();
            for(int i = 0; i < size; i++){
                NotificationItem item = list.get(i);
                // Only action-5 entries are merged into one summary notice. Other entries wait
                // until no action-5 entries remain.
                if( item.mAction == 5 ){
                    bookNotice.add(item);
                }
            }
            if( bookNotice.size() > 0 ){
                StringBuffer buffer = new StringBuffer();
                for (int index = 0; index < bookNotice.size(); index++) {
                    // Joins the messages with a space after each one, for example "A " plus "B "
                    // gives "A B ".
                    buffer.append(bookNotice.get(index).mMsg + " ");
                }
                // The count of merged updates fills the format string's placeholder.
                String title = String.format(AppState.getString(R.string.hava_update_book),bookNotice.size());
                NotificationItem notice = new NotificationItem( title,buffer.toString(),5, "local://CheckUpdateOnline");
                notice.mID = 2;
                showNotification(notice);
                // Removes the merged entries from the queue, so they are not shown again.
                NotificationQueue.getInstance().removeLinkedList(2, bookNotice);
            }else{
                // With no action-5 entries left, only the head entry is shown, one per tick.
                NotificationItem notice = NotificationQueue.getInstance().poll(2);
                if (notice != null) {
                    notice.mID =  2;
                    showNotification(notice);
                }
            }
        } catch (Exception ex) {

        }
    }

    private void showNotification(NotificationItem item) {
        if (item == null) {
            return;
        }
        try {
            PendingIntent pendingIntent = null;
            Intent intent = null;
            // Action 2 opens the URL with a plain view intent. Actions 1 and 3 to 7 target the
            // activity from ReflexUtil, with the URL as data plus extras for some actions.
            switch (item.mAction) {
            case 2:
                Uri soft_down = Uri.parse(item.mActionURL);// URL
                intent = new Intent(Intent.ACTION_VIEW, soft_down);
                break;
            case 1:
                intent = ReflexUtil.getWelcomeActivityIntent(context);
                Bundle bd = new Bundle();
                // Action 1 also passes NaviIndex 0 as an extra.
                bd.putInt("NaviIndex", 0);
                intent.putExtras(bd);
                intent.setData(Uri.parse(item.mActionURL));
                break;
            case 3:
                Uri uri = Uri.parse(item.mActionURL);
                intent = ReflexUtil.getWelcomeActivityIntent(context);
                intent.setData(uri);
                break;
            case 4:
            case 5:
                Uri bookUri = Uri.parse(item.mActionURL);
                intent = ReflexUtil.getWelcomeActivityIntent(context);
                intent.setData(bookUri);
                break;
            case 6: {
                Uri pageUri = Uri.parse(item.mActionURL);
                intent = ReflexUtil.getWelcomeActivityIntent(context);
                intent.setData(pageUri);
                Bundle bundle = new Bundle();
                try {
                // mOther is the JSON written by parseAppItems. If it fails to parse, the intent
                // keeps its data but gets no extras.
                JSONObject other = new JSONObject(item.mOther);
                bundle.putString("URL", other.getString("Url"));
                bundle.putInt("Action", 6);
                intent.putExtras(bundle);
                } catch (Exception e) {
                }
                break;
            }
            case 7: {
                Uri down_uri = Uri.parse(item.mActionURL);// URL
                try {
                    intent = ReflexUtil.getWelcomeActivityIntent(context);
                    Bundle bundle = new Bundle();
                    intent.setData(down_uri);
                    // Reads the keys packed by the AppDown branch of parseAppItems. AppId is
                    // passed on as the Id extra.
                    JSONObject other = new JSONObject(item.mOther);
                    bundle.putString("URL", other.getString("Url"));
                    bundle.putString("FileName", other.optString("FileName", ""));
                    bundle.putString("PackageName", other.optString("PackageName", ""));
                    bundle.putString("ShowName", other.optString("ShowName", ""));
                    bundle.putString("IconURL", other.optString("IconURL", ""));
                    bundle.putString("ApkSize", other.optString("ApkSize", ""));
                    bundle.putString("Id", other.optString("AppId", ""));
                    bundle.putInt("Action", 7);
                    intent.putExtras(bundle);
                } catch (Exception e) {
                    LogUtil.e(e);
                    LogUtil.E("notifyTest", "AccountService.ACTION_APP_DOWN Exception");
                }
            }
                break;
            default:
                break;
            }
            // The notice id is the request code. An existing matching PendingIntent (same action,
            // data, component) is reused with its extras replaced by the current ones.
            pendingIntent = PendingIntent.getActivity(context, item.mID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Posts to the channel id that NotificationChannelHelper returns for 1.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(Util.getNotificationIconId())
                    .setContentTitle(item.mTitle)
                    .setContentText(item.mMsg)
                    .setContentIntent(pendingIntent)
                    .setTicker(item.mTitle)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setChannelId(NotificationChannelHelper.getChannelId(1));
            
            Notification notification = builder.build();
            // A non-empty message replaces the ticker text set from the title.
            if( !TextUtils.isEmpty(item.mMsg)){
                notification.tickerText = item.mMsg;
            }
            // Cancels before notifying, so the previous notice with this id is removed before the
            // new one is posted.
            notificationManager.cancel(item.mID);
            notificationManager.notify(item.mID, notification);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Converts a time of day to millis since midnight. For example, 01:01 gives 3,600,000 + 60,000
     * = 3,660,000.
     */
    private int toMillis(int hour, int minuate) {
        return hour * 60 * 60 * 1000 + minuate * 60 * 1000;
    }
}
