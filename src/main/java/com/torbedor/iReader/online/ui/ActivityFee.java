/*
 * Shows a payment page in a CustomWebView on a bottom sheet that leaves part of the screen
 * uncovered, then reports how the order ended. onCreate reads the book, chapter and fee parameters
 * from the intent and may prefetch close-order dialog data. onStart then picks which URL to load,
 * and each URL the web view loads restyles the title bar from query flags. Outcomes arrive as
 * handler messages: 601 records success and returns RESULT_OK, 602 and 119 show a toast and
 * cancel, and 603 is the close message that the X button and the back key send through AppState
 * after 200 ms. Each cancel sets RESULT_CANCELED and broadcasts "action_fee" with isFee false. A
 * static field holds the newest instance so that init can cancel and close an older page before a
 * new one opens.
 */
package com.torbedor.iReader.online.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.PackageDownloadManager;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.app.UrlSessionManager;
import com.torbedor.iReader.app.ui.KeyboardAssist;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.core.fee.FeeDownloadTask;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.online.CloseOrderFetcher;
import com.torbedor.iReader.tools.DisplayConfig;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.fee.ClubFeeHelper;
import com.torbedor.router.annotation.Route;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/readcomponent/ActivityFee")
public class ActivityFee extends ActivityOnline {

    /**
     * Sheet whose topMargin adjustTopMargin sets; found in setContentView, so it exists before
     * onCreate's body runs.
     */
    private ViewGroup onlineView;
    /**
     * Order key from the intent, echoed in result intents and broadcasts; when it is non-empty,
     * onStart loads feeUrl directly.
     */
    private String feeKey;
    /**
     * Created in setContentView, which runs inside super.onCreate, so onCreate can configure it
     * right away.
     */
    protected CustomWebView webView;
    private ViewGroup frameLayout;
    private ViewGroup titleBar;
    /**
     * Set only by message 910042, posted 500 ms after onResume, and cleared in onPause; until then
     * back presses on the page are consumed without effect.
     */
    private boolean readyToClose;// 点击返回后，只有获得焦点才能退出
    private String feeUrl;
    private String feeType;
    private String bookId;
    private String chapterId;
    private TextView titleView;

    /**
     * Entry code from the "start_from" extra, 0 when absent; 1, 3 and 4 prefetch close-order data,
     * and 100 also reports the window click on close.
     */
    private int startFrom;

    /**
     * Set by message 920019 and reset in onCreate; on success the result carries
     * downloadWholeBook=true instead of feeKey.
     */
    private boolean downloadWholeBook;

    /**
     * Set by message 619 and reset in onDestroy; when set, the 603 close path returns RESULT_OK
     * instead of cancelling.
     */
    public boolean isFeeDone;

    private String parentPage;
    private View backButton;
    private WebViewEventListener webViewListener;
    private WebViewEventListener pageEventListener;
    private String windowId;
    /**
     * Filled asynchronously by CloseOrderFetcher; a non-null value makes taps outside the sheet go
     * through the 603 close flow.
     */
    private CloseOrderFetcher.CloseOrderBean closeOrderBean;
    /**
     * Session URL loaded in onStart, passed on to the close-order dialog.
     */
    private String currentUrl;

    @SuppressLint("StaticFieldLeak")
    private static ActivityFee currentInstance;

    /**
     * Cancels and finishes any earlier fee page; onCreate calls this before storing itself, so the
     * field still refers to the previous page here.
     */
    public static void init() {
        if (currentInstance != null) {
            currentInstance.cancelOrder();
            currentInstance.finish();
        }
    }

    /**
     * 多窗口下适配
     */
    private void adjustTopMargin(boolean isFloatDialog) {
        RelativeLayout.LayoutParams onlineViewLayoutParams = (RelativeLayout.LayoutParams) onlineView.getLayoutParams();
        if (AppState.isInMultiWindow) {
            // Fixed 100 dp gap while in multi-window mode.
            onlineViewLayoutParams.topMargin = Util.dipToPixel(this, 100);
        } else {
            float PXG1_HEIGHT_SCALE = 0.3f;
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            //每次取较长的值作为高度
            int longerSide = width > height ? width : height;
            // 30% of the longer side, so rotation gives the same gap; for example, 1080x2340 gives
            // 2340 * 0.3 = 702 px.
            onlineViewLayoutParams.topMargin = (int) (longerSide * PXG1_HEIGHT_SCALE);
        }
        // onCreate passes false and edits the params object in place before the first layout; the
        // multi-window callback passes true, so setLayoutParams applies the change to a laid-out
        // view.
        if (isFloatDialog) {
            onlineView.setLayoutParams(onlineViewLayoutParams);
        }
    }

