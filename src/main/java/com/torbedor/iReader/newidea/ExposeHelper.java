/*
 * Decides which RecyclerView items, or children of a ListenerScrollView's content, are visible
 * past a set fraction and reports them. It can also walk each reported view's descendants and
 * report those tagged with an ExposeTag. setRecyclerViewExposeListener stores the list and
 * listener and hooks scroll events to handleCurrentVisibleItems. That method finds the visible
 * position range for the layout manager type and passes each item view to exposeView. The
 * scroll-view path is similar: setScrollViewExposeListener runs one pass at once and then one per
 * scroll change. Each check reuses one shared Rect, and child reporting works only after both tag
 * ids and a ChildExposeListener have been set.
 */
package com.torbedor.iReader.newidea;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.ui.view.widget.ListenerScrollView;

public class ExposeHelper {
    /**
     * View tag key under which a descendant carries its ExposeTag; while zero, descendant
     * reporting is skipped entirely.
     */
    @IdRes
    private int tagId;
    /**
     * View tag key for an optional per-child ChildExposeListener; while zero, descendant reporting
     * is skipped even if children carry callbacks.
     */
    @IdRes
    private int tagCallbackId;
    /**
     * Scratch rectangle shared by every visibility check. It is reset before each use and handed
     * on to exposeChildren, which overwrites it.
     */
    private final Rect visibleRect = new Rect();

    private RecyclerView recyclerView;
    private ListenerScrollView scrollView;

    private boolean isCanExpose = true;
    private boolean isNeedCheckAllChildVisibleState = false;
    /**
     * A view counts as exposed only when its visible height and width both strictly exceed this
     * fraction of its measured size; for a 200 px tall item at 0.5 that means more than 100 px on
     * screen.
     */
    private float holderVisiblePercent = 0.5f;
    private float childVisiblePercent = 0.5f;

    private ExposeListener exposeListener;
    private ChildExposeListener childExposeListener;

    public interface ExposeListener {
        void onExpose(View view, int position);
    }

    public interface ExposeTag {
    }

    /**
     * A ViewHolder implementing this that returns true from needExposeBySelf receives
     * onHolderExpose, and the helper-wide ExposeListener is then not called for it.
     */
    public interface HolderExposeListener {
        void onHolderExpose(@NonNull View view);

        boolean needExposeBySelf();
    }

    public interface ChildExposeListener {
        void onChildExpose(@NonNull View view, @NonNull ExposeTag tag);
    }

    /**
     * Walks every descendant of item depth first and reports each one tagged with an ExposeTag
     * that passes childVisiblePercent. A callback stored on the child under tagCallbackId wins
     * over the helper-wide listener. The guards still require the helper-wide listener to be set,
     * even when every child has its own.
     */
    private void exposeChildren(View item, Rect rect) {
        if (!(item instanceof ViewGroup))
            return;

        if (tagId == 0)
            return;

        if (tagCallbackId == 0 || childExposeListener == null)
            return;

        if (rect == null)
            return;

        ViewGroup group = (ViewGroup) item;
        int childCount = group.getChildCount();
        for (int loopIndex = 0; loopIndex < childCount; loopIndex++) {
            View child = group.getChildAt(loopIndex);
            Object tag = child.getTag(tagId);
            if (tag instanceof ExposeHelper.ExposeTag) {
                // Cleared so one child's test never reads the bounds left by its sibling.
                rect.set(0, 0, 0, 0);
                boolean isExposeChild = child.isShown() && child.getGlobalVisibleRect(rect) &&
                        rect.height() > child.getMeasuredHeight() * childVisiblePercent &&
                        rect.width() > child.getMeasuredWidth() * childVisiblePercent;
                if (isExposeChild) {
                    Object callback = child.getTag(tagCallbackId);
                    if (callback instanceof ChildExposeListener) {
                        ((ChildExposeListener) callback).onChildExpose(child, (ExposeTag) tag);
                    } else {
                        if (childExposeListener != null) {
                            childExposeListener.onChildExpose(child, (ExposeTag) tag);
                        }
                    }
                }
            }

            // Recursion runs for every child, tagged or not, and whether or not it was visible, so
            // nested tagged views are still reached.
            exposeChildren(child, rect);
        }
    }

