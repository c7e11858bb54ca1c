/*
 * Static front for one app-wide ActionObservable: each method forwards to the same shared
 * instance. Receivers registered from anywhere therefore get broadcasts sent from anywhere, until
 * they are unregistered or unregisterAll clears them all.
 */
package com.torbedor.iReader.idea;

import android.content.Intent;
import android.content.IntentFilter;

public class ActionBroadcasts {
	private static ActionObservable observable = new ActionObservable();
	
	public static void unregisterAll(){
		observable.unregisterAll();
	}
	
	public static void registerBroadcastReceiver(ActionObservable.ActionReceiver r,  IntentFilter filter){
		observable.registerBroadcastReceiver(r, filter);
	}
	
	public static void sendBroadcast(Intent it){
		observable.sendBroadcast(it);
	}
	
	/**
	 * Returns true when a receiver aborted the ordered broadcast.
	 */
	public static boolean sendOrderedBroadcast(Intent intent){
		return observable.sendOrderedBroadcast(intent);
	}
	
	public static void unregisterBroadcastReceiver(ActionObservable.ActionReceiver r) {
		observable.unregisterBroadcastReceiver(r);
	}
}
