/*
 * A zoomable full-screen image viewer that draws one bitmap drawable at a centre position, scale
 * and rotation held in its own fields, rather than through ImageView's matrix. onMeasure and
 * onLayout size the view and call setupCanvas, which derives the fitted starting scale and the
 * content centre. Layout then either animates from the caller's starting position and initial
 * scale to that centre, or places the image at once. onTouchEvent turns drags, vertical
 * drag-to-dismiss, taps and two-finger pinch/rotate into changes of those fields, and on release
 * picks a snap-back, zoom or dismiss animation. Both inner Animation classes interpolate between
 * shared start/end fields written just before startAnimation, and onDraw reads the results on each
 * frame.
 */
package com.torbedor.ReadComponent.ReadModule.Tools.ext;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;

import com.torbedor.iReader.View.box.NightShadowImageView;
import com.torbedor.iReader.tools.Util;

public class PinchImageView extends NightShadowImageView {

    /**
     * Callbacks for show and dismiss transitions; onShareShow or onShareHide is called from every
     * onDraw, so they fire on each drawn frame rather than once per change.
     */
    public interface onImageViewStateChangeListener {

        public void onImageViewShow ();

        public void onImageViewDismiss ();


        /**
         * 
         * @return 为 true 时延迟 200 毫秒执行消失动画
         */
        public boolean onImageViewDismissBeforeAnimation ();
        
        public void onShareShow();
        
        public void onShareHide();
    }

    /**
     * Bit flags returned by getBoundAround and getHasBoundAround; a set bit means that image edge
     * lies inside the padded view area, so background shows beside it. The values 1, 2, 8 and 16
     * are separate bits, so several can be combined with OR.
     */
    private static final int FLAG_BOTTOM_BOUND = 16;

    private static final int FLAG_LEFT_BOUND = 1;

    private static final int FLAG_RIGHT_BOUND = 2;

    private static final int FLAG_TOP_BOUND = 8;

    /**
     * Touch modes kept in mode: NONE after a release, DRAG after the first finger goes down,
     * DRAG_GONE during a vertical dismiss drag at the starting scale, ZOOM_AND_DRAG_ROTATE after a
     * second finger lands more than 10 px from the first.
     */
    private final static int NONE = 0;

    private final static int DRAG = 1;

    private final static int DRAG_GONE = 2;

    private final static int ZOOM_AND_DRAG_ROTATE = 3;

    /**
     * Centre of the padded content area, set in setupCanvas; the target of the show, re-centre and
     * zoom animations.
     */
    private float mCenterX;

    private float mCenterY;

    private ColorFilter mColorFilter;

    /**
     * Sizes taken from the measure specs in onMeasure; with a wrap_content height the height is
     * derived from the image aspect ratio instead.
     */
    private int mDisplayHeight;

    private int mDisplayWidth;

    private PaintFlagsDrawFilter mDrawFilter;

    private BitmapDrawable mDrawable;

    /**
     * Half the bitmap height, rounded, set in setupCanvas; with mWidth it gives drawable bounds
     * centred on the origin, so onDraw's translate puts the image centre at mXPosition,
     * mYPosition.
     */
    private int mHeight;

    /**
     * Event time until which DRAG_GONE moves are applied; a move at or after it is skipped and
     * pushes the limit 500 ms past that event, e.g. a first move at 1000 sets 1500 and is not
     * applied.
     */
    private long mNextChangePositionTime;

    /**
     * Optional nine-patch drawn into mRect beneath the background and the image.
     */
    private NinePatch mNinePath;

    private Paint mPaint;

    /**
     * Zoom limit as a multiple of mStartingScale, applied only when a pinch is released: with a
     * starting scale of 0.5, a release at 2.5 (ratio 5) animates to 2.0.
     */
    float mMaxZoom = 4;

    /**
     * Records one-finger movement from ACTION_DOWN for the fling in adjustOffsetAndScale, which
     * recycles it.
     */
    private VelocityTracker mVelocityTracker;

    private int mWidth;

    /**
     * Finger distance at ACTION_POINTER_DOWN; the pinch scale is ori_ratio times the current
     * distance divided by it.
     */
    private float oldDist;

    // 是否在onShow时进行自动平移缩放
    private boolean isNeedAnimationOnShow = true;

    /**
     * When false, onLayout still starts mAnimation but does not call setAnimationType, so the
     * animation keeps whatever duration was last set on it.
     */
    private boolean isHasOpenAnim = true;

    /**
     * Target rectangle of the nine-patch; after a show animation its width over the bitmap width
     * also becomes mInitalScale in setupCanvas.
     */
    private Rect mRect;

