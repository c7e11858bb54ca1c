/*
 * Turns download broadcasts into JSON status events for one registered callback. A single shared
 * receiver is obtained through getIntance, registered on a Context for eight download actions, and
 * given a listener through setIBookDownloadStatusCallback. onReceive then passes each intent's
 * action and extras to dispatchStatus, which maps the action to a status string and hands the JSON
 * object to the callback. The callback field is read and written under the instance lock, so it
 * can be swapped while broadcasts arrive. A web view can also be held weakly through
 * switchWebView, so the receiver does not keep it alive.
 */
package com.torbedor.iReader.fileDownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;

import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 书籍下载的监听广播
 */
public class DownloadReceiver extends BroadcastReceiver {
    /**
     * Created lazily by getIntance; registerDownloadReceiver and unregisterDownloadReceiver act on
     * this shared object rather than on this.
     */
    private static DownloadReceiver instance = null;
    /**
     * Single listener: setting a new one replaces the previous one, and null stops dispatch
     * because onReceive checks it first.
     */
    private IBookDownloadStatusCallback callback;
    /**
     * Weak, so a destroyed view can be collected even while this long-lived singleton stays
     * registered.
     */
    private WeakReference<CustomWebView> webViewRef = null;

    private DownloadReceiver() {
    }

    private synchronized IBookDownloadStatusCallback getCallback() {
        return callback;
    }

    /**
     * 响应其他界面的请求 通知界面下载状态的变化
     */
    private synchronized void dispatchStatus(String action, Bundle bundle) {
        // Every event needs a book id from the extras; a missing or zero "bookid" drops the
        // broadcast, so 0 is never reported as a book.
        if (bundle == null) return;
        final int bookID = bundle.getInt("bookid", 0);
        if (bookID == 0) return;
        if (StringUtil.isEmptyNull(action)) return;
        JSONObject obj = new JSONObject();
        String status;
        try {
            obj.put("bookId", bookID);
            // Each recognised action becomes a status value, e.g. the Pause action with bookid 12
            // gives {"bookId":12,"status":"download_pause"}. An action that matches no branch
            // still reaches the callback, with only bookId set.
            if (action.equals("com.torbedor.iReader.download.Cancel")) {
                status = "download_cancel";
                obj.put("status", status);
            } else if (action.equals("com.torbedor.iReader.download.Wait")) {
                status = "download_wait";
                obj.put("status", status);
            } else if (action.equals("com.torbedor.iReader.download.Start")) {
                status = "download_start";
                obj.put("status", status);
            } else if (action.equals("com.torbedor.iReader.download.Pause")) {
                status = "download_pause";
                obj.put("status", status);
            } else if (action.equals("com.torbedor.iReader.download.Error")) {
                status = "download_error";
                obj.put("status", status);
            } else if (action.equals("com.torbedor.iReader.download.Finish")) {
                status = "download_finish";
                obj.put("status", status);
            } else if (action.equals("com.torbedor.iReader.download.Change")) {
                // Progress events also carry "data" from the float "percent" extra, defaulting to
                // 0, e.g. {"bookId":12,"status":"download_change","data":37.5}.
                float percent = bundle.getFloat("percent", 0);
                status = "download_change";
                obj.put("status", status);
                obj.put("data", percent);
                SystemClock.uptimeMillis();
            }
            // Read again here rather than reusing the value checked in onReceive, so a callback
            // cleared in between is not called.
            IBookDownloadStatusCallback mCallback = getCallback();
            if (mCallback != null) {
                mCallback.onBookDownloadStatus(obj);
            }
        } catch (Exception e) {
        }

    }

    /**
     * The first call creates the instance inside the class lock; the inner check stops a second
     * thread that passed the outer check from replacing an instance that was just made.
     */
    public final static DownloadReceiver getIntance() {
        if (instance == null) {
            synchronized (DownloadReceiver.class) {
                if (instance != null) return instance;
                instance = new DownloadReceiver();
            }
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {

        if (intent == null) return;
        final String action = intent.getAction();
        if (StringUtil.isEmptyNull(action)) return;
        final Bundle bundle = intent.getExtras();
        // Dispatch is skipped entirely when no callback is set, so no JSON is built for broadcasts
        // nobody observes.
        if (getCallback() != null)
            dispatchStatus(action, bundle);

        if (action.equals("com.torbedor.iReader.download.Install")) {

            if (webViewRef != null && webViewRef.get() != null) {
                String packageName = intent.getStringExtra("packageName");

                if (!StringUtil.isEmptyNull(packageName)) {

                }
            }

        }
    }

    /**
     * 注册广播接收器 注册下载状态监听器
     */
    public final void registerDownloadReceiver(Context context) {
        try {
            // These must match the action strings that dispatchStatus compares against; an action
            // left out here never reaches onReceive.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.torbedor.iReader.download.Wait");
            filter.addAction("com.torbedor.iReader.download.Start");
            filter.addAction("com.torbedor.iReader.download.Pause");
            filter.addAction("com.torbedor.iReader.download.Error");
            filter.addAction("com.torbedor.iReader.download.Finish");
            filter.addAction("com.torbedor.iReader.download.Cancel");
            filter.addAction("com.torbedor.iReader.download.Change");
            filter.addAction("com.torbedor.iReader.download.Install");
            // Registration errors are logged instead of thrown.
            context.registerReceiver(instance, filter);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 反注册广播接收器 反注册下载状态监听器
     */
    public final void unregisterDownloadReceiver(Context context) {
        // Nothing to unregister if no instance was ever created; unregistering a receiver that is
        // not registered throws IllegalArgumentException, which the catch logs.
        if (instance == null) return;

        try {
            context.unregisterReceiver(instance);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public synchronized void setIBookDownloadStatusCallback(IBookDownloadStatusCallback callback) {
        this.callback = callback;
    }

    /**
     * Each call replaces the held reference; passing null leaves a reference whose get() returns
     * null, which onReceive treats like no view.
     */
    public void switchWebView(CustomWebView view) {
        webViewRef = new WeakReference<>(view);
    }

}
