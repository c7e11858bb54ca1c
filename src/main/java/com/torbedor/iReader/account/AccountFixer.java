/*
 * Asks the server to restore the current account's zyeid and reports the outcome to an optional
 * listener. fix() rate-limits attempts through a static timestamp shared by all instances. It
 * builds signed parameters with request(), calls onFixStart, and posts them to the fix URL. When
 * the channel answers, event 5 goes through handleFixResponse, which stores a returned zyeid in
 * AccountManager and records the server code in errorCode. Event 0 reports failure with code -1.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.net.AbsHttpsChannel;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.Map;

import org.json.JSONObject;

public class AccountFixer {
    private HttpsChannel httpChannel;
    private AccountFixListener listener;
    /**
     * Static, so a fresh AccountFixer, such as the one tryFixAccount creates for each attempt,
     * still sees when the previous attempt started.
     */
    private static long lastFixTime;
    /**
     * Server code from the last parsed response, passed to the listener. It keeps its previous
     * value (initially 0) when parsing fails before the code is read.
     */
    private int errorCode;

    private Map<String, String> request(String userName) {
        Map<String, String> params = new ArrayMap<>();
        params.put("user_name", userName);
        // Adds timestamp and sign over the sorted map, so it must run after every other parameter
        // is put.
        AccountTask.addSignParam(params);
        return params;
    }

    /**
     * 处理修复接口返回的结果
     */
    private boolean handleFixResponse(String response) {
        int errCode = 0;

        try {
            JSONObject result = new JSONObject(response);
            errCode = result.getInt("code");
            errorCode = errCode;

            // A non-zero code fails before the body is read; errorCode already holds it for the
            // listener.
            if (errCode != 0) {
                return false;
            }

            JSONObject body = result.getJSONObject("body");
            String zyeid = body.getString("zyeid");

            // An empty zyeid with code 0 still counts as failure, so the listener gets (false, 0).
            if (!TextUtils.isEmpty(zyeid)) {
                AccountManager.getInstance().setAccountZyeid(zyeid);
                return true;
            }

        } catch (Exception e) {
            // Missing keys or malformed JSON end up here and yield false.
            LogUtil.e(e);
        }

        return false;
    }

    public void fix(String userName){
        final long now = System.currentTimeMillis();

        // 防止修复的时候调用过于频繁
        if ((Math.abs(now- lastFixTime)) < 120 * 1000) {
            // The window is 120,000 ms. With the last attempt at 1,000,000 and now at 1,090,000,
            // the difference is 90,000, so the call is skipped; abs also blocks when the clock
            // moved backward.
            return;
        }
        // Stamped before the request is sent, so a failed request also blocks retries for the full
        // window.
        lastFixTime = now;

        httpChannel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int what, Object msg) {
                // Only events 0 and 5 reach the listener; any other event code is ignored.
                switch (what){
                    case 0:
                        // 修复失败
                        if (listener != null) {
                            listener.onFixComplete(false,-1);
                        }
                        break;
                    case 5:
                        boolean isSuc = handleFixResponse((String) msg);
                        if (listener != null) {
                            // 修复成功 / 修复失败
                            listener.onFixComplete(isSuc,errorCode);
                        }
                        break;
                }
            }
        });

        Map<String, String> params = request(userName);

        // onFixStart fires after the channel and parameters exist, just before the post.
        if(listener!=null){
            listener.onFixStart();
        }

        ((AbsHttpsChannel) httpChannel).onPost(
                UrlBuilder.appendURLParamNoSign(UrlBuilder.URL_FIX_ACCOUNT), params
        );

    }
}