    public PinchImageView(Context context) {
        super(context);
        init();
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private int mode = NONE;

    /**
     * One animation instance reused for show, fix and gone; each caller calls resetDate, sets the
     * type and writes the start/end fields before startAnimation.
     */
    ImageViewInBookAnimation mAnimation = new ImageViewInBookAnimation();

    /**
     * Reused buffer for getLocationInWindow, so bound checks allocate nothing per event.
     */
    private int[] location = new int[2];

    /**
     * Last applied finger position; drag deltas are measured from it, and only the axes actually
     * moved are advanced, so ignored vertical travel is not applied later.
     */
    private PointF mPtLastMove = new PointF();

    /**
     * ACTION_DOWN position; a move more than 10 dp from it ends the tap window.
     */
    private PointF mPtMouseDown = new PointF();

    /**
     * Previous positions of pointers 0 and 1; each pinch move turns the image by the angle between
     * the old pair and the new one and then stores the new one, so rotation builds up step by
     * step.
     */
    private PointF pa = new PointF();

    private PointF pb = new PointF();

    /**
     * Set once a move in the current gesture has panned, dragged or zoomed; cleared on
     * ACTION_DOWN. On release it separates a tap from a drag that needs snapping back.
     */
    private boolean mDragedOrZoomed = false;

    /**
     * Set by the double-tap zoom and cleared by doubleClickRunable; in landscape it makes
     * adjustOffsetAndScale use the real image width for the edges.
     */
    private boolean mIsClickZoomed = false;

    /**
     * Scale when the pinch began (or the last set initial or fix scale); the base the pinch ratio
     * multiplies.
     */
    private float ori_ratio = 1;

    /**
     * View position the image animates from when shown and back to when dismissed, set by
     * setStartingPosition; setupCanvas copies it into the current position only on the first
     * layout.
     */
    private Float mStartX = 0f, mStartY = 0f;

    /**
     * Scale at which the whole image fits the padded area; -1 until setupCanvas runs, and a value
     * of 0 or below makes setupCanvas compute it again.
     */
    public float mStartingScale = -1.0f;

    /**
     * Delegates to computeStartingScale, so mStartingScale is refitted on each setupCanvas pass
     * that reaches this call.
     */
    protected void computeCropScale(int width, int height, int layoutWidth, int layoutHeight) {
        computeStartingScale(width, height, layoutWidth, layoutHeight);
    }

    /**
     * Fits the bitmap into the size recorded after the first fix animation; e.g. 1000×500 into
     * 800×400 gives min(0.8, 0.8) = 0.8.
     */
    protected void computeFixScale(int width, int height, int layoutWidth, int layoutHeight) {
        mFixScale = Math.min((float) layoutHeight / height, (float) layoutWidth / width);
    }
    
    /**
     * Takes the smaller ratio so both sides fit; e.g. a 1000×2000 bitmap in 1080×1800 gives
     * min(0.9, 1.08) = 0.9.
     */
    protected void computeStartingScale(int width, int height, int layoutWidth, int layoutHeight) {
        mStartingScale = Math.min((float) layoutHeight / height, (float) layoutWidth / width);
    }

    /**
     * Endpoints shared by both animations, which interpolate between them on every frame; they
     * must be written before startAnimation.
     */
    private float mXStartPositionOnAnimation = 0, mXEndPositionOnAnimation = 0,
            mYStartPositionOnAnimation = 0, mYEndPositionOnAnimation = 0,
            mStartScaleOnAnimation = 0, mEndScaleOnAnimation = 0;

    /**
     * Centre of the drawn image in view coordinates, the point onDraw translates to.
     */
    private float mXPosition = 0;

    private float mYPosition = 0;

    /**
     * Rotation in degrees, built up by pinch moves and applied in onDraw about the image centre.
     */
    private float mRotation = 0;

    /**
     * Current draw scale, where 1 is the bitmap's own pixel size.
     */
    public float mScaleAdjust = 1;

    /**
     * Animates from the current position and scale back to the starting position and initial
     * scale; the listener's onImageViewDismiss is posted when the GONE animation ends. initialize
     * copies mRotation into startRotation while resetDate left the end at 0, so the image also
     * turns upright.
     */
    public void dismiss () {
        mAnimation.resetDate();
        mAnimation.setAnimationType(ImageViewInBookAnimation.GONE_TYPE);
        mXStartPositionOnAnimation = mXPosition;
        mXEndPositionOnAnimation = mStartX;
        mYStartPositionOnAnimation = mYPosition;
        mYEndPositionOnAnimation = mStartY;
        mStartScaleOnAnimation = mScaleAdjust;
        mEndScaleOnAnimation = mInitalScale;
        actionListenerIfIsPictureTransfer();
    }

    private onImageViewStateChangeListener viewStateChangeListener = null;

    /**
     * True once setupCanvas has fitted the current drawable; a new bitmap, an orientation change
     * or detaching clears it so the next layout fits again.
     */
    private boolean mLayout = false;

    /**
     * Alpha for the drawable itself, separate from mMaxAlpha, which fades only the background
     * paint.
     */
    private int mAlpha = 255;

    /**
     * Orientation seen by the last setupCanvas; -1 makes the first call count as a change.
     */
    private int mDeviceOrientation = -1;

    /**
     * Upper limit of the background alpha in onDraw; drag-to-dismiss lowers it and layout, reset
     * and a new pinch restore 255.
     */
    private int mMaxAlpha = 255;

    /**
     * Scale at the starting position: the show animation starts from it and dismiss animations end
     * at it; onLayout moves it 0.01 below mStartingScale when the two are equal.
     */
    private float mInitalScale = 1;
    /**
     * Damping for a zoomed drag while the top or bottom edge is exposed and the finger keeps
     * moving that way: a 40 px finger move then moves the image 20 px on both axes.
     */
    private float mDecreaseScroll = 0.5f;

    public float getCenterX () {
        return mCenterX;
    }

    public float getCenterY () {
        return mCenterY;
    }

    /**
     * Returns this view's own drawable; setImageBitmap here does not hand the bitmap to ImageView.
     */
    @Override
    public Drawable getDrawable () {
        return mDrawable;
    }

    public float getDrawableRotation () {
        return mRotation;
    }

    /**
     * Signed angle in degrees between vectors A→B and C→D: the size comes from the arccos of their
     * normalised dot product, the sign from comparing slopes. For A(0,0) B(1,1) and C(0,0) D(-1,1)
     * the dot is 0, giving 90, and tan2 = -1 ≤ tan1 = 1 makes it -90.
     */
    public double getDegrees (double ax, double ay, double bx, double by, double cx, double cy,
            double dx, double dy) {
        double nx = bx - ax;
        double mx = dx - cx;
        double ny = by - ay;
        double my = dy - cy;

        double tan1 = ny / nx;
        double tan2 = my / mx;

        double dot = nx * mx + ny * my;

        double angler = Math.acos(dot / Math.sqrt((nx * nx + ny * ny) * (mx * mx + my * my)));
        double angle = Math.toDegrees(angler);

        if (tan2 <= tan1) {
            angle = -angle;
        }
        return angle;
    }

    /**
     * Uses the bitmap's pixel height and falls back to the intrinsic height when there is no
     * bitmap or it reports 0; returns 0 without a drawable. getImageWidth below follows the same
     * steps.
     */
    public int getImageHeight () {
        int bitmapHeight = 0;
        if (mDrawable != null) {
            Drawable drawable = mDrawable;
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null) {
                    bitmapHeight = bitmap.getHeight();
                }
            }
            if (bitmapHeight <= 0) {
                bitmapHeight = mDrawable.getIntrinsicHeight();
            }
        }
        return bitmapHeight;
    }

    public int getImageWidth () {
        int bitmapWidth = 0;
        if (mDrawable != null) {
            Drawable drawable = mDrawable;
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null) {
                    bitmapWidth = ((BitmapDrawable) drawable).getBitmap().getWidth();
                }
            }
            if (bitmapWidth <= 0) {
                bitmapWidth = mDrawable.getIntrinsicWidth();
            }
        }
        return bitmapWidth;
    }

    public float getScale () {
        return mScaleAdjust;
    }

    public float getInitalScale () {
        return mInitalScale;
    }

    /**
     * The black paint fills the background, and onDraw changes its alpha each frame; the draw
     * filter adds anti-aliasing and bitmap filtering while the transformed image is drawn.
     */
    private void init () {
        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        initImage();
    }

    /**
     * Applies alpha, filtering and any colour filter to the current drawable; while the drawable
     * is not yet fitted it requests a layout so setupCanvas runs again, and a redraw.
     */
    protected void initImage () {
        if (mDrawable != null) {
            mDrawable.setAlpha(mAlpha);
            mDrawable.setFilterBitmap(true);
            if (mColorFilter != null) {
                mDrawable.setColorFilter(mColorFilter);
            }
        }
        if (!mLayout) {
            requestLayout();
            redraw();
        }
    }

    /**
     * Only a bitmap drawable can report recycled; onDraw skips drawing then, since drawing a
     * recycled bitmap throws.
     */
    protected boolean isRecycled () {
        boolean isRecycled = false;
        if (mDrawable != null) {
            Drawable drawable = mDrawable;
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null) {
                    isRecycled = bitmap.isRecycled();
                }
            }
        }
        return isRecycled;
    }

    /**
     * While true, the end of a FIX animation records the image's on-screen size into mFixWidth and
     * mFixHeight and sets mIsFix, then clears this flag.
     */
    private boolean mIsFirstFix = true;

    /**
     * Makes setupCanvas compute mFixScale from the recorded size, and makes onLayout's
     * non-animated path use that scale and keep the current position; onLayout clears it again.
     */
    private boolean mIsFix = false;

    private float mFixScale = 1;

    /**
     * Whole-view rectangle, rebuilt in onSizeChanged and filled with the fading background paint.
     */
    private Rect mBackgroundRect;

    private int mFixWidth = 0;

    private int mFixHeight = 0;

    /**
     * Position changes alone do not redraw; callers call redraw afterwards.
     */
    public void moveBy (float dx, float dy) {
        mXPosition += dx;
        mYPosition += dy;
    }

    public void moveTo (float x, float y) {
        mXPosition = x;
        mYPosition = y;
    }

    @Override
    protected void onAttachedToWindow () {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow () {
        // Clearing this makes the next layout after reattaching fit the image again.
        mLayout = false;
        super.onDetachedFromWindow();
    }

    /**
     * Computes the scaled image edges from the centre and compares them with the view's window
     * location plus padding. E.g. a 500 px tall image at scale 2 is 1000 tall; centred at y 400
     * its top is -100, which is not below a view top at 0, so TOP is not set.
     */
    private int getBoundAround () {
        int hasBoundAround = 0;
        float width = getImageWidth() * mScaleAdjust;
        float height = getImageHeight() * mScaleAdjust;

        getLocationInWindow(location);
        if (mYPosition - height / 2 > location[1] + getPaddingTop()) {
            // 上边缘进入
            hasBoundAround |= FLAG_TOP_BOUND;
        }
        if (mYPosition + height / 2 < location[1] + mDisplayHeight - getPaddingBottom()) {
            // 底部边缘进入
            hasBoundAround |= FLAG_BOTTOM_BOUND;
        }
        if (mXPosition - width / 2 > location[0] + getPaddingLeft()) {
            // 左边缘进入
            hasBoundAround |= FLAG_LEFT_BOUND;
        }
        if (mXPosition + width / 2 < location[0] + mDisplayWidth - getPaddingRight()) {
            // 右边缘进入
            hasBoundAround |= FLAG_RIGHT_BOUND;
        }
        return hasBoundAround;
    }

    /**
     * Same edge tests as getBoundAround, but a flag is set only while the finger moves in the
     * direction that widens that gap, e.g. TOP needs a downward move (positive dy since the last
     * applied move).
     */
    private int getHasBoundAround (MotionEvent event) {
        int hasBoundAround = 0;
        float width = getImageWidth() * this.mScaleAdjust;
        float height = getImageHeight() * this.mScaleAdjust;

        getLocationInWindow(location);
        if ((this.mYPosition - height / 2 > location[1] + getPaddingTop())
                && (event.getY() - mPtLastMove.y) > 0) {
            // 上边缘进入
            hasBoundAround |= FLAG_TOP_BOUND;
        }
        if ((this.mYPosition + height / 2 < location[1] + mDisplayHeight - getPaddingBottom())
                && (event.getY() - mPtLastMove.y < 0)) {
            // 底部边缘进入
            hasBoundAround |= FLAG_BOTTOM_BOUND;
        }
        if ((this.mXPosition - width / 2 > location[0] + getPaddingLeft())
                && (event.getX() - mPtLastMove.x > 0)) {
            // 左边缘进入
            hasBoundAround |= FLAG_LEFT_BOUND;
        }
        if ((this.mXPosition + width / 2 < location[0] + mDisplayWidth - getPaddingRight())
                && (event.getX() - mPtLastMove.x < 0)) {
            // 右边缘进入
            hasBoundAround |= FLAG_RIGHT_BOUND;
        }
        return hasBoundAround;
    }

    private boolean mIsShowAnmiation = false;

    /**
     * Per frame: share callbacks, background alpha, nine-patch, background fill, then the image
     * transformed about its own centre.
     */
    @Override
    protected void onDraw (Canvas canvas) {
        if (mDrawable == null || isRecycled()) {
            return;
        }
        // 保留四位小数比较
        if (Math.round(mStartingScale * 10000.0f) / 10000.0f == Math.round(mScaleAdjust * 10000.0f) / 10000.0f) {
            // Fires on every frame drawn at the starting scale, e.g. 0.91234 and 0.912341 both
            // round to 0.9123.
            if (viewStateChangeListener != null) {
                viewStateChangeListener.onShareShow();
            }
        } else {
            if (viewStateChangeListener != null) {
                viewStateChangeListener.onShareHide();
            }
        }
        // Background alpha follows the scale linearly from 0 at the initial scale to mMaxAlpha at
        // the starting scale; e.g. initial 0.25, starting 0.75 and current 0.5 give 255 × 0.5 =
        // 127. Below API 14 the paint alpha is left as it is.
        if (Build.VERSION.SDK_INT >= 14) {
            int alpha;
            if (mScaleAdjust >= mStartingScale){
                alpha = mMaxAlpha;
            } else if (mScaleAdjust <= mInitalScale){
                alpha = 0;
            } else {
                alpha = (int)(mMaxAlpha * Math.abs((mScaleAdjust - mInitalScale) / (mStartingScale - mInitalScale)));
            }
            if (alpha > mMaxAlpha){
                alpha = mMaxAlpha;
            }
            mPaint.setAlpha(alpha);
        }
            
        // Any Throwable from drawing the nine-patch is swallowed so the rest of the frame still
        // draws.
        if (mNinePath != null) {
            try{
                mNinePath.draw(canvas, mRect);
            } catch (Throwable e) {
            }
        }
        canvas.drawRect(mBackgroundRect, mPaint);
        // Translate, then rotate, then scale: because the drawable is centred on the origin it
        // turns and scales about its own centre; save and restore keep the transform and draw
        // filter from leaking past the image.
        canvas.save();
        canvas.setDrawFilter(mDrawFilter);
        canvas.translate(mXPosition, mYPosition);
        if (mRotation != 0) {
            canvas.rotate(mRotation);
        }
        if (mScaleAdjust != 1) {
            canvas.scale(mScaleAdjust, mScaleAdjust);
        }
        mDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onKeyUp (int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Uses the sizes stored by onMeasure, and fits again only when the bounds changed or the
        // drawable is not yet fitted.
        if (changed || !mLayout) {
            setupCanvas(mDisplayWidth, mDisplayHeight, getResources().getConfiguration().orientation);
        }
        mMaxAlpha = 255;
        if (isNeedAnimationOnShow) {
            // The show animation runs once; later layouts return here and skip the code below,
            // including the initial-scale nudge.
            if (mIsShowAnmiation) {
                return;
            }
            mIsShowAnmiation = true;
            mAnimation.resetDate();
            mXStartPositionOnAnimation = mStartX;
            mXEndPositionOnAnimation = mCenterX;
            mYStartPositionOnAnimation = mStartY;
            mYEndPositionOnAnimation = mCenterY;
            // Show animation: from the starting position and initial scale to the centre and
            // fitted scale.
            mStartScaleOnAnimation = mInitalScale;
            mEndScaleOnAnimation = mStartingScale;
            if (isHasOpenAnim) {
                mAnimation.setAnimationType(ImageViewInBookAnimation.SHOW_TYPE);
            }
            startAnimation(mAnimation);
        } else {
            // Without a show animation the image jumps to the starting position at the initial
            // scale, or, after a first fix, takes the fix scale and keeps its position; rotation
            // is reset in both cases.
            if (!mIsFix) {
                mScaleAdjust = mInitalScale;
                mXPosition = mStartX;
                mYPosition = mStartY;
                ori_ratio = mInitalScale;
            } else {
                mScaleAdjust = mFixScale;
                ori_ratio = mFixScale;
            }
            mIsFix = false;
            mRotation = 0;
            mIsShowAnmiation = false;
        }
        
        // Keeps the initial scale apart from the starting scale: equal values such as 1.0 and 1.0
        // become 0.99, and setInitalScale also sets the current and pinch base scales to it.
        if (mInitalScale == mStartingScale) {
            setInitalScale(mInitalScale - 0.01F);
        }
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode; with a wrap_content height the height follows
        // the image aspect, e.g. an 800×600 image at width 1080 gives round(0.75 × 1080) = 810.
        mDisplayHeight = MeasureSpec.getSize(heightMeasureSpec);
        mDisplayWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (mDrawable != null && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            int h = Math.round((getImageHeight() / (float) getImageWidth()) * mDisplayWidth);
            mDisplayHeight = h;
        }
        setMeasuredDimension(mDisplayWidth, mDisplayHeight);
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBackgroundRect = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Points the animation's end back at the starting position and initial scale, replacing
     * whatever end the caller set.
     */
    private void overrideAnimationValue (){
        mXEndPositionOnAnimation = mStartX;
        mYEndPositionOnAnimation = mStartY;
        mEndScaleOnAnimation = mInitalScale;
    }
    
    /**
     * If the listener answers true, the dismiss animation starts 200 ms later; the start and end
     * fields are read when it runs, so other writes to them within those 200 ms change it.
     * Otherwise it starts at once.
     */
    private void actionListenerIfIsPictureTransfer (){
        
        if (viewStateChangeListener != null && viewStateChangeListener.onImageViewDismissBeforeAnimation()) {
            overrideAnimationValue();
            postDelayed(new Runnable() {
                
                @Override
                public void run () {
                    startAnimation(mAnimation);                    
                }
            }, 200L);            
        } else {
            startAnimation(mAnimation);
        }
    }
    /**
     * Distance between pointers 0 and 1; with one pointer it returns oldDist, so the pinch ratio
     * stays 1.
     */
    private float spacing (MotionEvent event) {
        if (event.getPointerCount() > 1) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } else {
            return oldDist;
        }
    }

    private void midPoint (PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Reports whether the current gesture has panned, dragged or zoomed the image.
     */
    public boolean showInCenterOnHandler (){
        return mDragedOrZoomed;
    }
    
    /**
     * True from ACTION_DOWN for 500 ms unless the finger moves more than 10 dp; an ACTION_UP while
     * it is true counts as a tap.
     */
    private boolean mIsSingleEvent =false;
    /**
     * Set when a show animation ends, or a first fix ends, with a listener present; the next
     * setupCanvas then resets the scale, takes mInitalScale from mRect and clears it.
     */
    private boolean mIsBitmapChange=false;
    /**
     * Set once the starting position has been copied into the current position, so later layouts
     * keep where the image is.
     */
    private boolean mIsFirstLayout = false;
    /**
     * Fling distance is velocity × 0.2 × 0.8, e.g. 2000 px/s gives 320 px.
     */
    private float mVelocityFactor = 0.2f; 
    private float mMaxFilingDuration = 0.8f;
    private Interpolator mDecelerateInterpolator = new DecelerateInterpolator();
    private Interpolator mOvershootInterpolator = new OvershootInterpolator();
    /**
     * Taps are counted within 200 ms windows by the posted runnables.
     */
    private int clickCount = 0;
    private long doubleClickTime = 200;
    private OffSetAnimation mOffSetAnimation = new OffSetAnimation();
    
    @Override
    public boolean onTouchEvent (MotionEvent event) {
        // The first chain only tracks taps; the switch below then handles drags, pinches and
        // releases.
        int true_action = event.getAction() & MotionEvent.ACTION_MASK;
        int count = event.getPointerCount();
        if(true_action == MotionEvent.ACTION_DOWN){
            mIsSingleEvent = true;
            postDelayed(new Runnable() {
                
                @Override
                public void run () {
                    mIsSingleEvent = false;
                }
            }, 500);
        }else if(true_action == MotionEvent.ACTION_UP && mIsSingleEvent){//单击事件，双机放大
            // While zoomed in, the first tap schedules a zoom-out after 200 ms and a second tap
            // runs it at once; returning here skips the release handling in the switch.
            mIsSingleEvent= false; 
            if(mScaleAdjust > mStartingScale){
                clickCount++;
                postDelayed(doubleClickRunable, doubleClickTime);
                if(clickCount >= 2){
                    removeCallbacks(doubleClickRunable);
                    post(doubleClickRunable);
                }
                return true;
            }
        }else if(true_action == MotionEvent.ACTION_MOVE){
            PointF sp = new PointF(event.getX(), event.getY());
            float dis = spacing(mPtMouseDown, sp);
            // A move over 10 dp from the down point means this is no longer a tap.
            if(dis > Util.dipToPixel(getContext(), 10)){
                mIsSingleEvent = false;
            }
        }else{
            // Pointer down/up, cancel and other actions also end the tap window.
            mIsSingleEvent = false;
        }
        switch (true_action) {
            case MotionEvent.ACTION_DOWN:
                // A new tracker per gesture, so velocities from an earlier gesture do not mix in.
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                }
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(event);
                // Away from the starting scale the parent may not intercept, so drags pan the
                // image; at the starting scale the parent can still take the gesture.
                if (mScaleAdjust != mStartingScale){
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mPtMouseDown.set(event.getX(), event.getY());
                mPtLastMove.set(event.getX(), event.getY());

                mDragedOrZoomed = false;
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                oldDist = spacing(event);
                pa.set(event.getX(0), event.getY(0));
                pb.set(event.getX(1), event.getY(1));
                ori_ratio = mScaleAdjust;
                // A pinch starts only when the fingers are more than 10 px apart; the image centre
                // then jumps to their midpoint and the background returns to full alpha.
                if (oldDist > 10f) {
                    setMaxAlpha(255);
                    mode = ZOOM_AND_DRAG_ROTATE;
                    mXPosition = (event.getX(0) + event.getX(1)) / 2;
                    mYPosition = (event.getY(0) + event.getY(1)) / 2;
                    redraw();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if (mode == DRAG) {
                    // Existing comment aside: only a zoomed image pans here, and each move
                    // recomputes which edges are exposed in the move's direction.
                    if (getScale() > mStartingScale) {// 图片大于1 的放大情况下，可以上下左右拖动，图片边缘无缝隙
                        if (mVelocityTracker != null) {
                            mVelocityTracker.addMovement(event);
                        }
                        mDragedOrZoomed = true;
                        int hasBound = getHasBoundAround(event);
                        float decrease = 1;
                        if (((hasBound & FLAG_BOTTOM_BOUND) == FLAG_BOTTOM_BOUND)
                                || ((hasBound & FLAG_TOP_BOUND) == FLAG_TOP_BOUND)) {
                            decrease = mDecreaseScroll;
                        }
                        // An exposed left or right edge ends the drag: the event is re-dispatched
                        // as ACTION_UP so the release code snaps the image back, mode becomes NONE
                        // and the parent may intercept again.
                        if (((hasBound & FLAG_RIGHT_BOUND) == FLAG_RIGHT_BOUND)
                                || ((hasBound & FLAG_LEFT_BOUND) == FLAG_LEFT_BOUND)) {
                            // 一次性强制改变图片位置到对齐
                            event.setAction(MotionEvent.ACTION_UP);
                            onTouchEvent(event);
                            return false;
                        } else {
                            // A tall image moves on both axes, damped as above; a shorter one
                            // moves only horizontally and keeps mPtLastMove.y, so vertical travel
                            // is dropped.
                            if (this.getImageHeight() * mScaleAdjust > mDisplayHeight
                                    - getPaddingBottom() - getPaddingTop()) {// 高度满屏
                                moveBy((event.getX() - mPtLastMove.x) * decrease, (event.getY() - mPtLastMove.y)
                                        * decrease);
                                mPtLastMove.set(event.getX(), event.getY());
                            }else{
                                moveBy((event.getX() - mPtLastMove.x) * 1, 0);
                                mPtLastMove.set(event.getX(), mPtLastMove.y);
                            }
                        }
                        redraw();
                        return true;
                    }
                    // 图片未放大时，上下拖动，进行消失
                    if ((Math.abs(event.getX() - mPtLastMove.x) * 3 < Math.abs(event.getY()
                            - mPtLastMove.y)) && ((getScale() == mStartingScale))) {
                        mDragedOrZoomed = true;
                        moveBy(0, event.getY() - mPtLastMove.y);
                        mPtLastMove.set(mPtLastMove.x, event.getY());
                        float ratio = 3 * Math.abs(mYPosition - mCenterY) / mDisplayHeight;
                        if (ratio >= 1){
                            setMaxAlpha(0);
                        } else{
                            setMaxAlpha((int)(255 * (1 - ratio)));
                        }
                        mode = DRAG_GONE;
                        redraw();
                        return true;
                    }
                } else if (mode == DRAG_GONE) {// 上下拖动，准备消失
                    // Moves within the time limit keep the dismiss drag going with the same fade;
                    // see mNextChangePositionTime for how the limit advances.
                    if(event.getEventTime() < mNextChangePositionTime){
                        mDragedOrZoomed = true;
                        moveBy(0, event.getY() - mPtLastMove.y);
                        mPtLastMove.set(mPtLastMove.x, event.getY());
                        float ratio = 3 * Math.abs(mYPosition - mCenterY) / mDisplayHeight;
                        if (ratio >= 1){
                            setMaxAlpha(0);
                        } else{
                            setMaxAlpha((int)(255 * (1 - ratio)));
                        }
                        redraw();
                        return true;                        
                    }
                    mNextChangePositionTime = event.getEventTime()+500;
                } else if (mode == ZOOM_AND_DRAG_ROTATE || count == 2) {// 双指缩放
                    float newDist = spacing(event);
                    mDragedOrZoomed = true;
                    // Scale is not limited while pinching: oldDist 200, newDist 300 and base 1.0
                    // give 1.5; the release code applies the limits.
                    mScaleAdjust = ori_ratio * (newDist / oldDist);// 缩放比率

                    // The angle is skipped when either finger pair is level, which keeps both
                    // slopes in getDegrees finite.
                    if (((event.getY(0) - event.getY(1)) != 0)
                            && ((pa.y - pb.y) != 0)) {
                        double a = getDegrees(pa.x, pa.y, pb.x, pb.y, event.getX(0),
                                event.getY(0), event.getX(1), event.getY(1));// 旋转角度
                        rotationBy((float) a);
                    }
                    PointF mp1 = new PointF();
                    mp1.set((pa.x + pb.x) / 2, (pa.y + pb.y) / 2);
                    PointF mp2 = new PointF();
                    midPoint(mp2, event);
                    // The image centre follows the midpoint of the two fingers.
                    moveTo(mp2.x, mp2.y);
                    redraw();
                    // Storing the new pair makes the next angle relative to this move only.
                    pa.set(event.getX(0), event.getY(0));
                    pb.set(event.getX(1), event.getY(1));
                    return true;
                }
                break;
            default:

                // A one-pointer cancel flings or snaps the image into place like a release.
                if (count == 1 && true_action == MotionEvent.ACTION_CANCEL) {
                    adjustOffsetAndScale(event);
                }
                if (count == 1 && true_action == MotionEvent.ACTION_UP) {
                    // A released vertical drag always dismisses, however short it was.
                    if (mode == DRAG_GONE) {// 上下拖动后松手，执行消失动画
                        post(click2Def);
                    } else if (mode == DRAG && !mDragedOrZoomed) {
                        postDelayed(click2Def, doubleClickTime);
                        clickCount++;
                        if (clickCount >= 2) {
                            mIsClickZoomed=true;
                            clickCount = 0;
                            removeCallbacks(click2Def);
                            mAnimation.resetDate();
                            mAnimation.setAnimationType(ImageViewInBookAnimation.FIX_TYPE);
                            mXStartPositionOnAnimation = mXPosition;
                            mXEndPositionOnAnimation = mCenterX;
                            mYStartPositionOnAnimation = mYPosition;
                            mYEndPositionOnAnimation = mCenterY;
                            mStartScaleOnAnimation = mScaleAdjust;
                            mEndScaleOnAnimation = 2.0f * mStartingScale;
                            startAnimation(mAnimation); 
                        }
                    }else if(mode == DRAG && mDragedOrZoomed){
                        
                        // 有边界露出时，回弹对齐边缘
                        int hasBound = getBoundAround();
                        // Offsets that line up exposed edges: if top and bottom are both exposed
                        // the top wins, and right wins over left because they are assigned later.
                        float createOffsetDistanceHorizontal = 0;
                        float createOffsetDistanceVertical = 0;
                        
                        float width = getImageWidth() * mScaleAdjust;
                        float height = getImageHeight() * mScaleAdjust;

                        getLocationInWindow(location);
                        if ((hasBound & FLAG_BOTTOM_BOUND) == FLAG_BOTTOM_BOUND) {
                            createOffsetDistanceVertical = location[1] + mDisplayHeight - getPaddingBottom()
                                    - (mYPosition + height / 2);
                        }
                        if ((hasBound & FLAG_TOP_BOUND) == FLAG_TOP_BOUND) {
                            createOffsetDistanceVertical = location[1] + getPaddingTop() - (mYPosition - height / 2);
                        }
                        if ((hasBound & FLAG_LEFT_BOUND) == FLAG_LEFT_BOUND) {
                            createOffsetDistanceHorizontal = location[0] + getPaddingLeft() - (mXPosition - width / 2);
                        }
                        if ((hasBound & FLAG_RIGHT_BOUND) == FLAG_RIGHT_BOUND) {
                            createOffsetDistanceHorizontal = location[0] + mDisplayWidth - getPaddingRight()
                                    - (mXPosition + width / 2);
                        }

                        // An image no taller than the padded area gets no vertical correction.
                        if (height <= mDisplayHeight - getPaddingTop() - getPaddingBottom()) {
                            createOffsetDistanceVertical = 0;
                        }

                        // With no edge exposed the drag ends in a fling; otherwise a 300 ms FIX
                        // animation moves to the aligned position at the same scale.
                        if ((createOffsetDistanceHorizontal == 0.0) && (createOffsetDistanceVertical == 0.0)) {
                            adjustOffsetAndScale(event);
                        } else {
                            mAnimation.resetDate();
                            mAnimation.setAnimationType(ImageViewInBookAnimation.FIX_TYPE);
                            mAnimation.setStartRotation(mRotation);
                            mAnimation.setEndRotation(mRotation);

                            mXStartPositionOnAnimation = mXPosition;
                            mXEndPositionOnAnimation = (mXPosition + createOffsetDistanceHorizontal);
                            mYStartPositionOnAnimation = mYPosition;
                            mYEndPositionOnAnimation = (mYPosition + createOffsetDistanceVertical);
                            mStartScaleOnAnimation = mScaleAdjust;
                            mEndScaleOnAnimation = mStartScaleOnAnimation;
                            startAnimation(mAnimation);
                        }
                    }
                }

                // Runs on the first finger's ACTION_POINTER_UP, since mode becomes NONE right
                // after. With r = scale / starting scale: 0.7 ≤ r ≤ 1 snaps back to centre at the
                // starting scale, r < 0.7 dismisses, r > 1 re-centres, capped at mMaxZoom. Each
                // path also turns the image upright.
                if (mode == ZOOM_AND_DRAG_ROTATE) {
                    if ((mScaleAdjust / mStartingScale) >= 0.70f && (mScaleAdjust/ mStartingScale) <= 1) {
                        mAnimation.resetDate();
                        mAnimation.setAnimationType(ImageViewInBookAnimation.FIX_TYPE);
                        mAnimation.setStartRotation(mRotation);
                        mXStartPositionOnAnimation = mXPosition;
                        mXEndPositionOnAnimation = mCenterX;
                        mYStartPositionOnAnimation = mYPosition;
                        mYEndPositionOnAnimation = mCenterY;
                        mStartScaleOnAnimation = mScaleAdjust;
                        mEndScaleOnAnimation = mStartingScale;
                        startAnimation(mAnimation);

                    } else if ((mScaleAdjust / mStartingScale) < 0.7) {
                        mAnimation.resetDate();
                        mAnimation.setAnimationType(ImageViewInBookAnimation.GONE_TYPE);
                        mAnimation.setStartRotation(mRotation);
                        mXStartPositionOnAnimation = mXPosition;
                        mXEndPositionOnAnimation = mStartX;
                        mYStartPositionOnAnimation = mYPosition;
                        mYEndPositionOnAnimation = mStartY;
                        mStartScaleOnAnimation = mScaleAdjust;
                        mEndScaleOnAnimation = mInitalScale;
                        actionListenerIfIsPictureTransfer();
                    } else if ((mScaleAdjust / mStartingScale) > 1) {
                        mAnimation.resetDate();
                        mAnimation.setAnimationType(ImageViewInBookAnimation.FIX_TYPE);
                        mAnimation.setStartRotation(mRotation);
                        mXStartPositionOnAnimation = mXPosition;
                        mXEndPositionOnAnimation = mCenterX;
                        mYStartPositionOnAnimation = mYPosition;
                        mYEndPositionOnAnimation = mCenterY;
                        mStartScaleOnAnimation = mScaleAdjust;
                        mEndScaleOnAnimation = (mScaleAdjust / mStartingScale) > mMaxZoom ? mStartingScale
                                * mMaxZoom : mScaleAdjust;
                        startAnimation(mAnimation);
                    }
                }
                if (true_action == MotionEvent.ACTION_UP
                        || true_action == MotionEvent.ACTION_CANCEL
                        || true_action == MotionEvent.ACTION_OUTSIDE) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Every other action, POINTER_UP included, ends the mode, so the remaining
                // finger's moves do nothing until a new ACTION_DOWN.
                mode = NONE;
                if ((Math.abs(event.getX() - mPtMouseDown.x) > 10)
                        && (Math.abs(event.getY() - mPtMouseDown.y) > 10)) {

                } else {
                }
                break;
        }
        return true;
    }
    
    

    /**
     * Zooms back to the fitted scale at the centre in 300 ms and clears the tap counter.
     */
    private Runnable doubleClickRunable = new Runnable() {
        
        @Override
        public void run () {
            mIsClickZoomed = false;
            clickCount = 0;            
            mAnimation.resetDate();
            mAnimation.setAnimationType(ImageViewInBookAnimation.FIX_TYPE);
            mXStartPositionOnAnimation = mXPosition;
            mXEndPositionOnAnimation = mCenterX;
            mYStartPositionOnAnimation = mYPosition;
            mYEndPositionOnAnimation = mCenterY;
            mStartScaleOnAnimation = mScaleAdjust;
            mEndScaleOnAnimation = mStartingScale;
            startAnimation(mAnimation);                    
        }
    };
    /**
     * Clears the tap counter and starts the dismiss animation toward the starting position and
     * initial scale.
     */
    private Runnable click2Def = new Runnable() {
        
        @Override
        public void run () {
            clickCount = 0;            
            mAnimation.resetDate();
            mAnimation.setAnimationType(ImageViewInBookAnimation.GONE_TYPE);
            mXStartPositionOnAnimation = mXPosition;
            mXEndPositionOnAnimation = mStartX;
            mYStartPositionOnAnimation = mYPosition;
            mYEndPositionOnAnimation = mStartY;
            mStartScaleOnAnimation = mScaleAdjust;
            mEndScaleOnAnimation = mInitalScale;
            actionListenerIfIsPictureTransfer();                   
        }
    };
    // 调整图片位置
    private void adjustOffsetAndScale (MotionEvent event) {
        // Does nothing without a tracker, e.g. on a second call after it was recycled below.
        if (mVelocityTracker != null) {
            float width = getImageWidth() * mScaleAdjust;
            float height = getImageHeight() * mScaleAdjust;
            mVelocityTracker.addMovement(event);
            mVelocityTracker.computeCurrentVelocity(1000);// 每1000ms內部的像素数
            mOffSetAnimation.setInterpolator(mDecelerateInterpolator);
            int velocityX = (int) mVelocityTracker.getXVelocity();
            int velocityY = (int) mVelocityTracker.getYVelocity();
            int scrollDistanceX = (int) (velocityX * mVelocityFactor * mMaxFilingDuration);// 把速度换成距离
            int scrollDistanceY = (int) (velocityY * mVelocityFactor * mMaxFilingDuration);
            // Duration is atan(|dx| / 1000) × 1400 / π ms, so under 700 ms; e.g. dx 320 gives
            // atan(0.32) = 0.31 and 138 ms, raised to 200. Any edge correction below sets 400
            // instead.
            int duration = (int) ((float) Math.atan(Math.abs(scrollDistanceX * 0.001)) * 1400.0f / 3.1415925f);
            if (duration < 200) {
                duration = 200;
            }
            int createOffsetDistanceHorizontal = 0;
            int createOffsetDistanceVertical = 0;
            int leftEdge = 0;
            int rightEdge = 0;
            // In landscape without zoom the image is
            // treated as spanning mDisplayWidth. Width 600 on 1920 gives a half extent of 300 +
            // 660 = 960.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                float distanceX = mXPosition;
                leftEdge = (int) (distanceX - width / 2);
                rightEdge = (int) (distanceX + width / 2);
            } else if (mIsClickZoomed || mDragedOrZoomed) {
                float distanceX = mXPosition;
                leftEdge = (int) (distanceX - width / 2);
                rightEdge = (int) (distanceX + width / 2);
            } else {
                float distanceX = mXPosition;
                rightEdge = (int) (distanceX + (width / 2 + (mDisplayWidth - width) / 2));
                leftEdge = (int) (distanceX - (width / 2 + (mDisplayWidth - width) / 2));
            }

            // Horizontal cases in order: a gap on the left aligns the left edge; a fling that
            // would carry the left edge past 0 aligns it with overshoot (leftEdge -50 and fling
            // +200 give +50); a fling that would pull the right edge inside aligns it with
            // overshoot; a gap on the right aligns the right edge. The fling distance itself is
            // never added.
            if (leftEdge > 0) {
                duration = 400;
                createOffsetDistanceHorizontal = -leftEdge;
            } else if (!(leftEdge > 0) && (leftEdge + scrollDistanceX > 0)) {
                duration = 400;
                createOffsetDistanceHorizontal = -leftEdge;
                mOffSetAnimation.setInterpolator(mOvershootInterpolator);
            } else if (rightEdge >= getWidth() && rightEdge + scrollDistanceX < getWidth()) {
                duration = 400;
                createOffsetDistanceHorizontal = getWidth() - rightEdge;
                mOffSetAnimation.setInterpolator(mOvershootInterpolator);

            } else if (rightEdge < getWidth()) {
                duration = 400;
                createOffsetDistanceHorizontal = getWidth() - rightEdge;
            }

            float distanceY = mYPosition;
            int topEdge = (int) (distanceY - height / 2);
            int bottomEdge = (int) (distanceY + height / 2);

            // An image shorter than the view is centred vertically, e.g. view 1800, image 1000,
            // top 300: 900 - 500 - 300 = 100, so the top moves to 400. The other vertical cases
            // mirror the horizontal ones.
            if (height < getHeight()) {
                duration = 400;
                createOffsetDistanceVertical = (int) (getHeight() / 2 - height / 2 - topEdge);
            } else if (topEdge > 0) {
                duration = 400;
                createOffsetDistanceVertical = -topEdge;
            } else if (!(topEdge > 0) && (topEdge + scrollDistanceY > 0)) {
                duration = 400;
                createOffsetDistanceVertical = -topEdge;
                mOffSetAnimation.setInterpolator(mOvershootInterpolator);
            } else if (bottomEdge >= getHeight() && bottomEdge + scrollDistanceY < getHeight()) {
                duration = 400;
                createOffsetDistanceVertical = getHeight() - bottomEdge;
                mOffSetAnimation.setInterpolator(mOvershootInterpolator);
            } else if (bottomEdge < getHeight()) {
                duration = 400;
                createOffsetDistanceVertical = getHeight() - bottomEdge;
            }

            // OffSetAnimation moves only the position, so the scale stays as it is.
            mOffSetAnimation.setDuration(duration);
            mXStartPositionOnAnimation = mXPosition;
            mXEndPositionOnAnimation = (mXPosition + createOffsetDistanceHorizontal);
            mYStartPositionOnAnimation = mYPosition;
            mYEndPositionOnAnimation = (mYPosition + createOffsetDistanceVertical);
            
            startAnimation(mOffSetAnimation);
            
            // Recycled here, so later calls in the same gesture skip the fling.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private float spacing (PointF p1, PointF p2) {
        float x = p1.x - p2.x;
        float y = p1.y - p2.y;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Uses postInvalidate, so it may be called from any thread.
     */
    public void redraw () {
        postInvalidate();
    }

    /**
     * Jumps to the centre at the fitted scale without animating; the rotation is left as it is.
     */
    public void reset () {
        mXPosition = mCenterX;
        mYPosition = mCenterY;
        mScaleAdjust = mStartingScale;
        mMaxAlpha=255;
        redraw();
    }

    public void rotationBy (float rotation) {
        mRotation += rotation;
    }

    @Override
    public void setAlpha (int alpha) {
        // Affects only the drawable; the background fade uses mMaxAlpha.
        mAlpha = alpha;
        if (mDrawable != null) {
            mDrawable.setAlpha(mAlpha);
        }
    }

    @Override
    public void setImageBitmap (Bitmap bitmap) {
        // A null bitmap keeps the current drawable; either way the next layout fits the image
        // again.
        if (bitmap != null) {
            mDrawable = new BitmapDrawable(getResources(), bitmap);
        }
        mLayout = false;
        initImage();
    }

    @Override
    public void setImageResource (int rid) {
        // Decodes the resource on the calling thread.
        setImageBitmap(BitmapFactory.decodeResource(getResources(), rid));
    }

    public void setImageViewBgNinePath (Bitmap bitmap) {
        if (bitmap != null) {
            byte[] chunk = bitmap.getNinePatchChunk();
            mNinePath = new NinePatch(bitmap, chunk, null);
        } else {
            mNinePath = null;
        }
    }

    public void setImageViewRect (Rect rect) {
        mRect = rect;
    }

    /**
     * Also sets the current scale and the pinch base to the new value, so the image redraws at it.
     */
    public void setInitalScale (float initialScale) {
        mInitalScale = initialScale;
        mScaleAdjust = mInitalScale;
        ori_ratio = mInitalScale;
    }

    public void setIsFirstFix (boolean isFirstFix) {
        this.mIsFirstFix = isFirstFix;
    }

    public void setMaxAlpha (int maxAlpha) {
        mMaxAlpha = maxAlpha;
    }

    /**
     * View position used as the image centre when shown and dismissed.
     */
    public void setStartingPosition (float mXPosition, float mYPosition) {
        this.mStartX = mXPosition;
        this.mStartY = mYPosition;
    }

    public void setisHasOpenAnim (boolean isHasOpenAnim) {
        this.isHasOpenAnim = isHasOpenAnim;
    }

    public void setisNeedAnimationOnShow (boolean isNeedAnimation) {
        this.isNeedAnimationOnShow = isNeedAnimation;
    }

    public void setonImageViewStateChangeListener (onImageViewStateChangeListener listener) {
        this.viewStateChangeListener = listener;
    }

    protected void setupCanvas (int width, int height, int orientation) {
        // 切换屏幕，需要重新布局
        if (mDeviceOrientation != orientation) {
            mLayout = false;
            mDeviceOrientation = orientation;
        }
        if (mDrawable == null || mLayout) {
            return;
        }
        int bitmapWidth = getImageWidth();
        int bitmapHeight = getImageHeight();
        // Half sizes give drawable bounds centred on the origin, e.g. 1001 px gives round(500.5) =
        // 501.
        mWidth = Math.round(bitmapWidth / 2f);
        mHeight = Math.round(bitmapHeight / 2f);
        // The fit uses the padded area: 1080 wide with 40 px padding on each side gives 1000.
        height = (height - (getPaddingTop() + getPaddingBottom()));
        width = (width - (getPaddingLeft() + getPaddingRight()));
        
        computeCropScale(bitmapWidth, bitmapHeight, width, height);
        if (mStartingScale <= 0) {
            computeStartingScale(bitmapWidth, bitmapHeight, width, height);
        }
        // Without a show animation the image jumps straight to the fitted scale, unless a fix
        // scale applies.
        if(!this.isNeedAnimationOnShow && !mIsFix){
            mScaleAdjust = mStartingScale;
        }
        // After a show animation has ended, the scale is reset and the initial scale becomes
        // mRect's width over the bitmap width, e.g. 200 / 1000 = 0.2.
        if(mIsBitmapChange){
            if(!mIsFix){
                mScaleAdjust = mStartingScale;                
            }
            if(mRect !=null){
                mInitalScale = mRect.width()/(float)bitmapWidth;
            }
           mIsBitmapChange = false;           
        }
        if(mIsFix)
            computeFixScale(bitmapWidth, bitmapHeight, mFixWidth, mFixHeight);
        // The centre is half the padded size, e.g. 1000 wide gives 500.
        mCenterX = (width / 2f);
        mCenterY = (height / 2f);
        if(mStartX != null && !mIsFirstLayout){
            mXPosition= mStartX;
        }
        if(mStartY != null && !mIsFirstLayout){
            mYPosition = mStartY;
            mIsFirstLayout = true;
        }
        // Bounds are reset on each fit, so the drawable stays centred on the origin for onDraw's
        // transform.
        mDrawable.setBounds(-mWidth, -mHeight, mWidth, mHeight);
        mLayout = true;
    }

    /**
     * Animates position, scale and rotation from the shared fields; the listener set in initialize
     * reports the end to the state listener.
     */
    public class ImageViewInBookAnimation extends Animation {

        /**
         * Every type runs for 300 ms, as setAnimationType always sets SHOW_TYPE_DURATION_MILLIS.
         */
        public static final int SHOW_TYPE = 1;

        public static final int FIX_TYPE = 2;

        public static final long FIX_TYPE_DURATION_MILLIS = 300;
        public static final int GONE_TYPE = 3;
        public static final long SHOW_TYPE_DURATION_MILLIS = 300;
        public static final long GONE_TYPE_DURATION_MILLIS = 300;

        private int animationType = SHOW_TYPE;

        private float startRotation = 0.0f;

        private float endRotation = 0.0f;

        @Override
        protected void applyTransformation (float interpolatedTime, Transformation t) {
            // At the end the exact target values are set, so no rounding remains from the
            // interpolation.
            if (interpolatedTime == 1.0f) {
                mXPosition = mXEndPositionOnAnimation;
                mYPosition = mYEndPositionOnAnimation;
                mScaleAdjust = mEndScaleOnAnimation;
            } else {
                mXPosition = mXStartPositionOnAnimation
                        + (mXEndPositionOnAnimation - mXStartPositionOnAnimation) * interpolatedTime;
                mYPosition = mYStartPositionOnAnimation
                        + (mYEndPositionOnAnimation - mYStartPositionOnAnimation) * interpolatedTime;
                mScaleAdjust = mStartScaleOnAnimation
                        + (mEndScaleOnAnimation - mStartScaleOnAnimation) * interpolatedTime;
            }
            // Runs from startRotation at 0 to endRotation at 1; after resetDate the end is 0, so
            // the image turns upright.
            mRotation = endRotation + (startRotation - endRotation) * (1 - interpolatedTime);
            redraw();
        }

        @Override
        public void initialize (int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // Set on each initialize, so this animation always runs linearly.
            setInterpolator(new LinearInterpolator());
            // Replaces any value from setStartRotation with the rotation at the moment the
            // animation starts.
            startRotation = mRotation;
            this.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart (Animation animation) {
                }

                @Override
                public void onAnimationRepeat (Animation animation) {
                }

                @Override
                public void onAnimationEnd (Animation animation) {
                    // GONE posts onImageViewDismiss; SHOW sets mIsBitmapChange and posts
                    // onImageViewShow; both happen only with a listener present.
                    clearAnimation();
                    if (animationType == GONE_TYPE) {
                        if (viewStateChangeListener != null) {
                            post(new Runnable() {

                                @Override
                                public void run () {
                                    viewStateChangeListener
                                            .onImageViewDismiss();
                                }
                            });
                        }
                    } else if (animationType == SHOW_TYPE) {
                        if (viewStateChangeListener != null) {
                            mIsBitmapChange=true;
                            post(new Runnable() {
                                
                                @Override
                                public void run () {
                                    viewStateChangeListener
                                            .onImageViewShow();                                  
                                }
                            });
                        }
                    } else if (animationType == FIX_TYPE) {
                        // The first fix records the on-screen size, e.g. a 1000×500 bitmap at 0.8
                        // gives 800×400; setupCanvas then fits the bitmap back into it, which
                        // gives 0.8 again.
                        if (mIsFirstFix) {
                            mIsFix = true;
                            int bitmapWidth = getImageWidth();
                            int bitmapHeight = getImageHeight();
                            mFixWidth = (int) (bitmapWidth * mScaleAdjust);
                            mFixHeight = (int) (bitmapHeight * mScaleAdjust);

                            setIsFirstFix(false);
                            if (viewStateChangeListener != null) {                                
                                mIsBitmapChange=true;
                                post(new Runnable() {
                                    
                                    @Override
                                    public void run () {
                                        viewStateChangeListener
                                                .onImageViewShow();
                                    }
                                }); 
                            }
                        }
                    }
                }
            });
        }

        /**
         * Resets the rotations to 0 and the type to SHOW; the duration is left for
         * setAnimationType.
         */
        public void resetDate () {
            startRotation = 0.0f;
            endRotation = 0.0f;
            animationType = SHOW_TYPE;
        }

        public void setAnimationType (int animationType) {
            this.animationType = animationType;
            setDuration(SHOW_TYPE_DURATION_MILLIS);
        }

        public void setEndRotation (float endRotation) {
            this.endRotation = endRotation;
        }

        public void setStartRotation (float startRotation) {
            this.startRotation = startRotation;
        }
    }
    
    /**
     * Moves only the position, between the shared start and end fields; adjustOffsetAndScale sets
     * its interpolator and duration before starting it.
     */
    public class OffSetAnimation extends Animation {        
        @Override
        public void initialize (int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }
        @Override
        protected void applyTransformation (float interpolatedTime, Transformation t) {
            mXPosition = mXStartPositionOnAnimation  + (mXEndPositionOnAnimation - mXStartPositionOnAnimation) * interpolatedTime;
            mYPosition = mYStartPositionOnAnimation + (mYEndPositionOnAnimation - mYStartPositionOnAnimation) * interpolatedTime;
            
            redraw();
        }
    }
}
