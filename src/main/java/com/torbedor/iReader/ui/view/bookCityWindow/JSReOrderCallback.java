/*
 * Declares one callback that hands over a message string.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * JS回调
 */
public interface JSReOrderCallback {
	
	public void onJSReOrderCallbk(String message);

}
