/*
 * Builds a floating recharge-ad badge: a FrameLayout whose single LinearLayout child holds a
 * two-line offer text and a countdown, and which the user can drag by touch. The badge's position
 * lives only in its own translation. Vertical moves are clamped while dragging, and on release the
 * badge snaps horizontally to translation 0 or LEFTEDGE, whichever is nearer. Separately, the
 * inner child slides sideways out and back in through mAnim, whose shared mProgress lets a
 * slide-out and a slide-in reverse each other mid-way. bindData fills the text and restarts the
 * countdown, and the view hides itself when the countdown ends.
 */
package com.torbedor.ReadComponent.ReadModule.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.torbedor.ReadComponent.ReadModule.bean.AdFloatBean;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.Util;

public class ReaderAdFloatView extends FrameLayout {
    private TextView mTvAdDesc;
    private CountDownTimerView mTvCDTimerView;
    /**
     * Touch slop in pixels from ViewConfiguration; once the finger moves farther than this from
     * the down point, the gesture counts as a drag.
     */
    private int mTouchSlop;

    /**
     * Shared by all instances and reassigned in init; it sets both LEFTEDGE and how far the inner
     * child slides.
     */
    public static int FLOATWIDTH = Util.dipToPixel(74);
    public static int FLOATHEIGHT = Util.dipToPixel(74);

    /**
     * One of the amounts subtracted in getTopEdge, which limits how far up the badge may be
     * dragged.
     */
    public static int BOTTOMMARGIN = Util.dipToPixel(74 + 10);

    /**
     * Stored statically and recomputed in init, so the most recently initialised instance sets
     * these limits for all instances. LEFTEDGE is the negative of display width minus FLOATWIDTH,
     * which is the translation of the far snap position; TOPEDGE is the upward translation limit.
     */
    private static int LEFTEDGE;
    private static int TOPEDGE;

    /**
     * Largest downward translationY allowed while dragging.
     */
    public static int BOTTOMEDGE = Util.dipToPixel(74);

    public static final int DP_9 = Util.dipToPixel(9);
    /**
     * Raw screen position of the previous touch event; it is updated on every move, so each move
     * adds only the change since the last event.
     */
    private final Point mDownPoint = new Point();
    /**
     * Raw position of the initial ACTION_DOWN, fixed for the whole gesture, so the drag test
     * measures total distance from where the finger went down.
     */
    private final Point mDownPointByDown = new Point();
    private final Point mMovePoint = new Point();
    /**
     * True after the last snap went to LEFTEDGE, false after it went to 0; it also flips the
     * direction the inner child slides.
     */
    private boolean isRight = false;
    /**
     * Uptime at ACTION_DOWN; on release, a press held longer than 200 ms is treated like a drag.
     */
    private long mDownTime;
    private boolean mIsDragging;// 是否正在拖拽
    /**
     * When true, the next setOnTouching(true) schedules the slide-in; it is set false once that is
     * scheduled and back to true whenever a slide-out starts.
     */
    private boolean mScrollState = false;// 滑动效果
    private ValueAnimator mAnim = null;// 滑动动画
    /**
     * Both slide directions share this value, so a reversal starts from wherever the child
     * currently is, and its duration is scaled by the distance left.
     */
    private float mProgress = 0;// 滑动进度(0-1,1为滑出数据，0为默认)

    /**
     * Duration in ms of a full-range slide; a partial slide gets a proportional share.
     */
    private static final int ANIMATION_TIME = 100;

    public ReaderAdFloatView(Context context) {
        this(context, null);
    }

    public ReaderAdFloatView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReaderAdFloatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Forcing mScrollState to true makes setOnTouching(true) always take the slide-in branch, even
     * if a slide-in was already scheduled.
     */
    public void showAdFloatView() {
        mScrollState = true;
        setOnTouching(true);
    }

    public void hideAdFloatView() {
        setOnTouching(false);
    }


    /**
     * Vertical room left after removing the bottom margin, navigation bar, badge height and 50 dp.
     * For example, if dipToPixel scales by 3, a 2340 px display with a 126 px bar gives 2340 - 252
     * - 126 - 222 - 150 = 1590, so TOPEDGE becomes -1590.
     */
    private int getTopEdge() {
        return DeviceInforPlugin.DisplayHeight() - BOTTOMMARGIN - Util.getNavigationBarHeight(getContext()) - FLOATHEIGHT - Util.dipToPixel(50);
    }

