/*
 * Builds the JSON body for reading-time and feature uploads, checks upload responses, and holds
 * the reversible character transform used for stored durations. getPostJson and getOldPostJson
 * read accumulated feature bits and read-time history from ReadTimeDbAdapter, OR in the bits for
 * the current reading settings through applyConfigFeatures, and pass the result to wrapPostData,
 * which places it in a one-element array. An empty string means there is nothing to send.
 * buildSignedParams turns a body into form parameters, and isUploadSuccess accepts only a response
 * whose code is 0.
 */
package com.torbedor.iReader.task;

import android.text.TextUtils;

import com.torbedor.iReader.DB.ReadTimeDbAdapter;
import com.torbedor.iReader.account.AccountTask;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskJsonHelper {
    /**
     * JSON keys for the first three feature slots. Slots past the third are not written, and a
     * shorter array writes fewer keys.
     */
    private static final String[] featureKeys = { "e1", "e2", "e3" };
    /**
     * Caps how many non-empty keys putReadTimeHistory writes, counting from 1; a negative value sets no cap.
     */
    public static int maxBooks = -1;

    /**
     * Adds a "history" object only when some feature slot is non-zero or the stored history array
     * is non-empty. The return value tells getPostJson whether anything was added.
     */
    private static boolean putFeatureAccumulate(String userName, JSONObject jsonObject)
            throws Exception {
        JSONObject eJson = new JSONObject();

        boolean have = false;

        long[] features = ReadTimeDbAdapter.getInstance().queryFeatureAccumulate();
        applyConfigFeatures(features);

        for (int i = 0; i < features.length && i < featureKeys.length; ++i) {
            eJson.put(featureKeys[i], features[i]);
            // A slot holding 0 is still written to eJson, but on its own it does not cause
            // "history" to be attached.
            have = have || features[i] != 0;
        }

        JSONArray histroyJson = ReadTimeDbAdapter.getInstance().getHistroyReadTimeJson(userName);
        if (histroyJson.length() > 0) {
            have = true;
            eJson.put("d1", histroyJson);
        }

        if (have) {
            jsonObject.put("history", eJson);
        }
        return have;
    }

    /**
     * Writes one top-level entry per map key whose list is non-empty, each holding a "d1" array of
     * book, format, time and resType objects. The return value shows only whether the map had
     * entries, not whether any key was written.
     */
    private static boolean putReadTimeHistory(String userName, JSONObject jsonObject)
            throws Exception {
        Map<String, List<ReadTask>> map = ReadTimeDbAdapter.getInstance().getReadTimeMap(
                userName);
        if (map.size() == 0) {
            return false;
        }

        // count rises only when a key is written, so with maxBooks 2 the keys written at counts 1
        // and 2 are kept and the loop stops once count reaches 3. Which keys survive depends on
        // the map's iteration order.
        int count = 1;
        for (String key : map.keySet()) {
            if (maxBooks >= 0 && count > maxBooks) {
                break;
            }

            List<ReadTask> readTasks = map.get(key);
            if (readTasks.size() > 0) {
                JSONObject jo = new JSONObject();
                JSONArray d1 = new JSONArray();

                // If building an entry throws, the error is logged and the entries already in d1
                // are still written under the key.
                try {
                    for (ReadTask readTask : readTasks) {
                        JSONObject d = new JSONObject();
                        d.put("bid", readTask.bookId);
                        d.put("format", readTask.format);
                        d.put("time", readTask.readTime);
                        // A null or empty resType is sent as "".
                        d.put("resType", TextUtils.isEmpty(readTask.resType) ? "" : readTask.resType);
                        d1.put(d);
                    }
                } catch (Throwable e) {
                    LogUtil.e(e);
                }
                jo.put("d1", d1);
                jsonObject.put(key, jo);
                count++;
            }
        }
        return true;
    }

    /**
     * Form parameters for the upload. addSignParam runs after data, user_name and p4 are in the
     * map.
     */
    protected static Map<String, String> buildSignedParams(String userName, String postJson)
            throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", postJson);
        params.put("user_name", userName);
        params.put("p4", AppConfig.p1);
        AccountTask.addSignParam(params);
        return params;
    }

    /**
     * Wraps data into a single type-6 component inside a JSON array.
     */
    private static String wrapPostData(JSONObject data) throws Exception {
        JSONArray jsonArray = new JSONArray();

        JSONObject component = new JSONObject();
        component.put("type", 6);
        component.put("data", data);

        jsonArray.put(component);

        return jsonArray.toString();
    }

    /**
     * Sets the feature bits for the current reading settings.
     */
    private static void applyConfigFeatures(long features[]) {
        // With no slots there is nowhere to put a bit, so the settings are not read.
        if (features == null || features.length == 0) {
            return;
        }

        boolean isLanguageT2S = ReadSettingsManager.getInstance().getReadConfig().enableFanJian;
        boolean isCloseReadAddPic = ReadSettingsManager.getInstance().getReadConfig().closeReadAddPic;
        boolean isNightMode = ReadSettingsManager.getInstance().getReadConfig().isNightMode();
        boolean isSetBigReadText = ReadSettingsManager.getInstance().getGeneralConfig().bigReadText;

        int bit;
        int index;
        long value;

        // Each enabled setting ORs in the bit of a fixed feature ID. For ID 4, getFeatureBit gives
        // 4 and getFeatureIndex gives 0, so 1L << 3 = 8 is ORed into slot 0. The index check skips
        // a slot that the array lacks.
        if (isLanguageT2S) {
            bit = getFeatureBit(4);
            index = getFeatureIndex(4);
            value = 1L << (bit - 1);

            if (index < features.length) {
                features[index] |= value;
            }
        }

        if (isCloseReadAddPic) {
            bit = getFeatureBit(15);
            index = getFeatureIndex(15);
            value = 1L << (bit - 1);

            if (index < features.length) {
                features[index] |= value;
            }
        }

        if (isNightMode) {
            bit = getFeatureBit(9);
            index = getFeatureIndex(9);
            value = 1L << (bit - 1);

            if (index < features.length) {
                features[index] |= value;
            }
        }

        if (isSetBigReadText) {
            bit = getFeatureBit(14);
            index = getFeatureIndex(14);
            value = 1L << (bit - 1);

            if (index < features.length) {
                features[index] |= value;
            }
        }
    }

    /**
     * Returns the "data" object of the array's first element. It returns null for malformed JSON,
     * an empty array or a missing key, because the resulting exception is caught.
     */
    public static JSONObject getDataJson(String jsonStr) {
        JSONObject json = null;
        try {
            json = new JSONArray(jsonStr).optJSONObject(0).optJSONObject("data");
        } catch (Throwable e) {

        }
        return json;
    }

    /**
     * XORs each character with a fixed constant and keeps the low 16 bits. Applying the same XOR
     * twice restores the input, so this undoes getEncryDudation. A null argument throws.
     */
    public static String getDecodeDuration(String str) {
        StringBuilder source = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = (char) (str.charAt(i) ^ 0xD02163A);
            source.append(c);
        }
        return source.toString();
    }

    /**
     * Encodes the decimal text of readTime one character per digit. For example, 90 yields two
     * characters, and a negative value also encodes the '-'.
     */
    public static String getEncryDudation(int readTime) {
        String time = String.valueOf(readTime);
        StringBuilder objective = new StringBuilder();
        for (int i = 0; i < time.length(); i++) {
            char temp = (char) (time.charAt(i) ^ 0xD02163A);
            objective.append(temp);
        }
        return objective.toString();
    }

    /**
     * Bit position (1-based) of a feature ID.
     */
    public static int getFeatureBit(int id) throws IllegalArgumentException {
        // id ranges from 1 to 27
        if (id <= 0 || id > 27) {
            throw new IllegalArgumentException("Feature ID Error");
        }
        // Each ID is its own bit number, so IDs 1 to 27 land on bits 1 to 27. This stays inside
        // the 1 to 64 range that FeatureTask.setFeatureBit accepts.
        return id;
    }

    /**
     * Slot index of a feature ID.
     */
    public static int getFeatureIndex(int id) throws IllegalArgumentException {
        // id ranges from 1 to 27
        if (id <= 0 || id > 27) {
            throw new IllegalArgumentException("Feature ID Error");
        }
        // Every valid ID maps to slot 0, so all features share the first slot.
        return 0;
    }

    /**
     * Single-day variant. It sends the feature and history part under "history" and that day's
     * entries under the date string as the key, or "" when neither part has content.
     */
    public static String getOldPostJson(String userName, String date) throws Exception {
        JSONObject historyPart = new JSONObject();
        JSONObject todayPart = new JSONObject();

        boolean hasHistoryPart = false;
        boolean hasTodayPart = false;

        long[] features = ReadTimeDbAdapter.getInstance().queryFeatureAccumulate();
        applyConfigFeatures(features);

        for (int i = 0; i < features.length && i < featureKeys.length; ++i) {
            historyPart.put(featureKeys[i], features[i]);
            hasHistoryPart = hasHistoryPart || features[i] != 0;
        }

        JSONArray histroyJson = ReadTimeDbAdapter.getInstance().getHistroyReadTimeJson(userName);
        if (histroyJson.length() > 0) {
            hasHistoryPart = true;
            historyPart.put("d1", histroyJson);
        }

        JSONArray todayJson = ReadTimeDbAdapter.getInstance().getTodayReadTimeJson(userName, date);
        // todayPart is filled before the length test, but it is attached to the body only when the
        // array is non-empty.
        todayPart.put("d1", todayJson);
        if (todayJson.length() > 0) {
            hasTodayPart = true;
        }

        if (hasHistoryPart || hasTodayPart) {
            JSONObject data = new JSONObject();
            if (hasHistoryPart) {
                data.put("history", historyPart);
            }
            if (hasTodayPart) {
                data.put(date, todayPart);
            }
            return wrapPostData(data);
        }

        return "";
    }

    /**
     * Both helpers run as separate statements, so read-time entries are added even when the
     * feature part already marked the body as modified.
     */
    public static String getPostJson(String userName) throws Exception {
        JSONObject jsonObject = new JSONObject();

        boolean isModifiedByFeature = putFeatureAccumulate(userName, jsonObject);
        boolean isModifiedByReadTimeList = putReadTimeHistory(userName, jsonObject);
        if (isModifiedByFeature || isModifiedByReadTimeList) {
            return wrapPostData(jsonObject);
        }
        return "";
    }

    /**
     * Empty input, invalid JSON, or a missing or non-integer "code" leaves respCode at -1 and
     * gives false. Any code other than 0 is logged.
     */
    public static boolean isUploadSuccess(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return false;
        }

        int respCode = -1;
        try {
            respCode = new JSONObject(jsonStr).getInt("code");
        } catch (JSONException e) {
            LogUtil.E("LOG", "Task Upload Response JSON Error");
        }
        boolean result = (respCode == 0);

        if (!result) {
            LogUtil.I("LOG", "Task Upload Response Code:" + respCode);
        }
        return result;
    }
}
