/*
 * Requests two kinds of data for a book's TTS page over HTTP through PluginBridge and passes the
 * results to a ResultCallback: the book's free status, listen-book id and encStr, and a first page
 * of six similar books. Both public methods build the same parameter map: the user name, the book
 * id, and the signing parameters added by AccountTask. Each method then handles the reply in an
 * anonymous handler. Events -1 and 0 call onFail(-1, null). Event 5 parses msgObj as a JSON string
 * and calls onSuccess when "code" is 0, or onFail with the server's code and msg otherwise.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.fetcher;

import android.text.TextUtils;

import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSPlayPage;
import com.torbedor.ReadComponent.TtsModule.Tts.listener.ResultCallback;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.account.AccountTask;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TtsRecommendFetcher {

    /**
     * Skips entries that are not JSON objects, so the list can be shorter than the array. Missing
     * string fields come back as "" from optString. The id is read with optInt, so a missing id
     * becomes "0". Example: [{"id":12,"name":"A"},"x"] gives one item with id "12", name "A" and
     * empty cover, icon, author and url.
     */
    private List<TTSPlayPage.RecommendItemBean> parseRecommendItems(JSONArray itemsJSONArray) {
        List<TTSPlayPage.RecommendItemBean> items = new ArrayList<>();
        int len = itemsJSONArray.length();
        for (int i = 0; i < len; i++) {
            JSONObject itemObj = itemsJSONArray.optJSONObject(i);
            if (itemObj == null) continue;
            TTSPlayPage.RecommendItemBean item = new TTSPlayPage.RecommendItemBean();
            item.id = String.valueOf(itemObj.optInt("id"));
            item.cover = itemObj.optString("pic");
            item.icon = itemObj.optString("icon");
            item.name = itemObj.optString("name");
            item.author = itemObj.optString("author");
            item.url = itemObj.optString("url");
            items.add(item);
        }
        return items;
    }

    /**
     * 根据登录用户相关状态
     * @param bookId 图书id
     */
    public void fetchOhterInfo(String bookId, final ResultCallback<TTSPlayPage.OtherInfo> callback) {
        // A null or empty book id sends no request and never calls the callback.
        if (TextUtils.isEmpty(bookId)) return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("usr", AccountManager.getInstance().getUserName());
        params.put("bid", bookId);
        // Runs after usr and bid are in the map, so the signing step sees both.
        AccountTask.addSignParam(params);
        PluginBridge.HttpEventHandler httpEventHandler = new PluginBridge.HttpEventHandler() {
            @Override
            public <T> void onHttpEvent(int event, Object msgObj, Object... paras) {
                switch (event) {
                    // This block is empty and has no break, so event -1 falls through to case 0
                    // and is reported the same way, as onFail(-1, null).
                    case -1: {
                    }
                    case 0: {
                        if(callback!=null) {
                            callback.onFail(-1, null);
                        }
                        return;
                    }

                    case 5: {
                        // A payload that is not a String is also reported with code -1 and a null
                        // message.
                        if (!(msgObj instanceof String)) {
                            if (callback != null) {
                                callback.onFail(-1, null);
                            }
                            return;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject((String) msgObj);
                            // optInt returns 0 when "code" is absent, so a reply without a code
                            // takes the success branch.
                            int code = jsonObject.optInt("code");
                            if (code == 0) {
                                JSONObject bodyObj = jsonObject.optJSONObject("body");
                                // When the body is missing, this returns without calling onSuccess
                                // or onFail.
                                if (bodyObj == null) return;
                                TTSPlayPage.OtherInfo otherInfo = new TTSPlayPage.OtherInfo();
                                otherInfo.isFree = bodyObj.optBoolean("isFree");
                                otherInfo.listenBookId = bodyObj.optInt("listenBookId");
                                // isNull is true both for a missing key and for a JSON null, so
                                // either case leaves encStr null instead of a text value.
                                otherInfo.encStr = bodyObj.isNull("encStr") ? null : bodyObj.optString("encStr");
                                if (callback != null) {
                                    callback.onSuccess(otherInfo);
                                }
                            } else {
                                String msg = jsonObject.optString("msg");
                                if (callback != null) {
                                    callback.onFail(code, msg);
                                }
                            }
                        } catch (Exception e) {
                            // Malformed JSON is only logged, and the callback receives neither
                            // onSuccess nor onFail.
                            LogUtil.e(e);
                        }
                        return;
                    }
                }
            }
        };
        // The URL is the base, the path and the URL-encoded parameter string, then passed through
        // UrlBuilder.appendURLParam. The similar-books request below skips that last step.
        PluginBridge.getUrlString(false, UrlBuilder.appendURLParam(UrlBuilder.URL_BASE + "/zybk/api/detail/info?" + Util.getUrledParamStr(params)), httpEventHandler, null);
    }


    /**
     * Uses the same event handling as fetchOhterInfo, but the success value is a RecommendBean
     * built from body.books.
     */
    public void fetchSimilarityBooks(String bookId, final ResultCallback<TTSPlayPage.RecommendBean> callback) {
        if (TextUtils.isEmpty(bookId)) return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("usr", AccountManager.getInstance().getUserName());
        params.put("bookId", bookId);
        AccountTask.addSignParam(params);

        // These paging values are put after addSignParam, so the signing step does not see them.
        // The request always asks for page 1 with six books.
        params.put("page", "1");
        params.put("pageSize", "6");
        PluginBridge.HttpEventHandler httpEventHandler = new PluginBridge.HttpEventHandler() {
            @Override
            public <T> void onHttpEvent(int event, Object msgObj, Object... paras) {
                switch (event) {
                    case -1: {
                    }
                    case 0: {
                        if (callback != null) {
                            callback.onFail(-1, null);
                        }
                        return;
                    }

                    case 5: {
                        if (!(msgObj instanceof String)) {
                            if (callback != null) {
                                callback.onFail(-1, null);
                            }
                            return;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject((String) msgObj);
                            int code = jsonObject.optInt("code");
                            if (code == 0) {
                                JSONObject bodyObj = jsonObject.optJSONObject("body");
                                if (bodyObj == null) return;
                                TTSPlayPage.RecommendBean bean = new TTSPlayPage.RecommendBean();
                                bean.title = "相似书籍";
                                JSONArray booksJSONArray = bodyObj.optJSONArray("books");
                                // A missing or empty books array leaves bean.books unassigned, but
                                // onSuccess is still called with the titled bean.
                                if (booksJSONArray != null && booksJSONArray.length() > 0) {
                                    bean.books = parseRecommendItems(booksJSONArray);
                                }
                                if (callback != null) {
                                    callback.onSuccess(bean);
                                }
                            } else {
                                String msg = jsonObject.optString("msg");
                                if (callback != null) {
                                    callback.onFail(code, msg);
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                        return;
                    }
                }
            }
        };
        PluginBridge.getUrlString(false, UrlBuilder.URL_BASE + "/zybk/api/book/similar?" + Util.getUrledParamStr(params), httpEventHandler, null);
    }
}
