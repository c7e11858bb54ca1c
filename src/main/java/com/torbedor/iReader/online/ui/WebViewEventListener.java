/*
 * Callback interface passing a CustomWebView event code and payload to listeners.
 */
package com.torbedor.iReader.online.ui;

public interface WebViewEventListener {
    void onWebViewEvent(CustomWebView v, int what, Object data);
}
