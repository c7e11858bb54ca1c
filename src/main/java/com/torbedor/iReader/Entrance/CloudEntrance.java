/*
 * Gates three account screens behind login: the cloud shelf, the cloud note list and the book
 * list. Each public start method checks AccountManager for a token. With a token it navigates at
 * once; without one it shows a login dialog, and on confirm the matching private open method runs
 * LoginHelper.login with a Runnable that navigates after login. The action ints carry which screen
 * the dialog should lead to.
 */
package com.torbedor.iReader.Entrance;

import android.app.Activity;

import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.account.LoginHelper;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.DialogEventListener;
import com.torbedor.iReader.utils.ReflexUtil;
import com.torbedor.router.api.Router;

public class CloudEntrance {
    /**
     * These codes are compared by value in the dialog listener, so they must stay distinct;
     * otherwise the first matching branch wins.
     */
    public static int cloudShelfAction = 1;// 跳转到云书架
    public static int cloudNoteAction = 2;// 跳转到云笔记
    public static int bookListAction = 3;// 跳转到书单
    
    /**
     * Like the other two open methods, this one navigates after the dialog confirm
     * only once LoginHelper.login completes.
     */
    private static void openCloudNoteList(final Activity activity) {
        LoginHelper.login(activity, new Runnable() {
            @Override
            public void run() {
                // 36864 is the request code used for both the cloud note list and the book list,
                // on the login path and the direct path alike.
                Router.getInstance().build("/main/ActivityMyCloudNoteList")
                        .navigation(activity, 36864);

                Util.overridePendingTransition(activity, R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
    }

    private static void openCloudShelf(final Activity activity) {

        LoginHelper.login(activity, new Runnable() {
            @Override
            public void run() {
                // Only the post-login path sets "first_login" to true before opening
                // CloudFragment. startCloudShelf's direct path does not set it.
                SocketPreferences.getInstance().setBoolean("first_login", true);
                ReflexUtil.startActivityOrFragment(activity, (ReflexUtil.makePageUrl("CloudFragment")), null);
            }
        });

    }
    
    private static void openBookList(final Activity activity) {
        LoginHelper.login(activity, new Runnable() {
            @Override
            public void run() {
                Router.getInstance().build("/readcomponent/ActivityMyBookList")
                        .navigation(activity, 36864);

                Util.overridePendingTransition(activity, R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

    }
    
    private static void showLoginDialog(final Activity activity, final int action) {
        // Activities that are not an ActivityBase get neither a dialog nor any navigation. A null
        // activity also fails this instanceof check and returns here.
        if (!(activity instanceof ActivityBase)) {
            return;
        }
        ((ActivityBase) activity).getAlertDialogController().setListenerResult(new DialogEventListener() {
            @Override
            public void onEvent(int which, Object obj) {
                // Value 1 returns at once and value 11 counts as confirm. Any other value also
                // falls through without opening anything.
                if (which == 1) {
                    return;
                }
                boolean confirm = (which == 11);
                if (confirm) {
                    if (action == cloudShelfAction) {
                        openCloudShelf(activity);
                    } else if (action == cloudNoteAction) {
                        openCloudNoteList(activity);
                    } else if (action == bookListAction) {
                        openBookList(activity);
                    }
                    return;
                }
            }
        });
        // The title and message come from string resources, and the button labels come from the
        // alert_cloud_login array resource.
        String title = activity.getString(R.string.login_tip);
        String message = activity.getString(R.string.cloud_bind_phone_msg);
        ((ActivityBase) activity).getAlertDialogController().showDialog(activity, message, title,
                R.array.alert_cloud_login);
    }
    
    public static void startBookList(Activity activity) {
        // With a token, this opens the same route, request code and slide transition as
        // openBookList does after login.
        if (!AccountManager.getInstance().hasToken()) {
            showLoginDialog(activity, bookListAction);
            return;
        }

        Router.getInstance().build("/readcomponent/ActivityMyBookList")
                .navigation(activity, 36864);

        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void startCloudNote(Activity activity) {
        if (activity == null) {
            return;
        }
        // Without a token the dialog is carried by cloudNoteAction, so confirming leads to
        // openCloudNoteList and then the note list.
        if (!AccountManager.getInstance().hasToken()) {
            showLoginDialog(activity, cloudNoteAction);
            return;
        }

        Router.getInstance().build("/main/ActivityMyCloudNoteList")
                .navigation(activity, 36864);

        Util.overridePendingTransition(activity, R.anim.push_left_in,
                R.anim.push_left_out);
    }

    public static void startCloudShelf(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!AccountManager.getInstance().hasToken()) {
            showLoginDialog(activity, cloudShelfAction);
            return;
        }
        // Unlike the post-login path, the direct path opens CloudFragment without touching
        // SocketPreferences.
        ReflexUtil.startActivityOrFragment(activity, (ReflexUtil.makePageUrl("CloudFragment")), null);
    }


}
