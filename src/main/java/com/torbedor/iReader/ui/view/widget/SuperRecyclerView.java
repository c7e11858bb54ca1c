/*
 * Wraps whatever adapter is set in an inner adapter that places header views before its rows and
 * footer views after, translating positions and change events between the two numberings. Every
 * scroll event runs checkLoadMore, which calls the load-more listener once the last wrapped row is
 * visible and then holds further calls until notifyMoreFinish or setLoadingMore(false) clears the
 * flag; setIsNoMoreData(true) stops requests altogether.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A RecyclerView with header and footer views around its adapter's rows, that asks its
 * OnLoadMoreListener for more rows when the last row comes into view, unless it is already loading
 * or has been told there is no more data.
 */
public class SuperRecyclerView extends RecyclerView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Header views in display order; a header's index here is also part of its view type.
     */
    private final ArrayList<View> mHeaderViews = new ArrayList<View>();
    private final ArrayList<View> mFooterViews = new ArrayList<View>();
    private OnLoadMoreListener mLoadMoreListener;
    /**
     * True from a load-more request until the caller reports it done, so further scrolling
     * meanwhile does not ask again.
     */
    private boolean mLoadingMore;
    private boolean mNoMoreData;

    public SuperRecyclerView(Context context) {
        this(context, null);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    public void addHeaderView(View view) {
        // The wrapper reads both lists live on each count, type and create call.
        mHeaderViews.add(view);
    }

    public void addFooterView(View view) {
        mFooterViews.add(view);
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setLoadingMore(boolean loadingMore) {
        mLoadingMore = loadingMore;
    }

    public boolean isNoMoreData() {
        return mNoMoreData;
    }

    public void setIsNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
    }

    /**
     * A load-more request has finished; with success the rows changed.
     */
    public void notifyMoreFinish(boolean success) {
        mLoadingMore = false;
        if (success && getAdapter() != null) {
            // getAdapter returns the wrapper here, so the whole list including headers and footers
            // is redrawn.
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * The adapter is shown between the header and footer views; getAdapter returns the wrapper.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        // A null adapter stays null, which makes checkLoadMore return early.
        super.setAdapter(adapter == null ? null : new WrapAdapter(adapter));
    }

    private void checkLoadMore() {
        if (mLoadMoreListener == null || mLoadingMore || mNoMoreData || getAdapter() == null) {
            return;
        }
        // Other layout managers never trigger load-more, since only LinearLayoutManager and its
        // subclasses report the last visible position this way.
        if (!(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        // Triggers when the last visible position reaches the last inner row: with 2 headers, 10
        // rows and 1 footer the count is 13, so positions 11 and 12 qualify.
        if (last >= 0 && last >= getAdapter().getItemCount() - 1 - mFooterViews.size()) {
            mLoadingMore = true;
            mLoadMoreListener.onLoadMore();
        }
    }

    /**
     * Marks holders built from header or footer views so binding skips them.
     */
    private static class FixedHolder extends ViewHolder {
        FixedHolder(View itemView) {
            super(itemView);
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        /**
         * Header types are MIN_VALUE plus the header index and footer types MIN_VALUE+1000 plus
         * the footer index, so onCreateViewHolder recovers the view from the type alone.
         */
        private static final int TYPE_HEADER = Integer.MIN_VALUE;
        private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1000;
        private final Adapter mInner;

        WrapAdapter(Adapter inner) {
            mInner = inner;
            mInner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    // Inner positions are shifted by the header count: a change at inner position
                    // 3 with 2 headers is reported at 5.
                    notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + mHeaderViews.size(), itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + mHeaderViews.size(), itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // A move is reported as a full change rather than shifted.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mHeaderViews.size() + mInner.getItemCount() + mFooterViews.size();
        }

        @Override
        public int getItemViewType(int position) {
            int headers = mHeaderViews.size();
            if (position < headers) {
                return TYPE_HEADER + position;
            }
            // With 2 headers and 10 inner rows, position 12 gives inner index 10, past the rows,
            // so it becomes footer type MIN_VALUE+1000.
            int inner = position - headers;
            if (inner < mInner.getItemCount()) {
                return mInner.getItemViewType(inner);
            }
            return TYPE_FOOTER + inner - mInner.getItemCount();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + mHeaderViews.size()) {
                // A view can have only one parent, so the header is taken out of any previous one
                // before becoming the holder's item view.
                return new FixedHolder(detach(mHeaderViews.get(viewType - TYPE_HEADER)));
            }
            if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + mFooterViews.size()) {
                return new FixedHolder(detach(mFooterViews.get(viewType - TYPE_FOOTER)));
            }
            return mInner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (holder instanceof FixedHolder) {
                return;
            }
            // Bind positions are shifted back into the inner adapter's numbering.
            mInner.onBindViewHolder(holder, position - mHeaderViews.size());
        }

        private View detach(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return view;
        }
    }
}
