package com.torbedor.iReader.toolbar;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.Util;

/**
 * Finds the ZYToolbar of an activity or a fragment's view and joins it to its ToolbarCallback:
 * navigation and menu clicks go to the callback, which then fills the toolbar.
 */
public class ToolbarHelper {
    private ZYToolbar mToolbar;
    private ToolbarCallback mCallback;

    public ZYToolbar createActivityToolbar(Activity activity, ToolbarCallback callback) {
        View view = activity.findViewById(R.id.toolbar_layout_id);
        return bind(view, callback);
    }

    public ZYToolbar createFragmentToolbar(ToolbarCallback callback, View root) {
        View view = root == null ? null : root.findViewById(R.id.toolbar_layout_id);
        return bind(view, callback);
    }

    private ZYToolbar bind(View view, ToolbarCallback callback) {
        if (!(view instanceof ZYToolbar)) {
            return null;
        }
        mToolbar = (ZYToolbar) view;
        mCallback = callback;
        return mToolbar;
    }

    /**
     * Under a transparent status bar the toolbar is pushed down by the bar's height.
     */
    public void initToolbar(boolean immersive) {
        if (mToolbar == null) {
            return;
        }
        if (immersive) {
            mToolbar.setPadding(mToolbar.getPaddingLeft(), mToolbar.getPaddingTop() + Util.getStatusBarHeight(),
                    mToolbar.getPaddingRight(), mToolbar.getPaddingBottom());
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onNavigationClick(v);
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return mCallback.onToolMenuItemClick(item);
            }
        });
        mCallback.assembleToolbar();
    }
}
