/*
 * Callback pair that AbsCommonWindow calls when a window is shown or dismissed.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * 窗口状态监听
 */
public interface StatusListener {
	public void onShow();
	public void onDismiss();	
}
