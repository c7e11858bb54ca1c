/*
 * Hosts stacked book fragment views and, while vertical scroll switching is on, draws two tip
 * views that are not children: a loading tip beside a lone dragged view, and a next/previous tip
 * beside the top view when a second book sits beneath it. scrollVByTouch moves the top child's Y
 * as the user drags. animationEnd and closeScrollTip animate that Y after a release or a close
 * request, and drawChild reads it to place the tips and shift the view underneath. The superclass
 * flags mEnableScrollV and mIsScrollV2Top pick the mode and the direction, and mCloseTipForEnd
 * carries a close request from closeScrollTip to the next animationEnd.
 */
package com.torbedor.ReadComponent.ReadModule.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.FragmentViewContainer;

public class BookFragmentContainer extends FragmentViewContainer {

    /**
     * Both tips are inflated without a parent, so this class measures, lays out and draws them
     * itself.
     */
    View mScrollLoadingTip, mScrollPageTip;
    TextView mTxtScrollPageTip;
    /**
     * A fixed 48dp height, used as the snap distance after a release and as the minimum
     * loading-tip height.
     */
    int mScrollTipBarHeight;
    Paint mPaint;
    /**
     * Set by closeScrollTip while mTouchState is 1, so the next animationEnd rolls back to zero
     * instead of snapping to the tip; animationEnd clears it.
     */
    boolean mCloseTipForEnd;
    /**
     * Status bar height plus 50dp, the offset at which tips are drawn when the drag runs downward.
     */
    int mMarginTop;

    public BookFragmentContainer(Context context) {
        super(context);
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mScrollTipBarHeight = Util.dipToPixel(context.getResources(), 48);
        mScrollLoadingTip = inflater.inflate(R.layout.bookview_loadding, null);
        mScrollPageTip = inflater.inflate(R.layout.bookview_load_next_book, null);
        mTxtScrollPageTip = mScrollPageTip.findViewById(R.id.txt_load_book_tip);
        mMarginTop = Util.getStatusBarHeight() + Util.dipToPixel(50);
    }

    /**
     * Gives the loading tip full width and a height of absY, never less than the bar; with a 144px
     * bar, absY 30 yields 144 and absY 400 yields 400.
     */
    private void layoutScrollNextTip(int absY) {
        int this_h = absY;
        if (this_h < mScrollTipBarHeight) {
            this_h = mScrollTipBarHeight;
        }
        this.mScrollLoadingTip.layout(0, 0, getWidth(), this_h);
    }

    @Override
    protected void animationEnd(int duration, int newAnimTime) {
        // With one child, a release past half the bar snaps the child to exactly plus or minus one
        // bar; otherwise, or when a close was requested, it animates back to Y 0.
        if (mEnableScrollV && super.getChildCount() == 1) {
            final int scrollY = Math.round(getChildAt(getChildCount() - 1).getY());
            int offsetY;
            if (Math.abs(scrollY) > mScrollTipBarHeight / 2 && !mCloseTipForEnd) {
                // Example with a 144px bar: Y 100 is over 72, so the offset is 44 and the child
                // ends at 144; Y -100 gives -44 and ends at -144; Y 50 gives -50 and returns to 0.
                offsetY = scrollY > 0 ? mScrollTipBarHeight - scrollY : -mScrollTipBarHeight - scrollY;
                startScrollY(scrollY, offsetY, newAnimTime);
            } else {
                startScrollY(scrollY, -scrollY, newAnimTime);
            }
            mCloseTipForEnd = false;
        } else {
            super.animationEnd(duration, newAnimTime);
        }
    }

    /**
     * True when scroll switching is off or at most one child exists; MultipleBookFragmentHandler
     * checks it so only one book can be stacked behind.
     */
    public boolean canAddFragmentBack() {
        return !mEnableScrollV || super.getChildCount() <= 1;
    }

