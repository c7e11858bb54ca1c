package com.torbedor.iReader.ui.fragment.base;

import android.view.View;

/**
 * What a FragmentViewContainer asks of the manager whose pages it shows. Indexes passed to
 * getFragmentView and getFragmentByLastIndex count from the top page (0) down; onDestroy(int)
 * counts from the bottom page (0) up.
 */
public interface CoverFragmentStateListener {
    BaseFragment getTopFragment();

    int getFragmentCount();

    View getFragmentView(int indexFromTop);

    BaseFragment getFragmentByLastIndex(int indexFromTop);

    /** True when the bottom page has no container of its own and lives in the stacking view. */
    boolean isContainerNull();

    /** True when the top page's view is a child of the stacking view. */
    boolean isContainTopFragment();

    void setAnimating(boolean animating);

    /** The page whose view is v is closing: it leaves the stack. */
    void onDestroy(View v);

    void onDestroy(int indexFromBottom);
}
