/*
 * A base RecyclerView view holder that keeps the context, root view, bound position and a
 * note-item click listener for subclasses. Subclasses override the empty hooks for view lookup,
 * binding, unbinding and coloring.
 */
package com.torbedor.ReadComponent.ReadModule.Catalog.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.ReadComponent.ReadModule.Catalog.listener.IOnNoteItemClickListener;

public class BaseHolder<T> extends RecyclerView.ViewHolder {
    
    protected Context                     mContext;
    protected View                        mView;
    protected int                         mPosition;
    protected IOnNoteItemClickListener    mOnItemClickListener;

    public BaseHolder(Context context, View view){
        super(view);
        mContext = context;
        mView = view;
        // This runs inside the constructor, so a subclass override executes before the subclass's
        // own field initializers and constructor body. Any field a subclass initializes in its
        // declaration would overwrite what its override assigned here.
        createHolder(view);
    }

    protected void createHolder(View rootView) {
    };

    public void bindHolder(T data, int position) {
        mPosition = position;
    };

    public void unBindHolder() {
    };

    public void setOnItemClickListener(IOnNoteItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    protected void configColor() {
    }
}