    /**
     * Reduces per-span positions to one inclusive range: the smallest first position and the
     * largest last position. For first {3,1,2} and last {7,9,8} it returns {1,9}. Both arrays must
     * be non-empty.
     */
    private int[] mergeSpanRange(int[] firstSpanRange, int[] lastSpanRange) {
        int min = firstSpanRange[0];
        int max = lastSpanRange[0];
        for (int loopIndex = 1; loopIndex < firstSpanRange.length; loopIndex++) {
            if (min > firstSpanRange[loopIndex]) {
                min = firstSpanRange[loopIndex];
            }
        }
        for (int loopIndex = 1; loopIndex < lastSpanRange.length; loopIndex++) {
            if (max < lastSpanRange[loopIndex]) {
                max = lastSpanRange[loopIndex];
            }
        }
        return new int[]{min, max};
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so this gives the same range the linear
     * branch would. The caller tests for the grid type first.
     */
    private int[] gridVisibleRange(GridLayoutManager layoutManager) {
        return new int[]{
                layoutManager.findFirstVisibleItemPosition(),
                layoutManager.findLastVisibleItemPosition()
        };
    }

    private int[] linearVisibleRange(LinearLayoutManager layoutManager) {
        return new int[]{
                layoutManager.findFirstVisibleItemPosition(),
                layoutManager.findLastVisibleItemPosition()
        };
    }

    /**
     * Each array holds one entry per span, as the find...Positions calls require.
     */
    private int[] staggeredVisibleRange(StaggeredGridLayoutManager layoutManager) {
        int[] first = new int[layoutManager.getSpanCount()];
        int[] last = new int[layoutManager.getSpanCount()];
        layoutManager.findFirstVisibleItemPositions(first);
        layoutManager.findLastVisibleItemPositions(last);
        return mergeSpanRange(first, last);
    }

    /**
     * Reports a visible item whose visible part passes holderVisiblePercent in both directions.
     * The descendant walk below runs for any visible item, even when isCanExpose is false or the
     * fraction test failed. It reads the recyclerView field, so it serves only the RecyclerView
     * path.
     */
    private void exposeView(View view, int position) {
        visibleRect.set(0, 0, 0, 0);

        boolean isVisible = view != null &&
                view.getVisibility() == View.VISIBLE &&
                view.isShown() &&
                view.getGlobalVisibleRect(visibleRect);
        if (!isVisible) return;

        boolean isHeightOk = visibleRect.height() > (view.getMeasuredHeight() * holderVisiblePercent);
        boolean isWidthOk = visibleRect.width() > (view.getMeasuredWidth() * holderVisiblePercent);
        boolean isPercentSatisfy = isHeightOk && isWidthOk;

        if (isCanExpose && isPercentSatisfy) {
            if ((recyclerView.getChildViewHolder(view) instanceof HolderExposeListener) &&
                    ((HolderExposeListener) recyclerView.getChildViewHolder(view)).needExposeBySelf()) {
                ((HolderExposeListener) recyclerView.getChildViewHolder(view)).onHolderExpose(view);
            } else {
                exposeListener.onExpose(view, position);
            }
        }

        if (isNeedCheckAllChildVisibleState) {
            exposeChildren(view, visibleRect);
        }
    }

    /**
     * Scroll-view counterpart of exposeView. Only visibility and width are tested (no isShown, no
     * height check), and the position passed on is the child's index in the content container.
     */
    private void exposeScrollChild(View view, int position) {
        visibleRect.set(0, 0, 0, 0);
        boolean isVisible = view != null &&
                view.getVisibility() == View.VISIBLE &&
                view.getGlobalVisibleRect(visibleRect);

        if (!isVisible) return;

        boolean isWidthOk = visibleRect.width() > view.getMeasuredWidth() * holderVisiblePercent;

        if (isCanExpose && isWidthOk) {
            exposeListener.onExpose(view, position);
        }

        if (isNeedCheckAllChildVisibleState) {
            exposeChildren(view, visibleRect);
        }
    }

    /**
     * Runs one exposure pass over the items the layout manager reports as visible, first to last
     * inclusive. The early returns skip the pass while the list is hidden or off screen. Any
     * exception is logged and ends the pass, so items after the failing one go unreported this
     * time.
     */
    public void handleCurrentVisibleItems() {
        if (recyclerView == null) return;

        if (recyclerView.getVisibility() != View.VISIBLE) return;

        if (!recyclerView.isShown()) return;

        if (!recyclerView.getGlobalVisibleRect(visibleRect)) return;

        try {
            int firstPosition;
            int lastPosition;
            int[] position = null;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                position = gridVisibleRange((GridLayoutManager) layoutManager);
            } else if (layoutManager instanceof LinearLayoutManager) {
                position = linearVisibleRange((LinearLayoutManager) layoutManager);
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                position = staggeredVisibleRange((StaggeredGridLayoutManager) layoutManager);
            }

            // Stays null when the layout manager is none of the three handled types, and then
            // nothing is reported.
            if (position == null || position.length < 2) return;

            firstPosition = position[0];
            lastPosition = position[1];

            for (int loopIndex = firstPosition; loopIndex <= lastPosition; loopIndex++) {
                View view = layoutManager.findViewByPosition(loopIndex);
                exposeView(view, loopIndex);
            }
        } catch (Exception e) {
            LogUtil.e("ExposeRecyclerViewUtil   " + e.getMessage());
        }
    }

