/*
 * Declares an IProvider contract that gathers app-wide start-up, shutdown and
 * activity-classification operations behind one interface. Seven methods take an Activity and
 * return a boolean check about it. Others register or remove AppStateListener callbacks, hand out
 * the welcome Intent or a BaseFragment, or run init and exit steps. The interface fixes no call
 * order between the several init methods; any required sequence rests with the implementation.
 */
package com.torbedor.router.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.app.AppStateListener;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.router.api.IProvider;

import java.util.Stack;

public interface AppLifecycleProvider extends IProvider {
    void initApplicationLifeManager();

    void addOnApplicationLifeCallback(AppStateListener listener);

    boolean isStoped(Activity activity);

    String getWelcomeActivityName();

    boolean checkIsWelcomeActivity(Activity activity);

    boolean checkIsShowAdActivity(Activity activity);

    boolean checkIsEventActivity(Activity activity);

    boolean checkIsActivityCartoon(Activity cls);

    /**
     * Returns a java.util.Stack, so peek() gives the most recently pushed activity.
     */
    Stack<Activity> getAliveActivityStack();

    void removeOnApplicationLifeCallback(AppStateListener listener);

    Intent getWelcomeActivityIntent(Context context);

    void delAndInsert(int position, CloudBook insertInfo);

    void initAPPOnWelcome();

    boolean checkIsActivityPluginMain(Activity activity);

    void initOnThread();

    BaseFragment createMineFragment();

    void stopAllServiceAndPush();

    void initAPPData();

    void onAppExit(boolean uninstallPlugin);

    boolean checkIsActivityNotFullScreen(Activity mActivity);

    boolean getIsShowToastMsgHeadFail();

    /**
     * Setter for the flag read by getIsShowToastMsgHeadFail.
     */
    void setIsShowToastMsgHeadFail(boolean isShowToastMsgHeadFail);

    void initAPP();
}
