/*
 * The stack is kept in three records: the ordered page list, each page's own container, and the
 * set of back pages. Every page enters through addFragment and every removal ends in
 * destroyFragment, which clears a page from all three. A page's view is placed by attachView,
 * either right after the synchronous add commit or from a lifecycle callback when the view is
 * created during that commit. Views held by the stacking view are handed to it for removal, and it
 * reports back through onDestroy(View); other pages are destroyed directly. Page results and
 * activity results are routed through two separate maps, and each entry is dropped once used.
 */
package com.torbedor.iReader.ui.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The page stack of an ActivityBase. Each page is a BaseFragment held by the activity's fragment
 * manager; its view goes into the container it was started with (the bottom page, usually the
 * activity's content) or on top of the activity in the FragmentViewContainer, which drags and
 * animates the top page away. A page started for a result hands its result to the page that
 * started it when it closes. When the last page closes, the activity finishes.
 */
public class CoverFragmentManager implements CoverFragmentStateListener {

    private final ActivityBase mActivity;
    /**
     * Ordered bottom (index 0) to top (last index); getTopFragment and every index lookup depend
     * on this order.
     */
    private final ArrayList<BaseFragment> mFragments = new ArrayList<BaseFragment>();
    /** The container each page's view goes into; absent means the stacking view. */
    private final HashMap<BaseFragment, ViewGroup> mContainers = new HashMap<BaseFragment, ViewGroup>();
    /** Pages added behind the top page rather than on it. */
    private final ArrayList<BaseFragment> mBackFragments = new ArrayList<BaseFragment>();
    /**
     * Maps a page started for a result to the page that was on top when it started; the result is
     * sent only if that page is still in the stack.
     */
    private final HashMap<BaseFragment, BaseFragment> mResultTargets = new HashMap<BaseFragment, BaseFragment>();
    /**
     * Keyed by request code; a second request with the same code replaces the earlier page.
     */
    private final SparseArray<BaseFragment> mActivityResultTargets = new SparseArray<BaseFragment>();
    /**
     * Built lazily by ensureContainer; stays null until a page needs the stacking view or
     * onPostCreate runs.
     */
    private FragmentViewContainer mContainer;
    /**
     * Kept so a night view set before the container exists is applied when the container is built.
     */
    private View mNightView;
    private boolean mGestureEnable = true;
    /**
     * Set by the container through setAnimating; while true, back presses are consumed without
     * closing anything.
     */
    private boolean mAnimating;
    private boolean mCallbacksRegistered;

    public CoverFragmentManager(ActivityBase activity) {
        mActivity = activity;
    }

    public Context getContext() {
        return mActivity;
    }

    public FragmentContainer getContainer() {
        return mContainer;
    }

    /**
     * Builds the stacking view over the activity's content, once the content is set.
     */
    public void onPostCreate() {
        // Safe to call again, since ensureContainer builds the view only once.
        ensureContainer();
    }

    private FragmentViewContainer ensureContainer() {
        if (mContainer == null) {
            // The listener, gesture flag and night view stored earlier are all applied before
            // attaching, so settings made before the build are not lost.
            mContainer = mActivity.buildFragmentViewContainer();
            mContainer.setOnCoverFragmentSateChange(this);
            mContainer.enableGesture(mGestureEnable);
            if (mNightView != null) {
                mContainer.setNightView(mNightView);
            }
            mContainer.attachToActivity(mActivity);
        }
        return mContainer;
    }

    private void registerCallbacks() {
        if (mCallbacksRegistered) {
            return;
        }
        mCallbacksRegistered = true;
        // Registered on the first add, with recursive set to false, so only fragments held
        // directly by the activity's fragment manager are reported.
        mActivity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle savedInstanceState) {
                // Only pages of this stack are placed. This catches views that are created during
                // addFragment's commit.
                if (f instanceof BaseFragment && mFragments.contains(f)) {
                    attachView((BaseFragment) f, v);
                }
            }
        }, false);
    }

    /**
     * A back page goes into the stacking view just beneath the top page, which is dragged away to
     * show it. A top page that still sits in its container moves over it into the stacking view,
     * keeping the offset of the view that held it.
     */
    private void attachView(BaseFragment fragment, View view) {
        // A view that already has a parent has been placed, so adding it again (which addView
        // rejects) is skipped.
        if (view.getParent() != null) {
            return;
        }
        ViewGroup container = mContainers.get(fragment);
        if (mBackFragments.contains(fragment)) {
            FragmentViewContainer stack = ensureContainer();
            // The back page was inserted one below the end of the list, so the last entry is still
            // the page it must sit under. With an empty stack, that entry is the back page itself,
            // and the top != view check skips the swap.
            View top = mFragments.get(mFragments.size() - 1).getView();
            if (top != null && top != view && top.getParent() != stack && stack.getChildCount() > 0) {
                View holder = stack.getChildAt(stack.getChildCount() - 1);
                moveView(top, stack);
                top.setY(holder.getY());
                holder.setY(0);
            }
            // Children drawn later sit on top, so inserting at the top page's index puts the back
            // page directly beneath it; if the top is not in the stack, the back page is appended.
            int index = top != null && top.getParent() == stack ? stack.indexOfChild(top) : stack.getChildCount();
            stack.addView(view, index, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return;
        }
        // A page with no recorded container goes into the stacking view.
        moveView(view, container == null ? ensureContainer() : container);
    }

    private static void moveView(View view, ViewGroup to) {
        // The view is detached first, because addView refuses a view that still has a parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        to.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void addFragment(BaseFragment fragment, ViewGroup container, int index) {
        if (fragment == null) {
            return;
        }
        // Must happen before the commit so that a view created inside commitNow is seen by the
        // callback.
        registerCallbacks();
        fragment.setCoverFragmentManager(this);
        // The container and the list entry are recorded before the commit, because the callback
        // checks mFragments and attachView reads mContainers.
        if (container != null) {
            mContainers.put(fragment, container);
        } else {
            ensureContainer();
        }
        mFragments.add(index, fragment);
        // The fragment is added without a container id, so the fragment manager places its view
        // nowhere; attachView does that. The tag is the fragment's hashCode as a string.
        mActivity.getSupportFragmentManager().beginTransaction().add(fragment, String.valueOf(fragment.hashCode()))
                .commitNowAllowingStateLoss();
        // If the callback already placed the view, it now has a parent and attachView returns at
        // once.
        if (fragment.getView() != null) {
            attachView(fragment, fragment.getView());
        }
    }

    public void startFragment(BaseFragment fragment) {
        startFragment(fragment, null);
    }

    /**
     * Puts the page on top of the stack. Its view goes into the container when one is given.
     */
    public void startFragment(BaseFragment fragment, ViewGroup container) {
        addFragment(fragment, container, mFragments.size());
    }

    public void startFragmentForResult(BaseFragment fragment, int requestCode) {
        if (fragment == null) {
            return;
        }
        fragment.setRequestCode(requestCode);
        // The target is whichever page is on top now; with an empty stack there is no target, and
        // the result is never delivered.
        BaseFragment top = getTopFragment();
        if (top != null) {
            mResultTargets.put(fragment, top);
        }
        startFragment(fragment);
    }

    /**
     * Puts the page on top and closes every page that was there before.
     */
    public void startFragmentClearTop(BaseFragment fragment, ViewGroup container) {
        // The snapshot is taken first so the new page is not among the pages removed.
        ArrayList<BaseFragment> old = new ArrayList<BaseFragment>(mFragments);
        // The new page is added before the old ones go, so the stack is never empty and
        // destroyFragment does not finish the activity midway.
        startFragment(fragment, container);
        for (BaseFragment f : old) {
            removeFragment(f);
        }
    }

    /**
     * Puts the page just behind the top page.
     */
    public void addFragmentBack(BaseFragment fragment, ViewGroup container) {
        if (fragment == null) {
            return;
        }
        mBackFragments.add(fragment);
        // Inserted one below the end, for example [A, B] becomes [A, X, B]; with an empty stack,
        // max gives index 0 and X becomes the only page.
        addFragment(fragment, container, Math.max(0, mFragments.size() - 1));
    }

    /**
     * Makes the page the bottom page of the activity, in the activity's content.
     */
    public void setFragment(BaseFragment fragment) {
        FrameLayout content = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Index 0 makes it the bottom page, placed in the window's content view.
        addFragment(fragment, content, 0);
    }

    public void replaceFragment(BaseFragment oldFragment, BaseFragment newFragment) {
        if (newFragment == null) {
            return;
        }
        int index = mFragments.indexOf(oldFragment);
        ViewGroup container = oldFragment == null ? null : mContainers.get(oldFragment);
        // The new page goes right above the old one in the old page's container, then the old page
        // is removed. For example, replacing B in [A, B, C] gives [A, B, X, C] and then [A, X, C].
        // If the old page is not in the stack, the new one goes on top and nothing is removed.
        addFragment(newFragment, container, index < 0 ? mFragments.size() : index + 1);
        if (index >= 0) {
            removeFragment(oldFragment);
        }
    }

    public void finishFragment(BaseFragment fragment) {
        finishFragment(fragment, true);
    }

    /**
     * Closes the page at once. Closing the last page finishes the activity when finishActivity is
     * set.
     */
    public void finishFragment(BaseFragment fragment, boolean finishActivity) {
        if (fragment == null || !mFragments.contains(fragment)) {
            return;
        }
        // Here the last page stays in the list while the activity finishes. With finishActivity
        // false, it goes through removeFragment, and destroyFragment finishes the activity once
        // the list is empty.
        if (mFragments.size() == 1 && finishActivity) {
            mActivity.finish();
            return;
        }
        removeFragment(fragment);
    }

    /**
     * Closes the top page with its back animation; any other page closes at once.
     */
    public void finishFragmentWithAnimation(BaseFragment fragment) {
        if (fragment == null || !mFragments.contains(fragment)) {
            return;
        }
        // Animation needs a page beneath to reveal and a view inside the stacking view for the
        // container's onBackPress to move.
        if (fragment == getTopFragment() && mFragments.size() > 1 && mContainer != null
                && fragment.getView() != null && fragment.getView().getParent() == mContainer) {
            mContainer.onBackPress();
            return;
        }
        finishFragment(fragment);
    }

    private void removeFragment(BaseFragment fragment) {
        View view = fragment.getView();
        if (view != null && view.getParent() == mContainer && mContainer != null) {
            // The container destroys the page through onDestroy(View) and shows the pages beneath.
            mContainer.removeViewInLayout(view);
            mContainer.invalidate();
        } else {
            // The view sits in its own container, has not been created, or there is no stacking
            // view, so the page is destroyed right here.
            destroyFragment(fragment);
        }
    }

    private void destroyFragment(BaseFragment fragment) {
        // remove returns false for a page already gone, so a second destroy of the same page (for
        // example from the container's onDestroy) does nothing.
        if (!mFragments.remove(fragment)) {
            return;
        }
        mBackFragments.remove(fragment);
        View view = fragment.getView();
        ViewGroup container = mContainers.remove(fragment);
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // The view is detached above, before the transaction. If the synchronous removal throws,
        // the error is logged and the removal is queued instead.
        try {
            mActivity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        } catch (Throwable e) {
            LogUtil.e(e);
            mActivity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        // The result is read from the closing page and sent only if the page that started it is
        // still in the stack.
        BaseFragment target = mResultTargets.remove(fragment);
        if (target != null && mFragments.contains(target)) {
            target.onFragmentResult(fragment.getRequestCode(), fragment.getResultCode(), fragment.getResultData());
        }
        // The activity finishes once the stack is empty, unless it is already finishing.
        if (mFragments.isEmpty() && !mActivity.isFinishing()) {
            mActivity.finish();
        }
        // The page left alone returns from the stacking view to its own container.
        BaseFragment last = mFragments.size() == 1 ? mFragments.get(0) : null;
        if (last != null && last.getView() != null && mContainers.get(last) != null
                && last.getView().getParent() != mContainers.get(last)) {
            moveView(last.getView(), mContainers.get(last));
        }
    }

    @Override
    public BaseFragment getTopFragment() {
        return mFragments.isEmpty() ? null : mFragments.get(mFragments.size() - 1);
    }

    @Override
    public int getFragmentCount() {
        return mFragments.size();
    }

    public int indexOfFragment(BaseFragment fragment) {
        return mFragments.indexOf(fragment);
    }

    @Override
    public View getFragmentView(int indexFromTop) {
        BaseFragment fragment = getFragmentByLastIndex(indexFromTop);
        return fragment == null ? null : fragment.getView();
    }

    @Override
    public BaseFragment getFragmentByLastIndex(int indexFromTop) {
        // Converts a top-based index: with 3 pages, 0 gives index 2 (the top), and 3 gives -1,
        // which returns null.
        int index = mFragments.size() - 1 - indexFromTop;
        return index < 0 || index >= mFragments.size() ? null : mFragments.get(index);
    }

    @Override
    public boolean isContainerNull() {
        // An empty stack also counts as true.
        return mFragments.isEmpty() || mContainers.get(mFragments.get(0)) == null;
    }

    @Override
    public boolean isContainTopFragment() {
        BaseFragment top = getTopFragment();
        return top != null && top.getView() != null && top.getView().getParent() == mContainer;
    }

    @Override
    public void setAnimating(boolean animating) {
        // Only the current top page is told about the animation state.
        mAnimating = animating;
        BaseFragment top = getTopFragment();
        if (top != null) {
            top.setIsAnimating(animating);
        }
    }

    @Override
    public void onDestroy(View v) {
        // A copy is iterated because destroyFragment changes mFragments; only the first page whose
        // view is v is destroyed.
        for (BaseFragment fragment : new ArrayList<BaseFragment>(mFragments)) {
            if (fragment.getView() == v) {
                destroyFragment(fragment);
                return;
            }
        }
    }

    @Override
    public void onDestroy(int indexFromBottom) {
        // Out-of-range indexes are ignored.
        if (indexFromBottom >= 0 && indexFromBottom < mFragments.size()) {
            destroyFragment(mFragments.get(indexFromBottom));
        }
    }

    public boolean onBackPress() {
        BaseFragment top = getTopFragment();
        if (top == null) {
            return false;
        }
        // The page gets the first chance to handle back; then a running animation swallows it.
        if (top.onBackPress()) {
            return true;
        }
        if (mAnimating) {
            return true;
        }
        // A page with something beneath it is closed with animation.
        if (mFragments.size() > 1) {
            finishFragmentWithAnimation(top);
            return true;
        }
        // The last page is not closed here; false leaves back to the caller.
        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key and touch events go only to the top page and return false when the stack is empty.
        BaseFragment top = getTopFragment();
        return top != null && top.dispatchKeyEvent(event);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        BaseFragment top = getTopFragment();
        return top != null && top.dispatchTouchEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment top = getTopFragment();
        return top != null && top.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        BaseFragment top = getTopFragment();
        return top != null && top.onKeyUp(keyCode, event);
    }

    public void startActivityForResult(BaseFragment fragment, Intent intent, int requestCode) {
        mActivityResultTargets.put(requestCode, fragment);
        mActivity.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseFragment fragment = mActivityResultTargets.get(requestCode);
        // The entry is removed before delivery, so each request code is answered at most once, and
        // not at all if its page has closed.
        mActivityResultTargets.remove(requestCode);
        if (fragment != null && mFragments.contains(fragment)) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // A copy is iterated so a page may change the stack from inside its callback.
        for (BaseFragment fragment : new ArrayList<BaseFragment>(mFragments)) {
            fragment.onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    public void setGuestureEnable(boolean enable) {
        mGestureEnable = enable;
        // The flag is stored even without a container, so ensureContainer can apply it later.
        if (mContainer != null) {
            mContainer.enableGesture(enable);
        }
    }

    public void setGuestEnable(boolean enable) {
        setGuestureEnable(enable);
    }

    public void enableScrollY(boolean enable, boolean isScrollV2Top) {
        // Builds the stacking view if needed before passing the setting on.
        ensureContainer().enableScrollY(enable, isScrollV2Top);
    }

    public boolean isEnableScrollY() {
        // False while no container has been built.
        return mContainer != null && mContainer.isEnableScrollV();
    }

    public void setNightView(View view) {
        mNightView = view;
        if (mContainer != null) {
            mContainer.setNightView(view);
        }
    }

    public void setStatusBarMode(boolean darkMode) {
        StatusBarUtil.setStatusBarMode(mActivity, darkMode);
    }

    /** The fragment manager runs the pages' own lifecycle; these keep the activity's calls. */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /**
     * Forgets every page and pending result target, so an activity result arriving afterwards
     * finds no page and is dropped.
     */
    public void onDestroy() {
        mFragments.clear();
        mContainers.clear();
        mBackFragments.clear();
        mResultTargets.clear();
        mActivityResultTargets.clear();
    }
}
