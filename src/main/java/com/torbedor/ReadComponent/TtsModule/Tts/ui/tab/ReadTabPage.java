/*
 * Tab page model holding a title and either a RecyclerView or a plain container view, plus page,
 * total and section values that callers set and read. Every RecyclerView constructor goes through
 * setupRecyclerView, which wraps the given adapter in TTSRecyclerViewAdapter and creates a
 * full-size RecyclerView when none is passed. The ViewGroup constructor leaves recyclerView null,
 * so the adapter accessors only work on RecyclerView tabs.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.ui.tab;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.TTSRecyclerViewAdapter;

/**
 * TAB 页，持有 RecyclerView 或容器视图
 */

public class ReadTabPage {
    /**
     * Public, and also reachable through the getter and setter; no code here changes it on its
     * own.
     */
    public int totalDataCount = 0;
    private ViewGroup containerView;
    private RecyclerView recyclerView;
    private final Context context;
    /**
     * totalPage and currentPage are only stored, and nothing in this class updates them when data
     * changes.
     */
    private int totalPage = 0;
    private int currentPage = 0;//当前页码
    private String title;
    private int section;

    public ReadTabPage(Context context, String title) {
        this(context, title, (RecyclerView) null, null);
    }

    public ReadTabPage(Context context, String title, RecyclerView.Adapter adapter) {
        this(context, title, (RecyclerView) null, adapter);
    }


    /**
     * The adapter is always wrapped, even when it is null, so the RecyclerView always holds a
     * TTSRecyclerViewAdapter.
     */
    private void setupRecyclerView(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        if (recyclerView == null) {
            this.recyclerView = new RecyclerView(context);
            this.recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            this.recyclerView = recyclerView;
        }
        TTSRecyclerViewAdapter recyclerViewAdapter = new TTSRecyclerViewAdapter(adapter);
        this.recyclerView.setAdapter(recyclerViewAdapter);
        // LinearLayoutManager built from only a context lays items out vertically.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        this.recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.recyclerView.setItemAnimator(null);//屏蔽动画
    }

    public ReadTabPage(Context context, String title, RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        this.title = title;
        // The context must be assigned before setupRecyclerView, because that method creates the
        // RecyclerView and its layout manager from it.
        this.context = context;
        setupRecyclerView(recyclerView, adapter);
    }

    public ReadTabPage(Context context, String title, RecyclerView recyclerView) {
        this(context, title, recyclerView, null);
    }

    public ReadTabPage(Context context, String title, ViewGroup containerView) {
        this.title = title;
        this.context = context;
        this.containerView = containerView;
    }

    public ViewGroup getContainerView() {
        return containerView;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public RecyclerView.Adapter getRealAdapter() {
        // Throws NullPointerException on a container-view tab, and ClassCastException if the
        // RecyclerView's adapter was replaced with one that is not a TTSRecyclerViewAdapter.
        return ((TTSRecyclerViewAdapter) getRecyclerView().getAdapter()).getInnerAdapter();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public int getSection() {
        return section;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalDataCount() {
        return totalDataCount;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void notifyDataChanged() {
        // Notifies the wrapping adapter, not the inner one. On a container-view tab this does
        // nothing.
        if (getRecyclerView() != null && getRecyclerView().getAdapter() != null) {
            getRecyclerView().getAdapter().notifyDataSetChanged();
        }
    }

    public void setCurrentPage(int val) {
        currentPage = val;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalDataCount(int val) {
        totalDataCount = val;
    }

    public void setTotalPage(int val) {
        totalPage = val;
    }
}
