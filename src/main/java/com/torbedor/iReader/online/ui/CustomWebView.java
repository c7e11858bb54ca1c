/*
 * A WebView subclass that configures its settings, rewrites every URL before loading it, and sends
 * navigation through a chain of handlers: a business proxy, deep links, the external browser,
 * external apps and an optional UrlLoadProcessor. It reports page lifecycle events to a
 * WebViewEventListener. init must run before any load, because it installs the clients, builds
 * javascriptAction through initSettings and stores the listener that every callback uses. The
 * callbacks share pageLoadCount, loadError, errorShown and dialogHidden, and use them to decide
 * when the activity's loading dialog is shown or hidden and when the error event fires. Two maps
 * keyed by the page's original URL hold a per-page load type and back-button action; both are
 * written later on the app handler.
 */
package com.torbedor.iReader.online.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.torbedor.iReader.Entrance.DeepLinkHandler;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.app.ServerConfig;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.app.UrlSessionManager;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.dns.DnsManager;
import com.torbedor.iReader.module.proxy.BusinessProxy;
import com.torbedor.iReader.module.proxy.ProxyManager;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.WebViewCache;
import com.torbedor.iReader.read.Effect.EffectScroller;
import com.torbedor.iReader.tools.CollectionUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.Utils;

import java.net.HttpURLConnection;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class CustomWebView extends NestedWebView {
    /**
     * Schemes that are always handled inside the view. canExternalAppHandleUrl returns false for
     * any of them, so only other schemes are offered to an external app.
     */
    private static final HashSet<String> SCHEME_WHITELIST = CollectionUtil.newHashSet(new String[]{"about", "data", "file", "http", "https", "inline", "javascript"});
    /**
     * Maps an original page URL to its load type. isLoadUrlInNewPage treats 1 as a new page;
     * isLoadUrlInCurrentPage treats 0, or no entry, as the current page. Filled only by
     * setUrlLoadType.
     */
    private ArrayMap<String, Integer> urlLoadTypes = new ArrayMap<String, Integer>();
    /**
     * Maps an original page URL to a back-button action. isRemoveCurrPage reports value 1 and
     * isBackBookShelf reports value 2. Filled only by setUrlBackButtonAction.
     */
    private ArrayMap<String, Integer> urlBackButtonActions = new ArrayMap<String, Integer>();
    private JavascriptAction javascriptAction;
    private String currentUrl;
    private boolean needShowProgress = true;
    /**
     * Read by updateCacheMode on every load: 1 means cache-else-network, 2 means no cache, and any
     * other value means the default mode (the cache is preferred when offline).
     */
    private int cacheMode;
    private boolean inDialog = false;
    private boolean needHideBackIcon = false;
    private boolean enableJavascriptInterface = true;
    private boolean canGoBack = true;
    private boolean clearHistoryOnLoad;
    /**
     * True from onPageStarted until onPageFinished. Together with isKnowledgePage, it lets
     * navigations during a load skip the override chain.
     */
    private boolean pageLoading = false;
    private boolean isKnowledgePage = false;
    private EffectScroller scroller;
    /**
     * Counts pending page loads. onPageStarted adds one; onPageFinished and each
     * shouldOverrideUrlLoading pass subtract one. Example: override (-1), start (clamped to 0,
     * then 1), finish (0), and the dialog is hidden.
     */
    private int pageLoadCount;
    private boolean errorShown;
    /**
     * Set by onReceivedError or by a "403 Forbidden" title. Cleared by loadUrl, loadUrlNoFroce and
     * reload, so each new load starts error-free.
     */
    private boolean loadError;
    /**
     * Only postUrl assigns this, so once a page has been posted, every later reload re-posts this
     * body.
     */
    private byte[] postData;
    /**
     * Set by resetEmptySkip and cleared when a non-empty title arrives in onPageFinished or
     * onReceivedTitle. Exposed through isEmptyLoad.
     */
    private boolean emptyLoadSkip;
    private boolean skipSdkCheck;
    private ScrollListener webViewScrollListener;
    private ScrollChangedCallback onScrollChangedCallback;
    /**
     * Reused on every onDraw so clipping does not allocate a Path per frame.
     */
    private Path clipPath = new Path();
    private RectF clipRect = new RectF();
    private boolean needRound = false;
    /**
     * Path.addRoundRect reads these as x/y radius pairs for the top-left, top-right, bottom-right
     * and bottom-left corners. Only the top two corners get a 35px rounding.
     */
    private float[] cornerRadii = new float[]{35, 35, 35, 35, 0, 0, 0, 0};
    public boolean refreshCurrentWindow;
    public interface ScrollChangedCallback {
        void onScroll(int x, int y);
    }
    private WebViewEventListener webViewEventListener;

    /**
     * True only when the stored type is exactly 1. Returns false when there is no original URL.
     * This is not the exact opposite of isLoadUrlInCurrentPage: a stored 2 makes both return
     * false.
     */
    public boolean isLoadUrlInNewPage() {
        if (TextUtils.isEmpty(getOriginalUrl())) {
            return false;
        }
        Integer isLoadNotInCurrentPageObj = urlLoadTypes.get(getOriginalUrl());
        return isLoadNotInCurrentPageObj != null && 1 == isLoadNotInCurrentPageObj;
    }

    /**
     * Returns true with no original URL or no stored entry. Any stored value other than 0 gives
     * false.
     */
    public boolean isLoadUrlInCurrentPage() {
        if (TextUtils.isEmpty(getOriginalUrl())) {
            return true;
        }
        Integer isLoadNotInCurrentPageObj = urlLoadTypes.get(getOriginalUrl());
        return isLoadNotInCurrentPageObj == null || isLoadNotInCurrentPageObj == 0;
    }

    public boolean isRemoveCurrPage() {
        if (TextUtils.isEmpty(getOriginalUrl())) {
            return false;
        }
        Integer removeCurrentPageObj = urlBackButtonActions.get(getOriginalUrl());
        return removeCurrentPageObj != null && 1 == removeCurrentPageObj;
    }

    /**
     * True for an empty URL, or for an http/https URL whose host passes UrlBuilder.isIreaderHost.
     * The "http" prefix also matches "https". back and shouldOverrideUrlLoading use this to decide
     * whether the bridge should be present.
     */
    public static boolean needEnableJavascriptInterface(String url) {
        return TextUtils.isEmpty(url) || (url.startsWith("http") && UrlBuilder.isIreaderHost(url));
    }

    /**
     * State for watching go-back navigation. This class only stores it through the setters and
     * getters below.
     */
    private boolean isNeedListenGoBack;
    private String listenUrl;
    private String jsFuncNameWhenListen;

    public boolean isNeedListenGoBack() {
        return isNeedListenGoBack;
    }

    public String getListenUrl() {
        return listenUrl;
    }

    public String getJsFuncNameWhenListen() {
        return jsFuncNameWhenListen;
    }

    public void setListenUrl(String listenUrl) {
        this.listenUrl = listenUrl;
    }

    public void setJsFuncNameWhenListen(String jsFuncNameWhenListen) {
        this.jsFuncNameWhenListen = jsFuncNameWhenListen;
    }

    public void setNeedListenGoBack(boolean isNeedListenGoBack) {
        this.isNeedListenGoBack = isNeedListenGoBack;
    }


    public boolean isBackBookShelf() {
        if (TextUtils.isEmpty(getOriginalUrl())) {
            return false;
        }
        Integer backBookShelfObj = urlBackButtonActions.get(getOriginalUrl());
        return backBookShelfObj != null && 2 == backBookShelfObj;
    }

    public CustomWebView(Context context) {
        super(context);
        initWebView(context);
    }

    /**
     * Shared by all constructors. Settings and clients come later, from init.
     */
    private void initWebView(Context context) {
        Util.disableAccessibility(context);
    }

    /**
     * The flag decides whether initSettings registers the bridge object.
     */
    public CustomWebView(Context context, boolean enableJavascriptInterface) {
        super(context);
        this.enableJavascriptInterface = enableJavascriptInterface;
        initWebView(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    /**
     * Runs at most once per dialog: showDialogLoading resets dialogHidden. It assumes the context
     * is an ActivityBase, so any other context makes the cast throw.
     */
    private void hideDialog() {
        if (dialogHidden) {
            return;
        }

        dialogHidden = true;
        LogUtil.I("dialog",  "WebView hide");
        ((ActivityBase) getContext()).getHandler().sendEmptyMessage(4);
    }

    private void updateCacheMode() {

        // -1 equals WebSettings.LOAD_DEFAULT. With no explicit cacheMode, the default mode is kept
        // online, and the cache is preferred when AppConfig reports net type -1.
        int mode = -1;
        switch (cacheMode) {
            case 1:
                mode = WebSettings.LOAD_CACHE_ELSE_NETWORK;
                break;

            case 2:
                mode = WebSettings.LOAD_NO_CACHE;
                break;

            default:
                if (AppConfig.getNetType() == -1) {
                    mode = WebSettings.LOAD_CACHE_ELSE_NETWORK;
                }
                break;
        }
        // A failure while applying the mode is only logged; the load continues with the previous
        // mode.
        try {
            getSettings().setCacheMode(mode);
        } catch (Exception ex) {
            LogUtil.E("log", ex.getMessage());
        }

    }

    /**
     * Called from init. It creates javascriptAction, which setJavascriptInterfaceEnable needs
     * before it does anything.
     */
    protected void initSettings() {
        Context cxt = getContext();
        WebSettings ws = getSettings();
        try {
            ws.setJavaScriptEnabled(true);
        } catch (Throwable th) {
            LogUtil.E("log", th.getMessage());
        }
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);

        ws.setDomStorageEnabled(true);
        // Disable state saving.
        ws.setSavePassword(false);
        ws.setSaveFormData(false);

        // The application cache lives in AppPaths.getCacheDir() and is capped at 50 * 1024 * 1024
        // = 52,428,800 bytes.
        ws.setAppCacheEnabled(true);
        ws.setAppCachePath(AppPaths.getCacheDir());
        ws.setAppCacheMaxSize(50 * 1024 * 1024);

        // Dispatch wide viewport.
        ws.setUseWideViewPort(true);

        // Disable local access
        ws.setAllowFileAccess(false);
        ws.setAllowFileAccessFromFileURLs(false);
        ws.setAllowUniversalAccessFromFileURLs(false);

        ws.setSupportZoom(true);
        ws.setTextSize(WebSettings.TextSize.NORMAL);
        javascriptAction = new JavascriptAction(this, this);
        // Removes bridge names that older Android WebView versions injected on their own, so pages
        // only see the interface added below.
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        getSettings().setSavePassword(false);
        // The user agent is the default string plus an app tag chosen by package-name suffix, the
        // version, an empty channel and the app id. A name ending in ".iReaderFree15.store" does
        // not end in ".iReaderFree15", so the first test cannot shadow the second.
        StringBuffer buff = new StringBuffer();
        buff.append(getSettings().getUserAgentString());
        String packageName = cxt.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            buff.append(" zyApp/iReader");
        } else {
            if (packageName.endsWith(".iReaderFree15")) {
                buff.append(" zyApp/freeReader");
            } else if (packageName.endsWith(".iReaderFree15.store")) {
                buff.append(" zyApp/samsungReader");
            } else {
                buff.append(" zyApp/iReader");
            }
        }
        buff.append(" zyVersion/" + AppState.versionName)
                .append(" zyChannel/" + "")
                .append(" zyAppid/" + AppConfig.appSecret);
        getSettings().setUserAgentString(buff.toString());

        // Bridge changes take effect on the next page load, which is why back reloads after
        // toggling.
        if (enableJavascriptInterface) {
            addJavascriptInterface(javascriptAction, "TorbeDorJS");
        }

    }

    /**
     * Returns false without navigating when the network is down on devices whose model string
     * contains the checked text. Otherwise it goes back if it can. If the bridge state does not
     * match what needEnableJavascriptInterface wants for the original URL, it schedules a toggle
     * and a reload of that URL one second later.
     */
    public boolean back() {
        if (!NetworkUtil.isNetworkAvailable() && Build.MODEL.indexOf("vivo") != -1) {
            return false;
        }
        if (canGoBack()) {
            goBack();
            final boolean enable = needEnableJavascriptInterface(getOriginalUrl());
            if (enable != ismEnableJavascriptInterface()) {
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        setJavascriptInterfaceEnable(enable);
                        loadUrl(getOriginalUrl());
                    }
                }, 1000);
            }
            return true;
        }
        return false;
    }

    /**
     * 判断是否能处理当前URL
     */
    public boolean canExternalAppHandleUrl(String url) {
        // Empty URLs and whitelisted schemes give false. Any other URL is parsed as an intent URI,
        // and the result is true when the intent names a package or the current activity's package
        // manager resolves it. Any parse or lookup exception is logged and gives false.
        boolean rtn = false;
        try {
            if (StringUtil.isEmptyNull(url)) {
                return rtn;
            }

            URI uri = new URI(url);
            String scheme = uri.getScheme();
            if (SCHEME_WHITELIST.contains(scheme)) {
                return rtn;
            }

            Intent intent = Intent.parseUri(url,
                    Intent.URI_INTENT_SCHEME);
            rtn = intent.getPackage() != null
                    || AppState.getCurrActivity().getPackageManager()
                    .resolveActivity(intent,
                            0) != null;
        } catch (Exception e) {
            LogUtil.e("canExternalAppHandleUrl:", e);
        }
        return rtn;
    }

    /**
     * Removes this view from the scroll containers of its attach info.
     */
    public void clearScrollContainersListener() {
        try {
            Object attachInfo;
            // Uses reflection to reach the framework's attach info and its scroll-container list,
            // then removes this view from that list. onDetachedFromWindow calls this. Missing
            // fields make it return early, and errors are only logged.
            attachInfo = Util.getField(this, "mAttachInfo");
    		if (attachInfo == null) return;
            List<View> list = (List<View>) Util.getField(attachInfo, "mScrollContainers");
    		if (list == null) return;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == this) {
                	list.remove(i);
                }
            }
        } catch (Throwable th) {
            LogUtil.E("log", th.getMessage());
        }
    }

    @Override
    public void computeScroll() {
       super.computeScroll();
    	// Drives smoothScrollToTop. Each frame scrolls to the scroller's current Y and invalidates
    	// to request the next frame, until computeScrollOffset returns false.
    	if (scroller != null && scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        String url = getOriginalUrl();
        // On every touch over an http(s) page whose host fails isIreaderHost, the app-wide
        // scroll-to-right flag is turned off. Nothing in this class turns it back on.
        if (UrlBuilder.isHttpHttps(url) && !UrlBuilder.isIreaderHost(url)) {
            AppState.setEnableScrollToRight(false);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 使用的时候小心，因为会导致设置的历史记录清空
     */
    public void enableChlearHistory() {
        // The next onPageFinished consumes this flag and clears history once.
        clearHistoryOnLoad = true;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public JavascriptAction getJavascriptAction() {
        return javascriptAction;
    }

    public ScrollChangedCallback getOnScrollChangedCallback() {
        return onScrollChangedCallback;
    }

    @Override
    public String getOriginalUrl() {
        // Exceptions from the platform call become "". The platform can still return null when
        // nothing is loaded, so callers test with TextUtils.isEmpty.
        String originalUrl = "";
        try {
            originalUrl = super.getOriginalUrl();
        } catch (Throwable ex) {
            LogUtil.E("log", ex.getMessage());
        }
        return originalUrl;
    }

    /**
     * The last step of shouldOverrideUrlLoading. Its return value decides whether the WebView
     * loads the URL itself.
     */
    public interface UrlLoadProcessor {
        public boolean processLoadUrl(CustomWebView webView, String url);
    }

    private UrlLoadProcessor loadUrlProcessor;

    /**
     * Stores the listener that every callback below uses, so it must not be null. Certain models,
     * and two manufacturers on API 16, switch to software rendering before the clients are
     * installed.
     */
    public void init(final WebViewEventListener webViewEventListener) {
        this.webViewEventListener = webViewEventListener;
        if ("HUAWEI MT1-U06".equalsIgnoreCase(DeviceInforPlugin.model)) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT == 16) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT == 16) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Resets the load counter and the error flag, so a reused view starts with no pending
        // loads.
        pageLoadCount = 0;
        loadError = false;
        initSettings();
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                // Each sub-resource URL is forwarded as event code 2 before the default handling.
                webViewEventListener.onWebViewEvent(CustomWebView.this, 2, url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                currentUrl = url;
                pageLoading = false;

                BusinessProxy proxy = ProxyManager.createProxy(com.torbedor.iReader.module.proxy.BusinessProxy.class);
                if (proxy != null) {
                    proxy.onPageFinish(url);
                }

                String title = view.getTitle();
                // Blank pages return early, without decrementing pageLoadCount or hiding the
                // dialog. A blank title with loadError set still goes on, so the error path below
                // runs.
                if ("about:blank".equals(url) || ("about:blank".equals(title) && !loadError)) {
                    return;
                }

                if ("403 Forbidden".equals(title)) {
                    loadError = true;
                }

                if (!TextUtils.isEmpty(title)) {
                    emptyLoadSkip = false;
                }

                webViewEventListener.onWebViewEvent(CustomWebView.this, 4, title);
                // Pairs with the increment in onPageStarted.
                pageLoadCount -= 1;
                if (!loadError) {
                    errorShown = false;
                    webViewEventListener.onWebViewEvent(CustomWebView.this, 6, url);
                }
                if (Build.VERSION.SDK_INT < 27 || !skipSdkCheck) {
                    // && binds tighter than ||, so the error event fires when (loadError and no
                    // loads pending) or when the device is offline.
                    if (loadError && pageLoadCount <= 0 || AppConfig.getNetType() == -1) {
                        webViewEventListener.onWebViewEvent(CustomWebView.this, 0, -1);
                        errorShown = true;
                    }
                }

                webViewEventListener.onWebViewEvent(CustomWebView.this, 3, url);
                super.onPageFinished(view, url);
                // The dialog is hidden only when the counter is exactly 0. A redirect chain still
                // in flight keeps it up.
                if (pageLoadCount == 0) {
                    hideDialog();
                }
                if(clearHistoryOnLoad){
                    // When attached, the view's handler clears history 500 ms later; with no
                    // handler it is cleared at once. The flag is reset either way, so this happens
                    // only once per enableChlearHistory call.
                    Handler handle = getHandler();
                    if(handle != null){
                        handle.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    clearHistory();
                                } catch (Throwable e) {
                                    LogUtil.e(e);
                                }
                            }
                        },500);
                    }else{
                        clearHistory();
                    }
                    clearHistoryOnLoad = false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                pageLoading = true;
                // The count can go below zero because shouldOverrideUrlLoading also subtracts.
                // Example: -1 is clamped to 0 and then becomes 1.
                if (pageLoadCount < 0) {
                    pageLoadCount = 0;
                }
                pageLoadCount += 1;
                // While an error is outstanding, no new loading dialog is shown.
                if (!loadError) {
                    showDialogLoading();
                }
                webViewEventListener.onWebViewEvent(CustomWebView.this, 1, url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On SDK below 14, a count of 0 is first forced to 2 and then reduced to 1. On SDK
                // 23, the count is reduced only while it is positive. All other versions leave it
                // unchanged.
                loadError = true;
                if (DeviceInforPlugin.sdkInt < 14) {
                    if (pageLoadCount == 0) {
                        pageLoadCount = 2;
                    }
                }
                if (DeviceInforPlugin.sdkInt < 14 || DeviceInforPlugin.sdkInt == 23) {
                    if(pageLoadCount > 0)
                        pageLoadCount -= 1;
                }
            }

            /**
             * 拦截资源请求返回的404、500、502、504等错误状态码
             */
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse resourceResponse) {
                try {
                    // WebResourceRequest.getUrl and the response status code need API 21.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        String url = request.getUrl().toString();
                        String host = request.getUrl().getHost();
                        if (host != null && !host.contains("sentry-app.example") && UrlBuilder.isIreaderHost(url)) {
                            final int statusCode = resourceResponse.getStatusCode();
                            if (statusCode == HttpURLConnection.HTTP_NOT_FOUND
                                    || statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR
                                    || statusCode == HttpURLConnection.HTTP_BAD_GATEWAY
                                    || statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("req_url", url);
                                map.put("WebView_Url", view.getUrl());
                                map.put("WebView_OriginalUrl", view.getOriginalUrl());
                            }
                        }
                    }
                } catch (Throwable th) {
                }
            }

            /**
             * 命中本地缓存的资源时直接返回本地文件
             */
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Files cached locally by WebViewCache are served first. Only a cache miss goes to
                // the network.
                WebResourceResponse response = WebViewCache.shouldInterceptRequest(url);
                if (response != null) {
                    return response;
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Order: the business proxy may consume the URL; knowledge pages that are mid-load
                // pass through untouched; then the counter is reduced, the outer handler chain
                // runs, and the bridge is toggled before default loading.
                BusinessProxy proxy = ProxyManager.createProxy(com.torbedor.iReader.module.proxy.BusinessProxy.class);
                if (proxy != null) {
                    boolean isProcess = proxy.processUrl(url);
                    if (isProcess) {
                        return true;
                    }
                }
                // This returns before the decrement, so pageLoadCount is unchanged for these
                // navigations.
                if (isKnowledgePage && pageLoading) {
                    return false;
                }
                pageLoadCount -= 1;
                if (CustomWebView.this.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }
                // The bridge is switched before the navigation proceeds, so the new page loads
                // with the state that matches its host.
                final boolean enable = needEnableJavascriptInterface(url);
                if (enable != ismEnableJavascriptInterface()) {
                    setJavascriptInterfaceEnable(enable);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Scales progress by 5/3 in integer math, so a reported 60 gives 100 and can hide
                // the dialog early. 59 gives 98, and 100 gives 166.
                int percent = newProgress * 5 / 3;

                webViewEventListener.onWebViewEvent(CustomWebView.this, 7, percent);
                // Hides only when fewer than two loads are pending, so a redirect chain keeps the
                // dialog up.
                if (percent >= 100 && pageLoadCount < 2) {
                    hideDialog();
                }
                LogUtil.E("LOG", "percent:" + newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if ("about:blank".equals(title)) {
                    return;
                }
                LogUtil.E("ireader2", "onReceivedTitle:" + title);
                emptyLoadSkip = false;
                // During an error, the listener receives the localized network-error string
                // instead of the page's title.
                if (loadError) {
                    title = AppState.getString(R.string.tip_online_internet_error);
                }
                unregisterDownloadJS();
                webViewEventListener.onWebViewEvent(CustomWebView.this, 4, title);
                super.onReceivedTitle(view, title);
            }
        });

    }

    public boolean isCanGoBack() {
        return canGoBack;
    }

    public boolean isEmptyLoad() {
        return emptyLoadSkip;
    }


    public boolean ismEnableJavascriptInterface() {
        return enableJavascriptInterface;
    }

    private boolean dialogHidden;

    @Override
    public void loadUrl(String url) {
        try {
            if (StringUtil.isEmpty(url)) {
                return;
            }
            // Rewriting is skipped only when debug toasts are on, ServerConfig is enabled and the
            // URL is javascript:. Every other URL goes through the DNS fix, parameter appending,
            // the session manager and transformUrl, and the cache mode is updated on the app
            // handler.
            if (!AppState.debugToastEnabled || !ServerConfig.enabled || !url.startsWith("javascript:")) {
                AppState.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        updateCacheMode();
                    }
                });
                url = Utils.transformUrl(UrlSessionManager.get(UrlBuilder.appendURLParam(DnsManager.getInstance().getFixedUrl(url))));
            }
            loadError = false;
            // A page can turn off pull-to-refresh with the closePullToRefresh=1 query parameter.
            if (url != null && url.contains("closePullToRefresh=1")) {
                setPullToRefreshIsEnable(false);
            }
            super.loadUrl(url);
        } catch (Throwable th) {
            LogUtil.E("log", th.getMessage());
        }
    }

    /**
     * Like loadUrl, but without transformUrl and without the javascript: exemption. It does
     * nothing when the rewritten URL equals the current original URL, so repeated calls do not
     * reload the page.
     */
    public void loadUrlNoFroce(String url) {
        try {
            if (StringUtil.isEmpty(url)) {
                return;
            }
            loadError = false;
            AppState.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    updateCacheMode();
                }
            });
            url = UrlSessionManager.get(UrlBuilder.appendURLParam(DnsManager.getInstance().getFixedUrl(url)));
            if (url.equals(getOriginalUrl())) {
                return;
            }
            super.loadUrl(url);
        } catch (Throwable th) {
            LogUtil.E("log", th.getMessage());
        }
    }

    public void needHideBackIcon(boolean need) {
        this.needHideBackIcon = need;
    }

    public void setPullToRefreshIsEnable(boolean isEnable) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearScrollContainersListener();
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        // The clip rectangle is shifted by the scroll offsets, so the rounded top corners follow
        // the visible area rather than the top of the content.
        if (needRound) {
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            clipPath.reset();
            clipRect.set(0, scrollY, getWidth() + scrollX, getHeight() + scrollY);
            clipPath.addRoundRect(clipRect, cornerRadii, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Exceptions thrown by the platform's focus handling are logged instead of crashing.
        try {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        } catch (Throwable th) {
            LogUtil.E("log", th.getMessage());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    private float lastTouchMoveY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On each move, reports the Y distance from the down position, not from the previous move.
        // Example: down at 300 and a move to 250 give onScroll(0, -50).
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchMoveY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (onScrollChangedCallback != null) {
                    onScrollChangedCallback.onScroll(0, (int) (event.getY() - lastTouchMoveY));
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        this.postData = postData;
        super.postUrl(url, postData);
    }

    @Override
    public void reload() {
        // A page loaded with postUrl is re-posted to its original URL after history is cleared, so
        // the body is sent again. Other pages reload normally.
        loadError = false;
        if (postData != null) {
            clearHistory();
            postUrl(getOriginalUrl(), postData);
        } else {
            super.reload();
        }
    }

    public void resetEmptySkip() {
        emptyLoadSkip = true;
    }

    public void setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
    }


    public void setInDialog(boolean inDialog) {
        this.inDialog = inDialog;
    }

    public void setIsCanGoBack(boolean canGoBack) {
        this.canGoBack = canGoBack;
    }

    public void setIsKnowledgePage(boolean isKnowledgePage) {
        this.isKnowledgePage = isKnowledgePage;
    }

    /**
     * Does nothing before initSettings has created javascriptAction. The change is seen by the
     * next page that loads.
     */
    public void setJavascriptInterfaceEnable(boolean enable) {
        if (javascriptAction == null) {
            return;
        }
        enableJavascriptInterface = enable;
        if (enable) {
            addJavascriptInterface(javascriptAction, "TorbeDorJS");
        } else {
            removeJavascriptInterface("TorbeDorJS");
        }
    }

    public void setLoadUrlProcesser(UrlLoadProcessor loadUrlProcessor) {
        this.loadUrlProcessor = loadUrlProcessor;
    }

    public void setNeedRound(boolean needRound) {
        this.needRound = needRound;
        // Software rendering is used only when the current model exactly matches an entry in
        // AppState.deviceNames.
        if (needRound && containsDeviceModel()) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setOnScrollChangedCallback(ScrollChangedCallback c) {
        onScrollChangedCallback = c;
    }

    public void setShowImage(boolean showImage) {
        getSettings().setBlockNetworkImage(!showImage);
    }

    public void setUrlBackButtonAction(final int backButtonAction) {
        // The key is read when the posted runnable runs, so the action is stored for whatever page
        // is current at that moment. An empty URL stores nothing.
        AppState.getHandler().post(new Runnable() {
            @Override
            public void run() {
                String key = getOriginalUrl();
                if (TextUtils.isEmpty(key)) {
                    return;
                }
                urlBackButtonActions.put(key, backButtonAction);
            }
        });
    }

    public void setUrlLoadType(final int loadType) {
        // Same timing as setUrlBackButtonAction: the entry is keyed by the original URL at the
        // time the runnable runs.
        AppState.getHandler().post(new Runnable() {
            @Override
            public void run() {
                String key = getOriginalUrl();
                if (TextUtils.isEmpty(key)) {
                    return;
                }
                urlLoadTypes.put(key, loadType);
            }
        });
    }

    public void setWebViewContentHeight(int webViewContentHeight){
        // Forwards the height as event code 9, which needs init to have set the listener.
        webViewEventListener.onWebViewEvent(this,9,webViewContentHeight);
    }

    public void setWebViewScrollListener(ScrollListener webViewScrollListener) {
        this.webViewScrollListener = webViewScrollListener;
    }

    public void setmIsNeedShowProgress(boolean isNeedShowProgress) {
        this.needShowProgress = isNeedShowProgress;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (null != url) {
            // Order: javascript: URLs are consumed; the custom scheme or any "hybrid" URL goes to
            // DeepLinkHandler; launch=outside opens the browser. Exceptions show a toast and
            // consume the URL. After that come external apps and then the processor. A null URL
            // skips the first block and gives false from canExternalAppHandleUrl.
            if (url.startsWith("javascript:")) {
                return true;
            }
            try {
                if (url.toLowerCase().startsWith("zhangyueireader") || url.toLowerCase().contains("hybrid")) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    DeepLinkHandler.onNewHandler(this, intent);
                    return true;
                }
                if (url.toLowerCase().contains("launch=outside")) {
                    AppState.openURLByBrowser(url);
                    return true;
                }
                if (url.toLowerCase().contains("launch=jumpout")) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("newActivity", true);
                }

            } catch (Exception ex) {
                AppState.showToast(AppState.getString(R.string.need_web_browser));
                return true;
            }
        }

        if (canExternalAppHandleUrl(url)) {
            try {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // startActivityIfNeeded returns false when no new activity is started. The URL
                // then falls through to the processor.
                if (((ActivityBase) getContext()).startActivityIfNeeded(intent, -1)) {
                    return true;
                }
            } catch (Exception e) {
                LogUtil.e("第三方协议链接打开失败", e);
            }
        }

        if (loadUrlProcessor != null) {
            return loadUrlProcessor.processLoadUrl(this, url);
        }

        return false;
    }

    public void smoothScrollToTop() {
        // The scroller is created on first use. Its dy of -scrollY ends at the top; for example,
        // at 1200 the scroll moves by -1200 and computeScroll animates it.
        if (scroller == null) {
            scroller = new EffectScroller(getContext());
        }
        scroller.startScroll(getScrollX(), getScrollY(), 0, 0 - getScrollY());
        invalidate();
    }

    private void showDialogLoading() {

        // Runs for contexts that are not ActivityOnline, or whenever the view is in a dialog, and
        // only when needShowProgress is set. It resets dialogHidden so hideDialog can fire again.
        // Cancelling stops loading, keeps loadError set if the error was shown, and sends message
        // 101.
        if (!(getContext() instanceof ActivityOnline) || inDialog) {
            if (!needShowProgress) {
                return;
            }
            dialogHidden = false;
            ((ActivityBase) getContext()).setDialogListener(new AppState.DialogCancelListener() {

                @Override
                public void onCancel(Object obj) {
                    if (errorShown) {
                        loadError = true;
                    }
                    stopLoading();
                    ((ActivityBase) getContext()).getHandler().sendEmptyMessage(
                            101);
                }
            }, null);
            Message message = new Message();
            message.what = 3;
            message.obj = getResources().getString(R.string.dealing_tip);
            ((ActivityBase) getContext()).getHandler().sendMessage(message);
        }
    }

    public boolean needHideBackIcon() {
        return needHideBackIcon;
    }

    private boolean containsDeviceModel() {
        // Exact match against DeviceInforPlugin.model. A null or empty list gives false.
        if (AppState.deviceNames != null && AppState.deviceNames.size() > 0) {
            for (int i = 0; i < AppState.deviceNames.size(); i++) {
                String deviceName = AppState.deviceNames.get(i);
                if (!TextUtils.isEmpty(deviceName) && deviceName.equals(DeviceInforPlugin.model)) {
                    return true;
                }
            }
        }
        return false;
    }
}
