package com.torbedor.router.stub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.iReader.app.AppStateListener;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.router.api.IBinder;
import com.torbedor.router.api.IProvider;
import com.torbedor.router.api.Router;
import com.torbedor.router.provider.AppLifecycleProvider;

import java.util.Stack;

/**
 * Stand-in for the host app's main provider ("/main/MainProviderImpl"), which the example host does
 * not have; TorbedorRouterInit maps it with the host's own routes. Its welcome screen is the
 * example host's launcher, ActivityCartoon. There is no host lifecycle, welcome flow or mine tab
 * behind it: every other member answers as ReflexUtil's fallback for a missing provider does.
 */
public class TorbedorRouterMapping_main implements IBinder {
    public static final String MAIN = "/main/MainProviderImpl";

    @Override
    public void map() {
        Router.getInstance().addProvider(MAIN, (Class<? extends IProvider>) (Class) MainStandIn.class);
        Router.getInstance().addPath(MAIN, MainStandIn.class.getName());
    }

    public static class MainStandIn implements AppLifecycleProvider {
        @Override
        public Intent getWelcomeActivityIntent(Context context) {
            return new Intent(context, ActivityCartoon.class);
        }

        @Override
        public void initApplicationLifeManager() {
        }

        @Override
        public void addOnApplicationLifeCallback(AppStateListener listener) {
        }

        @Override
        public boolean isStoped(Activity activity) {
            return false;
        }

        @Override
        public String getWelcomeActivityName() {
            return null;
        }

        @Override
        public boolean checkIsWelcomeActivity(Activity activity) {
            return false;
        }

        @Override
        public boolean checkIsShowAdActivity(Activity activity) {
            return false;
        }

        @Override
        public boolean checkIsEventActivity(Activity activity) {
            return false;
        }

        @Override
        public boolean checkIsActivityCartoon(Activity cls) {
            return false;
        }

        @Override
        public Stack<Activity> getAliveActivityStack() {
            return null;
        }

        @Override
        public void removeOnApplicationLifeCallback(AppStateListener listener) {
        }

        @Override
        public void delAndInsert(int position, CloudBook insertInfo) {
        }

        @Override
        public void initAPPOnWelcome() {
        }

        @Override
        public boolean checkIsActivityPluginMain(Activity activity) {
            return false;
        }

        @Override
        public void initOnThread() {
        }

        @Override
        public BaseFragment createMineFragment() {
            return null;
        }

        @Override
        public void stopAllServiceAndPush() {
        }

        @Override
        public void initAPPData() {
        }

        @Override
        public void onAppExit(boolean uninstallPlugin) {
        }

        @Override
        public boolean checkIsActivityNotFullScreen(Activity mActivity) {
            return false;
        }

        @Override
        public boolean getIsShowToastMsgHeadFail() {
            return false;
        }

        @Override
        public void setIsShowToastMsgHeadFail(boolean isShowToastMsgHeadFail) {
        }

        @Override
        public void initAPP() {
        }
    }
}
