/*
 * Callbacks run before and after the current account id changes.
 */
package com.torbedor.iReader.account;

/**
 * 账号变化前后的回调
 */
public interface AccountChangeCallback {
	boolean onBeforeAccountChange(String oldId, String newId);

	boolean onAfterAccountChange(String oldId, String newId);
}