    /**
     * Treats the scroll view's first child as the container whose direct children are the
     * reportable items. If that child is not a ViewGroup, the cast fails and the error is only
     * logged.
     */
    public void handleScrollViewCurrentVisibleItems() {
        if (scrollView == null) return;

        if (scrollView.getVisibility() != View.VISIBLE) return;

        if (!scrollView.isShown()) return;

        if (!scrollView.getGlobalVisibleRect(visibleRect)) return;

        try {
            ViewGroup vg = (ViewGroup) scrollView.getChildAt(0);
            for (int loopIndex = 0; loopIndex < vg.getChildCount(); loopIndex++) {
                View view = vg.getChildAt(loopIndex);
                exposeScrollChild(view, loopIndex);
            }
        } catch (Exception e) {
            LogUtil.e("ExposeRecyclerViewUtil   " + e.getMessage());
        }
    }

    public void setChildViewExpose(ChildExposeListener listener) {
        childExposeListener = listener;
    }

    public void setChildViewIsVisiblePercent(float visiblePercent) {
        childVisiblePercent = visiblePercent;
    }

    public void setHolderViewIsVisiblePercent(float visiblePercent) {
        holderVisiblePercent = visiblePercent;
    }

    public void setIsCanExpose(boolean isCanExpose) {
        this.isCanExpose = isCanExpose;
    }

    public void setIsNeedCheckAllChildVisibleState(boolean isNeedCheckAllChildVisibleState) {
        this.isNeedCheckAllChildVisibleState = isNeedCheckAllChildVisibleState;
    }

    /**
     * The list and listener are stored before the early returns, so handleCurrentVisibleItems can
     * still be called by hand. The scroll listener is attached only if the list is visible right
     * now. Each call adds another listener, and each one triggers its own pass.
     */
    public void setRecyclerViewExposeListener(RecyclerView recyclerView, ExposeListener listener) {
        exposeListener = listener;
        this.recyclerView = recyclerView;

        if (recyclerView == null) return;

        if (recyclerView.getVisibility() != View.VISIBLE) return;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // These are the three RecyclerView scroll states, so every state change triggers a
                // pass.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        || newState == RecyclerView.SCROLL_STATE_DRAGGING
                        || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    handleCurrentVisibleItems();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A pass also runs on every scroll offset change, so its cost grows with the
                // visible items and their descendants.
                handleCurrentVisibleItems();
            }
        });
    }

    /**
     * Unlike the RecyclerView variant, this runs one pass immediately and then one per scroll
     * change.
     */
    public void setScrollViewExposeListener(ListenerScrollView scrollView, ExposeListener listener) {
        exposeListener = listener;
        this.scrollView = scrollView;

        if (scrollView == null) return;

        if (scrollView.getVisibility() != View.VISIBLE) return;

        handleScrollViewCurrentVisibleItems();

        this.scrollView.setScrollListener(new ListenerScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(View webView, int l, int t, int oldl, int oldt) {
                handleScrollViewCurrentVisibleItems();
            }
        });
    }

    /**
     * Both this id and the tag id must be non-zero before exposeChildren does anything.
     */
    public void setTagCallBackId(@IdRes int $isCallBackId) {
        this.tagCallbackId = $isCallBackId;
    }

    public void setTagId(@IdRes int tagId) {
        this.tagId = tagId;
    }
}
