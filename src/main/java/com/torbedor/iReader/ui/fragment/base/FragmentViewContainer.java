/*
 * Holds a stack of fragment views as children and lets the user drag the top child (the last
 * index) off the screen, sideways or vertically when mEnableScrollV is set, to go back.
 * dispatchTouchEvent asks onInterceptTouchEvent whether to claim a gesture; claimed gestures reach
 * onTouchEvent, which moves the top child through scrollHByTouch or scrollVByTouch, and on release
 * animationEnd picks a target for startScroll or startScrollY. Those start ScrollAnimator, whose
 * applyInterpolation moves the child between the stored start and end positions, and when it ends
 * off screen the top child is removed. removeViewInLayout calls the listener's onDestroy, then
 * addOtherFragment puts the views beneath back into the hierarchy. Positions come from the child's
 * translation, or from its negated scroll offset when hasNoWebView is false, and drawChild and
 * drawShodow clip and dim the lower children in the strip the top child uncovers.
 */
package com.torbedor.iReader.ui.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.animation.AnimationScroller;

public class FragmentViewContainer extends FragmentContainer
{
    /**
     * Compared with the absolute value from Util.calculateGradient: a sideways drag starts above
     * 4, a vertical drag starts below 4.
     */
    protected static final int GRADIENT  = 4;
    public static final int START_ALPHA  = 400;
    /**
     * Read by drawShodow and divided by 1000 there, so 400 gives a dim layer of at most about 102
     * out of 255.
     */
    public static int         MAX_COVER_COLOR_ALPHA = START_ALPHA;
    /**
     * Upper bound, in milliseconds, on every settle duration computed by startScroll and
     * startScrollY.
     */
    public static final int MAX_SETTLE_DURATION = 400; // ms

    /**
     * drawShodow draws nothing below this SDK level.
     */
    private static final int MIN_VERSION_GRADIENT = 14;
    private View             mActivityContentView;
    private int              mActivityContentWidth;
    private int              mActivityContentHeight;
    /**
     * Fling velocity bounds from ViewConfiguration, used by clampMag when a settle duration is
     * computed.
     */
    private float            mMinVelocity;
    private float            mMaxVelocity;
    /**
     * Set to 1.5 times the system touch slop in init, so a slop of 8 px becomes 12 px.
     */
    private int              mTouchSlop;
    /**
     * Reset on each ACTION_DOWN; when set, the current sideways gesture is left to the child and
     * onInterceptTouchEvent stops claiming it.
     */
    private boolean mHLock                  = false;
    /**
     * Reset on each ACTION_DOWN; when set, onInterceptTouchEvent stops claiming a vertical gesture
     * and onTouchEvent forwards moves to the top child.
     */
    private boolean mVLock                  = false;
    /**
     * TOUCH_STATE_SCROLLING once this container has taken the drag, TOUCH_STATE_REST otherwise.
     */
    protected int    mTouchState;
    /**
     * Position of the previous handled event; each move is applied as the difference from it, so
     * it is updated after every applied move.
     */
    protected float mLastMotionX;
    protected float mLastMotionY;
    /**
     * addOtherFragment, onBackPress and drawChild for lower children call this without a null
     * check, so it must be set before they run.
     */
    protected CoverFragmentStateListener mOnCoverFragmentSateChange;
    private boolean        mIsHardWareLayer  = false;
    /**
     * When true, a vertical dismissal goes up, to -mHeight; when false it goes down, to mHeight.
     */
    protected  boolean mIsScrollV2Top;
    /**
     * Set when a settle animation targets 0, so the end handler in init knows whether to keep or
     * remove the top child.
     */
    protected boolean mAnimRollback;
    /**
     * True once this container owns the current gesture, so UP and CANCEL go to onTouchEvent
     * instead of the child.
     */
    boolean               mIsGetFoucus = false;
    /**
     * check scroll completed
     */
    protected ScrollAnimator mScroller;

    /**
     * Start and end of the current horizontal settle animation, interpolated by ScrollAnimator.
     */
    protected int mStartLeft = 0;

    protected int mEndLeft = 0;

    /**
     * Start and end of the current vertical settle animation.
     */
    protected int mStartTop = 0;

    protected int mEndTop = 0;

    /**
     * False while a back-press animation plays on the top child; onBackPress ignores presses until
     * RemoveViewRunnable sets it back.
     */
    boolean               mIsAnimEnd = true;

    /**
     * When false, drawChild may skip drawing every child below the top one.
     */
    private boolean mChildVisiable = true;

    /**
     * Selects the vertical drag mode; many paths switch it back off once a gesture or animation
     * ends.
     */
    protected boolean mEnableScrollV;

    /** touch down position */
    private Point                   mStartPoint;

    private Point                   mMovePoint;
    /** 是否用户可触摸 */
    private boolean                 mCanScroll = true;

    private boolean                 mEnableGesture = true;

    private boolean                 mCanScrollRight  = true;

    /**
     * Duration of the last settle animation started, returned by getScrollDuration.
     */
    private int                     mScrollDuration;/** current scroll duration */

    /** velocity computer */
    private VelocityTracker         mVelocityTracker;

    /**
     * Cleared by clearTop until its animation finishes; while false, both touch handlers leave
     * events to the superclass.
     */
    boolean                          mIsCanTouch   = true;
    boolean              mIsCanShowShodow           = true;
    boolean              mIsNeedShowShodow          = true;
    /**
     * Hash code of the top child when the drag was taken; onTouchEvent compares it to notice that
     * the top child changed during the drag.
     */
    private int                   mCaptrueViewHashCode  = -1;
    private java.lang.reflect.Field mWindowsAnimatingField;
    /**
     * Set when the drag is taken; onTouchEvent uses it to send one synthetic ACTION_DOWN to a new
     * top child before forwarding moves.
     */
    private boolean mIsNeedDownAction = false;
    private boolean mWindowsAnimatingFieldInited = false;
    /**
     * Overlay that dispatchDraw moves along with the top child's horizontal offset while only one
     * child is present.
     */
    private View mNightView;
    /**
     * While true, dispatchTouchEvent consumes every event without acting on it.
     */
    private boolean mSkipDraw = false;
    /**
     * Left margin of the decor view's first child, read in onLayout and added to the night view's
     * position.
     */
    private int mLeftMargin = 0;

    protected static final int TOUCH_STATE_REST = 0;
    protected static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * Each constructor ends in init, which creates mScroller; dispatchDraw and the touch handlers
     * need it.
     */
    public FragmentViewContainer(Context context)
    {
        super(context);
        init(context);
    }

