/*
 * A LinearLayout that takes every touch it receives: onTouchEvent returns true whatever the event,
 * so touches that reach it stop here instead of passing to views behind it. All constructors lead
 * to the three-argument one, which reads the scaled touch slop. The measure and size-change
 * overrides only defer to LinearLayout.
 */
package com.torbedor.iReader.handwrite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class LinearLayoutGestureDetector extends LinearLayout {

	public LinearLayoutGestureDetector(Context context) {
		this(context, null);
	}
	
	public LinearLayoutGestureDetector(Context context,  AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public LinearLayoutGestureDetector(Context context,  AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		initTouchSlop();
	}
	
	private void initTouchSlop() {
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		configuration.getScaledTouchSlop();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for the down event makes this view the target of the whole gesture, so
		// its later move and up events also arrive here.
		return true;
	}
}