    /**
     * Computes the static limits first, then creates exactly one child container; setOnTouching
     * and both animation listeners check that getChildCount() is 1 and move that child through
     * getChildAt(0).
     */
    public void init(Context context) {
        FLOATWIDTH = Util.dipToPixel(74);
        LEFTEDGE = -(DeviceInforPlugin.DisplayWidth() - FLOATWIDTH);
        TOPEDGE = -getTopEdge();// 这里设置需要留出的点击区域

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        //layout
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setBackgroundResource(R.drawable.reader_page_pendant_bg);
        FrameLayout.LayoutParams containerParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(container, containerParams);

        // 广告文字
        mTvAdDesc = new TextView(context);
        mTvAdDesc.getPaint().setFakeBoldText(true);
        mTvAdDesc.setGravity(Gravity.CENTER);
        mTvAdDesc.setMaxLines(2);
        mTvAdDesc.setIncludeFontPadding(false);// 取消额外的上下padding

        mTvAdDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mTvAdDesc.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        descParams.topMargin = Util.dipToPixel(21);
        descParams.leftMargin = descParams.rightMargin = DP_9;
        container.addView(mTvAdDesc, descParams);
        // 倒计时文字
        mTvCDTimerView = new CountDownTimerView(context);
        mTvCDTimerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        mTvCDTimerView.getPaint().setFakeBoldText(true);
        mTvCDTimerView.setTextColor(Color.parseColor("#fe5a42"));
        mTvCDTimerView.setGravity(Gravity.CENTER);
        // When the countdown ends, the whole badge is set GONE, not just the timer.
        mTvCDTimerView.setCountDownFinishListener(new CountDownTimerView.ICountDownFinishListener() {
            @Override
            public void onCallBack() {
                ReaderAdFloatView.this.setVisibility(GONE);
            }
        });
        LinearLayout.LayoutParams cdParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        cdParams.topMargin = Util.dipToPixel(4);
        container.addView(mTvCDTimerView, cdParams);
    }

