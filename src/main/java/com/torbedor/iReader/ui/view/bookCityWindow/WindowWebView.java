/*
 * Web view that loads pages with JavaScript on, a TorbeDorJS bridge and file access off. It
 * reports page events to one ProgressListener as flags 2 (title), 3 (finished) and 4 (error).
 * Navigation stays inside this view through the overridden loadUrl, which passes each URL through
 * Utils.transformUrl and DnsManager before loading. Links marked launch=outside are the exception
 * and go to the external browser. setSize pins the view to the bottom of its parent at a fraction
 * of the display height.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.dns.DnsManager;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;
import com.torbedor.net.Utils;

/**
 * 可调整窗口高度的WebView
 */
public class WindowWebView extends AbsDownloadWebView {

	private ProgressListener progressListener;
	
	public WindowWebView(Context context) {
		super(context);
		initSettings();
	}

	public WindowWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSettings();
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" }) private void initSettings() {
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 禁止webview访问本地文件
		webSettings.setAllowFileAccess(false);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		// 默认缩放级别
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		addJavascriptInterface(new JavascriptAction(this), "TorbeDorJS");
		// Removes interfaces that older platform WebView versions register under these names, so
		// pages cannot call them.
		this.removeJavascriptInterface("searchBoxJavaBridge_");
		this.removeJavascriptInterface("accessibility");
		this.removeJavascriptInterface("accessibilityTraversal");
		// 不保存网页中的用户名密码
		getSettings().setSavePassword(false);
		setWebViewClient(new WebViewClient() {

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (progressListener != null) {
					progressListener.onProgChange(WindowWebView.this,3, "");
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				if (progressListener != null) {
					progressListener.onProgChange(WindowWebView.this,
							4, "");
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					// The URL is lowercased first, so the match ignores case; for example,
					// ...&Launch=Outside also opens outside.
					if (url.toLowerCase().contains("launch=outside")) {
						AppState.openURLByBrowser(url);
						return true;
					} 
				} catch (Exception e) {
					String errorHint = AppState.getString(R.string.need_web_browser);
					AppState.showToast(errorHint);
					return true;
				}
				// view is this WindowWebView, so the load goes through the overridden loadUrl and
				// its URL rewriting; returning true stops the default navigation.
				view.loadUrl(url);
				return true;
			}
		});
		setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (progressListener != null) {
					progressListener.onProgChange(WindowWebView.this,
							2, title);
				}
				super.onReceivedTitle(view, title);
			}
		});
	}
	
	/**
	 * Multiplication happens before integer division. With a 1920-pixel display, size 2 gives
	 * 1920*3/7 = 822, and in multi-window mode 822*2/3 = 548. Unknown sizes fall back to 5/8, the
	 * same as size 3.
	 */
	public void setSize(int size) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		switch (size) {
		case 1:
			lp.height = DeviceInforPlugin.DisplayHeight() * 1 / 4;
			break;
		case 2:
			lp.height = DeviceInforPlugin.DisplayHeight() * 3 / 7;
			break;
		case 3:
			lp.height = DeviceInforPlugin.DisplayHeight() * 5 / 8;
			break;
		


		default:
			lp.height = DeviceInforPlugin.DisplayHeight() * 5 / 8;
			break;
		}
		if (AppState.isInMultiWindow)
			lp.height = lp.height * 2 / 3;
		setLayoutParams(lp);

	}
	
	public void setmIWbViewProgListener(ProgressListener mIWbViewProgListener) {
		this.progressListener = mIWbViewProgListener;
	}
	
	@Override
	public void loadUrl(String url) {
		// transformUrl runs before the DNS step, so getFixedUrl sees the URL after it has been
		// transformed.
		url = Utils.transformUrl(url);
		super.loadUrl(DnsManager.getInstance().getFixedUrl(url));	
	}
}
