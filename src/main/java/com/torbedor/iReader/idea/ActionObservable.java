/*
 * An in-process broadcast bus modelled on Android broadcasts. Receivers register with an
 * IntentFilter, and their onReceive runs directly on the sending thread when an Intent's action
 * matches. Receivers are held through weak references, so a receiver that is no longer referenced
 * elsewhere can be collected; it is then skipped. sendBroadcast calls every match.
 * sendOrderedBroadcast sorts the matches by filter priority and stops at the first receiver that
 * calls abortBroadcastImp. Every change and every send synchronizes on the receiver map.
 */
package com.torbedor.iReader.idea;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class ActionObservable {

	/**
	 * WeakReference keys compare by identity, so a second reference to the same receiver never
	 * matches an existing key; this is why lookups scan the keys and compare get().
	 */
	protected final ConcurrentHashMap<WeakReference<ActionReceiver>, IntentFilter> receivers;
	
	{
		receivers =  new ConcurrentHashMap<WeakReference<ActionReceiver>, IntentFilter>();
	}
	
	public 
	static abstract class ActionReceiver extends BroadcastReceiver implements Comparable<ActionReceiver>{
	
		/**
		 * Copied from the matching filter by sendOrderedBroadcast just before sorting; until then
		 * it is 0.
		 */
		private int priority;
		/**
		 * Reset to false before each receiver is called in an ordered send, so an abort from an
		 * earlier send does not carry over.
		 */
		private boolean abortBroadcast;
		
		/**
		 * Call from onReceive during sendOrderedBroadcast to stop the receivers that come after;
		 * sendBroadcast ignores the flag.
		 */
		public void abortBroadcastImp() {
			abortBroadcast = true;
		}
		
		public boolean getAbortBroadcastImp() {
			return abortBroadcast;
		}
		
		/**
		 * Higher priority sorts first. Equal priorities compare as 0; sendOrderedBroadcast
		 * sorts a list, so every receiver with the same priority is kept.
		 */
		@Override
		public int compareTo(ActionReceiver another) {
			
			if (priority>another.priority) {
				return -1;
			}else if (priority == another.priority) {
				return 0;
			}
			
			return 1;
		}
	}
	
	
	/**
	 * A linear scan over all keys; a reference cleared by the garbage collector never matches.
	 */
	private boolean isRegistered(ActionReceiver observer) {
		for (WeakReference<ActionReceiver> key : receivers.keySet()) {
			if (key != null && key.get() == observer) {
				return true;
			}
		}
		return false;
	}
	
	public void registerBroadcastReceiver(ActionReceiver observer,  IntentFilter filter) {
		
		if (observer == null || filter == null) {
			throw new IllegalArgumentException("The observer is null.");
		}
		
		// Checking and putting under one lock keeps two threads from both registering the same
		// observer.
		synchronized (receivers) {
			if (isRegistered(observer)) {
				throw new IllegalStateException("Observer " + observer + " is already registered.");
			}
			
			receivers.put(new WeakReference<ActionObservable.ActionReceiver>(observer), filter);
		}
	}
	
	public void sendBroadcast(Intent intent){
		if(intent==null){
			throw new IllegalArgumentException(" intent 不能为null");
		}
		synchronized (receivers) {
			for (WeakReference<ActionReceiver> entry : receivers.keySet()) {
				// Cleared references are skipped here but stay in the map until
				// unregisterBroadcastReceiver purges them.
				if (entry!=null&&entry.get() != null) {
					
					IntentFilter filter = receivers.get(entry);
					if (filter!=null&&filter.hasAction(intent.getAction())) {
						// Receivers get a null Context and must not rely on it.
						entry.get().onReceive(null, intent);
					}
				}
			}
		}
		
	}
	
	public boolean sendOrderedBroadcast(Intent intent){
		if(intent==null){
			throw new IllegalArgumentException(" intent 不能为null");
		}
		synchronized (receivers) {
			// The map is a ConcurrentHashMap, so its iterators do not throw
			// ConcurrentModificationException if a receiver registers during a send on the same
			// thread.
			Iterator<WeakReference<ActionReceiver>> interator = receivers.keySet().iterator();
			ArrayList<ActionReceiver> leaverMap = new ArrayList<ActionReceiver>();
			while(interator.hasNext()) {
				
				 WeakReference<ActionReceiver> entry=interator.next();
				if (entry!=null&&entry.get() != null) {
					IntentFilter filter = receivers.get(entry);
					if (filter!=null&&filter.hasAction(intent.getAction())) {
						// 记录过滤器优先级，按优先级从高到低排序
						entry.get().priority=filter.getPriority();
						leaverMap.add(entry.get());
					}
				}
			}
			
			
			// Collections.sort is stable, so receivers with equal priority keep the key-set order,
			// which ConcurrentHashMap leaves undefined; for example, priorities 5, 10 and 5 run as
			// 10 first, then the two 5s.
			Collections.sort(leaverMap);
			for (ActionReceiver ar : leaverMap) {
				ar.abortBroadcast = false;
				ar.onReceive(null, intent);
				if (ar.getAbortBroadcastImp()) {
					 // Returning from inside the synchronized block releases the lock, and the
					 // remaining lower-priority receivers are never called.
					 return true;
				}
			}
			
		}
		return false;
	}
	
	public void unregisterAll(){
		synchronized (receivers) {
			// Removes every receiver, including ones registered by unrelated callers through the
			// shared ActionBroadcasts instance.
			receivers.clear();
		}
	}
	
	public void unregisterBroadcastReceiver(ActionReceiver observer) {
		
		if (observer == null) {
			throw new IllegalArgumentException("The observer is null.");
		}
		
		synchronized (receivers) {
			Iterator<WeakReference<ActionReceiver>> it = receivers.keySet().iterator();
			
			while (it.hasNext()) {
				
				WeakReference<ActionReceiver> entry = it.next();
				// Cleared references are removed in the same pass, so unregistering also frees
				// entries whose receivers were collected.
				if (entry == null || entry.get() == null|| entry.get() == observer) {
					it.remove();
				}
			}
		}
	}
	
}
