/*
 * Registers a NavigationProvider with the router under the "plugin" module and the
 * "/plugin/PluginProviderImpl" path. Every method returns a fixed result. Lookups for fragments,
 * URLs and force-update plugin maps return null, and each start method returns false without
 * touching the activity. Callers therefore receive no fragment, URL or navigation from this
 * provider.
 */
package com.torbedor.iReader.provider;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.router.annotation.Module;
import com.torbedor.router.annotation.Provider;
import com.torbedor.router.provider.NavigationProvider;

import java.util.HashMap;

@Module("plugin")
@Provider(path = "/plugin/PluginProviderImpl")
public class PluginProvider implements NavigationProvider {

    @Override
    public HashMap<String, Double> getForceUpdatePlugins() {
        return null;
    }

    @Override
    public BaseFragment getFragment(String targetPage, Bundle args) {
        return null;
    }

    @Override
    public BaseFragment getPluginFragment(String pluginName, Bundle args) {
        return null;
    }

    @Override
    public String makePageUrl(String targetPage) {
        return null;
    }

    @Override
    public String makePluginUrl(String targetPluginName) {
        return null;
    }

    /**
     * The arguments are ignored; false is returned for any page and flag.
     */
    @Override
    public boolean startActivityOrFragment(Activity activity, String targetPage, Bundle bundle, Boolean isFinishActionActivity) {
        return false;
    }

    @Override
    public boolean startActivityOrFragmentForResult(Activity activity, String targetPage, Bundle bundle, int requestCode, boolean isChapter) {
        return false;
    }

    @Override
    public boolean startActivityOrFragmentForResult(boolean canShowAds, Activity fromActivity, String targetPage, Bundle bundle, int requestCode, boolean isChapter) {
        return false;
    }
}
