/*
 * Builds a pill-shaped floating playback control with a rotating cover, a play/pause/loading icon
 * and a close area, and keeps it in step with playback events. Depending on TtsFloatController's
 * float type, status arrives either as a local broadcast or through a PluginBridge callback. Both
 * routes end in changeControlToState, which swaps the icon and starts or pauses the cover's
 * rotation. Registration happens on attach and is undone on detach. When setIsCanDraging enables
 * dragging, touches move the view by translation, and on release it snaps to the left or right
 * edge and stores the new spot in TtsFloatController.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.ReadComponent.TtsModule.Tts.task.ReadPosition;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.TtsFloatController;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.theme.listener.ThemeChangeListener;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.CoverImageUtil;
import com.torbedor.iReader.voice.fee.ClubFeeHelper;

public class PlayFloatView extends LinearLayout implements ThemeChangeListener {


    public interface DragFinishListener {
        void onDragFinish();
    }

    /**
     * Public field; PlaybackCallback.cancel also checks its window attachment before navigating.
     */
    public PlayRotateView coverView;
    /**
     * Fills the rest of the row after the cover and icon; no click listener is set here, and a
     * status broadcast fires whatever listener it has via performClick.
     */
    public LinearLayout closeContainer;
    public String coverUrl;
    public ImageView playIcon;
    /**
     * Spins playIcon during loading states; created lazily by startLoadingAnimation, paused on
     * detach and resumed on attach.
     */
    private ObjectAnimator rotateAnimator;
    private Paint shadowPaint;
    private RectF bounds;
    /**
     * At most one of these two is set by a registration, matching the float type seen at that
     * moment.
     */
    private BroadcastReceiver statusReceiver;
    private PlaybackCallback playStateCallback;
    /**
     * slideTo 使用的动画对象
     */
    private ObjectAnimator slideAnimator;
    /**
     * 是否可以拖动
     */
    private boolean canDrag;
    /**
     * 判定拖动的slop(系统常量)
     */
    private int touchSlop;

    /**
     * 上一次触摸点的原始坐标
     */
    private final Point lastTouch = new Point();
    /**
     * touchDown时,记录当前原始坐标
     */
    private final Point downPoint = new Point();
    /**
     * touchMove时,记录当前原始坐标
     */
    private final Point currentPoint = new Point();
    /**
     * Uptime of the last ACTION_DOWN; a press held over 200 ms is handled like a drag at release
     * even without movement.
     */
    private long touchDownTime;
    /**
     * Recomputed on every move from the distance to downPoint, so a finger that wanders back
     * within the slop ends as a non-drag.
     */
    private boolean dragging;

    /**
     * X轴靠右停靠时的偏移量
     */
    private static int dragRangeX;

    /**
     * 控制 controlledView 在Y轴的上限
     */
    private static int topLimit;

    /**
     * Notified from finishDrag only when the gesture moved past the slop, not for a long press
     * that stayed put.
     */
    private DragFinishListener dragFinishListener;

    public PlayFloatView(Context context) {
        this(context, null);
    }

    public PlayFloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private class PlaybackCallback implements PluginBridge.PlayStateCallback {

        @Override
        public void cancel(int bookId, int chapterId) {
            // Clearing guideShown before navigating means the audio page is opened at most once
            // per shown guide.
            if (TtsFloatController.instance().guideShown) {
                if (!ClubFeeHelper.getInstance().isPlayerResume(bookId)) {
                    // When the cover is no longer in a window, the flag stays set and no page is
                    // opened.
                    if (coverView != null && coverView.isAttachedToWindow()) {
                        TtsFloatController.instance().guideShown = false;
                        TtsFloatController.instance().gotoAudioPage();
                    }
                }
            }
        }

        @Override
        public void onMediaParepared(Bundle bundle, int index) {

        }

        @Override
        public void loadFeeTasker(Bundle bundle) {

        }

        @Override
        public void onMediaError(int code, int extra, final Exception exception) {
            // Codes of zero or below count as success (see isSuccessCode) and leave the control
            // unchanged.
            if (isSuccessCode(code)) {
                return;
            }
            AppState.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // State 4 lands in changeControlToState's general branch, showing the play
                    // icon with the cover rotation paused.
                    changeControlToState(4);
                    PluginBridge.showToast(exception.getMessage());
                }
            });
        }

        @Override
        public void loadPlayTasker(int bookId, int chapterStart) {

        }

        @Override
        public void loadPlayTaskerFinish(Bundle bundle) {

        }

        @Override
        public void onBufferingProgressChanged(Bundle bundle, int progress) {

        }

        @Override
        public void onPlayerStateChanged(Bundle bundle, final int state) {
            // A null bundle is dropped even though the state is passed separately.
            if (bundle == null) {
                return;
            }
            AppState.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    changeControlToState(state);
                }
            });
        }

        @Override
        public void onPlayPositionChanged(Bundle bundle, int workerTag) {
            if (bundle == null) {
                return;
            }
            // Built before posting, so the runnable only does the percent arithmetic and one view
            // call.
            final ReadPosition readPosition = new ReadPosition(bundle);
            AppState.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (coverView != null) {
                        // Percent of duration in double arithmetic: position 30000 of 120000 gives
                        // 25. A zero duration yields Infinity, -Infinity or NaN, which cast to
                        // Integer.MAX_VALUE, Integer.MIN_VALUE or 0, and setProgress clamps the
                        // result into 0..100.
                        coverView.setProgress((int) (1.0D * readPosition.position / readPosition.duration * 100));
                    }
                }
            });
        }


    }

    /**
     * Treats zero and negative error codes as success, so onMediaError ignores them.
     */
    private boolean isSuccessCode(int code) {
        if (code <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 停止滑动重置位置
     *
     * @param needHook 是否需要触发拖动结束回调
     */
    private void finishDrag(boolean needHook) {
        // The listener runs before the snap starts, while the view still sits where the finger let
        // go.
        if (needHook && dragFinishListener != null) {
            dragFinishListener.onDragFinish();
        }
        float x = getTranslationX();
        // Snaps to the nearer edge. With dragRangeX 720, x 300 compares 300 < 420 and goes to 0,
        // while x 400 compares 400 vs 320 and goes to 720. A tie goes right.
        if (Math.abs(x) < Math.abs(dragRangeX - x)) {
            // The target is stored before the slide begins; Y is kept as it is.
            TtsFloatController.instance().setFloatLocation(0, (int) getTranslationY());
            slideTo(0);
        } else {
            TtsFloatController.instance().setFloatLocation(dragRangeX, (int) getTranslationY());
            slideTo(dragRangeX);
        }
    }

    private void initViews(Context context) {
        // Half-transparent black, used only by the night-mode overlay in dispatchDraw.
        shadowPaint = new Paint();
        shadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor((Color.argb(Math.round(255f * .5f), 0, 0, 0)));
        bounds = new RectF();

        // dispatchDraw uses the same 150 dp corner radius so its overlay matches this background.
        setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel(150), this.getResources().getColor(R.color.color_F266696E)));
        setGravity(Gravity.CENTER_VERTICAL);

        coverView = new PlayRotateView(context);
        LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(Util.dipToPixel(48), Util.dipToPixel(48));
        coverView.setLayoutParams(coverParams);
        addView(coverView);

        playIcon = new ImageView(context);
        playIcon.setImageResource(R.drawable.ic_float_play);
        LinearLayout.LayoutParams playParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        playParams.leftMargin = Util.dipToPixel(8);
        playIcon.setPadding(Util.dipToPixel(5), Util.dipToPixel(5), Util.dipToPixel(5), Util.dipToPixel(5));
        playIcon.setLayoutParams(playParams);
        addView(playIcon);

        closeContainer = new LinearLayout(context);
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel(25));
        closeParams.leftMargin = Util.dipToPixel(5);
        closeContainer.setPadding(Util.dipToPixel(5), 0, 0, 0);
        closeContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(closeContainer, closeParams);

        ImageView closeView = new ImageView(context);
        closeView.setImageResource(R.drawable.ic_float_close);
        closeContainer.addView(closeView);
    }

    private void slideTo(int dstX) {
        // A slide already in progress wins, and a target passed meanwhile is dropped, although
        // finishDrag has already stored that target.
        if (this.slideAnimator != null && slideAnimator.isRunning()) {
            return;
        }
        // Built once and reused; only the end value changes per call.
        if (this.slideAnimator == null) {
            this.slideAnimator = new ObjectAnimator();
            this.slideAnimator.setTarget(this);
            this.slideAnimator.setPropertyName("translationX");
            this.slideAnimator.setDuration(115);
            this.slideAnimator.setInterpolator(new LinearInterpolator());
        }
        // A single value makes the animation run from the current translationX to dstX.
        slideAnimator.setFloatValues(dstX);
        slideAnimator.start();
    }

    public void changeControlToState(int state) {
        if (playIcon == null || coverView == null) {
            return;
        }
        // Negative states are ignored, which covers the -1 default when a broadcast carries no
        // status.
        if (state < 0) {
            return;
        }
        // State 3 shows the pause icon and starts the cover rotating, since bindPlayState(false)
        // calls startRotation.
        if (state == 3) {
            stopRotation();
            coverView.bindPlayState(false);
            playIcon.setImageResource(R.drawable.ic_float_pause);
        } else if (state != 5 && state != 1 && state != 2) {
            stopRotation();
            coverView.bindPlayState(true);
            playIcon.setImageResource(R.drawable.ic_float_play);
        } else {
            // States 1, 2 and 5 spin the loading icon and pause the cover.
            startLoadingAnimation();
            coverView.bindPlayState(true);
        }
    }

    private void stopRotation() {
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
        if (playIcon != null) {
            playIcon.clearAnimation();
            // Cancelling leaves the icon at whatever angle the spin reached, so it is set upright
            // here.
            playIcon.setRotation(0);
        }
    }

    private void startLoadingAnimation() {
        if (rotateAnimator == null) {
            // One turn per 500 ms, repeating until stopRotation cancels it or detach pauses it.
            rotateAnimator = ObjectAnimator.ofFloat(playIcon, "rotation", 0, 360);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setDuration(500);
        }
        playIcon.setImageResource(R.drawable.ic_float_loading);
        // Guarded so repeated loading states don't restart the spin from 0.
        if (!rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The overlay is drawn after the children so it darkens them too.
        super.dispatchDraw(canvas);
        // Night mode is read on every draw, so onThemeChanged only has to invalidate.
        if (ReadSettingsManager.getInstance().getGeneralConfig().enableNight) {
            bounds.set(0, 0, getWidth(), getHeight());
            canvas.drawRoundRect(bounds, Util.dipToPixel(150), Util.dipToPixel(150), shadowPaint);
        }
    }

    /**
     * DOWN:不拦截,记录 event 点坐标
     * MOVE:根据和DOWN点的间隔判断是否在拖动,并跟随手指移动
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With dragging off, touches pass straight to the normal dispatch.
        if (!canDrag) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                // lastTouch tracks the previous point for incremental moves, while downPoint stays
                // fixed for the slop test. Raw coordinates are screen-based, so they don't shift
                // as the view translates.
                lastTouch.set((int) ev.getRawX(), (int) ev.getRawY());
                downPoint.set((int) ev.getRawX(), (int) ev.getRawY());
                touchDownTime = SystemClock.uptimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = false;
                currentPoint.set((int) ev.getRawX(), (int) ev.getRawY());
                // Translation follows the finger from the first move, even below the slop; the
                // slop only decides how the release is handled.
                if (Util.calculateA2B(downPoint, currentPoint) > touchSlop) {
                    dragging = true;
                }
                // 计算浮动窗口应设置的X Y轴坐标
                float offsetX = getTranslationX() + currentPoint.x - lastTouch.x;
                // Each move adds the raw delta since the previous event to the current
                // translation.
                float offsetY = getTranslationY() + currentPoint.y - lastTouch.y;
                // 控制Y轴范围不能出屏幕
                if (offsetY > 0) {
                    // Y translation stays within topLimit..0, so the view can rise from its
                    // laid-out spot but not drop below it.
                    offsetY = 0;
                }
                // topLimit is negative, set by setIsCanDraging from getTopEdge.
                if (offsetY <= topLimit) {
                    offsetY = topLimit;
                }
                setTranslationX(offsetX);
                setTranslationY(offsetY);
                lastTouch.set(currentPoint.x, currentPoint.y);
                // The move is still dispatched to the children after repositioning.
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag, or a press longer than 200 ms, snaps to an edge and consumes the
                // release, so children never receive this up event and no click fires. A short tap
                // falls through to normal dispatch.
                if (dragging
                        || SystemClock.uptimeMillis() - touchDownTime > 200) {
                    finishDrag(dragging);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach; registerStatusChangeReceiver drops any earlier registration first.
        registerStatusChangeReceiver();
        // Resumes a loading spin that onDetachedFromWindow paused.
        if (rotateAnimator != null && rotateAnimator.isPaused()) {
            rotateAnimator.resume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unRegisterStatusChangeReceiver();
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.pause();
        }
        // Resets the cover's rotation angle to 0 and stops its animators.
        release();
    }

    @Override
    public void onThemeChanged(boolean themeState) {
        // Redraws so dispatchDraw applies or removes the night overlay.
        invalidate();
    }

    /**
     * 注册广播或者callback
     */
    public void registerStatusChangeReceiver() {
        // Without an app context no LocalBroadcastManager can be obtained, so nothing is
        // registered.
        if (AppState.getAppContext() == null) {
            return;
        }
        // Dropping the previous registration first keeps repeated calls from registering twice.
        unRegisterStatusChangeReceiver();
        // Float type 1 listens for a local broadcast, type 2 adds a PluginBridge callback, and any
        // other type registers nothing.
        if (TtsFloatController.instance().getFloatType() == 1) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("broadcast_play_status");
            statusReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null || !"broadcast_play_status".equals(intent.getAction())) {
                        return;
                    }
                    // -1 when the extra is absent, which changeControlToState ignores.
                    int status = intent.getIntExtra("broadcast_cur_play_status", -1);
                    boolean close = intent.getBooleanExtra("broadcast_tts_close_float", false);

                    // The type is checked again on receipt, so a broadcast arriving after the type
                    // changed does nothing.
                    if (TtsFloatController.instance().getFloatType() == 1) {
                        changeControlToState(status);
                        // 播放停止且要求关闭时，关闭悬浮窗
                        if (status == 0 && close) {
                            // Runs the close area's click listener, if one is set, as though it
                            // were tapped.
                            closeContainer.performClick();
                        }
                    }
                }
            };
            LocalBroadcastManager.getInstance(AppState.getAppContext()).registerReceiver(statusReceiver, filter);
        } else if (TtsFloatController.instance().getFloatType() == 2) {
            // Kept so that unRegisterStatusChangeReceiver can pass the same instance to
            // removePlayStateCallback.
            PluginBridge.addPlayStateCallback(playStateCallback = new PlaybackCallback());
        }
    }


    public void release() {
        if (coverView != null) {
            coverView.release();
        }
    }

    public void setCoverUrl(String url) {
        coverUrl = url;
        // The URL is also kept in the public coverUrl field.
        CoverImageUtil.setCover(coverView, url);
    }

    /**
     * 设置是否可拖动
     * 传入true时,对拖动区域进行计算
     */
    public void setIsCanDraging(boolean canDrag) {
        this.canDrag = canDrag;
        if (canDrag) {
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // Right-edge translation is screen width minus two margins minus float width, e.g.
            // 1080 - 2*30 - 300 = 720. It is read from TtsFloatController at this call. Being
            // static, the last call sets it for every instance.
            dragRangeX = DeviceInforPlugin.DisplayWidth() - TtsFloatController.instance().floatMarginLeft * 2 - TtsFloatController.instance().floatWidth;
            // Negated so it is the most negative translationY the move handler allows.
            topLimit = -getTopEdge();
        }
    }

    public void setOnDragFinishListener(DragFinishListener l) {
        dragFinishListener = l;
    }

    /**
     * 注销广播接收器
     */
    public void unRegisterStatusChangeReceiver() {
        // The receiver is checked first; the PluginBridge callback is only looked at when no
        // receiver is held and the float type is currently 2.
        if (statusReceiver != null) {
            LocalBroadcastManager.getInstance(AppState.getAppContext()).unregisterReceiver(statusReceiver);
            statusReceiver = null;
        } else if (TtsFloatController.instance().getFloatType() == 2) {
            if (playStateCallback != null) {
                PluginBridge.removePlayStateCallback(playStateCallback);
                playStateCallback = null;
            }
        }
    }

    /**
     * @return 计算当前悬浮的顶边界值
     */
    private int getTopEdge() {
        // Window height adds the status bar to the display height.
        int windowHeight = DeviceInforPlugin.DisplayHeight() + Util.getStatusBarHeight();
        int marginBottom = TtsFloatController.instance().floatMarginBottom + Util.getNavigationBarHeight(getContext());
        int viewHeight = TtsFloatController.instance().floatHeight;
        // Window height minus bottom margin and view height, e.g. 2000 - 150 - 120 = 1730.
        int basePos = windowHeight - marginBottom - viewHeight;
        // 90 dp more is subtracted, e.g. at 3 px per dp 1730 - 270 = 1460, which setIsCanDraging
        // turns into a topLimit of -1460.
        return basePos - Util.dipToPixel(90);
    }
}
