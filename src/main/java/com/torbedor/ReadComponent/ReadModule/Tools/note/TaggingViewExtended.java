/*
 * A WebView that shows an HTML fragment inside a template read from a raw resource, reports the
 * rendered size back to Java, and passes link clicks to a listener instead of navigating. The
 * constructor strips same-page anchor links from the fragment, puts it in place of the ${BODYHTML}
 * placeholder, then configures the view. Callers must then call loadUrlData to actually show it.
 * After the page finishes, the template's testResizeWindow script is run. The HTMLOUT bridge
 * method adjustContentRealWidth converts sizes to device pixels and forwards them to the
 * OnLoadListener on the UI thread.
 */
package com.torbedor.ReadComponent.ReadModule.Tools.note;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.dns.DnsManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ViewConstructor")
public class TaggingViewExtended extends WebView {

    private String mTaggingStr = null;
    public int mWidth;
    public int mHeight;
    private OnLoadListener mLoadListener = null;
    private OnClickLinkListener mClickLinkListener = null;
    private Activity mParent = null;
    private int mMaxWidth;

    @SuppressLint("NewApi")
    public TaggingViewExtended(Context context, String content, int maxWidth, int color, int bgColor) {
        super(context);
        // The context must be an Activity or this cast throws ClassCastException; mParent is later
        // used to post listener callbacks onto the UI thread.
        mParent = (Activity) context;

        // 列出所有的锚, 锚是跳转的目标位置
        ArrayList<String> mLocations = new ArrayList<String>();
        // The first pattern finds each anchor with an href. The second keeps only those whose
        // href, after optional spaces, starts with '#'. For example <a href="#n1">1</a> is
        // collected, while <a href="ch2.html">x</a> is not.
        Pattern pLocations = Pattern.compile("<a.*?href=\"(.*?)\".*?>.*?</a>");
        Matcher locationsInfo = pLocations.matcher(content);
        while (locationsInfo.find()) {
            Pattern pLocation = Pattern.compile("<a.*?href=\" *?#(.*?)\".*?>.*?</a>");
            Matcher locationInfo = pLocation.matcher(locationsInfo.group());
            if (locationInfo.find()) {
                // group() is the whole matched element including its link text, so the entire
                // anchor is removed below, not just its href.
                mLocations.add(locationInfo.group());
            }
        }

        // 清理所有锚 避免当前页面跳转
        for (int i = 0; i < mLocations.size(); i++) {
            String r = mLocations.get(i);
            // replace removes every occurrence at once, so a duplicate anchor in the list simply
            // matches nothing on its later pass.
            content = content.replace(r, "");
        }

        mMaxWidth = maxWidth;

        // If the resource cannot be read, getDataFromRaw returns null and the replace on the next
        // line throws NullPointerException.
        mTaggingStr = getDataFromRaw();

        mTaggingStr = mTaggingStr.replace("${BODYHTML}", content);

        init(context);
    }

    /**
     * Returns the whole raw template decoded as UTF-8, or null after logging any exception; the
     * stream is closed in every case.
     */
    public String getDataFromRaw() {
        String result = null;
        InputStream fis = null;
        try {
            fis = AppState.getAppContext().getResources().openRawResource(R.raw.tagingview_ex);
            // The buffer is sized by available() and filled by one read, so the full resource is
            // taken to be readable at once.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            result = new String(buffer,"utf-8");
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    LogUtil.e(e);
                }
            }
        }
        return result;
    }

    @SuppressLint("NewApi")
    void init(Context context) {
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        getSettings().setJavaScriptEnabled(true);
        setSaveEnabled(true);
        Util.fixWebView(this);
        // Page scripts reach the inner JavaScriptInterface under the name HTMLOUT.
        addJavascriptInterface(new JavaScriptInterface(), "HTMLOUT");
        getSettings().setAllowFileAccessFromFileURLs(false);
        // A fully transparent background lets whatever is behind the view show through the page.
        setBackgroundColor(0x00000000);

        // Removes interface names that older Android versions register by themselves, leaving
        // HTMLOUT as the bridge added here.
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        getSettings().setSavePassword(false);

        setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Goes through the overridden loadUrl, so this javascript: URL also passes through
                // DnsManager.
                loadUrl("javascript:testResizeWindow()");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String myStr) {

                if (mClickLinkListener != null) {
                    mParent.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mClickLinkListener.OnClickLink(myStr);
                        }
                    });
                }
                // Returning true blocks WebView navigation for every link. The URL goes to the
                // listener on the UI thread if one is set; otherwise the click is dropped.
                return true;
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // Consuming long clicks keeps the WebView's default long-press handling from starting.
        setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                return true;
            }

        });

    }

    @Override
    public void loadUrl(String url) {
        // Every URL loaded through this method, scripts included, is first rewritten by
        // DnsManager.
        url = DnsManager.getInstance().getFixedUrl(url);
        super.loadUrl(url);
    }

    public void loadUrlData() {
        loadDataWithBaseURL("file:///", mTaggingStr, "text/html", "UTF-8", "");
    }

    /**
     * Bridge methods are called from page script off the UI thread, which is why listener calls
     * are posted with runOnUiThread.
     */
    public class JavaScriptInterface {
        @JavascriptInterface
        public void adjustContentRealWidth(double clientWidth, double clientHeight) {
            // Sizes are multiplied by screen density and truncated. For example, 320 x 200.5 at
            // density 2.0 gives 640 x 401.
            mWidth = (int) (getResources().getDisplayMetrics().density * clientWidth);
            mHeight = (int) (getResources().getDisplayMetrics().density * clientHeight);

            if (mLoadListener != null) {
                mParent.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mLoadListener.onLoadFinish(mWidth, mHeight);
                    }
                });

            }
        }

        @JavascriptInterface
        @Override
        public String toString() {
            // Annotated so the bridge object's toString is also callable from page script.
            return "HTMLOUT";
        }
    }

    public void setOnClickLinkListener(OnClickLinkListener onClickLinkListener) {
        mClickLinkListener = onClickLinkListener;
    }

    public interface OnClickLinkListener {
        void OnClickLink(String url);
    }

    public interface OnLoadListener {
        void onLoadFinish(int width, int height);
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.mLoadListener = onLoadListener;
    }

}
