/*
 * Opens online and web pages from a URL. Most methods return when the given activity, or
 * AppState's current one, is null, then call AppState.clearBookStatus and navigate through Router
 * to ActivityOnline (request code 4099), ActivityWeb or ActivityWebNoTitle, passing the URL and
 * flags as extras. A page transition follows. Several variants wrap the navigation in
 * runOnUiThread so they can be called off the main thread. startOnlineURLnew sends "page:" and
 * "plugin:" URLs through ReflexUtil instead of the router.
 */
package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.text.TextUtils;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.utils.ReflexUtil;
import com.torbedor.router.api.Postcard;
import com.torbedor.router.api.Router;

public class UrlLauncher {

    /**
     * load internal URL
     * 
     * @param url: URL to open, spaces are removed
     * @param from: fragment whose activity opens the URL
     */
    public static void loadUrl(String url, PreferenceFragment from) {
        // Null or empty URLs return before anything else.
        if (TextUtils.isEmpty(url))
            return;

        if (url != null) {
            // Every space is removed, not just leading and trailing ones; for example "a b.html"
            // becomes "ab.html".
            url = url.replace(" ", "");
        }
        // Nothing opens when the fragment is missing or not attached to an activity. PluginBridge
        // adds its parameters and an empty Bundle is passed along.
        if (from != null && from.getActivity() != null) {
            Bundle bundle = new Bundle();
            ReflexUtil.startActivityOrFragment(from.getActivity(), PluginBridge.appendURLParam(url), bundle);
        }
    }

    public static final void startOnlineURL(Activity activity, String strURL, String bookName) {
        if (activity == null)
            return;

        // The book status is cleared before each navigation in this class, so the page opens
        // without the previous book state.
        AppState.clearBookStatus();
        Router.getInstance().build("/readcomponent/ActivityOnline").withString("url", strURL).withString("rightStr", bookName)
                .navigation(activity, 4099);

        Util.setStartActivitTransition(activity);
    }

