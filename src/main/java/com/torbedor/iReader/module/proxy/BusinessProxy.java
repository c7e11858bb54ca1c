/*
 * Stands in for the business module: each BusinessDriver call is forwarded to the implementation
 * that ModuleProxy holds once the module is bound. While none is bound, a call does nothing or
 * returns false or null. Before forwarding, each overridden driver method except init calls
 * DelayedRunnableManager.executeGroup with one fixed group id, whether or not a delegate exists.
 * The view-based onExpose and onClick also require ThirdPlatform.isInit() to be true before they
 * forward.
 */
package com.torbedor.iReader.module.proxy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.app.ui.DelayedRunnableManager;
import com.torbedor.iReader.module.idriver.business.BusinessDriver;
import com.torbedor.iReader.module.idriver.business.ReadWidget;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.thirdplatform.ThirdPlatform;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.json.JSONObject;

/**
 * <h2>触发特定Module代理层，隔离调用方与Module直接联系</h2>
 */
public class BusinessProxy extends ModuleProxy<BusinessDriver> implements BusinessDriver {

    /**
     * @return ModuleId
     */
    @Override
    public String getModuleId() {
        // The ModuleProxy constructor passes this id to ModuleManager.bindModule. It is a literal,
        // so it does not depend on fields that are not yet set while the superclass constructor
        // runs.
        return "pluginwebdiff_business";
    }

    /**
     * Unlike the other overridden methods, init skips the executeGroup call and only forwards when
     * a delegate is bound.
     */
    @Override
    public void init(Context context, String s) {
        if (delegate != null) {
            delegate.init(context, s);
        }
    }

    @Override
    public void setWebViewContainer(View container, Bundle bd) {
        // The group is executed on every call, even when no delegate is bound, because the call
        // comes before the null check. The same order repeats in each method below.
        DelayedRunnableManager.getInstance().executeGroup("group_id_before_using_businessproxy");
        if (delegate != null) {
            delegate.setWebViewContainer(container, bd);
        }
    }

    @Override
    public void miaozhenJsExpose(JSONObject json) {
        DelayedRunnableManager.getInstance().executeGroup("group_id_before_using_businessproxy");
        if (delegate != null) {
            delegate.miaozhenJsExpose(json);
        }
    }

    @Override
    public boolean processUrl(String url) {
        DelayedRunnableManager.getInstance().executeGroup("group_id_before_using_businessproxy");
        // With no bound module the URL is reported as not processed, returning false.
        return (delegate != null ? delegate.processUrl(url) : false);
    }

    @Override
    public void onExpose(String adId, View view) {
        DelayedRunnableManager.getInstance().executeGroup("group_id_before_using_businessproxy");
        // This overload also needs ThirdPlatform.isInit(); the adId-only onExpose below forwards
        // without that check.
        if (delegate != null && ThirdPlatform.isInit()) {
            delegate.onExpose(adId, view);
        }
    }

    @Override
    public void onExpose(String adId) {
        DelayedRunnableManager.getInstance().executeGroup("group_id_before_using_businessproxy");
        if (delegate != null) {
            delegate.onExpose(adId);
        }
    }

    @Override
    public void onJSExpose(String adId, View view) {
        DelayedRunnableManager.getInstance().executeGroup("group_id_before_using_businessproxy");
        if (delegate != null) {
            delegate.onJSExpose(adId, view);
        }
    }

    @Override
    public void onJSVideoExpose(String adId, View view) {
        DelayedRunnableManager.getInstance().executeGroup("group_id_before_using_businessproxy");
        if (delegate != null) {
            delegate.onJSVideoExpose(adId, view);
        }
    }

    @Override
    public void onVideoExpose(String adId, View view, int width) {
        DelayedRunnableManager.getInstance().executeGroup("group_id_before_using_businessproxy");
        if (delegate != null) {
            delegate.onVideoExpose(adId, view, width);
        }
    }

    @Override
    public void onClick(String adId) {
        DelayedRunnableManager.getInstance().executeGroup("group_id_before_using_businessproxy");
        // Clicks are forwarded only when ThirdPlatform is initialised, the same condition as the
        // view-based onExpose.
        if (delegate != null && ThirdPlatform.isInit()) {
            delegate.onClick(adId);
        }
    }

    @Override
    public void onPageFinish(String advertId) {
        DelayedRunnableManager.getInstance().executeGroup("group_id_before_using_businessproxy");
        if (delegate != null) {
            delegate.onPageFinish(advertId);
        }
    }

    @Override
    public boolean onJSAction(JavascriptAction javascriptAction, String mSourceType, String extra) {
        DelayedRunnableManager.getInstance().executeGroup("group_id_before_using_businessproxy");
        // Returns false when no module is bound, the same fallback as processUrl.
        return (delegate != null ? delegate.onJSAction(javascriptAction, mSourceType, extra) : false);
    }

    @Override
    public void stop(String currentUrl) {
        DelayedRunnableManager.getInstance().executeGroup("group_id_before_using_businessproxy");
        if (delegate != null) {
            delegate.stop(currentUrl);
        }
    }

    @Override
    public void terminateSDK() {
        DelayedRunnableManager.getInstance().executeGroup("group_id_before_using_businessproxy");
        if (delegate != null) {
            delegate.terminateSDK();
        }
    }

    @Override
    public void setLogState(boolean b) {
        DelayedRunnableManager.getInstance().executeGroup("group_id_before_using_businessproxy");
        if (delegate != null) {
            delegate.setLogState(b);
        }
    }

    @Override
    public void onFragmentResume(BaseFragment fragment) {
        // Fragment lifecycle events are dropped while no module is bound; nothing here keeps them
        // for later delivery.
        DelayedRunnableManager.getInstance().executeGroup("group_id_before_using_businessproxy");
        if (delegate != null) {
            delegate.onFragmentResume(fragment);
        }
    }

    @Override
    public void onFragmentPause(BaseFragment fragment) {
        DelayedRunnableManager.getInstance().executeGroup("group_id_before_using_businessproxy");
        if (delegate != null) {
            delegate.onFragmentPause(fragment);
        }
    }

    @Override
    public void onFragmentRefresh(BaseFragment fragment, String type) {
        DelayedRunnableManager.getInstance().executeGroup("group_id_before_using_businessproxy");
        if (delegate != null) {
            delegate.onFragmentRefresh(fragment, type);
        }
    }

    @Override
    public void onFragmentDestroy(BaseFragment fragment) {
        DelayedRunnableManager.getInstance().executeGroup("group_id_before_using_businessproxy");
        if (delegate != null) {
            delegate.onFragmentDestroy(fragment);
        }
    }

    @Override
    public ReadWidget getReadWidget(Activity activity, ViewGroup rootView) {
        DelayedRunnableManager.getInstance().executeGroup("group_id_before_using_businessproxy");
        // Returns null while the module is unbound, so callers must check the widget before using
        // it.
        return (delegate != null ? delegate.getReadWidget(activity, rootView) : null);
    }

}
