/*
 * Sends launch statistics as HttpChannel GET requests in three forms: a delayed app-start report,
 * a signed per-user launch report, and an init report sent at most once per day with the package
 * and an optional encrypted phone number. Each public entry point returns early when
 * AppConfig.getNetType() is -1. Each request builds its URL through UrlBuilder.appendURLParam. The
 * app-start and user reports both carry a datapoint parameter holding the JSON
 * {"action_type":"launch"}. The only state kept between calls is the SYS_INIT_DATE preference,
 * which tryStatistics reads and its listener writes.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.account.AccountTask;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.dns.DnsManager;
import com.torbedor.iReader.dns.bean.HttpServerBean;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.SignVerifier;
import com.torbedor.iReader.tools.TelephonyUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * App启动统计
 */
public class AppLaunchStatistics {

    /**
     * Sends the launch datapoint without waiting for the result. The listener acts only on state
     * 0, where it treats the message as a String and checks it for an SSL handshake failure.
     */
    private static void sendAppStartStat(final String url) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int state, Object message) {
                if (state == 0) {
                    try {
                        String result = (String) message;
                        if (!TextUtils.isEmpty(result) && result.contains("SSLHandshakeException")) {
                            HttpServerBean httpServerBean = DnsManager.getInstance().getBackupBean();
                            // The failure text is logged only when the backup DNS server entry
                            // carries an HTTPS config.
                            if (httpServerBean != null && httpServerBean.httpsConf != null) {
                                LogUtil.W("StatisticsAppStart", result);
                            }
                            if (!result.contains("ExtCertPathValidatorException") && channel != null && channel.mHttpChannelTag != null && !TextUtils.isEmpty(channel.mHttpChannelTag.mErrorDetail)) {
                                if (channel.mHttpChannelTag.mErrorDetail.contains("CertificateNotYetValidException") || channel.mHttpChannelTag.mErrorDetail.contains("CertificateExpiredException")) {
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // A message that is not a String makes the cast above throw, so it is
                        // logged through toString instead.
                        LogUtil.W("StatisticsAppStart", message == null ? "" : message.toString());
                    }
                }
            }
        });

        String urlStr = UrlBuilder.appendURLParam(url);

        // If building the JSON fails, dataPoint stays empty and the request is sent without a
        // datapoint parameter.
        String dataPoint = "";
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action_type", "launch");
            dataPoint = jsonObject.toString();
        } catch (Exception e) {

        }

        if (!TextUtils.isEmpty(dataPoint)) {
            params.put("datapoint", dataPoint);
        }

        channel.getUrlString(urlStr, params);
    }

    /**
     * Reports a launch for the current account user name. Sign parameters are added by
     * AccountTask.addSignParam before the datapoint is put in the map, and the listener only logs
     * when it gets event 5.
     */
    public static void reportLaunchForOAID() {
        if (AppConfig.getNetType() == -1) return;
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, Object o) {
                if (event == 5) {
                    LogUtil.D("devuser", "reportLaunchForOAID success");
                }
            }
        });

        String urlStr = UrlBuilder.appendURLParam(UrlBuilder.URL_LAUNCH_REPORT);
        HashMap<String, String> params = new HashMap<>();
        params.put("usr", AccountManager.getInstance().getUserName());
        AccountTask.addSignParam(params);
        String dataPoint = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action_type", "launch");
            dataPoint = jsonObject.toString();
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(dataPoint)) {
            params.put("datapoint", dataPoint);
        }
        channel.getUrlString(urlStr, params);
    }

    /**
     * Sends the init report to prefixUrl with the app package appended.
     */
    public static void tryStatistics(final String prefixUrl) {
        // SYS_INIT_DATE is written only when the listener gets state 5. A day without that event
        // keeps the old date, so the next call sends the report again.
        if (Util.isToday(SocketPreferences.getInstance().getInt("SYS_INIT_DATE", 0))) return;
        if (AppConfig.getNetType() == -1) return;
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int state, Object arg) {
                if (state == 5) {
                    SocketPreferences.getInstance().setInt("SYS_INIT_DATE", Util.getCurrDate());
                }
            }
        });

        String urlStr = UrlBuilder.appendURLParam(prefixUrl) + "&package=" + AppConfig.getApkPackage();
        // The phone number is appended only when one is available and SignVerifier.encrypt with
        // the embedded key string returns a non-empty result; otherwise the URL carries just the
        // package.
        String number = TelephonyUtil.getPhoneNumber(AppState.appContext);
        if (!TextUtils.isEmpty(number)) {
            number = SignVerifier.encrypt(number, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDyfydO3AeznV8gJlS14todEm+tOoXwCK/Nc9zTLHWWgIzfp2L3etUCoBw6CGn4asgR1Das1WpG6Z9rVvYlQ4IyKcTsa+eDXmRdEj0tYuIeH7X1uDQ9O7i15QaJEGovP6hfHOGvNnUj2EdTVu8hWLPBkFmZchZdfQfZZWaF4XkOsQIDAQAB");
            if (!TextUtils.isEmpty(number))
                urlStr += "&mobile_phone=" + number;
        }

        channel.getUrlString(urlStr);
    }

    public static void tryStatisticsAppStart(final String url) {
        if (AppConfig.getNetType() == -1) return;
        // The request runs on the app handler after 2000 ms. The network check above happens when
        // the task is scheduled, not when it runs.
        int delayTime = 2 * 1000;
        AppState.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendAppStartStat(url);
            }
        }, delayTime);
    }
}
