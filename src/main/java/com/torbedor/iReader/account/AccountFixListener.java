package com.torbedor.iReader.account;

/**
 * 修复完成后通知
 */
public interface AccountFixListener {


	/**
	 * 开始进行修复
	 */
	void onFixStart();

	/**
	 *
	 * @param isSuccess 判断是否修复成功
	 * @param isHuaweiEmptyBook
	 */
	void onFixComplete(boolean isSuccess, int isHuaweiEmptyBook);

}
