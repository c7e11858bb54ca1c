/*
 * Renders a web page in a WebView and saves a snapshot of it as an image, optionally copying that
 * image to the gallery. The constructor turns a JSON request into ShareParams, and
 * captureHtmlGeneratedImage posts a CapturePageLoader. The loader loads the page, sizes the
 * WebView to the body height through the "mobile" JavaScript bridge, and tags the WebView with the
 * params, type, target path and a timeout marker. readyCapture later posts a CaptureTask that
 * reads those tags back, draws the WebView into a bitmap and saves it, so that task does nothing
 * unless the loader ran first.
 */
package com.torbedor.iReader.online;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

/**
 * 网页生成图片的工具类: 在WebView中加载网页, 截取WebView内容保存为图片
 */
public class HtmlImageCapturer {

    private final ShareParams shareParams;

    private String imageUrl;

    private WebView webView, parentWebView;

    /**
     * Missing keys become "" or 0 through optString and optInt; readyTime is in seconds, so a
     * missing value makes the loader's timeout check run almost at once.
     */
    HtmlImageCapturer(JSONObject jsonObject, WebView webView) {
        this.webView = webView;
        imageUrl = jsonObject.optString("imgUrl");
        int maxSize = jsonObject.optInt("maxSize");
        int type = jsonObject.optInt("type");
        int readyTime = jsonObject.optInt("readyTime");
        String shareType = jsonObject.optString("shareType");
        String position = jsonObject.optString("pos");
        String title = jsonObject.optString("title");
        String content = jsonObject.optString("content");
        String linkUrl = jsonObject.optString("linkUrl");
        String shareCallBack = jsonObject.optString("shareCallBack");
        jsonObject.optJSONObject("attr");
        shareParams = new ShareParams(imageUrl, readyTime, maxSize, type, shareType, position, title, content, linkUrl, shareCallBack);
    }

    /**
     * 加载html页面进行图片生成
     */
    public void captureHtmlGeneratedImage() {
        // Nothing is scheduled without a WebView or with an empty imgUrl; the loader is posted to
        // the main handler because a WebView must be driven from the UI thread.
        if (webView != null && !StringUtil.isEmptyNull(imageUrl)) {
            AppState.getHandler().post(new CapturePageLoader(webView, imageUrl, shareParams));
        }
    }

    /**
     * The most recently scheduled capture task; each scheduling call to readyCapture replaces it.
     */
    CaptureTask captureTask;

    /**
     * 准备进行截图, 延迟200毫秒执行截图任务
     */
    public void readyCapture(final boolean dialogShowing) {
        // CaptureTask.dialogShowing() always returns false, so the first block never runs and
        // isShow stays false; the condition then reduces to !dialogShowing. Example:
        // readyCapture(false) posts a new task 200 ms later, while readyCapture(true) schedules
        // nothing.
        boolean isShow = false;
        if (captureTask != null && captureTask.dialogShowing()) {
            isShow = captureTask.dialogShowing();
            AppState.getHandler().post(captureTask);
        }
        if ((dialogShowing && isShow) || !dialogShowing) {
            captureTask = new CaptureTask(webView, parentWebView, shareParams);
            AppState.getHandler().postDelayed(captureTask, 200);
        }
    }

    /**
     * 设置父webView
     *
     * @param parentWebView 父webView
     */
    public void setParentWebView(WebView parentWebView) {
        this.parentWebView = parentWebView;
    }

    /**
     * 加载网页, 准备生成图片
     */
    public static class CapturePageLoader implements Runnable {

        private WebView webView;

        private String url;

        private ShareParams shareParams;

        /**
         * Exposed to page JavaScript as "mobile" in run, and receives the evaluated height
         * scripts.
         */
        private final JsHeightBridge jsBridge = new JsHeightBridge();

