/*
 * Sends the reader's account-bound requests to the server: buying a book, fetching a book's group
 * info, reading and setting a like count, and reporting reading progress. Each call builds a
 * parameter map with the user name, adds a signature through ZYUrlParamUtil, opens an HttpChannel,
 * and appends the encoded parameters to an endpoint base from ReaderUrl. Except for progress
 * reports, replies come back through the channel's event listener. There the JSON reply must have
 * code 0 and is unwrapped field by field, and the ReaderNetListener gets either success or failure
 * with code -1 and a fixed message. Only the group-info request keeps state between calls, in one
 * static channel.
 */
package com.torbedor.ReadComponent.ReadModule.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.ReadComponent.ReadModule.bean.GroupBookBean;
import com.torbedor.ReadComponent.ReadModule.bean.ReaderLikeInfo;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.tools.Util;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.login.open.config.ZYLoginURL;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.network.URL;
import com.torbedor.utils.ZYUrlParamUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONObject;

public class ReaderNetUtil {
    private static final String ERROR_MESSAGE = "网络请求失败，请稍后重试";
    /**
     * Channel of the latest group-info request; only requestGroupBookInfo reads or replaces it, so
     * each new call can cancel the one before.
     */
    private static HttpChannel httpChannel;

    /**
     * Buys the book for the current account; success needs only a reply code of 0, the reply body
     * is never read, and the listener then receives null.
     */
    public static void buyBook(String bookId, ReaderNetListener listener) {
        final String urledParamStr;
        String url;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("book_id", bookId);
        hashMap.put("usr", AccountManager.getInstance().getUserName());
        ZYUrlParamUtil.addSignParam(hashMap);
        HttpChannel httpChannel = new HttpChannel();
        // Events other than 0 and 5 are ignored, so the listener hears nothing for them.
        httpChannel.setOnHttpEventListener((absHttpChannel, i, obj) -> {
            // event 0 reports a failed request, event 5 carries the response text
            switch (i) {
                default:
                    return;
                case 0:
                    listener.onFail(-1, "网络请求失败，请稍后重试");
                    return;
                case 5:
                    try {
                        // Text that is not a JSON object, or an event object that is not a String,
                        // throws here and lands in the catch, so a malformed reply is reported the
                        // same way as a network failure.
                        JSONObject response = new JSONObject((String) obj);
                        int code = response.optInt("code");
                        // optInt gives 0 when code is absent, so a reply with no code field counts
                        // as success.
                        if (code != 0) {
                            listener.onFail(-1, "网络请求失败，请稍后重试");
                            return;
                        }
                        listener.onSuccess(null);
                        return;
                    } catch (Exception e) {
                        listener.onFail(-1, "网络请求失败，请稍后重试");
                        return;
                    }
            }
        });
        // The same encoded parameter string goes into the URL right after the endpoint's trailing
        // '?' and is also sent as UTF-8 bytes in the request body.
        urledParamStr = Util.getUrledParamStr(hashMap);
        StringBuilder sb = new StringBuilder();
        sb.append(ReaderUrl.URL_BUY_BOOK);
        sb.append(urledParamStr);
        url = UrlBuilder.appendURLParam(sb.toString());
        httpChannel.getUrlString(url, urledParamStr.getBytes(StandardCharsets.UTF_8));
    }


