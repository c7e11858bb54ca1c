/*
 * Base RelativeLayout for pop-up windows: each constructor calls initWindow, which prepares a
 * themed LayoutInflater and routes touches to a gesture detector that closes the window when a
 * press lands outside the area reported by isTouchInside. onOpen attaches the window to
 * ThemeManager, reports onOpen to the WindowListener and, if animation is enabled, calls the
 * subclass's onEnterAnimation. close detaches it again and either lets the subclass play a close
 * animation, whose shared animationListener reports onClose when it ends, or reports onClose at
 * once. adjustPadding moves the content away from the navigation bar in multi-window mode.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.theme.listener.ThemeChangeListener;
import com.torbedor.iReader.theme.loader.ThemeLayoutInflaterFactory;
import com.torbedor.iReader.theme.loader.ThemeManager;

/**
 * 窗口基类。
 */
public abstract class AbsWindow extends RelativeLayout implements ThemeChangeListener {
    /**
     * Receives onOpen and onClose callbacks, each with the window id set by build; every call site
     * checks it for null, so a window with no listener opens and closes silently.
     */
    private WindowListener windowListener;
    private WindowStatusListener statusListener;
    private WindowStatusListenerCompat statusListenerCompat;
    /**
     * Fed from the touch listener set in initWindow, but only while focusEnabled is true.
     */
    private TouchGestureDetector touchDetector;

    public boolean flagJ;
    public LayoutInflater layoutInflater;
    private ThemeLayoutInflaterFactory themeViewFactory;
    /**
     * Read by onOpen and close to choose between the animated path and the direct listener
     * callback; initWindow sets it to true.
     */
    private boolean animationEnabled;
    /**
     * When false, the touch listener returns false without touching the gesture detector, so
     * outside taps no longer close the window.
     */
    private boolean focusEnabled;
    public boolean inMultiWindow = false;// 是否开启分屏
    public boolean fullScreen = false; // 是否全屏显示中

    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    /**
     * Time of the last accepted adjustPadding call in epoch milliseconds; 0 means the next call is
     * never throttled.
     */
    private long lastAdjustTime = 0;

    /**
     * 窗口动画是否结束
     */
    private boolean animationEnded = true;

    private void setAnimationEnded() {
        animationEnded = true;
    }

    private void clearAnimationEnded() {
        animationEnded = false;
    }

