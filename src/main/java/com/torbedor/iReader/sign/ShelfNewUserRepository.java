/*
 * Keeps the new-user shelf activity model in memory, in one shared instance, and tells registered
 * observers about every change through Bundles tagged with a data type, a source type and JSON.
 * Callers drive it through executeAction or the public methods: a source update replaces the
 * model, a task update swaps one day's activity entry, and a task-state check runs a network
 * request whose result rewrites the task and gift beans in place before notifying. Task types
 * reported through addHandledTaskType decide which task cards get checked, and the set is cleared
 * after each applied server result. Source replacement and network callbacks run on the main
 * looper.
 */
package com.torbedor.iReader.sign;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.task.TaskManager;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.TimeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ShelfNewUserRepository {

    /**
     * 数据来源：书架
     */
    private static final String DATA_SOURCE_SHELF = "DATA_SOURCE_SHELF";

    /**
     * 观察者通知中的数据类型：数据源
     */
    private static final int DATA_TYPE_SOURCE = 1;
    /**
     * 观察者通知中的数据类型：任务数据更新
     */
    private static final int DATA_TYPE_TASK = 2;

    private static final int MESSAGE_RETRY_FETCH = 1;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ShelfNewUserRepository instance;

    /**
     * Delivers the Bundles; a plain Observable would stay silent unless marked changed, so this
     * subclass marks it on every call.
     */
    @NonNull
    private final ChangeNotifier notifier = new ChangeNotifier();
    /**
     * Task types reported as acted on; maybeUpdateTaskState checks only the vip, login,
     * editUserInfo and browseDetails cards whose type is in here. Cleared once a server result has
     * been applied.
     */
    @NonNull
    
    private final HashSet<String> handledTaskTypes = new HashSet<>();
    /**
     * Main-looper handler; a MESSAGE_RETRY_FETCH message carries its Runnable in obj and runs it
     * here, which is how delayed task checks reach fetchTaskState.
     */
    @NonNull
    
    private final Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MESSAGE_RETRY_FETCH && msg.obj instanceof Runnable) {
                ((Runnable) msg.obj).run();
            }
            return false;
        }
    });
    @Nullable
    private ShelfNewUserModel model;
    /**
     * Today's reading time as last seen, refreshed whenever the model or a task changes; the read
     * branch compares it with the current value to decide whether to upload tasks first.
     */
    private long lastReadingTime;

    /**
     * Only one task-state request can be in flight; a check arriving while one is pending is
     * dropped, not queued.
     */
    private final RequestGuard<String> taskFetchGuard;

    private ShelfNewUserRepository() {
        new RequestGuard<>();
        new RequestGuard<>();
        taskFetchGuard = new RequestGuard<>();
    }

    public static ShelfNewUserRepository getInstance() {
        if (instance == null) {
            synchronized (ShelfNewUserRepository.class) {
                if (instance == null) {
                    instance = new ShelfNewUserRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the first activity entry flagged isShow, or null when the model or its list is
     * missing, empty or has no shown entry.
     */
    @Nullable
    static ShelfNewUserModel.ActInfoBean getShowingActInfo(@Nullable ShelfNewUserModel model) {
        if (model != null && model.actList != null && !model.actList.isEmpty()) {
            for (ShelfNewUserModel.ActInfoBean bean : model.actList) {
                if (bean.isShow) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * Sends a network-only GET unless the guard shows a request pending, and posts every callback
     * to the main thread. Events -1 and 0 count as network failure; event 5 carries the response
     * text in tag, which must parse as JSON with code, msg and body, and only code 0 counts as
     * success.
     */
    private <T> void sendRequest(RequestGuard<T> guard, String url, @Nullable ResultCallback callback) {
        if (guard.inProgress) {
            return;
        }
        guard.inProgress = true;
        final PluginBridge.HttpEventHandler handler = new PluginBridge.HttpEventHandler() {
            @Override
            public <T> void onHttpEvent(final int event, Object tag, Object... params) {
                if (event == -1 || event == 0) {
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFail("网络不佳，稍后重试！");
                            }
                        });
                    }
                } else if (event == 5) {
                    try {
                        // A missing code reads as -1, so a response without one goes to onFail
                        // with its msg.
                        JSONObject result = new JSONObject((String) tag);
                        final int code = result.optInt("code", -1);
                        final String msg = result.optString("msg");
                        final String body = result.optString("body", "");
                        if (callback != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (code == 0) {
                                        callback.onSuccess(body, msg);
                                    } else {
                                        callback.onFail(msg);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail("解析错误");
                                }
                            }
                        });
                    }
                }
                // Runs after every event this handler receives, so the next sendRequest on this
                // guard can go out.
                guard.inProgress = false;
            }
        };
        PluginBridge.getUrlString(HttpChannel.CacheMode.NET_ONLY.getRequstType(), url, handler, null);
    }

    /**
     * Wraps a fetchTaskState call in a handler message and sends it after delayMs.
     */
    private void scheduleTaskCheck(
            final String sourceType,
            @NonNull final ShelfNewUserModel.ActInfoBean actInfo,
            @NonNull final ShelfNewUserModel.ActInfoBean.DayTaskBean.TaskBean task,
            @NonNull final ShelfNewUserModel.ActInfoBean.DayTaskBean.GiftBean gift,
            final boolean shouldScheduleRetry,
            long delayMs) {
        Message message = mainHandler.obtainMessage(MESSAGE_RETRY_FETCH);
        message.obj = new Runnable() {
            @Override
            public void run() {
                fetchTaskState(sourceType, actInfo, task, gift, shouldScheduleRetry);
            }
        };
        // Drops any check still waiting, so only the newest scheduled check runs; repeated
        // triggers within the delay collapse into one request.
        mainHandler.removeMessages(MESSAGE_RETRY_FETCH);
        mainHandler.sendMessageDelayed(message, delayMs);
    }

    /**
     * @param sourceType          数据来源，用于数据更新通知时区分数据来源
     * @param actInfo             任务数据，在任务状态更新成功时会被更新
     * @param task                任务数据，在任务状态更新成功时会被更新
     * @param shouldScheduleRetry 获取任务状态后，与当前进度一致时，是否重试一次
     */
    private void fetchTaskState(
            final String sourceType,
            @NonNull final ShelfNewUserModel.ActInfoBean actInfo,
            @NonNull final ShelfNewUserModel.ActInfoBean.DayTaskBean.TaskBean task,
            @NonNull final ShelfNewUserModel.ActInfoBean.DayTaskBean.GiftBean gift,
            final boolean shouldScheduleRetry) {
        String actUrl = PluginBridge.pluginPrefix + "/zyam/app/app.php?ca=Activity_NewUser.TaskData";
        actUrl += "&usr=" + PluginBridge.getUserName();
        actUrl += "&taskId=" + task.id;
        actUrl += "&day=" + actInfo.configDay;
        actUrl += "&isNewUc=" + StringUtil.parseEmpty(task.taskConfig);

        sendRequest(taskFetchGuard, actUrl, new ResultCallback() {
            @Override
            public void onSuccess(@NonNull String body, @Nullable String msg) {
                // Response status maps onto the beans as follows: 0 leaves the task unfinished, 1
                // marks it finished with the gift drawable, and 2 marks it finished with the gift
                // already drawn and rewarded.
                try {
                    ShelfNewUserTaskStateModel stateModel = JSON.parseObject(body,
                            ShelfNewUserTaskStateModel.class);
                    if (stateModel != null) {
                        // Gives the server one more chance to catch up: if progress reads 10
                        // locally and 10 from the server, the check is rescheduled after 1500 ms
                        // with retry off, and that second answer is applied whatever it says.
                        if (shouldScheduleRetry // 需要在一定延迟后重试一次
                                // 进度未变化
                                && !task.isFinished && task.progress == stateModel.progress) {
                            scheduleTaskCheck(sourceType, actInfo, task, gift, false, 1500L);
                        } else {
                            // The task and gift beans belong to the live model, so these writes
                            // change the model directly before observers are told.
                            task.progress = stateModel.progress;
                            task.isFinished = stateModel.status > 0;
                            task.giftHasDraw = stateModel.status == 2;

                            gift.canDraw = stateModel.status == 1;
                            gift.isRewarded = stateModel.status == 2;
                            gift.fetchUrl = stateModel.fetchUrl;
                            if (gift.canDraw && "task".equals(task.cardType)) {
                                gift.buttonText = "免费领取";
                            }

                            setSourceModified(true);
                            lastReadingTime = PluginBridge.getTodayReadingTime();
                            // Clearing the reported types means vip, login, editUserInfo and
                            // browseDetails cards are not checked again until a new report
                            // arrives.
                            handledTaskTypes.clear();

                            notifyTaskUpdated(sourceType, JSON.toJSONString(actInfo));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(@Nullable String msg) {
            }
        });
    }

    /**
     * 延长连续奖励的结束时间（秒）
     */
    private void extendComboTime(int periodCount) {
        // A missing model or a period count of zero or less leaves the combo time untouched.
        if (model == null || periodCount <= 0) {
            return;
        }

        if (model.comboInfo == null) {
            model.comboInfo = new ShelfNewUserModel.ComboInfoBean();
        }
        // endTime is kept in seconds: a still-running combo gets periodCount whole days added,
        // e.g. 2 adds 172800 seconds.
        if (model.comboInfo.endTime > Util.getServerTimeOrPhoneTime()) { // 未过期时延长时间
            model.comboInfo.endTime += TimeUnit.DAYS.toSeconds(periodCount);
        } else {
            // From the expired branch: if getDayBegin returns a value 20 hours before now, this
            // gives 4 hours, so with periodCount 2 the new end is now plus 52 hours, divided by
            // 1000 into seconds.
            long timeLeftForTomorrow = TimeUtil.getDayBegin(System.currentTimeMillis()) - System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1);
            model.comboInfo.endTime = (timeLeftForTomorrow + TimeUnit.DAYS.toMillis(periodCount) + System.currentTimeMillis()) / 1000L;
        }
    }

    private void notifySourceUpdated(String sourceType, String json) {
        Bundle bundle = new Bundle();
        bundle.putInt("dataType", DATA_TYPE_SOURCE);
        bundle.putString("sourceType", sourceType);
        bundle.putString("json", json);
        notifier.notifyObservers(bundle);
    }

    private void notifyTaskUpdated(String sourceType, @NonNull String json) {
        Bundle bundle = new Bundle();
        bundle.putInt("dataType", DATA_TYPE_TASK);
        bundle.putString("sourceType", sourceType);
        bundle.putString("json", json);
        // The combo end time is attached only when it is positive, so observers get no timestamp
        // key when there is no combo.
        if (model != null && model.comboInfo != null && model.comboInfo.endTime > 0L) {
            bundle.putLong("timestamp", model.comboInfo.endTime);
        }
        notifier.notifyObservers(bundle);
    }

    /**
     * 记录数据源是否已被修改
     */
    private void setSourceModified(boolean modified) {
        // Stored in preferences, so the flag outlives this in-memory instance.
        SocketPreferences.getInstance().setBoolean("ShelfNewUserRepository_source_modified", modified);
    }

    /**
     * Replaces the model's activity entry whose configDay matches the parsed one and then notifies
     * with the JSON as given.
     */
    @MainThread
    private void applyTaskUpdate(String sourceType, @Nullable String actInfoJson) {
        if (StringUtil.isEmptyNull(actInfoJson)) {
            return;
        }
        if (model != null && model.actList != null && !model.actList.isEmpty()) {
            try {
                ShelfNewUserModel.ActInfoBean parsedInfo = JSON.parseObject(actInfoJson, ShelfNewUserModel.ActInfoBean.class);
                if (parsedInfo != null) {
                    int index = -1;
                    // There is no break, so with duplicate configDay values the last match is the
                    // one replaced.
                    for (int i = 0; i < model.actList.size(); i++) {
                        if (model.actList.get(i).configDay == parsedInfo.configDay) {
                            index = i;
                        }
                    }
                    if (index > -1) {
                        model.actList.set(index, parsedInfo);
                    }
                    lastReadingTime = PluginBridge.getTodayReadingTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs even when the model is null or parsing failed, so observers still receive the JSON
        // they sent.
        notifyTaskUpdated(sourceType, actInfoJson);
    }

    /**
     * A new observer gets the current model at once, marked isInitialSticky; the call goes
     * straight to that observer, so others already registered are not notified again.
     */
    public void addObserver(@NonNull Observer observer) {
        notifier.addObserver(observer);
        if (model != null) { // 注册时，主动通知一次当前数据
            Bundle bundle = new Bundle();
            bundle.putBoolean("isInitialSticky", true);
            bundle.putInt("dataType", DATA_TYPE_SOURCE);
            bundle.putString("sourceType", DATA_SOURCE_SHELF);
            bundle.putString("json", JSON.toJSONString(model));
            observer.update(notifier, bundle);
        }
    }

    public void clearObserver() {
        notifier.deleteObservers();
    }

    /**
     * Dispatches on the bundle's type string; a missing type reads as "" and any unlisted type
     * does nothing. The observer argument is used only by the add and remove cases.
     */
    public void executeAction(@NonNull Bundle bundle, @Nullable Observer observerToHandle) {
        String type = bundle.getString("type", "");
        String sourceType = bundle.getString("sourceType", "");
        switch (type) {
            case "maybeUpdateComboTime":
                extendComboTime(bundle.getInt("periodCount", 0));
                break;
            case "updateTask":
                applyTaskUpdate(sourceType, bundle.getString("actInfoJson"));
                break;
            case "updateSource":
                applySourceUpdate(sourceType, bundle.getString("modelJson"));
                break;
            case "maybeUpdateTaskState":
                maybeUpdateTaskState(sourceType);
                break;
            case "needCheckTodayTaskStatus":
                addHandledTaskType(bundle.getString("taskType"));
                break;
            case "addObserver":
                if (observerToHandle != null) {
                    addObserver(observerToHandle);
                }
                break;
            case "removeObserver":
                if (observerToHandle != null) {
                    removeObserver(observerToHandle);
                }
                break;
        }
    }

    @Nullable
    public ShelfNewUserModel getModel() {
        return model;
    }

    /**
     * If today's first day task is an unfinished addBookshelf task, records it as handled and
     * queues and uploads feature task 25 through TaskManager.
     */
    public void maybeCheckAddToBookshelfTask() {
        ShelfNewUserModel.ActInfoBean actInfo = getShowingActInfo(model);
        if (actInfo == null || actInfo.dayTaskList == null || actInfo.dayTaskList.isEmpty()) {
            return;
        }

        // Only the first day-task entry of the shown activity is considered, here and in
        // maybeUpdateTaskState.
        ShelfNewUserModel.ActInfoBean.DayTaskBean dayTaskBean = actInfo.dayTaskList.get(0);
        if (dayTaskBean.task == null || dayTaskBean.gift == null) {
            return;
        }
        // 任务已经完成
        if (dayTaskBean.task.isFinished) {
            return;
        }
        if ("addBookshelf".equals(dayTaskBean.task.taskType)) {
            addHandledTaskType("addBookshelf");
            TaskManager.getInstance().addFeatureTask(25);
            TaskManager.getInstance().uploadTasks();
        }
    }

    /**
     * Decides from the current card and task type whether to schedule a server check, and with
     * what delay; unknown card or task types, and finished tasks, schedule nothing.
     */
    public void maybeUpdateTaskState(String sourceType) {
        ShelfNewUserModel.ActInfoBean actInfo = getShowingActInfo(model);
        if (actInfo == null || actInfo.dayTaskList == null || actInfo.dayTaskList.isEmpty()) {
            return;
        }
        ShelfNewUserModel.ActInfoBean.DayTaskBean dayTaskBean = actInfo.dayTaskList.get(0);
        if (dayTaskBean.task == null || dayTaskBean.gift == null) {
            return;
        }
        // 任务已经完成
        if (dayTaskBean.task.isFinished) {
            return;
        }

        boolean shouldCheckTaskState = false;
        long delayMs = 0;
        if ("vip".equals(dayTaskBean.task.cardType)) {
            shouldCheckTaskState = handledTaskTypes.contains("vip");
        } else if ("task".equals(dayTaskBean.task.cardType)) {
            if ("read".equals(dayTaskBean.task.taskType)) {//看书手动延时刷新
                // This comparison only decides whether tasks are uploaded first; the read task is
                // checked on every call regardless, after 1200 ms.
                shouldCheckTaskState = lastReadingTime != PluginBridge.getTodayReadingTime();
                if (shouldCheckTaskState) {
                    TaskManager.getInstance().uploadTasks();
                }
                delayMs = 1200L;
                shouldCheckTaskState = true;
            } else if ("login".equals(dayTaskBean.task.taskType)) {
                shouldCheckTaskState = handledTaskTypes.contains("login");
            } else if ("editUserInfo".equals(dayTaskBean.task.taskType)) {
                shouldCheckTaskState = handledTaskTypes.contains("editUserInfo");
            } else if ("browseDetails".equals(dayTaskBean.task.taskType)) {
                shouldCheckTaskState = handledTaskTypes.contains("browseDetails");
            } else if ("addBookshelf".equals(dayTaskBean.task.taskType)) {//加书架手动延时刷新
                // The addBookshelf task is always checked after 1000 ms; a handled addBookshelf
                // only adds an upload before it.
                if (handledTaskTypes.contains("addBookshelf")) {
                    TaskManager.getInstance().uploadTasks();
                }
                delayMs = 1000L;
                shouldCheckTaskState = true;
            }
        }

        if (shouldCheckTaskState) {
            // Only read tasks get the single retry when progress comes back unchanged.
            scheduleTaskCheck(sourceType, actInfo, dayTaskBean.task, dayTaskBean.gift, "read".equals(dayTaskBean.task.taskType), delayMs);
        }
    }

    void addHandledTaskType(@Nullable String taskType) {
        if (taskType != null) {
            handledTaskTypes.add(taskType);
        }
    }

    public void removeObserver(@NonNull Observer observer) {
        notifier.deleteObserver(observer);
    }

    /**
     * Posted to the main thread so model replacement happens on the same thread as the task
     * checks. Empty or unparsable JSON sets the model to null, but observers still receive the raw
     * string.
     */
    void applySourceUpdate(final String sourceType, @Nullable final String json) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (StringUtil.isEmptyNull(json)) {
                    model = null;
                } else {
                    try {
                        model = JSON.parseObject(json, ShelfNewUserModel.class);
                        lastReadingTime = PluginBridge.getTodayReadingTime();
                    } catch (Exception e) {
                        model = null;
                    }
                }
                // 非书架来源时，标记数据源已被修改
                if (!DATA_SOURCE_SHELF.equals(sourceType)) {
                    setSourceModified(true);
                }
                notifySourceUpdated(sourceType, json);
            }
        });
    }

    private interface ResultCallback {

        void onSuccess(@NonNull String body, @Nullable String msg);

        void onFail(@Nullable String msg);
    }

    /**
     * Holds the in-flight flag that sendRequest checks and sets; the type parameter is not read.
     */
    private static class RequestGuard<T> {

        boolean inProgress;
    }

    /**
     * Observable ignores notifyObservers unless its changed flag is set and clears the flag after
     * delivery, so setting it each time makes every call reach all observers.
     */
    private static class ChangeNotifier extends Observable {

        @Override
        public void notifyObservers(Object data) {
            setChanged();
            super.notifyObservers(data);
        }
    }
}
