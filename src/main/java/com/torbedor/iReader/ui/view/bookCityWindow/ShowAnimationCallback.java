package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * 显示动画回调
 * type: 1 显示开始, 2 显示结束, 3 消失开始, 4 消失结束
 */
public interface ShowAnimationCallback {
	public void onAnimation(int type);
}
