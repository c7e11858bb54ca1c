/*
 * Callback pair for when the whole application moves to the foreground or the background.
 */
package com.torbedor.iReader.app;

public interface AppStateListener {

	void onApplicationForground();

	void onApplicationBackgroud();
}