    public FragmentViewContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public FragmentViewContainer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * True when the touch point lies past the top child's offset, that is, on the displaced top
     * child and not on the strip it uncovered; with the child at x 300, a touch at 350 is true and
     * one at 100 is false.
     */
    private boolean catchTopView(float x, float y)
    {
        int childCount = getChildCount();
        boolean canMove = false;
        if(hasNoWebView())
        {
            if(mEnableScrollV)
                canMove = (y > Math.abs(getChildAt(childCount - 1).getY()));
            else
                canMove = (x > Math.abs(getChildAt(childCount - 1).getX()));
        }
        else
        {
            if(mEnableScrollV)
                canMove = (y > Math.abs(getChildAt(childCount - 1).getScrollY()));
            else
                canMove = (x > Math.abs(getChildAt(childCount - 1).getScrollX()));
        }
        return canMove;
    }

    /**
     * Zeroes values whose magnitude is below absMin and caps the magnitude at absMax, keeping the
     * sign; with 50 and 8000, 30 gives 0, -9000 gives -8000 and 500 stays 500.
     */
    private static int clampMag(int value, int absMin, int absMax)
    {
        final int absValue = Math.abs(value);
        if(absValue < absMin)
            return 0;
        if(absValue > absMax)
            return value > 0 ? absMax : -absMax;
        return value;
    }

    /**
     * Runs after the children are drawn, so it dims the part of the lower child that the top child
     * uncovers; the darkness falls as the offset grows.
     */
    private void drawShodow(Canvas canvas)
    {
        View child = getChildAt(getChildCount() - 1);
        if(child == null)
            return;
        int alpha = 0;
        // The local named alpha holds the top child's offset in pixels, and only the computed
        // shadowAlpha is a color alpha.
        if(hasNoWebView())
            alpha = Math.round(child.getX());
        else
            alpha = -child.getScrollX();
        if(mIsNeedShowShodow && mIsCanShowShodow && (alpha != 0))
        {
            if(android.os.Build.VERSION.SDK_INT >= MIN_VERSION_GRADIENT)
            {
                // With width 1080 and offset 540, this is 255 * (400 - 200) / 1000 = 51.
                int shadowAlpha = (255 * (MAX_COVER_COLOR_ALPHA - MAX_COVER_COLOR_ALPHA * alpha / this.getWidth()))
                        / 1000;
                canvas.clipRect(0, 0, alpha, getHeight());
                // Shifting the alpha into the top byte with zero RGB gives translucent black.
                canvas.drawColor(shadowAlpha << 24);
            }
        }
    }