    private void cancelOrder() {
        // Cancel report with cancelRefresh set to false.
        finishWithResult(false);
    }

    /**
     * 回传订单结果
     */
    private void finishWithResult(boolean isFeeSuccess) {
        // Does not finish the activity; callers do that. The result is always RESULT_CANCELED, and
        // isFeeSuccess only fills the cancelRefresh extra, which is true only on the 603 path.
        Intent intent = new Intent();
        intent.putExtra("feeKey", feeKey);
        intent.putExtra("cancelRefresh", isFeeSuccess);
        setResult(Activity.RESULT_CANCELED, intent);
        sendFeeBroadcast(false);
        ClubFeeHelper.getInstance().onCancel(feeKey);
    }

    /**
     * 是否有弹窗数据
     */
    private boolean hasCloseOrderBean() {
        return closeOrderBean != null;
    }

    /**
     * 发送支付结果广播
     *
     * @param isSuccess 结果状态
     */
    private void sendFeeBroadcast(boolean isSuccess) {
        Intent intent = new Intent("action_fee");
        //提供订单号
        intent.putExtra("feeKey", feeKey);
        //提供支付结果
        intent.putExtra("isFee", isSuccess);
        sendBroadcast(intent);
    }

    private void notifyOrderCloseCallback() {
        if (webView != null) {
            // Asks the page's orderCloseCallBack for a JSON string; isBalanceEnough defaults to
            // true when missing, and the close dialog is shown on the handler 300 ms later.
            webView.evaluateJavascript("javascript:orderCloseCallBack()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    /* 弹窗展示延时300ms */
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!StringUtil.isEmptyNull(value)) {
                                    JSONObject data = new JSONObject(value);
                                    boolean balanceEnough = data.optBoolean("isBalanceEnough", true);
                                    CloseOrderDialogHelper.performShowCloseDialog(closeOrderBean, balanceEnough, bookId, chapterId, startFrom, currentUrl, parentPage);
                                } else {
                                    LogUtil.E("CloseOrder", "js没有响应数据");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 300L);
                }
            });
        }
    }

    public ActivityFee() {
        // Built in the constructor so it exists before setContentView passes it to webView.init.
        // Events 0 and 3 restyle the title, 0 and 6 are forwarded to webViewListener when one is
        // set, and 4 carries the page title.
        pageEventListener = new WebViewEventListener() {
            @Override
            public void onWebViewEvent(CustomWebView view, int what, Object obj) {
                switch (what) {
                    case 0:
                        updateTitleStyle(webView.getCurrentUrl());
                        if (webViewListener != null) {
                            webViewListener.onWebViewEvent(view, what, obj);
                        }
                        break;
                    case 6:
                        if (webViewListener != null) {
                            webViewListener.onWebViewEvent(view, what, obj);
                        }
                        break;
                    case 3:
                        updateTitleStyle(webView.getCurrentUrl());
                        break;
                    case 4:
                        String title = (String) obj;
                        titleView.setText(title);
                        boolean needHideBackIcon = (webView != null && webView.needHideBackIcon());
                        // Back arrow shows only when the web view has history and the page has not
                        // asked to hide it.
                        if (webView != null && webView.canGoBack() && !needHideBackIcon) {
                            backButton.setVisibility(View.VISIBLE);
                        } else {
                            backButton.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        };
    }

    /**
     * 根据url确认style
     */
    private void updateTitleStyle(String url) {
        //url为空直接return
        if (TextUtils.isEmpty(url)) {
            return;
        }

        LogUtil.D("xxx", "activity fee url:" + url);

        // Flags are matched as substrings of the whole URL. For example,
        // "...?isShowTitle=0&isRoundTitle=1" hides the bar and rounds the web view; without
        // isShowTitle=0 the web view stays square and only the bar background changes.
        if (url.contains("isShowTitle=0")) {
            titleBar.setVisibility(View.GONE);
            if (url.contains("isRoundTitle=1")) {
                webView.setNeedRound(true);
            } else {
                webView.setNeedRound(false);
            }
        } else {
            titleBar.setVisibility(View.VISIBLE);
            webView.setNeedRound(false);
            if (url.contains("isRoundTitle=1")) {
                titleBar.setBackgroundResource(R.drawable.bg_fee_title);
            } else {
                titleBar.setBackgroundColor(0xffffffff);
            }
        }
    }

    @Override
    public void finish() {
        // ActivityOnline.finish sets a push-right transition first; this later call replaces it
        // with the slide-down.
        super.finish();
        Util.overridePendingTransition(this, 0, R.anim.slide_out_bottom_500);
    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    @Override
    protected boolean isSupportTranslucentBar() {
        return true;
    }

    /**
     * The fee page shows its own web view (setContentView) and needs no initial fragment, so the
     * parent's finish on a missing fragment must not close it.
     */
    @Override
    protected void beforeOnCreate() {
    }

    public int getStartFrom() {
        return startFrom;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean ret = false;
        switch (msg.what) {
            case 101:
                // Closes only when the web view has no history to go back through.
                if (!webView.canGoBack()) {
                    FeeManager.getInstance().cancelCurrDownloadTask();
                    cancelOrder();
                    finish();
                }
                ret = true;
                break;
            case 601:
                hideProgressDialog();
                FeeManager.getInstance().setCurrFeeSuccess();
                // arg2 == 1 also records the order in FeeManager.
                if (msg.arg2 == 1) {
                    FeeManager.getInstance().setCurrFeeOrderRecord();
                }
                if (downloadWholeBook) {
                    Intent intent = new Intent();
                    intent.putExtra("downloadWholeBook", true);
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("feeKey", feeKey);
                    setResult(Activity.RESULT_OK, intent);
                }
                sendFeeBroadcast(true);
                finish();
                ret = true;
                break;

            case 602:
                hideProgressDialog();
                FeeManager.getInstance().cancelCurrDownloadTask();
                AppState.showToast(getResources().getString(R.string.oder_fail));
                cancelOrder();
                finish();
                ret = true;
                break;

            case 119:
                hideProgressDialog();
                FeeManager.getInstance().cancelCurrDownloadTask();
                AppState.showToast(AppState.getString(R.string.pack_accept_fail));
                cancelOrder();
                finish();
                ret = true;
                break;

            case 90018:
                AppState.showToast(AppState.getString(R.string.quit_auto_read));
                ret = true;
                break;
            case 603:
                hideProgressDialog();
                FeeManager.getInstance().cancelCurrDownloadTask();
                // When 619 has already marked the fee done, returns RESULT_OK with no broadcast;
                // otherwise it cancels with cancelRefresh true, asks the page for close data and,
                // for startFrom 100, reports the window click.
                if (isFeeDone) {
                    Intent intent = new Intent();
                    intent.putExtra("feeKey", feeKey);
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    finishWithResult(true);
                    notifyOrderCloseCallback();
                    if (startFrom == 100) {
                        CloseOrderDialogHelper.clickWindow(bookId, chapterId, windowId);
                    }
                }
                finish();
                ret = true;
                break;
            case 910042:
                // 页面恢复后延迟标记为可关闭
                readyToClose = true;
                ret = true;
                break;
            case 619:
                isFeeDone = true;
                ret = true;
                break;
            case 920019:
                downloadWholeBook = true;
                ret = true;
                break;
            default:
                break;
        }
        // Every handled case sets ret, so only unknown messages reach the parent.
        if (ret || super.handleMessage(msg)) {
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child activity returning code 24576 makes the page run clientWindowClose; other
        // results only reach super.
        if (resultCode == 24576) {
            webView.loadUrl("javascript:clientWindowClose()");
            return;
        }
    }

    /**
     * 判断当前界面是否是多窗口
     */
    @Override
    public void onCustomMultiWindowChanged(boolean isInMultiWindowMode) {
        super.onCustomMultiWindowChanged(isInMultiWindowMode);
        adjustTopMargin(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DisplayConfig.setDisplayCutoutShortEdges(getWindow());
        // ActivityOnline.onCreate calls the overridden setContentView, so webView, titleView and
        // onlineView exist after this line.
        super.onCreate(savedInstanceState);
        KeyboardAssist.assistActivity(this);

        init();

        downloadWholeBook = false;
        currentInstance = this;

        Intent intent = getIntent();
        feeKey = intent.getStringExtra("feeKey");
        intent.getStringExtra("feeInfo");
        feeUrl = intent.getStringExtra("feeUrl");
        startFrom = intent.getIntExtra("start_from", 0);
        parentPage = getIntent().getStringExtra("parent_page");
        feeType = getIntent().getStringExtra("feetype");

        bookId = getIntent().getStringExtra("bookId");
        chapterId = getIntent().getStringExtra("chapterId");

        windowId = getIntent().getStringExtra("windowId");

        titleBar = (ViewGroup) findViewById(R.id.online_title);
        adjustTopMargin(false);

        // Reset to true here; onStart sets it to false for the vipRenew and plain-feeUrl cases.
        PackageDownloadManager.getInstance().isOpen(true);
        // 适配全屏窗口大小
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        // Window fills the screen, anchored to the bottom, and lays out under the system decor.
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        wl.flags = wl.flags | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        getWindow().setAttributes(wl);
        if (Build.VERSION.SDK_INT >= 22) {
            getWindow().setElevation(0);
        }
        findViewById(R.id.online_fee_x).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    // Notifies the page, then posts 603 200 ms later, so the script call is queued
                    // before the close path runs.
                    webView.loadUrl("javascript:webviewCloseCallback()");
                }
                AppState.sendEmptyMessage(603, 200L);
            }
        });
        backButton = findViewById(R.id.online_fee_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    webView.goBack();
                }
            }
        });

        // Outside touches are handled by frameLayout's listener instead of finishing the activity.
        setFinishOnTouchOutside(false);
        // intentUrl is the "url" extra that ActivityOnline.resolveFragment reads; this styles the
        // bar before any page loads.
        updateTitleStyle(intentUrl);
        webView.setLoadUrlProcesser(new CustomWebView.UrlLoadProcessor() {
            @Override
            public boolean processLoadUrl(CustomWebView view, String url) {
                updateTitleStyle(url);
                // Returning false leaves loading to the web view; the processor only restyles the
                // title.
                return false;
            }
        });

        // Paired with setShowOrder(false) in onDestroy.
        ClubFeeHelper.getInstance().setShowOrder(true);
        if (1 == startFrom
                || 3 == startFrom
                || 4 == startFrom) {
            if (feeUrl != null) {
                // Intent values are overwritten from the URL. Book id comes from bid, else bookId;
                // chapter id comes from cid, else chapters, else chapterId. For example,
                // "...?bookId=12&chapters=5" gives book 12 and chapter 5.
                bookId = Uri.parse(feeUrl).getQueryParameter("bid");
                chapterId = Uri.parse(feeUrl).getQueryParameter("cid");
                /**
                 * 参数获取兼容处理
                 */
                if (TextUtils.isEmpty(bookId)) {
                    bookId = Uri.parse(feeUrl).getQueryParameter("bookId");
                }
                if (TextUtils.isEmpty(chapterId)) {
                    chapterId = Uri.parse(feeUrl).getQueryParameter("chapters");
                }
                if (TextUtils.isEmpty(chapterId)) {
                    chapterId = Uri.parse(feeUrl).getQueryParameter("chapterId");
                }

                if (!TextUtils.isEmpty(bookId)) {
                    CloseOrderFetcher fetcher = new CloseOrderFetcher(new CloseOrderFetcher.CloseOrderListener() {
                        @Override
                        public void onError() {
                            // Null here makes taps outside the sheet finish directly.
                            closeOrderBean = null;
                        }

                        @Override
                        public void showDialog(CloseOrderFetcher.CloseOrderBean bean) {
                            closeOrderBean = bean;
                        }
                    });
                    // Type 1 for startFrom 1 and 4, type 2 for startFrom 3.
                    int type = 1;
                    /* 默认弹窗类型1 */
                    if (1 != startFrom
                            && 4 != startFrom) {
                        type = 2;
                    }
                    fetcher.requestData(bookId, type);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // hasStarted keeps the page from reloading when onStart runs again after a restart.
        if (!super.hasStarted) {
            super.hasStarted = true;
            FeeDownloadTask currfee = FeeManager.getInstance().getCurrFee();
            if (!StringUtil.isEmpty(feeKey)) {
                // Order of choice is: feeKey set, vipRenew type, running FeeManager task, then a
                // non-empty feeUrl. Each URL gets appendURLParam and then UrlSessionManager.get.
                currentUrl = UrlSessionManager.get(UrlBuilder.appendURLParam(feeUrl));
                updateTitleStyle(currentUrl);
                webView.loadUrl(currentUrl);
            } else if (!StringUtil.isEmpty(feeType) && feeType.equals("vipRenew")) {
                currentUrl = UrlSessionManager.get(UrlBuilder.appendURLParam(feeUrl));
                PackageDownloadManager.getInstance().isOpen(false);
                updateTitleStyle(currentUrl);
                webView.loadUrl(currentUrl);
            } else if (currfee != null) {
                currentUrl = UrlSessionManager.get(UrlBuilder.appendURLParam(currfee.getFeeUrl()));
                updateTitleStyle(currentUrl);
                webView.loadUrl(currentUrl);
            } else {
                if (!StringUtil.isEmptyNull(feeUrl)) {
                    currentUrl = UrlSessionManager.get(UrlBuilder.appendURLParam(feeUrl));
                    PackageDownloadManager.getInstance().isOpen(false);
                    updateTitleStyle(currentUrl);
                    webView.loadUrl(currentUrl);
                    return;
                }
                // Reached only when no URL is available, so the page cancels and closes itself.
                cancelOrder();
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Volume keys are consumed on both down and up, so they do nothing on this page.
            case KeyEvent.KEYCODE_VOLUME_UP: // 调高音量
            case KeyEvent.KEYCODE_VOLUME_DOWN: // 调低音量
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Handled here only while a single cover fragment is open; with more, back goes to
                // the parent.
                if (getCoverFragmentManager().getFragmentCount() == 1) {
                    // Before readyToClose is set, back is consumed and does nothing.
                    if (webView.canGoBack() && readyToClose) {
                        webView.goBack();
                        return true;
                    } else if (readyToClose) {
                        if (webView != null) {
                            webView.loadUrl("javascript:webviewCloseCallback()");
                        }
                        AppState.sendEmptyMessage(603, 200L);
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP: // 调高音量
            case KeyEvent.KEYCODE_VOLUME_DOWN: // 调低音量
                return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause removes this message if it is still pending, so a quick pause never leaves the
        // page closable.
        getHandler().sendEmptyMessageDelayed(910042, 500L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        readyToClose = false;
        getHandler().removeMessages(910042);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A running download task is left alone and no cancel is reported; otherwise the task is
        // cancelled and a cancel result is sent.
        if (!FeeManager.getInstance().isCurrDownloadTaskRunning()) {
            FeeManager.getInstance().cancelCurrDownloadTask();

            cancelOrder();
        }
        // A newer page may already have replaced the static field, so it is cleared only while it
        // still points to this page.
        if (currentInstance == this) {
            currentInstance = null;
        }
        super.onDestroy();
        ClubFeeHelper.getInstance().setShowOrder(false);
        isFeeDone = false;
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_fee);
        frameLayout = (ViewGroup) findViewById(R.id.online_frame);
        frameLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        // The fee layout's own container replaces the base frame, so ActivityOnline starts its
        // fragment there.
        contentContainer = (ViewGroup) findViewById(R.id.online_layout);
        webView = new CustomWebView(this);
        // Event codes from the page arrive at pageEventListener.
        webView.init(pageEventListener);
        contentContainer.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleView = (TextView) findViewById(R.id.tv_order_title);
        onlineView = (RelativeLayout) findViewById(R.id.online_view);
        // 点击灰色区域关闭
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With close-order data, a tap runs the 603 close flow, which may show the close
                // dialog; without it, the page finishes directly and onDestroy reports the cancel
                // when no download task is running.
                if (hasCloseOrderBean()) {
                    if (webView != null) {
                        webView.loadUrl("javascript:webviewCloseCallback()");
                    }
                    AppState.sendEmptyMessage(603, 200L);
                } else {
                    finish();
                }
            }
        });
    }
}
