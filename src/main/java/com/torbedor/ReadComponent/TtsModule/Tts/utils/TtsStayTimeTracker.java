/*
 * Measures TTS listening time for one book as a series of segments and assembles a stay-time event
 * payload from it. Callers set book and page fields through the chained setters, then call start
 * and pause as playback resumes and stops. Each pause folds the open segment into accumulatedTime.
 * event closes the session: under 2000 ms it does nothing; otherwise it builds the payload,
 * removes the instance from the shared static list and clears its counters. start adds each
 * instance to that list so eventOnCrach can close them all with the crash flag set.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.utils;

import android.os.SystemClock;
import android.text.TextUtils;

import com.torbedor.ReadComponent.TtsModule.Tts.TtsManager;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.TimeUtil;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Tts 使用时长、翻页事件监控
 *
 */
public class TtsStayTimeTracker {
    //若上次暂停时间离点击"Tts暂停"按钮的时间超过1h，听书cancel并重新开始
    private static final long TTS_FRAGMENT_STOP_TIME = 60 * 60 * 1000;
    /**
     * 正在计时的实例，用于异常退出时上报
     */
    private static final List<TtsStayTimeTracker> activeInstances = new CopyOnWriteArrayList<>();


    /**
     * 书籍id，为空时置为"0"
     */
    public String bookId = "0";

    /**
     * 书籍名称
     */
    public String bookName = "none";


    /**
     * 章节ids
     */
    public Set<String> chapterIds = new LinkedHashSet<>();

    /**
     * 开始阅读的时间戳（打点使用）
     */
    public long beginTime = 0L;

    /**
     * continue重新开始的时间计时点
     */
    public long resumeUptime = 0L;

    /**
     * 累计用户阅读时间
     */
    public long accumulatedTime = 0L;

    /**
     * 用户实际阅读的时间
     */
    public long stayTime = 0L;

    /**
     * 上次暂停的时刻点
     */
    public long lastPauseTime = 0L;

    /**
     * 页面（上报使用）
     */
    public String page = "none";

    /**
     * 页面的二级分类（上报使用）
     */
    public String pageType = "none";

    /**
     * 逻辑流程页面的区分（上报使用）
     */
    public String pageKey = "none";