    public void closeScrollTip() {
        if (mEnableScrollV && super.getChildCount() == 1) {
            // While mTouchState is 1 the close is only recorded for the next animationEnd;
            // otherwise the top child goes back to Y 0 with a zero-length animation.
            if (mTouchState == 1) {
                mCloseTipForEnd = true;
            } else {
                final int scrollY = Math.round(getChildAt(getChildCount() - 1).getY());
                startScrollY(scrollY, -scrollY, 0);
            }
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        int viewi = indexOfChild(child);
        int lastIndex = getChildCount() - 1;
        boolean ret = false;
        // 如果支持scroll 并且当前孩子是顶层视图
        if (mEnableScrollV && lastIndex == 0) {
            // Lone child: drawn normally, then the loading tip is painted at the container height
            // plus Y, following the child, in upward mode, or at mMarginTop otherwise.
            ret = super.drawChild(canvas, child, drawingTime);
            // topView 滑动自己
            final float nextY = getChildAt(lastIndex).getY();
            if (nextY != 0) {
                canvas.save();
                canvas.translate(0, mIsScrollV2Top ? getHeight() + nextY : mMarginTop);
                mScrollLoadingTip.draw(canvas);
                canvas.restore();
            }
        } else if (mEnableScrollV && (lastIndex > 0) && (viewi == lastIndex - 1)) {
            // 倒数第二个是 bottomView  通过topView 滑动自己
            final float nextY = getChildAt(lastIndex).getY();
            // The view beneath the top one tracks the top view's Y, placed one container height
            // plus the bar below it in upward mode or one height above it otherwise; at Y 0 it is
            // drawn in place.
            if (nextY != 0) {
                canvas.save();
                if (mIsScrollV2Top) {
                    canvas.translate(0, getHeight() + mScrollTipBarHeight + nextY - 2);
                } else {
                    canvas.translate(0, -getHeight() + nextY + 2);
                }
                ret = super.drawChild(canvas, child, drawingTime);
                canvas.restore();
            } else {
                ret = super.drawChild(canvas, child, drawingTime);
            }
        } else if (mEnableScrollV && (lastIndex > 0) && (viewi == lastIndex)) {
            // 最后一个是 topView  自己滑动自己
            final float nextY = getChildAt(lastIndex).getY();
            // The top view draws itself, then the page tip is drawn next to it, labelled "下一篇" in
            // upward mode and "上一篇" otherwise; the label is set on every draw.
            if (nextY != 0) {
                ret = super.drawChild(canvas, child, drawingTime);
                canvas.save();
                canvas.translate(0, mIsScrollV2Top ? getHeight() + nextY - 1 : -mScrollTipBarHeight + mMarginTop + nextY + 1);
                mTxtScrollPageTip.setText(mIsScrollV2Top ? "下一篇" : "上一篇");
                mScrollPageTip.draw(canvas);
                canvas.restore();
            } else {
                ret = super.drawChild(canvas, child, drawingTime);
            }
        } else {
            ret = super.drawChild(canvas, child, drawingTime);
        }

        return ret;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The loading tip's height is the bottom coordinate b, floored at the bar height; the page
        // tip is always one bar tall across width r.
        super.onLayout(changed, l, t, r, b);
        layoutScrollNextTip(b);
        mScrollPageTip.layout(0, 0, r, mScrollTipBarHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mScrollLoadingTip.measure(widthMeasureSpec, heightMeasureSpec);
        mScrollPageTip.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void scrollVByAnim(float cutValue) {
        // With one child, the loading tip is resized on each animation step to the absolute
        // offset, as scrollVByTouch does while dragging.
        if (super.getChildCount() == 1 && cutValue != 0) {
            layoutScrollNextTip(Math.abs((int) cutValue));
        }
        super.scrollVByAnim(cutValue);
    }

    @Override
    protected void scrollVByTouch(View dragView, MotionEvent event, float cutValue) {
        int childCount = super.getChildCount();
        float curY = dragView.getY();
        // nextY is the proposed position; absY is taken before clamping, so the loading tip
        // follows the raw drag.
        float nextY = curY + cutValue;
        if (cutValue != 0) {
            if (childCount == 1) {
                int absY = Math.abs((int) nextY);
                // Upward mode allows only Y ≤ 0 and downward mode only Y ≥ 0. Crossing back past
                // zero from a displaced position in upward mode sends the view a copy of the event
                // as ACTION_DOWN, so it starts a fresh gesture, and turns switching off. Example:
                // Y -20 with cutValue 30 gives 10, which is clamped to 0 and triggers this.
                if (mIsScrollV2Top) {
                    if (nextY > 0 && dragView.getY() != 0) {
                        //关闭bottomView 的touch
                        MotionEvent me = MotionEvent.obtain(event);
                        me.setLocation(me.getX(), me.getY());
                        me.setAction(MotionEvent.ACTION_DOWN);
                        dragView.dispatchTouchEvent(me);
                        me.recycle();
                        enableScrollV(false);
                    }
                    nextY = nextY > 0 ? 0 : nextY;
                } else {
                    nextY = nextY < 0 ? 0 : nextY;
                }
                layoutScrollNextTip(absY);
                if (mOnCoverFragmentSateChange != null) {
                    mOnCoverFragmentSateChange.setAnimating(true);
                }
                dragView.setY(nextY);
                invalidate();
            } else if (childCount > 1) {
                // 如果 dragView已经到顶了，还在继续滑动，就停止
                if (mIsScrollV2Top && nextY > 0 || !mIsScrollV2Top && nextY < 0) {
                    // 关闭bottomView的touch
                    MotionEvent me = MotionEvent.obtain(event);
                    me.setLocation(me.getX(), me.getY());
                    me.setAction(MotionEvent.ACTION_DOWN);
                    dragView.dispatchTouchEvent(me);
                    me.recycle();
                    // With two or more children the same ACTION_DOWN and switch-off apply, and the
                    // superclass is skipped for this move.
                    enableScrollV(false);
                    // 及时将dragView位置回归
                    dragView.setY(0);
                    invalidate();
                    return;
                }
                super.scrollVByTouch(dragView, event, cutValue);
            } else {
                super.scrollVByTouch(dragView, event, cutValue);
            }
        } else {
            super.scrollVByTouch(dragView, event, cutValue);
        }
    }

    @Override
    protected void setScrollYAnimParam(int cutValue, int startScroll) {
        // A start of 0 marks a rollback. Forward animations with several children in upward mode
        // start one bar higher, so 500 with a 144px bar becomes 356. mAnimRollback is assigned
        // after the super call, so this value is the one that stays.
        boolean isRollBack = startScroll == 0;
        if (super.getChildCount() > 1 && !isRollBack) {
            startScroll = startScroll + (mIsScrollV2Top ? -mScrollTipBarHeight : 0);
        }
        super.setScrollYAnimParam(cutValue, startScroll);
        mAnimRollback = isRollBack;
    }
}
