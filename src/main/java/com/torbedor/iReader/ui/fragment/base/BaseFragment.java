/*
 * Base fragment that passes each lifecycle callback on to an optional presenter, an
 * ActivityMessageHandler helper and an optional plugin lifecycle object loaded by reflection. A
 * Handler message goes to the presenter first and then to a weakly held parent callback. Result
 * and request codes are kept on the fragment. Detach observers are held weakly and released once
 * when the fragment detaches. The helper must exist before onPause, onResume, onStop, onDestroy or
 * onActivityResult run, because they use it without a null check; onAttach or onActivityCreated
 * creates it.
 */
package com.torbedor.iReader.ui.fragment.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.ReadComponent.TtsModule.Tts.utils.TtsFloatController;
import com.torbedor.iReader.Plug.ILifeCycle;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.account.AccountTask;
import com.torbedor.iReader.app.ActivityMessageHandler;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.NightChangeNotifier;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.easynet.interfaces.DetachObserver;
import com.torbedor.iReader.theme.base.ThemeFragment;
import com.torbedor.iReader.toolbar.ToolbarHelper;
import com.torbedor.iReader.toolbar.ToolbarCallback;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StatusBarHelper;
import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.iReader.ui.view.FloatViewGroup;
import com.torbedor.iReader.ui.view.PresenterView;
import com.torbedor.iReader.ui.view.olduserreturn.NewUserManager;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.utils.ReflexUtil;
import com.torbedor.iReader.voice.AudioPlayEntry;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseFragment<P extends BasePresenter> extends ThemeFragment implements Handler.Callback, PresenterView
        <P>, NightChangeNotifier.NightChangeObserver, ToolbarCallback {
    /**
     * Held through weak references so this fragment does not keep observers alive;
     * addDetachListener creates the list lazily, and it is set back to null after each dispatch in
     * onDetach.
     */
    private List<WeakReference<DetachObserver<BaseFragment>>> detachObservers;
    public FloatViewGroup mFloatView;
    /**
     * Created by reflection in onViewCreated; every forwarding call skips it while
     * isNeedStartBookshelf is true, and onDestroy drops it.
     */
    private ILifeCycle mLifeCycle;
    /**
     * Set in onCreate from the "needStartBookShelf" argument; once true, the plugin lifecycle
     * object is neither loaded nor called.
     */
    private boolean isNeedStartBookshelf;
    public static final int RESULT_CANCELED = 0;
    /**
     * Result and request codes both start at RESULT_CANCELED (0) until setResult, setResultCode or
     * setRequestCode changes them.
     */
    int mResultCode = RESULT_CANCELED;
    int mRequestCode = RESULT_CANCELED;
    Intent mResultData = null;
    /**
     * Created in onAttach if still null, and created again in onActivityCreated.
     */
    protected ActivityMessageHandler mHelper = null;
    /**
     * Replaced in onAttach by the host activity's transparent-status-bar setting and passed to the
     * toolbar in initToolbar.
     */
    private boolean mIsImmersive = true; // 默认透
    /**
     * Fallback for isFinishing, returned only when the host activity is absent or is neither
     * finishing nor destroyed.
     */
    private boolean mIsFinishing = false;//是否结束
    private boolean mIsAnimating = false;
    public int mFloatOffset = 0;
    /**
     * 是否是OnResume状态
     */
    public boolean mIsOnResume = false;
    /**
     * When set, it supplies the context for the handler helper, and finish and
     * startActivityForResult go through it.
     */
    private CoverFragmentManager mFragmentManager;
    protected ZYToolbar mToolbar;


    protected P mPresenter;
    /**
     * Weak, so the stored activity or callback can still be collected; handleMessage falls back to
     * it only after the presenter declines a message.
     */
    private WeakReference<Handler.Callback> mParentCallbak;
    public WindowControl mControl;//菜单的控制


    public String getKeyName() {
        return "";
    }


    /**
     * Both setResult overloads lock on this so that the code and the data change together; this
     * overload clears any data set earlier.
     */
    public final void setResult(int resultCode) {
        synchronized (this) {
            mResultCode = resultCode;
            mResultData = null;
        }
    }


    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 判断当前activity顶部的fragment是否是支持toolbar，部分fragment仍然放在detail中来管理titlebar
     */
    protected boolean isUseToolbar() {
        return true;
    }

    /**
     * When the helper returns no toolbar, the method stops, so mToolbar stays null and subclasses
     * must check it before use.
     */
    protected void initToolbar(View view) {
        ToolbarHelper toolbarBuilder = new ToolbarHelper();
        mToolbar = toolbarBuilder.createFragmentToolbar(this, view);
        if (mToolbar == null) return;
        toolbarBuilder.initToolbar(getIsImmersive());
        addThemeView(mToolbar);
    }

    @Override
    public void assembleToolbar() {
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem menuItem) {
        return false;
    }

    /**
     * Navigation clicks close the fragment through finish, which does nothing unless a cover
     * fragment manager and a handler both exist.
     */
    @Override
    public void onNavigationClick(View v) {
        finish();
    }


    public final void setResult(int resultCode, Intent data) {
        synchronized (this) {
            mResultCode = resultCode;
            mResultData = data;
        }
    }

    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    public void setRequestCode(int resultCode) {
        mRequestCode = resultCode;
    }

    public int getResultCode() {
        return mResultCode;
    }


    public int getRequestCode() {
        return mRequestCode;
    }

    public Intent getResultData() {
        return mResultData;
    }

    /**
     * Searches only inside the fragment's root view, so it returns null before a view exists or
     * after it is gone.
     */
    public View findViewById(int id) {
        if (getView() != null) {
            return getView().findViewById(id);
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces any helper made in onAttach with a new one from onCreateHandlerMessager, then
        // lets the presenter react.
        mHelper = onCreateHandlerMessager();
        if (mPresenter != null) {
            mPresenter.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A global flag decides whether a configuration change dismisses dialogs; tryDismissDialog
        // is empty here and is for subclasses to fill.
        if (AppState.dismissDialogOnConfigChange) {
            tryDismissDialog();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.onDestroyView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Observer registration happens only in onViewCreated for a night-shadow root view, but
        // unregistering is always attempted here.
        NightChangeNotifier.getInstance().unRegisterNightChangeObserver(this);
        mHelper.onDestroy();
        if (mPresenter != null) {
            mPresenter.onDestroy();
            mPresenter.destroyUI();
        }

        // The plugin hears onDestory only when the bookshelf flag is off; the field is then
        // cleared either way, so no later call reaches it.
        if (!isNeedStartBookshelf && mLifeCycle != null) {
            mLifeCycle.onDestory(this);
        }
        mLifeCycle = null;
    }

    @Override
    public void onThemeChanged(boolean night) {
        super.onThemeChanged(night);
        if (mFragmentManager != null) {
            // Reapplies the status bar mode through the cover manager, because a theme switch can
            // change whether a status cover is needed.
            mFragmentManager.setStatusBarMode(StatusBarHelper.needAddStatusCover());
        }
    }

    @Override
    public void onNightChanged() {

    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (mPresenter != null) {
            mPresenter.onDetach();
        }
        // Observers are released after the presenter's onDetach, using this fragment as the
        // argument.
        disPatchDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity becomes the parent callback only if it implements Handler.Callback;
        // setParentCallbak can replace it later.
        if (activity instanceof Handler.Callback) {
            mParentCallbak = new WeakReference<Handler.Callback>((Handler.Callback) activity);
        }
        if (mPresenter != null) {
            mPresenter.onAttach(activity);
        }
        if (mHelper == null) {
            mHelper = onCreateHandlerMessager();
        }
        // The host must be an ActivityBase; its transparent-status-bar setting becomes the
        // immersive flag that initToolbar later reads.
        mIsImmersive = ((ActivityBase) activity).isTransparentStatusBarAble();
    }


    /**
     * Receives the new state from setIsAnimating and passes it to AudioPlayEntry.fixViewAnim;
     * onResume also calls fixViewAnim(false).
     */
    protected void onAnimation(boolean isAnimating) {
        AudioPlayEntry.fixViewAnim(isAnimating);
    }

    @Override
    public void onStop() {
        super.onStop();
        mHelper.onStop();
        if (mPresenter != null) {
            mPresenter.onStop();
        }
        if (!isNeedStartBookshelf && mLifeCycle != null) {
            mLifeCycle.onStop(this);
        }
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {

    }


    @Override
    public boolean handleMessage(Message msg) {
        if (mPresenter != null && mPresenter.handleMessage(msg)) {
            return true;
        }
        if (mParentCallbak != null && mParentCallbak.get() != null) {
            return mParentCallbak.get().handleMessage(msg);
        }
        return false;
    }

    protected ActivityMessageHandler onCreateHandlerMessager() {
        // Uses the cover manager's context as the activity when a manager is set, and otherwise
        // the attached activity.
        return new ActivityMessageHandler(mFragmentManager == null ? getActivity
                () : (Activity) mFragmentManager.getContext(), this, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar is built from the finished root view, before the presenter's onViewCreated
        // runs.
        if (isUseToolbar()) {
            initToolbar(getView());
        }


        // Fragment的rootView是夜间遮罩布局, 监听切换夜间模式
        if (getView() != null && getView() instanceof NightShadowFrameLayout) {
            NightChangeNotifier.getInstance().registerNightChangeObserver(this);
        }
        if (mPresenter != null) {
            mPresenter.onViewCreated(view, savedInstanceState);
        }

        // Loads only when the named plugin is loaded. The class is cached in FragmentClassCache
        // after the first load, so later fragments skip the class loader, but each fragment gets
        // its own instance. Any failure, including a failed cast, is logged and leaves mLifeCycle
        // null.
        if (!isNeedStartBookshelf && mLifeCycle == null) {
            if (PluginManager.isLoaded("pluginwebdiff_common")) {
                try {
                    String clsPath = "com.torbedor.common.plugin.CommonPlugin";
                    Class cls = FragmentClassCache.getCacheClass(clsPath);
                    if (cls == null) {
                        cls = AppState.getClassLoader().loadClass(clsPath);
                        FragmentClassCache.putCacheClass(clsPath, cls);
                    }
                    mLifeCycle = (ILifeCycle) cls.newInstance();
                } catch (Throwable e) {
                    LogUtil.e(e);
                }
            }
        }

        // The plugin's onCreate runs after the presenter's onViewCreated, so the plugin sees a
        // ready view.
        if (!isNeedStartBookshelf && mLifeCycle != null)
            mLifeCycle.onCreate(this);

        try {
            // The global flag turns true once the first fragment that is neither a main tab
            // fragment nor nested in another fragment creates its view; nothing here sets it back,
            // and errors are ignored.
            if (!ActivityBase.sCanShowWelfareBubble) {
                boolean checkIsMainTab = ReflexUtil.checkIsMainTabFragment(this);
                if (!checkIsMainTab && this.getParentFragment() == null) {
                    ActivityBase.sCanShowWelfareBubble = true;
                }
            }
        } catch (Throwable e) {
        }


    }

    /**
     * Duplicates are detected by identity and ignored, and only a weak reference is stored, so the
     * caller must keep its own strong reference for the observer to be notified.
     */
    public void addDetachListener(DetachObserver observer) {
        if (detachObservers == null) {
            detachObservers = new CopyOnWriteArrayList<>();
        }
        try {
            if (!containsObserver(observer)) {
                detachObservers.add(new WeakReference<>(observer));
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private boolean containsObserver(DetachObserver<BaseFragment> observer) {
        // Entries whose observer was collected are skipped and stay in the list until the next
        // dispatch.
        for (WeakReference<DetachObserver<BaseFragment>> it : detachObservers) {
            if (it != null && it.get() == observer) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first entry that points to the observer and clears that reference; null or an
     * empty list returns at once.
     */
    public void removeDetachListener(DetachObserver<BaseFragment> observer) {
        if (observer == null) return;
        if (detachObservers == null || detachObservers.size() == 0) return;
        WeakReference<DetachObserver<BaseFragment>> observerRef = null;
        for (WeakReference<DetachObserver<BaseFragment>> it : detachObservers) {
            if (it != null && it.get() == observer) {
                observerRef = it;
                break;
            }
        }
        if (observerRef != null) {
            detachObservers.remove(observerRef);
            observerRef.clear();
        }
    }

    /**
     * Each live observer is released once and its reference cleared; the list is then dropped, so
     * a later addDetachListener starts a new one.
     */
    private void disPatchDetach() {
        if (detachObservers == null) return;
        if (detachObservers.size() == 0) return;
        for (WeakReference<DetachObserver<BaseFragment>> it : detachObservers) {
            if (it != null && it.get() != null) {
                it.get().release(this);
                it.clear();
            }
        }
        detachObservers.clear();
        detachObservers = null;
    }

    /**
     * Posts to the UI thread and needs both a cover manager and a handler; otherwise the call does
     * nothing.
     */
    public void finish() {
        if (getCoverFragmentManager() != null && getHandler() != null) {
            AppState.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getCoverFragmentManager().finishFragmentWithAnimation(BaseFragment.this);
                }
            });
        }
    }

    /**
     * Unlike finish, this needs only the cover manager, not a handler.
     */
    public void finishWithoutAnimation() {
        if (getCoverFragmentManager() != null) {
            AppState.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getCoverFragmentManager().finishFragment(BaseFragment.this);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {//保护当Fragment出现异常,防止宿主activity崩溃
        }
        // Presenter setup and argument reading still run even if super.onCreate failed and was
        // swallowed.
        if (mPresenter != null) {
            mPresenter.onCreate(savedInstanceState);
        }

        Bundle bundle = getArguments();
        // A missing bundle or key leaves the flag false, and nothing here resets it once it is
        // true.
        if (bundle != null && bundle.getBoolean("needStartBookShelf")) {
            isNeedStartBookshelf = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Scrolling on the float view is stopped before the helper and presenter pause.
        if (mFloatView != null) {
            mFloatView.setScrolling(false);
        }
        mHelper.onPause();
        if (mPresenter != null) {
            mPresenter.onPause();
        }
        if (!isNeedStartBookshelf && mLifeCycle != null) {
            mLifeCycle.onPause(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AccountTask.tryFixAccount();
        mHelper.onResume();
        if (mPresenter != null) {
            mPresenter.onResume();
        }
        // The window control is created lazily on the first resume and then reused.
        setWindowControl();
        AccountTask.tryFixAccount();
        AudioPlayEntry.fixViewAnim(false);
        if (!isNeedStartBookshelf && mLifeCycle != null) {
            mLifeCycle.onResume(this);
        }

        ReflexUtil.loadOldUserData();
        NewUserManager.getInstance().loadNewUserData();
        setPageInfo(this);
        // The simple class name is recorded before the float check, which also compares simple
        // names against the blacklist.
        TtsFloatController.instance().setCurFragmentName(this.getClass().getSimpleName());
        checkIsToHideOrShowFloat();
    }


    /**
     * 检查是否需要移除或添加 听书浮标
     */
    private void checkIsToHideOrShowFloat() {
        // A blacklisted activity name leaves the float as it is; otherwise the fragment's own name
        // decides between removing it and adding it.
        if (!(getActivity() instanceof ActivityBase)) return;
        ActivityBase activityBase = (ActivityBase) getActivity();
        if (TtsFloatController.instance().checkIsInBlackListByName(activityBase.getClass().getSimpleName())) return;
        if (TtsFloatController.instance().checkIsInBlackListByName(this.getClass().getSimpleName())) {
            if (getActivity() instanceof ActivityBase) {
                ((ActivityBase) this.getActivity()).removeFloatView();
            }
        } else {
            if (getActivity() instanceof ActivityBase) {
                ((ActivityBase) this.getActivity()).addFloatView(true);
            }
        }
    }


    /**
     * Returns null until the helper has been created.
     */
    public Handler getHandler() {
        return mHelper != null ? mHelper.getHandler() : null;
    }


    /**
     * 设置菜单的控制
     */
    protected void setWindowControl() {
        if (mControl == null) {
            mControl = new WindowControl(this);
        }
    }


    /**
     * Writes a debug log line on each resume; any exception is logged, not thrown.
     */
    private void setPageInfo(BaseFragment fragment) {
        try {
            LogUtil.D("life_tag_base", "setPageInfo");
            fragment.getClass();
            fragment.getClass().getClassLoader();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public boolean isTranslucentStatus() {
        return false;
    }

    protected void tryDismissDialog() {
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPresenter != null) {
            mPresenter.onStart();
        }
        if (!isNeedStartBookshelf && mLifeCycle != null) {
            mLifeCycle.onStart(this);
        }
    }

    /**
     * 注意 并非onResume
     */
    public boolean isShowing() {
        // isShown is true only when the view and all its ancestors are visible and attached; any
        // error gives false.
        try {
            return getView() != null && getView().isShown();
        } catch (Throwable e) {
            LogUtil.E("log", e.getMessage());
        }
        return false;
    }

    /**
     * Checks in order: the activity is finishing, then destroyed on API 17 and up, and only then
     * the fragment's own flag; exceptions fall through to the flag.
     */
    public boolean isFinishing() {
        // 优先取Activity中的状态
        try {
            if (getActivity() != null) {
                if (getActivity().isFinishing()) {
                    return true;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                        && getActivity().isDestroyed()) {
                    return true;
                }
            }
        } catch (Throwable e) {

        }
        return mIsFinishing;
    }

    public boolean isShowDialog() {
        // This and the dialog and stop helpers below pass the call to the host, which must be an
        // attached ActivityBase.
        return ((ActivityBase) getActivity()).isShowDialog();
    }

    public int getInputMode() {
        return 32;
    }

    public void showProgressDialog(String msg, AppState.DialogCancelListener listener, Object obj) {
        ((ActivityBase) getActivity()).showProgressDialog(msg, listener, obj);
    }

    public void hideProgressDialog() {
        ((ActivityBase) getActivity()).hideProgressDialog();
    }

    public void showProgressDialog(String msg) {
        ((ActivityBase) getActivity()).showProgressDialog(msg);
    }

    public boolean isStoped() {
        return ((ActivityBase) getActivity()).isStoped();
    }

    public boolean canRecyle() {
        return true;
    }

    public boolean dispatchTouchEvent(MotionEvent me) {
        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Keys go to the window control only while its menu is shown; the method always returns
        // false, so the event is never consumed here.
        if (mControl != null && mControl.hasShowMenu()) {
            mControl.dispathKey(keyEvent);
        }
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // The menu key is consumed only when a control exists, no menu is showing and onMenuOpened
        // returns true; the base onMenuOpened returns false.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mControl != null) {
                if (!mControl.hasShowMenu()) {
                    if (onMenuOpened()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    protected boolean enableGesture() {
        // Gestures are allowed only when both the enter and exit animation values are 0; the base
        // returns 0 for both, so this is true unless a subclass overrides it.
        return onCreateAnimation(true) == 0 && onCreateAnimation(false) == 0;
    }

    protected int onCreateAnimation(boolean enter) {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public boolean onMenuOpened() {
        return false;
    }

    public boolean isFullScreen() {
        return true;
    }

    public boolean needsetFitsSystemWindows() {
        return false;
    }

    public boolean getIsImmersive() {
        return mIsImmersive;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPresenter != null) {
            mPresenter.onSaveInstanceState(outState);
        }
    }


    /**
     * 是否允许横滑
     */
    public boolean enableScrollRight() {
        return true;
    }

    protected String getKey() {
        return null;
    }

    public String getFragmentKey() {
        return getKey();
    }

    public WindowControl getWindowControl() {
        return mControl;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {

            // Routes through the cover manager when one is set, and otherwise through the
            // framework; any exception is logged by its message only.
            if (mFragmentManager != null){
                mFragmentManager.startActivityForResult(this, intent, requestCode);
            }else{
                super.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
        }
    }

    public int[] getLocation() {
        return null;
    }


    public boolean isAnimating() {
        return mIsAnimating;
    }

    protected final void setIsAnimating(boolean isAnimating) {
        // The field is stored before onAnimation runs, so isAnimating already returns the new
        // value inside it.
        this.mIsAnimating = isAnimating;
        onAnimation(mIsAnimating);
    }

    protected void setIsFinishing(boolean mIsFinishing) {
        this.mIsFinishing = mIsFinishing;
    }

    public boolean hasWebView() {
        return false;
    }

    public void setParentCallbak(Handler.Callback callbak) {
        // Replaces any parent set in onAttach and still holds it only weakly.
        mParentCallbak = new WeakReference<Handler.Callback>(callbak);
    }

    public void setCoverFragmentManager(CoverFragmentManager mFragmentManager) {
        this.mFragmentManager = mFragmentManager;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onSmoothScrollToTop() {

    }

    public boolean onBackPress() {
        return false;
    }

    public CoverFragmentManager getCoverFragmentManager() {
        return mFragmentManager;
    }

    public void replaceFragment(BaseFragment oldF, BaseFragment newF) {
    }

    @Override
    public void setPresenter(P presenter) {
        mPresenter = presenter;
    }

    public P getPresenter() {
        return mPresenter;
    }
}
