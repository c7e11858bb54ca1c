/*
 * Watches every touch that passes through the layout for flings and reports each fling's main
 * direction to an optional listener, without taking the touches away from child views.
 * dispatchTouchEvent hands each event to a GestureDetector before normal dispatch. The detector's
 * onFling first requires the finger to have travelled at least the double-tap slop. It then
 * compares horizontal and vertical speed and picks one of the four direction constants. Callers
 * register through setDirectionListener; with no listener set, flings are still detected but
 * nothing is reported.
 */
package com.torbedor.iReader.handwrite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class NotebookGestureDetectorFrameLayout extends FrameLayout {

	/**
	 * Values handed to GestureDirectionListener.onGestureDirection; the four are distinct, so a
	 * listener can switch on them.
	 */
	public static int DIRECTION_LEFT = 0x1;
	public static int DIRECTION_RIGHT = 0x2;
	public static int DIRECTION_UP = 0x3;
	public static int DIRECTION_DOWN = 0x4;
	
    /**
     * Minimum straight-line distance in pixels between the fling's down and up points; the value
     * is scaled for the screen density.
     */
    private int doubleTapSlop;
    
	private GestureDetector gestureDetector;
	
	private GestureDirectionListener directionListener;
	
	public void setDirectionListener(GestureDirectionListener directionListener) {
		this.directionListener = directionListener;
	}

	public interface GestureDirectionListener {
		void onGestureDirection(int direction);
	}
	
	
	public NotebookGestureDetectorFrameLayout(Context context) {
		this(context, null);
	}
	
	public NotebookGestureDetectorFrameLayout(Context context,  AttributeSet attrs) {
		this(context, attrs, 0);

	}
	public NotebookGestureDetectorFrameLayout(Context context,  AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		doubleTapSlop = ViewConfiguration.get(getContext()).getScaledDoubleTapSlop();
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
				
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					// For example, with a slop of 100 px, a fling from (0,0) to (60,80) has a
					// length of exactly 100 and counts, while shorter movements are ignored.
					if (Math.hypot(e1.getX()-e2.getX(),e1.getY()-e2.getY()) >= doubleTapSlop) { // 判断是手势移动
						// The larger speed picks the axis; when both speeds have the same
						// magnitude, neither branch runs and nothing is reported.
						if (Math.abs(velocityX) > Math.abs(velocityY)) { //横向
							if (velocityX > 0) {
								if (directionListener != null) {
									directionListener.onGestureDirection(DIRECTION_RIGHT);
								}
							} else if (velocityX < 0) {
								if (directionListener != null) {
									directionListener.onGestureDirection(DIRECTION_LEFT);
								}
							}
						} else if (Math.abs(velocityX) < Math.abs(velocityY)) { // 纵向
							// Screen y grows downward, so a positive velocityY is reported as
							// DOWN; for example, vx=-500 and vy=300 gives LEFT.
							if (velocityY > 0) {
								if (directionListener != null) {
									directionListener.onGestureDirection(DIRECTION_DOWN);
								}
							} else if (velocityY < 0) {
								if (directionListener != null) {
									directionListener.onGestureDirection(DIRECTION_UP);
								}
							}
						}
					}
					// The base listener's result is returned, so reporting a direction does not
					// mark the fling as handled.
					return super.onFling(e1, e2, velocityX, velocityY);
				}
			});
	}
	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees the event before any child and its result is ignored, so swipes are
		// found even when a child consumes the touch; the return value still comes from normal
		// dispatch.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