    public static final void startOnlineURLFull(final Activity activity, final String strURL) {
        if (activity == null)
            return;

        AppState.clearBookStatus();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // This variant is the one here that appends parameters with
                // UrlBuilder.appendURLParam. The other methods pass strURL unchanged.
                Router.getInstance().build("/main/ActivityWebNoTitle")
                        .withString("url", UrlBuilder.appendURLParam(strURL))
                        .navigation(activity, 24576);

                Util.setStartActivitTransition(activity);
            }
        });

    }

    public static final void startOnlineURLWith(Activity activity, String strURL, boolean needStartBookShelf) {
        if (activity == null)
            return;
        AppState.clearBookStatus();
        Router.getInstance().build("/readcomponent/ActivityOnline").withString("url", strURL)
        .withBoolean("startShelef", needStartBookShelf).navigation(activity, 4099);
        Util.setStartActivitTransition(activity);
    }

    public static final void startOnlineURLWithBackAction(Activity activity, String strURL, int md, int backACT) {
        if (activity == null)
            return;
        AppState.clearBookStatus();
        // backACT is sent under the "backAction" key. The md argument is not put in the postcard.
        Router.getInstance().build("/readcomponent/ActivityOnline").withString("url", strURL).withInt("backAction", backACT)
                .navigation(activity, 4099);
        Util.setStartActivitTransition(activity);
    }

    public static final void startOnlineURLnew(final Activity activity, final String url, final boolean needStartBookShelf,
            final boolean isFromPush, final int backACT) {
        if (activity == null)
            return;
        AppState.clearBookStatus();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A URL starting with "page:" or "plugin:" never reaches ActivityWeb; for example
                // "plugin:x" goes through ReflexUtil and returns early.
                if (url != null && (url.startsWith("page:") || url.startsWith("plugin:"))) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("startShelef", needStartBookShelf);
                    // When checkIsShowAdActivity is true, the page starts for result with code -1
                    // and a push-left transition. Otherwise it is a plain start with no explicit
                    // transition.
                    if (ReflexUtil.checkIsShowAdActivity(activity)) {
                        ReflexUtil.startActivityOrFragmentForResult(activity, url, bundle, -1, true);
                        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.anim_none);
                    } else {
                        ReflexUtil.startActivityOrFragment(activity, url, bundle);
                    }
                    return;
                }
                Router.getInstance().build("/readcomponent/ActivityWeb").withString("url", url)
                        .withBoolean("needStartBookShelf", needStartBookShelf).navigation(activity);

                // The transition is skipped when the window is not attached (no decor view or
                // window token), and also skipped when an ActivityBase is stopped.
                if (activity == null || activity.getWindow() == null || activity.getWindow().getDecorView() == null
                        || activity.getWindow().getDecorView().getWindowToken() == null)
                    return;
                if (activity instanceof ActivityBase && !((ActivityBase) activity).isStoped())
                    Util.setStartActivitTransition(activity);
            }
        });
    }

    /**
     * The parameter names differ from the extra keys: startShelef goes to "closeback", fromflag to
     * "backfrom", flag to "from", and sign to "startShelef". naviIndex is always -1 and rightStr
     * is always "".
     */
    public static final void startUrl(String strURL, boolean startShelef, boolean fromflag, String flag, boolean splash,
            boolean sign) {
        Activity activity = AppState.getCurrActivity();
        if (activity == null)
            return;
        AppState.clearBookStatus();

        Postcard postcard = Router.getInstance().build("/readcomponent/ActivityOnline").withString("url", strURL)
                .withInt("naviIndex", -1).withString("rightStr", "")
                .withBoolean("closeback", startShelef).withBoolean("backfrom", fromflag).withString("from", flag)
                .withBoolean("startShelef", sign);
        postcard.navigation(activity, 4099);
        // splash picks the standard start transition; otherwise (0, 0) removes the animation.
        if (splash) {
            Util.setStartActivitTransition(activity);
        } else {
            Util.overridePendingTransition(activity, 0, 0);
        }
    }

    public static final void startURL(String str) {
        // Delegates with an empty book name, so "rightStr" is "".
        startURL(str, "");
    }

    public static final void startUrl(String strURL, boolean startShelef) {
        // Defaults: fromflag false, flag "", splash true (standard transition) and sign false.
        startUrl(strURL, startShelef, false, "", true, false);
    }

    public static final void startURL(String strURL, String bookName) {
        Activity activity = AppState.getCurrActivity();
        if (activity == null)
            return;
        AppState.clearBookStatus();
        Postcard postcard = Router.getInstance().build("/readcomponent/ActivityOnline").withString("url", strURL)
                .withString("rightStr", bookName);
        postcard.navigation(activity, 4099);
        // Navigation has already been requested by this point. Only the transition is skipped when
        // the window has no token.
        if (activity == null || activity.getWindow() == null || activity.getWindow().getDecorView() == null
                || activity.getWindow().getDecorView().getWindowToken() == null)
            return;

        Util.setStartActivitTransition(activity);
    }

    public static final void startOnlineURL(Activity activity, String strURL, boolean isDownLoadBook) {
        if (activity == null)
            return;

        AppState.clearBookStatus();

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // isDownLoadBook is sent as "haveDownloadManager", and the request code is 24576
                // as in the other ActivityWeb variant.
                Router.getInstance().build("/readcomponent/ActivityWeb").withString("url", strURL)
                        .withBoolean("haveDownloadManager", isDownLoadBook)
                        .navigation(activity, 24576);

                Util.setStartActivitTransition(activity);
            }
        });
    }

    public static final void startOnlineURLWith(Activity activity, String strURL, boolean startShelef, Bundle bundle) {
        if (activity == null)
            return;
        AppState.clearBookStatus();
        Postcard postcard = Router.getInstance().build("/readcomponent/ActivityOnline").withString("url", strURL)
                .withBoolean("startShelef", startShelef);
        // The caller's bundle is passed through Postcard.with after the url and startShelef values
        // are set.
        postcard.with(bundle);
        postcard.navigation(activity, 4099);

        Util.setStartActivitTransition(activity);
    }

    public static final void startOnlineURL(Activity activity, String strURL, boolean needInitMenu, boolean closeAnima) {
        if (activity == null)
            return;

        AppState.clearBookStatus();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // needInitMenu is sent under "haveDownloadManager", and "immediate" is always
                // false. closeAnima true means no animation instead of the start transition.
                Router.getInstance().build("/readcomponent/ActivityWeb").withString("url", strURL)
                        .withBoolean("haveDownloadManager", needInitMenu).withBoolean("immediate", false)
                        .navigation(activity, 24576);

                if (closeAnima) {
                    Util.overridePendingTransition(activity, 0, 0);
                } else {
                    Util.setStartActivitTransition(activity);
                }
            }
        });
    }

    public static final void startURL(String strURL, int index, String bookName) {
        Activity activity = AppState.getCurrActivity();
        if (activity == null)
            return;
        AppState.clearBookStatus();
        // index is sent as "naviIndex", unlike startUrl, which always sends -1.
        Router.getInstance().build("/readcomponent/ActivityOnline").withString("url", strURL).withInt("naviIndex", index)
                .withString("rightStr", bookName).navigation(activity, 4099);
        Util.setStartActivitTransition(activity);
    }

}
