package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Shows the windows of one activity or fragment over its content, keyed by window id. The last
 * window shown is the top one: it gets the keys, so back closes it. A window leaves the screen
 * when its close is done (at the end of the close animation when it has one).
 */
public class WindowControl implements WindowListener {
    /** Id of the reader's menu window, the one canCloseMenu looks at. */
    public static final int ID_READ_MENU = 900000000;

    private final Activity mActivity;
    private final BaseFragment mFragment;
    private final LinkedHashMap<Integer, AbsWindow> mWindows = new LinkedHashMap<Integer, AbsWindow>();

    public WindowControl(ActivityBase activity) {
        mActivity = activity;
        mFragment = null;
    }

    public WindowControl(BaseFragment fragment) {
        mActivity = fragment.getActivity();
        mFragment = fragment;
    }

    /**
     * A fragment's windows go over the fragment's own page when its root can stack children;
     * otherwise, and for an activity, over the whole window.
     */
    private ViewGroup getParent() {
        if (mFragment != null) {
            View root = mFragment.getView();
            if (root instanceof FrameLayout || root instanceof RelativeLayout) {
                return (ViewGroup) root;
            }
        }
        Activity activity = mFragment != null && mFragment.getActivity() != null ? mFragment.getActivity() : mActivity;
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    /**
     * Builds the window under the id and opens it. A window already shown under the id is removed
     * first.
     */
    public void show(int id, AbsWindow window) {
        if (window == null) {
            return;
        }
        AbsWindow old = mWindows.remove(id);
        if (old != null) {
            removeView(old);
        }
        ViewGroup parent = getParent();
        if (parent == null) {
            return;
        }
        window.build(id);
        window.setListenerWindow(this);
        mWindows.put(id, window);
        if (window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        parent.addView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        window.onOpen();
    }

    /**
     * Closes the window shown under the id. Returns false when none is showing.
     */
    public boolean dissmiss(int id) {
        AbsWindow window = mWindows.get(id);
        if (window == null) {
            return false;
        }
        window.close();
        return true;
    }

    public boolean isShowing(int id) {
        return mWindows.containsKey(id);
    }

    public AbsWindow getWindow(int id) {
        return mWindows.get(id);
    }

    public boolean hasShowWindow() {
        return !mWindows.isEmpty();
    }

    public boolean hasShowMenu() {
        return hasShowWindow();
    }

    /**
     * A menu opens only when no window is showing.
     */
    public boolean canOpenMenu() {
        return !hasShowWindow();
    }

    /**
     * True while the read menu is up and done opening, so a tap closes it.
     */
    public boolean canCloseMenu() {
        AbsWindow menu = mWindows.get(ID_READ_MENU);
        return menu != null && !(menu instanceof WindowBase && ((WindowBase) menu).animating && menu.isEnableAnimation());
    }

    /**
     * Hands the key to the top window. Back closes it there.
     */
    public boolean dispathKey(KeyEvent event) {
        AbsWindow top = getTopWindow();
        if (top == null) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            return top.onKeyDown(event.getKeyCode(), event);
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            return top.onKeyUp(event.getKeyCode(), event);
        }
        return false;
    }

    public void resetByMultiWindow(boolean inMultiWindow) {
        for (AbsWindow window : new ArrayList<AbsWindow>(mWindows.values())) {
            window.resetByMultiWindow(inMultiWindow);
        }
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        for (AbsWindow window : new ArrayList<AbsWindow>(mWindows.values())) {
            window.onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    /**
     * Takes every window off the screen at once, without close animations.
     */
    public void clear() {
        List<AbsWindow> windows = new ArrayList<AbsWindow>(mWindows.values());
        mWindows.clear();
        for (AbsWindow window : windows) {
            removeView(window);
        }
    }

    private AbsWindow getTopWindow() {
        AbsWindow top = null;
        for (AbsWindow window : mWindows.values()) {
            top = window;
        }
        return top;
    }

    private void removeView(AbsWindow window) {
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
    }

    @Override
    public void onOpen(int id, AbsWindow window) {
        if (window.getListenerWindowStatus() != null) {
            window.getListenerWindowStatus().onOpened(id);
        }
        if (window.getListenerWindowStatusCompat() != null) {
            window.getListenerWindowStatusCompat().onOpened(id);
        }
    }

    /**
     * The close callback at the start of a close animation leaves the window up; the one at its
     * end, or the only one of a window without animation, takes it off.
     */
    @Override
    public void onClose(int id, AbsWindow window) {
        if (window.isEnableAnimation() && !window.isAnimationEnd()) {
            return;
        }
        if (mWindows.get(id) == window) {
            mWindows.remove(id);
        }
        if (window.isEnableAnimation()) {
            // The end of an animation comes while the window draws, so it leaves after the frame.
            final AbsWindow closed = window;
            window.post(new Runnable() {
                @Override
                public void run() {
                    removeView(closed);
                }
            });
        } else {
            removeView(window);
        }
        if (window.getListenerWindowStatus() != null) {
            window.getListenerWindowStatus().onClosed(id);
        }
        if (window.getListenerWindowStatusCompat() != null) {
            window.getListenerWindowStatusCompat().onClosed(id);
        }
    }
}
