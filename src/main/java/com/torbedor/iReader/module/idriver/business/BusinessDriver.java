/*
 * Declares the business module's operations: setup, web container and URL handling, ad exposure
 * and click reporting, fragment lifecycle notifications and a factory for the reading widget. It
 * extends Transactor, so implementations also answer the generic transact and transactObject
 * calls. BusinessProxy implements the same interface and forwards each call to whichever
 * implementation is currently bound.
 */
package com.torbedor.iReader.module.idriver.business;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.module.idriver.Transactor;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.json.JSONObject;

public interface BusinessDriver extends Transactor {

    void init(Context context, String s);

    void setWebViewContainer(View container, Bundle bd);

    void miaozhenJsExpose(JSONObject json);

    /**
     * Through BusinessProxy this yields false whenever no implementation is bound.
     */
    boolean processUrl(String url);

    void onExpose(String adId, View view);

    void onExpose(String adId);

    void onJSExpose(String adId, View view);

    void onJSVideoExpose(String adId, View view);

    void onVideoExpose(String adId, View view, int width);

    void onClick(String adId);

    void onPageFinish(String advertId);

    boolean onJSAction(JavascriptAction javascriptAction, String mSourceType, String extra);

    void stop(String currentUrl);

    void terminateSDK();

    void setLogState(boolean b);

    void onFragmentResume(BaseFragment fragment);

    void onFragmentPause(BaseFragment fragment);

    void onFragmentRefresh(BaseFragment fragment, String type);

    void onFragmentDestroy(BaseFragment fragment);

    /**************
     * Read
     *****************/
    ReadWidget getReadWidget(Activity activity, ViewGroup rootView);

}
