/*
 * Builds analytics events for the reader screen as JSON and passes them to
 * SensorDataManager.trackEvent under four event names: stay time, entry, content exposure and
 * content click. Each builder fills the same core fields (page, source page, collection, a
 * one-element bookInfo array and a one-element contents array) and then adds its own extras. Stay
 * time depends on a static start timestamp that setStartTime stamps and readerStayTime consumes,
 * so the two must be called in that order for each visit. Every builder swallows exceptions, so an
 * event that fails while being built is dropped without notice.
 */
package com.torbedor.ReadComponent.Utils;

import android.text.TextUtils;

import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ChargingInfo;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ReadOrder;
import com.torbedor.utils.event.SensorDataManager;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReaderTrackUtils {

    // 阅读时长
    private static long startTime;

    /**
     * Stamps the wall-clock start of a reading visit. A value of 0 means none is pending, and
     * readerStayTime then sends nothing.
     */
    public static void setStartTime() {
        startTime = System.currentTimeMillis();
    }

    public static void resetStartTime() {
        startTime = 0;
    }

    public static long getStartTime() {
        return startTime;
    }

    /**
     * The value is formatted as already being a percentage with one decimal, e.g. 45.67f gives
     * "45.7%" and 0.5f gives "0.5%". DecimalFormat follows the default locale, so the decimal
     * separator can differ.
     */
    private static String formatPercent(float percent) {
        DecimalFormat df = new DecimalFormat("0.0");
        String text = df.format(percent);
        text = text + "%";
        return text;
    }

    /**
     * Known source keys map to display labels. Null, empty or unknown keys give an empty string,
     * which makes every caller leave out both from_page fields.
     */
    public static String getFromPageByPageType(String pageType) {
        if (TextUtils.isEmpty(pageType)) {
            return "";
        }
        if ("bookshelf".equals(pageType)) {
            return "书架";
        } else if ("bookmall".equals(pageType)) {
            return "书城";
        } else if ("home".equals(pageType)) {
            return "发现页";
        } else if ("collectiondetail".equals(pageType)) {
            return "合集目录页";
        } else if ("toufang".equals(pageType)) {
            return "投放";
        } else {
            return "";
        }
    }

    /**
     * 阅读时长打点
     * @param fromPageType 进入阅读器来源页type
     * @param collectionId 合集id
     * @param collectionName 合集名字
     * @param chapterName 章节名字
     * @param position 章节位置
     * @param bookId 书籍id
     * @param progress 阅读进度
     */
    public static void readerStayTime(String fromPageType, String collectionId, String collectionName, String chapterName, int position, String bookId, float progress) {
        try {
            // Without a pending setStartTime, no event is sent. A second call after a successful
            // one also returns here, because the start is reset below.
            if (startTime == 0){
                return;
            }

            JSONObject jo = new JSONObject();
            jo.put("pointId", "3296");
            jo.put("page", "阅读器");
            jo.put("page_type", "reading");

            // from_page_type and from_page are added together, and only for source keys that
            // getFromPageByPageType recognises.
            if (!TextUtils.isEmpty(fromPageType)){
                String fromPage = getFromPageByPageType(fromPageType);
                if (!TextUtils.isEmpty(fromPage)){
                    jo.put("from_page_type", fromPageType);
                    jo.put("from_page", fromPage);
                }
            }
            jo.put("collection_id", collectionId);
            jo.put("collection_name", collectionName);

            long endTime = System.currentTimeMillis();
            // The timing fields are added and startTime is reset only for a positive elapsed time.
            // If the clock went backwards, the event is still sent without them and startTime
            // stays set.
            if (startTime > 0 && endTime - startTime>0) {
                jo.put("start_time", startTime);
                jo.put("end_time", endTime);
                jo.put("stay_time", endTime - startTime);
                startTime = 0;
            }
            // progress is not scaled, so callers must pass a value that is already in percent.
            jo.put("book_read_progress", formatPercent(progress));

            JSONArray bookInfoArray = new JSONArray();
            JSONObject bookInfoData = new JSONObject();
            bookInfoData.put("book_id", bookId);
            bookInfoArray.put(bookInfoData);
            jo.put("bookInfo", bookInfoArray);

            JSONArray contents = new JSONArray();
            JSONObject contentData = new JSONObject();
            contentData.put("content", chapterName);
            contentData.put("content_type", "book");
            // content_number is one-based, e.g. position 0 is sent as "1".
            contentData.put("content_number", String.valueOf(position+1));
            contents.put(contentData);
            jo.put("contents", contents);
            SensorDataManager.trackEvent("read_time", jo);


        } catch (Exception e) {

        }
    }

    /**
     * 进入阅读器曝光
     *
     * @param fromPageType 进入阅读器来源页type
     * @param collectionId 合集id
     * @param collectionName 合集名字
     * @param chapterName 章节名字
     * @param position 章节位置
     * @param bookId   书籍id
     */
    public static void readerExpose(String fromPageType, String collectionId, String collectionName, String chapterName, int position, String bookId){
        try {
            JSONObject jo = new JSONObject();
            jo.put("pointId", "3293");
            jo.put("page", "阅读器");
            jo.put("page_type", "reading");

            if (!TextUtils.isEmpty(fromPageType)){
                String fromPage = getFromPageByPageType(fromPageType);
                if (!TextUtils.isEmpty(fromPage)){
                    jo.put("from_page_type", fromPageType);
                    jo.put("from_page", fromPage);
                }
            }
            jo.put("collection_id", collectionId);
            jo.put("collection_name", collectionName);

            JSONArray bookInfoArray = new JSONArray();
            JSONObject bookInfoData = new JSONObject();
            bookInfoData.put("book_id", bookId);
            bookInfoArray.put(bookInfoData);
            jo.put("bookInfo", bookInfoArray);

            JSONArray contents = new JSONArray();
            JSONObject contentData = new JSONObject();
            contentData.put("content", chapterName);
            // Unlike the other three events, the entry event carries no content_type field.
            contentData.put("content_number", String.valueOf(position+1));
            contents.put(contentData);
            jo.put("contents", contents);

            SensorDataManager.trackEvent("enter_read_page", jo);

        } catch (Exception e){

        }
    }

    /**
     * 阅读器曝光
     *
     * @param fromPageType 进入阅读器来源页type
     * @param collectionId 合集id
     * @param collectionName 合集名字
     * @param chapterName 章节名字
     * @param position 章节位置
     * @param bookId   书籍id
     */
    public static void readerContentExpose(String fromPageType, String collectionId, String collectionName, String chapterName, int position, String bookId, ReadOrder readOrder, String extra, Boolean isAutoPurchase){
        try {
            JSONObject jo = new JSONObject();
            jo.put("pointId", "3294");
            jo.put("page", "阅读器");
            jo.put("page_type", "reading");

            if (!TextUtils.isEmpty(fromPageType)){
                String fromPage = getFromPageByPageType(fromPageType);
                if (!TextUtils.isEmpty(fromPage)){
                    jo.put("from_page_type", fromPageType);
                    jo.put("from_page", fromPage);
                }
            }

            jo.put("collection_id", collectionId);
            jo.put("collection_name", collectionName);

            // The balances are added only when both the order and its charging info exist;
            // otherwise the keys are left out instead of being sent as null.
            if(null != readOrder && null != readOrder.chargingInfo){
                jo.put("ivouchers_balance", readOrder.chargingInfo.couponBalance);
                jo.put("iconins_balance", readOrder.chargingInfo.yueBalance);
            }

            // is_auto_buy is written only for a non-null Boolean, so the key is absent when the
            // setting is unknown.
            if (null != isAutoPurchase){
                jo.put("is_auto_buy", isAutoPurchase);
            }

            // The top-level position key carries the caller's extra string, while the chapter
            // index goes into content_number.
            jo.put("position", extra);

            JSONArray bookInfoArray = new JSONArray();
            JSONObject bookInfoData = new JSONObject();
            bookInfoData.put("book_id", bookId);
            // book_price sits inside the bookInfo entry and uses the same null guard as the
            // balances.
            if(null != readOrder && null != readOrder.chargingInfo){
                bookInfoData.put("book_price", readOrder.chargingInfo.price);
            }
            bookInfoArray.put(bookInfoData);
            jo.put("bookInfo", bookInfoArray);

            JSONArray contents = new JSONArray();
            JSONObject contentData = new JSONObject();
            contentData.put("content", chapterName);
            contentData.put("content_type", "book");
            contentData.put("content_number", String.valueOf(position+1));
            contents.put(contentData);
            jo.put("contents", contents);

            SensorDataManager.trackEvent("get_read_content", jo);

        } catch (Exception e){

        }

    }

    /**
     * 阅读器点击事件
     *
     * @param fromPageType 进入阅读器来源页type
     * @param collectionId 合集id
     * @param collectionName 合集名字
     * @param chapterName 章节名字
     * @param position 章节位置
     * @param bookId   书籍id
     */
    public static void readerContentClick(String fromPageType, String collectionId, String collectionName, String chapterName, int position, String bookId, ReadOrder readOrder){
        // Delegates with a null isAutoPurchase, so events from this overload never carry
        // is_auto_buy.
        readerContentClick(fromPageType, collectionId, collectionName, chapterName, position, bookId, readOrder, null);
    }

    public static void readerContentClick(String fromPageType, String collectionId, String collectionName, String chapterName, int position, String bookId, ReadOrder readOrder, Boolean isAutoPurchase){
        // The payload matches readerContentExpose, except that there is no top-level position key
        // and the content is marked as a button.
        try {
            JSONObject jo = new JSONObject();
            jo.put("pointId", "3295");
            jo.put("page", "阅读器");
            jo.put("page_type", "reading");

            if (!TextUtils.isEmpty(fromPageType)){
                String fromPage = getFromPageByPageType(fromPageType);
                if (!TextUtils.isEmpty(fromPage)){
                    jo.put("from_page_type", fromPageType);
                    jo.put("from_page", fromPage);
                }
            }

            jo.put("collection_id", collectionId);
            jo.put("collection_name", collectionName);

            if(null != readOrder && null != readOrder.chargingInfo){
                jo.put("ivouchers_balance", readOrder.chargingInfo.couponBalance);
                jo.put("iconins_balance", readOrder.chargingInfo.yueBalance);
            }

            if (null != isAutoPurchase){
                jo.put("is_auto_buy", isAutoPurchase);
            }

            JSONArray bookInfoArray = new JSONArray();
            JSONObject bookInfoData = new JSONObject();
            bookInfoData.put("book_id", bookId);
            if(null != readOrder && null != readOrder.chargingInfo){
                bookInfoData.put("book_price", readOrder.chargingInfo.price);
            }
            bookInfoArray.put(bookInfoData);
            jo.put("bookInfo", bookInfoArray);

            JSONArray contents = new JSONArray();
            JSONObject contentData = new JSONObject();
            contentData.put("content", chapterName);
            contentData.put("content_type", "button");
            contentData.put("content_number", String.valueOf(position+1));
            contents.put(contentData);
            jo.put("contents", contents);
            SensorDataManager.trackEvent("click_read_content", jo);
        } catch (Exception e){

        }
    }
}
