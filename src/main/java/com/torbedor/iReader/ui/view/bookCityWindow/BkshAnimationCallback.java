package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * 蒙板动画回调接口
 * type: 1 显示开始, 2 显示结束, 3 隐藏开始, 4 隐藏结束
 */
public interface BkshAnimationCallback{
	public void onAnimation(int type);
}
