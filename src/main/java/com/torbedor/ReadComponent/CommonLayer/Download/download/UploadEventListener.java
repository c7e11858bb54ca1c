package com.torbedor.ReadComponent.CommonLayer.Download.download;

/**
 * The what codes are passed through from the HTTP channel; 0 and 5 are the ones handled here.
 */
public interface UploadEventListener {
	void onUploadEvent(int what, Object msg);
}
