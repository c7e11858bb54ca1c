/*
 * Singleton registry of account-change callbacks, held through weak references so that registering
 * one does not keep it reachable. Adding and removing callbacks run under a private lock. Each
 * notify method posts a task to AppState's current handler. That task walks the list under the
 * same lock and skips references that have been cleared. Both notify methods return early when the
 * list is empty. So the after-change method sets AppState's switch-user flag only when at least
 * one callback is registered.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.app.AppState;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 全局账号变化回调管理，账号变化前后通知已注册的回调
 */
public class AccountChangeManager {

	private static AccountChangeManager					instance	= new AccountChangeManager();

	private CopyOnWriteArrayList< WeakReference< AccountChangeCallback > > callbacks = new CopyOnWriteArrayList< >();
	private Object															lock		= new Object();

	/**
	 * 判断 callback 是否已经加载了
	 */
	private boolean containsCallback(AccountChangeCallback callback) {
		for (WeakReference< AccountChangeCallback > callbackWeakReference : callbacks) {
			if (callbackWeakReference != null && callbackWeakReference.get() == callback) {
				return true;
			}
		}
		return false;
	}

	public static AccountChangeManager getInstance() {
		return instance;
	}

	public void addGlobalAccountChangeCallback(AccountChangeCallback callback) {
		if (callback == null) {
			return;
		}
		synchronized (lock) {
			// Duplicates are detected by identity, so registering the same instance twice keeps a
			// single entry.
			if (!containsCallback(callback)) {
				callbacks.add(new WeakReference< >(callback));
			}
		}
	}

	public void clear() {
		synchronized (lock) {
			if (callbacks != null) {
				callbacks.clear();
			}
		}
	}
	public void onAfterAccountChange(final String oldId, final String newId) {
		// With no callbacks it returns before setting the switch-user flag or posting anything.
		if (callbacks.size() == 0) {
			return;
		}
		AppState.setSwitchUser(true);
		AppState.getCurrHandler().post(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					for (WeakReference< AccountChangeCallback > callbackWeakReference : callbacks) {
						AccountChangeCallback callback = callbackWeakReference != null ? callbackWeakReference.get() : null;
						if (callback != null) {
							callback.onAfterAccountChange(oldId, newId);
						}
					}
				}
			}
		});
	}
	public void onBeforeAccountChange(final String oldId, final String newId) {
		if (callbacks.size() == 0) {
			return;
		}
		AppState.getCurrHandler().post(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					for (WeakReference< AccountChangeCallback > callbackWeakReference : callbacks) {
						AccountChangeCallback callback = callbackWeakReference != null ? callbackWeakReference.get() : null;
						if (callback != null) {
							callback.onBeforeAccountChange(oldId, newId);
						}
					}
				}
			}
		});
	}
	public void removeGlobalAccountChangeCallback(AccountChangeCallback callback) {
		if (callback == null) {
			return;
		}
		synchronized (lock) {
			// Walks backwards so that removing index i does not shift entries still to be checked.
			// The same pass also purges null and already-collected references.
			for (int i = callbacks.size() - 1; i >= 0; i--) {
				WeakReference< AccountChangeCallback > callbackWeakReference = callbacks.get(i);
				if (callbackWeakReference == null || callbackWeakReference.get() == null || callbackWeakReference.get() == callback) {
					callbacks.remove(i);
				}
			}
		}
	}
}