        /**
         * After each page load, calls the bridge once per script and passes both the script text
         * and its value, e.g.
         * mobile.onGetWebContentHeight("document.body.clientHeight",document.body.clientHeight).
         */
        private final WebViewClient pageClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                for (String script : heightScripts) {
                    view.loadUrl("javascript:mobile.onGetWebContentHeight(\"" + script + "\"," + script + ")");
                }
            }
        };

        @SuppressWarnings("unused")
        private class JsHeightBridge {
            /**
             * Called on a WebView background thread, so the layout change is posted to the main
             * handler. Only the body clientHeight result resizes the WebView, to full width and
             * that height, so the later snapshot covers the whole page.
             */
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void onGetWebContentHeight(final String script, final int height) {
                Log.i("webviewDebug", script + " " + height);
                if ("document.body.clientHeight".equals(script)) {
                    AppState.getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    height);
                            webView.setLayoutParams(params);
                        }
                    });
                }
            }
        }

        //js中调用的方式必须固定为document.body.clientHeight
        private String[] heightScripts = {"document.body.clientHeight"};

        /**
         * CapturePageLoader 构造函数
         *
         * @param webView     webview
         * @param url         网页
         * @param shareParams 分享参数
         */
        CapturePageLoader(WebView webView, String url, ShareParams shareParams) {
            this.webView = webView;
            this.url = url;
            this.shareParams = shareParams;
        }

        @Override
        public void run() {
            // JavaScript is enabled before the interface is added and the page is loaded, so the
            // calls made from onPageFinished can reach the bridge.
            if (webView != null) {
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings()
                        .setJavaScriptCanOpenWindowsAutomatically(true);
                webView.addJavascriptInterface(jsBridge, "mobile");
                webView.setWebViewClient(pageClient);
                webView.setWebChromeClient(null);
                // The image path is derived from the URL, so when that file already exists the
                // page is not loaded, and only the gallery copy below may happen.
                final String imagePath = Util.getCapturedHtmlImagePath(url);
                if (!FileUtil.isExist(imagePath)) { // 图片未生成
                    // Type 3 runs without a toast or progress dialog and simply stops when
                    // getNetType() returns -1. Other types show R.string.open_book_drm_no_net in
                    // that case, and otherwise show the progress dialog.
                    if (shareParams.type != 3) {
                        if (AppConfig.getNetType() == -1) {
                            PluginBridge.showToast(R.string.open_book_drm_no_net);
                            return;
                        }
                        AppState.showProgressDialog("正在生成图片...");
                    } else if (AppConfig.getNetType() == -1) {
                        return;
                    }
                    webView.loadUrl(url);
                    // These tags hand the job to CaptureTask; an empty over_time tag means the
                    // timeout has not fired yet.
                    webView.setTag(R.id.html_capture_image_bean, shareParams);
                    webView.setTag(R.id.html_capture_image_type, shareParams.type);
                    webView.setTag(R.id.html_capture_image_path, imagePath);
                    webView.setTag(R.id.html_capture_image_over_time, "");
                    // Fires readyTime seconds later (readyTime 5 gives 5000 ms) and hides the
                    // dialog. If the image still does not exist, it sets the over_time tag to the
                    // path so that a CaptureTask starting afterwards discards its work, and types
                    // 0, 1 and 2 get a toast.
                    AppState.getHandler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            AppState.hideProgressDialog();
                            if (!FileUtil.isExist(imagePath)) {
                                if (webView != null) {
                                    webView.setTag(R.id.html_capture_image_over_time, imagePath);
                                }
                                int shareType = shareParams.type;
                                if (shareType == 0 || shareType == 1 || shareType == 2) {
                                    if (AppConfig.getNetType() == -1) {
                                        PluginBridge.showToast(R.string.open_book_drm_no_net);
                                    } else {
                                        PluginBridge.showToast("网络忙...稍后再试~");
                                    }

                                }
                            }
                        }
                    }, shareParams.readyTime * 1000);
                } else {
                    // For an image that already exists, only types 0 and 2 act, copying it to the
                    // gallery unless a copy is already there; type 1 does nothing here.
                    int shareType = shareParams.type;
                    if (shareType == 0 || shareType == 2) {
                        String galleryPath = Util.getGalleryImagePath(imagePath);
                        if (!FileUtil.isExist(galleryPath)) { // 相册中没有时复制到相册
                            Util.copyImageToGallery(AppState.getAppContext(), imagePath);
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes a snapshot of the WebView that CapturePageLoader prepared and saves it to the tagged
     * image path.
     */
    public static class CaptureTask implements Runnable {
        private final ShareParams shareParams;
        private final WebView webView;

        CaptureTask(WebView webView, WebView parentWebView, ShareParams shareParams) {

            this.webView = webView;

            this.shareParams = shareParams;
        }

        @Override
        public void run() {
            int type;
            String imagePath;
            String overTimeImagePath;
            try {
                // Unboxing a missing type tag throws NullPointerException, which is caught below,
                // so a task that runs before CapturePageLoader set the tags returns without
                // capturing.
                type = (int) webView.getTag(R.id.html_capture_image_type);
                imagePath = (String) webView.getTag(R.id.html_capture_image_path);
                overTimeImagePath = (String) webView.getTag(R.id.html_capture_image_over_time);
                ShareParams capturedShareParams = null;
                if (webView.getTag(R.id.html_capture_image_bean) != null && webView.getTag(R.id.html_capture_image_bean) instanceof ShareParams) {
                    capturedShareParams = (ShareParams) webView.getTag(R.id.html_capture_image_bean);
                }
                if (capturedShareParams != null) {
                    // 用WebView上保存的参数覆盖当前参数
                    shareParams.imageUrl = capturedShareParams.imageUrl;
                    shareParams.readyTime = capturedShareParams.readyTime;
                    shareParams.progress = capturedShareParams.progress;
                    shareParams.maxSize = capturedShareParams.maxSize;
                    shareParams.type = capturedShareParams.type;
                    shareParams.shareType = capturedShareParams.shareType;
                    shareParams.position = capturedShareParams.position;
                    shareParams.title = capturedShareParams.title;
                    shareParams.content = capturedShareParams.content;
                    shareParams.linkUrl = capturedShareParams.linkUrl;
                    shareParams.shareCallBack = capturedShareParams.shareCallBack;
                }
                // The marker is read once above, so this check and the later timeout checks all
                // test the value seen when the task started.
                if (!StringUtil.isEmptyNull(overTimeImagePath)) { // 超时

                    return;
                }
            } catch (Throwable e) {
                return;
            }
            // 全部截图
            Bitmap cropBitmap;
            // An OutOfMemoryError or any other failure while drawing ends the task without saving
            // the image or hiding the dialog.
            try {
                cropBitmap = Util.getWebViewBitmap(
                        AppState.getAppContext(), webView);
            } catch (OutOfMemoryError e) {

                return;
            } catch (Exception e) {

                return;
            }
            if (!StringUtil.isEmptyNull(overTimeImagePath)) { // 超时

                return;
            }
            if (BitmapUtil.isRecycle(cropBitmap)) {

                return;
            }
            // An empty returned path means saving failed, and the task stops there.
            String temurl = Util.saveImageToTmp(AppState.getAppContext(),
                    imagePath, cropBitmap);
            if (StringUtil.isEmptyNull(temurl)) {

                return;
            }
            if (!StringUtil.isEmptyNull(overTimeImagePath)) { // 超时

                return;
            }
            // Types 0 and 2 also get a gallery copy, and the dialog is hidden only on this path,
            // after the image was saved.
            if (type == 0 || type == 2) {
                Util.copyImageToGallery(AppState.getAppContext(), imagePath);

            }
            AppState.hideProgressDialog();

            if (type == 1 || type == 2) {
                if (!StringUtil.isEmptyNull(overTimeImagePath)) { // 超时

                    return;
                }
            }

        }

        /**
         * Always false, which reduces the check in readyCapture to its argument alone.
         */
        public boolean dialogShowing() {
            return false;
        }
    }

    /**
     * 分享参数类
     */
    private static class ShareParams {
        public String imageUrl;         // 图片链接
        public int readyTime;           //下载图片准备超时时间
        /**
         * Not set by the constructor, so it stays 0 unless CaptureTask copies it from a tagged
         * instance.
         */
        public float progress;
        public int maxSize;             //图片大小最大值
        public int type;                //0为保存到相册，1为分享，2为保存到相册以及分享
        public String shareType;
        public String position;         //分享位置
        public String title;            //分享标题
        public String content;          //分享内容
        public String linkUrl;          //分享链接
        public String shareCallBack;    //分享结果回调函数

        /**
         * ShareParams含参构造函数
         *
         * @param imageUrl      图片链接
         * @param readyTime     下载图片准备超时时间
         * @param maxSize       图片大小最大值
         * @param type          0为保存到相册，1为分享，2为保存到相册以及分享
         * @param shareType     分享类型
         * @param position      分享位置
         * @param title         分享标题
         * @param content       分享内容
         * @param linkUrl       分享链接
         * @param shareCallBack 分享结果回调函数
         */
        public ShareParams(String imageUrl, int readyTime, int maxSize, int type,
                           String shareType, String position, String title, String content, String linkUrl,
                           String shareCallBack) {
            super();
            this.imageUrl = imageUrl;
            this.readyTime = readyTime;
            this.maxSize = maxSize;
            this.type = type;
            this.shareType = shareType;
            this.position = position;
            this.title = title;
            this.content = content;
            this.linkUrl = linkUrl;
            this.shareCallBack = shareCallBack;
        }
    }
}