    /**
     * Fetches a book's group info and hands the parsed GroupBookBean to the listener; with a null
     * listener nothing is sent and the previous request is left running.
     */
    public static void requestGroupBookInfo(String bookId, ReaderNetListener<GroupBookBean> listener) {
        String url;
        if (listener == null) {
            return;
        }
        // Cancels the channel started by the previous call before the static field is pointed at a
        // new one, so at most one group-info channel is current.
        AbsHttpChannel absHttpChannel = httpChannel;
        if (absHttpChannel != null) {
            absHttpChannel.cancel();
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("bid", bookId);
        // The user name here comes from ZYLoginUtil rather than AccountManager as in the other
        // requests.
        hashMap.put("usr", ZYLoginUtil.getUserName());
        ZYUrlParamUtil.addSignParam(hashMap);
        httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener((channel, i, obj) -> {
            switch (i) {
                default:
                    return;
                case 0:
                    listener.onFail(-1, "网络请求失败，请稍后重试");
                    return;
                case 5:
                    try {
                        JSONObject response = new JSONObject((String) obj);
                        int code = response.optInt("code");
                        if (code != 0) {
                            listener.onFail(-1, "网络请求失败，请稍后重试");
                            return;
                        }
                        // body is read as text and parsed a second time; optString also turns a
                        // nested object into its JSON text, and a missing body gives an empty
                        // string, which fails.
                        String body = response.optString("body");
                        if (TextUtils.isEmpty(body)) {
                            listener.onFail(-1, "网络请求失败，请稍后重试");
                            return;
                        }
                        JSONObject bodyJson = new JSONObject(body);
                        String compilation = bodyJson.optString("compilation");
                        if (TextUtils.isEmpty(compilation)) {
                            listener.onFail(-1, "网络请求失败，请稍后重试");
                            return;
                        }
                        // fastjson maps the compilation object onto GroupBookBean; a parse error
                        // goes to the catch below.
                        GroupBookBean bean = JSON.parseObject(compilation, GroupBookBean.class);
                        if (bean == null) {
                            listener.onFail(-1, "网络请求失败，请稍后重试");
                            return;
                        } else {
                            listener.onSuccess(bean);
                            return;
                        }
                    } catch (Exception e) {
                        listener.onFail(-1, "网络请求失败，请稍后重试");
                        return;
                    }
            }
        });
        String urledParamStr = Util.getUrledParamStr(hashMap);
        StringBuilder sb = new StringBuilder();
        sb.append(ReaderUrl.URL_GROUPINFO);
        sb.append(urledParamStr);
        url = UrlBuilder.appendURLParam(sb.toString());
        // Unlike the other requests, no body bytes are sent; the parameters travel only in the
        // URL.
        httpChannel.getUrlString(url);
    }


    /**
     * Reads a resource's like count and whether the current user likes it. The reply must have
     * code 0 and a non-empty body.resource.like; is_like is read from body, not resource, and
     * becomes false when absent.
     */
    public static void requestLikeNum(String resourceId, ReaderNetListener<ReaderLikeInfo> listener) {
        String urledParamStr;
        String url;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("usr", AccountManager.getInstance().getUserName());
        ZYUrlParamUtil.addSignParam(hashMap);
        hashMap.put("resource_id", resourceId);
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener((absHttpChannel, i, obj) -> {
            switch (i) {
                default:
                    return;
                case 0:
                    listener.onFail(-1, "网络请求失败，请稍后重试");
                    return;
                case 5:
                    try {
                        JSONObject response = new JSONObject((String) obj);
                        int code = response.optInt("code");
                        if (code != 0) {
                            listener.onFail(-1, "网络请求失败，请稍后重试");
                            return;
                        }
                        String body = response.optString("body");
                        if (TextUtils.isEmpty(body)) {
                            listener.onFail(-1, "网络请求失败，请稍后重试");
                            return;
                        }
                        JSONObject bodyJson = new JSONObject(body);
                        String resource = bodyJson.optString("resource");
                        if (TextUtils.isEmpty(resource)) {
                            listener.onFail(-1, "网络请求失败，请稍后重试");
                            return;
                        }
                        ReaderLikeInfo readerLikeInfo = new ReaderLikeInfo();
                        // For a reply {"code":0,"body":{"resource":{"like":12},"is_like":true}}
                        // optString turns the number 12 into "12", so the listener gets likeNum
                        // "12" and like true.
                        String likeNum = new JSONObject(resource).optString("like");
                        if (TextUtils.isEmpty(likeNum)) {
                            listener.onFail(-1, "网络请求失败，请稍后重试");
                            return;
                        }
                        readerLikeInfo.setLikeNum(likeNum);
                        readerLikeInfo.setLike(bodyJson.optBoolean("is_like"));
                        listener.onSuccess(readerLikeInfo);
                        return;
                    } catch (Exception e) {
                        listener.onFail(-1, "网络请求失败，请稍后重试");
                        return;
                    }
            }
        });
        urledParamStr = Util.getUrledParamStr(hashMap);
        StringBuilder sb = new StringBuilder();
        sb.append(ReaderUrl.URL_LIKE_INFO);
        sb.append(urledParamStr);
        url = UrlBuilder.appendURLParam(sb.toString());
        httpChannel.getUrlString(url, urledParamStr.getBytes(StandardCharsets.UTF_8));
    }


    /**
     * The agree value is sent unchanged. On success the listener gets body.total as a string.
     */
    public static void uploadLikeNum(int agree, String resourceId, ReaderNetListener<String> listener) {
        String urledParamStr;
        String url;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("usr", AccountManager.getInstance().getUserName());
        ZYUrlParamUtil.addSignParam(hashMap);
        hashMap.put("resource_id", resourceId);
        hashMap.put("agree", String.valueOf(agree));
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener((absHttpChannel, what, obj) -> {
            switch (what) {
                default:
                    return;
                case 0:
                    listener.onFail(-1, "网络请求失败，请稍后重试");
                    return;
                case 5:
                    try {
                        JSONObject response = new JSONObject((String) obj);
                        int code = response.optInt("code");
                        if (code != 0) {
                            listener.onFail(-1, "网络请求失败，请稍后重试");
                            return;
                        }
                        String body = response.optString("body");
                        if (TextUtils.isEmpty(body)) {
                            listener.onFail(-1, "网络请求失败，请稍后重试");
                            return;
                        }
                        // total may arrive as a number or a string; optString gives its text
                        // either way, and an absent total gives an empty string and fails.
                        String total = new JSONObject(body).optString("total");
                        if (TextUtils.isEmpty(total)) {
                            listener.onFail(-1, "网络请求失败，请稍后重试");
                            return;
                        } else {
                            listener.onSuccess(total);
                            return;
                        }
                    } catch (Exception e) {
                        listener.onFail(-1, "网络请求失败，请稍后重试");
                        return;
                    }
            }
        });
        urledParamStr = Util.getUrledParamStr(hashMap);
        StringBuilder sb = new StringBuilder();
        sb.append(ReaderUrl.URL_LIKE);
        sb.append(urledParamStr);
        url = UrlBuilder.appendURLParam(sb.toString());
        httpChannel.getUrlString(url, urledParamStr.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reports reading progress with no listener and no use of the reply. Nothing is sent when
     * progress is exactly 0, chapterId is empty, or chapterIndex is negative; otherwise progress
     * 0.5f is sent as "0.5" and chapterIndex 3 as "3".
     */
    public static void uploadReadProgress(String bookId, int chapterUnionId, float readProgress, int chapterIndex, String chapterId) {
        String urledParamStr;
        String url;
        if (readProgress == 0 || TextUtils.isEmpty(chapterId)) {
            return;
        }
        if (chapterIndex >= 0) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("user_name", AccountManager.getInstance().getUserName());
            hashMap.put("book_id", bookId);
            hashMap.put("chapter_id", chapterId);
            // The chapter index, not a chapter title, is sent under the key chapter_name.
            hashMap.put("chapter_name", String.valueOf(chapterIndex));
            hashMap.put("read_progress", String.valueOf(readProgress));
            hashMap.put("union_id", String.valueOf(chapterUnionId));
            ZYUrlParamUtil.addSignParam(hashMap);
            HttpChannel httpChannel = new HttpChannel();
            // the server's answer is not needed
            httpChannel.setOnHttpEventListener((absHttpChannel, i, obj) -> {
            });
            urledParamStr = Util.getUrledParamStr(hashMap);
            StringBuilder sb = new StringBuilder();
            sb.append(ReaderUrl.URL_UPLOAD_READPROGRESS);
            sb.append(urledParamStr);
            url = UrlBuilder.appendURLParam(sb.toString());
            httpChannel.getUrlString(url, urledParamStr.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Endpoint bases, each ending in '?' so the encoded parameters follow directly. They are
     * computed once, when the class is first used. All except the progress report use ZYLoginURL's
     * host, and the progress report uses URL.URL_UC_BASE.
     */
    static class ReaderUrl {
        public static final String URL_GROUPINFO = ZYLoginURL.getHost() + "/bookstore/short_story/book/download?";
        public static final String URL_LIKE = ZYLoginURL.getHost() + "/usercenter/like?";
        public static final String URL_LIKE_INFO = ZYLoginURL.getHost() + "/usercenter/like_info?";
        public static final String URL_BUY_BOOK = ZYLoginURL.getHost() + "/trade/billing/buy_book?";
        public static final String URL_UPLOAD_READPROGRESS = URL.URL_UC_BASE + "/postal/reading_progress/client/report?";
    }

}
