/*
 * Pages a list of ReadTabPage tabs in a ViewPager and uses each tab's own view as the page key.
 * instantiateItem adds the tab's container view, or its RecyclerView when there is no container,
 * and returns that same view. isViewFromObject compares by identity, and destroyItem removes the
 * view. Page titles come from each tab.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.torbedor.ReadComponent.TtsModule.Tts.ui.tab.ReadTabPage;

import java.util.List;

public class TabPagerAdapter extends PagerAdapter {
    private List<ReadTabPage> tabs;

    public TabPagerAdapter(List<ReadTabPage> items) {
        this.tabs = items;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return tabs != null ? tabs.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup view = tabs.get(position).getContainerView();
        // The view that is added is also the one returned, so destroyItem later removes exactly
        // that view.
        if (view == null) {
            container.addView(tabs.get(position).getRecyclerView());
            return tabs.get(position).getRecyclerView();
        } else {
            container.addView(view);
            return view;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    public List<ReadTabPage> getTabs() {
        return tabs;
    }
}
