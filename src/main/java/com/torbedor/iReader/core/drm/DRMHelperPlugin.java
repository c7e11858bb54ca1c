/*
 * Estimates the server clock, stores DRM byte arrays as Base64 strings in SocketPreferences, and
 * fetches a timestamp over HTTP. setServerTime records the first non-zero server time together
 * with the device uptime at that moment, and getServerTime then adds the uptime elapsed since.
 * Until a time is set, getServerTime falls back to Util.getServerTime. getTimeStamp reports its
 * result only to the DrmCallback given to setDRMTimeStampListener, so the listener has to be set
 * before the call.
 */
package com.torbedor.iReader.core.drm;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Keep;

import com.torbedor.ReadComponent.CommonLayer.Download.drm.DrmCallback;
import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.dns.DnsManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

/**
 * 主要功能：获取时间戳
 */
public class DRMHelperPlugin {

    /**
     * Zero means no server time has been recorded yet; only setServerTime changes it, and only
     * once.
     */
    public static long serverTime;
    /**
     * SystemClock.elapsedRealtime reading taken when serverTime was stored, so later estimates
     * advance with device uptime rather than the wall clock.
     */
    public static long elapsedRealtimeBase;

    private HttpChannel channel;
    private DrmCallback timeStampListener;

    /**
     * 解析 body.timeStamp，code 非 0 或解析失败时返回 null
     */
    private String parseTimeStamp(String data) {
        try {
            JSONObject json = new JSONObject(data);
            int code = json.getInt("code");
            if (code == 0) {
                JSONObject body = json.getJSONObject("body");
                String timeStamp = body.getString("timeStamp");
                return timeStamp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 读取保存的 DRM 数据到 value，长度不一致时返回 false
     */
    @Keep
    public static boolean getDrmCore(String key, byte[] value) {

        // An empty key or a null buffer returns false without reading the preferences.
        if (TextUtils.isEmpty(key) || value == null) {
            return false;
        }

        // This prefix must match the one in setDrmCore, or the two methods would address different
        // preference entries.
        final String DRM_CORE_PREFIX = "DRM_CORE_PREFIX_";
        key = DRM_CORE_PREFIX + key;
        SocketPreferences prefs = SocketPreferences.getInstance();

        String backDrmCore = prefs.getString(key, null);
        if (backDrmCore == null) {
            return false;
        } else {
            final byte[] defaultSetting = Base64.decode(backDrmCore, 0);
            // The caller's buffer length is the expected size: for example, 16 stored bytes and a
            // 32-byte buffer return false and leave the buffer untouched.
            if (defaultSetting.length != value.length) {
                return false;
            }
            System.arraycopy(defaultSetting, 0, value, 0, value.length);
            return true;
        }
    }

    public static long getServerTime() {

        if (serverTime != 0) {
            // elapsedRealtime is in milliseconds; for example, serverTime 1000000, base 5000 and
            // current uptime 8000 give 1003000.
            long lastTime = SystemClock.elapsedRealtime() - elapsedRealtimeBase;
            return (serverTime + lastTime);
        }

        return Util.getServerTime();

    }

    /**
     * 以 Base64 形式保存 DRM 数据
     */
    @Keep
    public static void setDrmCore(String key, byte[] data) {
        final String DRM_CORE_PREFIX = "DRM_CORE_PREFIX_";
        key = DRM_CORE_PREFIX + key;
        SocketPreferences.getInstance().setString(key, new String(Base64.encode(data, 0)));
    }

    public static void setServerTime(long time) {
        // Only the first non-zero value is kept and later calls are ignored; passing 0 leaves the
        // time unset, so a later call can still set it.
        if (serverTime == 0) {
            serverTime = time;
            elapsedRealtimeBase = SystemClock.elapsedRealtime();
            Util.setServerTime(time);
        }
    }

    public void getTimeStamp() {
        LogUtil.time("DRMHelper getTimeStamp 1");
        int type = DeviceInforPlugin.getNetTypeImmediately(AppState.getAppContext());
        // A result of -1 from getNetTypeImmediately reports onError(null) and sends no request.
        if (type == -1) {
            if (timeStampListener != null) {
                timeStampListener.onError(null);
            }
            return;
        }
        LogUtil.time("DRMHelper getTimeStamp 2");
        channel = new HttpChannel();
        LogUtil.time("DRMHelper getTimeStamp 2.1");
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object obj) {
                switch (what) {
                    // Event 5 carries the body as a String; a non-empty parsed timeStamp goes to
                    // onComplete, and anything else reports the raw body through onError.
                    case 5:
                        String timeStamp = parseTimeStamp((String) obj);
                        if (TextUtils.isEmpty(timeStamp) == false && timeStampListener != null) {
                            timeStampListener.onComplete(timeStamp);
                        } else {
                            if (timeStampListener != null) {
                                timeStampListener.onError(obj != null ? (String) obj : null);
                            }
                        }
                        break;
                    // Event 0 reports an error with the payload cast to String; other event codes
                    // are ignored.
                    case 0:
                        if (timeStampListener != null) {
                            timeStampListener.onError(obj != null ? (String) obj : null);
                        }
                        break;
                }
            }
        });
        LogUtil.time("DRMHelper getTimeStamp 2.2");
        // Parameters are appended without a signature, and DnsManager then rewrites the URL before
        // the request is sent.
        String url = UrlBuilder.appendURLParamNoSign(UrlBuilder.URL_TIME_STAMP);
        LogUtil.time("DRMHelper getTimeStamp 2.3");
        url = DnsManager.getInstance().getFixedUrl(url);
        LogUtil.time("DRMHelper getTimeStamp 2.4");
        channel.getUrlString(url);
        LogUtil.time("DRMHelper getTimeStamp 3");
    }

    public void setDRMTimeStampListener(DrmCallback timeStampListener) {
        this.timeStampListener = timeStampListener;
    }
}
