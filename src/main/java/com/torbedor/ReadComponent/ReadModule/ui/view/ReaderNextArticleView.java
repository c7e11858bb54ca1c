/*
 * Shows a rounded "下一篇" pill that the user can drag around. It collapses to an icon-only circle
 * three seconds after creation and snaps to the left or right edge when released.
 * dispatchTouchEvent moves the view by setting its translation, with translationY clamped between
 * TOPEDGE and BOTTOMEDGE. On release it either lets a quick tap through as a normal click or runs
 * animToEdge. The collapse is a delayed runnable that fades the text and then animates the width.
 * Its end updates the static FLOATWIDTH and LEFTEDGE, so the left snap target follows the
 * collapsed width. Those statics are shared by all instances, and init resets them.
 */
package com.torbedor.ReadComponent.ReadModule.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.ReadComponent.ReadModule.util.ReadColorSupportUtil;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.Util;

public class ReaderNextArticleView extends LinearLayout {
    /**
     * mDownPoint is moved to the latest touch on every move to give frame-by-frame deltas;
     * mDownPointByDown stays at the down point for the slop test.
     */
    private final Point mDownPoint = new Point();
    private final Point mDownPointByDown = new Point();
    private final Point mMovePoint = new Point();
    /**
     * Public static and reassigned at runtime: the collapse shrinks it to 44dp and each new
     * instance resets it in init.
     */
    public static int FLOATWIDTH = Util.dipToPixel(94);
    public static int FLOATHEIGHT = Util.dipToPixel(44);
    public static int RIGHTMARGIN = Util.dipToPixel(16);
    /**
     * The most negative translationX allowed for the left snap. It equals the display width minus
     * both margins minus the pill width, negated.
     */
    private static int LEFTEDGE;
    private static int TOPEDGE;
    /**
     * BOTTOMMARGIN only feeds getTopEdge; BOTTOMEDGE is the largest downward translationY allowed
     * while dragging.
     */
    public static int BOTTOMMARGIN = Util.dipToPixel(168);
    public static int BOTTOMEDGE = Util.dipToPixel(74);
    private ValueAnimator mAnimatorWidth;
    private ObjectAnimator mAnimatorAlpha;
    private ObjectAnimator objectAnimator;
    private int mTouchSlop;
    private boolean mIsDragging;
    private long mDownTime;
    private TextView mTv;

