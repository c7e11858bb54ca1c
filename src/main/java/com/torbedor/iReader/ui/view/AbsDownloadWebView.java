package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A web view whose page (through JavascriptAction) can register for book download status and
 * for the screen's resume; the registrations are kept here.
 */
public class AbsDownloadWebView extends WebView {
    protected boolean downloadBookJSRegistered;
    protected boolean registOnResume;
    protected long onResumeInterval;

    public AbsDownloadWebView(Context context) {
        super(context);
    }

    public AbsDownloadWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerDownloadBookJS(boolean register) {
        downloadBookJSRegistered = register;
    }

    public void unregisterDownloadJS() {
        registerDownloadBookJS(false);
    }

    public void setRegistOnResume(boolean flag) {
        setRegistOnResume(flag, 0);
    }

    public void setRegistOnResume(boolean flag, long fitIntervalTime) {
        registOnResume = flag;
        onResumeInterval = fitIntervalTime;
    }
}
