/*
 * Routes payment, install and page messages to a web view by calling JavaScript status functions,
 * and launches the fee and re-fee activities. handleMessage lets the parent class try each message
 * first, then maps each what-code to an action. loadJs reaches the web view only through a weak
 * reference, so calls after the view is gone do nothing. paused, toggled by onPause and onResume,
 * decides whether messages 600 and 627 open an activity or cancel the current fee download. A
 * cancelled return from the fee page (request 4096) with a redirect URL posts 627, which opens the
 * re-fee page with that URL.
 */
package com.torbedor.iReader.online;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.app.ActivityMessageHandler;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.ApkUtils;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.bookCityWindow.JSReOrderCallback;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.view.widget.dialog.CustomDialogBuilder;
import com.torbedor.iReader.ui.view.widget.dialog.DialogEventListener;
import com.torbedor.iReader.ui.view.widget.dialog.DialogItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.utils.ReflexUtil;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPayHandler<T> extends ActivityMessageHandler {
    /**
     * Read by messages 600 and 627: while true, they cancel the current fee download instead of
     * starting an activity.
     */
    public boolean paused;
    private ListDialogHelper dialogHelper;
    protected WindowWebView webView;
    /**
     * Weak so this handler does not keep the web view reachable; every JavaScript call goes
     * through loadJs, which checks it.
     */
    public WeakReference<CustomWebView> webViewRef;
    /**
     * Kept so showPhotoDialog can refuse to open a second dialog while this one is showing.
     */
    private AlertDialog dialog;
    protected boolean resumeCheck = true; // 充值页返回后是否跳转重新充值页


    public WebPayHandler(Activity act, CustomWebView webView, Handler.Callback callback, T msgData) {
        super(act, callback, msgData);
        new Object() {
            public void onJSBkctCallBack(String msg, int type) {
                Handler handler = ((ActivityBase) getActivity()).getHandler();
                Message message = handler.obtainMessage();
                switch (type) {
                    case 2: // 打包支付
                        handler.removeMessages(10003);
                        message.obj = msg;
                        message.what = 10004;
                        handler.sendMessage(message);
                        break;
                    case 1: // 单章支付
                        handler.removeMessages(10003);
                        message.obj = msg;
                        message.what = 10003;
                        handler.sendMessage(message);
                        break;
                    default:
                        break;
                }
            }

        };

        new JSReOrderCallback() {
            @Override
            public void onJSReOrderCallbk(String url) {
                try {
                    JSONObject obj = new JSONObject(url);
                    redirectUrl = obj.optString("url", "");
                    if (TextUtils.isEmpty(redirectUrl)) {
                        resumeCheck = false;
                        hasRedirectUrl = false;
                    } else {
                        hasRedirectUrl = true;

                    }
                } catch (Exception e) {
                    LogUtil.E("log", e.getMessage());
                }
            }
        };

        webViewRef = new WeakReference<CustomWebView>(webView);
    }

    /**
     * 华付宝安装处理
     */
    private void huaFuBaoInstall(String name) {
        InputStream inputStream;
        try {
            // If the asset cannot be opened, installation is skipped after logging. Otherwise the
            // asset is copied to the cache directory plus the asset name and handed to the
            // installer.
            inputStream = AppState.getAppContext().getAssets().open(name);
        } catch (Exception e) {
            LogUtil.E("ireader2", "huaFuBaoInstall error");
            return;
        }
        final String path = AppPaths.getCacheDir() + name;
        FileUtil.copy(inputStream, path);
        ApkUtils.install(getActivity().getApplicationContext(), path);
    }

    private void showInstallDialog( String msg, String name) {
        DialogEventListener lsn = new DialogEventListener() {
            @Override
            public void onEvent(int event, Object obj) {
                // The dialog returns the asset name as obj; a null obj ends handling.
                if (obj == null) {
                    return;
                }
                String name = (String) obj;
                // Event 11 installs the named asset. Any other event reports failure to the page:
                // "alipay.apk" posts 615 (alipay_status(false, ...)), and any other name posts 603
                // (smsSendConfirm(false)).
                if (event == 11) {
                    huaFuBaoInstall(name);
                } else {
                    //支付宝安装回调
                    if (name.equals("alipay.apk")) {
                        AppState.sendEmptyMessage(615);
                    } else { //华付宝安装回调
                        AppState.sendEmptyMessage(603);
                    }
                }
            }
        };
        AppState.showDialog(msg, lsn ,name);
    }

    public static String getPayResultDefaultJson() {
        // Used by the failure cases 615, 625 and 630 when their message has no result object.
        return getPayResultJson(-8000);// 默认的支付失败结果码
    }

    public static String getPayResultJson(int payResult) {
        JSONObject json = new JSONObject();
        String msg = "";
        // Only -9000 and -9001 get a message text; any other code produces an empty msg. For
        // example, -9000 gives {"code":-9000,"msg":"<cancel text>"}.
        switch (payResult) {
            case -9000: // 支付取消
                msg = AppState.getString(R.string.pay_result_fail_user_cancel);
                break;
            case -9001: // 网络错误
                msg = AppState.getString(R.string.pay_result_fail_net_error);
                break;
            default:
                break;
        }
        try {
            json.put("code", payResult);
            json.put("msg", msg);
        } catch (JSONException e) {
            LogUtil.E("log", e.getMessage());
        }

        return json.toString();
    }

    private void clearPayState() {
    }

    private void registerPayReceivers() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_OK");
        iFilter.addAction("com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_FAIL");
        iFilter.addAction("com.torbedor.iReader.RECEIVER_FEE_QQ_REGISTER_OK");
        iFilter.addAction("com.torbedor.iReader.RECEIVER_FEE_QQ_REGISTER_FAIL");
        iFilter.addAction("com.torbedor.iReader.RECEIVER_FEE_PAYECO_OK");
        iFilter.addAction("com.torbedor.iReader.RECEIVER_FEE_PAYECO_FAIL");
    }

    private void launchForResult(Intent intent, int requestCode) {

        // Does nothing when there is no owner or it has been cleared. The activity is started from
        // the owning Activity or BaseFragment so the result returns to that owner; owners of other
        // types start nothing.
        if (ownerRef == null || ownerRef.get() == null) {
            return;
        }
        if (ownerRef.get() instanceof Activity) {
            ((Activity) ownerRef.get()).startActivityForResult(intent, requestCode);
        } else if (ownerRef.get() instanceof BaseFragment) {
            ((BaseFragment) ownerRef.get()).startActivityForResult(intent, requestCode);
        }
    }

    protected void loadJs(String url) {
        if (webViewRef == null || webViewRef.get() == null) {
            return;
        }
        // The fixed strings passed here begin with "javascript:", so the page executes them as
        // script rather than navigating.
        webViewRef.get().loadUrl(url);
    }

    protected int payArg1;
    protected int payArg2;
    protected String redirectUrl;
    protected boolean hasRedirectUrl;

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true when a message is handled here or by the parent, and false so other
        // handlers can take it.
        if (super.handleMessage(msg)) {
            return true;
        }
        switch (msg.what) {
            case 621:
                AppState.theme.initVersion(ReadSettingsManager.getInstance().getGeneralConfig().readerTheme);
                break;
            case 622:
                loadJs(UrlBuilder.appendURLParam(UrlBuilder.RELOAD_URL));
                break;
            case 13:
            case 100: // 加载js脚本
                // Codes 13 and 100 cast obj to String, while 173 converts any obj with
                // String.valueOf, so a null obj becomes the text "null".
                loadJs((String) msg.obj);
                break;
            case 173:
                loadJs(String.valueOf(msg.obj));
                break;

            // 602 and 603 tell the page the SMS step failed; 601 and 605 tell it the step
            // succeeded. Both groups also hide the progress dialog.
            case 602:
            case 603:
                loadJs("javascript:smsSendConfirm(false)");
                hideProgressDialog();
                break;
            case 601:
            case 605:
                loadJs("javascript:smsSendConfirm(true)");
                hideProgressDialog();
                break;
            case 600:
                AppState.hideProgressDialog();
                if (!paused) {
                    Intent intent = new Intent(getActivity(), ActivityFee.class);

                    // start_from is 1 when the current activity is the TXT reader and 2 for any
                    // other activity; it is left unset when there is no current activity.
                    if (AppState.getCurrActivity() != null) {
                        if (AppState.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
                            intent.putExtra("start_from", 1);
                        } else {
                            intent.putExtra("start_from", 2);
                        }
                    }
                    if (msg.getData() != null) {
                        intent.putExtras(msg.getData());
                    }
                    // The result comes back through onActivityResult as request 4096, where a
                    // cancel can lead to the re-fee page.
                    launchForResult(intent, 4096);
                    Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);// 底部滑入动画
                } else {
                    FeeManager.getInstance().cancelCurrDownloadTask();
                }
                break;
            case 627:
                AppState.hideProgressDialog();
                // 627 needs a redirect URL. With none, or with no network (getNetType returns -1),
                // it returns false and nothing opens. Whether or not the page opens, the current
                // fee download is cancelled.
                if (!TextUtils.isEmpty(redirectUrl)) {
                    if (AppConfig.getNetType() == -1) {
                        return false;
                    }
                    if (!paused) {
                        FeeManager.getInstance().cancelCurrDownloadTask();
                        Intent intent = new Intent(getActivity(), ActivityReFee.class);
                        intent.putExtra("url", redirectUrl);
                        launchForResult(intent, 4097);
                        Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);// 底部滑入动画
                    } else {
                        FeeManager.getInstance().cancelCurrDownloadTask();
                    }
                } else {
                    return false;
                }
                break;
            case 628:
                // The obj text is placed inside single quotes as the script's string argument,
                // with no escaping.
                loadJs("javascript:getTokenResult('" + (String) msg.obj + "')");
                break;

            case 3006:
                // Reposts a non-null obj as message 3005 after 500 ms; a null obj is dropped.
                if (msg.obj != null) {
                    AppState.sendMessageDelay(3005, msg.obj, 500L);
                }
                break;

            case 612: // 支付宝安装
                hideProgressDialog();
                // Without an SD card, a toast is shown and the message is reported as not handled.
                if (!StorageUtil.hasSdcard()) {
                    AppState.showToast(R.string.zhifubao_install_error_no_sdcard);
                    return false;
                }
                showInstallDialog(AppState.getString(R.string.zhifubao_install_tip), "alipay.apk");
                break;

            case 613:
                boolean success = false;
                String resultStatus = (String) msg.obj;
                // Success requires a ';' in the result and "9000" somewhere in its first segment.
                // For example, "resultStatus={9000};memo=" gives 614, while a result with no ';'
                // gives 615.
                if (resultStatus != null && resultStatus.indexOf(";") >= 0) {
                    String[] resultArray = resultStatus.split(";");
                    if (resultArray != null && resultArray.length > 0) {
                        if (resultArray[0].indexOf("9000") >= 0) {
                            success = true;
                        }
                    }
                }
                AppState.sendMessage(success ? 614
                        : 615, payArg1, payArg2); // 支付宝处理
                break;

            case 614:
                loadJs("javascript:alipay_status(true)");
                hideProgressDialog(); // 支付成功
                break;

            case 615:
                // obj is inserted as a script expression, not a quoted string, so the JSON text
                // becomes an object argument, for example
                // alipay_status(false,{"code":-8000,"msg":""}).
                String payResult = msg.obj == null ? getPayResultDefaultJson() : String.valueOf(msg.obj);
                loadJs("javascript:alipay_status(false," + payResult + ")");
                hideProgressDialog(); // 支付失败
                break;

            // WeChat (624/625), QQ wallet (629/630) and PayECo (633/634) follow the same
            // success/failure pattern; only the PayECo failure passes no result object.
            case 624: // 微信
                clearPayState();
                hideProgressDialog();
                loadJs("javascript:wx_status(true)");
                break;

            case 625:
                String wxResult = msg.obj == null ? getPayResultDefaultJson() : String.valueOf(msg.obj);
                clearPayState();
                hideProgressDialog();
                loadJs("javascript:wx_status(false," + wxResult + ")");
                break;

            case 629: // QQ钱包支付
                clearPayState();
                hideProgressDialog();
                loadJs("javascript:qq_wallet_status(true)");
                break;

            case 630:
                String qqPayResult = msg.obj == null ? getPayResultDefaultJson() : String.valueOf(msg.obj);
                clearPayState();
                hideProgressDialog();
                loadJs("javascript:qq_wallet_status(false," + qqPayResult + ")");
                break;

            case 633: // PayECo 钱包支付
                clearPayState();
                hideProgressDialog();
                loadJs("javascript:payeco_status(true)");
                break;

            case 634:
                clearPayState();
                hideProgressDialog();
                loadJs("javascript:payeco_status(false)");
                break;

            case 626:
            case 631:
            case 632:
                AppState.hideProgressDialog();
                registerPayReceivers();
                break;

            case 610: // 华付宝安装提示
                hideProgressDialog();
                showInstallDialog(AppState.getString(R.string.huafubao_install_tip), "huafubao.apk");
                break;

            case 119: // 打包订阅接收失败提示
                hideProgressDialog();
                AppState.showToast(AppState.getString(R.string.pack_accept_fail));
                break;

            case 112: // 单章订阅接收失败提示
                hideProgressDialog();
                AppState.showToast(AppState.getString(R.string.chapter_accept_fail));
                break;


            case 8101:
                AppState.hideProgressDialog();
                AppState.showToast(AppState.getString(R.string.upload_icon_msg_error));
                break;

            case 910028://设置次级菜单项
                // Message.getData creates an empty Bundle when none was set, in which case
                // uploadUrl is null and position is 0.
                Bundle args = msg.getData();
                if (args != null) {
                    showPhotoDialog(args.getString("uploadUrl"), args.getInt("position"));
                }
                break;
            case 910018://头像修改的提示
                // When the flag is false, no toast is shown and the flag is set to true, so only a
                // later 910018 message shows the failure toast.
                if (ReflexUtil.getIsShowToastMsgHeadFail()) {
                    AppState.showToast(AppState.getString(R.string.reminder_update_fail));
                } else {
                    ReflexUtil.setIsShowToastMsgHeadFail(true);
                }
                break;

            default:
                // Unknown codes fall through to false so other handlers can process them.
                return false;
        }

        return true;
    }

    /**
     * 隐藏进度条
     */
    @Override
    public void hideProgressDialog() {
        // Only an ActivityBase owner has a progress dialog to hide; for any other activity, or
        // none, this does nothing.
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity()).hideProgressDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode 0 is Activity.RESULT_CANCELED. 627 is posted only on a cancel with a pending
        // redirect and resumeCheck true. Clearing hasRedirectUrl stops a later cancel from
        // reposting, and resumeCheck is reset after every 4096 result. If the activity is not an
        // ActivityBase, the cast throws, the exception is caught and nothing is posted.
        if (requestCode == 4096) {
            // 充值页取消返回时 跳转重新充值页
            try {
                if (resultCode == 0 && hasRedirectUrl && resumeCheck) {
                    ((ActivityBase) getActivity()).getHandler().sendEmptyMessage(627);
                    hasRedirectUrl = false;
                }
                resumeCheck = true;
            } catch (Exception e) {
            }
        }
    }


    public boolean onBackPress() {
        // Returns true when the back press was consumed by the web view's history, and false so
        // the caller can handle it.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Dismisses any list dialog opened by showPhotoDialog when the configuration changes.
        if (dialogHelper != null) {
            dialogHelper.tryDimissAlertDialog();

        }
    }

    @Override
    public void onPause() {
        paused = true;
    }

    @Override
    public void onResume() {
        paused = false;
    }


    /**
     * 设置次级菜单
     */
    public void showPhotoDialog(String uploadUrl, int position) {
        // Only one dialog at a time: the call is ignored while the previous one is still showing.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        Map<Integer, String> map = new ArrayMap<>();
        map.put(1, AppState.getString(R.string.upload_icon_take_photo));
        map.put(2, AppState.getString(R.string.upload_icon_take_local));
        // Items 1 and 2 are always listed; item 3 is added only when position is 2.
        if (position == 2) {
            map.put(3, AppState.getString(R.string.avart_frame_select));
        }
        dialogHelper = new ListDialogHelper(getActivity(), map);
        DialogItemClickListener listener = new DialogItemClickListener() {
            @Override
            public void onItemClick(CustomDialogBuilder builder, AdapterView<?> parent, View view, int currItemPosition,
                                    long currItemResId) {
                // Any click updates the list's selected item through the helper.
                dialogHelper.updateView(currItemPosition);
                if ((int) currItemResId == 3) {
                    Bundle args = new Bundle();
                }
            }
        };
        // 获取sys dialog
        dialog = dialogHelper.buildDialogSys(getActivity(), listener);
        dialog.show();
    }
}
