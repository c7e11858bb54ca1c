/*
 * Gives a relative-layout window a show and dismiss cycle with optional animation. Subclasses
 * build their content in initView and supply the two animations. show and dismiss start those
 * animations with the shared listeners below, which pass phase codes 1 to 4 to both animation
 * callbacks. StatusListener gets onShow as soon as show runs, and onDismiss either after the
 * dismiss animation ends or at once when animation is off.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;

import com.torbedor.iReader.View.box.NightShadowRelativeLayout;

/**
 * 可加调窗口基类
 */
public abstract class 	AbsCommonWindow extends NightShadowRelativeLayout{
	
	/**
	 * When false, show and dismiss skip animations entirely, and dismiss then calls onDismiss
	 * directly.
	 */
	protected boolean showAnimation = true;
	protected ShowAnimationCallback animationListener;
	protected BkshAnimationCallback bkshAnimationListener;
	protected StatusListener statusListener;
	
	public AbsCommonWindow(Context context) {
		super(context);
		// initView runs inside this constructor, so a subclass's own field initializers have not
		// run yet when it is called.
		initView(context);
	}

	
	public AbsCommonWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AbsCommonWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	protected abstract void initView(Context context);
	protected abstract Animation createShowAnimation();
	protected abstract Animation createDismissAnimation();
	
	/**
	 * Shared by every show animation: phase codes 1 (start) and 2 (end) go to both callbacks, each
	 * only if it is set.
	 */
	protected Animation.AnimationListener showAnimationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			// 1: 显示开始
			if(animationListener != null)
				animationListener.onAnimation(1);
			if(bkshAnimationListener != null)
				bkshAnimationListener.onAnimation(1);
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationEnd(Animation animation) {
			// 2: 显示结束
			if(animationListener != null)
				animationListener.onAnimation(2);
			if(bkshAnimationListener != null)
				bkshAnimationListener.onAnimation(2);
		}
	};
	
	/**
	 * Phase 4 reaches both callbacks before onDismiss, so listeners see the animation finish
	 * before the window is reported gone.
	 */
	protected Animation.AnimationListener dismissAnimationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			// 3: 消失开始
			if(animationListener != null)
				animationListener.onAnimation(3);
			if(bkshAnimationListener != null)
				bkshAnimationListener.onAnimation(3);
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationEnd(Animation animation) {
			// 4: 消失结束
			if(animationListener != null)
				animationListener.onAnimation(4);
			if(bkshAnimationListener != null)
				bkshAnimationListener.onAnimation(4);
			if(statusListener != null)
				statusListener.onDismiss();
		}
	};
	
	/**
	 * createShowAnimation is called on every run, so each show gets a fresh Animation from the
	 * subclass.
	 */
	private void startShowAnimation(){
		Animation animation = createShowAnimation();
		animation.setAnimationListener(showAnimationListener);
		startAnimation(animation);
	}
	
	private void startDismissAnimation(){
		Animation animation = createDismissAnimation();
		animation.setAnimationListener(dismissAnimationListener);
		startAnimation(animation);
	}
	
	public void dismiss(){
		if(showAnimation)
			startDismissAnimation();
		else
			if(statusListener != null)
				statusListener.onDismiss();
	}
	
	public boolean isShowAnimation() {
		return showAnimation;
	}

	public void setAnimationListener(
			ShowAnimationCallback animationListener) {
		this.animationListener = animationListener;
	}

	public void setBkshAnimationListener(
			BkshAnimationCallback bkshAnimationListener) {
		this.bkshAnimationListener = bkshAnimationListener;
	}


	public void setShowAnimation(boolean showAnimation) {
		this.showAnimation = showAnimation;
	}

	public void setStatusListener(StatusListener statusListener) {
		this.statusListener = statusListener;
	}

	/**
	 * onShow fires right after the animation starts, not when it ends; a listener that needs the
	 * end should wait for phase 2.
	 */
	public void show(){
		if(showAnimation)
			startShowAnimation();
		if(statusListener != null)
			statusListener.onShow();
	}
}