    /**
     * Posted from init with a 3000ms delay. It fades the label out, and only after the fade ends
     * does it start the width collapse.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            mAnimatorAlpha = new ObjectAnimator();
            mAnimatorAlpha.setTarget(mTv);
            mAnimatorAlpha.setPropertyName("alpha");
            mAnimatorAlpha.setDuration(300);
            mAnimatorAlpha.setFloatValues(0);
            mAnimatorAlpha.start();
            mAnimatorAlpha.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    super.onAnimationEnd(animation);
                    // Starts from the current FLOATWIDTH, which is 94dp right after init, and
                    // shrinks to 44dp over 300ms.
                    mAnimatorWidth = ValueAnimator.ofInt(FLOATWIDTH, Util.dipToPixel(44)).setDuration(300);
                    mAnimatorWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            ViewGroup.LayoutParams layoutParams = getLayoutParams();
                            // The view has no width property an ObjectAnimator could target, so
                            // each frame writes the width into the layout params and triggers a
                            // relayout.
                            layoutParams.width = (int) (animation.getAnimatedValue());
                            setLayoutParams(layoutParams);
                        }

                    });
                    mAnimatorWidth.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Keeps the left snap margin correct after the collapse. With a 1080px
                            // display, 48px RIGHTMARGIN and 132px final width, LEFTEDGE becomes
                            // -(1080 - 96 - 132) = -852.
                            FLOATWIDTH = (int) mAnimatorWidth.getAnimatedValue();
                            LEFTEDGE = -(DeviceInforPlugin.DisplayWidth() - RIGHTMARGIN * 2 - FLOATWIDTH);
                        }
                    });
                    mAnimatorWidth.start();
                }
            });
        }
    };

    public ReaderNextArticleView(Context context) {
        this(context, null);
    }

    public ReaderNextArticleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReaderNextArticleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void actionAnim(int endX) {

        // Requests made while a snap is running are dropped, so a second release cannot restart it
        // partway through.
        if (objectAnimator != null && objectAnimator.isRunning()) {
            return;
        }

        if (objectAnimator == null) {
            objectAnimator = new ObjectAnimator();
            objectAnimator.setTarget(this);
            objectAnimator.setPropertyName("translationX");
            objectAnimator.setDuration(115);
            objectAnimator.setInterpolator(new LinearInterpolator());
        }

        // With only one value, the animator starts from the view's current translationX.
        objectAnimator.setFloatValues(endX);

        objectAnimator.start();
    }


    private void animToEdge() {

        float translationX = getTranslationX();

        // Snaps to whichever target is closer. With LEFTEDGE -702 and translationX -300, the
        // distances are 300 and 402, so the pill returns to 0.
        if (Math.abs(translationX) < Math.abs(LEFTEDGE - translationX)) {
            actionAnim(0);
        } else {
            actionAnim(LEFTEDGE);
        }
    }

    private int getTopEdge() {
        // The display height minus the bottom margin, navigation bar, pill height and 50dp; init
        // negates it to get the upward translation limit.
        return DeviceInforPlugin.DisplayHeight() - (BOTTOMMARGIN + Util.getNavigationBarHeight(getContext())) - FLOATHEIGHT - Util.dipToPixel(50);
    }

    private void init(Context context) {
        FLOATWIDTH = Util.dipToPixel(94);
        LEFTEDGE = -(DeviceInforPlugin.DisplayWidth() - RIGHTMARGIN * 2 - FLOATWIDTH);
        TOPEDGE = -getTopEdge();

        // Movement from the down point must exceed this system threshold before a gesture counts
        // as a drag.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        setOrientation(HORIZONTAL);
        setBackground(Util.getShapeRoundBg(Util.dipToPixel(1), getResources().getColor(R.color.color_1A222222), Util.dipToPixel(150), ReadColorSupportUtil.getThemeBgColor()));
        setGravity(Gravity.CENTER_VERTICAL);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.next_article);
        LayoutParams ivImageWidth = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ivImageWidth.leftMargin = Util.dipToPixel(10);
        addView(imageView, ivImageWidth);

        mTv = new TextView(context);
        mTv.setTextColor(getResources().getColor(R.color.color_222222));
        mTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams llTvWidth = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llTvWidth.leftMargin = Util.dipToPixel(4);
        mTv.setText("下一篇");
        addView(mTv, llTvWidth);

        // Schedules the collapse; onDetachedFromWindow removes it if the view leaves the window
        // first.
        postDelayed(runnable, 3000);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsDragging = false;
                mDownPoint.set((int) ev.getRawX(), (int) ev.getRawY());
                mDownPointByDown.set((int) ev.getRawX(), (int) ev.getRawY());
                mDownTime = SystemClock.uptimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // The flag is recomputed on every move, so it reflects only the latest position
                // compared with the original down point.
                mIsDragging = false;
                mMovePoint.set((int) ev.getRawX(), (int) ev.getRawY());
                if (Util.calculateA2B(mDownPointByDown, mMovePoint) > mTouchSlop) {
                    mIsDragging = true;
                }
                // The view follows the finger even within the touch slop. X is left unclamped
                // because animToEdge puts it back on release.
                float translationX = getTranslationX() + (mMovePoint.x - mDownPoint.x);
                float translationY = getTranslationY() + (mMovePoint.y - mDownPoint.y);

                // translationY is clamped between TOPEDGE (negative, upward) and BOTTOMEDGE.
                if (translationY > BOTTOMEDGE) {
                    translationY = BOTTOMEDGE;
                }

                if (translationY <= TOPEDGE) {
                    translationY = TOPEDGE;
                }

                setTranslationX(translationX);
                setTranslationY(translationY);
                mDownPoint.set(mMovePoint.x, mMovePoint.y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Drags and presses held longer than 200ms are consumed here, so children and
                // click handling never receive the release. A short tap goes to super and is
                // handled normally.
                if (mIsDragging || SystemClock.uptimeMillis() - mDownTime > 200) {
                    animToEdge();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(runnable);

        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        if (mAnimatorWidth != null) {
            mAnimatorWidth.cancel();
        }
        if (mAnimatorAlpha != null) {
            // Listeners are removed first because cancel still calls onAnimationEnd, which would
            // otherwise start the width animation on a detached view.
            mAnimatorAlpha.removeAllListeners();
            mAnimatorAlpha.cancel();
        }
    }

}
