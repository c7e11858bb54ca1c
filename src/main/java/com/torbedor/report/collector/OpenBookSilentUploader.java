/*
 * Uploads open-book failure details straight to the log server, outside the collector pipeline. A
 * singleton owns a background HandlerThread, and post queues work on it. uploadFailureLog wraps
 * the caller's map and any accumulated error record into an event JSON, adds public device and
 * account parameters, and posts them to the report host's log_agent/rlog path. addErrorRecord and
 * clearErrorRecord change the shared errorRecord on the UI thread, while buildEventJson takes and
 * clears it on the worker, all under the instance lock.
 */
package com.torbedor.report.collector;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.repair.HttpRequester;
import com.torbedor.iReader.Platform.Collection.behavior.repair.HttpResponse;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.crashcollect.CrashCollector;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.report.ReportManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：开书失败时静默上传
 */

public class OpenBookSilentUploader {

    private HandlerThread workerThread;
    private Handler handler;
    private StringBuilder errorRecord;

    private OpenBookSilentUploader() {
        workerThread = new HandlerThread("OpenBookSlientUploader", Process.THREAD_PRIORITY_BACKGROUND);
        // Unless debug toasts are on, the crash collector is asked to wrap this worker as an
        // ignored thread.
        if (!AppState.debugToastEnabled) {
            CrashCollector.getInstance().wrapIgnoreThread(workerThread);
        }
        // The thread is started before getLooper is called, because the Handler needs its looper.
        workerThread.start();
        handler = new Handler(workerThread.getLooper());
    }

    /**
     * The holder defers creating the instance, and its worker thread, until the first getInstance
     * call, and class initialisation runs it once.
     */
    private static class InstanceHolder {
        public static final OpenBookSilentUploader instance = new OpenBookSilentUploader();
    }

    public static OpenBookSilentUploader getInstance() {
        return InstanceHolder.instance;
    }

    private String buildPublicParams() {
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", AccountManager.getInstance().getUserNameNonNull());
            params.put("app_version", AppConfig.p3);
            params.put("network", "" + DeviceInforPlugin.getNetAndApnType(AppState.getAppContext()));
            params.put("channel_id", AppConfig.p2);
            params.put("app_platform", AppConfig.p1);
            params.put("model_number", "" + DeviceInforPlugin.model);
            params.put("android_release", "" + Build.VERSION.RELEASE);
            params.put("ts", "" + System.currentTimeMillis());
            return params.toString();
        } catch (JSONException e) {
            LogUtil.e("OpenBookSlientUploader : buildPublicParams fail::", e);
            return "";
        }
    }

    private String buildEventJson(JSONObject data) throws JSONException {
        final String eventId = "android.ireader.openbook.fail";

        JSONObject params = new JSONObject();
        params.put("data", data);

        String errorRecordText = "";
        StringBuilder record;
        // The record is taken and reset together under the lock, so each entry goes into at most
        // one event and later entries start a fresh record.
        synchronized (this) {
            record = errorRecord;
            errorRecord = null;
        }
        if (record != null) {
            errorRecordText = record.toString();
        }
        params.put("error_record", errorRecordText);
        params.put("p26", Build.VERSION.SDK_INT);

        JSONObject root = new JSONObject();
        root.put("event_id", eventId);
        root.put("params", params);
        return root.toString();
    }

    private void uploadFailureLog(Map<String, String> phoneInfo) {
        // A net type of -1 counts as no connection. post checks this as well, but only when its
        // task runs.
        if (AppConfig.getNetType() == -1) {
            return ;
        }
        try {
            // The caller's map becomes the event's data object.
            String logJson = buildEventJson(new JSONObject(phoneInfo));
            HttpRequester httpTask = new HttpRequester(1);
            ArrayMap<String, String> mapParams = new ArrayMap<>();
            mapParams.put("data", logJson);
            mapParams.put("public_params", buildPublicParams());
            mapParams.put("topic", "android.ireader.failed.slient");
            mapParams.put("sign_type", "MD5");
            httpTask.setPostParams(mapParams);
            // The host is chosen again for each upload.
            HttpResponse httpRsp = httpTask.performRequest(ReportManager.getRadomHost() + "log_agent/rlog");
            // A null response or any status other than 200 ends the attempt, with no retry.
            if (httpRsp == null || httpRsp.responseCode != HttpURLConnection.HTTP_OK) {
                LogUtil.e("OpenBookSlientUploader : upload fail because of HTTP code is not " + 200);
                return ;
            }
            String rspBody = httpRsp.body;
            JSONObject bodyObj = new JSONObject(rspBody);
            // Success requires a body whose code is 0; a missing code counts as -1 and is logged
            // as a failure.
            if (bodyObj.optInt("code", -1) == 0) {
                LogUtil.d("OpenBookSlientUploader : upload success");
            } else {
                LogUtil.e("OpenBookSlientUploader : upload fail because of return code is not zero");
            }
        } catch (IOException e) {
            LogUtil.e("OpenBookSlientUploader : upload fail because of IOException");
        } catch (JSONException e) {
            LogUtil.e("OpenBookSlientUploader : upload fail because of JSONException");
        } catch (NullPointerException e) {
            LogUtil.e("OpenBookSlientUploader : upload fail because of NullPointerException");
        } catch (Exception e) {
            LogUtil.e("OpenBookSlientUploader : upload fail because of Exception");
        }
    }

    public void addErrorRecord(final String error) {
        // Appends run on the UI thread, so entries keep the order in which they reach it.
        AppState.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (OpenBookSilentUploader.this) {
                    // The first entry starts the builder, and later ones are preceded by CRLF and
                    // "## ". Each entry is the error text, ", time=" with a millisecond timestamp,
                    // and a closing parenthesis.
                    if (errorRecord == null) {
                        errorRecord = new StringBuilder();
                    } else {
                        errorRecord.append("\r\n## ");
                    }
                    errorRecord.append(error);
                    errorRecord.append(", time=");
                    errorRecord.append(Util.getTimeFormatStr(System.currentTimeMillis(), "yyyyMMdd HH:mm:ss SSS"));
                    errorRecord.append(")");
                }
            }
        });
    }

    public void clearErrorRecord() {
        // Clearing also runs on the UI thread, so it takes effect after any addErrorRecord queued
        // before it.
        AppState.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (OpenBookSilentUploader.this) {
                    errorRecord = null;
                }
            }
        });
    }

    public void post(final Map<String, String> params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null map or no network skips the upload, checked on the worker when the task
                // runs rather than when it is posted.
                if (AppConfig.getNetType() != -1 && params != null) {
                    uploadFailureLog(params);
                }
            }
        });
    }
}
