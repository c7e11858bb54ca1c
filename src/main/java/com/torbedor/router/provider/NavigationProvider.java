/*
 * Declares an IProvider contract for opening pages by URL string as either an activity or a
 * fragment, optionally for a result with a request code. It also builds page and plugin URLs,
 * returns fragments by path or plugin name, and returns a map from strings to Double values.
 */
package com.torbedor.router.provider;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.router.api.IProvider;

import java.util.HashMap;

public interface NavigationProvider extends IProvider {
    /**
     * Here finish is a boxed Boolean, unlike the primitive in the result variants, so null
     * compiles; unboxing null throws NullPointerException.
     */
    boolean startActivityOrFragment(Activity activity, String url, Bundle bundle, Boolean finish);

    boolean startActivityOrFragmentForResult(Activity activity, String url, Bundle bundle, int requestCode, boolean finish);

    boolean startActivityOrFragmentForResult(boolean flag, Activity activity, String url, Bundle bundle, int requestCode, boolean finish);

    String makePageUrl(String url);

    String makePluginUrl(String url);

    HashMap<String, Double> getForceUpdatePlugins();

    BaseFragment getFragment(String path, Bundle data);

    BaseFragment getPluginFragment(String pluginName, Bundle data);
}