    /**
     * On SDK 21 and later always true; below that, false only when the top fragment reports a web
     * view, and the scroll-offset paths are then used in place of translation.
     */
    private boolean hasNoWebView()
    {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            return true;
        }
        if(mOnCoverFragmentSateChange != null && mOnCoverFragmentSateChange.getTopFragment() != null && mOnCoverFragmentSateChange.getTopFragment().hasWebView())
            return false;
        return true;
    }

    /**
     * Starts the horizontal settle from startX by dx pixels, or, when dx is 0, finishes at once
     * without animating.
     */
    private void startScroll(int startX, int dx, int velocityX, int velocityY)
    {
        int velocity = velocityX;
        // A negative velocity is kept negative, so only rightward flings take the velocity-based
        // duration below.
        velocity = clampMag(velocity, (int)mMinVelocity, (int)mMaxVelocity);
        if(dx != 0)
        {
            if(mOnCoverFragmentSateChange != null)
                mOnCoverFragmentSateChange.setAnimating(true);
            int target = startX + dx;
            setScrollHAnimParam(startX, target);
            int sWidth = getMeasuredWidth();
            int duration = MAX_SETTLE_DURATION;
            // Before measurement the full MAX_SETTLE_DURATION is used, since the distance ratio
            // would divide by zero.
            if(sWidth == 0)
            {
                mScroller.setDuration(duration);
                mScroller.start();
                mScrollDuration = duration;
                invalidate();
                return;
            }
            int halfWidth = sWidth / 2;
            int midDelta = Math.abs(dx);
            float distanceRatio = Math.min(1.f, 1.0f * midDelta / sWidth);
            // Util.distanceInfluenceForSnapDuration turns the fraction of the width travelled into
            // a weight that stretches the effective distance between half and a full width.
            float distance = halfWidth + halfWidth * Util.distanceInfluenceForSnapDuration(distanceRatio);
            duration = MAX_SETTLE_DURATION;
            if(startX <= 0 && (target == getWidth() || target == 0))
            {
                duration = MAX_SETTLE_DURATION * sWidth / sWidth;
            }
            // Slow or leftward releases take 3 ms per pixel, capped; dx 100 gives 300 ms, dx 540
            // gives 1620 capped to 400 ms. For a fling, distance 700 and velocity 7000 give 3 *
            // 100 = 300 ms.
            if(velocity > 0)
                duration = Math.min(3 * Math.round(1000 * Math.abs(distance / velocity)), duration);
            else
                duration = Math.min(3 * Math.abs(midDelta), duration);
            mScroller.setDuration(duration);
            mScroller.start();
            mScrollDuration = duration;
            invalidate();
        }
        else
        {
            // Nothing moves, so the flags the animation end handler would reset are reset here.
            if(mOnCoverFragmentSateChange != null)
                mOnCoverFragmentSateChange.setAnimating(false);
            mIsCanTouch = true;
            mIsCanShowShodow = true;
            // A child already resting at a non-zero offset, for example fully off screen, is
            // removed ahead of the pending frames.
            if( startX != 0 && getChildCount() != 0)
            	AppState.getHandler().postAtFrontOfQueue(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(getChildCount() != 0)
                            removeViewInLayout(getChildAt(getChildCount() - 1));
                    }
                });
            // The vertical mode ends with every settle that ends at once.
            this.enableScrollV(false);
        }
    }

    /**
     * Puts fragment views back below the top child: walks indexes from max(childCount - 1, 1) up
     * to the fragment count and inserts each view at child index 1, right above the base child. At
     * the last index it stops unless isContainerNull is true, it stops after adding a full-screen
     * fragment's view, and it returns without invalidating when a view is null.
     */
    public void addOtherFragment()
    {
        int count = mOnCoverFragmentSateChange.getFragmentCount();
        for(int i = Math.max(getChildCount() - 1, 1);i < count;i++)
        {
            View childView = mOnCoverFragmentSateChange.getFragmentView(i);
            if(i == count - 1)
            {
                if(!mOnCoverFragmentSateChange.isContainerNull())
                    break;
            }
            BaseFragment task = mOnCoverFragmentSateChange.getFragmentByLastIndex(i);
            mChildVisiable = true;
            if(childView == null)
                return;
            // Views that already have a parent are skipped, so repeated calls do not add a view
            // twice.
            if(childView.getParent() != null){}
            else if (childView.isLayoutRequested()){
                // A view that already needs layout goes through addView so a layout pass runs;
                // otherwise it is inserted without requesting one.
                addView(childView, 1);
            }else{
                addViewInLayout(childView, 1, childView.getLayoutParams(), true);
            }
            if(task == null || !task.isFullScreen())
                continue;
            else
                break;
        }
        invalidate();
    }

    /**
     * Each addView override calls forceLayout so that onMeasure, which skips children with no
     * pending layout when the size is unchanged, measures the new child.
     */
    @Override
    public void addView(View child)
    {
        super.addView(child);
        child.forceLayout();
    }

    @Override
    public boolean addViewInLayout(View child, int index, android.view.ViewGroup.LayoutParams params, boolean preventRequestLayout)
    {
        // With a layout request allowed, forcing layout marks the child for re-measuring by
        // onMeasure.
        if(!preventRequestLayout)
        {
            child.forceLayout();
        }
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    /**
     * Chooses the settle target after a release: the top child goes back to 0 or fully off screen
     * depending on fling speed and on how far it was dragged.
     */
    protected void animationEnd(int velocityX, int velocityY)
    {
        // Frees the velocity tracker; onTouchEvent has already read the velocities passed in.
        cleanState();
        int childCount = getChildCount();
        int dstX = 0;
        int dstY = 0;
        if(childCount <= 0)
            return;
        if(hasNoWebView())
        {
            dstX = Math.round(getChildAt(getChildCount() - 1).getX());
            dstY = Math.round(getChildAt(getChildCount() - 1).getY());
        }
        else
        {
            dstX = getChildAt(getChildCount() - 1).getScrollX();
            dstY = getChildAt(getChildCount() - 1).getScrollY();
        }
        int absV = Math.abs(velocityX);
        int absY = Math.abs(velocityY);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        int minVelocity = configuration.getScaledMinimumFlingVelocity();
        // Horizontal mode: a fling faster than twice the minimum fling velocity decides by its
        // direction; otherwise a drag past half the width finishes off screen. With width 1080 and
        // offset 600, 600 > 540 gives startScroll(600, 480).
        if(!mEnableScrollV)
            if(absV > (minVelocity << 1))
            {
                if(velocityX > 0)
                {
                    if(hasNoWebView())
                        startScroll(dstX, mWidth - dstX, velocityX, velocityY);
                    else
                        startScroll(dstX, -mWidth - dstX, velocityX, velocityY);
                }
                else if(velocityX < 0)
                    startScroll(dstX, -dstX, velocityX, velocityY);
            }
            else if((hasNoWebView() ? dstX : -dstX) > getMeasuredWidth() * 0.5)
            {
                if(hasNoWebView())
                    startScroll(dstX, mWidth - dstX, velocityX, velocityY);
                else
                    startScroll(dstX, -mWidth - dstX, velocityX, velocityY);
            }
            else
                startScroll(dstX, -dstX, velocityX, velocityY);
        else if(absY > (minVelocity << 1))
        {
            if(mIsScrollV2Top)
            {
                if(velocityY < 0)
                    startScrollY(dstY, -mHeight - dstY, velocityY);
                else
                    startScrollY(dstY, -dstY, velocityY);
            }
            else if(velocityY > 0)
            {
                startScrollY(dstY, mHeight - dstY, velocityY);
            }
            else
                startScrollY(dstY, -dstY, velocityY);
        }
        else if(Math.abs(dstY) > getMeasuredHeight() * 0.3)
        {
            if(mIsScrollV2Top)
            {
                if(dstY < 0)
                    startScrollY(dstY, -mHeight - dstY, velocityY);
                else
                    startScrollY(dstY, -dstY, velocityY);
            }
            else if(dstY > 0)
                startScrollY(dstY, mHeight - dstY, velocityY);
            else
                startScrollY(dstY, -dstY, velocityY);
        }
        else
            startScrollY(dstY, -dstY, velocityY);
    }

    /**
     * Moves the activity's content view into this container and puts this container where the
     * content view was, filling its parent.
     */
    public void attachToActivity(Activity activity)
    {
        Window window = activity.getWindow();
        ViewGroup decorChild = (ViewGroup)window.getDecorView().findViewById(android.R.id.content);
        if(decorChild == null)
        {
            return;
        }
        ViewGroup parent = (ViewGroup)decorChild.getParent();
        if(parent != null)
        {
            parent.removeView(decorChild);
            this.addView(decorChild);
        }
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Ends the drag state and frees the velocity tracker; a new tracker is obtained on the next
     * ACTION_DOWN or move.
     */
    protected void cleanState()
    {
        mTouchState = TOUCH_STATE_REST;
        if(mVelocityTracker != null)
            mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    /**
     * Removes every child except the top one, each time taking the one just below the top and
     * calling the listener's onDestroy first.
     */
    public void clearBackFragment()
    {
        if(mOnCoverFragmentSateChange == null)
        {
            invalidate();
            return;
        }
        while( getChildCount() > 1 )
        {
            View child = getChildAt( getChildCount() - 2 );
            mOnCoverFragmentSateChange.onDestroy( child );
            try
            {
                // The superclass removal is called directly, so the override's addOtherFragment
                // refill does not put the views back.
                super.removeViewInLayout( child );
            }
            catch( Throwable e )
            {
                LogUtil.e( e );
            }
            
        }
    }

    @Override
    public void clearTop()
    {
    	// Runs only while no settle animation is running and at least two fragments exist.
    	if(mScroller != null && mScroller.isFinished())
    	{
    		if (mOnCoverFragmentSateChange != null && mOnCoverFragmentSateChange.getFragmentCount() >= 2)
    		{
    			// Touch stays blocked until the rollRight animation below ends or is cancelled.
    			mIsCanTouch = false;
    			try
    			{
    				// Keeps the base child at index 0 and the top child, and removes the
    				// getChildCount() - 2 views between them.
    				if(getChildCount() > 1)
    					removeViewsInLayout(1, getChildCount() - 2);
    				// Destroys fragments at index 1 until only two remain.
    				while (2 < mOnCoverFragmentSateChange.getFragmentCount()) {
    					mOnCoverFragmentSateChange.onDestroy(1);
    				}
    			}
    			catch( Throwable e )
    			{
    				LogUtil.e( e);
    			}
    			// The view of the last remaining fragment is inserted at index 1, under the top
    			// child, before the top child slides away.
    			View childView = mOnCoverFragmentSateChange.getFragmentView(mOnCoverFragmentSateChange.getFragmentCount() - 1);
    			mChildVisiable = true;
    			invalidate();
    			if(childView.getParent() != null){
    			}else if (childView.isLayoutRequested()){
    				addView(childView, 1);
    			}else{
    				addViewInLayout(childView, 1, childView.getLayoutParams(), true);
    			}
    			// Slides the top child fully off to the right; the end handler in init then
    			// removes it, leaving the inserted view on top.
    			rollRight();
    		}
    	}
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // With no children the night view is collapsed to an empty rectangle.
        if(getChildCount() <= 0)
        {
            if(mNightView != null)
                mNightView.layout(0, 0, 0, 0);
            super.dispatchDraw(canvas);
            return;
        }
        // In translation mode the scroller is stepped before drawing so the children are drawn at
        // this frame's position; in scroll-offset mode it is stepped after.
        if(hasNoWebView())
            mScroller.onCallDraw(this);
        View child = getChildAt(getChildCount() - 1);
        float x = 0;
        float y = 0;
        if(hasNoWebView())
        {
            x = child.getX();
            y = child.getY();
        }
        else
        {
            x = -child.getScrollX();
            y = -child.getScrollY();
        }
        if(getChildCount() > 1)
        {
            // Lower children count as hidden only when the top child rests at 0,0 and no
            // back-press animation is running.
            if(x == 0 && y == 0 && mIsAnimEnd)
                mChildVisiable = false;
            else
                mChildVisiable = true;
        }
        super.dispatchDraw(canvas);
        if(!hasNoWebView())
            mScroller.onCallDraw(this);
        drawShodow(canvas);
        // The night view follows the top child's horizontal offset only when a single child is
        // present.
        if(getChildCount() == 1)
        {
            if(mNightView != null)
                mNightView.layout(Math.round(mLeftMargin + x), 0, Math.round(x + mLeftMargin + mNightView.getWidth()), mNightView.getBottom());
        }
    }

    /**
     * Offers every DOWN and MOVE to onInterceptTouchEvent and sends claimed events to
     * onTouchEvent; unclaimed events go only to the top child, shifted into its coordinates.
     * Returns true for every event when there are children, so the whole gesture stays with this
     * container.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        if(mSkipDraw)
            return true;
        int childCount = getChildCount();
        int action = event.getAction();
        if(action == MotionEvent.ACTION_DOWN)// 手指落下
        {
            mIsGetFoucus = false;
        }
        if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)// 手指滑动
        {
            if(onInterceptTouchEvent(event))
            {
                // On the first claimed move the top child gets an ACTION_CANCEL, so it drops the
                // press it started.
                if(!mIsGetFoucus && childCount != 0)
                {
                    if(action == MotionEvent.ACTION_MOVE)
                    {
                        View childView = getChildAt(childCount - 1);
                        if(childView != null)
                            onFocusGet(event, childView);
                    }
                }
                mIsGetFoucus = true;
                return onTouchEvent(event);
            }
            else
            {
                mIsGetFoucus = false;
            }
        }
        else if(mIsGetFoucus)// have focus
        {
            return onTouchEvent(event);
        }
        if(childCount == 0)
        {
            return false;
        }
        boolean dealed = false;
        try
        {
            // The event is shifted in place into the top child's coordinates; lower children never
            // receive touches.
            event.offsetLocation(-getChildAt(childCount - 1).getLeft(), -getChildAt(childCount - 1).getTop());
            dealed = getChildAt(childCount - 1).dispatchTouchEvent(event);
        }
        catch( Exception e )
        {
        }
        if(dealed) {
            return true;
        }else
            mIsGetFoucus = true;
        return true;
    }

    /**
     * Lower children are either skipped or clipped to the strip that the top child uncovers.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime)
    {
        int save = -1;
        int index = indexOfChild(child);
        int count = getChildCount() - 1;
        if(index < count)
        {
            // Skips a lower child entirely when it is marked hidden, the top fragment is full
            // screen and its view has no running animation.
            if(!mChildVisiable && mOnCoverFragmentSateChange.isContainTopFragment() && mOnCoverFragmentSateChange.getTopFragment() != null && mOnCoverFragmentSateChange.getTopFragment().isFullScreen() && (((Fragment)mOnCoverFragmentSateChange.getTopFragment()).getView().getAnimation() == null || ((Fragment)mOnCoverFragmentSateChange.getTopFragment()).getView().getAnimation().hasEnded()))
                return true;
            if(mOnCoverFragmentSateChange.isContainTopFragment())
            {
                float dstX = 0;
                float dstY = 0;
                if(hasNoWebView())
                {
                    dstX = getChildAt(count).getX();
                    dstY = getChildAt(count).getY();
                }
                else
                {
                    dstX = -getChildAt(count).getScrollX();
                    dstY = getChildAt(count).getScrollY();
                }
                // In horizontal mode with the top child at x 300, a lower child is drawn only
                // within 0 to 300.
                if(!mEnableScrollV && dstX != 0)
                {
                    save = canvas.save();
                    canvas.clipRect(0, 0, dstX, getHeight());
                }
            }
        }
        boolean drawn = super.drawChild(canvas, child, drawingTime);
        // Restores the canvas only when this call saved it, so lower children do not leave their
        // clip behind.
        if(save != -1)
            canvas.restoreToCount(save);
        return drawn;
    }

    @Override
    public void enableGesture(boolean enable)
    {
        mEnableGesture = enable;
    }

    protected void enableScrollV(boolean enable)
    {
        this.mEnableScrollV = enable;
    }

    /**
     * Vertical mode can be turned on only while at least one child exists.
     */
    public void enableScrollY(boolean enable, boolean isScrollV2Top)
    {
        this.mEnableScrollV = enable && getChildCount() > 0;
        mIsScrollV2Top = isScrollV2Top;
    }

    @Override
    public int getScrollDuration()
    {
        return mScrollDuration;
    }

    protected void init(Context context)
    {
        // ScrollAnimator moves the top child on each frame, using the decelerating interpolator
        // from the resources.
        mScroller = new ScrollAnimator();
        mScroller.setInterpolator(AnimationUtils.loadInterpolator(context, R.anim.interpolator_decelerate));
        mScroller.setAnimationListener(new AnimationScroller.AnimationListenerAdapter() {

            @Override
            public void onAnimationEnd(AnimationScroller animation)
            {
            	// Touch and the shadow are re-enabled whenever a settle animation ends.
            	if(mOnCoverFragmentSateChange != null)
            		mOnCoverFragmentSateChange.setAnimating(false);
            	mIsCanTouch = true;
            	mIsCanShowShodow = true;
            	int count = getChildCount();
            	// A vertical rollback with one child only leaves the vertical mode; a horizontal
            	// settle that did not roll back, or a vertical one with more than one child,
            	// removes the top child.
            	if( mEnableScrollV && mAnimRollback && count == 1)
            		enableScrollV(false);
            	else if ( ! mEnableScrollV && !mAnimRollback && count != 0 ||( mEnableScrollV && !mAnimRollback && count > 1))
            	{
            		// remove the top view on the next loop, ahead of any pending drawing
	            	AppState.getHandler().postAtFrontOfQueue(new Runnable()
					{
						@Override
						public void run()
						{
							if (getChildCount() != 0)
							{
								View child = getChildAt(getChildCount() - 1);
								removeViewInLayout(child);
								enableScrollV(false);
							}
						}
					});
            	}
            }

            @Override
            public void onAnimationCancel(AnimationScroller animation)
            {
            	// Cancelling, as stopAnimation does, leaves the child where it stopped and only
            	// re-enables touch and the shadow.
            	mIsCanTouch = true;
            	mIsCanShowShodow = true;
            }

            @Override
            public void onAnimationRepeat(AnimationScroller animation)
            {
            }

            @Override
            public void onAnimationStart(AnimationScroller animation)
            {
            }
        });
        mTouchState = TOUCH_STATE_REST;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // With a system slop of 8 px this gives 12 px.
        mTouchSlop = configuration.getScaledTouchSlop() * 3 / 2;
        mMaxVelocity = configuration.getScaledMaximumFlingVelocity();
        mMinVelocity = configuration.getScaledMinimumFlingVelocity();
        mStartPoint = new Point();
        mMovePoint = new Point();
    }


    public boolean isEnableScrollV()
    {
        return mEnableScrollV;
    }

    public boolean isScrollCompleted()
    {
        return mScroller.isFinished();
    }

    /**
     * With two or more children it returns true even when nothing starts, for example while a
     * settle animation runs; with one or none it returns false so the caller can handle the press.
     */
    @Override
    public boolean onBackPress()
    {
        int childCount = getChildCount();
        if(childCount > 1)
        {
            if(isScrollCompleted() &&mIsAnimEnd && mCanScroll)
            {
                // A non-zero animation id from the top fragment is played on the top child;
                // otherwise the child slides off through rollRight.
                int animId = mOnCoverFragmentSateChange.getTopFragment().onCreateAnimation(false);
                if(animId != 0)
                {
                    mIsAnimEnd = false;
                    // 新建并同步加载动画
                    final View child = getChildAt(getChildCount() - 1);
                    Animation anim = AnimationUtils.loadAnimation(getContext(), animId);
                    // Fill-after keeps the child at the last frame of the animation until
                    // RemoveViewRunnable removes it.
                    anim.setFillAfter(true);
                    anim.setAnimationListener(new BackAnimationListener( this, child ));
                    child.startAnimation(anim);
                }else 
                	rollRight() ;
            }
            return true;
        }
        return false;
    }

    /**
     * Sends the child a copy of the event as ACTION_CANCEL in the child's own coordinates, so the
     * child ends the gesture it had been handling.
     */
    protected void onFocusGet(MotionEvent event, @NonNull View child)
    {
        MotionEvent e = MotionEvent.obtain(event);
        e.setAction(MotionEvent.ACTION_CANCEL);
        e.offsetLocation(-child.getLeft(), -child.getTop());
        child.dispatchTouchEvent(e);
    }

    /**
     * Decides whether this container takes the current gesture, from its direction and the top
     * child's offset.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // When the top fragment does not allow scrolling right, the default ViewGroup decision
        // applies.
        if(mOnCoverFragmentSateChange != null && mOnCoverFragmentSateChange.getTopFragment() != null && !mOnCoverFragmentSateChange.getTopFragment().enableScrollRight())
        {
            return super.onInterceptTouchEvent(event);
        }
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            mHLock = false;
            mVLock = false;
        }
        float x = event.getX();
        float y = event.getY();
        if(event.getAction() == MotionEvent.ACTION_DOWN)// 手指落下
        {
            mLastMotionX = x;
            mLastMotionY = y;
            mStartPoint.x = (int)x;
            mStartPoint.y = (int)y;
            // A touch that lands while a settle animation runs is taken at once, so the user can
            // catch the moving child.
            if(mScroller.isFinished())
            {
                mTouchState = TOUCH_STATE_REST;
            }
            else
            {
                mCaptrueViewHashCode = getChildAt(getChildCount() - 1).hashCode();
                mIsNeedDownAction = true;
                mTouchState = TOUCH_STATE_SCROLLING;
            }
        }
        // In every path that leaves the event to the superclass, any event other than a move turns
        // AppState's scroll-to-right flag back on.
        if(!mIsCanTouch || mOnCoverFragmentSateChange == null || getChildCount() == 0)
        {
            if(event.getAction() != MotionEvent.ACTION_MOVE)
            {
                AppState.setEnableScrollToRight(true);
            }
            return super.onInterceptTouchEvent(event);
        }
        if( AppState.getEnableScrollToRigh() && mCanScroll  && (mEnableScrollV || mEnableGesture))// 该view有scroller或是可拖动则可以使用
        {
            final int action = event.getAction();
            // Offsets and deltas below are measured from the last handled position, with the same
            // sign rules as hasNoWebView.
            float dx = x - mLastMotionX;
            float dy = y - mLastMotionY;
            View child = getChildAt(getChildCount() - 1);
            if(child == null)
                return true;
            float xOffset = 0.0f;
            float yOffset = 0.0f;
            if(hasNoWebView())
            {
                xOffset = child.getX();
                yOffset = child.getY();
            }
            else
            {
                xOffset = -child.getScrollX();
                yOffset = -child.getScrollY();
            }

            // Once scrolling, every move is claimed in vertical mode; in horizontal mode only
            // while the child would stay at or right of 0.
            if(action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST && (mEnableScrollV || (xOffset + dx >= 0)))// 拖动超出左边界停止
                return true;
            switch(action)
            {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mTouchState = TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_MOVE:
                mMovePoint.x = (int)x;
                mMovePoint.y = (int)y;
                // The gesture is judged against the ACTION_DOWN point, not the last move.
                int gradient = Util.calculateA2B(mStartPoint, mMovePoint);
                float digree = Util.calculateGradient(mStartPoint, mMovePoint);
                 // Horizontal mode: once the Util.calculateA2B value reaches mTouchSlop, an
                 // absolute gradient above 4 starts a drag, or rests when the child would end up
                 // at or left of 0; one below 2 locks the gesture to the child, and values from 2
                 // to 4 wait for more movement.
                 if (!mEnableScrollV)
                {
                    if (!mHLock && gradient >= mTouchSlop) // 如果还是用户的处理事件 则继续
                    {
                        if(Math.abs(digree) > GRADIENT)
                        {
                            mLastMotionX = x;
                            mLastMotionY = y;
                            if(getChildAt(getChildCount() - 1) != null )
                                mCaptrueViewHashCode = getChildAt(getChildCount() - 1).hashCode();
                            mIsNeedDownAction = true;
                            if(xOffset +dx <= 0)
                                mTouchState = TOUCH_STATE_REST;
                            else
                                mTouchState = TOUCH_STATE_SCROLLING;
                        }
                        else if(mTouchState != TOUCH_STATE_SCROLLING && Math.abs(digree) < 2)
                        {
                            // 换成H左右移动Lock
                            mHLock = true;
                        }
                    }
                }
                else
                {
                    if(!mVLock)
                    {
                        // Vertical mode: an absolute gradient below 4 starts a drag when its
                        // direction matches mIsScrollV2Top; a drag in the other direction drops
                        // the vertical mode, and one above 2 that is not yet scrolling locks the
                        // gesture to the child.
                        if(Math.abs(digree) < GRADIENT)
                        {
                            mLastMotionX = x;
                            mLastMotionY = y;
                            if(getChildAt(getChildCount() - 1) != null )
                            	mCaptrueViewHashCode = getChildAt(getChildCount() - 1).hashCode();
                            mIsNeedDownAction = true;
                            float dst = yOffset +dy;
                            Log.e("MSG", "mIsScrollV2Top:" + mIsScrollV2Top + ",+dst:" + dst);
                            if((mIsScrollV2Top && dst <= 0) || (!mIsScrollV2Top && dst >= 0))
                                mTouchState = TOUCH_STATE_SCROLLING;
                            else
                            {
                                mTouchState = TOUCH_STATE_REST;
                                enableScrollV(false);
                            }
                        }
                        else if(mTouchState != TOUCH_STATE_SCROLLING && Math.abs(digree) > 2)
                        {
                            // 换成V轴上下移动Lock
                            mVLock = true;
                        }
                    }
                }
                break;
            }
            // The gesture is taken only while scrolling and not locked to the child on the current
            // axis.
            return (mTouchState != TOUCH_STATE_REST && ((!mEnableScrollV && !mHLock) || (mEnableScrollV && !mVLock))) ;
        }
        else
        {
            if(event.getAction() != MotionEvent.ACTION_MOVE)
            {
                AppState.setEnableScrollToRight(true);
            }
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        try
        {
            // Any failure reading the margin, such as a context that is not an Activity, keeps the
            // previous mLeftMargin.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).getChildAt(0).getLayoutParams();
            mLeftMargin = lp.leftMargin;
        }
        catch( Throwable e )
        {
        }
        
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Measures only when the size changed or a child needs layout. Child 0 is measured against the
     * parent spec with margins, and every other child is measured exactly to child 0's size, so
     * all stacked views match the base view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int count = getChildCount();
        boolean measure =false;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize =  MeasureSpec.getSize(heightMeasureSpec);
        if(widthSize==getWidth()&&heightSize==getHeight()){
            measure = false;
        }else{
            measure = true;
        }
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if(i==0){
                if (measure || child.isLayoutRequested()) {
                    if (child.getVisibility() != GONE) {
                        measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                    }
                }
            }else{
                if (measure || child.isLayoutRequested()) {
                    if (child.getVisibility() != GONE) {
                        child.measure(MeasureSpec.makeMeasureSpec(getChildAt(0).getMeasuredWidth(), MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(getChildAt(0).getMeasuredHeight(), MeasureSpec.EXACTLY));
                    }
                }
            }
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),MeasureSpec.getSize(heightMeasureSpec));
        // Cached for animationEnd and rollRight, which use them as the off-screen targets.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    private int mWidth;
    private int mHeight;

    /**
     * Moves the top child while this container owns the drag, and on release hands the velocity to
     * animationEnd.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        final float x = event.getX();
        final float y = event.getY();
        if(event.getAction() == MotionEvent.ACTION_DOWN)// 手指落下
        {
            AnimationScroller mScroller = this.mScroller;
            // A DOWN on the moving top child stops the running settle; a DOWN on the uncovered
            // strip leaves it running.
            if(mScroller != null && !mScroller.isFinished() && catchTopView(x, y))
            {
                stopAnimation();
            }
            mLastMotionX = x;
            mLastMotionY = y;
            if(mVelocityTracker == null)
            {
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(event);
            }
        }
        if(!mIsCanTouch || mOnCoverFragmentSateChange == null || getChildCount() == 0)
        {
            if(event.getAction() != MotionEvent.ACTION_MOVE)
            {
                AppState.setEnableScrollToRight(true);
            }
            return super.onTouchEvent(event);
        }
        if(event.getAction() == MotionEvent.ACTION_DOWN)// 手指落下
        {
            mHLock = false;
            mVLock = false;
        }
        if( AppState.getEnableScrollToRigh() && mCanScroll  && (mEnableScrollV || mEnableGesture))// 该view有scroller或是可拖动则可以使用
        {
            int action = event.getAction();
            switch(action)
            {
            case MotionEvent.ACTION_MOVE:
                mMovePoint.x = (int)event.getX();
                mMovePoint.y = (int)event.getY();
                View child = getChildAt(getChildCount() - 1);
                // While the settle runs, moves outside the top child are consumed without effect.
                if(!mScroller.isFinished() && !catchTopView(x, y))// 正在滚动时看是否可以破坏
                {
                    return true;
                }
                if(mTouchState != TOUCH_STATE_REST)
                {
                    // The top child changed since the drag was taken, for example through a
                    // removal during the gesture; the new child gets the drag only after
                    // mTouchSlop and while it rests at offset 0.
                    if(child.hashCode() == mCaptrueViewHashCode)
                    {
                        mIsNeedDownAction = false;
                    }
                    else
                    {
                        int gradient = Util.calculateA2B(mStartPoint, mMovePoint);
                        float digree = Util.calculateGradient(mStartPoint, mMovePoint);
                        if( gradient < mTouchSlop)
                            return true;

                        if(mVLock || (Math.abs(digree) < 2))
                        {
                            // The new top child gets the gesture only when it is at offset 0;
                            // otherwise the move drags it like any other.
                            if((hasNoWebView() && (child.getX() == 0)) || (!hasNoWebView() && (child.getScrollX() == 0)))
                            {
                                mVLock = true;
                                mLastMotionX = x;
                                if(mIsNeedDownAction)
                                {
                                    mIsNeedDownAction = false;
                                    // 已经把move里的滑动事件拦截下来
                                    // 这里做Y轴拖动时一样需要ACTION_DOWN，现在处理为中心为startPoint往外扩两个TOUCH_SLOP区间
                                    MotionEvent downEvent = MotionEvent.obtain(event);
                                    downEvent.setLocation(downEvent.getX() + 2 * mTouchSlop , downEvent.getY());
                                    downEvent.setAction(MotionEvent.ACTION_DOWN);
                                    child.dispatchTouchEvent(downEvent);
                                    downEvent.recycle();
                                }
                                // Once locked, moves go to the child until the next ACTION_DOWN
                                // resets mVLock.
                                return child.dispatchTouchEvent(event);
                            }
                        }
                    }
                }
                float dx = x - mLastMotionX;
                float dy = y - mLastMotionY;
                mLastMotionX = x;
                mLastMotionY = y;
                if(mVelocityTracker == null)
                    mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(event);
                if(!mEnableScrollV)
                {
                    scrollHByTouch(child, dx);
                }
                else
                {
                    scrollVByTouch(child, event, dy);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                int xVel = 0;
                int yVel = 0;
                View child1 = getChildAt(getChildCount() - 1);
                if(mVelocityTracker != null)
                {
                    mVelocityTracker.addMovement(event);
                    // Passing 1000 gives velocities in pixels per second, the unit clampMag and
                    // the fling thresholds use.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    xVel = (int)mVelocityTracker.getXVelocity();
                    yVel = (int)mVelocityTracker.getYVelocity();
                }
                animationEnd(xVel, yVel);
                mTouchState = TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_DOWN:
                // A DOWN on the uncovered strip during a settle returns false and leaves the
                // animation running.
                if(!mScroller.isFinished())
                {
                    if(!catchTopView(x, y))
                        return false;
                    stopAnimation();
                }
                break;
            }
            return true;
        }
        else
        {
            if(event.getAction() != MotionEvent.ACTION_MOVE)
            {
                AppState.setEnableScrollToRight(true);
            }
            return super.onTouchEvent(event);
        }
    }

    /**
     * 重写removeViewInLayout，获取当前需要移除的fragment，先执行fragment的destroy方法，再移除view
     */
    @Override
    public void removeViewInLayout(View v)
    {
        // Without a listener the view is simply removed; a view that is not a child is ignored
        // apart from a redraw.
        if(mOnCoverFragmentSateChange == null)
        {
        	 super.removeViewInLayout(v);
        	 invalidate();
            return;
        }
        int findIndex = this.indexOfChild(v);
        if(findIndex < 0)
        {
        	invalidate();
            return;
        }
        
        // The listener's onDestroy runs before the view is detached, and a failing detach is
        // logged, not rethrown.
        mOnCoverFragmentSateChange.onDestroy(v);
        try
        {
            super.removeViewInLayout(v);
        }
        catch( Throwable e )
        {
            LogUtil.e( e );
        }
        if(getChildCount() > 0)
            mChildVisiable = true;
        mIsCanTouch = true;
        mIsCanShowShodow = true;
        // 当前顶部的Fragment移除后，将其还剩余的Fragment加入View Hierachy。
        addOtherFragment() ;
        // The new top child gets focus only when neither it nor any of its descendants already has
        // focus.
        if (getChildCount() > 0)
        {
        	View child = getChildAt(getChildCount()-1);
        	if (!child.hasFocus()  && child.findFocus()== null)
			{
        		child.requestFocus() ;
			}
        }
    }

    @Override
    public void requestLayout()
    {
        super.requestLayout();
    }

    /**
     * Slides the top child from its current offset fully off to the right; a negative offset or a
     * running settle starts nothing. From offset 0 with width 1080 the velocity is 0, so the
     * duration is min(3 * 1080, 400) = 400 ms.
     */
    protected void rollRight()
    {
        if(!isScrollCompleted())
            return;
        int childCount = getChildCount();
        int startX = 0;
        if(childCount <= 0)
            return;
        if(hasNoWebView())
            startX = Math.round(getChildAt(getChildCount() - 1).getX());
        else
            startX = -getChildAt(getChildCount() - 1).getScrollX();
        if(startX >= 0)
        {
            if(hasNoWebView())
                startScroll(startX, mWidth - startX, 0, 0);
            else
                startScroll(startX, -mWidth - startX, 0, 0);
        }
        // During this slide the shadow is drawn only on SDK 19 and later; the end or cancel
        // handler turns it back on.
        mIsCanShowShodow = android.os.Build.VERSION.SDK_INT >= 19;
    }

    @Override
    public void setCanScroll( boolean canScroll)
    {
        mCanScroll = canScroll ;
    }

    public void setCanScrollRight( boolean canScroll)
    {
        mCanScrollRight = canScroll ;
    }

    public void setCanScrollLeft( boolean canScroll)
    {
    }

    public void setIsNeedShowShodow( boolean need )
    {
        mIsNeedShowShodow = need;
    }

    /**
     * Sets an absolute position; in scroll-offset mode dstX is already a scroll coordinate,
     * negative to the right, as animationEnd computed it.
     */
    protected void scrollHByAnim(float dstX)
    {
        if(getChildCount() != 0)
        {
            View child = getChildAt(getChildCount() - 1);
            if(hasNoWebView())
                child.setX(dstX);
            else
                child.scrollTo((int)dstX, 0);
        }
        invalidate();
    }

    protected void scrollHByTouch(View child, float dx)
    {
        float dstX = 0.0f;
        if(hasNoWebView())
            dstX = child.getX();
        else
            dstX = -child.getScrollX();
        float dst = dstX + dx;
        // A move that would take the child below 0 or beyond mWidth is dropped, not clamped; at
        // offset 1070 with width 1080, a move of +20 is ignored.
        if(dstX >= 0 && dst <= mWidth && dst >= 0)
        {
            if(dx != 0.0f)
            {
                // The listener is told an animation is running as soon as a drag moves the child,
                // not only during the settle.
                if(mOnCoverFragmentSateChange != null)
                    mOnCoverFragmentSateChange.setAnimating(true);
                if(hasNoWebView())
                    child.setX(child.getX() + dx);
                else
                    child.scrollBy((int)-dx, 0);
                invalidate();
            }
        }
    }

    protected void scrollToY(View child, float dstY)
    {
        child.setY(dstY);
    }

    protected void scrollVByAnim(float dstY)
    {
        if(getChildCount() != 0)
        {
            View child = getChildAt(getChildCount() - 1);
            if(hasNoWebView())
                scrollToY(child, dstY);
            else
                child.scrollTo(0, (int)dstY);
        }
        invalidate();
    }

    protected void scrollVByTouch(View child, MotionEvent event, float dy)
    {
        float dstY = 0.0f;
        if(hasNoWebView())
            dstY = child.getY();
        else
            dstY = -child.getScrollY();
        // Vertical drags are not bounded, so the child may move past either edge.
        float dst = dstY + dy;
        if(dy != 0.0f)
        {
            if(mOnCoverFragmentSateChange != null)
                mOnCoverFragmentSateChange.setAnimating(true);
            if(hasNoWebView())
                scrollToY(child, dst);
            else
                child.scrollBy(0, (int)-dy);
            invalidate();
        }
    }

    public void setNightView(View view)
    {
        mNightView = view;
    }

    public void setOnCoverFragmentSateChange(CoverFragmentStateListener fragmentSateChangeListener)
    {
        mOnCoverFragmentSateChange = fragmentSateChangeListener;
    }

    protected void setScrollHAnimParam(int startX, int destX)
    {
        mStartLeft = startX;
        mEndLeft = destX;
        // A destination of 0 means the child returns to rest, which the end handler treats as a
        // rollback.
        mAnimRollback = (destX == 0);
    }

    protected void setScrollYAnimParam(int startY, int dstY)
    {
        mStartTop = startY;
        mEndTop = dstY;
        mAnimRollback = (dstY == 0);
    }

    /**
     * Same duration rules as startScroll, using the height; dy 200 with no velocity gives min(600,
     * 400) = 400 ms.
     */
    protected void startScrollY(int startX, int dy, int velocityY)
    {
        int velocity = velocityY;
        velocity = clampMag(velocity, (int)mMinVelocity, (int)mMaxVelocity);
        if(dy != 0)
        {
            if(mOnCoverFragmentSateChange != null)
                mOnCoverFragmentSateChange.setAnimating(true);
            setScrollYAnimParam(startX, startX + dy);
            int sHeight = getMeasuredHeight();
            if(sHeight == 0)
            {
                mScroller.setDuration(MAX_SETTLE_DURATION);
                mScroller.start();
                mScrollDuration = MAX_SETTLE_DURATION;
                invalidate();
                return;
            }
            int halfHeight = sHeight / 2;
            int midDelta = Math.abs(dy);
            float distanceRatio = Math.min(1.f, 1.0f * midDelta / sHeight);
            float distance = halfHeight + halfHeight * Util.distanceInfluenceForSnapDuration(distanceRatio);
            int duration = 0;
            if(velocity > 0)
                duration = Math.min(3 * Math.round(1000 * Math.abs(distance / velocity)), MAX_SETTLE_DURATION);
            else
                duration = Math.min(3 * Math.abs(midDelta), MAX_SETTLE_DURATION);
            mScroller.setDuration(duration);
            mScroller.start();
            mScrollDuration = duration;
            invalidate();
        }
        else
        {
            if(mOnCoverFragmentSateChange != null)
                mOnCoverFragmentSateChange.setAnimating(false);
            mIsCanTouch = true;
            mIsCanShowShodow = true;
            // As in startScroll, a child already resting away from 0 is removed ahead of pending
            // frames.
            if( startX != 0 && getChildCount() != 0)
            	AppState.getHandler().postAtFrontOfQueue(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(getChildCount() != 0)
                            removeViewInLayout(getChildAt(getChildCount() - 1));
                    }
                });
            this.enableScrollV(false);
        }
    }

    protected void stopAnimation()
    {
        AnimationScroller scroller = mScroller;
        if(scroller != null)
        {
            // Cancelling calls onAnimationCancel, which re-enables touch; an unfinished settle
            // leaves the child where it stopped.
            if(!scroller.isFinished())
                scroller.cancel();
        }
    }

    /**
     * Turns the interpolated factor into a position each frame; the axis is chosen from
     * mEnableScrollV on every frame, so changing the mode mid-animation changes which axis later
     * frames move.
     */
    class ScrollAnimator extends AnimationScroller
    {
        @Override
        protected void applyInterpolation(float factor)
        {
            if(mEnableScrollV)
            {
                float dst = mStartTop + (mEndTop - mStartTop) * factor;
                scrollVByAnim(dst);
            }
            else
            {
                // From 300 to 1080, factor 0.5 gives 300 + 780 * 0.5 = 690.
                float xDst = mStartLeft + (mEndLeft - mStartLeft) * factor;
                scrollHByAnim(xDst);
            }
        }
    }

    @Override
    public void addView(View child, int index)
    {
        super.addView(child, index);
        child.forceLayout();
    }
    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params)
    {
    	super.addView(child, index, params);
    	child.forceLayout();
    }
    @Override
    public void addView(View child, android.view.ViewGroup.LayoutParams params)
    {
    	super.addView(child, params);
    	child.forceLayout();
    }
    @Override
    public void addView(View child, int width, int height)
    {
    	super.addView(child, width, height);
    	child.forceLayout();
    }
}