    public void bindData(AdFloatBean bean) {
        // Beans that are null, flagged not to show, or with a non-positive recharge are ignored,
        // and the previous text and countdown stay as they were.
        if (bean == null || !bean.getShowAdFloatView() || bean.getRecharge() <= 0) {
            return;
        }
        if (mTvAdDesc != null) {
            // The second line shows recharge plus give: recharge 30 with give 10 shows 30 on the
            // first line and 40 on the second.
            int recharge = bean.getRecharge();
            String desc = "充" + recharge + "元" + "\n" + "得" + (bean.getGive() + recharge) + "元";
            mTvAdDesc.setText(desc);
        }
        if (mTvCDTimerView != null) {
            // The running countdown is stopped before re-initialising, so rebinding restarts from
            // the new value; the bean's time is in seconds, so 60 becomes 60000 ms, ticking every
            // 1000 ms.
            mTvCDTimerView.stop();
            long countDownTime = bean.getCountDownTime();
            mTvCDTimerView.init(countDownTime * 1000, 1000L);
            mTvCDTimerView.start();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Touching down slides the inner child back in.
                showAdFloatView();
                mIsDragging = false;
                mDownPoint.set((int) ev.getRawX(), (int) ev.getRawY());
                mDownPointByDown.set((int) ev.getRawX(), (int) ev.getRawY());
                mDownTime = SystemClock.uptimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // The drag flag is cleared on each move and re-tested against the fixed down
                // point, so bringing the finger back within the slop clears it.
                mIsDragging = false;
                mMovePoint.set((int) ev.getRawX(), (int) ev.getRawY());
                // 是否已经开始拖拽
                if (Util.calculateA2B(mDownPointByDown, mMovePoint) > mTouchSlop) {
                    mIsDragging = true;
                }
                // Only the change since the previous event is applied. X is left unclamped here
                // and settled by the snap on release, while Y is held between TOPEDGE and
                // BOTTOMEDGE.
                float newX = getTranslationX() + mMovePoint.x - mDownPoint.x;
                float newY = getTranslationY() + mMovePoint.y - mDownPoint.y;
                if (newY > BOTTOMEDGE) {
                    newY = BOTTOMEDGE;
                }
                if (newY <= TOPEDGE) {
                    newY = TOPEDGE;
                }
                setTranslationX(newX);
                setTranslationY(newY);
                mDownPoint.set(mMovePoint.x, mMovePoint.y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag beyond the slop, or a press held over 200 ms, leads to a snap; a short
                // stationary tap instead passes on to super below, where the child's click
                // handling can see it.
                if (mIsDragging || SystemClock.uptimeMillis() - mDownTime > 200) {
                    animToEdge();
                    return true;//消费事件，不会触发广告点击操作
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private ObjectAnimator objectAnimator;


    /**
     * Animates translationX to value over 115 ms at constant speed. The animator is created once
     * and reused, and since it gets a single value it starts from the current translation. A
     * request that arrives while a snap is still running is dropped.
     */
    private void actionAnim(int value) {
        if (objectAnimator == null || !objectAnimator.isRunning()) {
            if (objectAnimator == null) {
                objectAnimator = new ObjectAnimator();
                objectAnimator.setTarget(ReaderAdFloatView.this);
                objectAnimator.setPropertyName("translationX");
                objectAnimator.setDuration(115);
                objectAnimator.setInterpolator(new LinearInterpolator());
            }
            objectAnimator.setFloatValues(value);
            objectAnimator.start();
        }
    }

    /**
     * Compares the distance to translation 0 with the distance to LEFTEDGE. Example: with a 1080
     * px display and FLOATWIDTH of 222, LEFTEDGE is -858; at translationX -300 the distances are
     * 300 and 558, so the badge snaps to 0 and isRight becomes false.
     */
    private void animToEdge() {
        float translationX = getTranslationX();
        final float distanceToLeftEdge = Math.abs(translationX);
        final float distanceToRightEdge = Math.abs(LEFTEDGE - translationX);
        if (distanceToLeftEdge < distanceToRightEdge) {
            isRight = false;
            actionAnim(0);
        } else {
            isRight = true;
            actionAnim(LEFTEDGE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 防止内存泄露
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
    }

    /**
     * 让控件偏移到屏幕外部
     *
     */
    public void setOnTouching(boolean isOnTouch) {
        if (getChildCount() != 1) {
            return;
        }
        // With true while mScrollState is set, a slide-in is scheduled 10 ms later. Any other call
        // cancels a pending slide-in and a running animation, then slides the child out toward
        // progress 1. Nothing happens unless exactly one child exists.
        if (isOnTouch && mScrollState) {
            mScrollState = false;
            removeCallbacks(mGoIdleStateRunnable);
            postDelayed(mGoIdleStateRunnable, 10);
        } else {
            mScrollState = true;
            removeCallbacks(mGoIdleStateRunnable);
            if (mAnim != null && mAnim.isRunning()) {
                mAnim.cancel();
            }
            if (mAnim == null) {
                mAnim = ValueAnimator.ofFloat(0, 1f);
            } else {
                // At progress 1 the child is already fully out, so there is nothing to animate. A
                // newly created animator instead starts at 0, which matches mProgress still being
                // 0.
                if (mProgress == 1) {
                    return;
                }
                mAnim.setFloatValues(mProgress, 1f);
            }
            // Duration scales with the distance left: from progress 0.25 the slide takes 100 *
            // 0.75 = 75 ms.
            mAnim.setDuration((long) (ANIMATION_TIME * (1 - mProgress)));
            // The same animator serves both directions, so the previous direction's listener is
            // removed; otherwise it would keep moving the child as well.
            mAnim.removeAllUpdateListeners();
            mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mProgress = (Float) animation.getAnimatedValue();
                    if (getChildCount() != 1) {
                        return;
                    }
                    // At full progress the child shifts by FLOATWIDTH / 1.4, about 52.9 of the 74
                    // dp: rightward when resting at translation 0, and leftward after a snap to
                    // LEFTEDGE.
                    float x = FLOATWIDTH * mProgress / 1.4f;
                    if (isRight) {
                        x = x * -1;
                    }
                    getChildAt(0).setTranslationX(x);
                }
            });
            mAnim.start();
        }
    }

    /**
     * Slides the child back from its current progress to 0 using the shared animator. Duration
     * scales with progress, so from 0.6 it takes 60 ms and from 0 it takes 0 ms.
     */
    private Runnable mGoIdleStateRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAnim != null && mAnim.isRunning()) {
                mAnim.cancel();
            }
            if (mAnim == null) {
                mAnim = ValueAnimator.ofFloat(1, 0f);
            } else {
                mAnim.setFloatValues(mProgress, 0);
            }
            mAnim.setDuration((long) (ANIMATION_TIME * mProgress));
            mAnim.removeAllUpdateListeners();
            mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mProgress = (Float) animation.getAnimatedValue();
                    if (getChildCount() != 1) {
                        return;
                    }
                    float x = FLOATWIDTH * mProgress / 1.4f;
                    if (isRight) {
                        x = x * -1;
                    }
                    getChildAt(0).setTranslationX(x);
                }
            });
            mAnim.start();
        }
    };

}
