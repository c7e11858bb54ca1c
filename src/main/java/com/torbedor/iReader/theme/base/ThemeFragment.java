/*
 * Gives a fragment its own copy of the activity's LayoutInflater with a ThemeLayoutInflaterFactory
 * installed as its Factory2, so views the fragment inflates go through that factory, and registers
 * the fragment with the ThemeManager singleton for theme changes. onAttach builds the inflater and
 * factory, onGetLayoutInflater hands that inflater to the fragment machinery, and onThemeChanged
 * forwards to the factory's applyTheme. Both addThemeView methods and onThemeChanged use mFactory,
 * so they need onAttach to have run first.
 */
package com.torbedor.iReader.theme.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.torbedor.iReader.theme.listener.ThemeChangeListener;
import com.torbedor.iReader.theme.loader.ThemeLayoutInflaterFactory;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;

import java.lang.reflect.Field;

public class ThemeFragment extends Fragment implements ThemeChangeListener {

    private LayoutInflater mInflater;

    private ThemeLayoutInflaterFactory mFactory;

    public void addThemeView(View tempView, String type, int mode) {
        mFactory.addThemeView(getActivity(), tempView, type, mode);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mInflater == null) {
            // cloneInContext gives a separate inflater, so installing the factory below leaves the
            // activity's inflater untouched; an inflater given earlier through setLayoutInflater
            // is kept and used without cloning.
            mInflater = LayoutInflater.from(activity).cloneInContext(activity);
        }

        if (mFactory == null) {
            mFactory = new ThemeLayoutInflaterFactory(mInflater, mInflater.getFactory2());
        }

        try {
            // 重置mFactorySet，以便替换已设置的Factory2
            Field field = LayoutInflater.class.getDeclaredField("mFactorySet");
            field.setAccessible(true);
            field.setBoolean(mInflater, false);
            // LayoutInflater.setFactory2 throws IllegalStateException once mFactorySet is true,
            // which is why the flag is cleared first; any failure here is only logged and
            // attaching goes on.
            mInflater.setFactory2(mFactory);
            Util.setField(mInflater, "mFactory2", mFactory);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        ThemeManager.getInstance().attach(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ThemeManager.getInstance().detach(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ThemeManager.getInstance().detach(this);
        // mFactory is emptied but kept, so the null check in a later onAttach reuses this same
        // factory object.
        mFactory.clear();
    }


    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        return mInflater;
    }


    @Override
    public void onThemeChanged(boolean isNightTheme) {
        mFactory.applyTheme(isNightTheme);
    }


    public void setLayoutInflater(LayoutInflater mInflater) {
        this.mInflater = mInflater;
    }

    public void addThemeView(ThemeChangeListener t) {
        mFactory.addThemeView(t);
    }

}
