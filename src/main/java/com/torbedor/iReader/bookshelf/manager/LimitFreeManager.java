/*
 * Keeps a thread-safe map from book id to a limited-free expiry time and mirrors it to one JSON
 * file: the constructor loads it once, and saveAll rewrites the whole file after every change. add
 * and remove write only when the map really changed. checkLimitFreeToast and isLimitFree multiply
 * the stored value by 1000 before comparing it with Util.getServerTimeOrPhoneTime(). Only
 * checkLimitFreeToast deletes expired entries, and only for the book it is asked about.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 设定限免时获得的临时阅读的书
 */
public class LimitFreeManager {
    private static LimitFreeManager instance;
    /**
     * Book id to stored expiry value; each comparison and subtraction uses expiry * 1000 against
     * the clock.
     */
    private ConcurrentHashMap<String, Long> maps;
    /**
     * The suffix is appended straight onto the internal cache directory path, with no separator
     * added.
     */
    private static final String cacheFilePath = AppPaths.getCacheDirInternal() + "-123567757";

    public static LimitFreeManager getInstance() {
        if (instance == null) {
            synchronized (LimitFreeManager.class) {
                if (instance == null) {
                    instance = new LimitFreeManager();
                }
            }
        }
        return instance;
    }

    private LimitFreeManager() {
        maps = new ConcurrentHashMap<>();
        String cache = FileUtil.readPathContent(cacheFilePath);
        LogUtil.I("TempAssetManager", "readPathContent array.toString():" + cache);
        // A missing, empty or whitespace-only file leaves the map empty. A parse error stops the
        // loop, so entries read before the bad one are kept.
        if (null != cache && !TextUtils.isEmpty(cache.trim())) {
            try {
                JSONArray array = new JSONArray(cache);
                int count = array.length();
                for (int i = 0; i < count; i++) {
                    JSONObject object = array.getJSONObject(i);
                    // Key "a" holds the book id and "b" the expiry, matching saveAll. A missing
                    // "b" gives 0, which every check treats as already expired.
                    String bookName = object.optString("a");
                    long expireTime = object.optLong("b");
                    maps.put(bookName, expireTime);
                }
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }
    }

    public void add(String bid, long expireTime) {
        // put returns the previous value, so the file is rewritten only for a new id or a changed
        // time. Adding ("x", 100) twice writes the file once.
        Long ret = maps.put(bid, expireTime);
        if (null == ret || expireTime != ret)
            saveAll();
    }

    public void remove(String bid) {
        // Removing an unknown id returns null and skips the write.
        Long expire = maps.remove(bid);
        if (expire != null) {
            saveAll();
        }
    }

    public boolean checkLimitFreeToast(String bid) {
        Long expire = maps.get(bid);
        if (null != expire && expire * 1000 > Util.getServerTimeOrPhoneTime()) {
            /*显示限免剩余时间*/
            long distanceTime = expire * 1000 - Util.getServerTimeOrPhoneTime();
            long day = distanceTime / (24 * 60 * 60 * 1000);
            long hour = distanceTime / (60 * 60 * 1000) - day * 24;
            long min = distanceTime / (60 * 1000) - day * 24 * 60 - hour * 60;
            long s = distanceTime / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;

            StringBuilder sb = new StringBuilder();
            sb.append("限免剩余时间：");
            if (day >= 1) {// 大于1天
                sb.append(day);
                sb.append("天");
                sb.append(hour);
                sb.append("小时");
            } else if (hour >= 1) {// 大于1小时
                sb.append(hour);
                sb.append("小时");
                sb.append(min);
                sb.append("分钟");
            } else {
                sb.append(min);
                sb.append("分");
                sb.append(s);
                sb.append("秒");
            }

            // Hands the text to AppState with code 2 and a delay argument of 250.
            AppState.sendMessageDelay(2, sb.toString(), 250L);
            return true;
        } else {
            // Expired entries are dropped lazily here, which also rewrites the file.
            if (expire != null && expire * 1000 <= Util.getServerTimeOrPhoneTime()) {// 作品已过期，就直接清掉
                remove(bid);
            }
        }
        return false;
    }

    public boolean isLimitFree(String bid) {
        Long expire = maps.get(bid);
        // Read-only check: unlike checkLimitFreeToast, it never removes expired entries.
        boolean isLimitFree = expire != null && Util.getServerTimeOrPhoneTime() < expire * 1000;// 限免未过期
        return isLimitFree;
    }

    public void clear() {
        maps.clear();
        // Writes an empty JSON array, so the next load starts empty.
        saveAll();
    }

    public void saveAll() {
        JSONArray array = new JSONArray();
        // Serialises every current entry as an {"a": id, "b": expiry} object; ConcurrentHashMap
        // iteration tolerates concurrent updates.
        for (Map.Entry<String, Long> entry : maps.entrySet()) {
            String bid = entry.getKey();
            Long time = entry.getValue();
            JSONObject object = new JSONObject();
            try {
                object.put("a", bid);
                object.put("b", time);
            } catch (JSONException e) {
                LogUtil.e(e);
            }
            array.put(object);
        }
        String saveStr = array.toString();
        FileUtil.writePathContent(cacheFilePath, saveStr);
        LogUtil.I("TempAssetManager", "saveAll array.toString():" + array.toString());
    }
}