    /**
     * Shared by startAnimationWithListener and by subclasses; it keeps animationEnded in step with
     * the running animation and reports onClose when the animation ends.
     */
    protected Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            clearAnimationEnded();
            if (windowListener != null) {
                windowListener.onClose(getId(), AbsWindow.this);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // isAnimationEnd returns true again from this point on.
            setAnimationEnded();
            if (windowListener != null) {
                windowListener.onClose(getId(), AbsWindow.this);
            }
        }
    };

    /**
     * 有入参，构造方法必须实现
     *
     * @param context
     */
    public AbsWindow(Context context) {
        super(context);
        // Runs during the superclass constructor call, before any subclass field initializers, so
        // an override must not rely on subclass fields that have initializers.
        initWindow(context);
    }

    public AbsWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWindow(context);
    }

    public AbsWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWindow(context);
    }

    /**
     * 增加Widnow主布局
     * 
     * @param view
     */
    public void addRoot(View view) {
        addView(view);
    }

    public void addRoot(View view, LinearLayout.LayoutParams params) {
        addView(view, params);
    }

    public void addThemeView(View view, String attr, int type) {
        // The view is registered with the inflater's theme factory, so onThemeChanged later
        // restyles it by the given attribute and type.
        themeViewFactory.addThemeView(getContext(), view, attr, type);
    }

    public void addThemeView(ThemeChangeListener view) {
        themeViewFactory.addThemeView(view);
    }

    /**
     * 如果存在底部导航栏，窗口就要避免显示到导航栏下面 部分机型有底部导航栏，且显示在屏幕右侧 (谷歌原生底部导航栏显示在底部)
     */
    public void adjustPadding() {
        // Calls within 500 ms of the last accepted call are dropped entirely, including the reset
        // to zero padding. resetByMultiWindow clears the timestamp so it is always applied.
        if (System.currentTimeMillis() - lastAdjustTime < 500) {//避免频繁调整
            return;
        }

        lastAdjustTime = System.currentTimeMillis();
        // Padding is kept only when all four conditions hold; any of them failing, for example a
        // full-screen window, falls to the reset branch below.
        if (inMultiWindow && DeviceInforPlugin.hasNavigationBar(getContext()) && AppState.getCurrActivity() != null && !fullScreen) {
            if (AppState.getCurrActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT //竖屏
                    || AppState.getCurrActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT//传感器竖屏
                    || AppState.getCurrActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)//未指定
            {
                // Used only on API levels below 20; on newer levels the first branch is always
                // taken.
                View navigationBarBackground = AppState.getCurrActivity().getWindow().getDecorView().findViewById(android.R.id.navigationBarBackground);
                paddingRight = 0;
                // 谷歌导航栏显示在底部
                if (Build.VERSION.SDK_INT >= 20)
                {
                    // On API 20 and above the bottom padding comes from Config_Read.reservedInt
                    // instead of the measured bar height.
                    paddingBottom = Config_Read.reservedInt;
                } else if (navigationBarBackground == null) {
                    paddingBottom = DeviceInforPlugin.getNavigationBarHeight(AppState.getCurrActivity());
                }
            } else {
                // Any requested orientation other than the three portrait-like ones, such as
                // landscape, puts the bar on the side and pads the right edge by its height.
                paddingRight = DeviceInforPlugin.getNavigationBarHeight(AppState.getCurrActivity()); //导航栏显示在侧边
                paddingBottom = 0;
            }

        } else {
            // Outside multi-window mode, or in full screen, all padding is removed.
            paddingTop = 0;
            paddingRight = 0;
            paddingBottom = 0;
        }
        // The padding fields are read when the Runnable runs 100 ms later, so the values set by
        // the most recent accepted call are the ones applied.
        postDelayed(new Runnable() {
            @Override
            public void run()
            {
                setPadding(0, paddingTop, paddingRight, paddingBottom);
            }
        },100);

    }


    /**
     * 设置窗口id并调整内边距
     */
    public void build(int id) {
        // The id must be set first, because every later onOpen and onClose callback reports
        // getId().
        setId(id);
        adjustPadding();
    }

    /**
     * 关闭窗口，启用动画时播放关闭动画，否则直接回调onClose
     */
    public void close() {
        // Stops theme callbacks for this window; onOpen attaches it again.
        ThemeManager.getInstance().detach(AbsWindow.this);
        if (animationEnabled) {
            // With animation on, onClose is reported by the subclass's animation path rather than
            // here.
            onCloseAnimation();
        } else {
            if (windowListener != null) {
                windowListener.onClose(getId(), this);
            }
        }
    }

    /**
     * 不播放动画，直接回调onClose
     */
    public void closeWithoutAnimation() {
        if (windowListener != null) {
            windowListener.onClose(getId(), this);
        }
    }

    /**
     * 禁用Animation动画
     */
    public void disableAnimation() {
        animationEnabled = false;
    }

    /**
     * 禁用窗口焦点
     */
    public void disableFocus() {
        focusEnabled = false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * 启用Animation动画
     */
    public void enableAnimation() {
        animationEnabled = true;
    }

    /**
     * 启用焦点
     */
    public void enableFocus() {
        focusEnabled = true;
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    public WindowStatusListener getListenerWindowStatus() {
        return statusListener;
    }

    public WindowStatusListenerCompat getListenerWindowStatusCompat() {
        return statusListenerCompat;
    }

    /**
     * 触摸窗口以外区域时关闭窗口
     */
    protected void closeWindow() {
        // Called by the gesture listener for touches outside the window; subclasses can override
        // it to react differently.
        close();
    }

    /**
     * 获取窗口动画是否结束
     *
     * @return 动画是否结束
     */
    public boolean isAnimationEnd() {
        return animationEnded;
    }

    public boolean isEnableAnimation() {
        return animationEnabled;
    }

    /**
     * 窗口初始化，构造方法里面被调用
     */
    protected void initWindow(Context context) {
        focusEnabled = true;
        // A cloned inflater is used so that setting a factory below affects only this window and
        // not the context's shared inflater.
        layoutInflater = LayoutInflater.from(context).cloneInContext(context);
        // 切换主题，对指定view设置相应的主题
        themeViewFactory = new ThemeLayoutInflaterFactory(layoutInflater, layoutInflater.getFactory());
        // Views inflated through layoutInflater from here on pass through themeViewFactory, which
        // keeps the previous factory so it can defer to it.
        layoutInflater.setFactory(themeViewFactory);
        animationEnabled = true;
        // A fresh TouchGestureListener is bound here, so outside-touch detection works for every
        // window without subclass code.
        touchDetector = new TouchGestureDetector(new TouchGestureListener());
        // 窗口从新设置设置onTouchListener
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the whole gesture, so touches on the window itself do
                // not fall through to whatever lies beneath it.
                if (focusEnabled) {
                    touchDetector.onTouchEvent(event);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * 触摸点是否落在窗口内容区域内
     */
    protected abstract boolean isTouchInside(float x, float y);

    /**
     * Binds the shared animationListener, so the animation updates isAnimationEnd and reports
     * onClose when it ends; startViewAnimation does neither.
     */
    protected void startAnimationWithListener(View view, Animation animation) {
        if (view == null)
            return;
        animation.setAnimationListener(animationListener);
        view.startAnimation(animation);
    }

    protected void startViewAnimation(View view, Animation animation) {
        if (view == null)
            return;
        view.startAnimation(animation);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key takes the same path as an outside tap, including the close
                // animation when enabled.
                close();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Returns null here; WindowBase returns its bottom bar instead.
     */
    public View getBottomView() {
        return null;
    }

    /**
     * 关闭窗口时播放关闭动画
     */
    public abstract void onCloseAnimation();

    /**
     * 打开窗口时播放打开动画
     */
    public abstract void onEnterAnimation();

    /**
     * 打开窗口
     */
    public void onOpen() {
        // Attaching before the listener call means theme changes reach the window while it is
        // open.
        ThemeManager.getInstance().attach(AbsWindow.this);
        if (windowListener != null) {
            windowListener.onOpen(getId(), this);
        }
        if (animationEnabled) {
            onEnterAnimation();
        }
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
    }

    @Override
    public void onThemeChanged(boolean isDarkTheme) {
        // Restyles every view registered through addThemeView or inflated with the themed
        // inflater.
        themeViewFactory.applyTheme(isDarkTheme);
    }

    /**
     * 不播放动画，直接回调onOpen
     */
    public void openWithoutAnimation() {
        if (windowListener != null) {
            windowListener.onOpen(getId(), this);
        }
    }

    /**
     * 是否开启分屏，true表示开启，false相反
     *
     * @param inMultiWindow
     */
    public void resetByMultiWindow(boolean inMultiWindow) {
        // The 500 ms throttle timestamp is cleared so the new mode is always applied.
        this.inMultiWindow = inMultiWindow;
        lastAdjustTime = 0;
        adjustPadding();
    }

    public void setBackground(int resid) {
        setBackgroundResource(resid);
    }

    /**
     * 设置窗口打开/关闭的回调
     *
     * @param listener
     */
    public void setListenerWindow(WindowListener listener) {
        windowListener = listener;
    }

    public void setListenerWindowStatus(WindowStatusListener listener) {
        statusListener = listener;
    }

    public void setListenerWindowStatusCompat(WindowStatusListenerCompat listener) {
        statusListenerCompat = listener;
    }

    /**
     * 手势监听，主要用来触发子View的OnDown()函数，通知子View点击非自身时关闭自身
     */
    private class TouchGestureDetector extends GestureDetector {

        /**
         * A plain GestureDetector constructed from a listener only.
         */
        public TouchGestureDetector(OnGestureListener listener) {
            super(listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return super.onTouchEvent(ev);
        }
    }

    private class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // A press whose coordinates fall outside the subclass-defined content area closes the
            // window; a press inside only consumes the event.
            if (e != null) {
                if (!isTouchInside(e.getX(), e.getY()))
                {
                    closeWindow();
                }
                return true;
            }
            // A null down event also closes the window.
            closeWindow();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }
}
