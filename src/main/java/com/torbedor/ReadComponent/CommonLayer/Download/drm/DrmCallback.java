/*
 * Callback pair reporting failure or completion for a named file.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.drm;

public interface DrmCallback {
	
	public void onError(String file);
	
	public void onComplete(String file);
}
