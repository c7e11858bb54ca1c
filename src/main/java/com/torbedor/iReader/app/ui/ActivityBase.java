/*
 * Base activity that sits on ThemeFragmentActivity. It first hands key, touch, back, result,
 * configuration and lifecycle events to a CoverFragmentManager stack of cover fragments, and only
 * then to the activity. It uses reflective field writes to pin the base context's resources, theme
 * and class loader to the app-wide instances held by AppState. It sends service calls through
 * PluginServiceProxy and, where it can, turns startActivity calls into page navigation. Across its
 * lifecycle it keeps AppState's current activity, multi-window flags and orientation up to date,
 * and it manages a night shadow overlay, a floating TTS view, weight-gated progress dialogs, an
 * alert dialog and a keep-screen-on timer. onCreate registers observers and the plugin lifecycle,
 * onPostCreate builds the toolbar and overlay, onResume re-adds the float view that onPause
 * removed, and onDestroy undoes the registrations.
 */
package com.torbedor.iReader.app.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.ReadComponent.ReadModule.util.AutoNightThemeManager;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.PlayFloatView;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.TtsFloatController;
import com.torbedor.iReader.Permission.PermissionHelper;
import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.Plug.ILifeCycle;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.View.box.listener.OnNightAnimListener;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.ActivityMessageHandler;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.app.NightChangeNotifier;
import com.torbedor.iReader.app.SystemBarHelper;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.crashcollect.CrashCollector;
import com.torbedor.iReader.plugin.PluginClassLoader;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginResources;
import com.torbedor.iReader.plugin.service.PluginServiceProxy;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.service.ScreenFilterService;
import com.torbedor.iReader.task.TaskManager;
import com.torbedor.iReader.theme.base.ThemeFragmentActivity;
import com.torbedor.iReader.toolbar.ToolbarCallback;
import com.torbedor.iReader.toolbar.ToolbarHelper;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StatusBarHelper;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.statusbar.StatusBarUtil;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.fragment.base.FragmentClassCache;
import com.torbedor.iReader.ui.fragment.base.FragmentViewContainer;
import com.torbedor.iReader.ui.view.widget.ToastHelper;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogManager;
import com.torbedor.iReader.ui.view.widget.dialog.DialogDismissListener;
import com.torbedor.iReader.ui.view.widget.dialog.DialogEventListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.utils.HwLeakFixer;
import com.torbedor.iReader.utils.ReflexUtil;
import com.torbedor.router.api.Router;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * NightChangeObserver delivers onNightChanged, Handler.Callback lets mHelper's messages reach
 * onHandleMessage, and ToolbarCallback supplies the navigation and menu clicks. Subclasses
 * customise behaviour by overriding the hook methods such as isReadingPage, getTopView,
 * getBottomView and isSupportNight.
 */
public abstract class ActivityBase extends ThemeFragmentActivity implements NightChangeNotifier.NightChangeObserver, Handler.Callback, ToolbarCallback {
    /**
     * Boolean intent extra key; onCreate reads it into mIsDisableExitAnim.
     */
    public static final String DISABLE_EXIT_ANIM = "disable_exit_anim";
    public static final long SHOW_AD_INTERVAL = 7200000;
    private static final String TAG = "ActivityBase";
    /**
     * Static and shared by every instance. This is the reflective checkCommon method of the
     * common2 plugin, together with the path info it was loaded from. onResume reloads it only
     * when it is missing or the plugin path info has changed.
     */
    public static Method mCheckCommon2Method = null;
    /**
     * Static timestamp refreshed in onCreate, onResume, onPause and onStop. onPause also persists
     * it to SocketPreferences.
     */
    public static long mCurrentTime = 0;
    public static boolean mLoadChaping = false;
    public static String mLoadedCommon2PathInfo;
    public static final Map<String, Map<String, String>> mSyncRefreshData = new HashMap();
    /**
     * 读书时长刷新时间
     **/
    private static final long REFRESH_READTIME_INTERVAL = 30 * 1000;
    /**
     * Set after the first lookup even when the lookup returns null, so the reflective search for
     * setDrawDuringWindowsAnimating runs at most once per process.
     */
    private static boolean sInited = false;
    private static Method msetDrawDuringWindowsAnimatingMethod;
    public static boolean sCanShowWelfareBubble;
    /**
     * Filled lazily by isActivityPDF so the class name is fetched only once per instance.
     */
    protected String clzSimpleName;
    /**
     * Read from the "startShelef" extra. While it is true, the plugin lifecycle callbacks are
     * skipped, onPostCreate makes the activity opaque and disables gestures, and finish() first
     * navigates to the bookshelf route.
     */
    protected boolean isNeedStartBookShelf;
    protected AlertDialogManager mAlertDialog;
    protected WindowControl mControl;
    private ViewGroup mDecorView;
    protected Object mDialogParam;
    /**
     * Listens for show/hide requests for the floating TTS view. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver mFloatReceiver;
    /**
     * When true, both restScreenOn and mOffScreenRunnable leave the keep-screen-on flag untouched.
     */
    public boolean mForceScreenOn;
    /**
     * Created in onCreate on the thread that runs it. It carries the screen-off timer and is
     * passed to the common2 plugin check.
     */
    public Handler mHandler;
    //判断当前activity是否是disable_exit_anim状态
    protected boolean mIsDisableExitAnim;
    /**
     * Mirrors FLAG_KEEP_SCREEN_ON as set by setScreenOn and cleared by offScreenOn. restScreenOn
     * uses it to avoid re-adding the flag.
     */
    protected boolean mIsScreenOn;
    /**
     * True between onStop and the next onStart. onDestroy resets it to false.
     */
    protected boolean mIsStoped;
    /**
     * Computed in onPostCreate and gates whether onNightChanged may create and recolour the night
     * shadow overlay.
     */
    private boolean mIsSupportNight;
    /**
     * Plugin lifecycle object instantiated reflectively in onCreate. It is left null if the plugin
     * is not loaded or if instantiation throws.
     */
    private ILifeCycle mLifeCycle;
    private OnNightAnimListener mNightShadowView;
    public PlayFloatView mPlayFloatView;
    private ProgressDialogHelper mProgressDialogHelper;
    /**
     * Gate for the progress dialog. Show, hide, cancel and listener calls whose weight is below
     * this value are ignored, and showProgressDialog raises it to the weight it was shown with.
     * For example, after a show with weight 2, hideProgressDialog() uses weight 0 and returns
     * early, while hideProgressDialog(2) hides the dialog. In this class only
     * setProgressDialogWeight can lower it.
     */
    private int mProgressDialogWeight;
    /**
     * Subtracted from the configured light-up time in restScreenOn to get the delay before
     * keep-screen-on is released.
     */
    public int mScreenTimeOut;
    protected boolean mSetWriteSetting;
    protected ZYToolbar mToolbar;
    private ViewTreeObserver mViewTreeObserver;
    protected ActivityMessageHandler<ActivityBase> mHelper = new ActivityMessageHandler<>(this, this, this);
    /**
     * Cover fragment stack that gets lifecycle callbacks, input events and findViewById(content)
     * before the activity itself.
     */
    protected CoverFragmentManager mFragmentManager = new CoverFragmentManager(this);
    /**
     * When true, the next onResume skips the common2 plugin check and resets the flag to false.
     */
    protected boolean mHasNewIntent = false;
    private boolean mProgressDialogNeedHideNavBar = false;
    /**
     * The Resources instance last installed into the contexts. getTheme compares it with
     * AppState.getResources() to detect that resources were swapped.
     */
    public Resources mMyResources = null;

