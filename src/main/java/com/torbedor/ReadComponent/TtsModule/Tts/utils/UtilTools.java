/*
 * Static helpers for the TTS and audio player. They convert speed settings to display strings,
 * store and restore the last playback record as JSON in SocketPreferences, and decide how often
 * guide prompts, tip prompts and new-voice badges may appear. Others shut playback down through
 * broadcasts, convert between word counts and play time, map TTSStatus to a state code and unpack
 * zip files. The display limits rely on dash-separated records written by the record and save
 * methods and parsed by the check methods, so both sides must keep the same field order.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.utils;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.TtsModule.Tts.TtsManager;
import com.torbedor.ReadComponent.TtsModule.Tts.TtsController;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSSaveBean;
import com.torbedor.iReader.DB.PluginPreferences;
import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.voice.AudioPlayEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UtilTools {

    public enum TTSStopBy {
        menu, back, statusbar, fee, dlg, audioFoucs, reachEnd, timeout, notRecord
    }

    /**
     * Shared formatter giving one decimal digit, used by both speed formulas.
     */
    public static DecimalFormat decimalFormat = new DecimalFormat("0.0");

    /**
     * Maps 0..100 to a multiplier in two linear pieces. Up to 50 it is (5 + speed/10)/10, so 0
     * gives 0.5 and 50 gives 1.0; above 50 it is (2 + 0.18*speed)/10, so 51 gives 1.118, shown as
     * 1.1, and 100 gives 2.0.
     */
    private static String formatSpeedBaidu(int speed) {
        // 范围细分为两段，0-50 和 50-100
        if (speed <= 50) {
            double dv = (5 + speed * 5.0 / 50.0) / 10;
            return decimalFormat.format(dv);
        } else {
            double dv = (5 + (-3 + speed * 9.0 / 50.0)) / 10;
            return decimalFormat.format(dv);
        }
    }

    // 记录 tips 显示的日期、时间和累计次数
    private static void recordTipsShown() {
        // The record format is day-millis-count, the same one isCanShowTTSTips parses; the count
        // rises on every call, whatever the day.
        String localDay = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
        String curTime = String.valueOf(System.currentTimeMillis());
        String value = SocketPreferences.getInstance().getString("key_day_tts_tips_modify", "");

        int count = 1;
        if (!TextUtils.isEmpty(value)) {
            count = Integer.parseInt(value.split("-")[2]) + 1;
        }
        SocketPreferences.getInstance().setString("key_day_tts_tips_modify", localDay + "-" + curTime + "-" + count);
    }

    /**
     * Clamps to 0..100, then computes speed*0.01 + 0.5: 0 gives 0.5, 50 gives 1.0 and 100 gives
     * 1.5, while 99 stays 99 and gives 1.49, shown as 1.5.
     */
    private static String formatSpeedOther(int speed) {
        if (speed < 0) {
            speed = 0;
        }
        if (speed > 99) {
            speed = 100;
        }
        double dv = 0.05 * (speed / (5 + 0.0)) + 0.5;
        return decimalFormat.format(dv);
    }

    public static void clearAudioData() {
        // The current voice task is dropped only when its type is positive and not 99; the saved
        // album type and book id are reset to -1 in every case.
        if (AudioPlayEntry.currentVoiceTask != null) {
            if (AudioPlayEntry.currentVoiceTask.type != 99 && AudioPlayEntry.currentVoiceTask.type > 0) {
                AudioPlayEntry.currentVoiceTask = null;
            }
        }
        PluginPreferences.getInstance().setInt("SP_TING_LAST_ALBUM_TYPE", -1);
        PluginPreferences.getInstance().setInt("SP_TING_LAST_TASK_BOOKID", -1);
    }

    /**
     * Empties the saved playback record that getTTSBeanFromSp reads, along with the
     * sp_tts_isaddshelf key.
     */
    public static void clearTTSBean() {
        SocketPreferences.getInstance().setString("sp_tts_isaddshelf", "");
        SocketPreferences.getInstance().setString("sp_tts_all", "");
    }

    // 合并数组
    public static <T> T[] concat(T[] first, T[] second) {
        // A null side returns the other array itself rather than a copy; the result's component
        // type comes from first through Arrays.copyOf.
        if (first == null) return second;
        if (second == null) return first;
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static TTSSaveBean createTTSBean(int bookID, String filePath, String curPos, int chapIndex, String chapName, boolean forbid,
                                            String cover) {
        TTSSaveBean ttsSaveBean = new TTSSaveBean();
        ttsSaveBean.setBookID(bookID);
        ttsSaveBean.setFilePath(filePath);
        ttsSaveBean.setCurChapterIndex(chapIndex);
        ttsSaveBean.setCurPositon(curPos);
        ttsSaveBean.setCurChapterName(chapName);
        ttsSaveBean.setForbid(forbid);
        ttsSaveBean.setBookCoverPath(cover);
        return ttsSaveBean;
    }

    /**
     * First tells local receivers to close the floating control. It then sends an app-wide exit
     * broadcast whose action depends on the float type: 1 picks the tts exit action, 2 the voice
     * media exit action, and any other type sends none. Saved TTS and audio state is cleared last.
     */
    public static void exitAudioOrTTS() {
        Intent i_Show = new Intent();
        i_Show.setAction("broadcast_play_show_or_hide");
        i_Show.putExtra("broadcast_tts_close_float", true);
        LocalBroadcastManager.getInstance(AppState.getAppContext()).sendBroadcast(i_Show);

        if (TtsFloatController.instance().getFloatType() == 1) {
            AppState.application.sendBroadcast(new Intent(AppState.getPackageName() + "com.torbedor.iReader.tts.exit"));
        } else if (TtsFloatController.instance().getFloatType() == 2) {
            AppState.application.sendBroadcast(new Intent(AppState.getPackageName() + "com.torbedor.iReader.voice.media.exit"));
        }
        clearTTSBean();
        clearAudioData();
    }

    /**
     * Returns null when nothing is saved, when parsing yields null, or when the saved file path no
     * longer exists; that last case also wipes the saved record.
     */
    public static TTSSaveBean getTTSBeanFromSp() {
        String json = SocketPreferences.getInstance().getString("sp_tts_all", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        TTSSaveBean ttsSaveBean = JSON.parseObject(SocketPreferences.getInstance().getString("sp_tts_all", ""),
                TTSSaveBean.class);
        if (ttsSaveBean != null) {
            if (!FileUtil.isExist(ttsSaveBean.getFilePath())) {
                clearTTSBean();
                return null;
            } else {
                return ttsSaveBean;
            }
        }
        return null;
    }

    /**
     * Walks every entry, so the cost grows with map size; it returns the last entry in iteration
     * order, or null for an empty map.
     */
    public static <K, V> Map.Entry<K, V> getTail(LinkedHashMap<K, V> linkedHashMap) {
        Iterator<Map.Entry<K, V>> iterator = linkedHashMap.entrySet().iterator();
        Map.Entry<K, V> tail = null;
        while (iterator.hasNext()) {
            tail = iterator.next();
        }
        return tail;
    }

    public static int getTimesPlayWordsWithSpeed(int millis) {
        // Rounds millis / 220: 440 gives 2, 330 gives 2 (1.5 rounds up), 100 gives 0.
        return (int) Math.round(millis / 220.0);
    }

    /**
     * Inverse of getTimesPlayWordsWithSpeed at 220 ms per word: 10 words give 2200.
     */
    public static int getWordsPlayTimes(int count) {
        return (int) Math.round(0.22 * count * 1000);
    }

    // 是否可以显示新来的声音，按显示次数判断
    public static boolean isCanShowNew() {
        // The badge is allowed while setShowNewCount has counted fewer than five showings.
        int count = SocketPreferences.getInstance().getInt("sp_tts_new_voice_show_count", 0);
        if (count < 5) {
            return true;
        } else {
            return false;
        }
    }

    // 合成引导 tips，每天最多一次，显示超过两次后间隔 30 天再显示
    public static boolean isCanShowTTSGuide() {
        // The record is day-times-millis, written by saveTTSGuideDayAndTimes. With more than two
        // showings this returns true only once 30 whole days have passed since the stored time,
        // counted by integer division; otherwise it allows one showing per calendar day. Example:
        // times 3 stored 29.9 days ago gives 29 days and false.
        String value = SocketPreferences.getInstance().getString("key_day_tts_guide_new", "");
        if (TextUtils.isEmpty(value)) {
            return true;
        }

        String locationDay = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));

        String[] values = value.split("-");
        String record = values[0];
        int times = Integer.parseInt(values[1]);

        boolean result = !locationDay.equals(record);
        if (times > 2) {
            long curTime = System.currentTimeMillis();
            long recordTime = Long.parseLong(values[2]);
            long betweenDays = (curTime - recordTime) / (24 * 3600 * 1000);

            if (betweenDays >= 30) {
                return true;
            } else {
                return false;
            }
        }
        return result;
    }

    // 合成，更改tips
    public static boolean isCanShowTTSTips(String cur) {
        // Tips apply only to the book currently being read aloud.
        boolean curIsPlaying = TtsManager.isCurrentBookTTSPlaying(cur);
        if (!curIsPlaying) {
            return false;
        }
        String value = SocketPreferences.getInstance().getString("key_day_tts_tips_modify", "");
        if (TextUtils.isEmpty(value)) {
            return true;
        }

        String locationDay = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));

        // Fields are day-millis-count from recordTipsShown. After more than two showings the gap
        // must be at least 30 whole days; before that, any day other than the recorded one allows
        // the tip.
        String[] values = value.split("-");
        long curTime = System.currentTimeMillis();
        long recordTime = Long.parseLong(values[1]);
        long betweenDays = (curTime - recordTime) / (24 * 3600 * 1000);

        int times = Integer.parseInt(values[2]);
        if (times > 2) {
            if (betweenDays < 30) {
                return false;
            } else {
                return true;
            }
        }
        String record = values[0];
        boolean result = !locationDay.equals(record);
        return result;
    }

    public static boolean isLowVersion() {
        // True for API level 23 and below.
        if (Build.VERSION.SDK_INT > 23) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A true result is recorded at once, so each showing counts toward the limits in
     * isCanShowTTSTips.
     */
    public static boolean isShowTTSTips(BaseBook mCurBook) {
        if (mCurBook == null || mCurBook.getBookItem() == null || TextUtils.isEmpty(mCurBook.getBookItem().mFile)) {
            return false;
        }
        boolean result = isCanShowTTSTips(mCurBook.getBookItem().mFile);
        if (result) {
            recordTipsShown();
        }
        return result;
    }

    public static void saveTTSBeanToSp(TTSSaveBean ttsSaveBean) {
        // Writes the same key that getTTSBeanFromSp reads and clearTTSBean empties.
        String json = JSON.toJSON(ttsSaveBean).toString();
        SocketPreferences.getInstance().setString("sp_tts_all", json);
    }

    // 记录合成引导显示的日期、次数和时间
    public static void saveTTSGuideDayAndTimes() {
        String cur = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
        String key = SocketPreferences.getInstance().getString("key_day_tts_guide_new", "");

        // The count becomes the stored count plus one only when the stored day differs from today;
        // a first record or a same-day save writes 1. The current millis are stored for the 30-day
        // check.
        int times = 1;
        if (!TextUtils.isEmpty(key)) {
            if (!cur.equals(key.split("-")[0])) {
                times = Integer.parseInt(key.split("-")[1]) + 1;
            }
        }

        SocketPreferences.getInstance().setString("key_day_tts_guide_new", cur + "-" + times + "-" + System.currentTimeMillis());
    }

    // 记录新增声音显示的次数
    public static void setShowNewCount() {
        int count = SocketPreferences.getInstance().getInt("sp_tts_new_voice_show_count", 0);
        SocketPreferences.getInstance().setInt("sp_tts_new_voice_show_count", count + 1);
    }

    public static String toRealSpeed(int speed) {
        // Picks the formula by engine type: "baidu" uses the two-piece mapping, and any other type
        // uses the single linear one.
        if ("baidu".equals(TtsController.getTtsType())) {
            return formatSpeedBaidu(speed);
        } else {
            return formatSpeedOther(speed);
        }
    }

    public static int transferPlayState(TTSStatus ttsStatus) {
        // A null status is treated like Pause and gives 4; Stop gives 0, and every other status
        // gives 3.
        if (ttsStatus == null) {
            return 4;
        } else if (ttsStatus == TTSStatus.Pause) {
            return 4;
        } else if (ttsStatus == TTSStatus.Stop) {
            return 0;
        } else {
            return 3;
        }
    }

    // 压缩文件解压
    public static boolean unzip(String strPath, String unZipDir, boolean overwrite) {
        // has turns true once any entry is handled or skipped, so an empty archive returns false
        // even without an error.
        boolean result = true;
        boolean has = false;
        InputStream is = null;
        ZipInputStream zis = null;
        try {
            File fileFrom = new File(strPath);
            is = new FileInputStream(fileFrom);
            zis = new ZipInputStream(is);
            // 循环读取zip中的实体，把他们释放出来
            // 遍历所有entry
            ZipEntry zipEntry = null;
            int len;
            byte[] buf = new byte[8 * 1024];
            while ((zipEntry = zis.getNextEntry()) != null) {
                String name = zipEntry.getName();
                try {
                    // 处理该文件是多级目录放在zip中的情况
                    if (name.contains("/")) {
                        // Paths are flattened to their last segment, so entries with the same file
                        // name in different folders land on one file: later entries overwrite it,
                        // or are skipped when overwrite is false.
                        String[] parts = name.split("/");
                        name = parts[parts.length - 1];
                    }
                    File file = new File(unZipDir + File.separator + name);
                    if (!zipEntry.isDirectory()) {
                        boolean fileExits = file.exists();
                        // An existing file is left untouched when overwrite is false, yet still
                        // counts as handled.
                        if (!overwrite && fileExits) {
                            has = true;
                            continue;
                        }
                        if (overwrite && fileExits) {
                            file.delete();
                            file.createNewFile();
                        }
                        if (!fileExits) {
                            // Parent folders are created only for new files; this is where a
                            // missing unZipDir gets made.
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                        }
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            while ((len = zis.read(buf, 0, buf.length)) != -1) {
                                fos.write(buf, 0, len);
                            }
                        } finally {
                            fos.close();
                        }
                    } else {
                        // A directory entry, reduced to its last name, becomes a folder directly
                        // inside unZipDir.
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    }
                } catch (IOException e) {
                    // A failure on one entry stops the whole extraction and makes the result
                    // false; files already written stay on disk.
                    LogUtil.e(e);
                    result = false;
                    break;
                }
                has = true;
            }
            zis.close();
            is.close();
        } catch (Exception e) {
            LogUtil.e(e);
            result = false;
        } finally {
            // When the zip stream exists only it is closed, which also closes the file stream
            // beneath it.
            try {
                if (zis != null) {
                    zis.close();
                } else if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                LogUtil.e(e);
            }
        }
        // True only when no error happened and at least one entry was processed.
        return result && has ? true : false;
    }
}
