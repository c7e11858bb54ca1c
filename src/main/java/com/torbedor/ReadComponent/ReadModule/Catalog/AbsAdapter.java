/*
 * Base list adapter that keeps its own copy of the items, plus an inflater and font color for
 * subclasses. getCount, getItem and getItemId read that copy, and setDatas replaces its contents
 * in place.
 */
package com.torbedor.ReadComponent.ReadModule.Catalog;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.torbedor.iReader.app.AppState;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsAdapter extends BaseAdapter {
    protected int mFontColor;
    protected List mObjects;
    protected LayoutInflater mInflater;

    public AbsAdapter(List objects, int fontColor) {
        // The items are copied into a new list, so later changes to the caller's list do not reach
        // the adapter until setDatas is called.
        this.mObjects = new ArrayList<Object>();
        if (objects != null) {
            mObjects.clear();
            mObjects.addAll(objects);
        }

        this.mInflater = (LayoutInflater) AppState.getAppContext().getSystemService("layout_inflater");
        this.mFontColor = fontColor;
    }

    public void clear() {
        if (this.mObjects != null) {
            this.mObjects.clear();
        }
    }

    public int getCount() {
        return this.mObjects == null ? 0 : this.mObjects.size();
    }

    /**
     * Returns the live internal list, so edits made through it change what the adapter shows.
     */
    public List getDatas() {
        return this.mObjects;
    }

    public Object getItem(int position) {
        return this.mObjects == null ? null : this.mObjects.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public boolean remove(Object object) {
        return this.mObjects.remove(object);
    }

    /**
     * A null list is ignored and the current items stay. Neither this nor clear or remove calls
     * notifyDataSetChanged; callers must do that.
     */
    public void setDatas(List list) {
        if (list != null) {
            this.mObjects.clear();
            this.mObjects.addAll(list);
        }

    }
}
