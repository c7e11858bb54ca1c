package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * 进度监听
 * ACT_FLAG: 2 收到标题, 3 加载完成, 4 加载出错
 */
public interface ProgressListener {
	public void onProgChange(WindowWebView wView,int ACT_FLAG, Object val);
}
