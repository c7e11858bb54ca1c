/*
 * Builds the sticky header row in code when the list is constructed and, on attach, inserts it
 * into the list's parent just after the list, so it is drawn over the list's top rows. The header
 * starts hidden, and its public fields are the handles the list's owner uses to fill it in and
 * show it. Only a RelativeLayout or FrameLayout parent receives the header; with any other parent
 * it stays unattached and is never drawn.
 */
package com.torbedor.ReadComponent.ReadModule.Catalog.fastscroll.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The chapter list. It carries a sticky header row (the level-1 chapter the top rows belong to):
 * the list's owner sets its text, offset and visibility while scrolling. The header is laid over
 * the top of the list once the list sits in a FrameLayout or RelativeLayout.
 */
public class FastScrollRecyclerView extends RecyclerView {
    /**
     * Public so the list's owner can set the header's text, icon, offset and visibility directly
     * while it scrolls.
     */
    public RelativeLayout mRlStickyHeader;
    public TextView mTvHeaderTxt;
    public FrameLayout mFlExpandBtn;
    public ImageView mIvExpandBtn;

    public FastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createStickyHeader(context);
    }

    private void createStickyHeader(Context context) {
        // 20 dp turned into pixels: at density 2 this is 40 px on the left, 20 px on top and
        // bottom, and 0 on the right.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        mRlStickyHeader = new RelativeLayout(context);
        mRlStickyHeader.setPadding(padding, padding / 2, 0, padding / 2);
        // Hidden until the owner decides a level-1 chapter should be shown.
        mRlStickyHeader.setVisibility(View.GONE);

        mFlExpandBtn = new FrameLayout(context);
        // The button needs an id so the text view's LEFT_OF rule below has something to point at.
        mFlExpandBtn.setId(View.generateViewId());
        mIvExpandBtn = new ImageView(context);
        mFlExpandBtn.addView(mIvExpandBtn, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Full row height gives the button a tap area as tall as the header, while its icon stays
        // centred inside.
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRlStickyHeader.addView(mFlExpandBtn, btnParams);

        mTvHeaderTxt = new TextView(context);
        // Keeps the header one line tall, so long chapter titles do not change its height.
        mTvHeaderTxt.setSingleLine(true);
        RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The text takes the width left of the button, so a long title stops short of it instead
        // of running under it.
        txtParams.addRule(RelativeLayout.LEFT_OF, mFlExpandBtn.getId());
        txtParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mRlStickyHeader.addView(mTvHeaderTxt, txtParams);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Leaves when the header already has a parent, as on a second attach after a detach;
        // adding a view that already has a parent throws IllegalStateException.
        if (mRlStickyHeader.getParent() != null || !(getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) getParent();
        ViewGroup.LayoutParams params;
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // ALIGN_TOP needs the list's id; without one the header falls back to the parent's top
            // edge.
            if (getId() != View.NO_ID) {
                lp.addRule(RelativeLayout.ALIGN_TOP, getId());
            }
            params = lp;
        } else if (parent instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        } else {
            return;
        }
        // Index plus one puts the header right after the list in child order, so it is drawn on
        // top of the list.
        parent.addView(mRlStickyHeader, parent.indexOfChild(this) + 1, params);
    }
}
