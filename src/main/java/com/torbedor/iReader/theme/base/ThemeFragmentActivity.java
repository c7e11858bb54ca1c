/*
 * Installs a ThemeLayoutInflaterFactory as the Factory2 of the activity's LayoutInflater during
 * onCreate, so layouts inflated afterwards go through it, and registers the activity with the
 * ThemeManager singleton. On a theme change the factory re-themes its views and the status bar
 * mode is reset. getLayoutInflater returns the stored inflater once it is set, and onDestroy
 * unregisters and empties the factory. The addThemeView methods use mFactory, so they must only be
 * called after onCreate.
 */
package com.torbedor.iReader.theme.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.torbedor.iReader.theme.listener.ThemeChangeListener;
import com.torbedor.iReader.theme.loader.ThemeLayoutInflaterFactory;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StatusBarHelper;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.statusbar.StatusBarUtil;

import java.lang.reflect.Field;

@SuppressLint("Registered")
public class ThemeFragmentActivity extends AppCompatActivity implements ThemeChangeListener {

    private LayoutInflater mInflater;

    private ThemeLayoutInflaterFactory mFactory;

    public void addThemeView(View tempView, String type, int mode) {
        mFactory.addThemeView(this, tempView, type, mode);
    }

    @NonNull
    @Override
    public LayoutInflater getLayoutInflater() {
        // Before onCreate assigns mInflater this falls through to the default inflater, which is
        // what onCreate's own call picks up.
        if (mInflater != null) {
            return mInflater;
        }
        return super.getLayoutInflater();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.time("ThemeFragmentActivity 1");
        ThemeManager.getInstance().attach(this);
        mInflater = getLayoutInflater();
        // The inflater's current Factory2 is passed to the new factory's constructor before it is
        // replaced below.
        mFactory = new ThemeLayoutInflaterFactory(mInflater, mInflater.getFactory2());
        try {
            // 重置mFactorySet，以便替换已设置的Factory2
            Field field = LayoutInflater.class.getDeclaredField("mFactorySet");
            field.setAccessible(true);
            // super.onCreate runs first and AppCompatActivity may already have set its own
            // Factory2 there; clearing mFactorySet keeps setFactory2 from throwing
            // IllegalStateException, and any failure is only logged.
            field.setBoolean(mInflater, false);
            mInflater.setFactory2(mFactory);
            Util.setField(mInflater, "mFactory2", mFactory);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        LogUtil.time("ThemeFragmentActivity 2");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThemeManager.getInstance().detach(this);
        mFactory.clear();
    }


    @Override
    public void onThemeChanged(boolean isNightTheme) {
        mFactory.applyTheme(isNightTheme);
        // After the factory has re-themed its views, the status bar mode is set again from
        // StatusBarHelper.needAddStatusCover().
        StatusBarUtil.setStatusBarMode(this, StatusBarHelper.needAddStatusCover());
    }


    public void setlayoutInflater(LayoutInflater mInflater) {
        this.mInflater = mInflater;
    }

    public void addThemeView(ThemeChangeListener t) {
        mFactory.addThemeView(t);
    }


}