    /**
     * Ids come out in the order they were first appended, since the LinkedHashSet keeps insertion
     * order and drops repeats: appending "12", "15", "12" gives "12,15".
     */
    private String joinChapterIds() {
        if (chapterIds.size() == 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        String[] array = chapterIds.toArray(new String[chapterIds.size()]);
        for (int i = 0; i < array.length; i++) {
            String item = array[i];
            if (i != 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(item);
        }
        return stringBuilder.toString();
    }


    /**
     * All timing here uses uptimeMillis, which pauses during deep sleep, so stored uptimes are
     * only compared with each other and never with wall-clock time.
     */
    private long currentUptime() {
        return SystemClock.uptimeMillis();
    }

    /**
     * A lastPauseTime of 0 means no pause since the last clear and never times out. Otherwise the
     * gap must exceed one hour, e.g. paused at 1,000,000 and checked at 4,700,000 gives 3,700,000
     * > 3,600,000.
     */
    private boolean isPauseTimeout(long lastPauseTime) {
        return lastPauseTime != 0 && (currentUptime() - lastPauseTime) > TTS_FRAGMENT_STOP_TIME;
    }


    private TtsStayTimeTracker() {
        init();
    }

    public static TtsStayTimeTracker create() {
        return new TtsStayTimeTracker();
    }


    /**
     * 非法数据过滤，组装上报数据
     *
     * @param isCrach 是否为异常退出
     */
    private void reportStayEvent(boolean isCrach) {
        // beginTime stays 0 until start runs after a clear, so a tracker that was never started
        // builds nothing.
        if (beginTime == 0) {
            return;
        }
        stayTime = getFinalReadDuration();

        try {
            JSONObject jo = new JSONObject();
            jo.put("pointId", "661");
            jo.put("page", page);
            jo.put("block", "none");
            jo.put("position", "none");
            jo.put("page_key", pageKey);
            jo.put("page_type", pageType);

            jo.put("book_name", bookName);
            jo.put("book_id", bookId);
            jo.put("stay_time", String.valueOf(stayTime));
            jo.put("listen_type", "tts");
            jo.put("cid", joinChapterIds());
            jo.put("begin_time", String.valueOf(beginTime));
            jo.put("is_crash", isCrach);//区分正常关闭和以外异常关闭，true代表离开时间不明确

            // The voice fields need a TtsManager instance. TTS mode 1 picks the online-voice label
            // and any other value picks the offline one.
            if (TtsManager.getInstance() != null) {
                jo.put("tonecolor_id", TtsManager.getInstance().getCurVoiceId());
                jo.put("tonecolor_name", TtsManager.getInstance().getCurVoiceName());
                jo.put("tonecolor_type", PluginBridge.getTTSMode() == 1 ? "在线语音" : "离线语音");
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }

    }


    public static void eventOnCrach() {
        // The copy-on-write list iterates over a snapshot, so event removing each item from
        // activeInstances does not disturb this loop.
        Iterator<TtsStayTimeTracker> it = activeInstances.iterator();
        while (it.hasNext()) {
            TtsStayTimeTracker item = it.next();
            if (item != null) {
                item.event(true);
            }
        }
    }


    /**
     * 打点时和统计采用同一时刻
     *
     * @param isCrach 是否为异常退出
     */
    public void event(boolean isCrach) {
        // A session under 2000 ms returns here without being cleared or deregistered, so its
        // accumulated time carries into the next start.
        if (getFinalReadDuration() < 2000) { //小于2秒的数据抛弃
            return;
        }
        reportStayEvent(isCrach);
        activeInstances.remove(this);
        clear();
    }

    /**
     * An open segment adds the time since resume: with 5000 accumulated, resumed at uptime 10000
     * and now 13000, the result is 8000 ms.
     */
    public long getFinalReadDuration() {
        if (this.resumeUptime == 0L) {
            return this.accumulatedTime;
        } else {
            return (currentUptime() - this.resumeUptime) + this.accumulatedTime;
        }
    }


    public boolean inInReading() {
        return resumeUptime != 0L;
    }


    public void init() {
        clear();
    }


    /**
     * bookId, bookName and stayTime are kept; only the timing fields, page fields and chapters are
     * reset.
     */
    public synchronized void clear() {
        beginTime = 0;
        resumeUptime = 0L;
        accumulatedTime = 0L;
        lastPauseTime = 0L;

        pageKey = "none";
        page = "none";
        pageType = "none";

        chapterIds.clear();
    }


    /******************暴露给外部调用完成拼装*******/
    public TtsStayTimeTracker appendChapter(String chapterId) {
        if (!TextUtils.isEmpty(chapterId)) {
            this.chapterIds.add(chapterId);
        }
        return this;
    }

    public void start() {
        if (inInReading()) {
            return;
        }
        // After more than an hour paused, the old session is closed first. If it lasted 2000 ms or
        // more, its clear zeroes beginTime, so a fresh one is stamped below.
        if (isPauseTimeout(lastPauseTime)) {
            event(false);
        }
        // If no chapter has been appended, the current catalog id from TtsManager is recorded as
        // the chapter.
        if (chapterIds.isEmpty()) {
            appendChapter(String.valueOf(TtsManager.getInstance().getCatalogId()));
        }

        if (beginTime == 0) {
            beginTime = TimeUtil.getFixedTimeStamp(); // 采用一致时间戳
        }
        resumeUptime = SystemClock.uptimeMillis();

        if (TextUtils.isEmpty(this.bookId)) {
            this.bookId = "0";
        }
        if (!activeInstances.contains(this)) {
            activeInstances.add(this);
        }
    }


    /**
     * Folds the open segment into accumulatedTime: with 3000 accumulated, resumed at 20000 and
     * paused at 26000, the result is 9000.
     */
    public void pause() {
        // This is recorded even when not reading, so start's one-hour check counts from the most
        // recent pause call.
        lastPauseTime = currentUptime();
        //未在阅读中时重复pause不做处理，重新start后会处理pause超过一定时间的逻辑
        if (resumeUptime == 0L) {
            return;
        }
        //继续阅读的时间戳有效（总时间 = 累计阅读时间 + 真实点击continue时间戳 - 相对继续的时间戳）
        accumulatedTime = accumulatedTime + lastPauseTime - resumeUptime;
        //置刷新时间为0
        resumeUptime = 0L;
    }


    /**
     * The setters store values as given and return this; an empty bookId becomes "0" only at the
     * next start.
     */
    public TtsStayTimeTracker setBookId(String bookId) {
        this.bookId = bookId;
        return this;
    }

    public TtsStayTimeTracker setBookName(String bookName) {
        this.bookName = bookName;
        return this;
    }

    public TtsStayTimeTracker setPage(String page) {
        this.page = page;
        return this;
    }

    public TtsStayTimeTracker setPageKey(String pageKey) {
        this.pageKey = pageKey;
        return this;
    }


    public TtsStayTimeTracker setPageType(String pageType) {
        this.pageType = pageType;
        return this;
    }

    /**
     * 外部触发重新设置pageType scene的情况，添加打点，并重新计时。
     *
     * @param pageType 新的页面二级分类
     */
    public void setPageTypeAndEvent(String pageType) {
        // Listening restarts under the new page type only if TTS is playing. A session under 2000
        // ms is not closed here, and if its segment is still open, start returns early so the
        // timing runs on.
        event(false);
        if (TtsManager.isTTSPlaying()) {
            setPageType(pageType);
            start();
        }
    }
}