    /**
     * Lazily resolved in getClassLoader. mIsInitClassLoaderField stops the reflective lookup from
     * being retried when the field does not exist.
     */
    private Field mClassLoaderField = null;
    private boolean mIsInitClassLoaderField = false;

    /**
     * Posted by restScreenOn once the remaining timeout has passed. It drops keep-screen-on unless
     * mForceScreenOn was set in the meantime.
     */
    public Runnable mOffScreenRunnable = new Runnable() {
        @Override
        public void run() {
            // 强制常亮
            if (mForceScreenOn) {
                return;
            }
            offScreenOn();
        }
    };

    // 让底部视图对齐导航栏，顶部视图避开状态栏
    private ViewTreeObserver.OnGlobalLayoutListener mGroubLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // onResume calls this listener directly, but mDecorView is set only for reading pages,
            // so on other pages it returns here and onGlobalLayoutChanged is not called.
            if (mDecorView == null) {
                return;
            }
            View navigationBar = mDecorView.findViewById(android.R.id.navigationBarBackground);
            ArrayList<View> bottomViews = getBottomView();
            if (navigationBar != null && bottomViews != null) {
                for (int i = 0; i < bottomViews.size(); i++) {
                    View bottomView = bottomViews.get(i);
                    if (bottomView == null) {
                        continue;
                    }
                    int bottom = bottomView.getBottom();
                    // On API level 28 and below, the decor view's private mFrameOffsets are read
                    // reflectively. If the read fails, frameOffsets stays null and only the
                    // navigation bar's visibility decides.
                    Rect frameOffsets = null;
                    try {
                        if (Build.VERSION.SDK_INT <= 28) {
                            frameOffsets = (Rect) Util.getField(mDecorView, "mFrameOffsets");
                        }
                    } catch (Exception e) {
                        LogUtil.E("log", e.getMessage());
                    }
                    // Uses the decor's bottom when the frame offsets report no bottom inset or the
                    // navigation bar background is hidden, and the bar's top otherwise. Example:
                    // decor bottom 2340, visible bar with top 2214 and a non-zero offset bottom
                    // gives navigationTop = 2214.
                    int navigationTop = (frameOffsets != null && frameOffsets.bottom == 0) || navigationBar.getVisibility() != View.VISIBLE
                            ? mDecorView.getBottom() : navigationBar.getTop();
                    // Clamped to the parent's bottom. Example: navigationTop 2214 and parent
                    // bottom 2200 give a target of 2200, so a view whose bottom is 2250 is offset
                    // by -50.
                    int targetBottom = Math.min(navigationTop, ((View) bottomView.getParent()).getBottom());
                    // A zero bottom or target means the view or its parent has not been laid out
                    // yet, so no offset is applied.
                    if (bottom != 0 && targetBottom != 0) {
                        // offsetTopAndBottom moves the view without requesting a layout, so the
                        // shift is reapplied on every global layout pass.
                        bottomView.offsetTopAndBottom(targetBottom - bottom);
                    }
                }
            }
            View statusBar = mDecorView.findViewById(android.R.id.statusBarBackground);
            ArrayList<View> topViews = getTopView();
            if (statusBar != null && statusBar.getVisibility() == View.VISIBLE && topViews != null) {
                Rect rect = new Rect();
                for (int i = 0; i < topViews.size(); i++) {
                    View topView = topViews.get(i);
                    if (topView != null) {
                        topView.getGlobalVisibleRect(rect);
                        int top = rect.top;
                        // Views are pushed down only, never up. Example: status bar bottom 80 and
                        // a visible top of 30 move the view down 50, while a view already at 100
                        // gets max(80, 100) - 100 = 0.
                        topView.offsetTopAndBottom(Math.max(statusBar.getBottom(), top) - top);
                    }
                }
            }
            // Subclass hook, reached only when mDecorView is set, after both alignment passes.
            onGlobalLayoutChanged(mDecorView);
        }
    };

    /**
     * Clears the global only while it still points at this instance, so a newer activity that
     * already registered itself is not erased.
     */
    private void cleanCurrActivity() {
        if (AppState.getCurrActivity() == this) {
            AppState.setCurrActivity(null);
        }
    }

    /**
     * Returns the decor child index at which addFloatView inserts the TTS view, so that
     * notification_switch_view stays drawn above it. A visible switch view at index 0 gives 0, one
     * at index 3 gives 2, and a missing or hidden one gives -1, which makes addView append.
     */
    private int getInsertIndex() {
        if (getWindow() == null || getWindow().getDecorView() == null || !(getWindow().getDecorView() instanceof ViewGroup)) {
            return -1;
        }
        View view = getWindow().getDecorView().findViewById(R.id.notification_switch_view);
        if (view != null && view.getVisibility() == View.VISIBLE) {
            int index = ((ViewGroup) getWindow().getDecorView()).indexOfChild(view);
            if (index == 0) {
                return 0;
            }
            if (index > 0) {
                return index - 1;
            }
        }
        return -1;
    }

    private Object getProgressDialogParam() {
        return mProgressDialogHelper != null ? mProgressDialogHelper.getDialogParam() : null;
    }

    /**
     * Builds the helper once with an empty title. Later show calls reuse it until onDestroy
     * releases it.
     */
    private void initDialogProgress() {
        if (mProgressDialogHelper == null) {
            mProgressDialogHelper = new ProgressDialogHelper(this);
            mProgressDialogHelper.buildDialog("", true, null);
        }
    }

    /**
     * The ReadMenuFactory values are filled only while pendingMenuType is still 0, so they are
     * computed once unless the status bar height itself comes back as 0. Exceptions are only
     * logged.
     */
    private void initSysStatusBar() {
        try {
            if (ReadMenuFactory.pendingMenuType == 0) {
                ReadMenuFactory.pendingMenuType = Util.getStatusBarHeight();
                ReadMenuFactory.pendingMenuState = Util.getBottomStatusHeight(this);
            }
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
        }
    }

    private void refreshScreenPortrait() {
        switch (getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                AppState.isScreenPortrait = false;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                AppState.isScreenPortrait = true;
                break;
        }
    }

    private void registerFloatReceiver() {
        // Dropping any previous receiver first keeps a single registration even if this is called
        // repeatedly.
        unRegisterFloatReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_play_show_or_hide");
        mFloatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || !"broadcast_play_show_or_hide".equals(intent.getAction())) {
                    return;
                }
                boolean closeFloat = intent.getBooleanExtra("broadcast_tts_close_float", false);
                // The current view's status receiver is detached before the view is removed or
                // refreshed. addFloatView(false) refreshes a view that is still attached, or else
                // builds a new one.
                if (mPlayFloatView != null) {
                    mPlayFloatView.unRegisterStatusChangeReceiver();
                }
                if (closeFloat) {
                    removeFloatView();
                } else {
                    addFloatView(false);
                }
            }
        };
        LocalBroadcastManager.getInstance(AppState.getAppContext()).registerReceiver(mFloatReceiver, filter);
    }

    private void unRegisterFloatReceiver() {
        if (mFloatReceiver != null) {
            LocalBroadcastManager.getInstance(AppState.getAppContext()).unregisterReceiver(mFloatReceiver);
            mFloatReceiver = null;
        }
    }

    @Override
    public void addContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams) {
        ((ViewGroup) this.findViewById(android.R.id.content)).addView(paramView, paramLayoutParams);
    }

    /**
     * An attached float view is only refreshed. Otherwise the controller supplies a new one, and
     * null means there is nothing to show. The new view is draggable and inserted into the decor
     * at getInsertIndex(). Exceptions are logged.
     */
    public void addFloatView(boolean fromOnThemeChanged) {
        try {
            if (mPlayFloatView != null && mPlayFloatView.getParent() != null) {
                TtsFloatController.instance().refreshView(mPlayFloatView);
            } else {
                mPlayFloatView = TtsFloatController.instance().getFloatView(this, fromOnThemeChanged, true);
                if (mPlayFloatView == null) {
                    return;
                }
                mPlayFloatView.setIsCanDraging(true);
                ((ViewGroup) getWindow().getDecorView()).addView(mPlayFloatView, getInsertIndex(), TtsFloatController.instance().getFloatViewLPParams(this));
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Before super attaches it, the base context gets this activity as its mOuterContext, and
        // both contexts get AppState's resources in their mResources fields. Lookups through
        // either context therefore resolve against the app-wide resources.
        Util.setField(newBase, "mOuterContext", this);
        Util.setFieldAllClass(newBase, "mResources", AppState.getResources());
        Util.setFieldAllClass(this, "mResources", AppState.getResources());
        mMyResources = AppState.getResources();
        super.attachBaseContext(newBase);
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int mode) {
        // Binding goes through the proxy intent that PluginServiceProxy builds for the requested
        // service.
        Intent proxyService = PluginServiceProxy.getProxyIntent(this, service);
        return super.bindService(proxyService, conn, mode);
    }

    public FragmentViewContainer buildFragmentViewContainer() {
        return new FragmentViewContainer(this);
    }

    public void cancelProgressDialog() {
        cancelProgressDialog(0);
    }

    protected void checkNessaryPermisson(String[] permisson) {
        PermissionHelper.alertNecessaryPermisson(PermissionHelper.checkPermission(permisson), null);
    }

    /**
     * Same result as isInMultiWindow, plus logging. It is false below API 24, where
     * isInMultiWindowMode does not exist.
     */
    public boolean customIsInMultiWindow() {
        LogUtil.I(TAG, "customIsInMultiWindow");
        boolean isInMultiWindow = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LogUtil.I(TAG, "greater than API 24: " + isInMultiWindowMode());
            isInMultiWindow = isInMultiWindowMode();
        }
        return isInMultiWindow;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The cover fragments get the event first. super is asked only when they do not consume
        // it, and the result is true if either handled it.
        if ((getCoverFragmentManager() != null && getCoverFragmentManager().dispatchKeyEvent(event)) || super.dispatchKeyEvent(event)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if ((getCoverFragmentManager() != null && getCoverFragmentManager().dispatchTouchEvent(ev)) || super.dispatchTouchEvent(ev)) {
            return true;
        }
        return false;
    }

    @Override
    public View findViewById(int id) {
        // For the content id with a cover fragment on top, the fragment's root view is returned
        // instead of the window content frame. Every other id, and the case with no top fragment,
        // goes to super.
        if (id == android.R.id.content) {
            if (getCoverFragmentManager() != null && getCoverFragmentManager().getTopFragment() != null) {
                return getCoverFragmentManager().getTopFragment().getView();
            }
        }
        if (this.getParent() != null) {
            return super.findViewById(id);
        } else {
            return super.findViewById(id);
        }
    }

    @Override
    public void finish() {
        // Navigates to the bookshelf route before finishing and clears the flag, so this redirect
        // happens only once.
        if (isNeedStartBookShelf) {
            Router.getInstance().build("/bookshelf/ActivityBookShelf").navigation(this);
            isNeedStartBookShelf = false;
        }
        super.finish();
        if (isNeedStartBookShelf) {
            Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
        }
        // Activities whose simple class name is SearchActivity close with the push-right
        // transition.
        if (getClass().getSimpleName().equals("SearchActivity")) {
            Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);

        }
    }

    /**
     * Skips the bookshelf redirect and class-specific transitions in finish(), and suppresses the
     * window animation by passing 0 for both.
     */
    public void finishWithoutAnimation() {
        super.finish();
        Util.overridePendingTransition(this, 0, 0);
    }

    /**
     * Created lazily. Its dismiss listener drops the instance, so the next call builds a fresh
     * manager. setDialogEventListener shares the same mAlertDialog field.
     */
    public AlertDialogManager getAlertDialogController() {
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialogManager();
            mAlertDialog.setDismissListener(new DialogDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog, Object param) {
                    if (mAlertDialog != null) {
                        mAlertDialog.dismiss();
                        mAlertDialog = null;
                    }
                }
            });
        }
        return mAlertDialog;
    }

    @Override
    public Context getApplicationContext() {
        // Always returns AppState.application rather than the framework's application context.
        return AppState.application;

    }

    /**
     * Looks up the base context's mClassLoader field once per instance. On each call, if that
     * field holds a non-null loader other than AppState's, it is overwritten with AppState's.
     * Reflection failures are swallowed, and AppState's loader is returned in every case.
     */
    @Override
    public ClassLoader getClassLoader() {
        //检查基Context mClassLoader是否异常,变更
        if (mIsInitClassLoaderField == false) {
            mClassLoaderField = Util.getFieldInClass(this.getBaseContext().getClass(), "mClassLoader");
            mIsInitClassLoaderField = true;
        }
        if (mClassLoaderField != null) {
            Object classLoader = null;
            try {
                classLoader = mClassLoaderField.get(this.getBaseContext());
                if (classLoader != null && classLoader != AppState.getClassLoader()) {
                    mClassLoaderField.set(this.getBaseContext(), AppState.getClassLoader());
                }
            } catch (Throwable e) {
            }
        }
        return AppState.getClassLoader();
    }

    public CoverFragmentManager getCoverFragmentManager() {
        return mFragmentManager;
    }

    public AppState.DialogCancelListener getDialogProgressListener() {
        return mProgressDialogHelper != null ? mProgressDialogHelper.getDialogListener() : null;
    }

    /**
     * Prefers the top cover fragment's handler when that fragment has one, and falls back to
     * mHelper's handler. The delayed multi-window check in onConfigurationChanged posts through
     * this.
     */
    public Handler getHandler() {
        if (getCoverFragmentManager() != null && getCoverFragmentManager().getTopFragment() != null) {
            if (getCoverFragmentManager().getTopFragment().getHandler() != null) {
                return getCoverFragmentManager().getTopFragment().getHandler();
            }
        }
        return mHelper.getHandler();
    }

    public ActivityMessageHandler getHandlerMessageHelper() {
        return mHelper;
    }

    public OnNightAnimListener getNightShadowView() {
        return mNightShadowView;
    }

    /**
     * Always returns AppState.getResources(). If the resources seen by super differ, both the base
     * context and this activity get the APP instance again. A PluginClassLoader paired with
     * non-plugin resources is only reported as a custom crash; res is still returned.
     */
    @Override
    public Resources getResources() {
        Resources res = AppState.getResources();
        if (super.getResources() != res) {
            Util.setFieldAllClass(this.getBaseContext(), "mResources", res);
            Util.setFieldAllClass(this, "mResources", res);
        }
        // Each getClassLoader call here can also rewrite the base context's class loader as a side
        // effect.
        if (getClassLoader().getClass() == PluginClassLoader.class && res.getClass() != PluginResources.class) {
            Exception e = new Exception("getClassLoader().getClass().getName() is " + getClassLoader().getClass().getName() + "; " + "localResources is " + res.getClass().getName() + "; " + "AppState.application.mNowResources is " + AppState.getNowResources() + "; " + "AppState.getResources() is " + AppState.getResources());
            CrashCollector.throwCustomCrash(e);
        }
        return res;
    }

    protected int getStatusBarBgColor() {
        return StatusBarUtil.getStatusBarCoverColor();
    }

    @Override
    public Object getSystemService(String name) {
        // The inflater's mContext is overwritten with this activity, so views inflated through it
        // receive the activity as their context.
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            LayoutInflater inflate = (LayoutInflater) super.getSystemService(name);
            inflate.cloneInContext(this);
            Util.setField(inflate, "mContext", this);
            return inflate;
        } else {
            return super.getSystemService(name);
        }
    }

    @Override
    public Resources.Theme getTheme() {
        // Synchronized on this, so the resource swap and the theme reset happen as one step
        // between threads.
        synchronized (this) {
            Resources res = AppState.getResources();
            //修复主题资源与mTheme不匹配问题
            if (res != null && mMyResources != res) {
                // mMyResources is updated first so later calls skip the swap. Nulling mTheme on
                // both contexts makes super.getTheme() rebuild the theme against the new resources
                // instead of returning one bound to the old ones.
                mMyResources = res;
                Util.setFieldAllClass(this.getBaseContext(), "mResources", res);
                Util.setFieldAllClass(this.getBaseContext(), "mTheme", null);
                Util.setFieldAllClass(this, "mResources", res);
                Util.setField(this, "mTheme", null);
            }
            return super.getTheme();
        }
    }

    public WindowControl getWindowControl() {
        return mControl;
    }

    @Override
    public boolean handleMessage(Message msg) {
        onHandleMessage(msg);
        // Returning false lets the Handler continue with its own handleMessage after
        // onHandleMessage runs.
        return false;
    }

    @Override
    public void assembleToolbar() {
    }

    /**
     * Subclass hook run in onCreate after the intent extras are read and before the status bar
     * setup and plugin lifecycle creation.
     */
    protected void beforeOnCreate() {
    }

    /**
     * 设置页面额外高度，子类可实现
     *
     * @return 额外高度
     */
    public int getContentPaddingTop() {
        return 0;
    }

    /**
     * 布局时对齐到导航栏上方的底部视图，子类可实现
     */
    public ArrayList<View> getBottomView() {
        // Null skips the bottom-alignment loop entirely. Null entries in a returned list are
        // skipped individually.
        return null;
    }

    /**
     * 布局时避开状态栏的顶部视图，子类可实现
     */
    public ArrayList<View> getTopView() {
        return null;
    }

    public void hideProgressDialog() {
        hideProgressDialog(0);
    }

    /**
     * Called from onPostCreate, after the subclass has set its content view. A null toolbar means
     * this activity has none, and then the theme view is not registered.
     */
    protected void initToolbar() {

        ToolbarHelper toolbarControl = new ToolbarHelper();
        mToolbar = toolbarControl.createActivityToolbar(this, this);
        if (mToolbar == null) {
            return;
        }
        toolbarControl.initToolbar(isTransparentStatusBarAble());
        if (isThemeToolbar()) {
            addThemeView(mToolbar);
        }
    }

    protected boolean isActivityPDF() {
        if (clzSimpleName == null) {
            clzSimpleName = getClass().getSimpleName();
        }
        // Only the two PDF class names count. isTransparentStatusBarAble excludes them from the
        // translucent status bar.
        return clzSimpleName.equals("ActivityPDFCrop") || clzSimpleName.equals("ActivityPDF2");
    }

    protected boolean isAppLockPage() {
        return false;
    }

    protected boolean isDarkStatus() {
        return StatusBarHelper.needAddStatusCover();
    }

    public boolean isDialogProgressShown() {
        return mProgressDialogHelper != null && mProgressDialogHelper.isDialogProgressShown();
    }

    protected boolean isEnableGuesture() {
        return true;
    }

    public boolean isEnableImmersive() {
        // Immersive mode is allowed only outside multi-window and only when the reading config
        // enables it.
        return !AppState.isInMultiWindow && ReadSettingsManager.getInstance().getReadConfig().isImmersive();
    }

    public boolean isInMultiWindow() {
        boolean isInMultiWindow = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isInMultiWindow = isInMultiWindowMode();
        }
        return isInMultiWindow;
    }

    public boolean isInMultiWindowBottom() {
        boolean isBottom = false;
        // Outside multi-window the result is always false.
        if (AppState.isInMultiWindow) {
            int[] location;
            location = new int[2];
            getWindow().getDecorView().getLocationOnScreen(location);
            LogUtil.I("isInMultiWindowBottom", "isInMultiWindowBottom location[1]:" + location[1] + " getStatusBarHeight:" + Util.getStatusBarHeight());
            // Example: status bar height 80 and a decor top at screen y 1200 give true (bottom
            // pane), while a top pane at y 0 gives false.
            if (location[1] > Util.getStatusBarHeight()) {
                isBottom = true;
            }
        }
        return isBottom;
    }

    public boolean isNeedShowShadow() {
        return true;
    }

    @SuppressLint("SwitchIntDef")
    public boolean isScreenPortrait() {
        // Any requested orientation other than the two landscape values, including unspecified,
        // counts as portrait.
        switch (getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                return false;
            default:
                return true;
        }
    }

    public boolean isShowDialog() {
        return mAlertDialog != null && mAlertDialog.isShowing();
    }

    public boolean isStoped() {
        return this.mIsStoped;
    }

    protected boolean isSupportNight() {
        return true;
    }

    protected boolean isSupportTranslucentBar() {
        return true;
    }

    /**
     * 当前页面是否是正文
     */
    public boolean isReadingPage() {
        return false;
    }

    /**
     * 是否是主题栏
     */
    protected boolean isThemeToolbar() {
        return true;
    }

    /**
     * 初始化是否是透明状态栏
     */
    public final boolean isTransparentStatusBarAble() {
        // A mode of 0 triggers a setStatusBarMode call first. The result then needs subclass
        // support, a mode of 2 or higher, and a non-PDF activity.
        if (StatusBarUtil.statusBarMode == 0) {
            StatusBarUtil.setStatusBarMode(this, true);
        }
        return isSupportTranslucentBar() && StatusBarUtil.statusBarMode >= 2 && !isActivityPDF();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity re-registers itself as the current activity before handling the result.
        setCurrAcvitity();
        // For request code 4096 with RESULT_OK (-1), the order book is opened unless this is the
        // TXT browser activity or the top cover fragment is the TTS player. The cover fragments
        // then receive the result before super.
        if (requestCode == 4096 && resultCode == -1) {
            if (!ReflexUtil.checkIsActivityBookBrowserTXT(this)) {
                if (getCoverFragmentManager() == null || !ReflexUtil.checkIsTTSPlayerFragment(getCoverFragmentManager().getTopFragment())) {
                    ReflexUtil.openOrderBook();
                }
            }
        }
        if (getCoverFragmentManager() != null) {
            getCoverFragmentManager().onActivityResult(requestCode, resultCode, data);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On every attach above API 18, the cached setDrawDuringWindowsAnimating method is invoked
        // with true on the decor view's parent. Any failure is ignored.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (!sInited) {
                msetDrawDuringWindowsAnimatingMethod = Util.getMethod(getWindow().getDecorView().getParent().getClass(), "setDrawDuringWindowsAnimating", Boolean.TYPE);
                sInited = true;
            }
            Method method = msetDrawDuringWindowsAnimatingMethod;
            if (method != null) {
                try {
                    method.invoke(getWindow().getDecorView().getParent(), Boolean.TRUE);
                } catch (Throwable e) {

                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Cover fragments handle back first. Exceptions from the default back handling are logged
        // rather than propagated.
        if (getCoverFragmentManager() != null) {
            if (getCoverFragmentManager().onBackPress()) {
                return;
            }
        }
        try {
            super.onBackPressed();
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
        }
    }

    /**
     * 重绘方向
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        LogUtil.I(TAG, "onConfigurationChanged");
        if (getCoverFragmentManager() != null) {
            // The top cover fragment sees the new configuration before super processes it.
            BaseFragment topFragment = getCoverFragmentManager().getTopFragment();
            if (topFragment != null) {
                topFragment.onConfigurationChanged(newConfig);
            }
        }

        super.onConfigurationChanged(newConfig);
        // The multi-window bottom check is posted with a 200 ms delay instead of being run
        // immediately, and it goes through getHandler(), so it can land on the top fragment's
        // handler.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppState.isInMultiWindowBottom = isInMultiWindowBottom();
            }
        }, 200);

        // In multi-window, any open alert dialog receives its negative-click callback.
        if (AppState.isInMultiWindow) {
            tryDismissDialog();
        }
        // AppState.isScreenPortrait follows the new orientation. An undefined orientation leaves
        // it unchanged.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                AppState.isScreenPortrait = false;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                AppState.isScreenPortrait = true;
                break;
            default:
                break;
        }

    }

    /**
     * Compares the content view's on-screen bottom edge (portrait) or right edge (landscape) with
     * the display's real size, and any gap counts as a navigation bar. Example: real height 2340
     * with content at y 0 and bottom 2214 gives true. With no content view it defers to
     * DeviceInforPlugin, and below API 17 it is false.
     */
    public boolean phoneHasNav() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
            if (contentView == null) {
                return DeviceInforPlugin.hasNavigationBar(this);
            }
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            int[] location = new int[2];
            contentView.getLocationOnScreen(location);
            if (isScreenPortrait()) {
                return location[1] + contentView.getBottom() != point.y;
            } else {
                return location[0] + contentView.getRight() != point.x;
            }
        }
        return false;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken only on API 19 or higher when state is being restored while AppState is not
        // initialised and no current activity is set. The launch intent is started, this activity
        // finishes, and the process is killed. The return skips the rest of onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && savedInstanceState != null && !AppState.isInited() && AppState.getCurrActivity() == null) {
            // 进程被回收后恢复：重新启动应用并结束当前进程
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(launchIntent);
                    super.finish();
                } catch (Throwable e) {
                    LogUtil.e(e);
                }

                // Runs even if starting the launch intent threw, because that exception is only
                // logged.
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            }
        }
        // Reading pages get a black navigation bar from API 21 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isReadingPage()) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }
        mHandler = new Handler();
        setCurrAcvitity();
        // ActivityPDFCrop is the one class excluded from night-change notifications.
        if (!getClass().getSimpleName().equals("ActivityPDFCrop")) {
            NightChangeNotifier.getInstance().registerNightChangeObserver(this);
        }
        mCurrentTime = System.currentTimeMillis();
        // 跳转到主书架
        Bundle data = getIntent().getExtras();
        // If reading the extra throws, finish() is called but the rest of onCreate still runs.
        if (data != null) {
            try {
                isNeedStartBookShelf = data.getBoolean("startShelef", false);
            } catch (Exception e) {
                finish();
            }
        }

        beforeOnCreate();

        // The status bar is set up with the subclass's extra top padding and cover colour, and
        // then its dark or light mode is applied.
        if (isTransparentStatusBarAble()) {
            StatusBarUtil.initBaseStatusBar(this, getContentPaddingTop(), getStatusBarBgColor());
            StatusBarUtil.setStatusBarMode(this, isDarkStatus());
        }

        try {
            mIsDisableExitAnim = getIntent().getBooleanExtra(DISABLE_EXIT_ANIM, false);
        } catch (Throwable e) {
            LogUtil.e(e);
        }

        // The plugin lifecycle is built only when the plugin is loaded. Its class is cached in
        // FragmentClassCache so later activities skip loadClass, and any failure leaves mLifeCycle
        // null.
        if (!isNeedStartBookShelf && mLifeCycle == null) {
            if (PluginManager.isLoaded("pluginwebdiff_common")) {
                try {

                    Class<?> clazz = FragmentClassCache.getCacheClass("com.torbedor.common.plugin.CommonPlugin");
                    if (clazz == null) {
                        clazz = AppState.getClassLoader().loadClass("com.torbedor.common.plugin.CommonPlugin");
                        FragmentClassCache.putCacheClass("com.torbedor.common.plugin.CommonPlugin", clazz);
                    }
                    mLifeCycle = (ILifeCycle) clazz.newInstance();
                } catch (Throwable e) {
                    LogUtil.e(e);
                }
            }
        }
        if (!isNeedStartBookShelf) {
            if (mLifeCycle != null) {
                mLifeCycle.onCreate(this);
            }
        }

        // Only reading pages keep the decor view and install the layout listener that aligns top
        // and bottom views.
        if (isReadingPage()) {
            mDecorView = (ViewGroup) getWindow().getDecorView();
            mViewTreeObserver = mDecorView.getViewTreeObserver();
            if (mViewTreeObserver != null) {
                mViewTreeObserver.addOnGlobalLayoutListener(this.mGroubLayoutListener);
            }
        }
        // Registered last, so the float view receiver exists only once the activity is fully set
        // up.
        registerFloatReceiver();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (getCoverFragmentManager() != null) {
            getCoverFragmentManager().onDestroy();
        }
        // Reset to false so a destroyed activity does not report itself as stopped.
        mIsStoped = false;
        if (mProgressDialogHelper != null) {
            mProgressDialogHelper.release();
            mProgressDialogHelper = null;
        }
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }

        mHelper.onDestroy();
        NightChangeNotifier.getInstance().unRegisterNightChangeObserver(this);
        cleanCurrActivity();
        // Reading pages upload pending tasks when they are destroyed.
        if (isReadingPage()) {
            TaskManager.getInstance().uploadTasks();
        }

        if (!isNeedStartBookShelf) {
            if (mLifeCycle != null) {
                mLifeCycle.onDestory(this);
            }

        }
        if (isReadingPage()) {
            if (mViewTreeObserver != null && mViewTreeObserver.isAlive()) {
                // The observer is checked for liveness first, because removing a listener from a
                // dead ViewTreeObserver throws.
                mViewTreeObserver.removeGlobalOnLayoutListener(this.mGroubLayoutListener);
            }
        }
        if (mHandler != null) {
            // Clears keep-screen-on and cancels any pending timer, so mOffScreenRunnable cannot
            // run after destruction.
            offScreenOn();
            mHandler.removeCallbacks(mOffScreenRunnable);
        }
        HwLeakFixer.fixHwChangeButtonWindowCtrlLeak(hashCode());
        unRegisterFloatReceiver();
        // Runs after the receiver is gone, so no late broadcast can re-add the float view.
        removeFloatView();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The cover fragments get the key first. super handles it only when they decline.
        if ((getCoverFragmentManager() != null && getCoverFragmentManager().onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event)) {
            return true;
        }
        return false;

    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Mirrors onKeyDown for key releases.
        if ((getCoverFragmentManager() != null && getCoverFragmentManager().onKeyUp(keyCode, event)) || super.onKeyUp(keyCode, event)) {
            return true;
        }
        return false;

    }

    protected void onGlobalLayoutChanged(View view) {
    }

    protected void onHandleMessage(Message msg) {
    }

    @Override
    public final void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // Declared final, so subclasses react through onCustomMultiWindowChanged. The AppState
        // flags are updated before that hook and before the cover fragments are notified, so both
        // see current values.
        LogUtil.I(TAG, "onMultiWindowModeChanged isInMultiWindowMode:" + isInMultiWindowMode);
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            AppState.showToast(R.string.may_not_work_in_split_window);
        }
        AppState.isInMultiWindow = isInMultiWindowMode;
        AppState.isInMultiWindowBottom = isInMultiWindowBottom();
        onCustomMultiWindowChanged(isInMultiWindowMode);
        getCoverFragmentManager().onMultiWindowModeChanged(isInMultiWindowMode);

    }

    public void onCustomMultiWindowChanged(boolean isInMultiWindowMode) {

    }

    @Override
    public void onNavigationClick(View v) {
        finish();
    }

    @Override
    public void onNightChanged() {
        // Creates the overlay here if onPostCreate could not, for example when the application
        // context was null then. It stays attached to the decor for the life of the activity.
        if (mIsSupportNight && mNightShadowView == null) {
            ViewGroup vg = (ViewGroup) getWindow().getDecorView();
            mNightShadowView = new NightShadowFrameLayout(getApplicationContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            vg.addView((View) mNightShadowView, layoutParams);
            if (mFragmentManager != null) {
                mFragmentManager.setNightView((View) mNightShadowView);
            }
        }

        if (mIsSupportNight && mNightShadowView != null) {
            // The navigation bar colour is adjusted to the overlay's day or night state on each
            // night change.
            SystemBarHelper.adjustNavigationBarColorForDayOrNightMode((NightShadowFrameLayout)
                    mNightShadowView);
        }
        // Only an attached float view is told about the theme change.
        if (null != mPlayFloatView && mPlayFloatView.getParent() != null) {
            mPlayFloatView.onThemeChanged(true);
        }
    }

    protected void onPause() {
        super.onPause();
        LogUtil.D("devuser", "activityBase onPause");
        if (getCoverFragmentManager() != null) {
            getCoverFragmentManager().onPause();
        }
        // 顶层Activity退到后台时更新屏幕滤镜服务
        if (getParent() == null) {
            ScreenFilterService.startServiceUpdate(this, false);
        }

        mCurrentTime = System.currentTimeMillis();
        // The pause time is persisted under "state_recover_close_app_time", so it survives if the
        // process dies.
        SocketPreferences.getInstance().setLong("state_recover_close_app_time", mCurrentTime);

        if (!isNeedStartBookShelf) {
            if (mLifeCycle != null) {
                mLifeCycle.onPause(this);
            }
        }
        // The float view is removed on every pause. onResume adds it again.
        removeFloatView();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toolbar is built here rather than in onCreate, so the subclass's content view
        // already exists.
        initToolbar();
        if (getParent() == null) {
            // Only a top-level activity drives the cover fragment manager's post-create and
            // gesture setup.
            mFragmentManager.onPostCreate();
            mFragmentManager.setGuestureEnable(isEnableGuesture());

        }
        if (isNeedStartBookShelf) {
            // A bookshelf-redirect activity is made opaque and has its back gesture disabled.
            Util.convertActivityFromTranslucent(this);
            setGuestureEnable(false);
        }

        // The night overlay is skipped for child activities, subclasses that opt out,
        // ActivityPDF2, reading pages and floating windows.
        mIsSupportNight = getParent() == null && isSupportNight() && !getClass().getSimpleName().equals("ActivityPDF2") && !isReadingPage() && !getWindow().isFloating();
        if (mIsSupportNight) {
            ViewGroup vg = (ViewGroup) getWindow().getDecorView();
            if (getApplicationContext() != null) {
                mNightShadowView = new NightShadowFrameLayout(getApplicationContext());
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // Added as the last decor child, so it is drawn above the page content. The cover
                // fragment manager is given the same view.
                vg.addView((View) mNightShadowView, layoutParams);
                mFragmentManager.setNightView((View) mNightShadowView);
            }
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    protected void onResume() {
        super.onResume();
        // On API level 29, onTopResumedActivityChanged sets the current activity instead.
        if (Build.VERSION.SDK_INT != 29) {
            setCurrAcvitity();
        }
        // The proxy warning toast is shown at most once per process, gated by
        // AppState.netProxyTipShown.
        if (Util.isOpenNetProxy() && !AppState.netProxyTipShown) {
            ToastHelper.Toast("\u5f53\u524d\u7f51\u7edc\u5df2\u8bbe\u7f6e\u4ee3\u7406\uff0c\u8bf7\u6ce8\u610f\u5b89\u5168\u98ce\u9669\uff01");
            AppState.netProxyTipShown = true;
        }
        if (getCoverFragmentManager() != null) {
            getCoverFragmentManager().onResume();
            // The autopay sign result is handled unless a web fragment is on top of the cover
            // stack.
            if(!ReflexUtil.checkIsWebFragment(getCoverFragmentManager().getTopFragment()))
                ReflexUtil.doAutopaySignResult();
        }
        // 顶层Activity进入前台时更新屏幕滤镜服务
        if (getParent() == null) {
            ScreenFilterService.startServiceUpdate(this, true);
        }
        AppPaths.init();
        initSysStatusBar();
        LogUtil.D("ad2", "onResume this: " + this + " mHasNewIntent: " + mHasNewIntent);
        // Resumed activities that are not the ad activity clear AppState.isShowingAd.
        if (!ReflexUtil.checkIsShowAdActivity(this)) {
            AppState.isShowingAd = false;
        }
        if (!mHasNewIntent) {
            try {
                if (PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_common2")) {
                    String currCommonPathInfo = PluginManager.getLoadedDiffPluginPathinfo("pluginwebdiff_common2");

                    // The reflective lookup is repeated only when no method is cached, no path
                    // info was stored, or the loaded plugin's path info differs. Otherwise the
                    // cached static method is reused.
                    if (mCheckCommon2Method == null || TextUtils.isEmpty(mLoadedCommon2PathInfo) || !mLoadedCommon2PathInfo.equals(currCommonPathInfo)) {
                        Class<?> check = AppState.getClassLoader().loadClass("com.torbedor.common2.CommonPlugin");
                        mCheckCommon2Method = check.getDeclaredMethod("checkCommon", new Class[]{ActivityBase.class, Handler.class, ViewGroup.class});

                        mLoadedCommon2PathInfo = currCommonPathInfo;
                    }
                    // Invoked statically, with null as the receiver, passing this activity,
                    // mHandler and the decor view. Any failure in loading or invoking is logged.
                    mCheckCommon2Method.invoke(null, this, mHandler, getWindow().getDecorView());
                }

            } catch (Throwable e) {
                LogUtil.E("log", e.getMessage());
            }
        } else {
            mHasNewIntent = false;
        }

        mCurrentTime = System.currentTimeMillis();
        AutoNightThemeManager.refreshActivityNight();
        try {
            View view = (View) getNightShadowView();
            if (view != null) {
                // Invalidating the overlay redraws it after AutoNightThemeManager may have changed
                // the night state.
                view.invalidate();
            }
        } catch (Throwable e) {

        }

        if (!isNeedStartBookShelf) {
            if (mLifeCycle != null) {
                mLifeCycle.onResume(this);
            }
        }

        if (this.mGroubLayoutListener != null) {
            // Runs the alignment pass immediately instead of waiting for the next layout. On
            // non-reading pages this returns at once because mDecorView is null.
            this.mGroubLayoutListener.onGlobalLayout();
        }

        // Re-adds the float view that onPause removed.
        addFloatView(false);
    }

    protected void onStart() {
        super.onStart();
        if (getCoverFragmentManager() != null) {
            getCoverFragmentManager().onStart();
        }
        // Cleared on every start, so isStoped() is true only after onStop.
        mIsStoped = false;

        // 顶层Activity进入前台时更新屏幕滤镜服务
        if (this.getParent() == null) {
            ScreenFilterService.startServiceUpdate(this, true);
        }

        if (!isNeedStartBookShelf) {
            if (mLifeCycle != null) {
                mLifeCycle.onStart(this);
            }
        }

    }

    protected void onStop() {
        super.onStop();
        if (getCoverFragmentManager() != null) {
            getCoverFragmentManager().onStop();
        }
        if (getParent() == null) {
            // A stopped top-level activity tells the screen filter service it has left the
            // foreground, as onPause does.
            ScreenFilterService.startServiceUpdate(this, false);
        }
        mIsStoped = true;

        mCurrentTime = System.currentTimeMillis();

        if (!isNeedStartBookShelf) {
            if (mLifeCycle != null) {
                mLifeCycle.onStop(this);
            }
        }
    }

    @Override
    public void onThemeChanged(boolean bool) {
        super.onThemeChanged(bool);
        // The status bar mode is reapplied for the new theme.
        StatusBarUtil.setStatusBarMode(this, isDarkStatus());
        if (null != mPlayFloatView && mPlayFloatView.getParent() != null) {
            mPlayFloatView.onThemeChanged(bool);
        }
    }

    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        super.onTopResumedActivityChanged(isTopResumedActivity);
        // On API level 29, becoming the top resumed activity is what registers this activity as
        // current.
        if (Build.VERSION.SDK_INT == 29 && isTopResumedActivity) {
            setCurrAcvitity();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // On gaining focus at API 24 or higher, the AppState multi-window flags are refreshed. The
        // subclass hook runs only the first time in the process, guarded by
        // AppState.multiWindowChecked.
        if (hasFocus && Build.VERSION.SDK_INT >= 24) {
            boolean isInMultiWindowMode = customIsInMultiWindow();
            AppState.isInMultiWindow = isInMultiWindowMode;
            AppState.isInMultiWindowBottom = isInMultiWindowBottom();
            if (!AppState.multiWindowChecked) {
                onCustomMultiWindowChanged(customIsInMultiWindow());
                AppState.multiWindowChecked = true;
            }
        }
        if (hasFocus && (isReadingPage() || "com.torbedor.iReader.PDF2.ui.ActivityPDF2".equals(this.getClass().getName()))) {
            // Reading pages and ActivityPDF2 set the gesture navigation mode to the opposite of
            // the gestureKey reading setting.
            DeviceInforPlugin.setGestureNavMode(!ReadSettingsManager.getInstance().getReadConfig().gestureKey);
        }
    }

    public void removeFloatView() {
        try {
            // Only an attached view is released and forgotten. A detached view keeps its
            // reference, and addFloatView then builds a new one.
            if (mPlayFloatView != null && mPlayFloatView.getParent() != null) {
                TtsFloatController.releaseView(mPlayFloatView);
                mPlayFloatView = null;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 重置状态栏
     */
    public void resetStatusBar() {
        if (isTransparentStatusBarAble()) {
            StatusBarUtil.initBaseStatusBar(this, getContentPaddingTop(), getStatusBarBgColor());
            // Unlike onCreate, which uses isDarkStatus(), this always passes true for the status
            // bar mode.
            StatusBarUtil.setStatusBarMode(this, true);
        }
    }

    public void restScreenOn() {
        if (mHandler == null) {
            return;
        }
        // 强制常亮
        if (mForceScreenOn) {
            return;
        }
        // The configured minutes are converted to milliseconds. Example: 5 minutes gives 300000.
        int screenOffTime = ReadSettingsManager.getInstance().getReadConfig().customLightUpTime * 60 * 1000;

        // Any pending timer is cancelled first, so at most one mOffScreenRunnable is queued.
        mHandler.removeCallbacks(mOffScreenRunnable);
        // When the setting is 0, or mScreenTimeOut already covers it, keep-screen-on is cleared at
        // once. Otherwise the flag is set and released after the difference. Example: 300000 -
        // 60000 gives a release after 240000 ms.
        if ((screenOffTime == 0) || ((screenOffTime - mScreenTimeOut) <= 0)) {
            offScreenOn();
        } else {
            if (!mIsScreenOn) {
                setScreenOn();
            }
            mHandler.postDelayed(mOffScreenRunnable, (screenOffTime - mScreenTimeOut));
        }
    }

    public void offScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mIsScreenOn = false;
    }

    public void setBrightnessToConfig() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        float fValue = 0;
        boolean followSystem = false;
        // The night-mode and day-mode configurations keep separate brightness values and auto
        // flags.
        if (ReadSettingsManager.getInstance().getReadConfig().isNightMode()) {
            fValue = ReadSettingsManager.getInstance().getReadConfig().neightBrightness;
            followSystem = ReadSettingsManager.getInstance().getReadConfig().neightAutoBrightness;
        } else {
            fValue = ReadSettingsManager.getInstance().getReadConfig().brightness;
            followSystem = ReadSettingsManager.getInstance().getReadConfig().autoBrightness;
        }

        // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system. A manual value below 0.03
        // is raised to 0.03, so 0.01 becomes 0.03.
        if (followSystem) {// 跟随系统
            fValue = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else if (fValue < 0.03f) {
            fValue = 0.03f;
        }
        wlp.screenBrightness = fValue;
        window.setAttributes(wlp);
    }

    public void setBrightnessToSystem() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        window.setAttributes(wlp);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    protected void setCurrAcvitity() {
        // Only a top-level activity becomes AppState's current activity. The window control is
        // created in either case.
        if (this.getParent() == null) {
            AppState.setCurrActivity(this);
        }
        setWindowControl();
    }

    public void setDialogEventListener(DialogEventListener listener, Object paramObject) {
        // An existing manager is reused with its current dismiss listener. Only a newly created
        // manager gets the listener that drops it on dismiss. The param and result listener are
        // replaced on every call.
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialogManager();
            mAlertDialog.setDismissListener(new DialogDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog, Object param) {
                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                }
            });
        }
        mAlertDialog.setParamObj(paramObject);
        mAlertDialog.setListenerResult(listener);
    }

    public void setDialogEventNoDismisssListener(DialogEventListener listener, Object paramObject) {

        // Unlike setDialogEventListener, this always replaces the dismiss listener, even on a
        // reused manager.
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialogManager();
        }
        mAlertDialog.setDismissListener(new DialogDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog, Object param) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        });
        mAlertDialog.setParamObj(paramObject);
        mAlertDialog.setListenerResult(listener);
    }

    public void setDialogListener(AppState.DialogCancelListener listener, Object extras) {
        setDialogListener(0, listener, extras);
    }

    public void setGuestureEnable(boolean isEnable) {
        mFragmentManager.setGuestureEnable(isEnable);
    }

    public void setProgressDialogNeedHideNavBar(boolean needHideNavBar) {
        mProgressDialogNeedHideNavBar = needHideNavBar;
    }

    public void setProgressDialogWeight(int weight) {
        mProgressDialogWeight = weight;
    }

    public void setScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mIsScreenOn = true;
    }

    protected void setWindowControl() {
        if (mControl == null) {
            mControl = new WindowControl(this);
        }
    }

    public void showProgressDialog(String title) {

        // Uses weight 0, so it does nothing once a higher weight was recorded. It keeps the
        // helper's current listener and param.
        showProgressDialog(title, 0, mProgressDialogNeedHideNavBar, null, getDialogProgressListener(), getProgressDialogParam());
    }

    public void showProgressDialog(String title, int weight, boolean hideNavigationBar, DialogInterface.OnDismissListener listener, final AppState.DialogCancelListener dialogListener, final Object extras) {
        // Calls below the recorded weight are dropped. Otherwise the weight is recorded at once,
        // and the dialog work is queued to the UI thread, where runOnUiThread runs it immediately
        // if already there.
        if (weight < mProgressDialogWeight) {
            return;
        }

        mProgressDialogWeight = weight;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The helper is created lazily on the first show.
                    initDialogProgress();
                    if (mProgressDialogHelper != null) {
                        mProgressDialogHelper.setDialogListener(dialogListener, extras);
                        mProgressDialogHelper.setHideNavigationBar(hideNavigationBar);
                        mProgressDialogHelper.show(title, listener);
                    }
                } catch (Throwable e) {
                    LogUtil.E("log", e.getMessage());
                }
            }
        });
    }

    public void showProgressDialog(String title, AppState.DialogCancelListener listener, Object paramObj) {

        showProgressDialog(title, 0, mProgressDialogNeedHideNavBar, null, listener, paramObj);
    }

    public void showProgressDialog(String title, final AppState.DialogCancelListener listener) {
        showProgressDialog(title, 0, mProgressDialogNeedHideNavBar, null, listener, null);
    }

    public void showProgressDialog(String msg, Bundle bundle) {
        // Missing bundle keys read as false and 0, so such a call behaves like a default show.
        boolean dialog_progress_hide_navigationBar = bundle.getBoolean("progress_dialog_hide_navigationBar");
        int weight = bundle.getInt("progress_dialog_weight");
        showProgressDialog(msg, weight, dialog_progress_hide_navigationBar, null, getDialogProgressListener(), getProgressDialogParam());
    }

    protected void showSystemSettingConfimAlert() {
        new ArrayMap<>();
        ResolveInfo resInfo;
        try {
            Intent mIntent = new Intent();
            // The write-settings action is set only on API 23 and above, while the package URI is
            // always set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mIntent.setAction(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
            }
            Uri uri = Uri.parse("package:" + AppState.getPackageName());
            mIntent.setData(uri);
            resInfo = getPackageManager().resolveActivity(mIntent, 0);
        } catch (Throwable e) {
            LogUtil.E("log", e.getMessage());
            return;
        }

        // No dialog is shown when nothing can handle the settings intent, or when resolving it
        // throws.
        if (resInfo == null) {
            return;
        }
        AppState.showDialog(getString(R.string.zz_tip_msg_permission_write_setting), AppState.getString(R.string.zz_tip_msg_permission_request_write_setting), R.array.alert_btn_setting_permission, new DialogEventListener() {

            @Override
            public void onEvent(int what, Object message) {
                if (what == 1) {
                    new ArrayMap<>();
                } else if (what == 11) {
                    PermissionHelper.manageWriteSetting();
                    new ArrayMap<>();
                } else {
                    new ArrayMap<>();
                }

            }
        }, null);
    }

    @Override
    public void startActivity(Intent intent) {
        try {
            // Intents without a component, or carrying the skip extra, go straight to super.
            if (null == intent.getComponent()) {
                super.startActivity(intent);
                return;
            }
            boolean skip = intent.getBooleanExtra("BUNDLE_KEY_SKIP_START_ACTIVITY", false);
            if (skip) {
                super.startActivity(intent);
                return;
            }

            // Otherwise the component's class name is turned into a page URL and opened as an
            // activity or fragment, with -1 meaning no result is expected. super is used only if
            // that returns false. Exceptions are logged, not rethrown.
            boolean result = ReflexUtil.startActivityOrFragmentForResult(this, ReflexUtil.makePageUrl(intent.getComponent().getClassName()), intent.getExtras(), -1, false);
            if (!result) {
                super.startActivity(intent);
            }
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

        try {
            if (null == intent.getComponent()) {
                super.startActivityForResult(intent, requestCode);
                return;
            }
            boolean skip = intent.getBooleanExtra("BUNDLE_KEY_SKIP_START_ACTIVITY", false);
            if (skip) {
                super.startActivityForResult(intent, requestCode);
                return;
            }

            // Same routing as startActivity, but the caller's request code is kept, so a fragment
            // target can still deliver a result.
            boolean result = ReflexUtil.startActivityOrFragmentForResult(this, ReflexUtil.makePageUrl(intent.getComponent().getClassName()), intent.getExtras(), requestCode, false);
            if (!result) {
                super.startActivityForResult(intent, requestCode);
            }
        } catch (Throwable e) {
            LogUtil.e(e);
        }

    }

    @Override
    public ComponentName startService(Intent intent) {
        // A null intent returns null without touching the proxy.
        if (intent == null) {
            return null;
        }
        try {
            Intent proxyService = PluginServiceProxy.getProxyIntent(this, intent);
            return super.startService(proxyService);
        } catch (Exception e) {
            // If proxying or starting throws, the original intent's component is returned instead
            // of an exception.
            return intent.getComponent();
        }
    }

    @Override
    public boolean stopService(Intent name) {
        // Stopping goes through the same proxy intent mapping as startService and bindService.
        Intent proxyService = PluginServiceProxy.getProxyIntent(this, name);
        return super.stopService(proxyService);
    }

    public void tryDismissDialog() {
        if (mAlertDialog != null) {
            // Triggers the dialog's negative-click callback instead of dismissing it directly.
            mAlertDialog.callBackNegativeClick();
        }
    }

    public void cancelProgressDialog(int weight) {
        // Same weight gate as show. Nothing happens while the activity is finishing or before a
        // dialog was ever built.
        if (weight < mProgressDialogWeight) {
            return;
        }
        try {
            if (!isFinishing() && mProgressDialogHelper != null) {
                mProgressDialogHelper.cancel();
            }
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
        }
    }

    public void hideProgressDialog(int weight) {
        // Hides rather than cancels the dialog. The weight and finishing checks are the same as in
        // cancelProgressDialog.
        if (weight < mProgressDialogWeight) {
            return;
        }
        try {
            if (!isFinishing() && mProgressDialogHelper != null) {
                mProgressDialogHelper.hide();
            }
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
        }
    }

    public void setDialogListener(int weight, final AppState.DialogCancelListener listener, final Object extras) {
        // Weight-gated like show, but it does not record the weight, and it creates the helper if
        // needed.
        if (weight < mProgressDialogWeight) {
            return;
        }

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initDialogProgress();
                if (mProgressDialogHelper != null) {
                    mProgressDialogHelper.setDialogListener(listener, extras);
                }
            }
        });
    }

    public void setDialogEventListener(DialogEventListener listener, Object eximg, DialogInterface.OnKeyListener keyListener) {
        setDialogEventListener(listener, eximg);
        // Relies on the two-argument call having just created or reused mAlertDialog.
        mAlertDialog.setOnKeyListener(keyListener);
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        return false;
    }
}
